/*
 * Holds a numeric constant as a report field, together with an enabled flag. The value is
 * converted through a scaled double when built, written and read. Its name is the value rendered
 * as formula text in the default syntax.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.formula.FormulaSyntax;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;

class NumberValueHolder extends ReportFieldBase
{
    /**
     * Defaults to NumberValue.zero, and is enabled by default.
     */
    private NumberValue value;
    private boolean enabled;
    
    public NumberValueHolder() {
        super();
        this.value = NumberValue.zero;
        this.enabled = true;
    }
    
    public Value getFormulaValue() {
        return this.value;
    }
    
    public NumberValueHolder(final double n, final boolean enabled) {
        super();
        this.value = NumberValue.fromScaledDouble(n);
        this.enabled = enabled;
    }
    
    /**
     * Always reports itself as an empty item.
     */
    @Override
    boolean isEmptyItem() {
        return true;
    }
    
    /**
     * The base fields come first, then the flag, then the scaled value, which matches the order
     * readBody expects.
     */
    @Override
    protected void write(final ITslvOutputRecordArchive reportEventListener) throws ReportException, ReadException {
        reportEventListener.startRecord(346, 1792, 4);
        super.write(reportEventListener);
        reportEventListener.storeBoolean(this.enabled);
        reportEventListener.storeDouble(this.value.toScaledDouble());
        reportEventListener.endRecord();
    }
    
    /**
     * Skips the base item data, then reads the flag and the value in the order write stored them,
     * and discards any trailing bytes.
     */
    @Override
    protected void readBody(final ITslvInputRecordArchive reportInputStream) throws ReportException {
        this.skipItem(reportInputStream);
        this.enabled = reportInputStream.loadBoolean();
        this.value = NumberValue.fromScaledDouble(reportInputStream.loadDouble());
        reportInputStream.skipRestOfRecord();
    }
    
    /**
     * Marked final, so every subclass is named by its numeric value as formula text.
     */
    @Override
    public final String getName() {
        return ValueFormatter.toFormulaText(ValueType.NUMBER, this.value, FormulaSyntax.DEFAULT);
    }
}
