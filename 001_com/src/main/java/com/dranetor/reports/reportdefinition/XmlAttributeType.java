/*
 * Type-safe constant set for the kind of an XML attribute, FIELD with code 0 and LITERAL with code
 * 1, converted to and from stored codes by fromCode and getCode.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class XmlAttributeType
{
    public static final int FIELD_CODE = 0;

    public static final XmlAttributeType FIELD = new XmlAttributeType( FIELD_CODE );


    public static final int LITERAL_CODE = 1;

    public static final XmlAttributeType LITERAL = new XmlAttributeType( LITERAL_CODE );


    private int code = 0;

    private XmlAttributeType( int code )
    {
        this.code = code;
    }

    public static final XmlAttributeType fromCode( int _code )
    {
        switch ( _code )
        {
            case FIELD_CODE:
            return FIELD;


            case LITERAL_CODE:
            return LITERAL;


            default:
            CrystalAssert.ASSERT( false );
            // An unknown code trips the assertion and, if that does not stop execution, yields a
            // fresh unshared instance that keeps the code so it can be saved back.
            return new XmlAttributeType( _code );
        }
    }

    public int getCode()
    {
        return this.code;
    }
}
