// Stand-in for SAP JCo (not the real library): rows of text fields with a current-row cursor.
package com.sap.conn.jco;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * SAP JCo declares JCoTable as an interface; this stub is a class whose rows can only be read by
 * callers, with no appendRow, nextRow or firstRow, so a caller moves the cursor only with setRow.
 */
public class JCoTable extends Fields {
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private int row = -1;

    JCoTable(String name, String spec) {
        super(name, spec, ';');
    }

    @Override
    Map<String, Object> values() {
        if (row < 0) {
            throw new IllegalStateException("Table " + name + " has no current row");
        }
        return rows.get(row);
    }

    void addRow(Map<String, Object> values) {
        rows.add(initialValues());
        row = rows.size() - 1;
        values.forEach((k, v) -> setValue(k, String.valueOf(v)));
        row = 0;
    }

    public int getNumRows() {
        return rows.size();
    }

    public int getNumColumns() {
        return names.size();
    }

    public void setRow(int index) {
        if (index < 0 || index >= rows.size()) {
            throw new IndexOutOfBoundsException("Row " + index + " of table " + name + " with " + rows.size() + " rows");
        }
        row = index;
    }

    public int getRow() {
        return row;
    }

    /** A date field (YYYYMMDD); null when it is empty or initial. */
    public Date getDate(String field) {
        return parse(getString(field), "yyyyMMdd");
    }

    /** A time field (HHMMSS) as a date on 1970-01-01. */
    public Date getTime(String field) {
        return parse(getString(field), "HHmmss");
    }

    private Date parse(String value, String pattern) {
        if (value.trim().isEmpty() || value.matches("0+") && pattern.startsWith("y")) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(value.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Field value " + value + " of " + name + " is not " + pattern);
        }
    }

    @Override
    void appendXml(StringBuilder sb) {
        sb.append('<').append(name).append('>');
        for (Map<String, Object> r : rows) {
            sb.append("<item>");
            appendFields(sb, r);
            sb.append("</item>");
        }
        sb.append("</").append(name).append('>');
    }
}
