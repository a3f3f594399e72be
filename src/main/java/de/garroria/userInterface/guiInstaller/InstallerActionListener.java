/*
 * Turns a press of the installer's "install" button into one Controller.install call. The call
 * carries the six form values as text, in this order: protocol, server, port, username, password
 * and directory.
 */
package de.garroria.userInterface.guiInstaller;

import de.garroria.userInterface.Controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InstallerActionListener implements ActionListener {

	private InstallerView mGui;
	private Controller mController;

	public InstallerActionListener(InstallerView aGui, Controller aController) {
		this.setGui(aGui);
		this.setController(aController);
	}

	@Override
	public void actionPerformed(ActionEvent aEvent) {
		// Any other action command is ignored; the Install button sets "install" as its command.
		if (aEvent.getActionCommand().equals("install")) {
			this.install();
		}
	}

	public void install() {
		// InstallerView.checkFields returns true, so every press goes on to the controller.
		if (getGui().checkFields()) {
			getController().install(
					getGui().getProtocolField().getSelectedItem().toString(),
					getGui().getServerField().getText(),
					getGui().getPortField().getText(),
					getGui().getUsernameField().getText(),
					getGui().getPasswordField().getText(),
					getGui().getDirectoryField().getText());
		}
	}

	private void setGui(InstallerView aGui) {
		this.mGui = aGui;
	}

	private InstallerView getGui() {
		return mGui;
	}

	private void setController(Controller mController) {
		this.mController = mController;
	}

	private Controller getController() {
		return mController;
	}
}
