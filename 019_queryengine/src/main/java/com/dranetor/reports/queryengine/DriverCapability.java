package com.dranetor.reports.queryengine;

import java.util.HashMap;
import java.util.Map;

/*** This class provides values to address the capabilities of a driver.
 */
public final class DriverCapability
{
    //
    // Capability IDs
    //
    public static final int SORTING_PUSHDOWN_ID = 1;
    /**
     * Ids run from 1 to 30 without gaps. A new id needs a matching instance, a case in fromCode
     * and an entry in descriptions; otherwise fromCode throws for it or getDescription returns
     * null.
     */
    public static final int GROUPING_PUSHDOWN_ID = 2;
    public static final int SELECTION_PUSHDOWN_ID = 3;
    public static final int SELECT_IS_NULL_PUSHDOWN_ID = 4;
    public static final int OR_SELECTION_PUSHDOWN_ID = 5;
    public static final int AGGREGATION_PUSHDOWN_ID = 6;
    public static final int EXPRESSIONS_SUPPORTED_ID = 7;
    public static final int SELECT_DISTINCT_ID = 8;
    public static final int SQL_QUERY_DISPLAY_ID = 9;
    public static final int ASYNC_CONNECT_ID = 10;
    public static final int ASYNC_EXECUTE_ID = 11;
    public static final int OPEN_DATA_FILES_ID = 12;
    public static final int CONNECTION_STRINGS_ID = 13;
    public static final int SCROLL_ROWSETS_ID = 14;
    public static final int BOOKMARKS_ID = 15;
    public static final int JOIN_TYPES_ID = 16;
    public static final int LINK_TYPES_ID = 17;
    public static final int QUOTE_PREFIX_ID = 18;
    public static final int QUOTE_SUFFIX_ID = 19;
    public static final int QUOTE_PREFIX2_ID = 20;
    public static final int QUOTE_SUFFIX2_ID = 21;
    public static final int QUOTE_PREFIX3_ID = 22;
    public static final int QUOTE_SUFFIX3_ID = 23;
    public static final int SEQUENTIAL_FETCH_ID = 24;
    public static final int ATTACH_TO_ROWSETS_ID = 25;
    public static final int SERVER_EQUALITY_ID = 26;
    public static final int EXECUTE_COMMAND_ID = 27;
    public static final int INNER_JOINS_FIRST_ID = 28;
    public static final int LINKS_READ_ONLY_ID = 29;
    public static final int TABLE_JOINED_TABLES_ID = 30;

    /*
    **
    * Returns whether the native driver supports the sorting pushdown feature.
    */
    public static final DriverCapability SORTING_PUSHDOWN = new DriverCapability(SORTING_PUSHDOWN_ID);

    /*
    **
    * Returns whether the native driver supports the grouping pushdown feature.
    */
    public static final DriverCapability GROUPING_PUSHDOWN = new DriverCapability(GROUPING_PUSHDOWN_ID);

    /**
    * Returns whether the native driver supports the selection pushdown feature.
    */
    public static final DriverCapability SELECTION_PUSHDOWN = new DriverCapability(SELECTION_PUSHDOWN_ID);

    /**
    * Returns whether the native driver supports the select is null pushdown.
    */
    public static final DriverCapability SELECT_IS_NULL_PUSHDOWN = new DriverCapability(SELECT_IS_NULL_PUSHDOWN_ID);

    /**
    * Returns whether the native driver supports Or selection pushdown feature.
    */
    public static final DriverCapability OR_SELECTION_PUSHDOWN = new DriverCapability(OR_SELECTION_PUSHDOWN_ID);

    /**
    * Returns whether the native driver supports aggregation pushdown feature.
    */
    public static final DriverCapability AGGREGATION_PUSHDOWN = new DriverCapability(AGGREGATION_PUSHDOWN_ID);

    /**
    * Identifies the level of support provided by the driver
    * associated with the rowset in regards to expressions.
    */
    public static final DriverCapability EXPRESSIONS_SUPPORTED = new DriverCapability(EXPRESSIONS_SUPPORTED_ID);

