package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeListener;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ReportOutputStream;
import com.dranetor.reports.common.collections.IntArrayMap;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaCompileOptions;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * One group (sort/grouping level) of a report: its condition field, sort direction,
 * specified-order ranges, linked name and order formulas and area pair. It listens for changes on
 * every linked object it holds.
 */
public class GroupDefinition2 implements ChangeListener
{
	/**
	 * Inner (non-static) class, so each instance needs an enclosing GroupDefinition2.
	 */
	public class SortOptions
	{
        public int topN = 0;
        public String othersName = null;

        public boolean suppressSort = false;
        public boolean extendedOption = false;

        public double topPercentage = 0.0;

        SortOptions(ReportDefinition ownerReport)
        {
            othersName = ReportDefinitionResources.loadString(ownerReport.getLocale(), "OTHERS");
        }

        /**
         * A null or empty othersName in the source is replaced by the locale's "OTHERS" string, so
         * copies never carry an empty name.
         */
        SortOptions(SortOptions other, ReportDefinition ownerReport)
        {
            topN = other.topN;
            suppressSort = other.suppressSort;
            extendedOption = other.extendedOption;
            topPercentage = other.topPercentage;

            String otherName = other.othersName;
            if (otherName == null || otherName.length() == 0)
            {
                othersName = ReportDefinitionResources.loadString(ownerReport.getLocale(), "OTHERS");
            }
            else
            {
                othersName = otherName;
            }
        }

        /**
         * othersName is dereferenced, so both sides are expected to hold a non-null name.
         */
        public boolean equals(Object obj)
        {
            if (obj == null || getClass() != obj.getClass())
            {
                return false;
            }

            SortOptions otherObj = (SortOptions)obj;

            if (topN != otherObj.topN || !othersName.equals(otherObj.othersName) || suppressSort != otherObj.suppressSort || extendedOption != otherObj.extendedOption || topPercentage != otherObj.topPercentage)
            {
                return false;
            }

            return true;
        }

        public int hashCode()
        {
            int rc = 839;
            final int mult = 47;

            rc = mult * rc + topN;
            rc = mult * rc + othersName.hashCode();
            rc = mult * rc + (suppressSort ? 1231 : 1237);
            rc = mult * rc + (extendedOption ? 1231 : 1237);
            // topPercentage is truncated for hashing, so 12.3 and 12.9 share a hash. Equal values
            // still hash equally.
            rc = mult * rc + (int)topPercentage;

            return rc;
        }

        /**
         * Sortable only when a top-N count or percentage is set and sorting is not suppressed. For
         * example, topN = 5 with suppressSort false gives true.
         */
        public boolean isSortable()
        {
            return (topN != 0 || topPercentage != 0.0) && !suppressSort;
        }
    }

    public static class ValueRange
    {
        private String lowerBound = "";
        private String upperBound = "";

        private ValueRange()
        {
        }

        /**
         * Null bounds are stored as "", so the bounds are non-null after any constructor.
         */
        ValueRange(String lower, String upper)
        {
            lowerBound = lower;
            upperBound = upper;

            if (lowerBound == null) lowerBound = "";
            if (upperBound == null) upperBound = "";
        }

        /**
         * A null source leaves both bounds as "".
         */
        ValueRange(ValueRange other)
        {
            if (other != null)
            {
                lowerBound = other.lowerBound;
                upperBound = other.upperBound;
            }
        }

        void copyFrom(ValueRange other)
        {
            lowerBound = other.lowerBound;
            upperBound = other.upperBound;
        }

        public boolean equals(Object obj)
        {
            if (obj == null) return false;

            if (!(obj instanceof ValueRange)) return false;

            ValueRange otherVr = (ValueRange) obj;

            return lowerBound.equals(otherVr.lowerBound) && upperBound.equals(otherVr.upperBound);
        }

        public int hashCode()
        {
            int rc = 17;

            if (lowerBound != null) rc = 37*rc + lowerBound.hashCode();
            if (upperBound != null) rc = 37*rc + upperBound.hashCode();

            return rc;
        }

        public String getLowerBound()
        {
            return lowerBound;
        }

        public String getUpperBound()
        {
            return upperBound;
        }

        void setLowerBound(String lowerBound)
        {
            if (lowerBound == null)
                lowerBound = "";
            this.lowerBound = lowerBound;
        }

        void setUpperBound(String upperBound)
        {
            if (upperBound == null)
                upperBound = "";
            // A null or empty upper bound leaves the current one in place.
            if (upperBound.length() > 0)
                this.upperBound = upperBound;
        }

        /**
         * Field order here must match readFrom: lower bound, then upper bound.
         */
        void write(ReportOutputStream writer) throws ReportException, ArchiveException
        {
            writer.startRecord(233, 1792, 2);	// tag ValueRange
            writer.writeString(lowerBound);
            writer.writeString(upperBound);
            writer.endRecord(); // tag endof ValueRange
        }

        static ValueRange read(ITslvInputRecordArchive reader) throws ReportException, ArchiveException
        {
            ValueRange rc = new ValueRange();

            rc.readFrom(reader);

            return rc;
        }

        private void readFrom(ITslvInputRecordArchive reader) throws ReportException, ArchiveException
        {
            reader.loadRecord(233, 1792, 101);	// tag ValueRange

            lowerBound = reader.loadString();
            upperBound = reader.loadString();

            reader.skipRestOfRecord(); // tag end of ValueRange
        }

    }


    /**
     * List of value ranges used by a group with a specified order, together with
     * the way values outside these ranges are handled.
     */
    public static class ValueRangeList
    {
        // List of ValueRange items
        private List ranges = new ArrayList();

        // How unspecified values are handled:
        //    mergeValues, ignoreValues, separateValues.
        private UnspecifiedValuesType unspecifiedValues = UnspecifiedValuesType.mergeValues;

        ValueRangeList()
        {
        }

        ValueRangeList(ValueRangeList other)
        {
            if (other != null)
                copyFrom(other);
        }

        /**
         * Self-copy is skipped, because copyRangesFrom clears this list before reading the source.
         */
        void copyFrom(ValueRangeList other)
        {
            if (other != this)
            {
                copyRangesFrom(other);
                this.unspecifiedValues = other.unspecifiedValues;
            }
        }

        public boolean equals(Object obj)
        {
            if (obj == null) return false;

            if (!(obj instanceof ValueRangeList)) return false;

            ValueRangeList otherVrl = (ValueRangeList) obj;

            return unspecifiedValues == otherVrl.unspecifiedValues && ranges.equals(otherVrl.ranges);
        }

        public  int hashCode()
        {
            return ((17*37 + unspecifiedValues.hashCode())*37 +  ranges.hashCode());
        }

        public int getRangeCount()
        {
            return ranges.size();
        }

        public ValueRange getRange(int index)
        {
            return (ValueRange) ranges.get(index);
        }

