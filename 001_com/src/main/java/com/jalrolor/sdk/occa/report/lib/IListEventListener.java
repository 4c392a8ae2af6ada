package com.jalrolor.sdk.occa.report.lib;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Listener notified when a list changes.
 */
public interface IListEventListener extends EventListener
{
    void onChange(EventObject event);
}
