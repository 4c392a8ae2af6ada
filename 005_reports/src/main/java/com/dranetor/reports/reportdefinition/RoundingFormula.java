/*
 * Stores a rounding choice for a formula as an integer and converts between it and a numeric
 * decimal exponent. getValue treats the stored int as a position from 1 to 17, maps it to an
 * exponent from 10 down to -6 and wraps that in a NumericValue. setValue maps an incoming exponent
 * to a RoundingType and stores that type's int. The nested RoundingUnitMap holds the lookup
 * tables, and both lookups used here throw IndexOutOfBoundsException outside their ranges.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumericValue;

/** 
 * Formula whose stored state is a rounding selection.
 */
class RoundingFormula extends DefinitionFactory

{
	/**
	 * Value storage provided by base class.
	 * @param typeId
	 */
	RoundingFormula(String typeId)
	{
		super(typeId);
	}

	/**
	 * Value storage provided by base class.
	 * @param typeId 
	 * @param value integer value to store
	 */
	RoundingFormula(String typeId, int value)
	{
		// value is the raw stored selection, later read by getValue as a position between 1 and
		// 17.
		super(typeId, value);
	}

	/**
	 * Returns the stored selection as a rounding exponent value.
	 */
	FormulaValue getValue()
	{
		// Position p yields exponent 11 - p: position 1 gives 10, position 11 gives 0 and position
		// 17 gives -6; a stored value outside 1..17 makes indexForPosition throw.
		return NumericValue.create(
				RoundingUnitMap.indexForPosition(itself()), getStyle());
	}

	/**
	 * Stores the rounding type matching the exponent of the given value.
	 * @param value
	 */
	void setValue(FormulaValue value)
	{
		CrystalAssert.check(
				value instanceof NumericValue);
		// The stored int is the RoundingType's own intValue, and getValue reads that same int back
		// as a position, so reading back a value just set depends on those ints lining up with 11
		// minus the exponent.
		setIntValue(
				RoundingUnitMap
						.unitForExponent(
								((NumericValue)value).intValue())
						.intValue());
	}

	/**
	 * Returns a new formula with the same type id.
	 */
	FormulaBase copy()
	{
		// The copy carries the type id and the stored selection.
		return new RoundingFormula(getTypeId(), itself());
	}

	/**
	 * Each constant is a decimal exponent e naming the unit it selects: negative e for tens and
	 * above, such as -3 for toThousand, and positive e for fractions, such as 2 for toHundredth.
	 * The 17 values run from -6 to 10 with no gaps.
	 */
	private static class RoundingUnitMap
	{
		private static final int millionPower = -6;
		private static final int hundredThousandPower = -5;
		private static final int tenThousandPower = -4;
		private static final int thousandPower = -3;
		private static final int hundredPower = -2;
		private static final int tenPower = -1;
		private static final int unitPower = 0;
		private static final int tenthPower = 1;
		private static final int hundredthPower = 2;
		private static final int thousandthPower = 3;
		private static final int tenThousandthPower = 4;
		private static final int hundredThousandthPower = 5;
		private static final int millionthPower = 6;
		private static final int tenMillionthPower = 7;
		private static final int hundredMillionthPower = 8;
		private static final int billionthPower = 9;
		private static final int tenBillionthPower = 10;

		public static RoundingType unitForExponent(int exp)
		{
			switch (exp)
			{
				case millionPower:
					return RoundingType.toMillion;
				case hundredThousandPower:
					return RoundingType.toHundredThousand;
				case tenThousandPower:
					return RoundingType.toTenThousand;
				case thousandPower:
					return RoundingType.toThousand;
				case hundredPower:
					return RoundingType.toHundred;
				case tenPower:
					return RoundingType.toTen;
				case unitPower:
					return RoundingType.toUnit;
				case tenthPower:
					return RoundingType.toTenth;
				case hundredthPower:
					return RoundingType.toHundredth;
				case thousandthPower:
					return RoundingType.toThousandth;
				case tenThousandthPower:
					return RoundingType.toTenThousandth;
				case hundredThousandthPower:
					return RoundingType.toHundredThousandth;
				case millionthPower:
					return RoundingType.toMillionth;
				case tenMillionthPower:
					return RoundingType.toTenMillionth;
				case hundredMillionthPower:
					return RoundingType.toHundredMillionth;
				case billionthPower:
					return RoundingType.toBillionth;
				case tenBillionthPower:
					return RoundingType.toTenBillionth;
			}
			// Reached for any exponent outside -6..10, such as 11 or -7; the exception carries no
			// message.
			throw (new IndexOutOfBoundsException());
		}

		public static int indexForPosition(int pos)
		{
			// Positions run in the opposite direction to exponents, from the finest unit at 1 to
			// the coarsest at 17.
			switch (pos)
			{
				case 1:
					return tenBillionthPower;
				case 2:
					return billionthPower;
				case 3:
					return hundredMillionthPower;
				case 4:
					return tenMillionthPower;
				case 5:
					return millionthPower;
				case 6:
					return hundredThousandthPower;
				case 7:
					return tenThousandthPower;
				case 8:
					return thousandthPower;
				case 9:
					return hundredthPower;
				case 10:
					return tenthPower;
				case 11:
					return unitPower;
				case 12:
					return tenPower;
				case 13:
					return hundredPower;
				case 14:
					return thousandPower;
				case 15:
					return tenThousandPower;
				case 16:
					return hundredThousandPower;
				case 17:
					return millionPower;
			}
			throw (new IndexOutOfBoundsException());
		}

		/**
		 * Gives the RoundingType constant name for an exponent, covering the same 17 values in a
		 * different case order.
		 */
		public static String describeScale(int scale)
		{
			switch (scale)
			{
				case tenPower:
					return "toTen";
				case hundredPower:
					return "toHundred";
				case thousandPower:
					return "toThousand";
				case tenThousandPower:
					return "toTenThousand";
				case hundredThousandPower:
					return "toHundredThousand";
				case millionPower:
					return "toMillion";
				case unitPower:
					return "toUnit";
				case tenBillionthPower:
					return "toTenBillionth";
				case billionthPower:
					return "toBillionth";
				case hundredMillionthPower:
					return "toHundredMillionth";
				case tenMillionthPower:
					return "toTenMillionth";
				case tenthPower:
					return "toTenth";
				case hundredthPower:
					return "toHundredth";
				case thousandthPower:
					return "toThousandth";
				case tenThousandthPower:
					return "toTenThousandth";
				case hundredThousandthPower:
					return "toHundredThousandth";
				case millionthPower:
					return "toMillionth";
			}
			// Unlike the two lookups above, an unknown exponent yields "?" here instead of an
			// exception.
			return "?";
		}
	}
}
