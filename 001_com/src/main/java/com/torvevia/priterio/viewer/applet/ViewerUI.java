package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.core.ReportClient;

import javax.swing.JRootPane;

/**
 * Represents the user-interface of a report viewer. Specifically the
 * interface provides ways for viewer to notify an observing viewer that
 * something about the viewer should be changed.
 */
public interface ViewerUI extends ReportClient
{
    JRootPane getRootPane();
    /**
     * DrillDownContent reads its label from the returned object in its constructor. It must
     * therefore be non-null and loaded before such content is built.
     */
    ViewerStrings getViewerStrings();

    /**
     * This value is either a positive (+) value indicating percent
     * magnification or a negative (-) values indicates whole page
     * (-1) or page width (-2)
     *
     * @return the zoom amount
     */
    int getZoomFactor();

    /**
     * The zoom values passed to these methods use the negative sentinels defined in ZoomFactor.
     */
    void groupWidthChanged(boolean value);

    /**
     * This value is either a positive (+) value indicating percent
     * magnification or a negative (-) values indicates whole page
     * (-1) or page width (-2)
     *
     * @param value the new zoom amount
     */
    void zoomFactorChanged(int value);
    void currentPageNumberChanged(int newValue);
    void lastPageNumberChanged(int newValue);
    void lastPageNumberKnownChanged(boolean newValue);
    void busyChanged(boolean newValue);
    void searchTextChanged(String newValue);
    void selectionFormulaChanged(String newValue);
    void reportParameterChanged(String newValue);
    void viewOpened(String windowName);
    void viewActivated(String windowName);
    void viewClosed(String windowName);
} //ViewerUI
