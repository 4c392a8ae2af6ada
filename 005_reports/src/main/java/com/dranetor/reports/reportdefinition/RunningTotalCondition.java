package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ChangeObserver;
import com.dranetor.reports.common.ObservableBase;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

import java.util.List;
import java.util.Set;

/**
 * This class describes the evaluation condition of a running total.
 * <P>
 * Possible conditions are:
 * <UL>
 *      <LI>No condition
 *      <LI>When the content of a field changes
 *      <LI>When a group changes
 *      <LI>When a formula is given
 * </UL>
 */
public class RunningTotalCondition extends ObservableBase implements ChangeObserver
{
    /**
     * Enumeration of the running total condition types
     */
    public static final class RunningTotalConditionType
    {
        /**
         * No condition.
         */
        public static final int NO_CONDITION_VALUE = 0;

        /**
         * Condition on the change of a field.
         */
        public static final int ON_FIELD_VALUE = 1;

        /**
         * Condition on the change of a group.
         */
        public static final int ON_GROUP_VALUE = 2;

        /**
         * Condition given by a formula.
         */
        public static final int ON_FORMULA_VALUE = 3;

        /**
         * No condition.
         */
        public static final RunningTotalConditionType NO_CONDITION
            = new RunningTotalConditionType( NO_CONDITION_VALUE );

        /**
         * Condition on the change of a field.
         */
        public static final RunningTotalConditionType ON_FIELD_CHANGE
            = new RunningTotalConditionType( ON_FIELD_VALUE );

        /**
         * Condition on the change of a group.
         */
        public static final RunningTotalConditionType ON_GROUP_CHANGE
            = new RunningTotalConditionType( ON_GROUP_VALUE );

        /**
         * Condition given by a formula.
         */
        public static final RunningTotalConditionType ON_FORMULA
            = new RunningTotalConditionType( ON_FORMULA_VALUE );


        /**
         * Private member identifying category
         */
        private final int value;

        /**
         * private constructor to prevent RunningTotalConditionType creation
         * @param inValue identifying category
         */
        private RunningTotalConditionType(int inValue)
        {
            // Only the four constants call this, so condition types can be compared with ==
            // throughout this class.
            this.value = inValue;
        }

