/*
 * Downloads a job's spool as a PDF from SAP and reports the outcome as XML. It connects through
 * the account wrapper, calls BAPI_XBP_GET_SPOOL_AS_PDF, and disconnects before reading the
 * function's export values. When the data comes back compressed, it writes the bytes to a zip and
 * extracts the entries beside it. The last extracted file is renamed from the job, spool and
 * sysout names. In default-path mode, the new PDF's relative path is also appended to a per-order
 * list under TEMP. The REQUEST_RESULT element holds "OK" or a message.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.agent.sysout.get;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

@CommandAnnotation(action = GetSpoolAsPdfCommand.Action)
public class GetSpoolAsPdfCommand extends BaseCMCommand {
	static final public String Action = "CTMSAP_GET_SPOOL_AS_PDF";

	private static final String REQUEST_RESULT = "REQUEST_RESULT";
		
	public GetSpoolAsPdfCommand(Map<RequestServices, Object> context)
			throws Exception {
		super(context);
	}

	@Override
	public String toString() {
		return "Get Job Spool As PDF";
	}
	
	public String call() throws Exception 
	{
		Tracer.info("Starting: CTMSAP_GET_SPOOL_AS_PDF");
	
		String res = "OK";
		String errMsg = "";
		
		// The SAP account is named by the request header's DESTINATION.
		String account = getRequestContext().getRequestHeader().getDESTINATION();
		AccountWrapper wrapper = getAccountManager().getAccountWrapper(account);
		
		String jobCount = getRequestDsect().getProperty("JOB_COUNT");
		String jobName = getRequestDsect().getProperty("JOB_NAME");	
		String sysoutName = getRequestDsect().getProperty("SYSOUT_NAME");
		String spoolId = getRequestDsect().getProperty("SPOOL_ID");
		String spoolDefaultPath = getRequestDsect().getProperty("USE_DEFAULT_SPOOL_PATH");
		
		// Order and run numbers default to "" and are passed to every BAPIHelper call.
		String orderno = getRequestDsect().getProperty("orderno", "");
		String runno = getRequestDsect().getProperty("runno", "");
		
		Tracer.info("JOB_COUNT: " + jobCount);
		Tracer.info("JOB_NAME: " + jobName);		
		Tracer.info("SYSOUT_NAME: " + sysoutName);
		Tracer.info("SPOOL_ID: " + spoolId);
		Tracer.info("USE_DEFAULT_SPOOL_PATH: " + spoolDefaultPath);
		
		LiveConnection liveConnection = null;
		
		JCoFunction function;
		try 
		{
			liveConnection = wrapper.connect();
			
			
			function = BAPIHelper.getFunction(liveConnection.getDestination(),"BAPI_XBP_GET_SPOOL_AS_PDF", orderno, runno);
			
			function.getImportParameterList().setValue("I_EXTERNAL_USER_NAME", wrapper.getAccount().getSAPR3USER());
			function.getImportParameterList().setValue("I_SPOOLID", spoolId);
			BAPIHelper.callBAPI(liveConnection.getDestination(), function, orderno, runno);
		}
		finally
		{
			// Disconnects even when the BAPI call fails; liveConnection is still null here if
			// connect threw.
			wrapper.disconnect(liveConnection);
			liveConnection = null;
		}

		// Export values are read from the function object after the connection is released.
		InputStream data = function.getExportParameterList().getBinaryStream ("E_PDF");
		String compress = function.getExportParameterList().getString("E_COMPRESSED");
		
		Tracer.info("compress = " + compress);
		// Any value other than "X" (case-insensitive) skips the download, and the message becomes
		// the result.
		if (compress.compareToIgnoreCase ("X") != 0){
			res = "PDF will not be downloaded as it is not in comressed mode.";
		}
		else
		{
			int dotPos = sysoutName.lastIndexOf(".");
			String sysoutNameNoExt;
			if (dotPos == -1)
				sysoutNameNoExt = sysoutName;
			else 
				sysoutNameNoExt = sysoutName.substring(0, dotPos);
			
			String sysoutDirPath = "";
			
			// Default-path mode writes under ../../sysout/ relative to the working directory and
			// drops any directory prefix. With "/" as separator, "/a/b/job1.log" gives the name
			// "job1".
			if(spoolDefaultPath.compareToIgnoreCase ("1") == 0 )
			{
				sysoutDirPath = ".." + System.getProperty("file.separator") + 
								".." + System.getProperty("file.separator") +
								 "sysout" + System.getProperty("file.separator");
				
				int filesepPos = sysoutNameNoExt.lastIndexOf(System.getProperty("file.separator"));			
				if (filesepPos > -1) {
					sysoutNameNoExt = sysoutNameNoExt.substring(filesepPos+1);
				}				
			}
			else
			{
				// Otherwise the directory comes from sysoutName itself: "/a/b/job1.log" gives
				// directory "/a/b/" and name "job1". Without a separator, filesepPos is -1 and the
				// name starts at index 0.
				int filesepPos = sysoutName.lastIndexOf(System.getProperty("file.separator"));				
				if (filesepPos > -1)
					sysoutDirPath = sysoutName.substring(0, filesepPos+1);
				
				if (dotPos != -1)
					sysoutNameNoExt = sysoutName.substring(filesepPos+1, dotPos);
				else
					sysoutNameNoExt = sysoutName.substring(filesepPos+1); 				
				
			}
			Tracer.info("sysoutDirPath = " + sysoutDirPath);
			Tracer.info("sysoutName = " + sysoutName);
			Tracer.info("sysoutNameNoExt = " + sysoutNameNoExt);			

			String zipFileName = sysoutDirPath + sysoutNameNoExt + ".zip" ;
			Tracer.info("zipFileName = " + zipFileName);

			File fileZip = new File(zipFileName);
		
			// The buffer is twice the currently available byte count. Only the bytes returned by
			// this single read are written to the zip.
			int maxBytesToRead = data.available() * 2;
	        byte[] buffer = new byte[maxBytesToRead];
  
			int bytesRead = data.read(buffer);
	        Tracer.info("maxBytesToRead = " + maxBytesToRead + ", bytesRead: " + bytesRead);
	        
			// On a write failure, the partial zip is deleted and the exception propagates.
			try (FileOutputStream fos = new FileOutputStream(fileZip)) {
				fos.write(buffer, 0, bytesRead);
			}
			catch (Exception e)
			{
				Tracer.error("failed to write to zip file, file is deleted");
				fileZip.delete();
				throw e;
			}

			ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFileName));
			ZipEntry entry = zipIn.getNextEntry();		
			String filePath = "";
			
			while (entry != null) {
				// Each entry name is checked by resolveEntryPath before anything is written.
				// Directory entries are created one level at a time with mkdir.
				filePath = resolveEntryPath(sysoutDirPath, entry.getName());
				if (!entry.isDirectory()) {
					extractFile(zipIn, filePath);
				} else {
					File dir = new File(filePath);
					dir.mkdir();
				}
				zipIn.closeEntry();
				entry = zipIn.getNextEntry();
			}
			
			zipIn.close();
			
		    // filePath holds the last entry processed, so that file is the one renamed. With no
		    // entries it stays "".
		    File origPdf = new File(filePath);
		    
		    // jobName "J1", spoolId "123" and name "job1" give sysoutDirPath + "J1_123_job1.pdf".
		    String newPdfName = sysoutDirPath +  jobName + "_" + spoolId + "_" + sysoutNameNoExt + ".pdf";
		    Tracer.info("newPdfName = " + newPdfName);
		    File newPdf = new File(newPdfName);
		    origPdf.renameTo(newPdf);
		    
		    if(spoolDefaultPath.compareToIgnoreCase ("1") == 0)
			{
				// Left-pads to five digits: "42" becomes ("0000042").substring(2) = "00042".
				String formattedOrderno = ("00000"+orderno).substring(orderno.length());
				String formattedRunno = ("00000"+runno).substring(runno.length());				
				// The list file lives under TEMP relative to the working directory. Each call
				// appends one line naming the PDF under sysout.
				String filesToDeleteFilename = "TEMP" + System.getProperty("file.separator") + 
						formattedOrderno + "_" + formattedRunno + "_pdflist.txt";

				File filesToDeleteFile = new File(filesToDeleteFilename);
				if(!filesToDeleteFile.exists()){
					filesToDeleteFile.createNewFile();
				}
				
				BufferedWriter bw = new BufferedWriter(new FileWriter(filesToDeleteFilename, true));
				bw.write("sysout" + System.getProperty("file.separator") + 
						 jobName + "_" + spoolId + "_" + sysoutNameNoExt + ".pdf");
				bw.newLine();
				bw.flush();						
				if(bw != null)
					bw.close();
			}
		
			try
			{
				// The zip is only an intermediate and is removed after extraction.
				fileZip.delete();
			}
			catch (Exception e)
			{				
				Tracer.error("failed to delete zip file " + zipFileName + " error: " + e.getLocalizedMessage());
			}
			
			 if (res.compareToIgnoreCase ("OK") != 0){
				 Tracer.error("failed downloading spool as pdf, error: " + errMsg);
			 }
		}
		
		//constructing the response xml
		ECSCM response = createNewResponse();
		// The response echoes the request header, and its body carries res under REQUEST_RESULT.
		response.setHEADER(getRequestContext().getRequestHeader());
		response.getBODY()
				.getAny()
				.add(new JAXBElement<String>(new QName(REQUEST_RESULT), String.class, res));

		Tracer.info("Ended: CTMSAP_GET_SPOOL_AS_PDF");
		return getResponseMarshaller().marshalResponse(response);
	}
	

    /**
     * Both paths are canonicalized, and an entry must resolve inside the base directory. An empty
     * dirPath means the current directory. With base "/a/b/", the entry "../x.pdf" resolves to
     * "/a/x.pdf" and raises IOException. The returned path is the uncanonicalized dirPath +
     * entryName.
     */
    private String resolveEntryPath(String dirPath, String entryName) throws IOException {
        File baseDir = new File(dirPath.isEmpty() ? "." : dirPath).getCanonicalFile();
        File target = new File(dirPath + entryName).getCanonicalFile();
        if (!target.toPath().startsWith(baseDir.toPath())) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return dirPath + entryName;
    }

    /**
     * Copies the current zip entry in 4 KB chunks; read returns -1 at the end of that entry, not
     * the end of the archive.
     */
    private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        byte[] bytesIn = new byte[4096];
        int read = 0;
        while ((read = zipIn.read(bytesIn)) != -1) {
            bos.write(bytesIn, 0, read);
        }
        bos.close();
    }
}
