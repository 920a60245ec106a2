/*
 * Fetches SOA record text from the base resolver, splits each entry on single spaces and builds an
 * SOARecord only when exactly seven fields come out. Entries that are null or split into any other
 * count leave a null slot in the result. Integer fields go through IntHelper.getInt with -1 as the
 * default.
 */
package com.jallenix.java.naming;

import com.jallenix.java.helper.IntHelper;

import java.net.UnknownHostException;

import javax.naming.NamingException;

public class SOAResolver
	extends DNSResolver<SOARecord>
{
	public SOAResolver()
		throws NamingException
	{
		super();
	}
	
	public SOAResolver(String search_suffix)
		throws NamingException
	{
		super(search_suffix);
	}
	
	public SOAResolver(String name_server, String search_suffix)
		throws NamingException
	{
		super(name_server,search_suffix);
	}
	
	public SOARecord[] resolve(String name_server, String lookup)
		throws UnknownHostException
	{
		String[] record_list = resolve(name_server,lookup,DNSRecord.RecordType.SOA);
		
		if (record_list==null) return null;
		
		SOARecord[] soa_records = new SOARecord[record_list.length];
		
		for(int i=0; i<record_list.length; i++)
		{
			if (record_list[i]!=null)
			{
				// Trimming first keeps leading or trailing spaces from adding empty fields and
				// changing the count.
				String domain_records[] = splitSOA(record_list[i].trim());
				if ((domain_records!=null) && (domain_records.length == 7))
				{
					// The domain stored is the caller's lookup as given, not the lowered copy used
					// for the query.
					soa_records[i] = new SOARecord(lookup,
												   domain_records[0], domain_records[1],
												   IntHelper.getInt(domain_records[2],-1), IntHelper.getInt(domain_records[3],-1), IntHelper.getInt(domain_records[4],-1),
												   IntHelper.getInt(domain_records[5],-1), IntHelper.getInt(domain_records[6],-1));
				}
			}
		}
		
		return soa_records;
	}

	// counts the space-separated fields first, then splits them out
	private String[] splitSOA(String soa_record)
	{
		int p = 0;
		
		int l = soa_record.length();
		
		int k = 0;
		
		// Counts fields as spaces plus one, e.g. "a b c" gives 3; double spaces count empty
		// fields, so "a  b" gives 3 parts "a", "" and "b".
		int c = 1;
		while(p < l)
		{
			k = soa_record.indexOf(" ",p);
			
			if (k < 0) break;
			
			p = k + 1;
			
			c++;
		}
		
		String[] domain_parts = new String[c];
		
		p = 0;
		k = 0;
		
		int i = 0;
		// Each pass takes text up to the next space, or to the end when none is left; an empty
		// input yields one null part.
		while((p < l) && (i<c))
		{
			k = soa_record.indexOf(" ",p);
			if (k < 0) k = l;
			
			domain_parts[i] = soa_record.substring(p,k);
			
			i++;
			
			p = k + 1;
			
		}

		return domain_parts;
	}
	

} // - class SOAResolver
