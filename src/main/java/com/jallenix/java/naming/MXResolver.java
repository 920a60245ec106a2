/*
 * Fetches MX record text from the base resolver, parses each entry into an MXRecord and returns
 * them sorted by MXRecord.compareTo.
 */
package com.jallenix.java.naming;

import com.jallenix.java.helper.IntHelper;

import java.net.UnknownHostException;
import java.util.Arrays;

import javax.naming.NamingException;

public class MXResolver
	extends DNSResolver<MXRecord>
{
	public MXResolver()
		throws NamingException
	{
		super();
	}
	
	public MXResolver(String search_suffix)
		throws NamingException
	{
		super(search_suffix);
	}
	
	public MXResolver(String name_server, String search_suffix)
		throws NamingException
	{
		super(name_server,search_suffix);
	}
	
	public MXRecord[] resolve(String name_server, String lookup)
		throws UnknownHostException
	{
		String[] record_list = resolve(name_server,lookup,DNSRecord.RecordType.MX);
		
		if (record_list==null) return null;
		
		MXRecord[] mx_records = new MXRecord[record_list.length];
		
		for(int i=0; i<record_list.length; i++)
		{
			// Record text has the form "preference host", e.g. "10 mail.example." gives preference
			// 10 and host "mail.example."; IntHelper.getInt gets 0 as its default, and entries
			// with no space leave their slot null.
			int j = record_list[i].indexOf(" ");
			if (j >= 0)
			{
				mx_records[i] =	new MXRecord(record_list[i].substring(j+1).trim(),IntHelper.getInt(record_list[i].substring(0,j).trim(),0));
			}
		}
		
		// Sorting uses MXRecord.compareTo, so the lowest preference comes first.
		Arrays.sort(mx_records);
		
		return mx_records;
	}

} // - class MXResolver
