/*
 * Holds nine lookup tables that turn the query engine's integer codes into symbolic names, such as
 * data type 11 to "QEStringValue" or join type 2 to "QELeftOuterJoin". The constructor passes the
 * session to QEBase and then fills every map once through populateMaps. Each getter returns the
 * live map rather than a copy, so a change made by one caller is seen by every later caller. Keys
 * are boxed Integers in TreeMaps, so lookups compare by numeric value and iteration runs in
 * ascending code order.
 */
package com.dranetor.reports.queryengine;

import java.util.Map;
import java.util.TreeMap;

public class EnumValueToNameMaps extends QEBase
{

    /**
     * Codes 0 to 11, 13 to 15, 17 and 255 have names. Calling get with any other code, such as 12
     * or 16, returns null, so callers must handle a null name.
     */
    protected Map<Integer, String> dataTypeNames = new TreeMap<Integer, String>();
    protected Map<Integer, String> parameterDirectionNames = new TreeMap<Integer, String>();
    /**
     * Codes run without gaps from 0 to 7, and 0 is the unknown table type.
     */
    protected Map<Integer, String> tableTypeNames = new TreeMap<Integer, String>();
    protected Map<Integer, String> summaryOpNames = new TreeMap<Integer, String>();
    /**
     * Keys are single bits from 1 through 4096. A combined value such as 3 (1 | 2) has no entry
     * and looks up as null, so a caller holding a bit set must test each bit on its own.
     */
    protected Map<Integer, String> linkOperatorNames = new TreeMap<Integer, String>();
    /**
     * Holds the bits 1 through 256 plus 0 for the unknown join. Because this is a TreeMap, the 0
     * entry comes first when iterating even though it is put last.
     */
    protected Map<Integer, String> joinTypeNames = new TreeMap<Integer, String>();
    protected Map<Integer, String> rangeNodeNames = new TreeMap<Integer, String>();
    /**
     * Codes 1 to 12 run in pairs: each odd code is a test and the next even code is its negation.
     * For example, 3 is less than and 4 is not less than.
     */
    protected Map<Integer, String> selectIfNames = new TreeMap<Integer, String>();
    /**
     * Uses the bits 1, 2, 4 and 8. Both has its own bit 8 rather than 6 (2 | 4), so 6 looks up as
     * null.
     */
    protected Map<Integer, String> tableJoinEnforcementNames = new TreeMap<Integer, String>();

    public EnumValueToNameMaps(Session session)
    {
        super(session);
        // Runs after super(session). populateMaps is package-private and not final, so a
        // same-package subclass that overrides it would run before that subclass's own field
        // initializers.
        populateMaps();
    }

    /**
     * Returns the map itself, so put or remove through it changes what this object and every other
     * holder of the map see. The other getters below behave the same way.
     */
    public Map<Integer, String> getDataTypeNames()
    {
        return this.dataTypeNames;
    }

    public Map<Integer, String> getParameterDirectionNames()
    {
        return this.parameterDirectionNames;
    }

    public Map<Integer, String> getTableTypeNames()
    {
        return this.tableTypeNames;
    }

    public Map<Integer, String> getSummaryOpNames()
    {
        return this.summaryOpNames;
    }

    public Map<Integer, String> getLinkOperatorNames()
    {
        return this.linkOperatorNames;
    }

    public Map<Integer, String> getJoinTypeNames()
    {
        return this.joinTypeNames;
    }

    public Map<Integer, String> getRangeNodeNames()
    {
        return this.rangeNodeNames;
    }

    public Map<Integer, String> getSelectIfNames()
    {
        return this.selectIfNames;
    }

    public Map<Integer, String> getTableJoinEnforcementNames()
    {
        return this.tableJoinEnforcementNames;
    }

