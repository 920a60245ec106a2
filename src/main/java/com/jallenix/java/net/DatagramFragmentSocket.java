package com.jallenix.java.net;

import com.jallenix.java.helper.IntHelper;
import com.jallenix.java.helper.MessageDigestHelper;
import com.jallenix.java.helper.ShortHelper;
import com.jallenix.java.helper.ThrowableHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>DatagramFragmentSocket</code> class is a replacement of 
 * <code>DatagramSocket</code> that adds packet fragmentation (larger than 64K), 
 * packet retransmit (reliable delivery), and detection for packet corruption.
 * All replacement methods are accompanied with javadoc documentation to help
 * identify differences between the replacement methods and the original methods
 * in <code>DatagramSocket</code>. Note the replacement methods in this class
 * offer no provisioning for deprecated methods in the super class.
 * This class is also compatible with <code>DatagramFragmentSocketTable</code>.
 * </p>
 * <p>
 * A single <code>DatagramFragmentSocket</code> supports one connected remote
 * host.
 * </p>
 * <p>
 * <code>DatagramFragmentSocket</code> transmits data using an exponential 
 * backoff timer. The backoff timer uses the average round trip time ("RTT") to
 * the remote host. The relationship between "ttw" and "multiplier" is by
 * the following formula:
 * </p>
 * <pre>
 *     int rttms = (int) (multiplier * averageRtt * 1000 / 1000);
 *     int ttw = lastTransmitTime + rttms - currentTime;
 * </pre>
 * <table border='0'>
 * <tr><td>ttw</td><td> - </td><td>the time to wait for a response</td></tr>
 * <tr><td>averageRtt</td><td> - </td><td>the average round trip time</td></tr>
 * <tr><td>transmitCount</td><td> - </td><td>the number of times this packet has been transmitted</td></tr>
 * <tr><td>multiplier</td><td> - </td><td>the backoff time to live multiplier</td></tr>
 * <tr><td>multiplier</td><td> = </td><td>3 + (ln(transmitCount) * ln(transmitCount))</td></tr>
 * <tr><td>rttms</td><td> - </td><td>the time to live in milliseconds</td></tr>
 * <tr><td>transmitTime</td><td> - </td><td>the last transmit time</td></tr>
 * <tr><td>currentTime</td><td> - </td><td>the current time</td></tr>
 * </table>
 */
public class DatagramFragmentSocket extends DatagramSocket {

	/** The default fragment size. */
	public static final int	PACKET_FRAGMENT_SIZE = 16384;
	/** The maximum UDP payload over IPv4. */
	public static final int	MAX_FRAGMENT = 65507;
	/** The number of recent RTT values to average. */
	public static final int DEFAULT_RTT_AVG_SIZE = 8;
	/** The initial retransmit backoff multiplier */
	public static final int RETRANSMIT_BASE = 3;
	/**
	 * The size of the pending fragment list. This the number of unACK'd or 
	 * unACK_ACK'd fragments before the caller should provide new fragments.
	 */
	public static final int FRAGMENT_LIST_SIZE = 8;
	/**
	 * The average RTT to use when no RTT is available.
	 */
	public static final int UNKNOWN_RTT = 100;
	/** The minimum wait time in milliseconds */
	public static final int TIME_MIN = 10;

	private static Logger logger = LoggerFactory.getLogger(DatagramFragmentSocket.class);
	private static final boolean trace = false;
	/**
	 * The log levels are read once at class load; later level changes do not affect these flags.
	 */
	private static boolean debug = logger.isDebugEnabled(), info = logger.isInfoEnabled();
	private static final float[] logTable = new float[255];
	
	/** 
	 * The connection count is incremented with each new session number. The
	 * value wraps around when it overflows.
	 */
	private static short connectionCount = 0;
	
	/**
	 * The session number is a 32 bit value of an incrementing integer (the 
	 * top 16 bits) and a random 16 bit value.
	 * @return Returns a unique 32 bit session number.
	 */
	public static int createSessionNumber () {
		int sessionNumber = 0;
		synchronized ( DatagramFragmentSocket.class ) {
			// Pre-increment: the first counter value is 1, and a session number of 0 marks a
			// socket that was never set up.
			sessionNumber = ++ DatagramFragmentSocket.connectionCount;
		}
		// A counter of 1 becomes 0x00010000 before the random part is added.
		sessionNumber <<= 16;
		sessionNumber += ShortHelper.getRandom();
		return sessionNumber;
	}

	/** The sessions socket table. */
	private DatagramFragmentSocketTable	socketTable;
	/** The list of transmit control fragments. */
	private TransmitFragmentList 	controlTransmitList;
	/** The list of receive control fragments. */
	private ReceiveFragmentList 	controlReceiveList;
	/** The list of transmit data fragments. */
	private TransmitFragmentList	dataTransmitList;
	/** The list of receive data fragments. */
	private ReceiveFragmentList   	dataReceiveList;
	/** The average round trip time to the remote host. */
	private RoundTripTime			roundTripTime;
	/** The address of the remote host. */
	private InetSocketAddress		remoteHost;
	/** A reusable DatagramPacket for receive methods. */
	private DatagramPacket			receivePacket;
	/** The initial retransmit timer. */
	private PacketTimer				initialTimer;
	/** The special state where this object has previously thrown an exception. */
	private boolean 				hasException;
	/** The special state where this object is connected. */
	private boolean					isConnected;
	/** The number to match the sender and receiver datagrams. */
	private int 					transactionCount;
	/** The session number is a 32 bit value of an incrementing integer (the top 16 bits) and a random 16 bit value. */
	private int 					sessionNumber;
	/** The maximum data in each packet. */
	private int 					fragmentSize;
	/** The socket read() timeout. */
	private int						soTimeout;

	static {
		for ( int pos = 0; pos < logTable.length; pos ++ ) {
			// logTable[i] holds ln(i+1), so _log(val) reads logTable[val-1] for 1..255.
			logTable[pos] = (float) Math.log( pos + 1 );
		}
	}
	
	/**
	 * Construct FragmentSocket object.
	 */
	public DatagramFragmentSocket () throws SocketException {
		super();
		_init();
	}

	/**
	 * Construct FragmentSocket object.
	 * 
	 * @param port
	 *            Local port to listen on
	 */
	public DatagramFragmentSocket ( int port ) throws SocketException {
		super( port );
		_init();
	}

	/**
	 * Construct FragmentSocket object.
	 * 
	 * @param port
	 *            Local port to listen to
	 * @param laddr
	 *            Local address to listen to
	 */
	public DatagramFragmentSocket ( int port, InetAddress laddr ) throws SocketException {
		super( port, laddr );
		_init();
	}

	/**
	 * Construct FragmentSocket object.
	 * 
	 * @param bindaddr
	 *            Local SocketAddress to bind.
	 */
	public DatagramFragmentSocket ( SocketAddress bindaddr ) throws SocketException {
		super( bindaddr );
		_init();
	}

