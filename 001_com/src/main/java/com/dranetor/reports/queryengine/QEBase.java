package com.dranetor.reports.queryengine;

/**
 * Base of the query engine objects: each belongs to one session, which it hands out through
 * getSession. A Session is its own session; it passes null and points the field at itself.
 */
public class QEBase implements IQEBase {

    protected Session session;

    public QEBase(Session session) {
        this.session = session;
    }

    public ISession getSession() {
        return this.session;
    }

    /**
     * Called by a QEBaseWithDependencies this object depends on when it lets go of its
     * dependents (detachDependents); the object then drops what it keeps of that dependency.
     */
    public void onDependencyDetached(QEBaseWithDependencies dependency) {
        removeDependency(dependency);
    }

    /**
     * Drops what this object keeps of the given dependency. Nothing is kept here; a Session drops
     * a connection from its name map.
     */
    public void removeDependency(QEBaseWithDependencies dependency) {
    }
}
