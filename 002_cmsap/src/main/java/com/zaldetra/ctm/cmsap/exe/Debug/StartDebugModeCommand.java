/*
 * Handles the "StartDebugMode" command: it reads the target mode name from the request property of
 * the same name, switches the Debugger to that mode and replies with a message. Enum.valueOf
 * accepts only the exact names NO_DEBUG, WINDOW or CONSOLE.
 */
package com.zaldetra.ctm.cmsap.exe.Debug;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.data.MessageType;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Map;
import java.util.Properties;

@CommandAnnotation(action = StartDebugModeCommand.Action)
public class StartDebugModeCommand extends BaseCMCommand
{
    public static final String Action = "StartDebugMode";
    public static final String DEBUG_MESSAGE = "changing mode to ";

    public StartDebugModeCommand(Map<BaseCMCommand.RequestServices, Object> context)
    {
        super(context);
    }

    public String call() throws Exception
    {
        Properties requestDsect = getRequestDsect();
        String mode = requestDsect.getProperty("StartDebugMode");
        Tracer.info("Changing mode to " + mode);
        ECSCM response = createNewResponse();
        MessageType message = new MessageType();
        message.setMessage(DEBUG_MESSAGE + mode);
        try{
            // A missing property makes valueOf throw NullPointerException, and "window" throws
            // IllegalArgumentException. Errors while opening the window, such as HeadlessException
            // on a headless host, are caught as well, and the reply text then reports the failure.
            Debugger.setMode(Debugger.Mode.valueOf(mode));
        }
        catch (Throwable tr)
        {
            message.setMessage("Can not changing mode to " + mode + ": " + tr.getMessage());
        }
        response.getBODY().getAny().add(message);
        // The reply carries the message either way, so the caller learns whether the mode changed.
        return getResponseMarshaller().marshalResponse(response);
    }
}
