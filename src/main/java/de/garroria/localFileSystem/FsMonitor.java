package de.garroria.localFileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import net.contentobjects.jnotify.JNotify;
import net.contentobjects.jnotify.JNotifyException;
import net.contentobjects.jnotify.JNotifyListener;

/**
 * An instance of the class "FsMonitor" handles changes on its root folder.
 * All found changes are collected in the variable localFsChanges.
 * A call of "getChangesRootFolder" returns the number of changes
 * and deletes them from the cache.
 *
 */
class FsMonitor implements JNotifyListener
{
	/**
	 * Id returned by JNotify.addWatch; stopWatch needs it to remove the watch.
	 */
	private int mWatchId;
	private String mWatchPath;
	private LocalFs mLFS;
	/**
	 * Guarded by mChangesLock because JNotify callbacks and getChangesRootFolder can run on
	 * different threads.
	 */
	private ArrayList<LocalFsEntry> mLocalFsChanges;
	private ReentrantLock mChangesLock;
		
	FsMonitor(LocalFs aLFS, String aWatchPath)
	{
		setWatchPath(aWatchPath);
		setLFS(aLFS);
		setChangesLock(new ReentrantLock());
		setLocalFsChanges(new ArrayList<LocalFsEntry>());
	}
	
	/**
	 * A rename is recorded as a modification of the new name; the old name is not stored.
	 */
	@Override
	public void fileRenamed(int wd, String aRootPath, String aOldName, String aNewName) 
	{
		// lock() sits inside try, so if it failed the finally would call unlock() on a lock not
		// held.
		try
		{
			getChangesLock().lock();
			File file = new File(aRootPath + "/"+aNewName);
			getLocalFsChanges().add(new LocalFsEntry(file.getPath(), file.getName(),
					file.isFile() ? LocalFsEntry.cTYPE_FILE : LocalFsEntry.cTYPE_FOLDER,
					LocalFsEntry.cACTION_MODIFIED,file.lastModified()));
		}
		finally
		{
			getChangesLock().unlock();
		}

	}
	
	@Override
	public void fileModified(int wd, String aRootPath, String aName)
	{
		try
		{
			getChangesLock().lock();
			File file = new File(aRootPath + "/"+aName);
			getLocalFsChanges().add(new LocalFsEntry(file.getPath(), file.getName(),
					file.isFile() ? LocalFsEntry.cTYPE_FILE : LocalFsEntry.cTYPE_FOLDER,
					LocalFsEntry.cACTION_MODIFIED,file.lastModified()));
		}
		finally
		{
			getChangesLock().unlock();
		}
	}
	
	@Override
	public void fileDeleted(int wd, String aRootPath, String aName)
	{		
		try
		{
			getChangesLock().lock();
			// The file is already gone, so lastModified() returns 0 for it.
			File file = new File(aRootPath + "/"+aName);
			// a deleted entry has no known type
			getLocalFsChanges().add(new LocalFsEntry(file.getPath(), file.getName(), 
					0,
					LocalFsEntry.cACTION_DELETED,file.lastModified()));
		}
		finally
		{
			getChangesLock().unlock();
		}
	}

	@Override
	public void fileCreated(int wd, String aRootPath, String aName)
	{
		try
		{
			getChangesLock().lock();
			File file = new File(aRootPath + "/"+aName);
			getLocalFsChanges().add(new LocalFsEntry(file.getPath(), file.getName(),
					file.isFile() ? LocalFsEntry.cTYPE_FILE : LocalFsEntry.cTYPE_FOLDER,
					LocalFsEntry.cACTION_CREATED,file.lastModified()));
		}
		finally
		{
			getChangesLock().unlock();
		}

	}
	
	/**
	 * Stops the folder monitoring
	 * @throws JNotifyException
	 */
	public void stopWatch() throws JNotifyException
	{
		JNotify.removeWatch(this.getWatchId());
	}
	
	/**
	 * Starts the folder monitoring 
	 * @throws JNotifyException
	 */
	public void startWatch() throws JNotifyException
	{
		//watch mask
	    int mask = JNotify.FILE_CREATED  | 
	               JNotify.FILE_DELETED  | 
	               JNotify.FILE_MODIFIED | 
	               JNotify.FILE_RENAMED;
	    
	    //watch subtree ?
	    boolean watchSubtree = true;
	    
	    //add actual watch
		this.setWatchId(JNotify.addWatch(this.getWatchPath(), mask, watchSubtree, this));
	}
	
	/**
	 * This method returns the number of changes found in the monitoring folder
	 * and removes them from the internal cache afterwards
	 * @return
	 */
	public int getChangesRootFolder()
	{
		try
		{
			getChangesLock().lock();
			int size = this.getLocalFsChanges().size();
			this.getLocalFsChanges().clear();
			return size;
		}
		finally
		{
			getChangesLock().unlock();
		}
	}
	
		
	/** 
	 * Saves the internal ID of the root folder monitor.
	 * @param aWatchId
	 */
	private void setWatchId(int aWatchId)
	{
		this.mWatchId = aWatchId;
	}
	
	/**
	 * Returns the internal ID of the root folder monitor
	 * @return
	 */
	private int getWatchId()
	{
		return this.mWatchId;
	}
	
	private void setWatchPath(String aWatchPath)
	{
		this.mWatchPath = aWatchPath;
	}
	
	private String getWatchPath()
	{
		return this.mWatchPath;
	}

	public void setLFS(LocalFs mLFS) 
	{
		this.mLFS = mLFS;
	}

	public LocalFs getLFS() 
	{
		return mLFS;
	}
	
	private void setLocalFsChanges(ArrayList<LocalFsEntry> mLocalFsChanges) 
	{
		this.mLocalFsChanges = mLocalFsChanges;
	}

	private ArrayList<LocalFsEntry> getLocalFsChanges() 
	{
		return mLocalFsChanges;
	}
	
 private void setChangesLock(ReentrantLock changesLock) 
 {
		this.mChangesLock = changesLock;
	}

private ReentrantLock getChangesLock() {
		return mChangesLock;
	}

}
