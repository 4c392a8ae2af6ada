package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.LogicalFont;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;
import java.util.Locale;

/**
 * Default fonts and colour by style.
 */
public final class FawkesOptions 
{
    /**
     * The serif font is mapped to Times New Roman 
     */
    public static final int SERIF_FONT_0 = 0;
    /**
     * The serif font is mapped to Times New Roman 
     */    
    public static final int SERIF_FONT_1 = 1;
    /**
     * The serif font is mapped to Times New Roman 
     */    
    public static final int SERIF_FONT_2 = 2;
    /**
     * The serif font is mapped to Times New Roman 
     */    
    public static final int SERIF_FONT_3 = 3;
    /**
     * The serif font is mapped to Times New Roman 
     */    
    public static final int SERIF_FONT_4 = 4;
    /**
     * The serif font is mapped to Times New Roman 
     */    
    public static final int SERIF_FONT_5 = 5;
    /**
     * The sans serif font is mapped to Verdana.  
     */    
    public static final int SANS_FONT_6 = 6;

    /**
     * Returns the font for the given style.
     * @return the font, or null for an unknown style.
     */
    public static LogicalFont getFontForStyle(FontManager fontManager, Locale locale, int style)
    {
        
        // Styles 0 to 5 all give the same Times New Roman font. Style 6 gives Verdana. The two
        // differ only in face name and in the last argument, 400 for Times New Roman and 700 for
        // Verdana.
        switch (style)
        {
            case SERIF_FONT_0:
            case SERIF_FONT_1:
            case SERIF_FONT_2:
            case SERIF_FONT_3:
            case SERIF_FONT_4:
            case SERIF_FONT_5:
                return fontManager.getLogicalFont("Times New Roman",
                                                    LogicalFont.Family.ROMAN,
                                                    LogicalFont.Pitch.DEFAULT,
                                                    200,
                                                    false,
                                                    false,
                                                    false,
                                                    400);     
            case SANS_FONT_6:
                // Verdana is requested with Family.ROMAN, the same family as the serif faces.
                return fontManager.getLogicalFont("Verdana",
                                                    LogicalFont.Family.ROMAN,
                                                    LogicalFont.Pitch.DEFAULT,
                                                    200,
                                                    false,
                                                    false,
                                                    false,
                                                    700);
            // Any other style triggers CrystalAssert.ASSERT(false) and then returns null, so
            // callers must allow for a null font.
            default:
                CrystalAssert.ASSERT(false);
                return null;
        }
    }
    
    /**
     * The default color is black.
     * @return the default color.
     */ 
    
    public static Color getDefaultColor()
    {
        // The colour is always black, whatever the style.
        return Color.BLACK;
    }
}
