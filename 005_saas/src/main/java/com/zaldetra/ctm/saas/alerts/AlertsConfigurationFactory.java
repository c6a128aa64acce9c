/*
 * A Log4j configuration factory for ".xml" sources that hands each source to
 * AlertsLoggerConfiguration, so the parsed XML gains the alerts socket logger.
 */
package com.zaldetra.ctm.saas.alerts;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;

@Deprecated
public class AlertsConfigurationFactory extends ConfigurationFactory {
    /**
     * Valid file extensions for XML files.
     */
    public static final String[] SUFFIXES = {".xml"};

    @Override
    protected String[] getSupportedTypes() {
        // Log4j compares a configuration file's extension with these suffixes to decide whether
        // this factory handles it.
        return SUFFIXES;
    }

    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, ConfigurationSource configurationSource) {
        return new AlertsLoggerConfiguration(loggerContext, configurationSource);
    }
}
