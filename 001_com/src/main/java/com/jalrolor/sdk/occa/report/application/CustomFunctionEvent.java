/*
 * Carries a custom function change from a CustomFunctionController to its listeners as an index, a
 * ToggleState target and an untyped payload, all fixed at construction.
 */
package com.jalrolor.sdk.occa.report.application;

import java.util.EventObject;

class CustomFunctionEvent extends EventObject
{
    public CustomFunctionEvent( CustomFunctionController source, ToggleState target, int idx,
            Object payload )
    {
        super( source );

        this.idx = idx;
        this.payload = payload;
        this.target = target;
    }

    public int getIndex()
    {
        return idx;
    }

    public Object getPayload()
    {
        return payload;
    }

    public ToggleState getTarget()
    {
        return target;
    }

    /**
     * The constructor overwrites these defaults, so each getter returns exactly the argument that
     * was passed in.
     */
    private int idx = 0;
    private Object payload = null;
    private ToggleState target = null;
}
