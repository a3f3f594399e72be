/*
 * Holds the settings in a Properties map and moves them to and from config.properties in the
 * .garroria folder under the home folder given by user.home. Setters change only the map; nothing
 * reaches the disk until saveConfig runs, and stored values show only after loadConfig. Every
 * setting is text under a fixed key, and only the port is parsed. isConnectionConfigured tells
 * whether the six settings needed to reach the server are present.
 */
package de.garroria.config;

import de.garroria.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The settings, kept as a properties file in the folder .garroria of the user's home.
 */
public class Config 
{
	/**
	 * Every setting is a string under its key; a key never set reads as null, except the port and
	 * autoSync, which have defaults.
	 */
	private Properties mProperties;
	private File mConfigFile;
	
	public Config()
	{
		setProperties(new Properties());
		setConfigFile(new File(new File(System.getProperty("user.home"), ".garroria"), "config.properties"));
	}
	
	/**
	 * @return false if there is no config file yet
	 */
	public boolean loadConfig()
	{
		if(!getConfigFile().exists())
		{
			return false;
		}
		try(FileInputStream in = new FileInputStream(getConfigFile()))
		{
			// Properties.load adds to the map without clearing it, so a key that is in memory but
			// not in the file keeps its value after a reload.
			getProperties().load(in);
			return true;
		}
		catch (IOException e)
		{
			Logger.getInstance().add("Error: can't read the config " + getConfigFile() + ": " + e.getMessage());
			return false;
		}
	}
	
	public void saveConfig()
	{
		// Needed on the first save, since FileOutputStream fails while the .garroria folder does
		// not exist.
		getConfigFile().getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(getConfigFile()))
		{
			getProperties().store(out, "GarroRia");
		}
		catch (IOException e)
		{
			Logger.getInstance().add("Error: can't save the config " + getConfigFile() + ": " + e.getMessage());
		}
	}
	
	public boolean isConnectionConfigured()
	{
		// autoSync plays no part here, and the port must parse to a number above 0, so "abc" or
		// "-5" counts as unset.
		return isSet(getServerUrl()) && getServerPort() > 0 && isSet(getServerProtocol())
				&& isSet(getUserName()) && isSet(getPassword()) && isSet(getWatchPath());
	}
	
	private boolean isSet(String aValue)
	{
		return aValue != null && !aValue.isEmpty();
	}
	
	public void setServerUrl(String aServerUrl)
	{
		// Properties rejects a null value with a NullPointerException, and so do the other setters
		// below.
		getProperties().setProperty("serverUrl", aServerUrl);
	}
	
	public String getServerUrl()
	{
		return getProperties().getProperty("serverUrl");
	}
	
	public void setServerPort(String aServerPort)
	{
		getProperties().setProperty("serverPort", aServerPort);
	}
	
	/**
	 * @return 0 if no port is set or it is not a number
	 */
	public int getServerPort()
	{
		try
		{
			// An unset port reads as "0". "8080" gives 8080, and "abc" gives 0 through the catch.
			return Integer.parseInt(getProperties().getProperty("serverPort", "0"));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
	
	public void setServerProtocol(String aServerProtocol)
	{
		getProperties().setProperty("serverProtocol", aServerProtocol);
	}
	
	public String getServerProtocol()
	{
		return getProperties().getProperty("serverProtocol");
	}
	
	public void setUserName(String aUserName)
	{
		getProperties().setProperty("userName", aUserName);
	}
	
	public String getUserName()
	{
		return getProperties().getProperty("userName");
	}
	
	public void setPassword(String aPassword)
	{
		getProperties().setProperty("password", aPassword);
	}
	
	public String getPassword()
	{
		return getProperties().getProperty("password");
	}
	
	public void setWatchPath(String aWatchPath)
	{
		getProperties().setProperty("watchPath", aWatchPath);
	}
	
	public String getWatchPath()
	{
		return getProperties().getProperty("watchPath");
	}
	
	/**
	 * @param aAutoSync "on" or "off"
	 */
	public void setAutoSync(String aAutoSync)
	{
		getProperties().setProperty("autoSync", aAutoSync);
	}
	
	public String getAutoSync()
	{
		// Unset reads as "off"; any other stored text comes back as it is.
		return getProperties().getProperty("autoSync", "off");
	}
	
	private void setProperties(Properties aProperties)
	{
		this.mProperties = aProperties;
	}
	
	private Properties getProperties()
	{
		return this.mProperties;
	}
	
	private void setConfigFile(File aConfigFile)
	{
		this.mConfigFile = aConfigFile;
	}
	
	private File getConfigFile()
	{
		return this.mConfigFile;
	}
}
