package com.jalrolor.reports.queryengine;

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

    /** Makes this object a dependent of the given one, so that detachFrom tells it when it goes. */
    protected void registerWith(QEBaseWithDependencies dependency) {
        dependency.addDependent(this);
    }

    /** Ends what registerWith started. */
    protected void unregisterFrom(QEBaseWithDependencies dependency) {
        dependency.removeDependent(this);
    }

    /**
     * Called when an object this one depends on lets go of its dependents (see
     * QEBaseWithDependencies). Nothing to drop here; subclasses that keep
     * dependencies override it.
     */
    public void detachFrom(QEBaseWithDependencies dependency) {
    }
}
