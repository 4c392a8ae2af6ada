/*
 * Defines a fixed set of nine shared instances that name the border settings a condition formula
 * can drive, each carrying an int code from 0 to 8. The private constructor means only these
 * static instances exist, so callers compare and use them as keys by reference. from_int and
 * from_string turn a stored code or name back into the matching instance. toString and value give
 * the name and code back, so both conversions round-trip.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

public final class BorderConditionFormulaType
        extends ConditionFormulaType
{
    private BorderConditionFormulaType(int value) {
        this.index = 0;
        this.index = value;
    }
    
    /**
     * Code chosen at construction; it drives toString and value and never changes after the
     * constructor sets it.
     */
    private int index = 0;
    
    /**
     * The int codes are the same numbers that from_int and toString switch on, so a new member
     * needs a new code here, a new instance below and a matching case in all three methods.
     */
    static public final int _leftLineStyle      = 0;
    static public final int _rightLineStyle     = 1;
    static public final int _topLineStyle       = 2;
    static public final int _bottomLineStyle    = 3;
    static public final int _hasDropShadow      = 4;
    static public final int _backgroundColor    = 5;
    static public final int _borderColor        = 6;
    static public final int _tightHorizontal    = 7;
    static public final int _tightVertical      = 8;
    
    /**
     * Each instance is built once when the class loads, and from_int and from_string always hand
     * back these same objects, never new ones.
     */
    static public final BorderConditionFormulaType leftLineStyle     = new BorderConditionFormulaType(_leftLineStyle);
    static public final BorderConditionFormulaType rightLineStyle    = new BorderConditionFormulaType(_rightLineStyle);
    static public final BorderConditionFormulaType topLineStyle      = new BorderConditionFormulaType(_topLineStyle);
    static public final BorderConditionFormulaType bottomLineStyle   = new BorderConditionFormulaType(_bottomLineStyle);
    static public final BorderConditionFormulaType hasDropShadow     = new BorderConditionFormulaType(_hasDropShadow);
    static public final BorderConditionFormulaType backgroundColor   = new BorderConditionFormulaType(_backgroundColor);
    static public final BorderConditionFormulaType borderColor       = new BorderConditionFormulaType(_borderColor);
    static public final BorderConditionFormulaType tightHorizontal   = new BorderConditionFormulaType(_tightHorizontal);
    static public final BorderConditionFormulaType tightVertical     = new BorderConditionFormulaType(_tightVertical);
    
    /**
     * Maps a stored code to its shared instance; for example, from_int(5) returns backgroundColor,
     * whose value() is 5 again.
     */
    static public final BorderConditionFormulaType from_int(int value) {
        switch(value) {
            case 0:
                return BorderConditionFormulaType.leftLineStyle;
            case 1:
                return BorderConditionFormulaType.rightLineStyle;
            case 2:
                return BorderConditionFormulaType.topLineStyle;
            case 3:
                return BorderConditionFormulaType.bottomLineStyle;
            case 4:
                return BorderConditionFormulaType.hasDropShadow;
            case 5:
                return BorderConditionFormulaType.backgroundColor;
            case 6:
                return BorderConditionFormulaType.borderColor;
            case 7:
                return BorderConditionFormulaType.tightHorizontal;
            case 8:
                return BorderConditionFormulaType.tightVertical;
        }
        // Any code outside 0 to 8, such as 9 or -1, falls through the switch and ends here.
        throw new IndexOutOfBoundsException();
    }
    
    /**
     * Matching is exact and case-sensitive, so "BackgroundColor" returns backgroundColor but
     * "backgroundcolor" does not; a null argument fails on the first equals call.
     */
    static public final BorderConditionFormulaType from_string(String str) {
        if (str.equals("LeftLineStyle")) {
            return BorderConditionFormulaType.leftLineStyle;
        } 
        else if (str.equals("RightLineStyle")) {
            return BorderConditionFormulaType.rightLineStyle;
        } 
        else if (str.equals("TopLineStyle")) {
            return BorderConditionFormulaType.topLineStyle;
        } 
        else if (str.equals("BottomLineStyle")) {
            return BorderConditionFormulaType.bottomLineStyle;
        } 
        else if (str.equals("HasDropShadow")) {
            return BorderConditionFormulaType.hasDropShadow;
        } 
        else if (str.equals("BackgroundColor")) {
            return BorderConditionFormulaType.backgroundColor;
        } 
        else if (str.equals("BorderColor")) {
            return BorderConditionFormulaType.borderColor;
        } 
        else if (str.equals("TightHorizontal")) {
            return BorderConditionFormulaType.tightHorizontal;
        } 
        else if (str.equals("TightVertical")) {
            return BorderConditionFormulaType.tightVertical;
        }
        // Reached for any text that matches none of the nine names, including an empty string.
        throw new IllegalArgumentException();
    }
    
    /**
     * Returns the same spelling that from_string accepts, so from_string(x.toString()) gives back
     * x. The null start value is never returned, because every instance holds one of the nine
     * handled codes.
     */
    public String toString() {
        String retStr = null;
        switch(index) {
            case 0:
                retStr = "LeftLineStyle";
                break;
            case 1:
                retStr = "RightLineStyle";
                break;
            case 2:
                retStr = "TopLineStyle";
                break;
            case 3:
                retStr = "BottomLineStyle";
                break;
            case 4:
                retStr = "HasDropShadow";
                break;
            case 5:
                retStr = "BackgroundColor";
                break;
            case 6:
                retStr = "BorderColor";
                break;
            case 7:
                retStr = "TightHorizontal";
                break;
            case 8:
                retStr = "TightVertical";
                break;
        }
        return retStr;
    }
    
    /**
     * Gives back the code passed to from_int, so from_int(x.value()) returns x.
     */
    public int value() {
        return index;
    }
}
