/*
 * Builds nine lookups from integer enum codes back to query-engine constant names, one map per
 * enum group, all filled in the constructor. Separate maps are needed because a code means
 * different things in different groups: 1 is QEInt8uValue for value types but QEInputParameter for
 * parameter directions. The pairs mirror those in EnumNameToValueMap. A name turned into its code
 * there and looked up in the matching map here gives back the same name, so a new constant has to
 * be added to both classes.
 */
package com.dranetor.reports.queryengine;

import java.util.Map;
import java.util.TreeMap;

public class EnumValueToNameMaps extends QEBase
{

    /**
     * All nine maps are created before fillMaps runs, since it writes into every one of them.
     */
    public EnumValueToNameMaps(Session session)
    {
        super(session);
        valueTypeToNameMap = new TreeMap<Integer, String>();
        paramDirectionTypeToNameMap = new TreeMap<Integer, String>();
        tableTypeToNameMap = new TreeMap<Integer, String>();
        summaryOpTypeToNameMap = new TreeMap<Integer, String>();
        linkOperatorTypeToNameMap = new TreeMap<Integer, String>();
        joinTypeToNameMap = new TreeMap<Integer, String>();
        rangeInfoNodeTypeToNameMap = new TreeMap<Integer, String>();
        rangeOperatorToNameMap = new TreeMap<Integer, String>();
        joinEnforcedToNameMap = new TreeMap<Integer, String>();
        fillMaps();
    }

    /**
     * Each getter returns the live map, so a caller's change reaches every other user of this
     * object. Looking up a code with no entry, such as 12 or 16 in the value-type map, returns
     * null.
     */
    public Map<Integer, String> getValueTypeToNameMap()
    {
        return valueTypeToNameMap;
    }

    public Map<Integer, String> getParamDirectionTypeToNameMap()
    {
        return paramDirectionTypeToNameMap;
    }

    public Map<Integer, String> getTableTypeToNameMap()
    {
        return tableTypeToNameMap;
    }

    public Map<Integer, String> getSummaryOpTypeToNameMap()
    {
        return summaryOpTypeToNameMap;
    }

    public Map<Integer, String> getLinkOperatorTypeToNameMap()
    {
        return linkOperatorTypeToNameMap;
    }

    public Map<Integer, String> getJoinTypeToNameMap()
    {
        return joinTypeToNameMap;
    }

    public Map<Integer, String> getRangeInfoNodeTypeToNameMap()
    {
        return rangeInfoNodeTypeToNameMap;
    }

    public Map<Integer, String> getRangeOperatorToNameMap()
    {
        return rangeOperatorToNameMap;
    }

    public Map<Integer, String> getJoinEnforcedToNameMap()
    {
        return joinEnforcedToNameMap;
    }

