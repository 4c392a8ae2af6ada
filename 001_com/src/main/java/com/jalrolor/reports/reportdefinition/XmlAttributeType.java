package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Kind of an XML tag attribute, persisted by code: ELEMENT names a field of the report whose value
 * the attribute carries, ATTRIBUTE is a plain attribute. The codes are stored in archives.
 */
public final class XmlAttributeType
{
    public static final int ELEMENT_CODE = 0;
    public static final XmlAttributeType ELEMENT = new XmlAttributeType(ELEMENT_CODE);
    public static final int ATTRIBUTE_CODE = 1;
    public static final XmlAttributeType ATTRIBUTE = new XmlAttributeType(ATTRIBUTE_CODE);

    private final int code;

    private XmlAttributeType(int code)
    {
        this.code = code;
    }

    /** An unknown code asserts and gives a fresh instance that keeps the code for saving again. */
    public static XmlAttributeType fromCode(int code)
    {
        switch (code)
        {
            case ELEMENT_CODE:
                return ELEMENT;
            case ATTRIBUTE_CODE:
                return ATTRIBUTE;
            default:
                CrystalAssert.ASSERT(false);
                return new XmlAttributeType(code);
        }
    }

    public int getCode()
    {
        return this.code;
    }
}
