package com.zaldetra.ctm.cmsap.exception;

/**
 * Specific exception that is thrown in case that the preview is requested but disabled.
 *
 */
public class PreviewIsDisabledException extends CmSapException
{

    public PreviewIsDisabledException()
    {
        // The fixed code 29 lets callers tell this case apart through getCode().
        super(29, "Preview is disabled.");
    }

}
