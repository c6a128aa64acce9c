// Stand-in for SAP JCo (not the real library): a destination whose remote calls go to the in-memory SAP system stand-in.
package com.sap.conn.jco;

import com.zaldetra.ctm.standin.sap.SapSystem;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * SAP JCo declares JCoDestination as an interface; this stub makes it a class with a
 * package-private constructor.
 */
public class JCoDestination {
    private final String name;
    private final Properties properties;

    JCoDestination(String name, Properties properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getDestinationName() {
        return name;
    }

    public String getDestinationID() {
        return name;
    }

    public JCoRepository getRepository() throws JCoException {
        SapSystem.connect(properties);
        return new JCoRepository(this);
    }

    public void ping() throws JCoException {
        SapSystem.connect(properties);
    }

    public String createTID() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
    }

    public int getPoolCapacity() {
        return Integer.parseInt(properties.getProperty("jco.destination.pool_capacity", "1").trim());
    }

    public int getPeakLimit() {
        return Integer.parseInt(properties.getProperty("jco.destination.peak_limit", "0").trim());
    }

    public long getExpirationTime() {
        return Long.parseLong(properties.getProperty("jco.destination.expiration_time", "60000").trim());
    }

    String functionSpec(String function) throws JCoException {
        SapSystem.connect(properties);
        return SapSystem.spec(function);
    }

    Map<String, Object> call(String function, Map<String, Object> imports) throws JCoException {
        JCo.trace(1, "call " + function + " on " + name + (JCoContext.isStateful(this) ? " (stateful)" : ""));
        return SapSystem.call(properties, function, imports);
    }
}
