/*
 * A ReportSDKVector that reports changes to registered IListEventListener objects. Every mutating
 * override calls the superclass first and then notifyListeners, passing an EventObject whose
 * source is this list. Overrides that return a boolean notify only when the superclass reports a
 * change, while index-based add, remove and set, clear and addElement always notify. Listeners are
 * called synchronously, in registration order, and learn only which list changed, not what
 * changed.
 */
package com.jalrolor.sdk.occa.report.lib;

import java.util.Collection;
import java.util.EventObject;
import java.util.Vector;

/**
 * A list that notifies registered IListEventListener objects of
 * changes to the data.  It is not synchronized.
 */
public class ReportSDKVectorInternal extends ReportSDKVector
{
    /**
     * Created by the first addEventListener call; while it is null, notifyListeners does nothing.
     */
    private Vector listeners = null;

    public ReportSDKVectorInternal() 
    {
        super();
    }

    public boolean add(Object o)
    {
        boolean status = super.add(o);
        if (status)
        {
            notifyListeners(new EventObject(this));
        }

        return status;
    }

    public void add(int index, Object o)
    {
        super.add(index, o);
        notifyListeners(new EventObject(this));
    }

    public boolean addAll(Collection c)
    {
        boolean status = super.addAll(c);
        if (status)
        {
            notifyListeners(new EventObject(this));
        }

        return status;
    }

    public boolean addAll(int index, Collection c)
    {
        boolean status = super.addAll(index, c);
        if (status)
        {
            notifyListeners(new EventObject(this));
        }

        return status;
    }

    public void addElement(Object obj)
    {
        super.addElement(obj);
        notifyListeners(new EventObject(this));
    }

    /**
     * Notifies even when the list was already empty before the call.
     */
    public void clear()
    {
        super.clear();
        notifyListeners(new EventObject(this));
    }

    public Object remove(int index)
    {
        Object o = super.remove(index);
        notifyListeners(new EventObject(this));
        return o;
    }

    public boolean remove(Object o)
    {
        boolean status = super.remove(o);
        if (status)
        {
            notifyListeners(new EventObject(this));
        }

        return status;
    }

    public boolean removeAll(Collection c)
    {
        boolean status = super.removeAll(c);
        if (status)
        {
            notifyListeners(new EventObject(this));
        }

        return status;
    }

    public boolean retainAll(Collection c)
    {
        boolean status = super.retainAll(c);
        if (status)
        {
            notifyListeners(new EventObject(this));
        }

        return status;
    }

    /**
     * Goes through the overridden clear, so it notifies. ReportSDKVector.copyTo uses this method
     * to empty its target, so a copy into this list notifies for the clear and again for the
     * addAll.
     */
    public void removeAllElements()
    {
        clear();
    }

    public Object set(int index, Object o)
    {
        Object old = super.set(index, o);
        notifyListeners(new EventObject(this));
        return old;
    }

    /**
     * The same listener can be added more than once and is then called once per registration; this
     * class has no method to remove a listener.
     */
    public void addEventListener(IListEventListener listener)
    {
        if ( this.listeners == null )
        {
            this.listeners = new Vector();
        }

        this.listeners.add( listener ); 
    }

    /**
     * Passes the change event to every registered listener.
     */
    void notifyListeners(EventObject changeEvent)
    {
        if ( changeEvent == null ) 
        {
            return;
        }

        int listenerCount = 0;
        if ( this.listeners != null )
        {
            // The count is read once before the loop, so a listener registered during onChange is
            // not called for the current event.
            listenerCount = this.listeners.size();
        }

        for ( int i = 0; i < listenerCount; i++ ) 
        {
            // Skips entries that are not IListEventListener, which includes a null passed to
            // addEventListener.
            if ( this.listeners.elementAt(i) instanceof IListEventListener )
            {
                ((IListEventListener)this.listeners.elementAt(i)).onChange( changeEvent );
            }
        }
    }
}
