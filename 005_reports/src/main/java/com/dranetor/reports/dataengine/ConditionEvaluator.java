/*
 * Keeps one running-total Summary per SummaryState entry, paired with the entries by list
 * position. The caller supplies the entries at construction and installs matching summaries
 * through setStates, then calls updateStates once per record. For each entry the reset condition
 * is tested and applied first, then the eval condition, so a record that both resets and evaluates
 * starts a fresh total that includes that record. getValue finds the current summary for a
 * running-total field.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.TwoStateFlag;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryState;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is to manage the state of running total fields that have "complex" reset
 * conditions and/or eval condition.
 */
final class ConditionEvaluator
{
    /**
     * Index i holds the current summary for entry i. The list starts empty and only setStates
     * fills it, so setStates must run before updateStates or getValue.
     */
    private ArrayList states=new ArrayList();
    // List<SummaryState>
    private List entries=new ArrayList();

    public ConditionEvaluator(List entries)
    {
        this.entries=entries;
    }

    public Value getValue(CellValue field)
    {
        return this.findState(field).getValue();
    }

    /**
     * Matches each entry's field to the given field by reference, not equals, and returns the
     * summary at the same index. If nothing matches it asserts and returns null.
     */
    private Summary findState(CellValue field)
    {
        int count=this.entries.size();
        for (int index=0;index<count;index++) {
            if ((RunningTotalField)((SummaryState)this.entries.get(index)).getField() == field) {
                return (Summary)this.states.get(index);
            }
        }
        CrystalAssert.assertTrue(false);
        return null;
    }

    public void updateStates(RecordCursor cursor) throws DataEngineException
    {
        int count=this.entries.size();
        for (int index=0;index<count;index++) {

            Summary oldState=(Summary)this.states.get(index);
            // reset and accumulate return the resulting summary, so newState follows that chain;
            // the list slot is replaced only when the result is a different object.
            Summary newState=oldState;

            SummaryState stateInfo=(SummaryState)this.entries.get(index);
            RunningTotalField total=(RunningTotalField)stateInfo.getField();
            CellValue summarizedField=stateInfo.getEndField();
            CellValue referenceField=stateInfo.getStartField();

            boolean doAppend=false;
            boolean doReset=false;
            try {
                doReset=this.shouldApply(total,cursor,TwoStateFlag.ZERO);
                doAppend=this.shouldApply(total,cursor,TwoStateFlag.ONE);
            } catch (FormatException e) {
                throw new DataEngineException(e);
            }

            if (doReset) {
                // we don't want to perform the accumulation on the old value,
                // so reset it before accumulating the new value.
                newState=oldState.reset();
            }

            if (doAppend) {
                try {
                    Value value=cursor.getCurrentValue(summarizedField);
                    // The reference value is read only when the entry has a start field; otherwise
                    // accumulate gets null.
                    Value referenceValue=null;
                    if (referenceField != null) {
                        referenceValue=cursor.getCurrentValue(referenceField);
                    }
                    newState=newState.accumulate(stateInfo,value,referenceValue);
                } catch (FormatException e) {
                    throw new DataEngineException(e);
                } catch (TotallerException e) {
                    throw new DataEngineException(e);
                }
            }
            if (newState!=oldState) {
                this.states.set(index,newState);
            }
        }
    }

    /**
     * Tests one condition against the cursor's current record: ZERO selects the reset condition
     * and ONE the eval condition. The condition's type code picks the test, and unknown codes give
     * false.
     */
    private boolean shouldApply(RunningTotalField total,RecordCursor cursor,TwoStateFlag applyFlag) throws FormatException
    {
        boolean apply=false;
        RunningTotalCondition condition=null;
        if (applyFlag == TwoStateFlag.ZERO) {
            condition=total.getResetCondition();
        } else if (applyFlag == TwoStateFlag.ONE) {
            condition=total.getEvalCondition();
        }
        switch (condition.getConditionType().getCode()) {
            // Type 0 never resets but evaluates on every record.
            case 0:
                apply=applyFlag == TwoStateFlag.ONE;
                break;
            case 1:
            {
                CellValue field=null;
                if (applyFlag == TwoStateFlag.ZERO) {
                    field=total.getResetCondition().getField();
                } else if (applyFlag == TwoStateFlag.ONE) {
                    field=total.getEvalCondition().getField();
                }
                Value oldValue=cursor.getPreviousValue(field);
                Value newValue=cursor.getCurrentValue(field);
                // Fires when the field's value changed since the previous record, counting a
                // change to or from null; two nulls do not fire. Example: previous "A", current
                // "B" fires; "A" then "A" does not.
                if ((oldValue==null && newValue!=null)
                        || (oldValue!=null && newValue!=null && !oldValue.equals(newValue))
                        || (oldValue!=null && newValue==null)) {
                    apply=true;
                }
                break;
            }
            case 2:
            {
                int field=-1;
                if (applyFlag == TwoStateFlag.ZERO) {
                    field=total.getResetCondition().getGroup().getGroupNumber();
                } else if (applyFlag == TwoStateFlag.ONE) {
                    field=total.getEvalCondition().getGroup().getGroupNumber();
                }
                CrystalAssert.assertTrue(field>=0);
                // Fires only on the last record of a group whose row index is at most the
                // condition's group number: with group number 2, row index 1 fires and row index 3
                // does not.
                if (cursor.isLastInGroup() && cursor.getRowIndex()<=field) {
                    apply=true;
                }
                break;
            }
            case 3:
            {
                Value value=null;
                // Formulas that need evaluation run against the cursor, with FormulaException
                // rethrown as FormatException, which updateStates wraps in DataEngineException;
                // other formulas are read as the cursor's current value.
                FormulaUtil formula=null;
                // resolve the appropriate formula
                if (applyFlag == TwoStateFlag.ZERO) {
                    formula=total.getResetCondition().getFormula();
                } else {
                    formula=total.getEvalCondition().getFormula();
                }

                // evaluate and compare the formula
                if (formula.needsEvaluation()) {
                    try {
                        value=formula.evaluate(cursor);
                    } catch (FormulaException e) {
                        throw new FormatException(e);
                    }
                } else {
                    value=cursor.getCurrentValue(formula);
                }
                // Only a result equal to BooleanValue.TRUE fires; null or FALSE leaves apply
                // false.
                if (value!=null && ((BooleanValue)value).equals(BooleanValue.TRUE)) {
                    apply=true;
                }
                break;
            }
            default:
                break;
        }
        return apply;
    }

    /**
     * Returns the live list, so changes made by the caller affect this evaluator.
     */
    public ArrayList getStates()
    {
        return states;
    }

    public void setStates(ArrayList newStates) throws TotallerException
    {
        // One summary per entry keeps the positional pairing intact.
        CrystalAssert.assertTrue(newStates.size()==this.entries.size());
        this.states.clear();
        int count=newStates.size();
        for (int index=0;index<count;index++) {
            Summary oldSummary=(Summary)newStates.get(index);
            // Each incoming summary passes through wrap, prepare and merge, and the merge result
            // is what gets stored.
            Summary newSummary=Summary.wrap(oldSummary,false);
            newSummary.prepare();
            newSummary=newSummary.merge(oldSummary);
            this.states.add(newSummary);
        }
    }
}
