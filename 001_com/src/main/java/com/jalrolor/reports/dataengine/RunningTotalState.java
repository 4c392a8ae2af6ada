/*
 * Keeps running totals for a list of SummaryInfo objects, with one Summary per info at the same
 * index. The constructor leaves the summary list empty, so setSummaries must fill it before update
 * or getValue. update runs once per record with a DataContext: for each running total it checks
 * the reset and evaluate conditions, resets and then accumulates the summarized field and any
 * secondary field, and stores the resulting summary. getValue finds a total's summary by matching
 * the running total field definition against the infos.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.RunningTotalCondition;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.RunningTotalOperationCondition;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.Summary;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;

import java.util.ArrayList;
import java.util.List;

final class RunningTotalState
{
    /**
     * Parallel to summaryInfos: entry i is the current summary for info i.
     */
    private ArrayList summaries;
    /**
     * The caller's list is kept by reference.
     */
    private List summaryInfos;
    
    public RunningTotalState(final List summaryInfos) {
        super();
        this.summaries = new ArrayList();
        this.summaryInfos = new ArrayList();
        this.summaryInfos = summaryInfos;
    }
    
    public CrystalValue getValue(final FieldDefinition fieldDefinition) {
        return this.findSummary(fieldDefinition).getValue();
    }
    
    /**
     * Matches by identity of each info's field base with the given definition and returns the
     * summary at the same index. If nothing matches, it asserts and returns null.
     */
    private Summary findSummary(final FieldDefinition fieldDefinition) {
        for (int size = this.summaryInfos.size(), i = 0; i < size; ++i) {
            if ((RunningTotalFieldDefinition)((SummaryInfo)this.summaryInfos.get(i)).getFieldBase() == fieldDefinition) {
                return (Summary)this.summaries.get(i);
            }
        }
        CrystalAssert.check(false);
        return null;
    }
    
    /**
     * Reset is applied before accumulation, so a record that meets both conditions is counted in
     * the new total rather than in the old one.
     */
    public void update(final DataContext dataContext) throws DataEngineException {
        for (int size = this.summaryInfos.size(), i = 0; i < size; ++i) {
            Summary summary = (Summary)this.summaries.get(i);
            final SummaryInfo summaryInfo = (SummaryInfo)this.summaryInfos.get(i);
            final RunningTotalFieldDefinition runningTotalFieldDefinition = (RunningTotalFieldDefinition)summaryInfo.getFieldBase();
            final FieldDefinition summarizedField = summaryInfo.getField();
            final FieldDefinition secondField = summaryInfo.getSecondaryField();
            boolean doReset = false;
            boolean doEvaluate = false;
            try {
                // Both conditions are decided before either is applied; fetch failures are
                // rethrown wrapped in DataEngineException.
                doReset = this.isConditionMet(runningTotalFieldDefinition, dataContext, RunningTotalOperationCondition.ZERO_CONDITION);
                doEvaluate = this.isConditionMet(runningTotalFieldDefinition, dataContext, RunningTotalOperationCondition.ONE_CONDITION);
            }
            catch (FieldFetchException ex) {
                throw new DataEngineException(ex);
            }
            // reset and accumulate return a summary that may or may not be the same object, so the
            // list slot is replaced only when it changed.
            Summary updated = summary;
            if (doReset) {
                updated = summary.reset();
            }
            if (doEvaluate) {
                try {
                    final CrystalValue fieldValue = dataContext.getFieldValue(summarizedField);
                    CrystalValue fieldValue2 = null;
                    // The secondary value is fetched only when the info has a secondary field;
                    // otherwise null is passed to accumulate.
                    if (secondField != null) {
                        fieldValue2 = dataContext.getFieldValue(secondField);
                    }
                    updated = updated.accumulate(summaryInfo, fieldValue, fieldValue2);
                }
                catch (FieldFetchException ex2) {
                    throw new DataEngineException(ex2);
                }
                catch (TotallerException ex3) {
                    throw new DataEngineException(ex3);
                }
            }
            if (updated != summary) {
                this.summaries.set(i, updated);
            }
        }
    }
    
    /**
     * Reads the reset condition for ZERO_CONDITION and the evaluate condition for ONE_CONDITION,
     * then decides by the condition type's value. Type 3 tests a formula, 2 tests a group change,
     * 1 tests a change in a field's value and 0 is fixed. Any other value leaves met false.
     */
    private boolean isConditionMet(final RunningTotalFieldDefinition runningTotalFieldDefinition, final DataContext dataContext, final RunningTotalOperationCondition runningTotalOperationCondition) throws FieldFetchException {
        boolean met = false;
        RunningTotalCondition runningTotalCondition = null;
        if (runningTotalOperationCondition == RunningTotalOperationCondition.ZERO_CONDITION) {
            runningTotalCondition = runningTotalFieldDefinition.getResetCondition();
        }
        else if (runningTotalOperationCondition == RunningTotalOperationCondition.ONE_CONDITION) {
            runningTotalCondition = runningTotalFieldDefinition.getEvalCondition();
        }
        switch (runningTotalCondition.getConditionType().getValue()) {
            case 3: {
                FormulaFieldDefinition formulaFieldDefinition = null;
                if (runningTotalOperationCondition == RunningTotalOperationCondition.ZERO_CONDITION) {
                    formulaFieldDefinition = runningTotalFieldDefinition.getResetCondition().getFormula();
                }
                else {
                    formulaFieldDefinition = runningTotalFieldDefinition.getEvalCondition().getFormula();
                }
                CrystalValue fieldValue;
                // A formula evaluated in the group is run directly against the context, and its
                // formula errors become FieldFetchException. Any other formula is fetched as a
                // field value.
                if (formulaFieldDefinition.isEvaluatedInGroup()) {
                    try {
                        fieldValue = formulaFieldDefinition.evaluate(dataContext);
                    }
                    catch (FormulaException ex) {
                        throw new FieldFetchException(ex);
                    }
                }
                else {
                    fieldValue = dataContext.getFieldValue(formulaFieldDefinition);
                }
                // Met only when the value equals BooleanValue.TRUE; a null value counts as not
                // met, and a non-null value must be a BooleanValue for the cast.
                if (fieldValue != null && ((BooleanValue)fieldValue).equals(BooleanValue.TRUE)) {
                    met = true;
                    break;
                }
                break;
            }
            case 2: {
                int groupIndex = -1;
                if (runningTotalOperationCondition == RunningTotalOperationCondition.ZERO_CONDITION) {
                    groupIndex = runningTotalFieldDefinition.getResetCondition().getGroupIndex();
                }
                else if (runningTotalOperationCondition == RunningTotalOperationCondition.ONE_CONDITION) {
                    groupIndex = runningTotalFieldDefinition.getEvalCondition().getGroupIndex();
                }
                // A group condition must carry a non-negative group index.
                CrystalAssert.check(groupIndex >= 0);
                // Met only on a group change whose record level is at or above the configured
                // group index.
                if (dataContext.isNewGroup() && dataContext.getRecordIndex() <= groupIndex) {
                    met = true;
                    break;
                }
                break;
            }
            case 1: {
                FieldDefinition field = null;
                if (runningTotalOperationCondition == RunningTotalOperationCondition.ZERO_CONDITION) {
                    field = runningTotalFieldDefinition.getResetCondition().getField();
                }
                else if (runningTotalOperationCondition == RunningTotalOperationCondition.ONE_CONDITION) {
                    field = runningTotalFieldDefinition.getEvalCondition().getField();
                }
                // Met when the fetched value differs from the context's current value, including a
                // change from or to null. For example, A then B is met, while A then A or null
                // then null is not.
                final CrystalValue previousFieldValue = dataContext.getCurrentValue(field);
                final CrystalValue fieldValue2 = dataContext.getFieldValue(field);
                if ((previousFieldValue == null && fieldValue2 != null) || (previousFieldValue != null && fieldValue2 != null && !previousFieldValue.equals(fieldValue2)) || (previousFieldValue != null && fieldValue2 == null)) {
                    met = true;
                    break;
                }
                break;
            }
            case 0: {
                // Type 0 always triggers evaluation and never triggers a reset.
                met = (runningTotalOperationCondition == RunningTotalOperationCondition.ONE_CONDITION);
                break;
            }
        }
        return met;
    }
    
    /**
     * Returns the live list, so changes by the caller affect this state.
     */
    public ArrayList getSummaries() {
        return this.summaries;
    }
    
    /**
     * Each summary is copied by merging it into a cleared fresh instance, so later updates leave
     * the caller's summaries untouched. The list size must match the infos.
     */
    public void setSummaries(final ArrayList list) throws TotallerException {
        CrystalAssert.check(list.size() == this.summaryInfos.size());
        this.summaries.clear();
        for (int size = list.size(), i = 0; i < size; ++i) {
            final Summary summary = (Summary)list.get(i);
            final Summary created = Summary.wrap(summary, false);
            created.reset();
            final Summary combined = created.merge(summary);
            this.summaries.add(combined);
        }
    }
}
