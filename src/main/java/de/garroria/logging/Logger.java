/*
 * Keeps one process-wide list of text messages. The list is created lazily on the first
 * getInstance call and grows through add.
 */
package de.garroria.logging;

import java.util.ArrayList;

public class Logger {
	private static Logger instance = null;
	private ArrayList<String> mMessages;
	
	private Logger() {
		setMessages(new ArrayList<String>());
	}

	/**
	 * Synchronized so that two threads calling this first cannot create two loggers.
	 */
	public static synchronized Logger getInstance() {
		if(instance == null) {
			instance = new Logger();
		}
		return instance;
	}
	
	public void add(String aMsg) {
		getMessages().add(aMsg);
	}

	private void setMessages(ArrayList<String> mMessages) {
		this.mMessages = mMessages;
	}

	public ArrayList<String> getMessages() {
		return mMessages;
	}
}
