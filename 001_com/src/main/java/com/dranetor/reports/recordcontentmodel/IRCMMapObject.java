package com.dranetor.reports.recordcontentmodel;

/**
 * An instance a MAPI map object in a report.
 *
 */
public interface IRCMMapObject extends IRCMGraphicObject {

}
