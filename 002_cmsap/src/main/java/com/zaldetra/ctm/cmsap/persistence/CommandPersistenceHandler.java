/*
 * Keeps per-job status files as Java properties under ../../procid, named <ORDERNO>_<RUNNO>.dat
 * from the job's dsect. writeCommandStatus replaces a file with a status, and updateCommandStatus
 * merges a status into it; propertyChange also reaches the merge when a CommandPropertyChangeEvent
 * arrives. getStatusProperties reads a file back and deleteCommandStatus removes it. Building a
 * handler first ensures the folder exists, and if the folder was already there an
 * UnhandledRequestsRecovery thread is started on the files left in it.
 */
package com.zaldetra.ctm.cmsap.persistence;

import com.zaldetra.ctm.cmsap.domain.command.CommandStatus;
import com.zaldetra.ctm.cmsap.domain.command.event.CommandPropertyChangeEvent;
import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

public class CommandPersistenceHandler implements PropertyChangeListener
{
	/**
	 * Resolved against the process working directory, so the folder sits two levels above wherever
	 * the agent is started.
	 */
	private File STATUS_DIR_FILE = new File(STATUS_DIR_PATH);
	public static final String STATUS_DIR_PATH = ".." + File.separator + ".." + File.separator + "procid";


	public CommandPersistenceHandler()
	{
		// A missing path, or a path held by a plain file, goes to mkdir, which creates only the
		// last path level; if that fails the constructor throws CmSapException and no handler is
		// built.
		if (!STATUS_DIR_FILE.exists()  ||  !STATUS_DIR_FILE.isDirectory())
		{
			if (!STATUS_DIR_FILE.mkdir())
			{
				throw new CmSapException("Could not find or create status files directory at " + STATUS_DIR_FILE.getAbsolutePath());
			}
			else
			{
				Tracer.info("Created status files directory at " + STATUS_DIR_FILE.getAbsolutePath());
			}
		}
		else	// STATUS_DIR_FILE.exists()
		{
			// look for unhandled jobs
			checkUnhandledStatusFiles();
		}
	}

	/**
	 * The constructor returns at once, and the recovery runs alongside whatever the caller does
	 * next.
	 */
	private void checkUnhandledStatusFiles()
	{
		// This thread reads the leftover status files and hands the SAP jobs they describe to RevivedSubmitCommand
		UnhandledRequestsRecovery thread = new UnhandledRequestsRecovery();
		thread.start();
	}

	public void writeCommandStatus(Properties dsect, String propertyName,
			String propertyValue)
	{
		writeCommandStatus(dsect, new CommandStatus().add(propertyName, propertyValue));
	}
	/**
	 * Replaces the whole file with this status, so keys written earlier are lost. On any failure
	 * the stream is closed if it was opened, and the error is rethrown as CmSapException.
	 */
	public void writeCommandStatus(Properties dsect, CommandStatus status)
	{
		File statusFile = getStatusFile(dsect);
		FileOutputStream fos = null;
		try
		{
			fos	= new FileOutputStream(statusFile);
			status.asProperties().store(fos, null);
			fos.flush();
			fos.close();
		} catch (Exception e)
		{
			try
			{
				if (fos != null)
					{fos.close();}
			}
			catch (IOException ioe)
			{
				Tracer.error("Error closing FileInputStream after exception " + e.toString());
			}
			throw new CmSapException(e);
		}
	}

	/**
	 * Existing keys are loaded first and the status's keys are laid over them, so the new value
	 * wins on a clash: a file holding A=1,B=2 with a status of B=3 gives A=1,B=3. A missing file
	 * starts from an empty set.
	 */
	public void updateCommandStatus(Properties dsect, CommandStatus status)
	{
		File statusFile = getStatusFile(dsect);
		Properties propToWrite = new Properties();
		if (statusFile.exists())
		{
			try (FileInputStream fis = new FileInputStream(statusFile))
			{
				// On a read failure the update is not made, so the keys already in the file stay.
				propToWrite.load(fis);
			}
			catch (IOException e)
			{
				String orderNo = dsect.getProperty("ORDERNO");
				String runNo = dsect.getProperty("RUNNO");
				Tracer.error("Could not read status file for job " + orderNo + ":" + runNo + ". SAPstatus properties are not updated.");
				throw new CmSapException(e);
			}

		}
		propToWrite.putAll(status.asProperties());
		FileOutputStream fos = null;
		try
		{
			fos	= new FileOutputStream(statusFile);
			propToWrite.store(fos, "SAPstatus update " + DateFormat.getDateInstance().format(new Date(System.currentTimeMillis())));
			fos.close();
		}
		catch (Exception e)
		{
			try
			{
				if (fos != null)
					{fos.close();}
			}
			catch (IOException ioe)
			{
				Tracer.error("Error closing FileInputStream after exception " + e.toString());
			}
			throw new CmSapException(e);
		}
	}


