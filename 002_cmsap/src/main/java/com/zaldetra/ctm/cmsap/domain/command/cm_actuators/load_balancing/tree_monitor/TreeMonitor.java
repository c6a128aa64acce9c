package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

import com.zaldetra.ctm.cmsap.data.HeaderType;
import com.zaldetra.ctm.cmsap.domain.account.AccountManager;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand.RequestServices;
import com.zaldetra.ctm.cmsap.domain.command.RequestContext;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.AsyncCommand;
import com.zaldetra.ctm.cmsap.jco_layer.ExecuteJCoFunctionTask;
import com.zaldetra.ctm.cmsap.jco_layer.GetJCoFunctionTask;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Semaphore;

public class TreeMonitor {
	private static final int MAX_AVAILABLE_RESOURCES = 10000;
	
	/**
	 * Each getTargetServer call holds one of these 10000 permits, so isFreeToRefresh can tell
	 * whether any caller is still using the tree. Fairness makes waiting threads get permits in
	 * arrival order.
	 */
	private final Semaphore available = new Semaphore(MAX_AVAILABLE_RESOURCES, true);
	
	private AccountManager _accountManager;
	
	private boolean isUpdating = false;
	
	private File treeFile = null;
	private HashMap<String, HashMap<String, SapApplicationServerTreeData>> treeMonitorData;

	private RequestContext _requestForXAL = new RequestContext();
	
	public static boolean XAL_LOGIN = true;
    public static String XAL_INTERFACE = "XAL";
    public static String XAL_INTERFACE_VERSION = "1.0";
	
	static final String THRESHOLD_YELLOW_TO_RED = "TRESHY2R";
	static final String MTE_CPU = "CPU";
	static final String MTE_CPU_UTILZATION = "CPU_Utilization";
	static final String MTE_MEMORY = "Memory";
	static final String MTE_FREE_MEMORY = "Free Memory";
	static final String ACTUAL_VALUE = "ACTUALVAL"; 
	static final String LAST_PERFORMANCE_VALUE = "LASTPERVAL";
	static final String ACCOUNT_DISABLED = "Disabled";
	
	/**
	 * Resolves to data/tree.xml under the process working directory.
	 */
	public static final String TREE_FILE = System.getProperty("user.dir") + System.getProperty("file.separator") + "data" + File.separator + "tree.xml";
	
	
	
	/**
	 * Public constructor.
	 * 
	 * @param accountManager account manager
	 */
	public TreeMonitor(AccountManager accountManager) {
		_accountManager = accountManager;
		
		treeMonitorData = new HashMap<String, HashMap<String, SapApplicationServerTreeData>>();

		treeFile = new File(TREE_FILE);
        
        // build XAL support using request context header
		HeaderType header = new HeaderType();
        // Every XAL call made through _requestForXAL carries interface version "1.0" in its
        // header.
        header.setXAL(XAL_INTERFACE_VERSION);
		_requestForXAL.setRequestHeader(header);
	}
	
	/**
     * Return the XAL interface value from the given properties, or null if there are no properties
     * 
     * @return the XAL interface value, or null
     */
    public static String isXALBAPI(Properties properties) {
        if (properties != null) {
            // A value that is not a String makes this cast throw ClassCastException.
            return (String)properties.get(XAL_INTERFACE);
        }
        else {
            return null;
        }
    }

