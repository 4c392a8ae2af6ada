/*
 * Event describing a change to a client document. The document is the event source, and the change
 * type plus the object, host and report names are fixed at construction and only read afterwards.
 */
package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentChangeType;

import java.util.EventObject;

public class AdvancedClientDocumentEvent extends EventObject
{
	private ClientDocumentChangeType changeType = ClientDocumentChangeType.unknown;
	private String objectName;
	private String hostName;
	private String reportName;

	public AdvancedClientDocumentEvent(ClientDocument clientDoc, ClientDocumentChangeType changeType, String objectName, String hostName, String reportName)
	{
		// The document becomes the EventObject source, so listeners get it back through
		// getSource().
		super(clientDoc);
		this.changeType = changeType;
		this.objectName = objectName;
		this.hostName = hostName;
		this.reportName = reportName;
	}

	public ClientDocumentChangeType getChangeType()
	{
		return this.changeType;
	}

	public String getObjectName()
	{
		return this.objectName;
	}

	public String getHostName()
	{
		return this.hostName;
	}

	public String getReportName()
	{
		return this.reportName;
	}
}
