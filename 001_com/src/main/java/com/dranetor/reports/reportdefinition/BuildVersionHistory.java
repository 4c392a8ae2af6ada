/*
 * Holds the build's version string and code name as constants, which compiling callers inline.
 */
package com.dranetor.reports.reportdefinition;

public final class BuildVersionHistory
{
   public static final String VERSION = "12.2.202.566";
   public static final String CODE_NAME = "JRC-CR13-Saturn";
}