        void clearRanges()
        {
            ranges.clear();
        }

        void addRange(ValueRange newRange)
        {
            ranges.add(newRange);
        }

        void insertRange(ValueRange newRange, int index)
        {
            ranges.add(index, newRange);
        }

        /**
         * An index at or past the end is ignored; a negative index throws from ArrayList.
         */
        void removeRange(int index)
        {
            removeRangeAt(index);
        }

        void removeRangeAt(int index)
        {
            if (index < ranges.size())
                ranges.remove(index);
        }

        public UnspecifiedValuesType getUnspecifiedValues()
        {
            return unspecifiedValues;
        }

        void setUnspecifiedValues(UnspecifiedValuesType newValue)
        {
            unspecifiedValues = newValue;
        }

        /**
         * Layout: a header record with code and count, then one ValueRange record per range, then
         * an empty end record. readFrom expects exactly this sequence.
         */
        void write(ReportOutputStream writer) throws ReportException, ArchiveException
        {
            writer.startRecord(231, 1792, 1);	// tag
            writer.writeShort(unspecifiedValues.getCode());	// UnspecifiedValues
            writer.writeInt(ranges.size()); // count
            writer.endRecord(); // tag endof
            for (Iterator iter = ranges.iterator(); iter.hasNext();)
            {
                ValueRange vr = (ValueRange) iter.next();
                vr.write(writer);
            }
            writer.startRecord(232, 1792, 0); // tag endof
            writer.endRecord(); // tag endof
        }

        static ValueRangeList read(ITslvInputRecordArchive reader) throws ReportException, ArchiveException
        {
            ValueRangeList rc = new ValueRangeList();

            rc.readFrom(reader);

            return rc;
        }

        /**
         * Appends to the existing ranges without clearing them; read() calls it on a fresh list.
         */
        void readFrom(ITslvInputRecordArchive reader) throws ReportException, ArchiveException
        {
            reader.loadRecord(231, 1792, 101); // tag
            // fromCode throws IndexOutOfBoundsException for any code other than 0–2.
            unspecifiedValues = UnspecifiedValuesType.fromCode(reader.loadInt16s()); // UnspecifiedValues
            CrystalAssert.check((unspecifiedValues.getCode() >= UnspecifiedValuesType.MERGE_CODE && unspecifiedValues.getCode() <= UnspecifiedValuesType.SEPARATE_CODE), "Failed Assert: unspecifiedValues.value () >= UnspecifiedValuesType._mergeValues && unspecifiedValues.value () <= UnspecifiedValuesType._separateValues");
            int count = reader.loadInt32();
            reader.skipRestOfRecord(); // tag endof
            for (int i = 0; i < count; i++)
            {
                ValueRange vr = ValueRange.read(reader);
                ranges.add(vr);
            }
            reader.loadRecord(232, 1792, 101); // tag endof
            reader.skipRestOfRecord(); // tag endof
        }

        void copyRangesFrom(ValueRangeList other)
        {
            clearRanges();

            for (Iterator iter = other.ranges.iterator(); iter.hasNext();)
            {
                ValueRange vr = (ValueRange) iter.next();
                addRange(new ValueRange(vr));
            }
        }
    }

    /**
     * Fixed set of instances behind a private constructor, so values can be compared with ==.
     */
    public static final class UnspecifiedValuesType
    {
        public final static int MERGE_CODE = 0;
        public final static int IGNORE_CODE = 1;
        public final static int SEPARATE_CODE = 2;

        public static final UnspecifiedValuesType mergeValues = new UnspecifiedValuesType(MERGE_CODE);
        public static final UnspecifiedValuesType ignoreValues = new UnspecifiedValuesType(IGNORE_CODE);
        public static final UnspecifiedValuesType separateValues = new UnspecifiedValuesType(SEPARATE_CODE);

        private int code = MERGE_CODE;

        private UnspecifiedValuesType(int code)
        {
            this.code = code;
        }

        // Gets the unspecified values type from its code.
        //       0: merge values
        //       1: ignore values
        //       2: separate values
        public static final UnspecifiedValuesType fromCode(int value) throws IndexOutOfBoundsException
        {
            switch (value)
            {
                case MERGE_CODE:    	return mergeValues;
                case IGNORE_CODE:   	return ignoreValues;
                case SEPARATE_CODE:  	return separateValues;
            }
            throw new IndexOutOfBoundsException();
        }

        public int getCode() { return code;	}
    };


	private static final String groupOrderFormat = "Group #{0,number,integer} Order";
	private static final String columnOrderFormat = "Column #{0,number,integer} Order";
	private static final String rowOrderFormat = "Row #{0,number,integer} Order";
	private static final String detailValueGridOrderFormat = "Detail Value Grid #{0,number,integer} Order";

	/**
	 * While false, the setters send no REMOVED notifications and the update methods do nothing.
	 */
	private boolean active = false;
	private GroupAreaKind areaKind = GroupAreaKind.GROUP;
	private int groupIndex = -1;
    private CellValue conditionField = null;
    private int conditionIndex = 0;
    private SortOrder sortDirection = SortOrder.ASCENDING;
    private ValueRangeList valueRangeList = null;
	private String groupName = null;
	private SortOptions sortOptions = null;
    private GroupNameField groupNameField = null;
    private FormulaUtil groupOrderFormula = null;
    private FormulaUtil groupNameFormula = null;
	private ThreeWayOption groupSortOrder = ThreeWayOption.FIRST;
	private boolean keepTogether = false;
	private boolean repeatHeader = false;
	private boolean printOnEachPage = false;
	private ReportDefinition ownerReport = null;
	private com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair groupAreaPair = null;
	private boolean suppressBlank = false;
	private boolean hierarchical = false;
	private CellValue parentIdField = null;
	private CellValue instanceIdField = null;
	/**
	 * Maps a sort direction code to a stored value. It is written as unsigned shorts, so keys and
	 * values must fit in 0–65535.
	 */
	private IntArrayMap sortPairs = new IntArrayMap();


	/*
	 * Constructors that creates a new GroupDefinition.
	 * @param ownerReport the owning report definition.
	 */
	GroupDefinition2(ReportDefinition inOwnerReport)
	{
		ownerReport = inOwnerReport;
		sortOptions = new SortOptions(inOwnerReport);

		// ownerReport must be set before this, since a null name loads the locale "OTHERS" string
		// from it.
		setGroupName(null);
	}

    GroupDefinition2(ReportDefinition inOwnerReport, CellValue inConditionField, int inConditionIndex, SortOrder inDirection)
	{
		this(inOwnerReport);
		setConditionField(inConditionField);
		conditionIndex = inConditionIndex;
		sortDirection = inDirection;
	}