	private JCoTable getMonitorTree(AccountWrapper accountWrapper, String moitorSetName, String monitorName) throws Exception {
		Map<RequestServices, Object> context = new HashMap<RequestServices, Object>();
		AsyncCommand command;
		JCoFunction function;
		JCoStructure monitorTree;
		// The XAL request context is passed so the call carries the XAL header built in the
		// constructor.
		context.put(RequestServices.REQUEST_CONTEXT, _requestForXAL);
		context.put(RequestServices.ACCOUNT_WRAPPER, accountWrapper);
		
		// get JCO function
		command = new AsyncCommand(new GetJCoFunctionTask(context, "BAPI_SYSTEM_MON_GETTREE")); 
		// The function is fetched first, then filled in and run as a separate command.
		function = (JCoFunction) command.call();

		// set the input structure
		monitorTree = function.getImportParameterList().getStructure("MONITOR_NAME");
		monitorTree.setValue("MS_NAME", moitorSetName);
		monitorTree.setValue("MONI_NAME", monitorName);

		// The monitor call runs under the account's SAP user name.
		function.getImportParameterList().setValue("EXTERNAL_USER_NAME", accountWrapper.getAccount().getSAPR3USER());

		context.put(RequestServices.JCO_FUNCTION, function);

		// execute function
		command = new AsyncCommand(new ExecuteJCoFunctionTask(context));
		function = (JCoFunction) command.call();

		// return all monitoring contexts
		return function.getTableParameterList().getTable("TREE_NODES");
	}

	/**
	 * Build application list, returns list of servers (empty if none were found)
	 * 
	 * @param accountWrapper from which to read the app server list
	 * @return array list of all app server objects
	 * @throws Exception in case of failure
	 */
	private ArrayList<SapApplicationServerTreeData> buildApplicationServerList(AccountWrapper accountWrapper) throws Exception {
		// Setup the object that will hold app objects
		ArrayList<SapApplicationServerTreeData> appServerList = new ArrayList<SapApplicationServerTreeData>();

		Map<RequestServices, Object> context = new HashMap<RequestServices, Object>();
		context.put(RequestServices.ACCOUNT_WRAPPER, accountWrapper);

		// get JCO function
		AsyncCommand command = new AsyncCommand(new GetJCoFunctionTask(context, "BAPI_XBP_GET_CURR_BP_RESOURCES")); 
		JCoFunction function = (JCoFunction) command.call();

		// set import parameters
		function.getImportParameterList().setValue("EXTERNAL_USER_NAME", accountWrapper.getAccount().getSAPR3USER());
		context.put(RequestServices.JCO_FUNCTION, function);

		// execute function
		command = new AsyncCommand(new ExecuteJCoFunctionTask(context));
		function = (JCoFunction) command.call();
		
		JCoTable resourceInfoTable = function.getTableParameterList().getTable("RESOURCE_INFO");
		
		for (int i=0;i < resourceInfoTable.getNumRows();i++) {
			resourceInfoTable.setRow(i);
			
			// new object to hold data on one SAP app server
			SapApplicationServerTreeData newSapApplicationServerTreeData = new SapApplicationServerTreeData(resourceInfoTable.getString("SERVER"));
			
			appServerList.add(newSapApplicationServerTreeData);
		}
		
		return appServerList;
	}
	
