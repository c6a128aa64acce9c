/*
 * In-memory DestinationDataProvider that JCo asks for connection properties by destination name.
 * ConnectionHelper adds and removes names. Each public method that touches the map holds the
 * provider's own lock, so the check-then-act steps on the map do not interleave. Unknown names
 * make getDestinationProperties throw, and JCo is offered no change events.
 */
package com.zaldetra.ctm.cmsap.jco_layer;

import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * Destination provider class
 *
 */
public class DestinationProvider implements DestinationDataProvider {

    /**
     * Maps each destination name to the Properties object passed in, held by reference.
     */
    private Map<String, Properties> _destinations = new ConcurrentHashMap<String, Properties>();

    /**
     * Add destination
     * @param destinationName
     * @param properties
     */
    public void addDestination(final String destinationName, final Properties properties) {

        synchronized (this) {

            // add the destination, or replace it when its properties changed

            if (_destinations.containsKey(destinationName) == false) {
                _destinations.put(destinationName, properties);

                Tracer.debug("Added destination: " + destinationName);

            } else {
                Tracer.debug("Destination '" + destinationName + "'already exists, comparing connection properties");

                Properties currentProp = _destinations.get(destinationName);

                if (currentProp.equals(properties)) {
                    Tracer.debug("connection properties are the same, destination will not be added");

                } else {
                    _destinations.put(destinationName, properties);
                    Tracer.debug("connection properties were changed, destination will be added");

                }
            }
            printDestinationsHash();
        }
    }

    /**
     * Remove destination
     * @param destinationName
     */
    public void removeDestination(final String destinationName) {

        synchronized (this) {

            _destinations.remove(destinationName);

            Tracer.debug("destination '" + destinationName + "' removed");
            printDestinationsHash();
        }
    }

    /**
     * 
     * Getting destination properties
     */
    public Properties getDestinationProperties(final String destinationName) {
        synchronized (this) {

            Tracer.debug("Try to get properties from destination: " + destinationName);

            if (_destinations.containsKey(destinationName)) {
                return _destinations.get(destinationName);
            } else {
                // An unknown name throws instead of returning null, and the message carries the
                // name.
                throw new RuntimeException("JCo destination not found: " + destinationName);
            }
        }
    }

    /**
     * print the size of the hash map.
     * this information is displayed only when "debug" tracer-level is set.
     */
    private void printDestinationsHash() {
        // Only when the tracer level is DEBUG, in any letter case, this logs every stored name,
        // numbered from 1; it runs after each add or remove.
        if (Tracer.getLevel().equalsIgnoreCase("DEBUG")) {
            Tracer.debug("size of destinations hash map: " + _destinations.size());
            Set<String> keys = _destinations.keySet();
            Iterator<String> iterator = keys.iterator();
            int i = 1;
            while (iterator.hasNext()) {
                String key = iterator.next();
                Tracer.debug("destination " + i + ": '" + key + "'");
                i++;
            }
        }

    }

    /**
     * set DestinationDataEventListener
     * not used.
     */
    public void setDestinationDataEventListener(DestinationDataEventListener destinationDataEventListener) {
    }

    /**
     * supports events
     * not used.
     */
    public boolean supportsEvents() {
        // Returns false, matching the empty listener setter, so no destination change events are
        // delivered.
        return false;
    }

}
