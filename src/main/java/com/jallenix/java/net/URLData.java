package com.jallenix.java.net;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A URLData is actually a meta grouping of values that need to be sent to a server
 * from a URL.
 *  
 */
public class URLData
{
	/**
	 * Values are kept in insertion order. Vector synchronizes each single call.
	 */
	Vector<String> valueList = new Vector<String>();
	
	public URLData()
	{
		// Starts empty, so size() is 0.
		this( null );
	}
	
	public URLData( String data )
	{
		if( data != null )
		{
			add( data );
		}
	}
	
	public int size()
	{
		return valueList.size();
	}

	public void add( String value )
	{
		valueList.add( value );
	}
	
	/**
	 * Replaces every existing value with this single one.
	 */
	public void set( String value )
	{
		valueList.clear();
		add( value );
	}
	
	public void set( int index, String value )
	{
		valueList.set( index, value );
	}
	
	/**
	 * Returns the first value. Throws ArrayIndexOutOfBoundsException when there are no values.
	 */
	public String get()
	{
		return get( 0 );
	}

	public String get( int index )
	{
		return valueList.get( index );
	}
	
	public Enumeration<String> elements()
	{
		return valueList.elements();
	}
	
	public Iterator<String> iterator()
	{
		return valueList.iterator();
	}
}
