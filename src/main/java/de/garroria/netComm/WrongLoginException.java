/*
 * Checked exception that carries only a message string.
 */
package de.garroria.netComm;

public class WrongLoginException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WrongLoginException(String aMsg)
	{
		super(aMsg);
	}
}
