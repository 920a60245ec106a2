package com.jallenix.java.net;

import com.jallenix.java.helper.InputStreamHelper;
import com.jallenix.java.text.Base64Codec;
import com.jallenix.javax.net.ssl.MismatchedHostnameVerifier;
import com.jallenix.javax.net.ssl.UnknownX509TrustManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * The HttpGetClient class serves as a simple HTTP GET client for
 * processing text and binary data.
 */
public class HttpGetClient {

	public static final String DEFAULT_USER_AGENT = "Example Software, Inc.; JDK 1.5/$Revision: 1.43 $";
	
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_CONTENT_LENGTH = "Content-Length";
	public static final String HEADER_USER_AGENT = "User-Agent";
	public static final String HEADER_AUTHORIZATION = "Authorization";
	public static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
	public static final String HEADER_HOST = "Host";
	public static final String HEADER_LOCATION = "Location";
	public static final String HEADER_CONNECTION = "Connection";
	
	public static final String AUTHORIZATION_BASIC = "Basic";

	public static final String VALUE_CLOSE = "Close";
	
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	
	public static final String CONTENT_BITMAP = "image/bmp";
	public static final String CONTENT_GIF = "image/gif";
	public static final String CONTENT_HTML = "text/html";
	public static final String CONTENT_JPEG = "image/jpeg";
	public static final String CONTENT_PNG = "image/png";
	public static final String CONTENT_TEXT = "text/plain";
	public static final String CONTENT_TIFF = "image/tiff";
	public static final String CONTENT_JAVASCRIPT = "text/javascript";
	public static final String CONTENT_URL = "application/x-www-form-urlencoded";
	public static final String CONTENT_XML = "application/xml";
	public static final String CONTENT_XML_DTD = "application/xml-dtd";
	public static final String CONTENT_OCTET = "application/octet-stream";
	
	private static SSLSocketFactory untrustedSocketFactory;
	
	protected HttpURLConnection serverConnection;
	protected byte[] errorBuffer;
	
	protected int responseCode;
	
	protected URL serverURL;
	
	private MismatchedHostnameVerifier mismatchedVerifier;
	private boolean allowCertificateNameMismatch;
	private boolean allowUntrustedSSL;
	
	private int connectTimeout;
	private int readTimeout;
	
	private int maxLength;
	
	/**
	 * Constructor.
	 * 
	 * @param url The URL that the HTTP client is to connect to.
	 * 
	 * @throws MalformedURLException on error if the url cannot be parsed.
	 * @throws IOException on error if the url does not have a protocol,
	 * or the protocol is not http or https.
	 */
	public HttpGetClient(String url) throws IOException {
		this(new URL(url));
	}
	
	/**
	 * Constructor.
	 * 
	 * @param url The URL that the HTTP client is to connect to.
	 * 
	 * @throws NullPointerException if the url is null.
	 * @throws IOException on error if the url does not have a protocol,
	 * or the protocol is not http or https.
	 */
	public HttpGetClient(URL url) throws IOException {
		
		serverURL = url;
		if (serverURL == null) throw new NullPointerException("The URL must be defined.");
		
		String protocol = serverURL.getProtocol();
		if (protocol == null) {
			throw new IOException("The URL '" + url.toString() + "' does not have a protocol.");
		}
		protocol = protocol.toLowerCase();
		if ((protocol.equals("http") == false) &&
			(protocol.equals("https") == false)) {
			throw new IOException("The protocol is invalid; it must be http or https.");
		}
		
		// Setup the client connection.
		serverConnection = (HttpURLConnection) serverURL.openConnection();
		serverConnection.setRequestMethod(METHOD_GET);
		
		// Turn off caching.
		serverConnection.setDoOutput(true);
		serverConnection.setUseCaches(false);
		serverConnection.setDefaultUseCaches(false);
		serverConnection.setAllowUserInteraction(false);
		serverConnection.setRequestProperty(HEADER_CONNECTION, VALUE_CLOSE);
		
		// Identify this client.
		setRequestProperty(HEADER_USER_AGENT, DEFAULT_USER_AGENT);
		
		// Setup the host.
		int port = url.getPort();
		if (port == -1) port = url.getDefaultPort();
		setRequestProperty(HEADER_HOST, url.getHost() + ":" + port);
	
	}

