/*
 * Gives sysout commands the path of their sysout file, as resolved by a SysoutOutputHandler. It
 * also copies that file to a destination with every statement indicator removed.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.output.SysoutOutputHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Map;

public abstract class BaseSysoutCommand extends BaseCMCommand
{
	public final static String SysoutStmtIndicator = "@@@CTMSTMT@@@";
	
	public BaseSysoutCommand(Map<RequestServices, Object> context) 
	{
		super(context);
	}
	
	protected File getSysoutFile() throws Exception 
	{
		SysoutOutputHandler sysoutOutputHandler = new SysoutOutputHandler(this);
		String sysoutFilePath = sysoutOutputHandler.getOutputFilePath();
		return new File(sysoutFilePath);
	}

	/**
	 * Returns true whenever it completes without throwing.
	 */
	protected boolean copySysoutFile(String destination) throws Exception
	{
		InputStream in = new FileInputStream(getSysoutFile());
	    OutputStream out = new FileOutputStream(new File(destination));

		try 
		{ 
				int len;
				// Decoded as one UTF-8 stream, so a character split between two chunks stays whole
				Reader reader = new InputStreamReader(in, "UTF-8");
				char[] buf = new char[2048];
				byte[] buf2;
				String pending = "";
				
				while ((len = reader.read(buf)) > 0)
			    {
					// Strip the "@@@CTMSTMT@@@" statement indicator
					String text = (pending + new String(buf, 0, len)).replace(SysoutStmtIndicator, "");
					// The last characters wait for the next chunk: an indicator may go on there
					int keep = Math.min(text.length(), SysoutStmtIndicator.length() - 1);
					pending = text.substring(text.length() - keep);
					buf2 = text.substring(0, text.length() - keep).getBytes("UTF-8");
					
					out.write(buf2, 0, buf2.length);
		        }
				// Writes the characters still held back once the reader reaches end of stream.
				buf2 = pending.getBytes("UTF-8");
				out.write(buf2, 0, buf2.length);
		    } 
			catch (Exception e)
		    {
		    	// Both streams are closed before the exception is rethrown; the destination may
		    	// already hold part of the output.
		    	in.close();
		    	out.close();
		    	throw e;
		    }

		in.close();
	    out.close();
	    
	    return true;
	}

}
