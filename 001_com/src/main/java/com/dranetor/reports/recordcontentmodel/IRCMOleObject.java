package com.dranetor.reports.recordcontentmodel;

/**
 * An instance of an OLE object in a report
 *
 */
public interface IRCMOleObject extends IRCMGraphicObject {

}