	/**
	 * Sets the connection timeout - the number of milliseconds to wait before 
	 * timing out trying to establish an HTTP connection with the server.
	 * 
	 * @param millis The number of milliseconds to wait before 
	 * timing out trying to establish an HTTP connection with the server. 
	 */
	public void setConnectTimeout(int millis) {
		connectTimeout = millis;
	}
	
	/**
	 * @return The number of milliseconds to wait before timing out trying 
	 * to establish an HTTP connection with the server.
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}
	
	/**
	 * Sets the number of milliseconds to wait when blocking on 
	 * reading data from the server before timing out.
	 * 
	 * @param millis The number of milliseconds to wait when blocking on 
	 * reading data from the server before timing out.
	 */
	public void setReadTimeout(int millis) {
		readTimeout = millis;
	}
	
	/**
	 * @return The number of milliseconds to wait when blocking on 
	 * reading data from the server before timing out.
	 */
	public int getReadTimeout() {
		return readTimeout;
	}
	
	/**
	 * Sets the max length of any thread of data to be read into memory. 
	 * The idea is to prevent a malicious computer from consuming all 
	 * of the computer's memory by lying on the Content-Length HTTP 
	 * header and providing a very large number so as to consume memory.
	 * 
	 * @param length the max length of any thread of data to be read into memory.
	 */
	public void setMaxLength(int length) {
		maxLength = length;
	}
	
	/**
	 * @return The max number of bytes to read into memory at any one time.
	 */
	public int getMaxLengt() {
		return maxLength;
	}
	
	/**
	 * Means to set the Authorization header with the username and password.
	 * 
	 * @param username The name of the user to authorize.
	 * @param password The user's password.
	 */
	public void setBasicAuth(String username, String password) {
		setRequestProperty(HEADER_AUTHORIZATION, 
				AUTHORIZATION_BASIC + " " + 
				Base64Codec.encodeStatic(username + ":" + password));
	}
	
	/**
	 * Allows connecting to servers whose certificates are not trusted.
	 * 
	 * @param allow true to allow untrusted certificates.
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 */
	public void setAllowUntrustedSSL(boolean allow)
			throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		
		if (untrustedSocketFactory == null) {
			
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[] {new UnknownX509TrustManager()}, null);
			
