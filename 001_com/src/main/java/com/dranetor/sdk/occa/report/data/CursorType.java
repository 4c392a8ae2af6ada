/*
 * Two-value enumeration of cursor modes, each backed by an int and a text name, with conversions
 * between the three forms. The private constructor is called only for the two constants, so
 * instances can be compared by reference.
 */
package com.dranetor.sdk.occa.report.data;

public final class CursorType {
    private int mode = 0;

    private CursorType(int i) {
        mode = i;
    }

    public static final CursorType from_int(int i) {
        switch (i) {
        case 0:
            return readOnly;

        case 1:
            return readAndWrite;
        }
        throw new IndexOutOfBoundsException();
    }

	public static final CursorType from_string(String v)
	{
		// Matching is exact and case-sensitive, so any other text, such as readonly, throws
		// IndexOutOfBoundsException; a null argument fails with NullPointerException.
		if (v.equals("ReadOnly"))
        {
			return readOnly;
        }
		else if (v.equals("ReadWrite"))
        {
			return readAndWrite;
        }
		else
        {
			throw new IndexOutOfBoundsException();
        }
	}

    public String toString() {
		switch (mode)
		{
			case _readOnly:
			{
                return "ReadOnly";

			}

			case _readAndWrite:
			{
                return "ReadWrite";
			}

			default:
			{
				return null;
			}
		}
    }

	/*
	 * Return the int that represents the Enumeration value
	 */
	public int value()
	{
		return mode;
	}

	public static final int _readOnly = 0;
    /*
	 * Enumeration Values
	 */
	public static final CursorType readOnly = new CursorType(_readOnly);
	public static final int _readAndWrite = 1;

    public static final CursorType readAndWrite = new CursorType(_readAndWrite);
}
