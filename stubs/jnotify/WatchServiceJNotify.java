// Stand-in for JNotify's native part, of which no build exists for this machine's architecture.
// JNotify's own switch -Djnotify.impl.override=WatchServiceJNotify (set by the build's
// jnotify-stub profile) loads it in place of the native adapter; it watches a folder tree with
// java.nio.file.WatchService and calls the listener with the watched path and the name below it.

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;

import net.contentobjects.jnotify.IJNotify;
import net.contentobjects.jnotify.JNotify;
import net.contentobjects.jnotify.JNotifyException;
import net.contentobjects.jnotify.JNotifyListener;

public class WatchServiceJNotify implements IJNotify
{
	private final Map<Integer, WatchService> mWatches = new HashMap<Integer, WatchService>();
	private int mLastId;

	@Override
	public synchronized int addWatch(String aPath, int aMask, boolean aWatchSubtree, JNotifyListener aListener)
			throws JNotifyException
	{
		WatchService service;
		try
		{
			service = FileSystems.getDefault().newWatchService();
			register(service, Paths.get(aPath), aWatchSubtree);
		}
		catch (IOException e)
		{
			throw new JNotifyException(e.toString(), JNotifyException.ERROR_NO_SUCH_FILE_OR_DIRECTORY)
			{
				private static final long serialVersionUID = 1L;

				@Override
				public int getErrorCode()
				{
					return ERROR_NO_SUCH_FILE_OR_DIRECTORY;
				}
			};
		}
		int id = ++mLastId;
		mWatches.put(id, service);
		Thread thread = new Thread(() -> dispatch(id, service, aPath, aMask, aWatchSubtree, aListener), "jnotify-" + id);
		thread.setDaemon(true);
		thread.start();
		return id;
	}

	@Override
	public synchronized boolean removeWatch(int aId)
	{
		WatchService service = mWatches.remove(aId);
		if (service == null)
		{
			return false;
		}
		try
		{
			service.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return true;
	}

	private void register(WatchService aService, Path aFolder, boolean aWatchSubtree) throws IOException
	{
		if (!aWatchSubtree)
		{
			aFolder.register(aService, ENTRY_CREATE, ENTRY_DELETE, ENTRY_MODIFY);
			return;
		}
		Files.walkFileTree(aFolder, new SimpleFileVisitor<Path>()
		{
			@Override
			public FileVisitResult preVisitDirectory(Path aDir, BasicFileAttributes aAttrs) throws IOException
			{
				aDir.register(aService, ENTRY_CREATE, ENTRY_DELETE, ENTRY_MODIFY);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	private void dispatch(int aId, WatchService aService, String aRootPath, int aMask, boolean aWatchSubtree,
			JNotifyListener aListener)
	{
		Path root = Paths.get(aRootPath);
		try
		{
			while (true)
			{
				WatchKey key = aService.take();
				for (WatchEvent<?> event : key.pollEvents())
				{
					if (!(event.context() instanceof Path))
					{
						continue;
					}
					Path child = ((Path) key.watchable()).resolve((Path) event.context());
					String name = root.relativize(child).toString();
					// Renames never reach fileRenamed here, unlike native JNotify, which reports a
					// rename inside the watched tree with its old and new names; the WatchService
					// gives a rename as a delete and a create, so a listener sees those two calls
					// instead, and a mask holding only FILE_RENAMED gets nothing.
					if (event.kind() == ENTRY_CREATE)
					{
						if (aWatchSubtree && Files.isDirectory(child))
						{
							registerNewFolder(aService, child);
						}
						if ((aMask & JNotify.FILE_CREATED) != 0)
						{
							aListener.fileCreated(aId, aRootPath, name);
						}
					}
					else if (event.kind() == ENTRY_DELETE && (aMask & JNotify.FILE_DELETED) != 0)
					{
						aListener.fileDeleted(aId, aRootPath, name);
					}
					else if (event.kind() == ENTRY_MODIFY && (aMask & JNotify.FILE_MODIFIED) != 0)
					{
						aListener.fileModified(aId, aRootPath, name);
					}
				}
				key.reset();
			}
		}
		catch (InterruptedException | ClosedWatchServiceException e)
		{
			// the watch was removed
		}
	}

	private void registerNewFolder(WatchService aService, Path aFolder)
	{
		try
		{
			register(aService, aFolder, true);
		}
		catch (IOException e)
		{
			// the folder is gone again
		}
	}
}
