package com.zaldetra.ctm.saas.metrics;

import com.zaldetra.ctm.saas.GeneralUtils;
import com.zaldetra.ctm.saas.SaasConfigProperties;
import com.zaldetra.ctm.saas.metrics.collectors.MetricCollector;
import com.zaldetra.ctm.saas.metrics.collectors.MetricsToFileFlushTask;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Keeps metric definitions and samples in memory and schedules collectors by cron. Once
 * saas.metrics.collect.samples.threshold samples (default 10 000) have built up across all
 * metrics, it writes them all to one JSON file.
 */
public class MetricsRegistrationService implements InitializingBean {
    private static Logger logger = LoggerFactory.getLogger(MetricsRegistrationService.class);

    private String metricsOutDir;
    private int maxNumberOfSamplesToHold;

    @Autowired
    private MetricsTaskScheduleService scheduleMetricTaskService;

    @Autowired
    private SaasConfigProperties config;

    /**
     * Both maps are keyed by metric name; metricsDataPoints holds the samples since the last
     * flush.
     */
    private Map<String, MetricProperties> metrics = Collections.synchronizedMap(new HashMap<>());
    private Map<String, List<MetricProperties.DataPoint>>  metricsDataPoints =
        Collections.synchronizedMap(new HashMap<>());
    /**
     * Counts samples across all metrics, not per metric, and is reset only by a flush that had
     * samples to write.
     */
    private volatile AtomicInteger dataPointsCounter = new AtomicInteger();

    // lock guarding the flush of metrics to the file
    private volatile Object mutex = metricsDataPoints;

    ObjectMapper mapper = new ObjectMapper();

    /**
     * Read the metrics output directory and the samples threshold from the configuration
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        metricsOutDir = config.getProperty(SaasConfigProperties.SAAS_METRICS_DIRECTORY);
        maxNumberOfSamplesToHold = config.getIntProperty(SaasConfigProperties.SAAS_METRICS_COLLECT_SAMPLES_THRESHOLD, 10_000);
    }

    /**
     * Register a new metric - save metric information and add Runnable task to the scheduler
     */
    public void registerMetricSchedule(String metricName, String host, MetricProperties.MetricType type,
                                       Map<String, String> tags, String cronExpression, MetricCollector metricCollector) {
        // Only the collector is checked for null here.
        Objects.requireNonNull(metricCollector);

        // register new metric only if it was not registered
        if (!metrics.containsKey(metricName)) {
            // The first registration wins. A repeated name keeps its earlier host, type and tags,
            // but a task is still scheduled below.
            MetricProperties metric = new MetricProperties(metricName, host, type, tags);

            // do not append any host specific tags to the MetricsToFileFlushTask metrics
            if (!(metricCollector instanceof MetricsToFileFlushTask)) {
                // These go into the tags map passed in, because MetricProperties keeps that map
                // rather than a copy.
                metric.addTag("tenant_name", config.getTenantName());
                metric.addTag("ctm_app_hostname", host);
                metric.addTag("ctm_agent_name", config.getLogicAgentName());
            }

            metrics.put(metricName, metric);
        }

        // Runs on the scheduler for each firing, sampling the collector once.
        Runnable task = () -> {
            logger.debug(String.format("Sample metric %s", metricName));
            String metricValue = metricCollector.collect();
            logger.info(String.format("Metric %s = %s", metricName, metricValue));

            // a MetricsToFileFlushTask produces no data points
            if (metricCollector instanceof MetricsToFileFlushTask) {
                return;
            }

            MetricProperties.DataPoint dataPoint =
                new MetricProperties.DataPoint(metricValue, Instant.now().getEpochSecond());
            synchronized (mutex) {
                // Timestamps are epoch seconds, e.g. 1700000000. Added under the flush's lock, so a
                // flush on another thread never writes or replaces a list while a point goes in.
                metricsDataPoints.computeIfAbsent(metricName, k -> new ArrayList<>()).add(dataPoint);

                // so now we need to flush metrics to file if we reached # of collected samples
                logger.debug(
                    "Check if have reached max number of metric samples to hold in memory (saas.metrics.collect.samples.threshold)");
                // The threshold is shared: with 10 000 and two metrics sampled alternately, each
                // holds about 5 000 points at flush.
                if (dataPointsCounter.incrementAndGet() >= maxNumberOfSamplesToHold) { // increase & check a max number of samples
                    // flushMetricsToFile takes the same monitor again; Java monitors are
                    // reentrant, so this nested entry does not block.
                    flushMetricsToFile();
                }
            }
        };

        // The task is keyed by metric name, which is the key used when it is removed later.
        scheduleMetricTaskService.addTaskToScheduler(metricName, cronExpression, task);

        logger.debug(String.format("Register metric '%s', cron exp = '%s', metric collector = '%s'", metricName, cronExpression, metricCollector.getClass().getCanonicalName()));
    }

