/*
 * Sets Environment once at class load: Development if system property eds.development exists,
 * otherwise Production.
 */
package com.jallenix.java.configuration;

public class Application {

	public enum Environments {
		Production, Development, QA
	}

	public static Environments Environment;

	static {

		Environment = Environments.Production;

		if (System.getProperty("eds.development") != null) {

			Environment = Environments.Development;

		}

	}

}
