package com.dranetor.reports.recordcontentmodel;

/**
 * This provides access to a cross tab object in the report. There
 * are no unique methods to access the internals of that table.
 */
public interface IRCMCrossTabObject extends IRCMReportObject {

}
