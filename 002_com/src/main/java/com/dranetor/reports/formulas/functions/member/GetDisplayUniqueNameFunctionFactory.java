package com.dranetor.reports.formulas.functions.member;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A factory class that contains the both GetDisplayName and GetUniqueName formula functions families.
 *
 */
public class GetDisplayUniqueNameFunctionFactory implements FormulaFunctionFactory {
	
    private static GetDisplayUniqueNameFunctionFactory instance = new GetDisplayUniqueNameFunctionFactory();
    
	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return the instance
	 */
	public static GetDisplayUniqueNameFunctionFactory getInstance()
	{
		return instance;		
	}

	/**
	 * A private constructor.
	 */
	private GetDisplayUniqueNameFunctionFactory()
    {
		//No instantiation. Use the static getInstance method.
    }
	

    /**
     * The four argument shapes accepted by both name functions are member, member array, member
     * range and member range array.
     */
    private static final FormulaFunctionArgumentDefinition argumentList[][] = {
        {
            CommonArguments.member
        }, 
        {
        	CommonArguments.memberArray
        },
        {
            CommonArguments.memberRange
        }, 
        {
                CommonArguments.memberRangeArray
        }	
	};
    
    private static List<AbstractGetMemberValueFunction> getDisplayUniqueNameFunctions = new ArrayList<AbstractGetMemberValueFunction>();
    
    static {
		// Entries are interleaved: even indices are GetDisplayName and odd indices are
		// GetUniqueName, with shape = index / 2. Index 0 is GetDisplayName(member) and index 7 is
		// GetUniqueName(memberRangeArray). The two static accessors below rely on this layout.
		for (int i = 0;i < argumentList.length; i++) {
			getDisplayUniqueNameFunctions.add(new GetDisplayNameFunction(argumentList[i]));
			getDisplayUniqueNameFunctions.add(new GetUniqueNameFunction(argumentList[i]));
		}
    }
 
    
	/**
	 * Returns a formula function definition corresponding to the nInstance argument.
	 * <p>
	 * The Formula function directory must generate instances of formula functions
	 * using the nInstance integer value passed to this method.
	 *
	 * @param nInstance 0-based function instance number, identifying which instance should be returned.
	 *
	 * @return an instance corresponding to the nInstance parameter. Cannot be null.
	 *
	 * @see FormulaFunctionFactory
	 * @see FormulaFunctionDefinition
	 */
	public FormulaFunctionDefinition getFunctionInstance(int nInstance)
	{
		// nInstance must be in 0..7; List.get throws IndexOutOfBoundsException outside that range.
		return getDisplayUniqueNameFunctions.get(nInstance);
	}

	/**
	 * Returns the number of function instances.
	 *
	 * @return number of instances. Will be a positive integer value.
	 */
	public int getNFunctionInstances()
	{
		return getDisplayUniqueNameFunctions.size();
	}
	
	public static FormulaFunctionDefinition getUniqueNameMemberFunctionInstance()
	{
        // Index 1 depends on the interleaving in the static block. The asserts check this only
        // when assertions are enabled; otherwise the instance is returned unchecked.
        FormulaFunctionDefinition getUniqueName = getInstance().getFunctionInstance(1);
        assert getUniqueName.getIdentifier().equals("getuniquename") :  "GetDisplayUniqueNameFunctionFactory index 1 is not the GetUniqueName function instance";
        assert getUniqueName.getArguments().length == 1: "GetDisplayUniqueNameFunctionFactory index 1 argument size is not equal to 1";
        assert getUniqueName.getArguments()[0].getFormulaValueType() == FormulaValueType.member :
			"GetDisplayUniqueNameFunctionFactory index 1 does not take a member as an argument";
        return getUniqueName;
	}

	public static FormulaFunctionDefinition getDisplayNameMemberFunctionInstance()
	{
        // Index 0 is GetDisplayName over a single member, given the interleaving in the static
        // block.
        FormulaFunctionDefinition getDisplayName = getInstance().getFunctionInstance(0);
        assert getDisplayName.getIdentifier().equals("getdisplayname") :  "GetDisplayUniqueNameFunctionFactory index 0 is not the GetDisplayName function instance";
        assert getDisplayName.getArguments().length == 1: "GetDisplayUniqueNameFunctionFactory index 0 argument size is not equal to 1";
        assert getDisplayName.getArguments()[0].getFormulaValueType() == FormulaValueType.member :
			"GetDisplayUniqueNameFunctionFactory index 0 does not take a member as an argument";
        return getDisplayName;
	}
	
	/**
	 * An abstract base function definition used by the get name function family.
	 */
	private static abstract class AbstractGetMemberValueFunction extends FormulaFunctionBase {

		/**
		 * Constructor.
		 * 
		 * @param name		- Function name
		 * @param identifier 		- Function identifier.
		 * @param arguments		- Argument definitions of the function.
		 */		
		public AbstractGetMemberValueFunction(String name, String identifier,
				FormulaFunctionArgumentDefinition[] arguments) {
			super(name, identifier, arguments);
		}			

