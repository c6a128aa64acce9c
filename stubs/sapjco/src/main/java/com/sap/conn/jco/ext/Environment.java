// Stand-in for SAP JCo (not the real library): holds the one registered DestinationDataProvider.
package com.sap.conn.jco.ext;

/**
 * Keeps at most one DestinationDataProvider in a static field under the class lock; inJStartup and
 * inStandalone always answer false and true here.
 */
public final class Environment {
    private static DestinationDataProvider provider;

    private Environment() {
    }

    public static synchronized void registerDestinationDataProvider(DestinationDataProvider p) {
        if (provider != null) {
            throw new IllegalStateException("A DestinationDataProvider is already registered");
        }
        provider = p;
    }

    public static synchronized void unregisterDestinationDataProvider(DestinationDataProvider p) {
        if (provider == null || provider != p) {
            throw new IllegalStateException("This DestinationDataProvider is not the registered one");
        }
        provider = null;
    }

    public static synchronized boolean isDestinationDataProviderRegistered() {
        return provider != null;
    }

    /** For the stand-in's destination manager. */
    public static synchronized DestinationDataProvider registeredProvider() {
        return provider;
    }

    public static boolean inJStartup() {
        return false;
    }

    public static boolean inStandalone() {
        return true;
    }
}
