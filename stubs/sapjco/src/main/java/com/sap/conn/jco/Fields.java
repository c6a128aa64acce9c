// Stand-in for SAP JCo (not the real library): named fields holding real values, shared by
// parameter lists, structures and table rows. A field spec is NAME (text), NAME# (binary),
// NAME{A;B} (structure) or NAME[A;B] (table).
package com.sap.conn.jco;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SAP JCo has no such shared class: its records implement the JCoRecord interface and keep typed
 * fields, while this stub keeps every scalar as text or bytes and gets getInt by parsing the text.
 */
abstract class Fields {
    final String name;
    final List<String> names = new ArrayList<>();
    final Map<String, String> kinds = new LinkedHashMap<>();

    Fields(String name, String spec, char separator) {
        this.name = name;
        int depth = 0;
        StringBuilder item = new StringBuilder();
        for (char c : (spec + separator).toCharArray()) {
            if (c == '{' || c == '[') depth++;
            if (c == '}' || c == ']') depth--;
            if (c == separator && depth == 0) {
                String s = item.toString().trim();
                item.setLength(0);
                if (s.isEmpty()) continue;
                int cut = s.length();
                for (String mark : new String[] {"{", "[", "#"}) {
                    if (s.contains(mark)) cut = Math.min(cut, s.indexOf(mark));
                }
                names.add(s.substring(0, cut));
                kinds.put(s.substring(0, cut), s.substring(cut));
            } else {
                item.append(c);
            }
        }
    }

    /** The map that holds the values being read and written: the record, or the table's current row. */
    abstract Map<String, Object> values();

    Map<String, Object> initialValues() {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String n : names) {
            String kind = kinds.get(n);
            String inner = kind.length() > 1 ? kind.substring(1, kind.length() - 1) : "";
            if (kind.startsWith("{")) v.put(n, new JCoStructure(n, inner));
            else if (kind.startsWith("[")) v.put(n, new JCoTable(n, inner));
            else if (kind.equals("#")) v.put(n, new byte[0]);
            else v.put(n, "");
        }
        return v;
    }

    Object get(String field) {
        if (!kinds.containsKey(field)) {
            // This stub throws IllegalArgumentException for an unknown field name, where SAP JCo
            // throws its own JCoRuntimeException.
            throw new IllegalArgumentException("Field " + field + " is not a member of " + name);
        }
        return values().get(field);
    }

    public String getString(String field) {
        Object v = get(field);
        if (v instanceof byte[]) return new String((byte[]) v, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (v instanceof Fields) throw new IllegalArgumentException("Field " + field + " of " + name + " is not a text field");
        return (String) v;
    }

    public int getInt(String field) {
        String v = getString(field).trim();
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    public void setValue(String field, String value) {
        if (get(field) instanceof Fields) {
            throw new IllegalArgumentException("Field " + field + " of " + name + " is not a text field");
        }
        values().put(field, value == null ? "" : value);
    }

    public void setValue(String field, int value) {
        setValue(field, String.valueOf(value));
    }

    public JCoStructure getStructure(String field) {
        Object v = get(field);
        if (!(v instanceof JCoStructure)) throw new IllegalArgumentException("Field " + field + " of " + name + " is not a structure");
        return (JCoStructure) v;
    }

    public JCoTable getTable(String field) {
        Object v = get(field);
        if (!(v instanceof JCoTable)) throw new IllegalArgumentException("Field " + field + " of " + name + " is not a table");
        return (JCoTable) v;
    }

    public JCoTable getTable(int index) {
        return getTable(names.get(index));
    }

    public InputStream getBinaryStream(String field) {
        Object v = get(field);
        return new ByteArrayInputStream(v instanceof byte[] ? (byte[]) v : getString(field).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    public JCoFieldIterator getFieldIterator() {
        return new JCoFieldIterator(this);
    }

    public String toXML() {
        StringBuilder sb = new StringBuilder();
        appendXml(sb);
        return sb.toString();
    }

    void appendXml(StringBuilder sb) {
        sb.append('<').append(name).append('>');
        appendFields(sb, values());
        sb.append("</").append(name).append('>');
    }

    void appendFields(StringBuilder sb, Map<String, Object> row) {
        for (String n : names) {
            Object v = row.get(n);
            if (v instanceof Fields) {
                ((Fields) v).appendXml(sb);
                continue;
            }
            String text = v instanceof byte[] ? java.util.Base64.getEncoder().encodeToString((byte[]) v) : (String) v;
            sb.append('<').append(n).append('>').append(escape(text)).append("</").append(n).append('>');
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Puts values handed back by the system: text, bytes, a structure's map or a table's rows. */
    @SuppressWarnings("unchecked")
    void fill(String field, Object value) {
        Object target = get(field);
        if (target instanceof JCoStructure) {
            ((Map<String, Object>) value).forEach((k, v) -> ((JCoStructure) target).setValue(k, String.valueOf(v)));
        } else if (target instanceof JCoTable) {
            for (Map<String, Object> row : (List<Map<String, Object>>) value) ((JCoTable) target).addRow(row);
        } else if (value instanceof byte[]) {
            values().put(field, value);
        } else {
            setValue(field, String.valueOf(value));
        }
    }

    /** Text fields and structures (as maps) for the system to read. */
    Map<String, Object> export() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String n : names) {
            Object v = values().get(n);
            if (v instanceof JCoStructure) out.put(n, new LinkedHashMap<>(((JCoStructure) v).values()));
            else if (!(v instanceof JCoTable)) out.put(n, v);
        }
        return out;
    }
}
