/*
 * Event object describing one DataDefController change: the kind of action, a starting index, a
 * length and a value, with the controller as event source.
 */
package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * DataDefRequest describes a change made through a DataDefController.
 */
class DataDefRequest extends EventObject
{
    private ActionKind target = null;
    private int index = 0;
    private Object value = null;
    private int length = 0;

    /**
     * The fields are set once here and only read afterwards, through the getters.
     */
    public DataDefRequest(DataDefController source, ActionKind target, int index, int length, Object value)
    {
        super(source);
        this.target = target;
        this.index = index;
        this.length = length;
        this.value = value;
    }

    public ActionKind getTarget()
    {
        return this.target;
    }

    public int getIndex()
    {
        return this.index;
    }

    public Object getValue()
    {
        return this.value;
    }

    public int getLength()
    {
        return this.length;
    }
}
