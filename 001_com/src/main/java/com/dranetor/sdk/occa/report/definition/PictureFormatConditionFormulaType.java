/*
 * Type-safe constant for the kinds of condition formula a picture format can carry. Only one kind
 * exists: location, with code 0 and text "Location". from_int and from_string return that shared
 * instance, so callers can compare by identity.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public class PictureFormatConditionFormulaType extends ConditionFormulaType
{

    private int value;
    public static final int _location = 0;
    public static final PictureFormatConditionFormulaType location = new PictureFormatConditionFormulaType(0);

    private PictureFormatConditionFormulaType(int i)
    {
        value = 0;
        value = i;
    }

    /**
     * Any code other than 0 throws IndexOutOfBoundsException, whereas from_string throws
     * IllegalArgumentException for unknown text.
     */
    public static final PictureFormatConditionFormulaType from_int(int i)
    {
        switch(i)
        {
        case 0:
            return location;
        }
        throw new IndexOutOfBoundsException();
    }

    public static final PictureFormatConditionFormulaType from_string(String s)
    {
        if(s.equals("Location"))
            return location;
        else
            throw new IllegalArgumentException();
    }

    public String toString()
    {
        switch(value)
        {
        case 0:
            return "Location";
        }
        return null;
    }

    public int value()
    {
        return value;
    }
}