	/**
	 * Never throws for I/O: a missing or unreadable file yields an empty Properties, which a
	 * caller cannot tell apart from a file with no keys.
	 */
	public Properties getStatusProperties(Properties dsect)
	{
		File statusFile = getStatusFile(dsect);
		Properties propToRead = new Properties();
		if (statusFile.exists())
		{
			try (FileInputStream fis = new FileInputStream(statusFile))
			{
				propToRead.load(fis);
			}
			catch (IOException e)
			{
				String orderNo = dsect.getProperty("ORDERNO");
				String runNo = dsect.getProperty("RUNNO");
				Tracer.error("Could not read status file for job " + orderNo + ":" + runNo + ". SAPstatus properties may be deleted.");
			}
		}
		return propToRead;
	}

	/**
	 * Returns true when there is no file or the delete works. After a failed delete it requests
	 * garbage collection and blocks the calling thread for 5 seconds before one retry, and the
	 * result then reflects only that retry.
	 */
	public boolean deleteCommandStatus(Properties dsect)
	{
		boolean rc  = true;
		File statusFile = getStatusFile(dsect);
		if (statusFile.exists()  &&  statusFile.isFile())
		{
			if (!statusFile.delete())
			{
				// do not throw
				// the file may still be held open, so sleep and try once more
				Tracer.warn("Could not delete status file " + statusFile.getAbsolutePath() + " will try to delete on exit");
				rc = false;
				Tracer.info("Sleep 5 seconds and try again...");
				try	{System.gc(); Thread.sleep(5000);} catch (InterruptedException e)	{/*Ignore*/}
				if (!statusFile.delete())
				{
					Tracer.warn("Could not delete status file 2nd time " + statusFile.getAbsolutePath() + " will try to delete on exit");
				}
				else
					{rc = true;}
			}
		}
		return rc;
	}


	/**
	 * A missing ORDERNO or RUNNO becomes the text null in the name; for example, ORDERNO 123 with
	 * no RUNNO gives 123_null.dat.
	 */
	private File getStatusFile(Properties dsect)
	{
		String orderNo = dsect.getProperty("ORDERNO");
		String runNo = dsect.getProperty("RUNNO");
		return new File(STATUS_DIR_FILE, orderNo + "_" + runNo + ".dat");
	}

	public boolean deleteCommandSsisInstance(Properties dsect)
	{
		boolean rc  = true;
		File instanceFile = getSsisInstanceFile(dsect);
		if (instanceFile.exists()  &&  instanceFile.isFile())
		{
			if (!instanceFile.delete())
			{
				// do not throw
				Tracer.warn("Could not delete SSIS instance file " + instanceFile.getAbsolutePath() + " will try to delete on exit");
				rc = false;
			}
		}
		return rc;
	}

	private File getSsisInstanceFile(Properties dsect)
	{
		String orderNo = dsect.getProperty("ORDERNO");
		String runNo = dsect.getProperty("RUNNO");
		// Relative to the working directory, unlike the status folder: ORDERNO 123 with RUNNO 4
		// gives temp/ssis_pkg_guid_123_4.
		return new File("temp", "ssis_pkg_guid_" + orderNo + "_" + runNo);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt instanceof CommandPropertyChangeEvent)
		{
			CommandPropertyChangeEvent event = (CommandPropertyChangeEvent) evt;
			Properties dsect = event.getCommandDsect();
			// Locking on the event source serialises the read-modify-write for events from one
			// source, so two updates cannot load the same old file and drop each other's keys.
			synchronized (evt.getSource())
			{
				updateCommandStatus(dsect, event.getCommandStatus());
			}
		}
	}
}
