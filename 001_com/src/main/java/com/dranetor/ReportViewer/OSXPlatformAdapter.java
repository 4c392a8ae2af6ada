/*
 * Adapts the application to macOS through Apple's eawt and eio classes behind the PlatformAdapter
 * interface. setClient stores the client and registers this adapter for application events, and
 * the About, Preferences and Quit handlers forward to that client. URLs open through FileManager
 * and files through the system "open" command. Any IOException from opening is swallowed.
 */
package com.dranetor.ReportViewer;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.apple.eio.FileManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class OSXPlatformAdapter extends ApplicationAdapter implements PlatformAdapter {
	private Application application = new Application();
	private ApplicationClient client;

	public void setClient(ApplicationClient client) {
		this.client = client;
		application.addApplicationListener(this);
	}

	public void enablePreferences(boolean enabled) {
		application.setEnabledPreferencesMenu(enabled);
	}
	
	public boolean canOpenURL() {
		return true;
	}

	public void openURL(URL url) {
		openURL(url.toString());
	}
	
	public void openURL(String address) {
		try {
			FileManager.openURL(address);
		}
		catch(IOException e) {
			// failures to open are ignored
		}
	}

	public boolean canOpenFile() {
		return true;
	}

	public void openFile(File file) {
		openFile(file.toString());
	}

	public void openFile(String fileName) {
		try {
			// The array form passes the file name as one argument, so spaces in the path do not
			// split it.
			Runtime.getRuntime().exec(new String[] { "open", fileName });
		}
		catch(IOException e) {
			// failures to open are ignored
		}
	}

	public void handleAbout(ApplicationEvent event) {
		client.handleAbout();
		// Marking the event handled keeps the system from showing its own default About box.
		event.setHandled(true);
	}

	public void handlePreferences(ApplicationEvent event) {
		client.handlePreferences();
		event.setHandled(true);
	}

	public void handleQuit(ApplicationEvent event) {
		// The client's answer becomes the handled flag, which decides whether the quit goes ahead.
		event.setHandled(client.handleQuit());
	}
}
