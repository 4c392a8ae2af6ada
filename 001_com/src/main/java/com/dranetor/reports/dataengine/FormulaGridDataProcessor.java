package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Processor for handling data Emitter items that are a group of
 * formula value
 *
 */
abstract class FormulaGridDataProcessor extends AbstractGridDataProcessor
{

    FormulaGridDataProcessor(final ReportProcessingContext reportProcessingContext,
        final GlobalFormulaState.Snapshot formulaSnapshot,
        final boolean isForDetails,
        final IGridDataProcessorKey key,
        final List formulaFields,
        final TotalPageCountCacheInfo preComputedTotalPageCountCacheInfo,
        final DataProcessorInitialInfo initialInfo,
        final DataProcessor2 parentProcessor) throws CrystalException
    {
        super(reportProcessingContext,
              formulaSnapshot,
              isForDetails,
              key,
              preComputedTotalPageCountCacheInfo,
              initialInfo,
              parentProcessor);
        setFormulaFields(formulaFields);
    }


    protected abstract void setFormulaFields(final List<List<FormulaFieldDefinition>> formulaFields);

    /**
     * Makes sure that the formulas are all in the same state as the data processor in the case of a grid request.
     *
     * @param request the request to be processed.
     * @param position A record count and data position that this accumulator should start processing from.
     * @throws DataEngineException if anything goes wrong
     */
    @Override
    void processGrid(final ProcessingRequest request,
                     final DataPosition position,
                     final int recordNumber,
                     final int detailLimit) throws DataEngineException, LogonFailureException
    {
        super.processGrid(request, position, recordNumber, detailLimit);
        // Update all the formulas
        updateFormulas();
    }

    /**
     * @see com.dranetor.reports.dataengine.AbstractGridDataProcessor#syncWithParent()
     */
    @Override
    protected void syncWithParent() throws DataEngineException
    {
        super.syncWithParent();

        // Update all the formulas
        updateFormulas();
    }

    protected abstract void updateFormulas();

    /**
     * Keeps the first occurrence of each field in nesting order, using equals and a linear
     * contains check, so the cost grows with the square of the field count.
     */
    protected List<FormulaFieldDefinition> flattenFormulaFields(final List<List<FormulaFieldDefinition>> formulaFields)
    {
        List flattenedList = new ArrayList();
        for (Iterator iter = formulaFields.iterator(); iter.hasNext();)
        {
            List fields = (List)iter.next();
            for (Iterator iterFields = fields.iterator(); iterFields.hasNext();)
            {
                FormulaFieldDefinition field =
                    (FormulaFieldDefinition)iterFields.next();
                // Make sure there's no duplicate
                if (!flattenedList.contains(field))
                {
                    flattenedList.add(field);
                }
            }
        }
        return flattenedList;
    }

}
