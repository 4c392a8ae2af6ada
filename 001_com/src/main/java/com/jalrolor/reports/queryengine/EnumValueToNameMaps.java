/*
 * Holds the reverse direction of EnumNameToValueMap: for each of the nine enum groups, a separate
 * map from Integer value to name string, all filled once by populate from the constructor.
 * Separate maps are needed because the same integer names different things in different groups.
 * For example, 1 is QEInt8uValue in valueNames but QEInputParameter in parameterDirectionNames. A
 * caller must therefore pick the map for the group a value belongs to before looking it up. Each
 * getter returns its live map, so every caller shares and can alter the same entries.
 */
package com.jalrolor.reports.queryengine;

import java.util.Map;
import java.util.TreeMap;

/**
 *
 * This class maps constant integer types to their string names.
 */
public class EnumValueToNameMaps extends QEBase
{
	public EnumValueToNameMaps(Session session)
	{
		super(session);
		// The nine map fields at the bottom are set once super returns and before this call runs,
		// so populate writes into maps that already exist.
		populate();
	}

	/**
	 * Like each getter here, returns the map object itself, not a copy. Looking up an unknown
	 * value gives null from get, and a null key throws NullPointerException from TreeMap.
	 */
	public Map getValueNames()
	{ return valueNames; }

	public Map getParameterDirectionNames()
	{ return parameterDirectionNames; }

	public Map getTableTypeNames()
	{ return tableTypeNames; }

	public Map getSummaryOpNames()
	{ return summaryOpNames; }

	public Map getLinkTypeNames()
	{ return linkTypeNames; }

	public Map getJoinTypeNames()
	{ return joinTypeNames; }

	public Map getRangeNodeNames()
	{ return rangeNodeNames; }

	public Map getSelectIfNames()
	{ return selectIfNames; }

	public Map getTableJoinEnforcedNames()
	{ return tableJoinEnforcedNames; }

