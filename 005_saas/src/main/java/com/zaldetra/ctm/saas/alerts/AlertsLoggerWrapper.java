package com.zaldetra.ctm.saas.alerts;

import com.zaldetra.ctm.saas.SaasConfigProperties;

import java.io.Serializable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.message.MessageFactory;
import org.apache.logging.log4j.spi.AbstractLogger;
import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;

/**
 * Facade over the ALERTS_LOGGER logger with syslog-style levels emerg to debug. Each call turns
 * the id into a marker and the text plus key-value pairs into an AlertMessage.
 */
public final class AlertsLoggerWrapper implements Serializable {
    private static final long serialVersionUID = 5219762834574221L;

    private final ExtendedLoggerWrapper logger;
    /**
     * Passed on every call so Log4j reports the caller of these methods as the source location,
     * not this wrapper. Levels below are registered by name on Log4j's scale, where a lower number
     * means more severe and 0 is OFF: emerg as FATAL, err as ERROR, warning as WARN, info as INFO,
     * debug as DEBUG, and the others between them.
     */
    private static final String FQCN = AlertsLoggerWrapper.class.getName();

    /**
     * System is unusable
     */
    private static final Level emerg = Level.forName("emerg", 100);

    /**
     * Action must be taken immediately
     */
    private static final Level alert = Level.forName("alert", 125);

    /**
     * Critical conditions
     */
    private static final Level crit = Level.forName("crit", 150);

    /**
     * Error conditions
     */
    private static final Level err = Level.forName("err", 200);

    /**
     * Warning conditions
     */
    private static final Level warning = Level.forName("warning", 300);

    /**
     * Normal but significant condition
     */
    private static final Level notice = Level.forName("notice", 350);

    /**
     * Informational
     */
    private static final Level info = Level.forName("info", 400);

    /**
     * Debug-level messages
     */
    private static final Level debug = Level.forName("debug", 500);

    /**
     * The cast requires a Log4j AbstractLogger; any other Logger implementation throws
     * ClassCastException. Name and message factory are kept from the wrapped logger.
     */
    private AlertsLoggerWrapper(Logger logger) {
        // create a wrapper around the specified logger
        this.logger = new ExtendedLoggerWrapper((AbstractLogger) logger, logger.getName(),
            logger.getMessageFactory());
    }

    /**
     * Log the message at the Emergency level.
     * @param id unique identifier of the event
     * @param formattedMessage the formatted message
     * @param optionalKeyValuePairs key-value pairs appended to the message
     */
    public void emerg(final String id, final String formattedMessage, final String ...optionalKeyValuePairs) {
        // Markers are looked up by name, so the same id always maps to the same marker, which
        // filters and layouts can match on.
        final Marker marker = MarkerManager.getMarker(id);
        AlertMessage msg = new AlertMessage(formattedMessage, optionalKeyValuePairs);
        // The AlertMessage is built even when the level is disabled; logIfEnabled only decides
        // whether it is logged. The null cast picks the overload taking a Throwable.
        logger.logIfEnabled(FQCN, emerg, marker, msg, (Throwable) null);
    }

    /**
     * Log the message at the Emergency level.
     * @param marker marker to log
     * @param formattedMessage the formatted message
     * @param optionalKeyValuePairs key-value pairs appended to the message
     */
    public void emerg(final Marker marker, final String formattedMessage, final String ...optionalKeyValuePairs) {
        // Only the emergency level has this overload, for callers that already hold a marker,
        // possibly one with parents.
        AlertMessage msg = new AlertMessage(formattedMessage, optionalKeyValuePairs);
        logger.logIfEnabled(FQCN, emerg, marker, msg, (Throwable) null);
    }

    /**
     * Log the message at the Alert level.
     * @param id unique identifier of the event
     * @param formattedMessage the formatted message
     * @param optionalKeyValuePairs key-value pairs appended to the message
     */
    public void alert(final String id, final String formattedMessage, final String ...optionalKeyValuePairs) {
        final Marker marker = MarkerManager.getMarker(id);
        AlertMessage msg = new AlertMessage(formattedMessage, optionalKeyValuePairs);
        // The level methods differ only in the Level passed here; the steps are otherwise the same
        // as for emerg.
        logger.logIfEnabled(FQCN, alert, marker, msg, (Throwable) null);
    }

