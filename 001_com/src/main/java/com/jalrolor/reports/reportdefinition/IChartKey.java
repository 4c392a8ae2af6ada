/*
 * Exposes a label, an AWT Rectangle for bounds, a ChartStyle and a visibility flag.
 */
package com.jalrolor.reports.reportdefinition;

public interface IChartKey
{

    abstract public java.lang.String getLabel();

    abstract public java.awt.Rectangle getBounds();

    abstract public ChartStyle getStyle();

    abstract public boolean isVisible();

}
