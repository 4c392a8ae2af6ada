/*
 * Type-safe constant set for what an XML attribute value holds, with six shared instances for
 * codes 0 to 5; fromCode turns a stored code into the shared instance, and getCode gives the code
 * back for saving.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class XmlAttributeValueType
{
    public static final int NONE_CODE = 0;

    /**
     * NONE is the default value type of a new XmlAttribute and the value kept when a loaded record
     * lacks the value type.
     */
    public static final XmlAttributeValueType NONE = new XmlAttributeValueType( NONE_CODE );


    public static final int TEXT_CODE = 1;

    public static final XmlAttributeValueType TEXT = new XmlAttributeValueType( TEXT_CODE );


    public static final int FIELD_CODE = 2;

    public static final XmlAttributeValueType FIELD = new XmlAttributeValueType( FIELD_CODE );


    public static final int PARAMETER_CODE = 3;

    public static final XmlAttributeValueType PARAMETER = new XmlAttributeValueType( PARAMETER_CODE );


    public static final int FORMULA_CODE = 4;

    public static final XmlAttributeValueType FORMULA = new XmlAttributeValueType( FORMULA_CODE );


    public static final int SPECIAL_CODE = 5;

    public static final XmlAttributeValueType SPECIAL = new XmlAttributeValueType( SPECIAL_CODE );


    private int code = 0;

    private XmlAttributeValueType( int code )
    {
        this.code = code;
    }

    public static final XmlAttributeValueType fromCode( int _code )
    {
        switch ( _code )
        {
            case NONE_CODE:
            return NONE;


            case TEXT_CODE:
            return TEXT;


            case FIELD_CODE:
            return FIELD;


            case PARAMETER_CODE:
            return PARAMETER;


            case FORMULA_CODE:
            return FORMULA;


            case SPECIAL_CODE:
            return SPECIAL;


            default:
            CrystalAssert.ASSERT( false );
            // Any code outside 0 to 5 asserts and, if execution goes on, returns a new instance
            // that is not identical to any constant, so reference comparison with them fails.
            return new XmlAttributeValueType( _code );
        }
    }

    public int getCode()
    {
        return this.code;
    }
}
