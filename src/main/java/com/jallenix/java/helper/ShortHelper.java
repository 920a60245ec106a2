package com.jallenix.java.helper;

/**
 * A class that contains various Short helper methods.
 */
public class ShortHelper
{
	/**
	 * Converts a short into a Hex string.
	 * 
	 * @param shorty 
	 */
	public static String toHex(short shorty)
	{
		return(Integer.toHexString(shorty & 0xffff));
	}
	
	/**
	 * Convert a short into a byte array.
	 * 
	 * @param shorty 
	 */
	public static byte[] toBytes(short shorty)
	{
		byte[] bytes=new byte[2];
		
		toBytes(bytes,0,shorty);
		
		return bytes;
	}
	
	/**
	 * Convert a short into a byte array.
	 * 
	 * @param bytes 
	 * @param offset 
	 * @param shorty 
	 */
	public static void toBytes(byte[] bytes,int offset,short shorty)
	{
		if (offset<0)
		{
			throw(new IndexOutOfBoundsException("The specified offset is invalid."));
		}
		else if (bytes==null || offset+2>bytes.length)
		{
			throw(new IndexOutOfBoundsException("The byte array length is invalid."));
		}
		
		int i;
		
		for (i=offset+1; i>=offset; i--)
		{
			bytes[i]=(byte)shorty;
			
			shorty=(short)(shorty>>8);
		}
	}
	
	/**
	 * Convert a byte array into a short.
	 * 
	 * @param bytes 
	 */
	public static short toShort(byte[] bytes)
	{
		if (bytes==null || bytes.length<1)
		{
			throw(new NullPointerException("The byte array must be defined."));
		}
		
		return toShort(bytes,0);
	}
	
	/**
	 * Convert a byte array into a short.
	 * 
	 * @param bytes 
	 * @param offset 
	 */
	public static short toShort(byte[] bytes,int offset)
	{
		if (bytes==null || bytes.length<1)
		{
			throw(new NullPointerException("The byte array must be defined."));
		}
		
		short shorty=0;
		
		int i;
		int t;
		int l=2;
		
		if (offset+l>bytes.length)
		{
			l=bytes.length-offset;
		}
		
		l=offset+l;
		
		for (i=offset; i<l; i++)
		{
			t=bytes[i];
			
			if (t<0)
			{
				t=t+256;
			}
			
			shorty|=t;
			
			if (i+1==l)
			{
				break;
			}
			else
			{
				shorty=(short)(shorty<<8);
			}
		}
		
		return(shorty);
	}
	
	/**
	 * Return a random short from 0 through 32766.
	 * 
	 */
	public static short getRandom()
	{
		return getRandom((short)0,(short)32766);
	}
	
	/**
	 * Return a random short from min through max.
	 * 
	 * @param a_min 
	 * @param a_max 
	 */
	public static short getRandom(short a_min,short a_max)
	{
		// The + 1 makes max inclusive; the shorts are added as ints, so 32767 does not wrap.
		return (short)Math.floor(Math.abs(Math.random()*(a_max-a_min+1))+a_min);
	}
	
	/**
	 * Returns a short based on the specified object.
	 * 
	 * @param shortObj 
	 */
	public static short getShort(Object shortObj)
	{
		return getShort(shortObj,(short)0);
 	}
	
	/**
	 * Returns a short based on the specified object.
	 * 
	 * <br>Returns defaultValue if shortObj isn't an short or can't be parsed into an short.
	 * 
	 * @param shortObj 
	 * @param defaultValue 
	 */
	public static short getShort(Object shortObj,short defaultValue)
	{
		if (shortObj==null)
		{
			return(defaultValue);
		}
		else if (shortObj instanceof Short)
		{
			return(((Short)shortObj).shortValue());
		}
		else
		{
			try
			{
				return (Short.parseShort(IntHelper.prepare(shortObj.toString())));
			}
			catch (NumberFormatException exception)
			{
				return(defaultValue);
			}
		}
	}
	
	/**
	 * Returns a short based on the specified object.
	 * 
	 * <br>Returns defaultValue if shortObj isn't an short or can't be parsed into an short or if the resulting value is below min.
	 * 
	 * @param shortObj 
	 * @param min 
	 * @param defaultValue 
	 */
	public static short getShort(Object shortObj,short min,short defaultValue)
	{
		if (shortObj==null)
		{
			return(defaultValue);
		}
		else
		{
			short i=getShort(shortObj,defaultValue);
			
			if (i<min)
			{
				return(defaultValue);
			}
			else
			{
				return(i);
			}
		}
	}
	
	/**
	 * Returns true if the specified object is a short or can be parsed into one.
	 * 
	 * @param shortObj 
	 */
	public static boolean isShort(Object shortObj)
	{
		if (shortObj==null)
		{
			return(false);
		}
		else if (shortObj instanceof Short)
		{
			return(true);
		}
		else
		{
			try
			{
				Short.parseShort(IntHelper.prepare(shortObj.toString()));
				
				return(true);
			}
			catch (NumberFormatException exception)
			{
				return(false);
			}
		}
	}
	
	/**
	 * Compares two objects which can be shorts.
	 * 
	 * @param shortA 
	 * @param shortB 
	 */
	public static int compareStatic(Object shortA,Object shortB)
	{
		int res;
		
		if (!isShort(shortA))
		{
			shortA=null;
		}
		
		if (!isShort(shortB))
		{
			shortB=null;
		}
		
		if ((res=ObjectHelper.compareNull(shortA,shortB)) !=0)
		{
			return(res);
		}
		
		if (shortA==null)
		{
			return(0);
		}
		
		return(compareStatic(getShort(shortA),getShort(shortB)));
	}
	
	/**
	 * Compare two short values.
	 * 
	 * @param a 
	 * @param b 
	 */
	public static int compareStatic(short a,short b)
	{
		if (a<b)
		{
			return(-1);
		}
		else if (a>b)
		{
			return(1);
		}
		
		return(0);
	}
	
	public int compare(Object shortA,Object shortB)
	{
		return(compareStatic(shortA,shortB));
	}
	
	@Override
	public boolean equals(Object shortHelper)
	{
		if (shortHelper instanceof ShortHelper)
		{
			return(true);
		}
		
		return(false);
	}
}
