/*
 * Represents an interval between two formula values of the same type; either bound may be absent
 * to leave that side open, and a flag per side says whether the bound itself is included. The
 * constructor rejects boolean, range and array bounds and bounds of different types, and it clears
 * the include flag of a missing side. The coercion methods convert each bound and rebuild the
 * range through the factory. store/Load and storeToArchive/LoadFromArchive write and read the
 * fields in matching order, and the two encoded-size methods must agree with those layouts.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.IOException;
import java.util.Comparator;

public final class RangeValue extends FormulaValue {
	private final FormulaValue startValue; // may be null to represent '.. endValue' with no lower bound
	private final FormulaValue endValue; // may be null to represent 'startValue ..' with no upper bound
	private final boolean includeStart;
	private final boolean includeEnd;

	private RangeValue(FormulaValue startValue, FormulaValue endValue, boolean includeStart, boolean includeEnd) {
		// A range needs at least one bound, since its value type is taken from whichever bound is
		// present.
		if( startValue == null && endValue == null)
			throw new NullPointerException("Both start and end values of a range cannot be null");

		// A missing bound takes the unknown type, so the checks below judge only the bound that is
		// present.
		FormulaValueType sourceType = (startValue == null) ? FormulaValueType.unknown : startValue.getFormulaValueType();
		FormulaValueType endType = (endValue == null) ? FormulaValueType.unknown : endValue.getFormulaValueType();

		if( sourceType.getBaseFormulaValueType() == FormulaValueType.bool || endType.getBaseFormulaValueType() == FormulaValueType.bool) {
			throw new IllegalArgumentException("Boolean range values are not allowed");
		}
		if( sourceType.isRange() || endType.isRange())
			throw new IllegalArgumentException("A range cannot contain ranges as its start or end values");
		if( sourceType.isArray() || endType.isArray())
			throw new IllegalArgumentException("A range cannot contains arrays as its start or end values");

		// Matching types are required only when both bounds exist; an open range simply takes the
		// type of its single bound.
		if( startValue != null && endValue != null)
			if( sourceType != endType)
				throw new IllegalArgumentException("The start and end values cannot have different value types");

		this.startValue = startValue;
		this.endValue = endValue;
		// An open side can never be inclusive, so '.. 5' built with includeStart true or false
		// ends up identical for equals, hashCode, compareTo and storage.
		this.includeStart = includeStart && startValue != null;
		this.includeEnd = includeEnd && endValue != null;
	}

	public static RangeValue fromStartAndEndValues(FormulaValue startValue, FormulaValue endValue, boolean includeStart, boolean includeEnd) {
		return new RangeValue(startValue, endValue, includeStart, includeEnd);
	}

	public static RangeValue fromSingleValue(FormulaValue singleValue) {
		// Both bounds are the same object and inclusive, so toSingleValue gives that value back.
		return new RangeValue(singleValue, singleValue, true, true);
	}

	public FormulaValue coerceToNumber() {
		return coerceToType(FormulaValueType.number);
	}

	public FormulaValue coerceToCurrency() {
		return coerceToType(FormulaValueType.currency);
	}

	public FormulaValue coerceToDate() {
		return coerceToType(FormulaValueType.date);
	}

	public FormulaValue coerceToTime() {
		return coerceToType(FormulaValueType.time);
	}

	/**
	 * Coerce each bound of range into DateTime and return the results.
	 * Date bounds are converted into their DateTime start or end of day,
	 * so that an inclusive end date covers the whole day.
	 */
	public FormulaValue coerceToDateTime () {
		FormulaValueType baseType = getFormulaValueType().getBaseFormulaValueType();
		if( baseType == FormulaValueType.dateTime )
			return this;

		// Example: an inclusive range from one date to another becomes the start of the first day
		// through the end of the last day. An excluded start uses the end of its day and an
		// excluded end uses the start of its day, so an excluded day stays outside the range.
		if( baseType == FormulaValueType.date) {
			DateTimeValue newStartValue = null;
			if( startValue != null)
				newStartValue = includeStart
				                 ? ((DateValue)startValue).getStartOfDayDateTimeValue()
				                 : ((DateValue)startValue).getEndOfDayDateTimeValue();

			DateTimeValue newEndValue = null;
			if( endValue != null)
				newEndValue = includeEnd
				                 ? ((DateValue)endValue).getEndOfDayDateTimeValue()
				                 : ((DateValue)endValue).getStartOfDayDateTimeValue();

			// The include flags are carried over unchanged; a missing bound stays null and keeps
			// the side open.
			return fromStartAndEndValues(newStartValue, newEndValue, includeStart, includeEnd);
		}

		return coerceToType(FormulaValueType.dateTime);
	}

	public FormulaValue coerceToString() {
		return coerceToType(FormulaValueType.string);
	}

	private FormulaValue coerceToType(FormulaValueType newType) {
		FormulaValueType baseType = getFormulaValueType().getBaseFormulaValueType();
		if( baseType == newType )
			return this;

		FormulaValue newStartValue = coerce(startValue, newType);
		FormulaValue newEndValue = coerce(endValue, newType);

		// Only a null result for a bound that was present counts as a failed conversion, and then
		// the whole range coercion returns null. A bound that was already absent stays absent.
		if (newStartValue == null && startValue != null) return null;
		if (newEndValue == null && endValue != null) return null;

		return fromStartAndEndValues(newStartValue, newEndValue, includeStart, includeEnd);
	}

	public FormulaValue coerceToRange() {
		return this;
	}

	/**
	 * Returns the single value of the range if both endbounds are identical.
	 * Otherwise returns null.
	 */
	public FormulaValue toSingleValue() {
		// The include flags are not checked, so an exclusive range whose bounds are equal also
		// yields its bound.
		return startValue != null && startValue.equals(endValue) ? startValue : null;
	}

	public FormulaValue getStartValue () {
		return startValue;
	}

	public FormulaValue getEndValue () {
		return endValue;
	}

	public boolean getIncludeStart () {
		return includeStart;
	}

	public boolean getIncludeEnd () {
		return includeEnd;
	}


	public ValueType getValueType() {
		// use whichever bound is present
		FormulaValue obj = (startValue != null) ? startValue : endValue;
		// The constructor guarantees that at least one bound is present, so obj is never null
		// here.
		return obj.getValueType().getRangeValueType();
	}

	/**
	 * Presence flags for start and end, the two include flags, then the bounds that are present,
	 * each in the base type of the range. Load reads them back in the same order.
	 */
	public void store(ValueType valueType, ExtendedDataOutput out) throws IOException {
		assert valueType == getValueType();
		// The presence flags come first, so Load knows which bounds follow before it reads them.
		out.writeBoolean(startValue != null);
		out.writeBoolean(endValue != null);
		out.writeBoolean(includeStart);
		out.writeBoolean(includeEnd);
		if (startValue != null)
			startValue.store(valueType.getBaseValueType(), out);
		if (endValue != null)
			endValue.store(valueType.getBaseValueType(), out);
	}

	/**
	 * The include flags, then each bound with its own presence flag.
	 */
	public void storeToArchive(ValueType valueType, IOutputArchive archive) throws ArchiveException {
		assert valueType == getValueType();
		archive.storeBoolean(includeStart);
		archive.storeBoolean(includeEnd);
		CrystalValue.StoreToArchive(startValue, valueType.getBaseValueType(), archive);
		CrystalValue.StoreToArchive(endValue, valueType.getBaseValueType(), archive);
	}

	public static RangeValue Load(ValueType valueType, ExtendedDataInput in) throws IOException {
		assert valueType.isRange();
		boolean hasStartValue = in.readBoolean();
		boolean hasEndValue = in.readBoolean();
		boolean includeStart = in.readBoolean();
		boolean includeEnd = in.readBoolean();
		FormulaValue startValue = hasStartValue ? FormulaValue.Load(valueType.getBaseValueType(), in) : null;
		FormulaValue endValue = hasEndValue ? FormulaValue.Load(valueType.getBaseValueType(), in) : null;
		// Rebuilding through the factory runs the constructor checks again on the loaded bounds
		// and flags.
		return fromStartAndEndValues(startValue, endValue, includeStart, includeEnd);
	}

	public static RangeValue LoadFromArchive(ValueType valueType, IInputArchive archive) throws ArchiveException {
		assert valueType.isRange();
		boolean includeStart = archive.loadBoolean();
		boolean includeEnd = archive.loadBoolean();
		// The bounds are read in the same order storeToArchive wrote them: start, then end.
		FormulaValue startValue = (FormulaValue) CrystalValue.LoadFromArchive(valueType.getBaseValueType(), archive);
		FormulaValue endValue = (FormulaValue) CrystalValue.LoadFromArchive(valueType.getBaseValueType(), archive);
		return fromStartAndEndValues(startValue, endValue, includeStart, includeEnd);
	}

	public int getEncodedSizeForArchive(ValueType valueType) {
		assert valueType == getValueType();
		// This must stay in step with storeToArchive. If that layout changes, this fixed starting
		// size and the per-bound sums must change too.
		int size = 8;
		if (startValue != null)
			size += startValue.getEncodedSizeForArchive(valueType.getBaseValueType());
		if (endValue != null)
			size += endValue.getEncodedSizeForArchive(valueType.getBaseValueType());
		return size;
	}

	public int getEncodedSize(ValueType valueType) {
		assert valueType == getValueType();
		int size = 4; // the four flags, one byte each
		// Example: two bounds of N bytes each give 4 + 2N. A range with one open side adds only
		// the bound it has.
		if (startValue != null)
			size += startValue.getEncodedSize(valueType.getBaseValueType());
		if (endValue != null)
			size += endValue.getEncodedSize(valueType.getBaseValueType());
		return size;
	}

	@Override
	public boolean equals(Object other, boolean notFirstField) {
		if (other == this)
			return true;

		if (other == null || other.getClass() != getClass())
			return false;

		RangeValue otherRange = (RangeValue)other;
		// Flags are compared first because they are the cheapest check. They were already cleared
		// for missing sides, so they cannot differ on an open side alone.
		if( this.includeStart != otherRange.includeStart || this.includeEnd != otherRange.includeEnd)
			return false;

		// Presence must match before equals is called, so equals is never called on a missing
		// start.
		if( (this.startValue == null) != (otherRange.startValue == null))
			return false;

		if( this.startValue != null && ! this.startValue.equals(otherRange.startValue))
			return false;

		if( (this.endValue == null) != (otherRange.endValue == null))
			return false;

		if( this.endValue != null && ! this.endValue.equals(otherRange.endValue))
			return false;

		return true;
	}

	/**
	 * Ranges are ordered by start bound, then end bound, then includeStart, then includeEnd. Each
	 * later step decides only when all earlier ones tie.
	 */
	public int compareTo(Object other, Comparator comparator) {
		if (other == this)
			return 0;

		RangeValue otherRange = (RangeValue) other;
		// Ranges of different value types have no defined order, so comparing them fails.
		if (getValueType() != otherRange.getValueType())
			throw new ClassCastException("Can't compare RangeValues with different valueTypes");

		int startCompare = compare (startValue, otherRange.startValue, comparator);
		if ( startCompare != 0) return startCompare;

		int endCompare = compare (endValue, otherRange.endValue, comparator);
		if ( endCompare != 0) return endCompare;

		int includeStartCompare = compare(includeStart, otherRange.includeStart);
		if (includeStartCompare != 0) return includeStartCompare;

		return compare(includeEnd, otherRange.includeEnd);
	}

	@Override
	public int hashCode(boolean notFirstField) {
		// Combines the bounds and flags with the 17/37 multiply-add pattern. Ranges that equals
		// accepts agree on all four fields and therefore hash alike; a true flag contributes 0 and
		// a false flag 1.
		int hash = 17;
		hash = 37 * hash + ((startValue == null) ? 0 : startValue.hashCode());
		hash = 37 * hash + ((endValue == null) ? 0 : endValue.hashCode());
		hash = 37 * hash + (includeStart ? 0 : 1);
		hash = 37 * hash + (includeEnd ? 0 : 1);
		return hash;
	}

	@Override
	public String toString () {
		StringBuffer buf = new StringBuffer();
		buf.append("r(");
		// A missing bound is appended as null. Its side always prints '(' or ')' because the
		// constructor set its include flag to false.
		buf.append(includeStart ? "[" : "(");
		buf.append(startValue);
		buf.append("..");
		buf.append(endValue);
		buf.append(includeEnd ? "]" : ")");
		buf.append(")");
		return buf.toString();
	}
}
