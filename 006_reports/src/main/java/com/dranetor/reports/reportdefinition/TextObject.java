/*
 * Running-total field built on SummaryField that also keeps a reset condition and an evaluation
 * condition, and attaches itself to each so it is registered with the current ones. Its names
 * carry a '#' prefix, in braced form and in reference names. Loading takes two steps: readFields
 * reads the record with both conditions, then onFieldsLoaded resolves the field references the
 * conditions use. relinkSummaries binds both conditions to the parent's field collection and
 * attaches to them again. Saving requires both conditions, and equality and hashing use only the
 * field name.
 */
package com.dranetor.reports.reportdefinition;

import java.util.List;
import java.util.Set;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class TextObject extends SummaryField
{
    private RunningTotalCondition resetCondition = null;
    private RunningTotalCondition evalCondition = null;
    static final char REFERENCE_PREFIX = '#';

    protected TextObject(FieldManagerBase parent)
    {
        super(parent);
    }

    TextObject(FieldManagerBase parent, FieldDefinition2 summarizedField, Comparator2 op, FieldDefinition2 filterField, int compareAgainst, String name, RunningTotalCondition resetCondition, RunningTotalCondition evalCondition)
    {
        super(parent, summarizedField, op, filterField, compareAgainst);
        this.setFieldName(name);
        this.setResetCondition(resetCondition);
        this.setEvalCondition(evalCondition);
    }

    public NamedValue getCategory()
    {
        return NamedValueFactory.of(this.fieldName);
    }

    public boolean isRunningTotal()
    {
        return true;
    }

    public RunningTotalCondition getResetCondition()
    {
        return this.resetCondition;
    }

    void setResetCondition(RunningTotalCondition resetCondition)
    {
        // The old condition is detached before the new one is attached, so this field stays
        // attached to at most the current condition; null clears it.
        if (this.resetCondition != null)
            this.resetCondition.detach(this);
        this.resetCondition = resetCondition;
        if (this.resetCondition != null)
            this.resetCondition.attach(this);
    }

    public RunningTotalCondition getEvalCondition()
    {
        return this.evalCondition;
    }

    void setEvalCondition(RunningTotalCondition evalCondition)
    {
        if (this.evalCondition != null)
            this.evalCondition.detach(this);
        this.evalCondition = evalCondition;
        if (this.evalCondition != null)
            this.evalCondition.attach(this);
    }

    public void handleEvent(Object source, ObjectKey key, Object info)
    {
        // The check is made before the base handler runs: when the summarized or secondary field
        // sends code 2, this field is removed from the parent's group-name fields after the base
        // class has handled the event.
        boolean removeGroupName = false;
        if ((source == this.summarizedField || source == this.secondaryField) && key.getCode() == 2)
            removeGroupName = true;
        super.handleEvent(source, key, info);
        if (removeGroupName)
        {
            Assertions.check(this.parent instanceof AttributeCodec);
            ((AttributeCodec)this.parent).removeGroupNameField(this);
        }
    }

    public String getBracedName()
    {
        // For a field named Total this gives {#Total}.
        return new StringBuffer().append("{").append('#').append(this.getFieldName()).append("}").toString();
    }

    String buildReferenceName()
    {
        String tmp = this.getFieldName();
        return new StringBuffer().append('#').append(tmp).toString();
    }

    public String getName()
    {
        return this.getFormulaName();
    }

    /**
     * Returns empty text when there is no summarized field or its display name is empty; otherwise
     * formula name F and localized term T give "F: T".
     */
    public String getSummaryText()
    {
        if (this.summarizedField == null)
            return "";
        String valueName = this.summarizedField.getDisplayName();
        if (valueName.equals(""))
            return "";
        String filterFieldName = "";
        if (this.secondaryField != null)
            filterFieldName = this.secondaryField.getDisplayName();
        String term = this.getLocalizedForm(valueName, filterFieldName);
        return new StringBuffer().append(this.getFormulaName()).append(": ").append(term).toString();
    }

    public String formatTitle()
    {
        return super.getTextAfterPrefix('#');
    }

    public boolean isResolved()
    {
        // The field counts as resolved when the base class says so or when either condition holds
        // data.
        if (super.isResolved())
            return true;
        if (this.resetCondition != null && this.resetCondition.hasData())
            return true;
        if (this.evalCondition != null && this.evalCondition.hasData())
            return true;
        return false;
    }

    public void collect(Set set, DependencyCollector req)
    {
        // Borders are included only while the base class collects, and the caller's setting is
        // restored before the conditions add their own dependencies.
        boolean oldSetting = req.includeBorders;
        req.includeBorders = true;
        super.collect(set, req);
        req.includeBorders = oldSetting;
        if (this.resetCondition != null)
            this.resetCondition.collectDependencies(set, req);
        if (this.evalCondition != null)
            this.evalCondition.collectDependencies(set, req);
    }

    void writeField(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        writer.startRecord(128, 1792, 4);
        super.writeField(writer);
        // Both conditions are required; if either is missing, saving fails with an error after the
        // record has been started and the base fields have been written.
        if (this.resetCondition == null || this.evalCondition == null)
            throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorSavingRunningTotalResetOrEvalCondition");
        this.resetCondition.writeBody(writer, (AttributeCodec)this.parent);
        this.evalCondition.writeBody(writer, (AttributeCodec)this.parent);
        // readFields reads one value at this position when bytes remain and discards it.
        writer.storeBoolean(false);
        writer.endRecord();
    }

    void writeType(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        super.writeType(writer);
        writer.storeString(this.fieldName);
        this.resetCondition.saveValues(writer);
        this.evalCondition.saveValues(writer);
    }

    static TextObject load(ITslvInputRecordArchive reader, FieldManagerBase parent, List fieldRefs) throws ReportException, ArchiveException
    {
        TextObject newDef = new TextObject(parent);
        newDef.readFields(reader, fieldRefs);
        return newDef;
    }

    void readFields(ITslvInputRecordArchive reader, List fieldRefs) throws ReportException, ArchiveException
    {
        reader.loadRecord(128, 1792, 101);
        super.readFrom(reader, fieldRefs, false);
        // The conditions are read in the order writeField stores them: reset first, then
        // evaluation.
        this.resetCondition = RunningTotalCondition.load(reader, (AttributeCodec)this.parent, fieldRefs, this);
        this.evalCondition = RunningTotalCondition.load(reader, (AttributeCodec)this.parent, fieldRefs, this);
        int sfListCount = 0;
        if (reader.getNBytesLeftInRecord() > 0)
            reader.readValue();
        reader.skipRestOfRecord();
    }

    void onFieldsLoaded(List fieldRefs) throws ReportException, ArchiveException
    {
        super.onFieldsLoaded(fieldRefs);
        // References from index 2 on belong to the reset and evaluation conditions.
        for (int i = 2; i < fieldRefs.size(); ++i)
        {
            ReportPartRef fieldRef = (ReportPartRef)fieldRefs.get(i);
            Assertions.check(fieldRef != null);
            Assertions.checkWithMessage(this == fieldRef.owner, "Failed Assert: this == fieldRef.parentFieldDef");
            FieldDefinition2 fieldDef = null;
            // An index of 65535 or more leaves fieldDef null, so the condition gets no field; a
            // lower index must name an existing field or loading fails.
            if (fieldRef.index < 65535)
            {
                fieldDef = ((AttributeCodec)this.parent).findField(fieldRef.state, fieldRef.index);
                if (fieldDef == null)
                    throw new ReportException(ReportDefinitionResources.getFactory(), "InvalidSummaryFieldDefIndex");
            }
            // Only the reference at index 2 can go to the reset condition, and only when that
            // condition resets on a change of field value; every other reference goes to the
            // evaluation condition.
            if (i == 2 && this.resetCondition.getCondition() == RunningTotalCondition.ConditionType.ON_FIELD_CHANGE_VALUE)
                this.resetCondition.setField(fieldDef);
            else
                this.evalCondition.setField(fieldDef);
        }
    }

    void relinkSummaries()
    {
        FieldCollection fields = this.parent.getFieldCollection();
        // Each condition is bound to the field collection before this field attaches to it again.
        this.resetCondition.bindAreaPair(fields);
        this.resetCondition.attach(this);
        this.evalCondition.bindAreaPair(fields);
        this.evalCondition.attach(this);
    }

    public boolean equals(Object object)
    {
        // Requires exactly the same class, so an instance of a subclass never equals a plain
        // TextObject; the field names then decide the result.
        if (object != null && this.getClass() == object.getClass())
        {
            TextObject that = (TextObject)object;
            return EqualsUtil.areEqual(this.fieldName, that.fieldName);
        }
        return false;
    }

    public int hashCode()
    {
        // Hashes only fieldName, so objects that are equal under equals share a hash code.
        return this.fieldName.hashCode();
    }
}
