package com.jallenix.java.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Object Serialization helper.
 * 
 * This class contains various serialization helper methods.
 */
public class SerializableHelper
{
	public static final int DEFAULT_SIZE=1428;
	
	/**
	 * Unserialize binary form into a Serializable object.
	 * 
	 * @param packet 
	 * @param returnType 
	 */
	public static <T extends Serializable> T unserialize(DatagramPacket packet,Class<T> returnType) throws IOException,ClassNotFoundException
	{
		return unserialize(packet,returnType,false);
	}
	
	/**
	 * Unserialize binary form into a Serializable object.
	 * 
	 * @param packet 
	 * @param returnType 
	 * @param gunzip 
	 */
	public static <T extends Serializable> T unserialize(DatagramPacket packet,Class<T> returnType,boolean gunzip) throws IOException,ClassNotFoundException
	{
		if (packet==null)
		{
			throw(new NullPointerException("The packet object must be defined."));
		}
		
		return unserialize(packet.getData(),packet.getLength(),returnType,gunzip);
	}
	
	/**
	 * Unserialize binary form into a Serializable object.
	 * 
	 * @param data 
	 * @param returnType 
	 */
	public static <T extends Serializable> T unserialize(byte[] data,Class<T> returnType) throws IOException,ClassNotFoundException
	{
		return unserialize(data,returnType,false);
	}
		
	/**
	 * Unserialize binary form into a Serializable object.
	 * 
	 * @param data 
	 * @param returnType 
	 * @param gunzip 
	 */
	public static <T extends Serializable> T unserialize(byte[] data,Class<T> returnType,boolean gunzip) throws IOException,ClassNotFoundException
	{
		if (data==null || data.length<1)
		{
			throw(new NullPointerException("The data must be defined and contain data."));
		}
		
		InputStream inputStream=new ByteArrayInputStream(data,0,data.length);
				
		return unserialize(inputStream,true,returnType,gunzip);
	}
	
	/**
	 * Unserialize binary form into a Serializable object.
	 * 
	 * @param data 
	 * @param len 
	 * @param returnType 
	 */
	public static <T extends Serializable> T unserialize(byte[] data,int len,Class<T> returnType) throws IOException,ClassNotFoundException
	{
		return unserialize(data,len,returnType,false);
	}
	
	/**
	 * Unserialize binary form into a Serializable object.
	 * 
	 * @param data 
	 * @param len 
	 * @param returnType 
	 * @param gunzip 
	 */
	public static <T extends Serializable> T unserialize(byte[] data,int len,Class<T> returnType,boolean gunzip) throws IOException,ClassNotFoundException
	{
		if (data==null || data.length<1 || len<1)
		{
			throw(new NullPointerException("The data must be defined and contain data."));
		}
		
		InputStream inputStream=new ByteArrayInputStream(data,0,len);
		
		return unserialize(inputStream,true,returnType,gunzip);
	}
	
	/**
	 * Unserialize binary form into a Serializable object.
	 * 
	 * @param inputStream 
	 * @param doClose 
	 * @param returnType 
	 */
	public static <T extends Serializable> T unserialize(InputStream inputStream,boolean doClose,Class<T> returnType) throws IOException,ClassNotFoundException
	{
		return unserialize(inputStream,doClose,returnType,false);
	}
	
	/**
	 * Unserialize binary form into a Serializable object.
	 * 
	 * @param inputStream 
	 * @param doClose 
	 * @param returnType 
	 * @param gunzip 
	 */
	public static <T extends Serializable> T unserialize(InputStream inputStream,boolean doClose,Class<T> returnType,boolean gunzip) throws IOException,ClassNotFoundException
	{
		GZIPInputStream gzipInputStream=null;
		ObjectInputStream objectInputStream=null;
		
		try
		{
			// Made inside the try, so a bad header still closes the caller's stream below.
			if (gunzip)
			{
				gzipInputStream = new GZIPInputStream(inputStream);
				objectInputStream=new ObjectInputStream(gzipInputStream);
			}
			else
			{
				objectInputStream=new ObjectInputStream(inputStream);
			}
			
			objectInputStream.setObjectInputFilter(filterFor(returnType));
			return unserialize(objectInputStream,doClose,returnType);
		}
		finally
		{
			if (gzipInputStream!=null && doClose)
			{
				gzipInputStream.close();
			}
			
			if (doClose)
			{
				inputStream.close();
			}
		}
	}
	
