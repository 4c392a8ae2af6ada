package com.dranetor.reports.common;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for objects that keep a set of dependents and notify them when they change.
 * Dependents are compared by identity.
 */

public class CDObjectWithDependencies
{
    private static final Logger logger =
            LogManager.getLogger("com.dranetor.reports.common.Notification");

    /**
     * This map holds all the dependents that need to be notified when a change is announced.
     */
    protected Map<IDependeeChangedListener, Object>  listeners = null;

    /**
     * Registers a dependent to be notified of changes to this object.
     * @param dependent tell this Object who wants to be notified
     */
    public void addDependent(IDependeeChangedListener dependent)
    {
        if (logger.isDebugEnabled())
        {
            StringBuilder message = new StringBuilder("Adding ");
            message.append(dependent.toString());
            message.append(" as a dependent to ");
            message.append(this.toString());
            logger.debug(message);
        }

        // The map is created on first use; null means there are no dependents.
        if (this.listeners == null)
        {
            // Identity map, so two dependents that are equal() but distinct are both kept; the
            // values are unused.
            this.listeners = new IdentityHashMap<IDependeeChangedListener, Object>();
        }
        // Adding the same dependent twice is caught only with assertions on; otherwise the put
        // changes nothing and it is still notified once per change.
        assert !this.listeners.containsKey(dependent);
        this.listeners.put(dependent, null);
    }

    /**
     * Remove a dependent that was previously registered with this object.
     * @param dependent
     */
    public void removeDependent(IDependeeChangedListener dependent)
    {
        String message;

        // With assertions off, removing null or removing from an object with no dependents returns
        // silently.
        if (dependent == null || this.listeners == null)
        {
            message = (dependent == null? "Trying remove a null dependent object":
                                          "Can't remove because this object has no dependents");
            assert(false) : message;
            return;
        }
        // Removing a dependent that is not registered asserts; without assertions the remove does
        // nothing.
        assert this.listeners.containsKey(dependent);
        {
            this.listeners.remove(dependent);

            assert !this.listeners.containsKey(dependent);

            if (logger.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder("Removing dependent ");
                sb.append(dependent.toString());
                sb.append(" from ");
                sb.append(this.toString());
                logger.debug(sb);
            }
        }
    }


    /**
     * Generic method to loop through all of the dependents and throw notification requests at each 
     *  of them.
     * @param c ChangeType to let our dependents know they are being notified
     * @param changeData optional object containing information to add extra details to the change 
     *  call.
     */
    public final void notifyDependents(ChangeType c, Object changeData)
    {
        if (this.listeners == null)
        {
            return;
        }

        // We copy the dependents so changes to them during notification, such as adding a
        // dependent, don't throw an exception.
        List<IDependeeChangedListener> snaphotList = new LinkedList<IDependeeChangedListener> (
            this.listeners.keySet());

        // Because of the snapshot, a dependent removed during this loop is still notified in this
        // pass, and one added is not.
        for (IDependeeChangedListener listener : snaphotList)
        {
            // Dependents are called in the identity map's iteration order, not in registration
            // order.
            listener.dependeeChanged(this, c, changeData);
        }
    }

    /**
     * Notifies the dependents of a change without additional data.
     * @param changeType
     */
    public final void notifyChanged(ChangeType changeType)
    {
        this.notifyDependents(changeType, null);
    }



    /**
     * Notifies the dependents of a change of unknown kind.
     */
    public final void notifyUnknownChange()
    {
      this.notifyDependents(ChangeType.unknown, null);
    }

    /**
     * Returns the dependents registered with this Object.
     * @return the dependents of THIS Object.
     */
    public Set<IDependeeChangedListener> getDependents()
    {

        if (this.listeners == null)
        {
            // A new empty set; adding to it registers nothing.
            return new HashSet<IDependeeChangedListener>();
        }
        // This is the live key view, so removing from it unregisters a dependent.
        return this.listeners.keySet();
    }

    /**
     * A convenience method to determine if anyone is cares if something changes.
     * @param dependent
     * @return TRUE if the dependent is registered w/ this Object.
     */
    public boolean hasDependent(IDependeeChangedListener dependent)
    {
        if (this.listeners == null)
        {
            return false;
        }
        return this.listeners.containsKey(dependent);
    }

}
