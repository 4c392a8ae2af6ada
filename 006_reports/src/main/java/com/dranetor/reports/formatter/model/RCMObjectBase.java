/*
 * Base modeller that keeps the grid model passed at construction; getFactory returns null unless a
 * subclass overrides it.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMModeller;

abstract class RCMObjectBase implements IRCMModeller {
    private GridFrame model;

    protected RCMObjectBase(GridFrame model) {
        this.model = model;
    }

    protected GridFrame getModel() {
        return this.model;
    }
    
    ObjectFactory getFactory() {
        return null;  // default
    }
}