	/**
	 * Call the contructors and setup this object.
	 */
	private void _init () throws SocketException {
		setFragmentSize( PACKET_FRAGMENT_SIZE );
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <P>
	 * This method is a replacement for {@link DatagramSocket#getInetAddress()}.
	 * </P>
	 */
	@Override
	public synchronized InetAddress getInetAddress () {
		if ( remoteHost == null ) {
			return null;
		}
		return remoteHost.getAddress();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <P>
	 * This method is a replacement for {@link DatagramSocket#getRemoteSocketAddress()}.
	 * </P>
	 * 
	 * @return {@inheritDoc}
	 */
	@Override
	public synchronized SocketAddress getRemoteSocketAddress () {
		return remoteHost;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <P>
	 * This method is a replacement for {@link DatagramSocket#isConnected()}.
	 * </P>
	 * 
	 * @return {@inheritDoc}
	 */
	@Override
	public synchronized boolean isConnected () {
		return isConnected;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <P>
	 * This method is a replacement for {@link DatagramSocket#setSoTimeout(int)}.
	 * </P>
	 */
	@Override
	public synchronized void setSoTimeout ( int timeout ) throws SocketException {
		// Only stored. The underlying socket timeout is set per receive inside _receive(), and 0
		// means wait without end.
		soTimeout = timeout;
		if ( debug ) logger.debug( "The base SO_TIMEOUT is '" + soTimeout + "'." );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <P>
	 * This method is a replacement for {@link DatagramSocket#getSoTimeout()}.
	 * </P>
	 */
	@Override
	public int getSoTimeout () {
		return soTimeout;
	}
	
	/**
	 * Get the maximum data size of each fragment.
	 * 
	 * @return The fragment size.
	 */
	public int getFragmentSize () {
		return fragmentSize;
	}
	
	/**
	 * Get the session number.
	 * 
	 * @return The session number.
	 */
	public int getSessionNumber () {
		return sessionNumber;
	}

	/**
	 * Set the maximum data size of each fragment. The receive buffer size is
	 * set to hold a full fragment list.
	 */
	public synchronized void setFragmentSize ( int size ) throws SocketException {
		// Each datagram carries the fragment header besides the data.
		if ( size < 1 || size > MAX_FRAGMENT - DatagramFragment.HEADER_LENGTH ) {
			throw new SocketException( "The fragment size is invalid." );
		}
		fragmentSize = size;
		// Room for a full pending list, for example 16384 × 8 = 131072 bytes.
		setReceiveBufferSize( fragmentSize * FRAGMENT_LIST_SIZE );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <P>
	 * This method is not supported, use {@link #connect(InetSocketAddress)}.
	 * </P>
	 */
	@Override
	@Deprecated
	public void connect ( InetAddress addr, int port ) {
    	throw new UnsupportedOperationException( "This method is not supported, use connect(InetSocketAddress)." );
    }

	/**
	 * {@inheritDoc}
	 * 
	 * <P>
	 * This method is a replacement for {@link DatagramSocket#connect(SocketAddress)}.
	 * </P>
	 * 
	 * @param addr {@inheritDoc}
	 */
	@Override
	public void connect ( SocketAddress addr ) throws SocketException {
    	if ( addr instanceof InetSocketAddress ) {
    		try {
    			connect( (InetSocketAddress) addr );
    		}
    		catch ( SocketException se ) {
    			throw se;
    		}
    		catch ( IOException ioe ) {
    			// Any other IOException is rethrown as a SocketException, with the original kept
    			// as its cause.
    			throw ThrowableHelper.initCause( new SocketException(), ioe );
    		}
    	}
    	else {
        	throw new UnsupportedOperationException( "This method is not supported, use connect(InetSocketAddress)." );
    	}
    }

	/**
	 * Connect the socket to a remote host.
	 */
	public synchronized void connect ( InetSocketAddress toConnectHost ) throws IOException {
		_checkConnected( false );
		// each connect uses a new unique session number
		_reset( toConnectHost, createSessionNumber(), true );
		connect();
	}
	
	/**
	 * Setup the socket without connecting to the remote host.
	 * The setup is only successful when the passed in sessionNumber matches the
	 * remote host.
	 */
	public synchronized void setup ( DatagramFragmentSocketTable socketTable, InetSocketAddress toConnectHost, int sessionNumber ) throws IOException {
		_checkConnected( false );
		// the session number is given by the caller
		_reset( toConnectHost, sessionNumber, true );
		this.socketTable = socketTable;
	}

	/**
	 * After the connect has successfully finished the socket MUST be closed
	 * using {@link #close()}. Usually this can be done in a finally block.
	 * <br><br>
	 * This method sends a CONNECT to the remote host and waits until it 
	 * receives a response, or the socket times out.
	 * 
	 * @throws IOException 
	 */
	public void connect () throws IOException {
		if ( isConnected() ) {
			return;
		}
		_checkException();
		// setup() or connect(InetSocketAddress) must have supplied a host and a nonzero session.
		if ( remoteHost == null || sessionNumber == 0 ) {
			throw new SocketException( "The socket must be setup before connecting." );
		}
		_checkConnected( false );
		if ( _control( DatagramFragment.Type.CONNECT, new DatagramFragment( DatagramFragment.Type.CONNECT ), true, true ) == null ) {
			// A failed connect marks the socket unusable; only close() remains.
			hasException = true;
			throw new ConnectException( "Unable to connect to '" + MulticastSocketAddress.toShortString( remoteHost ) + "'." );
		}
		if ( info ) logger.info( "The socket is connected to '" + MulticastSocketAddress.toShortString( remoteHost ) + "'." );
		isConnected = true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <P>
	 * This method is a replacement for {@link DatagramSocket#close()}.
	 * </P>
	 */
	@Override
	public synchronized void close () {
		try {
			_close();
		}
		catch ( IOException ioe ) {
			logger.warn( ioe.getMessage(), ioe );
		}
	}
	
	/**
	 * Disconnect and close the socket.
	 */
	private synchronized void _close () throws IOException {
		try {
			_disconnect();
		}
		finally {
			// The underlying socket is closed even when the disconnect exchange throws.
			super.close();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <P>
	 * This method is a replacement for {@link DatagramSocket#disconnect()}.
	 * </P>
	 */
	@Override
	public synchronized void disconnect () {
		try {
			_disconnect();
		}
		catch ( IOException ioe ) {
			logger.warn( ioe.getMessage(), ioe );
		}
	}

	/**
	 * Send a DISCONNECT to the remote host and release the connection.
	 */
	private synchronized void _disconnect () throws IOException {
		if ( ! isConnected() ) {
			return;
		}
		try {
			// Sends DISCONNECT and waits for the remote DISCONNECT, unless the socket failed
			// before. The finally block clears the connection in every case, a timed-out wait
			// included.
			if ( ! hasException && _control( DatagramFragment.Type.DISCONNECT, new DatagramFragment( DatagramFragment.Type.DISCONNECT ), false, true ) == null ) {
				hasException = true;
				throw new SocketTimeoutException( "Timeout while disconnecting from '" + MulticastSocketAddress.toShortString( remoteHost ) + "'." );
			}
			if ( info ) logger.info( "The socket is disconnected." );
		}
		finally {
			if ( socketTable != null ) {
				socketTable.disconnect( remoteHost, sessionNumber );
			}
			socketTable = null;
			remoteHost = null;
			isConnected = false;
			super.disconnect();
		}
	}
	
	/**
	 * Close the socket.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected synchronized void finalize () throws Throwable {
		_close();
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </P>
	 * 
	 * <P>
	 * The <code>DatagramFragmentSocket</code> provides a default behavior when
	 * the {@link DatagramPacket} does not contain an {@link InetAddress}, or a 
	 * port number. The default behavior uses the connected address.
	 * </p>
	 */
	@Override
	public synchronized void send ( DatagramPacket datagramPacket ) throws IOException {
		_checkConnected( true );
		_checkException();
		if ( datagramPacket == null ) {
			throw new NullPointerException( "The DatagramPacket must be defined." );
		}
		SocketAddress packetAddress = null;
		// A port below 1 means the packet carries no address, so the connected remote host is
		// used.
		if ( datagramPacket.getPort() < 1 ) {
			packetAddress = null;
		}
		else {
			packetAddress = datagramPacket.getSocketAddress();
		}
		if ( packetAddress != null && ! packetAddress.equals( remoteHost ) ) {
			throw new SocketException( "The destination address of the packet must match the remote host." );
		}
		int dataLen = datagramPacket.getLength();
		// Exactly the packet's bytes, from its offset, are sent and checked.
		byte[] data = Arrays.copyOfRange( datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getOffset() + dataLen );
		datagramPacket = null;
		if ( data == null || dataLen < 1 ) {
			throw new IOException( "The packet must contain data to transmit." );
		}
		// Ceiling division. For example, 40000 bytes at 16384 per fragment gives 3 fragments, the
		// last carrying 7232 bytes.
		int fragCount = dataLen / fragmentSize;
		if ( dataLen % fragmentSize != 0 ) {
			fragCount ++;
		}
		String md5 = MessageDigestHelper.md5( data );
		if ( info ) logger.info( "Sending '" + dataLen + "' bytes in '" + fragCount + "' fragments, md5 '" + md5 + "'." );
		// the transaction fragment carries the transaction number, the data length and the md5
		transactionCount ++;
		dataTransmitList.reset( transactionCount );
		// Layout: transaction number at 0, data length at 4, 32 MD5 hex characters at 8. receive()
		// rejects any other length.
		byte[] packetData = new byte[40];
		IntHelper.toBytes( packetData, 0, transactionCount );
		IntHelper.toBytes( packetData, 4, dataLen );
		System.arraycopy( md5.getBytes( "ISO-8859-1" ), 0, packetData, 8, 32 );
		DatagramFragment	datagramFragment = new DatagramFragment( DatagramFragment.Type.TRANSACTION );
		datagramFragment.setData( packetData );
		// The TRANSACTION is sent on the control list and only its ACK is awaited. A timeout there
		// throws.
		_control( DatagramFragment.Type.TRANSACTION, datagramFragment, false, false );
		int timeout = soTimeout;
		long endTime = 0;
		int completePos = fragCount - 1, fragPos = -1;
		// Runs until every fragment has been built and every sent sequence is ACK'd.
		while ( fragPos < completePos || ! dataTransmitList.isComplete() ) {
			// build the fragments
			fillTransmitList:
			if ( fragPos < completePos && ! dataTransmitList.isFull() ) {
				// send fragments until the transmit buffer is full
				while ( fragPos < completePos && ! dataTransmitList.isFull() ) {
					// build a fragment
					fragPos ++;
					int srcPos = fragPos * fragmentSize;
					int destLen = fragmentSize;
					if ( srcPos + destLen >= dataLen ) {
						destLen = dataLen - srcPos;
					}
					if ( packetData == null || packetData.length != destLen ) {
						packetData = new byte[destLen];
					}
					System.arraycopy( data, srcPos, packetData, 0, destLen );
					if ( fragPos < completePos ) {
						datagramFragment = new DatagramFragment( DatagramFragment.Type.DATA );
					}
					else {
						datagramFragment = new DatagramFragment( DatagramFragment.Type.DATA_FIN );
					}
					datagramFragment.setData( packetData );
					dataTransmitList.send( datagramFragment );
					if ( fragPos >= completePos ) {
						if ( debug ) logger.debug( "The data for transaction '" + transactionCount + "' has been transmitted." );
						// all the data has been transmitted, now wait for the FIN to be ACK'd
						if ( soTimeout == 0 ) {
							timeout = 0;
						}
						else {
							// the timeout starts when the last fragment is transmitted
							endTime = System.currentTimeMillis() + soTimeout;
						}
						// The label names the if block, so this break leaves the fill loop and
						// goes straight to waiting for ACKs.
						break fillTransmitList;
					}
				}
			}
			// receive the ACK/ACK_ACK
			if ( endTime != 0 ) {
				long currentTime = System.currentTimeMillis();
				timeout = (int) ( endTime - currentTime );
				if ( currentTime > endTime || timeout < 1 ) {
					hasException = true;
					throw new SocketTimeoutException( "Timeout while sending data to '" + MulticastSocketAddress.toShortString( remoteHost ) + "'." );
				}
			}
			// With ack set, this returns after each matching ACK so the loop can refill freed
			// slots.
			_receive( timeout, true, false );
		}
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 * <p>
	 * The address and port of the remote host will be set in the
	 * {@link DatagramPacket}.
	 * </p>
	 * <p>
	 * Note the read must fully complete or throw an exception. If an 
	 * exception is thrown then the state of the socket will be invalid and the 
	 * only option will be to {@link #close()} the socket.
	 * </p>
	 */
	@Override
	public synchronized void receive ( DatagramPacket datagramPacket ) throws IOException {
		_checkConnected( true );
		_checkException();
		if ( datagramPacket == null ) {
			throw new NullPointerException( "The DatagramPacket must be defined." );
		}
		if ( debug ) logger.debug( "Receiving data at '" + MulticastSocketAddress.toShortString( getLocalSocketAddress() ) + "'." );
		// Incremented before reading, like the sender, so both sides agree on the transaction
		// number.
		transactionCount ++;
		dataReceiveList.reset( transactionCount );
		DatagramFragment datagramFragment = _control( DatagramFragment.Type.TRANSACTION, null, false, true );
		if ( datagramFragment == null ) {
			hasException = true;
			throw new SocketTimeoutException( "Timeout while waiting for a response from '" + MulticastSocketAddress.toShortString( remoteHost ) + "'." );
		}
		byte[] packetData = datagramFragment.getData();
		if ( packetData == null || packetData.length != 40 ) {
			hasException = true;
			throw new DatagramFragmentException( "The transaction data is invalid." );
		}
		if ( transactionCount != IntHelper.toInt( packetData, 0 ) ) {
			hasException = true;
			throw new SocketException( "The transaction numbers are out of sequence." );
		}
		int dataLen = IntHelper.toInt( packetData, 4 );
		if ( dataLen < 1 ) {
			hasException = true;
			throw new DatagramFragmentException( "The data length is invalid." );
		}
		String md5 = new String( packetData, 8, 32, "ISO-8859-1" );
		if ( md5 == null || md5.length() != 32 ) {
			hasException = true;
			throw new DatagramFragmentException( "The MD5 checksum is invalid." );
		}
		if ( info ) logger.info( "Receiving '" + dataLen + "' bytes, md5 '" + md5 + "'." );
		// the buffer grows with the received fragments up to the announced data length
		byte[] data = new byte[Math.min( dataLen, fragmentSize * FRAGMENT_LIST_SIZE )];
		int pos = 0;
		int timeout = soTimeout;
		long endTime = 0;
		boolean waitForFin = false;
		while ( true ) {
			try {
				_receive( timeout, waitForFin, false );
			}
			catch ( SocketTimeoutException ste ) {
				if ( waitForFin ) {
					// if the last fin fragment's ACK_ACK times out, then ignore the timeout and finish reading the data
					hasException = false;
					break;
				}
				else {
					throw ste;
				}
			}
			if ( waitForFin ) {
				// the fin was received so wait for the last ACK_ACK packets to be delivered
				if ( dataReceiveList.isComplete() ) {
					break;
				}
				else {
					// With SO_TIMEOUT 0 there is no deadline, so keep serving ACK retransmits
					// until the remote side confirms.
					if ( endTime == 0 ) {
						continue;
					}
					else {
						long currentTime = System.currentTimeMillis();
						timeout = (int) ( endTime - currentTime );
						if ( currentTime > endTime || timeout < 1 ) {
							hasException = true;
							throw new SocketTimeoutException( "Timeout while reading data from '" + MulticastSocketAddress.toShortString( remoteHost ) + "'." );
						}
					}
				}
			}
			else {
				while ( ( datagramFragment = dataReceiveList.next() ) != null ) {
					packetData = datagramFragment.getData();
					if ( packetData == null || packetData.length < 1 ) {
						hasException = true;
						throw new DatagramFragmentException( "The fragment data is invalid." );
					}
					// The long arithmetic keeps a large length from overflowing int. Data beyond
					// the announced length is rejected.
					if ( (long) pos + packetData.length > dataLen ) {
						hasException = true;
						throw new DatagramFragmentException( "The fragment data length is invalid." );
					}
					if ( pos + packetData.length > data.length ) {
						data = Arrays.copyOf( data, (int) Math.min( (long) dataLen, Math.max( (long) pos + packetData.length, (long) data.length * 2 ) ) );
					}
					System.arraycopy( packetData, 0, data, pos, packetData.length );
					pos += packetData.length;
					if ( datagramFragment.getType() == DatagramFragment.Type.DATA_FIN ) {
						// Both the total length and the MD5 over the assembled data must match
						// before the packet is filled.
						if ( pos != dataLen || ! md5.equals( MessageDigestHelper.md5( data ) ) ) {
							throw new IOException( "The MD5 checksum does not match." );
						}						
						datagramPacket.setSocketAddress( remoteHost );
						datagramPacket.setData( data );
						datagramPacket.setLength( pos );
						waitForFin = true;
						// wait looking for ACK_ACK for the FIN data fragment
						if ( soTimeout == 0 ) {
							timeout = 0;
						}
						else {
							// the timeout starts when the fin is received
							endTime = System.currentTimeMillis() + soTimeout;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Send and/or receive a control fragment.
	 * 
	 * @param type the control fragment type
	 * @param datagramFragment the fragment to send, or null to send nothing
	 * @param permitForeign accept packets from any host and take it as the remote host
	 * @param doReceive true to wait for a control fragment of the given type, false to only wait for the ACK
	 * @return Returns the received fragment, or null when the wait timed out.
	 */
	private DatagramFragment _control ( DatagramFragment.Type type, DatagramFragment datagramFragment, boolean permitForeign, boolean doReceive ) throws IOException {
		InetSocketAddress connectHost = null;
		boolean isExpired = false;
		int timeout = soTimeout;
		boolean forever = false;
		long endTime = 0;
		if ( datagramFragment != null ) {
			controlTransmitList.send( datagramFragment );
		}
		datagramFragment = null;
		boolean ack = true;
		// A pure send waits only for its own ACK. A receive first waits for a control fragment of
		// the given type, then switches to ack mode to wait for the ACK_ACK of its reply.
		if ( doReceive ) ack = false;
		if ( soTimeout == 0 ) {
			forever = true;
		}
		else {
			endTime = System.currentTimeMillis() + timeout;
		}
		if ( type == DatagramFragment.Type.CONNECT ) {
			connectHost = remoteHost;
			// the first CONNECT transmit starts the initial timer
			initialTimer.increment();
		}
		while ( ! isExpired ) {
			if ( ! forever ) {
				timeout = (int) ( endTime - System.currentTimeMillis() );
				if ( timeout < 1 ) {
					break;
				}
			}
			try {
				_receive( timeout, ack, permitForeign );
			}
			catch ( SocketTimeoutException ste ) {
				// When doReceive is set, a receive timeout ends the loop but still falls through
				// to the checks below, because the expected fragment may already have arrived.
				if ( doReceive ) {
					// receive timeout, but check if the ACK was ACK'd below
					isExpired = true;
				}
				else {
					throw ste;
				}
			}
			if ( doReceive ) {
				if ( datagramFragment == null ) {
					if ( ( datagramFragment = controlReceiveList.next() ) != null ) {
						if ( datagramFragment.getType() == type ) {
							// the incoming packet is correct
							if ( datagramFragment.getType() == DatagramFragment.Type.CONNECT ) {
								// _receive() may have changed remoteHost, restart the CONNECT to the new host
								initialTimer.increment();
								// The reply came from a different address than the one connected
								// to. The session and transaction are kept, and the control list
								// is restarted so CONNECT is resent to the new host.
								if ( ! connectHost.equals( remoteHost ) ) {
									_reset( remoteHost, sessionNumber, false );
									controlTransmitList.send( new DatagramFragment( DatagramFragment.Type.CONNECT ) );
								}
							}
							// if the packet is correct then change ack to true so _control() checks for the ACK-ACK or ACK
							permitForeign = false;
							ack = true;
						}
						else {
							// Any other control type during this exchange leaves the socket
							// unusable.
							hasException = true;
							if ( datagramFragment.getType() == DatagramFragment.Type.DISCONNECT ) {
								throw new SocketException( "The remote socket is closed." );
							}
							else {
								throw new SocketException( "Received an invalid packet '" + datagramFragment.getType() + "' during '" + type + "'." );
							}
						}
					}
				}
			}
			if ( ack ) {
				if ( controlReceiveList.isComplete() && controlTransmitList.isComplete() ) {
					return datagramFragment;
				}
			}
		}
		// After expiry, a fully ACK'd transmit list still counts as success even without the final
		// ACK_ACK. This clears the hasException that the receive timeout set.
		if ( ack ) {
			if ( controlTransmitList.isComplete() ) {
				hasException = false;
				return datagramFragment;
			}
		}
		return null;
	}
	
	/**
	 * Reset the connection state for the given remote host.
	 * 
	 * @param remoteHost
	 * @param sessionNumber
	 * @param isFull set true to reset the sessionNumber, transactionCount, and transmit/receive lists
	 * @throws SocketException
	 */
	private void _reset ( InetSocketAddress remoteHost, int sessionNumber, boolean isFull ) throws SocketException {
		// Allocated once and reused for every receive, sized for the largest UDP payload over
		// IPv4.
		if ( receivePacket == null ) {
			receivePacket = new DatagramPacket( new byte[MAX_FRAGMENT], MAX_FRAGMENT );
		}
		// A full reset puts the control lists on transaction 1. The data lists stay at 0 until
		// send() or receive() resets them with the new transaction number.
		if ( isFull ) {
			transactionCount = 1;
			this.sessionNumber = sessionNumber;
			hasException = false;
			isConnected = false;
			socketTable = null;
			if ( roundTripTime == null ) {
				roundTripTime = new RoundTripTime( DEFAULT_RTT_AVG_SIZE );
			}
			else {
				roundTripTime.reset();
			}
			if ( initialTimer == null ) {
				initialTimer = new PacketTimer( RETRANSMIT_BASE );
			}
			else {
				initialTimer.reset();
			}
			if ( controlReceiveList == null ) {
				controlReceiveList = new ReceiveFragmentList( transactionCount, FRAGMENT_LIST_SIZE );
			}
			else {
				controlReceiveList.reset( transactionCount );
			}
			if ( dataTransmitList == null ) {
				dataTransmitList = new TransmitFragmentList( 0, FRAGMENT_LIST_SIZE );
			}
			else {
				dataTransmitList.reset( 0 );
			}
			if ( dataReceiveList == null ) {
				dataReceiveList = new ReceiveFragmentList( 0, FRAGMENT_LIST_SIZE );
			}
			else {
				dataReceiveList.reset( 0 );
			}
		}
		this.remoteHost = remoteHost;
		// Runs on both full and partial resets, dropping any pending control fragment.
		if ( controlTransmitList == null ) {
			controlTransmitList = new TransmitFragmentList( transactionCount, FRAGMENT_LIST_SIZE );
		}
		else {
			controlTransmitList.reset( transactionCount );
		}
	}
	
	private void _send ( DatagramPacket datagramPacket ) throws IOException {
		try {
			super.send( datagramPacket );
		}
		catch ( PortUnreachableException pue ) {
			if ( debug ) {
				logger.debug( "Received ICMP port unreachable during send, ignoring." );
			}
		}
	}

	/**
	 * Receive and process fragments from the remote host, retransmitting the
	 * pending fragments while waiting.
	 * 
	 * @param receiveTimeout the time to wait for a packet, 0 to wait without end.
	 * 
	 * @param ack return after a matching ACK or ACK_ACK has been received.
	 * 
	 * @param permitForeign accept packets from any host and take the sender
	 * 		as the new remote host.
	 */
	private void _receive ( int receiveTimeout, boolean ack, boolean permitForeign ) throws IOException {
		int timeout = -1;
		long endTime = 0;
		if ( receiveTimeout != 0 ) {
			endTime = System.currentTimeMillis() + receiveTimeout;
		}
		else {
			logger.warn( "The receive timeout is zero." );
		}
		while ( true ) {
			int avgRtt = roundTripTime.average();
			long currentTime = System.currentTimeMillis();
			// Without a measured RTT, UNKNOWN_RTT stands in for it, so the first retransmit comes
			// 3 × 100 = 300 ms after a transmit and the later ones back off from there.
			if ( avgRtt < TIME_MIN ) {
				avgRtt = UNKNOWN_RTT;
			}
			// Passes alternate. After a received packet, timeout is -1 and the next pass only
			// drains the socket for TIME_MIN ms. After a receive timeout, timeout is 0 and the
			// next pass runs the retransmit timers. So retransmits happen only once the socket has
			// been quiet for a while.
			if ( timeout == -1 ) {
				// skip the timer processing and go right to the receive
				timeout = TIME_MIN;
			}
			else {
				int minTtw = 0;
				// process control retransmits before the data retransmits
				minTtw = _processRetransmitList( currentTime, avgRtt, controlTransmitList, minTtw );
				minTtw = _processRetransmitList( currentTime, avgRtt, controlReceiveList, minTtw );
				minTtw = _processRetransmitList( currentTime, avgRtt, dataTransmitList, minTtw );
				minTtw = _processRetransmitList( currentTime, avgRtt, dataReceiveList, minTtw );
				timeout = minTtw;
				// When no list is waiting on a timer, wait out the rest of the deadline. A
				// remainder of exactly 0 becomes -1 so the check below throws instead of blocking
				// forever with SO_TIMEOUT 0.
				if ( endTime != 0 && timeout == 0 ) {
					timeout = (int) ( endTime - currentTime );
					if ( timeout == 0 ) {
						timeout = -1;
					}
				}
			}
			// Never wait past the deadline. A negative remainder reaches the check below and
			// throws.
			if ( endTime != 0 && currentTime + timeout > endTime ) {
				timeout = (int) ( endTime - currentTime );
				if ( timeout == 0 ) {
					timeout = -1;
				}
			}
			if ( timeout < 0 ) {
				hasException = true;
				throw new SocketTimeoutException( "Timeout while reading from '" + MulticastSocketAddress.toShortString( remoteHost ) + "'." );
			}
			// Raising a short wait to TIME_MIN can run up to 9 ms past the deadline.
			if ( timeout > 0 && timeout < TIME_MIN ) {
				timeout = TIME_MIN;
			}
			if ( timeout < 1 ) {
				logger.warn( "Setting the SO_TIMEOUT to '" + timeout + "'." );
			}
			super.setSoTimeout( timeout );
			try {
				super.receive( receivePacket );
				// always set the default timeout
				timeout = -1;
			}
			catch ( SocketTimeoutException ste ) {
				// A quiet socket is not an error here. The next pass runs the retransmit timers
				// and checks the deadline.
				timeout = 0;
				continue;
			}
			catch ( PortUnreachableException pue ) {
				if ( debug ) {
					logger.debug( "Received ICMP port unreachable during receive, ignoring." );
				}
				continue;
			}
			// ignore packets sent from this socket
			if ( getLocalSocketAddress().equals( receivePacket.getSocketAddress() ) ) {
				continue;
			}
			else if ( permitForeign || remoteHost.equals( receivePacket.getSocketAddress() ) ) {
				try {
					DatagramFragment fragment = DatagramFragment.parsePacket( receivePacket );
					if ( fragment == null ) {
						logger.warn( "The packet could not be parsed." );
						continue;
					}
					if ( sessionNumber != fragment.getSessionNumber() ) {
						// not for this connection
						continue;
					}
					// Only a sender of this session becomes the remote host.
					if ( permitForeign ) {
						remoteHost = (InetSocketAddress) receivePacket.getSocketAddress();
					}
					if ( debug ) logger.debug( "Received a '" + fragment.getType() + "' from '" + MulticastSocketAddress.toShortString( receivePacket.getSocketAddress() ) + "'." );
					// The deadline restarts on every packet of this session, so receiveTimeout
					// limits silence, not the total time spent here.
					if ( receiveTimeout != 0 ) {
						endTime = System.currentTimeMillis() + receiveTimeout;
					}
					boolean ackmatch = false;
					switch ( fragment.getType() ) {
						case ACK:
							// All control fragments (CONNECT, TRANSACTION, DISCONNECT) travel in
							// the control lists under transaction 1. Data transactions start at 2,
							// because send() and receive() increment transactionCount from 1
							// before use. Transaction 1 therefore routes an ACK or ACK_ACK to the
							// control lists.
							if ( fragment.getTransactionNumber() == 1 ) {
								ackmatch = controlTransmitList.ack( fragment );
							}
							else {
								ackmatch = dataTransmitList.ack( fragment );
							}
							if ( ack && ackmatch ) {
								return;
							}
							break;
						case ACK_ACK:
							if ( fragment.getTransactionNumber() == 1 ) {
								ackmatch = controlReceiveList.setAckAck( fragment );
							}
							else {
								ackmatch = dataReceiveList.setAckAck( fragment );
							}
							if ( ack && ackmatch ) {
								return;
							}
							break;
						case TRANSACTION:
						case CONNECT:
							ackmatch = controlReceiveList.receive( (InetSocketAddress) receivePacket.getSocketAddress(), fragment );
							if ( ackmatch ) {
								return;
							}
							break;
						case DATA:
						case DATA_FIN:
							ackmatch = dataReceiveList.receive( (InetSocketAddress) receivePacket.getSocketAddress(), fragment );
							if ( ackmatch ) {
								return;
							}
							break;
						case DISCONNECT:
							ackmatch = controlReceiveList.receive( (InetSocketAddress) receivePacket.getSocketAddress(), fragment );
							if ( ackmatch ) {
								return;
							}
							break;
						default:
							logger.error( "The fragment type '" + fragment.getType() + "' is unknown." );
							break;
					}
				}
				catch ( DatagramFragmentException dfe ) {
					logger.error( dfe.getMessage() );
				}
			}
		}
	}
	
	/**
	 * Retransmit the expired fragments of the list and compute the time to wait.
	 * 
	 * @param currentTime
	 * @param rttMs
	 * @param retransmitList
	 * @param timeout the minimum time to wait of the lists processed so far, 0 for none
	 * @return Returns the new min timeout.
	 * @throws IOException
	 */
	private int _processRetransmitList ( long currentTime, int rttMs, RetransmitList retransmitList, int timeout ) throws IOException {
		if ( retransmitList == null ) {
			return timeout;
		}
		// -1 means at least one entry is overdue and 0 means nothing is pending. Only one packet
		// is resent per call, then the wait is recomputed.
		int minTtw = retransmitList.getMinTimeToRetry( currentTime, rttMs );
		if ( minTtw == 0 ) {
			// nothing is waiting for a retransmit
			return timeout;
		}
		else if ( minTtw < 0 ) {
			// retransmit at least one packet
			retransmitList.retransmit( currentTime, rttMs );
			// calculate the next timer value
			minTtw = retransmitList.getMinTimeToRetry( currentTime, rttMs );
			if ( minTtw == 0 ) {
				// nothing is waiting for a retransmit
				return timeout;
			}
			else if ( minTtw < TIME_MIN ) {
				// Keeps a freshly recomputed wait from spinning the receive loop below 10 ms.
				minTtw = TIME_MIN;
			}
		}
		// A timeout of 0 means no list has reported a wait yet, so the first nonzero wait is
		// taken. For example, waits of 0, 250 and 120 give 120.
		if ( timeout == 0 || minTtw < timeout ) {
			timeout = minTtw;
		}
		return timeout;
	}

	/** Check that the socket is connected (or not connected). If not then throw a SocketException. */
	private void _checkConnected ( boolean wantConnected ) throws SocketException {
		if ( wantConnected && ! isConnected() ) {
			throw new SocketException( "The socket is not connected." );
		}
		else if ( ! wantConnected && isConnected() ) {
			throw new SocketException( "The socket is already connected." );
		}
	}
	/** Check that the socket has not previously encountered an exception. */
	private void _checkException () throws SocketException {
		if ( hasException ) throw new SocketException( "The socket encountered a previous error." );
	}

	/**
	 * The natural log, using a lookup table for small values.
	 */
	private float _log ( int val ) {
		// ln is undefined at 0 and below; callers only pass transmit counts and weights that are
		// at least 1.
		if ( val < 1 ) {
			throw new ArithmeticException( "Unable to compute the log of '" + val + "'." );
		}
		if ( val > logTable.length ) {
			return (float) Math.log( val );
		}
		else {
			return logTable[val - 1];
		}
	}
	
	/**
	 * The timer and any delivery properties used for retransmit.
	 */
	private class PacketTimer {
		
		/** The base (or minimum, not random) multiplier. */
		private int retryBase;
		/** The time when the first transmit occurred. */
		private long initialTransmitTime;
		/** The time when the last transmit occurred. */
		private long lastTransmitTime;
		/** The number of times this packet has been transmitted. */
		private int	transmitCount;
		
		/**
		 * 
		 * @param retryBase the base for the backoff equation.
		 */
		public PacketTimer ( int retryBase ) {
			this.retryBase = retryBase;
			reset();
		}

		/**
		 * Reset such that getTimeToRetry will always return -1.
		 */
		public void reset () {
			initialTransmitTime = 0;
			lastTransmitTime = 0;
			transmitCount = 0;
		}
		
		/** Get the last transmit time (using System.currentTimeMillis). */
		public long getLastTransmitTime () {
			return lastTransmitTime;
		}

		/**
		 * The millis to wait until the next retry.
		 * @return Returns 0 when the multiplier is zero. Returns -1 when
		 * the time to wait is 0 or less. Returns the time to wait otherwise.
		 */
		public int getTimeToRetry ( long currentTime, int rttMs ) {
			// A timer that was never incremented counts as already overdue.
			if ( initialTransmitTime < 1 ) {
				return -1;
			}
			// Backoff multiplier 3 + ln(n)². At 100 ms RTT this gives 300 ms after the first
			// transmit, about 348 ms after the second and about 421 ms after the third.
			float transmitBase = retryBase;
			if ( transmitCount > 0 ) {
				transmitBase += _log( transmitCount ) * _log( transmitCount );
			}
			if ( transmitBase < 1 ) {
				// no retransmit when the multiplier is zero
				return 0;
			}
			// The rttms product is truncated to whole milliseconds.
			int rttms = (int) ( transmitBase * rttMs * 1000.0F / 1000.0F );
			int ttw = (int) ( lastTransmitTime + rttms - currentTime );
			if ( ttw <= 0 ) {
				return -1;
			}
			else if ( ttw > 0 && ttw < TIME_MIN ) {
				ttw = TIME_MIN;
			}
			return ttw;
		}
		
		/** Increment the transmit counters. */
		public void increment () {
			lastTransmitTime = System.currentTimeMillis();
			transmitCount ++;
			if ( initialTransmitTime < 1 ) {
				initialTransmitTime = lastTransmitTime;
			}
		}
	}
	
	/**
	 * A transmitted datagram and the timer which is discarded once the 
	 * datagram has an acknowledgement.
	 */
	private class InternalDatagram extends PacketTimer {
		/** The data to transmit. */
		private DatagramPacket datagramPacket;
		/** The fragment sequence number assigned to the datagramPacket. */
		private int sequenceNumber;

		/** Construct a new InternalDatagram class. */
		public InternalDatagram () {
			super( RETRANSMIT_BASE );
		}
		
		/**
		 * Setup the datagram packet for transmit.
		 */
		public void set ( DatagramPacket datagramPacket, int sequenceNumber ) {
			this.datagramPacket = datagramPacket;
			this.sequenceNumber = sequenceNumber;
		}

		/**
		 * Reset the datagram and timers to invalid values.
		 */
		@Override
		public void reset () {
			super.reset();
			this.datagramPacket = null;
			this.sequenceNumber = 0;
		}

		/** Are there valid properties used for send() ? */
		public boolean hasData () {
			if ( datagramPacket == null ) {
				return false;
			}
			return true;
		}

		/** Get the sequence number from the DatagramPacket. */
		public int getSequenceNumber () {
			return sequenceNumber;
		}
		
		/**
		 * Transmit the datagram to the remote host.
		 * @throws IOException
		 */
		public void send () throws IOException {
			// The address is set on every transmit, so a remoteHost changed during CONNECT
			// receives the retransmits.
			datagramPacket.setSocketAddress( remoteHost );
			this.increment();
			_send( datagramPacket );
		}
	}	
	
	/**
	 * Methods common to send and receive transmit packet lists. This interface
	 * shares the passive retransmit features.
	 */
	private interface RetransmitList {
		/**
		 * Get the transactionNumber associated with this list.
		 * 
		 * @return Returns 0 if this list does not have a transaction.
		 */
		public int getTransactionNumber();

		/**
		 * The millis to wait until the next retry.
		 * @return Returns 0 when nothing is waiting for a retry. Returns -1 when
		 * the time to wait is 0 or less. Returns the time to wait otherwise.
		 */
		public int getMinTimeToRetry ( long currentTime, int rttMs );

		/**
		 * Resend the given data.
		 */
		public void retransmit ( long currentTime, int rttMs ) throws IOException;
		
		/** The list is complete when every sequence has been acknowledged. */
		public boolean isComplete ();
	}
	
	/**
	 * A fixed length send InternalDatagram with manageable transmit, ACK, and
	 * ACK_ACK sequence numbers.
	 */
	private class TransmitFragmentList implements RetransmitList {
		/** The list of data to transmit. */
		private InternalDatagram[]	datagramList;
		/** The transaction number for every fragment in this buffer. */
		private int 				transactionNumber;
		/** The last sent fragment sequence number. */
		private int 				sequenceNumber;
		/** The highest ACK'd fragment sequence number. */
		private int 				ackSequence;
		/** Moving position for send(). */
		private int 				pos;
			
		/**
		 * Construct a new retransmit buffer for DatagramPackets.
		 */
		public TransmitFragmentList ( int transactionNumber, int length ) {
			datagramList = new InternalDatagram[length];
			for ( int pos = 0; pos < datagramList.length; pos ++ ) {
				datagramList[pos] = new InternalDatagram();
			}
			// The slots were just created in their reset state, so only the counters are set.
			_reset( transactionNumber, false );
		}

		/**
		 * Reset the object with a new transaction.
		 */
		public void reset ( int transactionNumber ) {
			_reset( transactionNumber, true );
		}

		/**
		 * Reset the object with a new transaction.
		 */
		private void _reset ( int transactionNumber, boolean isFull ) {
			this.transactionNumber = transactionNumber;
			this.sequenceNumber = 0;
			this.ackSequence = 0;
			this.pos = 0;
			if ( ! isFull ) {
				return;
			}
			for ( int pos = 0; pos < datagramList.length; pos ++ ) {
				datagramList[pos].reset();
			}
		}
		
		/** Get the transaction number being used for sending and ACKing. */
		@Override
		public int getTransactionNumber () {
			return transactionNumber;
		}
		
		/** Sender is complete when sequenceNumber == ackSequence */
		@Override
		public boolean isComplete () {
			if ( sequenceNumber == ackSequence ) {
				return true;
			}
			return false;
		}
		
		/** Sender is full */
		public boolean isFull () {
			// Slots are filled in ring order and freed in sequence order, so the next write slot
			// still holding a packet means all 8 are unACK'd.
			if ( datagramList[pos].hasData() ) {
				return true;
			}
			return false;
		}

		/**
		 * The millis to wait until the next retry.
		 * @return Returns 0 when nothing is waiting for a retry. Returns -1 when
		 * the time to wait is 0 or less. Returns the time to wait otherwise.
		 */
		@Override
		public int getMinTimeToRetry ( long currentTime, int rttMs ) {
			int minRetryTime = 0;
			for ( int pos = 0; pos < datagramList.length; pos ++ ) {
				if ( datagramList[pos].hasData() ) {
					int retry = datagramList[pos].getTimeToRetry( currentTime, rttMs );
					if ( retry == 0 ) {
						continue;
					}
					else if ( retry < 0 ) {
						return -1;
					}
					else if ( minRetryTime == 0 ) {
						minRetryTime = retry;
					}
					else if ( retry < minRetryTime ) {
						minRetryTime = retry;
					}
				}
			}
			return minRetryTime;
		}

		/**
		 * Prepare the DatagramPacket and send it over the socket with a fragment
		 * header. The DatagramPacket is scheduled for retransmit by the receive timer.
		 */
		public void send ( DatagramFragment datagramFragment ) throws IOException {
			if ( datagramFragment == null ) {
				throw new DatagramFragmentException( "The datagram fragment is null." );
			}
			// Callers check isFull() first. Sending into a full ring throws instead of overwriting
			// an unACK'd packet.
			if ( datagramList[pos].hasData() ) {
				throw new DatagramFragmentException( "The transmit buffer is full." );
			}
			sequenceNumber ++;
			datagramFragment.setSessionNumber( sessionNumber );
			datagramFragment.setSequenceNumber( sequenceNumber );
			datagramFragment.setTransactionNumber( transactionNumber );
			datagramList[pos].set( datagramFragment.getPacket(), sequenceNumber );
			if ( debug ) logger.debug( "Sending a '" + datagramFragment.getType() + "', transaction '" + transactionNumber + "', sequence '" + sequenceNumber + "'." );
			// this packet will be cleared when an ACK arrives
			datagramList[pos].send();
			pos ++;
			if ( pos >= datagramList.length ) {
				pos = 0;
			}
		}

		/** Apply an ACK from the remote host and answer with an ACK_ACK. This reduces the local sender transmit queue. */
		public boolean ack ( DatagramFragment datagramFragment ) throws IOException {
			if ( transactionNumber != datagramFragment.getTransactionNumber() ) {
				return false;
			}
			int seq = datagramFragment.getSequenceNumber();
			if ( seq < 1 ) {
				return false;
			}
			if ( debug ) logger.debug( "Received an ACK for transaction '" + transactionNumber + "', sequence '" + seq + "'." );
			boolean ackmatch = false;
			// ACKs are cumulative: every pending slot with a sequence at or below seq is freed. A
			// stale or duplicate ACK frees nothing and returns false.
			if ( seq > ackSequence ) {
				// remove the ACKed sequence and every sequence below this
				ackmatch = true;
				for ( int pos = 0; pos < datagramList.length; pos ++ ) {
					if ( datagramList[pos].hasData() ) {
						int zeroSeq = datagramList[pos].getSequenceNumber();
						if ( zeroSeq <= seq ) {
							if ( zeroSeq == seq ) {
								// the last transmit time of the ACKed packet gives the round trip time
								int rtt = (int) ( System.currentTimeMillis() - datagramList[pos].getLastTransmitTime() );
								if ( rtt < TIME_MIN ) {
									rtt = TIME_MIN;
								}
								roundTripTime.add( rtt );
							}
							datagramList[pos].reset();
						}
					}
				}
				ackSequence = seq;
			}
			// An ACK_ACK is sent for every ACK of this transaction, even a stale one, so the
			// receiver can stop resending its ACK when the earlier ACK_ACK was lost.
			if ( debug ) logger.debug( "Sending an ACK_ACK for transaction '" + transactionNumber + "', sequence '" + ackSequence + "'." );
			datagramFragment = new DatagramFragment( DatagramFragment.Type.ACK_ACK );
			datagramFragment.setSessionNumber( sessionNumber );
			datagramFragment.setTransactionNumber( transactionNumber );
			datagramFragment.setSequenceNumber( ackSequence );
			_send( datagramFragment.getPacket( remoteHost ) );
			return ackmatch;
		}
		
		/**
		 * Resend the first pending packet whose retry time has passed.
		 */
		@Override
		public void retransmit ( long currentTime, int rttMs ) throws IOException {
			// start at the most recent packet
			int sendPos = pos - 1;
			if ( sendPos < 0 ) {
				sendPos = datagramList.length + sendPos;
			}
			// The loop increments first, so the slot checked first is pos-1, the newest send. It
			// then wraps around through the older slots. For pos 3 with 8 slots the order is 2, 3,
			// 4 … 7, 0, 1. Only the first overdue slot is resent.
			sendPos --;
			int sendCount;
			for ( sendCount = 0; sendCount < datagramList.length; sendCount ++ ) {
				sendPos ++;
				if ( sendPos >= datagramList.length ) {
					sendPos = 0;
				}
				if ( ! datagramList[sendPos].hasData() ) {
					continue;
				}
				if ( datagramList[sendPos].getTimeToRetry( currentTime, rttMs ) < 0 ) {
					break;
				}
			}
			if ( sendCount >= datagramList.length ) {
				logger.warn( "The transmit retransmit sent zero fragments." );
			}
			else {
				if ( debug ) logger.debug( "Resending transaction '" + transactionNumber + "', sequence '" + datagramList[sendPos].getSequenceNumber() + "'." );
				datagramList[sendPos].send();
			}
		}
	}
	
	/**
	 * A fixed length receive list with manageable ACK and ACK_ACK sequence
	 * numbers. Fragments received out of sequence are held until the missing
	 * fragments arrive; {@link #next()} returns only the next sequence.
	 */
	private class ReceiveFragmentList implements RetransmitList {
		/**
		 * The list of incoming fragments from the remote host, indexed by the
		 * sequence number minus offsetSequence.
		 */
		private DatagramFragment[] 	fragmentList;
		/** The last ACK packet, kept for retransmit. */
		private DatagramPacket		ackPacket;
		/** The retransmit timer of the ACK packet. */
		private PacketTimer			ackTimer;
		/**
		 * The time each ACK was sent, indexed by the sequence number minus
		 * offsetSequence plus the fragment list length.
		 */
		private long[]				ackTime;
		/** The transaction number of the fragments in this list. */
		private int 				transactionNumber;
		/** The highest received sequence number. */
		private int					receivedSequence;
		/** The highest sequence number confirmed by an ACK_ACK. */
		private int					ackAckSequence;
		/**
		 * The sequence number of the first entry in fragmentList. This sequence
		 * number increments with each call to next();
		 */
		private int					offsetSequence;
		/** The highest contiguous received sequence number, sent in the ACKs. */
		private int					ackSequence;
		
		/**
		 * Construct a new retransmit receive buffer for DatagramPackets.
		 */
		public ReceiveFragmentList ( int transactionNumber, int length ) {
			fragmentList = new DatagramFragment[length];
			ackTimer = new PacketTimer( RETRANSMIT_BASE );
			// the ACK time list also covers the sequences already taken by next()
			ackTime = new long[length * 2];
			_reset( transactionNumber, false );
		}
	
		/**
		 * Reset the object with a new transaction.
		 */
		public void reset ( int transactionNumber ) {
			_reset( transactionNumber, true );
		}
	
		/**
		 * Reset the object with a new transaction.
		 */
		private void _reset ( int transactionNumber, boolean isFull ) {
			this.transactionNumber = transactionNumber;
			this.receivedSequence = 0;
			this.ackAckSequence = 0;
			this.offsetSequence = 1;
			this.ackSequence = 0;
			if ( ! isFull ) {
				return;
			}
			ackTimer.reset();
			for ( int pos = 0; pos < fragmentList.length; pos ++ ) {
				fragmentList[pos] = null;
			}
			for ( int pos = 0; pos < ackTime.length; pos ++ ) {
				ackTime[pos] = 0;
			}
		}
		
		/** Get the transaction number being used for sending and ACKing. */
		@Override
		public int getTransactionNumber () {
			return transactionNumber;
		}
		
		/** Receiver is complete when receivedSequence == ackAckSequence */
		@Override
		public boolean isComplete () {
			if ( receivedSequence == ackAckSequence ) {
				return true;
			}
			return false;
		}
		
		/**
		 * The millis to wait until the next retry.
		 * @return Returns 0 when nothing is waiting for a retry. Returns -1 when
		 * the time to wait is 0 or less. Returns the time to wait otherwise.
		 */
		@Override
		public int getMinTimeToRetry ( long currentTime, int rttMs ) {
			if ( ackPacket != null ) {
				return ackTimer.getTimeToRetry( currentTime, rttMs );
			}
			return 0;
		}
		
		/**
		 * Resend the last ACK.
		 */
		@Override
		public void retransmit ( long currentTime, int rttMs ) throws IOException {
			if ( ackPacket != null ) { 
				ackTimer.increment();
				_send( ackPacket );
			}
			else {
				logger.warn( "The receive retransmit sent zero fragments." );
			}
		}
	
		/**
		 * Get the next contiguous fragment and move the list down by one.
		 * 
		 * @return Returns null if the next sequential packet was not found.
		 */
		public DatagramFragment next () {
			// Only slot 0 can be handed out, so fragments are returned strictly in sequence. Both
			// arrays shift down by one and the window moves up.
			int pos = 0;
			DatagramFragment datagramFragment = fragmentList[pos];
			if ( datagramFragment == null ) {
				return null;
			}
			// move the entire fragment list array down
			for ( pos = 1; pos < fragmentList.length; pos ++ ) {
				fragmentList[pos - 1] = fragmentList[pos];
			}
			fragmentList[fragmentList.length - 1] = null;
			// move ackTime array down
			for ( pos = 1; pos < ackTime.length; pos ++ ) {
				ackTime[pos - 1] = ackTime[pos];
			}
			ackTime[ackTime.length - 1] = 0;
			offsetSequence ++;
			return datagramFragment;
		}
		
		/** Process the ACK_ACK from the remote host. This stops the ACK retransmit once the last ACK is confirmed. */
		public boolean setAckAck ( DatagramFragment datagramFragment ) {
			if ( transactionNumber != datagramFragment.getTransactionNumber() ) {
				return false;
			}
			int seq = datagramFragment.getSequenceNumber();
			if ( seq <= ackAckSequence ) {
				return false;
			}
			ackAckSequence = seq;
			if ( debug ) logger.debug( "Received an ACK_ACK sequence for transaction '" + transactionNumber + "', sequence '" + ackAckSequence + "'." );
			// An ACK_ACK for a sequence whose ACK time has already shifted out of ackTime gives no
			// RTT sample but is still accepted.
			if ( seq - offsetSequence + fragmentList.length >= 0 && seq - offsetSequence + fragmentList.length < ackTime.length && ackTime[seq - offsetSequence + fragmentList.length] >= 1 ) {
				int rtt = (int) ( System.currentTimeMillis() - ackTime[seq - offsetSequence + fragmentList.length] );
				if ( rtt < TIME_MIN ) {
					rtt = TIME_MIN;
				}
				roundTripTime.add( rtt );
			}
			// the last ACK has been confirmed, stop retransmitting it
			if ( ackAckSequence == ackSequence ) {
				ackPacket = null;
				ackTimer.reset();
			}
			return true;
		}
	
		/**
		 * Process the incoming data packet. Upon processing an ACK will be sent back
		 * to the remote host, and the local resend list will be updated.
		 */
		public boolean receive ( InetSocketAddress ackHost, DatagramFragment datagramFragment ) throws IOException {
			if ( datagramFragment == null ) {
				throw new DatagramFragmentException( "The datagram fragment is null." );
			}
			if ( datagramFragment.getTransactionNumber() != transactionNumber ) {
				return false;
			}
			int seq = datagramFragment.getSequenceNumber();
			if ( seq < 1 ) {
				return false;
			}
			boolean match = false;
			int pos = seq - offsetSequence;
			// Only sequences inside the 8-slot window are stored. A duplicate or out-of-window
			// fragment is not stored, but still triggers an ACK below, so the sender learns of an
			// ACK it lost.
			if ( pos >= 0 && pos < fragmentList.length ) {
				if ( fragmentList[pos] != null ) {
					// already received
				}
				else {
					fragmentList[pos] = datagramFragment;
					if ( seq > receivedSequence ) {
						receivedSequence = seq;
					}
					match = true;
				}
			}
			
			// find the highest contiguous received sequence
			int nextSeq = offsetSequence - 1;
			for ( pos = 0; pos < fragmentList.length; pos ++ ) {
				if ( fragmentList[pos] == null ) {
					break;
				}
				nextSeq = offsetSequence + pos;
			}
			// Until the first expected sequence arrives nothing is ACK'd. For example, with
			// offsetSequence 1 and slot 0 empty, nextSeq stays 0.
			if ( nextSeq < 1 ) {
				// nothing has been received in sequence yet
				return match;
			}
			// New contiguous progress replaces the pending ACK and restarts its timer. Otherwise
			// the same ACK is resent and its backoff count grows with each duplicate.
			if ( nextSeq > ackSequence ) {
				// the ACK packet is not current
				ackPacket = null;
				ackTimer.reset();
				ackSequence = nextSeq;
			}
			
			// send the ACK
			if ( debug ) logger.debug( "Sending ACK for transaction '" + transactionNumber + "', sequence '" + ackSequence + "'." );
			datagramFragment = new DatagramFragment( DatagramFragment.Type.ACK );
			datagramFragment.setSessionNumber( sessionNumber );
			datagramFragment.setTransactionNumber( transactionNumber );
			datagramFragment.setSequenceNumber( ackSequence );
			// build the ackPacket for future retransmit
			ackTimer.increment();
			ackPacket = datagramFragment.getPacket( ackHost );
			// ackSequence is at least offsetSequence-1 and at most offsetSequence+7 here, so the
			// index lies in 7..15 of the 16-entry array.
			ackTime[ackSequence - offsetSequence + fragmentList.length] = System.currentTimeMillis();
			_send( ackPacket );
			return match;
		}
	}
	
	/**
	 * The weighted average round trip time to the remote host.
	 */
	private class RoundTripTime {
		
		/** The recent round trip times. */
		private int[]	rttList;
		/** Avg round trip time. */
		private int		avgRtt;
		/** Array position for adding rtt. */
		private int		pos;
	
		/** Construct a new object with the given size. */
		private RoundTripTime ( int size ) {
			rttList = new int[size];
			reset();
		}
		/** Reset the values. */
		public void reset () {
			avgRtt = -1;
			pos = 0;
			for ( int posx = 0; posx < rttList.length; posx ++ ) {
				rttList[posx] = 0;
			}
		}
		
		/** Add an entry to the round trip time. */
		public void add ( int rtt ) {
			// A new entry invalidates the cached average.
			rttList[pos] = rtt;
			avgRtt = -1;
			pos ++;
			if ( pos >= rttList.length ) {
				pos = 0;
			}
		}
	
		/**
		 * Get the weighted average of the recent round trip times.
		 * 
		 * @return Returns 0 when no entries have been made. 
		 */
		public int average () {
			if ( rttList == null || rttList.length < 1 ) {
				return -1;
			}
			// avgRtt caches the result and is set to -1 by add() and reset(), so the weighted sum
			// is only rebuilt after a change.
			if ( avgRtt > 0 ) {
				return avgRtt;
			}
			long avg = 0L;
			float count = 0;
			// start at the oldest entry, which is the position right after the last added entry
			int dpos = pos - 1;
			// The walk starts with the oldest entry, which has dcount equal to the list length,
			// and ends with the newest, which has dcount 1. With 8 entries the oldest weighs
			// ln(8)+1 ≈ 3.08 and the newest ln(1)+1 = 1. Empty (zero) slots are skipped.
			for ( int dcount = rttList.length + 1; dcount > 1; ) {
				dpos ++;
				dcount --;
				if ( dpos >= rttList.length ) {
					dpos = 0;
				}
				if ( rttList[dpos] < 1 ) {
					continue;
				}
				// weight each entry by ln(dcount) + 1
				float weightBase = _log( dcount ) + 1;
				avg += (long) ( weightBase * rttList[dpos] );
				count += weightBase;
			}
			// No entries yet gives 0, which is below TIME_MIN, so _receive() falls back to
			// UNKNOWN_RTT.
			if ( count < 1 ) {
				return 0;
			}
			avgRtt = (int) ( avg / count );
			if ( avgRtt < TIME_MIN ) {
				avgRtt = TIME_MIN;
			}
			if ( debug ) logger.debug( "The average RTT is '" + avgRtt + "' millis." );
			return avgRtt;
		}
	}
}
