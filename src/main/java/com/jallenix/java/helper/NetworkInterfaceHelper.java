package com.jallenix.java.helper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supporting methods for the NetworkInterface class.
 */
public class NetworkInterfaceHelper
{

	/**
	 * Logger.
	 */
	private static Logger logger = LoggerFactory.getLogger(NetworkInterfaceHelper.class);
	
	/**
	 * Get any local network interface.
	 * 
	 * @return
	 * A NetworkInterface for the first active non-loopback interface.
	 * 
	 * @exception SocketException
	 */
	public static NetworkInterface getAnyLocalInterface()
	throws SocketException
	{
		// A null address selects the first IPv4 non-loopback interface found.
		return NetworkInterfaceHelper.getLocalInterface(null);
	}
	
	/**
	 * Get the local network interface.
	 * 
	 * @param cAddress
	 * The specific interface to find.
	 * If NULL, then the first active non-loopback interface is returned.
	 * 
	 * @return
	 * A NetworkInterface with one or more IPv4 addresses.
	 * 
	 * @exception SocketException
	 */
	public static NetworkInterface getLocalInterface(InetAddress cAddress)
	throws SocketException
	{
		NetworkInterface netIf;
		InetAddress inetAddr;
		Enumeration<NetworkInterface> ifList;
		Enumeration<InetAddress> ipList;
		boolean returnFirst;
		
		// Determine if check first active non-loopback interface.
		if(cAddress == null || cAddress.isAnyLocalAddress())
		{
			returnFirst = true;
		}
		else
		{
			returnFirst = false;
		}
		
		// Get list.
		if((ifList = NetworkInterface.getNetworkInterfaces()) == null || !ifList.hasMoreElements())
		{
			// getNetworkInterfaces can return null when the host reports no interfaces, so both
			// null and empty lead here.
			throw new SocketException("Unable to find any active network interfaces.");
		}
		
		// Check each network interface.
		while(ifList.hasMoreElements())
		{
			// Get interface.
			if((netIf = ifList.nextElement()) == null)
			{
				continue;
			}
			
			// Check addresses.
			if((ipList = netIf.getInetAddresses()) != null && ipList.hasMoreElements())
			{
				// Check each address in the interface.
				while(ipList.hasMoreElements())
				{
					// Get address.
					if((inetAddr = ipList.nextElement()) == null)
					{
						continue;
					}
					
					// Check address.
					if(inetAddr instanceof Inet4Address && !inetAddr.isLoopbackAddress())
					{
						// Only IPv4 non-loopback addresses are considered, so an IPv6 or loopback
						// cAddress never matches. Which interface comes "first" depends on the
						// platform's enumeration order.
						if(returnFirst)
						{
							if(NetworkInterfaceHelper.logger.isDebugEnabled())
							{
								NetworkInterfaceHelper.logger.debug(
									"Found interface '"
									+ netIf.getName()
									+ "' with address '"
									+ inetAddr.getHostAddress()
									+ "'."
								);
							}
							
							// Found first active non-loopback interface.
							return netIf;
						}
						else if(cAddress.equals(inetAddr))
						{
							// InetAddress.equals compares the raw IP address, not host names.
							if(NetworkInterfaceHelper.logger.isDebugEnabled())
							{
								NetworkInterfaceHelper.logger.debug(
									"Found interface '"
									+ netIf.getName()
									+ "' by address match for '"
									+ cAddress.getHostAddress()
									+ "'."
								);
							}
							
							// Found the interface by address search.
							return netIf;
						}
					}
				}
			}
		}
		
		// Reached only after every address of every interface has been checked.
		if(returnFirst)
		{
			throw new SocketException("Unable to find a non-loopback interface.");
		}
		
		throw new SocketException("Unable to find an interface for '" + cAddress.getHostAddress() + "'.");
	}
	
	/**
	 * Get the IPv4 address of the specified network interface.
	 * 
	 * @param netIf
	 * The network interface.
	 * 
	 * @return
	 * An IPv4 address of the interface.
	 * 
	 * @exception SocketException
	 */
	public static InetAddress getPrimaryAddress(NetworkInterface netIf)
	throws SocketException
	{
		InetAddress inetAddr;
		Enumeration<InetAddress> ipList;
		
		// Get addresses.
		if((ipList = netIf.getInetAddresses()) != null && ipList.hasMoreElements())
		{
			// Check for Inet4Address.
			while(ipList.hasMoreElements())
			{
				// Returns the first IPv4 address in enumeration order; loopback addresses are not
				// skipped here. A null netIf throws NullPointerException.
				inetAddr = ipList.nextElement();
				
				if(inetAddr != null && inetAddr instanceof Inet4Address)
				{
					return inetAddr;
				}
			}
		}
		
		throw new SocketException("The interface '" + netIf.getName() + "' has not IPv4 addressses.");
	}
}
