package com.zaldetra.ctm.cmsap.domain.command.event;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.CommandStatus;

import java.beans.PropertyChangeEvent;
import java.util.Properties;

/**
 * A change of a job's status, fired by the job to the persistence handler, which merges it into the
 * job's status file.
 */
public class CommandPropertyChangeEvent extends PropertyChangeEvent
{
	private static final long serialVersionUID = 1L;

	public CommandPropertyChangeEvent(BaseCMCommand command, CommandStatus status)
	{
		super(command, "CommandStatus", null, status);
	}

	public Properties getCommandDsect()
	{
		return ((BaseCMCommand) getSource()).getRequestDsect();
	}

	public CommandStatus getCommandStatus()
	{
		return (CommandStatus) getNewValue();
	}
}
