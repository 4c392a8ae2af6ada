/*
 * Binding that pairs a group area pair kind with an enabled flag, both fixed by the constructor;
 * as a BaseBinding, it is marked as a binding on creation.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair;

public class KindFlagHolder extends BaseBinding
{
    public GroupAreaPair getKind()
    {
        return kind;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    // data members
    private GroupAreaPair kind;
    private boolean enabled;

    // construction
    public KindFlagHolder(GroupAreaPair _kind, boolean _enabled)
    {
        kind = _kind;
        enabled = _enabled;
    }
}
