/*
 * Supplies nine lookup tables that turn the query engine's integer codes into symbolic names. They
 * cover data types, parameter directions, table types, summary operations, links, joins, range
 * nodes, criteria operators and table join enforcement. The constructor hands the session to
 * QueryBase and then fills every table through initNames, so the maps are filled before any getter
 * can be reached. Each getter hands back the map field itself, so a caller that changes it changes
 * what every later caller sees. Keys are Integer objects in TreeMaps, so iteration runs in
 * ascending code order.
 */
package com.dranetor.reports.queryengine;

import java.util.Map;
import java.util.TreeMap;

/**
 *  Holds maps from query engine enum codes to their names.
 */
public class CursorBase extends QueryBase {

    /**
     * dataTypeNames
     *
     * A map of framework datatype enums to string values
     *
     */
    protected Map dataTypeNames = new TreeMap();

    /**
     * parameterDirectionNames
     *
     * A map of parameter direction enums to string values
     *
     */
    protected Map parameterDirectionNames = new TreeMap();

    /**
     * tableTypeNames
     *
     * A map of table kind enums to string values
     *
     */
    protected Map tableTypeNames = new TreeMap();

    /**
     * summaryOpNames
     *
     * A map of aggregate kind enums to string values
     *
     */
    protected Map summaryOpNames = new TreeMap();

    /**
     * linkNames
     *
     * A map of link kind enums to string values
     *
     */
    protected Map linkNames = new TreeMap();

    /**
     * joinNames
     *
     * A map of join kind enums to string values
     *
     */
    protected Map joinNames = new TreeMap();

    /**
     * rangeNodeNames
     *
     * A map of range node kind enums to string values
     *
     */
    protected Map rangeNodeNames = new TreeMap();

    /**
     * selectIfNames
     *
     * A map of criteria operator kind enums to string values
     *
     */
    protected Map selectIfNames = new TreeMap();

    /**
     * tableJoinNames
     *
     * A map of table join option enums to string values
     *
     */
    protected Map tableJoinNames = new TreeMap();



    /**
     * The map fields are initialized once super(session) returns, so initNames, called next, finds
     * them empty and fills them once per instance.
     */
    public CursorBase(QuerySession session) {

        super(session);

        initNames();

    } // Constructor

    /**
     * Returns the live TreeMap; looking up a code with no entry gives null rather than an
     * exception.
     */
    public Map getDataTypeNames() {
        return dataTypeNames;
    }

    public Map getParameterDirectionNames() {
        return parameterDirectionNames;
    }

    public Map getTableTypeNames() {
        return tableTypeNames;
    }

    public Map getSummaryOpNames() {
        return summaryOpNames;
    }

    public Map getLinkNames() {
        return linkNames;
    }

    public Map getJoinNames() {
        return joinNames;
    }

    public Map getRangeNodeNames() {
        return rangeNodeNames;
    }

    public Map getSelectIfNames() {
        return selectIfNames;
    }

    public Map getTableJoinNames() {
        return tableJoinNames;
    }

