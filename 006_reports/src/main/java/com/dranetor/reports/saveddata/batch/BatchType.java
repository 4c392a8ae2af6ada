/*
 * Maps the integer codes 0 through 10 to shared BatchType instances, one per code, and converts a
 * type to the matching ValueKind. The constructor is private, so callers in this package get types
 * through fromCode, which hands back the preset instance. Types for known codes can therefore be
 * compared by identity. toValueKind then switches on the stored code to choose the kind.
 */
package com.dranetor.reports.saveddata.batch;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.kinds.ValueKind;

class BatchType
{
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;
	public static final int KIND_6 = 6;
	public static final int KIND_7 = 7;
	public static final int KIND_8 = 8;
	public static final int KIND_9 = 9;
	public static final int KIND_10 = 10;

	public static final BatchType KIND_0_INSTANCE = new BatchType(KIND_0);
	public static final BatchType KIND_1_INSTANCE = new BatchType(KIND_1);
	public static final BatchType KIND_2_INSTANCE = new BatchType(KIND_2);
	public static final BatchType KIND_3_INSTANCE = new BatchType(KIND_3);
	public static final BatchType KIND_4_INSTANCE = new BatchType(KIND_4);
	public static final BatchType KIND_5_INSTANCE = new BatchType(KIND_5);
	public static final BatchType KIND_6_INSTANCE = new BatchType(KIND_6);
	public static final BatchType KIND_7_INSTANCE = new BatchType(KIND_7);
	public static final BatchType KIND_8_INSTANCE = new BatchType(KIND_8);
	public static final BatchType KIND_9_INSTANCE = new BatchType(KIND_9);
	public static final BatchType KIND_10_INSTANCE = new BatchType(KIND_10);

	private final int code;

	private BatchType(int code)
	{
		this.code = code;
	}

	/**
	 * Returns the shared instance for codes 0 to 10, so fromCode(3) == KIND_3_INSTANCE. Any other
	 * code passes false to the assertion check. If that call returns, the method gives back a new
	 * unshared instance holding the unknown code, which no identity comparison against the presets
	 * will match.
	 */
	public static final BatchType fromCode(int code)
	{
		switch (code)
		{
			case KIND_0:
				return KIND_0_INSTANCE;
			case KIND_1:
				return KIND_1_INSTANCE;
			case KIND_2:
				return KIND_2_INSTANCE;
			case KIND_3:
				return KIND_3_INSTANCE;
			case KIND_4:
				return KIND_4_INSTANCE;
			case KIND_5:
				return KIND_5_INSTANCE;
			case KIND_6:
				return KIND_6_INSTANCE;
			case KIND_7:
				return KIND_7_INSTANCE;
			case KIND_8:
				return KIND_8_INSTANCE;
			case KIND_9:
				return KIND_9_INSTANCE;
			case KIND_10:
				return KIND_10_INSTANCE;
			default:
				CrystalAssert.check(false);
				return new BatchType(code);
		}
	}
	
	public int getCode()
	{
		return this.code;
	}

	/**
	 * Only codes 1 through 10 have a ValueKind. Code 0 and any unknown code reach the default
	 * branch and throw IndexOutOfBoundsException, so KIND_0_INSTANCE cannot be converted.
	 */
	public ValueKind toValueKind()
	{
		ValueKind kind = null;
		switch (code)
		{
			case KIND_1:
				kind = ValueKind.KIND_1;
				break;
			case KIND_2:
				kind = ValueKind.KIND_2;
				break;
			case KIND_3:
				kind= ValueKind.KIND_3;
				break;
			case KIND_4:
				kind = ValueKind.KIND_4;
				break;
			case KIND_5:
				kind = ValueKind.KIND_5;
				break;
			case KIND_6:
				kind = ValueKind.KIND_6;
				break;
			case KIND_7:
				kind = ValueKind.KIND_7;
				break;
			case KIND_8:
				kind = ValueKind.KIND_8;
				break;
			case KIND_9:
				kind = ValueKind.KIND_9;
				break;
			case KIND_10:
				kind = ValueKind.KIND_10;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
		return kind;
	}
}
