/*
 * Holds one application server's name, host, background process counts and measured CPU and memory
 * values, and turns the measured values into a load score against two thresholds. Names and counts
 * are set at construction and the measured values through setters. calculateTotalScore must run
 * after those setters to see the values.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

/**
 * SapApplicationServerPerformanceData class is used to store CPU usage ,
 * Memory usage and global performance score for every Application Server
 * 
 */
public class SapApplicationServerPerformanceData {

	private String applicationServerName;
	private String sapServerHost;
	private int totalBackgroundProcesses;
	private int freeBackgroundProcesses;
	private int cpuActualValue;
	private int memoryActualValue;
	/**
	 * Starts at 0 and is raised only by calculateTotalScore or overwritten by the setter, so after
	 * one call it lies between 0 and 2.
	 */
	private int totalScore = 0;

	public SapApplicationServerPerformanceData(String applicationServerName, String sapServerHost,
			int totalBackgroundProcesses, int freeBackgroundProcesses) {
		super();
		this.applicationServerName = applicationServerName;
		this.sapServerHost = sapServerHost;
		this.totalBackgroundProcesses = totalBackgroundProcesses;
		this.freeBackgroundProcesses = freeBackgroundProcesses;
	}

	/**
	 * Method for calculation total load score. Calculation is based on CPU and
	 * Memory usage.
	 * 
	 * @param cpuYellow2RedTreshold
	 * @param memoryYellow2RedTreshold
	 */
	public void calculateTotalScore(int cpuYellow2RedTreshold, int memoryYellow2RedTreshold) {

		// Strictly greater: with a threshold of 80, a CPU value of 80 adds nothing and 81 adds
		// one.
		if (cpuActualValue > cpuYellow2RedTreshold) {
			totalScore += 1;
		}

		// Memory counts in the opposite direction, below its threshold. For example, thresholds 80
		// and 20 with CPU 90 and memory 10 give a score of 2. The score is added to, not reset, so
		// a second call on the same object gives 4.
		if (memoryActualValue < memoryYellow2RedTreshold) {
			totalScore += 1;
		}

	}

	public String getApplicationServerName() {
		return applicationServerName;
	}

	public void setServerName(String serverName) {
		this.applicationServerName = serverName;
	}

	public String getSapServerHost() {
		return sapServerHost;
	}

	public void setSapServerHost(String sapServerHost) {
		this.sapServerHost = sapServerHost;
	}

	public int getTotalBackgroundProcesses() {
		return totalBackgroundProcesses;
	}

	public void setTotalBackgroundProcesses(int totalBackgroundProcesses) {
		this.totalBackgroundProcesses = totalBackgroundProcesses;
	}

	public int getFreeBackgroundProcesses() {
		return freeBackgroundProcesses;
	}

	public void setFreeBackgroundProcesses(int freeBackgroundProcesses) {
		this.freeBackgroundProcesses = freeBackgroundProcesses;
	}

	public int getCpuActualValue() {
		return cpuActualValue;
	}

	public void setCpuActualValue(int cpuActualValue) {
		this.cpuActualValue = cpuActualValue;
	}

	public int getMemoryActualValue() {
		return memoryActualValue;
	}

	public void setMemoryActualValue(int memoryActualValue) {
		this.memoryActualValue = memoryActualValue;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

}