    /**
     * initNames  --  initializes the name lists
     */
    void initNames() {

        // Fill up name lists

        dataTypeNames.put(new Integer(0), "QEInt8sValue");
        // Data type codes run 0 to 11, 13 to 15, then 17 and 255; codes 12 and 16 have no entry,
        // so get(new Integer(12)) returns null.
        dataTypeNames.put(new Integer(1), "QEInt8uValue");
        dataTypeNames.put(new Integer(2), "QEInt16sValue");
        dataTypeNames.put(new Integer(3), "QEInt16uValue");
        dataTypeNames.put(new Integer(4), "QEInt32sValue");
        dataTypeNames.put(new Integer(5), "QEInt32uValue");
        dataTypeNames.put(new Integer(6), "QENumberValue");
        dataTypeNames.put(new Integer(7), "QECurrencyValue");
        dataTypeNames.put(new Integer(8), "QEBooleanValue");
        dataTypeNames.put(new Integer(9), "QEDateValue");
        dataTypeNames.put(new Integer(10), "QETimeValue");
        dataTypeNames.put(new Integer(11), "QEStringValue");
        dataTypeNames.put(new Integer(13), "QEMemoValue");
        dataTypeNames.put(new Integer(14), "QEBlobValue");
        dataTypeNames.put(new Integer(15), "QEDatetimeValue");
        dataTypeNames.put(new Integer(17), "QEInt64sValue");
        dataTypeNames.put(new Integer(255), "QEUnknownValue");

        // Parameter directions use the consecutive codes 0 to 5, with 0 naming the unknown
        // direction.
        parameterDirectionNames.put(new Integer(0), "QEUnknownParameterDirection");
        parameterDirectionNames.put(new Integer(1), "QEInputParameter");
        parameterDirectionNames.put(new Integer(2), "QEOutputParameter");
        parameterDirectionNames.put(new Integer(3), "QEInputOutputParameter");
        parameterDirectionNames.put(new Integer(4), "QEReturnValueParameter");
        parameterDirectionNames.put(new Integer(5), "QEReturnColumnParameter");

        // Table type codes 0 to 7 line up with ColumnKind's codes in the same order, so
        // ColumnKind.VIEW.getValue(), which is 2, looks up QETableType_View.
        tableTypeNames.put(new Integer(0), "QETableType_Unknown");
        tableTypeNames.put(new Integer(1), "QETableType_BaseTable");
        tableTypeNames.put(new Integer(2), "QETableType_View");
        tableTypeNames.put(new Integer(3), "QETableType_SystemTable");
        tableTypeNames.put(new Integer(4), "QETableType_Synonym");
        tableTypeNames.put(new Integer(5), "QETableType_StoredProc");
        tableTypeNames.put(new Integer(6), "QETableType_Alias");
        tableTypeNames.put(new Integer(7), "QETableType_RowsetTable");

        // Summary operations use consecutive codes 0 to 10, where 0 means no summary.
        summaryOpNames.put(new Integer(0), "QESummaryOp_None");
        summaryOpNames.put(new Integer(1), "QESummaryOp_Sum");
        summaryOpNames.put(new Integer(2), "QESummaryOp_Average");
        summaryOpNames.put(new Integer(3), "QESummaryOp_Max");
        summaryOpNames.put(new Integer(4), "QESummaryOp_Min");
        summaryOpNames.put(new Integer(5), "QESummaryOp_Count");
        summaryOpNames.put(new Integer(6), "QESummaryOp_DistinctCount");
        summaryOpNames.put(new Integer(7), "QESummaryOp_StandardDev");
        summaryOpNames.put(new Integer(8), "QESummaryOp_PopStandardDev");
        summaryOpNames.put(new Integer(9), "QESummaryOp_Variance");
        summaryOpNames.put(new Integer(10), "QESummaryOp_PopVariance");

        // Link codes are single bits from 0x0001 to 0x1000, so each is distinct; a combined value
        // such as 0x0003 (And plus Or) is not a key and yields null.
        linkNames.put(new Integer(0x0001), "QEAndLink");
        linkNames.put(new Integer(0x0002), "QEOrLink");
        linkNames.put(new Integer(0x0004), "QEEqualLink");
        linkNames.put(new Integer(0x0008), "QENotEqualLink");
        linkNames.put(new Integer(0x0010), "QELessThanLink");
        linkNames.put(new Integer(0x0020), "QELessThanOrEqualLink");
        linkNames.put(new Integer(0x0040), "QEGreaterThanLink");
        linkNames.put(new Integer(0x0080), "QEGreaterThanOrEqualLink");
        linkNames.put(new Integer(0x0100), "QEPlusLink");
        linkNames.put(new Integer(0x0200), "QEMinusLink");
        linkNames.put(new Integer(0x0400), "QEMultiplyLink");
        linkNames.put(new Integer(0x0800), "QEDivideLink");
        linkNames.put(new Integer(0x1000), "QEUnknownLink");

        // Join codes are powers of two from 1 to 256; QEUnknownJoin is put last with key 0, yet
        // TreeMap ordering still places it first when the map is iterated.
        joinNames.put(new Integer(1), "QEInnerJoin");
        joinNames.put(new Integer(2), "QELeftOuterJoin");
        joinNames.put(new Integer(4), "QERightOuterJoin");
        joinNames.put(new Integer(8), "QEFullOuterJoin");
        joinNames.put(new Integer(16), "QEUnionJoin");
        joinNames.put(new Integer(32), "QECrossJoin");
        joinNames.put(new Integer(64), "QEParallelJoin");
        joinNames.put(new Integer(128), "QESeriesJoin");
        joinNames.put(new Integer(256), "QEProductJoin");
        joinNames.put(new Integer(0), "QEUnknownJoin");

        // Only the bit values 1, 2 and 4 are named; code 3 has no entry.
        rangeNodeNames.put(new Integer(1), "QERange_AndNode");
        rangeNodeNames.put(new Integer(2), "QERange_OrNode");
        rangeNodeNames.put(new Integer(4), "QERange_FieldRangeNode");

        // Criteria operators run 1 to 12 in pairs: each odd code is a test and the even code after
        // it is its negation, as with 7 Like and 8 NotLike. There is no key 0.
        selectIfNames.put(new Integer(1), "QESelectIfEqual");
        selectIfNames.put(new Integer(2), "QESelectIfNotEqual");
        selectIfNames.put(new Integer(3), "QESelectIfLessThan");
        selectIfNames.put(new Integer(4), "QESelectIfNotLessThan");
        selectIfNames.put(new Integer(5), "QESelectIfGreaterThan");
        selectIfNames.put(new Integer(6), "QESelectIfNotGreaterThan");
        selectIfNames.put(new Integer(7), "QESelectIfLike");
        selectIfNames.put(new Integer(8), "QESelectIfNotLike");
        selectIfNames.put(new Integer(9), "QESelectIfStartWith");
        selectIfNames.put(new Integer(10), "QESelectIfNotStartWith");
        selectIfNames.put(new Integer(11), "QESelectIfIsNull");
        selectIfNames.put(new Integer(12), "QESelectIfNotIsNull");

        // Join enforcement options are the single bits 1, 2, 4 and 8.
        tableJoinNames.put(new Integer(1), "QETableJoinEnforcedNotEnforced");
        tableJoinNames.put(new Integer(2), "QETableJoinEnforcedFrom");
        tableJoinNames.put(new Integer(4), "QETableJoinEnforcedTo");
        tableJoinNames.put(new Integer(8), "QETableJoinEnforcedBoth");

    } // initNames


}  //CursorBase
