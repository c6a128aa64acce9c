package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;
import java.util.Date;
import java.util.TimerTask;

/**
 * TimerTask that reloads the shared tree when the tree file is older than timeToRefresh. The first
 * run always reloads.
 */
public class TreeRefresh extends TimerTask{
	private File treeFile;
	private boolean firstTime = true;
	public static long ONE_SECOND = 1000;
	public static long ONE_MINUTE = ONE_SECOND * 60;
	public static long ONE_DAY = ONE_MINUTE * 60 * 24;
	/**
	 * This is static and in milliseconds, so each new instance overwrites the interval for all of
	 * them.
	 */
	public static long timeToRefresh = ONE_DAY;
	
	public TreeRefresh(AccountManager accountManager) {
		String timeToRefreshProperty = System.getProperty("REFRESH_TIME");
		if(timeToRefreshProperty != null) {
			Tracer.info("REFRESH_TIME property value is: " + timeToRefreshProperty);
			try {
				// REFRESH_TIME is read as milliseconds. Values under 1,800,000 (30 min) are raised
				// to that, and unparseable text falls back to 86,400,000 (one day).
				timeToRefresh = Long.parseLong(timeToRefreshProperty);
				
				//if timeToRefresh is less than 30 minutes, set timeToRefresh to be 30 min
				if(timeToRefresh < ONE_MINUTE * 30) {
					timeToRefresh = ONE_MINUTE * 30;
				}
			} catch (Exception e) {
				timeToRefresh = ONE_DAY;
			}
		}
		
		Tracer.info("TreeRefresh thread started");
		treeFile = new File(TreeMonitor.TREE_FILE);
	}
	
	@Override
	public void run() {
		Tracer.debug("Tree refresh thread woke up!");
		String loadBalncingParameter = CTMAgent.getLoadBalancing();
		//Refresh the tree only if the Load Balancing configured state is "XAL" (or not set)
		if(loadBalncingParameter != null && !loadBalncingParameter.equals("XAL")) {
			Tracer.debug("Load Balancing is not configured as XAL, exiting TreeRefresh thread");
			return;
		}
		
		// firstTime forces one reload on the first run, whatever the file's age.
		if(isTimeToRefresh() == false && firstTime == false) {
			Tracer.debug("Not time to refresh, going back to sleep!");
			return;
		}
		firstTime = false;
		
		try {
			Tracer.info("Updating tree file");
			refreshXalTree(false);
		} catch (Exception ex) {
			Tracer.error("Failed to refresh the Monitor Tree" ,ex);
		}
	}
	
	private boolean isTimeToRefresh() {
		//Get time passed from last refresh of the file
		long lastMod = treeFile.lastModified();
		
		//Get current time to calculate the time passed from last update
		long currentTime = (new Date()).getTime();
		
		// lastModified() is 0 when the file is missing, so timePassed becomes the whole epoch time
		// and a refresh is due.
		long timePassed = currentTime - lastMod;
		Tracer.info("Time passed (in milliseconds) since last refreshed is: " + timePassed);
		
		//if time passed is greater than the desired time to refresh
		if(timePassed >= timeToRefresh) {
			Tracer.info("Time to refresh");
			return true;
		}
		Tracer.info("Not Time to refresh");
		return false;
	}
	
	//Method to force update of the tree
		public void refreshXalTree(boolean refreshNow) throws Exception {
			Tracer.info("Setting tree status to Updating");
			TreeMonitorService.globalTreeMonitor.setUpdating(true);
			
			//Wait until an update can be made, with maximum time to wait of 5 minutes
			long maxTimeToWait = ONE_MINUTE * 5;
			// Gives up after 300 one-second waits (5 minutes) and loads the tree even if other
			// threads still hold it.
			while(TreeMonitorService.globalTreeMonitor.isFreeToRefresh() == false && maxTimeToWait > 0) {
				try {
					Tracer.info("Waiting for other threads to release their tree resource");
					// Decremented before sleeping, so an interrupted sleep still counts toward the
					// limit.
					maxTimeToWait -= ONE_SECOND;
					Thread.sleep(ONE_SECOND);
				} catch (InterruptedException e) {
					Tracer.error("Sleep failed while waiting for other threads to release tree usage, continuing with the loop...", e);
				}
			}
			
			Tracer.info("Refreshing global tree");
			
			try {
				TreeMonitorService.globalTreeMonitor.loadTree(refreshNow);
				Tracer.info("Tree monitor refreshed successfully");
			} catch (Exception ex) {
				Tracer.error("Failed loading tree... releasing update resource");
				// Clear the updating flag before rethrowing, so a failed load does not leave the
				// tree marked as updating.
				TreeMonitorService.globalTreeMonitor.setUpdating(false);
				throw ex;
			}
			
			TreeMonitorService.globalTreeMonitor.setUpdating(false);
		}
	
}
