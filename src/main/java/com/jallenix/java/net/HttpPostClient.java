package com.jallenix.java.net;

import com.jallenix.java.helper.InputStreamHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostClient
	extends HttpGetClient {

	/** The bytes to send with the request, or null for an empty POST. */
	private byte[] data;

	/**
	 * Constructor.
	 * 
	 * @param url The URL to connect to.
	 * 
	 * @throws IOException on error.
	 */
	public HttpPostClient(String url)
		throws IOException {
		
		super(url);
		
		serverConnection.setRequestMethod(METHOD_POST);
		
	}
	
	/**
	 * Constructor.
	 * 
	 * @param url The URL to connect to.
	 * 
	 * @throws IOException on error.
	 */
	public HttpPostClient(URL url)
		throws IOException {
		
		super(url);
		
		serverConnection.setRequestMethod(METHOD_POST);
		
	}
	
	/**
	 * Processes an empty POST request.
	 * 
	 * @throws IOException on error.
	 */
	@Override
	public byte[] process()
		throws IOException {
		
		return process(null);
	
	}

	/**
	 * Processes the POST request.
	 * 
	 * @param data The bytes to send to the server via POST or null for an empty POST.
	 * 
	 * @throws IOException on error.
	 */
	public byte[] process(byte[] data)
		throws IOException {
		
		return process(data, InputStreamHelper.BUFFER_SIZE);
	
	}

	/**
	 * Processes the POST request.
	 * 
	 * @param data The bytes to send to the server via POST or null for an empty POST.
	 * @param initialBufferSize The initial size of the buffer before read is called.
	 * 
	 * @throws IOException on error.
	 */
	public byte[] process(byte[] data, int initialBufferSize)
		throws IOException {
		
		if (data == null) setRequestProperty(HttpGetClient.HEADER_CONTENT_LENGTH, "0");
		else setRequestProperty(HttpGetClient.HEADER_CONTENT_LENGTH, Integer.toString(data.length));
		
		if (initialBufferSize < 1) initialBufferSize = InputStreamHelper.BUFFER_SIZE;
		
		this.data = data;
		
		// Process the URL; download sends the data through send.
		return download(serverConnection, initialBufferSize);
	
	}
	
	/**
	 * Writes the data, once download has applied the timeouts and the SSL settings.
	 */
	@Override
	protected void send(HttpURLConnection httpConnection)
		throws IOException {
		
		if (data != null) {		
			// Get the output stream for the data; it is closed even when the write fails.
			try (OutputStream outputStream = httpConnection.getOutputStream()) {
				outputStream.write(data);
				outputStream.flush();
			}
		}
	
	}
	
}		// End of HttpPostClient class.
