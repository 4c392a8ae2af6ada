package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Type-safe enum for codes -1 through 11. fromCode returns the shared instances, so they can be
 * compared with ==.
 */
public final class CommandKind {
	// CHECKSTYLE:OFF
	public static final int TYPE_UNDEFINED = -1;
	public static final int TYPE_0_CODE = 0;

	public static final int TYPE_1_CODE = 1;

	public static final int TYPE_2_CODE = 2;

	public static final int TYPE_3_CODE = 3;

	public static final int TYPE_4_CODE = 4;

	public static final int TYPE_5_CODE = 5;

	public static final int TYPE_6_CODE = 6;

	public static final int TYPE_7_CODE = 7;

	public static final int TYPE_8_CODE = 8;

	public static final int TYPE_9_CODE = 9;

	public static final int TYPE_10_CODE = 10;

	public static final int TYPE_11_CODE = 11;

	public static final CommandKind TYPE_MINUS_ONE = new CommandKind(TYPE_UNDEFINED);

	public static final CommandKind TYPE_0 = new CommandKind(TYPE_0_CODE);

	public static final CommandKind TYPE_1 = new CommandKind(TYPE_1_CODE);

	public static final CommandKind TYPE_2 = new CommandKind(TYPE_2_CODE);

	public static final CommandKind TYPE_3 = new CommandKind(TYPE_3_CODE);

	public static final CommandKind TYPE_4 = new CommandKind(TYPE_4_CODE);

	public static final CommandKind TYPE_5 = new CommandKind(TYPE_5_CODE);

	public static final CommandKind TYPE_6 = new CommandKind(TYPE_6_CODE);

	public static final CommandKind TYPE_7 = new CommandKind(TYPE_7_CODE);

	public static final CommandKind TYPE_8 = new CommandKind(TYPE_8_CODE);

	public static final CommandKind TYPE_9 = new CommandKind(TYPE_9_CODE);

	public static final CommandKind TYPE_10 = new CommandKind(TYPE_10_CODE);

	public static final CommandKind TYPE_11 = new CommandKind(TYPE_11_CODE);

	// CHECKSTYLE:ON

	/*
	 * Field kinds under the names FieldDefinition2.getFieldKind returns. Each kind shares the
	 * code that AttributeCodec.readFieldInSection reads back for the field class answering it
	 * (database 0, formula 1, summary 2, special variable 3, group name 4, parameter 5, running
	 * total 9, SQL expression 10); the kinds no reader names take the free codes in
	 * getFieldKind's order; OTHER is the undefined kind.
	 */
	public static final CommandKind FORMULA = TYPE_0;

	public static final CommandKind SUMMARY = TYPE_1;

	public static final CommandKind SPECIAL = TYPE_2;

	public static final CommandKind DATABASE = TYPE_3;

	public static final CommandKind SUBREPORT = TYPE_4;

	public static final CommandKind GENERIC = TYPE_5;

	public static final CommandKind LINKED = TYPE_6;

	public static final CommandKind GRAPHIC = TYPE_7;

	public static final CommandKind SPECIAL_FIELD = TYPE_8;

	public static final CommandKind RUNNING_TOTAL = TYPE_9;

	public static final CommandKind TEMPLATE = TYPE_10;

	public static final CommandKind PARAMETER = TYPE_11;

	public static final CommandKind OTHER = TYPE_MINUS_ONE;

	/*
	 * Kinds of the Expression nodes (Expression.createHandle), on the codes the built expression
	 * kinds (3, 5 and 10) leave free.
	 */
	public static final CommandKind EXPRESSION = TYPE_0;

	public static final CommandKind COMPARISON = TYPE_1;

	public static final CommandKind CONSTANT_STRING = TYPE_2;

	public static final CommandKind NAME_REFERENCE = TYPE_4;

	public static final CommandKind NAMED_VALUE = TYPE_6;

	public static final CommandKind INDEXED_FIELD_REF = TYPE_7;


	private int code = 0;

	private CommandKind(int code) {
		this.code = code;
	}

	/** returns the instance for the given code */
	public static final CommandKind fromCode(int code) {
		switch (code) {
			// -1 is a known code with its own constant, so it does not reach the default branch.
			case TYPE_UNDEFINED:
				return CommandKind.TYPE_MINUS_ONE;
			case TYPE_0_CODE:
				return CommandKind.TYPE_0;
			case TYPE_1_CODE:
				return CommandKind.TYPE_1;
			case TYPE_2_CODE:
				return CommandKind.TYPE_2;
			case TYPE_3_CODE:
				return CommandKind.TYPE_3;
			case TYPE_4_CODE:
				return CommandKind.TYPE_4;
			case TYPE_5_CODE:
				return CommandKind.TYPE_5;
			case TYPE_6_CODE:
				return CommandKind.TYPE_6;
			case TYPE_7_CODE:
				return CommandKind.TYPE_7;
			case TYPE_8_CODE:
				return CommandKind.TYPE_8;
			case TYPE_9_CODE:
				return CommandKind.TYPE_9;
			case TYPE_10_CODE:
				return CommandKind.TYPE_10;
			case TYPE_11_CODE:
				return CommandKind.TYPE_11;
			// Any code outside -1 to 11 asserts and returns a new instance. That instance is never
			// == to any constant, though getCode still returns the given code.
			default:
				CrystalAssert.assertTrue(false);
				return new CommandKind(code);
		}
	}

	/** returns the code # of this CommandKind object. */
	public int getCode() {
		return code;
	}
}
