package com.dranetor.reports.dataengine.saveddata.rdpstate;

/**
 * The running counts RDPProcessingState keeps while it lays out the print-time record: the number
 * of fields placed, the record length so far, the number of formulas placed and how many of those
 * are deferred (evaluated on demand). reset() starts a new layout.
 */
final class RecordOffsetTracker
{
    private int fieldCount = 0;
    private int recordLength = 0;
    private int formulaCount = 0;
    private int deferredFormulaCount = 0;

    void reset()
    {
        this.fieldCount = 0;
        this.recordLength = 0;
        this.formulaCount = 0;
        this.deferredFormulaCount = 0;
    }

    int getFieldCount()
    {
        return this.fieldCount;
    }

    void setFieldCount(int fieldCount)
    {
        this.fieldCount = fieldCount;
    }

    int getRecordLength()
    {
        return this.recordLength;
    }

    void setRecordLength(int recordLength)
    {
        this.recordLength = recordLength;
    }

    int getFormulaCount()
    {
        return this.formulaCount;
    }

    void setFormulaCount(int formulaCount)
    {
        this.formulaCount = formulaCount;
    }

    void setDeferredFormulaCount(int deferredFormulaCount)
    {
        this.deferredFormulaCount = deferredFormulaCount;
    }
}
