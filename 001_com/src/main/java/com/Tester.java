/*
 * Feeds an empty Properties object to the XML generator, then exits.
 */
package com;

import com.zaldetra.ctm.bpi.ifc.EmApiXmlGenerator;

import java.util.Properties;

public class Tester {
	public static void main(String args[]) {

    	EmApiXmlGenerator.getRequestXml(new Properties());
		System.exit(0);
	}
}
