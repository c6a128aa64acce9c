/*
 * Starts a Spring annotation context holding the configuration and scheduler classes, then
 * constructs an Application whose constructor schedules two recurring sample alerts through one
 * shared alerts logger.
 */
package com.zaldetra.ctm.saas;

import com.zaldetra.ctm.saas.alerts.AlertsLoggerWrapper;
import com.zaldetra.ctm.saas.metrics.SchedulerConfiguration;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Application {
    
    public static void main(String[] args) throws InterruptedException {
        final AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        ctx.register(SaasConfigProperties.class, SchedulerConfiguration.class);
        // Refresh creates the registered configuration beans before any alert is scheduled.
        ctx.refresh();

        new Application();
    }
    
    public Application() {
        AlertsLoggerWrapper alertsLogger = AlertsLoggerWrapper.create();

        // The first alert fires after one minute, then every minute. The second fires after one
        // minute, then every five. Each gets its own executor, whose non-daemon thread keeps the
        // JVM running after main returns.
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> alertsLogger.alert("ExampleId1", "MFT Server isn't responding", "component=mft-server", "key1=value1"), 1, 1, TimeUnit.MINUTES);
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> alertsLogger.alert("ExampleId2", "Failed to connect to Data base", "component=mft-server", "key1=value1"), 1, 5, TimeUnit.MINUTES);
    }
}
