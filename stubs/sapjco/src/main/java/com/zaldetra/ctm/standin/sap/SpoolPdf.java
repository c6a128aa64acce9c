// Part of the SAP system stand-in (not a real SAP system): renders a spool list as a small PDF
// (Courier, one page per 60 lines) and packs it into a zip, as the spool-as-PDF function answers.
package com.zaldetra.ctm.standin.sap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a minimal PDF by hand, with an xref table of byte offsets, and stores it as the single
 * entry of a zip.
 */
final class SpoolPdf {
    private SpoolPdf() {
    }

    static byte[] zip(String entryName, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(pdf(text));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static byte[] pdf(String text) {
        String[] lines = text.replace("\r", "").split("\n");
        int pages = Math.max(1, (lines.length + 59) / 60);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder("BT /F1 9 Tf 11 TL 40 800 Td\n");
            for (int i = p * 60; i < Math.min(lines.length, p * 60 + 60); i++) {
                String line = lines[i].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                content.append('(').append(line).append(") Tj T*\n");
            }
            content.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + stream.length + " >>\nstream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        // Objects are numbered as follows: 1 is the catalog, 2 the page tree and 3 the font. Each
        // page p is object 4+2p, and its content stream is 5+2p. The offsets are ISO-8859-1 byte
        // counts, one byte per char.
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
