package com.dranetor.ReportViewer;

import java.io.File;
import java.net.URL;

/**
 * Hides what the host platform offers the standalone viewer: application menu events routed to
 * an {@link ApplicationClient}, and opening URLs and files through the platform's own handlers.
 */
public interface PlatformAdapter {
	void setClient(ApplicationClient client);

	void enablePreferences(boolean enabled);

	boolean canOpenURL();

	void openURL(URL u);

	void openURL(String url);

	boolean canOpenFile();

	void openFile(File f);

	void openFile(String filename);
}
