/*
 * Enumerates the kinds of capability information that can be requested from a database, as a
 * closed set of shared instances that each wrap an int code from 1 to 31. Callers either use a
 * constant directly or turn a stored int back into its instance with fromCode, which returns the
 * same shared object for every known code, so known values can be compared with ==. getCode gives
 * the int back for use in switch statements. getDescription looks the code up in a static map of
 * readable labels that is built once when the class loads.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashMap;
import java.util.Map;

/**
 * class DatabaseInfoType defines the types of information that can be requested from a database.
 */

public final class DatabaseInfoType
{

	/**
	 * The codes run without gaps from 1 to 31. A new kind needs four things: a code here, a shared
	 * instance below, a case in fromCode and an entry in descriptions. Without the case, fromCode
	 * falls to its default branch; without the entry, getDescription returns null for it.
	 */
	public static final int canPushDownSortingCode = 1;
	public static final int canPushDownGroupingCode = 2;
	public static final int canPushDownSelectionCode = 3;
	public static final int canPushDownSelectIsNullCode = 4;
	public static final int canPushDownOrSelectionsCode = 5;
	public static final int canPushDownAggregationCode = 6;
	public static final int expressionsSupportedCode = 7;
	public static final int canDoSelectDistinctCode = 8;
	public static final int canShowSqlQueryCode = 9;
	public static final int canConnectAsyncCode = 10;
	public static final int canExecuteAsynchronouslyCode = 11;
	public static final int canOpenDataFilesCode = 12;
	public static final int canUseConnectionStringsCode = 13;
	public static final int canScrollRowsetsCode = 14;
	public static final int canUseBookmarksCode = 15;
	public static final int supportedJoinTypesCode = 16;
	public static final int supportedLinkTypesCode = 17;
	public static final int quotePrefixCode = 18;
	public static final int quoteSuffixCode = 19;
	public static final int quotePrefix2Code = 20;
	public static final int quoteSuffix2Code = 21;
	public static final int quotePrefix3Code = 22;
	public static final int quoteSuffix3Code = 23;
	public static final int fetchValuesSequentiallyCode = 24;
	public static final int canAttachToRowsetsCode = 25;
	public static final int serverEqualityCode = 26;
	public static final int canExecuteCommandCode = 27;
	public static final int applyInnerJoinsFirstCode = 28;
	public static final int linksAreReadOnlyCode = 29;
	public static final int tablesAreTableJoinedCode = 30;
	public static final int canSupportExternalJoinsCode = 31;

	/**
	 * Legal DatabaseInfoType values
	 */
	public static final DatabaseInfoType canPushDownSorting = new DatabaseInfoType(canPushDownSortingCode);
	/**
	 * Each constant is built from its matching code above, and each code must be used by exactly
	 * one constant for == checks to hold. Static fields are set in textual order, so all of these
	 * exist before any call to fromCode can hand them out.
	 */
	public static final DatabaseInfoType canPushDownGrouping = new DatabaseInfoType(canPushDownGroupingCode);
	public static final DatabaseInfoType canPushDownSelection = new DatabaseInfoType(canPushDownSelectionCode);
	public static final DatabaseInfoType canPushDownSelectIsNull = new DatabaseInfoType(canPushDownSelectIsNullCode);
	public static final DatabaseInfoType canPushDownOrSelections = new DatabaseInfoType(canPushDownOrSelectionsCode);
	public static final DatabaseInfoType canPushDownAggregation = new DatabaseInfoType(canPushDownAggregationCode);
	public static final DatabaseInfoType expressionsSupported = new DatabaseInfoType(expressionsSupportedCode);
	public static final DatabaseInfoType canDoSelectDistinct = new DatabaseInfoType(canDoSelectDistinctCode);
	public static final DatabaseInfoType canShowSqlQuery = new DatabaseInfoType(canShowSqlQueryCode);
	public static final DatabaseInfoType canConnectAsync = new DatabaseInfoType(canConnectAsyncCode);
	public static final DatabaseInfoType canExecuteAsynchronously = new DatabaseInfoType(canExecuteAsynchronouslyCode);
	public static final DatabaseInfoType canOpenDataFiles = new DatabaseInfoType(canOpenDataFilesCode);
	public static final DatabaseInfoType canUseConnectionStrings = new DatabaseInfoType(canUseConnectionStringsCode);
	public static final DatabaseInfoType canScrollRowsets = new DatabaseInfoType(canScrollRowsetsCode);
	public static final DatabaseInfoType canUseBookmarks = new DatabaseInfoType(canUseBookmarksCode);
	public static final DatabaseInfoType supportedJoinTypes = new DatabaseInfoType(supportedJoinTypesCode);
	public static final DatabaseInfoType supportedLinkTypes = new DatabaseInfoType(supportedLinkTypesCode);
	public static final DatabaseInfoType quotePrefix = new DatabaseInfoType(quotePrefixCode);
	public static final DatabaseInfoType quoteSuffix = new DatabaseInfoType(quoteSuffixCode);
	public static final DatabaseInfoType quotePrefix2 = new DatabaseInfoType(quotePrefix2Code);
	public static final DatabaseInfoType quoteSuffix2 = new DatabaseInfoType(quoteSuffix2Code);
	public static final DatabaseInfoType quotePrefix3 = new DatabaseInfoType(quotePrefix3Code);
	public static final DatabaseInfoType quoteSuffix3 = new DatabaseInfoType(quoteSuffix3Code);
	public static final DatabaseInfoType fetchValuesSequentially = new DatabaseInfoType(fetchValuesSequentiallyCode);
	public static final DatabaseInfoType canAttachToRowsets = new DatabaseInfoType(canAttachToRowsetsCode);
	
