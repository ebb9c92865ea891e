package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

/**
 * Holds all content in memory; getInputStream can be called repeatedly.
 */
public class ByteArrayDataSource implements DataSource {

	private static Logger logger = Logger.getLogger(ByteArrayDataSource.class);

	private byte[] data; // data
	private String type; // content-type
	private String name; // fake file name

	/**
	 * Create a DataSource from an input stream
	 * 
	 * @param is   InputStream 
	 * @param type content type of the input data
	 */
	public ByteArrayDataSource(InputStream is, String type, String name) {
		this.type = type;
		this.name = name;
		logger.debug("ByteArrayDataSource constructor start");
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int ch;
			// The stream is read to its end but never closed here; closing is the caller's job.
			while ((ch = is.read()) != -1)
				// XXX - must be made more efficient by
				// XXX - doing buffered reads, rather than one byte reads
				os.write(ch);
			data = os.toByteArray();
		} catch (IOException ioex) {
			// After an IO error data stays null, and getInputStream then throws.
			logger.error(ioex);
		}
		logger.debug("ByteArrayDataSource constructor end");
	}

	/**
	 * Create a DataSource from a ByteArrayOutputStream
	 * 
	 * @param os   ByteArrayOutputStream
	 * @param type content type of the output data
	 */
	public ByteArrayDataSource(ByteArrayOutputStream os, String type, String name) {
		this.name = name;
		this.type = type;
		logger.debug("ByteArrayDataSource constructor start");
		// Snapshot: later writes to os are not seen.
		data = os.toByteArray();
		logger.debug("ByteArrayDataSource constructor end");
	}

	/**
	 * Create a DataSource from a byte array.
	 * 
	 * @param data byte array data
	 * @param type content type of the output data
	 */
	public ByteArrayDataSource(byte[] data, String type, String name) {
		logger.debug("ByteArrayDataSource constructor start");
		this.name = name;
		// The array is stored without copying, so changes by the caller show through.
		this.data = data;
		this.type = type;
		logger.debug("ByteArrayDataSource constructor end");
	}

	/**
	 * Create a DataSource from a String, encoded as ISO-8859-1.
	 * 
	 * @param data string data
	 * @param type content type of the output data
	 */
	public ByteArrayDataSource(String data, String type, String name) {
		logger.debug("ByteArrayDataSource constructor start");
		try {
			// ISO-8859-1 maps each char below 256 to one byte; other chars become '?'. A null
			// string throws a NullPointerException.
			this.data = data.getBytes("iso-8859-1");
		} catch (UnsupportedEncodingException uex) {
			logger.error(uex);
		}
		this.name = name;
		this.type = type;
		logger.debug("ByteArrayDataSource constructor end");
	}

	/**
	 * Return an InputStream for the data. Note - a new stream must
	 * be returned each time.
	 */
	public InputStream getInputStream() throws IOException {
		logger.debug("getInputStream start");
		if (data == null) {
			logger.error("no data");
			throw new IOException("no data");

		}
		logger.debug("getInputStream end");
		// A fresh stream on each call, so every reader starts at byte 0.
		return new ByteArrayInputStream(data);

	}

	/**
	 * Read-only source: writing is always refused.
	 */
	public OutputStream getOutputStream() throws IOException {
		String emsg = "OutputStream is not supported on the ByteArrayDataSource";
		logger.debug("getOutputStream start");
		logger.error(emsg);
		logger.debug("getOutputStream end");
		throw new IOException(emsg);
	}

	public String getContentType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
