package com.jalrolor.sdk.occa.report.exportoptions;

/**
 * A set of constants for report formats for export.
 * @see IExportOptions#getExportFormatType()
 */
public final class ReportExportFormat
{
	/**
	 * There is no constant with value 4, so from_int(4) throws IndexOutOfBoundsException.
	 */
	public static final int _priteRio = 0;
	public static final int _MSWord = 1;
	public static final int _MSExcel = 2;
	public static final int _RTF = 3;
	/** <code>PDF</code> property specifies portable document format. */
	public static final int _PDF = 5;
	public static final int _recordToMSExcel = 6;
	public static final int _text = 7;
	public static final int _characterSeparatedValues = 8;
	public static final int _tabSeparatedText = 9;
	public static final int _editableRTF = 10;

	/**
	 * Each format is a single shared instance, so formats taken from from_int or from_string can
	 * be compared with ==.
	 */
	public static final ReportExportFormat priteRio = new ReportExportFormat( 0);
	public static final ReportExportFormat MSWord = new ReportExportFormat( 1);
	public static final ReportExportFormat MSExcel = new ReportExportFormat( 2);
	public static final ReportExportFormat RTF = new ReportExportFormat( 3);
	/** <code>PDF</code> property specifies portable document format. */
	public static final ReportExportFormat PDF = new ReportExportFormat( 5);
	public static final ReportExportFormat recordToMSExcel = new ReportExportFormat( 6);
	public static final ReportExportFormat text = new ReportExportFormat( 7);
	public static final ReportExportFormat characterSeparatedValues = new ReportExportFormat( 8);
	public static final ReportExportFormat tabSeparatedText = new ReportExportFormat( 9);
	public static final ReportExportFormat editableRTF = new ReportExportFormat( 10);

	/**
	 * Returns the <code>ReportExportFormat</code> that corresponds to the export format
	 * specified by the <code>int</code> <code>value</code>.
	 * @param iValue
	 * @return the <code>ReportExportFormat</code> that corresponds to the export format
	 * specified by <code>value</code>
	 * @throws IndexOutOfBoundsException if <code>int</code> <code>value</code> is not a valid <code>ReportExportFormat</code>
	 * @see #value()
	 */
	public static final ReportExportFormat from_int(int iValue)
	{
		// Every value outside the ten defined codes throws IndexOutOfBoundsException rather than
		// returning null.
		switch (iValue)
		{
			case _priteRio:
				return priteRio;
			case _MSWord:
				return MSWord;
			case _MSExcel:
				return MSExcel;
			case _PDF:
				return PDF;
			case _RTF:
				return RTF;
			case _recordToMSExcel:
				return recordToMSExcel;
			case _text:
				return text;
			case _characterSeparatedValues:
				return characterSeparatedValues;
			case _tabSeparatedText:
				return tabSeparatedText;
			case _editableRTF:
				return editableRTF;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
	/**
	 * Returns the  <code>ReportExportFormat</code>  that corresponds to the export format
	 * specified by the <code>String</code> <code>value</code>.
	 * @param strValue
	 * @return the  <code>ReportExportFormat</code>  that corresponds to the export format
	 * specified by <code>value</code>
	 * @throws IndexOutOfBoundsException if <code>String</code> <code>value</code> is not a valid <code>ReportExportFormat</code>.
	 * @see #toString()
	 */
	public static final ReportExportFormat from_string(String strValue)
	{
		// Matching is exact and case-sensitive, for example "pdf" throws; a null argument throws
		// NullPointerException.
		if (strValue.equals("PriteRio"))
			return priteRio;
		else if (strValue.equals("MSWord"))
			return MSWord;
		else if (strValue.equals("MSExcel"))
			return MSExcel;
		else if (strValue.equals("PDF"))
			return PDF;
		else if (strValue.equals("RTF"))
			return RTF;
		else if (strValue.equals("RecordToMSExcel"))
			return recordToMSExcel;
		else if (strValue.equals("Text"))
			return text;
		else if (strValue.equals("CharacterSeparatedValues"))
			return characterSeparatedValues;
		else if (strValue.equals("TabSeparatedText"))
			return tabSeparatedText;
		else if (strValue.equals("EditableRTF"))
			return editableRTF;
		// Reached only when no name matched.
		throw new IndexOutOfBoundsException();
	}
	/**
	 * Private constructor.
	 * @param iCode
	 */
	private ReportExportFormat(int iCode)
	{
		// The initializer of code runs before this assignment, so the value passed here always
		// wins.
		code = iCode;
	}
	/** The member holding the signed <code>int</code> code for an instance of this <code>ReportExportFormat</code>. */
	private int code = _PDF;
	/**
	 * Returns the <code>String</code> value of this <code>ReportExportFormat</code>.
	 * @return the <code>String</code> value of this <code>ReportExportFormat</code>
	 * @see #from_string(String)
	 */
	public String toString()
	{
		// The names returned are the same strings from_string accepts, so toString and from_string
		// round-trip.
		switch (code)
		{
			case _priteRio:
				return "PriteRio";
			case _MSWord:
				return "MSWord";
			case _MSExcel:
				return "MSExcel";
			case _PDF:
				return "PDF";
			case _RTF:
				return "RTF";
			case _recordToMSExcel:
				return "RecordToMSExcel";
			case _text:
				return "Text";
			case _characterSeparatedValues:
				return "CharacterSeparatedValues";
			case _tabSeparatedText:
				return "TabSeparatedText";
			case _editableRTF:
				return "EditableRTF";			
			default:
				// Unreachable for the shared constants, since the constructor is private and only
				// defined codes are used.
				return null;
		}
	}
	/**
	 * Returns the internal <code>int</code> representation of this report export code.
	 * @return the internal <code>int</code> representation of this report export code
	 * @see #from_int(int)
	 */
	public int value()
	{
		return code;
	}

}
