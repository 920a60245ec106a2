/*
 * Looks up PTR records for an IP address and returns each found domain name paired with that
 * address as an InetAddress. Byte-array overloads first turn the address into text through
 * InetAddressHelper.toString, then take the same path as the string form.
 */
package com.jallenix.java.naming;

import com.jallenix.java.helper.InetAddressHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.naming.NamingException;

public class PTRResolver
	extends DNSResolver<InetAddress>
{
	public static final String ARPA_SUFFIX = ".in-addr.arpa.";
	
	public PTRResolver()
		throws NamingException
	{
		super();
	}
	
	public PTRResolver(String search_suffix)
		throws NamingException
	{
		super(search_suffix);
	}
	
	public PTRResolver(String name_server, String search_suffix)
		throws NamingException
	{
		super(name_server,search_suffix);
	}
	
	public InetAddress[] resolve(byte[] ip_address)
		throws UnknownHostException
	{
		return resolve(InetAddressHelper.toString(ip_address));
	}
	
	public InetAddress[] resolve(String name_server, byte[] ip_address)
		throws UnknownHostException
	{
		return resolve(name_server,InetAddressHelper.toString(ip_address));
	}
	
	public InetAddress[] resolve(String name_server, String ip_address)
		throws UnknownHostException
	{
		byte[] decimals = InetAddressHelper.toBytes(ip_address);

		// The query name is InetAddressHelper.reverse of the address text with ARPA_SUFFIX
		// appended, ending in a trailing dot.
		String arpa_name = InetAddressHelper.reverse(ip_address)+ARPA_SUFFIX;
		
		String[] domain_list = resolve(name_server,arpa_name,DNSRecord.RecordType.PTR);
		
		if (domain_list==null) return null;
		
		InetAddress[] addr_list = new InetAddress[domain_list.length];
		for(int i=0; i<domain_list.length; i++)
		{
			// InetAddress.getByAddress binds the given name to the given raw bytes without any
			// further lookup, and throws UnknownHostException if the byte array has an illegal
			// length.
			addr_list[i] = InetAddress.getByAddress(domain_list[i],decimals);
		}
		
		return addr_list;
	}

} // - class PTRResolver
