/*
 * Models one metric series for Jackson, written in the order metric, points, type, host, tags.
 * Tags live in a map and are turned into Tag objects only when serialized. Tags and data points
 * write themselves as raw JSON. Example: name "m", host "h", gauge, tag env=prod and a point
 * (1700000000, "42") serialize to {"metric":"m","points":[[1700000000,
 * 42]],"type":"gauge","host":"h","tags":["env:prod"]}.
 */
package com.zaldetra.ctm.saas.metrics;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@JsonPropertyOrder({"metric", "points", "type", "host", "tags"})
public class MetricProperties {
    @JsonProperty("metric")
    private String metricName;

    private List<DataPoint> points;

    private MetricType type;

    private String host;

    private List<Tag> tags;

    private Map<String, String> tagsCollection;

    // The map is stored by reference, so addTag writes into the caller's map. points stays null
    // until setPoints is called.
    MetricProperties(String metricName, String host, MetricType type, Map<String, String> tagsCollection) {
        this.metricName = metricName;
        this.host = host;
        this.type = type;
        this.tagsCollection = tagsCollection;
    }

    public String getMetricName() {
        return metricName;
    }

    public List<DataPoint> getPoints() {
        return points;
    }

    public void setPoints(List<MetricProperties.DataPoint> points) {
        this.points = points;
    }

    public MetricType getType() { return type; }

    public String getHost() { return host; }

    /**
     * Convert Tags collection into the List of Tag wrapper objects
     * The java Map produce the following JSON {"tagName":"tagValue", ...}.
     * But we need to wrap the Tag Collection into another object to achieve true JSON format.
     */
    public synchronized List<Tag> getTags() {
        // The list is rebuilt on every call, in the map's iteration order. It needs a non-null
        // map: a null constructor argument with no later addTag makes this throw. It shares the
        // instance lock with addTag, so a tag is never added while this copy is being made.
        tags = tagsCollection
                .entrySet()
                .stream()
                .map(e -> new Tag(e.getKey(), e.getValue()))
                .collect(Collectors.toCollection(ArrayList::new));
        return tags;
    }

    @JsonIgnore
    public synchronized Map<String, String> getTagsCollection() { return tagsCollection; }

    public synchronized void addTag(String name, String value) {
        // A null map is created here on first use, so this is the one path that works after a null
        // constructor argument.
        if (tagsCollection == null) {
            tagsCollection = new HashMap<>();
        }
        tagsCollection.put(name, value);
    }

    /**
     * Helper wrapper class to serialize Tag object properly
     */
    public static class Tag {
        private final String name;
        private final String value;

        public Tag(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @JsonValue
        @JsonRawValue
        public String toJson() {
            // For name "env" and value "prod" this returns "env:prod" with its quotes. Because of
            // @JsonRawValue, Jackson writes it unchanged.
            return String.format("\"%s:%s\"", name, value);
        }

    }

    /**
     * Helper wrapper class to serialize Data Point object properly
     * The DataPoint might have the following JSON: [<timestamp>, <value>], ...
     */
    protected static class DataPoint {
        private final long timestamp;
        private final String value;

        /**
         * Arguments come as value then timestamp, the reverse of the JSON order.
         */
        public DataPoint(String value, long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }

        public String getValue() {
            return value;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @JsonValue
        @JsonRawValue
        public String toJson() {
            // For 1700000000 and "3.5" this returns [1700000000, 3.5]. The value is written
            // unquoted, so it must already be a valid JSON literal.
            return String.format("[%s, %s]", timestamp, value);
        }
    }

    public enum  MetricType {
        GAUGE("gauge"),
        COUNTER("counter");

        private String value;

        MetricType(String value) {
            this.value = value;
        }

        /**
         * Serializes the constant as its lowercase string, "gauge" or "counter".
         */
        @JsonValue
        public String toValue() {
            return this.value;
        }
    }
}
