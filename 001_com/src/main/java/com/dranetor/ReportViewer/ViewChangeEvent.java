package com.dranetor.ReportViewer;

import java.util.EventObject;

/**
 * Holds the name of the view that was opened, activated or closed.
 */
public class ViewChangeEvent extends EventObject {
	private String viewName;

	public ViewChangeEvent(Object source, String viewName) {
		super(source);
		this.viewName = viewName;
	}

	public String getViewName() {
		return viewName;
	}
}
