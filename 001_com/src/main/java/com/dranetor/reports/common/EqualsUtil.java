/*
 * Static helpers for writing equals and hashCode: two nulls are equal and a null never equals a
 * non-null, collections compare element by element, and the primitive overloads match the rules of
 * the wrapper classes.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;

import java.util.Collection;
import java.util.Iterator;

public final class EqualsUtil
{
	private EqualsUtil()
	{
	}

	public static boolean areEqual(Object obj1, Object obj2)
	{
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	public static boolean areEquivalentValues(CrystalValue obj1, CrystalValue obj2)
	{
		if (areEqual((Object)obj1, (Object)obj2))
		{
			return true;
		}
		else if (obj1 != null && obj2 != null)
		{
			if (((Object)obj1.getValueType()).equals(obj2.getValueType()))
			{
				return false;
			}
			else if (obj1.getValueType().isNumeric() && obj2.getValueType().isNumeric())
			{
				return ((NumericValue)obj1).getDouble() == ((NumericValue)obj2).getDouble();
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Order-sensitive: [a, b] and [b, a] are not equal.
	 */
	public static boolean areEqual(Collection<?> col1, Collection<?> col2)
	{
		if (col1 == null)
		{
			return col2 == null;
		}
		else if (col2 == null)
		{
			return false;
		}
		else if (col1.size() != col2.size())
		{
			return false;
		}
		else
		{
			Iterator iter1 = col1.iterator();
			Iterator iter2 = col2.iterator();

			while (iter1.hasNext())
			{
				if (!areEqual(iter1.next(), iter2.next()))
				{
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Like areEqual but compares elements by reference instead of equals.
	 */
	public static boolean areInstancesEqual(Collection<?> col1, Collection<?> col2)
	{
		if (col1 == null)
		{
			return col2 == null;
		}
		else if (col2 == null)
		{
			return false;
		}
		else if (col1.size() != col2.size())
		{
			return false;
		}
		else
		{
			Iterator iter1 = col1.iterator();
			Iterator iter2 = col2.iterator();

			while (iter1.hasNext())
			{
				if (iter1.next() != iter2.next())
				{
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Requires equal sizes and then only checks that every element of col2 is in col1, so [a, a,
	 * b] and [a, b, b] count as matching.
	 */
	public static boolean containsAll(Collection<?> col1, Collection<?> col2)
	{
		if (col1 == null)
		{
			return col2 == null;
		}
		else if (col2 == null)
		{
			return false;
		}
		else if (col1.size() != col2.size())
		{
			return false;
		}
		else
		{
			Iterator i = col2.iterator();

			while (i.hasNext())
			{
				if (!col1.contains(i.next()))
				{
					return false;
				}
			}

			return true;
		}
	}

	public static boolean areEqualIgnoreCase(String obj1, String obj2)
	{
		return obj1 == null ? obj2 == null : obj1.equalsIgnoreCase(obj2);
	}

	public static boolean areEqualIgnoreCase(CrystalValue obj1, CrystalValue obj2)
	{
		return obj1 == null ? obj2 == null : obj1.equals(obj2, true);
	}

	/**
	 * Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, unlike ==.
	 */
	public static boolean areEqual(float obj1, float obj2)
	{
		return Float.floatToIntBits(obj1) == Float.floatToIntBits(obj2);
	}

	public static boolean areEqual(double obj1, double obj2)
	{
		return Double.doubleToLongBits(obj1) == Double.doubleToLongBits(obj2);
	}

	public static boolean areEqual(long obj1, long obj2)
	{
		return obj1 == obj2;
	}

	public static boolean areEqual(boolean obj1, boolean obj2)
	{
		return obj1 == obj2;
	}

	public static boolean areEqual(char obj1, char obj2)
	{
		return obj1 == obj2;
	}

	public static int getHashCode(Object obj)
	{
		return obj != null ? obj.hashCode() : 0;
	}

	/**
	 * Uses the same formula as List.hashCode, so a list holding only null hashes to 31 * 1 + 0 =
	 * 31.
	 */
	public static int getHashCode(Collection<?> col)
	{
		int result = 1;

		Object element;
		for (Iterator i = col.iterator(); i.hasNext(); result = 31 * result + getHashCode(element))
		{
			element = i.next();
		}

		return result;
	}

	/**
	 * Same values as Boolean.hashCode.
	 */
	public static int getHashCode(boolean obj)
	{
		return obj ? 1231 : 1237;
	}

	/**
	 * XOR of the low and high 32 bits, as in Long.hashCode.
	 */
	public static int getHashCode(long obj)
	{
		return (int)obj ^ (int)(obj >>> 32);
	}

	public static int getHashCode(float obj)
	{
		return Float.floatToIntBits(obj);
	}

	public static int getHashCode(double obj)
	{
		return getHashCode(Double.doubleToLongBits(obj));
	}
}
