/*
 * Describes a metric by name, type and tags, with collect returning its current value as text.
 */
package com.zaldetra.ctm.saas.metrics.collectors;

import com.zaldetra.ctm.saas.metrics.MetricProperties;

import java.util.Map;

public interface MetricCollector {

	String getMetricName();

	MetricProperties.MetricType getMetricType();

	Map<String, String> getMetricTags();

	String collect();
}
