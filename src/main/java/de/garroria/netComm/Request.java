/*
 * Wraps one HTTP exchange on a shared client. addRequest sets the request, and it has to come
 * before performRequest. performRequest sends the request and turns the status into either the
 * answer's body or an exception.
 */
package de.garroria.netComm;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request to the GarroRia server with the client of a NetComm.
 */
public class Request 
{
	private HttpClient mHttpClient;
	private HttpUriRequest mRequest;
	
	public Request(HttpClient aHttpClient) 
	{
		setHttpClient(aHttpClient);
	}
	
	public void addRequest(HttpUriRequest aRequest) 
	{
		setRequest(aRequest);
	}
	
	/**
	 * @return the answer's entity; the caller reads it to the end, which frees the connection
	 */
	public HttpEntity performRequest() throws ClientProtocolException, IOException, WrongLoginException 
	{
		HttpResponse response = getHttpClient().execute(getRequest());
		int status = response.getStatusLine().getStatusCode();
		// Both error branches read the body to its end before throwing, so the connection goes
		// back to the client.
		if(status == 401) 
		{
			EntityUtils.consume(response.getEntity());
			throw new WrongLoginException("Wrong username or password! The server refused the login.");
		}
		// Any other status but 200, such as 404 or 500, ends as an IOException.
		if(status != 200) 
		{
			EntityUtils.consume(response.getEntity());
			throw new IOException("The server answered with status " + status);
		}
		return response.getEntity();
	}
	
	private void setHttpClient(HttpClient aHttpClient) 
	{
		this.mHttpClient = aHttpClient;
	}
	
	private HttpClient getHttpClient() 
	{
		return this.mHttpClient;
	}
	
	private void setRequest(HttpUriRequest aRequest) 
	{
		this.mRequest = aRequest;
	}
	
	private HttpUriRequest getRequest() 
	{
		return this.mRequest;
	}
}
