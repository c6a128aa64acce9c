/*
 * Fronts the load-balancing tree. The constructor creates a shared TreeMonitor and starts periodic
 * tree refreshes on a timer, after which callers ask for an account's target application server or
 * force a refresh. Each lookup holds a semaphore permit while it reads the tree, so
 * isFreeToRefresh can tell whether a lookup is running.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Timer;

public class TreeMonitorService {
	private final static long TIMER_MINUTES = TreeRefresh.ONE_MINUTE * 15L; //default to 15  minutes
	private static Timer _timer = null;
	
	AccountManager _accountManager;
	TreeRefresh treeRefresh = null;
	/**
	 * Static, so every instance reads one monitor, and each new service replaces it.
	 */
	static TreeMonitor globalTreeMonitor;
	
	/** 
	 * Entry point for service; schedules the periodic tree refresh.
	 */
	public TreeMonitorService(AccountManager accountManager) {
		globalTreeMonitor = new TreeMonitor(accountManager);
		_accountManager = accountManager;
		Tracer.info("Load Balancing service");
		Tracer.info("Setting timer minutes to: " + TIMER_MINUTES);
		treeRefresh = new TreeRefresh(accountManager);
		_timer = new Timer(true);
		// The first refresh runs at once, then repeats every TIMER_MINUTES milliseconds; the
		// daemon timer does not keep the JVM alive.
		_timer.schedule(treeRefresh, 0L, TIMER_MINUTES);
	}
	
	public static void main(String[] args) throws Exception {
	}
	
	public String getTargetServer(String account){
		Tracer.info("getTargetServer: received request for account: " + account);
		if(globalTreeMonitor.isUpdating()){
			Tracer.info("TreeMonitor is updating, returning empty targert server!");
			return "";
		}
		AccountWrapper accountWrapper = _accountManager.getAccountWrapper(account);
		if(accountWrapper == null){
			Tracer.error("Could not obtain account wrapper object for account " + account);
			return "";
		}
		
		String targetServer ="";
		//Handle locking while using the tree
		globalTreeMonitor.useTreeData();
		targetServer = globalTreeMonitor.getTargetServer(accountWrapper);
		globalTreeMonitor.freeTreeData();
		
		return targetServer;
	}
	
	public String refreshTreeMonitor() {
		Tracer.info("refreshing tree from ecternal command...");

		try {
			treeRefresh.refreshXalTree(true);
		} catch (Exception ez) {
			return "Failed to refresh, " + ez.getMessage();
		}

		return "Monitor Tree refreshed successfully";
	}

}
