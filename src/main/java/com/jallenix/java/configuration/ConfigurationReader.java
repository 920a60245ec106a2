/*
 * Declares a single lookup from a name to a string value.
 */
package com.jallenix.java.configuration;

public interface ConfigurationReader {

	public String read(String name);

}
