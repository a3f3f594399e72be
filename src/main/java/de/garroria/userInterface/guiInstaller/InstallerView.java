/*
 * Builds and shows a Swing form for connection settings. A two-column grid at the top holds label
 * and input pairs, and an Install button at the bottom is wired to InstallerActionListener.
 * Changing the protocol in the combo box rewrites the port, and the folder button fills the
 * directory field from a directory chooser. The package-private getters let the listener read the
 * fields after construction.
 */
package de.garroria.userInterface.guiInstaller;

import de.garroria.userInterface.Controller;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InstallerView extends JFrame {

	private static final long serialVersionUID = 6249261954147791791L;

	private JComboBox mProtocolField;
	private JTextField mServerField;
	private JTextField mPortField;
	private JTextField mUsernameField;
	private JTextField mPasswordField;
	private JTextField mDirectoryField;

	public InstallerView(Controller aController) {
		// set title + closing operation + organization manager
		super("GarroRia Installer");
		// Closing only hides the frame; the window object stays, and closing it does not end the
		// program.
		super.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		super.setLayout(new BorderLayout());

		JPanel panel = new JPanel();
		// Zero rows with two columns lets the grid grow one row per label and input pair, so the
		// order of the add calls decides placement.
		panel.setLayout(new GridLayout(0, 2));
		super.add(panel, BorderLayout.NORTH);
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout());
		super.add(panel2, BorderLayout.SOUTH);

		JPanel dirPanel = new JPanel();
		dirPanel.setLayout(new GridLayout(0, 2));

		// Add label and Combobox Protocol
		panel.add(new JLabel("Protocol:"));
		// HTTPS, the first entry, is selected at start, which matches the default port 443 below.
		setProtocolField(new JComboBox(new String[] { "HTTPS", "HTTP" }));
		getProtocolField().addActionListener(new ProtocollChangedListener());
		panel.add(getProtocolField());
		// "Server" field
		panel.add(new JLabel(
				"Server (without http(s):// -- e.g. www.example.com):"));
		setServerField(new JTextField());
		panel.add(getServerField());
		// Add label and TextField Port
		panel.add(new JLabel("Port:"));
		setPortField(new JTextField("443"));
		panel.add(getPortField());
		// Username field
		panel.add(new JLabel("Username:"));
		setUsernameField(new JTextField());
		panel.add(getUsernameField());
		// Password field
		panel.add(new JLabel("Password:"));
		setPasswordField(new JTextField());
		panel.add(getPasswordField());
		// Directory field with choose folder button
		setDirectoryField(new JTextField());
		JButton folderSelectBtn = new JButton("Select folder");
		folderSelectBtn.addActionListener(new FolderSelect());
		panel.add(new JLabel("Directory"));
		// The right cell of the directory row holds a nested two-column panel, so the text field
		// and the folder button share one cell.
		panel.add(dirPanel);
		dirPanel.add(getDirectoryField());
		dirPanel.add(folderSelectBtn);

		// Add Install button
		JButton button = new JButton("Install");
		button.setActionCommand("install");
		panel2.add(button);
		// The listener gets this view so it can read the current field values when the button is
		// pressed.
		button.addActionListener(new InstallerActionListener(this, aController));

		// Packing window
		super.pack();
		
		// make visible
		setVisible(true);
	}

	/**
	 * Checks the fields; currently every input is accepted.
	 * 
	 * @return true if all fields are entered correctly, false otherwise
	 */
	boolean checkFields() {
		return true;
	}

	private void setProtocolField(JComboBox mProtocolField) {
		this.mProtocolField = mProtocolField;
	}

	JComboBox getProtocolField() {
		return mProtocolField;
	}

	private void setServerField(JTextField mServerField) {
		this.mServerField = mServerField;
	}

	JTextField getServerField() {
		return mServerField;
	}

	private void setPortField(JTextField mPortField) {
		this.mPortField = mPortField;
	}

	JTextField getPortField() {
		return mPortField;
	}

	private void setUsernameField(JTextField mUsernameField) {
		this.mUsernameField = mUsernameField;
	}

	JTextField getUsernameField() {
		return mUsernameField;
	}

	private void setPasswordField(JTextField mPasswordField) {
		this.mPasswordField = mPasswordField;
	}

	JTextField getPasswordField() {
		return mPasswordField;
	}

	private void setDirectoryField(JTextField mDirectoryField) {
		this.mDirectoryField = mDirectoryField;
	}

	JTextField getDirectoryField() {
		return mDirectoryField;
	}

	/*
	 * Custom (action)listeners
	 */

	class ProtocollChangedListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The comparison works because the combo box holds plain strings; any other choice
			// (only HTTPS here) sets 443. Either branch overwrites a port the user has typed.
			if (getProtocolField().getSelectedItem().equals("HTTP")) {
				getPortField().setText("80");
			} else {
				getPortField().setText("443");
			}
		}
	}

	/**
	 * Limits the chooser to directories, so the button can only fill in a folder path, though the
	 * field can still be typed into.
	 */
	class FolderSelect implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// The dialog is modal and placed relative to this frame; Cancel or closing it leaves
			// the directory field unchanged.
			int returnVal = fc.showOpenDialog(InstallerView.this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				getDirectoryField().setText(file.getPath());
			}

		}
	}
}
