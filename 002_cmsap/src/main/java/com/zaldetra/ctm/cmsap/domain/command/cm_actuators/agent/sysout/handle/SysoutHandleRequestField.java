/*
 * Adds sysout request property keys to those inherited from JobRequestField. The copy and move
 * commands read their destination path under SysoutActionParameter.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.handle;

import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.JobRequestField;

public interface SysoutHandleRequestField
    extends JobRequestField {

    String SysoutActionParameter = "SYSOUT_ACTION_PARAM";

    String SysoutOffset = "SYSOUT_OFFSET";

    String SysoutBlockSize = "SYSOUT_BLOCK_SIZE";
}
