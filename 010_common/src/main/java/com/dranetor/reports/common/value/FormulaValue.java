package com.dranetor.reports.common.value;

import com.dranetor.reports.common.diagnostics.Assertions;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance of FormulaValue or one of its subclasses is an immutable object which encapsulates an
 * invariant value which is a legal value for formulas.  The legal values are based on, and correspond
 * one for one to, the ValueType enum.   For convenience, a class called FormulaValueType is also provided.
 */

public abstract class FormulaValue extends ComparableValue 
{

    /**
     * Cache of zero values by type.
     */
    private static Map zeroValueCache;
    
    static
    {
        zeroValueCache = new HashMap();
    }

    /**
     * Returns the FormulaValueType of this value.
     * @return The FormulaValueType corresponding to getValueType().
     */
    public FormulaValueType getFormulaValueType()
    {
        return FormulaValueType.fromValueType(this.getValueType());
    }

	/**
	 * Returns null if the argument is null, otherwise the result of its
	 * coerceToNumber().
	 */
	public static FormulaValue coerceToNumber(FormulaValue arg)
	{
		return arg == null ? null : arg.coerceToNumber();
	}

	/**
	 * Returns null unless and until overridden in a subclass that does support
	 * coercion to a number value.
	 * 
	 * @return null
	 */
	public FormulaValue coerceToNumber()
	{
	    return null;
	}

	/**
	 * Returns null if the argument is null, otherwise the result of its
	 * coerceToCurrency().
	 */
	public static FormulaValue coerceToCurrency(FormulaValue arg)
	{
		return arg == null ? null : arg.coerceToCurrency();
	}

	/**
	 * Returns null unless and until overridden in a subclass that does support
	 * coercion to a currency type.
	 * 
	 * @return null
	 */
	public FormulaValue coerceToCurrency()
	{
	    return null;
	}

	/**
	 * Returns null if the argument is null, otherwise the result of its
	 * coerceToBoolean().
	 */
	public static FormulaValue coerceToBoolean(FormulaValue arg)
	{
		return arg == null ? null : arg.coerceToBoolean();
	}

	/**
	 * Returns null unless and until overridden in a subclass that does support
	 * coercion to a boolean.
	 * 
	 * @return null
	 */
	public FormulaValue coerceToBoolean()
	{
	    return null;
	}

	/**
	 * Returns null if the argument is null, otherwise the result of its
	 * coerceToDate().
	 */
	public static FormulaValue coerceToDate(FormulaValue arg)
	{
		return arg == null ? null : arg.coerceToDate();
	}

	/**
	 * Returns null unless and until overridden in a subclass that does support
	 * coercion to a date.
	 * 
	 * @return null
	 */
	public FormulaValue coerceToDate()
	{
	    return null;
	}

	/**
	 * Returns null if the argument is null, otherwise the result of its
	 * coerceToTime().
	 */
	public static FormulaValue coerceToTime(FormulaValue arg)
	{
        return arg == null ? null : arg.coerceToTime();
    }

	/**
	 * Returns null unless and until overridden in a subclass that does support
	 * coercion to a time.
	 * 
	 * @return null
	 */
	public FormulaValue coerceToTime()
	{
	    return null;
	}

    /**
     * Returns null if the argument is null, otherwise the result of its
     * coerceToDateTime().
     */
    public static FormulaValue coerceToDateTime(FormulaValue arg)
    {
        return arg == null ? null : arg.coerceToDateTime();
    }

    /**
     * Returns null unless and until overridden in a subclass that does support
     * coercion to a date or time.
     * 
     * @return null
     */
    public FormulaValue coerceToDateTime()
    {
        return null;
    }


	/**
	 * Returns null if the argument is null, otherwise the result of its
	 * coerceToString().
	 */
	public static FormulaValue coerceToString(FormulaValue arg)
	{
		return arg == null ? null : arg.coerceToString();
	}

	/**
	 * Returns null unless and until overridden in a subclass that does support
	 * coercion to a string.
	 * 
	 * @return null
	 */
	public FormulaValue coerceToString()
	{
	    return null;
	}

	/**
	 * Returns null if the argument is null, otherwise the result of its
	 * coerceToRange().
	 */
	public static FormulaValue coerceToRange(FormulaValue arg)
	{
		return arg == null ? null : arg.coerceToRange();
	}

	/**
	 * Wraps this value in a single-value RangeValue, or returns null if
	 * that is not possible.
	 * 
	 * @return this expressed as a RangeValue, or null
	 */
	public FormulaValue coerceToRange()
	{
		// Types that RangeValue cannot wrap are reported as null here and not as an exception.
		try
		{
			return RangeValue.fromSingleValue(this);
		}
		catch (IllegalArgumentException iae)
		{
			return null;
		}
	}

	
	/**
	 * Returns null if the argument is null, otherwise the result of its
	 * coerceToArray().
	 */
	public static FormulaValue coerceToArray(FormulaValue arg)
	{
		return arg == null ? null : arg.coerceToArray();
	}

