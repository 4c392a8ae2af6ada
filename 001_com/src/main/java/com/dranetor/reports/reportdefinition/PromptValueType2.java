/*
 * An immutable set of sort options for prompt values: the sort method, whether sorting uses
 * descriptions, and an optional string comparator. The two-argument of leaves the comparator null,
 * and create supplies a Collator for a locale. equals and hashCode cover all three fields, while
 * toString omits the comparator.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ValueType;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

class PromptValueType2 {

	private final SortMethod sortMethod;
	private final boolean sortBasedOnDesc;
	private final Comparator<String> comparator;

	private PromptValueType2(
		SortMethod sortMethod,
		boolean sortBasedOnDesc, 
		Comparator<String> comparator) {
		super();
		this.sortMethod = sortMethod;
		this.sortBasedOnDesc = sortBasedOnDesc;
		this.comparator = comparator;
	}

	static PromptValueType2 of(SortMethod sortMethod, boolean sortBasedOnDesc) {
		return new PromptValueType2(sortMethod, sortBasedOnDesc, null);
	}

	/**
	 * The comparator is accepted as a raw Comparator and stored as the string comparator without a
	 * check.
	 */
	static PromptValueType2 of(
		SortMethod sortMethod,
		boolean sortBasedOnDesc,
		Comparator comparator) {
		return new PromptValueType2(sortMethod, sortBasedOnDesc, comparator);
	}

	/**
	 * String keys are compared with the collation rules of the given locale.
	 */
	static PromptValueType2 create(SortMethod sortMethod, boolean sortBasedOnDesc, Locale locale) {
		// Collator.equals compares collation settings, not identity, so two instances created for
		// the same locale compare equal.
		return of(sortMethod, sortBasedOnDesc, Collator.getInstance(locale));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PromptValueType2))
			return false;
		PromptValueType2 other = (PromptValueType2) obj;
		// A null comparator equals only another null comparator.
		return (this.sortMethod == other.sortMethod
			&& this.sortBasedOnDesc == other.sortBasedOnDesc
			&& (this.comparator == null
				? other.comparator == null
				: this.comparator.equals(other.comparator)));
	}

	@Override
	public int hashCode() {
		// Objects.hash uses the same three fields as equals, keeping the two consistent.
		return Objects.hash(this.sortMethod, this.sortBasedOnDesc, this.comparator);
	}

	SortMethod getSortMethod() {
		return this.sortMethod;
	}

	boolean isSortBasedOnDesc() {
		return this.sortBasedOnDesc;
	}

	Comparator<String> getComparator() {
		return this.comparator;
	}

	/**
	 * Returns true if values of the given type can be sorted with these options
	 */
	boolean isSortable(ValueType valueType) {

		// With NO_SORT, every value type counts as sortable; otherwise only the seven types listed
		// below do.
		if (this.sortMethod == SortMethod.NO_SORT) {
			return true;
		} else if (
			valueType == ValueType.number
				|| valueType == ValueType.currency
				|| valueType == ValueType.date
				|| valueType == ValueType.time
				|| valueType == ValueType.dateTime
				|| valueType == ValueType.string
				|| valueType == ValueType.bool) {
			return true;
		}
		return false;

	}

	/**
	 * Returns a string representation of sort options
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ParameterValueSortOptions:");
		// The comparator is not part of the string.
		sb.append("<sortMethod=" + this.sortMethod + ">");
		sb.append("<sortBasedOnDesc=" + this.sortBasedOnDesc + ">");		
		return sb.toString();
	}

}
