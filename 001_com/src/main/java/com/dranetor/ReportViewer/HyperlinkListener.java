package com.dranetor.ReportViewer;

import java.util.EventListener;

/**
 * Is told when a hyperlink of the report is clicked in the viewer.
 */
public interface HyperlinkListener extends EventListener {
	void hyperlinkClicked(HyperlinkEvent e);
}
