package com.dranetor.ReportViewer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

/**
 * This implements {@link PlatformAdapter} for Windows. Currently, it supports
 * opening URLs and files through the default handlers on windows.
 */
public class WindowsPlatformAdapter extends DefaultPlatformAdapter {
	/**
	 * Always supported on Windows.
	 */
	public boolean canOpenURL() { return true; }

	public void openURL(URL u) {
		openURL(u.toString());
	}

	public void openURL(String url) {
		// Only http, https and mailto schemes are passed on. Null, scheme-less or other-scheme
		// URLs are dropped silently.
		if (!isBrowserURL(url)) {
			return;
		}
		try {
			// Uses the array form of exec, so the URL is passed as one argument rather than split
			// on spaces.
			Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
		}
		catch (IOException exp) {
			// failure to launch the handler is ignored
		}
	}

	private static boolean isBrowserURL(String url) {
		if (url == null) {
			return false;
		}
		String trimmed = url.trim();
		int colon = trimmed.indexOf(':');
		// A colon at index 0 or no colon at all means there is no scheme.
		if (colon <= 0) {
			return false;
		}
		String scheme = trimmed.substring(0, colon).toLowerCase(Locale.ENGLISH);
		return scheme.equals("http") || scheme.equals("https") || scheme.equals("mailto");
	}

	/**
	 * Always supported on Windows.
	 */
	public boolean canOpenFile() { return true; }

	public void openFile(File f) {
		openFile(f.toString());
	}

	public void openFile(String filename) {
		try {
			// Unlike openURL, any file name is passed to the handler unchecked.
			Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", filename });
		}
		catch (IOException exp) {
			// failure to launch the handler is ignored
		}
	}

}
