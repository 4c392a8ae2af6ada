/*
 * An exception that carries an error code and one text parameter, optionally with a root cause,
 * plus static helpers that build and throw it.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * Exception class used by report definition controllers for error management
 */
@SuppressWarnings("serial")
public class ReportDefControllerException extends ReportSDKException
{
	public ReportDefControllerException(int errorCode, String errParm1)
	{
		super(errorCode, errParm1);
	}

	public ReportDefControllerException(int errorCode, String errParm1, Throwable rootCause)
	{
		super(errorCode, errParm1, rootCause);
	}

	/**
	 * Java treats this as an ordinary void method, so a caller that must return a value still
	 * needs a return or throw after the call.
	 */
	public static void throwReportDefControllerException(int errorCode, String errParm1)
			throws ReportDefControllerException
	{
		throw new ReportDefControllerException(errorCode, errParm1);
	}
	
	public static void throwReportDefControllerException(int errorCode, String errParm1, Throwable rootCause)
	throws ReportDefControllerException	{
		throw new ReportDefControllerException(errorCode, errParm1, rootCause);
	}

}
