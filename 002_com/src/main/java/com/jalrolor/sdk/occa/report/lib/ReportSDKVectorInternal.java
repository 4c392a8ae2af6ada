/*
 * A ReportSDKVector that notifies registered IListEventListener objects after each change made
 * through its overridden mutators. Each override first makes the change through the superclass,
 * then calls fireOnEvent with an EventObject whose source is this list, so listeners already see
 * the new contents. Overrides that return a boolean notify only when the call reports a change;
 * the others notify each time the superclass call returns. A superclass call that throws skips the
 * notification.
 */
package com.jalrolor.sdk.occa.report.lib;

import java.util.Collection;
import java.util.EventObject;
import java.util.Vector;

public class ReportSDKVectorInternal extends ReportSDKVector
{
    /**
     * Created on the first registration; while it is null, fireOnEvent notifies no one.
     */
    private Vector m_EventListeners = null;

    public ReportSDKVectorInternal() {
        super();
    }

    /**
     * Also reached from ReportSDKVector.addElement, because that method calls add dynamically.
     */
    public boolean add(Object a_oElement)
    {
        boolean rc = super.add(a_oElement);
        if(rc)
            fireOnEvent(new EventObject(this));
        return rc;
    }

    public void add(int nPos,Object a_oElement)
    {
        super.add(nPos, a_oElement);
        fireOnEvent(new EventObject(this));
    }

    public boolean addAll(Collection a_objList)
    {
        boolean rc = super.addAll(a_objList);
        if(rc)
            fireOnEvent(new EventObject(this));
        return rc;
    }

    public boolean addAll(int nPos,Collection a_objList)
    {
        // nPos is passed to super, so the collection is inserted at nPos.
        boolean rc = super.addAll(nPos, a_objList);
        if(rc)
            fireOnEvent(new EventObject(this));
        return rc;
    }

    /**
     * super.addElement calls add, which this class overrides and which already notifies, so
     * listeners receive two events for one addElement.
     */
    public void addElement(Object a_oElement)
    {
        super.addElement(a_oElement);
        fireOnEvent(new EventObject(this));
    }

    public void clear()
    {
        super.clear();
        fireOnEvent(new EventObject(this));
    }

    /**
     * An invalid nPos throws from super, so no event is sent. Otherwise listeners are called after
     * the element has been removed.
     */
    public Object remove(int nPos)
    {
        Object rc = super.remove(nPos);
        fireOnEvent(new EventObject(this));
        return rc;
    }

    public boolean remove(Object a_Obj)
    {
        boolean rc = super.remove(a_Obj);
        if(rc)
            fireOnEvent(new EventObject(this));
        return rc;
    }

    public boolean removeAll(Collection a_objList)
    {
        boolean rc = super.removeAll(a_objList);
        if(rc)
            fireOnEvent(new EventObject(this));
        return rc;
    }

    public boolean retainAll(Collection a_objList)
    {
        boolean rc = super.retainAll(a_objList);
        if(rc)
            fireOnEvent(new EventObject(this));
        return rc;
    }

    /**
     * Hands off to the overriding clear, so the notification is sent there, once.
     */
    public void removeAllElements()
    {
        clear();
    }

    /**
     * Notifies even when the new object equals the one it replaces.
     */
    public Object set(int nPos,Object a_Obj)
    {
        Object rc = super.set(nPos,a_Obj);
        fireOnEvent(new EventObject(this));
        return rc;
    }

    /**
     * <p>
     * Registers a listener to be notified when the list has been changed or modified.
     * Listeners are called automatically through the extended ReportSDKVectorInternal
     * class routines such as addElement, remove, etc.
     * </p>
     *
     * @param a_Listener the listener to register
     */
    public void addEventListener(IListEventListener a_Listener)
    {
        // Duplicates are kept, so a listener registered twice is called twice per change.
        if(m_EventListeners == null)
            m_EventListeners = new Vector();
        m_EventListeners.add(a_Listener);
    }

    /**
     * Calls listeners in registration order on the calling thread. The count is read before the
     * loop, so a listener registered during a callback is first called on the next change. Entries
     * that are not IListEventListener instances, such as a registered null, are skipped.
     */
    void fireOnEvent(EventObject a_Event)
    {
        if(a_Event == null)
            return;
        int nListeners = 0;
        if(m_EventListeners != null)
            nListeners = m_EventListeners.size();
        for(int n=0; n<nListeners; n++)
        {
            if(m_EventListeners.elementAt(n) instanceof IListEventListener)
                ((IListEventListener) m_EventListeners.elementAt(n)).onChange(a_Event);
        }
    }

}
