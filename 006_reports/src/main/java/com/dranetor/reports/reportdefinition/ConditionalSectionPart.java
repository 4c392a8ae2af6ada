/*
 * Pairs a source field with a FormatMapRecord condition on top of FieldFormula, and reads and
 * writes the pair to a record archive. writeChart emits a record holding the source field, then
 * the superclass content, then the condition, then an empty closing record. readChart consumes the
 * same pieces in the same order, so the two methods must change together. When the source field
 * reports its removal through handleEvent, the reference is cleared.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;

public class ConditionalSectionPart extends FieldFormula implements com.dranetor.reports.common.ReportSerializable
{
    ConditionalSectionPart(ReportDocument2 var1)
    {
        super(var1);
    }

    public static ConditionalSectionPart read(com.dranetor.reports.common.archive.ITslvInputRecordArchive var0, ReportDocument2 var1) throws com.dranetor.reports.common.archive.ArchiveException, com.dranetor.reports.common.ReportException
    {
        ConditionalSectionPart var2 = new ConditionalSectionPart(var1);
        var2.readChart(var0, var1);
        return var2;
    }

    void readChart(com.dranetor.reports.common.archive.ITslvInputRecordArchive var1, ReportDocument2 var2) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        this.setSourceObject(((AttributeCodec)var2.getDefinitionRoot()).readFieldFrom(var1));
        // Skips whatever else the source-field record holds, so the superclass read starts at the
        // next record.
        var1.skipRestOfRecord();
        super.readChart(var1, var2);
        this.setCondition(FormatMapRecord.read(var1, var2));
        var1.loadRecord(282, 1792, 183);
        var1.skipRestOfRecord();
    }

    void writeChart(com.dranetor.reports.common.archive.ITslvOutputRecordArchive var1, ReportDocument2 var2) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
    {
        var1.startRecord(281, 1792, 4);
        ((AttributeCodec)var2.getDefinitionRoot()).writeFieldTo(this.sourceObject, var1);
        var1.endRecord();
        super.writeChart(var1, var2);
        this.condition.writeFields(var1, var2);
        var1.startRecord(282, 1792, 4);
        var1.endRecord();
    }

    private void setCondition(FormatMapRecord var1)
    {
        this.condition = var1;
    }

    private void setSourceObject(FieldDefinition2 var1)
    {
        // replaceField receives the old field, the new one and this object, so the swap goes
        // through FieldDefinition2 rather than being a plain assignment.
        this.sourceObject = FieldDefinition2.replaceField(this.sourceObject, var1, this);
    }

    public void handleEvent(Object var1, com.dranetor.reports.common.ObjectKey var2, Object var3)
    {
        if (var1 == this.sourceObject && var2 == ObjectKey.REMOVED)
        {
            this.setSourceObject(null);
        }

    }

    FieldDefinition2 sourceObject;
    FormatMapRecord condition;
}
