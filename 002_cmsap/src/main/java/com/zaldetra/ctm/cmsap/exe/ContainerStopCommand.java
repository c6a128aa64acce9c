/*
 * Ends the container process. The ContainerStop command exits the JVM at once, while stopServer
 * first shuts down accounts and JCo connections and pauses before exiting.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.jco_layer.ConnectionHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Map;

@CommandAnnotation(action = ContainerStopCommand.Action)
public class ContainerStopCommand extends BaseCMCommand
{
    public static final String SHUTDOWN_PREFIX_MESSAGE = "shutting down";
    public static final String Action = "ContainerStop";
    
	public ContainerStopCommand(Map<RequestServices,Object> context) 
	{
		super(context);
	}
	
	@Override
	public String call()
    { 
		Tracer.error("Stop command issued, exiting...");
		// System.exit does not return, so the JVM ends here with status 0, without the stopServer
		// cleanup, and the caller gets no reply.
		System.exit(0);
		
        return "Success";
    }
	
	public static void stopServer(final boolean dismantling)
	{
		try
	    {
	        // Stop the accounts and JCo, then exit
	    	AccountManager.shutDown(dismantling);
	    	Tracer.error("JCo stopping...");
	    	ConnectionHelper.ShutDown();
	    	
	    	Thread.sleep(2000);
	    	
	    	Tracer.error("Server stopping...");

	        System.exit(0);
	    }
	    catch (Exception ex) 
	    {	    	
	    	// On failure nothing exits: the error is logged and printed, and the process keeps
	    	// running.
	    	Tracer.error("Shutdown server failed: ", ex);
	        System.err.println(ex.getMessage());
	    }
	}
}
