/*
 * Wraps a map of formula variables and their values in a GlobalFormulaState and stores its
 * used-before-printing snapshot on a data source.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.IDataSource;

import java.util.Map;

/**
 * Updates the formula state of a data source from the given formula values.
 */
public class FormulaStateUpdater
{
    static public void updateFormulaState(final IDataSource datasource, final Map<FormulaVariable, FormulaValue> formulas)
    {
        // The data source must be a ReportDataContext, because the next line casts it without a
        // check.
        GlobalFormulaState formulaState = new GlobalFormulaState(formulas);
        ((ReportDataContext)datasource).setSnapshot( formulaState.snapshot(GlobalFormulaState.Snapshot.WhenUsed.usedBeforePrinting));
    }
 }
