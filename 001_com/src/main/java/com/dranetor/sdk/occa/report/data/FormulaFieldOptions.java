package com.dranetor.sdk.occa.report.data;

/**
 * This class implements the FormulaFieldOptions enumeration.
 *
 * The values are powers of 2 and are ORed together:
 *          HasSideEffects               	// 00000001b
 *          DependsOnRecurringField     	// 00000010b
 *          DependsOnSummaryField        	// 00000100b
 *          DependsOnRunningTotalField    	// 00001000b
 *          DependsOnPrintOrderField     	// 00010000b
 *
 * @see IFormulaField#getOptions()
 */
public final class FormulaFieldOptions
{

	/**
	 * The Javadoc lists five flags, but the constants below define nine bits, from 1 up to 256.
	 */
	private int code = 0;

    public static final int _hasSideEffects=1;
	public static final int _dependsOnRecurringField=2;
	public static final int _dependsOnSummaryField=4;
	public static final int _dependsOnRunningTotalField=8;
	public static final int _dependsOnPrintOrderField=16;
	public static final int _dependentOnDateTime=32;
	public static final int _dependentOnStringComparison=64;
	public static final int _dependentOnDefaultAttribute=128;
	public static final int _dependentOnCurrentFieldValue=256;


	public final static FormulaFieldOptions hasSideEffects            = new FormulaFieldOptions(_hasSideEffects);
	public final static FormulaFieldOptions dependsOnRecurringField   = new FormulaFieldOptions(_dependsOnRecurringField);
	public final static FormulaFieldOptions dependsOnSummaryField     = new FormulaFieldOptions(_dependsOnSummaryField);
	public final static FormulaFieldOptions dependsOnRunningTotalField= new FormulaFieldOptions(_dependsOnRunningTotalField);
	public final static FormulaFieldOptions dependsOnPrintOrderField  = new FormulaFieldOptions(_dependsOnPrintOrderField);
	public final static FormulaFieldOptions dependentOnDateTime	   = new FormulaFieldOptions(_dependentOnDateTime);
	public final static FormulaFieldOptions dependentOnStringComparison  = new FormulaFieldOptions(_dependentOnStringComparison);
	public final static FormulaFieldOptions dependentOnDefaultAttribute  = new FormulaFieldOptions(_dependentOnDefaultAttribute);
	public final static FormulaFieldOptions dependentOnCurrentFieldValue = new FormulaFieldOptions(_dependentOnCurrentFieldValue);

    /**
     * Create the enumeration object, using the given code.
     *
     * @param code the code to use.
     */
	public FormulaFieldOptions(int code)
    {
		this.code = code;
    }

	/**
     * Convert a string representation of the enumeration to a FormulaFieldOptions object.
     *
     * @param str
     *            the string representation.
     *
     * @return the corresponding FormulaFieldOptions
     *
     * @exception IndexOutOfBoundsException
     *                if str is not a legal FormulaFieldOptions name.
     */
	public final static FormulaFieldOptions from_String(String str)
    {
		if (str.equals("HasSideEffects"))
        {
            return hasSideEffects;
        }
		if (str.equals("DependsOnRecurringField"))
        {
			return dependsOnRecurringField;
        }
		if (str.equals("DependsOnSummaryField"))
        {
			return dependsOnSummaryField;
        }
		if (str.equals("DependsOnRunningTotalField"))
        {
			return dependsOnRunningTotalField;
        }
		if (str.equals("DependsOnPrintOrderField"))
        {
			return dependsOnPrintOrderField;
        }
		if (str.equals("DependentOnDateTime"))
        {
			return dependentOnDateTime;
        }
		if (str.equals("DependentOnStringComparison"))
        {
			return dependentOnStringComparison;
        }
		if (str.equals("DependentOnDefaultAttribute"))
        {
			return dependentOnDefaultAttribute;
        }
		if (str.equals("DependentOnCurrentFieldValue"))
        {
			return dependentOnCurrentFieldValue;
        }

		throw new IndexOutOfBoundsException();
    }

	/**
	 * Get the string value for the given long value.
	 * This checks each option, from the highest value down,
	 * to see if the given value includes that option's value.
	 * If so, then we add that option's name to the string.
	 *
	 * @param val the long value of the options
	 * @return String the comma delimited string representation.
	 */
	public final static String parseOptions(long val)
	{
		String result = "";
		String delim = ",";
		// It starts at 256, the highest defined bit, and halves down to 1, covering all nine
		// flags.
		int bitPosition = 256;

		do
        {
            // Subtracting works like a bit test only because each higher bit has already been
            // removed, for example 264 becomes 256 and then 8. Bits above 256 are never removed,
            // so any value of 512 or more matches every bit.
            long diff = val - bitPosition;
            if (diff >= 0)
            {
            	val = diff;
            	// No leading comma is written; a value of 0 gives an empty string.
            	if (result.length() == 0)
				{
            		result = FormulaFieldOptions.toString(bitPosition);
				}
				else
				{
					result += (delim + FormulaFieldOptions.toString(bitPosition));
				}
            }
            bitPosition = bitPosition / 2;
        }
        while (bitPosition >= 1);
		return result;
	}