	/**
	 * Returns a single-element array containing this value.
	 * 
	 * @return a single-element ArrayValue containing this value
	 */
	public FormulaValue coerceToArray()
	{
		return ArrayValue.fromSingleValue(this);
	}

	
	/**
	 * Returns null if the argument is null, otherwise the result of its
	 * coerceToRangeArray().
	 */
	public static FormulaValue coerceToRangeArray(FormulaValue arg)
	{
		return arg == null ? null : arg.coerceToRangeArray();
	}

	/**
	 * Coerces this value to a range and wraps that range in an array.
	 * 
	 * @return the array, or null if this value cannot be coerced to a range
	 */
	public FormulaValue coerceToRangeArray()
	{
		FormulaValue coercedElement = this.coerceToRange();
		// A null range means no array is built either, and the whole coercion gives null.
		return coercedElement == null ? null : (FormulaValue)coercedElement.coerceToArray();
	}


	/**
	 * Attempts to coerce the formula value passed in to the formula value type 
	 * desired.
	 */
	public static FormulaValue coerce(FormulaValue arg, FormulaValueType dest)
	{		
		if (arg == null) return null;
		FormulaValueType srcType = arg.getFormulaValueType();
		// The same type is handed back as is, without a copy.
		if (srcType == dest) return arg;
		FormulaValue convertElement;
        // The switch uses the base scalar type, so a dateRange target first goes to date and is
        // then wrapped.
        switch (dest.getBaseFormulaValueType().value())
		{
			case 6: // number
			    convertElement = arg.coerceToNumber(); break;
			case 7: // currency
			    convertElement = arg.coerceToCurrency(); break;
			case 8: // boolean
			    convertElement = arg.coerceToBoolean(); break;
			case 9: // date
			    convertElement = arg.coerceToDate(); break;
			case 10: // time
			    convertElement = arg.coerceToTime(); break;
            case 15: // dateTime
                convertElement = arg.coerceToDateTime(); break;
			case 11: // string
			    convertElement = arg.coerceToString(); break;
			default:
				// Unknown and other base types end up here, so a target whose base is unknown
				// trips the assertion.
				Assertions.check(false);
				return null;
		}
		if (convertElement == null) return null;

		//Now walk up the range/array hierarchy.
		if (dest.isRange())
		{
			// Range is applied before array, so a range-array target becomes an array of ranges.
			convertElement = convertElement.coerceToRange();
			if (convertElement == null) return null;
		}
		if (dest.isArray())
		{
			convertElement = convertElement.coerceToArray();
			if (convertElement == null) return null;
		}
		// The wrapped result has to match dest exactly, otherwise null is returned.
		if (convertElement.getFormulaValueType() == dest)
			return convertElement;
		return null;
	}


	/**
	 * Returns the (cached) zero value for the given type.  Date, time and
	 * date-time types have no zero value, so null is used for them; array
	 * types get an empty array.
	 */
	public static synchronized FormulaValue makeZeroValue(FormulaValueType vt)
	{
        // Null results are cached too, which is why containsKey is used rather than checking get
        // for null.
        if(FormulaValue.zeroValueCache.containsKey(vt))
        {
            return (FormulaValue)FormulaValue.zeroValueCache.get(vt);
        }
        else
        {
    		FormulaValue result;
	    	// Arrays are tested before the scalar switch, so range-array types get an empty array
	    	// of their non-array type.
	    	if (vt.isArray())
		    {
		    	result = ArrayValue.fromArray(emptyArray, vt.getNonArrayFormulaValueType());
		    }
    		else
	    	{
                switch (vt.getBaseFormulaValueType().value())
                {
                    case 8: // boolean
                        result = BooleanValue.FALSE; break;
                    case 6: // number
                        result = NumberValue.zero; break;
                    case 7: // currency
                        result = CurrencyValue.zero; break;
                    case 11: // string
                        result = StringValue.empty; break;
                    case 9: // date
                    case 10: // time
                    case 15: // dateTime
                        result = null; break;
                    default:
                        throw new IndexOutOfBoundsException();
                }
			    // For date, time and date-time ranges the result stays null, because the static
			    // coerceToRange passes null through.
			    if (vt.isRange())
				    result = coerceToRange(result);	//single-element range actually
    		}
	    	FormulaValue.zeroValueCache.put(vt, result);
            return (FormulaValue)result;		
        }
	}    
	
	/**
	 * Empty array used for the zero value of array types.
	 */
	private static final FormulaValue[] emptyArray = new FormulaValue[0];
}
