package com.dranetor.ReportViewer;

/**
 * The application a {@link PlatformAdapter} hands the platform's application menu events to.
 */
public interface ApplicationClient {
	void handleAbout();

	void handlePreferences();

	/**
	 * @return true when the application quits.
	 */
	boolean handleQuit();
}
