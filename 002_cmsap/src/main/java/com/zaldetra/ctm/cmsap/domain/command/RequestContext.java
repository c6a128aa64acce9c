/*
 * Plain mutable holder. Both fields start null, and each getter returns whatever was last set,
 * with no checks. A command reading the context before both setters have run gets null.
 */
package com.zaldetra.ctm.cmsap.domain.command;

import com.zaldetra.ctm.cmsap.data.BodyType;
import com.zaldetra.ctm.cmsap.data.HeaderType;

/**
 * The header and body of one unmarshalled request.
 */
public class RequestContext
{
	private HeaderType _requestHeader;
	private BodyType _requestBody;

	public HeaderType getRequestHeader()
	{
		return _requestHeader;
	}

	public void setRequestHeader(HeaderType requestHeader)
	{
		_requestHeader = requestHeader;
	}

	public BodyType getRequestBody()
	{
		return _requestBody;
	}

	public void setRequestBody(BodyType requestBody)
	{
		_requestBody = requestBody;
	}
}
