package de.garroria.userInterface.Notifier;

import java.io.IOException;

/**
 * Notifier for Linux OS using notify-send.
 * 
 */
class LinuxNotifier implements OSRelatedNotifier {

	@Override
	public void showNotification(String aTopic, String aMsg) {
       Runtime run = Runtime.getRuntime();
       
       try {
    	   String[] command = new String[] { "notify-send", aTopic, aMsg, "-t", "3000" };
    	   
    		// The array form passes each element as one argument without a shell. The process is
    		// not waited for, and its failures go unreported.
    		run.exec(command);
    	} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
