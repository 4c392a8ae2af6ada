package com.dranetor.reports.formattedcontentmodel;

/**
 * This class defines the style of Report Object.
 */
public interface IFCMStyle {

    /**
     * Retrieve ID of style.
     * @return ID of style.
     *          The ID of default style is 0.
     */
    int getID();
}
