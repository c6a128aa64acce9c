// Part of the SAP system stand-in (not a real SAP system): background jobs, one file
// jobs/<JOBCOUNT>.properties each. A started job is brought forward whenever it is read: it
// runs its ABAP steps one after the other, each for the program's runtime, writing its job log
// and one spool list per step; a program whose name contains FAIL (or that system.properties
// marks program.<NAME>.result=A) ends the job aborted (A), else it finishes (F).
package com.zaldetra.ctm.standin.sap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Jobs {
    private final SapSystem sys;

    Jobs(SapSystem sys) {
        this.sys = sys;
    }

    Map<String, Object> run(String function) throws IOException {
        String owner = sys.s("EXTERNAL_USER_NAME").isEmpty() ? sys.user() : sys.s("EXTERNAL_USER_NAME").toUpperCase();
        if (function.equals("BAPI_XBP_JOB_OPEN")) {
            if (sys.s("JOBNAME").isEmpty()) return sys.ret("E", "Job name is missing");
            String count = String.format("%08d", sys.next("next.jobcount", 10000001));
            Properties job = new Properties();
            job.setProperty("name", sys.s("JOBNAME"));
            job.setProperty("count", count);
            job.setProperty("owner", owner);
            job.setProperty("status", "P");
            job.setProperty("steps", "0");
            save(job);
            sys.out.put("JOBCOUNT", count);
            return sys.ok();
        }
        if (function.equals("BAPI_XBP_CONFIRM_JOB") && sys.s("JOBCOUNT").isEmpty()) {
            return sys.ok();
        }
        Properties job = sys.load("jobs/" + sys.s("JOBCOUNT") + ".properties");
        if (job.isEmpty() || !job.getProperty("name").equals(sys.s("JOBNAME"))) {
            return sys.ret("E", "Job " + sys.s("JOBNAME") + " " + sys.s("JOBCOUNT") + " does not exist");
        }
        advance(job, System.currentTimeMillis());
        String status = job.getProperty("status");
        int steps = Integer.parseInt(job.getProperty("steps"));
        switch (function) {
            case "BAPI_XBP_JOB_ADD_ABAP_STEP":
                if (!status.equals("P") || job.getProperty("closed") != null) return sys.ret("E", "Job " + job.getProperty("name") + " cannot be changed");
                if (sys.s("ABAP_PROGRAM_NAME").isEmpty()) return sys.ret("E", "ABAP program name is missing");
                steps++;
                job.setProperty("steps", String.valueOf(steps));
                job.setProperty("step." + steps + ".program", sys.s("ABAP_PROGRAM_NAME").toUpperCase());
                job.setProperty("step." + steps + ".variant", sys.s("ABAP_VARIANT_NAME").toUpperCase());
                job.setProperty("step." + steps + ".user", owner);
                sys.out.put("STEP_NUMBER", String.valueOf(steps));
                break;
            case "BAPI_XBP_JOB_CLOSE":
                if (steps == 0) return sys.ret("E", "Job " + job.getProperty("name") + " has no steps");
                job.setProperty("closed", "X");
                break;
            case "BAPI_XBP_JOB_START_ASAP":
                if (!status.equals("P") || job.getProperty("closed") == null) return sys.ret("E", "Job " + job.getProperty("name") + " cannot be started in status " + status);
                job.setProperty("status", "S");
                job.setProperty("start.ms", String.valueOf(System.currentTimeMillis() + 1000));
                break;
            case "BAPI_XBP_JOB_ABORT":
                if (!status.matches("[SYR]")) return sys.ret("E", "Job " + job.getProperty("name") + " is not active");
                log(job, System.currentTimeMillis(), "00", "518", "A", "Job cancelled by user " + owner);
                end(job, System.currentTimeMillis(), "A");
                break;
            case "BAPI_XBP_JOB_DELETE":
                if (status.matches("[SYR]")) return sys.ret("E", "Job " + job.getProperty("name") + " is active and cannot be deleted");
                for (int i = 1; i <= steps; i++) {
                    new File(sys.dir, "spool/" + job.getProperty("step." + i + ".spool") + ".txt").delete();
                }
                new File(sys.dir, "jobs/" + job.getProperty("count") + ".properties").delete();
                return sys.ok();
            case "BAPI_XBP_CONFIRM_JOB":
                for (String count : sys.list("jobs")) {
                    Properties child = sys.load("jobs/" + count + ".properties");
                    if (job.getProperty("count").equals(child.getProperty("parent"))) {
                        child.setProperty("confirmed", "X");
                        save(child);
                    }
                }
                break;
            case "BAPI_XBP_JOB_STATUS_GET":
                sys.out.put("STATUS", status);
                break;
            case "BAPI_XBP_JOB_DEFINITION_GET": {
                Map<String, Object> head = new LinkedHashMap<>();
                head.put("JOBNAME", job.getProperty("name"));
                head.put("JOBCOUNT", job.getProperty("count"));
                head.put("STATUS", status);
                head.put("STRTDATE", job.getProperty("strtdate", "00000000"));
                head.put("STRTTIME", job.getProperty("strttime", "000000"));
                head.put("ENDDATE", job.getProperty("enddate", "00000000"));
                head.put("ENDTIME", job.getProperty("endtime", "000000"));
                sys.out.put("JOB_HEAD", head);
                break;
            }
            case "BAPI_XBP_JOB_CHILDREN_GET": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (String count : sys.list("jobs")) {
                    Properties child = sys.load("jobs/" + count + ".properties");
                    boolean wanted = !sys.s("SELECTION").equals("NC") || child.getProperty("confirmed") == null;
                    if (job.getProperty("count").equals(child.getProperty("parent")) && wanted) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("JOBNAME", child.getProperty("name"));
                        row.put("JOBCOUNT", count);
                        rows.add(row);
                    }
                }
                sys.out.put("JOB_CHILDREN", rows);
                break;
            }
            case "BAPI_XBP_JOB_JOBLOG_READ": {
                List<Map<String, Object>> rows = new ArrayList<>();
                int lines = Integer.parseInt(job.getProperty("log.count", "0"));
                for (int i = 1; i <= lines; i++) {
                    String[] f = job.getProperty("log." + i).split("\\|", 6);
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("ENTERDATE", f[0]);
                    row.put("ENTERTIME", f[1]);
                    row.put("MSGID", f[2]);
                    row.put("MSGNO", f[3]);
                    row.put("MSGTYPE", f[4]);
                    row.put("TEXT", f[5]);
                    rows.add(row);
                }
                sys.out.put("JOB_PROTOCOL", rows);
                break;
            }
            default:
                break;
        }
        save(job);
        return sys.ok();
    }

    private void save(Properties job) throws IOException {
        sys.store("jobs/" + job.getProperty("count") + ".properties", job);
    }

    /** Brings a released or running job to where the clock says it is. */
    void advance(Properties job, long now) throws IOException {
        // A job moves on only when something reads it, so a job that nobody reads keeps its stored
        // status; in SAP the background scheduler runs released jobs whether or not anyone asks.
        if (!job.getProperty("status").matches("[SYR]")) return;
        long start = Long.parseLong(job.getProperty("start.ms"));
        if (now < start) {
            job.setProperty("status", "Y");
            return;
        }
        if (!job.getProperty("status").equals("R")) {
            job.setProperty("status", "R");
            job.setProperty("strtdate", SapSystem.date(start));
            job.setProperty("strttime", SapSystem.time(start));
            log(job, start, "00", "516", "S", "Job started");
        }
        Properties settings = sys.load("system.properties");
        int steps = Integer.parseInt(job.getProperty("steps"));
        long t = start;
        for (int step = 1; step <= steps; step++) {
            String program = job.getProperty("step." + step + ".program");
            String variant = job.getProperty("step." + step + ".variant", "");
            long end = t + 1000L * Integer.parseInt(settings.getProperty("program." + program + ".seconds", settings.getProperty("job.runtime.seconds", "5")));
            if (job.getProperty("step." + step + ".logged") == null) {
                log(job, t, "00", "550", "S", String.format("Step %03d started (program %s, variant %s, user ID %s)", step, program, variant, job.getProperty("step." + step + ".user")));
                job.setProperty("step." + step + ".logged", "X");
            }
            if (now < end) return;
            if (job.getProperty("step." + step + ".spool") == null) {
                if (program.contains("FAIL") || "A".equals(settings.getProperty("program." + program + ".result"))) {
                    log(job, end, "00", "554", "E", "Program " + program + " ended with error message: processing failed");
                    log(job, end, "00", "518", "A", "Job cancelled after system exception ERROR_MESSAGE");
                    end(job, end, "A");
                    return;
                }
                int spool = sys.next("next.spool", 20001);
                writeSpool(spool, job, step, t, end);
                job.setProperty("step." + step + ".spool", String.valueOf(spool));
                log(job, end, "SPOOL", "371", "S", "Spool request (number " + spool + ") created without immediate output");
            }
            t = end;
        }
        log(job, t, "00", "517", "S", "Job finished");
        end(job, t, "F");
    }

    private void end(Properties job, long ms, String status) {
        job.setProperty("status", status);
        job.setProperty("enddate", SapSystem.date(ms));
        job.setProperty("endtime", SapSystem.time(ms));
    }

    static void log(Properties job, long ms, String msgId, String msgNo, String type, String text) {
        int n = Integer.parseInt(job.getProperty("log.count", "0")) + 1;
        job.setProperty("log.count", String.valueOf(n));
        job.setProperty("log." + n, SapSystem.date(ms) + "|" + SapSystem.time(ms) + "|" + msgId + "|" + msgNo + "|" + type + "|" + text);
    }

    private void writeSpool(int spool, Properties job, int step, long from, long to) throws IOException {
        String program = job.getProperty("step." + step + ".program");
        StringBuilder text = new StringBuilder();
        text.append(String.format("%-40s %s%n", "List of program " + program, SapSystem.date(from) + " " + SapSystem.time(from)));
        text.append(String.format("Job %s %s, step %d, variant %s, user %s%n", job.getProperty("name"), job.getProperty("count"), step,
                job.getProperty("step." + step + ".variant", ""), job.getProperty("step." + step + ".user")));
        text.append("--------------------------------------------------------------\n");
        long seconds = (to - from) / 1000;
        for (int i = 1; i <= 5; i++) {
            text.append(String.format("Record %04d processed%n", i));
        }
        text.append(String.format("5 records processed in %d seconds, ended %s %s%n", seconds, SapSystem.date(to), SapSystem.time(to)));
        File f = new File(sys.dir, "spool/" + spool + ".txt");
        Files.createDirectories(f.getParentFile().toPath());
        Files.write(f.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
