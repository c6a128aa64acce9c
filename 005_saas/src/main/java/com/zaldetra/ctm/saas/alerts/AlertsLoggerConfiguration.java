/*
 * Extends Log4j's XML configuration. After the XML is applied, it adds a socket appender that
 * sends compact, one-line JSON events to a fixed host and port. It also adds a logger named by
 * ALERTS_LOGGER_NAME that writes to that appender.
 */
package com.zaldetra.ctm.saas.alerts;

import com.zaldetra.ctm.saas.SaasConfigProperties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.SocketAppender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;
import org.apache.logging.log4j.core.layout.JsonLayout;
import org.apache.logging.log4j.core.util.KeyValuePair;

@Deprecated
public class AlertsLoggerConfiguration extends XmlConfiguration {

    /**
     * host and port are never reassigned, so events always go to localhost:8000.
     */
    private String host = "localhost";
    private int port = 8000;

    private final LoggerContext ctx;
    private KeyValuePair[] keyValuePairArray;

    public AlertsLoggerConfiguration(LoggerContext loggerContext, ConfigurationSource configSource) {
        super(loggerContext, configSource);
        ctx = loggerContext;
        keyValuePairArray = new KeyValuePair[]{
            new KeyValuePair("key1", "value1"),
            new KeyValuePair("key2", "value2")
        };
    }

    @Override
    protected void doConfigure() {
        // The XML must be processed first so the alert appender and logger are added to a
        // configuration that already holds its own entries.
        super.doConfigure();
        Configuration config = ctx.getConfiguration();

        /**
         * JSON Layout
         */
        Layout layout = JsonLayout.newBuilder()
            .setProperties(true)  // add log message properties to the JSON.
            .setCompact(true)     // each event on a single line.
            .setEventEol(true)    // end each event with a line break.
            .setConfiguration(config)
            .build();

        /**
         * Socket Appender
         */
        Appender appender = SocketAppender.newBuilder()
            .setName("Socket")
            .withHost(host)
            .withPort(port)
            .setLayout(layout)
            .withImmediateFlush(true)
            .withImmediateFail(false)
            .setConfiguration(config)
            .withReconnectDelayMillis(60000)
            .build();
        // The appender is started before it is registered. withImmediateFail(false) and a 60000 ms
        // reconnect delay let configuration finish when nothing listens on the port, with a retry
        // every minute.
        appender.start();
        addAppender(appender);

        /**
         * Logger configuration
         */
        AppenderRef appenderRef = AppenderRef.createAppenderRef("Socket-Appender", null, null);
        AppenderRef[] refs = new AppenderRef[] {appenderRef};
        // "debug" is registered with the value 500, the same as in AlertsLoggerWrapper. Additivity
        // is false, so alert events do not also reach parent appenders, and location is not
        // captured.
        LoggerConfig loggerConfig = LoggerConfig.createLogger(false, Level.forName("debug", 500),
            SaasConfigProperties.ALERTS_LOGGER_NAME, "false", refs, null, config, null );
        // The appender is attached with no level or filter, so every event this logger config
        // accepts is written to the socket.
        loggerConfig.addAppender(appender, null, null);
        // AlertsLoggerWrapper.create looks up this same name, so its calls reach this logger
        // config.
        addLogger(SaasConfigProperties.ALERTS_LOGGER_NAME, loggerConfig);
    }

}
