package com.dranetor.ReportViewer;

import java.net.URL;
import java.util.EventObject;

/**
 * This event class holds information about an event which happens regarding to a
 * request to the server.
 */
public class ServerRequestEvent extends EventObject {

	/**
	 * Stores the request id of the request causing this event to happen.
	 */
	private int requestID;
	
	/**
	 * Stores the server URL of the request causing this event to happen.
	 */
	private URL serverURL;

	/**
	 * Stores the post parameters of the request causing this event to happen.
	 */
	private String parameters;
	
	/**
	 * States if the request causing this event was successful or not.
	 */
	private boolean success = true;
	
	/**
	 * States if the request causing this event was cancelled.
	 */
	private boolean cancelled;
	
	/**
	 * Stores the exception of the request causing this event to happen.
	 */
	private Exception exception;

	/**
	 * Stores the error message of the request causing this event to happen.
	 */
	private String errorMessage;

	/**
	 * Constructs a new server request event.
	 *
	 * @param source the source of the event.
	 */
	public ServerRequestEvent(Object source, int newRequestID, URL newServerURL, String newParameters) {
		super(source);
		requestID = newRequestID;
		serverURL = newServerURL;
		parameters = newParameters;
	}
	
	/**
	 * Constructs a new server request event; a cancelled request is marked unsuccessful.
	 *
	 * @param source the source of the event.
	 */
	public ServerRequestEvent(Object source, int newRequestID, URL newServerURL, String newParameters, boolean newCancel) {
		// A cancelled request is also marked unsuccessful, so getSuccess alone is false for
		// cancels too.
		this(source, newRequestID, newServerURL, newParameters);
		cancelled = newCancel;
		if (cancelled)
			success = false;
	}

	/**
	 * Constructs a new server request event; a non-null exception marks the request unsuccessful.
	 *
	 * @param source the source of the event.
	 */
	public ServerRequestEvent(Object source, int newRequestID, URL newServerURL, String newParameters, Exception newException) {
		this(source, newRequestID, newServerURL, newParameters);
		exception = newException;
		// Only a non-null exception clears success; passing null leaves the event successful.
		if (exception != null)
			success = false;
	}

	/**
	 * Constructs a new server request event; a non-null error message marks the request unsuccessful.
	 *
	 * @param source the source of the event.
	 */
	public ServerRequestEvent(Object source, int newRequestID, URL newServerURL, String newParameters, String newErrorMessage) {
		this(source, newRequestID, newServerURL, newParameters);
		errorMessage = newErrorMessage;
		// Only a non-null message clears success; passing null leaves the event successful.
		if (errorMessage != null)
			success = false;
	}

	/**
	 * Retrieves the request id of the request causing this event to happen.
	 *
	 * @return the request id.
	 */
	public int getRequestID() {
		return requestID;
	}

	/**
	 * Retrieves the server URL of the request causing this event to happen.
	 *
	 * @return the server URL.
	 */
	public URL getServerURL() {
		return serverURL;
	}

	/**
	 * Retrieves the post parameters of the request causing this event to happen.
	 *
	 * @return the post parameters.
	 */
	public String getParameters() {
		return parameters;
	}

	/**
	 * Returns if the request causing this event was successful.
	 *
	 * @return true, if the last request was completed successfully, false otherwise.
	 */
	public boolean getSuccess() {
		return success;
	}

	/**
	 * States whether the request was cancelled.
	 */
	public boolean getCancelled() {
		return cancelled;
	}

	/**
	 * Retrieves the exception of the request causing this event to happen.
	 *
	 * @return the exception.
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Retrieves the error message of the request causing this event to happen.
	 *
	 * @return the error message.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

}
