package com.dranetor.ReportViewer;

/**
 * This is a convenience class that provides a default implementation of the {@link
 * ServerRequestListener} interface.
 */
public class ServerRequestAdapter implements ServerRequestListener {

	public void requestStarted(ServerRequestEvent e) {
	}

	public void requestEnded(ServerRequestEvent e) {
	}
}