	/**
	 * The copy starts inactive, so the setters below neither notify nor rebuild the order formula.
	 */
	GroupDefinition2(GroupDefinition2 other)
	{
		areaKind = other.areaKind;

		groupIndex = other.groupIndex;
		conditionIndex = other.conditionIndex;
		sortDirection = other.sortDirection;

		sortOptions = new SortOptions(other.sortOptions, other.ownerReport);

		keepTogether = other.keepTogether;
		repeatHeader = other.repeatHeader;
		printOnEachPage = other.printOnEachPage;

		// ownerReport is set before setGroupName, which needs the owner's locale for a null or
		// empty name.
		ownerReport = other.ownerReport;

		suppressBlank = other.suppressBlank;

		// Own copy, so later edits to either group's pairs don't affect the other.
		sortPairs = new IntArrayMap( other.sortPairs );

		// set these through accessors to get automatic creation of inverse relations
		setConditionField(other.conditionField);
		// The setters copy the range list and register this group as listener on each linked field
		// once.
		setValueRangeList(other.valueRangeList);
		setGroupName(other.groupName);
		setGroupNameField(other.groupNameField);
		setGroupOrderFormula(other.groupOrderFormula);
		setGroupAreaPair(other.groupAreaPair);
		setGroupNameFormula(other.groupNameFormula);
		setGroupSortOrder(other.groupSortOrder);
		hierarchical = other.hierarchical;
		setParentIdField(other.parentIdField);
		setInstanceIdField(other.instanceIdField);
	}

	/* Copies the settings of another group definition into this one.
	   While active, linked objects that are missing in the other group are kept.
	   @param other the group definition to copy from. */
	void copyFrom(GroupDefinition2 other)
	{
		if (other == this) return;

		ownerReport = other.ownerReport;
		areaKind = other.areaKind;
		groupIndex = other.groupIndex;
		setConditionField(other.conditionField);
		conditionIndex = other.conditionIndex;
		sortDirection = other.sortDirection;
        setValueRangeList(other.valueRangeList);
		setGroupName(other.groupName);
		sortOptions = new SortOptions(other.sortOptions, other.ownerReport);

		if (active == false || other.groupNameField != null)
			setGroupNameField(other.groupNameField);

		if (active == false || other.groupOrderFormula != null)
			setGroupOrderFormula(other.groupOrderFormula);

		if (active == false || other.groupAreaPair != null)
			setGroupAreaPair(other.groupAreaPair);

		setGroupNameFormula(other.groupNameFormula);
		// Plain assignment here; setGroupSortOrder would do the same.
		groupSortOrder = other.getGroupSortOrder();
		keepTogether = other.getKeepTogether();
		repeatHeader = other.getRepeatHeader();
		printOnEachPage = other.getPrintOnEachPage();
		suppressBlank = other.getSuppressBlank();
		hierarchical = other.hierarchical;
		setParentIdField(other.parentIdField);
		setInstanceIdField(other.instanceIdField);

		sortPairs = new IntArrayMap( other.getSortPairs() );
	}

	// Change code 2 means the object was removed.
	public void onChange(Object parent, ChangeType change, Object newValue)
	{
		if (parent == conditionField)
		{
            // No action here
		}
        else if (parent == groupNameField)
        {
            // Removal clears the link only while inactive. An active group keeps it, as copyFrom
            // does.
            switch (change.getCode())
            {
                case 2:
                    if (active == false)
                    {
                        setGroupNameField(null);
                    }
                    break;

                default:
                    break;
            }
        }
        else if (parent == groupOrderFormula)
        {
            switch (change.getCode())
            {
                case 2:
                    if (active == false)
                    {
                        setGroupOrderFormula(null);
                    }
                    break;

                default:
                    break;
            }
        }
        else if (parent == groupNameFormula)
        {
            switch (change.getCode())
            {
                case 2:
                    if (active == false)
                    {
                        setGroupNameFormula(null);
                    }
                    break;

                default:
                    break;
            }
        }
        else if (parent == groupAreaPair)
        {
            // No action here
        }
        else if (parent == parentIdField)
        {
            // The id fields are cleared on removal whether or not the group is active.
            switch (change.getCode())
            {
                case 2:
                    setParentIdField(null);
                    break;

                default:
                    break;
            }
        }
        else if (parent == instanceIdField)
        {
            switch (change.getCode())
            {
                case 2:
                    setInstanceIdField(null);
                    break;

                default:
                    break;
            }
        }
    }

	boolean isActive()
	{
		return active;
	}

	/**
	 * Activating recomputes the group number and rebuilds the order formula; deactivating changes
	 * nothing else.
	 */
	void setActive(boolean isActive)
	{
		active = isActive;

		if (active)
		{
			updateGroupArea();
			updateGroupOrderFormula();
		}
	}

	/**
	 * Unlike setActive(false), this sets the fields directly without going through the setters.
	 */
	void initialize(GroupAreaKind kind, int groupNumber, ReportDocument document, boolean isActive)
	{
		ownerReport = document;
		active = isActive;
		areaKind = kind;
		groupIndex = groupNumber;

		if (active)
		{
			updateGroupArea();
			updateGroupOrderFormula();
		}
	}

	/*
	 * Gets the field the group is following.
	 * @return field
	 */
    public CellValue getConditionField()
	{
		return conditionField;
	}

	/*
	 * Sets the field to follow.
	 *
	 * @param inConditionField the field to follow.
	 */
    void setConditionField(CellValue inConditionField)
	{
        CellValue oldField = conditionField;

		// replaceField must run before the slot is reassigned so it still sees the old field in
		// place.
		conditionField = replaceField(conditionField, inConditionField);

		updateGroupOrderFormula();

        if (active && conditionField != null && oldField != null && conditionField != oldField)
        {
            if (groupNameField != null)
            {
                // No action is taken here.
            }
        }

        // Any change of condition field turns hierarchical grouping off.
        if (conditionField != oldField)
            hierarchical = false;
    }

	/*
	 * Gets the condition of this group.
	 * @return the condition
	 */
	public int getConditionIndex()
	{
		return conditionIndex;
	}

	/*
	 * Sets the condition for this group.
	 *
	 * @param index the condition index
	 */
	void setConditionIndex(int index)
	{
		conditionIndex = index;
		updateGroupOrderFormula();
	}

	/*
	 * Gets the sort direction for this group.
	 * @return the sort direction.
	 */
	public SortOrder getSortDirection()
	{
		return sortDirection;
	}

	/*
	 * Sets the sort direction for this group.
	 *
	 * @param inDirection the new sort direction.
	 */
	void setSortDirection(SortOrder inDirection)
	{
		sortDirection = inDirection;

		// Leaving specified order drops the ranges and resets the group name to the "OTHERS"
		// string.
		if (sortDirection != SortOrder.SPECIFIED)
		{
			setValueRangeList(null);
			setGroupName("");
		}

		updateGroupOrderFormula();
	}

