/*
 * Tracks the objects that depend on this query-engine object, and on detachDependents calls
 * onDependencyDetached on each one before dropping them all. All three methods synchronize on the
 * instance. The map is created on the first addDependent.
 */
package com.dranetor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class QEBaseWithDependencies extends QEBase {

    /**
     * Used as a set: the keys are the dependents and every value is null. Because the map is weak,
     * an entry can vanish once nothing else refers to its dependent.
     */
    protected Map<QEBase, Object> dependents;

    public QEBaseWithDependencies(Session session) {
        super(session);
        this.dependents = null;
    }

    public synchronized void addDependent(QEBase base) {
        if (base == null) {
            return;
        }
        if (this.dependents == null) {
            this.dependents = new WeakHashMap<>();
        }
        CrystalAssert.ASSERT(!this.dependents.containsKey(base));
        this.dependents.put(base, null);
    }

    public synchronized void removeDependent(QEBase base) {
        if (base == null) {
            return;
        }
        if (this.dependents == null) {
            CrystalAssert.ASSERT(false);
            return;
        }
        this.dependents.remove(base);
    }

    public synchronized void detachDependents() {
        if (this.dependents == null) {
            return;
        }
        Iterator<QEBase> it = this.dependents.keySet().iterator();
        while (it.hasNext()) {
            QEBase dependent = it.next();
            if (dependent == null) {
                CrystalAssert.ASSERT(false);
            } else {
                dependent.onDependencyDetached(this);
            }
        }
        // The map is cleared only after every dependent has been told, so a second call finds
        // nothing left to notify.
        this.dependents.clear();
    }
}
