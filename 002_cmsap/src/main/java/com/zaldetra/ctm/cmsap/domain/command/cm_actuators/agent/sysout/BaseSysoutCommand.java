package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.output.SysoutOutputHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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

	protected boolean copySysoutFile(String destination) throws Exception
	{
		InputStream in = new FileInputStream(getSysoutFile());
	    OutputStream out = new FileOutputStream(new File(destination));

		try 
		{ 
				int len;
				byte[] buf = new byte[2048];
				byte[] buf2;
				
				while ((len = in.read(buf)) > 0)
			    {
					// Strip the "@@@CTMSTMT@@@" statement indicator
					buf2 = new String(buf,0, len, "UTF-8").replace(SysoutStmtIndicator, "").getBytes("UTF-8");
					
					out.write(buf2, 0, buf2.length);
		        }
		    } 
			catch (Exception e)
		    {
		    	in.close();
		    	out.close();
		    	throw e;
		    }

		in.close();
	    out.close();
	    
	    return true;
	}

}
