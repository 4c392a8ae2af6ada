/*
 * Notification source whose constructor sets the inherited isBinding flag, marking every subclass
 * as a binding.
 */
package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.NotificationSource;

public class BaseBinding extends NotificationSource
{
    public BaseBinding() 
    {
        isBinding = true;
    }
}
