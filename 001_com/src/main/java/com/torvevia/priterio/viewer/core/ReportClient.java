package com.torvevia.priterio.viewer.core;

import java.net.URL;

/**
 * The <code>ReportClient</code> interface must be implemented by any 
 * application that uses a ReportEngine. It defines the means by which 
 * a ReportEngine transmits status and reports errors to the user.
 * 
 * @see com.torvevia.priterio.viewer.core.ReportEngine
 */
public interface ReportClient
{
	/**
	 * Tells whether the ReportEngine is interactive or not, based on the 
	 * current user preferences.
	 * @return true if the ReportEngine is interactive.
	 */
	public boolean isInteractive();

	/**
	 * This method returns the current locale-specific CoreStrings.
	 * @return The CoreStrings to use in local language.
	 */
	public CoreStrings getCoreStrings();

	/**
	 * Tells whether the ReportClient is running in a browser or not. This
	 * is typically used by Web applications (viewer running as an applet on 
	 * multiple client computers, or as a servlet on a web server) and 
	 * reporting applications. 
	 * @return true if the ReportClient is running in a browser.
	 */
	public boolean isRunningInBrowser();

	/**
	 * Returns the location of the HTML object on the Web.
	 * This is typically used by Web applications (viewer running as an applet on 
	 * multiple client computers, or as a servlet on a web server) and reporting 
	 * applications. 
	 * @return null if the viewer is NOT running in a Web mode.
	 */
	public URL getDocumentURL();

	/**
	 * Displays an error message to the user.
	 * @param msg The error message.
	 */
	public void showErrorMessage(String msg);

	/**
	 * Displays a Normal message to the user.
	 * @param msg The message.
	 */
	public void showNormalMessage(String msg);
	
	/**
	 * Displays a Warning message to the user.
	 * @param msg The warning message.
	 */
	public void showWarningMessage(String msg);

	/**
	 * Displays a blank message to the user.
	 *
	 */
	public void clearMessage();
	
	/**
	 * Indicates that a hyperlink in a report page was clicked.
	 * @param reference The hyperlink.
	 */
	public void hyperlinkClicked(URL reference);

	/**
	 * Invokes a non-report URL. (As if by calling showDocument(reference, null).)
	 * @param reference Document to be shown.
	 */
	public void showDocument(URL reference);

	/**
	 * Invokes non-report URL. If applet, simply invokes AppletContext.showDocument(reference, frame). 
	 * The string frame indicates the desired state of the application instance of the document to be shown. 
	 * Referenced from: AppletContext showDocument method.
	 * Valid frames(defined from applet alone) are:
	 *      _self		Show in the window and frame that contain the applet. 
	 *      _parent		Show in the applet's parent frame. If the applet's frame has no parent frame, acts the same as _self. 
	 *      _top		Show in the top-level frame of the applet's window.
	 *	_blank		Show in a new, unnamed top-level window. 
	 *	name		Show in the frame or window named name. If a target named name does not already exist, 
	 *			a new top-level window with the specified name is created, and the document is shown there. 
	 * @param reference document to show
	 * @param frame Name of target frame
	 */
	public void showDocument(URL reference, String frame);

	/**
	 * Reset the client state.
	 */
	public void reset();

	/**
	 * Restart the client state.
	 */
	public void restart();

	/**
	 * @param requestID
	 * @param url
	 * @param parameters
	 */
	public void requestStarted(int requestID, URL url, String parameters);

	/**
	 * @param requestID
	 * @param url
	 * @param parameters
	 * @param cancelled
	 * @param exception
	 * @param endReason
	 */
	public void requestEnded(
		int requestID,
		URL url,
		String parameters,
		boolean cancelled,
		Exception exception,
		String endReason);
}