    /**
     * Fills the maps group by group. A repeated call re-puts the same pairs and changes nothing.
     */
    void fillMaps()
    {
        // Value-type codes skip 12 and 16, and the unknown type sits at 255.
        valueTypeToNameMap.put(new Integer(0), "QEInt8sValue");
        valueTypeToNameMap.put(new Integer(1), "QEInt8uValue");
        valueTypeToNameMap.put(new Integer(2), "QEInt16sValue");
        valueTypeToNameMap.put(new Integer(3), "QEInt16uValue");
        valueTypeToNameMap.put(new Integer(4), "QEInt32sValue");
        valueTypeToNameMap.put(new Integer(5), "QEInt32uValue");
        valueTypeToNameMap.put(new Integer(6), "QENumberValue");
        valueTypeToNameMap.put(new Integer(7), "QECurrencyValue");
        valueTypeToNameMap.put(new Integer(8), "QEBooleanValue");
        valueTypeToNameMap.put(new Integer(9), "QEDateValue");
        valueTypeToNameMap.put(new Integer(10), "QETimeValue");
        valueTypeToNameMap.put(new Integer(11), "QEStringValue");
        valueTypeToNameMap.put(new Integer(13), "QEMemoValue");
        valueTypeToNameMap.put(new Integer(14), "QEBlobValue");
        valueTypeToNameMap.put(new Integer(15), "QEDatetimeValue");
        valueTypeToNameMap.put(new Integer(17), "QEInt64sValue");
        valueTypeToNameMap.put(new Integer(255), "QEUnknownValue");
        // Parameter directions use codes 0 to 5, with 0 for unknown.
        paramDirectionTypeToNameMap.put(new Integer(0), "QEUnknownParameterDirection");
        paramDirectionTypeToNameMap.put(new Integer(1), "QEInputParameter");
        paramDirectionTypeToNameMap.put(new Integer(2), "QEOutputParameter");
        paramDirectionTypeToNameMap.put(new Integer(3), "QEInputOutputParameter");
        paramDirectionTypeToNameMap.put(new Integer(4), "QEReturnValueParameter");
        paramDirectionTypeToNameMap.put(new Integer(5), "QEReturnColumnParameter");
        // Table types use codes 0 to 7, with 0 for unknown.
        tableTypeToNameMap.put(new Integer(0), "QETableType_Unknown");
        tableTypeToNameMap.put(new Integer(1), "QETableType_BaseTable");
        tableTypeToNameMap.put(new Integer(2), "QETableType_View");
        tableTypeToNameMap.put(new Integer(3), "QETableType_SystemTable");
        tableTypeToNameMap.put(new Integer(4), "QETableType_Synonym");
        tableTypeToNameMap.put(new Integer(5), "QETableType_StoredProc");
        tableTypeToNameMap.put(new Integer(6), "QETableType_Alias");
        tableTypeToNameMap.put(new Integer(7), "QETableType_RowsetTable");
        // Summary operations use codes 0 to 10, with 0 meaning none.
        summaryOpTypeToNameMap.put(new Integer(0), "QESummaryOp_None");
        summaryOpTypeToNameMap.put(new Integer(1), "QESummaryOp_Sum");
        summaryOpTypeToNameMap.put(new Integer(2), "QESummaryOp_Average");
        summaryOpTypeToNameMap.put(new Integer(3), "QESummaryOp_Max");
        summaryOpTypeToNameMap.put(new Integer(4), "QESummaryOp_Min");
        summaryOpTypeToNameMap.put(new Integer(5), "QESummaryOp_Count");
        summaryOpTypeToNameMap.put(new Integer(6), "QESummaryOp_DistinctCount");
        summaryOpTypeToNameMap.put(new Integer(7), "QESummaryOp_StandardDev");
        summaryOpTypeToNameMap.put(new Integer(8), "QESummaryOp_PopStandardDev");
        summaryOpTypeToNameMap.put(new Integer(9), "QESummaryOp_Variance");
        summaryOpTypeToNameMap.put(new Integer(10), "QESummaryOp_PopVariance");
        // Link operator codes are distinct powers of two. A value that is not exactly one of them,
        // such as 3 for an OR of 1 and 2, finds no name here.
        linkOperatorTypeToNameMap.put(new Integer(1), "QEAndLink");
        linkOperatorTypeToNameMap.put(new Integer(2), "QEOrLink");
        linkOperatorTypeToNameMap.put(new Integer(4), "QEEqualLink");
        linkOperatorTypeToNameMap.put(new Integer(8), "QENotEqualLink");
        linkOperatorTypeToNameMap.put(new Integer(16), "QELessThanLink");
        linkOperatorTypeToNameMap.put(new Integer(32), "QELessThanOrEqualLink");
        linkOperatorTypeToNameMap.put(new Integer(64), "QEGreaterThanLink");
        linkOperatorTypeToNameMap.put(new Integer(128), "QEGreaterThanOrEqualLink");
        linkOperatorTypeToNameMap.put(new Integer(256), "QEPlusLink");
        linkOperatorTypeToNameMap.put(new Integer(512), "QEMinusLink");
        linkOperatorTypeToNameMap.put(new Integer(1024), "QEMultiplyLink");
        linkOperatorTypeToNameMap.put(new Integer(2048), "QEDivideLink");
        linkOperatorTypeToNameMap.put(new Integer(4096), "QEUnknownLink");
        // Join types are powers of two from 1 to 256, plus 0 for unknown.
        joinTypeToNameMap.put(new Integer(1), "QEInnerJoin");
        joinTypeToNameMap.put(new Integer(2), "QELeftOuterJoin");
        joinTypeToNameMap.put(new Integer(4), "QERightOuterJoin");
        joinTypeToNameMap.put(new Integer(8), "QEFullOuterJoin");
        joinTypeToNameMap.put(new Integer(16), "QEUnionJoin");
        joinTypeToNameMap.put(new Integer(32), "QECrossJoin");
        joinTypeToNameMap.put(new Integer(64), "QEParallelJoin");
        joinTypeToNameMap.put(new Integer(128), "QESeriesJoin");
        joinTypeToNameMap.put(new Integer(256), "QEProductJoin");
        // Entered last, but the TreeMap still puts key 0 first when iterating.
        joinTypeToNameMap.put(new Integer(0), "QEUnknownJoin");
        // Range node types use codes 1, 2 and 4.
        rangeInfoNodeTypeToNameMap.put(new Integer(1), "QERange_AndNode");
        rangeInfoNodeTypeToNameMap.put(new Integer(2), "QERange_OrNode");
        rangeInfoNodeTypeToNameMap.put(new Integer(4), "QERange_FieldRangeNode");
        // Range operators run from 1 to 12, each test followed by its negation at the next code.
        rangeOperatorToNameMap.put(new Integer(1), "QESelectIfEqual");
        rangeOperatorToNameMap.put(new Integer(2), "QESelectIfNotEqual");
        rangeOperatorToNameMap.put(new Integer(3), "QESelectIfLessThan");
        rangeOperatorToNameMap.put(new Integer(4), "QESelectIfNotLessThan");
        rangeOperatorToNameMap.put(new Integer(5), "QESelectIfGreaterThan");
        rangeOperatorToNameMap.put(new Integer(6), "QESelectIfNotGreaterThan");
        rangeOperatorToNameMap.put(new Integer(7), "QESelectIfLike");
        rangeOperatorToNameMap.put(new Integer(8), "QESelectIfNotLike");
        rangeOperatorToNameMap.put(new Integer(9), "QESelectIfStartWith");
        rangeOperatorToNameMap.put(new Integer(10), "QESelectIfNotStartWith");
        rangeOperatorToNameMap.put(new Integer(11), "QESelectIfIsNull");
        rangeOperatorToNameMap.put(new Integer(12), "QESelectIfNotIsNull");
        // Join enforcement uses codes 1, 2, 4 and 8.
        joinEnforcedToNameMap.put(new Integer(1), "QETableJoinEnforcedNotEnforced");
        joinEnforcedToNameMap.put(new Integer(2), "QETableJoinEnforcedFrom");
        joinEnforcedToNameMap.put(new Integer(4), "QETableJoinEnforcedTo");
        joinEnforcedToNameMap.put(new Integer(8), "QETableJoinEnforcedBoth");
    }

    /**
     * Integer-keyed TreeMaps, so iterating any of them yields codes in ascending numeric order.
     */
    protected Map<Integer, String> valueTypeToNameMap;
    protected Map<Integer, String> paramDirectionTypeToNameMap;
    protected Map<Integer, String> tableTypeToNameMap;
    protected Map<Integer, String> summaryOpTypeToNameMap;
    protected Map<Integer, String> linkOperatorTypeToNameMap;
    protected Map<Integer, String> joinTypeToNameMap;
    protected Map<Integer, String> rangeInfoNodeTypeToNameMap;
    protected Map<Integer, String> rangeOperatorToNameMap;
    protected Map<Integer, String> joinEnforcedToNameMap;
}
