/*
 * Command registered under the action name RefreshTreeMonitor; it refreshes the tree monitor
 * obtained from its base class and returns that result text.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;

import java.util.Map;

@CommandAnnotation(action = RefreshTreeMonitorCommand.Action)
public class RefreshTreeMonitorCommand extends BaseCMCommand {

	public static final String Action = "RefreshTreeMonitor";

	public RefreshTreeMonitorCommand(Map<RequestServices, Object> context) {
		super(context);
	}

	@Override
	public String call() throws Exception {
		// The string comes unchanged from refreshTreeMonitor, and any exception propagates to the
		// caller.
		return getTreeMonitor().refreshTreeMonitor();
	}
}
