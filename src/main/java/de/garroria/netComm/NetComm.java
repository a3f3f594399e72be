/*
 * Holds the server address, protocol and login data, plus one HttpClient shared by every request
 * to that server. The constructor registers the protocol name and port with a plain socket factory
 * in a thread-safe connection manager. makeUrl turns request parameters plus the stored login into
 * a query URI at the server root. shutdown or finalize closes that manager's connections.
 */
package de.garroria.netComm;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;

public class NetComm 
{
	private HttpClient mHttpClient;
	private String mHostName;
	private int mPort;
	private String mUserName;
	private String mPwd;
	private String mServerProtocol;
	
	public NetComm(String aUserName, String aPwd, String aHostName, int aPort, 
			String aServerProtocol) 
	{
		setHost(aHostName);
		setPort(aPort);
		setServerProtocol(aServerProtocol);
		setUserName(aUserName);
		setPwd(aPwd);
		
	    SchemeRegistry schemeRegistry = new SchemeRegistry();
	    // The scheme maps the protocol name to the given port, so URIs built without an explicit
	    // port use this default.
	    schemeRegistry.register(new Scheme(aServerProtocol, aPort, PlainSocketFactory
	      .getSocketFactory()));
		final ClientConnectionManager cm = new ThreadSafeClientConnManager(
				schemeRegistry);

		setHttpClient(new DefaultHttpClient(cm));
	}
	
    @Override
    protected void finalize() throws Throwable {
    	getHttpClient().getConnectionManager().shutdown();
    	super.finalize();
    }
    
    /**
     * Appends dc, uname and pwd to the caller's own list, so the list grows by three on every
     * call. Example: params [action=x] give the UTF-8 encoded query
     * action=x&dc=true&uname=...&pwd=... at path "/".
     */
    public URI makeUrl(ArrayList<NameValuePair> aParams) throws URISyntaxException {
        aParams.add(new BasicNameValuePair("dc", "true"));
        aParams.add(new BasicNameValuePair("uname", getUserName()));
        aParams.add(new BasicNameValuePair("pwd", getPwd()));

        // Port -1 leaves the port out of the URI.
        return URIUtils.createURI(getServerProtocol(), getHost(), 
        		-1, "/", URLEncodedUtils.format(aParams, "UTF-8"), null);
    }
        
    /**
     * Closes the connection manager shared by every request made through getHttpClient.
     */
    public void shutdown() {
		getHttpClient().getConnectionManager().shutdown();
    }
    
    private void setHttpClient(HttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	private void setHost(String mHost) {
		this.mHostName = mHost;
	}

	public String getHost() {
		return mHostName;
	}

	private void setPort(int mPort) {
		this.mPort = mPort;
	}

	public int getPort() {
		return mPort;
	}

	private void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getUserName() {
		return mUserName;
	}

	private void setPwd(String mPwd) {
		this.mPwd = mPwd;
	}

	public String getPwd() {
		return mPwd;
	}

	private void setServerProtocol(String mServerProtocol) {
		this.mServerProtocol = mServerProtocol;
	}

	private String getServerProtocol() {
		return mServerProtocol;
	}
}
