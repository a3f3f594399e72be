package de.garroria;

import de.garroria.config.Config;
import de.garroria.localFileSystem.LocalFs;
import de.garroria.logging.Logger;
import de.garroria.netComm.NetComm;
import de.garroria.sync.Synchronizer;
import de.garroria.userInterface.Controller;
import de.garroria.userInterface.Notifier.Notifier;
import de.garroria.userInterface.UserInterface;
import de.garroria.userInterface.guiInstaller.GuiInstaller;

import java.util.Timer;

import org.tmatesoft.sqljet.core.SqlJetException;

/**
 * Owns the application's lifetime: builds notifier and config, wires file system, network and
 * synchronizer when a connection is configured, and always shows the main user interface
 * afterwards.
 */
public class Core 
{

	private LocalFs mLocalFs;
	private Config mConfig;
	private Synchronizer mSynchronizer;
	private NetComm mNetComm;
	private Timer mSyncTimer;
	private boolean mSyncReady;
	private Notifier mNotifier;
	
	Core()
	{
		// starting the user notifier
		setNotifier(new Notifier());
		
		// Loading config
		setConfig(new Config());
		// Without a loadable config the installer gui runs instead of configure(), so no sync
		// components exist and getSynchronizer() and getLocalFs() stay null.
		if(getConfig().loadConfig())
		{
			// If Config exists, configure the application
			configure();
		}
		else
		{
			// Run the first start gui
			new GuiInstaller(new Controller(this));
		}
		
		
		// starting the userinterface
		Controller interfaceController = new Controller(this);
		// Runs after both branches, so the interface opens even when configuration was skipped or
		// failed with a database error.
		new UserInterface(interfaceController).show();
	}
	
	/**
	 * The null checks matter because configure() may never have run; System.exit(0) ends the
	 * process, so nothing after this call executes.
	 */
	public void shutdown()
	{
		if(getSynchronizer() != null)
		{
			getSynchronizer().shutdown();
		}
		
		if(getLocalFs() != null)
		{
			getLocalFs().stopWatch();
		}
		getConfig().saveConfig();
		System.exit(0);
	}
	
	public void reloadConfig()
	{
		getConfig().loadConfig();
		configure();
	}
	
	/**
	 * Does nothing unless a connection is configured; on a database error the previous components
	 * may be partly replaced and sync stays not ready.
	 */
	private void configure()
	{
		if(getConfig().isConnectionConfigured())
		{
			try 
			{
				// if there is already a running LocalFs, stop it
				if(getLocalFs() != null)
				{
					getLocalFs().stopWatch();
				}
				// The timer and synchronizer of an earlier call stop, so their syncs don't run on.
				if(getSyncTimer() != null)
				{
					getSyncTimer().cancel();
				}
				if(getSynchronizer() != null)
				{
					getSynchronizer().shutdown();
				}
				
				setLocalFs(new LocalFs(getConfig().getWatchPath()));
				// The port and protocol are passed as the config returns them; NetComm receives
				// all five connection values in this order.
				setNetComm(new NetComm(getConfig().getUserName(),getConfig().getPassword(),getConfig().getServerUrl(),getConfig().getServerPort(),getConfig().getServerProtocol()));
				setSynchronizer(new Synchronizer(getNetComm(),getLocalFs(), getNotifier()));
				setSyncTimer(new Timer());
				// Only the exact string "on" enables automatic sync; a null value would throw
				// here.
				if(getConfig().getAutoSync().equals("on"))
				{
					// The task is made before the complete sync takes the lock, as startSync
					// returns null while a sync holds it. It repeats every 20000 ms (20 s) after
					// an initial 20 s delay; the complete sync runs at once on the executor.
					getSyncTimer().schedule(getSynchronizer().startSync(), 20000, 20000);
					getSynchronizer().doCompleteSync();
				}
				// Reached only when every component was built without a database error.
				setSyncReady(true);
			} catch (SqlJetException e) 
			{
				Logger.getInstance().add("Db-Error!");
				e.printStackTrace();
			}
		}
	}
	
	private void setConfig(Config aConfig)
	{
		 this.mConfig = aConfig;
	}
	
	public Config getConfig()
	{
		return this.mConfig;
	}

	private void setLocalFs(LocalFs mLFS) 
	{
		this.mLocalFs = mLFS;
	}

	public LocalFs getLocalFs() 
	{
		return mLocalFs;
	}

	private void setSynchronizer(Synchronizer mSynchronizer) 
	{
		this.mSynchronizer = mSynchronizer;
	}

	public Synchronizer getSynchronizer() 
	{
		return mSynchronizer;
	}

	private void setNetComm(NetComm mNetComm) 
	{
		this.mNetComm = mNetComm;
	}

	public NetComm getNetComm() 
	{
		return mNetComm;
	}
	
	private void setSyncTimer(Timer aTimer)
	{
		this.mSyncTimer = aTimer;
	}
	
	private Timer getSyncTimer()
	{
		return this.mSyncTimer;
	}
	
	private void setSyncReady(boolean aSyncReady)
	{
		this.mSyncReady = aSyncReady;
	}
	
	public boolean isSyncReady()
	{
		return this.mSyncReady;
	}
	
	private void setNotifier(Notifier aNotifier)
	{
		this.mNotifier = aNotifier;
	}
	
	public Notifier getNotifier()
	{
		return this.mNotifier;
	}

}
