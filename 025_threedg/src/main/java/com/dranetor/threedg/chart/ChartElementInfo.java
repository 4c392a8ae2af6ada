/*
 * Wraps one chart element and answers bounds, kind, series, group, key item, name, description and
 * label text by reading it through on each call, never caching.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ChartElement;
import com.dranetor.threedg.pfj.shapes.ChartElementNames;
import com.dranetor.threedg.pfj.shapes.LabelElement;

import java.awt.Rectangle;

/**
 * Read-only view of a chart element.
 */
public class ChartElementInfo
{
    ChartElement chartElement;

    public ChartElementInfo(ChartElement chartElement)
    {
        this.chartElement = chartElement;
    }

    public Rectangle getBounds()
    {
        return chartElement.getBounds();
    }

    public int getObjectId()
    {
        return chartElement.getElementKind();
    }

    /**
     * Reads the item of a copy of the element's key.
     */
    public int getKeyItem()
    {
        return chartElement.getKeyCopy().getItem();
    }

    public int getSeries()
    {
        return chartElement.getSeriesIndex();
    }

    public int getGroup()
    {
        return chartElement.getPointIndex();
    }

    /**
     * Name and description are looked up in ChartElementNames by the element kind.
     */
    public String getObjectName()
    {
        return ChartElementNames.getName(chartElement.getElementKind());
    }

    public String getObjectDescription()
    {
        return ChartElementNames.getDescription(chartElement.getElementKind());
    }

    /**
     * @return the text of a label element, or null for other elements
     */
    public String getText()
    {
        // Text is returned only for a LabelElement whose key is of numeric kind; all other
        // elements give null.
        String text = null;
        if (chartElement.getKeyCopy().isNumericKind()
                && chartElement instanceof LabelElement)
        {
            text = ((LabelElement) chartElement).getText();
        }
        return text;
    }

}
