/*
 * Short, long or no era, coded 0 to 2; intValue returns the code, and fromInt looks a code up via
 * EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum EraType implements EnumValueProvider {
	shortEra(0),
	longEra(1),
	noEra(2);

	private final int value;

	private EraType(int value) {
		this.value = value;
	}

	public int intValue() {
		return this.value;
	}

	public static EraType fromInt(int intValue) {
		return EnumHelper.getValue(EraType.class, intValue);
	}
}
