package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.value.NumberValue;
import com.priterio.reportformulacomponent.RFCConditionalGroupSortFormulaFieldDefinition;

/**
 * Formula field that also holds a numeric sort value for conditional group sorting.
 */
public class ConditionalGroupSortFormulaFieldDefinition extends FormulaFieldDefinition implements RFCConditionalGroupSortFormulaFieldDefinition
{
    /**
     * Constructor
     * @param owner
     * @param formulaName
     * @param formulaType
     */
    public ConditionalGroupSortFormulaFieldDefinition(FieldManagerBase owner, String formulaName, FormulaType formulaType)
    {
        super(owner, formulaName, formulaType);
    }

    /**
     * Copy Constructor
     * @param formulaFieldD formula field definition to copy
     */
    public ConditionalGroupSortFormulaFieldDefinition(FormulaFieldDefinition formulaFieldD)
    {
        super(formulaFieldD);
    }

    /**   set the sortValue for sorting this group; a null value is ignored
     * @param value the sort value
     * @param updateFormulaSource whether to update the source of the formula field
     */
    public void setSortValue(NumberValue value, boolean updateFormulaSource)
    {
        // A null value leaves the current sort value and the formula text unchanged.
        if(value != null)
        {
            sortValue = value;
            // The formula text is regenerated only on request, so callers can set the value
            // without touching the source.
            if(updateFormulaSource)
                refreshFormulaText();
        }
    }

    /** get the sortValue for sorting this group
     */
    public NumberValue getSortValue() { return sortValue; }

    /** the default attribute of this sort formula (what the DefaultAttribute function returns
     * inside it): its sort value
     */
    public NumberValue getDefaultAttribute() { return sortValue; }

    /** The text stays as it is; dependents are told it changed (with the current text as the old
     * data) and the code is invalidated, so the formula is compiled again against the new value.
     */
    private void refreshFormulaText()
    {
        notifyDependents(ChangeType.changeFormulaText, getFormulaText());
        invalidateCode();
    }


    private NumberValue sortValue;
}
