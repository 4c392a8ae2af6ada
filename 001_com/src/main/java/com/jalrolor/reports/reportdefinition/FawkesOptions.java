package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Locale;

/**
 * This class exposes a collection of "kinds".
 * Each method accepts a "kind" and does something. The method "getLogicalFont"
 * creates and returns a LogicalFont object depending on the kind passed.
 */

public final class FawkesOptions 
{
    /**
     * Kinds accepted by getLogicalFont.
     */
    static public final int KIND_ZERO = 0;
    static public final int KIND_ONE = 1;
    static public final int KIND_TWO = 2;
    static public final int KIND_THREE = 3;
    static public final int KIND_FOUR = 4;
    static public final int KIND_FIVE = 5;      // Times New Roman
    
    static public final int KIND_SIX = 6;       // Verdana, bold
	
	
    /**
     * @return LogicalFont for given kind, or null for an unknown kind
     */
    static public LogicalFont getLogicalFont(FontManager fontManager, Locale locale, int kind)
    {
        switch (kind)
        {
        	case KIND_ZERO:
        	case KIND_ONE:
        	case KIND_TWO:
        	case KIND_THREE:
        	case KIND_FOUR: 
        	case KIND_FIVE:
            {
            	return fontManager.createLogicalFont("Times New Roman", LogicalFont.Family.ANY, LogicalFont.Pitch.DEFAULT, 200, false, false, false,400);
            }

	       	case KIND_SIX: return fontManager.createLogicalFont("Verdana", LogicalFont.Family.ANY, LogicalFont.Pitch.DEFAULT, 200, false, false, false, 700);
            
        	default:
        	{
        		// Any other kind fails the assertion and, if execution continues, returns null.
        		CrystalAssert.assertTrue(false); 
        	}
        }
        return null;
    }
}
