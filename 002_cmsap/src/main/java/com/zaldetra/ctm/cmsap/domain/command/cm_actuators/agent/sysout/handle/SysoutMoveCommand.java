/*
 * Moves the job's sysout file by copying it to a destination path from the request properties and
 * then deleting the source. The copy must succeed first: a failed copy throws before the delete,
 * so the original survives. If the copy succeeds but the delete fails, a CmSapException is thrown
 * while the copy already exists at the destination. The response is an empty string.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.handle;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.BaseSysoutCommand;
import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;
import java.util.Map;
import java.util.Properties;

@CommandAnnotation(action = SysoutMoveCommand.Action)
public class SysoutMoveCommand extends BaseSysoutCommand
    implements SysoutHandleRequestField {

    public final static String Action = "SYSOUT_N";

    public SysoutMoveCommand(Map<BaseCMCommand.RequestServices, Object> contextMap) {
        super(contextMap);
    }

    @Override
    public String call() throws Exception {

        String responseStr = "";

        Properties requestProps = this.getRequestDsect();

        // The path is null when the key is absent and is passed on to copySysoutFile unchecked.
        String destinationFilePath = requestProps.getProperty(SysoutActionParameter);

        File sysoutFile = this.getSysoutFile();

        Tracer.info(String.format("Attempting to move sysout file <%s> to <%s>", sysoutFile.getCanonicalPath(), destinationFilePath));

        if (!copySysoutFile(destinationFilePath))
            throw new CmSapException(
                String.format("Failed to copy the sysout file from <%s> to <%s>", sysoutFile.getCanonicalPath(),destinationFilePath));

        // The delete is reached only after copySysoutFile returned true, so the file is removed
        // only once a copy has been reported.
        if (!sysoutFile.delete())//delete the sysout file, the move is complete
            throw new CmSapException(
                String.format("Failed to delete the sysout file from <%s>", sysoutFile.getCanonicalPath()));

        Tracer.info(String.format("Sysout file <%s> was moved successfully to <%s>", sysoutFile.getCanonicalPath(),destinationFilePath));

        return responseStr;
    }

}