        /**
         * Returns the Enumeration object based on a conditionType
         * @return RunningTotalConditionType based on conditionType
         * @throws IndexOutOfBoundsException If the value is invalid
         */
        static public RunningTotalConditionType fromValue(int conditionType)
                                            throws IndexOutOfBoundsException
        {
            // The numbers 0 to 3 are what save writes and readFields reads, so renumbering them
            // changes the stored form. Any other number throws here, before readFields reaches its
            // own default case.
            switch (conditionType)
            {
                case NO_CONDITION_VALUE:
                    return NO_CONDITION;
                case ON_FIELD_VALUE:
                    return ON_FIELD_CHANGE;
                case ON_GROUP_VALUE:
                    return ON_GROUP_CHANGE;
                case ON_FORMULA_VALUE:
                    return ON_FORMULA;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        /**
         * Is the provided type a valid type?
         */
        static public boolean isValidValue(int conditionType)
        {
            // Accepts exactly the numbers fromValue maps, so a caller can test a stored number
            // without catching the exception.
            switch (conditionType)
            {
                case NO_CONDITION_VALUE:
                case ON_FIELD_VALUE:
                case ON_GROUP_VALUE:
                case ON_FORMULA_VALUE:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns value of the enumeration object
         * @return int value of the enumeration object
         */
        public int getValue()
        {
            return this.value;
        }

        /**
         * Returns string derived from value
         * @return String based on value
         */
        public String toString()
        {
            String stringValue = "";
            switch (this.value)
            {
                case NO_CONDITION_VALUE:
                    stringValue = "NoCondition";
                    break;
                case ON_FIELD_VALUE:
                    stringValue = "OnChangeOfField";
                    break;
                case ON_GROUP_VALUE:
                    stringValue = "OnChangeOfGroup";
                    break;
                case ON_FORMULA_VALUE:
                    stringValue = "OnFormula";
                    break;
            }
            // Cannot fail for the four constants, since each value has a name in the switch above.
            Assertions.checkWithMessage(stringValue.length() > 0, "Invalid ConditionType");
            return stringValue;
        }
    }

    /**
     * ConditionType type
     */
    private RunningTotalConditionType conditionType = RunningTotalConditionType.NO_CONDITION;

    /**
     * Cell value reference when based on field change.
     */
    private CellValue field = null;

    /**
     * Group index when based on group change.
     */
    private int groupIndex = 0;

    /**
     * GroupAreaPair reference when based on group change.
     */
    private AreaPair.GroupAreaPair group = null;

    /**
     * Reference to the formula definition for the OnFormula condition type.
     */
    private FormulaUtil formula = null;

    /**
     * Constructor used when reading
     */
    protected RunningTotalCondition() {}

    /**
     * Constructor setting the condition
     * @param conditionType ConditionType
     * @param field CellValue
     * @param group AreaPair_GroupAreaPair
     * @param formula FormulaUtil
     */
    RunningTotalCondition( RunningTotalConditionType conditionType,
                                CellValue field,
                                AreaPair.GroupAreaPair group,
                                FormulaUtil formula)
    {
        // groupIndex starts at 0 and is replaced by the group's level inside setGroup when a group
        // is given. Each setter registers this condition as observer of the non-null reference it
        // receives.
        this.conditionType = conditionType;
        this.groupIndex = 0;
        setField(field);
        setGroup(group);
        setFormula(formula);
    }


    /**
     * Copy constructor
     * @param source Source RunningTotal
     */
    RunningTotalCondition(RunningTotalCondition source)
    {
        this (source.conditionType, source.field, source.group, source.formula);
        // Overrides the index that setGroup derived. A source that was read but not yet resolved
        // has no group, only the stored level, and the copy must keep that level.
        this.groupIndex = source.groupIndex;
    }


    /**
     * Gets this condition type
     * @return ConditionType type
     */
    public RunningTotalConditionType getConditionType()
    {
        return conditionType;
    }

    /**
     * Gets the field
     * @return CellValue field
     */
    public CellValue getField()
    {
        return field;
    }


    /**
     * Return the groupIndex field
     * @return int groupIndex
     */
    public int getGroupIndex()
    {
        return groupIndex;
    }


    /**
     * Gets the group
     * @return GroupAreaPair group
     */
    public AreaPair.GroupAreaPair getGroup()
    {
        return group;
    }

    /**
     * Gets the formula
     * @return FormulaUtil formula
     */
    public FormulaUtil getFormula()
    {
        return formula;
    }

    /**
     * Replaces the Field reference within the condition.
     * @param newField Replaces the current field.
     */
    void setField(CellValue newField)
    {
        // Comparing by identity first keeps a repeated assignment from removing and re-adding the
        // same observer.
        if(field == newField)
        {
            //already set
        }
        else
        {
            //Disconnect our existing field ref
            if(field != null)
            {
                field.removeObserver(this);
            }

            field = newField;

            //Connect the new field ref
            if(field != null)
            {
                field.addObserver(this);
            }
        }
    }

    /**
     * Replaces the group
     * @param newGroup AreaPair_GroupAreaPair
     */
    void setGroup(AreaPair.GroupAreaPair newGroup)
    {
        // Detaching an attached group resets groupIndex to 0, and attaching a group sets it to the
        // group's level. With no group attached, groupIndex is left as it is, which keeps a level
        // stored by readFields.
        if(group != null)
        {
            group.removeObserver(this);
            groupIndex = 0;
        }
        group = newGroup;
        if(group != null)
        {
            group.addObserver(this);
            groupIndex = group.getLevel();
        }
    }

    /**
     * Replaces the Formula reference within the condition.
     * @param newFormula Replaces the current formula.
     */
    void setFormula(FormulaUtil newFormula)
    {
        // There is no identity check here, so passing the current formula removes and then re-adds
        // this condition as its observer.
        if(formula != null)
        {
            formula.removeObserver(this);
        }

        formula = newFormula;

        if(formula != null)
        {
            formula.addObserver(this);
        }
    }

    /**
     * Sets an condition of type newType. Only the elements required for this
     * ConditionType are preserved.
     * @param newType ConditionType The new type of the ConditionType.
     */
    void setConditionType(RunningTotalConditionType newType)
    {
        //Ensure that the types are not the same.
        if(newType == conditionType)
        {
            // Returning early keeps the existing field, group or formula when the type does not
            // change.
            return;
        }
        // The type is switched first. Then every reference the new type does not use is released,
        // detaching this condition as its observer. The reference the new type does use is kept
        // and must be set separately.
        conditionType = newType;
        switch (conditionType.getValue())
        {
            case RunningTotalConditionType.ON_FIELD_VALUE:
                setFormula(null);
                setGroup(null);
                break;

            //----------------------------------------------------------
            case RunningTotalConditionType.ON_GROUP_VALUE:
                setField(null);
                setFormula(null);
                break;

            //----------------------------------------------------------
            case RunningTotalConditionType.ON_FORMULA_VALUE:
                setField(null);
                setGroup(null);
                break;

            //----------------------------------------------------------
            case RunningTotalConditionType.NO_CONDITION_VALUE:
                setField(null);
                setFormula(null);
                setGroup(null);
                break;

            //----------------------------------------------------------
            default:
                Assertions.checkWithMessage(false, "Invalid ConditionType");
                break;
        }
    }


    /**
     * Returns true if the field or the formula references data.
     * @return boolean.
     */
    public boolean referencesData()
    {
        // A group reference alone never makes this true.
        if( field != null && field.referencesData() )
        {
            return true;
        }

        if( formula != null && formula.referencesData() )
        {
            return true;
        }

        return false;
    }


    /**
     * Collects the references of the field and of the formula.
     * @param set Set to dump the collection into.
     * @param options Options specifying what fields will we collect.
     */
    public void collectDependencies(Set set, ReportOptions options)
    {
        //the field
        if (field != null)
        {
            // The group contributes nothing here; only the field and the formula are collected.
            field.collectSelf(set, options);
        }

        //formula
        if (formula != null)
        {
            formula.collectSelf(set, options);
        }
    }


    /*
     * Compares the condition type and the referenced instances; formula
     * conditions are compared by their formulas' text.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if ( obj == null )
        {
            return false;
        }
        if ( obj.getClass() != this.getClass() )
        {
            return false;
        }

        //Cast to same type before calling
        RunningTotalCondition compObj = (RunningTotalCondition)obj;

        // Non-formula conditions are equal only when they hold the very same field and group
        // instances.
        if(conditionType != RunningTotalConditionType.ON_FORMULA)
        {

            // - Compare the ConditionType
            // - Compare the field and group instances
            return     (conditionType == compObj.conditionType)
                    && (field == compObj.field)
                    && (group == compObj.group);
        }
        else
        {
            if ( compObj.conditionType != RunningTotalConditionType.ON_FORMULA)
            {
                return false;
            }
            // Formula conditions compare by text and syntax, so two distinct formula objects with
            // the same text are equal.
            return (formula.getText().equals(compObj.formula.getText()))
                    && ( formula.getSyntax() == compObj.formula.getSyntax());
        }
    }
    
    public int hashCode()
    {
        // Seed 43 and multiplier 101. Each non-null part is folded in as result = 101 * result +
        // hash. With only a type this gives 101 * 43 + typeHash = 4343 + typeHash.
        final int prime = 101;
        int result = 43;
        result = prime * result + conditionType.hashCode();
        if (field != null)
        {
            result = prime * result + field.hashCode();
        }
        if(group != null)
        {
            result = prime * result + group.hashCode();
        }
        if (formula != null)
        {
            result = prime * result + formula.getText().hashCode();
        }
        return result;
    }

    /**
     * Observer method implementation. Does nothing.
     */
    public void onChange(Object source, ChangeEvent event, Object owner)
    {
        //Do nothing ...
    }

    /**
     * Saves the condition
     *
     * @param listener the stream to write to
     * @param serializer the formula serializer
     * @throws ReportException
     * @throws ArchiveException
     */
    void save(ITslvOutputRecordArchive listener, FormulaSerializer serializer)
    throws ReportException, ArchiveException
    {
        //First store the ConditionType
        listener.storeEnum(conditionType.getValue());

        // The type is written before its payload so readFields can choose the branch first. A
        // group condition stores only the group's level, which resolveGroup later turns back into
        // a group.
        switch (conditionType.getValue())
        {
            case RunningTotalConditionType.ON_FIELD_VALUE:
                serializer.writeFieldReference(field, listener);
                break;
            case RunningTotalConditionType.ON_GROUP_VALUE:
                listener.storeInt32(group.getLevel());
                break;
            case RunningTotalConditionType.ON_FORMULA_VALUE:
                serializer.writeFieldReference(formula, listener);
                break;
            case RunningTotalConditionType.NO_CONDITION_VALUE:
                //Nothing to write
                break;
            default:
                //Any other ConditionType cannot be saved.
                throw new ReportException(ReportDefinitionResources.getFactory(),
                                           "ErrorSavingRunningTotalCondition");
        }
    }

    /**
     * Creates a RunningTotalCondition and reads it from the stream
     *
     * @param listener reference to the ITslvInputRecordArchive
     * @param serializer reference to the FormulaSerializer
     * @param fields List of the fields
     * @param st The Running total on which we operate
     * @return A new running total condition.
     * @throws ArchiveException
     * @throws ReportException
     */
    static RunningTotalCondition read(ITslvInputRecordArchive listener,
            FormulaSerializer serializer, List fields, RunningTotalField st)
            throws ReportException, ArchiveException
    {
        // The reading constructor sets no reference and registers no observer before readFields
        // runs. Group conditions still need resolveGroup after this returns.
        RunningTotalCondition dclRunTot = new RunningTotalCondition();
        dclRunTot.readFields(listener, serializer, fields, st);
        return dclRunTot;
    }

    /**
     * Loads the running total condition data
     * @param listener    The report input stream
     * @param serializer The formula serializer
     * @param fields List of the fields
     * @param st The associated running total
     * @throws ArchiveException
     * @throws ReportException
     */
    void readFields(ITslvInputRecordArchive listener,
            FormulaSerializer serializer, List fields, RunningTotalField st)
            throws ReportException, ArchiveException
    {
        //First read the ConditionType
        conditionType = RunningTotalConditionType.fromValue(listener.loadEnum());

        // fromValue has already thrown for unknown numbers, so the default case below is reached
        // only by a type that has no branch here.
        switch (conditionType.getValue())
        {
            case RunningTotalConditionType.ON_FIELD_VALUE:
                serializer.readFieldReference(fields, listener, st);
                break;
            case RunningTotalConditionType.ON_GROUP_VALUE:
                //save off group field index; the group is resolved later
                //by resolveGroup
                groupIndex = listener.loadInt32();
                break;
            case RunningTotalConditionType.ON_FORMULA_VALUE:
                //Load Formula
                setFormula((FormulaUtil) serializer.readFieldDefinition(listener));
                break;
            case RunningTotalConditionType.NO_CONDITION_VALUE:
                //Don't read anything
                break;
            default:
                throw new ReportException(ReportDefinitionResources.getFactory(
                        ), "ErrorLoadingRunningTotalCondition");
        }
    }

    /**
     * Sets the group from the stored group index for a group condition.
     *
     * @param reportDefinition reference to the ReportDefinition
     */
    void resolveGroup( ReportDefinition reportDefinition)
    {
        // Must run after readFields, once the report's groups exist. Other condition types are
        // left untouched.
        switch (conditionType.getValue())
        {
            // The stored number is the group's level, one greater than its index for getGroupAt. A
            // stored 1 selects index 0, and a stored 3 selects index 2.
            case RunningTotalConditionType.ON_GROUP_VALUE:
                //Assign group from index
                setGroup(reportDefinition.getGroupAt(groupIndex-1));
                break;
            default:
                //No group to resolve
                break;
        }
    }
}
