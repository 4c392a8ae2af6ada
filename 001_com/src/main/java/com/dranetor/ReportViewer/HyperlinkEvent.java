package com.dranetor.ReportViewer;

import java.net.URL;
import java.util.EventObject;

/**
 * Holds the URL of a hyperlink clicked in the viewer.
 */
public class HyperlinkEvent extends EventObject {
	private URL url;

	public HyperlinkEvent(Object source, URL url) {
		super(source);
		this.url = url;
	}

	public URL getURL() {
		return url;
	}
}
