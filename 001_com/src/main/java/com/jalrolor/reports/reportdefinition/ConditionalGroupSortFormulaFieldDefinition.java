/*
 * Extends a formula field definition with a numeric sort value that can be stored and read back.
 * Storing a value can also mark the owning report definition as modified.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.NumberValue;

/**
 * A formula field definition that carries a numeric sort value.
 */
public class ConditionalGroupSortFormulaFieldDefinition extends FormulaFieldDefinition {

  private NumberValue sortValue;

    public ConditionalGroupSortFormulaFieldDefinition(FieldManagerBase fieldManager, String formulaText, FormulaFieldDefinitionBase.FormulaType formulaType) {
        super(fieldManager, formulaText,formulaType);
   }

  public ConditionalGroupSortFormulaFieldDefinition(FormulaFieldDefinition ffd) {
      super(ffd);
  }

    /**
     * A null sortValue is ignored and the previous value stays. markModified is called only when a
     * non-null value is stored and modify is true.
     */
    public void setSortValue(NumberValue sortValue, boolean modify) {
      if (sortValue != null) {
        this.sortValue = sortValue;
        if (modify) {
          getFieldManager().getReportDefinition().markModified();
        }
      }
  }
  
  public NumberValue getSortValue() {
    return sortValue;
  }
}
