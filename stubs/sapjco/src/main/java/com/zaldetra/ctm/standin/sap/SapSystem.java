// Stand-in for an SAP ABAP system (a host that can't be had here), not a real one: it knows the
// function modules the plug-in calls, by the parameter names the plug-in uses, and answers them
// from its own state, kept as properties files in a folder named by the system property
// sapstandin.dir or the environment variable SAPSTANDIN_DIR (default <java.io.tmpdir>/sapstandin),
// so that separate processes see the same jobs. Every call holds a file lock on <folder>/.lock.
// Usage: java -cp sapjco-standin.jar com.zaldetra.ctm.standin.sap.SapSystem init [folder]
package com.zaldetra.ctm.standin.sap;

import com.sap.conn.jco.JCoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SapSystem {
    public static final String DIR_PROPERTY = "sapstandin.dir";
    public static final String DIR_ENV = "SAPSTANDIN_DIR";

    private static final String RET = "RETURN{TYPE;ID;NUMBER;MESSAGE}";
    private static final String XBP = "EXTERNAL_USER_NAME,JOBNAME,JOBCOUNT";
    private static final String TID = "TID{MTSYSID;MTMCNAME;MTNUMRANGE;MTUID;MTCLASS;MTINDEX;EXTINDEX}";
    private static final String PROFILE = "I_EXTERNAL_USER_NAME,I_PROFILETYPE,I_PROFILEID";
    /** Function modules: I: imports, E: exports, T: tables (see com.sap.conn.jco.Fields for the field specs). */
    private static final Map<String, String> SPECS = new HashMap<>();

    static {
        String[] specs = {
            "BAPI_XMI_LOGON I:EXTCOMPANY,EXTPRODUCT,INTERFACE,VERSION E:SESSIONID," + RET,
            "BAPI_XMI_LOGOFF I:INTERFACE E:" + RET,
            "BAPI_XMI_SET_AUDITLEVEL I:AUDITLEVEL E:" + RET,
            "BAPI_XBP_JOB_OPEN I:EXTERNAL_USER_NAME,JOBNAME E:JOBCOUNT," + RET,
            "BAPI_XBP_JOB_ADD_ABAP_STEP I:" + XBP + ",ABAP_PROGRAM_NAME,ABAP_VARIANT_NAME,LANGUAGE E:STEP_NUMBER," + RET,
            "BAPI_XBP_JOB_CLOSE I:" + XBP + " E:" + RET,
            "BAPI_XBP_JOB_START_ASAP I:" + XBP + " E:" + RET,
            "BAPI_XBP_JOB_ABORT I:" + XBP + " E:" + RET,
            "BAPI_XBP_JOB_DELETE I:" + XBP + " E:" + RET,
            "BAPI_XBP_CONFIRM_JOB I:" + XBP + " E:" + RET,
            "BAPI_XBP_JOB_DEFINITION_GET I:" + XBP + " E:JOB_HEAD{JOBNAME;JOBCOUNT;STATUS;STRTDATE;STRTTIME;ENDDATE;ENDTIME}," + RET,
            "BAPI_XBP_JOB_STATUS_GET I:" + XBP + " E:STATUS," + RET,
            "BAPI_XBP_JOB_CHILDREN_GET I:" + XBP + ",SELECTION E:" + RET + " T:JOB_CHILDREN[JOBNAME;JOBCOUNT]",
            "BAPI_XBP_JOB_JOBLOG_READ I:" + XBP + " E:" + RET + " T:JOB_PROTOCOL[ENTERDATE;ENTERTIME;MSGID;MSGNO;MSGTYPE;TEXT]",
            "BAPI_XBP_GET_SPOOL_AS_PDF I:I_EXTERNAL_USER_NAME,I_SPOOLID E:E_PDF#,E_COMPRESSED," + RET,
            "BAPI_USER_GET_DETAIL I:USERNAME E:DEFAULTS{DATFM;DCPFM}," + RET,
            "BAPI_ISREQUEST_GETSTATUS I:REQUESTID E:TECHSTATUS,QUALSTATUS," + RET,
            "RSPC_API_CHAIN_GET_STATUS I:I_CHAIN,I_LOGID,I_DONT_POLL E:E_STATUS",
            "SBFC_FACTORY_CALENDAR_TRANSFER T:E_T_TFACS[IDENT;JAHR;MON01;MON02;MON03;MON04;MON05;MON06;MON07;MON08;MON09;MON10;MON11;MON12]",
            "BAPI_CM_PROFILES_GET I:I_EXTERNAL_USER_NAME,I_PROFILETYPE E:E_T_PROFILES[PROFILEID;PROFILETYPE;DESCRIPTION;ACTIVE]," + RET,
            "BAPI_CM_PROFILE_CREATE I:I_EXTERNAL_USER_NAME,I_PROFILE_XML E:E_PROFILEID,E_PROFILETYPE," + RET,
            "BAPI_CM_PROFILE_DELETE I:" + PROFILE + " E:" + RET,
            "BAPI_CM_CRITERIA_GET I:" + PROFILE + " E:E_CRITERIA_XML," + RET,
            "BAPI_CM_CRITERIA_SET I:" + PROFILE + ",I_CRITERIA_XML E:" + RET,
            "BAPI_CM_PROFILE_ACTIVATE I:" + PROFILE + " E:" + RET,
            "BAPI_CM_PROFILE_DEACTIVATE I:I_EXTERNAL_USER_NAME,I_PROFILETYPE E:" + RET,
            "BAPI_XBP_GET_CURR_BP_RESOURCES I:EXTERNAL_USER_NAME E:" + RET + " T:RESOURCE_INFO[SERVER;BTCWPTOTAL;BTCWPFREE]",
            "BAPI_SYSTEM_MON_GETTREE I:EXTERNAL_USER_NAME,MONITOR_NAME{MS_NAME;MONI_NAME} E:" + RET
                + " T:TREE_NODES[MTSYSID;MTMCNAME;MTNUMRANGE;MTUID;MTCLASS;MTINDEX;EXTINDEX;CUSGRPNAME;OBJECTNAME;MTNAMESHRT]",
            "BAPI_SYSTEM_MTE_GETPERFPROP I:EXTERNAL_USER_NAME," + TID + " E:PROPERTIES{TRESHY2R}," + RET,
            "BAPI_SYSTEM_MTE_GETPERFCURVAL I:EXTERNAL_USER_NAME," + TID + " E:CURRENT_VALUE{LASTPERVAL}," + RET,
        };
        for (String spec : specs) {
            int blank = spec.indexOf(' ');
            SPECS.put(spec.substring(0, blank), spec.substring(blank + 1));
        }
    }

    private static final Object MONITOR = new Object();
    final File dir;
    private final Properties destination;
    private final Map<String, Object> in;
    final Map<String, Object> out = new LinkedHashMap<>();

    SapSystem(File dir, Properties destination, Map<String, Object> in) {
        this.dir = dir;
        this.destination = destination;
        this.in = in;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || !args[0].equals("init")) {
            System.err.println("usage: SapSystem init [folder]   (folder default: -D" + DIR_PROPERTY + ", $" + DIR_ENV + ")");
            System.exit(2);
        }
        File dir = args.length > 1 ? new File(args[1]) : folder();
        synchronized (MONITOR) {
            FirstState.create(dir);
        }
        System.out.println("SAP system stand-in state created in " + dir.getAbsolutePath());
    }

    /** The state folder: -Dsapstandin.dir, else $SAPSTANDIN_DIR, else <java.io.tmpdir>/sapstandin. */
    public static File folder() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) dir = System.getenv(DIR_ENV);
        if (dir == null || dir.isEmpty()) dir = new File(System.getProperty("java.io.tmpdir"), "sapstandin").getPath();
        return new File(dir);
    }

    /** @return the parameter spec of a function module, null when the system has none of that name */
    public static String spec(String function) {
        return SPECS.get(function);
    }

    /** Opens an RFC connection: the host, system number, client, user and password must be the system's. */
    public static void connect(Properties destination) throws JCoException {
        locked(null, destination, null);
    }

    public static Map<String, Object> call(Properties destination, String function, Map<String, Object> imports) throws JCoException {
        if (spec(function) == null) {
            // Only the function modules listed in SPECS can be called here, and any other name
            // fails with this exception; a real SAP system offers far more function modules.
            throw new JCoException("Function module " + function + " not found");
        }
        return locked(function, destination, imports);
    }

    private static Map<String, Object> locked(String function, Properties destination, Map<String, Object> imports) throws JCoException {
        File dir = folder();
        synchronized (MONITOR) {
            try {
                Files.createDirectories(dir.toPath());
                try (FileChannel channel = FileChannel.open(new File(dir, ".lock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                        FileLock lock = channel.lock()) {
                    if (!new File(dir, "system.properties").exists()) {
                        FirstState.create(dir);
                    }
                    SapSystem system = new SapSystem(dir, destination, imports);
                    system.logon();
                    return function == null ? null : system.run(function);
                }
            } catch (IOException e) {
                throw new JCoException("SAP system stand-in state in " + dir + " not usable: " + e);
            }
        }
    }

    private void logon() throws JCoException, IOException {
        // The destination's language, SNC and SAProuter settings are never looked at here, while
        // JCo uses them to set the logon language, to secure the connection and to route it.
        Properties sys = load("system.properties");
        // A message server host is checked just like an application server host, and no logon
        // group or system name is read, whereas a load-balanced SAP logon asks the message server
        // for an application server of the group.
        String host = destination.getProperty("jco.client.ashost", destination.getProperty("jco.client.mshost", ""));
        String sysnr = destination.getProperty("jco.client.sysnr", sys.getProperty("sysnr"));
        if (!host.equalsIgnoreCase(sys.getProperty("host")) || !sysnr.equals(sys.getProperty("sysnr"))) {
            throw new JCoException("Connect to SAP gateway failed: partner '" + host + ":sapgw" + sysnr + "' not reached");
        }
        if (!sys.getProperty("client").equals(destination.getProperty("jco.client.client"))) {
            throw new JCoException("Client " + destination.getProperty("jco.client.client") + " is not available in this system");
        }
        String password = load("users.properties").getProperty(user());
        // A wrong password only fails this call; SAP also counts failed logons and locks the user
        // after a configured number of them, which never happens here.
        if (password == null || !password.equals(destination.getProperty("jco.client.passwd"))) {
            throw new JCoException("Name or password is incorrect (repeat logon)");
        }
    }

    String user() {
        return destination.getProperty("jco.client.user", "").toUpperCase();
    }

    // ---------------------------------------------------------------- state files

    /** The state folder's file of that relative name, as properties (empty when there is none). */
    Properties load(String name) throws IOException {
        Properties p = new Properties();
        File f = new File(dir, name);
        if (f.exists()) {
            try (InputStream is = new FileInputStream(f)) {
                p.load(is);
            }
        }
        return p;
    }

    void store(String name, Properties p) throws IOException {
        File f = new File(dir, name);
        Files.createDirectories(f.getParentFile().toPath());
        File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
        try (OutputStream os = new FileOutputStream(tmp)) {
            p.store(os, null);
        }
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Names (without .properties) of the files in a state subfolder, sorted. */
    List<String> list(String folder) {
        List<String> names = new ArrayList<>();
        String[] files = new File(dir, folder).list();
        if (files != null) {
            for (String f : files) {
                if (f.endsWith(".properties")) names.add(f.substring(0, f.length() - 11));
            }
        }
        names.sort(null);
        return names;
    }

    int next(String counter, int first) throws IOException {
        Properties sys = load("system.properties");
        int value = Integer.parseInt(sys.getProperty(counter, String.valueOf(first)));
        sys.setProperty(counter, String.valueOf(value + 1));
        store("system.properties", sys);
        return value;
    }

    // ---------------------------------------------------------------- calls

    String s(String name) {
        Object v = in.get(name);
        return v == null ? "" : v.toString().trim();
    }

    @SuppressWarnings("unchecked")
    private String s(String structure, String field) {
        Object v = ((Map<String, Object>) in.get(structure)).get(field);
        return v == null ? "" : v.toString().trim();
    }

    Map<String, Object> ok() {
        return ret("S", "");
    }

    Map<String, Object> ret(String type, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("TYPE", type);
        // Every error gets message class XM and number 001 here, whatever its cause, while SAP
        // gives each message its own class and number.
        r.put("ID", type.equals("S") ? "" : "XM");
        r.put("NUMBER", type.equals("S") ? "000" : "001");
        r.put("MESSAGE", message);
        if (SPECS.get(currentFunction).contains(RET)) out.put("RETURN", r);
        return out;
    }

    private String currentFunction;

    private Map<String, Object> run(String function) throws IOException, JCoException {
        currentFunction = function;
        switch (function) {
            case "BAPI_XMI_LOGON":
                if (!s("INTERFACE").matches("XBP|XAL|XMB") || s("VERSION").isEmpty()) {
                    return ret("E", "Interface " + s("INTERFACE") + " version " + s("VERSION") + " is not supported");
                }
                out.put("SESSIONID", UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase());
                return ok();
            case "BAPI_XMI_LOGOFF":
                return ok();
            case "BAPI_XMI_SET_AUDITLEVEL":
                return s("AUDITLEVEL").matches("[0-3]") ? ok() : ret("E", "Audit level " + s("AUDITLEVEL") + " is not valid");
            case "BAPI_USER_GET_DETAIL": {
                Properties users = load("users.properties");
                String user = s("USERNAME").toUpperCase();
                if (users.getProperty(user) == null) return ret("E", "User " + user + " does not exist");
                Map<String, Object> defaults = new LinkedHashMap<>();
                defaults.put("DATFM", users.getProperty(user + ".DATFM", "1"));
                defaults.put("DCPFM", users.getProperty(user + ".DCPFM", ""));
                out.put("DEFAULTS", defaults);
                return ok();
            }
            case "BAPI_ISREQUEST_GETSTATUS":
                return bwRequest();
            case "RSPC_API_CHAIN_GET_STATUS":
                return bwChain();
            case "BAPI_XBP_GET_SPOOL_AS_PDF":
                return spoolAsPdf();
            case "SBFC_FACTORY_CALENDAR_TRANSFER":
                return calendars();
            default:
                if (function.startsWith("BAPI_CM_")) return new Profiles(this).run(function);
                if (function.startsWith("BAPI_SYSTEM_") || function.equals("BAPI_XBP_GET_CURR_BP_RESOURCES")) return monitor(function);
                return new Jobs(this).run(function);
        }
    }

    // ---------------------------------------------------------------- BW

    /** An InfoPackage request runs for its runtime from the first status query, then ends with its final status. */
    private Map<String, Object> bwRequest() throws IOException {
        String file = "bw/requests/" + s("REQUESTID") + ".properties";
        Properties r = load(file);
        if (r.isEmpty()) return ret("E", "Request " + s("REQUESTID") + " does not exist");
        boolean ended = started(r, file);
        out.put("TECHSTATUS", ended ? r.getProperty("final.techstatus") : "Y");
        out.put("QUALSTATUS", ended ? r.getProperty("final.qualstatus") : "Y");
        return ok();
    }

    /** A process chain run is active (A) for its runtime from the first status query, then ends with its final status. */
    private Map<String, Object> bwChain() throws IOException, JCoException {
        String file = "bw/chains/" + s("I_CHAIN") + "_" + s("I_LOGID") + ".properties";
        Properties c = load(file);
        if (c.isEmpty()) throw new JCoException("FAILED: no run " + s("I_LOGID") + " of process chain " + s("I_CHAIN"));
        out.put("E_STATUS", started(c, file) ? c.getProperty("final.status") : "A");
        return out;
    }

    private boolean started(Properties p, String file) throws IOException {
        long now = System.currentTimeMillis();
        // The run's clock starts at the first status query, not when the load or chain was started
        // as in BW, so a run that is never queried never ends.
        if (p.getProperty("first.query") == null) {
            p.setProperty("first.query", String.valueOf(now));
            store(file, p);
        }
        return now >= Long.parseLong(p.getProperty("first.query")) + 1000L * Integer.parseInt(p.getProperty("runtime.seconds", "10"));
    }

    // ---------------------------------------------------------------- spool

    private Map<String, Object> spoolAsPdf() throws IOException {
        File spool = new File(dir, "spool/" + s("I_SPOOLID") + ".txt");
        if (s("I_SPOOLID").isEmpty() || !spool.exists()) return ret("E", "Spool request " + s("I_SPOOLID") + " does not exist");
        String text = new String(Files.readAllBytes(spool.toPath()), StandardCharsets.UTF_8);
        out.put("E_PDF", SpoolPdf.zip(s("I_SPOOLID") + ".pdf", text));
        out.put("E_COMPRESSED", "X");
        return ok();
    }

    // ---------------------------------------------------------------- factory calendars

    private Map<String, Object> calendars() throws IOException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String name : list("calendars")) {
            Properties c = load("calendars/" + name + ".properties");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("IDENT", c.getProperty("IDENT"));
            row.put("JAHR", c.getProperty("JAHR"));
            for (int m = 1; m <= 12; m++) {
                String key = String.format("MON%02d", m);
                row.put(key, c.getProperty(key, ""));
            }
            rows.add(row);
        }
        out.put("E_T_TFACS", rows);
        return out;
    }

    // ---------------------------------------------------------------- CCMS monitor and background resources

    private Map<String, Object> monitor(String function) throws IOException {
        Properties sys = load("system.properties");
        List<String> servers = list("servers");
        switch (function) {
            case "BAPI_XBP_GET_CURR_BP_RESOURCES": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (String server : servers) {
                    Properties p = load("servers/" + server + ".properties");
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("SERVER", server);
                    row.put("BTCWPTOTAL", p.getProperty("btcwptotal", "0"));
                    row.put("BTCWPFREE", p.getProperty("btcwpfree", "0"));
                    rows.add(row);
                }
                out.put("RESOURCE_INFO", rows);
                return ok();
            }
            case "BAPI_SYSTEM_MON_GETTREE": {
                if (!s("MONITOR_NAME", "MS_NAME").equals(sys.getProperty("monitor.set")) || !s("MONITOR_NAME", "MONI_NAME").equals(sys.getProperty("monitor.name"))) {
                    return ret("E", "Monitor " + s("MONITOR_NAME", "MONI_NAME") + " in set " + s("MONITOR_NAME", "MS_NAME") + " does not exist");
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = 0; i < servers.size(); i++) {
                    rows.add(node(sys, servers.get(i), i, "CPU_Utilization", "CPU", "0000000101"));
                    rows.add(node(sys, servers.get(i), i, "MemoryFree", "Memory", "0000000102"));
                }
                out.put("TREE_NODES", rows);
                return ok();
            }
            default: {
                String server = s("TID", "MTMCNAME");
                String uid = s("TID", "MTUID");
                Properties p = load("servers/" + server + ".properties");
                String key = uid.equals("0000000101") ? "cpu" : uid.equals("0000000102") ? "memfree" : null;
                if (p.isEmpty() || key == null || !s("TID", "MTSYSID").equals(sys.getProperty("sid"))) {
                    return ret("E", "Monitoring tree element " + server + "/" + uid + " does not exist");
                }
                Map<String, Object> value = new LinkedHashMap<>();
                if (function.equals("BAPI_SYSTEM_MTE_GETPERFPROP")) {
                    value.put("TRESHY2R", p.getProperty(key + ".threshold", "0"));
                    out.put("PROPERTIES", value);
                } else {
                    value.put("LASTPERVAL", p.getProperty(key, "0"));
                    out.put("CURRENT_VALUE", value);
                }
                return ok();
            }
        }
    }

    private static Map<String, Object> node(Properties sys, String server, int index, String group, String object, String uid) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("MTSYSID", sys.getProperty("sid"));
        row.put("MTMCNAME", server);
        row.put("MTNUMRANGE", "010");
        row.put("MTUID", uid);
        row.put("MTCLASS", "100");
        row.put("MTINDEX", String.valueOf(index));
        row.put("EXTINDEX", String.valueOf(index));
        row.put("CUSGRPNAME", group);
        row.put("OBJECTNAME", object);
        row.put("MTNAMESHRT", group);
        return row;
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(ms));
    }

    static String time(long ms) {
        return new SimpleDateFormat("HHmmss").format(new Date(ms));
    }

    /** First match of an element or attribute whose name matches the given name pattern, in an XML text. */
    static String xmlValue(String xml, String namePattern) {
        Matcher m = Pattern.compile("(?is)<(" + namePattern + ")(\\s[^>]*)?>\\s*([^<]*?)\\s*</\\1>").matcher(xml);
        if (m.find()) return m.group(3);
        m = Pattern.compile("(?is)\\s(" + namePattern + ")\\s*=\\s*\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(2) : "";
    }
}
