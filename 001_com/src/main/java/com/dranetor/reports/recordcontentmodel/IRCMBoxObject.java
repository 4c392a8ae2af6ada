package com.dranetor.reports.recordcontentmodel;

/**
 * Represents a rectangle that can be drawn around sections in the report.
 */
public interface IRCMBoxObject extends IRCMDrawingObject {

}
