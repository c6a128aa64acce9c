/*
 * Turns an encrypted CP_DATA payload into an INI-style account cache file under the ccp cache
 * folder, and is the shared base for the ccp request commands. The static block creates that
 * folder once, when the class loads. Each constructor stores the command's encryption manager in a
 * static field, which the static methods read. getCcpFileName maps a name to a path that must stay
 * inside the folder. writeCpDataToCache then decodes, decrypts and parses the payload, writes a
 * section header and one tab-separated line per field, and loads the result through
 * IniReaderHelper.
 */
package com.zaldetra.ctm.cmsap.domain.account.ccp;

import com.zaldetra.ctm.cmsap.Consts;
import com.zaldetra.ctm.cmsap.domain.account.read.IniReaderHelper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.encryption.EncryptionManager;
import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.exe.CTMAgent;
import com.zaldetra.ctm.cmsap.exe.Configuration;
import com.zaldetra.ctm.cmsap.util.StringUtility;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class CcpBase extends BaseCMCommand {
	
    /**
     * Shared by every subclass instance and read only through the synchronized accessors below,
     * which lock on the class just as writeCpDataToCache does.
     */
    private static EncryptionManager em;

	public static synchronized EncryptionManager getEm() {
		return em;
	}

	public static synchronized void setEm(EncryptionManager em) {
		CcpBase.em = em;
	}

	/**
	 * The %s is the caller's name, so "123_5" becomes CCP_CACHE_FOLDER/123_5.cache, resolved later
	 * against the SAP data path.
	 */
	public static final String CCP_FILE_FORMAT = Consts.CCP_CACHE_FOLDER+File.separator+"%s.cache";

	static {
		// Runs once per class load, so the folder exists before any cache file is created; the
		// mkdirs result is not checked.
		Tracer.info("Create " + Consts.CCP_CACHE_FOLDER + " sub folder");
		// Resolve the folder that holds the ccp cache files
		Path ccpCacheDirPath = Paths.get(CTMAgent.getPathFromSAPData(".." + File.separator + Consts.CCP_CACHE_FOLDER));
		Tracer.info("Path : "+ccpCacheDirPath.toString());
		//Create the sub folder if not exists
		new File(ccpCacheDirPath.toString()).mkdirs();
	}

	public CcpBase(Map<BaseCMCommand.RequestServices, Object> context) {
		super(context);
		
		// Each new command replaces the shared manager, so static helpers use the one from the
		// most recently built command.
		setEm(getEncryptionManager());
	}
	
	public static String getCcpFileName(String fileName) {
		Tracer.info("getCcpFileName: initial fileName: " + fileName);
		final String result = CTMAgent.getPathFromSAPData(".." + File.separator + String.format(CCP_FILE_FORMAT, fileName));
		// Both paths are made absolute and normalized so any ".." inside fileName is resolved
		// before the containment test; a name such as "../../x" lands outside the folder and
		// raises CmSapException.
		final Path cacheDir = Paths.get(CTMAgent.getPathFromSAPData(".." + File.separator + Consts.CCP_CACHE_FOLDER)).toAbsolutePath().normalize();
		final Path cacheFile = Paths.get(result).toAbsolutePath().normalize();
		if (!cacheFile.startsWith(cacheDir) || cacheFile.equals(cacheDir)) {
			String message = "Invalid ccp cache file name: " + fileName;
			Tracer.info(message);
			throw new CmSapException(message);
		}
		Tracer.info("CcpFileName: " + result);
		return result;
	}

	/**
	 * Returns true or throws CmSapException; when the file already exists, CP_DATA is ignored and
	 * the existing file is only reloaded.
	 */
	public static synchronized boolean writeCpDataToCache(String encryptedCpDataXmlString, String cacheFileName) {
		
		Tracer.info("writeCpDataToCache - start");
		Tracer.info("cacheFileName: " + cacheFileName);
		
		File accountsFileHandle = null;
		
		try {

			accountsFileHandle = new File(cacheFileName);

			if (accountsFileHandle.exists()) {
				Tracer.info("file " + cacheFileName  + " exists! ");
												
			} else {			
				// Checked before createNewFile so an empty payload leaves no file behind.
				if (StringUtility.isNullOrEmpty(encryptedCpDataXmlString)) {
					throw new Exception("Empty CP_DATA - can not create ccp cache file");
				}			
				
				//create a new file
				accountsFileHandle.createNewFile();

				// The file already exists at this point; the catch block deletes it when this or
				// any later step fails.
				if (getEm() == null) {
					throw new Exception("null EncryptionManager - can not create ccp cache file");
				}
				// decode base64 and decrypt the whole content
				Tracer.info("Call EncryptionManager to decrypt CpData");
				// Base64 decoding comes first, then network decryption, which yields the XML text
				// parsed below.
				final String decryptedCpData = getEm().decryptWithNetworkEncryption( StringUtility.decodeBase64(encryptedCpDataXmlString) );
		      		    
		        // Parse CCP xml file
				Tracer.info("Parse CCP XML elements");
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	            // A parser that rejects a feature only logs it, and parsing goes on with that
	            // feature's default.
	            try {
	                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);    // to avoid XXE errors
	                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);  // to avoid XXE errors
	                dbFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);   // to avoid XXE errors
	            } catch (Exception e) {
	            	Tracer.info("Skipping exception: \"" + e.getMessage() + "\"");
	            }
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				// getBytes uses the platform default charset.
				Document doc = dBuilder.parse(new ByteArrayInputStream(decryptedCpData.getBytes()));
				
				doc.getDocumentElement().normalize();

				// Takes every child of the document's first node, whatever its node type, and keys
				// it by its node name.
				NodeList fieldsNodes = doc.getChildNodes().item(0).getChildNodes();
				// Keyed by node name, so a repeated element keeps only its last value; the field
				// lines are written in the map's iteration order, not document order.
				Map<String, String> fieldsMap = new ConcurrentHashMap<String, String>();

				// Fill sections title
				String accountName = null ;
				for (int i = 0; i < fieldsNodes.getLength(); i++) 
				{
					Tracer.debug("Node name: " + fieldsNodes.item(i).getNodeName());
					// Account_Name becomes the section title instead of a field; without it the
					// header reads "[null]".
					if (fieldsNodes.item(i).getNodeName().equals("Account_Name")) {
						accountName = fieldsNodes.item(i).getTextContent();						
					} else {
						fieldsMap.put(fieldsNodes.item(i).getNodeName(), fieldsNodes.item(i).getTextContent());
					}
				}
				
				Tracer.info("fieldsMap size: " + fieldsMap.size());
				Tracer.info("Write ccp fields in ini file format with accountName section title: [" + accountName + "]");			
				// get enter style by OS name
				String lineSep = System.getProperty("line.separator");				
				// Without open options Files.write truncates, so the header starts the file and
				// the field lines are appended after it.
				Files.write(accountsFileHandle.toPath(), ("[" + accountName + "]" + lineSep).getBytes());
				
				
				// Fill fields with values in ini file format
				for( Map.Entry<String, String> field: fieldsMap.entrySet()) {
					String current = null;
					String fieldKey = field.getKey();
					Tracer.info("Handle " + fieldKey);
					
					switch (fieldKey) {
						case "SAPR3-PASSWD":
							Tracer.info("Call EncryptionManager to encrypt SAPR3-PASSWD");
							// encrypt call
							current = fieldKey + "\t" + getEm().encryptWithLocalEncryption(field.getValue());
						break;
						case "XBP_VERSION":
							// Dots are removed, e.g. "7.00" becomes "700".
							current = fieldKey + "\t" + field.getValue().replaceAll("[.]", "");
						break;
						case "SAPR3-LANG":	
							current = fieldKey + "\t" + convertLangFromValue(field.getValue());
						break;
						case "USE_EXTENDED": 
							// keep only the first character of the value
							current = fieldKey + "\t" + field.getValue().toCharArray()[0];
							break;
						case "SAPR3-USE_LOGON_GROUP": 
							// "false" becomes "N", anything else "X"
							current = fieldKey + "\t" + (field.getValue().equals("false") ? "N" : "X");
							break;						
						default:
							current = fieldKey + "\t" + field.getValue();
						break;
					}	
					
					Tracer.info("Set <" + fieldKey + "> to: '" + current+"'");
					Files.write(accountsFileHandle.toPath(), (current + lineSep).getBytes(),StandardOpenOption.APPEND);
				}		
			}
			
			// Registers the file's account with IniReaderHelper, whether it was just written or
			// already existed.
			IniReaderHelper.loadAccountFile(cacheFileName);

			return true;

		} catch (Exception e) {
			String message = "Error trying to write ccp cache file: " + e.getMessage();
			Tracer.info(message);
			Arrays.asList(e.getStackTrace()).forEach(el -> Tracer.info("\t" + el));
			accountsFileHandle.delete();
			throw new CmSapException(message);
		}
		
	}
	
	/**
	 * Accepts the configured code only when it is exactly one character; otherwise it falls back
	 * to the input's first character, e.g. an unmapped "EN" gives "E", and an empty input throws.
	 */
	private static String convertLangFromValue(String lang) {
		Tracer.info("convertLangFromValue: "+lang);
		
		final String langCode = Configuration.getLanguages().get(lang);
		Tracer.info("Got lang code: " + langCode);
		
		if(langCode != null && langCode.length() == 1) {
			return langCode;
		}
		Tracer.info("Invalid langCode. Trying optimistic first char");
		return ""+lang.toCharArray()[0];
	}
}