	/**
	 * For every SAPr3 server, build an object: SapApplicationServerTreeData.
	 *  These objects will store data about the configured application servers for every SAP server
	 *  
	 * @param accountWrapper the accountWrapper from which to gather the SAP data
	 */
	private HashMap<String, SapApplicationServerTreeData> getSapApplicationServerTreeData( AccountWrapper accountWrapper ) throws Exception {

		Tracer.info("Calculating SAP Server tree data for SAP Server: " + accountWrapper.getName() );
		
		ArrayList<SapApplicationServerTreeData> appServerList = buildApplicationServerList(accountWrapper);
		// Null, not an empty map, so loadTree leaves this host out of the tree.
		if(appServerList.size() == 0){
			Tracer.info("Number of application servers for SAP Server: " + accountWrapper.getName() + "is: " + appServerList.size() + ", returning null");
			return null;
		}
		
		HashMap<String,SapApplicationServerTreeData> appServerTresholdMap = new HashMap<String,SapApplicationServerTreeData>();
		
		Tracer.info("Retreiving monitor tree for SAP Server: " + accountWrapper.getName());
		//this is the tree which helps us in finding all application servers and related monitor data 
		JCoTable allMonitorsContextsTree = getMonitorTree(accountWrapper, "SAP CCMS Technical Expert Monitors", "All Monitoring Contexts");
		
		for (SapApplicationServerTreeData sapServer: appServerList) {
			Tracer.debug("Building TID and Threshold data for application server: " + sapServer.getApplicationServerName() + " in SAP Server: " + accountWrapper.getName() );
			for(int rowNumber = 0;rowNumber< allMonitorsContextsTree.getNumRows();rowNumber++) {
				allMonitorsContextsTree.setRow(rowNumber);
	 			
				// A row matches on the CPU utilization group and the MTE context named after this
				// server. A later CPU row seen before the memory row overwrites the earlier TID
				// and threshold.
				if	(allMonitorsContextsTree.getString("CUSGRPNAME").equals(MTE_CPU_UTILZATION)&&
					 allMonitorsContextsTree.getString("MTMCNAME").equals(sapServer.getApplicationServerName())	){
					
					Tracer.info("Found " + MTE_CPU_UTILZATION + " info for application server: " + sapServer.getApplicationServerName() + " in SAP Server: " + accountWrapper.getName() );
					//found server and it's cpu tid
					Tid newTid = new Tid(allMonitorsContextsTree.getString("MTSYSID"),
							                 allMonitorsContextsTree.getString("MTCLASS"),
							                 allMonitorsContextsTree.getString("MTNUMRANGE"),
							                 allMonitorsContextsTree.getString("MTMCNAME"),
							                 allMonitorsContextsTree.getString("MTUID"),
							                 allMonitorsContextsTree.getString("MTINDEX"),
							                 allMonitorsContextsTree.getString("EXTINDEX")
							                 );
					
					// The threshold is read before the TID is stored; if this call throws, the
					// whole account's tree data is abandoned.
					sapServer.setCpuYellow2RedTreshold(getPerformanceAttributesValue(accountWrapper, newTid, THRESHOLD_YELLOW_TO_RED));
					
					Tracer.info("Retrieved TID for " + MTE_CPU_UTILZATION + " for application server: " + sapServer.getApplicationServerName()
							       + " in SAP Server: " + accountWrapper.getName() + "TID values:\n" + newTid.toString());
					Tracer.info("Retrieved CpuYellow2RedTreshold value: " + sapServer.getCpuYellow2RedTreshold() 
							       + " for application server: " + sapServer.getApplicationServerName()
							       + " in SAP Server: " + accountWrapper.getName());

					sapServer.setCpuTid(newTid);
					
				}
				if( allMonitorsContextsTree.getString("CUSGRPNAME").equals("MemoryFree")&&
		     	 	allMonitorsContextsTree.getString("MTMCNAME").equals(sapServer.getApplicationServerName())	){
					
					Tracer.info("Found MemoryFree info for application server: " + sapServer.getApplicationServerName()
			     	       				+ " in SAP Server: " + accountWrapper.getName() );
					//found server and it's memory tid
					Tid newTid = new Tid(allMonitorsContextsTree.getString("MTSYSID"),
								                 allMonitorsContextsTree.getString("MTCLASS"),
								                 allMonitorsContextsTree.getString("MTNUMRANGE"),
								                 allMonitorsContextsTree.getString("MTMCNAME"),
								                 allMonitorsContextsTree.getString("MTUID"),
								                 allMonitorsContextsTree.getString("MTINDEX"),
								                 allMonitorsContextsTree.getString("EXTINDEX")
								                 );
					
					sapServer.setMemoryYellow2RedTreshold(getPerformanceAttributesValue(accountWrapper, newTid, THRESHOLD_YELLOW_TO_RED)); 

					
					Tracer.info("Retrieved TID for MemoryFree for application server: " + sapServer.getApplicationServerName() 
								       + " in SAP Server: " + accountWrapper.getName() + "TID values:\n" + newTid.toString());
					Tracer.info("Found MemoryYellow2RedTreshol value: " + sapServer.getMemoryYellow2RedTreshold() 
			     	       				+ " for application server: " + sapServer.getApplicationServerName()
			     	       				+ " in SAP Server: " + accountWrapper.getName());

					sapServer.setMemoryTid(newTid);					
				}
				
				/* if reached here we found both CPU and MEMORY tresholds and tids*/
				/* break out of the for loop and goto the next application server*/
				if(sapServer.getCpuTid() != null && sapServer.getMemoryTid() != null) {
					break; //break from for loop
				}
			}
			
			// Keyed by server name, so a repeated name in RESOURCE_INFO keeps only the last entry.
			appServerTresholdMap.put(sapServer.getApplicationServerName(), sapServer);
			Tracer.info("Added data to tree for application server: " + sapServer.getApplicationServerName() 
					       + " in SAP Server: " + accountWrapper.getName());
		}

		return appServerTresholdMap;
	}

