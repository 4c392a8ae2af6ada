/*
 * Event object describing one DatabaseController change: an action kind, an int kind, a data
 * object and, optionally, a name and a label.
 */
package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

/**
 * DatabaseTable describes a change made through a DatabaseController.
 */
class DatabaseTable extends EventObject
{
    private ActionKind item = null;
    private int kind = 0;
    private Object data = null;
    private String name = null;
    private String label = null;

    /**
     * This form leaves name and label null, so getName and getLabel return null for events built
     * with it.
     */
    public DatabaseTable(DatabaseController source, ActionKind item, int kind,
        Object data)
    {
        super(source);
        this.item = item;
        this.kind = kind;
        this.data = data;
    }

    public DatabaseTable(DatabaseController source, ActionKind item, int kind, Object data,
        String name, String label)
    {
        super(source);
        this.item = item;
        this.kind = kind;
        this.data = data;
        this.name = name;
        this.label = label;
    }


    public ActionKind getItem()
    {
        return this.item;
    }
    /**
     * Returns the same field as getItem but is visible only within the package.
     */
    ActionKind getItemRef()
    {
        return this.item;
    }

    public int getKind()
    {
        return this.kind;
    }

    public String getLabel()
    {
        return this.label;
    }

    public Object getData()
    {
        return this.data;
    }

    public String getName()
    {
        return this.name;
    }
}
