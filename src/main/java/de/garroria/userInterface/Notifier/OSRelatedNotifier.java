package de.garroria.userInterface.Notifier;

/**
 * Interface that should be implemented by all Operating System related notifiers
 * 
 */
interface OSRelatedNotifier {
	/**
	 * Implementations decide how the topic and message are displayed; callers pass them unchanged.
	 */
	void showNotification(String aTopic, String aMsg);
}
