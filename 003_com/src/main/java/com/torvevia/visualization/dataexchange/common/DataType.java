package com.torvevia.visualization.dataexchange.common;

import com.torvevia.visualization.common.internal.HashCodeHelper;

/**
 * <p>
 * Description- Represents the type of data items inside <code>TabularData</code> object
 * </p>
 */
public final class DataType {
	/**
	 * simple indexes of the various data types
	 */
	private static final int I_STRING = 0;
	private static final int I_DATE = 1;
	private static final int I_DOUBLE = 2;
	private static final int I_UNKNOWN = 9;

	/**
	 * simple names of the various data types
	 */
	private static final String S_STRING = "String";
	private static final String S_DATE = "Date";
	private static final String S_DOUBLE = "Double";
	private static final String S_UNKNOWN = "Unknown";

	/**
	 * Instances
	 */
	public static final DataType STRING = new DataType(I_STRING);
	public static final DataType DATE = new DataType(I_DATE);
	public static final DataType DOUBLE = new DataType(I_DOUBLE);
	public static final DataType UNKNOWN = new DataType(I_UNKNOWN);

	/**
	 * @membertype integer The numeric value of this enum
	 * @clientCardinality 1
	 * @supplierCardinality 1
	 */
	private final int value_;

	/**
	 * Private so STRING, DATE, DOUBLE and UNKNOWN are the only instances; UNKNOWN uses 9, leaving
	 * room for more indexes between.
	 */
	private DataType(int value) {
		this.value_ = value;
	}

	/**
	 * two DataType are equals if they are of the same type
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object oThat) {
		if (this == oThat)
			return true;

		if (!(oThat instanceof DataType))
			return false;

		DataType that = (DataType) oThat;
		// Equality rests on value_ alone, which hashCode also uses.
		return this.value_ == that.value_;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int result = 23;
		result = HashCodeHelper.hash(result, value_);
		return result;
	}

	/**
	 * @return The String representation of this object
	 */
	public String toString() {
		// Any value not matched below prints as String, so an added index needs its own branch
		// here.
		String valueString = S_STRING;

		if ((value_ == I_DATE)) {
			valueString = S_DATE;
		} else if (value_ == I_DOUBLE) {
			valueString = S_DOUBLE;
		} else if (value_ == I_UNKNOWN) {
			valueString = S_UNKNOWN;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("DataType");
		buffer.append("[");
		buffer.append("value").append(" = ").append(valueString);
		buffer.append("]");
		return buffer.toString();
	}
}
