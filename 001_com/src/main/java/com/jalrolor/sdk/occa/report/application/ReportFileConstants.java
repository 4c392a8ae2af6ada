/*
 * Constants for report files: the .rpt extension, format level 10, an empty flag value, and the
 * keys for major and minor version entries.
 */
package com.jalrolor.sdk.occa.report.application;

final class ReportFileConstants
{
	public static final String REPORT_EXTENSION = ".rpt";
	public static final int FORMAT_LEVEL = 10;
	public static final int NO_FLAGS = 0;
	public static final String MAJOR_VERSION_KEY = "MajorVersion";
	public static final String MINOR_VERSION_KEY = "MinorVersion";
}
