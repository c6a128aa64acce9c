// Stand-in for SAP JCo (not the real library): resolves names through the registered DestinationDataProvider.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import java.util.Properties;

public final class JCoDestinationManager {
    private JCoDestinationManager() {
    }

    public static JCoDestination getDestination(String name) throws JCoException {
        DestinationDataProvider provider = Environment.registeredProvider();
        // SAP JCo would fall back to a <name>.jcoDestination file here; this stub only uses a
        // registered provider.
        if (provider == null) {
            throw new JCoException("No DestinationDataProvider registered, destination " + name + " unknown");
        }
        Properties properties;
        try {
            properties = provider.getDestinationProperties(name);
        } catch (RuntimeException e) {
            throw new JCoException("Destination " + name + " not available: " + e.getMessage());
        }
        if (properties == null) {
            throw new JCoException("Destination " + name + " does not exist");
        }
        Properties copy = new Properties();
        copy.putAll(properties);
        return new JCoDestination(name, copy);
    }
}
