/*
 * Starts the application by constructing Core, which loads config and shows the interface.
 */
package de.garroria;

public class Main 
{

	public static void main(String[] args) 
	{
		new Core();
	}

}
