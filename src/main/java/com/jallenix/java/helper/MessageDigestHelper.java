package com.jallenix.java.helper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Supporting methods for message digests.
 */
public class MessageDigestHelper
{
	
	/**
	 * The digest methods.
	 */
	public enum DigestType
	{
		/**
		 * The length is the hex string length, which is twice the digest byte count: MD5 gives 16
		 * bytes, or 32 characters. The names are passed to MessageDigest.getInstance, so they must
		 * be standard algorithm names.
		 */
		MD2("MD2", 32),
		MD5("MD5", 32),
		SHA1("SHA-1", 40),
		SHA256("SHA-256", 64),
		SHA384("SHA-384", 96),
		SHA512("SHA-512", 128);
		
		private String name;
		private int length;
		
		/**
		 * Constructor.
		 * 
		 * @param name
		 * Name of the digest algorithm.
		 * 
		 * @param length
		 * Length of the hex string.
		 */
		DigestType(String name, int length)
		{
			this.name = name;
			this.length = length;
		}
		
		/**
		 * Get the name of the digest method.
		 * 
		 * @return
		 * The name.
		 */
		public String getName()
		{
			return this.name;
		}
		
		/**
		 * Get the length of the digest result.
		 * 
		 * @return
		 * The length.
		 */
		public int length()
		{
			return this.length;
		}
	}
	
	/**
	 * Digests data using the MD-2 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception NullPointerException
	 */
	public static String md2(String data)
	{
		// The String overloads hash the UTF-8 bytes of the text, so the same text always gives the
		// same digest regardless of platform charset.
		return MessageDigestHelper._digest(DigestType.MD2, data);
	}
	
	/**
	 * Digests data using the MD-5 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception NullPointerException
	 */
	public static String md5(String data)
	{
		return MessageDigestHelper._digest(DigestType.MD5, data);
	}
	
	/**
	 * Digests data using the SHA-1 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception NullPointerException
	 */
	public static String sha1(String data)
	{
		return MessageDigestHelper._digest(DigestType.SHA1, data);
	}
	
	/**
	 * Digests data using the SHA-256 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception NullPointerException
	 */
	public static String sha256(String data)
	{
		return MessageDigestHelper._digest(DigestType.SHA256, data);
	}
	
	/**
	 * Digests data using the SHA-384 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception NullPointerException
	 */
	public static String sha384(String data)
	{
		return MessageDigestHelper._digest(DigestType.SHA384, data);
	}
	
	/**
	 * Digests data using the SHA-512 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception NullPointerException
	 */
	public static String sha512(String data)
	{
		return MessageDigestHelper._digest(DigestType.SHA512, data);
	}
	
	/**
	 * Digests data using the specified method.
	 * 
	 * @param method
	 * The method to use.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception IllegalArgumentException
	 */
	private static String _digest(DigestType method, String data)
	{
		// Converts the checked exceptions to IllegalArgumentException so the md5/sha* shortcuts
		// need no throws clause. A NullPointerException for null data passes through unchanged.
		try
		{
			return MessageDigestHelper.digest(method, data);
		}
		catch(NoSuchAlgorithmException exception)
		{
			throw new IllegalArgumentException(exception);
		}
		catch(UnsupportedEncodingException exception)
		{
			// The Java platform always supports UTF-8, so this branch is not reached in practice,
			// but the checked exception must still be handled.
			throw new IllegalArgumentException(exception);
		}
	}
	
	/**
	 * Digests data using the specified method.
	 * 
	 * @param method
	 * The method to use.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception NoSuchAlgorithmException
	 * @exception NullPointerException
	 * @exception UnsupportedEncodingException
	 */
	public static String digest(DigestType method, String data)
	throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		// Validate.
		if(data == null)
		{
			// Checked before getBytes so the caller sees this message rather than a bare
			// dereference failure.
			throw new NullPointerException("Unable to digest null data.");
		}
		
		// Convert the string to bytes.
		return MessageDigestHelper.digest(method, data.getBytes("UTF-8"));
	}
	
	/**
	 * Digests data using the MD-2 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception IllegalArgumentException
	 * @exception NullPointerException
	 */
	public static String md2(byte[] data)
	{
		// The byte[] overloads hash the bytes exactly as given, with no encoding step.
		return MessageDigestHelper._digest(DigestType.MD2, data);
	}
	
	/**
	 * Digests data using the MD-5 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception IllegalArgumentException
	 * @exception NullPointerException
	 */
	public static String md5(byte[] data)
	{
		return MessageDigestHelper._digest(DigestType.MD5, data);
	}
	
	/**
	 * Digests data using the SHA-1 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception IllegalArgumentException
	 * @exception NullPointerException
	 */
	public static String sha1(byte[] data)
	{
		return MessageDigestHelper._digest(DigestType.SHA1, data);
	}
	
	/**
	 * Digests data using the SHA-256 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception IllegalArgumentException
	 * @exception NullPointerException
	 */
	public static String sha256(byte[] data)
	{
		return MessageDigestHelper._digest(DigestType.SHA256, data);
	}
	
	/**
	 * Digests data using the SHA-384 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception IllegalArgumentException
	 * @exception NullPointerException
	 */
	public static String sha384(byte[] data)
	{
		return MessageDigestHelper._digest(DigestType.SHA384, data);
	}
	
	/**
	 * Digests data using the SHA-512 method.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception IllegalArgumentException
	 * @exception NullPointerException
	 */
	public static String sha512(byte[] data)
	{
		return MessageDigestHelper._digest(DigestType.SHA512, data);
	}
	
	/**
	 * Digests data using the specified method.
	 * 
	 * @param method
	 * The method to use.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception IllegalArgumentException
	 * @exception NullPointerException
	 */
	private static String _digest(DigestType method, byte[] data)
	{
		try
		{
			return MessageDigestHelper.digest(method, data);
		}
		catch(NoSuchAlgorithmException exception)
		{
			throw new IllegalArgumentException(exception);
		}
	}
	
	/**
	 * Digests data using the specified method.
	 * 
	 * @param method
	 * The method to use.
	 * 
	 * @param data
	 * The data to digest.
	 * 
	 * @return
	 * The digested data as a hex string.
	 * 
	 * @exception NoSuchAlgorithmException
	 * @exception NullPointerException
	 */
	public static String digest(DigestType method, byte[] data)
	throws NoSuchAlgorithmException
	{
		// Validate.
		if(method == null)
		{
			// A null method is reported as NoSuchAlgorithmException, which the private _digest
			// turns into IllegalArgumentException.
			throw new NoSuchAlgorithmException("A digest method must be specified.");
		}
		
		if(data == null)
		{
			throw new NullPointerException("Unable to digest null data.");
		}
		
		// A new MessageDigest is created on each call, so no digest state is shared between calls
		// or threads.
		MessageDigest messageDigest = MessageDigest.getInstance(method.getName());
		
		// An empty array is valid and gives the digest of zero bytes.
		messageDigest.update(data, 0, data.length);
		
		return ByteHelper.toHex(messageDigest.digest());
	}
}
