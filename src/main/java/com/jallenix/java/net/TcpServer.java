package com.jallenix.java.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The <code>TcpServer</code> class allows for a developer to easily create a simple TCP
 * server implementation.  Each incoming connection is handed to the invoker once and
 * closed afterwards.
 * </p>
 * 
 * <p>
 * The <code>TcpServer</code> allows you to create a server on a particular port
 * and send processing for incoming connection to a particular TcpInvoker.
 * </p>
 * 
 * @see TcpInvoker
 * 
 * <pre>
 * <code>
 * 
 * public class MyServer implements TcpInvoker
 * {
 *     public void run()
 *     {
 *         TcpServer server = new TcpServer( 9999, this );
 *         server.start();
 *     }
 *     
 *     public void accept( InputStream inStream, OutputStream outStream )
 *     {
 *         String text = "Some Message Send to a Client";
 *         outStream.write( text.getBytes() );
 *         outStream.flush();
 *     }
 * }
 * 
 * </code>
 * </pre>
 */
public class TcpServer<ReceivedObjectType>
{
    /**
     * Milliseconds that accept() blocks before timing out, so the loop can recheck isStopped about
     * every 10 seconds even when no client connects.
     */
    private static final int SOCKET_ACCEPT_TIMEOUT = 10000;
    
    private static final Logger logger = LoggerFactory.getLogger( TcpServer.class );
    
    private final TcpInvoker<ReceivedObjectType> invoker;
    private final int port;
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Volatile so that a stop() call from another thread is seen by the accept loop in start().
     */
    private volatile boolean isStopped = false;
    
    /**
     * The Constructor that requires a port to be used for listening to incoming connections.
     * The invoker is used for processing the real information communicated between
     * client and server.
     * 
     * @param port  The port used for listening to incoming connections.
     * @param invoker  The class used to process all TCP related communication.
     */
    public TcpServer( int port, TcpInvoker<ReceivedObjectType> invoker )
    {
        this.invoker = invoker;
        this.port = port;
    }
    
    /**
     * Starts the TcpServer, which will bind to a particular port and continue to accept
     * incoming connections, and send their streams to a TcpInvoker.
     * <p>
     * This method blocks until the server is stopped.
     * </p>
     * 
     * @throws IOException  if the server socket cannot be opened
     */
    public void start() throws IOException
    {
        // Binds on all local addresses. If the port is taken, the IOException leaves start()
        // before the loop runs.
        ServerSocket server = new ServerSocket( port );
        server.setSoTimeout( SOCKET_ACCEPT_TIMEOUT );
        
        if( logger.isInfoEnabled() )
        {
            logger.info( new StringBuilder("TCP server ")
                .append(server.getLocalSocketAddress())
                .append(" is listening for connections on port ")
                .append(server.getLocalPort())
                .append(". Socket Timeout:")
                .append(SOCKET_ACCEPT_TIMEOUT).toString() );
        }
        
        // The flag is only checked between accepts, so stop() can take up to SOCKET_ACCEPT_TIMEOUT
        // to end the loop.
        while( !isStopped )
        {
            try
            {
                final Socket socket = server.accept();
                if( logger.isDebugEnabled() )
                {
                    logger.debug( new StringBuilder( "Received a new connection from " )
                        .append( socket.getInetAddress() ).toString() );
                }
                
                // Each connection runs on a pooled thread, so a slow invoker never blocks
                // accept(). The cached pool grows with concurrent connections and reuses idle
                // threads.
                threadPool.execute( new Runnable()
                {
                    @Override public void run()
                    {
                        try
                        {
                            InputStream input = socket.getInputStream();
                            OutputStream output = socket.getOutputStream();
                            // A Throwable from the invoker is logged as a warning, so the worker
                            // thread survives it. Failures while getting the streams fall to the
                            // outer catch.
                            try
                            {
                                invoker.accept( input, output );
                            }
                            catch( Throwable e )
                            {
                                logger.warn( new StringBuilder( "CAUGHT UNHANDLED EXCEPTION:: Invoker " )
                                    .append( invoker.getClass().getName() )
                                    .append( " did not handle an exception." ).toString(), e );
                            }
                        }
                        catch( Exception e )
                        {
                            logger.error( "Unexpected exception while reading/writing to socket", e );
                        }
                        finally
                        {
                            // Runs on every path, so each socket is closed after one accept()
                            // call. Shutting down output first sends end-of-stream to the client.
                            // Errors here are ignored, and the socket is still closed.
                            try
                            {
                                socket.shutdownInput();
                                socket.shutdownOutput();
                                socket.close();
                            }
                            catch( Exception e )
                            {
                                // Silent
                                IOUtils.closeQuietly( socket );
                            }
                        }
                        
                    }
                });
            }
            catch( SocketTimeoutException e )
            {
                // Silent
            }
            catch( IOException e )
            {
                // An I/O failure on one accept is logged and the loop keeps listening.
                logger.error( "Unexpected exception occurred while reading socket", e );
            }
            catch( Exception e )
            {
                logger.error( "", e );
            }
        }
        logger.warn( "TCP Server is shutting down. Waiting 60 seconds for all threads to exit." );
        
        try
        {
            // Takes no new tasks but lets running connections finish. After 60 seconds start()
            // continues even if some are still running.
            threadPool.shutdown();
            threadPool.awaitTermination( 60, TimeUnit.SECONDS );
        }
        catch( Exception e )
        {
            // silent
        }
        
        // The port stays bound until the pool wait ends.
        server.close();
        
        logger.warn( "TCP Server was successfully shut down" );
    }
    
    /**
     * Stops the TCP Server from accepting new connections.  
     */
    public void stop()
    {
        // Returns at once. start() returns only after the accept timeout and the pool wait.
        isStopped = true;
    }
}
