package com.dranetor.client.helper;

/**
 * This class defines different rights a login can have with.
 */
public final class UserRight
{
	/**
	 * To decode rights back to flags, use the following:
		int irights  = 12345;
		boolean modifyReportEnabled  = (irights & _modifyReportEnabled)  != 0;
		boolean createReportEnabled  = (irights & _createReportEnabled)  != 0;
		boolean viewReportEnabled    = (irights & _viewReportEnabled)    != 0;
		boolean RCAPILicense         = (irights & _RCAPILicense)         != 0;
		boolean exportReportEnabled  = (irights & _exportReportEnabled)  != 0;
		boolean refreshReportEnabled = (irights & _refreshReportEnabled) != 0;
		boolean printReportEnabled   = (irights & _printReportEnabled)   != 0;
	*/

	public static final int _modifyReportEnabled  = 0x01;
	/**
	 * Each right is one bit, combined with '|'. View plus print is 0x04 | 0x040 = 0x44 (68).
	 */
	public static final int _createReportEnabled  = 0x02;
	public static final int _viewReportEnabled    = 0x04;
	public static final int _RCAPILicense         = 0x08;
	public static final int _exportReportEnabled  = 0x010;
	public static final int _refreshReportEnabled = 0x020;
	public static final int _printReportEnabled   = 0x040;
	/**
	 * Sets every bit except the sign bit, so every flag test above passes.
	 */
	public static final int _allRights 			  = Integer.MAX_VALUE;
}
