/*
 * Gives a console front end that reads commands from standard input and passes them to the
 * Controller. Each line is split on single spaces and dispatched on its first word, and results or
 * errors are printed. show runs an endless prompt loop; install instead prompts for each setting
 * on its own line before calling Controller.install.
 */
package de.garroria.userInterface;

import de.garroria.logging.Logger;

import java.util.Scanner;

public class UserInterface {

  /**
   * One Scanner over System.in serves both the command loop and the install prompts, so they read
   * from the same stream in turn.
   */
  private Scanner mReader;
  private Controller mController;
 
  public UserInterface(Controller aController) {
    setReader(new Scanner(System.in));
    setController(aController);
  }
 
  public void show() {
    
    System.out.println("#---- GarroRia - Alpha ----#");
    
    // An unconfigured state only prints a warning; all commands stay available.
    if(!getController().isConfigured()) {
      System.out.println("Warning: GarroRia isn't configured properly. Try >install<");
    }
    System.out.print("Input Command: ");
    
    // Nothing in this loop ends it; the exit command calls shutdown and then returns here.
    while(true) {
      // hasNext blocks until input holding a token arrives, and the whole line is then read by
      // processInput.
      if(getReader().hasNext()) {
        processInput();
        System.out.print("Input Command: ");
      }
    }
  }
  
  private void processInput() {
    String line = getReader().nextLine();
    // Splitting on one space means arguments cannot contain spaces. "setUser  bob" with two spaces
    // gives three parts ("setUser", "", "bob") and fails the length check.
    String[] parts = line.split(" ");
    
    // Exit needs no argument check; any words after "exit" are ignored.
    if(parts[0].equals("exit")) {
      System.out.println("End...");  
      getController().shutdown();
      return;
    }
    
    if(parts[0].equals("install")) {
      showInstall();
      return;
    }
    if(parts[0].equals("setUser")) {
      if(parts.length != 2) {
        showCommandError();
      } else {
        getController().setUser(parts[1]);
        System.out.println("Username has been set to: >" + parts[1] + "< !");
      }
      return;
    }
    if(parts[0].equals("setPwd")) {
      if(parts.length != 2) {
        showCommandError();
      } else {
        getController().setPassword(parts[1]);
        System.out.println("Password saved!");
      }
      return;
    }
    if(parts[0].equals("checkout")) {
      // Checkout takes no arguments. On failure it tells an incomplete configuration apart from
      // other failures by asking isConfigured.
      if(parts.length != 1) {
        showCommandError();
      } else {
        if(!getController().checkoutRemoteFs()) {
          if(!getController().isConfigured()) {
            System.out.println("Your Configuration is incomplete!");
            showCommandError();
          } else {
            System.out.println("Error can't checkout!");
          }
        }
      }
      return;
    }
    if(parts[0].equals("setDir")) {
      if(parts.length != 2) {
        showCommandError();
      } else {
        getController().setWatchDir(parts[1]);
        System.out.println("The Sync-Dir has been set to >" + parts[1] + "< !");
      }
      return;
    }
    if(parts[0].equals("setServer")) {
      // setServer <protocol> <url> <port>
      if(parts.length != 4) {
        showCommandError();
      } else {
        getController().setServer(parts[2], parts[3], parts[1]);
        System.out.println("The server is now " + parts[2] + " on Port: " + parts[3] + " using: " + parts[1]);
      }
      return;
    }
    if(parts[0].equals("autoSync")) {
      if(parts.length != 2) {
        showCommandError();
      } else {
        // Only the exact lowercase words are accepted; "On" or "OFF" gives the command error.
        if(!parts[1].equals("on") && !parts[1].equals("off")) {
          showCommandError();
        } else {
          getController().setAutoSync(parts[1]);
          System.out.println("AutoSync set to: " + parts[1]);
        }
      }
      return;
    }
    if(parts[0].equals("help")) {
      showHelp();
      return;
    }
    if(parts[0].equals("config")) {
      showConfig();
      return;
    }
    if(parts[0].equals("reloadConfig")) {
      getController().reload();
      System.out.println("Reloaded config!");
      return;
    }
    if(parts[0].equals("log")) {
      System.out.println("##### Log ######");
      for(String msg : Logger.getInstance().getMessages()) {
        System.out.println("Log entry: " + msg);
      }
      Logger.getInstance().getMessages().clear();
      System.out.println("##### End #######");
      return;
    }
    // Reached by any unknown first word, including an empty line, whose split gives a single empty
    // string.
    showCommandError();
  }
  
  private void showCommandError() {
    System.out.println("Error wrong command or parameters! Use >help< to get a list of all available commands!");
  }
  
  private void showHelp() {
    System.out.println("#### Available commands ####");
    System.out.println("** Main commands: **");
    System.out.println("To install GarroRia type: install");
    System.out.println("exit <exit>");
    System.out.println("** Optional commands: **");
    System.out.println("To set your username: setUser <Username>");
    System.out.println("To set your password: setPwd <Password>");
    System.out.println("To configure your server: setServer <'http' or 'https'> <Url> <Port>");
    System.out.println("To set your GarroRia-Folder: setDir <Path>");
    System.out.println("To do get a copy from the remote Folder (All local files will be erased!): checkout");
    System.out.println("To de/activate autosync use: autoSync off/on");
    System.out.println("To see the current configuration type: config");
    System.out.println("To (re)load the configuration usw: reloadConfig");
    System.out.println("#############################");
  }
  
  private void showConfig() {
    System.out.println("#### Current configuration ####");
    System.out.println("Username: " + getController().getUser());
    System.out.println("Password: " + getController().getPassword());
    System.out.println("GarroRia-Dir: " + getController().getWatchDir());
    System.out.println("Server: " + getController().getServerUrl() + " on " + getController().getServerPort() + " using: " + getController().getServerProtocol());
    System.out.println("AutoSync: " + getController().getAutoSync());
    System.out.println("################################");
  }
  
  /**
   * Reads whole lines, so unlike command arguments these values may contain spaces. Only the
   * protocol is checked and asked again; url, port, name, password and folder are passed on
   * unchecked as strings.
   */
  private void showInstall() {
    System.out.println("#### GarroRia installation ####");
    System.out.print("Protocol (http, https): ");
    String serverProtocol = getReader().nextLine();
    
    // Matching is exact and case-sensitive, so "HTTPS" or " https" is rejected and asked again.
    while(!(serverProtocol.equals("http") || serverProtocol.equals("https"))) {
      System.out.println("Wrong protocol option: " + serverProtocol);
      System.out.print("Protocol (http, https): ");
      serverProtocol = getReader().nextLine();
    }

    System.out.print("Server url (without http:// or www): ");
    String serverUrl = getReader().nextLine();
    System.out.print("Server port: ");
    String serverPort = getReader().nextLine();
    System.out.print("Username: ");
    String username = getReader().nextLine();
    System.out.print("Password: ");
    String userpwd = getReader().nextLine();
    System.out.print("Your GarroRia-Folder path (you can use a relative or absolut path): ");
    String syncdir = getReader().nextLine();
    System.out.println("* Starting installation");
    
    getController().install(serverProtocol, serverUrl, serverPort, username, userpwd, syncdir);
  }
  
  
  /*
   * Setters and Getters
   */
  private void setReader(Scanner mReader) {
    this.mReader = mReader;
  }

  private Scanner getReader() {
    return mReader;
  }

  private void setController(Controller mController) {
    this.mController = mController;
  }

  private Controller getController() {
    return mController;
  }
}
