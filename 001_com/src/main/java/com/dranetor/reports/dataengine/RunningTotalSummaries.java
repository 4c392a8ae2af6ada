package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.dranetor.reports.common.FieldFetchException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalConditionFormula;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.RunningTotalOperationCondition;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryInfo;
import com.dranetor.reports.totaller.summaries.TemporarySummaryField;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Computes running total summaries inside the data engine.
 */
final class RunningTotalSummaries {
    /*
    * The helper summaries built for folding operations come first, followed by one summary per running total
    * summary info.
    */
    private ArrayList<Summary> summaries = new ArrayList<Summary>();
    /* summary for every RTSummary field */
    private List<SummaryInfo> summaryInfos = new ArrayList<SummaryInfo>();
    /* the index of the helper summary of each SummaryInfo in the summaries list, or -1 if it has none */
    private List<Integer> summaryIndexes = new ArrayList<Integer>();
    /* the number of helper summaries */
    private int summaryCount = 0;

    /**
     * Constructor    
     */
    public RunningTotalSummaries(List<SummaryInfo> summaryInfos) {
        // After construction the list holds only the helper summaries. The per-info summaries that
        // findSummary and accumulate read at i + summaryCount are appended by setSummaries.
        this.summaryInfos = summaryInfos;
        buildSummaries();
    }

    /**
     * Build the helper summaries for the running total aggregates.
     */
    private void buildSummaries() {
        int summaryListSize = summaryInfos.size();
        for (int i = 0; i < summaryListSize; i++) {
            SummaryInfo runningTotalSummaryInfo = summaryInfos.get(i);
            SummaryOperation operation = runningTotalSummaryInfo.getOperation();

            // These operations are computed by folding over a helper summary instead of
            // accumulating directly.
            if (operation == SummaryOperation.MEDIAN || operation == SummaryOperation.PERCENTILE
                    || operation == SummaryOperation.NTH_LARGEST
                    || operation == SummaryOperation.NTH_SMALLEST || operation == SummaryOperation.MODE
                    || operation == SummaryOperation.NTH_MOST_FREQUENT) {

                // accumulate uses the helper at summaryIndexes.get(i) when the calculation method
                // reports folding.
                runningTotalSummaryInfo.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.SIMPLE_FETCH_METHOD);
                IAdvancedSummaryField runningTotalSummaryField = runningTotalSummaryInfo.getField();

                // The helper summary that the running total folds over
                SummaryInfo summaryInfo = SummaryInfo.createWithFlags(new TemporarySummaryField(runningTotalSummaryField,
                        SummaryOperation.SORTED_VALUES, runningTotalSummaryField.getSummarizedField(), 0, false),
                        runningTotalSummaryInfo.isSorted(), runningTotalSummaryInfo.getComparator(),
                        runningTotalSummaryInfo.getLevel(), runningTotalSummaryInfo.isNested());
                final Summary summary = Summary.create(summaryInfo, false);
                summaries.add(summary);
                // Records the position of the helper just added, which is always below
                // summaryCount.
                summaryIndexes.add(Integer.valueOf(summaries.size() - 1));
            } else {
                // -1 keeps summaryIndexes aligned with summaryInfos for operations without a
                // helper.
                summaryIndexes.add(Integer.valueOf(-1));
            }
        }

