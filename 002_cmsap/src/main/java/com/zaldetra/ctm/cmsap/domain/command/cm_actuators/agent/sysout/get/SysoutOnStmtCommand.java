/*
 * Reads, from the job's sysout file at a given byte offset, an ONSTMT text and an ONCODE text and
 * returns both with the offset for the next read. Statement text is framed by SysoutStmtIndicator:
 * when the data at the offset starts with the marker, the text up to the next marker becomes
 * ONSTMT and the text after it, up to another marker or codeSize characters, becomes ONCODE;
 * otherwise only ONCODE is collected. Data is read in blocks of stmtSize bytes, and lastReadMark
 * is moved back over any text read but not used, so the next request resumes at that text or at
 * the next marker.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.get;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.BaseSysoutCommand;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Command for the SAP agent sysout processing
 * 
 */

@CommandAnnotation(action = SysoutOnStmtCommand.Action)
public class SysoutOnStmtCommand extends BaseSysoutCommand implements
        SysoutGetRequestField {
    public static final String Action = "SYSOUT_ONSTMT";
    /**
     * Request property giving the longest ONSTMT text kept; it also sets the read block size.
     */
    private static final String SysoutStmtSize = "SYSOUT_STMT_SIZE";
    private static final String OnStmtAttr = "ONSTMT";        
    private static final String OnCodeAttr = "ONCODE";

    /**
     * Constructor for SYSOUT command
     * 
     * @param context
     */
    public SysoutOnStmtCommand(Map<RequestServices, Object> context) {
        super(context);    
    }

    /**
     * Function for reading the OnStmt and OnCode information from SAP sysout
     */
    @Override
    public String call() throws Exception {
        String lineStr = "";
        String onStmt = "";
        String onCode = "";

        Properties requestDsect = this.getRequestDsect();
        String offsetStr = requestDsect.getProperty(SysoutOffset);
        String stmtSizeStr = requestDsect.getProperty(SysoutStmtSize);
        String codeSizeStr = requestDsect.getProperty(SysoutBlockSize);

        File sysoutFile = this.getSysoutFile();

        // All three values must be numeric; a missing or bad one throws NumberFormatException.
        long offset = Long.parseLong(offsetStr);
        int stmtSize = Integer.parseInt(stmtSizeStr);
        int codeSize = Integer.parseInt(codeSizeStr);
        // Grows by each block read and shrinks by the unused tail of the last block; it is
        // returned as SYSOUT_OFFSET.
        long lastReadMark = offset;

        InputStream in = null;
        int len = 0;

        try {
            in = new FileInputStream(sysoutFile);
            byte[] buf = new byte[stmtSize];

            try {
                in.skip(offset);
                len = in.read(buf);
                if (len > 0) {
                    lastReadMark += len;
                    
                    // Decoded with the platform default charset, and every length adjustment below
                    // counts characters of these strings.
                    lineStr = new String(buf, 0, len);
                    
                    if (lineStr.startsWith(SysoutStmtIndicator)) {

                        int pos = 0;
                        // The leading marker is dropped so the statement text starts right after
                        // it.
                        lineStr = lineStr.substring(SysoutStmtIndicator.length());
                        
                        // While the current block has no closing marker, it is added to onStmt up
                        // to stmtSize characters; for example with stmtSize 10 and onStmt at 8,
                        // only 2 characters of the block are kept.
                        while ((pos = lineStr.indexOf(SysoutStmtIndicator)) < 0) {
                            if (onStmt.length() + lineStr.length() <= stmtSize) {
                                onStmt = onStmt.concat(lineStr);
                            } else if (stmtSize - onStmt.length() > 0) {
                                onStmt = onStmt.concat(lineStr.substring(0, stmtSize - onStmt.length()));
                            }
                            len = in.read(buf);
                            if (len > 0) {
                                lineStr = new String(buf, 0, len);
                                lastReadMark += len;
                            }
                            // End of file before a closing marker: pos stays negative, so no
                            // ONCODE is collected.
                            if (len <= 0) {
                                break;
                            }
                        }
                        if (pos >= 0) {
                            
                            // get whole ONSTMT
                            if (onStmt.length() + pos + 1 <= stmtSize) {
                                // Text before the closing marker completes ONSTMT, again cut to
                                // fit stmtSize.
                                onStmt = onStmt.concat(lineStr.substring(0, pos));
                            } else if (stmtSize - onStmt.length() > 0) {
                                onStmt = onStmt.concat(lineStr.substring(0, stmtSize - onStmt.length()));
                            }
                            
                            // set the rest of line
                            lineStr = lineStr.substring(pos + SysoutStmtIndicator.length());
                            // The text after the closing marker starts the ONCODE part, and len
                            // now counts its characters.
                            len = lineStr.length();
                            
                            // Collection stops once onCode holds codeSize characters or when a
                            // marker or end of file is met.
                            while (onCode.length() < codeSize) {
                                if (len > 0) {
                                    if ((pos = lineStr.indexOf(SysoutStmtIndicator)) >= 0) {
                                        if (onCode.length() + pos <= codeSize) {    
                                            onCode = onCode.concat(lineStr.substring(0, pos));
                                            // Moving the mark back over the characters from the
                                            // marker on makes the next request start at that
                                            // marker; for a 20-character block with the marker at
                                            // 4, 4 characters are taken and the mark moves back
                                            // 16.
                                            lastReadMark -= lineStr.length() - pos;
                                        } else if (codeSize - onCode.length() > 0) {
                                            lastReadMark -= lineStr.length() - (codeSize - onCode.length());
                                            onCode = onCode.concat(lineStr.substring(0, codeSize - onCode.length()));
                                        } else {
                                            lastReadMark -= lineStr.length();
                                        }
                                        break;
                                    } else if (onCode.length() + len <= codeSize) {
                                        onCode = onCode.concat(lineStr);
                                        len = in.read(buf);
                                        if (len > 0) {
                                            lineStr = new String(buf, 0, len);
                                            lastReadMark += len;
                                        }
                                    } else if (codeSize - onCode.length() > 0) {
                                        // Only the remaining room is taken and the mark moves back
                                        // over the rest; with codeSize 8, onCode at 5 and a
                                        // 10-character block, 3 are taken and the mark moves back
                                        // 7.
                                        lastReadMark -= lineStr.length() - (codeSize - onCode.length());
                                        onCode = onCode.concat(lineStr.substring(0, codeSize - onCode.length()));
                                        break;
                                    } else {
                                        lastReadMark -= lineStr.length();
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    } else {
                        // Data not starting with a marker is all ONCODE text, gathered by the same
                        // rules as after a statement.
                        do {
                            int pos = lineStr.indexOf(SysoutStmtIndicator);
                            if (pos >= 0) {
                                // The mark first moves back to the marker; if the text before it
                                // is also cut, it moves back further, so with codeSize 5, a
                                // 12-character block and the marker at 8 it moves back 4 and then
                                // 3.
                                lastReadMark -= lineStr.length() - pos;
                                if (onCode.length() + pos <= codeSize) {    
                                    onCode = onCode.concat(lineStr.substring(0, pos));
                                } else if (codeSize - onCode.length() > 0) {
                                    lastReadMark -= pos - (codeSize - onCode.length());
                                    onCode = onCode.concat(lineStr.substring(0, codeSize - onCode.length()));
                                } else {
                                    // With no room left the mark returns to the start of this
                                    // block's text.
                                    lastReadMark -= pos;
                                }
                                break;
                            } else if (onCode.length() + len <= codeSize) {
                                onCode = onCode.concat(lineStr);
                                len = in.read(buf);
                                if (len > 0) {
                                    lineStr = new String(buf, 0, len);
                                    lastReadMark += len;
                                }
                            } else if (codeSize - onCode.length() > 0) {
                                lastReadMark -= lineStr.length() - (codeSize - onCode.length());
                                onCode = onCode.concat(lineStr.substring(0, codeSize - onCode.length()));
                                break;
                            } else {
                                // No room left and no marker: the whole block is left unread.
                                lastReadMark -= lineStr.length();
                                break;
                            }
                        } while (len > 0); 
                    }
                }
            } catch (IndexOutOfBoundsException ibe) {
                // end of data
                Tracer.info("End of sysout reached");
            } catch (Exception e) {
                // Closed and logged before rethrowing so a read failure does not leave the file
                // open.
                in.close();
                Tracer.info(e.getMessage());
                throw e;
            }
            in.close();
        } catch (FileNotFoundException e) {
            // A missing file is only logged; len is then 0, so the check below returns an empty
            // string.
            Tracer.info(e.getMessage());
        }
        // An empty reply means nothing was found and the last read returned no data.
        if (onStmt.length() == 0 && onCode.length() == 0 && len <= 0) {
            return "";
        }

        List<Object> attrList = new ArrayList<>();
        JAXBElement<String> element = new JAXBElement<>(new QName(OnStmtAttr),
                String.class, onStmt);
        attrList.add(element);
        element = new JAXBElement<>(new QName(OnCodeAttr), String.class, onCode);
        attrList.add(element);
        // The caller sends this offset back as SYSOUT_OFFSET to continue from where this request
        // stopped.
        element = new JAXBElement<>(new QName(SysoutOffset), String.class,
                String.valueOf(lastReadMark));
        attrList.add(element);

        ECSCM response = this.createNewResponse();
        response.getBODY().getAny().addAll(attrList);

        return getResponseMarshaller().marshalResponse(response);
    }

}
