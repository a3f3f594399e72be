/*
 * Starts GarroRiaServer.java as a java process of its own, serving one folder on a free localhost
 * port with a fixed user and password. The constructor returns only once that port accepts
 * connections, and gives up after 300 tries 100 ms apart.
 */
package de.garroria;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs stubs/GarroRiaServer.java on a free port of localhost for a test.
 */
public class ServerStandIn
{
	public static final String cUSER = "bob";
	public static final String cPASSWORD = "secret";
	
	private Process mProcess;
	private int mPort;
	
	public ServerStandIn(File aFolder) throws Exception
	{
		try(ServerSocket socket = new ServerSocket(0))
		{
			mPort = socket.getLocalPort();
		}
		// The source file is given by a relative path, so tests must run from the project root.
		// The output goes to server.log beside the served folder.
		mProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GarroRiaServer.java",
				aFolder.getPath(), String.valueOf(mPort), cUSER, cPASSWORD)
				.redirectErrorStream(true).redirectOutput(new File(aFolder.getParentFile(), "server.log")).start();
		for(int i = 0; i < 300; i++)
		{
			try(Socket socket = new Socket("localhost", mPort))
			{
				return;
			}
			catch(Exception e)
			{
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the server stand-in didn't start");
	}
	
	public int getPort()
	{
		return mPort;
	}
	
	public void stop()
	{
		mProcess.destroy();
	}
}
