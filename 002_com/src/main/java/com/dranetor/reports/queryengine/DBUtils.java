/*
 * Static helpers for the query engine that strip quote characters from identifiers, adjust
 * criterion values, test a value against a criterion under a range operator, order values
 * (allowing dates to be compared with date-times), match wildcard patterns, give a byte size per
 * value-type code, box primitive arrays and map database exceptions to query-engine exceptions.
 * compareValues is the central path: it settles null cases, evaluates negative operators through
 * their complements, fans out over array criteria, checks range bounds, and hands ordering to
 * CompareValues and pattern tests to StringMatchesPattern. The class keeps no state.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldValue;
import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.BlobRowsetRtrievingErrorException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.JdbcDriverNotFoundException;
import com.dranetor.reports.common.JdbcErrorException;
import com.dranetor.reports.common.JndiNotFoundException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.ManagedConnectionException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

public final class DBUtils
{

	/**
	 * The private constructor stops instances from being created, since every member is static.
	 */
	private DBUtils()
	{
	}

	public static String RemoveQuotes(String name)
	{
		String openingQuotes = "\"`[";
		String closingQuotes = "\"`]";
		// Null and empty names are returned as they are, so callers may pass either.
		if(name == null || name.length() == 0)
			return name;
		StringBuilder builder = new StringBuilder(name);
		// The leading and trailing marks are checked separately and need not pair up: "[name]" and
		// "`name`" both give name, and "[name\"" also gives name.
		int index = openingQuotes.indexOf(builder.charAt(0));
		if(index >= 0)
			builder.deleteCharAt(0);
		// A name that was just one quote mark is now empty, and reading its last character would
		// throw, so the empty string is returned here.
		if(builder.length() == 0)
			return builder.toString();
		index = closingQuotes.indexOf(builder.charAt(builder.length() - 1));
		if(index >= 0)
			builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	/**
	 * A range is converted by converting both of its ends. A date-time whose year is below 1 is
	 * replaced by the OLE date 0.0, so later comparisons never see a year before 1. Other values
	 * are returned unchanged.
	 */
	public static CrystalValue convertValue(ValueType type, CrystalValue value)
	{
		if(value == null)
			return null;
		// A value whose class is an array is returned unchanged unless it is a byte[], which
		// isSingleValueArray counts as one value.
		if(value.getClass().isArray() && !isSingleValueArray(value))
			return value;
		if(value instanceof RangeValue)
		{
			RangeValue range = (RangeValue)value;
			// Each end is converted recursively with the same type, so a date-time end with a year
			// below 1 is replaced while the range keeps its inclusive flags.
			return RangeValue.fromStartAndEndValues((FormulaValue)convertValue(type, range.getStartValue()),
					(FormulaValue)convertValue(type, range.getEndValue()), range.getIncludeStart(), range.getIncludeEnd());
		}
		// Field references are left alone because they have no literal value to adjust.
		if(value instanceof IField)
			return value;
		if(value instanceof DateTimeValue && DateValue.getYear(((DateTimeValue)value).getDateValue()) < 1)
			return DateTimeValue.fromOleDate(0.0d);
		return value;
	}

	public static boolean compareValues(CrystalValue value, CrystalValue criteria, RangeOperator operator, boolean caseSensitive)
		throws QueryEngineException
	{
		// A null value matches only the is-null operator; a null criterion only the not-is-null
		// operator.
		if(value == null)
			return operator == RangeOperator.isNull;
		if(criteria == null)
			return operator == RangeOperator.notIsNull;
		// A negative operator is evaluated as its complement and inverted, so with array criteria
		// a negated test is true only when no element matches.
		if(operator.isNegative())
			return !compareValues(value, criteria, operator.getComplement(), caseSensitive);
		assert !(value instanceof ArrayValue);
		assert !(value instanceof FieldValue);
		int i;
		// An array criterion is allowed only with operator codes 1, 7 and 9; each element is tried
		// with the same operator and the first match returns true, while an empty array gives
		// false.
		if(criteria instanceof ArrayValue)
		{
			switch(operator.value())
			{
			case 1:
			case 7:
			case 9:
				// the value is in range if it matches any element of the array
				ArrayValue values = (ArrayValue)criteria;
				i = 0;
				do
				{
					if(i >= values.getLength())
						break;
					if(compareValues(value, values.get(i), operator, caseSensitive))
						return true;
					i++;
				} while(true);
				return false;
			}
			assert false;
			// Any other operator combined with an array criterion throws.
			throw new QueryEngineException("JRC00000709", "", QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
		}
		// A range criterion is accepted only with the equal operator, and a null end leaves that
		// side open.
		if(criteria instanceof RangeValue)
		{
			if(operator != RangeOperator.equal)
			{
				assert false;
				throw new QueryEngineException("JRC00000710", "", QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
			}
			RangeValue range = (RangeValue)criteria;
			FormulaValue start = range.getStartValue();
			FormulaValue end = range.getEndValue();
			if(start != null)
			{
				// For a range from 10 to 20 with the start included and the end excluded, 10 gives
				// 0 and passes, 20 gives 0 at the end and fails, and 9 gives a negative result and
				// fails.
				i = CompareValues(value, start, caseSensitive);
				if(i < 0 || i == 0 && !range.getIncludeStart())
					return false;
			}
			if(end != null)
			{
				i = CompareValues(value, end, caseSensitive);
				if(i > 0 || i == 0 && !range.getIncludeEnd())
					return false;
			}
			return true;
		}
		switch(operator.value())
		{
		case 1:
		case 3:
		case 5:
			// Codes 1, 3 and 5 depend only on the sign from CompareValues: zero, negative and
			// positive respectively.
			i = CompareValues(value, criteria, caseSensitive);
			switch(operator.value())
			{
			case 1:
				return i == 0;

			case 3:
				return i < 0;

			case 5:
				return i > 0;
			}
			break;

		case 7:
			// Pattern matching needs strings on both sides; any other pairing throws.
			if(value instanceof StringValue && criteria instanceof StringValue)
				return StringMatchesPattern((StringValue)value, (StringValue)criteria, caseSensitive);
			throw new QueryEngineException("JRC00000711", "", QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");

		case 9:
			// starts-with comparison
			if(value instanceof StringValue && criteria instanceof StringValue)
			{
				StringValue string = (StringValue)value;
				StringValue prefix = (StringValue)criteria;
				if(caseSensitive)
					return string.getString().startsWith(prefix.getString());
				// A prefix longer than the text can never match.
				if(prefix.getString().length() > string.getString().length())
					return false;
				// Only the prefix-length head of the text is compared, so "Abc" starts with "aB"
				// when case is ignored.
				if(prefix.getString().length() < string.getString().length())
					return prefix.getString().equalsIgnoreCase(string.getString().substring(0, prefix.getString().length()));
				return string.getString().equalsIgnoreCase(prefix.getString());
			}
			throw new QueryEngineException("JRC00000712", "", QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");

		case 11:
			return value == null;
		}
		// Operator codes not handled above fall through to this exception.
		assert false;
		throw new QueryEngineException("JRC00000713", "", QueryEngineResources.getFactory(), "InvalidRangeInfoCriteria");
	}

	/**
	 * Orders two non-null values, returning a negative, zero or positive result; null on either
	 * side throws.
	 */
	public static int CompareValues(CrystalValue left, CrystalValue right, boolean caseSensitive)
	{
		if(left != null && right != null)
		{
			// A string can only be compared with another string, either by compareTo or
			// compareToIgnoreCase depending on the flag.
			if(left instanceof StringValue)
				if(right instanceof StringValue)
				{
					String leftString = ((StringValue)left).getString();
					String rightString = ((StringValue)right).getString();
					if(caseSensitive)
						return leftString.compareTo(rightString);
					else
						return leftString.compareToIgnoreCase(rightString);
				} else
				{
					throw new CrystalIllegalArgumentException("JRC00004245");
				}
			if(left instanceof DateValue)
				if(right instanceof DateValue)
					return left.compareTo(right, null);
				else
				if(right instanceof DateTimeValue)
				{
					// A date compared with a date-time becomes a date-time whose time part is
					// built from TimeValue.fromCRTime(0), so the date-time side decides any
					// difference within that day.
					DateTimeValue leftDateTime = DateTimeValue.fromDateAndTimeValues((DateValue)left, TimeValue.fromCRTime(0));
					return leftDateTime.compareTo(right, null);
				} else
				{
					throw new CrystalIllegalArgumentException("JRC00004246");
				}
			if(left instanceof DateTimeValue)
				if(right instanceof DateTimeValue)
				{
					return left.compareTo(right, null);
				} else
				{
					if(right instanceof DateValue)
					{
						// The same promotion is applied when the date is on the right, which keeps
						// the result symmetric.
						DateTimeValue rightDateTime = DateTimeValue.fromDateAndTimeValues((DateValue)right, TimeValue.fromCRTime(0));
						return left.compareTo(rightDateTime, null);
					}
					throw new CrystalIllegalArgumentException("JRC00004247");
				}
			else
				return left.compareTo(right, null);
		} else
		{
			throw new CrystalIllegalArgumentException("JRC00004244");
		}
	}

	/**
	 * Uses '?' for one character, '*' for any run and a backslash as the escape, so "a*c" matches
	 * "abbc" and "a\*c" matches only "a*c".
	 */
	public static boolean StringMatchesPattern(StringValue text, StringValue pattern, boolean caseSensitive)
	{
		return StringMatchesPattern(text, pattern, caseSensitive, '?', '*', '\\');
	}

	/**
	 * Matches text against a wildcard pattern where singleWildcard matches one character,
	 * multiWildcard matches any run of characters and escapeChar makes the next character literal.
	 */
	public static boolean StringMatchesPattern(StringValue text, StringValue pattern, boolean caseSensitive, char singleWildcard, char multiWildcard, char escapeChar)
	{
		// A null or empty pattern matches any text, even null; a null text fails every non-empty
		// pattern.
		if(pattern == null || pattern.getString().length() == 0)
			return true;
		if(text == null)
			return false;
		int escaped = 0;
		char patternChars[] = pattern.getString().toCharArray();
		char textChars[] = text.getString().toCharArray();
		int textPos = 0;
		int patternPos = 0;
		do
		{
			if(patternPos >= patternChars.length)
				break;
			// The escape character uses up no text and only marks the next pattern character as
			// literal; two escapes in a row give one literal escape character.
			if(escapeChar == patternChars[patternPos] && escaped == 0)
			{
				escaped = 1;
			} else
			{
				if(multiWildcard == patternChars[patternPos] && escaped == 0)
				{
					// try matching the rest of the pattern at every remaining text position
					do
					{
						// A multi wildcard at the end of the pattern matches whatever text is
						// left, including none.
						if(patternChars.length == patternPos + 1)
							break;
						// The rest of the pattern is tried against every text suffix, the empty
						// one included: for "*b" on "ab", "ab" fails and then "b" matches.
						if(StringMatchesPattern(StringValue.fromString(text.getString().substring(textPos)), StringValue.fromString(pattern.getString().substring(patternPos + 1)), caseSensitive, singleWildcard, multiWildcard, escapeChar))
							return true;
						if(textPos == textChars.length)
							return false;
						textPos++;
					} while(true);
					return true;
				}
				// Pattern characters are left but the text is used up, so there is no match.
				if(textPos == textChars.length)
					return false;
				// An unescaped single wildcard takes any one character without comparing it; other
				// characters must be equal, ignoring case through Character.toUpperCase when
				// caseSensitive is false.
				if(patternChars[patternPos] != singleWildcard || escaped != 0)
					if(caseSensitive)
					{
						if(patternChars[patternPos] != textChars[textPos])
							return false;
					} else
					if(Character.toUpperCase(patternChars[patternPos]) != Character.toUpperCase(textChars[textPos]))
						return false;
				escaped = 0;
				textPos++;
			}
			patternPos++;
		} while(true);
		// With the whole pattern used, the match holds only if the text is used up as well, so
		// "ab" does not match "abc".
		if(textPos == textChars.length)
			return true;
		return false;
	}

	/**
	 * Gives a byte size for each value-type code; several codes share a size, 11 and 13 give
	 * 0x1fffe (131070) and 14 gives Integer.MAX_VALUE.
	 */
	public static int getFieldSize(ValueType type)
	{
		switch(type.value())
		{
		case 0:
		case 1:
			return 1;

		case 2:
		case 3:
			return 2;

		case 4:
		case 5:
			return 4;

		case 6:
		case 7:
			return 8;

		case 8:
			return 2;

		case 9:
			return 4;

		case 10:
			return 4;

		case 11:
		case 13:
			return 0x1fffe;

		case 14:
			return 0x7fffffff;

		case 15:
			return 8;

		case 16:
			return 16;

		case 17:
			return 8;

		case 18:
			return 8;
		}
		// Code 12 and codes above 18 are not listed and reach here, returning 0.
		assert false;
		return 0;
	}

	public static Object[] toObjectArray(Object array)
	{
		// An Object[] is returned as the same instance, not a copy, and null is returned as null.
		if(array == null || (array instanceof Object[]))
			return (Object[])array;
		// A non-array argument gives null.
		if(!array.getClass().isArray())
		{
			assert false;
			return null;
		}
		// Each primitive array type is boxed element by element into a wrapper array of the same
		// length and order.
		if(array instanceof byte[])
		{
			byte bytes[] = (byte[])array;
			Byte boxedBytes[] = new Byte[bytes.length];
			for(int i = 0; i < bytes.length; i++)
				boxedBytes[i] = new Byte(bytes[i]);

			return boxedBytes;
		}
		if(array instanceof char[])
		{
			char chars[] = (char[])array;
			Character boxedChars[] = new Character[chars.length];
			for(int i = 0; i < chars.length; i++)
				boxedChars[i] = new Character(chars[i]);

			return boxedChars;
		}
		if(array instanceof short[])
		{
			short shorts[] = (short[])array;
			Short boxedShorts[] = new Short[shorts.length];
			for(int i = 0; i < shorts.length; i++)
				boxedShorts[i] = new Short(shorts[i]);

			return boxedShorts;
		}
		if(array instanceof int[])
		{
			int ints[] = (int[])array;
			Integer boxedInts[] = new Integer[ints.length];
			for(int i = 0; i < ints.length; i++)
				boxedInts[i] = new Integer(ints[i]);

			return boxedInts;
		}
		if(array instanceof long[])
		{
			long longs[] = (long[])array;
			Long boxedLongs[] = new Long[longs.length];
			for(int i = 0; i < longs.length; i++)
				boxedLongs[i] = new Long(longs[i]);

			return boxedLongs;
		}
		if(array instanceof boolean[])
		{
			boolean booleans[] = (boolean[])array;
			Boolean boxedBooleans[] = new Boolean[booleans.length];
			for(int i = 0; i < booleans.length; i++)
				boxedBooleans[i] = new Boolean(booleans[i]);

			return boxedBooleans;
		}
		if(array instanceof double[])
		{
			double doubles[] = (double[])array;
			Double boxedDoubles[] = new Double[doubles.length];
			for(int i = 0; i < doubles.length; i++)
				boxedDoubles[i] = new Double(doubles[i]);

			return boxedDoubles;
		}
		if(array instanceof float[])
		{
			float floats[] = (float[])array;
			Float boxedFloats[] = new Float[floats.length];
			for(int i = 0; i < floats.length; i++)
				boxedFloats[i] = new Float(floats[i]);

			return boxedFloats;
		}
		assert false;
		return null;
	}

	/**
	 * Only a byte[] counts as a single value, which is how convertValue tells such a value apart
	 * from an array of values.
	 */
	public static boolean isSingleValueArray(Object data)
	{
		if(data == null)
			return false;
		if(data instanceof byte[])
			return true;
		return false;
	}

	/**
	 * Checks resource keys in a fixed order before the LogonFailedException type test, so a logon
	 * failure carrying one of these keys gets the key-specific exception; getResourceKey must not
	 * return null, since equals is called on it.
	 */
	public static QueryEngineException wrapQueryEngineException(DBException exception)
	{
		if(exception.getResourceKey().equals("JNDINameNotFound"))
			return new JndiNotFoundException("", "", exception);
		if(exception.getResourceKey().equals("JdbcDriverNotFound"))
			return new JdbcDriverNotFoundException("", "", exception);
		if(exception.getResourceKey().equals("JdbcError"))
			return new JdbcErrorException("", "", exception);
		if(exception.getResourceKey().equals("ManagedConnectionAccessError"))
			return new ManagedConnectionException("", "", exception);
		if(exception.getResourceKey().equals("BlobRowsetError"))
			return new BlobRowsetRtrievingErrorException("", "", exception);
		// A logon failure is wrapped twice, first in a LogonFailureException and then in a general
		// QueryEngineException; any other exception is wrapped once in a QueryEngineException.
		if(exception instanceof LogonFailedException)
			return new QueryEngineException("", "", new LogonFailureException("JRC00003063", "", exception));
		else
			return new QueryEngineException("", "", exception);
	}
}