	public static final DatabaseInfoType serverEquality = new DatabaseInfoType(serverEqualityCode);
	public static final DatabaseInfoType canExecuteCommand = new DatabaseInfoType(canExecuteCommandCode);
	public static final DatabaseInfoType applyInnerJoinsFirst = new DatabaseInfoType(applyInnerJoinsFirstCode);
	public static final DatabaseInfoType linksAreReadOnly = new DatabaseInfoType(linksAreReadOnlyCode);
	public static final DatabaseInfoType tablesAreTableJoined = new DatabaseInfoType(tablesAreTableJoinedCode);
	public static final DatabaseInfoType canSupportExternalJoins = new DatabaseInfoType(canSupportExternalJoinsCode);


	/**
	 * Private Constructors
	 */
	private DatabaseInfoType(int typeCode)
	{ code = typeCode; }

	/**
	 * Construct a DatabaseInfoType from an int.
	 */
	public static final DatabaseInfoType fromCode(int typeCode)
	{
		// Maps an int back to its shared instance. For example, 16 gives supportedJoinTypes, whose
		// getDescription is "Supported Join Types". The result is the same object on every call,
		// never a new one, for any of the 31 known codes.
		switch(typeCode)
		{
			case (canPushDownSortingCode): return canPushDownSorting;
			case (canPushDownGroupingCode): return canPushDownGrouping;
			case (canPushDownSelectionCode): return canPushDownSelection;
			case (canPushDownSelectIsNullCode): return canPushDownSelectIsNull;
			case (canPushDownOrSelectionsCode): return canPushDownOrSelections;
			case (canPushDownAggregationCode): return canPushDownAggregation;
			case (expressionsSupportedCode): return expressionsSupported;
			case (canDoSelectDistinctCode): return canDoSelectDistinct;
			case (canShowSqlQueryCode): return canShowSqlQuery;
			case (canConnectAsyncCode): return canConnectAsync;
			case (canExecuteAsynchronouslyCode): return DatabaseInfoType.canExecuteAsynchronously;
			case (canOpenDataFilesCode): return canOpenDataFiles;
			case (canUseConnectionStringsCode): return canUseConnectionStrings;
			case (canScrollRowsetsCode): return canScrollRowsets;
			case (canUseBookmarksCode): return canUseBookmarks;
			case (supportedJoinTypesCode): return supportedJoinTypes;
			case (supportedLinkTypesCode): return supportedLinkTypes;
			case (quotePrefixCode): return quotePrefix;
			case (quoteSuffixCode): return quoteSuffix;
			case (quotePrefix2Code): return quotePrefix2;
			case (quoteSuffix2Code): return quoteSuffix2;
			case (quotePrefix3Code): return quotePrefix3;
			case (quoteSuffix3Code): return quoteSuffix3;
			case (fetchValuesSequentiallyCode): return fetchValuesSequentially;
			case (canAttachToRowsetsCode): return canAttachToRowsets;
			case (serverEqualityCode): return serverEquality;
			case (canExecuteCommandCode): return canExecuteCommand;
			case (applyInnerJoinsFirstCode): return applyInnerJoinsFirst;
			case (linksAreReadOnlyCode): return linksAreReadOnly;
			case (tablesAreTableJoinedCode): return tablesAreTableJoined;
			case (canSupportExternalJoinsCode): return canSupportExternalJoins;
			// Any code outside 1 to 31, such as 0 or 32, reaches this branch and is reported
			// through CrystalAssert. If that call returns normally, control leaves the switch and
			// reaches the return below.
			default:
				CrystalAssert.assertTrue(false);
		}
		// Only reached for codes no case matched. The new instance carries the given code, but it
		// is == to none of the constants. getDescription on it returns null, because descriptions
		// holds no entry for that code.
		return new DatabaseInfoType(typeCode);
	}


