/*
 * Facade bound to a client document whose enable, disable and isEnabled calls all forward to
 * another facade, so the enabled state read and changed here belongs to the delegate.
 */
package com.dranetor.sdk.occa.report.application;

class DelegatingEnabler extends ReportControllerFacade
{
    ReportControllerFacade delegate;

    DelegatingEnabler(IReportClientDocument doc, ReportControllerFacade delegate)
    {
        super(doc);
        this.delegate = delegate;
    }

    @Override
    public void disable()
    {
        this.delegate.disable();
    }

    @Override
    public void enable()
    {
        this.delegate.enable();
    }

    @Override
    public boolean isEnabled()
    {
        return this.delegate.isEnabled();
    }
}
