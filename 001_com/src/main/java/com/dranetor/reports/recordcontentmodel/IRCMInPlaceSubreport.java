package com.dranetor.reports.recordcontentmodel;

/**
 * A normal subreport within a report is known as an in-place subreport.
 */
public interface IRCMInPlaceSubreport extends IRCMSubreportObject {

}
