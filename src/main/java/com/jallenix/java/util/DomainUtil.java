package com.jallenix.java.util;

import com.google.common.base.Strings;
import com.google.common.net.InternetDomainName;

import java.util.regex.Pattern;

/**
 * A class to assist in parsing domain names out of a uniform resource locator (URL)
 */
public class DomainUtil
{
	private static final Pattern DOT_PATTERN = Pattern.compile("\\.");
	private static final Pattern ACCEPTABLE_DOMAIN_CHARACTERS = Pattern.compile("^[a-z0-9-.]+$", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Returns the root domain from a given domain in a string. Given a domain of
	 * 'www.google.com' the 'google.com' is returned.
	 * 
	 * @param domain a domain name (not an email address)
	 * @return the root of the domain
	 */
	public static String getRootDomain(String domain)
	{
		try
		{
			// isValid runs before from, which would throw on an invalid name.
			if (InternetDomainName.isValid(domain))
			{
				InternetDomainName idn = InternetDomainName.from(domain);
				
				if (idn.hasPublicSuffix())
				{
					return idn.topPrivateDomain().toString();
				}
			}
		} 
		catch (IllegalStateException e)
		{
			// Do nothing here and fall to the next attempt
		}
		
		return naiveMethod(domain);
	}

	/**
	 * Keeps the last two dot-separated labels. Example: a.b.example.co gives example.co. Names
	 * with two or fewer labels come back unchanged.
	 */
	private static String naiveMethod(String domain)
	{
		String rootDomain = domain;
		String[] parts = DOT_PATTERN.split(domain);
	
		if (parts.length > 2)
		{
			rootDomain = parts[parts.length - 2] + "." + parts[parts.length - 1];
		}
	
		return rootDomain;
	}

	public static boolean isRootDomain(String domainName)
	{
		boolean rootDomain = false;
	
		// Null or empty is never a root. Names Guava rejects count as root only with exactly two
		// labels.
		if (!Strings.isNullOrEmpty(domainName))
		{
			if (InternetDomainName.isValid(domainName))
			{
				InternetDomainName idn = InternetDomainName.from(domainName);
				rootDomain = idn.isTopPrivateDomain();
			}
			else
			{
				rootDomain = DOT_PATTERN.split(domainName).length == 2;
			}
		}
	
		return rootDomain;
	}
	
	public static boolean isValidDomain(String domainName)
	{	
		// Null is checked first so the later calls never see it. All must hold: Guava-valid, under
		// a public suffix, only ASCII letters, digits, hyphen and dot, and at least one dot.
		if (domainName == null ||		
			!InternetDomainName.isValid(domainName) ||
			!InternetDomainName.from(domainName).hasPublicSuffix() || 
			!ACCEPTABLE_DOMAIN_CHARACTERS.matcher(domainName).matches() ||
			!domainName.contains("."))
		{
			return false;
		}
			
		return true;
	}	
}
