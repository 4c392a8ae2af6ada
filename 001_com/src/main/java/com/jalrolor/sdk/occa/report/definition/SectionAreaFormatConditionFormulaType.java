/*
 * Maps each kind of section-area condition formula to a fixed int code and a string name, using a
 * closed set of eleven shared instances. from_int turns an int into an instance, from_string turns
 * a name into an instance, value turns an instance into its int, and toString turns it into its
 * name. Because of this, the int constants, the instances and the strings in from_string and
 * toString must stay in step. SectionAreaFormatConditionFormulas uses from_string when reading an
 * ID element and passes these instances to its map's get, put and removeEntry.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

public final class SectionAreaFormatConditionFormulaType extends ConditionFormulaType
{

    /**
     * Int code for this instance, fixed at construction to a number from 0 through 10; value()
     * returns it and toString switches on it.
     */
    private int caseValue;
    /**
     * Int codes usable in switch statements; each equals the argument given to the instance of the
     * matching name below, e.g. _backgroundColor and backgroundColor both use 8.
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
    public static final int _cssClass = 10;
    /**
     * The constructor is private, so these are the only instances. from_int and from_string return
     * these same objects rather than new ones, which lets callers compare results with ==.
     */
    public static final SectionAreaFormatConditionFormulaType enableSuppress = new SectionAreaFormatConditionFormulaType(0);
    public static final SectionAreaFormatConditionFormulaType enablePrintAtBottomOfPage = new SectionAreaFormatConditionFormulaType(1);
    public static final SectionAreaFormatConditionFormulaType enableNewPageAfter = new SectionAreaFormatConditionFormulaType(2);
    public static final SectionAreaFormatConditionFormulaType enableNewPageBefore = new SectionAreaFormatConditionFormulaType(3);
    public static final SectionAreaFormatConditionFormulaType enableKeepTogether = new SectionAreaFormatConditionFormulaType(4);
    public static final SectionAreaFormatConditionFormulaType enableSuppressIfBlank = new SectionAreaFormatConditionFormulaType(5);
    public static final SectionAreaFormatConditionFormulaType enableResetPageNumberAfter = new SectionAreaFormatConditionFormulaType(6);
    public static final SectionAreaFormatConditionFormulaType enableUnderlaySection = new SectionAreaFormatConditionFormulaType(7);
    public static final SectionAreaFormatConditionFormulaType backgroundColor = new SectionAreaFormatConditionFormulaType(8);
    public static final SectionAreaFormatConditionFormulaType enableHideForDrillDown = new SectionAreaFormatConditionFormulaType(9);
    public static final SectionAreaFormatConditionFormulaType cssClass = new SectionAreaFormatConditionFormulaType(10);

    private SectionAreaFormatConditionFormulaType(int caseValue)
    {
        this.caseValue = 0;
        this.caseValue = caseValue;
    }

    /**
     * Returns the shared instance for an int code, e.g. 8 gives backgroundColor; any value outside
     * 0 to 10, such as -1 or 11, throws IndexOutOfBoundsException.
     */
    public static final SectionAreaFormatConditionFormulaType from_int(int value)
    {
        switch (value)
        {
        case 0:
            return enableSuppress;

        case 1:
            return enablePrintAtBottomOfPage;

        case 2:
            return enableNewPageAfter;

        case 3:
            return enableNewPageBefore;

        case 4:
            return enableKeepTogether;

        case 5:
            return enableSuppressIfBlank;

        case 6:
            return enableResetPageNumberAfter;

        case 7:
            return enableUnderlaySection;

        case 8:
            return backgroundColor;

        case 9:
            return enableHideForDrillDown;

        case 10:
            return cssClass;

        default:
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matches the exact, case-sensitive names that toString produces, so from_string(x.toString())
     * returns x. An unmatched name such as "enableSuppress" throws IllegalArgumentException, and a
     * null value throws NullPointerException from the equals call.
     */
    public static final SectionAreaFormatConditionFormulaType from_string(String value)
    {
        if(value.equals("EnableSuppress"))
            return enableSuppress;
        if(value.equals("EnablePrintAtBottomOfPage"))
            return enablePrintAtBottomOfPage;
        if(value.equals("EnableNewPageAfter"))
            return enableNewPageAfter;
        if(value.equals("EnableNewPageBefore"))
            return enableNewPageBefore;
        if(value.equals("EnableKeepTogether"))
            return enableKeepTogether;
        if(value.equals("EnableSuppressIfBlank"))
            return enableSuppressIfBlank;
        if(value.equals("EnableResetPageNumberAfter"))
            return enableResetPageNumberAfter;
        if(value.equals("EnableUnderlaySection"))
            return enableUnderlaySection;
        if(value.equals("BackgroundColor"))
            return backgroundColor;
        if(value.equals("EnableHideForDrillDown"))
            return enableHideForDrillDown;
        if(value.equals("CssClass"))
            return cssClass;
        else
            throw new IllegalArgumentException();
    }

    /**
     * Gives the same name that from_string accepts for this code, e.g. code 10 yields "CssClass"
     * and code 0 yields "EnableSuppress".
     */
    public String toString()
    {
        switch (caseValue)
        {
        case 0:
            return "EnableSuppress";

        case 1:
            return "EnablePrintAtBottomOfPage";

        case 2:
            return "EnableNewPageAfter";

        case 3:
            return "EnableNewPageBefore";

        case 4:
            return "EnableKeepTogether";

        case 5:
            return "EnableSuppressIfBlank";

        case 6:
            return "EnableResetPageNumberAfter";

        case 7:
            return "EnableUnderlaySection";

        case 8:
            return "BackgroundColor";

        case 9:
            return "EnableHideForDrillDown";

        case 10:
            return "CssClass";
        }
        return null;
    }

    public int value()
    {
        return caseValue;
    }
}
