package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Keeps a set of NotificationListener dependents, each called with this object as the source.
 */
public class NotificationSource {
    /**
     * Created on first addDependent; keys are the listeners and values are always null. Keys are
     * compared by identity, so distinct listeners that are equal are both kept.
     */
    protected Map listeners;

    /**
     * True for sources that stand for a binding; BaseBinding sets it for all its subclasses.
     */
    protected boolean isBinding = false;

    public NotificationSource() {
        listeners = null;
    }

    /**
     * Adds a dependent that will be notified of future changes to the specified object.
     * Dependents can be removed with {@link #removeDependent(Object)}. If debug logging is enabled, a
     * message explaining the operation is logged. <P> The object must be a {@link NotificationListener}
     * and must not already be a dependent of this object; otherwise an assertion is raised. </P>
     * @param d the object that will be notified of future changes to this object.
     */
    public void addDependent(Object d) {
        // A null or non-listener argument falls through to the failing assertion below.
        if (d != null && (d instanceof NotificationListener)) {
            Logger logger = Logger.getLogger("com.dranetor.reports.common.Notification");
            if (logger.isDebugEnabled()) {
                StringBuffer sb = new StringBuffer("Adding ");
                sb.append(d.toString());
                sb.append(" as a dependent to ");
                sb.append(this.toString());
                logger.debug(sb);
            }
            if (listeners == null) {
                listeners = new IdentityHashMap();
            }
            // don't register twice 
            Assert.assertTrue(!listeners.containsKey(d));
            listeners.put(d, null);
            return;
        }
        Assert.assertTrue(false, "Trying to add a non-Listener object as a dependent");
    }

    /**
     * Removes a dependent from receiving future change notifications. Dependents can be added with
     * {@link #addDependent(Object)}. If debug logging is enabled, a message explaining the operation is
     * logged.
     * <P> If the object to be removed is NOT a listener of this object, then this method will assert since it
     * should not happen </P>
     * @param d the object to be removed from the list of dependents and not notified of future changes.
     */
    public void removeDependent(Object d) {
        // Asserts for a null argument, when nothing was ever added, or when d is not registered;
        // lookup is by identity.
        if (d != null && listeners != null) {
            Assert.assertTrue(listeners.containsKey(d));
            listeners.remove(d);
            Assert.assertTrue(!listeners.containsKey(d));
            // Audit message
            Logger logger = Logger.getLogger("com.dranetor.reports.common.Notification");
            if (logger.isDebugEnabled()) {
                StringBuffer sb = new StringBuffer("Removing dependent ");
                sb.append(d.toString());
                sb.append(" from ");
                sb.append(this.toString());
                logger.debug(sb);
            }
            return;
        }
        Assert.assertTrue(false, d == null ? "Trying remove a null dependent object"
                : "Can't remove because this object has no dependents");
    }

    /**
     * Sends a notification with the specified details to all dependent objects. The specified dependents
     * {@link NotificationListener#onNotification(Object, ValueType, Object) will be messaged}. This method
     * is to be called when some specific content detail has changed. The subclass implementor of
     * NotificationSource is responsible to provide a specific value type and associated value (if it is
     * not a code). <P>Note: the dependents are partially implementing the "Observer" design pattern
     * (i.e., a one-to-many dependency between objects so that when one object changes state all its
     * dependents are notified and updated automatically). See {@link #addDependent(Object)} for the
     * subscription approach.</P>
     * @param valueType what field or content detail changed
     * @param newValue associated value if any for the changed field or content detail (please read notes
     * above).
     * @see #notifyDependents(ValueType)
     * @see #notifyChanged()
     * @see ValueType
     */
    public void notifyDependents(ValueType valueType, Object newValue)
    // *** Notify that a field or content detail has changed
    {
        if (listeners == null) {
            return;
        }
        Set set = listeners.keySet();
        // copy the original set so that listeners may be removed while notifying
        List l = new ArrayList(set);
        // Walks the copy from its end; the order follows the map's iteration, which
        // IdentityHashMap leaves undefined. A listener removed during this loop is still called
        // this round, and one added is not called until the next.
        for (int i = l.size(); i > 0; i--) {
            NotificationListener notificationListener = (NotificationListener) l.get(i - 1);
            if (notificationListener != null) {
                notificationListener.onNotification(this, valueType, newValue);
            }
        }
    }

    /**
     * Sends a notification of a particular type of change to all dependent objects. The specified
     * dependents {@link NotificationListener#onNotification(Object, ValueType, Object) will be messaged}
     * with the {@link ValueType} and a null value. Execution is passed to
     * {@link #notifyDependents(ValueType, Object)} (see that method for more details).
     * @param valueType information about the type of field/content detail that changed
     * @see #notifyDependents(ValueType,Object)
     * @see #notifyChanged()
     * @see ValueType
     */
    public void notifyDependents(ValueType valueType)
    // *** Notify that a field with a particular type has changed
    {
        notifyDependents(valueType, null);
    }

    /**
     * Notifies any dependents that some field or content detail has changed without providing further
     * details. The specified dependents
     * {@link NotificationListener#onNotification(Object, ValueType, Object) will be messaged} with a
     * {@link ValueType value type} of {@link ValueType#CODE_OBJ_N1 changed}, which is not specific as to
     * what has been changed. Execution is passed on to {@link #notifyDependents(ValueType, Object)} as
     * specified there.
     * @see #notifyDependents(ValueType)
     * @see #notifyDependents(ValueType, Object)
     * @see ValueType
     */
    public void notifyChanged()
    // *** Notify anyone listening that there's a change
    {
        notifyDependents(ValueType.CODE_OBJ_N1, null);
    }
    
    /**
     * Returns the objects that are receiving notifications from this source.
     * @return a set containing the listeners (or an empty set in the case this source has
     * no listeners).
     * @see #addDependent(Object) 
     */
    public Set getDependents()
    {
        // With no listeners a new empty set is returned; otherwise the map's live key-set view, so
        // removing from it unregisters a listener and later additions appear in it.
        if (listeners == null){
            return new HashSet();
        }else{
            return listeners.keySet();
        }
    }
}
