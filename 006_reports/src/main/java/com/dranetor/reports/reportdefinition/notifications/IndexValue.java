/*
 * Notification, not a binding, carrying a single integer fixed at construction; the class gives
 * the number no meaning of its own.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.NotificationSource;

public class IndexValue extends NotificationSource
{
    // accessors
    public int getValue()
    {
        return value;
    }

    // data members
    private int value;

    // construction
    public IndexValue(int _value)
    {
        value = _value;
    }
}
