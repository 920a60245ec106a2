/*
 * Immutable holder for one start-of-authority entry: the queried domain, the server and contact
 * texts, and five integer fields filled in by SOAResolver. SOAResolver stores -1 in an integer
 * field whose text did not parse.
 */
package com.jallenix.java.naming;

public class SOARecord
	extends DNSRecord
{
	private String
		domain,	root_server, contact_address;
	
	private int
		serial_number, refresh_time, retry_time,
		expire_time, min_ttl;
	
	public SOARecord(String _domain, String _root_server, String _contact_address,
					 int _serial_number, int _refresh_time, int _retry_time,
					 int _expire_time, int _min_ttl)
	{
		domain = _domain;
		root_server = _root_server;
		contact_address = _contact_address;
		serial_number = _serial_number;
		refresh_time = _refresh_time;
		retry_time = _retry_time;
		expire_time = _expire_time;
		min_ttl = _min_ttl;
	}
	
	public String getDomain()
	{
		return domain;
	}
	
	public String getRootServer()
	{
		return root_server;
	}
	
	public String getContactAddress()
	{
		return contact_address;
	}
	
	public int getSerialNumber()
	{
		return serial_number;
	}
	
	public int getRefreshTime()
	{
		return refresh_time;
	}
	
	public int getRetryTime()
	{
		return retry_time;
	}
	
	public int getExpireTime()
	{
		return expire_time;
	}
	
	public int getMinTTL()
	{
		return min_ttl;
	}
	
	public String toString()
	{
		// Rebuilds the seven fields in the order SOAResolver reads them from the record text; the
		// domain is left out.
		return root_server+" "+contact_address+" "+serial_number+" "+refresh_time+" "+retry_time+" "+expire_time+" "+min_ttl;
	}

	
} // - class SOARecord