	/*
	 * Gets value range list collection.
     * @return the value range list.
	 */
    public ValueRangeList getValueRangeList()
    {
        return valueRangeList;
    }

	/*
	 * Sets value range list collection.
	 *
     * @param inValueRangeList the new value range list.
	 */
    void setValueRangeList(ValueRangeList inValueRangeList)
	{
        // A null or empty list is stored as null, so a non-null valueRangeList always has at least
        // one range.
        valueRangeList = null;

        if (inValueRangeList != null && inValueRangeList.getRangeCount() != 0)
		{
            // Deep copy: later edits to the caller's list don't reach this group.
            valueRangeList = new ValueRangeList(inValueRangeList);
		}
		else
		{
			// Make sure it's not an empty string.
			// (Restore it to the default string)
			setGroupName("");
		}

		updateGroupOrderFormula();
	}

	/*
	 * Gets the group name.
	 * @return the group name.
	 */
	public String getGroupName()
	{
		return groupName;
	}

	/*
	 * Sets group name.  If inGroupName is empty or null then
	 * the current locale's "Others" string is used.
	 *
	 * @param inGroupName the new name of the specified condition.
	 */
	void setGroupName(String inGroupName)
	{
		// Null or empty falls back to the locale's "OTHERS" string, so groupName is never empty
		// afterwards.
		if (inGroupName == null || inGroupName.length() == 0)
		{
			groupName = ReportDefinitionResources.loadString(ownerReport.getLocale(), "OTHERS");
		}
		else
		{
			groupName = inGroupName;
		}
	}

	/*
	 * Gets the sort options for this group.
	 * @return the sort options.
	 */
	public SortOptions getSortOptions()
	{
		return sortOptions;
	}

	/*
	 * Sets the sort options for this group.
	 * @param inSortOptions the sort options.
	 */
	void setSortOptions(SortOptions inSortOptions)
	{
		// Stores the given object itself; the caller's later edits show through.
		sortOptions = inSortOptions;
	}

	/*
	 * Gets the field the group name object is based on.
	 * @return field
	 */
	public GroupNameField getGroupNameField()
	{
		return groupNameField;
	}

	void setGroupNameField(GroupNameField nameField)
	{
		// While active, dropping the field first tells its other listeners it was removed.
		if (active && nameField == null && this.groupNameField != null)
			this.groupNameField.notifyChange(ChangeType.REMOVED);

		this.groupNameField = (GroupNameField) replaceField(this.groupNameField, nameField);
		// The name field always carries the current group name formula.
		if ( this.groupNameField != null ) this.groupNameField.setGroupNameFormula(groupNameFormula);
	}

	/**
	 * True when order formulas are in use and one exists, when the order is specified, or when
	 * top-N or percentage sorting applies.
	 */
	public boolean requiresSorting()
	{
		return (ownerReport != null && ownerReport.usesGroupOrderFormulas() && groupOrderFormula != null)
		       || sortDirection == SortOrder.SPECIFIED
		       || sortOptions.isSortable();
	}

	/*
	 * Gets the formula that defines this group.
	 * @return group order formula that defines this group.
	 */
	public FormulaUtil getGroupOrderFormula()
	{
		return groupOrderFormula;
	}

	/*
	 * Sets the formula that defines this group.
	 * @param inGroupCond the new formula for this group.
	 */
	void setGroupOrderFormula(FormulaUtil inGroupCond)
	{
		// Notifies before replaceField, while the old formula is still held.
		if (active && inGroupCond == null && groupOrderFormula != null)
			groupOrderFormula.notifyChange(ChangeType.REMOVED);

		groupOrderFormula = (FormulaUtil) replaceField(groupOrderFormula, inGroupCond);
	}

	/*
	 * Gets the formula that defines this group.
	 * @return group name formula that defines this group.
	 */
	public FormulaUtil getGroupNameFormula()
	{
		return groupNameFormula;
	}

	/*
	 * Sets the formula that defines this group.
	 * @param inGroupFormula the new formula for this group.
	 */
	void setGroupNameFormula(FormulaUtil inGroupFormula)
    {
		if (active && inGroupFormula == null && groupNameFormula != null)
			groupNameFormula.notifyChange(ChangeType.REMOVED);

		groupNameFormula = (FormulaUtil) replaceField(groupNameFormula, inGroupFormula);
		// Keeps the group name field pointing at the current name formula.
		if ( groupNameField != null ) groupNameField.setGroupNameFormula(groupNameFormula);
	}

	/*
	 * Gets the group sort order.
	 * @return group sort order.
	 */
	public ThreeWayOption getGroupSortOrder()
	{
		return groupSortOrder;
	}

	/*
	 * Sets the group sort order.
	 * @param inGroupSortOder new sort order.
	 */
	void setGroupSortOrder(ThreeWayOption inGroupSortOrder)
	{
		groupSortOrder = inGroupSortOrder;
	}

	// Replaces the value range list with a copy; the ranges themselves are left unchanged.
	void copyValueRanges(String oldConditionFieldName, String newConditionFieldName, FieldReference newFieldRefer)
	{
        if (valueRangeList == null)
            return;

        ValueRangeList newValueRangeList = new ValueRangeList(valueRangeList);

        int rangeCount = newValueRangeList.getRangeCount();

        for (int i = 0; i < rangeCount; i++)
        {
            ValueRange vrI = newValueRangeList.getRange(i);
            vrI.getUpperBound();
            new ValueRange(vrI);
        }

        valueRangeList = newValueRangeList;

        updateGroupOrderFormula();
    }

	// Replaces the value range list with a copy; the ranges themselves are left unchanged.
	void copyValueRangesFlagged(String oldName, String newName, boolean isUpper, boolean andExpr, boolean orExpr)
	{
        if (valueRangeList == null)
            return;

        ValueRangeList newValueRangeList = new ValueRangeList(valueRangeList);

        int rangeCount = newValueRangeList.getRangeCount();

        for (int i = 0; i < rangeCount; i++)
        {
            ValueRange vrI = newValueRangeList.getRange(i);
            vrI.getUpperBound();
            new ValueRange(vrI);
        }

        valueRangeList = newValueRangeList;

        updateGroupOrderFormula();
    }

