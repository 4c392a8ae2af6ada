/*
 * Builds a per-instance table that maps symbolic constant names to their integer codes: value
 * types, parameter directions, table types, summary operations, link and join kinds, range node
 * kinds, selection comparisons and join enforcement. The constructor fills the table once, and
 * getConstants hands it out. getConstants returns the live map rather than a copy, so any change a
 * caller makes is seen by every later lookup on this object. Names are unique, but the same
 * integer recurs across groups, so the table only works in the name-to-code direction.
 */
package com.dranetor.reports.queryengine;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base class holding the constants table used when loading query objects.
*/
public class LoadBase extends QueryBase
{
    /**
    * Table that maps constants strings to their values for data field
    * object constants.
    */
    protected Map constants = new TreeMap();

    /**
     * Constructor.
     * @param session QuerySession object
     */
    public LoadBase( QuerySession session )
    {
        super ( session );

        // Runs after the field initialiser has created the empty TreeMap, so the puts below have a
        // map to fill. If a subclass overrides populateConstants, the override runs before that
        // subclass's own field initialisers.
        this.populateConstants();
    }

    /**
    * Returns the table that maps constant strings to their values.
    */
    Map getConstants()
    {
        return this.constants;
    }
    
    /**
    * Populate the contants table that maps constants strings to
    * their values the QE objects.
    */
    void populateConstants()
    {
        // Value-type codes run 0 to 11, then 13 to 15 and 17, with 255 for unknown. Codes 12 and
        // 16 have no name here, so a lookup by name can never produce them.
        this.constants.put( "QEInt8sValue", new Integer(0) );
        this.constants.put( "QEInt8uValue", new Integer(1) );
        this.constants.put( "QEInt16sValue", new Integer(2) );
        this.constants.put( "QEInt16uValue", new Integer(3) );
        this.constants.put( "QEInt32sValue", new Integer(4) );
        this.constants.put( "QEInt32uValue", new Integer(5) );
        this.constants.put( "QENumberValue", new Integer(6) );
        this.constants.put( "QECurrencyValue", new Integer(7) );
        this.constants.put( "QEBooleanValue", new Integer(8) );
        this.constants.put( "QEDateValue", new Integer(9) );
        this.constants.put( "QETimeValue", new Integer(10) );
        this.constants.put( "QEStringValue", new Integer(11) );
        this.constants.put( "QEMemoValue", new Integer(13) );
        this.constants.put( "QEBlobValue", new Integer(14) );
        this.constants.put( "QEDatetimeValue", new Integer(15) );
        this.constants.put( "QEInt64sValue", new Integer(17) );
        this.constants.put( "QEUnknownValue", new Integer(255) );

        // Parameter directions are a plain sequence from 0 (unknown) to 5.
        this.constants.put( "QEUnknownParameterDirection", new Integer(0) );
        this.constants.put( "QEInputParameter", new Integer(1) );
        this.constants.put( "QEOutputParameter", new Integer(2) );
        this.constants.put( "QEInputOutputParameter", new Integer(3) );
        this.constants.put( "QEReturnValueParameter", new Integer(4) );
        this.constants.put( "QEReturnColumnParameter", new Integer(5) );

        // Table types likewise count 0 to 7, with 0 for unknown.
        this.constants.put( "QETableType_Unknown",new Integer(0) );
        this.constants.put( "QETableType_BaseTable", new Integer(1) );
        this.constants.put( "QETableType_View", new Integer(2) );
        this.constants.put( "QETableType_SystemTable", new Integer(3) );
        this.constants.put( "QETableType_Synonym", new Integer(4) );
        this.constants.put( "QETableType_StoredProc", new Integer(5) );
        this.constants.put( "QETableType_Alias",  new Integer(6) );
        this.constants.put( "QETableType_RowsetTable", new Integer(7) );

    
        // Summary operations count 0 (none) to 10 with no gaps.
        this.constants.put( "QESummaryOp_None", new Integer(0) );
        this.constants.put( "QESummaryOp_Sum", new Integer(1) );
        this.constants.put( "QESummaryOp_Average", new Integer(2) );
        this.constants.put( "QESummaryOp_Max", new Integer(3) );
        this.constants.put( "QESummaryOp_Min", new Integer(4) );
        this.constants.put( "QESummaryOp_Count", new Integer(5) );
        this.constants.put( "QESummaryOp_DistinctCount", new Integer(6) );
        this.constants.put( "QESummaryOp_StandardDev", new Integer(7) );
        this.constants.put( "QESummaryOp_PopStandardDev", new Integer(8) );
        this.constants.put( "QESummaryOp_Variance", new Integer(9) );
        this.constants.put( "QESummaryOp_PopVariance", new Integer(10) );

        // Link codes are single bits from 1 to 4096, so several links can be OR-ed into one mask;
        // for example, And plus Equal gives 1 | 4 = 5. The unknown link takes its own bit rather
        // than 0.
        this.constants.put( "QEAndLink", new Integer(1) );
        this.constants.put( "QEOrLink", new Integer(2) );
        this.constants.put( "QEEqualLink", new Integer(4) );
        this.constants.put( "QENotEqualLink", new Integer(8) );
        this.constants.put( "QELessThanLink", new Integer(16) );
        this.constants.put( "QELessThanOrEqualLink", new Integer(32) );
        this.constants.put( "QEGreaterThanLink", new Integer(64) );
        this.constants.put( "QEGreaterThanOrEqualLink", new Integer(128) );
        this.constants.put( "QEPlusLink", new Integer(256) );
        this.constants.put( "QEMinusLink", new Integer(512) );
        this.constants.put( "QEMultiplyLink", new Integer(1024) );
        this.constants.put( "QEDivideLink", new Integer(2048) );
        this.constants.put( "QEUnknownLink", new Integer(4096) );

        // Join codes are also single bits, 1 to 32, so they can be combined. Unknown is 0 and
        // therefore contributes nothing to such a mask.
        this.constants.put( "QEInnerJoin", new Integer(1) );
        this.constants.put( "QELeftOuterJoin", new Integer(2) );
        this.constants.put( "QERightOuterJoin", new Integer(4) );
        this.constants.put( "QEFullOuterJoin", new Integer(8) );
        this.constants.put( "QEUnionJoin", new Integer(16) );
        this.constants.put( "QECrossJoin", new Integer(32) );
        this.constants.put( "QEUnknownJoin", new Integer(0) );

        // Range node kinds are the bits 1, 2 and 4.
        this.constants.put( "QERange_AndNode", new Integer(1) );
        this.constants.put( "QERange_OrNode", new Integer(2) );
        this.constants.put( "QERange_FieldRangeNode", new Integer(4) );

        // Selection codes 1 to 12 use the same order and numbers as the RangeBound codes. So
        // EQUAL_CODE 1 matches QESelectIfEqual, and NOT_IS_NULL_CODE 12 matches
        // QESelectIfNotIsNull.
        this.constants.put( "QESelectIfEqual", new Integer(1) );
        this.constants.put( "QESelectIfNotEqual", new Integer(2) );
        this.constants.put( "QESelectIfLessThan", new Integer(3) );
        this.constants.put( "QESelectIfNotLessThan", new Integer(4) );
        this.constants.put( "QESelectIfGreaterThan", new Integer(5) );
        this.constants.put( "QESelectIfNotGreaterThan", new Integer(6) );
        this.constants.put( "QESelectIfLike", new Integer(7) );
        this.constants.put( "QESelectIfNotLike", new Integer(8) );
        this.constants.put( "QESelectIfStartWith", new Integer(9) );
        this.constants.put( "QESelectIfNotStartWith", new Integer(10) );
        this.constants.put( "QESelectIfIsNull", new Integer(11) );
        this.constants.put( "QESelectIfNotIsNull", new Integer(12) );
        
        // Join enforcement codes are the four bits 1, 2, 4 and 8, with no zero entry.
        this.constants.put( "QETableJoinEnforcedNotEnforced", new Integer(1) );
        this.constants.put( "QETableJoinEnforcedFrom", new Integer(2) );
        this.constants.put( "QETableJoinEnforcedTo", new Integer(4) );
        this.constants.put( "QETableJoinEnforcedBoth", new Integer(8) );
    }
}
