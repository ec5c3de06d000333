package com.zalroren.uagent.command;

/**
 * One reading of this host: the CPU load in percent, and the total and free physical memory in
 * bytes.
 */
public class MonitorInfoBean {

	private final double cpuRatio;
	private final long totalMemory;
	private final long freeMemory;

	public MonitorInfoBean(double cpuRatio, long totalMemory, long freeMemory) {
		this.cpuRatio = cpuRatio;
		this.totalMemory = totalMemory;
		this.freeMemory = freeMemory;
	}

	public double getCpuRatio() {
		return cpuRatio;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	public long getFreeMemory() {
		return freeMemory;
	}
}
