package com.jallenix.java.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A class that contains various regular expression helper methods.
 */
public class RegexHelper
{
	public static final String REGEX_ESCAPE="(\\W)";
	
	public static final String JAVA_ESCAPE="([\\\"\\'\\\\])";
	
	public static final String SQL_ESCAPE="(\\')";
	
	public static final String LDAP_ESCAPE="([\\*\\(\\)\\\\])";
		
	private static final String SINGLE_QUOTE="'";
	
	private static final String BACKSLASH="\\";
	
	private static Pattern regexEscapePattern=null;
	
	private static Pattern javaEscapePattern=null;
	
	private static Pattern ldapEscapePattern=null;
	
	private static Pattern sqlEscapePattern=null;
	
	static
	{
		try
		{
			regexEscapePattern=Pattern.compile(REGEX_ESCAPE);
		}
		catch (PatternSyntaxException ex)
		{
			regexEscapePattern=null;
		}
		
		try
		{
			javaEscapePattern=Pattern.compile(JAVA_ESCAPE);
		}
		catch (PatternSyntaxException ex)
		{
			javaEscapePattern=null;
		}
		
		try
		{
			sqlEscapePattern=Pattern.compile(SQL_ESCAPE);
		}
		catch (PatternSyntaxException ex)
		{
			sqlEscapePattern=null;
		}
		
		try
		{
			ldapEscapePattern=Pattern.compile(LDAP_ESCAPE);
		}
		catch (PatternSyntaxException ex)
		{
			ldapEscapePattern=null;
		}
	}
	
	/**
	 * Convert all non-word characters into their regex friendly equivalent by prepending a backslash.
	 * 
	 * @param data 
	 */
	public static String escape(String data)
	{
		return escape(data,regexEscapePattern,BACKSLASH,false);
	}
	
	/**
	 * Escape for LDAP.
	 * 
	 * @param data 
	 */
	public static String ldapEscape(String data)
	{
		return escape(data,ldapEscapePattern,BACKSLASH,true);
	}
	
	/**
	 * Convert all Java-escapable characters.
	 * 
	 * @param data 
	 */
	public static String javaEscape(String data)
	{
		return escape(data,javaEscapePattern,BACKSLASH,false);
	}
	
	/**
	 * Convert all REGEX friendly characters.
	 * 
	 * @param data 
	 */
	public static String regexEscape(String data)
	{
		return escape(data);
	}
	
	/**
	 * Convert all SQL-escapable characters.
	 * 
	 * @param data 
	 */
	public static String sqlEscape(String data)
	{
		return escape(data,sqlEscapePattern,SINGLE_QUOTE,false);
	}
		
	/**
	 * Convert all characters matched by the supplied pattern into the equivalent prepended with escape.
	 * 
	 * @param data 
	 * @param pattern 
	 * @param escape 
	 * @param doHex
	 */
	public static String escape(String data,Pattern pattern,String escape,boolean doHex)
	{
		if (data!=null && pattern!=null)
		{
			if (!data.equals("") && escape!=null)
			{
				boolean found=false;
				Matcher matcher=pattern.matcher(data);
				StringBuffer newData=new StringBuffer(data.length());
				
				int pos=0;
				
				while (matcher.find())
				{
					found=true;
					
					String current=matcher.group(1);
					
					if (current==null)
					{
						return data;
					}
					
					newData.append(data.substring(pos,matcher.start()));
					
					if (doHex)
					{
						byte[] cbyte=current.getBytes();
						
						if (cbyte!=null && cbyte.length>0)
						{
							newData.append(escape+ByteHelper.toHex(cbyte[0]));
						}
					}
					else
					{
						newData.append(escape+current);
					}
					
					pos=matcher.end();
				}
				
				if (found)
				{
					newData.append(data.substring(pos));
					
					return newData.toString();
				}
				else
				{
					return data;
				}
			}
		}
		else
		{
			return null;
		}
		
		return(data);
	}
}
