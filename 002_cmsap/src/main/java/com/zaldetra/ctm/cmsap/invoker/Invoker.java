package com.zaldetra.ctm.cmsap.invoker;

/**
 * Invoke messages.
 */
public interface Invoker {

    /**
     * Invokes messages from Clients.
     * @param  message Message to invoke.
     * @return Response, or null for a null or empty message.
     */
    byte[] invoke(byte[] message);

}
