/*
 * Undo unit that hands controller events to a DelayedEventControllerProxy and runs that proxy when
 * the unit completes. setController builds the proxy around the controller, and each queue method
 * forwards its arguments unchanged to one proxy method. complete runs the superclass completion
 * before proxy.execute. The queue methods need setController to have run first, because the proxy
 * field starts null and only complete checks it.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ReportControllerEventQueue extends RequestUndoUnit
{
    private DelayedEventControllerProxy proxy = null;

    public ReportControllerEventQueue()
    {
    }

    @Override
    public void setController(ReportController controller)
    {
        super.setController(controller);

        createProxy(controller);
    }

    /**
     * Overridable hook. setController calls it on every call, so setting a controller again
     * replaces the previous proxy with a new one.
     */
    protected void createProxy(ReportController controller)
    {
        proxy = new DelayedEventControllerProxy(controller);
    }

    // RequestUndoUnit implementation
    @Override
    public void complete() throws ReportSDKException
    {
        // The superclass completion runs first; if it throws, proxy.execute is skipped.
        super.complete();

        if( proxy != null )
        {
            proxy.execute();
        }
    }

    /**
     * Package-private, unlike the other queue methods. Each forwards to either a queue or a
     * dispatch proxy method with the argument order kept; for example, queueTripleEvent passes its
     * three values and then data to queueMoved.
     */
    void queueEvent(int eventHashValue, int position, Object data) throws ReportSDKException
    {
        proxy.queueAdded(eventHashValue, position, data);
    }

    public void queueCaseEvent(int eventHashValue, int position, Object data) throws ReportSDKException
    {
        proxy.dispatchAdding(eventHashValue, position, data);
    }

    public void queueIfEvent(int ifHashValue, int position, Object data) throws ReportSDKException
    {
        proxy.queueModified(ifHashValue, position, data);
    }

    public void queueTryEvent(int startHashValue, int position, Object data) throws ReportSDKException
    {
        proxy.dispatchModifying(startHashValue, position, data);
    }

    public void queueTripleEvent(int startHashValue, int middleHashValue, int endHashValue, Object data) throws ReportSDKException
    {
        proxy.queueMoved(startHashValue, middleHashValue, endHashValue, data);
    }

    public void queueDoEvent(int startHashValue, int endHashValue, int position, Object data) throws ReportSDKException
    {
        proxy.dispatchMoving(startHashValue, endHashValue, position, data);
    }

    public void queueForEvent(int startHashValue, int endHashValue, Object data) throws ReportSDKException
    {
        proxy.queueRemoved(startHashValue, endHashValue, data);
    }

    public void queueDoSimpleEvent(int startHashValue, int endHashValue, Object data) throws ReportSDKException
    {
        proxy.dispatchRemoving(startHashValue, endHashValue, data);
    }

    public void queueNamedEvent(int eventTypeValue, int position, Object data, String start, String end) throws ReportSDKException
    {
        proxy.queueAliasChanged(eventTypeValue, position, data, start, end);
    }
}
