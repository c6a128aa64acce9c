/*
 * Holds the container's process-wide settings in static state. The static initializer unmarshals
 * CTMSAP_container_conf.xml from the SAP data folder into _configuration and loads the LANGUAGES
 * section of acc_cfg.dat; a failed load ends the process. setPort and changePort adjust the
 * listening port on that shared object and persist it with save, which writes the whole object
 * back as formatted XML. setPort writes a backup file first and restores from it when the main
 * write fails or leaves an empty file. The other static helpers set trace levels from a
 * debug-level string, read this jar's manifest and name, search parent folders for a file and pull
 * a tag's text out of a message.
 */
package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.Consts;
import com.zaldetra.ctm.cmsap.data.Container;
import com.zaldetra.ctm.cmsap.data.ContainerConfigurationType;
import com.zaldetra.ctm.cmsap.domain.account.read.IniReaderHelper;
import com.zaldetra.ctm.cmsap.util.FindFreePort;
import com.zaldetra.ctm.cmsap.util.SecurityUtils;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;

public class Configuration
{
	/**
	 * These are file names only; every reader and writer turns them into full paths with
	 * CTMAgent.getPathFromSAPData, and setPort uses the backup copy to restore the main file.
	 */
	public static final String CONFIG_FILE = "CTMSAP_container_conf.xml";
	public static final String CONFIG_FILE_BACKUP = "CTMSAP_container_conf_backup.xml";

	
	/**
	 * This is the single configuration shared by all static methods: load sets it, setPort and
	 * changePort change it in place, and save writes it out. It stays null until load has
	 * unmarshalled a file.
	 */
	private static ContainerConfigurationType _configuration = null;
	/**
	 * Maps each language to its language code, in the form getLanguages logs them.
	 */
	private static Map<String, String> languages = null;
	  
	static {
		// This runs when the class is first used, so the first access to Configuration reads the
		// file and, on failure, exits the JVM with status 1.
		load();

		languages = new HashMap<String, String>();
		loadLanguages();
		getLanguages();
	}
	
	/**
	 * Each call logs every entry at debug level and the size at info level, then hands back the
	 * shared map itself.
	 */
	public static Map<String, String> getLanguages() {
		Tracer.info("getLanguages");
		languages.forEach((key, value) -> Tracer.debug("Language: " + key + ", Language code: " + value));
		Tracer.info("languages map size: " + languages.size());
		return languages;
	}

	private static void loadLanguages()
	{
		languages = IniReaderHelper.getIniSection(CTMAgent.getPathFromSAPData("acc_cfg.dat") , "LANGUAGES");
	}
	
	/**
	 * Sets the java.util.logging level to OFF for several Spring loggers. The cast to Jdk14Logger
	 * holds only when commons-logging is bound to JDK logging; otherwise the first failing cast
	 * stops the rest and the exception is only logged.
	 */
	public static void silent3rdParties() {
		try {
			Jdk14Logger log;
			
			log = (Jdk14Logger) LogFactory.getLog(org.springframework.oxm.jaxb.Jaxb2Marshaller.class.getName());
			log.getLogger().setLevel(java.util.logging.Level.OFF);
			log = (Jdk14Logger) LogFactory.getLog(org.springframework.beans.factory.support.DefaultListableBeanFactory.class.getName());
			log.getLogger().setLevel(java.util.logging.Level.OFF);
			log = (Jdk14Logger) LogFactory.getLog(org.springframework.context.support.AbstractApplicationContext.class.getName());
			log.getLogger().setLevel(java.util.logging.Level.OFF);
			log = (Jdk14Logger) LogFactory.getLog(org.springframework.beans.factory.xml.XmlBeanDefinitionReader.class.getName());
			log.getLogger().setLevel(java.util.logging.Level.OFF);
			log = (Jdk14Logger) LogFactory.getLog(org.springframework.context.support.AbstractApplicationContext.class.getName());
			log.getLogger().setLevel(java.util.logging.Level.OFF);
			log = (Jdk14Logger) LogFactory.getLog(org.springframework.context.support.ClassPathXmlApplicationContext.class.getName());
			log.getLogger().setLevel(java.util.logging.Level.OFF);
			log = (Jdk14Logger) LogFactory.getLog(org.springframework.web.context.ContextLoader.class.getName());
			log.getLogger().setLevel(java.util.logging.Level.OFF);
			log = (Jdk14Logger) LogFactory.getLog(org.springframework.web.context.support.XmlWebApplicationContext.class.getName());
			log.getLogger().setLevel(java.util.logging.Level.OFF);
		} catch (Exception ex) {
			Tracer.info("Can't silent the 3rd party jars: " + ex.getMessage());
		}
	}
	
