package com.jalrolor.sdk.occa.report.data;

/**
 *<p>Specifes the available Options that can be set on Formula Fields.
 */
public final class FormulaFieldOptions 	
{
	/**
	 *Specifies that the Formula Field has a side-effect
	 */
    public static final int        _hasSideEffects                     = 0x1;

	/**
	 *Specifies that the Formula Field Depends on a Recurring Field
	 */
    public static final int        _dependsOnRecurringField            = 0x2;

	/**
	 *Specifies that the Formula Field Depends on a Summary Field
	 */
    public static final int        _dependsOnSummaryField              = 0x4;

	/**
	 *Specifies that the Formula Field Depends on a Running Total Field
	 */
    public static final int        _dependsOnRunningTotalField         = 0x8;

	/**
	 *Specifies that the Formula Field Depends on a Print Order Field
	 */
    public static final int        _dependsOnPrintOrderField           = 0x10;

	/**
	 *Specifies that the Formula Field depends on Date and Time
	 */
    public static final int        _dependentOnDateTime                = 0x20;

	/**
	 *Specifies that the Formula Field depends on String Comparison
	 */
    public static final int        _dependentOnStringComparison        = 0x40;

	/**
	 *Specifies that the Formula Field depends on the Default Attribute
	 */
    public static final int        _dependentOnDefaultAttribute        = 0x80;

	/**
	 *Specifies that the Formula Field depends on the value of the current Field
	 */
    public static final int        _dependentOnCurrentFieldValue       = 0x100;


    /**
     *Specifies that the Formula Field has a side-effect
     */
    public static final FormulaFieldOptions hasSideEffects                    = new FormulaFieldOptions(_hasSideEffects);

    /**
     *Specifies that the Formula Field Depends on a Recurring Field
     */
    public static final FormulaFieldOptions dependsOnRecurringField           = new FormulaFieldOptions(_dependsOnRecurringField);

    /**
     *Specifies that the Formula Field Depends on a Summary Field
     */
    public static final FormulaFieldOptions dependsOnSummaryField             = new FormulaFieldOptions(_dependsOnSummaryField);

    /**
     *Specifies that the Formula Field Depends on a Running Total Field
     */
    public static final FormulaFieldOptions dependsOnRunningTotalField        = new FormulaFieldOptions(_dependsOnRunningTotalField);

    /**
     *Specifies that the Formula Field Depends on a Print Order Field
     */
    public static final FormulaFieldOptions dependsOnPrintOrderField          = new FormulaFieldOptions(_dependsOnPrintOrderField);

    /**
     *Specifies that the Formula Field depends on Date and Time
     */
    public static final FormulaFieldOptions dependentOnDateTime               = new FormulaFieldOptions(_dependentOnDateTime);

    /**
     *Specifies that the Formula Field depends on String Comparison
     */
    public static final FormulaFieldOptions dependentOnStringComparison       = new FormulaFieldOptions(_dependentOnStringComparison);

    /**
     *Specifies that the Formula Field depends on the Default Attribute
     */
    public static final FormulaFieldOptions dependentOnDefaultAttribute       = new FormulaFieldOptions(_dependentOnDefaultAttribute);

    /**
     *Specifies that the Formula Field depends on the value of the current Field
     */
    public static final FormulaFieldOptions dependentOnCurrentFieldValue      = new FormulaFieldOptions(_dependentOnCurrentFieldValue);

    /**
     * Holds one flag for each predefined instance. The public constructor also accepts any
     * combination of bits, but toString() cannot name a combination.
     */
    private int flags = 0;

    public FormulaFieldOptions( int flags )
    {
        this.flags = flags;
    }