	/**
	 * Return the code for the DatabaseInfoType that can be used in code
	 * selections.
	 * @return the DatabaseInfoType code.
	 */
	public int getCode()
	{ return code; }

	/**
	 * Boxes the code to match the Integer keys put in the static block. HashMap compares keys with
	 * equals, so a fresh Integer with the same value finds the entry. A code with no entry yields
	 * null rather than an exception, so callers must handle null.
	 */
	public String getDescription()
	{ return (String)descriptions.get(new Integer(code)); }

	/**
	 * Instance field initializers run before the constructor body, so this default of 0 is always
	 * overwritten by the code passed to the private constructor.
	 */
	private int code = 0;

	/**
	 * Shared by all instances and filled once by the static block below. The map itself is
	 * mutable, so any put or remove on it changes the label that getDescription returns for every
	 * instance with that code.
	 */
	static protected Map descriptions = new HashMap();
	static {
		// One label per code for all 31 codes. The labels are display text only and play no part
		// in fromCode or in comparing instances.
		descriptions.put(new Integer(canPushDownSortingCode), "Can Push Down Sorting");
		descriptions.put(new Integer(canPushDownGroupingCode), "Can Push Down Grouping");
		descriptions.put(new Integer(canPushDownSelectionCode), "Can Push Down Selection");
		descriptions.put(new Integer(canPushDownSelectIsNullCode), "Can Push Down Select Is Null");
		descriptions.put(new Integer(canPushDownOrSelectionsCode), "Can Push Down Or Selections");
		descriptions.put(new Integer(canPushDownAggregationCode), "Can Push Down Aggregation");
		descriptions.put(new Integer(expressionsSupportedCode), "Expressions Supported");
		descriptions.put(new Integer(canDoSelectDistinctCode), "Can Do Select Distinct");
		descriptions.put(new Integer(canShowSqlQueryCode), "Can Show Sql Query");
		descriptions.put(new Integer(canConnectAsyncCode), "Can Connect Async");
		descriptions.put(new Integer(canExecuteAsynchronouslyCode), "Can Execute Asynchronously");
		descriptions.put(new Integer(canOpenDataFilesCode), "Can Open Data Files");
		descriptions.put(new Integer(canUseConnectionStringsCode), "Can Use Connection Strings");
		descriptions.put(new Integer(canScrollRowsetsCode), "Can Scroll Rowsets");
		descriptions.put(new Integer(canUseBookmarksCode), "Can Use Bookmarks");
		descriptions.put(new Integer(supportedJoinTypesCode), "Supported Join Types");
		descriptions.put(new Integer(supportedLinkTypesCode), "Supported Link Types");
		descriptions.put(new Integer(quotePrefixCode), "Quote Prefix");
		descriptions.put(new Integer(quoteSuffixCode), "Quote Suffix");
		descriptions.put(new Integer(quotePrefix2Code), "Quote Prefix2");
		descriptions.put(new Integer(quoteSuffix2Code), "Quote Suffix2");
		descriptions.put(new Integer(quotePrefix3Code), "Quote Prefix3");
		descriptions.put(new Integer(quoteSuffix3Code), "Quote Suffix3");
		descriptions.put(new Integer(fetchValuesSequentiallyCode), "Fetch Values Sequentially");
		descriptions.put(new Integer(canAttachToRowsetsCode), "Can Attach To Rowsets");
		descriptions.put(new Integer(serverEqualityCode), "Server Equality");
		descriptions.put(new Integer(canExecuteCommandCode), "Can Execute Command");
		descriptions.put(new Integer(applyInnerJoinsFirstCode), "Apply Inner Joins First");
		descriptions.put(new Integer(linksAreReadOnlyCode), "Links Are Read Only");
		descriptions.put(new Integer(tablesAreTableJoinedCode), "Tables Are Table Joined");
		descriptions.put(new Integer(canSupportExternalJoinsCode), "Can Support External Joins");
	}
}