    /**
     * Unregister specific metric from the MetricsTaskScheduleService
     */
    public void unregisterMetricSchedule(String metricName) {
        scheduleMetricTaskService.removeTaskFromScheduler(metricName);
        metrics.remove(metricName);
        metricsDataPoints.remove(metricName);
    }

    /**
     * Update specific metric, i.e. cron expression could be changed
     */
    public void updateMetricSchedule(String metricName, String newCronExpression, MetricCollector metricCollector) {
        logger.debug("Remove metric '{}' from scheduler", metricName);
        scheduleMetricTaskService.removeTaskFromScheduler(metricName);
        // The stored definition keeps host, type and tags across a cron change, and since the name
        // is still registered, the extra tags are not added twice. An unknown name is only removed
        // from the scheduler.
        MetricProperties metricObj = metrics.get(metricName);
        if (metricObj != null) {
            registerMetricSchedule(metricObj.getMetricName(), metricObj.getHost(), metricObj.getType(), metricObj.getTagsCollection(),
                newCronExpression, metricCollector);
        }
    }

    /**
     * JSON wrapper used to produce the following JSON document:
     * {
     *  "series": [ ... ]
     * }
     */
    public final static class JsonObjectWrapper
    {
        private JsonObjectWrapper(){}

        public static <E> Map<String, E> withLabel(String label, E wrappedObject) {
            // An immutable single-entry map, serialized as {"series": [...]}.
            return Collections.singletonMap(label, wrappedObject);
        }
    }

    /**
     * Serialize all metrics collected into the JSON {"series": [...]}
     */
    public String serializeAllMetricsToJson(List<MetricProperties> allMetrics){
        // The JSON: { "series" : [ ] }
        Map<String, List<MetricProperties>> metricsSeries = JsonObjectWrapper.withLabel("series", allMetrics);

        String json = null;
        try {
            json = mapper.writeValueAsString(metricsSeries);
        } catch (JsonProcessingException e) {
            logger.error("Failed in serializeAllMetricsToJson: ", e);
        }
        return json;
    }

    /**
     * Flush all collected metrics samples to the file as a JSON string
     */
    public void flushMetricsToFile() {
        synchronized (mutex) {
            // set the metric values for each metric that was collected
            metrics.keySet()
                .stream()
                .forEach(metricName -> metrics.get(metricName).setPoints(metricsDataPoints.get(metricName)));

            // list of MetricProperties that have samples to flush
            List<MetricProperties> allMetrics = new ArrayList<>();
            metrics.values()
                .stream()
                .filter(m -> (m.getPoints() != null && m.getPoints().size() > 0))
                .forEach(allMetrics::add);

            // save only when there are samples
            if (allMetrics.size() > 0) {
                logger.info("Collect all sampled metrics and flash to the file");
                // serialize all metrics into a single JSON document
                String json = serializeAllMetricsToJson(allMetrics);
                logger.debug(json);

                // store the json to a file
                String fileName = String.format("metrics_%s.json", UUID.randomUUID());
                try {
                    // A random UUID in the name gives each flush its own file in
                    // saas.metrics.directory.
                    Path path = Paths.get(metricsOutDir, fileName).normalize().toAbsolutePath();
                    // Written with the platform default charset.
                    FileUtils.writeStringToFile(path.toFile(), json);
                    GeneralUtils.changeFileOwner(path.toString());
                } catch (IOException e) {
                    logger.error("Failed to write metrics json to file", e);
                }

                // clean up
                logger.debug("Clean metrics samples from metricsDataPoints");
                // Sample lists are replaced with empty ones whether or not the write succeeded;
                // the metric keys stay.
                metricsDataPoints
                    .entrySet()
                    .stream()
                    .forEach(entry -> entry.setValue(new ArrayList<>()));
                dataPointsCounter.set(0);
            } else {
                logger.info("There is no metric samples to flash");
            }
        }
    }
}
