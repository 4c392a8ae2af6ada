/*
 * Holds the build's version string and code name as constants.
 */
package com.jalrolor.reports.reportdefinition;

public final class BuildVersionHistory
{
  public static final String VERSION = "12.2.212.1374";
  public static final String CODE_NAME = "JRC-CR12-Gemini";
}
