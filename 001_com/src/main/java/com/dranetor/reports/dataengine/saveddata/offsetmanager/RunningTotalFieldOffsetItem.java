/*
 * Records a running total's settings when the item is built, so that later definitions can be
 * compared with them. isChanged returns true if any recorded setting differs from the given
 * definition. If none differ, it checks in turn the data field, the start condition, the end
 * condition and the second field. Each one that involves a formula is checked for a dependency on
 * the field keys in oldContextDataFieldNames. The checks stop at the first change found.
 */
package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChangeDetector;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;

import java.util.Set;

public class RunningTotalFieldOffsetItem extends FieldItem
{
    /**
     * These fields are written only in the constructor and serve as the baseline that isChanged
     * compares against.
     */
    private IField _field = null;
    private SummaryOperation _operation = null;
    private IField _onCondition = null;
    private int _evalIndex = 0;
    private RunningTotalCondition _evaluateCondition = null;
    private RunningTotalCondition _resetCondition = null;
    private boolean _isPercentage = false;

    RunningTotalFieldOffsetItem(RunningTotalFieldDefinition rt)
    {
        super(rt);
        _field = rt.getDataField();
        _operation = rt.getOperation();
        // The conditions are rebuilt as new RunningTotalCondition objects from the definition's
        // conditions, and isChanged compares them through EqualsUtil.
        _evaluateCondition = new RunningTotalCondition(rt.getStartCondition());
        _resetCondition = new RunningTotalCondition(rt.getEndCondition());
        _onCondition = rt.getSecondField();
        _evalIndex = rt.getParameter();
        _isPercentage = rt.isPercentage();
    }

  public boolean isChanged(RunningTotalFieldDefinition rt,Set<FieldKey> oldContextDataFieldNames)
  {
        // Any differing setting ends the test here. For example, if the stored parameter is 1 and
        // rt.getParameter() returns 2, the result is true and no dependency checks run.
        boolean isChanged = !EqualsUtil.areEqual(_field, rt.getDataField())
            || _operation != rt.getOperation()
            || !EqualsUtil.areEqual(_evaluateCondition, rt.getStartCondition())
            || !EqualsUtil.areEqual(_resetCondition, rt.getEndCondition())
            || !EqualsUtil.areEqual(_onCondition, rt.getSecondField())
            || _evalIndex != rt.getParameter()
            || _isPercentage != rt.isPercentage();

        // check the dataField of the running total itself
        if(!isChanged)
        {
          FieldDefinition f = rt.getDataField();
          // Only a data field that is a formula can depend on context fields; plain fields were
          // already covered by the equality test.
          if((f!=null)&&(f instanceof IFormulaField))
          {
            isChanged = ContextStateChangeDetector.dependsOnChangedField((IFormulaField)f,oldContextDataFieldNames);
          }
        }

        //  check the evaluate condition dataField.
        if(!isChanged)
        {
          RunningTotalCondition c = rt.getStartCondition();
          // For an ON_FIELD_CHANGE condition, only a field that is a formula is checked for
          // dependencies.
          if(c.getConditionType()== RunningTotalCondition.ConditionType.ON_FIELD_CHANGE)
           {
             FieldDefinition f = c.getField();
             if((f!=null)&&(f instanceof IFormulaField))
             {
               isChanged = ContextStateChangeDetector.dependsOnChangedField((IFormulaField)f,oldContextDataFieldNames);
             }

           }
           // This returns early so a dependency found on the condition field is not overwritten by
           // the formula check below.
           if(isChanged)
             return isChanged;

          // formula condition
          if(c.getConditionType()== RunningTotalCondition.ConditionType.ON_FORMULA)
          {
            // For ON_FORMULA, the condition's formula is passed on directly, without the null or
            // type test used for fields.
            isChanged = ContextStateChangeDetector.dependsOnChangedField((IFormulaField)c.getFormula(),oldContextDataFieldNames);

          }
        }

        //  check the reset condition dataField and formula condition.
        if(!isChanged)
        {
          // The end condition goes through the same two steps as the start condition.
          RunningTotalCondition c = rt.getEndCondition();
          if(c.getConditionType()== RunningTotalCondition.ConditionType.ON_FIELD_CHANGE)
           {
             FieldDefinition f = c.getField();
             if((f!=null)&&(f instanceof IFormulaField))
             {
               isChanged = ContextStateChangeDetector.dependsOnChangedField((IFormulaField)f,oldContextDataFieldNames);
             }

           }
           if(isChanged)
             return isChanged;

          // formula condition
          if(c.getConditionType()== RunningTotalCondition.ConditionType.ON_FORMULA)
          {
            isChanged = ContextStateChangeDetector.dependsOnChangedField((IFormulaField)c.getFormula(),oldContextDataFieldNames);

          }

        }


        // now just the second field.
        if(!isChanged)
        {
          // The second field is checked last, and only when it is a formula.
          FieldDefinition f = rt.getSecondField();
          if((null != f)&&(f instanceof IFormulaField))
          {
            isChanged = ContextStateChangeDetector.dependsOnChangedField((IFormulaField)f,oldContextDataFieldNames);
          }
        }
        // The result is false only when every setting matched and no checked formula depends on a
        // changed field.
        return isChanged;
  }





}
