/*
 * Checked exception that BeanTemplate throws when a reflective getter call fails or its TextCodec
 * cannot encode replaced text.
 */
package com.jallenix.java.text;

import java.io.Serializable;

/**
 * Exceptions thrown by the class {@link BeanTemplate}.
 */
public class BeanTemplateException extends Exception implements Serializable {
	
	private static final long serialVersionUID = 566516521621L;
	
	public BeanTemplateException() {
		super();
	}
	
	public BeanTemplateException(String msg) {
		super(msg);
	}
	
	/**
	 * BeanTemplate uses this constructor to wrap the underlying cause.
	 */
	public BeanTemplateException(Throwable t) {
		super(t);
	}
}
