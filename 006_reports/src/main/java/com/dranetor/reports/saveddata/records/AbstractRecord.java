/*
 * Base record for saved report data that points at one field definition and writes it to, or reads
 * it from, a tagged record archive. Setting the reference registers the record as a listener on
 * that field, and onNotify reacts to the field's events. Any notification marks the record dirty,
 * and event type 2 from the current reference also clears it. writeTo and readFrom produce and
 * consume the same field order, and readFrom accepts shorter records that lack the trailing
 * containment block.
 */
package com.dranetor.reports.saveddata.records;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.CommandKind;
import com.dranetor.reports.reportdefinition.ElementAccessor;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormulaContext2;

public abstract class AbstractRecord implements ReportSerializable {
    /**
     * Starts out null, and the no-argument constructor leaves it null; the readers fill it in
     * later.
     */
    protected FieldDefinition2 reference = null;

    private int kind = 0;

    private boolean dirty = false;

    AbstractRecord() {
    }

    AbstractRecord(FieldDefinition2 reference) {
        this.setReference(reference);
    }

    public int getKind() {
        return this.kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public FieldDefinition2 getReference() {
        return this.reference;
    }

    /**
     * Keeps listener registration in step with the reference. Passing the same object returns at
     * once, so the record never registers twice. The old field is unregistered before it is
     * replaced. Passing null unregisters and leaves the record with no field.
     */
    public void setReference(FieldDefinition2 reference) {
        if (this.reference == reference) {
            return;
        }

        if (this.reference != null) {
            this.reference.removeListener(this);
        }

        this.reference = reference;
        if (this.reference != null) {
            this.reference.addListener(this);
        }

    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void onNotify(Object source, ObjectKey key, Object argument) {
        // Only event type 2 from the field the record currently points at drops the reference.
        // Events from any other source are ignored apart from setting the dirty flag.
        if (key.getEventType() == 2 && source == this.reference) {
            this.setReference(null);
        }

        this.dirty = true;
    }

    /**
     * The context writes the field identity first, then the kind and a trailing block. With a null
     * reference the block is false, index 0 and the code of TYPE_0, so readFrom skips the lookup
     * for it.
     */
    protected void writeTo(ITslvOutputRecordArchive writer, FormulaContext2 context) throws ReportException {
        writer.startRecord(64, 1793, 4);
        context.writeField(this.reference, writer);
        writer.storeInt16u(this.kind);
        boolean contained = false;
        CommandKind commandKind = CommandKind.TYPE_0;
        int elementIndex = 0;
        // The element index and containment come from a fresh ElementAccessor over the same
        // context that readFrom uses to look the element up again.
        if (this.reference != null) {
            ElementAccessor accessor = new ElementAccessor(context);
            elementIndex = accessor.getIndexOf(this.reference);
            contained = accessor.containsItem(this.reference);
            commandKind = this.reference.getCommandKind();
        }

        writer.storeBoolean(contained);
        writer.storeInt16u(elementIndex);
        writer.storeInt8u(commandKind.getCode());
        writer.endRecord();
    }

    /**
     * The reference read from the context is set first. A record that ends before the trailing
     * block keeps that reference.
     */
    protected void readFrom(ITslvInputRecordArchive reader, FormulaContext2 context) throws ReportException {
        reader.loadRecord(64, 1793, 2);
        this.setReference(context.readFieldFrom(reader));
        this.kind = reader.loadInt16u();
        if (reader.getNBytesLeftInRecord() > 0) {
            boolean contained = reader.loadBoolean();
            int elementIndex = reader.loadInt16u();
            int kindCode = reader.loadInt8u();
            // When the block says the field was contained and the accessor finds an element at
            // that command kind and index, that element replaces the first reference. A null
            // lookup keeps the first one.
            if (contained) {
                ElementAccessor accessor = new ElementAccessor(context);
                FieldDefinition2 element = accessor.getElementAt(CommandKind.fromCode(kindCode), elementIndex);
                if (element != null) {
                    this.setReference(element);
                }
            }
        }

        // Skipping the rest lets newer, longer records load without leaving the reader in the
        // middle of a record.
        reader.skipRestOfRecord();
    }
}
