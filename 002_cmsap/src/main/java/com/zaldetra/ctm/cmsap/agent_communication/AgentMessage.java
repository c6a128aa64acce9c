/*
 * Describes a text message and the local port it is sent to.
 */
package com.zaldetra.ctm.cmsap.agent_communication;

public interface AgentMessage {
	public String getMessage();
	public int getDestinationPort();
}
