/*
 * Maps a fixed set of special field names to a FieldValueType, matching names without regard to
 * case. getFieldValueType holds the whole name table as four chained groups of comparisons, and
 * isSpecialField only tests whether that lookup returns anything other than unknownField.
 */
package com.dranetor.client.helper;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

/**
 * Helper routine to determine if the string is a special field.
 * 
 */
public final class SpecialFieldHelper
{
	/**
	 * These constants are the exact names accepted; a name added here is recognised only once it
	 * is also added to one of the groups in getFieldValueType.
	 */
	static public final String strReportPath = "ReportPath";
	static public final String strRecordKey = "RecordKey";
	static public final String strRecordGroupPath = "GroupPath";
	static public final String strPrintDate = "PrintDate";
	static public final String strPrintTime = "PrintTime";
	static public final String strModificationDate = "ModificationDate";
	static public final String strModificationTime = "ModificationTime";
	static public final String strDataDate = "DataDate";
	static public final String strDataTime = "DataTime";
	static public final String strRecordNumber = "RecordNumber";
	static public final String strPageNumber = "PageNumber";
	static public final String strGroupNumber = "GroupNumber";
	static public final String strTotalPageCount = "TotalPageCount";
	static public final String strReportTitle = "ReportTitle";
	static public final String strReportComments = "ReportComments";
	static public final String strRecordSelection = "RecordSelection";
	static public final String strGroupSelection = "GroupSelection";
	static public final String strFileName = "Filename";
	static public final String strFilePathName = "FilePathName";
	static public final String strFileAuthor = "FileAuthor";
	static public final String strFileCreationDate = "FileCreationDate";
	static public final String strPageNofM = "PageNofM";
	static public final String strHPageNumber = "HPageNumber";
	static public final String strRecordGroupNamePath = "RecordGroupNamePath";
	static public final String strContentLocale = "ContentLocale";
	static public final String strPrintTimeZone = "PrintTimeZone";
	static public final String strDataTimeZone = "DataTimeZone";
	static public final String strCurrentCEUserName = "CurrentCEUserName";
	static public final String strCurrentCEUserTimeZone = "CurrentCEUserTimeZone";
	static public final String strCurrentCEUserID = "CurrentCEUserID";

	/**
	 * Inspect for special field and return FieldValueType
	 * @param fieldName
	 * @return FieldValueType.unknownField if fieldName is not one of the internal field names.
	 */
	static public FieldValueType getFieldValueType(final String fieldName)
	{
		// Stays unknownField for null or empty names, which skip every comparison.
		FieldValueType fVT = FieldValueType.unknownField;

		if (fieldName != null && fieldName.length() != 0)
		{
			// equalsIgnoreCase makes case irrelevant, so "pagenumber" and "PAGENUMBER" both match
			// strPageNumber and give int32uField.
			if (fieldName.equalsIgnoreCase(strRecordKey)
			|| fieldName.equalsIgnoreCase(strRecordNumber)
			|| fieldName.equalsIgnoreCase(strPageNumber)
			|| fieldName.equalsIgnoreCase(strGroupNumber)
			|| fieldName.equalsIgnoreCase(strTotalPageCount)
			|| fieldName.equalsIgnoreCase(strHPageNumber)
			|| fieldName.equalsIgnoreCase(strCurrentCEUserID) )
			{
				fVT = FieldValueType.int32uField;
			}
			else if (fieldName.equalsIgnoreCase(strReportPath)
			|| fieldName.equalsIgnoreCase(strRecordGroupPath)
			|| fieldName.equalsIgnoreCase(strReportTitle)
			|| fieldName.equalsIgnoreCase(strReportComments)
			|| fieldName.equalsIgnoreCase(strRecordSelection)
			|| fieldName.equalsIgnoreCase(strGroupSelection)
			|| fieldName.equalsIgnoreCase(strFileName)
			|| fieldName.equalsIgnoreCase(strFilePathName)
			|| fieldName.equalsIgnoreCase(strFileAuthor)
			|| fieldName.equalsIgnoreCase(strPageNofM)
			|| fieldName.equalsIgnoreCase(strRecordGroupNamePath)
			|| fieldName.equalsIgnoreCase(strContentLocale)
			|| fieldName.equalsIgnoreCase(strPrintTimeZone)
			|| fieldName.equalsIgnoreCase(strDataTimeZone)
			|| fieldName.equalsIgnoreCase(strCurrentCEUserName)
			|| fieldName.equalsIgnoreCase(strCurrentCEUserTimeZone) )
			{
				// Sixteen names are string typed, including the file, path, selection, locale,
				// time zone and user name fields; note that strFileName holds "Filename", so
				// "FILENAME" matches it.
				fVT = FieldValueType.stringField;
			}
			else if (fieldName.equalsIgnoreCase(strPrintDate)
			|| fieldName.equalsIgnoreCase(strModificationDate)
			|| fieldName.equalsIgnoreCase(strDataDate)
			|| fieldName.equalsIgnoreCase(strFileCreationDate) )
			{
				// Date and time names are split into separate groups, so "PrintDate" gives
				// dateField while "PrintTime" gives timeField.
				fVT = FieldValueType.dateField;
			}
			else if (fieldName.equalsIgnoreCase(strPrintTime)
			|| fieldName.equalsIgnoreCase(strModificationTime)
			|| fieldName.equalsIgnoreCase(strDataTime) )
			{
				fVT = FieldValueType.timeField;
			}
			else
			{
				// Any other name, such as "PageCount", falls through to unknownField.
				fVT = FieldValueType.unknownField;
			}
		}
		return fVT;
	}

	/**
	 * Inspect for special field
	 * @param fieldName
	 * @return True if fieldName is a special field, False, otherwise
	 */
	static public boolean isSpecialField(final String fieldName)
	{
		// All thirty constants are assigned a type above, so this returns true for exactly those
		// names in any letter case, and false for null, empty or any other text.
		if (fieldName != null && fieldName.length() != 0)
		{
			FieldValueType fVT = getFieldValueType(fieldName);

			// Returns as soon as a known type comes back; the empty-name test above already gives
			// the same false result that getFieldValueType would reach.
			if (fVT != FieldValueType.unknownField)
			{
				return true;
			}
		}
		return false;
	}
}
