/*
 * Base for collectors: builds metric names from the injected configuration, reports GAUGE and an
 * empty tag map by default, and leaves collect to subclasses.
 */
package com.zaldetra.ctm.saas.metrics.collectors;

import com.zaldetra.ctm.saas.SaasConfigProperties;
import com.zaldetra.ctm.saas.metrics.MetricProperties;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractMetricCollector implements MetricCollector {

	private SaasConfigProperties config;

	@Autowired
	public void setSaasConfigProperties(SaasConfigProperties config) {
		this.config = config;
	}

	protected String getMetricComponent() {
		return config.getGeneralComponentName();
	}

	protected String getMetricPrefix() {
		return config.getMetricNamePrefix();
	}


	public String getMetricName() {
		// Lower-cases the first letter of the simple class name and joins it with the prefix and
		// component, so CpuUsage becomes prefix.component.cpuUsage.
		String className = this.getClass().getSimpleName();
		className = className.replaceFirst(String.valueOf(className.charAt(0)),
				String.valueOf(className.charAt(0)).toLowerCase());
		return String.format("%s.%s.%s", getMetricPrefix(), getMetricComponent(), className);

	}

	public MetricProperties.MetricType getMetricType() {
		return MetricProperties.MetricType.GAUGE;

	}

	public Map<String, String> getMetricTags() {
		// Each call returns a new map, so a caller can add tags without affecting other calls.
		return new HashMap<String, String>();
	}

	public abstract String collect();
}
