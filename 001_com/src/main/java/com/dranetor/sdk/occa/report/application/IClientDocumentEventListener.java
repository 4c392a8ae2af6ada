package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentEvent;

import java.util.EventListener;

/**
 * Listener for notifications when a ReportClientDocument is being
 * saved or closed, or when one of its properties changes.
 */
public interface IClientDocumentEventListener
    extends EventListener
{
    /**
     * Called before the document is closed.
     * @param nReportDocEvent ClientDocument event
     */
    public boolean preClosing(ClientDocumentEvent nReportDocEvent);

    /**
     * Called before the document is saved.
     * @param nReportDocEvent ClientDocument event
     */
    public boolean preSaving(ClientDocumentEvent nReportDocEvent);

    /**
     * Method to handle the onClosing event for document.
     * @param nReportDocEvent ClientDocument event
     */
    public void onClosing(ClientDocumentEvent nReportDocEvent);

    /**
     * Method to handle the onSaving event for document.
     * @param nReportDocEvent ClientDocument event
     */
    public void onSaving(ClientDocumentEvent nReportDocEvent);

    /**
     * Method to handle the onClosed event for document.
     * @param nReportDocEvent ClientDocument event
     */
    public void onClosed(ClientDocumentEvent nReportDocEvent);

    /**
     * Method to handle the onSaved event for document.
     * @param nReportDocEvent ClientDocument event
     */
    public void onSaved(ClientDocumentEvent nReportDocEvent);

    /**
     * Method to handle the onPropertyChanged event on a document.
     * @param nReportDocEvent ClientDocument event
     */
    public void onPropertyChanged(ClientDocumentEvent nReportDocEvent);

    /**
     * Method to handle the onPropertyChanging event on a document.
     * @param nReportDocEvent ClientDocument event
     */
    public void onPropertyChanging(ClientDocumentEvent nReportDocEvent);
}
