/*
 * Fetches the remote file-system listing and stores it in a RemoteFs. loadFs builds a
 * getFsStructure GET request for the root folder and time, and NetComm adds the login and encodes
 * it. The request goes out through a Request on the shared HttpClient. The response body is
 * parsed, and the resulting list replaces the RemoteFs entries.
 */
package de.garroria.remoteFs;

import de.garroria.netComm.NetComm;
import de.garroria.netComm.Request;
import de.garroria.netComm.WrongLoginException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RemoteFsLoader {
	private NetComm mNetComm;
	private RemoteFs mRemoteFs;
	private String mRootFolderPath;
	private long mTime;
	
	public RemoteFsLoader(NetComm aNetComm, RemoteFs aRemoteFs, String aRootFolderPath, long aTime) {
		setNetComm(aNetComm);
		setRemoteFs(aRemoteFs);
		setRootFolderPath(aRootFolderPath);
		setTime(aTime);
	}
	
	public RemoteFsLoader(NetComm aNetComm, RemoteFs aRemoteFs, String aRootFolderPath) {
		// Without a time argument, 0 is sent as the time parameter.
		this(aNetComm, aRemoteFs, aRootFolderPath, 0);
	}
	
	/**
	 * Each failure is printed and swallowed, and setEntries is then not called, so the RemoteFs
	 * keeps its previous entries.
	 */
	public void loadFs() {
		try {
			getRemoteFs().setEntries(RemoteFsStringParser.parseString(getFsString()));
		} catch (ClientProtocolException e) {
			System.out.println("1");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("2");
			e.printStackTrace();
		} catch (URISyntaxException e) {
			System.out.println("3");
			e.printStackTrace();
		} catch (WrongLoginException e) {
			// A rejected login prints only its message, with no stack trace.
			System.out.println(e.getMessage());
		}
	}
	
	private String getFsString() throws 
			ClientProtocolException, IOException, URISyntaxException, WrongLoginException {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "getFsStructure"));
        params.add(new BasicNameValuePair("folder", getRootFolderPath()));
        params.add(new BasicNameValuePair("time", Long.toString(getTime())));
		
		// makeUrl adds the login parameters to params before encoding them into the URI.
		HttpUriRequest reqUri = new HttpGet(getNetComm().makeUrl(params));
		Request req = new Request(getNetComm().getHttpClient());
		req.addRequest(reqUri);
		HttpEntity 	entity = req.performRequest();
	        
		// Reads the whole response body into one string, using the entity's declared charset or
		// the library default.
		return EntityUtils.toString(entity);
	}
	
	private void setNetComm(NetComm mNetComm) {
		this.mNetComm = mNetComm;
	}
	private NetComm getNetComm() {
		return mNetComm;
	}
	private void setRemoteFs(RemoteFs aVal) {
		mRemoteFs = aVal;
	}

	private RemoteFs getRemoteFs() {
		return mRemoteFs;
	}

	private void setRootFolderPath(String mRootFolderPath) {
		this.mRootFolderPath = mRootFolderPath;
	}
	private String getRootFolderPath() {
		return mRootFolderPath;
	}

	private void setTime(long mTime) {
		this.mTime = mTime;
	}

	private long getTime() {
		return mTime;
	}
}
