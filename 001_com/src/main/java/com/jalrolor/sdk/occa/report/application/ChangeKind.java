/*
 * Represents the three change kinds, normal, undo and redo, as shared instances backed by the int
 * codes 0, 1 and 2, which getValue returns; fromValue maps a code back to its instance.
 */
package com.jalrolor.sdk.occa.report.application;

final class ChangeKind
{
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_UNDO = 1;
	public static final int TYPE_REDO = 2;
	public static final ChangeKind NORMAL = new ChangeKind(0);
	public static final ChangeKind UNDO = new ChangeKind(1);
	public static final ChangeKind REDO = new ChangeKind(2);
	public static final ChangeKind fromValue(final int __value) {
		switch (__value) {
		case 0: {
			return ChangeKind.NORMAL;
		}
		case 1: {
			return ChangeKind.UNDO;
		}
		case 2: {
			return ChangeKind.REDO;
		}
		default: {
			// Any code other than 0, 1 or 2 is rejected.
			throw new IndexOutOfBoundsException();
		}
		}
	}
	public int getValue() {
		return this.value;
	}
	private ChangeKind(final int _iValue) {
		this.value = 0;
		this.value = _iValue;
	}
	private int value;
}