	/**
	 * Scan account wrapper for all SAP server and application servers,
	 * read memory and CPU actual values.
	 * @param accountWrapper account wrapper to scan
	 * return An array list with all SapApplicationServerPerformanceData objects or null if there is only one server 
	 * @throws Exception in case of failure
	 */
	private ArrayList<SapApplicationServerPerformanceData> buildServerAndResourceList(AccountWrapper accountWrapper) throws Exception {
		ArrayList<SapApplicationServerPerformanceData> appServerPerformanceList = null;
		
		Map<RequestServices, Object> context = new HashMap<RequestServices, Object>();
		context.put(RequestServices.ACCOUNT_WRAPPER, accountWrapper);

		// get JCO function
		AsyncCommand command = new AsyncCommand(new GetJCoFunctionTask(context, "BAPI_XBP_GET_CURR_BP_RESOURCES")); 
		JCoFunction function = (JCoFunction) command.call();

		// set import parameters
		function.getImportParameterList().setValue("EXTERNAL_USER_NAME", accountWrapper.getAccount().getSAPR3USER());
		context.put(RequestServices.JCO_FUNCTION, function);

		// execute function
		command = new AsyncCommand(new ExecuteJCoFunctionTask(context));
		function = (JCoFunction) command.call();
		
		JCoTable resourceInfoTable = function.getTableParameterList().getTable("RESOURCE_INFO");

		//if there's more than one resource (at least one app server) we will have more than one row in table
		if(resourceInfoTable.getNumRows() > 1) {
			appServerPerformanceList = new ArrayList<SapApplicationServerPerformanceData> ();
			for (int i=0;i < resourceInfoTable.getNumRows();i++) {
				resourceInfoTable.setRow(i);
				
				// new object to hold data on one SAP app server
				SapApplicationServerPerformanceData newSapApplicationServerPerformanceData     = 
				  								new SapApplicationServerPerformanceData(resourceInfoTable.getString("SERVER"), 
								  														accountWrapper.getAccount().getSAPR3ASHOST(),
								  														resourceInfoTable.getInt("BTCWPTOTAL"), 
								  														resourceInfoTable.getInt("BTCWPFREE"));
				
				/* get server tids and trsholds from tree object */
				HashMap<String, SapApplicationServerTreeData> hostTree = treeMonitorData.get(accountWrapper.getAccount().getSAPR3ASHOST());
				SapApplicationServerTreeData thd = hostTree == null ? null : hostTree.get(newSapApplicationServerPerformanceData.getApplicationServerName());
				
				// A server missing from the tree or missing either TID has no actual values to
				// score, so it falls to the last band.
				if(thd != null && thd.getCpuTid() != null && thd.getMemoryTid() != null){ //Tids were created for this server
					
					newSapApplicationServerPerformanceData.setMemoryActualValue(getActualPerformanceData(accountWrapper, thd.getMemoryTid(), accountWrapper.getAccount().getSAPR3USER()));
					newSapApplicationServerPerformanceData.setCpuActualValue(getActualPerformanceData(accountWrapper, thd.getCpuTid(), accountWrapper.getAccount().getSAPR3USER()));
	
					newSapApplicationServerPerformanceData.calculateTotalScore(thd.getCpuYellow2RedTreshold(), thd.getMemoryYellow2RedTreshold() );
					
					Tracer.info("App server: " + resourceInfoTable.getString("SERVER") + ", Memory actual/threshold values: " + newSapApplicationServerPerformanceData.getMemoryActualValue() + "/" + thd.getMemoryYellow2RedTreshold()
						        + ", CPU actual/threshold values: " + newSapApplicationServerPerformanceData.getCpuActualValue() +  "/" + thd.getCpuYellow2RedTreshold()
								+ ", Free background proccesses: " + newSapApplicationServerPerformanceData.getFreeBackgroundProcesses() + ", Total score: " + newSapApplicationServerPerformanceData.getTotalScore());

				}
				else { //Tids were NOT  created for this server, set totalScore to 2 assuming server is fully loaded!
					Tracer.info("cpu and or memory tid missing for app server: " + resourceInfoTable.getString("SERVER") + ", setting score to 2");
					// Band 2 is the last one getTargetServer scans, so these servers are picked
					// only when no band 0 or 1 server has free processes.
					newSapApplicationServerPerformanceData.setTotalScore(2);
				}
				
				appServerPerformanceList.add(newSapApplicationServerPerformanceData);
				
			}
			
		}
		return appServerPerformanceList;
	}

