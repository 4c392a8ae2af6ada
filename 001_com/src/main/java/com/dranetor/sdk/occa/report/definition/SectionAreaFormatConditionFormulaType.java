/*
 * Defines a fixed set of section-area condition formula types as singleton constants, each
 * carrying an integer code and a name. from_int and from_string map codes and names back to those
 * same shared instances, and toString gives exactly the name that from_string accepts, so a type
 * survives a round trip through either form. Because the constructor is private, only the eleven
 * constants declared here can exist.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public final class SectionAreaFormatConditionFormulaType extends ConditionFormulaType {
    
    /**
     * The integer code is fixed at construction; value() exposes it, and toString switches on it.
     */
    private int code = 0;
    
    /**
     * Private so that callers can only use the constants below; since from_int and from_string
     * return those same objects, references to one type are identical.
     */
    private SectionAreaFormatConditionFormulaType(int newCode) {
        code = newCode;
    }
    
    /**
     * Codes run from 0 through 9 and then jump to 13, so 10, 11 and 12 belong to no constant.
     */
    public static final int _enableSuppress = 0;
    public static final int _enablePrintAtBottomOfPage = 1;
    public static final int _enableNewPageAfter = 2;
    public static final int _enableNewPageBefore = 3;
    public static final int _enableKeepTogether = 4;
    public static final int _enableSuppressIfBlank = 5;
    public static final int _enableResetPageNumberAfter = 6;
    public static final int _enableUnderlaySection = 7;
    public static final int _backgroundColor = 8;
    public static final int _enableHideForDrillDown = 9;
    public static final int _cssClass = 13;
    /**
     * Each constant is built from the matching code above. A new type needs a code, a constant and
     * a case in from_int, from_string and toString, or it will fail to convert in one direction.
     */
    public static final SectionAreaFormatConditionFormulaType enableSuppress = new SectionAreaFormatConditionFormulaType(_enableSuppress);
    public static final SectionAreaFormatConditionFormulaType enablePrintAtBottomOfPage = new SectionAreaFormatConditionFormulaType(_enablePrintAtBottomOfPage);
    public static final SectionAreaFormatConditionFormulaType enableNewPageAfter = new SectionAreaFormatConditionFormulaType(_enableNewPageAfter);
    public static final SectionAreaFormatConditionFormulaType enableNewPageBefore = new SectionAreaFormatConditionFormulaType(_enableNewPageBefore);
    public static final SectionAreaFormatConditionFormulaType enableKeepTogether = new SectionAreaFormatConditionFormulaType(_enableKeepTogether);
    public static final SectionAreaFormatConditionFormulaType enableSuppressIfBlank = new SectionAreaFormatConditionFormulaType(_enableSuppressIfBlank);
    public static final SectionAreaFormatConditionFormulaType enableResetPageNumberAfter = new SectionAreaFormatConditionFormulaType(
            _enableResetPageNumberAfter);
    public static final SectionAreaFormatConditionFormulaType enableUnderlaySection = new SectionAreaFormatConditionFormulaType(_enableUnderlaySection);
    public static final SectionAreaFormatConditionFormulaType backgroundColor = new SectionAreaFormatConditionFormulaType(_backgroundColor);
    public static final SectionAreaFormatConditionFormulaType enableHideForDrillDown = new SectionAreaFormatConditionFormulaType(
            _enableHideForDrillDown);
    public static final SectionAreaFormatConditionFormulaType cssClass = new SectionAreaFormatConditionFormulaType(_cssClass);

    /**
     * Maps a code to its shared constant. Example: from_int(8) returns backgroundColor, while
     * from_int(10) reaches the default and throws IndexOutOfBoundsException.
     */
    public static final SectionAreaFormatConditionFormulaType from_int(int from) {
        switch (from) {
            case _enableSuppress:
                return enableSuppress;
            case _enablePrintAtBottomOfPage:
                return enablePrintAtBottomOfPage;
            case _enableNewPageAfter:
                return enableNewPageAfter;
            case _enableNewPageBefore:
                return enableNewPageBefore;
            case _enableKeepTogether:
                return enableKeepTogether;
            case _enableSuppressIfBlank:
                return enableSuppressIfBlank;
            case _enableResetPageNumberAfter:
                return enableResetPageNumberAfter;
            case _enableUnderlaySection:
                return enableUnderlaySection;
            case _backgroundColor:
                return backgroundColor;
            case _enableHideForDrillDown:
                return enableHideForDrillDown;
            case _cssClass:
                return cssClass;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Matching is exact and case-sensitive: "EnableSuppress" returns enableSuppress, while
     * "enableSuppress" throws IllegalArgumentException, and a null name throws
     * NullPointerException at the first equals. SectionAreaFormatConditionFormulas reads its ID
     * element through this method.
     */
    public static final SectionAreaFormatConditionFormulaType from_string(String name) {
    	if (name.equals("EnableSuppress")) return enableSuppress;
    	else if (name.equals("EnablePrintAtBottomOfPage")) return enablePrintAtBottomOfPage;
    	else if (name.equals("EnableNewPageAfter")) return enableNewPageAfter;
    	else if (name.equals("EnableNewPageBefore")) return enableNewPageBefore;
    	else if (name.equals("EnableKeepTogether")) return enableKeepTogether;
    	else if (name.equals("EnableSuppressIfBlank")) return enableSuppressIfBlank;
    	else if (name.equals("EnableResetPageNumberAfter")) return enableResetPageNumberAfter;
    	else if (name.equals("EnableUnderlaySection")) return enableUnderlaySection;
    	else if (name.equals("BackgroundColor")) return backgroundColor;
    	else if (name.equals("EnableHideForDrillDown")) return enableHideForDrillDown;
    	else if (name.equals("CssClass")) return cssClass;
    	else throw new IllegalArgumentException();
    }
    
    /**
     * Returns the same strings that from_string accepts, so the two invert each other; the null
     * default is unreachable because the private constructor is only called with the listed codes.
     */
    public String toString() {
        switch (code) {
            case _enableSuppress:
                return "EnableSuppress";
            case _enablePrintAtBottomOfPage:
                return "EnablePrintAtBottomOfPage";
            case _enableNewPageAfter:
                return "EnableNewPageAfter";
            case _enableNewPageBefore:
                return "EnableNewPageBefore";
            case _enableKeepTogether:
                return "EnableKeepTogether";
            case _enableSuppressIfBlank:
                return "EnableSuppressIfBlank";
            case _enableResetPageNumberAfter:
                return "EnableResetPageNumberAfter";
            case _enableUnderlaySection:
                return "EnableUnderlaySection";
            case _backgroundColor:
                return "BackgroundColor";
            case _enableHideForDrillDown:
                return "EnableHideForDrillDown";
            case _cssClass:
                return "CssClass";
            default:
                return null;
        }
    }
    
    /**
     * Returns the raw code, for example 13 for cssClass, which from_int turns back into the same
     * constant.
     */
    public int value() {
        return code;
    }
}
