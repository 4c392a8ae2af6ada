/*
 * Builds a lookup from query-engine enum constant names to their integer codes, filled once in the
 * constructor. The names fall into nine groups, from value types through join enforcement. Codes
 * repeat between groups, so only the name identifies an entry. Callers read the map through
 * getEnumNameToValueMap, which returns the live map, not a copy.
 */
package com.dranetor.reports.queryengine;

import java.util.Map;
import java.util.TreeMap;

public class EnumNameToValueMap extends QEBase
{

    /**
     * The map must exist before fillMap runs, since fillMap writes into it.
     */
    public EnumNameToValueMap(Session session)
    {
        super(session);
        enumNameToValueMap = new TreeMap<String, Integer>();
        fillMap();
    }

    /**
     * Returns the same map instance each time, so any change a caller makes is seen by every other
     * user of this object.
     */
    Map<String, Integer> getEnumNameToValueMap()
    {
        return enumNameToValueMap;
    }

    /**
     * The group prefixes keep every name unique, so no put overwrites another. Calling this again
     * re-puts identical values and leaves the map unchanged.
     */
    void fillMap()
    {
        // Value types use codes 0 to 17, with 12 and 16 unused, and the unknown type sits apart at
        // 255.
        enumNameToValueMap.put("QEInt8sValue", new Integer(0));
        enumNameToValueMap.put("QEInt8uValue", new Integer(1));
        enumNameToValueMap.put("QEInt16sValue", new Integer(2));
        enumNameToValueMap.put("QEInt16uValue", new Integer(3));
        enumNameToValueMap.put("QEInt32sValue", new Integer(4));
        enumNameToValueMap.put("QEInt32uValue", new Integer(5));
        enumNameToValueMap.put("QENumberValue", new Integer(6));
        enumNameToValueMap.put("QECurrencyValue", new Integer(7));
        enumNameToValueMap.put("QEBooleanValue", new Integer(8));
        enumNameToValueMap.put("QEDateValue", new Integer(9));
        enumNameToValueMap.put("QETimeValue", new Integer(10));
        enumNameToValueMap.put("QEStringValue", new Integer(11));
        enumNameToValueMap.put("QEMemoValue", new Integer(13));
        enumNameToValueMap.put("QEBlobValue", new Integer(14));
        enumNameToValueMap.put("QEDatetimeValue", new Integer(15));
        enumNameToValueMap.put("QEInt64sValue", new Integer(17));
        enumNameToValueMap.put("QEUnknownValue", new Integer(255));
        // Parameter directions use codes 0 to 5, with 0 for the unknown direction.
        enumNameToValueMap.put("QEUnknownParameterDirection", new Integer(0));
        enumNameToValueMap.put("QEInputParameter", new Integer(1));
        enumNameToValueMap.put("QEOutputParameter", new Integer(2));
        enumNameToValueMap.put("QEInputOutputParameter", new Integer(3));
        enumNameToValueMap.put("QEReturnValueParameter", new Integer(4));
        enumNameToValueMap.put("QEReturnColumnParameter", new Integer(5));
        // Table types use codes 0 to 7, with 0 for unknown.
        enumNameToValueMap.put("QETableType_Unknown", new Integer(0));
        enumNameToValueMap.put("QETableType_BaseTable", new Integer(1));
        enumNameToValueMap.put("QETableType_View", new Integer(2));
        enumNameToValueMap.put("QETableType_SystemTable", new Integer(3));
        enumNameToValueMap.put("QETableType_Synonym", new Integer(4));
        enumNameToValueMap.put("QETableType_StoredProc", new Integer(5));
        enumNameToValueMap.put("QETableType_Alias", new Integer(6));
        enumNameToValueMap.put("QETableType_RowsetTable", new Integer(7));
        // Summary operations use codes 0 to 10, with 0 meaning no operation.
        enumNameToValueMap.put("QESummaryOp_None", new Integer(0));
        enumNameToValueMap.put("QESummaryOp_Sum", new Integer(1));
        enumNameToValueMap.put("QESummaryOp_Average", new Integer(2));
        enumNameToValueMap.put("QESummaryOp_Max", new Integer(3));
        enumNameToValueMap.put("QESummaryOp_Min", new Integer(4));
        enumNameToValueMap.put("QESummaryOp_Count", new Integer(5));
        enumNameToValueMap.put("QESummaryOp_DistinctCount", new Integer(6));
        enumNameToValueMap.put("QESummaryOp_StandardDev", new Integer(7));
        enumNameToValueMap.put("QESummaryOp_PopStandardDev", new Integer(8));
        enumNameToValueMap.put("QESummaryOp_Variance", new Integer(9));
        enumNameToValueMap.put("QESummaryOp_PopVariance", new Integer(10));
        // Link operators are each a distinct power of two, doubling from 1 up to 4096 for the
        // unknown link.
        enumNameToValueMap.put("QEAndLink", new Integer(1));
        enumNameToValueMap.put("QEOrLink", new Integer(2));
        enumNameToValueMap.put("QEEqualLink", new Integer(4));
        enumNameToValueMap.put("QENotEqualLink", new Integer(8));
        enumNameToValueMap.put("QELessThanLink", new Integer(16));
        enumNameToValueMap.put("QELessThanOrEqualLink", new Integer(32));
        enumNameToValueMap.put("QEGreaterThanLink", new Integer(64));
        enumNameToValueMap.put("QEGreaterThanOrEqualLink", new Integer(128));
        enumNameToValueMap.put("QEPlusLink", new Integer(256));
        enumNameToValueMap.put("QEMinusLink", new Integer(512));
        enumNameToValueMap.put("QEMultiplyLink", new Integer(1024));
        enumNameToValueMap.put("QEDivideLink", new Integer(2048));
        enumNameToValueMap.put("QEUnknownLink", new Integer(4096));
        // Join types are also powers of two, from 1 to 256.
        enumNameToValueMap.put("QEInnerJoin", new Integer(1));
        enumNameToValueMap.put("QELeftOuterJoin", new Integer(2));
        enumNameToValueMap.put("QERightOuterJoin", new Integer(4));
        enumNameToValueMap.put("QEFullOuterJoin", new Integer(8));
        enumNameToValueMap.put("QEUnionJoin", new Integer(16));
        enumNameToValueMap.put("QECrossJoin", new Integer(32));
        enumNameToValueMap.put("QEParallelJoin", new Integer(64));
        enumNameToValueMap.put("QESeriesJoin", new Integer(128));
        enumNameToValueMap.put("QEProductJoin", new Integer(256));
        // Unlike the unknown link, the unknown join takes 0 rather than the next power of two.
        enumNameToValueMap.put("QEUnknownJoin", new Integer(0));
        // Range node types use codes 1, 2 and 4.
        enumNameToValueMap.put("QERange_AndNode", new Integer(1));
        enumNameToValueMap.put("QERange_OrNode", new Integer(2));
        enumNameToValueMap.put("QERange_FieldRangeNode", new Integer(4));
        // Range selection operators run from 1 to 12, and each test is followed by its negation at
        // the next code.
        enumNameToValueMap.put("QESelectIfEqual", new Integer(1));
        enumNameToValueMap.put("QESelectIfNotEqual", new Integer(2));
        enumNameToValueMap.put("QESelectIfLessThan", new Integer(3));
        enumNameToValueMap.put("QESelectIfNotLessThan", new Integer(4));
        enumNameToValueMap.put("QESelectIfGreaterThan", new Integer(5));
        enumNameToValueMap.put("QESelectIfNotGreaterThan", new Integer(6));
        enumNameToValueMap.put("QESelectIfLike", new Integer(7));
        enumNameToValueMap.put("QESelectIfNotLike", new Integer(8));
        enumNameToValueMap.put("QESelectIfStartWith", new Integer(9));
        enumNameToValueMap.put("QESelectIfNotStartWith", new Integer(10));
        enumNameToValueMap.put("QESelectIfIsNull", new Integer(11));
        enumNameToValueMap.put("QESelectIfNotIsNull", new Integer(12));
        // Join enforcement settings are powers of two from 1 to 8.
        enumNameToValueMap.put("QETableJoinEnforcedNotEnforced", new Integer(1));
        enumNameToValueMap.put("QETableJoinEnforcedFrom", new Integer(2));
        enumNameToValueMap.put("QETableJoinEnforcedTo", new Integer(4));
        enumNameToValueMap.put("QETableJoinEnforcedBoth", new Integer(8));
    }

    /**
     * TreeMap keyed by name, so iteration follows string order rather than insertion order.
     */
    protected Map<String, Integer> enumNameToValueMap;
}
