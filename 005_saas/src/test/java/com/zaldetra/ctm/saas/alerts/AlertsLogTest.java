/*
 * Attaches a capturing appender to the root logger of the current log4j context, logs one alert
 * through AlertsLoggerWrapper, and checks the marker and formatted message that were recorded.
 */
package com.zaldetra.ctm.saas.alerts;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.Test;

/**
 * The service's alerts, as Application logs them, reach the log that the shipped log4j2.xml
 * configures, with their id and their key-value pairs.
 */
public class AlertsLogTest {

    @Test
    public void alertShowsInTheLogWithItsIdAndPairs() {
        List<String> lines = new ArrayList<>();
        // Each event is recorded as its marker, a space, then the formatted message, which is the
        // shape the assertion expects.
        AbstractAppender capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                lines.add(event.getMarker() + " " + event.getMessage().getFormattedMessage());
            }
        };
        capture.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // updateLoggers is needed after changing the root logger so existing loggers pick up the
        // appender; the finally block removes it again so other tests in the JVM stop capturing.
        context.getConfiguration().getRootLogger().addAppender(capture, null, null);
        context.updateLoggers();
        try {
            AlertsLoggerWrapper.create().alert("ExampleId1", "MFT Server isn't responding", "component=mft-server", "key1=value1");
        } finally {
            context.getConfiguration().getRootLogger().removeAppender("capture");
            context.updateLoggers();
        }
        assertEquals(List.of("ExampleId1 MFT Server isn't responding | component=mft-server,key1=value1"), lines);
    }
}
