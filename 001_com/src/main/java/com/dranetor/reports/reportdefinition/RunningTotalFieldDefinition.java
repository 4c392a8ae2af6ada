/*
 * Defines a running total field: a summary that accumulates across the whole report, bounded by a
 * start condition and an end condition. The condition setters keep dependency links in step, so
 * each condition knows this field depends on it and drops that link when it is replaced or the
 * field is deleted. collectInto walks the base summary's dependencies and then both conditions,
 * using a re-entry flag to detect cycles. For persistence, writeRecord and loadConditions use the
 * same field order; collectReferences then resolves the stored field references into each
 * condition, and relinkConditions registers this field as a dependent, which loading itself does
 * not do.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.List;
import java.util.Set;

public class RunningTotalFieldDefinition extends SummaryFieldDefinitionBase
{
    private RunningTotalCondition startCondition;
    private RunningTotalCondition endCondition;
    static final char prefix = '#';
    /**
     * Set only while collectInto is running on this object, so reaching the same field again
     * during that scan is reported as a cycle.
     */
    private boolean inDependencyScan;

    protected RunningTotalFieldDefinition(FieldManagerBase fieldManagerBase)
    {
        super(fieldManagerBase);
        startCondition = null;
        endCondition = null;
        inDependencyScan = false;
    }

    RunningTotalFieldDefinition(FieldManagerBase fieldManagerBase, FieldDefinition summarizedFieldDef, SummaryOperation summaryOperation, FieldDefinition onTriggerFieldDef, int secondaryFieldKind, String name, RunningTotalCondition startCondition, RunningTotalCondition endCondition)
    {
        super(fieldManagerBase, summarizedFieldDef, summaryOperation, onTriggerFieldDef, secondaryFieldKind);
        // The fields are cleared first, so the setters below have no previous condition to
        // unregister.
        this.startCondition = null;
        this.endCondition = null;
        inDependencyScan = false;
        setName(name);
        setStartCondition(startCondition);
        setEndCondition(endCondition);
    }

    @Override
    void markToBeDeleted()
    {
        // Both conditions are detached before the base deletion, so each drops this dependent and
        // clears its references.
        setEndCondition((RunningTotalCondition)null);
        setStartCondition(null);
        super.markToBeDeleted();
    }

    @Override
    public FieldID getFieldID()
    {
        return RunningTotalFieldID.fromName(name);
    }

    @Override
    public boolean isRunningTotalField()
    {
        return true;
    }

    @Override
    public boolean isAggregate()
    {
        return true;
    }

    /**
     * A running total accumulates across the whole report rather than within one group, so it
     * reports the report level, 0.
     */
    @Override
    public int getGroupLevel()
    {
        return 0;
    }

    public RunningTotalCondition getStartCondition()
    {
        return startCondition;
    }

    void setStartCondition(RunningTotalCondition startCondition)
    {
        // Passing the current condition again still clears its references before it is registered
        // once more; passing null only detaches.
        if(this.startCondition != null)
        {
            this.startCondition.removeDependent(this);
            this.startCondition.clearReferences();
        }
        this.startCondition = startCondition;
        if(this.startCondition != null)
            this.startCondition.addDependent(this);
    }

    public RunningTotalCondition getEndCondition()
    {
        return endCondition;
    }

    void setEndCondition(RunningTotalCondition endCondition)
    {
        if(this.endCondition != null)
        {
            this.endCondition.removeDependent(this);
            this.endCondition.clearReferences();
        }
        this.endCondition = endCondition;
        if(this.endCondition != null)
            this.endCondition.addDependent(this);
    }

    @Override
    public void dependeeChanged(Object dependee, ChangeType changeType, Object context)
    {
        boolean toBeDeleted = false;
        // The test runs before the base call, so it compares against dataField and secondField as
        // they were when the notice arrived.
        if((dependee == dataField || dependee == secondField) && changeType == ChangeType.toBeDeleted)
            toBeDeleted = true;
        super.dependeeChanged(dependee, changeType, context);
        if(!toBeDeleted)
            return;
        // Only after the base handling has run does the field remove itself from the manager, and
        // only when one of its summarized fields is being deleted.
        assert fieldManager instanceof FieldDefinitionArchiver;
        ((FieldDefinitionArchiver)fieldManager).removeRunningTotalField(this);
    }

    @Override
    public String getFormulaForm()
    {
        // For a field named Total this yields {#Total}.
        return new StringBuilder().append("{").append('#').append(getName()).append("}").toString();
    }

    @Override
    public String getQualifiedName()
    {
        return super.qualifiedName(prefix);
    }

    @Override
    String getReferenceName()
    {
        String fname = getName();
        // Adding a char to a String concatenates them, so Total becomes #Total.
        return '#' + fname;
    }

    @Override
    public String getBaseName()
    {
        return getFormulaIdentifier();
    }

    @Override
    public String getPrefixedFormula()
    {
        return super.stripLeadingChar('#');
    }

    @Override
    public String getDisplayName()
    {
        return getName();
    }

    @Override
    public boolean referencesConditionField()
    {
        // Besides the base check, a dynamic start or end condition also counts as a
        // condition-field reference.
        if(super.referencesConditionField())
            return true;
        if(startCondition != null && startCondition.isDynamic())
            return true;
        return endCondition != null && endCondition.isDynamic();
    }

    @Override
    public void collectInto(Set<FieldDefinition> fields, DependencyFieldSetOptions options)
        throws DependencyCycleException
    {
        try
        {
            // Reaching this field again while its own scan is still running means the dependency
            // graph loops back to it.
            if(inDependencyScan)
                throwCycle();
            inDependencyScan = true;
            boolean savedFlag = options.fromRunningTotal;
            try
            {
                // The flag is raised only for the base summary's dependencies and is restored even
                // if that call throws, so the conditions below are collected with the caller's
                // setting.
                options.fromRunningTotal = true;
                super.collectInto(fields, options);
            }
            finally
            {
                options.fromRunningTotal = savedFlag;
            }
            if(startCondition != null)
                startCondition.collectDependencies(fields, options);
            if(endCondition != null)
                endCondition.collectDependencies(fields, options);
        }
        finally
        {
            // Clearing the flag even on failure keeps a later, separate scan from being mistaken
            // for a cycle.
            inDependencyScan = false;
        }
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive tslvOutputRecArch)
        throws ArchiveException
    {
        tslvOutputRecArch.startRecord(8069, 3072, 4);
        super.writeRecord(tslvOutputRecArch);
        // Both conditions are used without a null check, so writing requires that both are set;
        // the order here matches loadConditions.
        startCondition.saveCondition(tslvOutputRecArch, (FieldDefinitionArchiver)fieldManager);
        endCondition.saveCondition(tslvOutputRecArch, (FieldDefinitionArchiver)fieldManager);
        // A fixed false is stored last; loadConditions reads that boolean only when bytes remain
        // and ignores its value.
        tslvOutputRecArch.storeBoolean(false);
        tslvOutputRecArch.endRecord();
    }

    @Override
    void saveTo(IOutputArchive outputArchive)
        throws ArchiveException
    {
        super.saveTo(outputArchive);
        outputArchive.storeString(name);
        startCondition.save(outputArchive);
        endCondition.save(outputArchive);
    }

    static RunningTotalFieldDefinition load(ITslvInputRecordArchive tslvInputRecArch, FieldManagerBase fieldManager, List fieldRefs)
        throws SaveLoadException, ArchiveException
    {
        // This constructor leaves both conditions null until loadConditions fills them in.
        RunningTotalFieldDefinition rtf = new RunningTotalFieldDefinition(fieldManager);
        rtf.loadConditions(tslvInputRecArch, fieldRefs);
        return rtf;
    }

    void loadConditions(ITslvInputRecordArchive tslvInputRecArch, List<FieldDefinitionReference> fieldRefs)
        throws SaveLoadException, ArchiveException
    {
        tslvInputRecArch.loadNextRecord(8069, 3072, 8001);
        super.loadBody(tslvInputRecArch, fieldRefs, false);
        // Conditions are assigned directly rather than through the setters, so this field is not
        // yet registered as their dependent; relinkConditions does that.
        startCondition = RunningTotalCondition.loadCondition(tslvInputRecArch, (FieldDefinitionArchiver)fieldManager, fieldRefs, this);
        endCondition = RunningTotalCondition.loadCondition(tslvInputRecArch, (FieldDefinitionArchiver)fieldManager, fieldRefs, this);
        // The trailing boolean is read only if present, so records with or without it both load.
        if(tslvInputRecArch.getNBytesLeftInRecord() > 0)
            tslvInputRecArch.loadBoolean();
        tslvInputRecArch.skipRestOfRecord();
    }

    @Override
    void collectReferences(List fieldRefs)
        throws SaveLoadException, ArchiveException
    {
        super.collectReferences(fieldRefs);
        // Entries from index 2 onward are condition fields; the earlier ones are left to the base
        // call.
        for(int i = 2; i < fieldRefs.size(); i++)
        {
            FieldDefinitionReference fieldRef = (FieldDefinitionReference)fieldRefs.get(i);
            assert fieldRef != null;
            assert this == fieldRef.parentFieldDef : "Failed Assert: this == fieldRef.parentFieldDef";
            FieldDefinition summarizedFieldDef = null;
            // An index of 65535 or more resolves to no field, and null is handed to the condition
            // as is.
            if(fieldRef.fieldIndex < 65535)
            {
                summarizedFieldDef = ((FieldDefinitionArchiver)fieldManager).getFieldByIndex(fieldRef.fieldKind, fieldRef.fieldIndex);
                if(summarizedFieldDef == null)
                    throw new SaveLoadException("JRC00001431", "", ReportDefinitionResources.getFactory(), "InvalidSummaryFieldDefIndex");
            }
            // With four references and a start condition of type ON_FIELD_CHANGE, index 2 goes to
            // the start condition and index 3 to the end condition; with any other start type,
            // both go to the end condition.
            if(i == 2 && startCondition.getConditionType() == RunningTotalCondition.ConditionType.ON_FIELD_CHANGE)
                startCondition.setField(summarizedFieldDef);
            else
                endCondition.setField(summarizedFieldDef);
        }

    }

    void relinkConditions()
    {
        IReportDefinition reportDef = fieldManager.getReportDefinition();
        // Each condition resolves its group against the current report definition and gets this
        // field added back as a dependent, the link that loadConditions does not set up.
        startCondition.resolveGroup(reportDef);
        startCondition.addDependent(this);
        endCondition.resolveGroup(reportDef);
        endCondition.addDependent(this);
    }

}
