/*
 * Fixed set of three order kinds, each a single shared instance with an int code from 0 to 2, so
 * kinds can be compared by identity.
 */
package com.dranetor.reports.reportdefinition;

public final class OrderKind {
	public static final int NONE_CODE = 0;
	public static final int FIRST_CODE = 1;
	public static final int SECOND_CODE = 2;
	private int code = 0;

	private OrderKind(int code) {
		this.code = code;
	}

	/**
	 * Maps a stored code back to its shared instance; any code outside 0 to 2 throws
	 * IndexOutOfBoundsException.
	 */
	public static final OrderKind fromCode(int code) throws IndexOutOfBoundsException {
		switch (code) {
			case 0:
				return NONE;
			case 1:
				return FIRST;
			case 2:
				return SECOND;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public int getCode() {
		return code;
	}

	public static final OrderKind NONE = new OrderKind(0);
	public static final OrderKind FIRST = new OrderKind(1);
	public static final OrderKind SECOND = new OrderKind(2);

}
