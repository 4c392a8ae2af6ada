/*
 * Builds a single lookup from enum name strings to their Integer values for nine query engine enum
 * groups, filled once in the constructor through populate. getNameToValue hands out that map
 * itself, so every caller shares the same entries and can change them. Each name-value pair is the
 * reverse of a value-name pair in EnumValueToNameMaps, so a name found there for a value turns
 * back into that same value here.
 */
package com.jalrolor.reports.queryengine;

import java.util.Map;
import java.util.TreeMap;

/**
 * Hard-coded mapping of query engine enum names to their integer values.
 */
public class EnumNameToValueMap extends QEBase
{
	public EnumNameToValueMap(Session session)
	{
		super(session);
		// The map field at the bottom is initialized once super returns and before this call runs,
		// so populate never writes into a null map.
		populate();
	}

	/**
	 * Returns the live TreeMap, not a copy. Names are compared case-sensitively in natural String
	 * order. Looking up an unknown name returns null, and a null name throws NullPointerException
	 * from TreeMap.
	 */
	Map getNameToValue()
	{ return nameToValue; }

	/**
	 * Fill the map with enum name to integer value pairs.
	 * The names are case sensitive Strings; the values are Integers.
	 */
	void populate()
	{
		// ValueType
		nameToValue.put("QEInt8sValue", new Integer(0));
		// All groups share one map because every name is distinct across groups, while the values
		// repeat. For example, 0 is the value for QEInt8sValue, QEUnknownParameterDirection,
		// QETableType_Unknown, QESummaryOp_None and QEUnknownJoin. A name put twice would silently
		// replace its earlier value.
		nameToValue.put("QEInt8uValue", new Integer(1));
		nameToValue.put("QEInt16sValue", new Integer(2));
		nameToValue.put("QEInt16uValue", new Integer(3));
		nameToValue.put("QEInt32sValue", new Integer(4));
		nameToValue.put("QEInt32uValue", new Integer(5));
		nameToValue.put("QENumberValue", new Integer(6));
		nameToValue.put("QECurrencyValue", new Integer(7));
		nameToValue.put("QEBooleanValue", new Integer(8));
		nameToValue.put("QEDateValue", new Integer(9));
		nameToValue.put("QETimeValue", new Integer(10));
		nameToValue.put("QEStringValue", new Integer(11));
		// No name maps to 12 or 16 in the ValueType group, so those values are never produced by a
		// ValueType name lookup.
		nameToValue.put("QEMemoValue", new Integer(13));
		nameToValue.put("QEBlobValue", new Integer(14));
		nameToValue.put("QEDatetimeValue", new Integer(15));
		nameToValue.put("QEInt64sValue", new Integer(17));
		nameToValue.put("QEUnknownValue", new Integer(255));

		// ParameterDirection
		nameToValue.put("QEUnknownParameterDirection", new Integer(0));
		nameToValue.put("QEInputParameter", new Integer(1));
		nameToValue.put("QEOutputParameter", new Integer(2));
		nameToValue.put("QEInputOutputParameter", new Integer(3));
		nameToValue.put("QEReturnValueParameter", new Integer(4));
		nameToValue.put("QEReturnColumnParameter", new Integer(5));

		// TableType
		nameToValue.put("QETableType_Unknown", new Integer(0));
		nameToValue.put("QETableType_BaseTable", new Integer(1));
		nameToValue.put("QETableType_View", new Integer(2));
		nameToValue.put("QETableType_SystemTable", new Integer(3));
		nameToValue.put("QETableType_Synonym", new Integer(4));
		nameToValue.put("QETableType_StoredProc", new Integer(5));
		nameToValue.put("QETableType_Alias", new Integer(6));
		nameToValue.put("QETableType_RowsetTable", new Integer(7));

		// SummaryOp
		nameToValue.put("QESummaryOp_None", new Integer(0));
		nameToValue.put("QESummaryOp_Sum", new Integer(1));
		nameToValue.put("QESummaryOp_Average", new Integer(2));
		nameToValue.put("QESummaryOp_Max", new Integer(3));
		nameToValue.put("QESummaryOp_Min", new Integer(4));
		nameToValue.put("QESummaryOp_Count", new Integer(5));
		nameToValue.put("QESummaryOp_DistinctCount", new Integer(6));
		nameToValue.put("QESummaryOp_StandardDev", new Integer(7));
		nameToValue.put("QESummaryOp_PopStandardDev", new Integer(8));
		nameToValue.put("QESummaryOp_Variance", new Integer(9));
		nameToValue.put("QESummaryOp_PopVariance", new Integer(10));

		// LinkType
		nameToValue.put("QEAndLink", new Integer(1));
		// LinkType, RangeNodeType, TableJoinEnforced and, apart from QEUnknownJoin at 0, JoinType
		// use distinct powers of two such as 1, 2, 4 and 8, rather than consecutive numbers.
		nameToValue.put("QEOrLink", new Integer(2));
		nameToValue.put("QEEqualLink", new Integer(4));
		nameToValue.put("QENotEqualLink", new Integer(8));
		nameToValue.put("QELessThanLink", new Integer(16));
		nameToValue.put("QELessThanOrEqualLink", new Integer(32));
		nameToValue.put("QEGreaterThanLink", new Integer(64));
		nameToValue.put("QEGreaterThanOrEqualLink", new Integer(128));
		nameToValue.put("QEPlusLink", new Integer(256));
		nameToValue.put("QEMinusLink", new Integer(512));
		nameToValue.put("QEMultiplyLink", new Integer(1024));
		nameToValue.put("QEDivideLink", new Integer(2048));
		nameToValue.put("QEUnknownLink", new Integer(4096));

		// JoinType
		nameToValue.put("QEInnerJoin", new Integer(1));
		nameToValue.put("QELeftOuterJoin", new Integer(2));
		nameToValue.put("QERightOuterJoin", new Integer(4));
		nameToValue.put("QEFullOuterJoin", new Integer(8));
		nameToValue.put("QEUnionJoin", new Integer(16));
		nameToValue.put("QECrossJoin", new Integer(32));
		nameToValue.put("QEParallelJoin", new Integer(64));
		nameToValue.put("QESeriesJoin", new Integer(128));
		nameToValue.put("QEProductJoin", new Integer(256));
		// QEUnknownJoin is put last but holds 0, below QEInnerJoin. The order of the puts has no
		// effect on lookups or iteration, because TreeMap keeps its own key order.
		nameToValue.put("QEUnknownJoin", new Integer(0));

		// RangeNodeType
		nameToValue.put("QERange_AndNode", new Integer(1));
		nameToValue.put("QERange_OrNode", new Integer(2));
		nameToValue.put("QERange_FieldRangeNode", new Integer(4));

		// SelectIf
		nameToValue.put("QESelectIfEqual", new Integer(1));
		nameToValue.put("QESelectIfNotEqual", new Integer(2));
		nameToValue.put("QESelectIfLessThan", new Integer(3));
		nameToValue.put("QESelectIfNotLessThan", new Integer(4));
		nameToValue.put("QESelectIfGreaterThan", new Integer(5));
		nameToValue.put("QESelectIfNotGreaterThan", new Integer(6));
		nameToValue.put("QESelectIfLike", new Integer(7));
		nameToValue.put("QESelectIfNotLike", new Integer(8));
		nameToValue.put("QESelectIfStartWith", new Integer(9));
		nameToValue.put("QESelectIfNotStartWith", new Integer(10));
		nameToValue.put("QESelectIfIsNull", new Integer(11));
		nameToValue.put("QESelectIfNotIsNull", new Integer(12));

		// TableJoinEnforced
		nameToValue.put("QETableJoinEnforcedNotEnforced", new Integer(1));
		nameToValue.put("QETableJoinEnforcedFrom", new Integer(2));
		nameToValue.put("QETableJoinEnforcedTo", new Integer(4));
		nameToValue.put("QETableJoinEnforcedBoth", new Integer(8));
	}

	/**
	 * A TreeMap with String keys, so iteration follows the sorted order of the names, not the
	 * order in which populate puts them.
	 */
	protected Map nameToValue = new TreeMap();
}