    /**
     * Fills the maps with fixed entries without clearing them first. A second call only rewrites
     * the same keys with the same names and keeps any entries callers have added.
     */
    void populateMaps()
    {
        // Each key is boxed with new Integer. TreeMap matches keys by compareTo, so a lookup with
        // any Integer or autoboxed int of the same value finds the entry.
        this.dataTypeNames.put(new Integer(0), "QEInt8sValue");
        this.dataTypeNames.put(new Integer(1), "QEInt8uValue");
        this.dataTypeNames.put(new Integer(2), "QEInt16sValue");
        this.dataTypeNames.put(new Integer(3), "QEInt16uValue");
        this.dataTypeNames.put(new Integer(4), "QEInt32sValue");
        this.dataTypeNames.put(new Integer(5), "QEInt32uValue");
        this.dataTypeNames.put(new Integer(6), "QENumberValue");
        this.dataTypeNames.put(new Integer(7), "QECurrencyValue");
        this.dataTypeNames.put(new Integer(8), "QEBooleanValue");
        this.dataTypeNames.put(new Integer(9), "QEDateValue");
        this.dataTypeNames.put(new Integer(10), "QETimeValue");
        this.dataTypeNames.put(new Integer(11), "QEStringValue");
        this.dataTypeNames.put(new Integer(13), "QEMemoValue");
        this.dataTypeNames.put(new Integer(14), "QEBlobValue");
        this.dataTypeNames.put(new Integer(15), "QEDatetimeValue");
        this.dataTypeNames.put(new Integer(17), "QEInt64sValue");
        this.dataTypeNames.put(new Integer(255), "QEUnknownValue");
        // Direction codes run without gaps from 0 to 5, and 0 is the unknown direction.
        this.parameterDirectionNames.put(new Integer(0), "QEUnknownParameterDirection");
        this.parameterDirectionNames.put(new Integer(1), "QEInputParameter");
        this.parameterDirectionNames.put(new Integer(2), "QEOutputParameter");
        this.parameterDirectionNames.put(new Integer(3), "QEInputOutputParameter");
        this.parameterDirectionNames.put(new Integer(4), "QEReturnValueParameter");
        this.parameterDirectionNames.put(new Integer(5), "QEReturnColumnParameter");
        this.tableTypeNames.put(new Integer(0), "QETableType_Unknown");
        this.tableTypeNames.put(new Integer(1), "QETableType_BaseTable");
        this.tableTypeNames.put(new Integer(2), "QETableType_View");
        this.tableTypeNames.put(new Integer(3), "QETableType_SystemTable");
        this.tableTypeNames.put(new Integer(4), "QETableType_Synonym");
        this.tableTypeNames.put(new Integer(5), "QETableType_StoredProc");
        this.tableTypeNames.put(new Integer(6), "QETableType_Alias");
        this.tableTypeNames.put(new Integer(7), "QETableType_RowsetTable");
        // Summary codes run from 0, meaning no summary, up to 10. A caller naming an operation
        // must check for null above 10.
        this.summaryOpNames.put(new Integer(0), "QESummaryOp_None");
        this.summaryOpNames.put(new Integer(1), "QESummaryOp_Sum");
        this.summaryOpNames.put(new Integer(2), "QESummaryOp_Average");
        this.summaryOpNames.put(new Integer(3), "QESummaryOp_Max");
        this.summaryOpNames.put(new Integer(4), "QESummaryOp_Min");
        this.summaryOpNames.put(new Integer(5), "QESummaryOp_Count");
        this.summaryOpNames.put(new Integer(6), "QESummaryOp_DistinctCount");
        this.summaryOpNames.put(new Integer(7), "QESummaryOp_StandardDev");
        this.summaryOpNames.put(new Integer(8), "QESummaryOp_PopStandardDev");
        this.summaryOpNames.put(new Integer(9), "QESummaryOp_Variance");
        this.summaryOpNames.put(new Integer(10), "QESummaryOp_PopVariance");
        this.linkOperatorNames.put(new Integer(1), "QEAndLink");
        this.linkOperatorNames.put(new Integer(2), "QEOrLink");
        this.linkOperatorNames.put(new Integer(4), "QEEqualLink");
        this.linkOperatorNames.put(new Integer(8), "QENotEqualLink");
        this.linkOperatorNames.put(new Integer(16), "QELessThanLink");
        this.linkOperatorNames.put(new Integer(32), "QELessThanOrEqualLink");
        this.linkOperatorNames.put(new Integer(64), "QEGreaterThanLink");
        this.linkOperatorNames.put(new Integer(128), "QEGreaterThanOrEqualLink");
        this.linkOperatorNames.put(new Integer(256), "QEPlusLink");
        this.linkOperatorNames.put(new Integer(512), "QEMinusLink");
        this.linkOperatorNames.put(new Integer(1024), "QEMultiplyLink");
        this.linkOperatorNames.put(new Integer(2048), "QEDivideLink");
        this.linkOperatorNames.put(new Integer(4096), "QEUnknownLink");
        // Join names are put from bit 1 upward, with 0 for the unknown join added last, after the
        // bit values.
        this.joinTypeNames.put(new Integer(1), "QEInnerJoin");
        this.joinTypeNames.put(new Integer(2), "QELeftOuterJoin");
        this.joinTypeNames.put(new Integer(4), "QERightOuterJoin");
        this.joinTypeNames.put(new Integer(8), "QEFullOuterJoin");
        this.joinTypeNames.put(new Integer(16), "QEUnionJoin");
        this.joinTypeNames.put(new Integer(32), "QECrossJoin");
        this.joinTypeNames.put(new Integer(64), "QEParallelJoin");
        this.joinTypeNames.put(new Integer(128), "QESeriesJoin");
        this.joinTypeNames.put(new Integer(256), "QEProductJoin");
        this.joinTypeNames.put(new Integer(0), "QEUnknownJoin");
        // Range node kinds use only the bits 1, 2 and 4. Any other value, including 0, has no
        // name.
        this.rangeNodeNames.put(new Integer(1), "QERange_AndNode");
        this.rangeNodeNames.put(new Integer(2), "QERange_OrNode");
        this.rangeNodeNames.put(new Integer(4), "QERange_FieldRangeNode");
        this.selectIfNames.put(new Integer(1), "QESelectIfEqual");
        this.selectIfNames.put(new Integer(2), "QESelectIfNotEqual");
        this.selectIfNames.put(new Integer(3), "QESelectIfLessThan");
        this.selectIfNames.put(new Integer(4), "QESelectIfNotLessThan");
        this.selectIfNames.put(new Integer(5), "QESelectIfGreaterThan");
        this.selectIfNames.put(new Integer(6), "QESelectIfNotGreaterThan");
        this.selectIfNames.put(new Integer(7), "QESelectIfLike");
        this.selectIfNames.put(new Integer(8), "QESelectIfNotLike");
        this.selectIfNames.put(new Integer(9), "QESelectIfStartWith");
        this.selectIfNames.put(new Integer(10), "QESelectIfNotStartWith");
        this.selectIfNames.put(new Integer(11), "QESelectIfIsNull");
        this.selectIfNames.put(new Integer(12), "QESelectIfNotIsNull");
        // NotEnforced is bit 1 rather than 0, so a 0 enforcement code looks up as null.
        this.tableJoinEnforcementNames.put(new Integer(1), "QETableJoinEnforcedNotEnforced");
        this.tableJoinEnforcementNames.put(new Integer(2), "QETableJoinEnforcedFrom");
        this.tableJoinEnforcementNames.put(new Integer(4), "QETableJoinEnforcedTo");
        this.tableJoinEnforcementNames.put(new Integer(8), "QETableJoinEnforcedBoth");
    }
}
