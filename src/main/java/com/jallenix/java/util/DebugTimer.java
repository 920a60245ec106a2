/*
 * Measures elapsed wall-clock milliseconds between start and end, then prints the result to
 * standard output when useconsole is set, or else logs it at debug level.
 */
package com.jallenix.java.util;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugTimer
{
	private static final Logger logger = LoggerFactory.getLogger(DebugTimer.class);	
	
	private Date start;
	private Date end;
	
	private String message;
	
	public boolean useconsole;
	
	/**
	 * 
	 * @param message
	 */
	public void start(String message)
	{
		start = new Date();
		end = new Date();
		
		this.message = message;
	}
	
	/**
	 * 
	 * @return
	 */
	public long end()
	{
		end = new Date();
		
		// start must run before end, because start stays null until then; newInstance does this
		// for the caller.
		long ms = end.getTime() - start.getTime();
		// Console output ignores the logger's level and is flushed at once.
		if (useconsole)
		{
			System.out.println("Timer: " + message + ", completed in " + ms + "ms");
			System.out.flush();
		}
		else if (logger.isDebugEnabled())
		{
			logger.debug("Timer: " + message + ", completed in " + ms + "ms");
		}
		
		return ms;
	}
	
	/**
	 * 
	 * @param msg
	 * @return
	 */
	public static DebugTimer newInstance(String msg)
	{
		DebugTimer timer = new DebugTimer();
		timer.start(msg);
		
		return timer;
	}
}
