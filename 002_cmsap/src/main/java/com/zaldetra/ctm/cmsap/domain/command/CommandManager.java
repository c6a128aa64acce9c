/*
 * Contract for turning a raw request message into a response string, and for choosing a command
 * class by action and request dsect and creating it with a given context.
 */
package com.zaldetra.ctm.cmsap.domain.command;

import java.util.Map;
import java.util.Properties;

public interface CommandManager
{
	String execute(byte[] message);
	String execute(String message, String messageCharSetEncoding);
	

	BaseCMCommand getCommand(String action, Properties requestDsect, Map<BaseCMCommand.RequestServices, Object> context) throws Exception;

	/**
	 * The submitted jobs that run, by PROCID.
	 */
	Map<String, FutureInformation> getRunningJobs();

}
