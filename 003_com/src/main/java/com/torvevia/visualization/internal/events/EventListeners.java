package com.torvevia.visualization.internal.events;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * A list of listeners that may change while an event is being sent: getListeners returns a copy,
 * so a listener can add or remove listeners from inside its callback.
 */
public class EventListeners
{
    private final List listeners_ = new ArrayList();

    /**
     * Adds the listener once; adding it again changes nothing.
     */
    public synchronized void addListener(EventListener listener)
    {
        if (listener != null && !listeners_.contains(listener))
        {
            listeners_.add(listener);
        }
    }

    public synchronized void removeListener(EventListener listener)
    {
        listeners_.remove(listener);
    }

    public synchronized Object[] getListeners()
    {
        return listeners_.toArray();
    }
}
