/*
 * Copies the job's sysout file to a destination path and leaves the source in place. call() reads
 * the path from the request properties under SysoutActionParameter and passes it to the inherited
 * copySysoutFile. A false result becomes a CmSapException naming both paths; on success it logs
 * and returns an empty string.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.handle;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.BaseSysoutCommand;
import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Map;
import java.util.Properties;

@CommandAnnotation(action = SysoutCopyCommand.Action)
public class SysoutCopyCommand extends BaseSysoutCommand
    implements SysoutHandleRequestField {

    public final static String Action = "SYSOUT_F";

    public SysoutCopyCommand(Map<BaseCMCommand.RequestServices, Object> contextMap) {
        super(contextMap);
    }

    @Override
    public String call() throws Exception {

        String responseStr = "";

        Properties requestProps = this.getRequestDsect();

        // Properties.getProperty returns null when the key is absent, and that null goes unchecked
        // into copySysoutFile and the log messages.
        String destinationFilePath = requestProps.getProperty(SysoutActionParameter);

        Tracer.info(String.format("Attempting to copy sysout file <%s> to <%s>", this.getSysoutFile().getCanonicalPath(),destinationFilePath));

        if (!copySysoutFile(destinationFilePath))
            throw new CmSapException(
                String.format("Failed to copy the sysout file from <%s> to <%s>", this.getSysoutFile().getCanonicalPath(),destinationFilePath));

        Tracer.info(String.format("Sysout file <%s> was successfully copied to <%s>", this.getSysoutFile().getCanonicalPath(),destinationFilePath));

        return responseStr;
    }

}
