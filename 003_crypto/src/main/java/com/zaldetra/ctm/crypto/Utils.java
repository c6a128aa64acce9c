/*
 * File helpers for raw key material: write a byte array to a file, read an exact number of bytes
 * back, and render bytes as lowercase hex.
 */
package com.zaldetra.ctm.crypto;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils 
{
	private static Logger logger = LoggerFactory.getLogger(Utils.class);

	public void storeBytes (byte[] rawBytes, String filePath) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream (filePath)) 
		{
		    out.write(rawBytes);
		} 
		catch (Exception e) 
		{
			logger.error("Cannot store bytes to file: " + e.getMessage());
		    throw (new Exception ("Cannot store bytes to file: " + e.getMessage()));  
		}
	}
	
	/**
	 * Uses a single read call. A short read, including an empty file where read returns -1, raises
	 * an exception, bytes past numberOfBytes are ignored, and a request for 0 bytes returns an
	 * empty array.
	 */
	public byte[] loadBytes (String filePath, int numberOfBytes) throws Exception
	{
		byte[] rawBytes = null;
		try (FileInputStream in = new FileInputStream (filePath)) 
		{
			rawBytes = new byte[numberOfBytes];  
		    int size = in.read (rawBytes);
		    if (size < numberOfBytes)
		    {
		    	throw (new Exception ("The total number of bytes read from file is less then " + numberOfBytes));
		    }
		} 
		catch (Exception e) 
		{
			logger.error("Failed to load bytes from file: " + e.getMessage());
		    throw (new Exception ("Failed to load bytes from file: " + e.getMessage()));  
		}
		
		return rawBytes;
	}

	
	public String byteArrayToHex(byte[] bytes) 
	{
		final StringBuilder sb = new StringBuilder (bytes.length * 2);
	    for (byte b : bytes) 
	    {
	        // The mask gives 0..255, so each byte prints as exactly two digits, e.g. {0x0a, -1}
	        // gives "0aff".
	        sb.append(String.format("%02x", b & 0xFF));
	    }
	    return sb.toString();
	}
}
