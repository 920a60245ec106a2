package com.jallenix.java.sql.helper.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotates a class field with the column name of the database table.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

	/**
	 * Case insensitive name of the database column.
	 */
	String name();
}
