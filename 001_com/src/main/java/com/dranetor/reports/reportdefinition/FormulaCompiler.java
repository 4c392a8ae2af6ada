/*
 * Compiles one report formula through the formula service, then inspects the functions and operand
 * fields recorded in the compile data to decide when the formula may be evaluated and which
 * dependency flags to raise. It clears the flags, picks a starting evaluation type from the
 * formula type id, scans each called function, and may drop grouping-level operands. It then walks
 * the transitive dependencies of the operands, checks shared variables, alert formulas and impure
 * functions, and marks the field as evaluated while reading or while printing records. A rule
 * violation invalidates the compile data before the FormulaException is rethrown, and the timer
 * event is closed on every path.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.performancemonitoring.EventTimer;
import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.formulas.ExternalFunction;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinitionBase;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.math.RndFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.alerts.AlertsFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.documentproperty.GroupingLevelFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.evaluationtime.EvaluationTimeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.CurrentFieldValueFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DefaultAttributeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.GridRowColumnValueFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.CountHierarchicalChildrenFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.HierarchyLevelFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.IsNullFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.NextFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.NextValueFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.PreviousFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.printstate.PreviousValueFunctionFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only static methods and no state, so calls from different formulas do not share anything
 * through this class.
 */
public class FormulaCompiler
{
  /**
   * All results are written into formulaField and formulaCompileData rather than returned. The
   * timer and compile data are dereferenced without checks, so they must not be null.
   */
  public static void compileFormula(ReportFieldFormulaDefinition formulaField, FormulaContext formulaContext, FormulaService formulaService, EventTimer<ProcessingTimerEvent> eventTimer, FormulaCompileData formulaCompileData)
    throws FormulaException
  {
    // Starting the event before the outer try lets the finally block end it whatever happens,
    // including a failure inside formulaService.compile.
    eventTimer.startEvent(ProcessingTimerEvent.FORMULA_COMPILATION);
    try
    {
      // Every later step only ever sets these flags to true, so they are cleared first; otherwise
      // a compile data object reused from an earlier compile could keep stale true values.
      formulaCompileData.setReferencesRecords(false);
      formulaCompileData.setDependsOnGroupValues(false);
      formulaCompileData.setDependsOnSummaryFields(false);
      formulaCompileData.setDependsOnParameterFields(false);
      formulaCompileData.setDependsOnRunningTotals(false);
      formulaCompileData.setDependsOnPrintTimeSpecialFields(false);
      formulaCompileData.setDependsOnConstantSpecialFields(false);
      formulaCompileData.setDependsOnSelectionSpecialFields(false);
      formulaCompileData.setDependsOnPageNumber(false);
      formulaCompileData.setDependsOnTotalPageCount(false);
      formulaCompileData.setUsesAdjacentRecordFunctions(false);
      formulaCompileData.setUsesExternalFunctions(false);
      formulaCompileData.setUsesImpureFunctions(false);
      formulaCompileData.setUsesRandomFunctions(false);
      formulaCompileData.setUsesDefaultAttribute(false);
      formulaCompileData.setUsesCurrentFieldValue(false);
      formulaCompileData.setUsesGridRowColumnValue(false);
      formulaCompileData.setUsesAlertFunctions(false);
      formulaCompileData.setDependsOnOtherSpecialField(false);
      formulaCompileData.setUsesGroupingLevel(false);

      // Initial evaluation time implied by the kind of formula.
      EvaluationType print_dpom_dtc_evaluationType = null;
      // Ids not listed leave the type null, meaning the formula kind forces no evaluation time;
      // for example id 2 starts at PRINT_TIME, id 11 at CONSTANT and id 23 at RECURRING.
      switch (formulaField.getFormulaType().getId())
      {
      case 1:
      case 23:
        print_dpom_dtc_evaluationType = EvaluationType.RECURRING;
        break;
      case 2:
        print_dpom_dtc_evaluationType = EvaluationType.PRINT_TIME;
        break;
      case 6:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 24:
        print_dpom_dtc_evaluationType = EvaluationType.PRINT_TIME;
        break;
      case 7:
        print_dpom_dtc_evaluationType = EvaluationType.RECURRING;
        break;
      case 9:
        print_dpom_dtc_evaluationType = EvaluationType.RECURRING;
        break;
      case 10:
        print_dpom_dtc_evaluationType = EvaluationType.RECURRING;
        break;
      case 11:
        print_dpom_dtc_evaluationType = EvaluationType.CONSTANT;
        break;
      case 15:
      case 16:
        print_dpom_dtc_evaluationType = EvaluationType.CONSTANT;
        break;
      case 25:
        print_dpom_dtc_evaluationType = EvaluationType.CONSTANT;
        break;
      default:
        break;
      }

      // This call sits outside the inner try, so a FormulaException thrown here propagates without
      // invalidating the compile data; the function and operand lists are read only after it
      // returns.
      formulaService.compile(formulaField, formulaContext);
      try
      {
        // Only the first impure function found is kept, to name it in the error raised further
        // down; later impure functions do not replace it.
        FormulaFunctionDefinition print_dpom_dtc_impureFunction = null;
        for (FormulaFunctionDefinition print_dpom_dtc_function : formulaCompileData.getFunctions())
        {
          if ((print_dpom_dtc_impureFunction == null) &&
            (FormulaFunctionDefinitionBase.isImpure(print_dpom_dtc_function)))
          {
            print_dpom_dtc_impureFunction = print_dpom_dtc_function;
          }
          // Functions are matched by identity against shared instances from the factories. For
          // each evaluation-time function, formulaField.evaluate receives the current type, the
          // type that function needs and the function itself, and its return becomes the new
          // current type.
          if (print_dpom_dtc_function == EvaluationTimeFunctionFactory.beforeReadingRecords)
          {
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.CONSTANT, print_dpom_dtc_function); }
          else if (print_dpom_dtc_function == EvaluationTimeFunctionFactory.whileReadingRecords)
          {
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.RECURRING, print_dpom_dtc_function); }
          else if (print_dpom_dtc_function == EvaluationTimeFunctionFactory.whilePrintingRecords)
          {
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.PRINT_TIME, print_dpom_dtc_function); }
          else if (print_dpom_dtc_function == HierarchyLevelFunctionFactory.hierarchyLevelFunction)
          {
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.PRINT_TIME, print_dpom_dtc_function); }
          else if (print_dpom_dtc_function == CountHierarchicalChildrenFunctionFactory.function)
          {
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.PRINT_TIME, print_dpom_dtc_function); }
          else if (print_dpom_dtc_function == GroupingLevelFunctionFactory.groupingLevelFunction)
          {
            // Grouping level only raises a flag and leaves the evaluation time unchanged.
            formulaCompileData.setUsesGroupingLevel(true);
          }
          else if (print_dpom_dtc_function == IsNullFunctionFactory.previousIsNullFunction)
          {
            // Each of the six previous and next style functions raises the adjacent-record flag
            // and also asks for PRINT_TIME.
            formulaCompileData.setUsesAdjacentRecordFunctions(true);
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.PRINT_TIME, print_dpom_dtc_function);
          }
          else if (print_dpom_dtc_function == IsNullFunctionFactory.nextIsNullFunction)
          {
            formulaCompileData.setUsesAdjacentRecordFunctions(true);
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.PRINT_TIME, print_dpom_dtc_function);
          }
          else if (print_dpom_dtc_function == PreviousFunctionFactory.previousFunction)
          {
            formulaCompileData.setUsesAdjacentRecordFunctions(true);
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.PRINT_TIME, print_dpom_dtc_function);
          }
          else if (print_dpom_dtc_function == PreviousValueFunctionFactory.previousValueFunction)
          {
            formulaCompileData.setUsesAdjacentRecordFunctions(true);
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.PRINT_TIME, print_dpom_dtc_function);
          }
          else if (print_dpom_dtc_function == NextFunctionFactory.nextFunction)
          {
            formulaCompileData.setUsesAdjacentRecordFunctions(true);
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.PRINT_TIME, print_dpom_dtc_function);
          }
          else if (print_dpom_dtc_function == NextValueFunctionFactory.nextValueFunction)
          {
            formulaCompileData.setUsesAdjacentRecordFunctions(true);
            print_dpom_dtc_evaluationType = formulaField.evaluate(print_dpom_dtc_evaluationType, EvaluationType.PRINT_TIME, print_dpom_dtc_function);
          }
          else if (print_dpom_dtc_function == DefaultAttributeFunctionFactory.defaultAttributeFunction)
          {
            formulaCompileData.setUsesDefaultAttribute(true);
          }
          else if (print_dpom_dtc_function == CurrentFieldValueFunctionFactory.currentFieldValueFunction)
          {
            formulaCompileData.setUsesCurrentFieldValue(true);
          }
          else if (print_dpom_dtc_function == GridRowColumnValueFunctionFactory.gridRowColumnValueFunction)
          {
            formulaCompileData.setUsesGridRowColumnValue(true);
          }
          else if ((print_dpom_dtc_function == AlertsFunctionFactory.isAlertEnabledFunction) || (print_dpom_dtc_function == AlertsFunctionFactory.isAlertTriggeredFunction) || (print_dpom_dtc_function == AlertsFunctionFactory.alertMessageFunction))
          {
            // This check runs only when Java assertions are enabled; alert functions are not
            // expected inside alert condition or alert message formulas.
            assert ((!isAlertConditionFormula(formulaField)) && (!isAlertMessageFormula(formulaField)));
            formulaCompileData.setUsesAlertFunctions(true);
          }
          else if ((print_dpom_dtc_function instanceof ExternalFunction))
          {
            // ExternalFunction is matched by type rather than identity and is tested only after
            // all the identity checks above have failed.
            formulaCompileData.setUsesExternalFunctions(true);
          }
          else
          {
            // As a last resort the function is compared with every random function instance the
            // factory holds, stopping at the first match; a function matching nothing here raises
            // no flag.
            RndFunctionFactory rff = RndFunctionFactory.getInstance();
            for (int i = 0; i < rff.getNFunctionInstances(); i++)
            {
              FormulaFunctionDefinition rfd = rff.getFunctionInstance(i);
              if (print_dpom_dtc_function == rfd)
              {
                formulaCompileData.setUsesRandomFunctions(true);
                break;
              }
            }
          }
        }
        // Operand pruning happens only when the formula uses the grid row/column value function
        // and the field is a FormulaFieldDefinition.
        if ((formulaCompileData.usesGridRowColumnValue()) && ((formulaField instanceof FormulaFieldDefinition)))
        {
          // Work on a copy to find the grouping-level operands that can be dropped.
          FormulaFieldDefinition formulaDefinition = (FormulaFieldDefinition)formulaField;
          FormulaFieldDefinition formulaDef2 = null;
          // The subclass checks run from most specific first so the copy has the same concrete
          // type; a conditional group sort copy also carries over the sort value.
          if ((formulaDefinition instanceof ConditionalGroupSortFormulaFieldDefinition))
          {
            ConditionalGroupSortFormulaFieldDefinition conditionalGroup = (ConditionalGroupSortFormulaFieldDefinition)formulaDefinition;
            ConditionalGroupSortFormulaFieldDefinition groupCopy = new ConditionalGroupSortFormulaFieldDefinition(formulaDefinition);
            groupCopy.setSortValue(conditionalGroup.getSortValue(), false);
            formulaDef2 = groupCopy;
          }
          else if ((formulaDefinition instanceof FormatFormulaFieldDefinition))
          {
            formulaDef2 = new FormatFormulaFieldDefinition((FormatFormulaFieldDefinition)formulaDefinition);
          }
          else
          {
            formulaDef2 = new FormulaFieldDefinition(formulaDefinition);
          }
          // The operand list is computed on the copy built above, and the returned operands are
          // taken out of the compile data before the dependency walk below, so they no longer
          // affect the evaluation time or flags.
          List remove_op_list = formulaService.getOperandsToBeRemoved(formulaDef2, GroupingLevelFunctionFactory.groupingLevelFunction);

          // A null list means there is nothing to remove.
          if (remove_op_list != null)
          {
            for (int j = 0; j < remove_op_list.size(); j++)
            {
              OperandField removeFld = (OperandField)remove_op_list.get(j);
              formulaCompileData.removeOperandField(removeFld);
            }
          }
        }
        // Only PRINT_TIME and RECURRING set a flag here; CONSTANT and null set neither.
        if (print_dpom_dtc_evaluationType == EvaluationType.PRINT_TIME)
        {
          formulaField.setEvaluatedWhilePrintingRecords(true);
        }
        else if (print_dpom_dtc_evaluationType == EvaluationType.RECURRING)
        {
          formulaField.setEvaluatedWhileReadingRecords(true);
        }
        // Dependencies of all operands go into one HashSet, so a field reached through several
        // operands is checked once, and indirect dependencies are included as well.
        HashSet dependentFields = new HashSet();
        DependencyFieldSetOptions fieldScanOptions = new DependencyFieldSetOptions();
        for (FieldDefinition operandField : (Set<FieldDefinition>)(Set)formulaCompileData.getOperandFields())
        {
          FieldDefinition.buildDependencySet(operandField, dependentFields, fieldScanOptions);
        }
        for (FieldDefinition fieldBeingDependedUpon : (HashSet<FieldDefinition>)dependentFields)
        {
          // A dependency with code 1 rejects a CONSTANT formula and otherwise marks reading time;
          // code 2 rejects CONSTANT or RECURRING and otherwise marks printing time. For example, a
          // formula of type id 11 that starts as CONSTANT and depends on a code 1 field throws
          // JRC00001153; a null type passes both checks.
          switch (fieldBeingDependedUpon.getEvaluationType().getCode())
          {
          case 1:
            if (print_dpom_dtc_evaluationType == EvaluationType.CONSTANT)
            {
              throw new FormulaException("JRC00001153", "", ReportDefinitionResources.getFactory(), "FieldCannotBeUsedInConstantFormula", formulaCompileData, fieldBeingDependedUpon);
            }

            formulaField.setEvaluatedWhileReadingRecords(true);
            break;
          case 2:
            if ((print_dpom_dtc_evaluationType == EvaluationType.CONSTANT) || (print_dpom_dtc_evaluationType == EvaluationType.RECURRING))
            {
              throw new FormulaException("JRC00001154", "", ReportDefinitionResources.getFactory(), "FieldCanOnlyBeUsedInPrintTimeFormula", formulaCompileData, fieldBeingDependedUpon);
            }

            formulaField.setEvaluatedWhilePrintingRecords(true);
            break;
          default:
            break;
          }

          // These checks do not depend on the switch above, so one field can raise several flags.
          if (fieldBeingDependedUpon.isSummary())
          {
            formulaCompileData.setDependsOnSummaryFields(true);
          }
          if (fieldBeingDependedUpon.isParameterField())
          {
            formulaCompileData.setDependsOnParameterFields(true);
          }
          if (fieldBeingDependedUpon.isRunningTotalField())
          {
            try
            {
              // The collected set is thrown away; this call only serves to surface a
              // DependencyCycleException, which is turned into a FormulaException naming the
              // running total.
              fieldBeingDependedUpon.collectInto(new HashSet<FieldDefinition>(), new DependencyFieldSetOptions());
            }
            catch (DependencyCycleException ex)
            {
              throw new FormulaException("JRC00001155", "", ReportDefinitionResources.getFactory(), "RunningTotalOperandCannotReferToFormula", formulaCompileData, fieldBeingDependedUpon);
            }
            formulaCompileData.setDependsOnRunningTotals(true);
          }
          if (fieldBeingDependedUpon.isSpecialVarField())
          {
            SpecialVarFieldDefinition specialVar = (SpecialVarFieldDefinition)fieldBeingDependedUpon;

            if (specialVar.getEvaluationType() == EvaluationType.PRINT_TIME)
            {
              formulaCompileData.setDependsOnPrintTimeSpecialFields(true);
            }
            else if (specialVar.getEvaluationType() == EvaluationType.CONSTANT)
            {
              formulaCompileData.setDependsOnConstantSpecialFields(true);
            }

            // Value 17 raises both the page number and the total page count flags; values not
            // listed raise no extra flag.
            switch (specialVar.getSpecialVarFieldType().value())
            {
            case 0:
            case 1:
              formulaCompileData.dependsOnPrintDateTime(true);
              break;
            case 7:
              formulaCompileData.setDependsOnPageNumber(true);
              break;
            case 9:
              formulaCompileData.setDependsOnTotalPageCount(true);
              break;
            case 17:
              formulaCompileData.setDependsOnPageNumber(true);
              formulaCompileData.setDependsOnTotalPageCount(true);
              break;
            case 19:
            case 20:
            case 21:
              formulaCompileData.setDependsOnSelectionSpecialFields(true);
              break;
            case 29:
              formulaCompileData.setDependsOnOtherSpecialField(true);
              break;
            default:
              break;
            }
          }
        }
        // Shared variables are allowed only in a formula whose type is still null or PRINT_TIME;
        // the first variable from the set's iterator is the one named in the error.
        if (formulaCompileData.dependsOnSharedVariables())
        {
          if ((print_dpom_dtc_evaluationType == EvaluationType.CONSTANT) || (print_dpom_dtc_evaluationType == EvaluationType.RECURRING))
          {
            Iterator it = formulaCompileData.getSharedVariables().iterator();
            FormulaVariable var = (FormulaVariable)it.next();

            throw new FormulaException("JRC00001156", "", ReportDefinitionResources.getFactory(), "SharedVariableCanOnlyBeUsedInPrintTimeFormula", formulaCompileData, var);
          }

          formulaField.setEvaluatedWhilePrintingRecords(true);
        }
        // Reading records alone forces reading time only when nothing else has chosen a type.
        if ((print_dpom_dtc_evaluationType == null) &&
          (formulaCompileData.referencesRecords()))
          formulaField.setEvaluatedWhileReadingRecords(true);
        // Alert condition and alert message formulas are always marked as printing-time, whatever
        // was decided above.
        if ((isAlertConditionFormula(formulaField)) || (isAlertMessageFormula(formulaField)))
        {
          formulaField.setEvaluatedWhilePrintingRecords(true);
        }
        if (print_dpom_dtc_impureFunction != null)
        {
          formulaCompileData.setUsesImpureFunctions(true);

          // This reads the field's own evaluation type after all the setters above, not the local
          // variable, so printing time forced by a dependency also rejects an impure function.
          if (formulaField.getEvaluationType() == EvaluationType.PRINT_TIME)
          {
            throw new FormulaException("JRC00001157", "", ReportDefinitionResources.getFactory(), "ImpureFunctionCannotBeUsedInPrintTimeFormula", formulaCompileData, print_dpom_dtc_impureFunction);
          }
        }
      }
      catch (FormulaException ex)
      {
        // The compile data is invalidated so callers do not rely on half-filled flags, then the
        // same exception is rethrown.
        formulaCompileData.invalidate();
        throw ex;
      }
    }
    finally
    {
      eventTimer.endEvent(ProcessingTimerEvent.FORMULA_COMPILATION);
    }
  }

  /**
   * The formula type is compared by identity with the shared FormulaType constant.
   */
  private static boolean isAlertConditionFormula(ReportFieldFormulaDefinition formula)
  {
    return formula.getFormulaType() == FormulaType.alertConditionFormula;
  }

  private static boolean isAlertMessageFormula(ReportFieldFormulaDefinition formula)
  {
    return formula.getFormulaType() == FormulaType.alertMessageFormula;
  }
}
