package com.jallenix.java.helper;

/**
 * A class that contains various StringBuffer helper methods
 */
public class StringBufferHelper
{
	/**
	 * Replaces all occurrences of oldChar in the supplied StringBuffer with newChar.
	 * 
	 * @param stringBuffer 
	 * @param oldChar 
	 * @param newChar 
	 */
	public static int replace(StringBuffer stringBuffer,char oldChar,char newChar)
	{
		if (stringBuffer==null)
		{
			return -1;
		}
		
		int count=0;
		
		int i;
		int len=stringBuffer.length();
		
		for (i=0; i<len; i++)
		{
			if (stringBuffer.charAt(i)==oldChar)
			{
				stringBuffer.setCharAt(i,newChar);
				
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Returns the index within this string of the first occurrence of the specified substring.
	 * 
	 * If it does not occur as a substring, -1 is returned.
	 * 
	 * @param stringBuffer 
	 * @param locate 
	 */
	public static int indexOf(StringBuffer stringBuffer,char[] locate)
	{
		return indexOf(stringBuffer,locate,0);
	}
	
	/**
	 * Returns the index within this string of the first occurrence of the specified substring.
	 * 
	 * If it does not occur as a substring, -1 is returned.
	 * 
	 * @param stringBuffer 
	 * @param locate 
	 * @param fromIndex 
	 */
	public static int indexOf(StringBuffer stringBuffer,char[] locate,int fromIndex)
	{
		if (stringBuffer==null)
		{
			return -1;
		}
		
		int i;
		int pos=0;
		int len=stringBuffer.length();
		char ch;
		
		if (fromIndex>len)
		{
			return -1;
		}
		
		for (i=fromIndex; i<len; i++)
		{
			ch=stringBuffer.charAt(i);
			
			if (ch!=locate[pos])
			{
				// restart the match one character after the start of the failed partial match
				if (pos>0)
				{
					i=i-pos+1;
					ch=stringBuffer.charAt(i);
				}
				
				pos=0;
			}
			
			if (ch==locate[pos])
			{
				pos++;
			}
			
			if (pos==locate.length)
			{
				return(i-pos+1);
			}
		}
		
		return(-1);
	}
}
