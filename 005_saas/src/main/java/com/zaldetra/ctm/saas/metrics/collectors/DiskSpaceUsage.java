/*
 * Reports usable space on the root file system in gigabytes with at most one decimal, so
 * 53687091200 bytes gives 50. The figure is free space, not used space.
 */
package com.zaldetra.ctm.saas.metrics.collectors;

import java.io.File;
import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiskSpaceUsage extends AbstractMetricCollector {

	private static Logger logger = LoggerFactory.getLogger(DiskSpaceUsage.class);
	private static long GB_FACTOR = 1024L * 1024L * 1024L;

	@Override
	public String collect() {
		DecimalFormat df2 = new DecimalFormat("#.#");
		double hdFreeSpace = (double) new File("/").getUsableSpace() / GB_FACTOR;
		return df2.format(hdFreeSpace);

	}

}
