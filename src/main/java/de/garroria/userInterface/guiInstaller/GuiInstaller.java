/*
 * Building the view shows the window at once; no reference is kept.
 */
package de.garroria.userInterface.guiInstaller;

import de.garroria.userInterface.Controller;

public class GuiInstaller {
	
	public GuiInstaller(Controller aController){
		 new InstallerView(aController);
	}
}
