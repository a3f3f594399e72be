/*
 * Picks a platform notifier once, at construction, from the lowercased os.name property: "linux"
 * gets LinuxNotifier, and any other name raises OSNotSupportedException. The constructor catches
 * that exception, prints a warning and uses FallBackNotifier instead. Both public methods pass
 * their messages to whichever notifier was chosen, and showNotification also echoes the message to
 * standard output.
 */
package de.garroria.userInterface.Notifier;

import de.garroria.sync.ModificationCounter;

/**
 * Shows notifications through an OS related notifier, using a fallback
 * notifier if the currently executing OS is not supported.
 * 
 */
public class Notifier {

	private OSRelatedNotifier mOSNotifier;

	public Notifier() {
		try {
			setOSNotifier(loadOSNotifier());
		} catch (OSNotSupportedException e) {
			System.out.println("Warning: " + e.getMessage());
			setOSNotifier(new FallBackNotifier());
		}
	}

	public void showNotification(String aTopic, String aMsg) {
		System.out.println("Standard Notification. Topic: " + aTopic + " Msg: " + aMsg);
		this.getOSNotifier().showNotification(aTopic, aMsg);
	}

	public void showModificationNotify(ModificationCounter aModCount) {
		// With no changes, nothing is printed to the console and only the short "synchronized"
		// message is sent.
		if (aModCount.hasChanges()) {
			System.out.println("Notifier(Modifications): ");
			System.out.println("* Added: " + aModCount.getAdded());
			System.out.println("* Modified: " + aModCount.getModified());
			System.out.println("* Deleted: " + aModCount.getDeleted());

			this.getOSNotifier().showNotification(
					"GarroRia - Sync",
					aModCount.getAdded() + " File(s) were added to your GarroRia folder \n "
							+ aModCount.getModified() + " File(s) were changed in your GarroRia folder \n "
							+ aModCount.getDeleted() + " File(s) were delted from your GarroRia folder \n ");
		} else {
			this.getOSNotifier().showNotification("GarroRia - Sync", "Your GarroRia folder has been Synchronized");
		}
	}

	private OSRelatedNotifier loadOSNotifier() throws OSNotSupportedException {
		// The match is exact after lowercasing: "Linux" matches, but a name with extra text such
		// as a suffix does not.
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.equals("linux")) {
			return new LinuxNotifier();
		} else {
			throw new OSNotSupportedException(osName + " is not supported (yet)");
		}
	}

	private void setOSNotifier(OSRelatedNotifier mOSNotifier) {
		this.mOSNotifier = mOSNotifier;
	}

	private OSRelatedNotifier getOSNotifier() {
		return mOSNotifier;
	}
}
