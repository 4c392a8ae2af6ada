/*
 * Represents the four XML element content kinds as an int-backed constant type with one shared
 * instance per id from 0 to 3. fromValue maps a stored int back to its instance.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class XmlElementContentType
{
    public static final int EMPTY_ID = 0;
    public static final int ELEMENT_ONLY_ID = 1;
    public static final int SIMPLE_ID = 2;
    public static final int MIXED_ID = 3;


    public static final XmlElementContentType EMPTY = new XmlElementContentType(EMPTY_ID);
    public static final XmlElementContentType ELEMENT_ONLY = new XmlElementContentType(ELEMENT_ONLY_ID);
    public static final XmlElementContentType SIMPLE = new XmlElementContentType(SIMPLE_ID);
    public static final XmlElementContentType MIXED = new XmlElementContentType(MIXED_ID);


    private int value = 0;

    private XmlElementContentType(int value)
    {
        this.value = value;
    }

    /**
     * Ids 0 to 3 return the shared constants, so identity comparison holds. Any other id trips the
     * assertion and then yields a new instance that carries that id.
     */
    public static final XmlElementContentType fromValue(int i)
    {
        switch (i)
        {
            case 0:
                return EMPTY;
            case 1:
                return ELEMENT_ONLY;
            case 2:
                return SIMPLE;
            case 3:
                return MIXED;
            default:
                CrystalAssert.assertTrue(false);
        }

        return new XmlElementContentType(i);
    }

    public int getValue()
    {
        return value;
    }
}
