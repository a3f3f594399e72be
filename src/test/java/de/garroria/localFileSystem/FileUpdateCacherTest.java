/*
 * Checks that a LocalFs's last sync time is the newest time stored for any path, that storing a
 * path again replaces its time, and that two LocalFs instances share the cache.db in the temporary
 * home.
 */
package de.garroria.localFileSystem;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUpdateCacherTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	
	@Test
	public void lastSyncTimeIsTheNewestStoredAndSharedByInstances() throws Exception
	{
		System.setProperty("user.home", mTemp.newFolder("home").getPath());
		String watchPath = mTemp.newFolder("local").getPath();
		LocalFs first = new LocalFs(watchPath);
		assertEquals(0, first.getLastSyncTime());
		first.getFileUpdateCacher().setLastUpdate("/", 5000);
		first.getFileUpdateCacher().setLastUpdate("/docs/", 9000);
		assertEquals(9000, first.getLastSyncTime());
		first.getFileUpdateCacher().setLastUpdate("/docs/", 3000);
		
		LocalFs second = new LocalFs(watchPath);
		// "/" at 5000 and "/docs/" now at 3000 give 5000.
		assertEquals(5000, second.getLastSyncTime());
		first.getFileUpdateCacher().clearCache();
		assertEquals(0, second.getLastSyncTime());
	}
}
