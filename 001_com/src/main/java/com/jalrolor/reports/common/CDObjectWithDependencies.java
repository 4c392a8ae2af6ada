/*
 * Keeps a set of listener objects and calls each one's onDependeeChanged with this object, a
 * ChangeType and optional data when notifyDependents runs. Dependents are held by identity in a
 * map created on the first add, so equal but distinct listeners count separately, and dispose
 * drops the whole set. Notifications go to a snapshot copy of the set, so a listener may add or
 * remove dependents while it is being notified.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CDObjectWithDependencies {
    /**
     * Keys are the dependents and every value is null; the map itself is null until the first add
     * and again after dispose.
     */
    protected Map dependents = null;

    public void addDependent( Object dependent ) {
        // Null and non-listener objects are not stored; they only trigger the assertion at the
        // end.
        if ( null != dependent && dependent instanceof IDependeeChangedListener ) {
            Logger l2 = LogManager.getLogger( "com.jalrolor.reports.common.Notification" );
            if ( l2.isDebugEnabled() ) {
                StringBuilder sb = new StringBuilder();
                sb.append( "Adding " );
                sb.append( dependent.toString() );
                sb.append( " as a dependent to " );
                sb.append( toString() );
                l2.debug( sb );
            }
            if ( null == this.dependents ) {
                this.dependents = new IdentityHashMap();
            }
            // A duplicate add asserts, but the map still holds one entry for it, so it is notified
            // once.
            CrystalAssert.assertTrue( !this.dependents.containsKey( dependent ) );
            this.dependents.put( dependent, null );
            return;
        }
        CrystalAssert.assertWithMessage( false, "Trying to add a non-Listener object as a dependent" );
    }

    public void removeDependent( Object dependent ) {
        if ( null == dependent || null == this.dependents ) {
            CrystalAssert.assertWithMessage( false, null == dependent ? "Trying remove a null dependent object" : "Can't remove because this object has no dependents" );
            return;
        }
        CrystalAssert.assertTrue( this.dependents.containsKey( dependent ) );
        this.dependents.remove( dependent );
        CrystalAssert.assertTrue( !this.dependents.containsKey( dependent ) );
        Logger l3 = LogManager.getLogger( "com.jalrolor.reports.common.Notification" );
        if ( l3.isDebugEnabled() ) {
            StringBuilder sb = new StringBuilder();
            sb.append( "Removing dependent " );
            sb.append( dependent.toString() );
            sb.append( " from " );
            sb.append( toString() );
            l3.debug( sb );
        }
    }

    /**
     * Walks the snapshot from its last element to its first; IdentityHashMap gives no fixed key
     * order, so callers cannot rely on the notification order.
     */
    public void notifyDependents( ChangeType changeType, Object notifyData ) {
        if ( null == this.dependents ) {
            return;
        }
        Set set = this.dependents.keySet();
        List listDependents = new ArrayList( set );
        int iDependent = listDependents.size();
        while ( iDependent > 0 ) {
            IDependeeChangedListener dependent = (IDependeeChangedListener) listDependents.get( iDependent - 1 );
            if ( dependent != null ) {
                dependent.onDependeeChanged( this, changeType, notifyData );
            }
            iDependent--;
        }
    }

    public void notifyDependentsOfType( ChangeType changeType ) {
        notifyDependents( changeType, null );
    }

    public void notifyDependentsOfAnyChange() {
        notifyDependents( ChangeType.CHANGE_TYPE_MINUS_1, null );
    }

    /**
     * Releases the object: its dependents are dropped, so later changes reach no listener.
     */
    public void dispose() {
        this.dependents = null;
    }

    /**
     * Returns a fresh empty HashSet when there are no dependents, otherwise the map's live key
     * view, through which a removal also removes the dependent.
     */
    public Set getDependents() {
        if ( null == this.dependents ) {
            return new HashSet();
        }
        return this.dependents.keySet();
    }
}
