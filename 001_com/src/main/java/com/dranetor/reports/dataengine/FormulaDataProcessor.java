/*
 * Extends the report context's record processing so that formula fields are refreshed after every
 * record and once more when loading finishes. The constructor passes the formula lists to the
 * subclass through initFormulaFields. Each processRecord or finishLoad call runs the inherited
 * step first and then refreshFormulas. Subclasses decide how formulas are stored and evaluated,
 * and flattenFormulaFields merges several lists into one list without duplicates.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class FormulaDataProcessor extends ReportContext {
    FormulaDataProcessor(FormattedGridComponent component, GlobalFormulaState.Snapshot snapshot, boolean flag, IGridDataProcessorKey key, List formulaLists, DataProcessor2.TotalPageCountCacheInfo cacheInfo, DataProcessor2.DataProcessorInitialInfo initialInfo, DataProcessor2 processor) throws CrystalException {
        super(component, snapshot, flag, key, cacheInfo, initialInfo, processor);
        // This runs after the superclass constructor but still during construction, so field
        // initializers of the concrete subclass have not run yet when the implementation executes.
        this.initFormulaFields(formulaLists);
    }

    protected abstract void initFormulaFields(List<List<FormulaFieldDefinition>> formulaLists);

    @Override
    void processRecord(GroupPairWrapper pair, DataPosition position, int start, int end) throws DataEngineException, LogonFailureException {
        // The inherited step runs first, so refreshFormulas sees the record that has just been
        // processed.
        super.processRecord(pair, position, start, end);
        this.refreshFormulas();
    }

    @Override
    protected void finishLoad() throws DataEngineException {
        super.finishLoad();
        // Refreshing after the inherited finishLoad lets the formulas see the final loaded state.
        this.refreshFormulas();
    }

    protected abstract void refreshFormulas();

    // Merges the lists into one, keeping the first occurrence of each formula.
    protected List<FormulaFieldDefinition> flattenFormulaFields(List<List<FormulaFieldDefinition>> formulaLists) {
        ArrayList result = new ArrayList();
        Iterator listIterator = formulaLists.iterator();

        while(listIterator.hasNext()) {
            List formulas = (List)listIterator.next();
            Iterator formulaIterator = formulas.iterator();

            while(formulaIterator.hasNext()) {
                FormulaFieldDefinition formula = (FormulaFieldDefinition)formulaIterator.next();
                // contains relies on equals and scans the result list, so merging is quadratic in
                // the number of formulas; for [[a, b], [b, c]] the result is [a, b, c].
                if (!result.contains(formula)) {
                    result.add(formula);
                }
            }
        }

        return result;
    }
}
