/*
 * Event listener told of a change, with the changed object, a ChangeType and one further argument.
 */
package com.dranetor.reports.common;

import java.util.EventListener;

public interface IDependeeChangedListener extends EventListener {
    public void dependeeChanged(Object obj, ChangeType property, Object og);
}
