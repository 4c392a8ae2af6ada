package com.torvevia.visualization.common.events;

import java.util.EventObject;

/**
 * Tells a graphic instance's listeners that the graphic (its settings or rendering) changed. The
 * source is the graphic instance.
 */
public class GraphicEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public GraphicEvent(Object source)
    {
        super(source);
    }
}
