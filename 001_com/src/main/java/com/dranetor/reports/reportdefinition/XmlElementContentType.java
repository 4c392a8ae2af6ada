/*
 * Type-safe constant set for element content kinds, with four shared instances for codes 0 to 3
 * that fromCode maps stored codes onto and getCode maps back.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class XmlElementContentType
{
    public static final int EMPTY_CODE = 0;

    public static final XmlElementContentType EMPTY = new XmlElementContentType( EMPTY_CODE );

    public static final int ELEMENT_ONLY_CODE = 1;

    public static final XmlElementContentType ELEMENT_ONLY = new XmlElementContentType( ELEMENT_ONLY_CODE );

    public static final int TEXT_ONLY_CODE = 2;

    public static final XmlElementContentType TEXT_ONLY = new XmlElementContentType( TEXT_ONLY_CODE );


    public static final int MIXED_CODE = 3;

    public static final XmlElementContentType MIXED = new XmlElementContentType( MIXED_CODE );


    /**
     * Holds the stored code; fromCode and getCode round-trip it, so code 2 maps to TEXT_ONLY and
     * back to 2.
     */
    private int code = 0;

    private XmlElementContentType( int code )
    {
        this.code = code;
    }

    public static final XmlElementContentType fromCode( int _code )
    {
        switch ( _code )
        {
            case EMPTY_CODE:
            return EMPTY;
            
            case ELEMENT_ONLY_CODE:
            return ELEMENT_ONLY;
            
            case TEXT_ONLY_CODE:
            return TEXT_ONLY;


            case MIXED_CODE:
            return MIXED;


            default:
            CrystalAssert.ASSERT( false );
            // An out-of-range code asserts and, if execution continues, gets a fresh instance
            // carrying that code so it survives a save.
            return new XmlElementContentType( _code );
        }
    }

    public int getCode()
    {
        return this.code;
    }
}
