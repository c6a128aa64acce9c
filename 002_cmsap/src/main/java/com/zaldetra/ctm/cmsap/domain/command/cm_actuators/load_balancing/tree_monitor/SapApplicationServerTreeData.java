/*
 * Pairs an application server name with a CPU Tid, a memory Tid, and the CPU and memory thresholds
 * used for scoring. Each constructor sets only one side of this data, so the rest must be filled
 * through setters before use.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

/**
 * SapApplicationServerTreeData class is used to store Tid object
 * information and CPU, Memory thresholds for every Application Server
 * 
 * 
 */
public class SapApplicationServerTreeData {

	private String applicationServerName;
	private Tid cpuTid = null;
	private Tid memoryTid = null;
	private int cpuYellow2RedTreshold;
	private int memoryYellow2RedTreshold;

	/**
	 * Leaves both thresholds at 0 and both Tids null until they are set.
	 */
	public SapApplicationServerTreeData(String applicationServerName) {
		super();
		this.applicationServerName = applicationServerName;
	}

	/**
	 * Leaves the server name and both Tids null, so an object built this way carries thresholds
	 * only.
	 */
	public SapApplicationServerTreeData(int cpuYellow2RedTreshold, int memoryYellow2RedTreshold) {
		super();
		this.cpuYellow2RedTreshold = cpuYellow2RedTreshold;
		this.memoryYellow2RedTreshold = memoryYellow2RedTreshold;
	}

	public String getApplicationServerName() {
		return applicationServerName;
	}

	public void setApplicationServerName(String applicationServerName) {
		this.applicationServerName = applicationServerName;
	}

	public Tid getCpuTid() {
		return cpuTid;
	}

	public void setCpuTid(Tid cpuTid) {
		this.cpuTid = cpuTid;
	}

	public Tid getMemoryTid() {
		return memoryTid;
	}

	public void setMemoryTid(Tid memoryTid) {
		this.memoryTid = memoryTid;
	}

	public int getCpuYellow2RedTreshold() {
		return cpuYellow2RedTreshold;
	}

	public void setCpuYellow2RedTreshold(int cpuYellow2RedTreshold) {
		this.cpuYellow2RedTreshold = cpuYellow2RedTreshold;
	}

	public int getMemoryYellow2RedTreshold() {
		return memoryYellow2RedTreshold;
	}

	public void setMemoryYellow2RedTreshold(int memoryYellow2RedTreshold) {
		this.memoryYellow2RedTreshold = memoryYellow2RedTreshold;
	}

}
