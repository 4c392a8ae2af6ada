package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.BooleanValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Table for mapping literal-encoded keys to Boolean values (not
 * <code>boolean</code> primitives).
 */
class LiteralTable
{

    /**
     * Keys are compared with String.equals, so lookups are case-sensitive.
     */
    LiteralTable()
    {
        m_values = new HashMap();
    }

    /**
     * Puts a value in the table
     * @return the Boolean previously associated with literal <code>field</code>
     */
    BooleanValue putValue(String field, BooleanValue value)
    {
        // HashMap accepts null values; getValue then returns null, the same as for a key that was
        // never put.
        return (BooleanValue) m_values.put(field, value);
    }

    /**
     * Retrieves a value
     * @return the Boolean associated with the given literal <code>field</code>
     */
    BooleanValue getValue(String field)
    {
        return (BooleanValue) m_values.get(field);
    }

    /**
     * Returns all field names for which there is an associated value in this
     * literal table.
     * The returned <code>Set</code> should be treated as read-only.
     * @return a <code>Set</code> of <code>String</code>s which represent
     * unique identifiers for literals. These can be passed to
     * {@link #getValue getValue()} and {@link #putValue putValue()} methods.
     * @see #getCount()
     */
    Set getKeys()
    {
        // This is a live view of the map: later puts show up in it, and removing from it removes
        // entries.
        return m_values.keySet();
    }

    /**
     * Returns the count of literals in this table. This is the same as the
     * number of items in the {@link #getKeys() key set}.
     */
    int getCount()
    {
        return m_values.size();
    }

    // data
    Map m_values;

}
