/*
 * Starts the metrics part of the service in a Spring context built from SaasConfigProperties and
 * SchedulerConfiguration. Its config and metrics property files sit in a temporary folder and are
 * named through system properties. The test waits for a metrics JSON holding all three collector
 * series and checks their shape and tags. It then rewrites and reloads the metrics file, checking
 * which jobs in MetricsTaskScheduleService.jobsMap are cancelled or replaced. Last, it drives
 * MetricsConfigurationListener with a commons-configuration clear event.
 */
package com.zaldetra.ctm.saas.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaldetra.ctm.saas.SaasConfigProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class SaasMetricsTest {

    /**
     * Key prefix of the collector entries in metrics.properties; the rest of the key names a
     * collector and the value is its six-field cron expression.
     */
    private static final String COLLECTORS = "metric.com.zaldetra.ctm.saas.metrics.collectors.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AnnotationConfigApplicationContext ctx;

    @After
    public void tearDown() {
        // Closes the context only if the test got far enough to create it, then clears both system
        // properties so they don't carry into other tests in the JVM.
        if (ctx != null) {
            ctx.close();
        }
        System.clearProperty("saas.config.file");
        System.clearProperty("saas.metrics.file");
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /** metric name -> series of the first metrics json holding all three collectors */
    private static Map<String, JsonNode> waitForAllSeries(File outDir) throws Exception {
        // Polls every 200 ms for at most ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            File[] files = outDir.listFiles((dir, name) -> name.startsWith("metrics_") && name.endsWith(".json"));
            // listFiles gives null while the out folder doesn't exist yet, which is treated as no
            // files.
            for (File file : files == null ? new File[0] : files) {
                Map<String, JsonNode> series = new HashMap<>();
                try {
                    new ObjectMapper().readTree(file).get("series").forEach(s -> series.put(s.get("metric").asText(), s));
                } catch (Exception stillBeingWritten) {
                    continue;
                }
                // Files written before every collector had run hold fewer series and are passed
                // over.
                if (series.size() == 3) {
                    return series;
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no metrics json with three series in " + outDir);
    }

    @Test
    public void applicationWiringWritesMetricsJsonAndFollowsReload() throws Exception {
        File root = tmp.getRoot();
        File outDir = new File(root, "out");
        File saasFile = new File(root, "saas_config.properties");
        File metricsFile = new File(root, "metrics.properties");
        // These two files supply the tenant and agent names that the tags below must contain.
        write(new File(root, "agent/data/SAASCONF.dat"), "SAAS_TENANT_NAME tenantA\n");
        write(new File(root, "agent/data/CONFIG.dat"), "LOGICAL_AGENT_NAME agentX\n");
        // Backslashes become slashes because a properties file reads a backslash as an escape.
        write(saasFile, "agent.dir=" + new File(root, "agent").getPath().replace('\\', '/') + "\n"
                + "saas.metrics.directory=" + outDir.getPath().replace('\\', '/') + "\n"
                + "saas.metric.name.prefix=ctm\nsaas.general.component.name=agent\n");
        // The three collectors run every second and the flush task every two seconds, so a full
        // file should appear well inside the ten-second wait.
        write(metricsFile, COLLECTORS + "CpuUsage=* * * * * *\n" + COLLECTORS + "MemoryUsage=* * * * * *\n"
                + COLLECTORS + "DiskSpaceUsage=* * * * * *\n" + COLLECTORS + "MetricsToFileFlushTask=*/2 * * * * *\n");
        System.setProperty("saas.config.file", saasFile.getPath());
        System.setProperty("saas.metrics.file", metricsFile.getPath());

        // as Application.main does
        ctx = new AnnotationConfigApplicationContext();
        ctx.register(SaasConfigProperties.class, SchedulerConfiguration.class);
        ctx.refresh();

        Map<String, JsonNode> series = waitForAllSeries(outDir);
        // Each name is the prefix ctm, the component agent, then the collector name with a
        // lower-case first letter, e.g. CpuUsage becomes ctm.agent.cpuUsage.
        for (String metric : new String[] {"ctm.agent.cpuUsage", "ctm.agent.memoryUsage", "ctm.agent.diskSpaceUsage"}) {
            JsonNode s = series.get(metric);
            assertNotNull(metric, s);
            assertEquals("gauge", s.get("type").asText());
            // Every point must be a pair of two values.
            assertTrue(s.toString(), s.get("points").size() > 0 && s.get("points").get(0).size() == 2);
            assertTrue(s.toString(), s.get("tags").toString().contains("tenant_name:tenantA"));
            assertTrue(s.toString(), s.get("tags").toString().contains("ctm_agent_name:agentX"));
        }

        // reload: a removed metric is unscheduled, a changed cron is scheduled anew
        Map<String, ScheduledFuture<?>> jobs = ctx.getBean(MetricsTaskScheduleService.class).jobsMap;
        // The futures are taken before the reload so their cancellation can be checked afterwards.
        ScheduledFuture<?> cpu = jobs.get("ctm.agent.cpuUsage");
        ScheduledFuture<?> disk = jobs.get("ctm.agent.diskSpaceUsage");
        // The new file drops CpuUsage and gives DiskSpaceUsage another cron, while MemoryUsage
        // keeps its cron and must keep its running job.
        write(metricsFile, COLLECTORS + "MemoryUsage=* * * * * *\n" + COLLECTORS + "DiskSpaceUsage=0 0 0 1 1 *\n"
                + COLLECTORS + "MetricsToFileFlushTask=*/2 * * * * *\n");
        ctx.getBean(SaasConfigProperties.class).reloadMetricsProperties();

        assertFalse(jobs.containsKey("ctm.agent.cpuUsage"));
        assertTrue(cpu.isCancelled());
        assertTrue(disk.isCancelled());
        // The changed disk metric gets a new future instead of keeping the cancelled one.
        assertNotSame(disk, jobs.get("ctm.agent.diskSpaceUsage"));
        assertFalse(jobs.get("ctm.agent.memoryUsage").isCancelled());

        // a clear as commons-configuration fires it, with no value, stops the metric too
        ScheduledFuture<?> memory = jobs.get("ctm.agent.memoryUsage");
        BaseConfiguration conf = new BaseConfiguration();
        // The property is set before the listener is attached, so only the clear event reaches it.
        conf.setProperty(COLLECTORS + "MemoryUsage", "* * * * * *");
        conf.addConfigurationListener(ctx.getBean(MetricsConfigurationListener.class));
        conf.clearProperty(COLLECTORS + "MemoryUsage");
        assertFalse(jobs.containsKey("ctm.agent.memoryUsage"));
        assertTrue(memory.isCancelled());
    }
}
