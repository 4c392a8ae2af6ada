/*
 * Callbacks that report page changes, whether the report has a group tree, and zoom factor
 * updates.
 */
package com.torvevia.priterio.viewer.applet;

public interface PageStatus
{

    public abstract void pageChanged();

    public abstract void updateReportHasGroupTree(boolean hasGroupTree);

    public abstract void updateZoomFactor(int zoomFactor);
}
