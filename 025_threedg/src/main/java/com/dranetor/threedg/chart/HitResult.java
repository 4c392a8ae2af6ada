package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ChartElement;

import java.awt.event.MouseEvent;

/**
 * The outcome of hit testing a mouse event against a chart element: the event, the element and
 * the region of the element the event fell in (0 when it fell in none).
 */
public class HitResult
{
    private final MouseEvent event;
    private final ChartElement element;
    private int region;

    public HitResult(MouseEvent event, ChartElement element)
    {
        this.event = event;
        this.element = element;
    }

    public void setRegion(int region)
    {
        this.region = region;
    }

    public int getRegion()
    {
        return region;
    }

    public ChartElement getElement()
    {
        return element;
    }

    public MouseEvent getMouseEvent()
    {
        return event;
    }
}
