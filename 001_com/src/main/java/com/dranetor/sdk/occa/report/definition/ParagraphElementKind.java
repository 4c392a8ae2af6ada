/*
 * Defines four paragraph element kinds as shared constants, each keyed by an int code. Lookups
 * convert from those codes and from the names used in XML, and toString converts back to the
 * names. The constructor is private and every lookup returns one of the four constants, so kinds
 * can be compared by identity or by value().
 */
package com.dranetor.sdk.occa.report.definition;

final public class ParagraphElementKind
{
    static public final int _invalid = 0;
    static public final int _field = 1;
    static public final int _text = 2;
    static public final int _tab = 3;

    static public final ParagraphElementKind invalid = new ParagraphElementKind(_invalid);
    static public final ParagraphElementKind field = new ParagraphElementKind(_field);
    static public final ParagraphElementKind text = new ParagraphElementKind(_text);
    static public final ParagraphElementKind tab = new ParagraphElementKind(_tab);

    private int value = _invalid;

    private  ParagraphElementKind(int value)
    {
        this.value = value;
    }

    /**
     * An unknown code throws IndexOutOfBoundsException instead of returning null; for example,
     * from_int(2) returns text and from_int(4) throws.
     */
    static public final ParagraphElementKind from_int(int value)
    {
        switch(value)
        {
        	case _invalid:return invalid;
        	case _field:return field;
        	case _text:return text;
        	case _tab:return tab;
    		default:
    			throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive, so "text" throws IndexOutOfBoundsException; a null
     * argument throws NullPointerException from equals.
     */
    static public final ParagraphElementKind from_string(String sValue)
    {
        if(sValue.equals("Invalid"))
        {
        	return invalid;
        }
        if(sValue.equals("Field"))
        {
        	return field;
        }
        if(sValue.equals("Text"))
        {
        	return text;
        }
        if(sValue.equals("Tab"))
        {
        	return tab;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Returns the same names that from_string accepts, so each constant survives a round trip
     * through toString and from_string.
     */
    public String toString()
    {
        switch(value)
        {
        	case _invalid:return "Invalid";
        	case _field:return "Field";
        	case _text:return "Text";
        	case _tab:return "Tab";
        	default: return null;
        }
    }

    public int value()
    {
        return value;
    }
}
