package com.dranetor.reports.recordcontentmodel;

/**
 * A drawing (line or box or ellipse).
 *
 */
public interface IRCMDrawingObject extends IRCMReportObject {

}
