/*
 * Reports this JVM process's CPU load as a percentage string. It first reads the ProcessCpuLoad
 * attribute through the platform MBean server. If that leaves the value negative, it asks the
 * OperatingSystemMXBean directly, and a value that is still negative is reported as 0.
 */
package com.zaldetra.ctm.saas.metrics.collectors;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CpuUsage extends AbstractMetricCollector {

	private static Logger logger = LoggerFactory.getLogger(CpuUsage.class);

	@Override
	public String collect() {
		
		// -1 means not yet read, so a failed MBean lookup falls through to the fallback below.
		Double cpuLoad = -1.0;
		
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = ObjectName.getInstance("java.lang:type=OperatingSystem");
			AttributeList list = mbs.getAttributes(name, new String[] { "ProcessCpuLoad" });

			if ((list != null) && (!list.isEmpty())) {
				Attribute att = (Attribute) list.get(0);
				cpuLoad = (Double) att.getValue();
				logger.debug("cpuLoad from MBeanServer =" + cpuLoad);
			}
		} catch (Exception e) {
			logger.error("Error getting cpuLoad via MBeanServer", e);
		}

		if (cpuLoad < 0) {
			OperatingSystemMXBean osBean = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
			cpuLoad = osBean.getProcessCpuLoad();

			logger.debug("cpuLoad from OperatingSystemMXBean when failed to fetch from MBeanServer =" + cpuLoad);
		} else {
			logger.debug("for debug only -> cpuLoad from OperatingSystemMXBean ="
					+ ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class).getProcessCpuLoad());
		}

		DecimalFormat df2 = new DecimalFormat("#.##");
		// ProcessCpuLoad is a fraction from 0 to 1, so 0.4567 becomes 45.67 after scaling and
		// two-decimal formatting.
		double cpuUsage = cpuLoad < 0 ? 0.0 : cpuLoad * 100;
		return df2.format(cpuUsage);
	}
}
