/*
 * Uses the collector contract to run a periodic flush. collect asks MetricsRegistrationService to
 * write metrics to file and returns a fixed status message. The name is the bare class name, with
 * no prefix or component, and the type is null.
 */
package com.zaldetra.ctm.saas.metrics.collectors;

import com.zaldetra.ctm.saas.metrics.MetricProperties;
import com.zaldetra.ctm.saas.metrics.MetricsRegistrationService;

import org.springframework.beans.factory.annotation.Autowired;

public class MetricsToFileFlushTask extends AbstractMetricCollector {

	@Autowired
	MetricsRegistrationService metricsRegistrationService;

	@Override
	public String getMetricName() {
	
		return this.getClass().getSimpleName();
	}
	
	@Override
	public MetricProperties.MetricType getMetricType() {
		
		return null;
	}

	@Override
	public String collect() {
		
		metricsRegistrationService.flushMetricsToFile();
		return "Finished FlushMetricsToFileTask";
		
	}

}
