package com.dranetor.reports.common.dblogoninfo;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of a logon page: a named property with a label, a description, a value, option
 * bits and child properties. Pages are trees of these; the control type, the request handler,
 * the list values and the initial active page of an element are carried by child properties
 * named "PropInfo_...".
 */
public class UIProperty
{
    private String name;
    private String label = null;
    private String description = null;
    private CrystalValue value = null;
    private UIPropertyOptions options = null;
    private final List<UIProperty> childProperties = new ArrayList<UIProperty>();

    private UIProperty(String name)
    {
        this.name = name;
    }

    public static UIProperty newProperty(String name)
    {
        return new UIProperty(name);
    }

    /**
     * The control that shows the parent element, as the ordinal of the control type.
     */
    public static UIProperty newUIControlType(UIControlType controlType)
    {
        return newProperty("PropInfo_UIControlType").setValue(NumberValue.fromLong(controlType.ordinal()));
    }

    /**
     * The id of the request handler the page calls when the user acts on the parent element.
     */
    public static UIProperty newUIRequestHandler(int handlerID)
    {
        return newProperty("PropInfo_UIRequestHandler").setValue(NumberValue.fromLong(handlerID));
    }

    /**
     * The items offered by a list element, as an array of strings.
     */
    public static UIProperty newListItems(List<String> items)
    {
        List<CrystalValue> values = new ArrayList<CrystalValue>();
        for (String item : items)
        {
            values.add(StringValue.fromString(item));
        }
        return newProperty("PropInfo_ListValues").setValue(ArrayValue.fromList(values));
    }

    /**
     * The index of the page shown first.
     */
    public static UIProperty newInitialActivePage(int pageIndex)
    {
        return newProperty("PropInfo_InitialActivePage").setValue(NumberValue.fromLong(pageIndex));
    }

    public String getName()
    {
        return name;
    }

    public UIProperty setLabel(String label)
    {
        this.label = label;
        return this;
    }

    public UIProperty setDescription(String description)
    {
        this.description = description;
        return this;
    }

    public CrystalValue getValue()
    {
        return value;
    }

    public UIProperty setValue(CrystalValue value)
    {
        this.value = value;
        return this;
    }

    public UIProperty setOptions(UIPropertyOptions options)
    {
        this.options = options;
        return this;
    }

    public List<UIProperty> getChildProperties()
    {
        return childProperties;
    }

    public void addChildProperty(UIProperty child)
    {
        childProperties.add(child);
    }

    public void addChildProperties(List<UIProperty> children)
    {
        childProperties.addAll(children);
    }

    /**
     * Returns the first child with the given name, or null when there is none.
     */
    public UIProperty findChildProperty(String name)
    {
        for (UIProperty child : childProperties)
        {
            if (child != null && name.equals(child.getName()))
                return child;
        }
        return null;
    }
}
