package com.dranetor.reports.queryengine;

import java.util.HashMap;
import java.util.Map;

/*=====================================================================*/
/** Typed keys for the information a database library provides,
 *  each with a readable description.
 *  */
public final class DatabaseInfoType
{

  /*===================================================================*/
  /* Constants                                                         */
  /*===================================================================*/

  /** The library will do the sorting.*/
  public static final int canPushDownSortingCode = 1;
  /** The library will do grouping.*/
  public static final int canPushDownGroupingCode = 2;
  /** The library will do data selection.*/
  public static final int canPushDownSelectionCode = 3;
  /** The library will do data selection for is null.*/
  public static final int canPushDownSelectIsNullCode = 4;
  /** The library will do or data selections.*/
  public static final int canPushDownOrSelectionsCode = 5;
  /** The library will do aggregation.*/
  public static final int canPushDownAggregationCode = 6;
  /** Expressions are supported by the library.*/
  public static final int expressionsSupportedCode = 7;
  /** Does select distinct of rows.*/
  public static final int canDoSelectDistinctCode = 8;
  /** Can show a SQL query.*/
  public static final int canShowSqlQueryCode = 9;
  /** Can do connect async.*/
  public static final int canConnectAsyncCode = 10;
  /** Can execute the query async.*/
  public static final int canExecuteAsynchronouslyCode = 11;
  /** Can open data files.*/
  public static final int canOpenDataFilesCode = 12;
  /** Using connection strings allowed.*/
  public static final int canUseConnectionStringsCode = 13;
  /** Can scroll the rowsets.*/
  public static final int canScrollRowsetsCode = 14;
  /** Bookmarks are supported.*/
  public static final int canUseBookmarksCode = 15;
  /** The supported join types.*/
  public static final int supportedJoinTypesCode = 16;
  /** The supported link types.*/
  public static final int supportedLinkTypesCode = 17;

  /** The quote prefix.*/
  public static final int quotePrefixCode = 18;
  /** The quote suffix.*/
  public static final int quoteSuffixCode = 19;

  /**
   * The second and third quote prefix and suffix, alternating prefix then suffix as codes 18 and
   * 19 do. Codes run from 1 to 34 with no gaps. A new code needs its int constant, an instance
   * below and an entry in descriptions, or getDescription returns null for it.
   */
  public static final int quotePrefix2Code = 20;
  public static final int quoteSuffix2Code = 21;
  public static final int quotePrefix3Code = 22;
  public static final int quoteSuffix3Code = 23;

  /** Field values have to be fetched in strict left to right order. */
  public static final int fetchValuesSequentiallyCode = 24;

  /** True if SQL that joins to an existing rowset can be generated. */
  public static final int canAttachToRowsetsCode = 25;

  /** True if server equality is used, false if client equality is used. */
  public static final int serverEqualityCode = 26;

  /** True if command execution is supported. */
  public static final int canExecuteCommandCode = 27;

  /** True if inner joins have to be applied first. */
  public static final int applyInnerJoinsFirstCode = 28;

  /** True if links are read only. */
  public static final int linksAreReadOnlyCode = 29;

  /** True if tables are table joined. */
  public static final int tablesAreTableJoinedCode = 30;

  /** True is external joins are supported */
  public static final int canSupportExternalJoinsCode = 31;

  /** True if the links have to be sorted by join type first */
  public static final int sortLinksByJoinTypeCode = 32;

  /** True if the links have to be sorted by their depth in the graph */
  public static final int sortLinksByLevelCode = 33;

  /** True if the library can support QueryBuilder for customized sql */
  public static final int canSupportCustomizedQueryBuilderCode = 34;

  /** True if the library can apply a range (record selection) tree in the database.*/
  public static final int rangeInfoCode = 35;
  /** True if the library can apply a range tree that holds OR nodes.*/
  public static final int rangeInfoRecordsCode = 36;
  /** True if the library can apply a range tree that holds IS NULL / NOT IS NULL tests.*/
  public static final int rangeInfoPercentCode = 37;
  /** True if the library can nest several inner join branches in one query.*/
  public static final int supportsNestedJoinsCode = 38;
  /*===================================================================*/
  /* Static data                                                       */
  /*===================================================================*/

	/** Global constants, in a single shared pool.*/
	public static final DatabaseInfoType canPushDownSorting = new DatabaseInfoType(canPushDownSortingCode);
	/**
	 * One instance per code. The constructor is private and the class final, so these are the only
	 * instances and == compares them. Two constants sharing a code would also share a description.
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

	/** The quote prefix.*/
	public static final DatabaseInfoType quotePrefix = new DatabaseInfoType(quotePrefixCode);
	/** The quote suffix.*/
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
	public static final DatabaseInfoType sortLinksByJoinType = new DatabaseInfoType(sortLinksByJoinTypeCode);
	public static final DatabaseInfoType sortLinksByLevel = new DatabaseInfoType(sortLinksByLevelCode);
	public static final DatabaseInfoType canSupportCustomizedQueryBuilder = new DatabaseInfoType(canSupportCustomizedQueryBuilderCode);
	public static final DatabaseInfoType rangeInfo = new DatabaseInfoType(rangeInfoCode);
	public static final DatabaseInfoType rangeInfoRecords = new DatabaseInfoType(rangeInfoRecordsCode);
	public static final DatabaseInfoType rangeInfoPercent = new DatabaseInfoType(rangeInfoPercentCode);
	public static final DatabaseInfoType supportsNestedJoins = new DatabaseInfoType(supportsNestedJoinsCode);

