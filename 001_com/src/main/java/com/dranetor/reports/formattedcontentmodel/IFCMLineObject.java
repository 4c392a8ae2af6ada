package com.dranetor.reports.formattedcontentmodel;

/**
 * this class is an extension of IFCMDrawingObject
 * @see IFCMDrawingObject
 *
 */
public interface IFCMLineObject extends IFCMDrawingObject {


    /**
     * Returns  whether the report object is horizontal.
     * @return Returns true if the report object is horizontal.
     *
     */
    boolean isHorizontal();
}
