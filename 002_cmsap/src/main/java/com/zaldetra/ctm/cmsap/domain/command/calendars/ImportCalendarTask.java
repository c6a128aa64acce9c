/*
 * Builds a DEFCAL XML document for one SAP factory calendar year, repeated for each requested data
 * center. It fetches the calendar table from SBFC_FACTORY_CALENDAR_TRANSFER on the header's
 * destination. It then reads the SAP calendar name, year, data center names, target calendar name
 * and description from the request nodes that follow _innerAction. Finally it finds the matching
 * table row, converts its day flags and fills the two templates. The finished XML is returned as
 * the text of a DefcalXml element inside Ctmsap_import_sap_calendar_response.
 */
package com.zaldetra.ctm.cmsap.domain.command.calendars;

import com.zaldetra.ctm.cmsap.domain.account.LiveConnection;
import com.zaldetra.ctm.cmsap.domain.account.wrapper.AccountWrapper;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.InnerXMlTask;
import com.zaldetra.ctm.cmsap.exception.CmSapException;
import com.zaldetra.ctm.cmsap.jco_layer.BAPIHelper;
import com.zaldetra.ctm.cmsap.util.Tracer;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportCalendarTask extends InnerXMlTask {
	public static final String DEFCALXML = "DefcalXml";
	public static final String DEFCALDATACENTER = "<CALENDAR DATACENTER=\"@1@\" NAME=\"@2@\" TYPE=\"Regular\"><YEAR NAME=\"@3@\" DAYS=\"@4@\" DESCRIPTION=\"@5@\"/></CALENDAR>";
	public static final String DEFCALTEMPLATE = "<?xml version='1.0' encoding='UTF-8'?><!DOCTYPE DEFCAL SYSTEM \"defcal.dtd\"><DEFCAL>@1@</DEFCAL>";


	public ImportCalendarTask(Map<BaseCMCommand.RequestServices, Object> requestServices) throws Exception  {
		super( requestServices);
	}

	@Override
	public String toString(){
		return "Import calendar";
	}
	@Override
	public String call() throws Exception {
		AccountWrapper actWrapper;
		LiveConnection liveConnect = null;	
		
		
		String account = getRequestContext().getRequestHeader().getDESTINATION();
 
			actWrapper = getAccountManager().getAccountWrapper(account);
			// A missing wrapper stops the task before any connection is tried, and the message
			// names the account.
			if (actWrapper == null)
				throw new CmSapException("Connection profile " + account + " is not defined well");
			
			JCoFunction jcoFunction;
			try {
				// get the calendar names from the R3 system and create the response message
				liveConnect = actWrapper.connect();
				jcoFunction = BAPIHelper.getFunction( liveConnect.getDestination(),  "SBFC_FACTORY_CALENDAR_TRANSFER" );
				BAPIHelper.callBAPI( liveConnect.getDestination(), jcoFunction );
			} finally {
				actWrapper.disconnect( liveConnect );
				liveConnect = null;
			}

			JCoTable calendarsTab = jcoFunction.getTableParameterList().getTable( "E_T_TFACS" ); 
			
			// read the requested calendar details from the request
			Node calNameXmlNode = _innerAction.getNextSibling();
			String calName = calNameXmlNode.getFirstChild().getTextContent();
			
			Node calYearXmlNode = calNameXmlNode.getNextSibling();
			String calYear = calYearXmlNode.getFirstChild().getTextContent();
			
			Tracer.info("cal name= "+calName + " cal year= "+calYear);
			
			Vector<String> dataCentersNames = new Vector<String>();
			Node dcNode = calYearXmlNode.getNextSibling();
			NodeList datacentersNodeList = dcNode.getChildNodes();
			
			// Each child of the data center list node adds the text of its own first child as one
			// data center name.
			for (int i=0; i<datacentersNodeList.getLength(); i++) {
				Node cNode = datacentersNodeList.item(i);
				String dcName = cNode.getFirstChild().getTextContent();
				Tracer.info("got DC = "+dcName);
				dataCentersNames.add(dcName);
			}
			
			Node ctmCalNameNode = dcNode.getNextSibling();
			String ctmCalendarName = ctmCalNameNode.getFirstChild().getTextContent();
			
			Tracer.info("ctmCalendarName = "+ ctmCalendarName);

			Node ctmCalDescNode = ctmCalNameNode.getNextSibling();
			String calendarDescription = ctmCalDescNode.getFirstChild().getTextContent();

			Tracer.info("calendarDescription = "+ calendarDescription);

			String calendarDaysString = "";
			// search for the calendar and its year and get its string
			// calendar string is a string of 0 and 1 of the entire calendar
			for (int rowIndex=0; rowIndex< calendarsTab.getNumRows(); rowIndex++) {
				calendarsTab.setRow(rowIndex);
				String tableCalendarName = calendarsTab.getString( "IDENT" );
				String tableCalendarYear = calendarsTab.getString( "JAHR" );
				
				Tracer.info("got from table calname = "+tableCalendarName + " and year = "+tableCalendarYear);

				if( (tableCalendarName.compareTo(calName) == 0 ) && (tableCalendarYear.compareTo(calYear) == 0)) {
					Tracer.info("found a calendar that matches");

					for (int mon=1; mon<=12;mon++ ){
						String monNum = String.format("MON%02d",mon);
						Tracer.info("Getting days for month = "+monNum);
						calendarDaysString += calendarsTab.getString( monNum );
					}
					break;
				}
			}
			// Flags map 1 to Y and 0 to N, so "0110" becomes "NYYN"; any other character is kept
			// as it is.
			calendarDaysString = calendarDaysString.replaceAll("1","Y");
			calendarDaysString = calendarDaysString.replaceAll("0","N");
			
			String defCalString = DEFCALTEMPLATE;
			String defCalDataCenterString;
			
			// Each pass fills a fresh copy of DEFCALDATACENTER and inserts it in front of the @1@
			// marker, which stays, so elements build up in data center order. Text values are
			// XML-escaped, and quoteReplacement keeps replaceAll from reading $ or a backslash as
			// group syntax.
			for (int i=0; i<dataCentersNames.size(); i++) {
				defCalDataCenterString = DEFCALDATACENTER;
				defCalDataCenterString = defCalDataCenterString.replaceAll("@1@", Matcher.quoteReplacement(StringEscapeUtils.escapeXml10(dataCentersNames.elementAt(i))));
				defCalDataCenterString = defCalDataCenterString.replaceAll("@2@", Matcher.quoteReplacement(StringEscapeUtils.escapeXml10(ctmCalendarName)));
				defCalDataCenterString = defCalDataCenterString.replaceAll("@3@", Matcher.quoteReplacement(calYear));
				defCalDataCenterString = defCalDataCenterString.replaceAll("@4@", calendarDaysString);
				defCalDataCenterString = defCalDataCenterString.replaceAll("@5@", Matcher.quoteReplacement(StringEscapeUtils.escapeXml10(calendarDescription)));
				
				defCalString = defCalString.replaceAll("@1@", Matcher.quoteReplacement(defCalDataCenterString+"@1@"));
				
			}
			
			// Dropping the leftover marker closes the list; with no data centers the DEFCAL
			// element ends up empty.
			defCalString = defCalString.replaceAll("@1@", "");
			
			// return the Defcal xml 			
			Node responseElement = _responseDoc.createElement( "Ctmsap_import_sap_calendar_response" ); 
			Node defCalXmlNode  = _responseDoc.createElement( DEFCALXML );
			// The DEFCAL string is added as a text node, so it travels as escaped character
			// content and not as child elements.
			defCalXmlNode.appendChild(_responseDoc.createTextNode(defCalString));
			responseElement.appendChild(defCalXmlNode);
		
			
		super.cleanUp(account);
		return createResponse( responseElement );
	}
}
