package com.dranetor.ReportViewer;

import java.util.EventListener;

/**
 * Is told when a request to the server starts and when it ends.
 */
public interface ServerRequestListener extends EventListener {
	void requestStarted(ServerRequestEvent e);

	void requestEnded(ServerRequestEvent e);
}
