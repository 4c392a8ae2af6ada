/*
 * Fixed set of two condition-formula kinds for a string field format, each carrying an int code
 * and a name. from_int and from_string map codes and XML names to the shared instances, and
 * toString maps back. The constructor is private, so textFormat and readingOrder are the only
 * instances and can be compared by identity.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

public final class StringFieldFormatConditionFormulaType extends ConditionFormulaType
{
    public static final int _textFormat = 0;
    public static final int _readingOrder = 1;

    public static final StringFieldFormatConditionFormulaType textFormat = new StringFieldFormatConditionFormulaType(_textFormat);
    public static final StringFieldFormatConditionFormulaType readingOrder  = new StringFieldFormatConditionFormulaType(_readingOrder);

    private int code = _textFormat;

    private StringFieldFormatConditionFormulaType(int code)
    {
        this.code = code;  
    }
        
    /**
     * Maps 0 to textFormat and 1 to readingOrder; any other code throws IndexOutOfBoundsException.
     */
    public final static StringFieldFormatConditionFormulaType from_int(int value)
    {
        switch (value)
        {
            case _textFormat: return textFormat;
            case _readingOrder: return readingOrder;
            default: throw new IndexOutOfBoundsException();                
        }
    } 
	  
    public final static StringFieldFormatConditionFormulaType from_string(String value)
    {
        // Matches, case-sensitively, exactly the names toString returns, so
        // from_string(t.toString()) gives back t. Other text throws IllegalArgumentException, and
        // a null value throws NullPointerException at the equals call.
        if(value.equals("TextFormat"))
        {
            return textFormat; 
        }
        else if(value.equals("ReadingOrder"))
        {
            return readingOrder; 
        }
        else
        {
            throw new IllegalArgumentException(); 
        }
    }
	 
    @Override
    public String toString()
    {      
        switch (code)
        {
            case _textFormat     : return "TextFormat";
            case _readingOrder     : return "ReadingOrder";
            default                : return null;
        }
    }
    
    public int value()
    {
        return code;
    }
}
