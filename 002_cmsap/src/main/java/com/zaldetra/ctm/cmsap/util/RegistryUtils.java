/*
 * Lazily created singleton that wraps the RegKeyManager registry operations and turns most of
 * their exceptions into fallback results: empty strings or lists for queries, false for delete and
 * importReg, a caller-chosen result for add. getRegAsProperties builds a Properties snapshot of
 * one registry location by querying each key from getKeys through queryReg. export and deleteKey
 * still propagate their exceptions.
 */
package com.zaldetra.ctm.cmsap.util;

import java.util.ArrayList;
import java.util.Properties;

public class RegistryUtils extends RegKeyManager
{
    public static final String AGENT_REGISTRY_ROOT = "HKEY_LOCAL_MACHINE\\SOFTWARE\\BMC Software\\Control-M/Agent" ;
    private static RegistryUtils instance= null;
    private static Object lock= new Object();
    
    private RegistryUtils() {}

    /**
     * Double-checked locking on the lock object, so concurrent first calls create one instance.
     */
    public static RegistryUtils getInstance()
    {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance= new RegistryUtils();
                }
            }
        }
        return instance;
    }
    
    public String queryReg(String loc, String k) {

        try {
            super.query(loc, k);
        } catch (Exception e) {
            Tracer.info("Exception");
            if (e != null && e.getMessage() != null) {
                Tracer.info(e.getMessage());
            }
            return "";
        }
        // The value is read back from the singleton after super.query succeeds; since the
        // constructor is private, instance is this object.
        return instance.getValue();
    }
    
    public ArrayList<String> queryReg(String loc) {
        try {
            return super.query(loc);
        } catch (Exception e) {
            return new ArrayList<String>();
        }
    }
    
    public Properties getRegAsProperties (final String loc){
        Tracer.info("getRegAsProperties. Reg loc=" + loc);
        //reading from registry:
        Properties registryProps = new Properties();
        try {

                for (String key : getKeys(loc)) {
                    String val = queryReg(loc, key);
                    // Failed lookups come back as "" and are stored as empty values; only null is
                    // skipped, which Properties cannot hold. An exception from getKeys leaves
                    // whatever was collected so far.
                    if (val != null){
                        registryProps.put(key, val);
                        Tracer.debug("(key, val): " + key + "=" + val);
                    }
                }
            } catch (Exception e) {
                Tracer.info("failed getting reg keys from Reg loc=" + loc);
            }            
            Tracer.info("registryProps size:" + registryProps.size());
            return registryProps;
        
    }

    public boolean add(String loc, String name, String dType, String value, boolean need_to_rollback) {
        try {
            return super.add(loc, name, dType, value);
        } catch (Exception e) {
            // need_to_rollback decides how a failure is reported: false so the caller can roll
            // back, otherwise true with only a warning logged.
            if (need_to_rollback) {
                Tracer.error("Error in adding to registry", e);
                return false;
            } else {
                Tracer.warn("Operation add to registry could not complete");
                return true;
            }
        }
    }

    @Override
    public boolean delete(String loc, String name) {
        try {
            return super.delete(loc, name);
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public boolean export(String regPath, String appPath, String file) throws Exception {
        return super.export(regPath, appPath, file);
    }

    @Override
    public boolean importReg(String loc) {
        try {
            return super.importReg(loc);
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public boolean deleteKey(String loc) throws Exception {
        return super.deleteKey(loc);
    }
}
