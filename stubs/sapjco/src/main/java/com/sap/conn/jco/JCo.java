// Stand-in for SAP JCo (not the real library): version, properties and trace listeners.
package com.sap.conn.jco;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JCo {
    static final Map<String, String> PROPERTIES = new ConcurrentHashMap<>();
    static final List<JCoTraceListener> LISTENERS = new CopyOnWriteArrayList<>();
    static volatile int traceLevel;

    private JCo() {
    }

    public static String getVersion() {
        return "3.1-standin (stand-in, not SAP JCo)";
    }

    public static void setProperty(String key, String value) {
        PROPERTIES.put(key, value == null ? "" : value);
    }

    public static void setMiddlewareProperty(String key, String value) {
        setProperty(key, value);
    }

    /** Level 0 switches tracing off; the stand-in traces to the listeners only. */
    public static void setTrace(int level, String path) {
        // The path is ignored in this stub; SAP JCo writes its trace files to that directory.
        traceLevel = level;
    }

    public static void addTraceListener(JCoTraceListener listener) {
        LISTENERS.add(listener);
    }

    static void trace(int level, String line) {
        if (level <= traceLevel) {
            for (JCoTraceListener l : LISTENERS) {
                l.trace(level, line);
            }
        }
    }
}
