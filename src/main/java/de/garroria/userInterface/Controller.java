package de.garroria.userInterface;

import de.garroria.Core;

public class Controller {

  private Core mCore;
  
  public Controller(Core aCore) {
    setCore(aCore);
  }
  
  /**
   * The order matters: the config must be saved and reloaded before checkout can connect, and
   * auto-sync is enabled only after checkout.
   */
  public void install(String aServerProtocol, String aServerUrl, String aServerPort, String aUserName, String aPwd, String aDir) {
    /*
     * Step 1: Set the server settings
     * Step 2: Save username and password
     * Step 3: Set the watch dir
     * Step 4: Reload the config so we can use the connection
     * Step 5: Check out all remote files
     * Step 6: Set auto sync on
     * Step 7: Reload
     */
    
    // Step 1,2,3
    setServer(aServerUrl, aServerPort, aServerProtocol);
    setUser(aUserName);
    setPassword(aPwd);
    setWatchDir(aDir);
    
    // Step 4
    System.out.println("*Checking out remote directory...");
    reload();
    
    // Step 5
    if(!checkoutRemoteFs()) {
      System.out.println("Error can't checkout!");
      return;
    }
    
    // Step 6
    System.out.println("*Enabling auto-sync...");
    setAutoSync("on");
    
    // Step 7
    reload();
    
    System.out.println("** Installation complete! **");
  }
  
  public void reload() {
    getCore().reloadConfig();
  }
  public void shutdown() {
    getCore().shutdown();
  }
  public boolean isConfigured() {
    return getCore().getConfig().isConnectionConfigured();
  }
  /**
   * Returns false without trying when the core reports sync is not ready; callers use this to
   * print an error.
   */
  public boolean checkoutRemoteFs() {
    if(getCore().isSyncReady()) {
      getCore().getSynchronizer().checkoutRemoteFs();
      return true;
    } else {
      return false;
    }
    
  }
  
  /**
   * Turn autosync on or off
   * @param aAutoSync "on" for turn it on, "off" to turn it off
   */
  public void setAutoSync(String aAutoSync) {
    getCore().getConfig().setAutoSync(aAutoSync);
    getCore().getConfig().saveConfig();
  }
  public String getAutoSync() {
    return getCore().getConfig().getAutoSync();
  }
  
  public void setUser(String aUserName) {
    getCore().getConfig().setUserName(aUserName);
    getCore().getConfig().saveConfig();
  }
  
  public String getUser() {
    return getCore().getConfig().getUserName();
  }
  
  public void setPassword(String aPassword) {
    getCore().getConfig().setPassword(aPassword);
    getCore().getConfig().saveConfig();
  }
  
  public String getPassword() {
    return getCore().getConfig().getPassword();
  }

  public void setWatchDir(String aPath) {
    getCore().getConfig().setWatchPath(aPath);
    getCore().getConfig().saveConfig();
  }

  public String getWatchDir() {
    return getCore().getConfig().getWatchPath();
  }
  
  /**
   * Changes the server
   * @param aUrl Server url WITHOUT http! (e.g. mywebpage.example/blah works, http://mywebpage.example/blah doesn't)
   * @param aPort Server port.
   * @param aServerType Protocol of the server. Allowed types are "http" or "https". https is a secured connection.
   */
  public void setServer(String aUrl, String aPort, String aServerType) {
    // All three values are stored before one save, so the server settings are written together.
    getCore().getConfig().setServerUrl(aUrl);
    getCore().getConfig().setServerPort(aPort);
    getCore().getConfig().setServerProtocol(aServerType);
    getCore().getConfig().saveConfig();
  }
  public String getServerUrl() {
    return getCore().getConfig().getServerUrl();
  }
  public int getServerPort() {
    return getCore().getConfig().getServerPort();
  }
  public String getServerProtocol() {
    return getCore().getConfig().getServerProtocol();
  }
  
  /*
   * Getters and setters
   */
  private void setCore(Core mCore) {
    this.mCore = mCore;
  }

  public Core getCore() {
    return mCore;
  }
}