	/**
	 * Get the actual performance data for a specific TID.
	 * 
	 * @param accountWrapper AccountWrapper object to use for the get performance operation 
	 * @param tid Tid for this action
	 * @param userName username to use for logon
	 * @return actual performance value
	 * @throws Exception in case of failure
	 */
	private int getActualPerformanceData(AccountWrapper accountWrapper, Tid tid, String userName) throws Exception {
		Map<RequestServices, Object> context = new HashMap<RequestServices, Object>();
		context.put(RequestServices.REQUEST_CONTEXT, _requestForXAL);
		context.put(RequestServices.ACCOUNT_WRAPPER, accountWrapper);

		// get JCO function
		AsyncCommand command = new AsyncCommand(new GetJCoFunctionTask(context, "BAPI_SYSTEM_MTE_GETPERFCURVAL"));
		JCoFunction function = (JCoFunction) command.call();

		// set tid structure
		tid.getTidJcoStructure(function);
		function.getImportParameterList().setValue("EXTERNAL_USER_NAME", accountWrapper.getAccount().getSAPR3USER());
		context.put(RequestServices.JCO_FUNCTION, function);

		// execute function
		command = new AsyncCommand(new ExecuteJCoFunctionTask(context));
		function = (JCoFunction) command.call();
		// The last performance value from CURRENT_VALUE is returned as the server's actual
		// reading.
		return function.getExportParameterList().getStructure("CURRENT_VALUE").getInt("LASTPERVAL");
	}

