package com.zaldetra.ctm.cmsap.domain.command;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The status of a job as kept in its status file: each key is written under its StatusKey name.
 */
public class CommandStatus
{
	public static enum StatusKey
	{
		JobStatus, CmRuntimeProperties, StartTime, EndTime, ElapsedTime, ExitCode, ExitMessage, ExitStatus, SysoutSize, CpuUsed
	};

	public static enum CommandPhase
	{
		RUNNING, COMPLETE
	};

	/**
	 * The format of StartTime and EndTime.
	 */
	private static final String TIME_FORMAT = "yyyyMMddHHmmss";

	private final Properties _properties = new Properties();

	public CommandStatus add(String key, String value)
	{
		_properties.setProperty(key, value);
		return this;
	}

	public CommandStatus add(StatusKey key, Object value)
	{
		return add(key.toString(), String.valueOf(value));
	}

	public CommandStatus addJobStatus(String jobStatus)
	{
		return add(StatusKey.JobStatus, jobStatus);
	}

	public CommandStatus addCmRuntimeProperties(String cmRuntimeProperties)
	{
		return add(StatusKey.CmRuntimeProperties, cmRuntimeProperties);
	}

	public CommandStatus addExitCode(int exitCode)
	{
		return add(StatusKey.ExitCode, exitCode);
	}

	public CommandStatus addExitMessage(String exitMessage)
	{
		return add(StatusKey.ExitMessage, exitMessage);
	}

	public CommandStatus addExitStatus(String exitStatus)
	{
		return add(StatusKey.ExitStatus, exitStatus);
	}

	/**
	 * @param cpuTime the CPU time used, in milliseconds
	 */
	public CommandStatus addCpuTime(long cpuTime)
	{
		return add(StatusKey.CpuUsed, cpuTime);
	}

	public CommandStatus addStartTime(long startTime)
	{
		return add(StatusKey.StartTime, new SimpleDateFormat(TIME_FORMAT).format(new Date(startTime)));
	}

	/**
	 * EndTime as yyyyMMddHHmmss and ElapsedTime, the milliseconds from start to end.
	 */
	public CommandStatus addEndTimeAndDuration(long startTime, long endTime)
	{
		return add(StatusKey.EndTime, new SimpleDateFormat(TIME_FORMAT).format(new Date(endTime)))
				.add(StatusKey.ElapsedTime, endTime - startTime);
	}

	public Properties asProperties()
	{
		Properties properties = new Properties();
		properties.putAll(_properties);
		return properties;
	}
}
