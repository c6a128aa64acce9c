/*
 * Loads per-BAPI execution settings once, when the class is first used, from an XML file found
 * through CTMAgent and unmarshalled with JAXB, and keeps them in a map keyed by BAPI name. The
 * static lookups then answer questions for a given BAPI name: how many retries, what response
 * timeout, which return codes to ignore and which exceptions count as silent. An unknown name or a
 * failed load yields 0 or false, so callers fall back to their own defaults.
 */
package com.zaldetra.ctm.cmsap.jco_layer;

import com.zaldetra.ctm.cmsap.data.BAPIEX;
import com.zaldetra.ctm.cmsap.data.BAPIEXs;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.util.SecurityUtils;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.FileInputStream;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

public class BAPIExecute {
    private final static String BAPIEX_FILE = "CTMSAP_BAPIEX.xml";
    /**
     * Filled only by the static initializer; an entry with a duplicate name replaces the earlier
     * one, so the last one in the file wins.
     */
    private static ConcurrentHashMap<String, BAPIEX> _bapies = new ConcurrentHashMap<String, BAPIEX>();

    static {
        String fullPath;
        FileInputStream stream = null;
        BAPIEXs BapiExs = null;

        try {
            fullPath = CTMAgent.getPathFromSAPData(BAPIEX_FILE);

            try {
                stream = new FileInputStream(fullPath);
                JAXBContext jaxbContext = JAXBContext.newInstance(BAPIEXs.class);
                Unmarshaller m = jaxbContext.createUnmarshaller();
                BapiExs = (BAPIEXs) m.unmarshal(SecurityUtils.getSecuredSource(stream));
            } finally {
                // Closed in finally so the file handle is released even when unmarshalling throws.
                if (stream != null) stream.close();
            }
            Tracer.info("Found " + BapiExs.getBapi().size() + " BAPIes");
            StringBuilder bapiStr = new StringBuilder();
            for(BAPIEX bapi:BapiExs.getBapi()) {
                // Entries without a name cannot be keyed and are skipped.
                if (bapi.getName() == null) {
                    Tracer.warn("Found BAPI without name");
                    continue;
                }

                bapiStr.append("Add BAPI:").append(bapi.getName());
                if (bapi.getRetries() != null) {
                    bapiStr.append(" Retries:").append(bapi.getRetries());
                } else {
                    // Missing retries and timeout become 0, the same value the getters report for
                    // an unknown BAPI, so later reads as int always have a value.
                    bapi.setRetries(0);
                }

                if (bapi.getSAPRESPONSETIMEOUT() != null) {
                    bapiStr.append(" SAP_RESPONSE:").append(bapi.getSAPRESPONSETIMEOUT());
                } else {
                    bapi.setSAPRESPONSETIMEOUT(0);
                }

                if (bapi.getIgnoreCode() != null && bapi.getIgnoreCode().size() > 0) {
                    bapiStr.append(" Code lines:").append(bapi.getIgnoreCode().size());
                }

                Tracer.debug(bapiStr.toString());
                // Cleared so the builder is reused for the next entry's log line.
                bapiStr.delete(0, bapiStr.length());
                _bapies.put(bapi.getName(), bapi);
            }
        } catch (Exception ex) {
            Tracer.warn("Unable to load file '" + BAPIEX_FILE + "' " + ex.getMessage());
        }
    }

    /**
     * Text rules are checked first, as substrings of the exception message, and are skipped when
     * the message is null; then the exception's simple class name, such as CmSapException, is
     * matched against the silent list.
     */
    public static boolean isSilentException(String bapi, Exception exception) {
        if (_bapies.get(bapi) == null) return false;

        if (_bapies.get(bapi).getSilentTextException() != null) {
            for (String text : _bapies.get(bapi).getSilentTextException()) {
                if (exception.getMessage() != null && exception.getMessage().contains(text)) {
                    Tracer.info("Found silent text exception '" + text + "' in exception '" + exception.getMessage() + "' for BAPI '" + bapi + "'");
                    return true;
                }
            }
        }

        if (_bapies.get(bapi).getSilentException() != null && _bapies.get(bapi).getSilentException().contains(exception.getClass().getSimpleName())) {
            Tracer.info("Found silent exception '" + exception.getClass().getSimpleName() + "' for BAPI '" + bapi + "'");
            return true;
        }
        return false;
    }

    public static int getRetries(String bapi) {
        return _bapies.get(bapi) != null ? _bapies.get(bapi).getRetries() : 0;
    }

    public static int getTimeout(String bapi) {
        return _bapies.get(bapi) != null ? _bapies.get(bapi).getSAPRESPONSETIMEOUT() : 0;
    }

    /**
     * True only when the BAPI is configured and its ignore list holds this exact code.
     */
    public static boolean isIgnoreError(String bapi, int code) {
        return _bapies.get(bapi) != null && _bapies.get(bapi).getIgnoreCode() != null && _bapies.get(bapi).getIgnoreCode().contains(code);
    }
}
