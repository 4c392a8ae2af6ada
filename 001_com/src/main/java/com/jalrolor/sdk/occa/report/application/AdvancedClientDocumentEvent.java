package com.jalrolor.sdk.occa.report.application;

import java.util.EventObject;

/*
 Subclass that contains info about a client document event. 
 */
public class AdvancedClientDocumentEvent extends EventObject { 

    /**
     * The constructor always overwrites this default, even with null.
     */
    private ClientDocumentChangeType changeType = ClientDocumentChangeType.unknown;
    private String  objectName;  // fieldname/parameterName
    private String hostName;
    private String reportName;


    /**
     * The source is the ClientDocument that changed. The object, host and report names are stored
     * as given and may be null.
     */
    public AdvancedClientDocumentEvent(final ClientDocument source, final ClientDocumentChangeType inChangeType,final String inObjectName, final String inHostName, final String inReportName)
    {
        super(source);

        this.changeType = inChangeType;	        
        this.objectName = inObjectName;
        this.hostName = inHostName;
        this.reportName = inReportName;
    }

    /**
     * Gets the type of change that occurred.
     * @return The type of change that occurred.
     */
    public ClientDocumentChangeType getChangeType()
    {
        return changeType;
    }

	/**
	 * Gets the name of the object that was changed.   Name is a paramName or 
	 * a fieldName of a report.
	 * @return The field or param being changed.
	 */
	public String getObjectName()
	{
		return objectName;
	}

	/**
	 * Gets the host name for the changed.
	 * @return The hostname 
	 */
	public String getHostName()
	{
		return hostName;
	}

	/**
	 * Gets the report name for the changed.
	 * @return The Report's  name 
	 */
	public String getReportName()
	{
		return reportName;
	}

}
