/*
 * Adapts the Invoker interface to a CommandManager: the message bytes go to
 * commandManager.execute, and the returned string comes back encoded as UTF-8. setCommandManager
 * must be called before invoke; without it, invoke ends in the NullPointerException branch and
 * returns the fallback array.
 */
package com.zaldetra.ctm.cmsap.invoker;

import com.zaldetra.ctm.cmsap.domain.command.CommandManager;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.UnsupportedEncodingException;

public class InvokerImpl implements Invoker
{
    private CommandManager commandManager;

    public void setCommandManager(CommandManager commandManager)
    {
        this.commandManager = commandManager;
    }

    @Override
    public byte[] invoke(byte[] message)
    {
        if (message == null)
        {
            Tracer.error("Intercepted null message");
            return null;
        }
        if (message.length == 0)
        {
            Tracer.error("Intercepted empty message");
            return null;
        }
        // Returned when execute or encoding fails: a one-byte array holding zero, unlike the null
        // returned for null or empty input. A null answer also raises a NullPointerException,
        // which is logged at debug level only.
        byte[] result = new byte[1];
        try
        {
            String answ = commandManager.execute(message);
            Tracer.debug("<<<<" + answ);
            result = answ.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            Tracer.warn(ex.getMessage());
        }
        catch (NullPointerException ex)
        {
            Tracer.debug("NullPointer exception caught: " + ex.getMessage());
        }
        catch (Throwable trw)
        {
            Tracer.error("Failed: ",trw);
            Tracer.error("Return empty answer!");
        }
        return result;
    }

}
