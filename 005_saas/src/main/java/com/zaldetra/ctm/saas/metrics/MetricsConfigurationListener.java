package com.zaldetra.ctm.saas.metrics;

import com.zaldetra.ctm.saas.SaasConfigProperties;
import com.zaldetra.ctm.saas.metrics.collectors.MetricCollector;

import java.util.Map;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Schedules a collector for each metric property (bean name mapped to a cron expression) at
 * startup, and follows later adds, clears and sets of those properties.
 */
public class MetricsConfigurationListener implements ConfigurationListener, InitializingBean {
    private static Logger logger = LoggerFactory.getLogger(MetricsConfigurationListener.class);

    @Autowired
    MetricsRegistrationService metricsRegistrationService;

    @Autowired
    SaasConfigProperties config;

    @Autowired
    ApplicationContext applicationContext;

    String hostName;

    @Override
    public void afterPropertiesSet() throws Exception {
        // The listener is added before the first load. hostName is read only here and defaults to
        // "" when saas.hostname is unset.
        config.addConfigurationListener(this);

        hostName = config.getProperty(SaasConfigProperties.SAAS_HOSTNAME, "");

        afterConfigPropertiesLoaded();
    }

    public void afterConfigPropertiesLoaded() {
        /**
         * - Obtain a map of metrics and cron expressions from the *.properties file
         * - For each metric and cron expression pair:
         *      - Create a metric collector implementation using bean factory and bean name
         *      - Register metric in the MetricsRegistrationService
         */
        Map<String, String> metricsPropertiesNames = config.getPropertiesAsMap(SaasConfigProperties.METRIC_PROPERTY_PREFIX, false);
        // Keys are used as bean names of MetricCollector beans and values as cron expressions. An
        // unknown bean makes getBean throw, and the remaining entries are not registered.
        metricsPropertiesNames
            .entrySet()
            .forEach(entry -> {
                MetricCollector metricCollector = applicationContext.getBean(entry.getKey(), MetricCollector.class);
                String metricName = metricCollector.getMetricName();
                String cronExpression = entry.getValue();
                metricsRegistrationService.registerMetricSchedule(
                    metricName, hostName, metricCollector.getMetricType(), metricCollector.getMetricTags(), cronExpression, metricCollector);
            });
    }

    @Override
    public void configurationChanged(ConfigurationEvent event) {
        // Events without a name are ignored, and so are those without a value, except a clear,
        // which carries none.
        if (event.getPropertyName() == null
            || (event.getPropertyValue() == null && event.getType() != AbstractConfiguration.EVENT_CLEAR_PROPERTY)) {
            return;
        }

        // Assumes a one-character separator: "metric.cpuCollector" gives bean "cpuCollector".
        if (event.getPropertyName().startsWith(SaasConfigProperties.METRIC_PROPERTY_PREFIX)) {

            // Get a metric name from the full property name
            String beanName = event.getPropertyName().substring(SaasConfigProperties.METRIC_PROPERTY_PREFIX.length() + 1);

            // Get a Metric Collector implementation using the bean factory and a bean name
            MetricCollector metricCollector = applicationContext.getBean(beanName, MetricCollector.class);

            // Obtain cron expression
            String cronExpression = (String) event.getPropertyValue();

            // Add registers with the collector's own tags, set re-registers with the stored
            // metric's tags, and clear unregisters by metric name, not bean name.
            switch (event.getType()) {
                case AbstractConfiguration.EVENT_ADD_PROPERTY:
                    metricsRegistrationService.registerMetricSchedule(metricCollector.getMetricName(), hostName,
                        metricCollector.getMetricType(), metricCollector.getMetricTags(), cronExpression, metricCollector);
                    break;
                case AbstractConfiguration.EVENT_CLEAR_PROPERTY:
                    metricsRegistrationService.unregisterMetricSchedule(metricCollector.getMetricName());
                    break;
                case AbstractConfiguration.EVENT_SET_PROPERTY:
                    metricsRegistrationService.updateMetricSchedule(metricCollector.getMetricName(), cronExpression, metricCollector);
                    break;
                default:
                    // other event types are ignored
                    break;
            }

        }
    }
}
