package com.dranetor.ReportViewer;

import java.util.EventListener;

/**
 * Is told when a view (tab) of the viewer is opened, activated or closed.
 */
public interface ViewChangeListener extends EventListener {
	void viewOpened(ViewChangeEvent e);

	void viewActivated(ViewChangeEvent e);

	void viewClosed(ViewChangeEvent e);
}
