/*
 * Base type for the parsed record classes, and home of the record type names used when querying.
 */
package com.jallenix.java.naming;

public class DNSRecord
{
	/**
	 * Each constant carries the text that DNSResolver uses both as the requested attribute ID and
	 * as the key it reads back; only NSAP_PTR differs from its constant name, using a hyphen.
	 */
	public static enum RecordType
	{
		A("A"), A6("A6"), AAAA("AAAA"), AFSDB("AFSDB"), CNAME("CNAME"), DNAME("DNAME"), DS("DS"),
		GPOS("GPOS"), HINFO("HINFO"), ISDN("ISDN"), KEY("KEY"), KX("KX"), LOC("LOC"),
		MB("MB"), MD("MD"), MF("MF"), MG("MG"), MINFO("MINFO"), MR("MR"), MX("MX"),
		NAPTR("NAPTR"), NULL("NULL"), NS("NS"), NSAP("NSAP"), NSAP_PTR("NSAP-PTR"), NXT("NXT"),
		PTR("PTR"), PX("PX"), RP("RP"), RT("RT"), SIG("SIG"), SOA("SOA"), SRV("SRV"),
		TKEY("TKEY"), TSIG("TSIG"), TXT("TXT"), WKS("WKS"), X25("X25");
	
		private String name;
	
		RecordType(String _name)
		{
			name = _name;
		}
		
		public String getName()
		{
			return name;
		}
	} // - enum

} // - class DNSRecord
