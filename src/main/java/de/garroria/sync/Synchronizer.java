/*
 * Runs sync passes between the local watch folder and the remote server, and one fair lock lets
 * only one pass work at a time. checkoutRemoteFs resets the local side, copies the whole tree from
 * "/" and then starts watching. startSync builds a TimerTask that syncs remote changes since the
 * last sync time and then local changes. doCompleteSync runs a full SyncJob from "/" on a cached
 * pool. Each pass creates a fresh ModificationCounter, which its SyncJobs fill and the Notifier
 * reports.
 */
package de.garroria.sync;

import de.garroria.localFileSystem.LocalFs;
import de.garroria.logging.Logger;
import de.garroria.netComm.NetComm;
import de.garroria.remoteFs.RemoteFs;
import de.garroria.remoteFs.RemoteFsEntry;
import de.garroria.remoteFs.RemoteFsLoader;
import de.garroria.userInterface.Notifier.Notifier;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.tmatesoft.sqljet.core.SqlJetException;

public class Synchronizer {
  
  private NetComm mNetComm;
  private LocalFs mLocalFs;
  private ExecutorService mExecuter;
  /**
   * Shared by checkout, timed and complete syncs; startSync and doCompleteSync check isLocked and
   * skip starting while a pass holds it.
   */
  private ReentrantLock mSyncLock;
  private Notifier mNotifier;
  
  public Synchronizer(NetComm aNetComm, LocalFs aLocalFs, Notifier aNotifier) {
    setNotifier(aNotifier);
    setNetComm(aNetComm);
    setLocalFs(aLocalFs);
    // Only doCompleteSync submits work to this pool, and shutdown stops it.
    setExecuter(Executors.newCachedThreadPool());
    setSyncLock(new ReentrantLock(true));
  }
  
  public void checkoutRemoteFs() {
    try {
      // The lock is held for the whole checkout, including the probe load, so no other pass can
      // run while the local cache and folder are being reset.
      getSyncLock().lock();
      
      // The local folder is emptied only when the server folder can be loaded (a wrong login
      // or no server changes nothing).
      RemoteFs remoteFs = new RemoteFs();
      // Loads the full remote tree from "/"; if nothing comes back, the method returns before the
      // cache is cleared.
      new RemoteFsLoader(getNetComm(), remoteFs, "/").loadFs();
      if(remoteFs.isEmpty()) {
        return;
      }
      try {
        // A SqlJetException here is only printed, and the checkout goes on.
        getLocalFs().getFileUpdateCacher().clearCache();
      } catch (SqlJetException e) {
        e.printStackTrace();
      }
      
      getLocalFs().createWatchDir();
      File f = new File(getLocalFs().getWatchPath());
      // The folder time is set to 0 before the job and then to the remote root's last change. That
      // value is multiplied by 1000 because setLastModified takes milliseconds, so 5 becomes 5000.
      f.setLastModified(0);
      Logger.getInstance().add("### Start sync ###");
      ModificationCounter modCount = new ModificationCounter();
      SyncJob checkoutSync = new SyncJob(getNetComm(), getLocalFs(), "/", modCount);
      checkoutSync.run();
      
      // If the job ends without a current remote entry, the folder time stays 0 and no last-update
      // time is stored.
      if(checkoutSync.getActRemoteFsEntry() != null) {
        f.setLastModified(checkoutSync.getActRemoteFsEntry().getLastChange()*1000L);
        try {
          getLocalFs().getFileUpdateCacher().setLastUpdate(checkoutSync.getActRemoteFsEntry().getPath(), System.currentTimeMillis());
        } catch (SqlJetException e) {
          e.printStackTrace();
        }
      }
      getLocalFs().startWatch();
      Logger.getInstance().add("### Checkout done! ###");
      getNotifier().showNotification("GarroRia - Status", "Your GarroRia folder is now online");
    } finally {
      getSyncLock().unlock();
    }

  }
  
  public TimerTask startSync() {
    
    // The lock is checked when the task is built but taken only when it runs, and null is returned
    // if a pass is active at build time, so callers must handle null.
    if(!getSyncLock().isLocked()) {
      return new TimerTask() {
        @Override
        public void run() {
          try {
            getSyncLock().lock();
            ModificationCounter modCount = new ModificationCounter();
            Logger.getInstance().add("##### Start sync #####");
            // Remote changes go first and local changes follow, under one lock and into one
            // counter, so a single notification covers both.
            syncRemoteChanges(modCount);
            syncLocalChanges(modCount);
            Logger.getInstance().add("##### Sync finished #####");
            getNotifier().showModificationNotify(modCount);
          } finally {
            getSyncLock().unlock();
          }
        }
      };
    } else {
      return null;
    }
  }
  
