/*
 * Tests the whole program end to end. Each test starts it as its own JVM with the home folder
 * moved to a temporary folder, types commands on its standard input, and checks the printed text,
 * the local and server folders and the saved config. Before each test a ServerStandIn starts
 * serving the folder server, which holds a.txt and docs/d.txt, and it is stopped after the test.
 * Each started process is ended with finish, which types exit and waits for the program to end. A
 * notify-send script placed first on the PATH records the program's notifications in a log file.
 */
package de.garroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as users run it, typing commands on its standard input.
 */
public class ProgramTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	
	private File mHome;
	private File mBin;
	private File mServerFolder;
	private File mLocalFolder;
	private File mOutput;
	private ServerStandIn mServer;
	
	@Before
	public void setUp() throws Exception
	{
		mHome = mTemp.newFolder("home");
		mBin = mTemp.newFolder("bin");
		mServerFolder = mTemp.newFolder("server");
		// Not created here, so the program has to make it itself.
		mLocalFolder = new File(mTemp.getRoot(), "local");
		write(new File(mServerFolder, "a.txt"), "a");
		write(new File(mServerFolder, "docs/d.txt"), "d");
		File notifySend = new File(mBin, "notify-send");
		// The script appends each argument on its own line to notify-send.log in the bin folder.
		write(notifySend, "#!/bin/sh\nprintf '%s\\n' \"$@\" >> " + mBin + "/notify-send.log\n");
		notifySend.setExecutable(true);
		mServer = new ServerStandIn(mServerFolder);
	}
	
	@After
	public void tearDown()
	{
		mServer.stop();
	}
	
	@Test
	public void settingsAreSavedShownAndKeptAfterRestart() throws Exception
	{
		Process program = start();
		// Wrong commands are mixed with right ones. The config shown after setServer with port abc
		// must read the port as 0.
		type(program, "help\nconfig\ncheckout\nsetUser U\nsetPwd P\nsetDir " + mLocalFolder
				+ "\nsetServer http localhost abc\nconfig\nsetServer http localhost " + mServer.getPort()
				+ "\nautoSync maybe\nsetUser a b\nfoo\nlog\nautoSync on\nreloadConfig\n");
		String output = finish(program);
		assertContains(output, "Warning: GarroRia isn't configured properly", "Input Command:",
				"#### Available commands ####", "Username: null", "Your Configuration is incomplete!",
				"Server: localhost on 0 using: http", "##### Log ######", "Reloaded config!", "End...");
		// Counts by splitting: output holding the message four times splits into five parts.
		assertEquals(4, output.split("Error wrong command or parameters!").length - 1);
		
		// A second run with nothing typed; the config that finish prints must come from the file
		// the first run saved.
		output = finish(start());
		assertContains(output, "Username: U", "Password: P", "GarroRia-Dir: " + mLocalFolder,
				"Server: localhost on " + mServer.getPort() + " using: http", "AutoSync: on");
	}
	
	@Test
	public void installAtTheConsoleChecksOutAndTurnsAutoSyncOn() throws Exception
	{
		Process program = start();
		String server = "http\nlocalhost\n" + mServer.getPort() + "\n";
		// The first install leaves the user name empty and fails at checkout. The second install
		// first offers ftp, which is refused, and then gives every answer correctly.
		type(program, "install\n" + server + "\n" + ServerStandIn.cPASSWORD + "\n" + mLocalFolder + "\ninstall\nftp\n"
				+ server + ServerStandIn.cUSER + "\n" + ServerStandIn.cPASSWORD + "\n" + mLocalFolder + "\n");
		String output = finish(program);
		assertContains(output, "Error can't checkout!", "Wrong protocol option: ftp", "Your GarroRia folder is now online");
		assertEquals(1, output.split("Installation complete!").length - 1);
		assertEquals("d", read(new File(mLocalFolder, "docs/d.txt")));
		assertEquals("on", readConfig().getProperty("autoSync"));
	}
	
	@Test
	public void checkoutReplacesTheLocalFolderAndNotifies() throws Exception
	{
		writeConfig(ServerStandIn.cPASSWORD, "off");
		// A local file the server lacks, which the checkout must remove.
		write(new File(mLocalFolder, "stray.txt"), "s");
		Process program = start();
		type(program, "checkout\n");
		assertContains(finish(program), "Your GarroRia folder is now online");
		assertEquals(Arrays.asList("a.txt", "docs"), sorted(mLocalFolder.list()));
		assertEquals("d", read(new File(mLocalFolder, "docs/d.txt")));
		File notifyLog = new File(mBin, "notify-send.log");
		// notify-send runs as a process of its own, so its log may appear only after a delay.
		waitFor(() -> notifyLog.length() > 0);
		// Title and message, then -t and 3000, one argument per line.
		assertEquals("GarroRia - Status\nYour GarroRia folder is now online\n-t\n3000\n", read(notifyLog));
	}
	
	@Test
	public void wrongPasswordChangesNothing() throws Exception
	{
		writeConfig("wrong", "off");
		write(new File(mLocalFolder, "keep.txt"), "k");
		Process program = start();
		type(program, "checkout\n");
		assertContains(finish(program), "Wrong username or password");
		// Neither side may change: the local file stays, and the server keeps its two entries.
		assertEquals(Arrays.asList("keep.txt"), sorted(mLocalFolder.list()));
		assertEquals(Arrays.asList("a.txt", "docs"), sorted(mServerFolder.list()));
	}
	
	@Test
	public void startWithAutoSyncRunsACompleteSync() throws Exception
	{
		writeConfig(ServerStandIn.cPASSWORD, "on");
		write(new File(mLocalFolder, "l.txt"), "l");
		Process program = start();
		// Nothing is typed. With autoSync on at start, the program syncs by itself, fetching
		// docs/d.txt and sending l.txt.
		waitFor(() -> new File(mLocalFolder, "docs/d.txt").exists() && new File(mServerFolder, "l.txt").exists());
		finish(program);
	}
	
	@Test
	public void noSyncRunsAfterAutoSyncOffAndReload() throws Exception
	{
		writeConfig(ServerStandIn.cPASSWORD, "on");
		Process program = start();
		waitFor(() -> new File(mLocalFolder, "docs/d.txt").exists());
		Thread.sleep(1000);
		type(program, "autoSync off\nreloadConfig\nlog\n");
		// After autoSync is turned off and the config reloaded, 22 s pass before the final log.
		Thread.sleep(22000);
		type(program, "log\n");
		String output = finish(program);
		// Only the text after the last log header counts, and that text comes from the log typed
		// after the wait.
		assertFalse(output.substring(output.lastIndexOf("##### Log ######")).contains("Start sync"));
	}
	
	private Process start() throws Exception
	{
		// Same java, library path and class path as the test, but with user.home moved, so the
		// program's config and cache stay in the temporary home.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + mHome, "-Djava.library.path=" + System.getProperty("java.library.path")));
		if(System.getProperty("jnotify.impl.override") != null)
		{
			command.add("-Djnotify.impl.override=" + System.getProperty("jnotify.impl.override"));
		}
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "de.garroria.Main"));
		// A new output file for each start; finish reads the one of the program started last.
		mOutput = File.createTempFile("output", ".txt", mTemp.getRoot());
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(mOutput);
		// The bin folder comes first on the PATH, so the script is found before any other
		// notify-send; the colon separator is the Unix one.
		builder.environment().put("PATH", mBin + ":" + System.getenv("PATH"));
		return builder.start();
	}
	
	private void type(Process aProgram, String aLines) throws Exception
	{
		aProgram.getOutputStream().write(aLines.getBytes(StandardCharsets.UTF_8));
		// Without the flush, the lines could stay buffered in this process.
		aProgram.getOutputStream().flush();
	}
	
	private String finish(Process aProgram) throws Exception
	{
		// Each output ends with the final settings. The program then has to exit within 60 s with
		// status 0.
		type(aProgram, "config\nexit\n");
		assertTrue("the program didn't end", aProgram.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, aProgram.exitValue());
		return read(mOutput);
	}
	
	private void writeConfig(String aPassword, String aAutoSync) throws Exception
	{
		Properties config = new Properties();
		config.setProperty("serverUrl", "localhost");
		config.setProperty("serverPort", String.valueOf(mServer.getPort()));
		config.setProperty("serverProtocol", "http");
		config.setProperty("userName", ServerStandIn.cUSER);
		config.setProperty("password", aPassword);
		config.setProperty("watchPath", mLocalFolder.getPath());
		config.setProperty("autoSync", aAutoSync);
		new File(mHome, ".garroria").mkdirs();
		try(FileOutputStream out = new FileOutputStream(new File(mHome, ".garroria/config.properties")))
		{
			config.store(out, null);
		}
	}
	
	private Properties readConfig() throws Exception
	{
		Properties config = new Properties();
		try(FileInputStream in = new FileInputStream(new File(mHome, ".garroria/config.properties")))
		{
			config.load(in);
		}
		return config;
	}
	
	public static void waitFor(BooleanSupplier aCondition) throws InterruptedException
	{
		// Checks every 100 ms, at most 300 times, which is 30 s, then asserts once more.
		for(int i = 0; i < 300 && !aCondition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		assertTrue("waited 30 s in vain", aCondition.getAsBoolean());
	}
	
	static void assertContains(String aOutput, String... aParts)
	{
		for(String part : aParts)
		{
			assertTrue("missing >" + part + "< in:\n" + aOutput, aOutput.contains(part));
		}
	}
	
	static List<String> sorted(String[] aNames)
	{
		// Sorts the given array in place, since File.list has no fixed order.
		Arrays.sort(aNames);
		return Arrays.asList(aNames);
	}
	
	public static void write(File aFile, String aContent) throws Exception
	{
		aFile.getParentFile().mkdirs();
		Files.write(aFile.toPath(), aContent.getBytes(StandardCharsets.UTF_8));
	}
	
	public static String read(File aFile) throws Exception
	{
		return new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.UTF_8);
	}
}
