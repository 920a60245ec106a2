/*
 * Asks the base resolver for A records, then turns each returned address text into an InetAddress
 * through InetAddressHelper.create, passing the queried name along with it. The three constructors
 * only forward their arguments to DNSResolver, which builds the directory context.
 */
package com.jallenix.java.naming;

import com.jallenix.java.helper.InetAddressHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.naming.NamingException;

public class AResolver
	extends DNSResolver<InetAddress>
{
	public AResolver()
		throws NamingException
	{
		super();
	}
	
	public AResolver(String search_suffix)
		throws NamingException
	{
		super(search_suffix);
	}
	
	public AResolver(String name_server, String search_suffix)
		throws NamingException
	{
		super(name_server,search_suffix);
	}

	public InetAddress[] resolve(String name_server, String lookup)
		throws UnknownHostException
	{
		String[] ip_list = resolve(name_server,lookup,DNSRecord.RecordType.A);
		
		// Null comes back when the lookup is blank or no A records exist; the array is then sized
		// to match the base result.
		if (ip_list==null) return null;
		
		InetAddress[] addr_list = new InetAddress[ip_list.length];
		for(int i=0; i<ip_list.length; i++)
		{
			addr_list[i] = InetAddressHelper.create(lookup,ip_list[i]);
		}
		
		return addr_list;
	}

}
