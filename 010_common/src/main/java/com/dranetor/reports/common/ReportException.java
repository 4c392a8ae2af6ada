/*
 * Exception raised by the reporting code, as the throws clauses of PrintSettings show. Every
 * constructor forwards its arguments unchanged to CrystalException, except the IOException one,
 * which supplies its own factory, error ID and message argument.
 */
package com.dranetor.reports.common;

import java.io.IOException;

public class ReportException extends CrystalException {
	
	public ReportException(CrystalResourcesFactory factory, String errorID) {
		super( factory, errorID  );
	}

	public ReportException(CrystalResourcesFactory factory, String errorID, Throwable cause) {
		super( factory, errorID, cause );
	}

	public ReportException(CrystalResourcesFactory factory, String errorID, Object argument) {
		super( factory, errorID, argument );
	}

	public ReportException(CrystalResourcesFactory factory, String errorID, Object argument, Throwable cause) {
		super( factory, errorID, argument, cause );
	}
	
	public ReportException(CrystalException source) {
		super( source );
	}

	/**
	 * These variants put rootCauseID and debugString first, ahead of the same factory, errorID,
	 * argument and cause arguments that the plain forms take.
	 */
	public ReportException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String errorID) {
		super( rootCauseID, debugString, factory, errorID );
	}

	public ReportException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String errorID, Throwable cause) {
		super( rootCauseID, debugString, factory, errorID, cause );
	}

	public ReportException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String errorID, Object argument) {
		super( rootCauseID, debugString, factory, errorID, argument );
	}

	public ReportException(String rootCauseID, String debugString, CrystalResourcesFactory factory, String errorID, Object argument, Throwable cause) {
		super( rootCauseID, debugString, factory, errorID, argument, cause );
	}

	public ReportException(String rootCauseID, String debugString, CrystalException source) {
		super( rootCauseID, debugString, source );
	}

	public ReportException(String rootCauseID, String debugString, CrystalRuntimeException source) {
		super( rootCauseID, debugString, source );
	}

	/**
	 * Creates {@link ReportException} suitable for reporting {@link IOException}.
	 * 
	 * @param cause cause of the error
	 */
	public ReportException(IOException cause) {
		// The argument is the IOException's message, or its class name when the message is null or
		// empty, so new IOException() gives java.io.IOException; a null cause throws
		// NullPointerException here.
		super( CommonResources.getFactory(), "IOError" , (cause.getMessage()!=null && cause.getMessage().length()!=0) ? cause.getMessage() : cause.getClass().getName(),  cause );
	}

}
