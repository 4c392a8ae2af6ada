/*
 * Callback that receives a notification's sender, type and value.
 */
package com.dranetor.reports.common;

import java.util.EventListener;

public interface NotificationListener extends EventListener
{
    void onNotification(Object source, ValueType notificationType, Object value);
}
