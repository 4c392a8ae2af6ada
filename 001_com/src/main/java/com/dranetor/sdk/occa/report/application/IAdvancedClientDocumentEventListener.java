package com.dranetor.sdk.occa.report.application;

import java.util.EventListener;

/**
 * Listener for added, changed and removed notifications of advanced client
 * document events.
 */
public interface IAdvancedClientDocumentEventListener
    extends EventListener
{
    /**
     * Handles the OnAdded event.
     * @param evnt the event
     */
    public void onAdded(AdvancedClientDocumentEvent evnt);

    /**
     * Handles the OnChanged event.
     * @param evnt the event
     */
    public void onChanged(AdvancedClientDocumentEvent evnt);

    /**
     * Handles the OnRemoved event.
     * @param evnt the event
     */
    public void onRemoved(AdvancedClientDocumentEvent evnt);
}
