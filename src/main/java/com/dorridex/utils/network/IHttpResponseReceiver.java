package com.dorridex.utils.network;

/**
 * Receives the body of an HTTP response, or an error message when the request failed.
 */
public interface IHttpResponseReceiver
{
	public void handleHttpResponse(byte[] data);

	public void error(String message);
}