	/**
	 * The classes read from a stream: the standard java ones, this library's and those of the
	 * return type's package. Any other class in the data is refused.
	 * 
	 * @param returnType 
	 */
	private static ObjectInputFilter filterFor(Class<?> returnType)
	{
		String ownPackage=returnType==null ? "" : returnType.getPackageName();
		return ObjectInputFilter.Config.createFilter("java.**;com.jallenix.**;"+(ownPackage.isEmpty() ? "" : ownPackage+".*;")+"!*");
	}
	
	/**
	 * Unserialize binary form into a Serializable object.
	 * 
	 * @param inputStream 
	 * @param doClose 
	 * @param returnType 
	 */
	public static <T extends Serializable> T unserialize(ObjectInputStream inputStream,boolean doClose,Class<T> returnType) throws IOException,ClassNotFoundException
	{
		try
		{
			Object obj=inputStream.readObject();
			
			if (returnType==null)
			{
				if (obj==null)
				{
					return null;
				}
				else
				{
					throw(new IOException("The unserialized object is not null."));
				}
			}
			else
			{
				if (obj==null)
				{
					throw(new IOException("The unserialized object is null."));
				}
				else
				{
					return ObjectHelper.convert(returnType,obj);
				}
			}
		}
		finally
		{
			if (doClose)
			{
				inputStream.close();
			}
		}
	}
	
	/**
	 * Serialize the supplied object into a DatagramPacket.
	 *
	 * @param obj 
	 */
	public static DatagramPacket createDatagram(Serializable obj) throws IOException
	{
		return createDatagram(obj,false);
	}
	
	/**
	 * Serialize the supplied object into a DatagramPacket.
	 *
	 * @param obj 
	 * @param gzip 
	 */
	public static DatagramPacket createDatagram(Serializable obj,boolean gzip) throws IOException
	{
		return createDatagram(null,obj,DEFAULT_SIZE,gzip);
	}
	
	/**
	 * Serialize the object into a DatagramPacket.
	 * 
	 * @param obj 
	 * @param initialSize 
	 */
	public static DatagramPacket createDatagram(Serializable obj,int initialSize) throws IOException
	{
		return createDatagram(obj,initialSize,false);
	}
	
	/**
	 * Serialize the object into a DatagramPacket.
	 * 
	 * @param obj 
	 * @param initialSize 
	 * @param gzip 
	 */
	public static DatagramPacket createDatagram(Serializable obj,int initialSize,boolean gzip) throws IOException
	{
		return createDatagram(null,obj,initialSize,gzip);
	}
	
	/**
	 * Serialize the object into a DatagramPacket.
	 * 
	 * @param dest 
	 * @param obj 
	 */
	public static DatagramPacket createDatagram(InetSocketAddress dest,Serializable obj) throws IOException
	{
		return createDatagram(dest,obj,false);
	}
	
	/**
	 * Serialize the object into a DatagramPacket.
	 * 
	 * @param dest 
	 * @param obj 
	 * @param gzip 
	 */
	public static DatagramPacket createDatagram(InetSocketAddress dest,Serializable obj,boolean gzip) throws IOException
	{
		return createDatagram(dest,obj,DEFAULT_SIZE,gzip);
	}
	
