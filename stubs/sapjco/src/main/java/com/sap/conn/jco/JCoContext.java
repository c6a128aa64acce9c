// Stand-in for SAP JCo (not the real library): stateful scopes, counted per thread and destination.
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

public final class JCoContext {
    private static final ThreadLocal<Map<String, Integer>> SCOPES = ThreadLocal.withInitial(HashMap::new);

    private JCoContext() {
    }

    public static void begin(JCoDestination destination) {
        // This stub only counts nesting; SAP JCo also holds one connection for the thread until
        // the last end.
        SCOPES.get().merge(destination.getDestinationName(), 1, Integer::sum);
    }

    public static void end(JCoDestination destination) {
        Map<String, Integer> scopes = SCOPES.get();
        Integer depth = scopes.get(destination.getDestinationName());
        if (depth == null) {
            throw new IllegalStateException("No stateful context for " + destination.getDestinationName() + " on this thread");
        }
        if (depth == 1) {
            scopes.remove(destination.getDestinationName());
        } else {
            scopes.put(destination.getDestinationName(), depth - 1);
        }
    }

    static boolean isStateful(JCoDestination destination) {
        return SCOPES.get().containsKey(destination.getDestinationName());
    }
}