    /**
    * Returns whether the native driver supports SQL Select Distinct clause.
    */
    public static final DriverCapability SELECT_DISTINCT = new DriverCapability(SELECT_DISTINCT_ID);

    /**
    * Returns whether the driver can show the SQL query.
    */
    public static final DriverCapability SQL_QUERY_DISPLAY = new DriverCapability(SQL_QUERY_DISPLAY_ID);

    /**
    * Returns whether the driver associated with
    * the rowset supports asynchronous mode of Connection open.
    */
    public static final DriverCapability ASYNC_CONNECT = new DriverCapability(ASYNC_CONNECT_ID);

    /**
    * Returns whether the driver associated with
    * the rowset supports asynchronous mode of execution.
    */
    public static final DriverCapability ASYNC_EXECUTE = new DriverCapability(ASYNC_EXECUTE_ID);

    /**
    * Returns whether the driver associated with
    * the rowset can open data files.
    */
    public static final DriverCapability OPEN_DATA_FILES = new DriverCapability(OPEN_DATA_FILES_ID);

    /**
    * Returns whether the driver associated with the
    * rowset can use connection strings.
    */
    public static final DriverCapability CONNECTION_STRINGS = new DriverCapability(CONNECTION_STRINGS_ID);

    /**
    * Returns whether the driver associated with
    * the rowset can scroll rowsets.
    */
    public static final DriverCapability SCROLL_ROWSETS = new DriverCapability(SCROLL_ROWSETS_ID);

    /**
    * Returns whether the driver associated with
    * the rowset supports bookmarks feature.
    */
    public static final DriverCapability BOOKMARKS = new DriverCapability(BOOKMARKS_ID);

    /**
    * Returns the allowed join types, a bitmask of the defined join types.
    */
    public static final DriverCapability JOIN_TYPES = new DriverCapability(JOIN_TYPES_ID);

    /**
    * Returns the allowed link types, a bitmask of the defined link types.
    */
    public static final DriverCapability LINK_TYPES = new DriverCapability(LINK_TYPES_ID);

    /**
    * Returns the quote prefix used by the driver.
    */
    public static final DriverCapability QUOTE_PREFIX = new DriverCapability(QUOTE_PREFIX_ID);

    /**
    * See QUOTE_PREFIX for more details.
    */
    public static final DriverCapability QUOTE_SUFFIX = new DriverCapability(QUOTE_SUFFIX_ID);

    /**
    * See QUOTE_PREFIX for more details.
    */
    public static final DriverCapability QUOTE_PREFIX2 = new DriverCapability(QUOTE_PREFIX2_ID);

    /**
    * See QUOTE_PREFIX for more details.
    */
    public static final DriverCapability QUOTE_SUFFIX2 = new DriverCapability(QUOTE_SUFFIX2_ID);

    /**
    * See QUOTE_PREFIX for more details.
    */
    public static final DriverCapability QUOTE_PREFIX3 = new DriverCapability(QUOTE_PREFIX3_ID);

    /**
    * See QUOTE_PREFIX for more details.
    */
    public static final DriverCapability QUOTE_SUFFIX3 = new DriverCapability(QUOTE_SUFFIX3_ID);

    /**
    * Indicates if the driver can only read values sequentially.
    */
    public static final DriverCapability SEQUENTIAL_FETCH = new DriverCapability(SEQUENTIAL_FETCH_ID);

    /**
    * Returns whether the driver associated with
    * the rowset can attach to rowsets.
    */
    public static final DriverCapability ATTACH_TO_ROWSETS = new DriverCapability(ATTACH_TO_ROWSETS_ID);

    /**
    * Indicates if the driver is capable of performing server
    * side equality test.
    */
    public static final DriverCapability SERVER_EQUALITY = new DriverCapability(SERVER_EQUALITY_ID);

    /**
    * Indicates if the driver can execute commands.
    */
    public static final DriverCapability EXECUTE_COMMAND = new DriverCapability(EXECUTE_COMMAND_ID);

