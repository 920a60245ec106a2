package com.jallenix.java.io.input;

import java.io.InputStream;

/**
 * The Class InputDevices provides the ability to easily read information from the specified or default input stream.
 * 
 * 
 */
public class InputDevices {
	
	/** The default device, which reads data from the System console or System input stream. */
	private static InputDevice defaultDevice = (System.console() != null) ? new ConsoleDevice(System.console()) : new InputStreamDevice(
																									System.in);
	
	/**
	 * Gets the default input device.
	 * 
	 * @return the default input device.
	 */
	public static InputDevice getDefaultDevice() {
		// One shared device is created when the class loads. It uses the console when
		// System.console() is non-null, and System.in otherwise, for example when input is
		// redirected.
		return defaultDevice;
	}
	
	/**
	 * Gets the input stream device.
	 * 
	 * @param is
	 *            the input stream.
	 * @return the input stream input device.
	 */
	public static InputDevice getInputStreamDevice(InputStream is) {
		return new InputStreamDevice(is);
	}
}
