/*
 * Generic base for the record-specific resolvers, built on the JNDI DNS provider. Constructors
 * fill ENVIRONMENT and build CONTEXT from it; the setters change ENVIRONMENT and rebuild CONTEXT.
 * Subclasses implement the two-argument resolve by calling the string-level resolve with their
 * record type and converting the strings it returns. The shorter resolve and resolveFirst
 * overloads route through that abstract method.
 */
package com.jallenix.java.naming;

import com.jallenix.java.helper.StringHelper;

import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

public abstract class DNSResolver<E>
{
	final static public String
		DNS_CONTEXT_FACTORY = "com.sun.jndi.dns.DnsContextFactory",
		DNS_INITIAL_TIMEOUT = "com.sun.jndi.dns.timeout.initial",
		DNS_RETRY_COUNT = "com.sun.jndi.dns.timeout.retries",
		DNS_RECURSION = "com.sun.jndi.dns.recursion",
		PSUDO_URL_PREFIX = "dns://";
	
	/**
	 * Kept after construction so that each setter can add its key and build a new context holding
	 * all earlier settings.
	 */
	protected Hashtable<String, String>
		ENVIRONMENT = new Hashtable<String, String>();
	
	protected InitialDirContext
		CONTEXT;
	
	protected String
		NAME_SERVER;
	
	public DNSResolver()
		throws NamingException
	{
		this(null,null);
	}
	
	public DNSResolver(String search_suffix)
		throws NamingException
	{
		this(null,search_suffix);
	}
	
	public DNSResolver(String name_server, String search_suffix)
		throws NamingException
	{
		ENVIRONMENT.put(Context.INITIAL_CONTEXT_FACTORY, DNS_CONTEXT_FACTORY);
		
		if ( (name_server!=null) || (search_suffix!=null) ) ENVIRONMENT.put(Context.PROVIDER_URL, makePsudoUrl(name_server,search_suffix));
		
		NAME_SERVER = name_server;
		
		CONTEXT = new InitialDirContext(ENVIRONMENT);

	}

	public void setAuthoritativeOnly(boolean flag)
		throws NamingException
	{
		if (flag)
		{
			ENVIRONMENT.put(Context.AUTHORITATIVE, "true");
		}
		else
		{
			ENVIRONMENT.put(Context.AUTHORITATIVE, "false");
		}
		
		// A fresh context is built from the updated table so the new setting is applied; the same
		// happens in each setter below.
		CONTEXT = new InitialDirContext(ENVIRONMENT);
	}
	
	public void setEnableRecursion(boolean flag)
		throws NamingException
	{
		if (flag)
		{
			ENVIRONMENT.put(DNS_RECURSION, "true");
		}
		else
		{
			ENVIRONMENT.put(DNS_RECURSION, "false");
		}
		
		CONTEXT = new InitialDirContext(ENVIRONMENT);
	}
	
	public void setInitialTimeout(long milliseconds)
		throws NamingException
	{
		ENVIRONMENT.put(DNS_INITIAL_TIMEOUT,Long.toString(milliseconds));
		
		CONTEXT = new InitialDirContext(ENVIRONMENT);
	}
	
	public void setRetryCount(int retries)
		throws NamingException
	{
		ENVIRONMENT.put(DNS_RETRY_COUNT,Integer.toString(retries));
	
		CONTEXT = new InitialDirContext(ENVIRONMENT);

	}
	
	public E resolveFirst(String lookup)
		throws UnknownHostException
	{
		return resolveFirst(null,lookup);
	}
	
	/**
	 * Skips null entries and returns the first real one, so null means no records, a blank lookup,
	 * or every entry null.
	 */
	public E resolveFirst(String name_server, String lookup)
		throws UnknownHostException
	{
		E[] host_list = resolve(name_server,lookup);
		
		if ((host_list==null) || (host_list.length < 1)) return null;
		
		for(int i=0; i<host_list.length; i++) if (host_list[i]!=null) return host_list[i];

		return null;
	}
	
	public E[] resolve(String lookup)
		throws UnknownHostException
	{
		return resolve(null,lookup);
	}
	
	public abstract E[] resolve(String name_server, String lookup)
		throws UnknownHostException;
	
	/**
	 * Returns the raw text of every record of the given type, or null for a blank lookup, a
	 * missing attribute or an empty one.
	 */
	public String[] resolve(String name_server, String lookup, DNSRecord.RecordType type)
		throws UnknownHostException
	{
		String type_name = type.getName();
		
		try
		{
			if (StringHelper.isBlank(lookup)) return null;
			
			// Reassigns only the local copy, so callers keep their own spelling; the error message
			// below shows the lowered name.
			lookup = lookup.toLowerCase();
			
			Attributes attribute_list;
			if (name_server == null)
			{
				attribute_list = CONTEXT.getAttributes(lookup, new String[]{type_name});
			}
			else
			{	
				attribute_list = CONTEXT.getAttributes(makePsudoUrl(name_server,lookup),new String[]{type_name});
			}
						
			Attribute attr = attribute_list.get(type_name);
			if (attr==null) return null;
			
			if (attr.size() < 1) return null;
			
			NamingEnumeration<?> record_list = attr.getAll();
			
			// Sized from the attribute's count, and each value is cast to String as the provider
			// returns it.
			String[] records = new String[attr.size()];
			
			int i = 0;
			while(record_list.hasMoreElements())
			{
				records[i++] = (String)record_list.next();
			}
			
			return records;
						
		}
		catch(NamingException e)
		{
			// Any naming failure, such as a timeout or missing name, surfaces as
			// UnknownHostException with the original as its cause.
			UnknownHostException host_exception = new UnknownHostException("Unable to lookup "+type_name+" records for '"+lookup+"'.");
			
			host_exception.initCause(e);						
			
			throw host_exception;
		}
	}

	
	public static String makePsudoUrl(String name_server, String lookup)
	{
		return makePsudoUrl(name_server,-1,lookup);
	}
	
	public static String makePsudoUrl(String name_server, int port, String lookup)
	{
		String psudo_url = PSUDO_URL_PREFIX;
		
		if (name_server!=null) psudo_url += name_server;
		if (port > 0) psudo_url += ":"+port;
		
		psudo_url += "/";
		
		if (lookup!=null) psudo_url += lookup;
		
		return psudo_url;
	}
	
} // - class DNSResolver
