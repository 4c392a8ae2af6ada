/*
 * A formula field definition that also keeps a link to a cross-tab object.
 */
package com.jalrolor.reports.reportdefinition;

public class GridFormulaFieldDefinition extends FormulaFieldDefinition
{
   private CrossTabObject crossTab;

   public GridFormulaFieldDefinition(FieldManagerBase fieldMgr, String secretNameOfField, FormulaFieldDefinitionBase.FormulaType ft, CrossTabObject crossTab)
   {
      super(fieldMgr, secretNameOfField, ft);
      if (crossTab != null) {
         this.crossTab = crossTab;
      }
   }

   public void setCrossTab(CrossTabObject crossTab)
   {
      // A null argument keeps the current link, so a link once set cannot be cleared here; the
      // constructor likewise leaves the field null when given null.
      if (crossTab != null) {
         this.crossTab = crossTab;
      }
   }

   public CrossTabObject getCrossTab() 
   {
      return this.crossTab;
   }
}
