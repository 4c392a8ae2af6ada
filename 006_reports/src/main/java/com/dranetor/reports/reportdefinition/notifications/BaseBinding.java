package com.dranetor.reports.reportdefinition.notifications;

import com.dranetor.reports.common.Notification;

public class BaseBinding extends Notification
{
    /**
     * Every subclass instance is marked as a binding through Notification's isBinding flag.
     */
    public BaseBinding() 
    {
        isBinding = true;
    }
}
