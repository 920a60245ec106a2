/*
 * Returns the NS record text for a name exactly as the base resolver yields it, with no parsing;
 * the constructors only forward to DNSResolver.
 */
package com.jallenix.java.naming;

import java.net.UnknownHostException;

import javax.naming.NamingException;

public class NSResolver
	extends DNSResolver<String>
{
	public NSResolver()
		throws NamingException
	{
		super();
	}
	
	public NSResolver(String search_suffix)
		throws NamingException
	{
		super(search_suffix);
	}
	
	public NSResolver(String name_server, String search_suffix)
		throws NamingException
	{
		super(name_server,search_suffix);
	}
	
	public String[] resolve(String name_server, String lookup)
		throws UnknownHostException
	{
		return resolve(name_server,lookup,DNSRecord.RecordType.NS);
	}

} // - class NSResolver