    /**
     * Log the message at the Critical level.
     * @param id unique identifier of the event
     * @param formattedMessage the formatted message
     * @param optionalKeyValuePairs key-value pairs appended to the message
     */
    public void crit(final String id, final String formattedMessage, final String ...optionalKeyValuePairs) {
        final Marker marker = MarkerManager.getMarker(id);
        AlertMessage msg = new AlertMessage(formattedMessage, optionalKeyValuePairs);
        logger.logIfEnabled(FQCN, crit, marker, msg, (Throwable) null);
    }

    /**
     * Log the message at the Error level.
     * @param id unique identifier of the event
     * @param formattedMessage the formatted message
     * @param optionalKeyValuePairs key-value pairs appended to the message
     */
    public void err(final String id, final String formattedMessage, final String ...optionalKeyValuePairs) {
        final Marker marker = MarkerManager.getMarker(id);
        AlertMessage msg = new AlertMessage(formattedMessage, optionalKeyValuePairs);
        logger.logIfEnabled(FQCN, err, marker, msg, (Throwable) null);
    }

    /**
     * Log the message at the Warning level.
     * @param id unique identifier of the event
     * @param formattedMessage the formatted message
     * @param optionalKeyValuePairs key-value pairs appended to the message
     */
    public void warning(final String id, final String formattedMessage, final String ...optionalKeyValuePairs) {
        final Marker marker = MarkerManager.getMarker(id);
        AlertMessage msg = new AlertMessage(formattedMessage, optionalKeyValuePairs);
        logger.logIfEnabled(FQCN, warning, marker, msg, (Throwable) null);
    }

    /**
     * Log the message at the Notice level.
     * @param id unique identifier of the event
     * @param formattedMessage the formatted message
     * @param optionalKeyValuePairs key-value pairs appended to the message
     */
    public void notice(final String id, final String formattedMessage, final String ...optionalKeyValuePairs) {
        final Marker marker = MarkerManager.getMarker(id);
        AlertMessage msg = new AlertMessage(formattedMessage, optionalKeyValuePairs);
        logger.logIfEnabled(FQCN, notice, marker, msg, (Throwable) null);
    }

    /**
     * Log the message at the Informational level.
     * @param id unique identifier of the event
     * @param formattedMessage the formatted message
     * @param optionalKeyValuePairs key-value pairs appended to the message
     */
    public void info(final String id, final String formattedMessage, final String ...optionalKeyValuePairs) {
        final Marker marker = MarkerManager.getMarker(id);
        AlertMessage msg = new AlertMessage(formattedMessage, optionalKeyValuePairs);
        logger.logIfEnabled(FQCN, info, marker, msg, (Throwable) null);
    }

    /**
     * Log the message at the Debug level.
     * @param id unique identifier of the event
     * @param formattedMessage the formatted message
     * @param optionalKeyValuePairs key-value pairs appended to the message
     */
    public void debug(final String id, final String formattedMessage, final String ...optionalKeyValuePairs) {
        final Marker marker = MarkerManager.getMarker(id);
        AlertMessage msg = new AlertMessage(formattedMessage, optionalKeyValuePairs);
        logger.logIfEnabled(FQCN, debug, marker, msg, (Throwable) null);
    }

    /**
     * Retrieves the Alerts Logger instance.  The Logger will be created if it does not
     * exist.
     * @return The Alerts Logger instance.
     */
    public static AlertsLoggerWrapper create() {
        // LogManager returns the same logger for the same name, so every wrapper shares one
        // ALERTS_LOGGER; each call still creates a new wrapper object.
        final Logger wrapped = LogManager.getLogger(SaasConfigProperties.ALERTS_LOGGER_NAME);
        return new AlertsLoggerWrapper(wrapped);
    }

    /**
     * Retrieves the Alerts Logger instance.  The Logger will be created if it does not exist.
     * @param messageFactory {@code MessageFactory} to use to construct new messages
     * @return The Alerts Logger instance.
     */
    public static AlertsLoggerWrapper create(final MessageFactory messageFactory) {
        // The factory decides how each AlertMessage is turned into a Log4j Message; the stock
        // factories render it through toString().
        final Logger wrapped = LogManager.getLogger(SaasConfigProperties.ALERTS_LOGGER_NAME, messageFactory);
        return new AlertsLoggerWrapper(wrapped);
    }

}