			untrustedSocketFactory = sslContext.getSocketFactory();
			
		}
		
		allowUntrustedSSL = allow;
		
	}

	/**
	 * Useful for checking if the host name matches the certificate's name.
	 * 
	 * @param allow Specify whether to allow the host name to pass with a mismatched certificate.
	 * @see HttpGetClient#isCertificateNameMismatched()
	 */
	public void setAllowCertificateNameMismatch(boolean allow) {
		allowCertificateNameMismatch = allow;
	}
	
	/**
	 * The results may need to be checked.
	 * 
	 * @return true if host name and certificate were not matched.
	 * @see HttpGetClient#setAllowCertificateNameMismatch(boolean)
	 */
	public boolean isCertificateNameMismatched() {
		if (mismatchedVerifier == null) return false;
		return mismatchedVerifier.isMismatched();
	}
	
	/**
	 * A special means to get a header field outside of the processing
	 * step.
	 * 
	 * @param key the key for which to get the header field value.
	 * 
	 * @return the header field for the given key.
	 */
	public String getHeaderField(String key) {
		return serverConnection.getHeaderField(key);		
	}
	
	/**
	 * Means to set additional HTTP headers.
	 * 
	 * @param key the HTTP header key.
	 * @param value the HTTP header value for the given key.
	 */
	public void setRequestProperty(String key, String value) {
		serverConnection.setRequestProperty(key, value);
	}
	
	/**
	 * Gives access to the HTTP header response and any 
	 * other special access required.
	 * 
	 * @return the HttpURLConnection connection.
	 */
	public HttpURLConnection getConnection() {
		return serverConnection;
	}
	
	/**
	 * @return the response code or 0 if the request has not been made yet.
	 */
	public int getResponseCode() {
		return responseCode;
	}
	
	/**
	 * @return The error buffer, if any or null.
	 */
	public byte[] getError() {
		return errorBuffer;
	}
	
	/**
	 * Performs the processing of a download.  If the server responds with an error,
	 * null is returned and the error contents are available from getError().
	 * 
	 * @throws IOException on error.
	 * 
	 * @return A byte array with the contents of the download or null for errors.
	 */
	public byte[] process()
		throws IOException {
		
		return process(InputStreamHelper.BUFFER_SIZE);
		
	}

	/**
	 * Performs the processing of a download.  If the server responds with an error,
	 * null is returned and the error contents are available from getError().
	 * 
	 * @param initialBufferSize The initial bytes to use for downloading.  The buffer may 
	 * need to grow for larger data downloads.
	 * 
	 * @throws IOException on error.
	 * 
	 * @return A byte array with the contents of the download or null for errors.
	 */
	public byte[] process(int initialBufferSize)
		throws IOException {
		
		return download(serverConnection, initialBufferSize);
	
	}
	
	/**
	 * Downloads a file.  If the server responds with an error, the content of
	 * the error is stored in the error buffer and null is returned.
	 * 
	 * @param initialBufferSize The initial bytes to use for downloading.  The buffer may need to grow for larger data downloads.
	 * @param httpConnection The URL connection to download data from.
	 * 
	 * @throws IOException on error.
	 * 
	 * @return A byte array of the data or null for errors.
	 */
	protected byte[] download(HttpURLConnection httpConnection, int initialBufferSize)
		throws IOException {
		
		if (httpConnection == null) throw new NullPointerException("The HttpURLConnection cannot be null.");
		
		// Set the connection timeout.
		httpConnection.setConnectTimeout(connectTimeout);
		
		// Set the read timeout.
		httpConnection.setReadTimeout(readTimeout);
		
		// Check if the host name matches the certificate.
		// Also, if configured, accept untrusted certificates.
		if ((allowCertificateNameMismatch  == true) ||
			(allowUntrustedSSL == true)) {
		
			if (httpConnection instanceof HttpsURLConnection) {
				
				HttpsURLConnection httpsConnection = (HttpsURLConnection) httpConnection; 
				
				// Accept any certificate.
				if (allowUntrustedSSL == true) {
					httpsConnection.setSSLSocketFactory(untrustedSocketFactory);	
				}
				
				// Accept any host name for the matching certificate.
				mismatchedVerifier = new MismatchedHostnameVerifier(allowCertificateNameMismatch);
				httpsConnection.setHostnameVerifier(mismatchedVerifier);
			}
		}
		
		// The request body, if any, goes out once the settings above apply.
		send(httpConnection);
		
		// Make the call for the headers and get the response code.
		responseCode = httpConnection.getResponseCode();

		// Get the response's content length as a hint.
		int contentLength = initialBufferSize;
		if (contentLength < 1) contentLength = httpConnection.getContentLength();
		
		// Check if the content exceeeds the maximum length.
		if ((maxLength > 0) &&
			(contentLength > maxLength)) {
			
			contentLength = maxLength;
		}
		
		// If there is an error, read the error into the buffer
		// and return a null result.  The result buffer should
		// be checked with getError() if not null accordingly.
		if (responseCode >= 400) {
			errorBuffer = InputStreamHelper.read(httpConnection.getErrorStream(), 
					contentLength, 
					maxLength);
			return null;
		}
		
		return InputStreamHelper.read(httpConnection.getInputStream(), contentLength, maxLength);
		
	}
	
	/**
	 * Sends the request body, if any, after download has set the timeouts and the SSL settings.
	 * A GET sends none.
	 * 
	 * @param httpConnection The URL connection to send the body on.
	 * 
	 * @throws IOException on error.
	 */
	protected void send(HttpURLConnection httpConnection)
		throws IOException {
	}
	
	/**
	 * Disconnects the underlying connection, if any.
	 */
	public void disconnect() {
		
		if (serverConnection != null) serverConnection.disconnect();	
		
	}
	
	/*
	 * Cleans up the object at destruction.
	 * @see java.lang.Object#finalize()
	 * @see HttpGetClient#disconnect()
	 */
	@Override
	public void finalize() {
		
		if (serverConnection != null) serverConnection.disconnect();
		serverConnection = null;
		serverURL= null;
		
	}
	
}		// End of HttpGetClient class.
