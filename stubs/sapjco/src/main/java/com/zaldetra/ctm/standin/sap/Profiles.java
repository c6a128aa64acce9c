// Part of the SAP system stand-in (not a real SAP system): criteria profiles, one file
// profiles/<TYPE>_<ID>.properties each (type, id, description, active, criteria XML); at most
// one profile of a type is active.
package com.zaldetra.ctm.standin.sap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Profiles {
    private final SapSystem sys;

    Profiles(SapSystem sys) {
        this.sys = sys;
    }

    Map<String, Object> run(String function) throws IOException {
        String type = sys.s("I_PROFILETYPE").toUpperCase();
        switch (function) {
            case "BAPI_CM_PROFILES_GET": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (String name : sys.list("profiles")) {
                    Properties p = sys.load("profiles/" + name + ".properties");
                    if (type.isEmpty() || type.equals(p.getProperty("type"))) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("PROFILEID", p.getProperty("id"));
                        row.put("PROFILETYPE", p.getProperty("type"));
                        row.put("DESCRIPTION", p.getProperty("description", ""));
                        row.put("ACTIVE", p.getProperty("active", ""));
                        rows.add(row);
                    }
                }
                sys.out.put("E_T_PROFILES", rows);
                return sys.ok();
            }
            case "BAPI_CM_PROFILE_CREATE": {
                String xml = sys.s("I_PROFILE_XML");
                String newType = SapSystem.xmlValue(xml, "[A-Za-z_]*TYPE").toUpperCase();
                if (newType.isEmpty()) return sys.ret("E", "The profile XML names no profile type");
                Properties p = new Properties();
                p.setProperty("id", String.valueOf(sys.next("next.profile", 1)));
                p.setProperty("type", newType);
                p.setProperty("description", SapSystem.xmlValue(xml, "[A-Za-z_]*DESCR[A-Za-z_]*|[A-Za-z_]*TEXT"));
                p.setProperty("criteria", xml);
                save(p);
                sys.out.put("E_PROFILEID", p.getProperty("id"));
                sys.out.put("E_PROFILETYPE", newType);
                return sys.ok();
            }
            case "BAPI_CM_PROFILE_DEACTIVATE":
                for (String name : sys.list("profiles")) {
                    Properties p = sys.load("profiles/" + name + ".properties");
                    if (type.equals(p.getProperty("type")) && p.remove("active") != null) save(p);
                }
                return sys.ok();
            default:
                break;
        }
        Properties p = sys.load(file(type, sys.s("I_PROFILEID")));
        if (p.isEmpty()) return sys.ret("E", "Profile " + sys.s("I_PROFILEID") + " of type " + type + " does not exist");
        switch (function) {
            case "BAPI_CM_PROFILE_DELETE":
                new File(sys.dir, file(type, p.getProperty("id"))).delete();
                return sys.ok();
            case "BAPI_CM_CRITERIA_GET":
                sys.out.put("E_CRITERIA_XML", p.getProperty("criteria", ""));
                return sys.ok();
            case "BAPI_CM_CRITERIA_SET":
                p.setProperty("criteria", sys.s("I_CRITERIA_XML"));
                save(p);
                return sys.ok();
            // Any other function name reaches this branch and is handled as activate. It first
            // clears the active flag on every profile of the same type, so at most one stays
            // active.
            default: // BAPI_CM_PROFILE_ACTIVATE
                for (String name : sys.list("profiles")) {
                    Properties other = sys.load("profiles/" + name + ".properties");
                    if (type.equals(other.getProperty("type")) && other.remove("active") != null) save(other);
                }
                p.setProperty("active", "X");
                save(p);
                return sys.ok();
        }
    }

    /**
     * Leading zeros of the id are dropped, but one digit is kept, so id 007 gives TYPE_7 and 000
     * gives TYPE_0.
     */
    private static String file(String type, String id) {
        return "profiles/" + type + "_" + id.replaceFirst("^0+(?=.)", "") + ".properties";
    }

    private void save(Properties p) throws IOException {
        sys.store(file(p.getProperty("type"), p.getProperty("id")), p);
    }
}
