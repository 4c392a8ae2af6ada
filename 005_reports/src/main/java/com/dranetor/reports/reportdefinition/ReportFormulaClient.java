/*
 * Connects the formula engine to one report: each FormulaClient call is answered from the wrapped
 * ReportDocument2 or from its ReportDocument definition, which getOptions returns. The creation
 * and lookup methods first turn a CellValue plus section offset into a GroupAreaPair and return
 * null when that lookup fails. Otherwise they pass the work on to the definition's field manager.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.formulas.FormulaClient;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.formulas.OperandField;

import java.util.Comparator;
import java.util.Locale;

public class ReportFormulaClient implements FormulaClient
{
    /**
     * Set once in the constructor; every method here reads the report through it.
     */
    private ReportDocument2 report;

    public ReportFormulaClient(ReportDocument2 report)
    {
        this.report = report;
    }

    public ReportDocument2 getReport()
    {
        return this.report;
    }

    public ReportDocument getOptions()
    {
        return this.report.getReportDefinition();
    }

    public FormulaService getFormulaService()
    {
        return this.report.getFormulaService();
    }

    public FormulaVariableManager getGlobalVariableManager()
    {
        return this.report.getSettings();
    }

    public Comparator getStringComparison()
    {
        // Collation and locale both come from the report definition, so string comparison follows
        // the report's settings.
        return getOptions().getCollator();
    }

    public Locale getLocale()
    {
        return getOptions().getLocale();
    }

    /**
     * Turns a ReportDefinitionException into null, so callers get the same null for a missing
     * field and a failed lookup.
     */
    public OperandField getFieldByFormulaForm(String formulaFormName)
    {
        try
        {
            com.dranetor.reports.reportdefinition.ReportDocument ds = getOptions();
            return ds.getFieldManager().findFieldByFormulaForm(formulaFormName);
        }
        catch (ReportDefinitionException fie)
        {
            return null;
        }
    }

    /**
     * Creates a non-page-footer object with the report footer area pair as its main pair and no
     * second pair.
     */
    public ReportObject createField(ObjectKind kindOfField, int position, CellValue tokenField, CellValue saField)
    {
        com.dranetor.reports.reportdefinition.ReportDocument ds = getOptions();
        return ds.getFieldManager().createObject(kindOfField, false, position, tokenField, saField, ds.getReportFooterPair(), null);
    }

    /**
     * Returns null when the area pair for areaField and sectionOffset cannot be found; the report
     * footer pair goes in as the second pair only when isPageFooter is true.
     */
    public ReportObject createFieldWithOptions(ObjectKind kindOfField, boolean isPageFooter, int position, CellValue tokenField, CellValue saField, CellValue areaField, int sectionOffset)
    {
        com.dranetor.reports.reportdefinition.ReportDocument ds = getOptions();
        ReportObjectFactory mFac = ds.getFieldManager();
        GroupAreaPairs.GroupAreaPair mainAreaPair = ds.findGroupAreaPair(areaField, sectionOffset);
        if (mainAreaPair == null)
        {
            return null;
        }
        GroupAreaPairs.GroupAreaPair footerAreaPair = (isPageFooter) ? ds.getReportFooterPair() : null;
        return mFac.createObject(kindOfField, isPageFooter, position, tokenField, saField, mainAreaPair, footerAreaPair);
    }

    /**
     * Both ends must resolve to an area pair, or null is returned; the object is then created with
     * the flag set to true, position 0 and no saField, from the start pair to the end pair.
     */
    public ReportObject createFieldBetween(ObjectKind kindOfField, CellValue tokenField, CellValue startCellValue, int startOffset, CellValue endCellValue, int endOffset)
    {
        com.dranetor.reports.reportdefinition.ReportDocument ds = getOptions();
        ReportObjectFactory mFac = ds.getFieldManager();
        GroupAreaPairs.GroupAreaPair startAreaPair = ds.findGroupAreaPair(startCellValue, startOffset);
        if (startAreaPair == null)
        {
            return null;
        }
        GroupAreaPairs.GroupAreaPair endAreaPair = ds.findGroupAreaPair(endCellValue, endOffset);
        if (endAreaPair == null)
        {
            return null;
        }
        return mFac.createObject(kindOfField, true, 0, tokenField, null, startAreaPair, endAreaPair);
    }

    /**
     * Null when no area pair matches areaField and sectionOffset; otherwise returns the field
     * manager's field for that pair.
     */
    public ReportField lookupField(CellValue areaField, int sectionOffset)
    {
        com.dranetor.reports.reportdefinition.ReportDocument ds = getOptions();
        ReportObjectFactory mFac = ds.getFieldManager();
        GroupAreaPairs.GroupAreaPair groupAreaPair = ds.findGroupAreaPair(areaField, sectionOffset);
        if (groupAreaPair == null)
        {
            return null;
        }
        return mFac.lookupField(groupAreaPair);
    }
}