    /**
    * Indicates if inner joins should be applied first by the query engine.
    */
    public static final DriverCapability INNER_JOINS_FIRST = new DriverCapability(INNER_JOINS_FIRST_ID);

    /**
    * Indicates if links are read only.
    */
    public static final DriverCapability LINKS_READ_ONLY = new DriverCapability(LINKS_READ_ONLY_ID);

    /**
    * Indicates if tables are joined as joined tables.
    */
    public static final DriverCapability TABLE_JOINED_TABLES = new DriverCapability(TABLE_JOINED_TABLES_ID);

    /**
     * Zero is not a capability id; every instance is built with one of the ids above.
     */
    private int code = 0;
    /**
     * Keep this above the static block that fills it, because static initializers run in source
     * order.
     */
    protected static Map descriptions = new HashMap();

    /**
     * The capability instances above already exist when this block runs; it only attaches their
     * display text.
     */
    static
    {
        // Keys are boxed ids. getDescription looks up with a fresh Integer, which matches because
        // Integer compares by value.
        descriptions.put( new Integer(SORTING_PUSHDOWN_ID),
                          "Can Push Down Sorting" );
        descriptions.put( new Integer(GROUPING_PUSHDOWN_ID),
                          "Can Push Down Grouping" );
        descriptions.put( new Integer(SELECTION_PUSHDOWN_ID),
                          "Can Push Down Selection" );
        descriptions.put( new Integer(SELECT_IS_NULL_PUSHDOWN_ID),
                          "Can Push Down Select Is Null" );
        descriptions.put( new Integer(OR_SELECTION_PUSHDOWN_ID),
                          "Can Push Down Or Selections" );
        descriptions.put( new Integer(AGGREGATION_PUSHDOWN_ID),
                          "Can Push Down Aggregation" );
        descriptions.put( new Integer(EXPRESSIONS_SUPPORTED_ID),
                          "Expressions Supported" );
        descriptions.put( new Integer(SELECT_DISTINCT_ID),
                          "Can Do Select Distinct" );
        descriptions.put( new Integer(SQL_QUERY_DISPLAY_ID),
                          "Can Show Sql Query" );
        descriptions.put( new Integer(ASYNC_CONNECT_ID),
                          "Can Connect Async" );
        descriptions.put( new Integer(ASYNC_EXECUTE_ID),
                          "Can Execute Asynchronously" );
        descriptions.put( new Integer(OPEN_DATA_FILES_ID),
                          "Can Open Data Files" );
        descriptions.put( new Integer(CONNECTION_STRINGS_ID),
                          "Can Use Connection Strings" );
        descriptions.put( new Integer(SCROLL_ROWSETS_ID),
                          "Can Scroll Rowsets" );
        descriptions.put( new Integer(BOOKMARKS_ID),
                          "Can Use Bookmarks" );
        descriptions.put( new Integer(JOIN_TYPES_ID),
                          "Supported Join Types" );
        descriptions.put( new Integer(LINK_TYPES_ID),
                          "Supported Link Types" );
        descriptions.put( new Integer(QUOTE_PREFIX_ID),
                          "Quote Prefix" );
        descriptions.put( new Integer(QUOTE_SUFFIX_ID),
                          "Quote Suffix" );
        descriptions.put( new Integer(QUOTE_PREFIX2_ID),
                          "Quote Prefix2" );
        descriptions.put( new Integer(QUOTE_SUFFIX2_ID),
                          "Quote Suffix2" );
        descriptions.put( new Integer(QUOTE_PREFIX3_ID),
                          "Quote Prefix3" );
        descriptions.put( new Integer(QUOTE_SUFFIX3_ID),
                          "Quote Suffix3" );
        descriptions.put( new Integer(SEQUENTIAL_FETCH_ID),
                          "Fetch Values Sequentially" );
        descriptions.put( new Integer(ATTACH_TO_ROWSETS_ID),
                          "Can Attach To Rowsets" );
        descriptions.put( new Integer(SERVER_EQUALITY_ID),
                          "Server Equality" );
        descriptions.put( new Integer(EXECUTE_COMMAND_ID),
                          "Can Execute Command" );
        descriptions.put( new Integer(INNER_JOINS_FIRST_ID),
                          "Apply Inner Joins First" );
        descriptions.put( new Integer(LINKS_READ_ONLY_ID),
                          "Links Are Read Only" );
        descriptions.put( new Integer(TABLE_JOINED_TABLES_ID),
                          "Tables Are Table Joined" );
    }


