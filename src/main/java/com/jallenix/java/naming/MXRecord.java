/*
 * Immutable mail exchanger entry pairing a host name with its preference, ordered so that sorting
 * puts the lowest preference first.
 */
package com.jallenix.java.naming;

import com.jallenix.java.helper.ObjectHelper;
import com.jallenix.java.helper.StringHelper;

public class MXRecord
	extends DNSRecord
	implements Comparable<MXRecord>
{
	private String
		host;
	
	private int
		preference;
	
	public MXRecord(String _host, int _preference)
	{
		host = _host;
		preference = _preference;
	}
	
	public String getHostname()
	{
		return host;
	}
	
	public int getPreference()
	{
		return preference;
	}
	
	/**
	 * A nonzero class comparison decides first; then lower preference sorts earlier, e.g. 10
	 * before 20, and equal preferences fall back to StringHelper.compareStatic on the host names.
	 */
	public int compareTo(MXRecord compare_mx)
	{
		int compare = ObjectHelper.compareClass(this,compare_mx);
		if (compare!=0) return compare;
		
		if (preference < compare_mx.preference)
		{
			return -1;
		}
		else if (preference == compare_mx.preference)
		{
			return StringHelper.compareStatic(host,compare_mx.host);
		}
		else
		{
			return 1;
		}

	}
	
	public String toString()
	{
		return host+":"+preference;
	}

} // - class MXRecord
