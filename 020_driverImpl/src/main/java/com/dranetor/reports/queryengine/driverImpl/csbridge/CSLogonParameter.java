/*
 * Holds one logon property as a plain mutable bean: each setter stores what it is given and each
 * getter returns it unchanged, with no validation or conversion between fields. The fields are
 * protected, so subclasses can read or set them directly.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One connection-server logon property as read from a connection description: its id, name,
 * category, type, label, flags and its value, which is always held as a string.
 */
public class CSLogonParameter implements ICSLogonParameter
{
    protected String id;
    protected String category;
    protected String name;
    protected String type;
    /**
     * Stays text whatever the type field says; nothing here parses the value against the type.
     */
    protected String value;
    protected String label;
    /**
     * The editable, required and private flags start false until they are set.
     */
    protected boolean editable;
    protected boolean required;
    protected boolean isPrivate;
    /**
     * Starts as an empty list, so getActivators returns null only after setActivators(null). The
     * setter keeps the given collection by reference and the getter returns that same collection,
     * so a change made through either one is seen by both.
     */
    protected Collection<String> activators = new ArrayList<String>();

    public String getID()
    {
        return id;
    }

    public String getCategory()
    {
        return category;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    public Collection<String> getActivators()
    {
        return activators;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean isPrivate()
    {
        return isPrivate;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setActivators(Collection<String> activators)
    {
        this.activators = activators;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public void setPrivate(boolean isPrivate)
    {
        this.isPrivate = isPrivate;
    }
}
