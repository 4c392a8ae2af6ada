/*
 * Keeps a weakly held set of QueryBase listeners and, in notifyListeners, calls visitStart(this)
 * on each one and then empties the set, so each registration fires once; all three methods
 * synchronize on the handle.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class RecordHandle extends QueryBase {

    /**
     *   listeners  -- weakly held objects to notify
     *
     */
    protected Map listeners = null;

    public RecordHandle(QuerySession session) {

        super(session);

    }


    /**
     *   addListener
     *
     */
    public synchronized void addListener(QueryBase listener) {

        if (listener == null) {
            return;
        }

        // add to listener set
        if (listeners == null) {
            // Created on the first add, so with no listeners notifyListeners returns at once.
            listeners = new WeakHashMap();
        }

        // A listener may be added only once between notifies; WeakHashMap drops its entry once it
        // is otherwise unreachable.
        Assert.assertTrue(!listeners.containsKey(listener));
        listeners.put(listener, null);
    
    } // addListener


    /**
     *   removeListener
     *
     */
    public synchronized void removeListener(QueryBase listener) {

        if (listener == null) {
            return;
        }

        if (listeners == null) {
            Assert.assertTrue(false);  // error
            return;
        }

        listeners.remove(listener);
    
    } // removeListener


    /** notifyListeners
     *
     *  notify the listeners, then clear the listener set
     */
    public synchronized void notifyListeners() {
    
        if (listeners == null) {
            return;
        }

        for (Iterator iter = listeners.keySet().iterator(); iter.hasNext();) {

            QueryBase obj = (QueryBase)iter.next();
            if (obj == null) {
                Assert.assertTrue(false);
                continue;
            }

            // inform the object of the change
            obj.visitStart(this);
        }

        // After the set is cleared, a listener must add itself again to hear the next notify.
        listeners.clear();

    } // notifyListeners

}

// RecordHandle
