/*
 * Fallback platform adapter: both capability checks report false, the open and preference methods
 * do nothing, and setClient only keeps the client in a protected field for subclasses.
 */
package com.dranetor.ReportViewer;

import java.io.File;
import java.net.URL;

/**
 * The default implementation of {@link PlatformAdapter} doesn't actually do anything
 * interesting.
 */
class DefaultPlatformAdapter implements PlatformAdapter {
	protected ApplicationClient client;

	public void setClient(ApplicationClient client) {
		this.client = client;
	}

	public void enablePreferences(boolean enabled) {}

    /**
     * The viewer frame asks this before sending hyperlink clicks to openURL, so returning false
     * means hyperlinks are never enabled.
     */
    public boolean canOpenURL() { return false; }

    public void openURL(URL u) {};
    
	public void openURL(String url) {};

	public boolean canOpenFile() { return false; }
    
	public void openFile(File f) {}

	public void openFile(String filename) {}
	
}
