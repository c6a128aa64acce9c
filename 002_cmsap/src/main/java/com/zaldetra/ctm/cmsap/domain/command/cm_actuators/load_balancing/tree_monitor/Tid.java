/*
 * Holds the seven string fields of a TID structure and either copies them into an SAP JCo function
 * call or renders them as text. The constants name the structure fields and are shared by toString
 * and getTidJcoStructure, so both use the same names in the same order. The setters can change any
 * field after construction, and later mappings pick up the new values.
 */
package com.zaldetra.ctm.cmsap.domain.command.cm_actuators.load_balancing.tree_monitor;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;

/**
 * Tid class holds the Tid object properties and maps them to JCO objects
 * 
 */
public class Tid {

	/**
	 * These names must match the field names of the TID structure in the function's import
	 * parameters.
	 */
	private final String MTSYSID = "MTSYSID";
	private final String MTCLASS = "MTCLASS";
	private final String MTNUMRANGE = "MTNUMRANGE";
	private final String MTMCNAME = "MTMCNAME";
	private final String MTUID = "MTUID";
	private final String MTINDEX = "MTINDEX";
	private final String EXTINDEX = "EXTINDEX";

	private String mtSysId;
	private String mtClass;
	private String mtNumRange;
	private String mtMcname;
	private String mtUid;
	private String mtIndex;
	private String extIndex;

	public Tid(String mtSysId, String mtClass, String mtNumRange, String mtMcname, String mtUid, String mtIndex,
			String extIndex) {
		super();
		this.mtSysId = mtSysId;
		this.mtClass = mtClass;
		this.mtNumRange = mtNumRange;
		this.mtMcname = mtMcname;
		this.mtUid = mtUid;
		this.mtIndex = mtIndex;
		this.extIndex = extIndex;
	}

	@Override
	public String toString() {
		// Produces seven NAME=value lines joined by newlines, with no trailing newline; a null
		// field prints as null.
		return MTSYSID + "=" + mtSysId + "\n" + MTCLASS + "=" + mtClass + "\n" + MTNUMRANGE + "=" + mtNumRange + "\n"
				+ MTMCNAME + "=" + mtMcname + "\n" + MTUID + "=" + mtUid + "\n" + MTINDEX + "=" + mtIndex + "\n"
				+ EXTINDEX + "=" + extIndex;
	}

	/**
	 * Method which map the Tid object properties to JCO Structure object
	 * 
	 * @param function
	 * @return newTid JCoStructure object with mapped Tid properties
	 */
	public JCoStructure getTidJcoStructure(JCoFunction function) {
		// The function must declare an import structure parameter named TID. The values are
		// written into that structure, and the same structure is returned.
		JCoStructure newTid = function.getImportParameterList().getStructure("TID");

		// Each value is passed as a String, and any conversion to the JCo field's declared type is
		// left to JCo.
		newTid.setValue(MTSYSID, mtSysId);
		newTid.setValue(MTCLASS, mtClass);
		newTid.setValue(MTNUMRANGE, mtNumRange);
		newTid.setValue(MTMCNAME, mtMcname);
		newTid.setValue(MTUID, mtUid);
		newTid.setValue(MTINDEX, mtIndex);
		newTid.setValue(EXTINDEX, extIndex);

		return newTid;
	}

	public String getMtSysId() {
		return mtSysId;
	}

	public void setMtSysId(String mtSysId) {
		this.mtSysId = mtSysId;
	}

	public String getMtClass() {
		return mtClass;
	}

	public void setMtClass(String mtClass) {
		this.mtClass = mtClass;
	}

	public String getMtNumRange() {
		return mtNumRange;
	}

	public void setMtNumRange(String mtNumRange) {
		this.mtNumRange = mtNumRange;
	}

	public String getMtMcname() {
		return mtMcname;
	}

	public void setMtMcname(String mtMcname) {
		this.mtMcname = mtMcname;
	}

	public String getMtUid() {
		return mtUid;
	}

	public void setMtUid(String mtUid) {
		this.mtUid = mtUid;
	}

	public String getMtIndex() {
		return mtIndex;
	}

	public void setMtIndex(String mtIndex) {
		this.mtIndex = mtIndex;
	}

	public String getExtIndex() {
		return extIndex;
	}

	public void setExtIndex(String extIndex) {
		this.extIndex = extIndex;
	}

}
