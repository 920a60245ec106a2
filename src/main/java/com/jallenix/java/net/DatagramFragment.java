package com.jallenix.java.net;

import com.jallenix.java.helper.IntHelper;

import java.net.DatagramPacket;
import java.net.SocketAddress;

/**
 * The DatagramFragment class is a helper class for instantiating data fragments.  The DatagramFragment class
 * provides for a packet transmitting and receiving protocol on top of UDP.
 */
public class DatagramFragment {

	public static final int VERSION_POS = 0;
	public static final int CHECKSUM_POS = 1;
	public static final int TYPE_POS = 2;
	public static final int SESSION_NUMBER_POS = 3;
	public static final int TRANSACTION_NUMBER_POS = 7;
	public static final int SEQUENCE_NUMBER_POS = 11;
	public static final int DATA_LEN_POS = 15;
	public static final int DATA_POS = 19;
	public static final int HEADER_LENGTH = 19;
	
	public static final byte ACK_BYTE = 1;
	public static final byte ACK_ACK_BYTE = 2;
	public static final byte CONNECT_BYTE = 3;
	public static final byte TRANSACTION_BYTE = 4;
	public static final byte DISCONNECT_BYTE = 5;
	public static final byte DATA_BYTE = 6;
	public static final byte DATA_FIN_BYTE = 7;
	
	public static final byte VERSION_THREE = -128;
	
	/**
	 * @param t the byte type of the fragment.
	 * @return the fragment type for the supplied fragment byte type
	 */
	public static Type getType(byte t) {
		switch (t) {
			case ACK_BYTE:
				return Type.ACK;
			case ACK_ACK_BYTE:
				return Type.ACK_ACK;
			case CONNECT_BYTE:
				return Type.CONNECT;
			case TRANSACTION_BYTE:
				return Type.TRANSACTION;
			case DISCONNECT_BYTE:
				return Type.DISCONNECT;
			case DATA_BYTE:
				return Type.DATA;
			case DATA_FIN_BYTE:
				return Type.DATA_FIN;
		}
		
		// Failure
		return null;
		
	}
	
	/**
	 * Constructs a fragment from a DatagramPacket.
	 * 
	 * @param dPacket the packet to use to create the data fragment.
	 * @return a new DatagramFragment, if parsed, or null if the version is not supported.
	 */
	public static DatagramFragment parsePacket(DatagramPacket dPacket) throws DatagramFragmentException {
		
		if (dPacket == null) throw new DatagramFragmentException("Unable to parse null packet.");
		
		byte[] data = dPacket.getData();
		int dataLength = dPacket.getLength();
		
		if (data == null) throw new DatagramFragmentException("The packet must contain data.");
		if ((data.length < HEADER_LENGTH) ||
			(dataLength < HEADER_LENGTH)) {
		
			throw new DatagramFragmentException("The packet data length is too short.");
		}
		
		if (data[VERSION_POS] != VERSION_THREE) return null;
		
		int rcvDataLen = IntHelper.toInt(data, DATA_LEN_POS);
		if (dataLength != rcvDataLen + HEADER_LENGTH) {
			throw new DatagramFragmentException("The packet length is invalid.");
		}
		
		byte checksum = _checksum(data, dataLength);
		if (checksum != data[CHECKSUM_POS]) {
			throw new DatagramFragmentException("The packet checksum '" + checksum + "' does not match '" +
					data[CHECKSUM_POS] + "'.");
		}
		
		// PASS - Create the data fragment.
		DatagramFragment.Type type = DatagramFragment.getType(data[TYPE_POS]);
		if (type == null) {
			throw new DatagramFragmentException("The type '" + data[TYPE_POS] + "' is unknonw.");
		}
		
		DatagramFragment datagramFragment = new DatagramFragment(type);
		datagramFragment.setSessionNumber(IntHelper.toInt(data, SESSION_NUMBER_POS));
		datagramFragment.setSequenceNumber(IntHelper.toInt(data, SEQUENCE_NUMBER_POS));
		datagramFragment.setTransactionNumber(IntHelper.toInt(data, TRANSACTION_NUMBER_POS));
		
		// Get the data.
		if (rcvDataLen < 1) return datagramFragment;
		
		byte[] fragmentData = new byte[rcvDataLen];
		System.arraycopy(data, DATA_POS, fragmentData, 0, rcvDataLen);
		datagramFragment.setData(fragmentData);
		
		return datagramFragment;
	}
	
	/**
	 * The available fragment types.
	 */
	public enum Type {
		
