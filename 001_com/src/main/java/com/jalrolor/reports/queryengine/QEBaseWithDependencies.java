package com.jalrolor.reports.queryengine;

import java.util.ArrayList;
import java.util.List;

/**
 * A query engine object that others can depend on (connections, explorers, expression fields).
 * Its dependents learn through QEBase.detachFrom when it goes away.
 */
public class QEBaseWithDependencies extends QEBase {

    private final List dependents = new ArrayList();

    public QEBaseWithDependencies(Session session) {
        super(session);
    }

    synchronized void addDependent(QEBase dependent) {
        if (!this.dependents.contains(dependent)) {
            this.dependents.add(dependent);
        }
    }

    synchronized void removeDependent(QEBase dependent) {
        this.dependents.remove(dependent);
    }
}
