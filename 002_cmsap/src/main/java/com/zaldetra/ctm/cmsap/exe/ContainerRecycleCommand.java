/*
 * Handles the ContainerRecycle command. It first lets Configuration.setPort confirm or replace the
 * listening port and rewrite the configuration files, and only then starts RecycleService.recycle.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.util.RecycleService;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Map;

@CommandAnnotation(action = ContainerRecycleCommand.Action)
public class ContainerRecycleCommand extends BaseCMCommand {

	public static final String RECYCLE_PREFIX_MESSAGE = "Recycle";
	public static final String Action = "ContainerRecycle";

	public ContainerRecycleCommand(Map<RequestServices, Object> context) {
		super(context);
	}

	@Override
	public String call() throws Exception {
		// check if port available, if not try to find new free other #
		try {
			Configuration.setPort();
		} catch (Exception ex) {
			Tracer.warn("Recycle ignored, " + ex.getMessage());
			return "Recycle ignored, " + ex.getMessage();
		}
		// The recycle runs on its own thread so call can reply at once; a setPort failure returns
		// the reason and skips the recycle.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RecycleService.recycle();
			}
		}).start();

		return "Recycle process started";
	}
}
