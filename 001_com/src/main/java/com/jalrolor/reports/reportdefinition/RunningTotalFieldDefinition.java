package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.List;
import java.util.Set;

/**
 * <p>This definition represents a Running Total Field in a report definition.</p>
 *
 * A running total has a reset condition and an evaluation condition.  Both conditions
 * are required when the field is saved.
 */
public class RunningTotalFieldDefinition extends SummaryFieldDefinitionBase
{
    /**
     * Both conditions may be null after construction or clearState(), but saveRecord() refuses to
     * write unless both are set.
     */
    private RunningTotalCondition resetCondition = null;
    private RunningTotalCondition evalCondition = null;

    /**
     * Prefix character for running total field names.
     */
    static final char PREFIX_CHAR                 = '#';
    /**
     * Re-entrancy guard for collectDependencies(); finding it already set means the dependency
     * walk came back to this field, which is a cycle.
     */
    private boolean resolving = false;

    protected RunningTotalFieldDefinition(FieldManagerBase fieldManagerBase)
    {
        super(fieldManagerBase);
    }

    /**
     * Creates a new running total field definition.
     * @param fm the field manager of this field.
     * @param field1 The first field to be operated on.
     * @param operationID The summary operation
     * @param field2 The second field to be operated on.
     * @param secondaryOperationID The ID for the secondary operation
     * @param name The name of this running total definition.
     * @param resetCond The reset condition
     * @param evalCond The evaluation condition
     */
    RunningTotalFieldDefinition(FieldManagerBase fm, FieldDefinition field1, SummaryOperation operationID,
        FieldDefinition field2, int secondaryOperationID, String name, RunningTotalCondition resetCond,
        RunningTotalCondition evalCond)
    {
        // The name is set before the conditions are hooked, so getFieldID() already reflects it by
        // the time a condition can notify this field.
        super(fm, field1, operationID, field2, secondaryOperationID);
        setName(name);
        setResetCondition(resetCond);
        setEvalCondition(evalCond);
    }

    @Override
    void clearState()
    {
        // Going through the setters, not assigning null directly, unhooks this field as a listener
        // and releases each old condition before the base state is cleared.
        setEvalCondition((RunningTotalCondition)null);
        setResetCondition((RunningTotalCondition) null);
        super.clearState();
    }

    @Override
    public FieldID getFieldID()
    {
        // A new ID object is built on every call; the ID depends only on the name, so renaming the
        // field changes its ID.
        return RunningTotalFieldID.of(name);
    }

    @Override
    public boolean isRunningTotalField()
    {
        return true;
    }

    /**
     * Gets the reset condition for this running total.
     * @return the reset condition
     */
    public RunningTotalCondition getResetCondition()
    {
        return resetCondition;
    }

    /**
     * Sets the reset condition for this running total, unhooking the previous
     * condition and hooking up the new one.
     */
    void setResetCondition(RunningTotalCondition cond)
    {
        // Unhook existing reset condition, if necessary.
        if (resetCondition != null)
        {
            // The old condition is unhooked and released before being replaced; setting the same
            // instance again would release it and then re-add a listener to it.
            resetCondition.removeDependent(this);
            resetCondition.clear();
        }

        resetCondition = cond;

        // Hook up the new resetCondition cond, if necessary.
        if (resetCondition != null)
        {
            resetCondition.addDependent(this);
        }
    }

    /**
     * Gets the evaluation condition for this running total.
     * @return the evaluation condition
     */
    public RunningTotalCondition getEvalCondition()
    {
        return evalCondition;
    }

    /**
     * Sets the evaluation condition for this running total, unhooking the previous
     * condition and hooking up the new one.
     */
    void setEvalCondition (RunningTotalCondition cond)
    {
        // Unhook existing eval condition, if necessary.
        if (evalCondition != null)
        {
            evalCondition.removeDependent(this);
            evalCondition.clear();
        }

        evalCondition = cond;

        // Hook up the new evalCondition cond, if necessary.
        if (evalCondition != null)
        {
            evalCondition.addDependent(this);
        }
    }

    /**
     * Handles property change notification messages.
     */
    @Override
    public void onDependeeChanged(Object iSubject, ChangeType iMsg, Object iValue)
    {
            //check our summarized field pointers
        boolean doNotify = false;
        // Identity comparison is used on purpose: only the exact summarized field instances this
        // definition holds count, not equal copies.
        if ((iSubject == field) || (iSubject == secondField))
        {
                //a change of type 2 on one of our two summarized fields needs the references
                // to be resolved again, so we set the flag
            if (iMsg.getCode() == 2)
            {
                doNotify = true;
            }
        }

        // The base class handles the change first, and re-resolution is queued only afterwards so
        // it sees the updated state.
        super.onDependeeChanged (iSubject, iMsg, iValue);

        if (doNotify)
        {
            // Queueing requires the default field manager; any other manager type fails the
            // assertion and then the cast.
            CrystalAssert.assertTrue(fieldManager instanceof FieldDefinitionArchiver);
            ((FieldDefinitionArchiver)fieldManager).queueReferenceResolution(this);
        }
    }

