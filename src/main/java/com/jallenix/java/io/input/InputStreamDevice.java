package com.jallenix.java.io.input;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The Class InputStreamDevice is the device used to read data from an InputStream.
 * 
 * 
 */
public class InputStreamDevice implements InputDevice {
	
	/** Reader used to read data from the input stream. */
	private BufferedReader reader = null;

	/**
	 * Instantiates a new input stream device.
	 *
	 * @param input the input
	 */
	public InputStreamDevice(InputStream input) {
		// InputStreamReader without a charset decodes with the platform default charset.
		reader = new BufferedReader(new InputStreamReader(input));
	}

	@Override
	public String readLine() {
		try {
			// Returns null at the end of the stream.
			return reader.readLine();
		}
		catch (Exception ex) {
			// Wrapped as unchecked because the interface methods declare no IOException.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public String readPassword() {
		// A plain stream cannot hide input, so this is an ordinary line read.
		return readLine();
	}

	@Override
	public Reader getReader() {
		return reader;
	}	
}
