/*
 * Reads the load-balancing tree from an XML file and turns it into a two-level map: SAP server
 * name to a map of application server name to its thresholds and optional CPU and memory Tid
 * records. The constructor binds a JAXB-based reader to the file once. getTreeObject unmarshals
 * the file through getTreeFromXmlFile and converts the result with getTree. The mapping is the
 * inverse of the one in xmlWriter.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.XmlApplicationServer;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.XmlSapServer;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.XmlTreeData;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.HashMap;

public class xmlReader {
	JaxbXmlReader m_JaxbXmlReader = null;
	@SuppressWarnings("static-access")
	public xmlReader(String fileName) throws Exception {
		m_JaxbXmlReader = new JaxbXmlReader(fileName, "com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data");
	}

	/**
	 * Every call invokes readXml again and builds a new map, so callers never share a map from an
	 * earlier call.
	 */
	public HashMap<String, HashMap<String, SapApplicationServerTreeData>> getTreeObject() throws Exception {
		return getTree(getTreeFromXmlFile());
	}

	private HashMap<String, HashMap<String, SapApplicationServerTreeData>> getTree(XmlTreeData treeFromXmlFile) throws Exception 
	{
		// Keys come from names in the XML. HashMap.put keeps the last entry, so two SAP servers,
		// or two application servers under one SAP server, with the same name collapse into one
		// without any error.
		HashMap<String, HashMap<String, SapApplicationServerTreeData>> treeMonitorData = new  HashMap<String, HashMap<String, SapApplicationServerTreeData>>();
		
		for(XmlSapServer sapServer : treeFromXmlFile.getXmlSapServerList().getXmlSapServer() )
		{
			HashMap<String, SapApplicationServerTreeData> applicationServer = new HashMap<String, SapApplicationServerTreeData>();
			
			for(XmlApplicationServer appServer : sapServer.getXmlApplicationServerList().getXmlApplicationServer())
			{
				// The server name becomes both the object's name and its map key. xmlWriter writes
				// that key back out as the name.
				SapApplicationServerTreeData applicaitonServer = new SapApplicationServerTreeData(appServer.getServerName());
				applicaitonServer.setCpuYellow2RedTreshold(appServer.getCpuYellowToRed());
				applicaitonServer.setMemoryYellow2RedTreshold(appServer.getMemYellowToRed());
				
				// A missing CPU or memory Tid element leaves that Tid unset. xmlWriter skips null
				// Tids, so an absent Tid stays absent across a write and read.
				if(appServer.getXmlCpuTid() != null) {
					// The arguments follow the order sysid, class, num range, mc name, uid, index,
					// ext index. The writer reads these back through getMtSysId to getExtIndex in
					// the same order.
					Tid cpuTID = new Tid(	appServer.getXmlCpuTid().getCpuMTSYSID(),	appServer.getXmlCpuTid().getCpuMTCLASS(), 
											appServer.getXmlCpuTid().getCpuMTNUMRANGE(),appServer.getXmlCpuTid().getCpuMTMCNAME(), 
											appServer.getXmlCpuTid().getCpuMTUID(),		appServer.getXmlCpuTid().getCpuMTINDEX(), 
											appServer.getXmlCpuTid().getCpuEXTINDEX());
					applicaitonServer.setCpuTid(cpuTID);
				}
				if(appServer.getXmlMemoryTid() != null) {	
					Tid memoryTID = new Tid(appServer.getXmlMemoryTid().getMemMTSYSID(),	appServer.getXmlMemoryTid().getMemMTCLASS(), 
											appServer.getXmlMemoryTid().getMemMTNUMRANGE(),	appServer.getXmlMemoryTid().getMemMTMCNAME(), 
											appServer.getXmlMemoryTid().getMemMTUID(), 		appServer.getXmlMemoryTid().getMemMTINDEX(), 
											appServer.getXmlMemoryTid().getMemEXTINDEX());	
					applicaitonServer.setMemoryTid(memoryTID);
				}
				applicationServer.put(appServer.getServerName(), applicaitonServer);
			}
			treeMonitorData.put(sapServer.getSapServerName(), applicationServer);
		}
		return treeMonitorData;
	}

	/**
	 * When reading fails, the error is logged and rethrown.
	 */
	private XmlTreeData getTreeFromXmlFile() throws Exception {
		XmlTreeData xmlTreeData = null;
		try {
			// The root element must unmarshal to XmlTreeData. Any other root type fails this cast
			// with a ClassCastException, which is logged and rethrown like any other read error.
			xmlTreeData = (XmlTreeData)m_JaxbXmlReader.readXml();
		} catch (Exception ex) {
			Tracer.error("Failed to read tree from XML file!, error: ", ex);
			throw ex;
		}
		return xmlTreeData;
	}
}
