/*
 * Runs one two-way sync of a remote folder tree with its copy below the local watch path. run
 * loads the remote tree through RemoteFsLoader and walks it with syncFolder against the last sync
 * time. It then stores the current time for this path in the FileUpdateCacher, and that time
 * becomes the last sync time of later runs. For each entry found on either side, syncFolder
 * compares the remote change time, the local file time and the last sync time. From these it
 * chooses a download, an upload, a deletion on either side, or nothing. All server calls go
 * through sendRequest, which logs failures and returns null instead of throwing.
 */
package de.garroria.sync;

import de.garroria.localFileSystem.LocalFs;
import de.garroria.logging.Logger;
import de.garroria.netComm.NetComm;
import de.garroria.netComm.Request;
import de.garroria.netComm.WrongLoginException;
import de.garroria.remoteFs.RemoteFs;
import de.garroria.remoteFs.RemoteFsEntry;
import de.garroria.remoteFs.RemoteFsLoader;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.tmatesoft.sqljet.core.SqlJetException;

/**
 * Brings one remote folder and its local copy (below the watch path) in step, subfolders
 * included; what was changed after the last sync wins, what was not is taken as deleted.
 */
public class SyncJob implements Runnable {
  
  private NetComm mNetComm;
  private LocalFs mLocalFs;
  private String mPath;
  /**
   * Shared with the caller, which reads the counts afterwards. Only changes made to the local side
   * raise it; uploads and deletions on the server do not.
   */
  private ModificationCounter mModificationCounter;
  private RemoteFs mRemoteFs;
  /**
   * Root of the tree loaded in run, or null when loading failed.
   */
  private RemoteFsEntry mActRemoteFsEntry;
  
  /**
   * @param aPath full path of the remote folder, "/" for the root
   */
  public SyncJob(NetComm aNetComm, LocalFs aLocalFs, String aPath, ModificationCounter aModificationCounter) {
    setNetComm(aNetComm);
    setLocalFs(aLocalFs);
    setPath(aPath);
    setModificationCounter(aModificationCounter);
  }
  
