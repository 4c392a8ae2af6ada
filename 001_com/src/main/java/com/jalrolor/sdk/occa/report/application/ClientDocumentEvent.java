package com.jalrolor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * Event a client document sends its IClientDocumentEventListener listeners: the document is the
 * source, and the name is the property that changes, or null when the event concerns the whole
 * document (closing, saving).
 */
public class ClientDocumentEvent extends EventObject
{
    private final String propertyName;

    public ClientDocumentEvent(Object source, String propertyName)
    {
        super(source);
        this.propertyName = propertyName;
    }

    public String getPropertyName()
    {
        return this.propertyName;
    }
}
