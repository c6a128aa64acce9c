/*
 * Singleton wrapper over RegKeyManager's registry operations. It turns most exceptions into empty
 * or false results, while export and deleteKey still pass exceptions through. Callers get values,
 * subkey lists or whole keys as Properties.
 */
package com.zaldetra.ctm.migration.agent_communication;

import java.util.ArrayList;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryUtils extends RegKeyManager {
    private static final Logger LOG = LoggerFactory.getLogger(RegistryUtils.class);

    public static final String AGENT_REGISTRY_ROOT = "HKEY_LOCAL_MACHINE\\SOFTWARE\\BMC Software\\Control-M/Agent";

    private RegistryUtils() {
    }
    private static RegistryUtils instance = null;
    private static Object lock = new Object();

    /**
     * Double-checked locking on a shared lock object creates the one instance lazily.
     */
    public static RegistryUtils getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new RegistryUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception yields an empty list, so callers can iterate without a null check.
     */
    public ArrayList<String> queryReg(String loc)  {
        try {
            return super.query(loc);
        } catch (Exception e) {return new  ArrayList<String>();}
    }
    public String queryReg(String loc, String k) {
        try {
            super.query(loc, k);
        } catch (Exception e) {return "";}

        // The value comes from state RegKeyManager holds after query, read through the singleton.
        return instance.getValue();
    }

    /**
     * Returns the trimmed text after the type marker; e.g. "AGENT_DIR REG_SZ C:\Agent" with
     * "REG_SZ" gives "C:\Agent". Null or missing marker gives "".
     */
    private String getRegValue(String out, String regType) {
        LOG.debug("Try to get value from: "+out+ "where type is: "+regType);
        String value;
        if (out != null) {
            int indexOf = out.indexOf(regType);
            if (indexOf != -1) {
                value = out.substring(indexOf + regType.length()).trim();
                return value;
            }
        }
        return "";
    }

    public Properties getRegAsProperties(String loc)    {
        LOG.info("getRegAsProperties. Reg loc="+loc);
        Properties registryProps = new Properties();

        ArrayList<String> keys;
        String val;
        try {
            keys = getKeys(loc);
            // A failure while listing keys stops the loop, leaving only the properties gathered so
            // far.
            for (String key : keys) {
                val = queryReg(loc, key);
                if (val != null) {
                    registryProps.put(key, val);
                    LOG.debug("(key, val): "+key+"="+val);
                }
            }
        } catch (Exception e) {
            LOG.info("failed getting reg keys from Reg loc="+loc);
        }

        LOG.info("registryProps size:"+ registryProps.size());
        return registryProps;
    }

    public boolean add(String loc, String name, String dType, String value, boolean need_to_rollback) {

        try {
            return (super.add(loc, name, dType, value));
        } catch (Exception e) {
            // With rollback off, a failed add is only warned about and reported as true.
            if (need_to_rollback) {
                LOG.error("Error in adding to registry",e);
                return false;
            }
            else
                LOG.warn("Operation add to registry could not complete");
        }

        return true;
    }
    @Override
    public boolean delete(String path, String key) {

        // Exceptions are swallowed and reported as false, the same as in importReg.
        try {
            return (super.delete(path, key));
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean export(String regPath, String appPath, String file) throws Exception {
        return (super.export(regPath, appPath, file));
    }

    @Override
    public boolean importReg(String file) {
        try {
            return (super.importReg(file));
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean deleteKey(String key) throws Exception {
        return (super.deleteKey(key));
    }

}
