/*
 * Records a named field and caches the field's display text and a value kind, set either by the
 * constructors or from an archive record layered over the field record. When loading, the text is
 * resolved only for non-deferred definitions, so isResolved tells callers whether getText holds a
 * value.
 */
package com.dranetor.reports.saveddata.model;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ValueKind;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.DefinitionResolver;
import com.dranetor.reports.reportdefinition.NamedField;

public class NamedFieldRecord extends FieldRecord {
    private ValueKind valueKind = null;
    private boolean resolved = false;
    private String text;
    private boolean enabled = true;

    private NamedFieldRecord() {
    }

    public NamedFieldRecord(NamedField field) {
        super(field, 0, 0);
        this.resolveText();
    }

    public NamedFieldRecord(NamedField field, int extent, int length, ValueKind valueKind) {
        super(field, extent, length);
        this.valueKind = valueKind;
        this.resolveText();
    }

    public boolean isResolved() {
        return this.resolved;
    }

    /**
     * True only while the record is enabled and the value kind is INTEGER; a null kind gives
     * false.
     */
    public boolean hasIntegerKind() {
        return this.enabled && this.valueKind == ValueKind.INTEGER;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Requires a non-null definition that is a NamedField; otherwise the cast or the call fails.
     */
    public void resolveText() {
        this.resolved = true;
        this.text = ((NamedField)this.getDefinition()).getDisplayText();
    }

    public String getText() {
        return this.text;
    }

    public static NamedFieldRecord load(ITslvInputRecordArchive archive, DefinitionResolver resolver) throws ReportException {
        NamedFieldRecord record = new NamedFieldRecord();
        record.readFields(archive, resolver);
        return record;
    }

    void readFields(ITslvInputRecordArchive archive, DefinitionResolver resolver) throws ReportException, ArchiveException {
        archive.loadRecord(8, 1793, 2);
        super.readFields(archive, resolver);
        NamedField field = (NamedField)this.definition;
        if(this.definition != null && !field.isDeferred()) {
            this.resolveText();
        }

        // A trailing byte, when present, gives the value kind. Otherwise the kind falls back to
        // the definition's kind, and it stays null when there is no definition.
        if(archive.getNBytesLeftInRecord() > 0) {
            this.valueKind = ValueKind.fromCode(archive.loadInt8u());
        } else if(this.definition != null) {
            this.valueKind = this.definition.getValueKind();
        }

        archive.skipRestOfRecord();
    }
}