    /**
     * Returns the formula form of this field.
     *
     * @return A string containing the formula form.
     */
    @Override
    public String getFormulaForm()
    {
        // For a field named "Sum1" this gives "{#Sum1}".
        return "{" + PREFIX_CHAR + getName() + "}";
    }

    /**
     * Returns the prefixed name of this definition.
     * @see FieldDefinition#getPrefixedName()
     */
    @Override
    String getPrefixedName()
    {
        String name = getName();
        return PREFIX_CHAR + name;
    }

    /**
     *  Returns the display name of this field, which is its formatted name.
     */
    @Override
    public String getDisplayName()
    {
        return getFormattedName();
    }

    /**
     * Returns a description of this field definition, or an empty string if there is
     * no summarized field or it has no name.
     *
     * @return a formatted name for this field definition.
     */
    @Override
    public String getDescription()
    {
        if (field == null)
        {
            return "";
        }

        String name1 = this.field.getLongDescription();
        // A summarized field with an empty long name gives an empty description, even if a
        // secondary field exists.
        if (name1.equals(""))
        {
            return "";
        }

        // The secondary summarized field may be null.
        String name2 = "";
        if (this.secondField != null)
        {
            name2 = this.secondField.getLongDescription();
        }

        // Format it
        String summaryFld = getDescription(name1, name2);
        return this.getFormattedName() + ": " + summaryFld;
    }

    @Override
    public String getQuotedName()
    {
        return super.quoteName(PREFIX_CHAR);
    }