	/**
	 * The write order must match readFrom field for field. Later fields are optional on read, so
	 * new fields belong at the end of the record.
	 */
	void write(ReportOutputStream tagWriter, ReportDocument document) throws ReportException, ArchiveException
	{
		tagWriter.startRecord(229, 1792, 2); 	// tag group defn

		FormulaSerializer fieldSemantics = (FormulaSerializer) document.getFieldManager();

		fieldSemantics.writeField(conditionField, tagWriter); // conditionField
		tagWriter.writeShort(conditionIndex); // conditionIndex
		tagWriter.writeShort(sortDirection.getCode()); // sortDirection
		// Written twice; readFrom discards the second copy.
		tagWriter.writeShort(sortDirection.getCode()); // sortDirection
		tagWriter.writeString(groupName); // groupName
		tagWriter.writeByte(sortOptions.topN);
		tagWriter.writeBoolean(sortOptions.suppressSort);
		tagWriter.writeString(sortOptions.othersName);

		fieldSemantics.writeField(groupNameField, tagWriter);
		fieldSemantics.writeField(groupOrderFormula, tagWriter);

		// Always -1, so readFrom never builds a fallback sort pair from a record written here.
		tagWriter.writeByte(-1);
		tagWriter.writeBoolean(keepTogether);
		tagWriter.writeBoolean(repeatHeader);

        // Flags whether a ValueRangeList block follows the main record.
        tagWriter.writeBoolean(valueRangeList != null);
		tagWriter.writeBoolean(printOnEachPage);
		tagWriter.writeBoolean(suppressBlank);
		fieldSemantics.writeField(groupNameFormula, tagWriter);

		tagWriter.writeBoolean(hierarchical);
		fieldSemantics.writeField(parentIdField, tagWriter);
		fieldSemantics.writeField(instanceIdField, tagWriter);

		tagWriter.writeShort(groupSortOrder.getValue());
		tagWriter.writeDouble(sortOptions.topPercentage);

		tagWriter.writeInt(sortPairs.size());
		int sortPairsSize = sortPairs.size();
		for (int i = 0; i < sortPairsSize; i ++)
		{
			int c = sortPairs.keyAt(i);
			int s = sortPairs.valueAt(i);
			tagWriter.writeUnsignedShort(c);
			tagWriter.writeUnsignedShort(s);
		}
        tagWriter.writeBoolean(sortOptions.extendedOption);

		tagWriter.endRecord(); // tag endof

        // The range list goes outside the main record, between it and the end record.
        if (valueRangeList != null)
            valueRangeList.write(tagWriter);

		tagWriter.startRecord(230, 1792, 0); // tag end group defn
		tagWriter.endRecord(); // tag endof
	}

	public static GroupDefinition2 load(ITslvInputRecordArchive reader, ReportDefinition ownerReport, AreaPair.GroupAreaPair AP) throws ReportException, ArchiveException
	{
        GroupDefinition2 rc = new GroupDefinition2(ownerReport);

		rc.readFrom(reader, ownerReport, AP);

        return rc;
	}

	/**
	 * Expects a freshly built group; the asserts check that no linked objects are set yet.
	 */
	void readFrom(ITslvInputRecordArchive reader, ReportDefinition ownerReport, AreaPair.GroupAreaPair AP) throws ReportException, ArchiveException
	{
		reader.loadRecord(229, 1792, 101); 	// tag group defn

		FormulaSerializer fieldSemantics = (FormulaSerializer) ownerReport.getFieldManager();

		CellValue field = fieldSemantics.readField(reader);
		CrystalAssert.check( conditionField == null, "Faield Assert: conditionField == null" );
		setConditionField(field);
		this.conditionIndex = reader.loadInt16s();
		this.sortDirection = SortOrder.fromCode(reader.loadInt16s());
		// Read after the direction, because validation of boolean conditions depends on it.
		this.conditionIndex = validateCondition(conditionIndex, conditionField, sortDirection);
		reader.loadInt16s(); // second sort direction, not used
		this.setGroupName(reader.loadString());
		this.sortOptions.topN = reader.loadInt8u();
		this.sortOptions.suppressSort = reader.loadBoolean();
        this.sortOptions.othersName = reader.loadString();

		CrystalAssert.check( groupNameField == null, "Faield Assert: groupNameField == null" );
		setGroupNameField((GroupNameField) fieldSemantics.readField(reader));
		CrystalAssert.check( groupOrderFormula == null, "Faield Assert: groupOrderFormula == null" );
		setGroupOrderFormula((FormulaUtil) fieldSemantics.readField(reader));

		int c = reader.loadInt8s();
		this.keepTogether = reader.loadBoolean();
		this.repeatHeader = reader.loadBoolean();
        boolean fOptionalBlock3Follows = reader.loadBoolean();

		CrystalAssert.check( groupAreaPair == null, "Failed Assert: groupAreaPair == null" );

        // A null AP leaves the group without an area pair.
        if (AP != null)
        {
	        setGroupAreaPair(AP);
        }

        // Each trailing field is read only if the record still has bytes, so shorter records load
        // with the defaults.
        if (reader.getNBytesLeftInRecord() > 0)
			this.printOnEachPage = reader.loadBoolean();

        if (reader.getNBytesLeftInRecord() > 0)
		    this.suppressBlank = reader.loadBoolean();

        if (reader.getNBytesLeftInRecord() > 0)
		{
			CrystalAssert.check( groupNameFormula == null, "Failed Assert: groupNameFormula == null" );
			setGroupNameFormula((FormulaUtil) fieldSemantics.readField(reader));
		}

        if (reader.getNBytesLeftInRecord() > 0)
		{
			this.hierarchical = reader.loadBoolean();
			CellValue fieldTheParent = fieldSemantics.readField(reader);
			CrystalAssert.check( parentIdField == null, "Failed Assert: parentIDField == null" );
			setParentIdField(fieldTheParent);
			CellValue fieldTheInstance = fieldSemantics.readField(reader);
			CrystalAssert.check( instanceIdField == null, "Failed Assert: instanceIDField == null" );
			setInstanceIdField(fieldTheInstance);
			// Hierarchy needs two distinct id fields; otherwise it is turned off.
			if ( instanceIdField == null || parentIdField == null || instanceIdField == parentIdField)
				hierarchical = false;
		}
		// Hierarchical grouping still set after that check is rejected.
		if ( hierarchical ) throw new ReportException(ReportDefinitionResources.getFactory(), "HierarchicalGroupingNotSupported");

        if (reader.getNBytesLeftInRecord() > 0)
			this.groupSortOrder = ThreeWayOption.fromValue(reader.loadInt16s());

        if (reader.getNBytesLeftInRecord() > 0)
        	this.sortOptions.topPercentage = reader.loadDouble();

        if (reader.getNBytesLeftInRecord() > 0)
        {
            int count = reader.loadInt32();
            for ( int i = 0; i < count; i++)
			{
				int cond = reader.loadInt16u();
				int sort = reader.loadInt16u();
                sortPairs.add(cond,sort);
			}
		}

		// Without stored sort pairs, the direction and the stored value form a pair.
		if (sortPairs.isEmpty()
			&& (sortOptions.topN > 0 || sortOptions.topPercentage > 0.0)
			&& c >= 0)
		{
			CrystalAssert.check(sortDirection == SortOrder.ASCENDING || sortDirection == SortOrder.DESCENDING, "Failed Assert: direction == SortDirection.ascendingOrder || direction == SortDirection.descendingOrder");
			// Only reached when c is non-negative and top-N or a percentage is set.
			sortPairs.add(sortDirection.getCode(), c);
        }

        if (reader.getNBytesLeftInRecord() > 0)
				this.sortOptions.extendedOption = reader.loadBoolean();

		reader.skipRestOfRecord(); // tag endof

        // Must come after endRecord: the range list is stored as its own records after the main
        // one.
        CrystalAssert.check(valueRangeList == null, "Failed Assert: valueRangeList == null");

        if (fOptionalBlock3Follows)
        {
            valueRangeList = ValueRangeList.read(reader);
        }

        // Every group definition ends with this empty record, with or without ranges.
        reader.loadRecord(230, 1792, 101); 	// tag end group defn
		reader.skipRestOfRecord(); // tag endof
	}


