package com.zaldetra.ctm.cmsap.persistence;

import com.zaldetra.ctm.cmsap.Consts;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.job.submit.RevivedSubmitCommand;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

// This thread reads the leftover status files and hands each SAP plugin job found there to RevivedSubmitCommand
public class UnhandledRequestsRecovery extends Thread
{
	/**
	 * Same constant and same directory as CommandPersistenceHandler, so both classes see the same
	 * files.
	 */
	private File STATUS_DIR_FILE = new File(STATUS_DIR_PATH);
	public static final String STATUS_DIR_PATH = ".." + File.separator + ".." + File.separator + "procid";


	@Override
	public void run()
	{
		File [] procidFiles = STATUS_DIR_FILE.listFiles();
		// every SAP plugin dsect is passed to RevivedSubmitCommand, whatever its saved status
		Tracer.info("Checking for unhandled remaining jobs");
		// A status folder that does not exist yet lists nothing
		for (File procidFile : procidFiles == null ? new File[0] : procidFiles)
		{
			Properties dsect = new Properties();
			try
			{
				try (FileInputStream fis = new FileInputStream(procidFile))
				{
					dsect.load(fis);
				}
				// Only files whose ProductName is SAP_Plugin are revived. Other files are skipped,
				// whatever they hold.
				if (dsect.containsKey("ProductName")  &&  Consts.PROD_NAME.equals(dsect.getProperty("ProductName")) )
				{
					// this procid file is that of a job which was being processed
					Tracer.info(String.format("Found an unhandled job from previous container run with the following details: %s", dsect.toString()));

					Map<BaseCMCommand.RequestServices, Object> context = new HashMap<>();
					context.put(BaseCMCommand.RequestServices.DSECT, dsect);

					RevivedSubmitCommand command = new RevivedSubmitCommand(context);
					// Jobs are revived one at a time on this thread. A failure in one file is
					// logged and the loop moves on.
					command.call();
				}
			}
			catch (Exception ignore)
				{Tracer.info(ignore.getMessage());}
		}
		Tracer.info("Check for unhandled remaining jobs finished");
	}
}