        // Record the count of helper summaries
        summaryCount = summaries.size();
    }

    /**
     * Returns the current value for the given field definition.
     * 
     * @param fieldDef The field definition to get the current value for.
     * @return The CrystalValue representing the running total.
     */
    public CrystalValue getRunningTotalValue(FieldDefinition fieldDef) {
        // If no summary matches, the assertion fires and the null result causes a
        // NullPointerException here.
        Summary sum = findSummary(fieldDef);
        return sum.getValue();
     }



     /**
     * Return the summary that calculates the given field definition.
     * 
     * @param def The field definition to find a summary for.
     */

     private Summary findSummary(FieldDefinition def) {
        int summaryInfoSize = summaryInfos.size();

        for(int i = 0; i < summaryInfoSize; i++){
            RunningTotalFieldDefinition fdef = (RunningTotalFieldDefinition)summaryInfos.get(i).getField();
            // Field definitions are matched by identity.
            if(fdef == def){
                return summaries.get(i + summaryCount);
            }
        }
        
        CrystalAssert.ASSERT(false);
        return null;
    }

    /**
     * Accumulate the running total on the dataContext.
     * 
     * @param context The <code>DataContext</code> used for this running total getting accumulated.
     */
    public void accumulate(DataContext context) throws DataEngineException {
        final int summarySize = summaryInfos.size();
        for(int i = 0; i < summarySize; i++) {

            final int summaryIndex = i + summaryCount;
            Summary summary = summaries.get(summaryIndex);
            SummaryInfo summaryInfo = summaryInfos.get(i);
            Summary previousSummary = null;
            SummaryInfo previousSummaryInfo = null;
            int previousIndex = -1;
            boolean usePrevious = summaryInfo.getCalculationMethod().isFetch();

            if(usePrevious) {
                previousIndex = summaryIndexes.get(i).intValue();
                assert previousIndex != -1;

                previousSummary = summaries.get(previousIndex);
                previousSummaryInfo = previousSummary.getInfo();
            }

            RunningTotalFieldDefinition fieldDef = (RunningTotalFieldDefinition)summaryInfo.getField();

            IField summaryterm = summaryInfo.getSummarizedField();
            IField additionalTerm = fieldDef.getSecondField();

            CrystalValue summaryTermValue = null;
            CrystalValue additionalTermValue = null;

            boolean foundFloat = false;
            boolean foundDecimal = false;

            // Check the conditions
            final boolean reset = evaluateCondition(fieldDef, context,
                                                    RunningTotalOperationCondition.ZERO_CONDITION); 
            final boolean accumulate = evaluateCondition(fieldDef, context,
                                                         RunningTotalOperationCondition.ONE_CONDITION); 


            // Dealing with resetting
            Summary currentSummary = summary;
            Summary previousDependencySummary = previousSummary;
            // Reset runs before accumulation, so a row that both resets and accumulates starts the
            // new total with its own value.
            if (reset) {
                // reinitialize, accumulate and combineFetch may return a different object; the
                // results are stored back below.
                currentSummary = summary.reset();
                if (usePrevious) {
                    assert previousSummary != null;
                    previousDependencySummary = previousSummary.reset();
                }
            }

            try {
                if (accumulate) {
                    summaryTermValue = context.getValue(summaryterm);  
                    
                    if (additionalTerm != null) {
                        // the additional term is optional
                        additionalTermValue = context.getValue(additionalTerm);
                        
                    }

                    // The helper takes the raw values and the running total is then combined from
                    // the helper's state.
                    if (usePrevious) {
                        previousDependencySummary = previousDependencySummary.summarize(previousSummaryInfo,
                                summaryTermValue, additionalTermValue);
                        currentSummary = currentSummary.summarizeFetch(summaryInfo, previousDependencySummary);

                    }
                    else {
                        currentSummary = currentSummary.summarize(summaryInfo, summaryTermValue, additionalTermValue);
                    }
                }

            } catch (TotallerException e) {
                throw new DataEngineException("JRC00000249", "", e);//getting summary field value problems
            }


            // Save the modifications
            if (currentSummary != summary) {
                summaries.set(summaryIndex, currentSummary);
            }

            // The helper is written back at its own index, which is below summaryCount.
            if (usePrevious && previousDependencySummary != previousSummary) {
                summaries.set(previousIndex, previousDependencySummary);
            }

        }
    }

    /**
     * Evaluate the conditions for this running total field definition.
     * 
     * @param fieldDef The field definition containing the condition to evaluate.
     * @param context The current DataContext used in evaluation.
     * @param whichCondition The condition selector for which condition to look at.
     * @return true if the condition evaluates to true.
     */
    private boolean evaluateCondition(RunningTotalFieldDefinition fieldDef,
                                      DataContext context,
                                      RunningTotalOperationCondition whichCondition)
            throws FieldFetchException {
        boolean result = false;
        RunningTotalCondition condition = null;

        // The first condition controls reset and the second controls accumulation.
        if (whichCondition == RunningTotalOperationCondition.ZERO_CONDITION) {
            condition = fieldDef.getStartCondition();
        }
        else if (whichCondition == RunningTotalOperationCondition.ONE_CONDITION) {
            condition = fieldDef.getEndCondition();
        }

        assert condition != null;

        switch (condition.getConditionType().getCode()) {
            case 0:

                // Evaluates to true for accumulate, false for reset
                result = (whichCondition == RunningTotalOperationCondition.ONE_CONDITION);
                break;
            case 1:
                // On change of a field value
                FieldDefinition fieldDefinition = null;

                if (whichCondition == RunningTotalOperationCondition.ZERO_CONDITION) {
                    fieldDefinition = fieldDef.getStartCondition().getField();
                    
                }
                else if (whichCondition == RunningTotalOperationCondition.ONE_CONDITION) {
                    fieldDefinition = fieldDef.getEndCondition().getField();
                }
                else {
                    assert fieldDefinition != null;
                }

                // A change is null to value, value to null, or two values that compare unequal
                // with the base type's comparator; two nulls count as no change.
                CrystalValue previousValue = context.getPrevFieldValue(fieldDefinition);
                CrystalValue currentValue = context.getCurrentFieldValue(fieldDefinition);

                Comparator comparator = context.getEngine().getReportDefinition().getStringComparator();

                // Check for changes in the field value. 
				if (previousValue == null && currentValue != null 
						|| previousValue != null && currentValue != null 
							&& previousValue.compareTo(currentValue, comparator) != 0 
						|| previousValue!=null && currentValue==null) {
					result = true;
				}

                break;
            case 3:
                // On a condition formula
                RunningTotalConditionFormula conditionFormula = null;

                if (whichCondition == RunningTotalOperationCondition.ZERO_CONDITION) {
                    conditionFormula = fieldDef.getStartCondition().getFormula();
                }
                else {
                    conditionFormula = fieldDef.getEndCondition().getFormula();
                }

                // Evaluate the formula value and use it
                FormulaValue value = null;
                // A formula that needs no evaluation has its current value read from the context
                // instead.
                if (conditionFormula.isSpecialEvaluation()) {

                    // Use the incoming context for the evaluation
                    try {
                        value = conditionFormula.evaluate(context);
                    } catch (FormulaException ve) {
                        throw new FieldFetchException("JRC00000250", "", ve);//problems in evaluating the condition formula.
                    }

                } else {
                    value = (FormulaValue)context.getCurrentFieldValue(conditionFormula);
                }

                if (conditionFormula.evaluateCondition(value)) {
                    result = true;
                }

                break;
            case 2:
                // On change of a group
                int areaIndex = -1;

                if (whichCondition == RunningTotalOperationCondition.ZERO_CONDITION) {
                    areaIndex = fieldDef.getStartCondition().getGroupIndex();
                }
                else if (whichCondition == RunningTotalOperationCondition.ONE_CONDITION) {
                    areaIndex = fieldDef.getEndCondition().getGroupIndex();
                }

                CrystalAssert.ASSERT(areaIndex >= 0);
                // Check if a group change reaches the group area of this condition
                if (context.isGroupChanged() && context.getCurrentCharCount() <= areaIndex)  {
                     result = true;
                } 
                break;
            // Unknown condition types give false for both reset and accumulation.
            default:
                break;
        }
        return result;
    }

   public ArrayList<Summary> getSummaries() {
      // Returns the live list, not a copy.
      return this.summaries;
   }
   public void setSummaries(ArrayList<Summary> summaries) throws TotallerException {
      final int sumSize = summaries.size();
      // If the argument has one entry per info and helpers exist, the helpers are kept and the
      // argument's summaries are appended after them. Otherwise the list is rebuilt from the
      // argument alone.
      if (sumSize == this.summaryInfos.size() && summaryCount > 0) {
            assert this.summaries.size() == summaryCount;
      } else {           
            this.summaries.clear();
      }
      
      for (int i = 0; i < sumSize; i ++) {
          final Summary summary = summaries.get(i);          
          
          // add a copy merged with the given summary
          Summary newSummary = Summary.forSummary(summary, false);
          newSummary = newSummary.mergeWith(summary);
          this.summaries.add(newSummary);
      }
   }
}
