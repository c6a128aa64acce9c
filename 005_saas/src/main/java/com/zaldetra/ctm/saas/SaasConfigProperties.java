package com.zaldetra.ctm.saas;

import com.zaldetra.ctm.saas.metrics.MetricsConfigurationListener;
import com.zaldetra.ctm.saas.metrics.MetricsRegistrationService;
import com.zaldetra.ctm.saas.metrics.MetricsTaskScheduleService;
import com.zaldetra.ctm.saas.metrics.collectors.CpuUsage;
import com.zaldetra.ctm.saas.metrics.collectors.DiskSpaceUsage;
import com.zaldetra.ctm.saas.metrics.collectors.MemoryUsage;
import com.zaldetra.ctm.saas.metrics.collectors.MetricsToFileFlushTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

/**
 * This class is responsible to load configurations from saas_config file
 */
@Configuration
@Conditional(SaasConfigPropertiesFileCondition.class)
public class SaasConfigProperties {

    private static Logger logger = LoggerFactory.getLogger(SaasConfigProperties.class);
    /**
     * System property that contains the location of the saas configuration file.
     */
    public static final String SAAS_CONFIG = "saas.config.file";
    /**
     * System property that contains the location of the metrics configuration file.
     */
    public static final String SAAS_METRICS_CONFIG = "saas.metrics.file";
    /**
     * Generic Saas config property that contains Hostname info.
     */
    public static final String SAAS_HOSTNAME = "saas.hostname";
    /**
     * Generic Saas config property that contains metrics directory path
     */
    public static final String SAAS_METRICS_DIRECTORY = "saas.metrics.directory";
    /**
     * Generic Saas config property that contains name of general component that saving in the metric name
     */
    public static final String SAAS_GENERAL_COMPONENT_NAME = "saas.general.component.name";
    /**
     * Generic Saas config property that contains the scheduler thread pool size
     */
    public static final String SAAS_SCHEDULER_THREADPOOL_POOL_SIZE = "saas.scheduler.threadpool.poolSize";
    /**
     * Generic Saas config property that contains the threshold of collected metric samples
     */
    public static final String SAAS_METRICS_COLLECT_SAMPLES_THRESHOLD = "saas.metrics.collect.samples.threshold";
    /**
     * Generic Saas config property that contains time period in munutes of config file reloading task
     */
    public static final String SAAS_CONFIG_RELOAD_PERIOD_MINUTES = "saas.config.reload.period.minutes";
    /**
     * Generic Saas config property that contains the agent directory
     */
    public static final String SAAS_AGENT_DIR = "agent.dir";
    /**
     * Generic Saas config property that contains metrics name prefix
     */
    public static final String SAAS_METRIC_NAME_PREFIX = "saas.metric.name.prefix";
    /**
     * Property name prefix that identifies the metric properties
     */
    public static final String METRIC_PROPERTY_PREFIX = "metric";
    /**
     * Name of the ALERTS_LOGGER
     */
    public static final String ALERTS_LOGGER_NAME = "ALERTS_LOGGER";
    /**
     * Set once in the constructor from the merged properties. A later reload does not change them.
     */
    private final String generalComponentName;
    private final String metricNamePrefix;

    public String getGeneralComponentName() {
        return generalComponentName;
    }