	/**
	 * Walks up from the parent of folderString's absolute path and tests folderString/fileString
	 * under each ancestor. For example, from working directory /a/b with folderString conf it
	 * tries /a/b/conf/x, then /a/conf/x, then /conf/x. It returns the first path that exists and
	 * throws once the root has been passed.
	 */
	public static String findFile(String folderString, String fileString) throws Exception {
	
		File folder = new File(folderString).getAbsoluteFile().getParentFile();
	
		while (folder != null) {
			final File cfgFile = new File(folder, (folderString + File.separator + fileString));
			
			if (cfgFile.exists())
				return cfgFile.getAbsolutePath();
	
			folder = folder.getParentFile();
		}
	
		throw new Exception("Unable to find file: " + fileString);
	}
	
	/**
	 * True only for the exact flag "1". A null or empty flag logs a warning and gives false; any
	 * other value gives false with a debug line.
	 */
	public static boolean isTrace()
	{
		final String trace = CTMAgent.getTraceFlag() ;
		boolean answer = "1".equals(trace);	
		if( (trace != null ) && (trace.length() != 0) )
		{
			Tracer.debug("Set the TRACE to be: " + answer);
		}
		else
		{
			Tracer.warn("Set the TRACE to be: false");
			return false;
		}	
		return answer;
	}
	
	/**
	 * Returns false without writing when no configuration is loaded, and returns false when
	 * resolving, opening or marshalling fails. Opening the FileOutputStream truncates an existing
	 * file, so a later failure can leave the target empty or partial; this is why setPort writes a
	 * backup first.
	 */
	public static boolean save(String cfgFilePath)
	{
		if( _configuration == null )
		{
			Tracer.error("_configuration is null, returning false");
			return false;
		}
		final Container container = new Container();
		container.setConfiguration(_configuration);
		FileOutputStream fileStream = null;
		try
		{
			final String fullPath = CTMAgent.getPathFromSAPData(cfgFilePath);
			try
			{
				fileStream = new FileOutputStream(fullPath);
			    JAXBContext context = JAXBContext.newInstance(Container.class);  
			    Marshaller marshaller = context.createMarshaller();
			    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				marshaller.marshal(container, new StreamResult(fileStream));
				fileStream.close();
				Tracer.error("Configuration file saved: " + fullPath);
			}
			finally
			{
				if(fileStream != null)
					fileStream.close();
			}
		}
		catch (Exception ex)
		{
			Tracer.error("Unable to save config file '" + cfgFilePath + "' :", ex);
			System.out.println("Unable to save port");
			return false;
		}	
		Tracer.info("Save, Port: " + _configuration.getPort() + " LowestPort: " + _configuration.getLowestPort() + " HighestPort: " + _configuration.getHighestPort());
		return true;
	}
	
	/**
	 * Copies raw bytes 1 KB at a time until read signals end of stream. The destination is
	 * truncated first, and both streams close even when a read or write throws.
	 */
	private static void copyFileUsingFileStreams(File source, File dest)
			throws IOException {
		try (InputStream input = new FileInputStream(source);
				OutputStream output = new FileOutputStream(dest);) {
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
		}
	}
	
