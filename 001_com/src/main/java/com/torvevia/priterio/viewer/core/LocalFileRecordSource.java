package com.torvevia.priterio.viewer.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the getting of a record as a file from disk and the inputting of
 * the record into a record consumer. Used for getting a page or a data block
 * from a local file.
 */
class LocalFileRecordSource extends RecordSourceBase {
	/**
	 * File of the record to be gotten.
	 */
	private File file;

	/**
	 * Input stream on the file, read by the TSLVReader.
	 */
	private InputStream stream;

	/**
	 * Creates a source that gets a record from a local file.
	 */
	public LocalFileRecordSource(ReportClient reportClient, RecordRequest request, File file, RecordConsumer recordConsumer) {
		super(reportClient, request, recordConsumer);
		this.file = file;
		System.err.println("File name = " + this.file.getName());
	}

	/**
	 * Form a request for a page.
	 */
	public void startRequest() {
		// set up requester data.
		consumer.setRequest(request);
		consumer.setProducer(this);
		// start the request thread
		request.start();
		// read the record into the consumer.
		new TSLVReader(request, this, consumer, reportClient.getCoreStrings());
	}

	/**
	 * Creates an InputStream on the local file.
	 */
	public InputStream openInputStream() throws java.io.IOException {
		try {
			if (!file.exists()) {
				// Each failure ends the request with a message and returns null, without throwing;
				// the caller must handle null.
				String message = '\"' + file.getName() + "\" does not exist.";
				request.end(message);
				System.err.println(message);
				return null;
			} else if (!file.isFile()) {
				String message = '\"' + file.getName() + "\" is not a file.";
				request.end(message);
				System.err.println(message);
				return null;
			} else if (!file.canRead()) {
				String message = '\"' + file.getName() + "\" is not readable.";
				request.end(message);
				System.err.println(message);
				return null;
			}
			stream = new BufferedInputStream(new FileInputStream(file));
			return stream;
		} catch (java.io.IOException e) {
			// The request is ended before rethrowing, so the consumer is not left waiting.
			request.end(e);
			throw e;
		}
	}

	/**
	 * Closes the input stream.
	 */
	public void dispose() {
		if (stream != null) {
			try {
				stream.close();
				// Left non-null if close throws, so a later dispose tries to close it again.
				stream = null;
			} catch (java.io.IOException e) {
			}
		}
	}

}
