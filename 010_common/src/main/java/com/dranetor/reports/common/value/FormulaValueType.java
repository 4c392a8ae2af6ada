/*
 * Lists the formula value types as shared singleton constants, each wrapping an int code. The
 * constructor is private and fromInt returns the existing constants, so identity is the only
 * equality. FormulaValue.coerce compares types with ==, and makeZeroValue keys a HashMap on them
 * through the inherited identity hash. Structural questions such as isRange go through
 * toValueType, ask ValueType, and map any type answer back through fromValueType.
 */
package com.dranetor.reports.common.value;

//-------------------------------------------------------------------------------------------
// Type-safe counterpart of ValueType for formula values: scalar, range, array and
// range-array types, each mapped to and from its ValueType.
//-------------------------------------------------------------------------------------------

public class FormulaValueType
{
	//Scalar types
	public static final FormulaValueType number					= new FormulaValueType(6);
	public static final FormulaValueType currency				= new FormulaValueType(7);
	public static final FormulaValueType bool					= new FormulaValueType(8);
	public static final FormulaValueType date					= new FormulaValueType(9);
	public static final FormulaValueType time					= new FormulaValueType(10);
	public static final FormulaValueType dateTime				= new FormulaValueType(15);
    public static final FormulaValueType string					= new FormulaValueType(11);
	public static final FormulaValueType unknown				= new FormulaValueType(255);

	//Range types (0x1000 | scalar type)
	public static final FormulaValueType numberRange			= new FormulaValueType(4102);
	public static final FormulaValueType currencyRange			= new FormulaValueType(4103);
	public static final FormulaValueType dateRange				= new FormulaValueType(4105);
	public static final FormulaValueType timeRange				= new FormulaValueType(4106);
    /**
     * Example: dateTime is 15, so its range code is 4096+15=4111, its array code 8192+15=8207 and
     * its range-array code 12288+15=12303.
     */
    public static final FormulaValueType dateTimeRange			= new FormulaValueType(4111);
    public static final FormulaValueType stringRange			= new FormulaValueType(4107);
    public static final FormulaValueType unknownRange			= new FormulaValueType(4351);

	//Array (0x2000 | scalar type)
	public static final FormulaValueType numberArray			= new FormulaValueType(8198);
	public static final FormulaValueType currencyArray			= new FormulaValueType(8199);
	/**
	 * bool has this array code but no range or range-array constant, so 4104 and 12296 fail
	 * isValidValue and make fromInt throw.
	 */
	public static final FormulaValueType booleanArray			= new FormulaValueType(8200);
	public static final FormulaValueType dateArray				= new FormulaValueType(8201);
	public static final FormulaValueType timeArray				= new FormulaValueType(8202);
    public static final FormulaValueType dateTimeArray			= new FormulaValueType(8207);
    public static final FormulaValueType stringArray            = new FormulaValueType(8203);
    public static final FormulaValueType unknownArray			= new FormulaValueType(8447);

	//RangeArray (0x3000 | scalar type)
	public static final FormulaValueType numberRangeArray		= new FormulaValueType(12294);
	public static final FormulaValueType currencyRangeArray		= new FormulaValueType(12295);
	public static final FormulaValueType dateRangeArray			= new FormulaValueType(12297);
	public static final FormulaValueType timeRangeArray			= new FormulaValueType(12298);
    public static final FormulaValueType dateTimeRangeArray		= new FormulaValueType(12303);
    public static final FormulaValueType stringRangeArray		= new FormulaValueType(12299);
    public static final FormulaValueType unknownRangeArray		= new FormulaValueType(12543);
    
	/**
	 * Returns true if the int value passed in is a valid value for a FormulaValueType, and false otherwise.
	 * @param value The value to test for validity.
	 * @return Returns true if the int value passed in is a valid value for a FormulaValueType, and false otherwise.
	 */
	public static boolean isValidValue(int value)
	{
		// Accepts exactly the 30 codes of the constants above, and each has a matching case in
		// fromInt, so a true result means fromInt will not throw.
		switch(value)
		{
    		case 6:
	    	case 7:
		    case 8:
    		case 9:
	    	case 10:
		    case 15:
		    case 11:
    		case 255:
	    	case 4102:
		    case 4103:
    		case 4105:
	    	case 4106:
		    case 4111:
    		case 4107:
	    	case 4351:
		    case 8198:
			case 8199:
		    case 8200:
    		case 8201:
	    	case 8202:
		    case 8207:
    		case 8203:
	    	case 8447:
		    case 12294:
			case 12295:
		    case 12297:
	    	case 12298:
		    case 12303:
    		case 12299:
	    	case 12543:
				return true;
		}	
		return false;
	}
	
