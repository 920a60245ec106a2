package com.jallenix.java.util;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Wraps java.util.UUID. Ordering, hash code and string form all delegate to it, and equals also
 * accepts a bare java.util.UUID.
 */
public class UUID implements Comparable<UUID>, Serializable
{
	/**
	 * Version for serialization
	 */
	private static final long serialVersionUID = -993659360347L;
	
	/**
	 * Shape check only: five hex groups of 8-4-4-4-12 in any case, 36 characters in all. Version
	 * and variant bits are not checked.
	 */
	private static final Pattern QUICK_VALIDITY_CHECKING_PATTERN = Pattern.compile(
		"[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", Pattern.CASE_INSENSITIVE
	);
	
	/**
	 * String length of a UUID
	 */
	public static final int LENGTH = 36;
	
	/**
	 * uuid is the live value. The two longs are filled only around serialization: writeObject
	 * copies the bits in, and readObject rebuilds uuid from them and zeroes them.
	 */
	private java.util.UUID uuid;
	
	private long mostSigBits;
	private long leastSigBits;
	
	/**
	 * Static method to return a new UUID instance from a string
	 * 
	 * @param name		String form of a UUID
	 * @return			UUID object
	 * @throws			IllegalArgumentException
	 */
	public static UUID fromString(String name) throws IllegalArgumentException
	{
		// Malformed text throws IllegalArgumentException.
		return new UUID(java.util.UUID.fromString(name));
	}
	
	/**
	 * Static method returning a new UUID instance for an array of bytes
	 * 
	 * @param name		Array of bytes to obtain a UUID from
	 * @return			UUID
	 */
	public static UUID nameUUIDFromBytes(byte[] name)
	{
		// Name-based, version 3: the same bytes always give the same UUID.
		return new UUID(java.util.UUID.nameUUIDFromBytes(name));
	}

	/**
	 * Return a new random UUID object
	 * 
	 * @return
	 */
	public static UUID randomUUID()
	{
		// Random-based, version 4.
		return new UUID(java.util.UUID.randomUUID());
	}
	
	/**
	 * This method will extract a UUID from the given file by parsing the
	 * filename to see if it is a UUID.  If so, it will return a UUID object
	 * and null if an exception is encountered or it is not a UUID.
	 *  
	 * @param file			The file whose name contains a UUID
	 * @return				The UUID if one was found or null
	 */
	public static UUID parse(File file)
	{
		String filename = file.getName();
		
		UUID result = null;
		
		try
		{
			// The whole file name must parse. For example, a name with a .txt extension yields
			// null.
			result = fromString(filename);
		}
		catch (Exception e)
		{
			// Do nothing - caller handles a null
		}
		
		return result;
	}
	
	/**
	 * Constructor
	 * 
	 * @param uuid		java.util.UUID object
	 */
	public UUID(java.util.UUID uuid)
	{
		// Rejecting null here lets every other method dereference uuid without a check.
		if (uuid == null)
		{
			throw new NullPointerException("The UUID object must be defined.");
		}
		
		this.uuid = uuid;
	}
	
	/**
	 * Constructor
	 * 
	 * @param mostSigBits
	 * @param leastSigBits
	 */
	public UUID(long mostSigBits, long leastSigBits)
	{
		this(new java.util.UUID(mostSigBits, leastSigBits));
	}
	
	/**
	 * Return the embedded java.util.UUID object
	 * 
	 * @return		java.util.UUID object
	 */
	public java.util.UUID toUUID()
	{
		return this.uuid;
	}
	
	/**
	 * Return sequence of the UUID
	 * 
	 * @return			An int containing the sequence of the UUID
	 * @throws			UnsupportedOperationException
	 */
	public int clockSequence() throws UnsupportedOperationException
	{
		// Only version 1 UUIDs carry a clock sequence, node and timestamp. java.util.UUID throws
		// UnsupportedOperationException for other versions, here and in node and timestamp.
		return this.uuid.clockSequence();
	}
	
