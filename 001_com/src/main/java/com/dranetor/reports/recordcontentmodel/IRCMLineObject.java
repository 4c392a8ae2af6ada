package com.dranetor.reports.recordcontentmodel;

/**
 * Represents a line that can be drawn in the report.
 */
public interface IRCMLineObject extends IRCMDrawingObject {

}
