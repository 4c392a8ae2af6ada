/*
 * Five line styles coded 0 to 4, with noLine at 0. isNone compares by identity, and fromInt
 * resolves a code through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum LineStyle implements EnumValueProvider {
	noLine(0),
	singleLine(1),
	doubleLine(2),
	dashLine(3),
	dotLine(4);

	private final int value;

	private LineStyle(int value) {
		this.value = value;
	}

	public int intValue() {
		return this.value;
	}

	/**
	 * True for noLine, the style that draws nothing.
	 */
	public boolean isNone() {
		return this == noLine;
	}

	public static LineStyle fromInt(int intValue) {
		return EnumHelper.getValue(LineStyle.class, intValue);
	}
}
