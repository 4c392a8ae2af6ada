package com.torvevia.visualization.common.events;

import java.util.EventObject;

/**
 * Tells a graphic instance's listeners that its data descriptor changed. The source is the graphic
 * instance.
 */
public class DataDescriptorEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public DataDescriptorEvent(Object source)
    {
        super(source);
    }
}
