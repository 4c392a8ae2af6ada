/*
 * Wraps the three formula style codes 0, 1 and 2 in shared instances. fromInt returns the static
 * instance for a known code, value() gives the code back, and toString turns it into a printable
 * name.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Formatting style for formulas.
 */
public class FormatValueStyle
{
    public final static int genericStyle = 0;
    public final static int crystalStyle = 1;
    public final static int basicStyle = 2;
    public final static FormatValueStyle genericStyleValue = new FormatValueStyle(genericStyle);
    public final static FormatValueStyle crystalStyleValue = new FormatValueStyle(crystalStyle);
    public final static FormatValueStyle basicStyleValue = new FormatValueStyle(basicStyle);

    private final int value;
    
    private FormatValueStyle(int value)
    {
        this.value = value;
    }

    public static FormatValueStyle fromInt(int style)
    {
        switch (style)
        {
            case genericStyle:
                return genericStyleValue;
            case crystalStyle:
                return crystalStyleValue;
            case basicStyle:
                return basicStyleValue;
        }
        // For any other code, if the assertion call returns, a new instance with the raw code is
        // returned; its toString then yields "?".
        CrystalAssert.assertTrue(false);
        return new FormatValueStyle(style);
    }

    /**
     * Get the integer representation of this enumerated type.
     */
    public final int value()
    {
        return value;
    }
    
    /**
     * @return the printable representation of this enumerated type.
     */
    @Override
    public String toString()
    {
        // Printed names differ from the constant names: fromInt(1).toString() gives
        // "crystalSyntaxStyle", not "crystalStyle"; unmatched codes keep this "?" default.
        String retVal = "?";
        switch(value)
        {
        case genericStyle:
            retVal = "genericFormulaStyle";
            break;
            
        case crystalStyle:
            retVal = "crystalSyntaxStyle";
            break;
                
        case basicStyle:
            retVal = "basicSyntaxStyle";
            break;
        }
        return retVal;
    }

}
