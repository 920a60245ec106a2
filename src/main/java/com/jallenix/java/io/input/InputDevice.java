package com.jallenix.java.io.input;

import java.io.Reader;

/**
 * The Interface InputDevice is used to simplify reading data either interactively from the command line or the specified input stream.
 * 
 * 
 */
public interface InputDevice {
	
	/**
	 * Read line and if running interactively, echo the contents to the screen.
	 *
	 * @return the data from the input stream
	 */
	String readLine();
	
	/**
	 * Reads protected/secured data from the console, which is not echoed even in interactive mode.
	 *
	 * @return the password characters
	 */
	String readPassword();
	
	/**
	 * Gets the buffered reader associated with the input device.
	 * 
	 * @return the reader
	 */
	Reader getReader();
}
