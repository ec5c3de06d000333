package com.zalroren.uagent.command;

import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

/**
 * Reads this host's CPU load and physical memory from the operating system bean of the JVM.
 */
public class MonitorServiceImpl {

	public static MonitorInfoBean getMonitorInfoBean() {
		OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// the load is a fraction of all CPUs, negative while the system can't yet tell
		double load = os.getCpuLoad();
		return new MonitorInfoBean(load < 0 ? 0 : load * 100, os.getTotalMemorySize(), os.getFreeMemorySize());
	}
}