	/**
	 * Serialize the object into a DatagramPacket.
	 * 
	 * @param dest 
	 * @param obj 
	 * @param initialSize 
	 */
	public static DatagramPacket createDatagram(InetSocketAddress dest,Serializable obj,int initialSize) throws IOException
	{
		return createDatagram(dest,obj,initialSize,false);
	}
	
	/**
	 * Serialize the object into a DatagramPacket.
	 * 
	 * @param dest 
	 * @param obj 
	 * @param initialSize 
	 * @param gzip 
	 */
	public static DatagramPacket createDatagram(InetSocketAddress dest,Serializable obj,int initialSize,boolean gzip) throws IOException
	{
		byte[] data=serialize(obj,gzip);
		
		if (dest!=null)
		{
			return new DatagramPacket(data,0,data.length,dest.getAddress(),dest.getPort());
		}
		else
		{
			return new DatagramPacket(data,0,data.length);
		}
	}
	
	/**
	 * Serialize the object into binary form.
	 * 
	 * @param obj 
	 */
	public static byte[] serialize(Serializable obj) throws IOException
	{
		return serialize(obj,false);
	}
	
	/**
	 * Serialize the object into binary form.
	 * 
	 * @param obj 
	 * @param gzip 
	 */
	public static byte[] serialize(Serializable obj,boolean gzip) throws IOException
	{
		return serialize(obj,DEFAULT_SIZE,gzip);
	}
	
	/**
	 * Serialize the object into binary form.
	 * 
	 * @param obj 
	 * @param initialSize 
	 */
	public static byte[] serialize(Serializable obj,int initialSize) throws IOException
	{
		return serialize(obj,initialSize,false);
	}
	
	/**
	 * Serialize the object into binary form.
	 * 
	 * @param obj 
	 * @param initialSize 
	 * @param gzip 
	 */
	public static byte[] serialize(Serializable obj,int initialSize,boolean gzip) throws IOException
	{
		if (obj==null)
		{
			throw(new NullPointerException("The data object must be defined."));
		}
		
		ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream(initialSize);
		
		serialize(byteArrayOutputStream,obj,true,gzip);
		
		byteArrayOutputStream.close();
		
		return(byteArrayOutputStream.toByteArray());
	}
	
	/**
	 * Serialize the object into binary form.
	 * 
	 * @param outputStream 
	 * @param obj 
	 * @param doClose 
	 */
	public static void serialize(OutputStream outputStream,Serializable obj,boolean doClose) throws IOException
	{
		serialize(outputStream,obj,doClose,false);
	}
	
	/**
	 * Serialize the object into binary form.
	 * 
	 * @param outputStream 
	 * @param obj 
	 * @param doClose 
	 * @param gzip 
	 */
	public static void serialize(OutputStream outputStream,Serializable obj,boolean doClose,boolean gzip) throws IOException
	{
		GZIPOutputStream gzipOutputStream=null;
		ObjectOutputStream objectOutputStream=null;
		
		if (gzip)
		{
			gzipOutputStream = new GZIPOutputStream(outputStream);
			objectOutputStream=new ObjectOutputStream(gzipOutputStream);
		}
		else
		{
			objectOutputStream=new ObjectOutputStream(outputStream);
		}
		
		try
		{
			serialize(objectOutputStream,obj,doClose);
		}
		finally
		{
			if (gzipOutputStream!=null)
			{
				// Writes the gzip trailer; the stream is closed only when doClose asks for it.
				gzipOutputStream.finish();
			}
			
			if (doClose)
			{
				outputStream.close();
			}
		}
	}
	
	/**
	 * Serialize the object into binary form.
	 * 
	 * @param objectOutputStream 
	 * @param obj 
	 * @param doClose 
	 */
	public static void serialize(ObjectOutputStream objectOutputStream,Serializable obj,boolean doClose) throws IOException
	{
		try
		{
			objectOutputStream.writeObject(obj);
			objectOutputStream.flush();
		}
		finally
		{
			if (doClose)
			{
				objectOutputStream.close();
			}
		}
	}
}
