package com.dranetor.reports.formattedcontentmodel;

/**
 * This class is an extension of IFCMDrawingObject.
 * @see IFCMDrawingObject
 */
public interface IFCMBoxObject extends IFCMDrawingObject {


}
