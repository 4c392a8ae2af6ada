package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.NotificationSource;
import com.dranetor.reports.reportdefinition.BoxElement;

/**
 * Plain Notification, not a binding, pairing a BoxElement with a name; both are set only by the
 * constructor.
 */
public class ValueNamePair extends NotificationSource
{
    // accessors
    public BoxElement getValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }

    // data members
    private BoxElement value;
    private String name;

    // construction
    public ValueNamePair(BoxElement _value, String _name)
    {
        value = _value;
        name = _name;
    }
}
