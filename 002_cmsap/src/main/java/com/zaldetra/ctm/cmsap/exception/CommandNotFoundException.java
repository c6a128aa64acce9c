package com.zaldetra.ctm.cmsap.exception;

import java.util.Properties;

/**
 * Thrown in case that a matching command could not be found based on the action.
 * This is a runtime exception, thus there is no need define the throws clause.
 *
 */
public class CommandNotFoundException extends RuntimeException
{
    ////////////////////// Data members /////////////////////////////////////////////

    private String _message;

    ///////////////////// Constructors //////////////////////////////////////////////

    /**
     * The class constructor.
     * @param action The requested action.
     */
    public CommandNotFoundException(String action)
    {
        // Compose the message and save it.
        _message = String.format("Command matching action <%s> could not be found", action);
    }

    /**
     * The class constructor.
     * @param action The requested action.
     * @param dsect properties.
     */
    public CommandNotFoundException(String action, Properties dsect)
    {
        // Compose the message and save it.
        _message = String.format("Command matching action <%s> and the following DSECT could not be found:\n%s", action, dsect);
    }
    ///////////////////// Methods ///////////////////////////////////////////////////

    @Override
    public String getMessage()
    {
        // The message is built once in the constructor and never passed to super. A null action
        // prints "null", and the DSECT prints in Properties form, e.g. "{a=1}".
        return _message;
    }
}
