/*
 * Defines four shared kind instances for the codes 0 to 3 and maps a code back to its instance, so
 * callers can compare kinds with ==.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class FieldSourceKind {
	public static final int CODE_0 = 0;

	public static final int CODE_1 = 1;

	public static final int CODE_2 = 2;

	public static final int CODE_3 = 3;

	public static final FieldSourceKind FIRST = new FieldSourceKind(CODE_0);

	public static final FieldSourceKind SECOND = new FieldSourceKind(CODE_1);

	public static final FieldSourceKind THIRD = new FieldSourceKind(CODE_2);

	public static final FieldSourceKind FOURTH = new FieldSourceKind(CODE_3);

	private int code = CODE_0; // by default

	private FieldSourceKind(int code) {
		this.code = code;
	}

	/** returns the instance for the given code */
	public static final FieldSourceKind fromCode(int code) {
		// A known code returns its shared constant. Any other code fails the assertion and gets a
		// fresh instance, which is == to none of the constants.
		switch (code) {
			case CODE_0:
				return FieldSourceKind.FIRST;
			case CODE_1:
				return FieldSourceKind.SECOND;
			case CODE_2:
				return FieldSourceKind.THIRD;
			case CODE_3:
				return FieldSourceKind.FOURTH;
			default:
				CrystalAssert.assertTrue(false);
				return new FieldSourceKind(code);
		}
	}

	/** returns the code of this FieldSourceKind object. */
	public int getCode() {
		return code;
	}
}
