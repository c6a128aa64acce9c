package com.zaldetra.ctm.cmsap.exe;

import com.zaldetra.ctm.cmsap.util.EmulatorContext;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class SAPxml extends EmulatorContext {	
    public static void main(String[] args) {
    	try (Scanner scanner = new Scanner(System.in)) {
    		    		
    	    // Only the first line of stdin is read. No input, an empty line or a request that does
    	    // not parse exits 1 with a message.
    	    byte[] xml = scanner.nextLine().getBytes(StandardCharsets.UTF_8);
    	    if (xml != null && xml.length > 0) {
    	    	if (isValidRequest(xml)) {
    	    		runRequest(true, xml);
    	    	}
    	    } else {
    	    	throw new Exception("Non xml found");
    	    }	    
    	} catch (Exception ex) {
    		System.out.println(ex.getMessage());
			Tracer.close(1);
			System.exit(1);        	 
        }
    	Tracer.close(0);
		System.exit(0);
    }             
}