	// Resets the condition to 0 when it is out of range for the field's value type.
	private static int validateCondition(int condition, CellValue field, SortOrder direction)
    {
        if (field != null)
        {
            boolean failed = false;

            // Validate the condition value
            switch (field.getValueType().getTypeCode())
            {
                case 10 : // time
                    // Valid ranges: time 0–4, date 0–8, boolean 0–7, date-time 0–12, all other
                    // types only 0.
                    if (condition < 0 || condition >= 5)
                        failed = true;
                    break;

                case 9 : // date
                    if (condition < 0 || condition >= 9)
                        failed = true;
                    break;

                case 8: // boolean
                    if (condition < 0 || condition >= 8)
                        failed = true;
                    // A boolean field keeps a non-zero condition only with ORIGINAL order.
                    if ((field != null) && (field.getValueType() == ValueType.BOOLEAN) && (direction != SortOrder.ORIGINAL) && (condition != 0))
                        failed = true;
                    break;

                case 15 : // date and time
                    if (condition < 0 || condition >= 13)
                        failed = true;
                    break;

                default :
                    if (condition != 0)
                        failed = true;
                    break;
            }

            if (failed)
                condition = 0;
        }

        return condition;
    }

	private static String[] booleanConditions =
	{
		"any change",
		"change to Yes",
		"change to No",
		"every Yes",
		"every No",
		"next is Yes",
		"next is No",
	};

	private static String[] dateConditions =
	{
		"daily",
		"weekly",
		"biweekly",
		"semimonthly",
		"monthly",
		"quarterly",
		"semiannually",
		"annually"
	};

	private static String[] timeConditions =
	{
		"by second",
		"by minute",
		"by hour",
		"by AMPM"
	};

	/**
	 * Unknown types, and boolean condition 0, give "".
	 */
	static String getConditionName(ValueType fieldType, int condition)
	{
		String name = "";

		switch (fieldType.getTypeCode())
		{
			case 10 : // time
				CrystalAssert.check(condition < timeConditions.length, "Failed Assert: condition < EnglishTimeConditions.length");
				name = timeConditions[condition];
				break;

			case 9 : // date
				CrystalAssert.check(condition < dateConditions.length, "Failed Assert: condition < EnglishDateConditions.length");
				name = dateConditions[condition];
				break;

			case 15: // date and time
				if (condition < dateConditions.length)
					name = dateConditions[condition];
				else
				{
                    // Date-time indexes continue past the date table, so 10 gives
                    // timeConditions[2], "by hour".
                    condition -= dateConditions.length;

					if (condition < timeConditions.length)
						name = timeConditions[condition];
					else
						CrystalAssert.check(false,"Invalid condition value");
				}
				break;

			case 8: // boolean
				CrystalAssert.check(condition < booleanConditions.length, "Failed Assert: condition < EnglishBooleanConditions.length");
				if (condition != 0)
					name = booleanConditions[condition];
				break;
		}

		return name;
	}

	/**
	 * Matching ignores case. Date-time time names are offset by the date table length, so "by
	 * minute" gives 1 + 8 = 9. Throws IllegalArgumentException when nothing matches or the type
	 * has no conditions.
	 */
	public static int findConditionIndex(String name, ValueType valType)
	{
		int len;
		int i;

		switch (valType.getTypeCode())
		{
			case 10: // time
				len = timeConditions.length;
				for (i = 0; i < len; i++)
					if (name.equalsIgnoreCase(timeConditions[i]))
						return i;
				break;

			case 9: // date
				len = dateConditions.length;
				for (i = 0; i < len; i++)
					if (name.equalsIgnoreCase(dateConditions[i]))
						return i;
				break;

			case 15: // date and time
				len = dateConditions.length;
				for (i = 0; i < len; i++)
					if (name.equalsIgnoreCase(dateConditions[i]))
						return i;
				len = timeConditions.length;
				for (i = 0; i < len; i++)
					if (name.equalsIgnoreCase(timeConditions[i]))
						return i + dateConditions.length;
				break;

			case 8: // boolean
				len = booleanConditions.length;
				for (i = 0; i < len; i++)
					if (name.equalsIgnoreCase(booleanConditions[i]))
						return i;
				break;
		}

		throw new java.lang.IllegalArgumentException();
	}

	public boolean usesMergeValues()
	{
		return sortDirection == SortOrder.SPECIFIED && valueRangeList != null && valueRangeList.getUnspecifiedValues() == UnspecifiedValuesType.mergeValues;
	}

	public boolean usesSeparateValues()
	{
		return sortDirection == SortOrder.SPECIFIED && valueRangeList != null && valueRangeList.getUnspecifiedValues() == UnspecifiedValuesType.separateValues;
	}

	public void collectFields(Set fields, ReportOptions report)
	{
		CellValue.collectFields(groupOrderFormula, fields, report);
		// The name formula is collected only when showFrame is set.
		if (report.showFrame)
			CellValue.collectFields(groupNameFormula, fields, report);
		CellValue.collectFields(groupNameField, fields, report);
		CellValue.collectFields(conditionField, fields, report);
		CellValue.collectFields(parentIdField, fields, report);
		CellValue.collectFields(instanceIdField, fields, report);
	}

	/*
	 * Retrieves the GroupAreaPair associated with this group.  May be null where no group header and footer exists.
	 * @return the GroupAreaPair associated with this group.
	 */
	public com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair getGroupAreaPair()
	{
		return groupAreaPair;
	}

