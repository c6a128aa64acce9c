/*
 * Names the request properties giving the byte offset and block size used when reading a job's
 * sysout.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.get;

import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.JobRequestField;

/**
 * Request field names for sysout requests
 * 
 */

public interface SysoutGetRequestField extends JobRequestField {
    public static final String SysoutOffset = "SYSOUT_OFFSET";
    public static final String SysoutBlockSize = "SYSOUT_BLOCK_SIZE";

}
