package com.dranetor.reports.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of report objects that other objects hold on to (a field used by a summary, a group used by
 * a running total condition). Each holder registers itself as an observer while it refers to the
 * object, and removes itself when it lets go, so the object knows who still uses it.
 * <p>
 * A holder that registers twice must remove itself twice: each call counts as one reference.
 */
public abstract class ObservableObject
{
    private final List<Object> observers = new ArrayList<Object>();

    protected ObservableObject()
    {
    }

    public void addObserver(Object observer)
    {
        this.observers.add(observer);
    }

    /**
     * Removes one registration of the observer; observers are matched by identity. An observer
     * that is not registered is ignored.
     */
    public void removeObserver(Object observer)
    {
        for (int i = 0; i < this.observers.size(); i++)
        {
            if (this.observers.get(i) == observer)
            {
                this.observers.remove(i);
                return;
            }
        }
    }
}