	/*
	 * Sets the GroupAreaPair associated with this group.  Updates the areaKind, groupIndex, and groupArea values.
	 * @param pair the GroupAreaPair associated with this group.
	 */
	void setGroupAreaPair(com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair pair)
	{
		// Stops listening to the old pair before switching, so stale pair events are not received.
		if (groupAreaPair != null)
			groupAreaPair.removeListener(this);

		groupAreaPair = pair;

		// A GROUP with no pair loses its name field and both formulas; while active each removal
		// is notified.
		if (pair == null && areaKind == GroupAreaKind.GROUP)
		{
			setGroupNameField(null);
			setGroupOrderFormula(null);
			setGroupNameFormula(null);
		}

		if (pair != null)
		{
			pair.addListener(this);

			// A pair always makes this a GROUP and takes the owner and number from the pair.
			ownerReport = pair.getReportDefinition();
			areaKind = GroupAreaKind.GROUP;
			groupIndex = pair.getGroupNumber();

			updateGroupArea();
			updateGroupOrderFormula();
		}
	}

	/*
	 * Returns kTrue if we should inhibit page breaks on this page.
	 * @return True if page breaks are inhibited on this page.
	 */
	public boolean getKeepTogether()
	{
		return keepTogether;
	}

	/*
	 * Sets the keep together mode for the associated group.
	 * @param inKeepTogether True is we should inhibit page breaks on this page.
	 */
	void setKeepTogether(boolean inKeepTogether)
	{
		keepTogether = inKeepTogether;
	}

	/*
	 * Returns kTrue if we should repeat the header area when page breaks are introduced.
	 * @return True if the header is repeated on pages that are split by the group.
	 */
	public boolean getRepeatHeader()
	{
		return repeatHeader;
	}

	/*
	 * Sets the repeat header mode for the associated group.
	 * @param inRepeatHeader ktrue if the header is repeated on pages that are split by the group.
	 */
	void setRepeatHeader(boolean inRepeatHeader)
	{
		repeatHeader = inRepeatHeader;
	}

	/*
	 * Returns kTrue if we should print the group header on every page.
	 * @return True if the header is repeated on each page.
	 */
	public boolean getPrintOnEachPage()
	{
		return printOnEachPage;
	}

	/*
	 * Sets the print on each page mode for the associated group.
	 * @param inPrintOnEveryPage True if the header is repeated on every page.
	 */
	void setPrintOnEachPage(boolean inPrintOnEachPage)
	{
		printOnEachPage = inPrintOnEachPage;
	}

	public boolean getSuppressBlank()
	{
		return suppressBlank;
	}

	void setSuppressBlank(boolean b)
	{
		suppressBlank = b;
	}

	/*
	 * Returns true if this group is a part of a hierarchial group.
	 * @return true if this group is a part of a hierarchial group.
	 */
	public boolean isHierarchical()
	{
		return hierarchical;
	}

	/*
	 * Sets a boolean to indicate whether this is a hierarchial group.
	 * NOTE: hierarchical groupingis not supported
	 */
	void setHierarchical(boolean inHierarchical)
	{
		hierarchical = inHierarchical;
	}

	/*
	 * Sets the recurring field containing the parent field ID.
	 * @param aktheField the recurring field containing the parent field ID.
	 */
	void setParentIdField(CellValue akTheField)
	{
		parentIdField = replaceField(parentIdField, akTheField);
	}

	/**
	 * Sets/Replaces the recurring field containing the instance field ID.
	 * @param akTheField the recurring field containing the instance field ID.
	 */
	void setInstanceIdField(CellValue akTheField)
	{
		instanceIdField = replaceField(instanceIdField, akTheField);
	}

	/**
	 * Gets the recurring field containing the parent field ID.
	 * @return ak the recurring field containing the parent field ID.
	 */
	public CellValue getParentIdField()
	{
		return parentIdField;
	}

	/**
	 * Gets the recurring field containing the instance field ID.
	 * @return ak the recurring field containing the instance field ID.
	 */
	public CellValue getInstanceIdField()
	{
		return instanceIdField;
	}

	public GroupAreaKind getAreaKind()
	{
		return areaKind;
	}

	// Renames the value ranges when their field name no longer matches the condition field.
	void syncValueRangeName()
	{
        // Needs conditionField to be non-null whenever ranges exist.
        if ((valueRangeList != null) && (valueRangeList.getRangeCount() != 0))
		{
			String groupOrderFormulaName = conditionField.getName();
			ValueRange vrItem = valueRangeList.getRange(0);
			String curTokenName = vrItem.getUpperBound();
			// Takes the name after the first '.' and before '}'. For example "{Orders.Region} =
			// 'East'" gives "Region". Without a '.', the whole string is used from the start.
			int startPos = curTokenName.indexOf('.') + 1;
			String curTokenPrefixName = curTokenName.substring(startPos);
			int endPos = curTokenPrefixName.indexOf('}');
			if (endPos > 0)
				curTokenPrefixName = curTokenPrefixName.substring(0, endPos);

			if (curTokenPrefixName.equals(groupOrderFormulaName) == false)
				copyValueRangesFlagged(curTokenPrefixName, groupOrderFormulaName, true, false, false);
		}
	}

	public IntArrayMap getSortPairs()
	{
		// Returns the live map; setSortPairs stores a copy instead.
		return sortPairs;
	}

	void setSortPairs(IntArrayMap newPairs)
	{
		sortPairs = new IntArrayMap( newPairs );
	}

	public boolean matchesSortPairs(IntArrayMap checkPairs)
	{
		return sortPairs.equals( checkPairs );
	}

	void updateGroupArea()
	{
		if (active && ownerReport != null)
		{
			if (areaKind == GroupAreaKind.GROUP)
			{
				// A GROUP without its area pair has no number yet, so nothing is updated.
				if (groupAreaPair == null)
				{
					return;
				}

				groupIndex = groupAreaPair.getGroupNumber();
			}
			else
			{
				// Non-GROUP kinds must have had their index set, for example by initialize.
				CrystalAssert.check(groupIndex != -1, "Failed Assert: groupN != -1");
			}

            if (groupNameField == null)
			{
				if (ownerReport.getFieldManager() != null)
				{
					// No group name field is created here.
				}
			}
			else
			{
				groupNameField.setGroupType(areaKind);
				groupNameField.setGroupNumber(groupIndex);
			}
		}
	}