    /**
     * Checks whether this field or one of its conditions needs a refresh.
     *
     * @return <code>true</code> if the base field or either condition needs a refresh.
     */
    @Override
    public boolean needsRefresh ()
    {
        // Check the super field
        if (super.needsRefresh())
        {
            return true;
        }

        // Now scan the conditions
        if (resetCondition != null)
        {
            if (resetCondition.hasVolatileSource())
            {
                return true;
            }
        }
        if (evalCondition != null)
        {
            if (evalCondition.hasVolatileSource())
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void addToDependencySet(Set set, DependencyFieldSetOptions opts) throws DependencyCycleException
    {
        try
        {
            if (resolving)
            {
                throwDependencyCycle();
            }
            resolving = true;

            // The caller's includeSummarizedFields flag is forced to true only for the base-class
            // walk and restored in the finally block, so the conditions and the caller still see
            // the original option.
            boolean association = opts.includeSummarizedFields;
            try
            {
                opts.includeSummarizedFields = true;
                super.addToDependencySet(set, opts);
            }
            finally
            {
                opts.includeSummarizedFields = association;
            }

            // Null conditions are skipped here, so a partly built field can still report
            // dependencies.
            if (resetCondition != null)
            {
                resetCondition.addDependencies(set, opts);
            }
            if (evalCondition != null)
            {
                evalCondition.addDependencies(set, opts);
            }
        }
        finally
        {
            // Always cleared, even when a cycle exception is thrown, so later walks do not report
            // a false cycle.
            resolving = false;
        }
    }

    /**
     * Saves this field definition to an output record archive.
     *
     * @param recordArchive The record archive to save this field
     * definition in.
     *
     * @throws SaveLoadException if a logic error occurred.
     * @throws ArchiveException if an exception occurred while
     * writing data to the given record archive.
     */
    @Override
    void writeRecord (ITslvOutputRecordArchive recordArchive) throws SaveLoadException, ArchiveException
    {
        // Start a new record.
        recordArchive.startRecord(128, 1792, 4);

        // Save fields stored in the super class.
        super.writeRecord(recordArchive);

        // Write the reset condition
        if ((resetCondition == null )|| (evalCondition==null))
        {
            // Both conditions are required
            throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorSavingRunningTotalResetOrEvalCondition");
        }
        // The reset condition is written before the eval condition; readFields() reads them back
        // in that same order.
        resetCondition.writeRecord(recordArchive, (FieldDefinitionArchiver)fieldManager);
        evalCondition.writeRecord(recordArchive, (FieldDefinitionArchiver)fieldManager);
        // The loader reads this flag only if bytes remain, so records without it still load.
        recordArchive.storeBoolean(false);  //  trailing flag, always false

        // Finish the record.
        recordArchive.endRecord();
    }

    /**
     * Saves this field definition's reference fields to an
     * output object archive.
     *
     * @param outputArchive The object archive to save this field's
     * reference fields to.
     *
     * @exception SaveLoadException Thrown if a non-archive I/O
     * logic error occurred.
     * @exception ArchiveException if an exception occurred while
     * writing data to the given object archive.
     */
    @Override
    void saveType(IOutputArchive outputArchive)
        throws  SaveLoadException, ArchiveException
    {
        // Save reference fields in the base class.
        super.saveType(outputArchive);

        // Unlike saveRecord(), this assumes both conditions are non-null and throws a
        // NullPointerException otherwise.
        outputArchive.storeString(name);

        resetCondition.saveTo(outputArchive);
        evalCondition.saveTo(outputArchive);
    }

    /**
     * Loads a running total field definition from an
     * input record archive.
     *
     * @param recordArchive The record archive to load
     * the field definition from.
     *
     * @return The loaded running total field definition.
     *
     * @throws SaveLoadException if a logic error occurred.
     * @throws ArchiveException if an exception occurred while
     * reading data from the given record archive.
     */
    static RunningTotalFieldDefinition load(ITslvInputRecordArchive recordArchive, FieldManagerBase fm, List fieldDefRefList)
        throws SaveLoadException, ArchiveException
    {
        // The protected constructor leaves the conditions empty; readFields() fills them in.
        RunningTotalFieldDefinition fieldDef = new RunningTotalFieldDefinition(fm);

        // Read fields from the given record archive.
        fieldDef.readFields(recordArchive, fieldDefRefList);

        return fieldDef;
    }

    /**
     * Reads the fields of this running total field object from an input record archive.
     *
     * @param recordArchive The record archive to read this running
     * total field's fields from.
     *
     * @throws SaveLoadException Thrown if a logic error occurred.
     * @throws ArchiveException if an exception occurred while
     * reading data from the given record archive.
     */
    void readFields(ITslvInputRecordArchive recordArchive, List fieldDefRefList) throws SaveLoadException, ArchiveException
    {
        // The tag and type match those written in saveRecord(); the last argument differs from the
        // 4 written there.
        recordArchive.startRecord(128, 1792, 101);

        // Read super-class' fields.
        super.readRecord(recordArchive, fieldDefRefList, false);

        //load the reset condition now
        resetCondition = RunningTotalCondition.read(recordArchive, (FieldDefinitionArchiver)fieldManager, fieldDefRefList, this);

        //and the eval condition
        evalCondition = RunningTotalCondition.read(recordArchive, (FieldDefinitionArchiver)fieldManager, fieldDefRefList, this);

        // Read and discard the optional trailing flag
        if (recordArchive.getRemainingRecordLength() > 0)
        {
            // The flag's value is read only to move past it; it is not kept.
            recordArchive.loadBoolean();
        }

        // Close the record.
        recordArchive.endRecord();

    }

    /**
     * <p>Resolves this running total field definition's references
     * after it and all related fields are read from the object
     * archive.</p>
     *
     * References from the third one on belong to the running total conditions.
     *
     * @param ldRefList The list of field reference objects that
     * were loaded when the field definitions were read in.
     *
     * @exception SaveLoadException Thrown if a non-archive I/O
     * logic error occurred.
     * @exception ArchiveException if an exception occurred while
     * reading data from the given object archive.
     */
    @Override
    void addDependencyList(List ldRefList) throws SaveLoadException, ArchiveException
    {
        // Resolve reference fields from the base class.
        super.addDependencyList(ldRefList);

        // Resolve the running total conditions.
        for(int i = 2; i < ldRefList.size(); i++)
        {
            // The list is walked from index 2 onward, which assumes the base class takes indexes 0
            // and 1.
            FieldDefinitionReference ldRef = (FieldDefinitionReference)ldRefList.get(i);

            CrystalAssert.assertTrue (ldRef !=null);
            CrystalAssert.assertTrueWithMessage( this == ldRef.definition, "Failed Assert: this == fieldRef.definition");

            // Object field ID not defined.
            FieldDefinition fDef = null;

            // An ID of 65535 or more means no field; fDef stays null and the condition's field is
            // cleared.
            if (ldRef.index < 65535)
            {
                // Get referenced field definition from field def manager using fieldRef's field ID.
                fDef = ((FieldDefinitionArchiver)fieldManager).getFieldByType(ldRef.type, ldRef.index);
                if (fDef==null)
                {
                    throw new SaveLoadException(ReportDefinitionResources.getFactory(), "InvalidSummaryFieldDefIndex");
                }
            }
            // The first condition reference belongs to the reset condition if it is field based
            if(i == 2 && resetCondition.getConditionType() == RunningTotalCondition.ConditionType.ON_FIELD_CHANGE)
            {
                // Only index 2 can go to the reset condition, and only when that condition depends
                // on a field change; every other reference goes to the eval condition.
                resetCondition.setField(fDef);
            }
            else
            {
                evalCondition.setField(fDef);
            }
        }
    }

    /**
     * Both conditions must be loaded before this is called, otherwise it throws a
     * NullPointerException.
     */
    void bindConditions()
    {
        // Hook running total conditions' references to the field being read.
        IReportDefinition rd = fieldManager.getReportDefinition();
        resetCondition.resolveGroupPair(rd);
        // Loaded conditions are not attached through the setters, so the listener is added here;
        // calling this twice adds it twice.
        resetCondition.addDependent(this);

        evalCondition.resolveGroupPair(rd);
        evalCondition.addDependent(this);
    }
}
