/*
 * Builds a fixed table that turns the names of several engine enumerations into integer codes:
 * value types, parameter directions, table types, summary operations, link types, join types,
 * range node types, select types and table join enforcement. The map is created in an instance
 * initializer, which runs before the constructor body, so populate can fill it right after the
 * QEBase part is set up. Keys are unique across all families, but values are not: 0, 1, 2 and 4
 * each appear in several families, so a code alone cannot be turned back into a name.
 */
package com.dranetor.reports.queryengine;

import java.util.Map;
import java.util.TreeMap;

/** We need a runtime definition of the enum values
 */
public class EnumNameToValueMap extends QEBase
{

	/**
	 * A TreeMap, so iteration follows name order and lookups need the exact, case-sensitive name.
	 */
	protected Map<String, Integer> nameToValue;

	{
		this.nameToValue = new TreeMap<>();
	}

	public EnumNameToValueMap(Session session)
	{
		super(session);
		populate();
	}

	/**
	 * Returns the live map rather than a copy, so any change a caller makes is seen by every later
	 * user of this instance.
	 */
	Map<String, Integer> getNameToValue()
	{
		return this.nameToValue;
	}

	/**
	 * Each put replaces an earlier entry with the same name, so calling this again restores these
	 * entries and keeps any others.
	 */
	void populate()
	{

		// ValueType
		this.nameToValue.put("QEInt8sValue", new Integer(0));
		// Value type codes run from 0 through 11, then 13, 14, 15 and 17, with 255 for unknown; 12
		// and 16 have no name.
		this.nameToValue.put("QEInt8uValue", new Integer(1));
		this.nameToValue.put("QEInt16sValue", new Integer(2));
		this.nameToValue.put("QEInt16uValue", new Integer(3));
		this.nameToValue.put("QEInt32sValue", new Integer(4));
		this.nameToValue.put("QEInt32uValue", new Integer(5));
		this.nameToValue.put("QENumberValue", new Integer(6));
		this.nameToValue.put("QECurrencyValue", new Integer(7));
		this.nameToValue.put("QEBooleanValue", new Integer(8));
		this.nameToValue.put("QEDateValue", new Integer(9));
		this.nameToValue.put("QETimeValue", new Integer(10));
		this.nameToValue.put("QEStringValue", new Integer(11));
		this.nameToValue.put("QEMemoValue", new Integer(13));
		this.nameToValue.put("QEBlobValue", new Integer(14));
		this.nameToValue.put("QEDatetimeValue", new Integer(15));
		this.nameToValue.put("QEInt64sValue", new Integer(17));
		this.nameToValue.put("QEUnknownValue", new Integer(255));
		// ParameterDirection
		this.nameToValue.put("QEUnknownParameterDirection", new Integer(0));
		// Parameter directions use the consecutive codes 0 through 5, and 0 is unknown.
		this.nameToValue.put("QEInputParameter", new Integer(1));
		this.nameToValue.put("QEOutputParameter", new Integer(2));
		this.nameToValue.put("QEInputOutputParameter", new Integer(3));
		this.nameToValue.put("QEReturnValueParameter", new Integer(4));
		this.nameToValue.put("QEReturnColumnParameter", new Integer(5));
		// TableType
		this.nameToValue.put("QETableType_Unknown", new Integer(0));
		// Table types run from 0 to 7 in order.
		this.nameToValue.put("QETableType_BaseTable", new Integer(1));
		this.nameToValue.put("QETableType_View", new Integer(2));
		this.nameToValue.put("QETableType_SystemTable", new Integer(3));
		this.nameToValue.put("QETableType_Synonym", new Integer(4));
		this.nameToValue.put("QETableType_StoredProc", new Integer(5));
		this.nameToValue.put("QETableType_Alias", new Integer(6));
		this.nameToValue.put("QETableType_RowsetTable", new Integer(7));
		// SummaryOp
		this.nameToValue.put("QESummaryOp_None", new Integer(0));
		// Summary operations run from 0 (none) to 10 in order.
		this.nameToValue.put("QESummaryOp_Sum", new Integer(1));
		this.nameToValue.put("QESummaryOp_Average", new Integer(2));
		this.nameToValue.put("QESummaryOp_Max", new Integer(3));
		this.nameToValue.put("QESummaryOp_Min", new Integer(4));
		this.nameToValue.put("QESummaryOp_Count", new Integer(5));
		this.nameToValue.put("QESummaryOp_DistinctCount", new Integer(6));
		this.nameToValue.put("QESummaryOp_StandardDev", new Integer(7));
		this.nameToValue.put("QESummaryOp_PopStandardDev", new Integer(8));
		this.nameToValue.put("QESummaryOp_Variance", new Integer(9));
		this.nameToValue.put("QESummaryOp_PopVariance", new Integer(10));
		// LinkType
		this.nameToValue.put("QEAndLink", new Integer(1));
		// Link types are distinct powers of two from 1 to 4096, so any set of them fits in one int
		// without overlap; for example, the equal link and the less-than link combine as 4 | 16 =
		// 20.
		this.nameToValue.put("QEOrLink", new Integer(2));
		this.nameToValue.put("QEEqualLink", new Integer(4));
		this.nameToValue.put("QENotEqualLink", new Integer(8));
		this.nameToValue.put("QELessThanLink", new Integer(16));
		this.nameToValue.put("QELessThanOrEqualLink", new Integer(32));
		this.nameToValue.put("QEGreaterThanLink", new Integer(64));
		this.nameToValue.put("QEGreaterThanOrEqualLink", new Integer(128));
		this.nameToValue.put("QEPlusLink", new Integer(256));
		this.nameToValue.put("QEMinusLink", new Integer(512));
		this.nameToValue.put("QEMultiplyLink", new Integer(1024));
		this.nameToValue.put("QEDivideLink", new Integer(2048));
		this.nameToValue.put("QEUnknownLink", new Integer(4096));
		// JoinType
		this.nameToValue.put("QEInnerJoin", new Integer(1));
		this.nameToValue.put("QELeftOuterJoin", new Integer(2));
		this.nameToValue.put("QERightOuterJoin", new Integer(4));
		this.nameToValue.put("QEFullOuterJoin", new Integer(8));
		this.nameToValue.put("QEUnionJoin", new Integer(16));
		this.nameToValue.put("QECrossJoin", new Integer(32));
		this.nameToValue.put("QEParallelJoin", new Integer(64));
		this.nameToValue.put("QESeriesJoin", new Integer(128));
		this.nameToValue.put("QEProductJoin", new Integer(256));
		// The unknown join is 0, which sets no bit, while the other join types are powers of two
		// from 1 to 256.
		this.nameToValue.put("QEUnknownJoin", new Integer(0));
		// Range_NodeType
		this.nameToValue.put("QERange_AndNode", new Integer(1));
		// Range node types use the bits 1, 2 and 4.
		this.nameToValue.put("QERange_OrNode", new Integer(2));
		this.nameToValue.put("QERange_FieldRangeNode", new Integer(4));
		// SelectType
		this.nameToValue.put("QESelectIfEqual", new Integer(1));
		// Select types run from 1 to 12 in pairs: each test has an odd code, and its negation is
		// one higher.
		this.nameToValue.put("QESelectIfNotEqual", new Integer(2));
		this.nameToValue.put("QESelectIfLessThan", new Integer(3));
		this.nameToValue.put("QESelectIfNotLessThan", new Integer(4));
		this.nameToValue.put("QESelectIfGreaterThan", new Integer(5));
		this.nameToValue.put("QESelectIfNotGreaterThan", new Integer(6));
		this.nameToValue.put("QESelectIfLike", new Integer(7));
		this.nameToValue.put("QESelectIfNotLike", new Integer(8));
		this.nameToValue.put("QESelectIfStartWith", new Integer(9));
		this.nameToValue.put("QESelectIfNotStartWith", new Integer(10));
		this.nameToValue.put("QESelectIfIsNull", new Integer(11));
		this.nameToValue.put("QESelectIfNotIsNull", new Integer(12));
		// TableJoinEnforcedType
		this.nameToValue.put("QETableJoinEnforcedNotEnforced", new Integer(1));
		// Join enforcement uses the bits 1, 2, 4 and 8, and not-enforced is 1 rather than 0.
		this.nameToValue.put("QETableJoinEnforcedFrom", new Integer(2));
		this.nameToValue.put("QETableJoinEnforcedTo", new Integer(4));
		this.nameToValue.put("QETableJoinEnforcedBoth", new Integer(8));

	}
}
