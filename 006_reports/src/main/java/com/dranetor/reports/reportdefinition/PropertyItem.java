package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.value.Value;

/**
 * A named property with an optional value and an optional formula source.
 */
public class PropertyItem
{
    private final String name;
    private final Value value;
    private final boolean forced;
    private final GroupFormulaInfo source;

    /**
     * Constructs the Property Item with a name, the associated value holder
     * and the source for the formula
     * @param name
     * @param value
     * @param source
     */
    public PropertyItem (final String name, final Value value, final GroupFormulaInfo source)
    {
        super();
        this.name = name;
        this.value = value;
        this.source = source;
        // forced is true only through the constructor that takes forcePresence.
        this.forced = false; //default.
    }

    /**
     * Constructs the Property Item with a name, the associated value holder and no source
     * @param name
     * @param value
     */
    public PropertyItem (final String name, final Value value)
    {
        super();
        this.name = name;
        this.value = value;
        this.source = null; //default.
        this.forced = false; //default.
    }

    /**
     * Constructs the Property Item with a name, the associated value holder and a bool to
     * force this item to count as having a value
     * @param name
     * @param value
     * @param forcePresence
     */
    public PropertyItem (final String name, final Value value, final boolean forcePresence)
    {
        super();
        this.name = name;
        this.value = value;
        this.source = null; //default.
        this.forced = forcePresence;
    }


    /**
     * Constructs the Property Item with a name, a source and no value
     * @param name
     * @param source
     */
    public PropertyItem (final String name, final GroupFormulaInfo source)
    {
        super();
        this.name = name;
        // With no value, hasValue is false.
        this.value = null; //default.
        this.source = source;
        this.forced = false; //default.
    }


    /**
     * @return the name of the item.
     */
    public String getName ()
    {
        return this.name;
    }

    /**
     * @return the value holder
     */
    public Value getValue()
    {
        return this.value;
    }

    /**
     * @return the formula source
     */
    public GroupFormulaInfo getSource()
    {
        return this.source;
    }

    /**
     * Returns true if and only if there's a value or presence is forced.
     * @return true if and only if there's a value.
     */
    public boolean hasValue()
    {
        // A forced item counts as having a value even when its value holder is null.
        return this.forced || (null != this.value);
    }

    /**
     * Returns true if and only if there's a source.
     * @return true iff there's a source.
     */
    public boolean hasSource()
    {
        return null != this.source;
    }

    /**
     * Returns <tt>true</tt> if and only if this property can be expanded. Always <tt>false</tt> here.
     * @return <tt>false</tt>
     */
    public boolean isExpandable()
    {
        return false;
    }

    public boolean equals (final Object other)
    {
        // Exact class comparison, so subclass instances never equal a PropertyItem.
        if ((null == other) || (!getClass().equals (other.getClass())))
        {
            return false;
        }
        else if (this == other)
        {
            return true;
        }
        final PropertyItem otherItem = (PropertyItem) other;
        if (this.forced != otherItem.forced)
        {
            return false;
        }
        // name, value and source are all compared; a null matches only another null.
        if (!EqualsUtil.areEqual (this.value, otherItem.value))
        {
            return false;
        }
        return EqualsUtil.areEqual (this.source, otherItem.source) && EqualsUtil.areEqual (this.name, otherItem.name);
    }

    public int hashCode()
    {
        // Combines name, forced, value and source with 37 as the multiplier; null parts add 0.
        int ans = 17;
        ans = 37*ans + ((null == this.name)? 0: this.name.hashCode());
        ans = 37*ans + (this.forced ? 1 : 0);
        ans = 37*ans + ((null == this.value)? 0: this.value.hashCode());
        ans = 37*ans + ((null == this.source)? 0: this.source.hashCode());
        return ans;
    }
}
