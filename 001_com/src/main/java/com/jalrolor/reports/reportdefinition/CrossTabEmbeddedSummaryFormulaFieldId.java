/*
 * Identifies an embedded-summary formula by position: the index of its cross-tab in the report,
 * and the index of the summary field among that cross-tab's fields whose summarized field is the
 * formula. fromFormula finds these positions, and resolve turns them back into the formula through
 * the field manager's report definition. An id therefore stays valid only while the cross-tab
 * order and the field order stay unchanged.
 */
package com.jalrolor.reports.reportdefinition;

public class CrossTabEmbeddedSummaryFormulaFieldId extends FormulaFieldID
{

    /**
     * Only the two indexes are kept; the formula argument is not stored.
     */
    private CrossTabEmbeddedSummaryFormulaFieldId(FormulaFieldDefinition formulafielddefinition, int j, int k)
    {
        crossTabIndex = j;
        summaryIndex = k;
    }

    /**
     * Example: cross-tab 2, summary 5 gives "CrossTabEmbeddedSummaryFormulaFieldId:
     * <CrossTab=2><EmbeddedSummary_5>".
     */
    @Override
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder("CrossTabEmbeddedSummaryFormulaFieldId: ");
        stringbuilder.append((new StringBuilder()).append("<CrossTab=").append(crossTabIndex).append(">").toString());
        stringbuilder.append((new StringBuilder()).append("<EmbeddedSummary_").append(summaryIndex).append(">").toString());
        return stringbuilder.toString();
    }

    /**
     * Null input gives null, and a formula that is not an embedded summary throws. A
     * GridFormulaFieldDefinition is searched only in its own cross-tab; any other formula is
     * matched against each cross-tab in report order, and the first match wins. Null comes back
     * when no summary uses the formula.
     */
    public static CrossTabEmbeddedSummaryFormulaFieldId fromFormula(FormulaFieldDefinition formulafielddefinition)
    {
        if(formulafielddefinition == null)
            return null;
        if(!formulafielddefinition.isCrosstabEmbeddedSummary())
            throw new IllegalArgumentException("Formula must be Embedded Summary formula.");
        IReportDefinition ireportdefinition = formulafielddefinition.getFieldManager().getReportDefinition();
        CrossTabEmbeddedSummaryFormulaFieldId crosstabembeddedsummaryformulafieldid = null;
        if(formulafielddefinition instanceof GridFormulaFieldDefinition)
        {
            CrossTabObject crosstabobject = ((GridFormulaFieldDefinition)formulafielddefinition).getCrossTab();
            short crossTabIndex = ireportdefinition.indexOfCrossTab(crosstabobject);
            if(crosstabobject == null)
            {
                throw new IllegalStateException("All GridFormulaFieldDefinition formulas should have an associated crosstab object.");
            } else
            {
                crosstabembeddedsummaryformulafieldid = findSummaryId(formulafielddefinition, crosstabobject, crossTabIndex);
                return crosstabembeddedsummaryformulafieldid;
            }
        }
        for(int i = 0; i < ireportdefinition.getCrossTabObjectCount(); i++)
        {
            CrossTabObject crosstabobject1 = ireportdefinition.getCrossTabObject((short)i);
            crosstabembeddedsummaryformulafieldid = findSummaryId(formulafielddefinition, crosstabobject1, i);
            if(crosstabembeddedsummaryformulafieldid != null)
                return crosstabembeddedsummaryformulafieldid;
        }

        return crosstabembeddedsummaryformulafieldid;
    }

    /**
     * Matches by identity against each summary's field; k counts every field of the grid, not only
     * the summaries.
     */
    private static CrossTabEmbeddedSummaryFormulaFieldId findSummaryId(FormulaFieldDefinition formulafielddefinition, CrossTabObject crosstabobject, int j)
    {
        CrossTabDefinition crosstabdefinition = crosstabobject.getGridDefinition();
        for(int k = 0; k < crosstabdefinition.getFieldCount(); k++)
        {
            FieldDefinition fielddefinition = crosstabdefinition.getFieldDefinition(k);
            if(fielddefinition instanceof SummaryFieldDefinition)
            {
                SummaryFieldDefinition summaryfielddefinition = (SummaryFieldDefinition)fielddefinition;
                if(formulafielddefinition == summaryfielddefinition.getField())
                    return new CrossTabEmbeddedSummaryFormulaFieldId(formulafielddefinition, j, k);
            }
        }

        return null;
    }

    /**
     * Expects the stored indexes to still name a cross-tab and a SummaryFieldDefinition within it.
     */
    @Override
    public FieldDefinition resolve(IFieldManager ifieldmanager)
    {
        FieldDefinition fielddefinition = ifieldmanager.getReportDefinition().getCrossTabObject((short)crossTabIndex).getGridDefinition().getFieldDefinition(summaryIndex);
        return ((SummaryFieldDefinition)fielddefinition).getField();
    }

    private int crossTabIndex;
    private int summaryIndex;
}
