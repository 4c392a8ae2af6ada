/*
 * Sortable record for a formula field. It keeps the formula text, the formula type and a value
 * type. reset clears the text and copies both types from the referenced FormulaField. On read, the
 * text depends on the formula's state, and the value type comes from a trailing byte when the
 * record has one, or else from the reference.
 */
package com.dranetor.reports.saveddata.records;

import com.dranetor.reports.common.FieldValueType;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.FormulaField;

public class FormulaRecord extends SortableRecord {
    private FieldValueType reportType = null;
    private boolean initialized = false;
    private String text;
    private FormulaInfo.FormulaType formulaType = null;
    /**
     * isIntegerType reports INTEGER only while this stays true, and the record itself never sets
     * it back after setAppliesToAll(false).
     */
    private boolean appliesToAll = true;

    public FormulaRecord() {
    }

    /**
     * reset runs here, so the field must be a non-null FormulaField.
     */
    public FormulaRecord(FormulaField field) {
        super(field, 0, 0);
        this.reset();
    }

    public FormulaRecord(FormulaField field, int subtype, int sortOrder, FieldValueType reportType) {
        super(field, subtype, sortOrder);
        this.reportType = reportType;
        this.reset();
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Example: reportType INTEGER with appliesToAll false gives false. Any type other than INTEGER
     * gives false whatever the flag holds.
     */
    public boolean isIntegerType() {
        return this.appliesToAll && this.reportType == FieldValueType.INTEGER;
    }

    public void setAppliesToAll(boolean appliesToAll) {
        this.appliesToAll = appliesToAll;
    }

    /**
     * Only this method sets initialized to true, so a record built by read() reports false unless
     * this runs, either directly or from readFrom's branch for a formula with no text.
     */
    public void reset() {
        this.initialized = true;
        this.text = "";
        this.reportType = ((FormulaField)this.getReference()).getFormulaValueType();
        this.formulaType = ((FormulaField)this.getReference()).getFormulaType();
    }

    public String getText() {
        return this.text;
    }

    public FormulaInfo.FormulaType getFormulaType() {
        return this.formulaType;
    }

    /**
     * The value type code is the last byte inside this record, after the nested parent record, so
     * reportType must be non-null when writing.
     */
    protected void writeTo(ITslvOutputRecordArchive writer, IFieldManager context) throws ReportException {
        writer.startRecord(8, 1793, 4);
        super.writeTo(writer, context);
        writer.storeInt8u(this.reportType.getCode());
        writer.endRecord();
    }

    public static FormulaRecord read(ITslvInputRecordArchive reader, IFieldManager context) throws ReportException {
        FormulaRecord record = new FormulaRecord();
        record.readFrom(reader, context);
        return record;
    }

    protected void readFrom(ITslvInputRecordArchive reader, IFieldManager context) throws ReportException {
        reader.loadRecord(8, 1793, 2);
        super.readFrom(reader, context);
        FormulaField formula = (FormulaField)this.reference;
        // Skipped formulas and pending ones leave text unchanged, which for a record from read()
        // is still null. A pending formula is only resolved here. Its text is not copied.
        if (this.reference != null && !formula.isSkipped()) {
            if (formula.isPending()) {
                formula.resolvePending();
            } else if (!formula.hasFormulaText()) {
                this.reset();
            } else {
                this.text = formula.getFormulaText();
            }
        }

        // Records without the trailing byte take the type from the reference's field value type.
        // If there is neither, reportType stays null.
        if (reader.getNBytesLeftInRecord() > 0) {
            this.reportType = FieldValueType.fromCode(reader.loadInt8u());
        } else if (this.reference != null) {
            this.reportType = (this.reference).getFieldValueType();
        }

        reader.skipRestOfRecord();
    }
}