	/**
	 * Compare two instances of UUID
	 * 
	 * @param val		An instance of a UUID object
	 * @return			int indicating if one UUID is lesser, higher or equal
	 */
	@Override
	public int compareTo(UUID val)
	{
		// Compares the two halves as signed longs, so the order differs from string order.
		// Example: 80000000-... sorts before 00000000-.... A null argument throws.
		return this.uuid.compareTo(val.uuid);
	}
	
	/**
	 * Perform a comparison between two UUIDs
	 * 
	 * @param obj			Object to compare
	 * @return				boolean true if the two UUIDs are equal, else false
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		
		if (obj instanceof UUID)
		{
			return this.uuid.equals(((UUID)obj).uuid);
		}
		else if (obj instanceof java.util.UUID)
		{
			return this.uuid.equals(obj);
		}
		
		return false;
	}
	
	/**
	 * Return the least significant bits of a UUID
	 * 
	 * @return				long containing the LSB of the UUID
	 */
	public long getLeastSignificantBits()
	{
		return this.uuid.getLeastSignificantBits();
	}
	
	/**
	 * Return the most significant bits of a UUID
	 * 
	 * @return				long containing the MSB of the UUID
	 */
	public long getMostSignificantBits()
	{
		return this.uuid.getMostSignificantBits();
	}
	
	/**
	 * Get the hashcode of the UUID
	 * 
	 * @return				int containing the hashcode of the UUID
	 */
	@Override
	public int hashCode()
	{
		// Matches equals, since both delegate to the same java.util.UUID.
		return this.uuid.hashCode();
	}
	
	/**
	 * Return the node of the UUID
	 * 
	 * @return				long containing the node of the UUID
	 * @throws				UnsupportedOperationException
	 */
	public long node() throws UnsupportedOperationException
	{
		return this.uuid.node();
	}
	
	/**
	 * Return the timestamp of the UUID
	 * 
	 * @return				long containing the timestamp of the UUID
	 * @throws				UnsupportedOperationException
	 */
	public long timestamp() throws UnsupportedOperationException
	{
		return this.uuid.timestamp();
	}
	
	/**
	 * Return string representation of the UUID
	 * 
	 * @return				The string representation of the UUID
	 */
	@Override
	public String toString()
	{
		return this.uuid.toString();
	}
	
	/**
	 * Return the variant of the UUID
	 * 
	 * @return				int containing the UUID variant
	 */
	public int variant()
	{
		return this.uuid.variant();
	}
	
	/**
	 * Return the version of the UUID
	 * 
	 * @return				int containing the version
	 */
	public int version()
	{
		return this.uuid.version();
	}
	
	/**
	 * Read the UUID object.
	 * 
	 * @param	in			The input stream (over a serialized UUID object)
	 */
	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// The restored longs are authoritative and replace whatever uuid was read. Zeroing them
		// keeps them meaningful only during serialization.
		this.uuid = new java.util.UUID(this.mostSigBits, this.leastSigBits);
		this.mostSigBits = 0L;
		this.leastSigBits = 0L;
	}
	
	/**
	 * Write the UUID object.
	 * 
	 * @param	out			The output stream
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Copied just before the default write, so the stream carries the current bits.
		this.mostSigBits = this.getMostSignificantBits();
		this.leastSigBits = this.getLeastSignificantBits();
		out.defaultWriteObject();
	}
	
	/**
	 * Return true if the given string is very likely a valid uuid of 
	 * the form XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX where each X is
	 * a hexadecimal digit. This method is used to improve performance
	 * on highly used code paths with the weakness being it favors true
	 * negatives, meaning false will always be returned when uuid strings
	 * do not match the pattern. When true is returned, then a fallback
	 * more expensive method call test should be done.
	 * @param s {@link String}
	 * @return boolean
	 */
	public static boolean isLikelyValid(String s){
		// matches requires the whole string, so surrounding spaces fail. True only means the shape
		// fits; confirm with fromString.
		return QUICK_VALIDITY_CHECKING_PATTERN.matcher(s).matches();
	}
}
