/*
 * Static helpers for report values: stripping quote marks from strings, passing a value through
 * convertValue, testing a value against range criteria, ordering two values, wildcard matching,
 * sizing value types in bytes and boxing primitive arrays. matchesRange is the centre: it
 * dispatches on the criteria's shape (array, range or single value) and on the bound's code,
 * calling compareValues for ordering tests and matchesWildcard or a prefix test for text. The
 * class keeps no state, and its private constructor prevents instances.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ReportValueType;
import com.dranetor.reports.common.value.StringValue;

public class QueryValues
{
    /**
     * WIDE_LIMIT below is exactly twice this value.
     */
    public static final int SHORT_LIMIT = 65534;
    
    /**
     * Returned by sizeOf for type codes 11 and 13.
     */
    public static final int WIDE_LIMIT = 131070;
    
    private QueryValues()
    {
    }
    
    /**
     * Strip off leading and trailing quotation marks.  If they are not present,
     * the original string is returned.  The following quoting styles are 
     * supported:
     * 
     * <pre>
     * "
     * `
     * [ ]
     * </pre>
     * 
     * @param quotedString A string that may have quotation marks 
     * @return A string without the leading and trailing quotation marks
     */
    public static String stripQuotes(String quotedString)
    {
        // Open and close characters are matched by position, not as pairs, so [abc` also becomes
        // abc.
        String openTerms = "\"`[";
        String closeTerms = "\"`]";
        
        if(quotedString == null || quotedString.length() == 0)
        {
            return quotedString;
        }
        else
        {
            StringBuffer buffer = new StringBuffer(quotedString);
            // At most one character is removed from each end; for example [[a]] becomes [a].
            if(openTerms.indexOf(buffer.charAt(0)) >= 0)
            {
                buffer.deleteCharAt(0);
            }
            // A one-character input such as a lone quote mark is empty by now, and returning early
            // avoids reading charAt(-1).
            if(buffer.length() == 0)
            {
                return buffer.toString();
            }
            if(closeTerms.indexOf(buffer.charAt(buffer.length() - 1)) >= 0)
            {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            return buffer.toString();
        }
    }
    
    public static boolean isByteArray(Object value)
    {
        if(value == null)
        {
            return false;
        }
        else if(value instanceof byte[])
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Only ranges are rebuilt: each endpoint goes through convertValue with the same type and the
     * include-start and include-end flags are copied over. Null gives null, and every other value,
     * including arrays and column definitions, comes back as the same object.
     */
    public static CrystalValue convertValue(ReportValueType type, CrystalValue value)
        throws QueryEngineException
    {
        if(value == null)
        {
            return null;
        }
        
        // Arrays other than byte arrays are returned unchanged.
        if(!value.getClass().isArray() || isByteArray(value))
        {
            if(value instanceof RangeValue)
            {
                RangeValue rangeValue = (RangeValue)value;
                // Endpoints are cast back to FormulaValue, so an endpoint conversion that returned
                // another type would throw ClassCastException here.
                return RangeValue.fromStartAndEndValues(
    				(com.dranetor.reports.common.value.FormulaValue)convertValue(type, rangeValue.getStartValue()),
    				(com.dranetor.reports.common.value.FormulaValue)convertValue(type, rangeValue.getEndValue()),
    				rangeValue.getIncludeStart(),
    				rangeValue.getIncludeEnd()
    				);
            }
            else if(value instanceof ColumnDefinition)
            {
                return value;
            }
        }
        return value;
    }
    
    /**
     * Tests whether a value satisfies the given range criteria.
     */
    public static boolean matchesRange(CrystalValue column, CrystalValue range, RangeBound rangeType, boolean caseSensitiveText)
        throws QueryEngineException
    {
        int comparison;

        // A null value matches only the null bound.
        if(column == null)
        {
            // The null checks come before complement handling, so a null column matches only
            // IS_NULL itself and never reaches the complement branch.
            return rangeType == RangeBound.IS_NULL;
        }

        // A null criteria value never matches.
        if(range == null)
        {
            return false;
        }

        // Handle complement.
        if(rangeType.isComplement())
        {
            // A complemented bound is evaluated as its plain counterpart and the answer negated,
            // and that covers the array and range cases below as well.
            return !matchesRange(column, range, rangeType.getComplement(), caseSensitiveText);
        }
        // Only the criteria side may be an array; the column must already be a single value.
        Assert.assertTrue(!(column instanceof ArrayValue));
        Assert.assertTrue(!(column instanceof FieldParameterValue));
        
        // Handle array values.
        if(range instanceof ArrayValue)
        {
            // An array criteria matches when any one element matches under the same bound, checked
            // in order with an early return, so an empty array matches nothing; other codes throw
            // InvalidRangeInfoCriteria.
            switch(rangeType.getCode())
            {
            case 1:
            case 7:
            case 9:
                ArrayValue array = (ArrayValue)range;
                for(int idx = 0; idx < array.getLength(); idx++)
                {
                    if(matchesRange(column, array.get(idx), rangeType, caseSensitiveText))
                    {
                        return true;
                    }
                }
                return false;
            default:
                Assert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
            }
        }

        // Handle range value.
        if(range instanceof RangeValue)
        {
            // A RangeValue criteria is accepted only with OPEN_RANGE; any other bound throws.
            if(rangeType != rangeType.OPEN_RANGE)
            {
                Assert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
            }
            
            RangeValue rangeValue = (RangeValue)range; 
            FormulaValue lower = rangeValue.getStartValue();
            FormulaValue upper = rangeValue.getEndValue();
            
            // Check to see that it falls within our range.
            if(lower != null)
            {
                // A null endpoint leaves that side unbounded. For a range from 10 to 20 that
                // excludes its end, a column of 20 compares 0 with the upper endpoint and fails,
                // while 10 passes when the start is included.
                comparison = compareValues(column, lower, caseSensitiveText);
                if(comparison < 0)
                {
                    return false;
                }
                if(comparison == 0 && !rangeValue.getIncludeStart())
                {
                    return false;
                }
            }
            if(upper != null)
            {
                comparison = compareValues(column, upper, caseSensitiveText);
                if(comparison > 0)
                {
                    return false;
                }
                if(comparison == 0 && !rangeValue.getIncludeEnd())
                {
                    return false;
                }
            }
            return true;
        }

        // Codes 1, 3 and 5 share one compareValues call, and the inner switch returns for each of
        // them: 1 on equality, 3 when the column sorts below the criteria, 5 when it sorts above.
        switch(rangeType.getCode())
        {
        case 1:
        case 3:
        case 5:
            comparison = compareValues(column, range, caseSensitiveText);
            switch(rangeType.getCode())
            {
            case 1:
                return comparison == 0;
            case 3:
                return comparison < 0;
            case 5:
                return comparison > 0;
            }
        case 7:
            // Wildcard matching applies only when both sides are strings; any other pairing
            // throws.
            if(column instanceof StringValue && range instanceof StringValue)
            {
                return matchesWildcard((StringValue)column, (StringValue)range, caseSensitiveText);
            }
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
        case 9:
            if(column instanceof StringValue && range instanceof StringValue)
            {
                StringValue stringValue = (StringValue)column;
                StringValue criteria = (StringValue)range;
                // Case-sensitive prefix test uses startsWith directly.
                if(caseSensitiveText) 
                {
                    return stringValue.getString().startsWith(criteria.getString());
                }
                
                // Case-insensitive prefix test: a longer criteria cannot be a prefix, a shorter
                // one is compared with the value's leading characters, and equal lengths compare
                // whole strings. For example Report against rep compares Rep with rep and matches.
                if(criteria.getString().length() > stringValue.getString().length())
                {
                    return false;
                }
                else if(criteria.getString().length() < stringValue.getString().length())
                {
                    return stringValue.getString().substring(0, criteria.getString().length()).equalsIgnoreCase(criteria.getString());
                }
                return stringValue.getString().equalsIgnoreCase(criteria.getString()); 
            }
            else 
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
            }
        case 11:
            return (column == null);
        default:
            Assert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
        }
    }
    
    /**
     * Both values must be non-null Value, and a string can only be compared with a
     * string; otherwise IllegalArgumentException is thrown.
     */
    public static int compareValues(
        CrystalValue leftValue,
        CrystalValue rightValue,
        boolean caseSensitiveText)
    {
        // Rejects null and any CrystalValue that is not a Value before any comparison is tried.
        if(leftValue == null || rightValue == null 
            || !(leftValue instanceof Value)
            || !(rightValue instanceof Value))
        {
            throw new IllegalArgumentException();
        }
 
        // Strings are ordered with compareTo or compareToIgnoreCase; a string on the left against
        // a non-string throws, but a non-string on the left goes to the general comparison.
        if(leftValue instanceof StringValue)
        {
            if(rightValue instanceof StringValue)
            {
                String left = ((StringValue)leftValue).getString();
                String right = ((StringValue)rightValue).getString();
                if(caseSensitiveText)
                {
                    return left.compareTo(right);
                }
                else
                {
                    return left.compareToIgnoreCase(right);
                }
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else
        {
            // Every non-string left value uses Value.compareTo with a null second argument, so the
            // sign follows that method.
            return leftValue.compareTo(rightValue, null);
        }
    }
    
    /**
     * Uses ? for any single character, * for any run including none, and backslash to make the
     * next pattern character literal.
     */
    public static boolean matchesWildcard(StringValue value, 
        StringValue pattern, boolean textIsSignificant)
    {
        char singleChar = '?';
        char anyChars = '*';
        char escapeChar = '\\';
        
        return matchesWildcardChars(value, pattern, textIsSignificant,
            singleChar, anyChars, escapeChar);
    }
    
    public static boolean matchesWildcardChars(StringValue value, 
        StringValue pattern, boolean textIsSignificant, char singleChar,
        char anyChars, char escapeChar)
    {
        boolean escaped = false;
        
        // An empty or null pattern matches anything, even a null value; a null value is rejected
        // only after this.
        if(pattern == null || pattern.getString().length() == 0)
        {
            return true;
        }
        if(value == null)
        {
            return false;
        }
        
        char[] patternString = pattern.getString().toCharArray();
        char[] byteString = value.getString().toCharArray();
        
        int byteIndex = 0;
        // byteIndex walks the value while patternIndex walks the pattern; each literal or ?
        // consumes exactly one value character.
        for(int patternIndex = 0; patternIndex < patternString.length; patternIndex++)
        {
            // The escape character is consumed without matching anything and marks the next
            // pattern character as literal, so a backslash before * matches only a star.
            if(escapeChar == patternString[patternIndex] && !escaped)
            {
                escaped = true;
                continue;
            }
            // On an unescaped *, the rest of the pattern is tried against each remaining suffix of
            // the value, shortest skip first, down to the empty suffix; a * that ends the pattern
            // matches whatever is left. For example a*c against abc fails on bc and succeeds on c.
            if(anyChars == patternString[patternIndex] && !escaped)
            {
                while(patternString.length != patternIndex + 1)
                {
                    // The recursion uses the same wildcard characters that were passed in.
                    if(matchesWildcardChars(
                        StringValue.fromString(value.getString().substring(byteIndex)),
                        StringValue.fromString(pattern.getString().substring(patternIndex + 1)),
                        textIsSignificant, singleChar, anyChars, escapeChar))
                    {
                        return true;
                    }
                    // Stops once the empty suffix has been tried, so byteIndex never passes the
                    // end of the value.
                    if(byteIndex == byteString.length)
                    {
                        return false;
                    }
                    byteIndex++;
                }
                return true;
            }
    
            if(byteIndex == byteString.length )
            {
                // End of string case; the remaining pattern cannot match.
                return false;
            }
    
            // An unescaped ? accepts any character, but the check above still requires one to be
            // present.
            if(patternString[patternIndex] == singleChar && !escaped)
            {
                // not escaped, matches any char
            }
            else if(textIsSignificant)
            {
                if(patternString[patternIndex] != byteString[byteIndex])
                {
                    // escaped or not, doesn't match the string char
                    return false;
                }
            }
            else
            {
                // Case-insensitive matching uppercases each character separately with
                // Character.toUpperCase.
                if(Character.toUpperCase(patternString[patternIndex]) != 
                    Character.toUpperCase(byteString[byteIndex]))
                {
                    // escaped or not, doesn't match the string char
                    return false;
                }
            }
            byteIndex++;
            // Clears the escape after one literal character, so it affects only the character
            // right after it.
            escaped = false;
        }
        // The whole value must be consumed: pattern ab does not match abc.
        if(byteIndex != byteString.length)
        {
            return false;
        }
        
        return true;
    }

    /**
     * Returns the number of bytes required to store a value of this type. 
     */
    public static int sizeOf(ReportValueType type)
    {
        // Maps each type code to a byte count; codes 11 and 13 give WIDE_LIMIT, 14 gives
        // Integer.MAX_VALUE, and code 12 or any unlisted code fails the assertion and gives 0.
        switch(type.getCode())
        {
        case 0:
            return 1;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 2;
        case 4:
            return 4;
        case 5:
            return 4;
        case 6:
            return 8;
        case 7:
            return 8;
        case 8:
            return 2;
        case 9:
            return 4;
        case 10:
            return 4;
        case 11:
            return WIDE_LIMIT;
        case 13:
            return WIDE_LIMIT;
        case 14:
            return Integer.MAX_VALUE;
        case 15:
            return 8;
        case 16:
            return 16;
        case 17:
            return 8;
        case 18:
            return 8;
        default:
            Assert.assertTrue(false);
            return 0;
        }
    }

    /**
     * An Object[] is returned as the same array and null as null. Each primitive array is copied
     * element by element into a new wrapper array of the same length, so an int[] of 3 becomes an
     * Integer[] of 3, and a non-array fails the assertion and gives null.
     */
    public static Object[] toBoxedArray(Object arrayObject)
    {
        if(arrayObject == null || arrayObject instanceof Object[])
    	{
    		return (Object[])arrayObject;
    	}
    	else if(!arrayObject.getClass().isArray())
    	{
    		Assert.assertTrue(false);
    		return null;
    	}
    	else if(arrayObject instanceof byte[])
    	{
    		byte[] primitiveArray = (byte[])arrayObject;
    		Byte[] boxedArray = new Byte[primitiveArray.length];
    		for(int i = 0; i < primitiveArray.length; i++)
    		{
    			boxedArray[i] = new Byte(primitiveArray[i]);
    		}
    		return boxedArray;
    	}
    	else if(arrayObject instanceof char[])
    	{
    		char[] primitiveArray = (char[])arrayObject;
    		Character[] boxedArray = new Character[primitiveArray.length];
    		for(int i = 0; i < primitiveArray.length; i++)
    		{
    			boxedArray[i] = new Character(primitiveArray[i]);
    		}
    		return boxedArray;
    	}
    	else if(arrayObject instanceof short[])
    	{
    		short[] primitiveArray = (short[])arrayObject;
    		Short[] boxedArray = new Short[primitiveArray.length];
    		for(int i = 0; i < primitiveArray.length; i++)
    		{
    			boxedArray[i] = new Short(primitiveArray[i]);
    		}
    		return boxedArray;
    	}
    	else if(arrayObject instanceof int[])
    	{
    		int[] primitiveArray = (int[])arrayObject;
    		Integer[] boxedArray = new Integer[primitiveArray.length];
    		for(int i = 0; i < primitiveArray.length; i++)
    		{
    			boxedArray[i] = new Integer(primitiveArray[i]);
    		}
    		return boxedArray;
    	}
    	else if(arrayObject instanceof long[])
    	{
    		long[] primitiveArray = (long[])arrayObject;
    		Long[] boxedArray = new Long[primitiveArray.length];
    		for(int i = 0; i < primitiveArray.length; i++)
    		{
    			boxedArray[i] = new Long(primitiveArray[i]);
    		}
    		return boxedArray;
    	}
    	else if(arrayObject instanceof boolean[])
    	{
    		boolean[] primitiveArray = (boolean[])arrayObject;
    		Boolean[] boxedArray = new Boolean[primitiveArray.length];
    		for(int i = 0; i < primitiveArray.length; i++)
    		{
    			boxedArray[i] = new Boolean(primitiveArray[i]);
    		}
    		return boxedArray;
    	}
    	else if(arrayObject instanceof double[])
    	{
    		double[] primitiveArray = (double[])arrayObject;
    		Double[] boxedArray = new Double[primitiveArray.length];
    		for(int i = 0; i < primitiveArray.length; i++)
    		{
    			boxedArray[i] = new Double(primitiveArray[i]);
    		}
    		return boxedArray;
    	}
    	else if(arrayObject instanceof float[])
    	{
    		float[] primitiveArray = (float[])arrayObject;
    		Float[] boxedArray = new Float[primitiveArray.length];
    		for(int i = 0; i < primitiveArray.length; i++)
    		{
    			boxedArray[i] = new Float(primitiveArray[i]);
    		}
    		return boxedArray;
    	}
    	else
    	{
    		Assert.assertTrue(false);
    		return null;
    	}
    }
    
}
