package com.dranetor.threedg.pfj.ftp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A property change listener that ignores all events.
 */

class PropertyChangeNoOp implements PropertyChangeListener
{
    /**
     * This is a noop.
     */
    public void propertyChange(PropertyChangeEvent evt) {}

}