  @Override
  public void run() {
    // A new tree for each run, so entries of an earlier run never mix in.
    setRemoteFs(new RemoteFs());
    new RemoteFsLoader(getNetComm(), getRemoteFs(), getPath()).loadFs();
    setActRemoteFsEntry(getRemoteFs().getRootEntry());
    if(getActRemoteFsEntry() == null) {
      Logger.getInstance().add("Error: can't load the remote folder " + getPath());
      return;
    }
    // The cache gives the newest time stored for any path, in milliseconds, as
    // System.currentTimeMillis gives it below.
    syncFolder(getActRemoteFsEntry(), getLocalFs().getLastSyncTime());
    try {
      // Records the end of this run as the last sync of this path. A failure here is only printed,
      // because the files are already synced by then.
      getLocalFs().getFileUpdateCacher().setLastUpdate(getPath(), System.currentTimeMillis());
    } catch (SqlJetException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * @param aLastSync time of the last sync in ms; 0 in a folder just made, so all in it is copied
   */
  private void syncFolder(RemoteFsEntry aRemoteFolder, long aLastSync) {
    // Folder names get a trailing slash. This keeps a folder and a file of the same name apart,
    // and a folder matches a remote name only if that name ends in a slash too.
    HashMap<String, File> localEntries = new HashMap<String, File>();
    // Full paths start with a slash, as in "/docs/". A missing folder gives null and counts as
    // empty.
    File[] files = new File(getLocalFs().getWatchPath() + aRemoteFolder.getFullPath()).listFiles();
    if(files != null) {
      for(File file : files) {
        localEntries.put(file.getName() + (file.isDirectory() ? "/" : ""), file);
      }
    }
    
    for(RemoteFsEntry remote : getRemoteFs().getSubEntries(aRemoteFolder)) {
      // Removing each match leaves in the map, after this loop, only what exists locally but not
      // on the server.
      File local = localEntries.remove(remote.getName());
      // Remote times are in seconds and local ones in milliseconds: 5 s becomes 5000 ms.
      long remoteChange = remote.getLastChange() * 1000L;
      if(local == null) {
        // Missing here and unchanged on the server since the last sync means it was deleted
        // locally. With the last sync at 9000 and the remote change at 5 s, 5000 <= 9000, so the
        // server copy is deleted.
        if(remoteChange <= aLastSync) {
          sendRequest("delete", "file", remote.getFullPath(), null);
        } else if(remote.getType() == RemoteFsEntry.cTYPE_FOLDER) {
          new File(getLocalFs().getWatchPath() + remote.getFullPath()).mkdir();
          getModificationCounter().raiseAdded(1);
          // Passing 0 as the last sync makes everything inside count as new, so all of it is
          // downloaded; the folder itself adds one.
          syncFolder(remote, 0);
        } else if(download(remote)) {
          getModificationCounter().raiseAdded(1);
        }
      } else if(remote.getType() == RemoteFsEntry.cTYPE_FOLDER) {
        // Folders on both sides are never compared by time, only walked into.
        syncFolder(remote, aLastSync);
      } else if(remoteChange > Math.max(local.lastModified(), aLastSync)) {
        if(download(remote)) {
          getModificationCounter().raiseModified(1);
        }
      } else if(local.lastModified() > Math.max(remoteChange, aLastSync)) {
        upload(local, remote.getFullPath());
      }
    }
    
    // Local-only entries changed after the last sync are new here and get uploaded. The others
    // were deleted on the server, so they are deleted here, and a folder counts as one deletion
    // whatever it holds.
    for(File local : localEntries.values()) {
      if(local.lastModified() > aLastSync) {
        upload(local, aRemoteFolder.getFullPath() + local.getName());
      } else {
        if(local.isDirectory()) {
          getLocalFs().recDeleteFolder(local);
        } else {
          local.delete();
        }
        getModificationCounter().raiseDeleted(1);
      }
    }
  }
  
  /**
   * Returns false, so nothing is counted, when the request fails or the file time can't be set.
   */
  private boolean download(RemoteFsEntry aRemote) {
    byte[] content = sendRequest("getFile", "file", aRemote.getFullPath(), null);
    if(content == null) {
      return false;
    }
    String localPath = getLocalFs().getWatchPath() + aRemote.getFullPath();
    getLocalFs().saveFile(localPath, content);
    // Stamping the remote time makes both times equal on the next run, so the file moves neither
    // way until one side changes.
    return new File(localPath).setLastModified(aRemote.getLastChange() * 1000L);
  }
  
  /**
   * Uploads a file, or makes a folder on the server and uploads all in it.
   */
  private void upload(File aLocal, String aFullPath) {
    if(!aLocal.isDirectory()) {
      try {
        sendRequest("uploadFile", "file", aFullPath, Files.readAllBytes(aLocal.toPath()));
      } catch (IOException e) {
        Logger.getInstance().add("Error: can't read " + aLocal + ": " + e.getMessage());
      }
      return;
    }
    // A folder is created on the server with a trailing slash, then each child is uploaded below
    // it, depth first.
    sendRequest("createFolder", "folder", aFullPath + "/", null);
    File[] files = aLocal.listFiles();
    if(files != null) {
      for(File file : files) {
        upload(file, aFullPath + "/" + file.getName());
      }
    }
  }
  
  /**
   * Sends a GET, or a POST with aContent as its body, and reads the answer.
   * @return the answer, null if the request failed
   */
  private byte[] sendRequest(String aAction, String aName, String aValue, byte[] aContent) {
    // Each request carries the action and one named value, such as file or folder with a full
    // path.
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("action", aAction));
    params.add(new BasicNameValuePair(aName, aValue));
    try {
      URI uri = getNetComm().makeUrl(params);
      HttpUriRequest reqUri = new HttpGet(uri);
      // Any non-null content, even an empty array, makes the request a POST with that body.
      if(aContent != null) {
        HttpPost post = new HttpPost(uri);
        post.setEntity(new ByteArrayEntity(aContent));
        reqUri = post;
      }
      Request req = new Request(getNetComm().getHttpClient());
      req.addRequest(reqUri);
      // Reading the whole body here frees the connection, as Request expects of its caller.
      byte[] answer = EntityUtils.toByteArray(req.performRequest());
      Logger.getInstance().add(aAction + ": " + aValue);
      // An answer without content becomes an empty array, so null keeps the meaning of failure.
      return answer == null ? new byte[0] : answer;
    } catch (IOException | URISyntaxException | WrongLoginException e) {
      Logger.getInstance().add("Error: " + aAction + " " + aValue + " failed: " + e.getMessage());
      return null;
    }
  }
  
  public RemoteFsEntry getActRemoteFsEntry() {
    return mActRemoteFsEntry;
  }
  private void setActRemoteFsEntry(RemoteFsEntry aActRemoteFsEntry) {
    this.mActRemoteFsEntry = aActRemoteFsEntry;
  }
  private void setNetComm(NetComm aNetComm) {
    this.mNetComm = aNetComm;
  }
  private NetComm getNetComm() {
    return mNetComm;
  }
  private void setLocalFs(LocalFs aLocalFs) {
    this.mLocalFs = aLocalFs;
  }
  private LocalFs getLocalFs() {
    return mLocalFs;
  }
  private void setPath(String aPath) {
    this.mPath = aPath;
  }
  private String getPath() {
    return mPath;
  }
  private void setModificationCounter(ModificationCounter aModificationCounter) {
    this.mModificationCounter = aModificationCounter;
  }
  private ModificationCounter getModificationCounter() {
    return mModificationCounter;
  }
  private void setRemoteFs(RemoteFs aRemoteFs) {
    this.mRemoteFs = aRemoteFs;
  }
  private RemoteFs getRemoteFs() {
    return mRemoteFs;
  }
}
