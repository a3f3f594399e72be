/*
 * Checks one full sync after changes on both sides. A checkout first copies five files from the
 * server; then files are added, changed and deleted on each side. One sync run must leave both
 * folders with the same files and contents. The Notifier passed in keeps the ModificationCounter
 * it is shown, which holds the counts checked at the end.
 */
package de.garroria.sync;

import static de.garroria.ProgramTest.read;
import static de.garroria.ProgramTest.write;
import static org.junit.Assert.assertEquals;

import de.garroria.ServerStandIn;
import de.garroria.localFileSystem.LocalFs;
import de.garroria.netComm.NetComm;
import de.garroria.userInterface.Notifier.Notifier;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SynchronizerTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	
	private ModificationCounter mCounter;
	
	@Test
	public void automaticSyncCarriesChangesOnBothSides() throws Exception
	{
		System.setProperty("user.home", mTemp.newFolder("home").getPath());
		File server = mTemp.newFolder("server");
		File local = new File(mTemp.getRoot(), "local");
		for(String name : new String[] { "a.txt", "b.txt", "docs/d.txt", "docs/d2.txt", "docs/gone.txt" })
		{
			write(new File(server, name), "old");
		}
		ServerStandIn serverStandIn = new ServerStandIn(server);
		try
		{
			Synchronizer synchronizer = new Synchronizer(new NetComm(ServerStandIn.cUSER, ServerStandIn.cPASSWORD,
					"localhost", serverStandIn.getPort(), "http"), new LocalFs(local.getPath()), new Notifier()
			{
				@Override
				public void showModificationNotify(ModificationCounter aModCount)
				{
					mCounter = aModCount;
				}
			});
			synchronizer.checkoutRemoteFs();
			// Remote change times count whole seconds, so waiting more than a second puts the
			// changes below in a later second than the checkout.
			Thread.sleep(1100);
			write(new File(server, "srvnew.txt"), "new on the server");
			write(new File(server, "docs/d.txt"), "changed on the server");
			write(new File(server, "docs/d2.txt"), "changed on the server");
			new File(server, "docs/gone.txt").delete();
			write(new File(local, "a.txt"), "changed here");
			new File(local, "b.txt").delete();
			write(new File(local, "locnew.txt"), "new here");
			write(new File(local, "ldir/x.txt"), "new here");
			Thread.sleep(500);
			
			// Run directly on the test's thread, so the sync has finished before the checks begin.
			synchronizer.startSync().run();
			
			// b.txt, deleted here, and docs/gone.txt, deleted on the server, must be gone from
			// both sides. ldir must reach the server as a folder.
			TreeMap<String, String> expected = new TreeMap<String, String>();
			expected.put("a.txt", "changed here");
			expected.put("docs/d.txt", "changed on the server");
			expected.put("docs/d2.txt", "changed on the server");
			expected.put("ldir/x.txt", "new here");
			expected.put("locnew.txt", "new here");
			expected.put("srvnew.txt", "new on the server");
			assertEquals(expected, files(local));
			assertEquals(expected, files(server));
			// Only changes to the local side count: srvnew.txt added, d.txt and d2.txt modified,
			// gone.txt deleted.
			assertEquals(1, mCounter.getAdded());
			assertEquals(2, mCounter.getModified());
			assertEquals(1, mCounter.getDeleted());
		}
		finally
		{
			serverStandIn.stop();
		}
	}
	
	private TreeMap<String, String> files(File aFolder) throws Exception
	{
		TreeMap<String, String> files = new TreeMap<String, String>();
		try(Stream<Path> tree = Files.walk(aFolder.toPath()))
		{
			for(Path path : (Iterable<Path>) tree.filter(Files::isRegularFile)::iterator)
			{
				// Keys are paths relative to the folder, so both folders compare alike.
				files.put(aFolder.toPath().relativize(path).toString(), read(path.toFile()));
			}
		}
		return files;
	}
}
