/*
 * Returns one block of the job's sysout file as text: up to SYSOUT_BLOCK_SIZE bytes starting at
 * byte SYSOUT_OFFSET, decoded as UTF-8 with every statement marker removed. A missing file becomes
 * a CmSapException, with its own message when the read started at offset 0. An empty string is
 * returned when nothing is read.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.get;

import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.BaseSysoutCommand;
import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Command for SAP Agent sysout processing..
 * 
 */

@CommandAnnotation(action = SysoutGetCommand.Action)
public class SysoutGetCommand extends BaseSysoutCommand implements
        SysoutGetRequestField {
    public static final String Action = "SYSOUT_GET";

    /**
     * Constructor for SAP sysout command
     * 
     * @param context
     */
    public SysoutGetCommand(Map<RequestServices, Object> context) {
        super(context);
    }

    /**
     * Call for the sysout command
     */
    @Override
    public String call() throws Exception {
        String responseStr = "";

        Properties requestDsect = this.getRequestDsect();
        String offsetStr = requestDsect.getProperty(SysoutOffset);
        String sizeStr = requestDsect.getProperty(SysoutBlockSize);

        File sysoutFile = this.getSysoutFile();

        // Missing or non-numeric offset or size values throw NumberFormatException out of call().
        long offsetLong = Long.parseLong(offsetStr);
        int sizeInt = Integer.parseInt(sizeStr);

        InputStream in = null;

        try {
            in = new FileInputStream(sysoutFile);
            // The buffer size caps how many bytes one request returns.
            byte[] buf = new byte[sizeInt];

            try {
                in.skip(offsetLong);
                int len = in.read(buf);
                // At end of file read returns -1, so responseStr stays empty and the caller gets
                // "".
                if (len > 0) {
                    responseStr = new String(buf, 0, len, "UTF-8");
                    
                    // Hide ctm sysout statement marker
                    responseStr = responseStr.replace(SysoutStmtIndicator, "");
                }
            } catch (IndexOutOfBoundsException ibe) {
                // end of data
                Tracer.info("End of sysout reached");
            } catch (Exception e) {
                // The stream is closed before rethrowing so other read failures do not leave the
                // file open.
                in.close();
                throw e;
            }
            in.close();
        } catch (FileNotFoundException e) {
            // At offset 0 a missing file means no sysout was written for the job; at a later
            // offset the original exception is wrapped instead.
            if (offsetLong == 0) {
                throw new CmSapException(
                        "Sysout file was not generated for this job");
            } else {
                throw new CmSapException(e);
            }
        }

        return responseStr;
    }

}