    /**
     * The constructor is private so only the capabilities defined here exist.
     * @param code The value representing what type of capability this is.
     */
    private DriverCapability( int code )
    {
        // This runs during class initialization, before descriptions has been created, so it must
        // not read that map.
        this.code = code;
    }

    /**
     * This is the factory method that builds the capability from the integer code.
     * NOTE: You must pass one of the code
     * values defined in this class.
     * @param code Value representing the capability.
     */
    public static final DriverCapability fromCode( int code )
        throws IndexOutOfBoundsException
    {
        // Returns the shared instance for the id, so capabilities can be compared with ==.
        switch ( code )
        {
            case SORTING_PUSHDOWN_ID:
                return SORTING_PUSHDOWN;
            case GROUPING_PUSHDOWN_ID:
                return GROUPING_PUSHDOWN;
            case SELECTION_PUSHDOWN_ID:
                return SELECTION_PUSHDOWN;
            case SELECT_IS_NULL_PUSHDOWN_ID:
                return SELECT_IS_NULL_PUSHDOWN;
            case OR_SELECTION_PUSHDOWN_ID:
                return OR_SELECTION_PUSHDOWN;
            case AGGREGATION_PUSHDOWN_ID:
                return AGGREGATION_PUSHDOWN;
            case EXPRESSIONS_SUPPORTED_ID:
                return EXPRESSIONS_SUPPORTED;
            case SELECT_DISTINCT_ID:
                return SELECT_DISTINCT;
            case SQL_QUERY_DISPLAY_ID:
                return SQL_QUERY_DISPLAY;
            case ASYNC_CONNECT_ID:
                return ASYNC_CONNECT;
            case ASYNC_EXECUTE_ID:
                return ASYNC_EXECUTE;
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
            case QUOTE_PREFIX_ID:
                return QUOTE_PREFIX;
            case QUOTE_SUFFIX_ID:
                return QUOTE_SUFFIX;
            case QUOTE_PREFIX2_ID:
                return QUOTE_PREFIX2;
            case QUOTE_SUFFIX2_ID:
                return QUOTE_SUFFIX2;
            case QUOTE_PREFIX3_ID:
                return QUOTE_PREFIX3;
            case QUOTE_SUFFIX3_ID:
                return QUOTE_SUFFIX3;
            case SEQUENTIAL_FETCH_ID:
                return SEQUENTIAL_FETCH;
            case ATTACH_TO_ROWSETS_ID:
                return ATTACH_TO_ROWSETS;
            case SERVER_EQUALITY_ID:
                return SERVER_EQUALITY;
            case EXECUTE_COMMAND_ID:
                return EXECUTE_COMMAND;
            case INNER_JOINS_FIRST_ID:
                return INNER_JOINS_FIRST;
            case LINKS_READ_ONLY_ID:
                return LINKS_READ_ONLY;
            case TABLE_JOINED_TABLES_ID:
                return TABLE_JOINED_TABLES;
        }

        // Ids outside 1 to 30 throw IndexOutOfBoundsException instead of returning null.
        throw new IndexOutOfBoundsException();
    }

    /**
    * Return the capability code as an integer.
    */
    public int getCode() { return this.code; }

    /**
    * Return the capability description as a string.
    */
    public String getDescription() { 
        // Returns null only for a code without an entry; every id defined here has one.
        return (String)descriptions.get( new Integer(code) );
    }
}