		ACK(ACK_BYTE),
		ACK_ACK(ACK_ACK_BYTE),
		CONNECT(CONNECT_BYTE),
		TRANSACTION(TRANSACTION_BYTE),
		DISCONNECT(DISCONNECT_BYTE),
		DATA(DATA_BYTE),
		DATA_FIN(DATA_FIN_BYTE);
		
		private byte typeByte;
		
		/**
		 * Constructor.
		 * 
		 * @param typeByte
		 */
		Type(byte typeByte) {
			this.typeByte = typeByte;
		}
		
		/**
		 * @return The byte representation of the type.
		 */
		public byte getByte() {
			return typeByte;
		}
		
	}
	

	private Type type;
	private int sequenceNumber;
	private int transactionNumber;
	private int sessionNumber;
	private byte[] data;
	
	/**
	 * Constructor.
	 * 
	 * @param type
	 */
	protected DatagramFragment(Type type) {
		this.type = type;
	}
	
	/**
	 * @param type the DatagramFragment type.
	 */
	public void setType(Type type) { this.type = type; }
	public Type getType() { return type; }
	
	/**
	 * @param data the data set to the fragment.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
	
	/**
	 * @return the bytes of data in this fragments
	 */
	public byte[] getData() { return data; }
	
	/**
	 * @return The length of the data contained in the fragment or 0 if the fragment is empty.
	 */
	public int length() {
		if (data == null) return 0;
		return data.length;
	}
	
	public void setSequenceNumber(int n) { sequenceNumber = n; }
	public int getSequenceNumber() { return sequenceNumber;	}
	
	public void setTransactionNumber(int n) { transactionNumber = n; }
	public int getTransactionNumber() {	return transactionNumber; }
	
	public void setSessionNumber(int n) { sessionNumber = n; }
	public int getSessionNumber() {	return sessionNumber; }
	
	/**
	 * @param address
	 * @return a UDP DatagramPacket representing the data fragment.
	 */
	public DatagramPacket getPacket(SocketAddress address) {
		DatagramPacket dPacket = getPacket();
		dPacket.setSocketAddress(address);
		return dPacket;
	}
	
	/**
	 * @return a UDP DatagramPacket representing the data fragment.
	 */
	public DatagramPacket getPacket() {
		
		// Version (1 byte) - one byte in length.
		// checksum (1 byte) - single byte data checksum for data integrity.
		// type (1 byte) - specifying the fragment type.
		// session (4 byte int) - the socket session number.
		// Transaction number (4 byte int) - the fragment's transaction number.
		// Fragment number (4 byte int) - the fragment's sequence number.
		// Data length (4 byte int) - the data length for the fragment.
		// Data (0..X byte array) - The bytes of data making up the fragment.

		// Get the data length
		int dataLen = 0;
		if (data == null) dataLen = 0;
		else dataLen = data.length;

		// Instantiate the buffer.
		byte[] buffer = new byte[HEADER_LENGTH + dataLen];

		// Set version 3.
		buffer[VERSION_POS] = VERSION_THREE;

		// Set the type
		buffer[TYPE_POS] = type.getByte();

		// Set the session number.
		IntHelper.toBytes(buffer, SESSION_NUMBER_POS, sessionNumber);
				
		// Set the sequence number.
		IntHelper.toBytes(buffer, SEQUENCE_NUMBER_POS, sequenceNumber);

		// Set the transaction number.
		IntHelper.toBytes(buffer, TRANSACTION_NUMBER_POS, transactionNumber);

		// Set the data length.
		IntHelper.toBytes(buffer, DATA_LEN_POS, dataLen);

		// Copy the data in.
		if (dataLen > 0) {
			System.arraycopy(data, 0, buffer, DATA_POS, dataLen);
		}

		// Set the checksum.
		buffer[CHECKSUM_POS] = _checksum(buffer, buffer.length);

		// Instantiate the packet.
		return new DatagramPacket(buffer, buffer.length);

	}		// End of getPacket
	
	/**
	 * XORs the version byte with every byte from the type position on,
	 * skipping the checksum byte itself.
	 * 
	 * @param data Data to checksum.
	 * @param len length of data to checksum.
	 * @return the checksum for this fragment's data.
	 */
	private static byte _checksum(byte[] data, int len) {
		
		byte checksum = data[0];
		for (int i = 2; i < len; i++) {
			checksum ^= data[i];
		}
		
		return checksum;
	}
	
}		// End of DatagramFragment class.
