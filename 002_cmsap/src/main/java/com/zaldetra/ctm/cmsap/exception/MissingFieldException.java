package com.zaldetra.ctm.cmsap.exception;

/**
 * Specific exception that is thrown in case that one of the meta data fields is missing.
 * This is a runtime exception, thus there is no need define the throws clause.
 *
 */
public class MissingFieldException extends CmSapException
{
    ///////////////////// Constructors //////////////////////////////////////////////

    /**
     * The class constructor
     * @param fieldName The field name that is missing in the meta data.
     */
    public MissingFieldException(String fieldName)
    {
        // The code is always 1. For example, field "user" gives "<user> was not provided in
        // request."
        super(1,String.format("<%s> was not provided in request.", fieldName));
    }
}
