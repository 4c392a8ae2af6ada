package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * RequestAction is a modifiable object that queues controller events
 * until they are flushed.
 */
class RequestAction extends ModifiableObject
{
    /**
     * An object for posting events produced by this controller.
     */
    private DelayedEventControllerProxy eventProxy = null;

    /**
     * False marks an action that is not to be undone (NoUndoCommand).
     */
    boolean undoable = true;

    /**
     * Constructor.
     */
    public RequestAction()
    {
        super();
    }

    /**
     * Similar to ModifiableObject.setController but also initializes a delayed event queue.
     * @param controller ReportController
     * @see #initProxy
     */
    @Override
    public void setController(ReportController controller)
    {
        // The base controller is set first, then a new proxy is built for it. Calling this again
        // replaces the proxy, and events queued on the old one are no longer delivered by flush.
        super.setController(controller);
        initProxy(controller);
    }

    /**
     * This method instantiates the delayed event
     * controller proxy with this request's controller.
     * @param controller An instance of a report client document controller
     *          (e.g.DataDefController).
     */
    protected void initProxy(ReportController controller)
    {
        // A new proxy is created on every call. Queued events belong to the proxy instance.
        this.eventProxy = new DelayedEventControllerProxy(controller);
    }

    /**
     * Delivers all events in the queue.
     * @see DelayedEventControllerProxy#execute
     */
    @Override
    public void complete() throws ReportSDKException
    {
        // The proxy is null until setController is called. Flushing before that delivers nothing.
        if (this.eventProxy != null)
            this.eventProxy.execute();
    }

    /**
     * Queues an event.
     * @param originKind The source object type.
     * @param sourceAddress The source address object for the event.
     * @param value The value of the event.
     * @see {@link DelayedEventControllerProxy}
     */
    void queueAdd(int originKind, int sourceAddress, Object value) throws ReportSDKException
    {
        // None of the queue methods checks the proxy for null. Queuing before setController raises
        // NullPointerException.
        this.eventProxy.queueAdded(originKind, sourceAddress, value);
    }


    /**
     * Queues an event.
     * @param originKind The source object type.
     * @param sourceAddress The source address object for the event.
     * @param value The value of the event.
     * @see {@link DelayedEventControllerProxy}
     */
    public void queueDelete(int originKind, int sourceAddress, Object value)
    throws ReportSDKException
    {
        this.eventProxy.dispatchAdding(originKind, sourceAddress, value);
    }


    /**
     * Queues an event.
     * @param originKind The source object type.
     * @param sourceAddress The source address object for the event.
     * @param value The value of the event.
     * @see {@link DelayedEventControllerProxy}
     */
    public void queueChange(int originKind, int sourceAddress, Object value)
    throws ReportSDKException
    {
        this.eventProxy.queueModified(originKind, sourceAddress, value);
    }

    /**
     * Queues an event.
     * @param originKind The source object type.
     * @param sourceAddress The source address object for the event.
     * @param value The value of the event.
     * @see {@link DelayedEventControllerProxy}
     */
    public void queueInsert(int originKind, int sourceAddress, Object value)
    throws ReportSDKException
    {
        this.eventProxy.dispatchModifying(originKind, sourceAddress, value);
    }

    /**
     * Queues an event.
     * @param originKind The source object type.
     * @param sourceAddress The source address object for the event.
     * @param value The value of the event.
     * @see {@link DelayedEventControllerProxy}
     */
    public void queueMove(int originKind, int sourceAddress, int destination, Object value)
    throws ReportSDKException
    {
        // Move events carry a destination as well as the source address.
        this.eventProxy.queueMoved(originKind, sourceAddress, destination, value);
    }

    /**
     * Queues an event.
     * @param originKind The source object type.
     * @param sourceAddress The source address object for the event.
     * @param value The value of the event.
     * @see {@link DelayedEventControllerProxy}
     */
    public void queueReplace(int originKind, int sourceAddress, int destination, Object value)
    throws ReportSDKException
    {
        // Replace events also carry a destination address.
        this.eventProxy.dispatchMoving(originKind, sourceAddress, destination, value);
    }

    /**
     * Queues an event.
     * @param originKind The source object type.
     * @param sourceAddress The source address object for the event.
     * @param value The value of the event.
     * @see {@link DelayedEventControllerProxy}
     */
    public void queueSet(int originKind, int sourceAddress, Object value)
    throws ReportSDKException
    {
        this.eventProxy.queueRemoved(originKind, sourceAddress, value);
    }

    /**
     * Queues an event.
     * @param originKind The source object type.
     * @param sourceAddress The source address object for the event.
     * @param value The value of the event.
     * @see {@link DelayedEventControllerProxy}
     */
    public void queueClear(int originKind, int sourceAddress, Object value)
    throws ReportSDKException
    {
        this.eventProxy.dispatchRemoving(originKind, sourceAddress, value);
    }

    /**
     * Queues an event.
     * @param originKind The source object type.
     * @param sourceAddress The source address object for the event.
     * @param value The value of the event.
     * @see {@link DelayedEventControllerProxy}
     */
    public void queueNamedEvent(int originKind, int sourceAddress, Object value,
        String name, String reason) throws ReportSDKException
    {
        // Named events also pass a name and a reason string to the proxy.
        this.eventProxy.queueAliasChanged(originKind, sourceAddress, value, name, reason);
    }

    /**
     * Posts the events that go before a change of the item at sourceAddress.
     */
    void prepare(int originKind, int sourceAddress, Object value) throws ReportSDKException
    {
        queueInsert(originKind, sourceAddress, value);
    }

    /**
     * Posts the events that go after a change of the item at sourceAddress.
     */
    void commit(int originKind, int sourceAddress, Object value) throws ReportSDKException
    {
        queueChange(originKind, sourceAddress, value);
    }
}
