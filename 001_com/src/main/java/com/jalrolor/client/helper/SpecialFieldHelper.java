/*
 * Names the special fields by string key and tells whether an arbitrary string is one of them.
 * Matching ignores case and compares against the key values, not the constant names.
 */
package com.jalrolor.client.helper;

public final class SpecialFieldHelper {

	public static final String strReportPath = "ReportPath";

	public static final String strRecordKey = "RecordKey";

	/**
	 * The key is "GroupPath" rather than the constant's name, so isSpecialField("GroupPath") is
	 * true while isSpecialField("RecordGroupPath") is false.
	 */
	public static final String strRecordGroupPath = "GroupPath";

	public static final String strPrintDate = "PrintDate";

	public static final String strPrintTime = "PrintTime";

	public static final String strModificationDate = "ModificationDate";

	public static final String strModificationTime = "ModificationTime";

	public static final String strDataDate = "DataDate";

	public static final String strDataTime = "DataTime";

	public static final String strRecordNumber = "RecordNumber";

	public static final String strPageNumber = "PageNumber";

	public static final String strGroupNumber = "GroupNumber";

	public static final String strTotalPageCount = "TotalPageCount";

	public static final String strReportTitle = "ReportTitle";

	public static final String strReportComments = "ReportComments";

	public static final String strRecordSelection = "RecordSelection";

	public static final String strGroupSelection = "GroupSelection";

	/**
	 * Stored as "Filename"; since matching ignores case, "FileName" and "FILENAME" are accepted as
	 * well.
	 */
	public static final String strFileName = "Filename";

	public static final String strFilePathName = "FilePathName";

	public static final String strFileAuthor = "FileAuthor";

	public static final String strFileCreationDate = "FileCreationDate";

	public static final String strPageNofM = "PageNofM";

	public static final String strHPageNumber = "HPageNumber";

	public static final String strRecordGroupNamePath = "RecordGroupNamePath";

	public static final String strContentLocale = "ContentLocale";

	public static final String strPrintTimeZone = "PrintTimeZone";

	public static final String strDataTimeZone = "DataTimeZone";

    /**
     * Like the other constants, these count only because they appear in the chain in
     * isSpecialField; a new constant is not recognized until it is added there too.
     */
    public static final String strCurrentCEUserName = "CurrentCEUserName";
    public static final String strCurrentCEUserTimeZone = "CurrentCEUserTimeZone";
    public static final String strCurrentCEUserID = "CurrentCEUserID";
    
	/**
	 * Indicates if the string is a special field.
	 * @param str An input String.
	 * @return <code>true</code>, if the input <code>str</code> is a special field,
	 * <code>false</code> otherwise.
	 */
	public static boolean isSpecialField(String str) {
		// Null or empty input gives false. Otherwise the negated chain of negated equalsIgnoreCase
		// calls is true exactly when the string equals one of the 30 keys ignoring case, and it
		// stops at the first match. For example "pagenumber" gives true, while "Page Number" and "
		// PageNumber" give false because nothing is trimmed or normalized.
		return !(str == null || str.length() == 0) ? !(!str
				.equalsIgnoreCase(strReportPath)
				&& !str.equalsIgnoreCase(strRecordKey)
				&& !str.equalsIgnoreCase(strRecordGroupPath)
				&& !str.equalsIgnoreCase(strPrintDate)
				&& !str.equalsIgnoreCase(strPrintTime)
				&& !str.equalsIgnoreCase(strModificationDate)
				&& !str.equalsIgnoreCase(strModificationTime)
				&& !str.equalsIgnoreCase(strDataDate)
				&& !str.equalsIgnoreCase(strDataTime)
				&& !str.equalsIgnoreCase(strRecordNumber)
				&& !str.equalsIgnoreCase(strPageNumber)
				&& !str.equalsIgnoreCase(strGroupNumber)
				&& !str.equalsIgnoreCase(strTotalPageCount)
				&& !str.equalsIgnoreCase(strReportTitle)
				&& !str.equalsIgnoreCase(strReportComments)
				&& !str.equalsIgnoreCase(strRecordSelection)
				&& !str.equalsIgnoreCase(strGroupSelection)
				&& !str.equalsIgnoreCase(strFileName)
				&& !str.equalsIgnoreCase(strFilePathName)
				&& !str.equalsIgnoreCase(strFileAuthor)
				&& !str.equalsIgnoreCase(strFileCreationDate)
				&& !str.equalsIgnoreCase(strPageNofM)
				&& !str.equalsIgnoreCase(strRecordGroupNamePath)
				&& !str.equalsIgnoreCase(strContentLocale)
				&& !str.equalsIgnoreCase(strPrintTimeZone)
				&& !str.equalsIgnoreCase(strDataTimeZone)
				&& !str.equalsIgnoreCase(strHPageNumber)
	            && !str.equalsIgnoreCase(strCurrentCEUserID)
	            && !str.equalsIgnoreCase(strCurrentCEUserName)
	            && !str.equalsIgnoreCase(strCurrentCEUserTimeZone))
				: false;
	}
}
