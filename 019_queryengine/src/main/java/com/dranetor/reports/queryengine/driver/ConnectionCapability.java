/*
 * Defines a closed set of 31 driver connection capabilities, each with an int code from 1 to 31
 * and one shared instance built from that code. isValidCode checks a raw code against the set,
 * fromCode maps a code to its shared instance, and toString gives each instance a camel-case name.
 * The constructor is private and each instance is created once here, so instances can be compared
 * with == and every instance holds a valid code. Adding a capability needs a new ID constant, a
 * new instance, and a case in isValidCode, fromCode and toString, or the switches fall out of
 * step.
 */
package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.common.assertions.Assert;

/**
 * A capability that a driver connection may or may not support.  Each capability
 * has an integer code and a descriptive name.
 *
 */
public final class ConnectionCapability 
{
	/**
	 * Codes run without gaps from 1 to 31, and the switches below use these constants as case
	 * labels, so each must stay a distinct compile-time constant; a repeated value would be a
	 * duplicate case label and fail to compile.
	 */
	public static final int SORTING_ID = 1;
	public static final int GROUPING_ID = 2;
	public static final int SELECTION_ID = 3;
	public static final int SELECT_IS_NULL_ID = 4;
	public static final int OR_SELECTIONS_ID = 5;
	public static final int AGGREGATION_ID = 6;
	public static final int EXPRESSIONS_SUPPORTED_ID = 7;
	public static final int SELECT_DISTINCT_ID = 8;
	public static final int SHOW_SQL_ID = 9;
	public static final int CONNECT_ASYNC_ID = 10;
	public static final int EXECUTE_ASYNC_ID = 11;
	public static final int OPEN_DATA_FILES_ID = 12;
	public static final int CONNECTION_STRINGS_ID = 13;
	public static final int SCROLL_ROWSETS_ID = 14;
	public static final int BOOKMARKS_ID = 15;
	public static final int JOIN_TYPES_ID = 16;
	public static final int LINK_TYPES_ID = 17;
	public static final int QUOTE_CHARS_ID = 18;
	public static final int QUOTE_CHARS_2_ID = 19;
	public static final int QUOTE_CHARS_3_ID = 20;
	public static final int RESOURCE_VERSION_ID = 21;
	public static final int DATASOURCE_AVAILABLE_ID = 22;
	public static final int FETCH_SEQUENTIALLY_ID = 23;
	public static final int ATTACH_ROWSETS_ID = 24;
	public static final int SERVER_EQUALITY_ID = 25;
	public static final int EXECUTE_COMMAND_ID = 26;
	public static final int INNER_JOINS_FIRST_ID = 27;
	public static final int LINKS_READ_ONLY_ID = 28;
	public static final int TABLES_TABLE_JOINED_ID = 29;
	public static final int EXTERNAL_INDEXES_ID = 30;
	public static final int SORT_LINKS_BY_JOIN_TYPE_ID = 31;


	/**
	 * Created once during class initialization; fromCode hands out these same objects, so a
	 * capability obtained from a code is identical to the constant, e.g. fromCode(1) == SORTING.
	 */
	public static final ConnectionCapability SORTING = new ConnectionCapability(SORTING_ID);
	public static final ConnectionCapability GROUPING = new ConnectionCapability(GROUPING_ID);
	public static final ConnectionCapability SELECTION = new ConnectionCapability(SELECTION_ID);
	public static final ConnectionCapability SELECT_IS_NULL = new ConnectionCapability(SELECT_IS_NULL_ID);
	public static final ConnectionCapability OR_SELECTIONS = new ConnectionCapability(OR_SELECTIONS_ID);
	public static final ConnectionCapability AGGREGATION = new ConnectionCapability(AGGREGATION_ID);
	public static final ConnectionCapability EXPRESSIONS_SUPPORTED = new ConnectionCapability(EXPRESSIONS_SUPPORTED_ID);
	public static final ConnectionCapability SELECT_DISTINCT = new ConnectionCapability(SELECT_DISTINCT_ID);
	public static final ConnectionCapability SHOW_SQL = new ConnectionCapability(SHOW_SQL_ID);
	public static final ConnectionCapability CONNECT_ASYNC = new ConnectionCapability(CONNECT_ASYNC_ID);
	public static final ConnectionCapability EXECUTE_ASYNC = new ConnectionCapability(EXECUTE_ASYNC_ID);
	public static final ConnectionCapability OPEN_DATA_FILES = new ConnectionCapability(OPEN_DATA_FILES_ID);
	public static final ConnectionCapability CONNECTION_STRINGS = new ConnectionCapability(CONNECTION_STRINGS_ID);
	public static final ConnectionCapability SCROLL_ROWSETS = new ConnectionCapability(SCROLL_ROWSETS_ID);
	public static final ConnectionCapability BOOKMARKS = new ConnectionCapability(BOOKMARKS_ID);
	public static final ConnectionCapability JOIN_TYPES = new ConnectionCapability(JOIN_TYPES_ID);
	public static final ConnectionCapability LINK_TYPES = new ConnectionCapability(LINK_TYPES_ID);
	public static final ConnectionCapability QUOTE_CHARS = new ConnectionCapability(QUOTE_CHARS_ID);
	public static final ConnectionCapability QUOTE_CHARS_2 = new ConnectionCapability(QUOTE_CHARS_2_ID);
	public static final ConnectionCapability QUOTE_CHARS_3 = new ConnectionCapability(QUOTE_CHARS_3_ID);
	public static final ConnectionCapability RESOURCE_VERSION = new ConnectionCapability(RESOURCE_VERSION_ID);
	public static final ConnectionCapability DATASOURCE_AVAILABLE = new ConnectionCapability(DATASOURCE_AVAILABLE_ID);
	public static final ConnectionCapability FETCH_SEQUENTIALLY = new ConnectionCapability(FETCH_SEQUENTIALLY_ID);
	public static final ConnectionCapability ATTACH_ROWSETS = new ConnectionCapability(ATTACH_ROWSETS_ID);
	public static final ConnectionCapability SERVER_EQUALITY = new ConnectionCapability(SERVER_EQUALITY_ID);
	public static final ConnectionCapability EXECUTE_COMMAND = new ConnectionCapability(EXECUTE_COMMAND_ID);
	public static final ConnectionCapability INNER_JOINS_FIRST = new ConnectionCapability(INNER_JOINS_FIRST_ID);
	public static final ConnectionCapability LINKS_READ_ONLY = new ConnectionCapability(LINKS_READ_ONLY_ID);
	public static final ConnectionCapability TABLES_TABLE_JOINED = new ConnectionCapability(TABLES_TABLE_JOINED_ID);
	public static final ConnectionCapability EXTERNAL_INDEXES = new ConnectionCapability(EXTERNAL_INDEXES_ID);
	public static final ConnectionCapability SORT_LINKS_BY_JOIN_TYPE = new ConnectionCapability(SORT_LINKS_BY_JOIN_TYPE_ID);


