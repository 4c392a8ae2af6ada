package com.dranetor.reports.recordcontentmodel;

/**
 * An instance of a chart in a report.
 *
 */
public interface IRCMChartObject extends IRCMGraphicObject {

}
