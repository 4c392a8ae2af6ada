/*
 * A graphic object that draws itself into a Graphics2D at a given size and lists its data regions;
 * width is an int while height is a double.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.VisualizationRegion;

import java.awt.Graphics2D;
import java.util.List;

public interface IFCMChartObject extends IFCMGraphicObject
{
    public abstract void renderObject(final Graphics2D g2d, final int width, final double height);

    public abstract List<VisualizationRegion> getDataRegions();
}
