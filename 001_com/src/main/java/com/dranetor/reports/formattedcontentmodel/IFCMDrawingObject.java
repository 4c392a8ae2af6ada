package com.dranetor.reports.formattedcontentmodel;

/**
 * This class is an extension of IFCMReportObject.
 * @see IFCMReportObject
 */
public interface IFCMDrawingObject extends IFCMReportObject {


}
