/*
 * Starts external programs in three ways and gathers what they print. file passes the whole
 * command string to ProcessBuilder as the program name, optionally in a given working directory.
 * command hands the string to Runtime.exec, which splits it on whitespace into arguments. shell
 * starts cmd or sh and types each command into its standard input. All three feed handleResponse,
 * which puts non-blank stdout and stderr lines into the caller's lists and returns the exit code;
 * any exception is logged through Tracer and becomes -1.
 */
package com.zaldetra.ctm.cmsap.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class RunProcess {

	public static final String _os = System.getProperty("os.name");
	/**
	 * Any os.name that does not start with "Windows" counts as Unix, so shell uses sh there.
	 */
	public static final boolean isWindows = _os.startsWith("Windows");
	public static final boolean isUnix = ! isWindows;
	/**
	 * Used both as the line terminator typed into the shell and as the suffix added to every
	 * collected output line.
	 */
	public static final String NEXT_LINE = isWindows ? "\r\n" : "\n";

	// --------------------------------- public static  ---------------------------------

	public static int file(final String currentDirectory, final String command, final ArrayList<String> outputLines, final ArrayList<String> errorLines, final boolean trace)
	{
		ProcessBuilder builder = null;
		Process process = null;
		try 
		{
			// A single-string ProcessBuilder does no splitting, so a command containing spaces is
			// looked up as one program name.
			builder = new ProcessBuilder(command);

			// A null or empty directory leaves the child in the JVM's current working directory.
			if (currentDirectory != null && currentDirectory.length() > 0) 
			{
				Tracer.info("Changing working directory to: " + currentDirectory);
				builder.directory(new File(currentDirectory));
			}

			Tracer.info("Running: " + command);
			process = builder.start();
			return handleResponse(outputLines, errorLines, process, trace);
		} 
		catch (Exception ex) 
		{
			Tracer.error("Failed to run command " + command, ex);
			return -1;
		}
	}

	public static int command(final String command, final ArrayList<String> outputLines, final ArrayList<String> errorLines, final boolean trace )
	{
		try 
		{
			Tracer.info("Running: " + command);
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(command);
			return handleResponse(outputLines, errorLines, proc, trace);
		} 
		catch (Exception ex) 
		{
			Tracer.error("Failed to run command " + command, ex);
			return -1;
		}
	}

	public static int shell(final String[] commands, final ArrayList<String> outputLines, final ArrayList<String> errorLines, final boolean trace)
	{
		Tracer.debug("shell");
		ProcessBuilder builder = null;
		Process process = null;
		try 
		{
			if (isWindows) 
			{
				builder = new ProcessBuilder("cmd");
			} 
			else 
			{
				builder = new ProcessBuilder("sh");
			}

			process = builder.start();
			PrintWriter pw = new PrintWriter(process.getOutputStream());
			for (String cmd : commands) 
			{
				Tracer.info("Add command: " + cmd);
				pw.append(cmd).append(NEXT_LINE);
				pw.flush();
			}

			// The trailing exit ends the shell, which closes its stdout; handleResponse reads
			// until end of stream, so without it the read loop would block.
			pw.append("exit").append(NEXT_LINE);
			pw.flush();

			return handleResponse(outputLines, errorLines, process, trace);
		} 
		catch (Exception ex) 
		{
			Tracer.error("Failed to run command " + commands[0], ex);
			return -1;
		}
	}

	// --------------------------------- private static  ---------------------------------

	private static int handleResponse( ArrayList<String> outputLines,  ArrayList<String> errorLines, final Process process, final boolean trace )
			throws Exception
			{
		Tracer.info("handleResponse");
		BufferedReader reader = null;
		try 
		{
			// A stream is read only when the caller passes a list. A null list leaves that stream
			// unread. Existing entries stay, and new lines are appended after them. The error
			// stream is read on its own thread, so a full output pipe can't stall the child.
			Thread errorThread = null;
			if (errorLines != null) 
			{
				Tracer.info("has error lines");
				errorThread = new Thread(() -> {
					try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getErrorStream())))
					{
						String line;
						while ((line = in.readLine()) != null) 
						{
							if (line.trim().length() > 0) 
							{
								if (trace) 
								{
									Tracer.debug("Error return line: " + line);
								}
								errorLines.add(line + NEXT_LINE);
							}
						}
					}
					catch (IOException e)
					{
						Tracer.error("Failed to read the error lines", e);
					}
				});
				errorThread.start();
			}
			else
			{
				Tracer.info("no error lines");
			}

			if (outputLines != null) 
			{
				Tracer.info("has message lines");
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) 
				{
					if (line.trim().length() > 0) 
					{
						if (trace)
						{
							Tracer.debug("Message return line: " + line);
						}
						outputLines.add(line + NEXT_LINE);
					}
				}
			}
			else
			{
				Tracer.info("no output lines");
			}

			// Joining the stderr reader before waitFor ensures errorLines is complete when the
			// exit code is returned.
			if (errorThread != null)
			{
				errorThread.join();
			}
			int returnCode = process.waitFor();
			if (trace) 
			{
				Tracer.info("Exit return code: " + returnCode);
			}
			return returnCode;
		} 
		finally 
		{
			// destroy runs on every path, including read failures, whose exceptions propagate to
			// the callers' catch blocks and become -1.
			if (process != null) 
			{
				process.destroy();
			}
			if (reader != null) 
			{
				reader.close();
			}
		}
	}
}
