package de.garroria.userInterface.Notifier;

/**
 * OS Notifier that is used if currently executing Operating System is not
 * supported.
 * 
 * 
 */
class FallBackNotifier implements OSRelatedNotifier {
	@Override
	public void showNotification(String aTopic, String aMsg) {
		// Writes the notification to standard output only, so nothing visible appears on the
		// desktop.
		System.out.println("Fallback notification: " + aTopic + " Msg: " + aMsg);
	}

}
