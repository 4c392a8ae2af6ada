package com.dranetor.reports.common;

import java.util.EventListener;

/**
 * Listener for report events.
 */
public interface ReportListener extends EventListener {
    /**
     * Called when something happens.
     *
     * @param source the object that sent the message
     * @param mode the mode of the event
     * @param data a data object describing the event
     */
    void onEvent(Object source, Mode mode, Object data);
}
