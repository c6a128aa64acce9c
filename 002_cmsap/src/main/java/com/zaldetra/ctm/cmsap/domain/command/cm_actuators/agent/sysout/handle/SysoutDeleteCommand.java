/*
 * Deletes the job's sysout file, resolved by the base class, and returns an empty response. Unlike
 * SYSOUT_CLEAR, it leaves the persisted command status and SSIS instance records untouched.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.handle;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.BaseSysoutCommand;
import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;
import java.util.Map;

@CommandAnnotation(action = SysoutDeleteCommand.Action)
public class SysoutDeleteCommand extends BaseSysoutCommand {

    public final static String Action = "SYSOUT_D";

    public SysoutDeleteCommand(Map<BaseCMCommand.RequestServices, Object> contextMap) {
        super(contextMap);
    }

    @Override
    public String call() throws Exception {

        String responseStr = "";

        File sysoutFile = this.getSysoutFile();

        Tracer.info(String.format("Attempting to delete sysout file <%s>", sysoutFile.getCanonicalPath()));
        // File.delete reports failure by returning false rather than throwing, for example when
        // the file is already gone. That false is turned into a CmSapException carrying the
        // canonical path.
        if (!sysoutFile.delete())
            throw new CmSapException(
                String.format("Unable to delete file <%s>", sysoutFile.getCanonicalPath()));
        Tracer.info(String.format("Sysout file <%s> was successfully deleted", sysoutFile.getCanonicalPath()));

        return responseStr;
    }

}