	/**
	 * Fill all the maps with hard coded type-to-type name pairs.
	 */
	void populate()
	{
		// ValueType
		valueNames.put(new Integer(0), "QEInt8sValue");
		// Every pair written here is the reverse of a pair in EnumNameToValueMap. Adding or
		// renumbering a value in one class without the other leaves a name or value that cannot be
		// mapped back.
		valueNames.put(new Integer(1), "QEInt8uValue");
		valueNames.put(new Integer(2), "QEInt16sValue");
		valueNames.put(new Integer(3), "QEInt16uValue");
		valueNames.put(new Integer(4), "QEInt32sValue");
		valueNames.put(new Integer(5), "QEInt32uValue");
		valueNames.put(new Integer(6), "QENumberValue");
		valueNames.put(new Integer(7), "QECurrencyValue");
		valueNames.put(new Integer(8), "QEBooleanValue");
		valueNames.put(new Integer(9), "QEDateValue");
		valueNames.put(new Integer(10), "QETimeValue");
		valueNames.put(new Integer(11), "QEStringValue");
		// No names exist for 12 or 16, so looking up either of those values in valueNames returns
		// null.
		valueNames.put(new Integer(13), "QEMemoValue");
		valueNames.put(new Integer(14), "QEBlobValue");
		valueNames.put(new Integer(15), "QEDatetimeValue");
		valueNames.put(new Integer(17), "QEInt64sValue");
		valueNames.put(new Integer(255), "QEUnknownValue");

		// ParameterDirection
		parameterDirectionNames.put(new Integer(0), "QEUnknownParameterDirection");
		parameterDirectionNames.put(new Integer(1), "QEInputParameter");
		parameterDirectionNames.put(new Integer(2), "QEOutputParameter");
		parameterDirectionNames.put(new Integer(3), "QEInputOutputParameter");
		parameterDirectionNames.put(new Integer(4), "QEReturnValueParameter");
		parameterDirectionNames.put(new Integer(5), "QEReturnColumnParameter");

		// TableType
		tableTypeNames.put(new Integer(0), "QETableType_Unknown");
		tableTypeNames.put(new Integer(1), "QETableType_BaseTable");
		tableTypeNames.put(new Integer(2), "QETableType_View");
		tableTypeNames.put(new Integer(3), "QETableType_SystemTable");
		tableTypeNames.put(new Integer(4), "QETableType_Synonym");
		tableTypeNames.put(new Integer(5), "QETableType_StoredProc");
		tableTypeNames.put(new Integer(6), "QETableType_Alias");
		tableTypeNames.put(new Integer(7), "QETableType_RowsetTable");

		// SummaryOp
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

		// LinkType
		linkTypeNames.put(new Integer(1), "QEAndLink");
		// Link values are powers of two from 1 up to 4096. A sum of several of them, such as 4 +
		// 16 = 20, has no entry of its own, so get(20) returns null.
		linkTypeNames.put(new Integer(2), "QEOrLink");
		linkTypeNames.put(new Integer(4), "QEEqualLink");
		linkTypeNames.put(new Integer(8), "QENotEqualLink");
		linkTypeNames.put(new Integer(16), "QELessThanLink");
		linkTypeNames.put(new Integer(32), "QELessThanOrEqualLink");
		linkTypeNames.put(new Integer(64), "QEGreaterThanLink");
		linkTypeNames.put(new Integer(128), "QEGreaterThanOrEqualLink");
		linkTypeNames.put(new Integer(256), "QEPlusLink");
		linkTypeNames.put(new Integer(512), "QEMinusLink");
		linkTypeNames.put(new Integer(1024), "QEMultiplyLink");
		linkTypeNames.put(new Integer(2048), "QEDivideLink");
		linkTypeNames.put(new Integer(4096), "QEUnknownLink");

		// JoinType
		joinTypeNames.put(new Integer(1), "QEInnerJoin");
		joinTypeNames.put(new Integer(2), "QELeftOuterJoin");
		joinTypeNames.put(new Integer(4), "QERightOuterJoin");
		joinTypeNames.put(new Integer(8), "QEFullOuterJoin");
		joinTypeNames.put(new Integer(16), "QEUnionJoin");
		joinTypeNames.put(new Integer(32), "QECrossJoin");
		joinTypeNames.put(new Integer(64), "QEParallelJoin");
		joinTypeNames.put(new Integer(128), "QESeriesJoin");
		joinTypeNames.put(new Integer(256), "QEProductJoin");
		// Put last but keyed 0, so it comes first when joinTypeNames is iterated, because TreeMap
		// sorts Integer keys numerically.
		joinTypeNames.put(new Integer(0), "QEUnknownJoin");

		// RangeNodeType
		rangeNodeNames.put(new Integer(1), "QERange_AndNode");
		rangeNodeNames.put(new Integer(2), "QERange_OrNode");
		rangeNodeNames.put(new Integer(4), "QERange_FieldRangeNode");

		// SelectIf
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

		// TableJoinEnforced
		tableJoinEnforcedNames.put(new Integer(1), "QETableJoinEnforcedNotEnforced");
		tableJoinEnforcedNames.put(new Integer(2), "QETableJoinEnforcedFrom");
		tableJoinEnforcedNames.put(new Integer(4), "QETableJoinEnforcedTo");
		tableJoinEnforcedNames.put(new Integer(8), "QETableJoinEnforcedBoth");
	}

	/**
	 * Each map is a TreeMap with Integer keys, giving ascending numeric iteration. A lookup with a
	 * key of another type, such as a Long, throws ClassCastException instead of returning null.
	 */
	protected Map valueNames = new TreeMap();
	protected Map parameterDirectionNames = new TreeMap();
	protected Map tableTypeNames = new TreeMap();
	protected Map summaryOpNames = new TreeMap();
	protected Map linkTypeNames = new TreeMap();
	protected Map joinTypeNames = new TreeMap();
	protected Map rangeNodeNames = new TreeMap();
	protected Map selectIfNames = new TreeMap();
	protected Map tableJoinEnforcedNames = new TreeMap();

}
