/*
 * A Log4j rolling trigger that rolls over once the line count kept by an EventsRollingFileManager
 * reaches a limit. The limit comes from the "lines" attribute and defaults to 1000. When it
 * triggers, the policy resets the manager's count and refreshes its pattern processor's time.
 */
package com.zaldetra.ctm.saas.log4j.plugins;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.rolling.AbstractTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.util.Integers;

@Plugin(name = "LinesBasedTriggeringPolicy", category = "Core", printObject = true)
public class LinesBasedTriggeringPolicy extends AbstractTriggeringPolicy {
    private static final int MAX_FILE_LINES = 1000;

    /**
     * Both constructors overwrite this initial 1.
     */
    private int maxFileLines = 1;

    private EventsRollingFileManager manager;

    protected LinesBasedTriggeringPolicy() {
        maxFileLines = MAX_FILE_LINES;
    }

    protected LinesBasedTriggeringPolicy(int maxFileLines) {
        this.maxFileLines = maxFileLines;
    }

    public int getMaxFileLines() {
        return maxFileLines;
    }

    @Override
    public void initialize(RollingFileManager rollingFileManager) {
        // The cast means this policy only works in an appender whose manager is an
        // EventsRollingFileManager; any other manager type throws ClassCastException here.
        this.manager = (EventsRollingFileManager) rollingFileManager;
    }

    @Override
    public boolean isTriggeringEvent(LogEvent logEvent) {
        // With a limit of 1000, the first event checked once the count is 1000 or more triggers
        // the roll.
        boolean result = manager.getNumberOfFileLines() >= maxFileLines;
        if (result) {
            // Resetting here lets the next file count from zero; without it, every later event
            // would trigger again.
            manager.resetNumberOfLines();
            manager.getPatternProcessor().updateTime();
        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LinesBasedTriggeringPolicy");
        sb.append("(size=").append(maxFileLines).append(')');
        return sb.toString();
    }

    @PluginFactory
    public static LinesBasedTriggeringPolicy createPolicy(
            @PluginAttribute("lines") final String lines) {
        // A null attribute gives 1000, and lines="500" gives 500.
        final int maxLines = lines == null ? MAX_FILE_LINES : Integers.parseInt(lines,
                MAX_FILE_LINES);

        return new LinesBasedTriggeringPolicy(maxLines);
    }
}