	/**
	 * Returns true if a corresponding value for the FormulaValueType exists for the object.
	 * @param vt The ValueType to check for a corrresponding FormulaValueType value.
	 * @return Returns true if a FormulaValueType value exists for the ValueType passed in, otherwise returns false.
	 */
	public static boolean isValidValue(ValueType vt)
	{
        // Checks the ValueType's int code; a null argument raises NullPointerException.
        return FormulaValueType.isValidValue(vt.intValue());
	}		

	public static FormulaValueType fromInt(int value)
	{
		// Returns the existing constant rather than a new object, which keeps the identity
		// comparisons elsewhere valid.
		switch(value)
		{
    		case 6: return number;
	    	case 7: return currency;
		    case 8: return bool;
    		case 9: return date;
	    	case 10: return time;
		    case 15: return dateTime;
    		case 11: return string;
	    	case 255: return unknown;
			case 4102: return numberRange;
			case 4103: return currencyRange;
		    case 4105: return dateRange;
    		case 4106: return timeRange;
            case 4111: return dateTimeRange;
			case 4107: return stringRange;
		    case 4351: return unknownRange;
			case 8198: return numberArray;
    		case 8199: return currencyArray;
			case 8200: return booleanArray;
	    	case 8201: return dateArray;
		    case 8202: return timeArray;
	        case 8207: return dateTimeArray;
            case 8203: return stringArray;
		    case 8447: return unknownArray;
    		case 12294: return numberRangeArray;
	    	case 12295: return currencyRangeArray;
		    case 12297: return dateRangeArray;
    		case 12298: return timeRangeArray;
            case 12303: return dateTimeRangeArray;
			case 12299: return stringRangeArray;
		    case 12543: return unknownRangeArray;
		}	
		// Any other code ends here, so fromValueType and the derived getters below throw
		// IndexOutOfBoundsException when a ValueType code has no constant.
		throw new IndexOutOfBoundsException();
	}

	public static FormulaValueType fromValueType(ValueType vt)
	{
		return FormulaValueType.fromInt(vt.intValue());
	}
	
	//*****************************************************************************
	
	private FormulaValueType(int value)
	{
		// Only the static constants above call this, so the set of instances is fixed once the
		// class loads.
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	public boolean isValidValueType()
	{
        // Because of the private constructor every instance is one of the listed valid constants.
        return true;
	}
	
	public ValueType toValueType()
	{
		// The derived queries below go from this code to ValueType and map any type answer back
		// through fromValueType.
		return ValueType.fromInt(this.value());
	}
	
	public String toString()
	{
		return toValueType().toString();
	}

	public boolean isNumeric()
	{
		return toValueType().isNumeric();
	}
	
	public FormulaValueType getBaseFormulaValueType()
	{
		// FormulaValue.coerce and makeZeroValue switch on this constant's value() to choose a
		// coercion or a zero value.
		return fromValueType(toValueType().getBaseValueType());
	}
    
	public boolean isRange()
	{
		return toValueType().isRange();
	}
	
	public boolean isArray()
	{
		return toValueType().isArray();
	}
	
	public boolean isRangeArray()
	{
		return toValueType().isRangeArray();
	}
	
	public FormulaValueType getRangeFormulaValueType()
	{ 
		return fromValueType(toValueType().getRangeValueType());
	}
	
	public FormulaValueType getNonRangeFormulaValueType()
	{
		return fromValueType(toValueType().getNonRangeValueType());
	}

	public FormulaValueType getArrayFormulaValueType()
	{
		return fromValueType(toValueType().getArrayValueType());
	}
	
	public FormulaValueType getNonArrayFormulaValueType()
	{
    	// makeZeroValue uses this to pick the element type of its empty array.
    	return fromValueType(toValueType().getNonArrayValueType());
	}
	
	public FormulaValueType getRangeArrayFormulaValueType()
	{
		return fromValueType(toValueType().getRangeArrayValueType());
	}

	//*****************************************************************************

	private final int value;
}
