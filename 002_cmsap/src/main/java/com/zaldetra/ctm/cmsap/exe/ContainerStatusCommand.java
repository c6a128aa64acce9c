/*
 * Answers the ContainerStatus command with one text message marshalled into an ECSCM response. The
 * message gives the host and port from the loaded Configuration, the JVM working directory, the
 * SAP_Plugin extractor state and the jar's SCM-Revision manifest attribute.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.data.MessageType;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.util.CheckXtProc;

import java.util.Map;

@CommandAnnotation(action = ContainerStatusCommand.Action)
public class ContainerStatusCommand extends BaseCMCommand {

	public static final String RUNNING_MESSAGE = "running at ";
	public static final String Action = "ContainerStatus";

	public ContainerStatusCommand(Map<RequestServices, Object> context) {
		super(context);
	}

	@Override
	public String call() throws Exception {

		String xtMsg = null;
		try {
			// A positive PID means the extractor is running; if the check throws, its message
			// replaces the extractor line.
			int xtPid = CheckXtProc.checkXtStat();
			if (xtPid > 0) {
				xtMsg = "SAP_Plugin Extractor : Running. PID " + xtPid;
			} else {
				xtMsg = "SAP_Plugin Extractor : Not running";
			}
		} catch (Exception e) {
			xtMsg = e.getMessage();
		}
		final ECSCM response = createNewResponse();
		final MessageType message = new MessageType();
		final String host = Configuration.getConfiguration().getContainerHost();
		final int port = Configuration.getConfiguration().getPort();
		// Get current dir
		String folder = System.getProperty("user.dir");
		// If the manifest attribute is missing, the getter returns null, which string
		// concatenation prints as "null".
		message.setMessage(RUNNING_MESSAGE + host + ":" + port + " from: '" + folder + "'\n" + xtMsg
				+ "\nBuild number              : " + Configuration.getManifestProperty("SCM-Revision"));
		response.getBODY().getAny().add(message);
		return getResponseMarshaller().marshalResponse(response);
	}
}
