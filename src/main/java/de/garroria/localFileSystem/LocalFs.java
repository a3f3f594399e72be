package de.garroria.localFileSystem;

import de.garroria.logging.Logger;

import java.io.File;
import java.io.IOException;

import net.contentobjects.jnotify.JNotifyException;

import org.tmatesoft.sqljet.core.SqlJetException;

/**
 * Interface to the local filesystem. 
 *
 */
public class LocalFs 
{
	
	private FsMonitor mFsMonitor;
	private String mWatchPath;
	private FileUpdateCacher mFileUpdateCacher;
	private FsManipulator mFsManipulator;
	
	/**
	 * Starts watching at once, creating the watch folder if it is absent.
	 */
	public LocalFs(String aWatchPath) throws SqlJetException
	{
		this.setWatchPath(aWatchPath);
		this.setFsManipulator(new FsManipulator());
		this.setFileUpdateCacher(new FileUpdateCacher());
		this.setFsMonitor(new FsMonitor(this, this.getWatchPath()));
		this.startWatch();
	}
	
	/**
	 * Stops the watch when the object is collected, in case shutdown never called stopWatch.
	 */
	@Override 
	protected void finalize() throws Throwable
	{
		this.stopWatch();
		super.finalize();
	}

	/**
	 * Activates the file watcher and waits for file changes
	 */
	public void startWatch()
	{
		this.checkWatchPath();
		try
		{  
			Logger.getInstance().add("Starting folder monitor");
			this.getFsMonitor().startWatch();
		} 
		catch (JNotifyException e)
		{
			e.printStackTrace();
		}
	}
	
	/** 
	 * Stops the monitoring of the watchfolder
	 */
	public void stopWatch()
	{
		try
		{
			Logger.getInstance().add("Stopping folder monitor");
			this.getFsMonitor().stopWatch();
		} 
		catch (JNotifyException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates and saves a file
	 * @param aTargetPath
	 * @param aContent
	 */
	public void saveFile(String aTargetPath, byte[] aContent)
	{
		try
		{
			this.getFsManipulator().saveFile(aTargetPath, aContent);
			Logger.getInstance().add("Saved File:"+aTargetPath);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			Logger.getInstance().add("Error: IOException while saving file: "+aTargetPath+" \n "+e.getMessage());
		}
	}
	
	/**
	 * Receives a folder and recursively deletes it
	 * 
	 * @param aTop
	 * @return number of entries directly inside the deleted folder
	 */
	public int recDeleteFolder(File aTop)
	{ 
		return this.getFsManipulator().recDeleteFolder(aTop);
	}
	
	/**
	 * Stops the folder monitoring and recreates
	 * the watch-folder as an empty directory
	 */
	public void createWatchDir()
	{
		this.stopWatch();
		this.getFsManipulator().reCreateDir(this.getWatchPath());	
	}
	
	/**
	 * This method returns the number of changes found in the monitoring folder
	 * and removes them from the internal cache afterwards
	 * @return
	 */
	public int getChangesRootFolder()
	{
		return this.getFsMonitor().getChangesRootFolder();
	}
	
	/**
	 * Returns the time of the last performed synchronisation
	 * @return
	 */
	public long getLastSyncTime()
	{
		try {
			return this.getFileUpdateCacher().getRecentUpdateTime();
		} catch (SqlJetException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/** 
	 * Checks the watch path exists, if necessary it is created
	 */
	private void checkWatchPath()
	{
		// Called from startWatch, so createWatchDir's stopWatch runs on a monitor not yet started.
		if(!this.getFsManipulator().folderExists(getWatchPath()))
		{
			createWatchDir();	
			Logger.getInstance().add("Created the Watchfolder "+getWatchPath());
		}
	}
	
	private void setWatchPath(String aPath)
	{
		this.mWatchPath = aPath;
	}
	
	public String getWatchPath()
	{
		return this.mWatchPath;
	}
	
	private void setFsMonitor(FsMonitor mWatcher)
	{
		this.mFsMonitor = mWatcher;
	}
	
	private FsMonitor getFsMonitor()
	{
		return this.mFsMonitor;
	}

	private void setFileUpdateCacher(FileUpdateCacher mFileUpdateCacher) 
	{
		this.mFileUpdateCacher = mFileUpdateCacher;
	}

	public FileUpdateCacher getFileUpdateCacher() 
	{
		return mFileUpdateCacher;
	}
	
	private void setFsManipulator(FsManipulator mFsManipulator)
	{
		this.mFsManipulator = mFsManipulator;
	}
	
	private FsManipulator getFsManipulator()
	{
		return this.mFsManipulator;
	}
	
}