    public String getMetricNamePrefix() {
        return metricNamePrefix;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getLogicAgentName() {
        return logicAgentName;
    }

    /**
     * Stay "" when the agent config file or the entry is missing, because
     * getPropertyFromAgentConfig returns "" in those cases.
     */
    private String tenantName = "";
    private String logicAgentName = "";

    /**
     * Merged saas plus metrics properties. Reload replaces this object wholesale and never edits
     * it in place.
     */
    private Properties props;
    /**
     * Notified in registration order, on the reload task's thread.
     */
    private List<ConfigurationListener> listeners = new ArrayList<>();

    /**
     * The Configuration listener will trigger events on configuration items change
     * @return the listener
     */
    @Bean
    @Conditional(MetricsConfigPropertiesFileCondition.class)
    public MetricsConfigurationListener metricsConfigurationListener() {
        return new MetricsConfigurationListener();
    }

    /**
     * The Metric Registration service (bean)
     * @return the MetricsRegistrationService 
     */
    @Bean
    public MetricsRegistrationService metricsRegistrationService() {
        return new MetricsRegistrationService();
    }

    /**
     * The MetricTaskScheduler service (bean)  
     * @return the MetricsTaskScheduleService 
     */
    @Bean
	@DependsOn("schedulerConfiguration")
    public MetricsTaskScheduleService metricsTaskScheduleService() {
        return new MetricsTaskScheduleService();
    }
    
    /**
     * This bean loads the CPU metric data collector   
     * @return The instance of CpuUsage
     */
    @Bean("com.zaldetra.ctm.saas.metrics.collectors.CpuUsage")
    public CpuUsage cpuUsage() {
        // Registered under the collector's fully qualified class name rather than the method name.
        // The same applies to the other collector beans.
        return new CpuUsage();
    }

    /**
     * This bean loads the Disk Space metrics data collector   
     * @return The instance of DiskSpaceUsage
     */
    @Bean("com.zaldetra.ctm.saas.metrics.collectors.DiskSpaceUsage")
    public DiskSpaceUsage diskSpaceUsage() {
        return new DiskSpaceUsage();
    }
    
    /**
     * This bean controls the flush to file using a task   
     * @return The instance MetricsToFileFlushTask
     */
	@Bean("com.zaldetra.ctm.saas.metrics.collectors.MetricsToFileFlushTask")
    MetricsToFileFlushTask metricsToFileFlushTask() {
        return new MetricsToFileFlushTask();
    }
    
	/**
	 * This bean loads the Memory collector
	 * @return The instance of MemoryUsage
	 */
    @Bean("com.zaldetra.ctm.saas.metrics.collectors.MemoryUsage")
    public MemoryUsage memoryUsage() {
        return new MemoryUsage();
    }
    
    /**
     * The order matters. getProperty reads props, so props must be set before agent.dir and the
     * other lookups below. A missing saas config file throws here and aborts bean creation.
     * Without a metrics file, no reload task is scheduled.
     */
    public SaasConfigProperties() throws Exception {

        Properties saasProperties = loadConfiguration();
        Properties metricProperties = loadMetricsProperties();

        props = saasProperties;

        // after the merge of the two are done we need to schedule the task that will take care of reloading that is required on chenge
        if (metricProperties != null) {
            // Metrics keys override saas keys with the same name.
            props.putAll(metricProperties);
            scheduleConfigurationReloadTask();
        }

        // Read the Tenant and logic agent from SAASCONF.dat and CONFIG.dat
        tenantName = getPropertyFromAgentConfig("SAASCONF.dat", "SAAS_TENANT_NAME");
        logicAgentName = getPropertyFromAgentConfig("CONFIG.dat", "LOGICAL_AGENT_NAME");

        generalComponentName = getProperty(SAAS_GENERAL_COMPONENT_NAME);
        metricNamePrefix = getProperty(SAAS_METRIC_NAME_PREFIX);

    }

	public String getPropertyFromAgentConfig(String configFileName, String configName) {
		String agentDataDir = "data";
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			agentDataDir = "DATA";
		}
        String agentConfigFilePath = Paths.get(getProperty(SAAS_AGENT_DIR), agentDataDir, configFileName)
				.normalize().toAbsolutePath().toString();
		File agentConfigFile = new File(agentConfigFilePath);
		if (!agentConfigFile.exists()){
			logger.info("File '" + agentConfigFilePath + "' is missing.");
			agentConfigFilePath = Paths.get(System.getProperty("cm.home", "."), "..", "..", agentDataDir, configFileName).toAbsolutePath().normalize().toString();
			agentConfigFile = new File(agentConfigFilePath);
			logger.info("Using default '" + agentConfigFilePath + "'.");
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(agentConfigFile));
		    String line;
		    while ((line = reader.readLine()) != null) {
		        // Matches configName anywhere in the line, so a longer key that contains it also
		        // matches. The first non-comment match wins.
		        if (line.contains(configName) && !line.startsWith("#")) {
		        	// The regex " * " splits on runs of one or more spaces, so "SAAS_TENANT_NAME
		        	// x" gives ["SAAS_TENANT_NAME", "x"]. A line with no value throws
		        	// ArrayIndexOutOfBounds, which is caught below and yields "".
		        	String[] splittedLine = line.split(" * ");
                    return splittedLine[1];
		        }
		    }

		} catch (Exception e){
			logger.error("Exception occurred trying to read '" + agentConfigFile + "'.", e);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("Exception occurred trying to close '" + agentConfigFile + "'.", e);
				}
			}
		}
		return "";
	}
    /**
     * Loading the Saas configuration from configuration file
     * @return Returns the Properties that is loaded from the configuration file
     * @throws Exception 
     */
    private Properties loadConfiguration() throws Exception {
        // With no saas.config.file, the classpath resource is used. props is still null only
        // during the constructor's first call, which is why the log says "Load" rather than
        // "Reload".
        String configPath = System.getProperty(SAAS_CONFIG);

        if (isNullOrEmpty(configPath)) {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Properties properties = new Properties();
            try (InputStream inputStream = classLoader.getResourceAsStream("saas_config.properties")) {
                properties.load(inputStream);
            }
            logger.info("{} Saas configuration properties from resource {}", (props == null ? "Load" : "Reload"), "saas_config.properties");
            return properties;
        } else {
            Path path = Paths.get(configPath).normalize().toAbsolutePath();
            File configFile = path.toFile();
            if (configFile.exists()) {
                Properties properties = new Properties();
                try (InputStream inputStream = new FileInputStream(configFile)) {
                    properties.load(inputStream);
                }
                logger.info("{} Saas configuration properties from file {}", (props == null ? "Load" : "Reload"), path);
                return properties;
            } else {
                // Fatal in the constructor. During a reload it aborts that run only: props stay
                // unchanged and no events fire.
                throw new Exception("File " + path + " does not exist. Failed to load configuration.");
            }
        }
    }

    /**
     * Loading metric configuration from configuration file
     * @return Returns the Properties that is loaded from the configuration file
     * @throws Exception 
     */
    private Properties loadMetricsProperties() throws Exception {
        // Returns null both when the property is unset and when the file does not exist; only the
        // unset case is logged.
        String configPath = System.getProperty(SAAS_METRICS_CONFIG);

        if (isNullOrEmpty(configPath)) {
            logger.info("No system property 'saas.metrics.file' found. Failed to load metrics configuration.");
            return null;
        } else {
            Path path = Paths.get(configPath).normalize().toAbsolutePath();
            File configFile = path.toFile();
            if (configFile.exists()) {
                Properties properties = new Properties();
                try (InputStream inputStream = new FileInputStream(configFile)) {
                    properties.load(inputStream);
                }
                logger.info("{} Saas Metrics properties from file {}", (props == null ? "Load" : "Reload"), path);
                return properties;
            } 
        }

        return null;
    }
    
    /**
     * Reloading metrics properties from configuration file Task
     * @throws Exception 
     */
    public void reloadMetricsProperties() throws Exception {
        Properties properties = loadConfiguration();
        Properties metricProperties = loadMetricsProperties();

        if (metricProperties != null) {
            properties.putAll(metricProperties);
        }

        // scan the file for changes after the metrics
        properties.keySet().forEach(newPropName -> {
            String key = (String) newPropName;
            if (props.keySet().contains(key)) {
                // if this key is also exist in the old list of properties and the value is not the same we need to notify the caller
                if (!properties.getProperty(key).equals(props.getProperty(key))) {
                    logger.debug("{} - metric value changed: old = {}, new = {}", key, props.getProperty(key), properties.getProperty(key));
                    notifyListeners(AbstractConfiguration.EVENT_SET_PROPERTY, key, properties.getProperty(key));
                }
            } else { // if this is a new metric lets just notify
                logger.debug("New metric was added to configuration file: {} = {}", key, properties.getProperty(key));
                notifyListeners(AbstractConfiguration.EVENT_ADD_PROPERTY, key, properties.getProperty(key));
            }
        });

        // scan the file for reomved properties
        props.keySet().forEach(propName -> {
            if (!properties.keySet().contains(propName)) {
                String key = (String) propName;
                logger.debug("Metric {} = {} cleared from configuration file", key, props.getProperty(key));
                notifyListeners(AbstractConfiguration.EVENT_CLEAR_PROPERTY, key, props.getProperty(key));
            }
        });

        // Swapped only after all events have fired, so a listener calling getProperty during
        // notification still sees the old values. If a listener throws, the swap is skipped and
        // the same events fire again on the next run.
        props = properties;
    }

    /**
     * Implementation of the Listener behavior Notification
     * @param type The event type that occurred : Remove,Add,Update
     * @param propertyName The property name that the event occurred
     * @param propertyValue The property value that the event occurred
     */
    private void notifyListeners(int type, String propertyName, Object propertyValue) {
        for (ConfigurationListener listener : listeners) {
            logger.debug("Refreshing " + listener);
            // A fresh event is created for each listener. false marks it as an after-change event.
            ConfigurationEvent event = new ConfigurationEvent(this, type, propertyName, propertyValue, false);
            listener.configurationChanged(event);
        }
    }

    /**
     * Task that responsible to schedule the reload of the configuration
     * @return interface that allows for the task to be cancelled
     */
    public ScheduledFuture<?> scheduleConfigurationReloadTask() {
        // Exceptions are caught because scheduleAtFixedRate cancels all later runs once a run
        // throws.
        Runnable runnable = () -> {
            try {
                reloadMetricsProperties();
            } catch (Exception e) {
                logger.error("Reload Configuration Task failed", e);
            }
        };

        // Read once, at scheduling time; a later change to the period does not alter the rate. A
        // non-numeric value throws from the constructor, and zero or a negative value makes
        // scheduleAtFixedRate throw IllegalArgumentException. The first reload comes one period
        // after startup.
        int period = getIntProperty(SAAS_CONFIG_RELOAD_PERIOD_MINUTES, 60);

        // Each call creates its own executor, so calling this twice runs two reload tasks.
        return Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(runnable, period, period, TimeUnit.MINUTES);
    }

    public void addConfigurationListener(ConfigurationListener listener) {
        logger.debug("Adding listener " + listener);
        listeners.add(listener);
    }

    /**
     * Loads the property from the configuration file
     * @param name The property name
     * @return returns Integer value of the property, If note found or not an integer throws an error.
     */
    public int getIntProperty(String name) {
        String value = getProperty(name);
        if (isNullOrEmpty(value)) {
            logger.error("Can't find key " + name + " in configuration file");
            throw new NumberFormatException("Can't find key " + name + " in configuration file");
        } else {
            // A present but non-numeric value throws NumberFormatException from parseInt.
            return Integer.parseInt(value);
        }
    }

    /**
     * Loads the property from the configuration file
     * @param name The property name
     * @param defaultValue The default value that will be returned, will be returned in case the property is not exist or its empty.
     * @return Loaded Integer from property file or the default value if the value is not exist or empty.
     */
    public int getIntProperty(String name, int defaultValue) {
        String value = getProperty(name);
        if (isNullOrEmpty(value)) {
            return defaultValue;
        } else {
            // The default covers only a missing or empty value; a non-numeric value still throws.
            return Integer.parseInt(value);
        }
    }

    
    /**
     * This method will return a Long property
     * @param name The property name
     * @param defaultValue The default value returned in case the property is not exist or its empty.
     * @return Loaded Long value or the default value
     */
    public long getLongProperty(String name, long defaultValue) {
        String value = getProperty(name);
        if (isNullOrEmpty(value)) {
            return defaultValue;
        } else {
            // As with the int variant, a non-numeric value throws and does not fall back to the
            // default.
            return Long.parseLong(value);
        }
    }

    /**
     * Loads the configuration property from the configuration file
     * @param name The wanted property name
     * @return loaded string value, will return null if the value doesn't exist.
     */
    public String getProperty(String name) {
        // Replaces ${name} with the system property of that name. For example, "${cm.home}/m" with
        // cm.home=/opt gives "/opt/m". A missing key stays null, and the warning is logged even
        // when the caller supplies a default.
        String value = StrSubstitutor.replaceSystemProperties(props.getProperty(name));

        if (isNullOrEmpty(value)) {
            logger.warn("Fetching property " + name + " but not found or empty value. Returns default if exist.");
        }

        return value;
    }

    /**
     * Loads the configuration property from the configuration file and split them to array by comma
     * @param name The wanted property name
     * @param defaultValue The default value that will be returned in case the property is not exist or its empty.
     * @return loaded string array value, will return the default value if the value doesn't exist.
     */
    public String[] getPropertyAsStringArray(String name, String[] defaultValue) {
        String value = getProperty(name);

        if (isNullOrEmpty(value)) {
        	return defaultValue ;
        } else {
        	// Splits on commas and trims the whitespace around them, so "a , b,c" gives
        	// ["a","b","c"]. Leading space on the first item is kept, and trailing empty items are
        	// dropped.
        	return value.split("\\s*,\\s*");
        }
    }

    /**
     * Loads the configuration property from the configuration file
     * @param name The wanted property name
     * @param defaultValue The default value that will be returned, will be returned in case the property is not exist or its empty.
     * @return Loaded string value or the default value in case its not existing or empty.
     */
    public String getProperty(String name, String defaultValue) {
        String value = getProperty(name);
        if (isNullOrEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Loads the configuration property from the configuration file and replace the back slash with forward slash.
     * @param name The wanted property name
     * @return loaded string value, will return null or empty String if the value doesn't exist.
     */
    public String getPathProperty(String name) {
        String value = getProperty(name);

        if (isNullOrEmpty(value)) {
            logger.warn("Fetching property " + name + " but not found or empty value");
        } else {
            // For example, "C:\ctm\data" becomes "C:/ctm/data".
            value = value.replace('\\', '/');
        }

        return value;
    }

    /**
     * Loads the property from the configuration file
     * @param name The property name
     * @return returns Boolean value of the property, false if not found or not "true".
     */
    public boolean getBooleanProperty(String name) {
        // Missing, empty and any value other than a case-insensitive "true" all give false.
        return Boolean.parseBoolean(getProperty(name));
    }

    /**
     * Loads the configuration property from the configuration file
     * @param name The wanted property name
     * @param defaultValue The default value that will be returned, will be returned in case the property is not exist or its empty.
     * @return Loaded boolean value or the default value in case its not existing or empty.
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = getProperty(name);
        if (isNullOrEmpty(value)) {
            return defaultValue;
        } else {
            return Boolean.parseBoolean(value);
        }
    }

    /**
     * Getting a map object contains all property from configuration file by provided prefix.
     * @param prefix The prefix of the required property 
     * @param isPrefixIncluded in the map keys, TRUE to include the provided prefix in the map key.
     * @return Map of all property that contains the provided prefix.
     */
    public Map<String, String> getPropertiesAsMap(String prefix, boolean isPrefixIncluded) {
        // Values are returned raw, without the ${} substitution that getProperty applies.
        logger.debug("Requested get all properties from configuration for prefix " + prefix);
        Enumeration<Object> keys = null;
        // A map to return only the properties found by the prefix
        Map<String, String> propertiesFromFile = new HashMap<String, String>();
        String propertyName = null;
        String propertyValue = null;

        keys = props.keys();
        while (keys.hasMoreElements()) {
            propertyName = (String) keys.nextElement();
            // if we found a property that matchs the prefix , get value and rest of property name
            if (propertyName.startsWith(prefix)) {
                propertyValue = props.getProperty(propertyName);
                // Without the prefix, the key loses the prefix plus one separator character, so
                // "metric.cpu" with prefix "metric" gives "cpu". A key exactly equal to the prefix
                // throws StringIndexOutOfBoundsException.
                propertiesFromFile.put(isPrefixIncluded ? propertyName : propertyName.substring(prefix.length() + 1), propertyValue);
            }
        }

        return propertiesFromFile;
    }

    public boolean isEmpty() {
        return props.isEmpty();
    }

    static boolean isNullOrEmpty(String string) {
        return ((string == null) || string.isEmpty());
    }

}
