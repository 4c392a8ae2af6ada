package com.torvevia.visualization.common.events;

import java.util.EventListener;

/**
 * Receives the changes of a graphic instance.
 */
public interface IGraphicInstanceListener extends EventListener
{
    void graphicChanged(GraphicEvent event);

    void dataDescriptorChanged(DataDescriptorEvent event);
}