  /*===================================================================*/
  /* Per instance data                                                 */
  /*===================================================================*/

	/** The code of this type.*/
	private int code = 0;

	/**
	 * Static fields initialize in textual order, so the instances above are built before this map
	 * is assigned. The map is written only in the static block below and only read afterwards.
	 * Class initialization makes those writes visible to every thread, so the plain HashMap needs
	 * no locking.
	 */
	private static final Map<Integer, String> descriptions;   
	

	// Mnemonics
	static
	{
		descriptions = new HashMap<>();
		// HashMap compares Integer keys by value, so the autoboxed lookup in getDescription finds
		// these entries whether or not the boxes are cached.
		descriptions.put( Integer.valueOf( canPushDownSortingCode), "Can Push Down Sorting");
		descriptions.put( Integer.valueOf( canPushDownGroupingCode), "Can Push Down Grouping");
		descriptions.put( Integer.valueOf( canPushDownSelectionCode), "Can Push Down Selection");
		descriptions.put( Integer.valueOf( canPushDownSelectIsNullCode), "Can Push Down Select Is Null");
		descriptions.put( Integer.valueOf( canPushDownOrSelectionsCode), "Can Push Down Or Selections");
		descriptions.put( Integer.valueOf( canPushDownAggregationCode), "Can Push Down Aggregation");
		descriptions.put( Integer.valueOf( expressionsSupportedCode), "Expressions Supported");
		descriptions.put( Integer.valueOf( canDoSelectDistinctCode), "Can Do Select Distinct");
		descriptions.put( Integer.valueOf( canShowSqlQueryCode), "Can Show Sql Query");
		descriptions.put( Integer.valueOf( canConnectAsyncCode), "Can Connect Async");
		descriptions.put( Integer.valueOf( canExecuteAsynchronouslyCode), "Can Execute Asynchronously");
		descriptions.put( Integer.valueOf( canOpenDataFilesCode), "Can Open Data Files");
		descriptions.put( Integer.valueOf( canUseConnectionStringsCode), "Can Use Connection Strings");
		descriptions.put( Integer.valueOf( canScrollRowsetsCode), "Can Scroll Rowsets");
		descriptions.put( Integer.valueOf( canUseBookmarksCode), "Can Use Bookmarks");
		descriptions.put( Integer.valueOf( supportedJoinTypesCode), "Supported Join Types");
		descriptions.put( Integer.valueOf( supportedLinkTypesCode), "Supported Link Types");

		descriptions.put( Integer.valueOf( quotePrefixCode), "Quote Prefix");
		descriptions.put( Integer.valueOf( quoteSuffixCode), "Quote Suffix");
		descriptions.put( Integer.valueOf( quotePrefix2Code), "Quote Prefix2");
		descriptions.put( Integer.valueOf( quoteSuffix2Code), "Quote Suffix2");
		descriptions.put( Integer.valueOf( quotePrefix3Code), "Quote Prefix3");
		descriptions.put( Integer.valueOf( quoteSuffix3Code), "Quote Suffix3");

		descriptions.put( Integer.valueOf( fetchValuesSequentiallyCode), "Fetch Values Sequentially");
		descriptions.put( Integer.valueOf( canAttachToRowsetsCode), "Can Attach To Rowsets");
		descriptions.put( Integer.valueOf( serverEqualityCode), "Server Equality");
		descriptions.put( Integer.valueOf( canExecuteCommandCode), "Can Execute Command");
		descriptions.put( Integer.valueOf( applyInnerJoinsFirstCode), "Apply Inner Joins First");
		descriptions.put( Integer.valueOf( linksAreReadOnlyCode), "Links Are Read Only");
		descriptions.put( Integer.valueOf( tablesAreTableJoinedCode), "Tables Are Table Joined");
		descriptions.put( Integer.valueOf( canSupportExternalJoinsCode), "Can Support External Joins");
		descriptions.put( Integer.valueOf( sortLinksByJoinTypeCode), "Sort Links By Join Type");
		descriptions.put( Integer.valueOf( sortLinksByLevelCode), "Sort Links By Level");
		descriptions.put( Integer.valueOf( canSupportCustomizedQueryBuilderCode), "Can Support Customized Query Builder");
		descriptions.put( Integer.valueOf( rangeInfoCode), "Range Info");
		descriptions.put( Integer.valueOf( rangeInfoRecordsCode), "Range Info Records");
		descriptions.put( Integer.valueOf( rangeInfoPercentCode), "Range Info Percent");
		descriptions.put( Integer.valueOf( supportsNestedJoinsCode), "Supports Nested Joins");
		
	}

	/*===================================================================*/
	/** Private constructor; the only instances are the constants above.
	* @param code The code to use for the constructed constant.
	*/
	private DatabaseInfoType(int code)
	{
		// Runs while descriptions is still null, because the constants are created before the
		// static block. Keep it free of map lookups.
		this.code = code;
	}
	
	/**
	 * Returns null only for a code with no entry. For these constants that means a missing put in
	 * the static block.
	 */
	public String getDescription() {
    return descriptions.get(code);
  }


} /* DatabaseInfoType */
