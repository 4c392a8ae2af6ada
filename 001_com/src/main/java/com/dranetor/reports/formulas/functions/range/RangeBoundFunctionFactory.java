package com.dranetor.reports.formulas.functions.range;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * This class represents a directory of functions for getting the bounds of
 * range values.
 * 
 * There is no way to know which one will actually be invoked at runtime until
 * we see the type of the arguments, so this builds several functions to handle
 * each case.
 */
class RangeBoundFunctionFactory implements FormulaFunctionFactory 
{
	private static RangeBoundFunctionFactory INSTANCE = new RangeBoundFunctionFactory();
	
	private RangeBoundFunctionFactory() {}
	
	public static RangeBoundFunctionFactory getInstance() {
		return INSTANCE;
	}

    /**
     * One argument set per range type, then one per range array type. Each row becomes two
     * functions, one for each bound, so adding a row adds two instances.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = {
    	{ new CommonArguments("x", FormulaValueTypeReference.numberRangeValue) },
    	{ new CommonArguments("x", FormulaValueTypeReference.currencyRangeValue) },
    	{ new CommonArguments("x", FormulaValueTypeReference.dateRangeValue) },
    	{ new CommonArguments("x", FormulaValueTypeReference.timeRangeValue) },
        { new CommonArguments("x", FormulaValueTypeReference.dateTimeRangeValue) },
        { new CommonArguments("x", FormulaValueTypeReference.stringRangeValue) },
        
        { new CommonArguments("x", FormulaValueTypeReference.numberRangeArrayValue) },
        { new CommonArguments("x", FormulaValueTypeReference.currencyRangeArrayValue) },
        { new CommonArguments("x", FormulaValueTypeReference.dateRangeArrayValue) },
        { new CommonArguments("x", FormulaValueTypeReference.timeRangeArrayValue) },
        { new CommonArguments("x", FormulaValueTypeReference.dateTimeRangeArrayValue) },
        { new CommonArguments("x", FormulaValueTypeReference.stringRangeArrayValue) }
    };
    
    private static final String lowerBoundIdentifier = "getlowerbound";
    private static final String upperBoundIdentifier = "getupperbound";
    
    private static class BoundFunction extends FormulaFunctionBase {
    	
		/* (non-Javadoc)
		 * @see com.dranetor.reports.formulas.FormulaFunctionBase#validate(com.dranetor.reports.formulas.FormulaValueReference[], com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment context) throws FormulaFunctionCallException {
			// At validation time the argument's value may not be known yet. In that case only its
			// declared type is used, through the fallback at the end.
			FormulaValue arg0Value = args[0].getFormulaValue();

			// The result type follows the actual bound: the start value's type if there is one,
			// otherwise the end value's, since either bound of a range may be absent.
			if(arg0Value instanceof RangeValue)	{
				if( ((RangeValue) arg0Value).getStartValue() != null )	{
					return ((RangeValue)arg0Value).getStartValue().getFormulaValueType();
				}
				else if( ((RangeValue) arg0Value).getEndValue() != null ) {
					return ((RangeValue)arg0Value).getEndValue().getFormulaValueType();
				}
			}
			
			// (If we can't find the value, do something conservative.)
			return FormulaValueType.fromValueType(args[0].getFormulaValueType().toValueType().getNonRangeValueType());
		}

		/* (non-Javadoc)
		 * @see com.dranetor.reports.formulas.FormulaFunctionBase#evaluate(com.dranetor.reports.formulas.FormulaValueReference[], com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment context) throws FormulaFunctionCallException {
			 validate(args, context);
			 
			 // get the argument
			 FormulaValue inputValue = args[0].getFormulaValue();
			
			 // Which bound to return is decided by the identifier this instance was built with.
			 boolean lowerBound = (getIdentifier() == lowerBoundIdentifier);
			
			 RangeValue rangeValue;
			 Comparator comparator = context.getFormulaInfo().getStringComparator();
		      
			 Comparable min=null, max=null;
			 // The bound is read from the normalized range, not from the range as written, and the
			 // formula's string comparator is passed to the normalization. If normalization yields
			 // null, the result is null.
			 rangeValue = FormulaValueUtil.normalize((RangeValue) inputValue, comparator);
						
			 FormulaValue result = null;
			 if(rangeValue != null) {
				 if(lowerBound) {
					 result = rangeValue.getStartValue();	
				 }
				 else {	
					 result = rangeValue.getEndValue();
				 }
			 }
						
			return result;
		}    	
     	/**
     	 * BoundFunction constructor.
     	 * @param name the function name
     	 * @param identifier the function identifier
     	 * @param arguments the arguments for the function
     	 */    
		public BoundFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
			super(name, identifier, arguments);
		}
   }
    
    /**
     * The function definitions built by this factory: the lower bound
     * functions first, then the upper bound functions.
     */
    private static List<BoundFunction> boundFunctions = new ArrayList<BoundFunction>();
    static {
    	// create lowerbound functions
	    for(int i= 0; i < argumentSets.length; i++) {
	    	boundFunctions.add(new BoundFunction("GetLowerBound",lowerBoundIdentifier, argumentSets[i]));
	    }

    	// create upperbound functions
	    for(int i= 0; i < argumentSets.length; i++) {
	    	boundFunctions.add(new BoundFunction("GetUpperBound",upperBoundIdentifier, argumentSets[i]));
	    }
    }
    
	/* (non-Javadoc)
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
	 */
	public FormulaFunctionDefinition getFunctionInstance(int instance) {
		// Instances 0 to 11 are GetLowerBound and 12 to 23 are GetUpperBound, each in argumentSets
		// order, because the lower-bound loop runs first. For example, index 14 is GetUpperBound
		// over a date range (14 - 12 = 2, the third row).
		return (FormulaFunctionDefinition) boundFunctions.get(instance);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
	 */
	public int getNFunctionInstances() {
		// Twice the number of argument sets, so 24.
		return boundFunctions.size();
	}

}