	/**
	 * Reads the main file, not the backup. Any exception is logged, printed and ends the JVM with
	 * status 1, so callers such as setPort never see a failed load.
	 */
	public static void load()
	{	
		FileInputStream fileStream = null;
		Container container  = null;
		
		try
		{
			final String fullPath = CTMAgent.getPathFromSAPData(CONFIG_FILE);

			try
			{
				fileStream = new FileInputStream(fullPath);
			 
				JAXBContext context = JAXBContext.newInstance(Container.class);
				Unmarshaller unmarshaller = context.createUnmarshaller();
				
				container = (Container) unmarshaller.unmarshal(SecurityUtils.getSecuredSource(fileStream));
			}
			finally
			{
			    if (fileStream != null)
			        fileStream.close();
			}
		}
		catch (Exception ex)
		{
			Tracer.error("Unable to load config file '" + CONFIG_FILE + "'", ex);
			System.out.println("Unable to load config file '" + CONFIG_FILE + "'");
			System.exit(1); 
		}
		
		if(container != null)
		{
			_configuration = container.getConfiguration();
			Tracer.info("Load, Port: " + _configuration.getPort() + " LowestPort: " + _configuration.getLowestPort() + " HighestPort: " + _configuration.getHighestPort() + " AccountsTimer: " + _configuration.getAccountsTimer()+ " LogSizeMB: " + _configuration.getLogSizeMB());
			// A LogSizeMB of 0 falls back to a limit of 10.
			if (_configuration.getLogSizeMB() == 0) {
				Tracer.MAX_SIZE = 10L;
			}else {
				Tracer.MAX_SIZE = _configuration.getLogSizeMB();
			}
		}
	}
	/**
	 * Interactive console prompt that changes and saves only proposedPort; setPort later takes it
	 * into use. An empty line or end of input leaves everything unchanged. A non-numeric entry
	 * throws NumberFormatException, which the empty catch swallows, so the method simply returns.
	 */
	public static void changePort()
	{
		int port = _configuration.getPort();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String answer = "N";
		try
		{
			System.out.print("Current used port is '" + port + "', Enter a new port: ");
			
			while(((answer = in.readLine()) != null) && (answer.length() != 0))
			{
				port = Integer.parseInt(answer);
				// For a busy port, an answer of Y (in any case) loops to read another port; any
				// other answer or end of input returns without saving.
				if(FindFreePort.available(port) == false)
				{
					System.out.print("Port '" + port + "' isn't available, Do you want to choose another one (Y/N)? ");
					if(((answer = in.readLine()) != null) && (answer.length() != 0) && ("Y".equalsIgnoreCase(answer)))
					{
						System.out.print("Enter a new port: ");
					}
					else
						return;
				}
				else
				{
					_configuration.setProposedPort(port);
					// The restart hint is printed only when the save succeeded; the loop ends
					// either way.
					if(save(CONFIG_FILE))
						System.out.print("Port changed to '" + port + "', Please restart (stop, start) the " + Consts.PROD_NAME +
							" in order to apply the new port\n");
					break;
				}
			}
		}
		catch(Exception ex){
		
		}
		finally
		{
			try
			{
				in.close();
			}
			catch(Exception ex){
			
			}
		}
	}
	
	/**
	 * A command-line argument takes priority over the agent's debug level, and the trace log is
	 * created only after the level is set.
	 */
	public static void initDebug(String[] args)
	{
		if(args != null && args.length > 0)
			setDebug(args[0]);
		else
			setDebug(CTMAgent.getDebugLevel());
		Tracer.createTraceLog("cmsap_");
	}
	
