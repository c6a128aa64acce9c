// Part of the SAP system stand-in (not a real SAP system): writes its first state into an empty
// (or emptied) state folder: the system's identity, one user, background jobs in several states
// with job logs and spool lists, two factory calendars over two years, criteria profiles, two
// application servers with monitor values, and BW requests and process chain runs.
package com.zaldetra.ctm.standin.sap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

final class FirstState {
    private FirstState() {
    }

    static void create(File dir) throws IOException {
        Files.createDirectories(dir.toPath());
        for (String sub : new String[] {"jobs", "spool", "calendars", "profiles", "servers", "bw"}) {
            Path path = new File(dir, sub).toPath();
            if (Files.exists(path)) {
                try (Stream<Path> walk = Files.walk(path)) {
                    walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
        SapSystem sys = new SapSystem(dir, new Properties(), Map.of());
        sys.store("system.properties", props("host", "sapstandin", "sysnr", "00", "client", "001", "sid", "SDN",
                "job.runtime.seconds", "5", "program.ZSTANDIN_LONGRUN.seconds", "120",
                "monitor.set", "SAP CCMS Technical Expert Monitors", "monitor.name", "All Monitoring Contexts",
                "next.jobcount", "10000001", "next.spool", "20001", "next.profile", "3"));
        sys.store("users.properties", props("CTMUSER", "stubpass", "CTMUSER.DATFM", "1"));

        long now = System.currentTimeMillis();
        Jobs jobs = new Jobs(sys);
        job(sys, jobs, "00000001", "ZSTANDIN_FINISHED", now - 3_600_000, null, "ZSTANDIN_REPORT");
        job(sys, jobs, "00000002", "ZSTANDIN_ABORTED", now - 1_800_000, null, "ZSTANDIN_REPORT", "ZSTANDIN_FAIL");
        job(sys, jobs, "00000003", "ZSTANDIN_LONG", now, null, "ZSTANDIN_LONGRUN");
        job(sys, jobs, "00000004", "ZSTANDIN_SCHEDULED", 0, null, "ZSTANDIN_REPORT");
        job(sys, jobs, "00000005", "ZSTANDIN_PARENT", now - 600_000, null, "ZSTANDIN_REPORT");
        job(sys, jobs, "00000006", "ZSTANDIN_CHILD", now - 590_000, "00000005", "ZSTANDIN_REPORT");

        int year = LocalDate.now().getYear();
        for (int y = year; y <= year + 1; y++) {
            // Only fixed-date holidays are marked, on the same dates every year, so Easter and
            // other movable holidays, which SAP holiday calendars do carry, stay working days
            // here.
            calendar(sys, "01", y, "0101", "0501", "1003", "1225", "1226");
            calendar(sys, "US", y, "0101", "0704", "1225");
        }

        String criteria = "<profile><ProfileType>INTERCEPT</ProfileType><Description>%s</Description>"
                + "<criteria><client>001</client><jobname>%s</jobname><username>*</username></criteria></profile>";
        sys.store("profiles/INTERCEPT_1.properties", props("id", "1", "type", "INTERCEPT", "description", "Intercept Z jobs",
                "active", "X", "criteria", String.format(criteria, "Intercept Z jobs", "Z*")));
        sys.store("profiles/INTERCEPT_2.properties", props("id", "2", "type", "INTERCEPT", "description", "Intercept report jobs",
                "criteria", String.format(criteria, "Intercept report jobs", "REPORT*")));

        sys.store("servers/sapstandin_SDN_00.properties", props("btcwptotal", "10", "btcwpfree", "3",
                "cpu", "35", "cpu.threshold", "80", "memfree", "4096", "memfree.threshold", "1024"));
        sys.store("servers/sapstandin2_SDN_01.properties", props("btcwptotal", "8", "btcwpfree", "6",
                "cpu", "90", "cpu.threshold", "80", "memfree", "2048", "memfree.threshold", "1024"));

        sys.store("bw/requests/REQU_STANDIN_OK.properties", props("runtime.seconds", "10", "final.techstatus", "G", "final.qualstatus", "G"));
        sys.store("bw/requests/REQU_STANDIN_FAIL.properties", props("runtime.seconds", "10", "final.techstatus", "R", "final.qualstatus", "R"));
        sys.store("bw/chains/ZSTANDIN_CHAIN_LOG_OK.properties", props("runtime.seconds", "10", "final.status", "G"));
        sys.store("bw/chains/ZSTANDIN_CHAIN_LOG_FAIL.properties", props("runtime.seconds", "10", "final.status", "R"));
    }

    private static Properties props(String... pairs) {
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    /** A closed job, released at the given time (0: never), brought forward to now. */
    private static void job(SapSystem sys, Jobs jobs, String count, String name, long release, String parent, String... programs)
            throws IOException {
        Properties job = props("name", name, "count", count, "owner", "CTMUSER", "status", release == 0 ? "P" : "S",
                "closed", "X", "steps", String.valueOf(programs.length));
        for (int i = 0; i < programs.length; i++) {
            job.setProperty("step." + (i + 1) + ".program", programs[i]);
            job.setProperty("step." + (i + 1) + ".variant", "STANDARD");
            job.setProperty("step." + (i + 1) + ".user", "CTMUSER");
        }
        if (release != 0) job.setProperty("start.ms", String.valueOf(release));
        if (parent != null) job.setProperty("parent", parent);
        jobs.advance(job, System.currentTimeMillis());
        sys.store("jobs/" + count + ".properties", job);
    }

    /** Working days Monday to Friday, less the given holidays (MMDD). */
    private static void calendar(SapSystem sys, String ident, int year, String... holidays) throws IOException {
        Properties c = props("IDENT", ident, "JAHR", String.valueOf(year));
        for (int m = 1; m <= 12; m++) {
            StringBuilder days = new StringBuilder();
            for (LocalDate d = LocalDate.of(year, m, 1); d.getMonthValue() == m; d = d.plusDays(1)) {
                boolean weekend = d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
                boolean holiday = java.util.Arrays.asList(holidays).contains(String.format("%02d%02d", m, d.getDayOfMonth()));
                days.append(weekend || holiday ? '0' : '1');
            }
            c.setProperty(String.format("MON%02d", m), days.toString());
        }
        sys.store("calendars/" + ident + "_" + year + ".properties", c);
    }
}
