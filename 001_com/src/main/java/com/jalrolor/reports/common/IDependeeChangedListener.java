/*
 * Listener callback that receives two objects and the ChangeType of a change.
 */
package com.jalrolor.reports.common;

import java.util.EventListener;

public interface IDependeeChangedListener extends EventListener
{
    void onDependeeChanged(Object p0, ChangeType p1, Object p2);
}