	/**
	 * translate the options from an xml string to an int
	 * @param optionsString a comma delimited string of all the options to use
	 * @return the sum of the values of the named options
	 */
  public final static int  parseOptions(String optionsString)
  {
   	  int options = 0;
      int delim = ',';
      int base = 0;
      int nextpos = 0;
      // An empty string skips the loop and gives 0; a null string throws NullPointerException.
      int length = optionsString.length();
      while (base < length)
      {
          nextpos = optionsString.indexOf(delim,base);
          if (nextpos < 0)
          {
              nextpos = length;
          }
          // Flags are summed, not ORed, so a name listed twice is counted twice; for example
          // "HasSideEffects,HasSideEffects" gives 2, which reads as DependsOnRecurringField.
          options += FormulaFieldOptions.toInt(optionsString.substring(base,nextpos).trim());
          // After a trailing comma, base goes past the end and the loop stops; an empty piece
          // between commas trims to "" and adds 0.
          base = nextpos + 1;
      }
      return options;
  }


	/**
	 * Get the int value for the given String value.
	 *
	 */
	public final static int toInt(String val)
	{
	    if (val.equals("HasSideEffects"))
        {
            return _hasSideEffects;
        }
        if (val.equals("DependsOnRecurringField"))
        {
            return _dependsOnRecurringField;
        }
        if (val.equals("DependsOnSummaryField"))
        {
            return _dependsOnSummaryField;
        }
        if (val.equals("DependsOnRunningTotalField"))
        {
            return _dependsOnRunningTotalField;
        }
        if (val.equals("DependsOnPrintOrderField"))
        {
            return _dependsOnPrintOrderField;
        }
        if (val.equals("DependentOnDateTime"))
        {
            return _dependentOnDateTime;
        }
        if (val.equals("DependentOnStringComparison"))
        {
            return _dependentOnStringComparison;
        }
        if (val.equals("DependentOnDefaultAttribute"))
        {
            return _dependentOnDefaultAttribute;
        }
        if (val.equals("DependentOnCurrentFieldValue"))
        {
            return _dependentOnCurrentFieldValue;
        }

        // Unrecognised names map to 0 instead of throwing, unlike from_String.
        return 0;

	}
    /**
     * return a string representation of this object.
     *
     * @return a string representation.
     */
	public String toString()
    {
        switch (code)
        {
        	case _hasSideEffects:
        		return "HasSideEffects";
        	case _dependsOnRecurringField:
        		return "DependsOnRecurringField";
        	case _dependsOnSummaryField:
        		return "DependsOnSummaryField";
        	case _dependsOnRunningTotalField:
        		return "DependsOnRunningTotalField";
        	case _dependsOnPrintOrderField:
        		return "DependsOnPrintOrderField";
        	case _dependentOnDateTime:
        		return "DependentOnDateTime";
        	case _dependentOnStringComparison:
        		return "DependentOnStringComparison";
        	case _dependentOnDefaultAttribute:
        		return "DependentOnDefaultAttribute";
        	case _dependentOnCurrentFieldValue:
        		return "DependentOnCurrentFieldValue";
            default:
                // Any code that is not exactly one defined flag, including a combination such as
                // 6, gives null.
                return null;
        }
    }

	public final static String toString(int val)
	{

		switch (val)
		{
			case _hasSideEffects:
				return "HasSideEffects";
        	case _dependsOnRecurringField:
        		return "DependsOnRecurringField";
        	case _dependsOnSummaryField:
        		return "DependsOnSummaryField";
        	case _dependsOnRunningTotalField:
        		return "DependsOnRunningTotalField";
        	case _dependsOnPrintOrderField:
        		return "DependsOnPrintOrderField";
        	case _dependentOnDateTime:
        		return "DependentOnDateTime";
        	case _dependentOnStringComparison:
        		return "DependentOnStringComparison";
        	case _dependentOnDefaultAttribute:
        		return "DependentOnDefaultAttribute";
        	case _dependentOnCurrentFieldValue:
        		return "DependentOnCurrentFieldValue";
			default:
			    return null;
		}
	}
    /**
     * Return the value of the enumeration.
     *
     * @return the value.
     */
	public int value()
    {
        return code;
    }

}
