/*
 * Converts the two-level tree map (SAP server name to application server name to
 * SapApplicationServerTreeData) into JAXB data objects and writes them to a file. writeTree builds
 * the object graph from the top down: the tree, the SAP server list, each SAP server, its
 * application server list and each application server. It then hands the root to a JaxbXmlWriter
 * that the constructor bound to the output file. It is the inverse of the mapping in xmlReader.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.ObjectFactory;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.XmlApplicationServer;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.XmlApplicationServerList;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.XmlCpuTid;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.XmlMemoryTid;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.XmlSapServer;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.XmlSapServerList;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data.XmlTreeData;

import java.util.HashMap;
import java.util.Map;

public class xmlWriter 
{
	JaxbXmlWriter m_JaxbXmlWriter = null;
	
	@SuppressWarnings("static-access")
	public xmlWriter(String outputFileName) throws Exception {
		m_JaxbXmlWriter = new JaxbXmlWriter(outputFileName, "com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.data");
	}
	
	/**
	 * The whole graph is built before writeXml is called. If building throws, this call writes
	 * nothing.
	 */
	public void writeTree(	HashMap<String, HashMap<String, SapApplicationServerTreeData>> treeMonitorData ) throws Exception
	{
		XmlTreeData xmlTreeData = buildTree(treeMonitorData);
		m_JaxbXmlWriter.writeXml(xmlTreeData);
	}
	
	
	private XmlTreeData buildTree(HashMap<String, HashMap<String, SapApplicationServerTreeData>> treeMonitorData) {
		ObjectFactory objFactory = new ObjectFactory();
		XmlTreeData xmlTreeData = objFactory.createXmlTreeData();
		xmlTreeData.setXmlSapServerList(buildSapServerList(treeMonitorData));
		
		return xmlTreeData;
	}

	/**
	 * Entries are added in HashMap iteration order, which is neither insertion order nor name
	 * order. A written file can therefore list servers in a different order from the file that was
	 * read, even when the data is the same. An empty map still sets an empty XmlSapServerList on
	 * the tree.
	 */
	private XmlSapServerList buildSapServerList(HashMap<String, HashMap<String, SapApplicationServerTreeData>> treeMonitorData) {
		ObjectFactory objFactory = new ObjectFactory();
		XmlSapServerList xmlSapServerList = objFactory.createXmlSapServerList();
		
		for (Map.Entry<String, HashMap<String, SapApplicationServerTreeData>> sapServerEntry : treeMonitorData.entrySet()) {
			xmlSapServerList.getXmlSapServer().add(buildSapServer(sapServerEntry));
		}
		return xmlSapServerList;
	}

	private XmlSapServer buildSapServer(Map.Entry<String, HashMap<String, SapApplicationServerTreeData>> sapServerEntry) {
		ObjectFactory objFactory = new ObjectFactory();
		XmlSapServer xmlSapServer = objFactory.createXmlSapServer();
		// The map key, not any field of the value, becomes the SAP server name in the XML.
		xmlSapServer.setSapServerName(sapServerEntry.getKey());
		xmlSapServer.setXmlApplicationServerList(buildSapApplicationServerList(sapServerEntry.getValue()));
		
		return xmlSapServer;
  	}

	private XmlApplicationServerList buildSapApplicationServerList(HashMap<String, SapApplicationServerTreeData> sapApplicationServerMap) {
		ObjectFactory objFactory = new ObjectFactory();
		XmlApplicationServerList xmlApplicationServerList = objFactory.createXmlApplicationServerList(); 
		
		for (Map.Entry<String, SapApplicationServerTreeData> sapApplicationServerEntry : sapApplicationServerMap.entrySet()) {
			xmlApplicationServerList.getXmlApplicationServer().add(buildSapApplicationServerServer(sapApplicationServerEntry));
		}
		
		return xmlApplicationServerList;
	}

	private XmlApplicationServer buildSapApplicationServerServer(	Map.Entry<String, SapApplicationServerTreeData> sapApplicationServerEntry) {
		ObjectFactory objFactory = new ObjectFactory();
		XmlApplicationServer xmlApplicationServer = objFactory.createXmlApplicationServer();
		SapApplicationServerTreeData appServerData = sapApplicationServerEntry.getValue();
		
		// The name also comes from the map key here. If the key and the object's own name differ,
		// the key is written, and on the next read it becomes both the key and the name.
		xmlApplicationServer.setServerName(sapApplicationServerEntry.getKey());
		// Both thresholds are copied for every server. Only the Tid blocks below are optional.
		xmlApplicationServer.setCpuYellowToRed(appServerData.getCpuYellow2RedTreshold());
		xmlApplicationServer.setMemYellowToRed(appServerData.getMemoryYellow2RedTreshold());

		// A Tid block is written only when the Tid is present. The reader's null checks turn a
		// missing element back into an unset Tid.
		if(appServerData.getCpuTid() != null) {
			XmlCpuTid cpuTid = new XmlCpuTid();
			// The seven fields map one-to-one onto the Cpu-prefixed elements, in the order the
			// reader passes them to the Tid constructor. Each value returns to the same slot after
			// a round trip.
			cpuTid.setCpuMTSYSID(appServerData.getCpuTid().getMtSysId());	
			cpuTid.setCpuMTCLASS(appServerData.getCpuTid().getMtClass());	
			cpuTid.setCpuMTNUMRANGE(appServerData.getCpuTid().getMtNumRange());	
			cpuTid.setCpuMTMCNAME(appServerData.getCpuTid().getMtMcname());
			cpuTid.setCpuMTUID(appServerData.getCpuTid().getMtUid());	
			cpuTid.setCpuMTINDEX(appServerData.getCpuTid().getMtIndex());	
			cpuTid.setCpuEXTINDEX(appServerData.getCpuTid().getExtIndex());
			xmlApplicationServer.setXmlCpuTid(cpuTid);
		}

		if(appServerData.getMemoryTid() != null) {
			XmlMemoryTid memTid = new XmlMemoryTid();
			// This uses the same field mapping as the CPU block, with the Mem-prefixed setters and
			// the memory Tid.
			memTid.setMemMTSYSID(appServerData.getMemoryTid().getMtSysId());	
			memTid.setMemMTCLASS(appServerData.getMemoryTid().getMtClass());	
			memTid.setMemMTNUMRANGE(appServerData.getMemoryTid().getMtNumRange());	
			memTid.setMemMTMCNAME(appServerData.getMemoryTid().getMtMcname());
			memTid.setMemMTUID(appServerData.getMemoryTid().getMtUid());	
			memTid.setMemMTINDEX(appServerData.getMemoryTid().getMtIndex());	
			memTid.setMemEXTINDEX(appServerData.getMemoryTid().getExtIndex());
			xmlApplicationServer.setXmlMemoryTid(memTid);
		}
		
		return xmlApplicationServer;
	}
}