		/**
	      * Determines the type of Return value based on the type
	      * of the argument.
	      * 
	      * @param valRfs the argument references of this function call
	      * @param scriptEnv the scriptEnv under which to use during validation
	      * @return the Type of value we will be returning based on the incoming
	      *         argument's type.
		 */
		public FormulaValueType validate(FormulaValueReference valRfs[], FormulaEnvironment scriptEnv)
				throws FormulaFunctionCallException {
			// Range array is tested first. If a range-array type also answers isArray or isRange,
			// it still maps to stringRangeArray. evaluate tests in the same order so the runtime
			// shape matches the validated type.
			if (valRfs[0].getFormulaValueType().isRangeArray()) {
				return FormulaValueType.stringRangeArray;
			} else if (valRfs[0].getFormulaValueType().isArray()) {
				return FormulaValueType.stringArray;
			} else if (valRfs[0].getFormulaValueType().isRange()) {
				return FormulaValueType.stringRange;
			} else {
				return FormulaValueType.string;
			}
		}

		/**
		 * Main runtime entry point. The returned object can be a StringValue,
		 * a RangeValue or an ArrayValue, following the argument's shape.
		 * @param valRfs An array of references to argument value in this
		 *          function call.
		 * @param scriptEnv The scriptEnv within which to perform the evaluation.
		 * @return The Member unique name or display name depending on the function.
		 */
		public FormulaValue evaluate(final FormulaValueReference valRfs[], final FormulaEnvironment scriptEnv)
				throws FormulaFunctionCallException {
			FormulaValue rtnVal = StringValue.empty;
			final FormulaValue _val = valRfs[0].getFormulaValue();
			// Dispatch is on the runtime value's type. Each shape is rebuilt with strings in place
			// of members.
			if (_val.getValueType().isRangeArray()) {
				List<FormulaValue> newRanges = new ArrayList<FormulaValue>();
				for (Iterator iterator = ((ArrayValue) _val).getList().iterator(); iterator.hasNext();) {
					FormulaValue range = (FormulaValue) iterator.next();
					// Each range keeps its own bounds and inclusivity; only the endpoint members
					// are replaced by names.
					final RangeValue rangeValue = evaluateRange((RangeValue) range);
					newRanges.add(rangeValue);
				}
				// The result is an array of string ranges with the same element count and order as
				// the input.
				rtnVal = ArrayValue.fromList(newRanges,FormulaValueType.stringRange);
			} else if (_val.getValueType().isArray()) {
				rtnVal = evaluateArray((ArrayValue) _val);
			} else if (_val.getValueType().isRange()) {
				rtnVal = evaluateRange((RangeValue) _val);
			} else {
				rtnVal = getFormulaValue((MemberValue) _val);
			}
			return rtnVal;
		}
		
		/**
		 * Returns a new range from the supplied range but with a display or unique name of the corresponding member.
		 * @param originalRange The original range to get the values from
		 * @return A new range with the display or unique name of the corresponding members
		 */
		private RangeValue evaluateRange(final RangeValue originalRange) {
			// Each endpoint is converted separately.
			FormulaValue start = originalRange.getStartValue();
			// A null start stays null in the new range rather than being converted.
			if (start != null) {
				start = getFormulaValue((MemberValue)start);
			}

			FormulaValue end = originalRange.getEndValue();
			// Like the start, a null end stays null.
			if (end != null) {
				end = getFormulaValue((MemberValue)end);
			}
			
			// The include-start and include-end flags are copied, so open and closed bounds are
			// preserved.
			return RangeValue.fromStartAndEndValues(start, end, originalRange.getIncludeStart(), originalRange.getIncludeEnd());
		}

		/**
		 * Run through the array passed in and get all of the unique name or display names of the passed in values.
		 * @param value The array of values to get the unique or display names
		 * @return A string array value with all of the unique/display names of the passed in array.
		 */
		private FormulaValue evaluateArray(final ArrayValue value) {
			List<FormulaValue> newValues = new ArrayList<FormulaValue>();
			
			for (Iterator iterator = value.getList().iterator(); iterator.hasNext();) {
				FormulaValue nextValue = (FormulaValue) iterator.next();
				// Every element is cast to MemberValue, and input order is kept. An empty array
				// yields an empty string array.
				newValues.add(getFormulaValue((MemberValue)nextValue));
			}
			return ArrayValue.fromList(newValues, FormulaValueType.string);
		}

		/**
		 * Return the value we're requesting from the member (unique name and display name are supported here).
		 * @param value The member to take the value from.
		 * @return The unique or display name of the supplied member.
		 */
		protected abstract StringValue getFormulaValue(MemberValue value);
		
    }
	
    /**
     * An implementation of a function that returns the display name
     * of the incoming argument. The argument can either be an 
     * individual member, array, range or range array.
     */
	private static class GetDisplayNameFunction extends AbstractGetMemberValueFunction		
    {		
		/**
		 * Constructor.
		 * 
		 * @param arguments		- Argument definitions of the function.
		 */		
		public GetDisplayNameFunction(final FormulaFunctionArgumentDefinition arguments[]) {
			super("GetDisplayName", "getdisplayname", arguments);
		}			

		@Override
		public StringValue getFormulaValue(final MemberValue value) {
			return value.getDisplayName();
		}
    }
	
    /**
     * An implementation of a function that returns the Unique name
     * of the incoming argument. The argument can either be an 
     * individual member, array, range or range array.
     */
	private static class GetUniqueNameFunction extends AbstractGetMemberValueFunction	
    {		
		/**
		 * Constructor.
		 * 
		 * @param arguments		- Argument definitions of the function.
		 */		
		public GetUniqueNameFunction(final FormulaFunctionArgumentDefinition arguments[]) {
			super("GetUniqueName", "getuniquename", arguments);
		}			

		@Override
		public StringValue getFormulaValue(final MemberValue value) {
			return value.getUniqueName();
		}
    }

}
