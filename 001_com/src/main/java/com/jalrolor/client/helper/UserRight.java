package com.jalrolor.client.helper;

/**
 * Bit flags meant to be combined with OR and tested with AND.
 */
public final class UserRight {
	public static final int _modifyReportEnabled = 0x0001;

	public static final int _createReportEnabled = 0x0002;

	public static final int _viewReportEnabled = 0x0004;

    public static final int _RCAPILicense = 0x0008;

	public static final int _exportReportEnabled = 0x0010;
    
    /** If set, the user rights include report refreshability. */
    public static final int _refreshReportEnabled = 0x00000020; 

    /** This is the default rights if not otherwise specified by clients. */
    public static final int _allRights = -1;
}
