/*
 * Sortable record for a custom function, built with subtype and sort order 0. On read it copies
 * the function's text and result type from the referenced function, so both reflect the loaded
 * definition rather than stored values.
 */
package com.dranetor.reports.saveddata.records;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.CustomFunction;
import com.dranetor.reports.reportdefinition.FormulaContext2;

class FormulaFieldRecord extends SortableRecord {
    private String text = "";
    private FormulaInfo.ResultType valueType = FormulaInfo.ResultType.DEFAULT;

    private FormulaFieldRecord() {
    }

    FormulaFieldRecord(CustomFunction function) {
        super(function, 0, 0);
    }

    public String getText() {
        return this.text;
    }

    public FormulaInfo.ResultType getValueType() {
        return this.valueType;
    }

    /**
     * Its own record wraps the whole parent record, so readFrom must open the same outer record
     * before it calls the parent's reader.
     */
    protected void writeTo(ITslvOutputRecordArchive writer, FormulaContext2 context) throws ReportException {
        writer.startRecord(116, 1793, 4);
        super.writeTo(writer, context);
        writer.endRecord();
    }

    /**
     * The private constructor leaves the reference null, so the only field binding comes from
     * readFrom.
     */
    public static FormulaFieldRecord read(ITslvInputRecordArchive reader, FormulaContext2 context) throws ReportException {
        FormulaFieldRecord record = new FormulaFieldRecord();
        record.readFrom(reader, context);
        return record;
    }

    protected void readFrom(ITslvInputRecordArchive reader, FormulaContext2 context) throws ReportException {
        reader.loadRecord(116, 1793, 2);
        super.readFrom(reader, context);
        // With no resolved reference, text stays "" and valueType stays DEFAULT. Otherwise the
        // reference must be a CustomFunction for these casts to succeed.
        if (this.getReference() != null) {
            this.text = ((CustomFunction)this.getReference()).getFunctionText();
            this.valueType = ((CustomFunction)this.getReference()).getResultType();
        }

        reader.skipRestOfRecord();
    }
}
