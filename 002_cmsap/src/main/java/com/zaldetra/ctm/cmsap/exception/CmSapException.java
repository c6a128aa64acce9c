package com.zaldetra.ctm.cmsap.exception;

import com.zaldetra.ctm.cmsap.data.CMErrorType;
import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.BAPIRequestField;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.JobRequestField;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.FileNotFoundException;
import java.util.Objects;

/**
 * CmSapException defines the error codes for the SAP_Plugin.
 * This is extended RuntimeException class and can be thrown from any depth without a throws declaration.
 * You can provide an error code and error description in any level inside the program and it will be returned
 * with the format: SAP_Plugin: %04d = Description
 *
 * When wrapping a cause without an explicit code, the code is:
 * 1 = General error (default)
 * 2 = The cause is itself a CmSapException
 * 3 = The cause is a FileNotFoundException
 * 4 = The cause is a NullPointerException
 */
public class CmSapException extends RuntimeException
{
    ///////////////////// Data members //////////////////////////////////////////////

    // The code of the exception error. 1 is the default.
    private int _code = 1;

    /**
     * The decorated form puts the code on its own line after two blank lines. %04d pads the code
     * to four digits, so code 5 with "x" gives "0005 = x".
     */
    private final static String DECORATED_ERR_FORMAT = "\r\n\r\nSAP_Plugin:\r\n%04d = %s";
    private final static String ONE_LINER_ERR_FORMAT = "SAP_Plugin: %04d = %s";

    private final static String TIMEOUTEXCEPTION = "java.util.concurrent.TimeoutException";
    /**
     * These package names are read from classes, so renaming those packages keeps the stack-frame
     * match in getMessage working.
     */
    private final static String FORM_PACKAGE_NAME = BAPIRequestField.class.getPackage().getName();
    private final static String JOB_PACKAGE_NAME = JobRequestField.class.getPackage().getName();


    ///////////////////// Constructors //////////////////////////////////////////////

    /**
     * Constructs a new exception with {@code null} as its detail message. The cause
     * is not initialized, and may subsequently be initialized by a call to
     * {@link #initCause}.
     */
    public CmSapException()
    {
    }

    /**
     * Constructs a new exception with the specified detail message. The
     * cause is not initialized, and may subsequently be initialized by
     * a call to {@link #initCause}.
     *
     * @param message the detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
     */
    public CmSapException(String message)
    {
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause, the code stays the default.
     *
     * <p>  Note that the detail message associated with {@code cause} is
     * <i>not</i> automatically incorporated into this exception's detail
     * message.
     *
     * @param message the detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause   the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).  (A <tt>null</tt> value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public CmSapException(String message, Throwable cause)
    {
        super(message, cause);

    }

    /**
     * Constructs a new runtime exception with the specified cause and a
     * detail message of <tt>(cause==null ? null : cause.toString())</tt>
     * (which typically contains the class and detail message of <tt>cause</tt>).
     * This constructor is useful for runtime exceptions
     * that are little more than wrappers for other throwables. The code is set
     * according to the type of the cause: <b>2</b> for a CmSapException, <b>3</b> for a
     * FileNotFoundException, <b>4</b> for a NullPointerException.
     *
     * @param cause the cause (which is saved for later retrieval by the
     *              {@link #getCause()} method).  (A <tt>null</tt> value is
     *              permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public CmSapException(Throwable cause)
    {
        super(cause);

        // The checks run in order and the first match wins. Any other cause, including null, keeps
        // the default code 1.
        if (cause instanceof CmSapException)
            _code = 2;
        else if (cause instanceof FileNotFoundException)
            _code = 3;
        else if (cause instanceof NullPointerException)
            _code = 4;
    }

    /**
     * Constructor with an additional code.
     *
     * @param code the details error code.
     */
    public CmSapException(int code)
    {
        _code = code;
    }

    /**
     * Constructor with an additional code and message.
     *
     * @param code    the details error code.
     * @param message the detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
     */
    public CmSapException(int code, String message)
    {
        super(message);
        _code = code;
    }

    /**
     * Constructs a new exception with the specified code, detail message and cause.
     * Note that the detail message associated with {@code cause} is
     * <i>not</i> automatically incorporated into this exception's detail message.
     *
     * @param code    the details error code.
     * @param message the detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause   the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).  (A <tt>null</tt> value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public CmSapException(int code, String message, Throwable cause)
    {
        super(message, cause);
        _code = code;
    }

    /**
     * Constructs a new runtime exception with the specified code and cause.
     *
     * @param code  the details error code.
     * @param cause the cause (which is saved for later retrieval by the
     *              {@link #getCause()} method).  (A <tt>null</tt> value is
     *              permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public CmSapException(int code, Throwable cause)
    {
        super(cause);
        _code = code;
    }

    ///////////////////// Methods ///////////////////////////////////////////////////

    /**
     * Get the error code.
     * @return The code.
     */
    public int getCode()
    {
        return _code;
    }

    @Override
    public String getMessage()
    {
        String format = ONE_LINER_ERR_FORMAT;
        // Without a cause the detail message comes back as given: no prefix and no code.
        if (getCause() != null)
        {
            // Throwable(cause) sets the detail to "<cause class name>: <cause message>".
            // getClass().toString() is "class <name>", so removing "class " leaves the name to
            // strip.
            String classToRemove;
            if (getCause().getClass() != null)
                classToRemove = getCause().getClass().toString().replace("class ", "");
            else
                classToRemove = getCause().toString().replace("class ", "");

            // For example, "java.io.FileNotFoundException: a.txt" becomes "a.txt". Text given with
            // an explicit message is kept unless it holds that exact prefix.
            String message = super.getMessage().replace(classToRemove + ": ", "");
            // Any message that mentions TimeoutException is replaced whole, so its details are
            // dropped.
            if (message.contains(TIMEOUTEXCEPTION))
            {
                message = "A timeout has occurred.";
            }
            // The frames where this exception was created choose the layout. The first frame from
            // the job or form package wins, and with neither the one-liner is used.
            StackTraceElement[] traceList = getStackTrace();
            for (StackTraceElement element : traceList)
            {
                String elementClassName = element.getClassName();
                if (elementClassName.startsWith(JOB_PACKAGE_NAME))
                {
                    format = ONE_LINER_ERR_FORMAT;
                    // Runs of whitespace, line breaks included, collapse to one space, so job
                    // output stays on a single line.
                    message = message.replaceAll("[\\s]+", " ");
                    Tracer.warn("this is the emessage: '"+ message +"'");
                    break;
                }
                else if (elementClassName.startsWith(FORM_PACKAGE_NAME))
                {
                    format = DECORATED_ERR_FORMAT;
                    break;
                }
            }
            return String.format(format,getCode(), message);
        }
        else
            return super.getMessage();
    }

    /**
     * Wraps the code and a cleaned-up formatted message into a response node.
     */
    public ECSCM getErrorResponse()
    {
        ECSCM errorResponse = new ECSCM();
        CMErrorType errorNode = new CMErrorType();
        errorNode.setCode(getCode());
        // Characters outside the listed set are replaced with spaces, including the CR/LF of the
        // decorated format. The length of the message is unchanged.
        errorNode.setMessage(Objects.toString(getMessage(), "").replaceAll("[^a-zA-Z0-9\\+=/,\\.\\?:;\\[\\]()\\-_!@#\\$%\\^&\\*{}]", " "));
        errorResponse.setCMError(errorNode);
        return errorResponse;
    }
}
