package com.jallenix.java.io.input;

import java.io.Console;
import java.io.Reader;

/**
 * The Class ConsoleDevice is the device used to read data interactively from the system console.
 * 
 * 
 */
public class ConsoleDevice implements InputDevice {
	
	/** The console the data is read from. */
	private Console console = null;

	/**
	 * Instantiates a new console device.
	 *
	 * @param console the console
	 */
	public ConsoleDevice(Console console) {
		this.console = console;
	}

	@Override
	public String readLine() {
		return console.readLine();
	}

	@Override
	public String readPassword() {
		// Input is not echoed; null at the end of the stream.
		char[] password = console.readPassword();
		return password == null ? null : new String(password);
	}

	@Override
	public Reader getReader() {
		return console.reader();
	}
}
