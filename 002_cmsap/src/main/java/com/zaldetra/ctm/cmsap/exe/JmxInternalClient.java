/*
 * Writes diagnostic dumps of the running JVM: the stacks of all threads, read through the
 * ThreadMXBean, and the attributes of platform MBeans whose ObjectName matches a pattern. The
 * public OutputStream overloads wrap the stream in a PrintStream, delegate to the package-private
 * PrintStream overloads, then flush without closing, so the caller's stream stays open. Each
 * attribute becomes one comma-separated record built by CsvColumn, CsvColumnSep and CsvRecordEnd.
 * The no-argument stack dump writes the same text through Tracer instead of a stream.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.util.Tracer;

import java.lang.management.ThreadInfo;

import javax.management.openmbean.CompositeDataSupport;

public class JmxInternalClient {

    public static void JmxDumpPstack(java.io.OutputStream os) {
        // The numbered Tracer.warn calls mark how far the dump got, so a trace shows where it
        // stopped.
        Tracer.warn("In JmxDumpPstack");
        java.io.PrintStream pstream = new java.io.PrintStream(os);
        Tracer.warn("2");
        JmxDumpPstack(pstream);
        Tracer.warn("3");
        pstream.flush();
        Tracer.warn("4");
    }

    public static void JmxDumpAllAttributes(java.io.OutputStream os) throws javax.management.MalformedObjectNameException {
        java.io.PrintStream pstream = new java.io.PrintStream(os);
        // The pattern "*:*" matches every MBean in every domain.
        JmxDumpAttributes(pstream, "*:*");
        pstream.flush();
    }

    public static void JmxDumpAttributes(java.io.OutputStream os, String sQuery) throws javax.management.MalformedObjectNameException {
        java.io.PrintStream pstream = new java.io.PrintStream(os);
        // sQuery must be a valid ObjectName pattern; a malformed one throws before anything is
        // written.
        JmxDumpAttributes(pstream, sQuery);
        pstream.flush();
    }

    static void JmxDumpAttributes(java.io.PrintStream pstream, String sQuery) throws javax.management.MalformedObjectNameException {
        javax.management.MBeanServer mbs = java.lang.management.ManagementFactory.getPlatformMBeanServer();
        javax.management.ObjectName obj_name = new javax.management.ObjectName(sQuery);
        // A null query expression keeps every name matching the pattern; the set's iteration order
        // is unspecified, so MBeans can appear in any order.
        java.util.Set<javax.management.ObjectName> names = mbs.queryNames(obj_name, null);
        for (javax.management.ObjectName obn: names) {
            JmxDumpServerObject(pstream, mbs, obn);
        }
    }
    
    /**
     * Prints a blank line, then one record per attribute with five columns: attribute name, value,
     * the "name" key, the "type" key and the domain. Any exception, such as one getAttribute
     * failure, stops the remaining attributes of this MBean and writes one "dump error" row
     * instead.
     */
    static void JmxDumpServerObject(java.io.PrintStream pstream, javax.management.MBeanServer mbs, javax.management.ObjectName obn) {
        try {
            String sDomain = obn.getDomain();
            // getKeyProperty returns null when the key is absent, which later prints as the text
            // "null".
            String sType = obn.getKeyProperty("type");
            String sName = obn.getKeyProperty("name");
            pstream.printf("\n");
            javax.management.MBeanInfo mbinf = mbs.getMBeanInfo(obn);
            javax.management.MBeanAttributeInfo[] arrayAttrInf = mbinf.getAttributes();
            for (javax.management.MBeanAttributeInfo attInf : arrayAttrInf) {
                String sAttName = attInf.getName();
                Object val = mbs.getAttribute(obn, sAttName);
                // A null attribute value prints as the text "null".
                String sVal = "null";
                if (val != null) {
                    sVal = "";
                    // Composite values are flattened into their item values, each with a leading
                    // space, in ascending order of item name; items 1 and 2 give " 1 2".
                    if (val instanceof CompositeDataSupport) {
                        CompositeDataSupport cs = (CompositeDataSupport) val;                    
                        for (Object data : cs.values()) {
                            if (data != null) {
                                sVal += " " + data.toString();
                            } else {
                                sVal += " null";
                            }
                        }
                    } else {
                        sVal = val.toString();
                    }
                }
                StringBuffer sb = new StringBuffer();
                // Padding is applied before CsvColumn, so every padded column with trailing spaces
                // is quoted; "Uptime" becomes a quoted 30-character field. Longer values are not
                // cut.
                CsvColumn(sb, String.format("%-30s", sAttName));
                CsvColumnSep(sb);
                CsvColumn(sb, String.format("%-40s", sVal));
                CsvColumnSep(sb);
                CsvColumn(sb, String.format("%-20s", sName));
                CsvColumnSep(sb);
                // String.valueOf turns a missing type key into "null", because CsvColumn calls
                // toString on its argument and needs it non-null.
                CsvColumn(sb, String.valueOf(sType));
                CsvColumnSep(sb);
                CsvColumn(sb, sDomain);
                CsvColumnSep(sb);
                CsvRecordEnd(sb);
                pstream.printf("%s", sb.toString());
            }
        } catch (Exception ex) {
            // The error row keeps five separators: two filled columns followed by three empty
            // ones, matching the normal record layout.
            StringBuffer sb = new StringBuffer();
            CsvColumn(sb, "dump error");
            CsvColumnSep(sb);
            CsvColumn(sb, ex.toString());
            CsvColumnSep(sb);
            CsvColumnSep(sb);
            CsvColumnSep(sb);
            CsvColumnSep(sb);
            CsvRecordEnd(sb);
            pstream.printf("%s", sb.toString());
        }
    }

    /**
     * dumpAllThreads(true, true) includes locked monitors and synchronizers. Each thread gets a
     * header line, a lock line when it waits on a lock another thread owns, then one line per
     * frame and a blank line. Any exception prints one error line after whatever was already
     * written.
     */
    static void JmxDumpPstack(java.io.PrintStream pstream) {
        try {
            java.lang.management.ThreadMXBean threadMXBean = java.lang.management.ManagementFactory.getThreadMXBean();
            ThreadInfo[] threads = threadMXBean.dumpAllThreads(true, true);

            for(ThreadInfo info : threads) {
                long threadId = info.getThreadId();
                String threadName = info.getThreadName();
                Thread.State threadState = info.getThreadState();
                long blockedCount = info.getBlockedCount();
                long waitedCount = info.getWaitedCount();
    
                pstream.printf(
                        "T@%s : Name(%s)  State(%s)  BlockedCount(%s)  WaitedCount(%s)\n",
                        threadId, threadName, threadState,
                        blockedCount, waitedCount);
    
                long lockOwnerId = info.getLockOwnerId();
                // getLockOwnerId is -1 when the thread is not blocked on a lock owned by another
                // thread.
                if (lockOwnerId > -1) {
                    String lockOwnerName = info.getLockOwnerName();
                    String lockName = info.getLockName();
                    pstream.printf("    Lock: %s by %s\n", lockName, lockOwnerName);
                }
    
                for(StackTraceElement e : info.getStackTrace()) {
                    int	line = e.getLineNumber();
                    String	className = e.getClassName();
                    String	methodName = e.getMethodName();
                    String	fileName = e.getFileName();
                    // A negative line number means none is known or the frame is native, so the
                    // line part is left out.
                    if (line >= 0) {
                        pstream.printf("  %s.%s (%s:%s)\n", className, methodName, fileName, line);
                    } else {
                        pstream.printf("  %s.%s (%s)\n", className, methodName, fileName);
                    }
                }
                pstream.printf("\n");
            }        
            pstream.printf("\n");
        } catch (Exception ex) {
            pstream.printf("Error while retriving threads information: %s\n", ex.toString());
        }
    }

    /**
     * Produces the same format as the PrintStream version, but each line is a separate Tracer.info
     * call. The closing blank line and the error message go to Tracer.debug.
     */
    static  void JmxDumpPstack() {
        try {
            java.lang.management.ThreadMXBean threadMXBean = java.lang.management.ManagementFactory.getThreadMXBean();
            ThreadInfo[] threads = threadMXBean.dumpAllThreads(true, true);

            for(ThreadInfo info : threads) {
                long threadId = info.getThreadId();
                String threadName = info.getThreadName();
                Thread.State threadState = info.getThreadState();
                long blockedCount = info.getBlockedCount();
                long waitedCount = info.getWaitedCount();
    
                Tracer.info(String.format(
                        "T@%s : Name(%s)  State(%s)  BlockedCount(%s)  WaitedCount(%s)\n",
                        threadId, threadName, threadState,
                        blockedCount, waitedCount));
    
                long lockOwnerId = info.getLockOwnerId();
                if (lockOwnerId > -1) {
                    String lockOwnerName = info.getLockOwnerName();
                    String lockName = info.getLockName();
                    Tracer.info(String.format("    Lock: %s by %s\n", lockName, lockOwnerName));
                }
    
                for(StackTraceElement e : info.getStackTrace()) {
                    int	line = e.getLineNumber();
                    String	className = e.getClassName();
                    String	methodName = e.getMethodName();
                    String	fileName = e.getFileName();
                    if (line >= 0) {
                        Tracer.info(String.format("  %s.%s (%s:%s)\n", className, methodName, fileName, line));
                    } else {
                        Tracer.info(String.format("  %s.%s (%s)\n", className, methodName, fileName));
                    }
                }
                Tracer.info(String.format("\n"));
            }        
            Tracer.debug(String.format("\n"));
        } catch (Exception ex) {
            Tracer.debug(String.format("Error while retriving threads information: %s\n", ex.toString()));
        }
    }

    /**
     * Quotes the value when it holds a quote, space or comma, doubling the inner quotes: a"b c
     * becomes "a""b c". oValue must not be null.
     */
    static void CsvColumn(StringBuffer sb, Object oValue) {
        String sValue = oValue.toString();
        if (sValue.contains("\"") || sValue.contains(" ") || sValue.contains(",")) {
            sValue = sValue.replaceAll("\"", "\"\"");
            sValue = String.format("\"%s\"", sValue);
        }
        sb.append(sValue);
    }

    static void CsvColumnSep(StringBuffer sb) {
        // The separator is three spaces followed by a comma.
        sb.append("   ,");
    }

    static void CsvRecordEnd(StringBuffer sb) {
        // Records always end in CRLF, whatever the platform.
        sb.append("\r\n");
    }
}