  public void shutdown() {
    // Interrupts running complete syncs; checkout and timed passes do not run on this pool.
    getExecuter().shutdownNow();
  }
  
  public void doCompleteSync() {
    // A request made while a pass holds the lock is dropped without notice.
    if(!getSyncLock().isLocked()) {
      getExecuter().execute(new Runnable() {
        @Override
        public void run() {
          
          try {
            getSyncLock().lock();
            ModificationCounter modCount = new ModificationCounter();
            Logger.getInstance().add("##### Start sync #####");

            SyncJob completeSync = new SyncJob(getNetComm(), getLocalFs(), "/", modCount);
            completeSync.run();
            
            getNotifier().showModificationNotify(modCount);
            Logger.getInstance().add("##### Sync finished #####");

          } finally {
            getSyncLock().unlock();
          }
        }
      });
    }
    
  }
  
  /**
   * Loads only remote entries changed since the local last sync time, dividing it by 1000 from
   * milliseconds to seconds. It reduces them to the top-most changed folders and runs one SyncJob
   * per folder in parallel, all sharing the caller's counter.
   */
  private void syncRemoteChanges(ModificationCounter aModificationCounter) {
    Logger.getInstance().add(":: Sync remote changes ::");
    ExecutorService exService = Executors.newCachedThreadPool();
    ArrayList<String> checkPaths = new ArrayList<String>();
    
    RemoteFs tmpFs = new RemoteFs();
    new RemoteFsLoader(getNetComm(), tmpFs, "/", (getLocalFs().getLastSyncTime()/1000L)).loadFs();
    
    if(!tmpFs.isEmpty()) {
      for(RemoteFsEntry entry : tmpFs.getEntries()) {
        // A file is synced by the job of the folder holding it
        if(entry.getType() == RemoteFsEntry.cTYPE_FILE) {
          
          boolean found = false;
          // Check all entries if one of them is the folder holding the file
          for(RemoteFsEntry search : tmpFs.getEntries()) {
            // A file's getPath is its folder and a folder's getFullPath is its own path, so a
            // match means that folder is already in the change list.
            if(search.getFullPath().equals(entry.getPath())) {
              found = true;
              break;
            }
          }
          // If it is not found, that folder gets a job of its own
          if(!found && !checkPaths.contains(entry.getPath())) {
            checkPaths.add(entry.getPath());
          }
        } else {
          checkPaths.add(entry.getFullPath());
        }
      }
      
      // Create sync jobs for all dirs which have changed
      for(String path : checkPaths) {
        // A folder below another changed one is synced by that one's job.
        boolean covered = false;
        for(String other : checkPaths) {
          // With /a and /a/b in the list, /a/b starts with /a and differs from it, so it is
          // covered and only /a gets a job; a path never covers itself.
          covered |= path.startsWith(other) && !path.equals(other);
        }
        if(!covered) {
          // The executor calls the Thread's run as a plain Runnable on a pool thread.
          exService.execute(new Thread(new SyncJob(getNetComm(), getLocalFs(), path, aModificationCounter)));
        }
      }
    }
    // shutdown lets the jobs already submitted finish, and the loop spins until all have ended, so
    // local syncing starts only after remote jobs are done.
    exService.shutdown();
    
    while(!exService.isTerminated()) {
    }
  }

  private void syncLocalChanges(ModificationCounter aModificationCounter) {
    // A full sync from "/" runs only when the local side reports a positive change count for the
    // root folder.
    if(getLocalFs().getChangesRootFolder() > 0) {
      new SyncJob(getNetComm(), getLocalFs(), "/", aModificationCounter).run();
    }
  }
  
  
  private void setNetComm(NetComm aNetComm) {
    mNetComm = aNetComm;
  }
  private NetComm getNetComm() {
    return mNetComm;
  }
  private void setExecuter(ExecutorService mExecuter) {
    this.mExecuter = mExecuter;
  }
  private ExecutorService getExecuter() {
    return mExecuter;
  }
  private void setLocalFs(LocalFs mLocalFs) {
    this.mLocalFs = mLocalFs;
  }
  private LocalFs getLocalFs() {
    return mLocalFs;
  }
  private void setSyncLock(ReentrantLock mSyncLock) {
    this.mSyncLock = mSyncLock;
  }
  private ReentrantLock getSyncLock() {
    return mSyncLock;
  }

  private void setNotifier(Notifier mNotifier) {
    this.mNotifier = mNotifier;
  }

  private Notifier getNotifier() {
    return mNotifier;
  }
}
