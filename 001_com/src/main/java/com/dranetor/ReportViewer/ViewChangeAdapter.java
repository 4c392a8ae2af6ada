package com.dranetor.ReportViewer;

/**
 * This is a convenience class that provides a default implementation of the {@link ViewChangeListener} interface.
 */
public class ViewChangeAdapter implements ViewChangeListener {
	public void viewOpened(ViewChangeEvent e) {}

	public void viewActivated(ViewChangeEvent e) {}

	public void viewClosed(ViewChangeEvent e) {}
}