	/**
	 * Accepts a plain number or text containing </DBGLVL>; a null or empty level leaves the tracer
	 * untouched.
	 */
	public static void setDebug(String level)
	{
		int setLevel = -1;
		
		if( (level == null) || (level.length() == 0) )
			return;
		else
		{
			if(level.matches("^[0-9]*$"))
			{
				setLevel = Integer.parseInt(level);
			}
			else
			{
				// Only the single digit just before the closing tag counts: "<DBGLVL>5</DBGLVL>"
				// gives 5, and "<DBGLVL>12</DBGLVL>" gives 2. Without such a digit setLevel stays
				// -1.
				int index = level.indexOf("</DBGLVL>");
				if((index > 0) && (Character.isDigit(level.charAt(index-1))))
				{
					setLevel = Integer.parseInt(level.substring(index-1, index));
				}
			}
			// The mapping is 0 to ERROR, 1 to WARN, 2 to 4 to INFO and 5 to DEBUG. -1 keeps the
			// current level, and any other number, such as 7, turns tracing off.
			switch(setLevel)
			{
				case -1:;	
				break;
				case 0: Tracer.setLevel(Tracer.LEVEL.ERROR);											
				break;
				case 1: Tracer.setLevel(Tracer.LEVEL.WARN);
				break;
				case 2: Tracer.setLevel(Tracer.LEVEL.INFO);
			    break;
			    case 3: Tracer.setLevel(Tracer.LEVEL.INFO);
					break;
				case 4: Tracer.setLevel(Tracer.LEVEL.INFO);			
				break;
				case 5: Tracer.setLevel(Tracer.LEVEL.DEBUG);	
				break;
				default:
					Tracer.setLevel(Tracer.LEVEL.OFF);			
				break;
			}
		}
	}
	
	/**
	 * Looks up propertyName in the main attributes of the jar this class came from. It returns
	 * null when the attribute is absent or anything fails, for instance when the class was loaded
	 * from a directory or the jar has no manifest.
	 */
	public static String getManifestProperty(final String propertyName) {
		  try {
		    final CodeSource codeSource = Configuration.class.getProtectionDomain().getCodeSource();
		    try (JarFile jarFile = new JarFile(new File(codeSource.getLocation().toURI().getPath()))) {
		      return jarFile.getManifest().getMainAttributes().getValue(propertyName);
		    }
		  } catch (Exception e) {
		    return null;
		  }
	}

	  /**
	   * Only %20 is turned back into a space; other URL escapes stay as they are.
	   */
	  public static String getMyJarPath() {
	    return Configuration.class.getProtectionDomain().getCodeSource().getLocation().getFile().replace("%20", " ");
	  }

	  /**
	   * Drops every ".jar", turns backslashes into slashes and keeps the last path segment; for
	   * example, /opt/app/cmsap.jar gives cmsap.
	   */
	  public static String getMyJarName() {
	    String path = getMyJarPath().replace(".jar", "");
	    path = path.replace("\\", "/");
	    return path.substring(path.lastIndexOf("/") + 1);
	  }

	/**
	 * Joins the lines with no separator, so any line breaks come only from the strings themselves.
	 */
	public static String arrayToString(ArrayList<String> lines)
	{
		final StringBuilder builder = new StringBuilder(lines.size());
		for(String argument : lines)
			builder.append(argument);
		return builder.toString();
	}
	
