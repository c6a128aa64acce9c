package com.zaldetra.ctm.cmsap.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StringUtility
{
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/**
	 * Base64 text to the string it encodes (UTF-8).
	 */
	public static String decodeBase64(String base64)
	{
		return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}
}
