/*
 * Enumeration of six report kinds, codes 0 to 5, each with an int constant and one shared
 * instance; fromCode maps a code to its instance, so results can be compared by reference.
 */
package com.dranetor.reports.reportdefinition;

public final class ReportKind
{

	public static final int NONE = 0;

	public static final int SINGLE = 1;

	public static final int DOUBLE = 2;

	public static final int TRIPLE = 3;

	public static final int QUADRUPLE = 4;

	public static final int QUINTUPLE = 5;

	/**
	 * Only these six instances exist, since the constructor is private.
	 */
	public static final ReportKind NONE_INSTANCE = new ReportKind(0);

	public static final ReportKind SINGLE_INSTANCE = new ReportKind(1);

	public static final ReportKind DOUBLE_INSTANCE = new ReportKind(2);

	public static final ReportKind TRIPLE_INSTANCE = new ReportKind(3);

	public static final ReportKind QUADRUPLE_INSTANCE = new ReportKind(4);

	public static final ReportKind QUINTUPLE_INSTANCE = new ReportKind(5);

	/**
	 * @param nCode nCode
	 */
	private ReportKind(int nCode)
	{
		this.m_nCode = 0;
		this.m_nCode = nCode;
	}

	/**
	 * Returns the shared instance for the given code.
	 * @param nCode nCode
	 * @throws IndexOutOfBoundsException if the code is not between 0 and 5
	 */
	public static final ReportKind fromCode(int nCode) throws IndexOutOfBoundsException
	{
		// Example: fromCode(3) returns TRIPLE_INSTANCE, whose getCode() is 3; a code of -1 or 6
		// matches no case and reaches the exception.
		switch (nCode)
		{
			case 0:
				return ReportKind.NONE_INSTANCE;
			case 1:
				return ReportKind.SINGLE_INSTANCE;
			case 2:
				return ReportKind.DOUBLE_INSTANCE;
			case 3:
				return ReportKind.TRIPLE_INSTANCE;
			case 4:
				return ReportKind.QUADRUPLE_INSTANCE;
			case 5:
				return ReportKind.QUINTUPLE_INSTANCE;
		}
		throw new IndexOutOfBoundsException();
	}

	public int getCode()
	{
		return this.m_nCode;
	}

	private int m_nCode;

}
