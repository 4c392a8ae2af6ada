/*
 * Models three dimension kinds as fixed instances that each wrap an int code, so equals and
 * hashCode compare only that code. fromString turns an exact, case-sensitive name into the
 * matching instance, and toString gives that name back, so fromString(t.toString()) returns t for
 * each constant.
 */
package com.torvevia.visualization.dataexchange.common;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.internal.HashCodeHelper;

public class DimensionType {
	private static final int I_STANDARD = 0;
	private static final int I_GEOGRAPHIC = 1;
	private static final int I_TIME = 2;

	private static final String S_STANDARD = "Standard";
	private static final String S_GEOGRAPHIC = "Geographic";
	private static final String S_TIME = "Time";

	/**
	 * Instances
	 */
	public static final DimensionType STANDARD = new DimensionType(I_STANDARD);
	public static final DimensionType GEOGRAPHIC = new DimensionType(I_GEOGRAPHIC);
	public static final DimensionType TIME = new DimensionType(I_TIME);

	private final int value_;

	private DimensionType(int value) {
		this.value_ = value;
	}

	public boolean equals(Object oThat) {
		if (this == oThat)
			return true;

		if (!(oThat instanceof DimensionType))
			return false;

		DimensionType that = (DimensionType) oThat;
		return this.value_ == that.value_;
	}

	public int hashCode() {
		int result = 23;
		result = HashCodeHelper.hash(result, value_);
		return result;
	}


	/**
	 * A null argument throws NullPointerException from the equals call, and any other unmatched
	 * name, such as "time", throws VisualizationInternalException.
	 */
	public static DimensionType fromString(String sDimType) {
		if (sDimType.equals(S_STANDARD))
			return STANDARD;

		if (sDimType.equals(S_GEOGRAPHIC))
			return GEOGRAPHIC;

		if (sDimType.equals(S_TIME))
			return TIME;

		throw new VisualizationInternalException("Invalid DimensionType provided: " + sDimType);
	}

	public String toString() {
		if (value_ == I_TIME)
			return S_TIME;

		if (value_ == I_GEOGRAPHIC)
			return S_GEOGRAPHIC;

		// Any code other than time or geographic, I_STANDARD included, falls through to
		// "Standard".
		return S_STANDARD;
	}
}
