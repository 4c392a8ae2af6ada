package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IntegerPairArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface IGroupOptions
{
	/**
	 * Options for dealing with values outside the specified ranges:
	 * merge them, discard them, or keep them separate.
	 */
	public final static class UnspecifiedValuesType
	{
		/**
		 * Holds the numeric code. There is no equals override, so two types compare by identity,
		 * and only the three shared constants below are expected to exist.
		 */
		private int value = 0;

		public final static UnspecifiedValuesType MERGE_VALUES = new UnspecifiedValuesType(0);

		public final static UnspecifiedValuesType DISCARD_VALUES = new UnspecifiedValuesType(1);

		public final static UnspecifiedValuesType SEPARATE_VALUES = new UnspecifiedValuesType(2);

		// prevent the construction of new types
		private UnspecifiedValuesType(int val)
		{
			value = val;
		}

		public final static int MERGE_VALUES_CODE = 0;

		public final static int DISCARD_VALUES_CODE = 1;

		public final static int SEPARATE_VALUES_CODE = 2;

		/**
		 * Codes 0 to 2 return the shared constants. Any other code fails the assertion and then
		 * still returns a new instance carrying that code, which matches none of the constants
		 * under ==.
		 */
		public final static UnspecifiedValuesType fromValue(int val)
		{
			switch (val)
			{
				case MERGE_VALUES_CODE:
					return MERGE_VALUES;
				case DISCARD_VALUES_CODE:
					return DISCARD_VALUES;
				case SEPARATE_VALUES_CODE:
					return SEPARATE_VALUES;
			}
			CrystalAssert.assertTrue(false);
			return new UnspecifiedValuesType(val);
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * Codes outside 0 to 2 print as "???". The three names are the ones fromString accepts.
		 */
		public String toString()
		{
			String str = "???";
			switch (getValue())
			{
				case IGroupOptions.UnspecifiedValuesType.MERGE_VALUES_CODE:

					str = "mergeValues";
					break;

				case IGroupOptions.UnspecifiedValuesType.DISCARD_VALUES_CODE:

					str = "discardValues";
					break;

				case IGroupOptions.UnspecifiedValuesType.SEPARATE_VALUES_CODE:

					str = "separateValues";
					break;
			}
			return str;
		}

		/**
		 * Matching ignores case, so "MERGEVALUES" gives MERGE_VALUES. Unknown text returns null,
		 * and a null str throws NullPointerException.
		 */
		public static IGroupOptions.UnspecifiedValuesType fromString(String str)
		{
			IGroupOptions.UnspecifiedValuesType value = null;
			if (str.equalsIgnoreCase("mergeValues"))
				value = UnspecifiedValuesType.MERGE_VALUES;

			else if (str.equalsIgnoreCase("discardValues"))
				value = UnspecifiedValuesType.DISCARD_VALUES;

			else if (str.equalsIgnoreCase("separateValues"))
				value = UnspecifiedValuesType.SEPARATE_VALUES;

			return value;
		}
	}

	/**
	 * Represents a range: both name and expression.
	 */
	public static class ValueRange
	{
		/**
		 * Both fields start as "", and the public constructor and the setters turn null into "".
		 * This lets equals call name.equals without a null check.
		 */
		private String name = ""; //$NON-NLS-1$

		private String expression = ""; //$NON-NLS-1$

		/**
		 * Used only by load, which fills both fields from the archive.
		 */
		private ValueRange()
		{
		}

		public ValueRange(String str1, String str2)
		{
			name = str1;
			expression = str2;
			if (name == null)
			{
				name = ""; //$NON-NLS-1$
			}
			if (expression == null)
			{
				expression = ""; //$NON-NLS-1$
			}
		}

		/**
		 * Copy constructor. A null source leaves both fields as "". copyValueRanges uses it so two
		 * lists never share ValueRange instances.
		 */
		ValueRange(ValueRange range)
		{
			if (range != null)
			{
				name = range.name;
				expression = range.expression;
			}
		}

		public String toString()
		{
			StringBuilder sb = new StringBuilder("ValueRange:"); //$NON-NLS-1$
			sb.append("<name=" + this.name + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("<expression=" + this.expression + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			return sb.toString();
		}

		/**
		 * Unlike the copy constructor, there is no null check, so a null range throws.
		 */
		void copyFrom(ValueRange range)
		{
			name = range.name;
			expression = range.expression;
		}

		public boolean equals(Object obj)
		{
			if (obj == null)
				return false;

			if (!(obj instanceof ValueRange))
				return false;

			ValueRange range = (ValueRange) obj;
			return (name.equals(range.name) && expression.equals(range.expression));
		}

		/**
		 * Combines name and expression with 17 and 37, using the same two fields that equals
		 * compares.
		 */
		public int hashCode()
		{
			int hashCode = 17;
			if (name != null)
				hashCode = (37 * hashCode) + name.hashCode();

			if (expression != null)
				hashCode = (37 * hashCode) + expression.hashCode();

			return hashCode;
		}

		public String getName()
		{
			return name;
		}

		public String getExpression()
		{
			return expression;
		}

		void setName(String str)
		{
			if (str == null)
			{
				str = ""; //$NON-NLS-1$
			}
			name = str;
		}

		/**
		 * Null becomes "", and "" is then ignored, so the current expression stays. For example,
		 * with expression "x", calling setExpression("") leaves "x". setName, by contrast, accepts
		 * "".
		 */
		void setExpression(String str)
		{
			if (str == null)
			{
				str = ""; //$NON-NLS-1$
			}
			if (str.length() > 0)
			{
				expression = str;
			}
		}

		/**
		 * After the header, name is written before expression. readFields reads them in the same
		 * order, so the two methods must change together.
		 */
		void save(ITslvOutputRecordArchive a) throws SaveLoadException, ArchiveException
		{
			int i = 2;
			a.writeRecordInfo(233, 1792, i);
			a.writeString(name);
			a.writeString(expression);
			a.endRecord();
		}

		static ValueRange load(ITslvInputRecordArchive a) throws SaveLoadException, ArchiveException
		{
			ValueRange r = new ValueRange();
			r.readFields(a);
			return r;
		}

		private void readFields(ITslvInputRecordArchive a) throws SaveLoadException, ArchiveException
		{
			int i = 2;
			a.readRecordInfoAt(233, 1792, i + 99);
			name = a.readString();
			expression = a.readString();
			a.endRecord();
		}
	}

	/**
	 * List of ranges + type: the unspecified list is defined by the unspecified values type property.
	 */
	public static class ValueRangeList
	{
		/**
		 * Raw list that holds only ValueRange elements. getValueRange casts each one.
		 */
		private List valueRanges = new ArrayList();

		private UnspecifiedValuesType unspecifiedValuesType = UnspecifiedValuesType.MERGE_VALUES;

		public ValueRangeList()
		{
		}

		/**
		 * A null source gives an empty list with MERGE_VALUES.
		 */
		ValueRangeList(ValueRangeList list)
		{
			if (list != null)
			{
				assign(list);
			}
		}

		public String toString()
		{
			StringBuilder sb = new StringBuilder("ValueRangeList:"); //$NON-NLS-1$
			this.valueRanges.listIterator();
			sb.append("<valueRanges="); //$NON-NLS-1$
			sb.append(CommandLogHelper.collectionToString(valueRanges));
			sb.append(">"); //$NON-NLS-1$
			sb.append("<unspecifiedValuesType" + this.unspecifiedValuesType + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			return sb.toString();
		}

		/**
		 * Deep copy. The self check is needed because copyValueRanges clears this list first,
		 * which would empty it before anything was copied.
		 */
		void assign(ValueRangeList list)
		{
			if (list != this)
			{
				copyValueRanges(list);
				unspecifiedValuesType = list.unspecifiedValuesType;
			}
		}

		public boolean equals(Object obj)
		{
			if (obj == null)
				return false;

			if (!(obj instanceof ValueRangeList))
				return false;

			ValueRangeList valueRangeList = (ValueRangeList) obj;
			// The type is compared with ==, which works because fromValue returns the shared
			// constants for known codes.
			return (this.unspecifiedValuesType == valueRangeList.unspecifiedValuesType
					&& this.valueRanges.equals(valueRangeList.valueRanges));
		}

		public int hashCode()
		{
			int hashCode = 17;
			hashCode = (37 * hashCode) + unspecifiedValuesType.hashCode();
			hashCode = (37 * hashCode) + valueRanges.hashCode();
			return hashCode;
		}

		public int size()
		{
			return valueRanges.size();
		}

		public ValueRange getValueRange(int index)
		{
			return (ValueRange) valueRanges.get(index);
		}

		void clear()
		{
			valueRanges.clear();
		}

		public void addValueRange(ValueRange range)
		{
			valueRanges.add(range);
		}

		/**
		 * An index outside 0 to size is rejected by ArrayList with IndexOutOfBoundsException.
		 */
		void insertValueRange(ValueRange range, int index)
		{
			valueRanges.add(index, range);
		}

		void removeValueRangeAt(int index)
		{
			removeValueRange(index);
		}

		/**
		 * An index at or beyond size is ignored without error. A negative index still reaches
		 * List.remove and throws.
		 */
		void removeValueRange(int index)
		{
			int size = valueRanges.size();
			if (index < size)
			{
				valueRanges.remove(index);
			}
		}

		public UnspecifiedValuesType getUnspecifiedValuesType()
		{
			return unspecifiedValuesType;
		}

		public void setUnspecifiedValuesType(UnspecifiedValuesType type)
		{
			unspecifiedValuesType = type;
		}

		/**
		 * Layout is a header with the type code and range count, then one record per range in list
		 * order, then an empty closing record. readFields walks the same sequence.
		 */
		void save(ITslvOutputRecordArchive a) throws SaveLoadException, ArchiveException
		{
			int i = 1;
			a.writeRecordInfo(231, 1792, i);
			a.writeLength(unspecifiedValuesType.getValue());
			a.writeInt(valueRanges.size());
			a.endRecord();
			for (Iterator iterator = valueRanges.iterator(); iterator.hasNext();)
			{
				((ValueRange) iterator.next()).save(a);
			}
			a.writeRecordInfo(232, 1792, 0);
			a.endRecord();
		}

		static ValueRangeList load(ITslvInputRecordArchive a) throws SaveLoadException, ArchiveException
		{
			ValueRangeList rlist = new ValueRangeList();
			rlist.readFields(a);
			return rlist;
		}

		/**
		 * Reads the header, then as many ValueRange records as the header count gives, then
		 * consumes the closing record.
		 */
		void readFields(ITslvInputRecordArchive a) throws SaveLoadException, ArchiveException
		{
			a.readRecordInfoAt(231, 1792, 101);
			unspecifiedValuesType = UnspecifiedValuesType.fromValue(a.readCount());
			CrystalAssert
					.assertWithMessage(
							unspecifiedValuesType.getValue() >= UnspecifiedValuesType.MERGE_VALUES_CODE
									&& unspecifiedValuesType.getValue() <= UnspecifiedValuesType.SEPARATE_VALUES_CODE,
							"Failed Assert: unspecifiedValues.value () >= UnspecifiedValuesType._mergeValues && unspecifiedValues.value () <= UnspecifiedValuesType._separateValues"); //$NON-NLS-1$
			int length = 0;
			length = a.readByte();
			a.endRecord();
			for (int j = 0; j < length; j++)
			{
				ValueRange range = ValueRange.load(a);
				valueRanges.add(range);
			}
			a.readRecordInfoAt(232, 1792, 101);
			a.endRecord();
		}

		/**
		 * Clears this list first, then adds copies, so ranges are never shared between lists.
		 */
		void copyValueRanges(ValueRangeList list)
		{
			clear();
			for (Iterator iterator = list.valueRanges.iterator(); iterator.hasNext();)
			{
				addValueRange(new ValueRange((ValueRange) iterator.next()));
			}
		}
	}

	public int getGroupIndex();

	public FieldDefinition getGroupField();

	public int getGroupFieldKind();

	public SortDirection getSortDirection();

	public SortDirection getEffectiveSortDirection();

	public void setSortDirection(SortDirection sdir);

	public boolean isSortAscending();

	public boolean isNoSort();

	public ValueRangeList getValueRangeList();

	public String getGroupNameText();

	public GroupNameFieldDefinition getGroupNameField();

	public FormulaDescription getConditionFormula();

	public FormulaDescription getGroupNameFormula();

	public GroupNameFormat getGroupNameFormat();

	public FormulaDescription getSortFormula();

	public ConditionalGroupSortFormulaFieldDefinition getConditionalSortField();

	public ITopNGroupInfo getTopNInfo();

	public void setTopNInfo(ITopNGroupInfo topNInfo);

	public ConditionalGroupSortFormulaFieldDefinition getConditionalSortFieldAlt();

	public AreaPair.GroupAreaPair getGroupAreaPair();

	public boolean isKeepTogether();

	public boolean isRepeatHeader();

	public boolean isCustomized();

	public boolean isDrillDown();

	public FieldDefinition getDrillField();

	public FieldDefinition getSecondaryField();

	public GroupType getGroupType();

	public FormulaFieldDefinition getFormulaField();

	public FormulaFieldDefinition getFormulaFieldAlt();

	public FormulaFieldDefinition getGroupNameFormulaField();

	public IReportDefinition getReportDefinition();

	public IntegerPairArray getIndexPairs();

	public boolean isIndexEqual(IntegerPairArray array);

	public void save(ITslvOutputRecordArchive a, IReportDefinition rd) throws SaveLoadException, ArchiveException;

	public boolean isEnabled();

	public boolean isSpecified();

	/**
	 * @return true if fields matching the given fetcher should be linked to these
	 * group options.
	 * @throws FieldFetchException
	 */
	public boolean matches(IFetchFieldValues fetcher) throws FieldFetchException;

	// The implementations name some of the members above in their own words; each such name
	// stands for the member it returns.

	/** The field the group is built on (getGroupField). */
	public default FieldDefinition getConditionField()
	{
		return getGroupField();
	}

	/** The group condition code (getGroupFieldKind). */
	public default int getGroupCondition()
	{
		return getGroupFieldKind();
	}

	/** The group number (getGroupIndex). */
	public default int getFlags()
	{
		return getGroupIndex();
	}

	/** The name of the group of unspecified values (getGroupNameText). */
	public default String getNotSpecifiedName()
	{
		return getGroupNameText();
	}

	/** Same as getNotSpecifiedName. */
	public default String getCustomName()
	{
		return getGroupNameText();
	}

	/** The specified-order value ranges (getValueRangeList). */
	public default ValueRangeList getValueRanges()
	{
		return getValueRangeList();
	}

	/** The sort direction that top N uses: the group's sort direction. */
	public default SortDirection getSortDirectionForTopN()
	{
		return getSortDirection();
	}

	/** The group order formula (getFormulaFieldAlt). */
	public default FormulaFieldDefinition getGroupOrderFormula()
	{
		return getFormulaFieldAlt();
	}

	/** A group order formula is needed for a specified order. */
	public default boolean needsGroupOrderFormula()
	{
		return getSortDirection() == SortDirection.specifiedOrder;
	}

	/** The conditional group sort formula (getConditionalSortField). */
	public default ConditionalGroupSortFormulaFieldDefinition getGroupSortOrderFormula()
	{
		return getConditionalSortField();
	}

	/** The description of the conditional group sort formula (getSortFormula). */
	public default FormulaDescription getGroupSortOrderFormulaDescription()
	{
		return getSortFormula();
	}

	/** Show the last date of each period (isKeepTogether). */
	public default boolean getShowLastDateInPeriod()
	{
		return isKeepTogether();
	}

	/** Suppress the row/column totals (isRepeatHeader). */
	public default boolean getSuppressRowColumnTotals()
	{
		return isRepeatHeader();
	}

	/** Suppress the row/column labels (isSortAscending). */
	public default boolean getSuppressRowColumnLabels()
	{
		return isSortAscending();
	}

	/** Suppress the "others" group (isCustomized). */
	public default boolean getSuppressOthersGroup()
	{
		return isCustomized();
	}

	/** Same as getSuppressOthersGroup. */
	public default boolean isCollapsed()
	{
		return isCustomized();
	}

	/** Group hierarchically (isDrillDown). */
	public default boolean isGroupHierarchically()
	{
		return isDrillDown();
	}

	/** Same as isGroupHierarchically. */
	public default boolean isSuppressBlank()
	{
		return isDrillDown();
	}

	/** The parent ID field of hierarchical grouping (getDrillField). */
	public default FieldDefinition getParentIDField()
	{
		return getDrillField();
	}

	/** The instance ID field of hierarchical grouping (getSecondaryField). */
	public default FieldDefinition getInstanceIDField()
	{
		return getSecondaryField();
	}

	/** Same as getInstanceIDField. */
	public default FieldDefinition getSortField()
	{
		return getSecondaryField();
	}

	/** Same as getGroupIndex. */
	public default int getGroupN()
	{
		return getGroupIndex();
	}

	/** Same as getGroupNameFormula. */
	public default FormulaDescription getGroupNameFormulaDescription()
	{
		return getGroupNameFormula();
	}

	/** The description of the group order formula (getConditionFormula). */
	public default FormulaDescription getGroupOrderFormulaDescription()
	{
		return getConditionFormula();
	}

	/** The group selection formula (getFormulaField). */
	public default FormulaFieldDefinition createGroupSelectionFormula()
	{
		return getFormulaField();
	}

	/** The top N sort formula (getConditionalSortFieldAlt). */
	public default ConditionalGroupSortFormulaFieldDefinition getTopNValueFormula()
	{
		return getConditionalSortFieldAlt();
	}

	/** A specified order that discards the values outside its ranges. */
	public default boolean isNoneUnspecified()
	{
		return getSortDirection() == SortDirection.specifiedOrder && getValueRangeList() != null
			&& getValueRangeList().getUnspecifiedValuesType() == UnspecifiedValuesType.DISCARD_VALUES;
	}

	/** A specified order that merges the values outside its ranges into one group. */
	public default boolean isAllUnspecified()
	{
		return getSortDirection() == SortDirection.specifiedOrder && getValueRangeList() != null
			&& getValueRangeList().getUnspecifiedValuesType() == UnspecifiedValuesType.MERGE_VALUES;
	}

	/** Same as getGroupCondition. */
	public default int getCondition()
	{
		return getGroupFieldKind();
	}

	/** Same as getSortDirection. */
	public default SortDirection getSortDirectionValue()
	{
		return getSortDirection();
	}

	/** Same as getGroupSortOrderFormulaDescription. */
	public default FormulaDescription getGroupSortOrderFormulaFieldDefinition()
	{
		return getSortFormula();
	}

	/** Same as getGroupSortOrderFormula. */
	public default ConditionalGroupSortFormulaFieldDefinition getGroupSortOrderFormulaField()
	{
		return getConditionalSortField();
	}

	/** Same as getInstanceIDField. */
	public default FieldDefinition getInstanceId()
	{
		return getSecondaryField();
	}

	/** Same as getParentIDField. */
	public default FieldDefinition getParentIdField()
	{
		return getDrillField();
	}

	/** Same as getShowLastDateInPeriod. */
	public default boolean isShowLastDateInPeriod()
	{
		return isKeepTogether();
	}

	/** Same as getSuppressOthersGroup. */
	public default boolean isSuppressOthers()
	{
		return isCustomized();
	}

	/** Same as getSuppressRowColumnLabels. */
	public default boolean isSuppressRowColLabels()
	{
		return isSortAscending();
	}

	/** Same as getSuppressRowColumnTotals. */
	public default boolean isSuppressRowColTotals()
	{
		return isRepeatHeader();
	}

	/** The cross-tab direction/index pairs (getIndexPairs). */
	public default IntegerPairArray getPairs()
	{
		return getIndexPairs();
	}

}
