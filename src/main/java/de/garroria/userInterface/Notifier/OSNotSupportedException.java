package de.garroria.userInterface.Notifier;

/**
 * Exception is thrown if a the currently executing os is not supported by
 * GarroRia
 * 
 */
public class OSNotSupportedException extends Exception {
	/**
	 * Instances are not expected to be serialized across versions, so a fixed id is enough.
	 */
	private static final long serialVersionUID = 1L;

	public OSNotSupportedException(String aMsg) {
		super(aMsg);
	}
}
