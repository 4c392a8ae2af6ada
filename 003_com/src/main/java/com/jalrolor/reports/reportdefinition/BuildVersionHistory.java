/*
 * Constants stamped as build version and print engine on each recorded save.
 */
package com.jalrolor.reports.reportdefinition;

public final class BuildVersionHistory
{
   
  public static final String version = "12.2.220.2677";
  public static final String printEngineName = "JRC-CR12-Gemini";
   
}
