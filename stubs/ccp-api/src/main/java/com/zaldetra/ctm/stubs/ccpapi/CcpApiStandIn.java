package com.zaldetra.ctm.stubs.ccpapi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the remote connection profile REST API that the migration tool's import calls (not
 * the real server). It listens on 127.0.0.1 only and answers three routes:
 * <ul>
 * <li>POST .../deploy/internal/connectionprofile/local/convert/&lt;ctm&gt;/&lt;agent&gt;/ with the multipart
 * field "type" (FileTransfer or ApplicationIntegrator:&lt;display name&gt;): reads the agent's local
 * profiles of that type from the agent home it was started with, keeps the ones it does not hold
 * yet (converted) and reports the others as skipped; answers {pollId}.</li>
 * <li>GET .../deploy/internal/connectionprofile/local/status/convert/poll?pollId=...: the result.</li>
 * <li>DELETE .../deploy/connectionprofile/centralized/&lt;type&gt;/&lt;name&gt;/: forgets that profile.</li>
 * </ul>
 * Every request must carry the x-api-key header with the token it was started with.
 * Start: CcpApiStandIn &lt;port&gt; &lt;token&gt; &lt;agent home&gt;
 */
public class CcpApiStandIn {

    private static final String CONVERT = "/deploy/internal/connectionprofile/local/convert/";
    private static final String POLL = "/deploy/internal/connectionprofile/local/status/convert/poll";
    private static final String CENTRALIZED = "/deploy/connectionprofile/centralized/";
    private static final String AI_PREFIX = "ApplicationIntegrator:";
    private static final Pattern TYPE_FIELD = Pattern.compile("name=\"type\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);

    private final String token;
    private final File agentHome;
    private final HttpServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    /** Centralized profiles: type, then name, then the profile's definition. */
    private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> results = new ConcurrentHashMap<>();

    public CcpApiStandIn(int port, String token, String agentHome) throws IOException {
        this.token = token;
        this.agentHome = new File(agentHome);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.out.println("Usage: CcpApiStandIn <port> <token> <agent home>");
            return;
        }
        CcpApiStandIn standIn = new CcpApiStandIn(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Connection profile API stand-in listening on http://127.0.0.1:" + standIn.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The profiles held for a type: name to definition. */
    public Map<String, String> getProfiles(String type) {
        return new TreeMap<>(profiles.getOrDefault(type, Map.of()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (!token.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
                reply(exchange, 401, error("Unauthorized: the API token is missing or wrong"));
            } else if ("POST".equals(method) && path.contains(CONVERT)) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Matcher type = TYPE_FIELD.matcher(body);
                if (type.find()) {
                    reply(exchange, 200, Map.of("pollId", convert(type.group(1))));
                } else {
                    reply(exchange, 400, error("The multipart field type is missing"));
                }
            } else if ("GET".equals(method) && path.endsWith(POLL)) {
                String query = exchange.getRequestURI().getQuery();
                Map<String, Object> result = query == null ? null : results.get(URLDecoder.decode(query.replaceFirst("^pollId=", ""), StandardCharsets.UTF_8));
                reply(exchange, result == null ? 404 : 200, result == null ? error("Unknown pollId") : result);
            } else if ("DELETE".equals(method) && path.contains(CENTRALIZED)) {
                String[] typeAndName = path.substring(path.indexOf(CENTRALIZED) + CENTRALIZED.length()).split("/");
                Map<String, String> ofType = profiles.get(typeAndName[0]);
                boolean deleted = typeAndName.length > 1 && ofType != null && ofType.remove(typeAndName[1]) != null;
                System.out.println("DELETE " + typeAndName[0] + " " + (typeAndName.length > 1 ? typeAndName[1] : "") + (deleted ? ": deleted" : ": not found"));
                reply(exchange, deleted ? 200 : 404, deleted ? Map.of("message", "Connection profile deleted") : error("Connection profile not found"));
            } else {
                reply(exchange, 404, error("No route for " + method + " " + path));
            }
        } catch (Exception e) {
            reply(exchange, 500, error(e.toString()));
        }
    }

    /** Converts the agent's local profiles of the type and keeps the result under a new poll id. */
    private String convert(String type) throws Exception {
        Map<String, String> ofType = profiles.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
        List<String> converted = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        List<Map<String, String>> errors = new ArrayList<>();
        Map<String, String> local = new LinkedHashMap<>();
        try {
            local = readLocalProfiles(type);
        } catch (Exception e) {
            errors.add(Map.of("message", "Failed to read the local connection profiles: " + e.getMessage()));
        }
        for (Map.Entry<String, String> profile : local.entrySet()) {
            if (ofType.putIfAbsent(profile.getKey(), profile.getValue()) == null) {
                converted.add(profile.getKey());
            } else {
                skipped.add(profile.getKey());
            }
        }
        String pollId = UUID.randomUUID().toString();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pollId", pollId);
        result.put("convertStatus", errors.isEmpty() ? "ENDED_OK" : "ENDED_NOT_OK");
        result.put("convertState", converted.size() + skipped.size() + "/" + local.size());
        result.put("isDryRun", false);
        result.put("successfulConvertedCps", converted.size());
        result.put("skippedConvertedCps", skipped.size());
        result.put("failedConvertedCps", 0);
        result.put("convertedConnectionProfiles", converted);
        result.put("skippedToConvertConnectionProfiles", skipped);
        result.put("failedToConvertConnectionProfiles", List.of());
        result.put("errors", errors);
        results.put(pollId, result);
        System.out.println("POST convert " + type + ": converted " + converted + ", skipped " + skipped + (errors.isEmpty() ? "" : ", errors " + errors));
        return pollId;
    }

    /**
     * The agent's local profiles of the type, name to definition: File Transfer accounts from
     * cm/AFT/data/accounts.xml, Application Integrator accounts from cm/AI/data/cm_accounts.xml whose
     * job type (cm/AI/apps-repo/&lt;type&gt;/&lt;type&gt;.xml) has the display name asked for.
     */
    private Map<String, String> readLocalProfiles(String type) throws Exception {
        Map<String, String> local = new LinkedHashMap<>();
        if (type.startsWith(AI_PREFIX)) {
            String displayName = type.substring(AI_PREFIX.length());
            Set<String> jobTypes = new TreeSet<>();
            File[] typeFolders = new File(agentHome, "cm/AI/apps-repo").listFiles(File::isDirectory);
            for (File folder : typeFolders == null ? new File[0] : typeFolders) {
                File definition = new File(folder, folder.getName() + ".xml");
                if (definition.isFile() && displayName.equals(parse(definition).getAttribute("DisplayName"))) {
                    jobTypes.add(folder.getName());
                }
            }
            NodeList accounts = parse(new File(agentHome, "cm/AI/data/cm_accounts.xml")).getElementsByTagName("Account");
            for (int i = 0; i < accounts.getLength(); i++) {
                Element account = (Element) accounts.item(i);
                if (jobTypes.contains(account.getAttribute("Type"))) {
                    local.put(account.getAttribute("Name"), toXml(account));
                }
            }
        } else {
            NodeList accounts = parse(new File(agentHome, "cm/AFT/data/accounts.xml")).getElementsByTagName("Account");
            for (int i = 0; i < accounts.getLength(); i++) {
                Element account = (Element) accounts.item(i);
                local.put(account.getElementsByTagName("AccountName").item(0).getTextContent(), toXml(account));
            }
        }
        return local;
    }

    private static Element parse(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }

    private static String toXml(Element element) throws Exception {
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(writer));
        return writer.toString();
    }

    private static Map<String, Object> error(String message) {
        return Map.of("errors", List.of(Map.of("message", message)));
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
