package com.dranetor.reports.recordcontentmodel;

/**
 * An instance of a flash object in a report.
 * 
 */
public interface IRCMFlashObject extends IRCMGraphicObject
{

}
