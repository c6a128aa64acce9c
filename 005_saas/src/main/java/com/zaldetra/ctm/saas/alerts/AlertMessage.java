/*
 * Formats an alert's text with optional key-value strings, e.g. new AlertMessage("Disk full",
 * "host=a", "env=b") prints "Disk full | host=a,env=b".
 */
package com.zaldetra.ctm.saas.alerts;

import java.util.Arrays;
import java.util.stream.Collectors;

public class AlertMessage {
    private final String message;

    private String keys = "";

    public AlertMessage(String msg, String... optionalKeyValuePairs) {
        this.message = msg;
        if (optionalKeyValuePairs != null && optionalKeyValuePairs.length > 0) {
            // Pairs are joined with commas and not split or checked, so "k=v" is just a convention
            // of callers.
            keys = Arrays.stream(optionalKeyValuePairs).collect(Collectors.joining(","));
        }
    }

    @Override
    public String toString() {
        return String.format("%s%s", message, keys != "" ? String.format(" | %s", keys) : "");
    }
}