	/**
	 * Get the attribute property value for a specific TID.
	 * 
	 * @param accountWrapper AccountWrapper object to use for the get performance operation
	 * @param tid Tid for this action
	 * @param attributeName attribute name for this action
	 * @return the performance attribute value
	 * @throws Exception in case of failure
	 */
	private int getPerformanceAttributesValue(AccountWrapper accountWrapper, Tid tid, String attributeName) throws Exception {
		Map<RequestServices, Object> context = new HashMap<RequestServices, Object>();
		context.put(RequestServices.REQUEST_CONTEXT, _requestForXAL);
		context.put(RequestServices.ACCOUNT_WRAPPER, accountWrapper);

		// get JCO function
		AsyncCommand command = new AsyncCommand( new GetJCoFunctionTask(context, "BAPI_SYSTEM_MTE_GETPERFPROP"));
		JCoFunction function = (JCoFunction) command.call();

		// set tid structure
		tid.getTidJcoStructure(function);
		function.getImportParameterList().setValue("EXTERNAL_USER_NAME", accountWrapper.getAccount().getSAPR3USER());
		context.put(RequestServices.JCO_FUNCTION, function);

		// execute function
		command = new AsyncCommand(new ExecuteJCoFunctionTask(context));
		function = (JCoFunction) command.call();
		// attributeName picks one field of the PROPERTIES structure, for example
		// THRESHOLD_YELLOW_TO_RED.
		return function.getExportParameterList().getStructure("PROPERTIES").getInt(attributeName);
	}
	/**
	 * Return the SAP target server for a specific SAP account.
	 * @param accountWrapper The SAP account from which to find the server
	 * @return SAP application server to target task to, return an empty string if no such application server exist
	 */
	public String getTargetServer(AccountWrapper accountWrapper) {
		// Declared outside the try so that when building the list throws, this stays -1 and the
		// empty target is returned.
		int indexOfTargetServer = -1;
		
		ArrayList<SapApplicationServerPerformanceData> appServerPerformanceList = null;

		try{
			//this is the tree which helps us in finding all application servers and related monitor data
			appServerPerformanceList = buildServerAndResourceList(accountWrapper);
			//If we have NO app servers in the list, it means this BASPI has only one application server, return "".
			if(appServerPerformanceList == null) {
				Tracer.info("Target server for account\"" + accountWrapper.getName()	+ "\" is set to empty as there is only one application server");
				return "";
			}
		
			//go over all score levels (0-2) and all servers
			for(int scoreIndex=0; scoreIndex < 3 ; scoreIndex++){
				/*reset max free proccesses and target server index for every score*/
				int maxFreeBackgroundProccesses = 0; //used for highest number of free background processes
				indexOfTargetServer = -1; //used for index of the selected target server
				/* iterate over all app servers and select the one with highest number of free background proccesses */
				for (int appServerIndex=0; appServerIndex < appServerPerformanceList.size(); appServerIndex++){
					int totalScore 	= appServerPerformanceList.get(appServerIndex).getTotalScore();
					int freeBackgroundProccesses = appServerPerformanceList.get(appServerIndex).getFreeBackgroundProcesses();
					if( totalScore == scoreIndex && freeBackgroundProccesses > maxFreeBackgroundProccesses ) { //save free proccesses and server index
						maxFreeBackgroundProccesses = freeBackgroundProccesses;
						indexOfTargetServer = appServerIndex;
					}
				}
				/* If found target server, break out of the for score loop */
				if(indexOfTargetServer != -1){
					break;
				}
			}
		}
		catch (Exception ex) {
			Tracer.error("Could not calculate Target server for account '" + accountWrapper.getName()	+ "', target server is set to empty", ex );
		}

		//return target server or empty string
		if(indexOfTargetServer != -1)	{
			Tracer.info("Target server for account '" + accountWrapper.getName() + "' is set to:" + appServerPerformanceList.get(indexOfTargetServer).getApplicationServerName());
			return appServerPerformanceList.get(indexOfTargetServer).getApplicationServerName();
		}
		else {
			Tracer.info("Target server for account '" + accountWrapper.getName()	+ "' is set to empty as no suitable target server was found");
			return "";
		}
	}
	