    /**
     * Names must match exactly, including case. An unknown name throws IndexOutOfBoundsException
     * and a null name throws NullPointerException. A known name returns the shared constant, not a
     * new instance.
     */
    public static final FormulaFieldOptions from_String( String str )
    {
        if ( str.equals("HasSideEffects") )
            return hasSideEffects;
        else if ( str.equals("DependsOnRecurringField") )
            return dependsOnRecurringField;
        else if ( str.equals("DependsOnSummaryField") )
            return dependsOnSummaryField;
        else if ( str.equals("DependsOnRunningTotalField") )
            return dependsOnRunningTotalField;
        else if ( str.equals("DependsOnPrintOrderField") )
            return dependsOnPrintOrderField;
        else if ( str.equals("DependentOnDateTime") )
            return dependentOnDateTime;
        else if ( str.equals("DependentOnStringComparison") )
            return dependentOnStringComparison;
        else if ( str.equals("DependentOnDefaultAttribute") )
            return dependentOnDefaultAttribute;
        else if ( str.equals("DependentOnCurrentFieldValue") )
            return dependentOnCurrentFieldValue;
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * Turns a bit set into a comma-separated list of names, highest flag first, and 0 gives an
     * empty string. The value is used up by subtraction, so it must be a sum of distinct flags no
     * higher than 0x1FF. Example: 0x21 gives "DependentOnDateTime,HasSideEffects".
     */
    public static final String parseOptions(long eBitFlags)
    {
        String str = "";
        String sep = ",";

        // Walk the flags from the highest down to the lowest
        long flag = 0x100;

        do
        {
            // A flag is taken whenever it still fits in what remains, and the remainder carries on
            // to the lower flags.
            long result = eBitFlags - flag;

            if(  result  >= 0 )
            {
                eBitFlags = result;
                // The separator goes only between names, never in front of the first one.
                if( str.length() == 0 )
                {
                    str = toString(( int ) flag);
                }
                else
                    str +=sep + toString(( int ) flag);
            }
            flag >>= 1;
        }while(flag >= 1);

        return(str);
    }

    /**
     * Inverse of parseOptions(long): splits on commas, trims each name and sums their values.
     * Unknown or empty names add 0, and a name listed twice is added twice, so
     * "HasSideEffects,HasSideEffects" gives 2. Example: "DependentOnDateTime, HasSideEffects"
     * gives 0x20 + 0x1 = 33.
     */
    public static final int parseOptions(String str)
    {
        int nTotal = 0;
        int nStart = 0;
        int len = str.length();
        char sep = ',';
        int sepPos = 0;
        String sub;

        // The body runs at least once, so an empty string yields a single empty name and a total
        // of 0.
        do
        {
            sepPos = str.indexOf(sep, nStart);
            // With no further comma, the rest of the string is the last name.
            if( sepPos < 0  )
            {
                sepPos = len;
            }

            sub = str.substring(nStart, sepPos);
            sub = sub.trim();
            nTotal +=toInt(sub);

            nStart = sepPos+1;

        }while(nStart < len );

        return nTotal;
    }

    /**
     * Unlike from_String, an unrecognized name returns 0 instead of throwing.
     */
    public static final int toInt(String str)
    {
        if ( str.equals("HasSideEffects") )
            return _hasSideEffects;
        else if ( str.equals("DependsOnRecurringField") )
            return _dependsOnRecurringField;
        else if ( str.equals("DependsOnSummaryField") )
            return _dependsOnSummaryField;
        else if ( str.equals("DependsOnRunningTotalField") )
            return _dependsOnRunningTotalField;
        else if ( str.equals("DependsOnPrintOrderField") )
            return _dependsOnPrintOrderField;
        else if ( str.equals("DependentOnDateTime") )
            return _dependentOnDateTime;
        else if ( str.equals("DependentOnStringComparison") )
            return _dependentOnStringComparison;
        else if ( str.equals("DependentOnDefaultAttribute") )
            return _dependentOnDefaultAttribute;
        else if ( str.equals("DependentOnCurrentFieldValue") )
            return _dependentOnCurrentFieldValue;
        else
            return 0;
    }

    /**
     * Only a single flag has a name, so a combined or zero value returns null.
     */
    public String toString()
    {
        switch( flags )
        {
        case    _hasSideEffects:
            return "HasSideEffects";
        case    _dependsOnRecurringField:
            return "DependsOnRecurringField";
        case    _dependsOnSummaryField:
            return "DependsOnSummaryField";
        case    _dependsOnRunningTotalField:
            return "DependsOnRunningTotalField";
        case    _dependsOnPrintOrderField:
            return "DependsOnPrintOrderField";
        case    _dependentOnDateTime:
            return "DependentOnDateTime";
        case    _dependentOnStringComparison:
            return "DependentOnStringComparison";
        case    _dependentOnDefaultAttribute:
            return "DependentOnDefaultAttribute";
        case    _dependentOnCurrentFieldValue:
            return "DependentOnCurrentFieldValue";
        }
        return null;
    }

    /**
     * Same mapping for a raw value. parseOptions(long) calls it once for each single flag it
     * finds.
     */
    public static final String toString( int flags )
    {
        switch( flags )
        {
        case    _hasSideEffects:
            return "HasSideEffects";
        case    _dependsOnRecurringField:
            return "DependsOnRecurringField";
        case    _dependsOnSummaryField:
            return "DependsOnSummaryField";
        case    _dependsOnRunningTotalField:
            return "DependsOnRunningTotalField";
        case    _dependsOnPrintOrderField:
            return "DependsOnPrintOrderField";
        case    _dependentOnDateTime:
            return "DependentOnDateTime";
        case    _dependentOnStringComparison:
            return "DependentOnStringComparison";
        case    _dependentOnDefaultAttribute:
            return "DependentOnDefaultAttribute";
        case    _dependentOnCurrentFieldValue:
            return "DependentOnCurrentFieldValue";
        }
        return null;
    }

    public int value()
    {
        return flags;
    }
}