	/**
	 * @return true iff the code is a valid value.
	 */
	public static boolean isValidCode(int code)
	{
		// Lets a caller test a code before calling fromCode, which throws instead of returning
		// false; for example isValidCode(31) is true while isValidCode(0) and isValidCode(32) are
		// false.
		switch (code)
		{
		case SORTING_ID:
		case GROUPING_ID:
		case SELECTION_ID:
		case SELECT_IS_NULL_ID:
		case OR_SELECTIONS_ID:
		case AGGREGATION_ID:
		case EXPRESSIONS_SUPPORTED_ID:
		case SELECT_DISTINCT_ID:
		case SHOW_SQL_ID:
		case CONNECT_ASYNC_ID:
		case EXECUTE_ASYNC_ID:
		case OPEN_DATA_FILES_ID:
		case CONNECTION_STRINGS_ID:
		case SCROLL_ROWSETS_ID:
		case BOOKMARKS_ID:
		case JOIN_TYPES_ID:
		case LINK_TYPES_ID:
		case QUOTE_CHARS_ID:
		case QUOTE_CHARS_2_ID:
		case QUOTE_CHARS_3_ID:
		case RESOURCE_VERSION_ID:
		case DATASOURCE_AVAILABLE_ID:
		case FETCH_SEQUENTIALLY_ID:
		case ATTACH_ROWSETS_ID:
		case SERVER_EQUALITY_ID:
		case EXECUTE_COMMAND_ID:
		case INNER_JOINS_FIRST_ID:
		case LINKS_READ_ONLY_ID:
		case TABLES_TABLE_JOINED_ID:
		case EXTERNAL_INDEXES_ID:
		case SORT_LINKS_BY_JOIN_TYPE_ID:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Unchecked exception, declared only to document the failure for codes outside 1..31; callers
	 * that read codes from outside should check with isValidCode first.
	 */
	public static ConnectionCapability fromCode(int code)
				throws IndexOutOfBoundsException
	{
		// Each case returns the shared instance for its code, e.g. code 9 gives SHOW_SQL, whose
		// toString is "canShowSqlQuery".
		switch (code)
		{
		case SORTING_ID:
			return SORTING;
		case GROUPING_ID:
			return GROUPING;
		case SELECTION_ID:
			return SELECTION;
		case SELECT_IS_NULL_ID:
			return SELECT_IS_NULL;
		case OR_SELECTIONS_ID:
			return OR_SELECTIONS;
		case AGGREGATION_ID:
			return AGGREGATION;
		case EXPRESSIONS_SUPPORTED_ID:
			return EXPRESSIONS_SUPPORTED;
		case SELECT_DISTINCT_ID:
			return SELECT_DISTINCT;
		case SHOW_SQL_ID:
			return SHOW_SQL;
		case CONNECT_ASYNC_ID:
			return CONNECT_ASYNC;
		case EXECUTE_ASYNC_ID:
			return EXECUTE_ASYNC;
		case OPEN_DATA_FILES_ID:
			return OPEN_DATA_FILES;
		case CONNECTION_STRINGS_ID:
			return CONNECTION_STRINGS;
		case SCROLL_ROWSETS_ID:
			return SCROLL_ROWSETS;
		case BOOKMARKS_ID:
			return BOOKMARKS;
		case JOIN_TYPES_ID:
			return JOIN_TYPES;
		case LINK_TYPES_ID:
			return LINK_TYPES;
		case QUOTE_CHARS_ID:
			return QUOTE_CHARS;
		case QUOTE_CHARS_2_ID:
			return QUOTE_CHARS_2;
		case QUOTE_CHARS_3_ID:
			return QUOTE_CHARS_3;
		case RESOURCE_VERSION_ID:
			return RESOURCE_VERSION;
		case DATASOURCE_AVAILABLE_ID:
			return DATASOURCE_AVAILABLE;
		case FETCH_SEQUENTIALLY_ID:
			return FETCH_SEQUENTIALLY;
		case ATTACH_ROWSETS_ID:
			return ATTACH_ROWSETS;
		case SERVER_EQUALITY_ID:
			return SERVER_EQUALITY;
		case EXECUTE_COMMAND_ID:
			return EXECUTE_COMMAND;
		case INNER_JOINS_FIRST_ID:
			return INNER_JOINS_FIRST;
		case LINKS_READ_ONLY_ID:
			return LINKS_READ_ONLY;
		case TABLES_TABLE_JOINED_ID:
			return TABLES_TABLE_JOINED;
		case EXTERNAL_INDEXES_ID:
			return EXTERNAL_INDEXES;
		case SORT_LINKS_BY_JOIN_TYPE_ID:
			return SORT_LINKS_BY_JOIN_TYPE;
		default:
			// Carries no message, so the offending code is not reported to the caller.
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Private, so no instance beyond the 31 constants can exist and getCode never returns an
	 * out-of-set value.
	 */
	private ConnectionCapability(int code)
	{
		this.code = code;
	}

	/**
	 * Returns the same value the instance was built from, so fromCode(c.getCode()) gives back c
	 * for every constant.
	 */
	public int getCode()
	{
		return code;
	}

	/**
	 * Maps the code to a fixed camel-case name rather than the constant's Java name, e.g.
	 * EXPRESSIONS_SUPPORTED gives "expressionsSupported" and DATASOURCE_AVAILABLE gives
	 * "isDatasourceAvailable".
	 */
	public String toString()
	{
		switch (code)
		{
		case SORTING_ID:
			return "canPushDownSorting";
		case GROUPING_ID:
			return "canPushDownGrouping";
		case SELECTION_ID:
			return "canPushDownSelection";
		case SELECT_IS_NULL_ID:
			return "canPushDownSelectIsNull";
		case OR_SELECTIONS_ID:
			return "canPushDownOrSelections";
		case AGGREGATION_ID:
			return "canPushDownAggregation";
		case EXPRESSIONS_SUPPORTED_ID:
			return "expressionsSupported";
		case SELECT_DISTINCT_ID:
			return "canDoSelectDistinct";
		case SHOW_SQL_ID:
			return "canShowSqlQuery";
		case CONNECT_ASYNC_ID:
			return "canConnectAsynchronously";
		case EXECUTE_ASYNC_ID:
			return "canExecuteAsynchronously";
		case OPEN_DATA_FILES_ID:
			return "canOpenDataFiles";
		case CONNECTION_STRINGS_ID:
			return "canUseConnectionStrings";
		case SCROLL_ROWSETS_ID:
			return "canScrollRowsets";
		case BOOKMARKS_ID:
			return "canUseBookmarks";
		case JOIN_TYPES_ID:
			return "supportedJoinTypes";
		case LINK_TYPES_ID:
			return "supportedLinkTypes";
		case QUOTE_CHARS_ID:
			return "quoteChars";
		case QUOTE_CHARS_2_ID:
			return "quoteChars2";
		case QUOTE_CHARS_3_ID:
			return "quoteChars3";
		case RESOURCE_VERSION_ID:
			return "resourceVersion";
		case DATASOURCE_AVAILABLE_ID:
			return "isDatasourceAvailable";
		case FETCH_SEQUENTIALLY_ID:
			return "fetchValuesSequentially";
		case ATTACH_ROWSETS_ID:
			return "canAttachToRowsets";
		case SERVER_EQUALITY_ID:
			return "serverEquality";
		case EXECUTE_COMMAND_ID:
			return "canExecuteCommand";
		case INNER_JOINS_FIRST_ID:
			return "applyInnerJoinsFirst";
		case LINKS_READ_ONLY_ID:
			return "linksAreReadOnly";
		case TABLES_TABLE_JOINED_ID:
			return "tablesAreTableJoined";
		case EXTERNAL_INDEXES_ID:
			return "externalIndexesAreSupported";
		case SORT_LINKS_BY_JOIN_TYPE_ID:
			return "sortLinksByJoinType";
		default:
			// Only reached if a constant is added without a matching case here; the assertion
			// flags it and an empty name is returned.
			Assert.assertTrue(false);
			return "";
		}
	}

	/**
	 * Final and set only by the private constructor, so an instance's code never changes.
	 */
	private final int code;
}