	void updateGroupOrderFormula()
	{
		if (active == true && ownerReport != null)
		{
			if (areaKind == GroupAreaKind.GROUP)
			{
				if (this.groupAreaPair == null)
				{
					return;
				}

				groupIndex = groupAreaPair.getGroupNumber();
			}
			else
			{
				CrystalAssert.check(groupIndex != -1, "Failed Assert: groupN != -1");
			}

			String descString;
			switch (areaKind.getValue())
			{
				case 1:
				{
					descString = columnOrderFormat;
					break;
				}

				case 2:
				{
					descString = rowOrderFormat;
					break;
				}

				case 3:
				{
					descString = detailValueGridOrderFormat;
					break;
				}

				default:
					descString = groupOrderFormat;
			}

			// For example, GROUP with index 3 gives "Group #3 Order" and kind 1 gives "Column #3
			// Order".
			String descStringToUse = MessageFormat.format(descString,  new Integer(groupIndex));

			if (groupOrderFormula == null)
			{
				ReportObjectFactory factory;
				if ((factory = ownerReport.getFieldManager()) != null)
				{
					// An existing formula with this name is reused before a new one is created.
					FormulaUtil formula = factory.findFormula(descStringToUse);

					if (formula == null)
					{
						formula = factory.createFormula(descStringToUse, FormulaFields.FormulaKind.GROUP_ORDER);
					}

					setGroupOrderFormula(formula);
				}
			}
			else
			{
				groupOrderFormula.setName(descStringToUse);
			}

			if (groupOrderFormula != null)
			{
				String origStr = groupOrderFormula.getText();
				String newStr = buildOrderFormulaText();

				// Only a change in text triggers a recompile and a MODIFIED notification.
				if (!origStr.equals(newStr))
				{
					groupOrderFormula.setText(newStr, FormulaInfo.Syntax.DEFAULT);

					try
					{
						groupOrderFormula.compile(FormulaCompileOptions.DEFAULT);
					}
					catch (FormulaException e)
					{
						// A compile failure is logged and asserted, but the new text stays and
						// MODIFIED is still sent.
						Logger.getLogger("com.dranetor.reports.reportdefinition").log(Level.WARN, "Failed to compile group order formula.", e);
						CrystalAssert.check(false, "Failed to compile group order formula");
					}

					groupOrderFormula.notifyChange(ChangeType.MODIFIED);
				}
			}
		}
	}

	// Build the formula text in a format like:
	//   if IsNull ({field})
	//   then <unspecified values code>
	//   else if <range>
	//   then <negative index>
	//   else <unspecified values code>
	String buildOrderFormulaText()
	{
		int valueRangeCount = 0;
		// Without ranges the default is separate, so the text is "if IsNull ({f})\r\nthen
		// 2\r\nelse 2". Without a condition field it is just "2".
		UnspecifiedValuesType unspecifiedValues = UnspecifiedValuesType.separateValues;
		StringBuffer formula = new StringBuffer();

		if (conditionField != null)
		{
            if (valueRangeList != null)
            {
                valueRangeCount = valueRangeList.getRangeCount();
                unspecifiedValues = valueRangeList.getUnspecifiedValues();
            }

            String fieldName = conditionField.getBracedName();

			formula.append("if IsNull (");
			formula.append(fieldName);
			formula.append(")\r\nthen ");
			formula.append(unspecifiedValues.getCode());
			formula.append("\r\nelse ");

			for (int i = 0; i < valueRangeCount; i++)
			{
				ValueRange vrItem = valueRangeList.getRange(i);

				formula.append("if ");
				formula.append(vrItem.getUpperBound());
				formula.append("\r\nthen ");
				// Range i gets (i - count) - 1, so with 2 ranges they get -3 and -2. Range results
				// stay below the unspecified codes 0–2 and never collide with them.
				formula.append((i - valueRangeCount)-1);
				formula.append("\r\nelse ");
			}
		}

		formula.append(unspecifiedValues.getCode());

		return  formula.toString();
	}

	/* Creates a new formula that applies the value ranges as a selection formula. */
	public FormulaUtil  createGroupOrderFormula()
	{
        // ownerReport must be non-null; a missing field manager gives null.
        ReportDefinition ctx = ownerReport;
		ReportObjectFactory factory;
		if ((factory = ctx.getFieldManager()) == null)
		{
			return null;
		}

        FormulaUtil selectionFormula = factory.createFormula("", FormulaFields.FormulaKind.RECORD_SELECTION);
        selectionFormula.setText(buildValueRangeText(), FormulaInfo.Syntax.DEFAULT);

        try
        {
            selectionFormula.compile(FormulaCompileOptions.DEFAULT);
        }
        catch (FormulaException e)
        {
	        Logger.getLogger("com.dranetor.reports.reportdefinition").log(Level.WARN, "Failed to compile group order formula.", e);
            CrystalAssert.check(false, "Failed to compile group order formula");
        }

        return selectionFormula;
    }

    /**
     * Joins the ranges as "(a) or\r\n(b)"; gives "" with no field or no ranges.
     */
    String buildValueRangeText()
	{
        StringBuffer rangeBuffer = new StringBuffer();

        if (conditionField != null)
        {
            int valueRangeCount = 0;

            if (valueRangeList != null)
                valueRangeCount = valueRangeList.getRangeCount();

            for (int i = 0; i < valueRangeCount; i++)
            {
                ValueRange vrItem = valueRangeList.getRange(i);

                if (i > 0)
	                rangeBuffer.append(" or\r\n");

                rangeBuffer.append("(").append(vrItem.getUpperBound()).append(")");
            }
        }

        return rangeBuffer.toString();
    }

	/**
	 * A field may sit in several slots, so the listener is counted across all six. The old field
	 * is unhooked only when this slot is its last, and the new one is hooked only when no slot
	 * holds it yet. Callers must assign the slot after this call.
	 */
	CellValue replaceField(CellValue oldField, CellValue newField)
	{
		if (oldField == newField)
			return oldField;

		if (oldField != null)
		{
			int count = 0;

			if (conditionField == oldField) count++;
			if (parentIdField == oldField) count++;
			if (instanceIdField == oldField) count++;
			if (groupNameField == oldField) count++;
			if (groupOrderFormula == oldField) count++;
			if (groupNameFormula == oldField) count++;

			if (count == 1)
				oldField.removeListener(this);
		}

		if (newField != null)
		{
			int count = 0;

			if (conditionField == newField) count++;
			if (parentIdField == newField) count++;
			if (instanceIdField == newField) count++;
			if (groupNameField == newField) count++;
			if (groupOrderFormula == newField) count++;
			if (groupNameFormula == newField) count++;

			if (count == 0)
				newField.addListener(this);
		}

		return newField;
	}

	public boolean shouldInclude(FieldKey groupOrderKey) throws FormatException
	{
		if (getSortDirection() != SortOrder.SPECIFIED)
		{
			return true;
		}

		// If this is the unspecified-values member, apply the "ignore" criteria, if any
		if (getValueRangeList() != null && getValueRangeList().getUnspecifiedValues() == UnspecifiedValuesType.ignoreValues)
		{
			CellValue grpId = getGroupOrderFormula();

			if ((grpId != null) && requiresSorting())
			{
				CrystalAssert.check(grpId.isRecurringField(), "Failed Assert: groupOrderFormula.isRecurringField ()");
				Value vData = groupOrderKey.readValue(grpId);

				CrystalAssert.check(vData.getValueType().isNumber(), "Failed Assert: groupOrderDataValue.getValueType().isNumber ()");

				// Under ignore, the order formula yields code 1 for null or unmatched values, so
				// those rows are excluded.
				if (((NumericValue)vData).getInt() == 1)
					return false;
			}
		}

		return true;
	}
}