	/**
	 * Scan all accounts in account manager, build the tree and store to local file for future use!
	 * @throws Exception in case of failure
	 */
	public void loadTree(boolean refreshNow) throws Exception {
		long currentTime = (new Date()).getTime(); 
		
		//The xml file should exist, we refreshed the tree not too long ago and parameter refreshNow != true 
		if( treeFile.exists() && (currentTime - treeFile.lastModified()) < TreeRefresh.timeToRefresh && refreshNow != true){
			Tracer.info("Reading tree from file");
			// Replaces the whole in-memory tree with the file contents; a read failure is rethrown
			// to the caller.
			treeMonitorData = readTreeFromFile();
		}
		else {
			Tracer.info("Time to update tree file and memory, starting to iterate on accounts");
			// Cleared first so the per-host duplicate check below starts empty and hosts no longer
			// configured drop out.
			treeMonitorData.clear();
			//iterate over all accounts and build the tree in memory!
			for(AccountWrapper acc : _accountManager.getAccounts() ){
				Tracer.info("Checknig Account: " + acc.getName() + ", SAP Server: " + acc.getAccount().getSAPR3ASHOST());
				HashMap<String,SapApplicationServerTreeData> treeData = null;
				// Accounts sharing one SAP host are built once, by the first account seen.
				// Disabled accounts are skipped too, under the same log text.
				if(treeMonitorData.containsKey(acc.getAccount().getSAPR3ASHOST()) || ACCOUNT_DISABLED.equals(acc.getAccount().getSTATUS())){
					Tracer.info("SAP Server: " + acc.getAccount().getSAPR3ASHOST() + " Already in tree, skipping"); 
					continue;
				}
				try{
					Tracer.info("Obtaining tree data for: " + acc.getAccount().getSAPR3ASHOST());
					// Null means the host has no application servers; such a host is left out of
					// the tree.
					treeData = getSapApplicationServerTreeData(acc);
					Tracer.info("Tree data for: " + acc.getAccount().getSAPR3ASHOST() + " obtained");
					if(treeData != null){
						treeMonitorData.put(acc.getAccount().getSAPR3ASHOST(), treeData);
						Tracer.info("Tree data for: " + acc.getAccount().getSAPR3ASHOST() + " added to tree");
					}
				}
				catch(Exception ex){
					Tracer.error("*** Could not obtain tree information for  account: "	+ acc.getAccount().getAccountName() + " on SAP server:" + acc.getAccount().getSAPR3ASHOST(), ex);
				}
			} //end loop
			

			Tracer.info("Finished to iterate on accounts");
			// An empty rebuild leaves the previous file untouched, while the in-memory tree stays
			// empty.
			if(treeMonitorData.size() > 0){
				//write tree to xml file
				Tracer.info("Writing tree to file");
				wirteTreeToFile();
			}
			else{
				Tracer.info("Not Writing tree to file as size not > 0");
			}
		}
	}
	
    private HashMap<String, HashMap<String, SapApplicationServerTreeData>> readTreeFromFile() throws Exception{
    	try{
    		//read the tree xml file
    		xmlReader treeXmlData = new xmlReader(TREE_FILE);
    		return treeXmlData.getTreeObject();
    	}
    	catch(Exception e){
			Tracer.error("Faild to read tree data from file", e);
    		throw e;
    	}
    }

    /**
     * Write the server tree to file.
     * @throws Exception in case of failure
     */
    private void wirteTreeToFile() throws Exception{
    	xmlWriter treeXmlWriter = new xmlWriter(TREE_FILE);
		treeXmlWriter.writeTree(treeMonitorData);
    }
	
    /**
     * Command obtained a lock on the tree data object
     */
    public void useTreeData(){
    	try {
			// On interruption no permit is taken; the stack trace is printed and the caller
			// carries on.
			available.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    /**
     * Command is done with the tree data object
     */
    public void freeTreeData(){
    	available.release();
    }
    
    /**
     * Check if all resources held by the commands
     * @return true if all resources are free, false if held by commands
     */
    public boolean isFreeToRefresh(){
    	Tracer.debug("Number of threads holding the tree resource: " + available.availablePermits());
    	// All 10000 permits free means no caller is inside useTreeData/freeTreeData at this
    	// moment.
    	if(available.availablePermits() == MAX_AVAILABLE_RESOURCES){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Set tree updating indication
     * @param isUpdating - set to true while updating tree, and false after finishing
     */
    public void setUpdating(boolean isUpdating){
    	this.isUpdating = isUpdating;
    }
    
    /**
     * Is the tree monitor updating data
     * @return true if updating tree and false if no
     */
    public boolean isUpdating(){
    	return this.isUpdating;
    }
}
