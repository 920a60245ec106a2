/*
 * Names standard Java system property keys as constants, so callers can look them up with
 * System.getProperty instead of repeating the literals; nothing here reads a property itself.
 */
package com.jallenix.java.helper;

public class SystemHelper {

	// ------------------------------------------------------------- Properties

	/*
	 * java system properties
	 */

	public static final String SYSTEM_FILE_SEPARATOR = "file.separator";

	/**
	 * Its value lists classpath entries joined by the separator found under SYSTEM_PATH_SEPARATOR.
	 */
	public static final String SYSTEM_JAVA_CLASS_PATH = "java.class.path";

	public static final String SYSTEM_JAVA_CLASS_VERSION = "java.class.version";

	public static final String SYSTEM_JAVA_HOME = "java.home";

	public static final String SYSTEM_JAVA_VENDOR = "java.vendor";

	public static final String SYSTEM_JAVA_VENDOR_URL = "java.vendor.url";

	public static final String SYSTEM_JAVA_VERSION = "java.version";

	/**
	 * StringHelper.wrap reads this key to get the platform newline it puts between wrapped lines
	 * when no newline is passed.
	 */
	public static final String SYSTEM_LINE_SEPARATOR = "line.separator";

	public static final String SYSTEM_OS_ARCH = "os.arch";

	public static final String SYSTEM_OS_NAME = "os.name";

	public static final String SYSTEM_OS_VERSION = "os.version";

	public static final String SYSTEM_PATH_SEPARATOR = "path.separator";

	public static final String SYSTEM_USER_DIR = "user.dir";

	public static final String SYSTEM_USER_HOME = "user.home";

	public static final String SYSTEM_USER_NAME = "user.name";

	// -------------------------- JAVA AWT PROPERTIES -----//
	public static final String SYSTEM_AWT_HEADLESS = "java.awt.headless";

}
