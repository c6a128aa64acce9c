package com.zaldetra.ctm.cmsap.output;

import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Where a job writes its output: the information about the request, its result or failure and its
 * run statistics.
 */
public abstract class OutputHandler
{
	public abstract void outputCommandResult(String result);

	public abstract void outputCommandInformation();

	public abstract void outputCommandFailure(Exception exception);

	/**
	 * @return a new stream on the output, closed by the caller
	 */
	public abstract OutputStream getOutputStream() throws Exception;

	public abstract long getOutputSize();

	public abstract boolean appendLogEnabled();

	public abstract boolean appendOutputEnabled();

	public abstract void outputRunStatistics();

	/**
	 * Appends the text (UTF-8, as the sysout requests read it) to the output. A failure is traced,
	 * not thrown.
	 */
	protected void appendToOutput(String text)
	{
		try (OutputStream out = getOutputStream())
		{
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			Tracer.error("Unable to append to the output", e);
		}
	}
}
