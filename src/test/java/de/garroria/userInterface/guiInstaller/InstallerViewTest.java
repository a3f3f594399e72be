/*
 * Checks that with no config in the home folder, creating a Core opens the installer window. It
 * also checks that the port field follows the chosen protocol, and that filling the fields and
 * pressing the button checks out the server folder and saves autoSync as on.
 */
package de.garroria.userInterface.guiInstaller;

import static de.garroria.ProgramTest.read;
import static de.garroria.ProgramTest.waitFor;
import static de.garroria.ProgramTest.write;
import static org.junit.Assert.assertEquals;

import de.garroria.Core;
import de.garroria.ServerStandIn;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.PipedInputStream;
import java.lang.reflect.Constructor;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerViewTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	
	private InstallerView mView;
	
	@Test
	public void firstStartOpensTheInstallerAndItsInstallChecksOut() throws Exception
	{
		File home = mTemp.newFolder("home");
		System.setProperty("user.home", home.getPath());
		// Standard input becomes a pipe with no writer, so nothing is typed on the console.
		System.setIn(new PipedInputStream());
		File server = mTemp.newFolder("server");
		write(new File(server, "docs/d.txt"), "d");
		File local = new File(mTemp.getRoot(), "local");
		ServerStandIn serverStandIn = new ServerStandIn(server);
		try
		{
			// Core is built through reflection with access checks turned off.
			Constructor<Core> core = Core.class.getDeclaredConstructor();
			core.setAccessible(true);
			Thread program = new Thread(() -> newCore(core));
			// A daemon thread does not keep the JVM alive once the test ends.
			program.setDaemon(true);
			program.start();
			waitFor(() -> findView() != null);
			
			// The field changes and the click run on the Swing event thread, and this call waits
			// until they are done.
			SwingUtilities.invokeAndWait(() -> {
				mView.getProtocolField().setSelectedItem("HTTP");
				// Choosing HTTP sets the port to 80, and HTTPS sets it to 443.
				assertEquals("80", mView.getPortField().getText());
				mView.getProtocolField().setSelectedItem("HTTPS");
				assertEquals("443", mView.getPortField().getText());
				mView.getProtocolField().setSelectedItem("HTTP");
				mView.getServerField().setText("localhost");
				mView.getPortField().setText(String.valueOf(serverStandIn.getPort()));
				mView.getUsernameField().setText(ServerStandIn.cUSER);
				mView.getPasswordField().setText(ServerStandIn.cPASSWORD);
				mView.getDirectoryField().setText(local.getPath());
				// The button is found by its place: the first component of the panel at the bottom
				// of the content pane.
				BorderLayout layout = (BorderLayout) mView.getContentPane().getLayout();
				((JButton) ((JPanel) layout.getLayoutComponent(BorderLayout.SOUTH)).getComponent(0)).doClick();
			});
			
			// Read right after the click returns, without waiting, so the checkout must finish
			// while the click is handled.
			assertEquals("d", read(new File(local, "docs/d.txt")));
			assertEquals(true, read(new File(home, ".garroria/config.properties")).contains("autoSync=on"));
		}
		finally
		{
			serverStandIn.stop();
		}
	}
	
	private InstallerView findView()
	{
		for(Frame frame : Frame.getFrames())
		{
			// Keeps the last visible installer found. Once set, mView stays set even if the window
			// closes later.
			if(frame instanceof InstallerView && frame.isVisible())
			{
				mView = (InstallerView) frame;
			}
		}
		return mView;
	}
	
	private void newCore(Constructor<Core> aCore)
	{
		try
		{
			aCore.newInstance();
		}
		catch(ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