	/**
	 * Synchronized so that two callers cannot interleave changes to the shared configuration and
	 * the file writes.
	 */
	public static synchronized void setPort() throws Exception
	{
		int currentPort = _configuration.getPort();
		// A port of 0 triggers one reload from disk, and a port still at 0 after that is an error.
		if (currentPort == 0)
		{
			load();	
			currentPort = _configuration.getPort();
			if (currentPort == 0) 
				throw new Exception("Failed to load configuration, current port doesn't exist or set to 0");
			Tracer.info("port was successfully retrieved from configuration file");
		}
		
		int proposedPort = _configuration.getProposedPort();
		boolean save = false;
		// Out-of-range bounds are reset to the FindFreePort defaults, and a reset forces a save
		// even if the port stays the same.
		if(_configuration.getLowestPort() <  FindFreePort.MIN_PORT_NUMBER)
		{
			Tracer.debug("Set the LowestPort on " + FindFreePort.LOWEST_PORT_NUMBER + " instead of " + _configuration.getLowestPort());
			_configuration.setLowestPort(FindFreePort.LOWEST_PORT_NUMBER);
			save = true;
		}
		if( (_configuration.getHighestPort() <  FindFreePort.MIN_PORT_NUMBER) || (_configuration.getHighestPort() > FindFreePort.HIGHEST_PORT_NUMBER) )
		{
			Tracer.debug("Set the HighestPort on " + FindFreePort.HIGHEST_PORT_NUMBER + " instead of " + _configuration.getHighestPort());
			_configuration.setHighestPort(FindFreePort.HIGHEST_PORT_NUMBER);
			save = true;
		}
		
		// A result of -1 means no usable port was found in the range.
		int port = FindFreePort.find(proposedPort,_configuration.getLowestPort(),_configuration.getHighestPort());
		
		if(port == -1)
		{
			Tracer.error("Can't find free port between " + _configuration.getLowestPort() + " to " + _configuration.getHighestPort());
			throw new Exception("Can't find free port between " + _configuration.getLowestPort() + " to " + _configuration.getHighestPort());

		}
		
		// The files are rewritten when the proposed port differs from the current one, when the
		// port found differs from the proposed one, or when a bound was reset. For example, with
		// port 5000 and proposed 5100 set by changePort, if find returns 5100 then both fields
		// become 5100 and the files are written. With both at 5000, 5000 returned and no reset,
		// nothing is written.
		if(proposedPort != _configuration.getPort() || proposedPort != port || save)
		{
			_configuration.setPort(port);
			_configuration.setProposedPort(port);
			// The backup is written and checked for a non-zero size before the main file is
			// touched, so a good copy exists to restore from.
			if (!save(CONFIG_FILE_BACKUP)) 
			{
				Tracer.error("Can't save the backup configuration file");
				throw new Exception("Can't save the backup configuration file");
			}

			Tracer.info("file " + CONFIG_FILE_BACKUP + " saved successfully");
			
			final String BackupfullPath = CTMAgent.getPathFromSAPData(CONFIG_FILE_BACKUP);
			final File backupFile = new File(BackupfullPath);
			double BackupBytes = backupFile.length();
			
			if (BackupBytes == 0) 
			{
				Tracer.error("Backup configuration file size is 0");
				throw new Exception("Backup configuration file size is 0");
			}
			
			Tracer.info("file " + CONFIG_FILE_BACKUP + " size is " + BackupBytes);


			
			if (!save(CONFIG_FILE))
			{
				Tracer.error("Can't save the configuration file");
				// The failed save may have emptied the main file: it gets the backup's content
				copyFileUsingFileStreams(backupFile, new File(CTMAgent.getPathFromSAPData(CONFIG_FILE)));
				throw new Exception("Can't save the configuration file");
			}
			
			Tracer.info("file " + CONFIG_FILE + " saved successfully");
			
			final String fullPath = CTMAgent.getPathFromSAPData(CONFIG_FILE);
			final File file = new File(fullPath);
			double bytes = file.length();
			// A successful save can still leave an empty main file, which is then refilled from
			// the backup instead of failing.
			if(bytes == 0)
			{
				Tracer.error("configuration file size is 0, copying data from the backup file: " + BackupfullPath);
				copyFileUsingFileStreams(backupFile, file);
				Tracer.error("configuration file copied from the backup file: " + BackupfullPath);
			}
			else
			{
				Tracer.info("file " + CONFIG_FILE + " size is " + bytes);	
			}
		}	
	}
	
	public static String getHost()
	{
		return _configuration.getContainerHost();
	}
	
	public static int getPort()
	{
		return _configuration.getPort();
	}
	
	public static ContainerConfigurationType getConfiguration()
	{
		return _configuration;
	}
	
	/**
	 * Returns the text between the first <tag> and the first </tag>. It returns an empty string
	 * for a null or empty argument or when either tag is missing.
	 */
	public static String getTagValFromMessage(String message, String tag)
	{
		if( (message == null) || (message.length() == 0) )
			return "";
		if( (tag == null) || (tag.length() == 0) )					
			return "";
		
		final int indexStart = message.indexOf("<" + tag + ">");
		final int indexEnd = message.indexOf("</" + tag + ">");
		String value = "";
		
		if( (indexStart > -1) && (indexEnd > -1))
		{
			// The value starts after the opening tag, which is tag.length() + 2 characters long.
			// For message "<A>x</A>" with tag "A", the start is 0 + 2 + 1 = 3 and the end is 4,
			// giving "x".
			value = message.substring(indexStart + 2 + tag.length(), indexEnd);
		}				
		return value;
	}
	
}
