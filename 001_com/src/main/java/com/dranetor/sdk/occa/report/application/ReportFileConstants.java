package com.dranetor.sdk.occa.report.application;

/**
 * Constants for Report Files
 **/

final class ReportFileConstants{
	//The file extension of reports
	public static final String reportExtension=".rpt";
	
	//Report version numbers
	public static final int    majorVersion=10;
	/**
	 * With majorVersion, this gives report version 10.0.
	 */
	public static final int    minorVersion=0;
	
	//Keys of the version numbers
	public static final String majorVersionKey="MajorVersion";
	/**
	 * Each key pairs with the version number of the same name above.
	 */
	public static final String minorVersionKey="MinorVersion";
}
