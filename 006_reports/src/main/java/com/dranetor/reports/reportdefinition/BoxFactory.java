package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Command that moves a percentage summary field to another section.
 *
 * It saves the field insert factory as the owner of the command and replaces
 * the factory's summary field with a newly created one on each undo or redo.
 */
class BoxFactory extends BaseCommand
{
   private int targetIndex;
   private int maxIndex;
   private int currentIndex;
   private int minIndex;

   /**
    * Creates the command for an existing FieldInsertFactory of a summary, or returns
    * null when the document or the factory is missing.
    */
   static CommandResult create(ReportDocument document, com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory, int rollupSectionIndex)
   {
      // Missing input returns null instead of throwing, so callers must check the result before
      // using it.
      if(document == null || fieldInsertFactory == null)
         return null;
      return new BoxFactory(document, fieldInsertFactory, rollupSectionIndex);
   }

   private BoxFactory(ReportDocument document, com.jalrolor.reports.reportdefinition.FieldObject fieldFactory, int rollupSectionIndex)
   {
      // The factory is stored as the command owner. prepare and applyPercentage read it back with
      // getOwner and cast it to FieldInsertFactory.
      super(document, "MovePercentageSummaryCommand", fieldFactory);
      this.targetIndex = rollupSectionIndex;
      // -1 marks the command as not yet prepared. prepare asserts it is still -1, so prepare may
      // run only once per command.
      this.currentIndex = -1;
   }

   /*
    * All percentage commands are reversible.
    */
   public boolean isReversible()
   {
      return true;
   }

   /*
    * Records the current indexes of the summary field and computes the index
    * used together with the target index.
    */
   public void prepare() throws CrystalException
   {
      com.jalrolor.reports.reportdefinition.ReportDefinition document = getFormatContext();
      CrystalAssert.check(document != null);
      CrystalAssert.check(document.getDefinitionRoot() != null);
      com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory = (com.jalrolor.reports.reportdefinition.FieldObject)getOwner();
      FieldDefinition2 field = fieldInsertFactory.getFieldDefinition();
      CrystalAssert.check(field instanceof SummaryField2);
      SummaryField2 summaryField = (SummaryField2)field;

      // Capture the current option for the summary field
      this.maxIndex = summaryField.getSectionIndex();
      this.minIndex = summaryField.getRollupIndex();

      CrystalAssert.check(this.maxIndex >= this.minIndex);
      CrystalAssert.check(this.currentIndex == -1);
      CrystalAssert.check(this.targetIndex >= 0);

      // currentIndex ends below targetIndex and never negative. Example: rollup 3, target 2 gives
      // 1; rollup 0, target 0 gives -1, which is clamped to 0.
      this.currentIndex = this.minIndex;

      // If the currentIndex is the same or greater than the targetIndex, back off the currentIndex.
      if (this.currentIndex >= this.targetIndex) {
         this.currentIndex = this.targetIndex - 1;
      }

      // Make sure the currentIndex is never negative.
      if (this.currentIndex < 0) {
         this.currentIndex = 0;
      }
   }

   /**
    * Both undo and redo use indexes captured by prepare, so prepare must run before either one.
    */
   public void undo() throws CrystalException
   {
      applyPercentage(this.targetIndex, this.currentIndex);
   }

   public void redo() throws CrystalException
   {
      applyPercentage(this.maxIndex, this.minIndex);
   }

   /**
    * Replaces the summary field of the owning factory with a new one created for
    * the given section index and rollup index.
    */
   private void applyPercentage(int targetIndex, int currentIndex)
   {
      com.jalrolor.reports.reportdefinition.ReportDefinition document = getFormatContext();
      CrystalAssert.check(document != null);
      FormulaContext2 formulaFactory = document.getDefinitionRoot();
      CrystalAssert.check(formulaFactory != null);

      com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory = (com.jalrolor.reports.reportdefinition.FieldObject)getOwner();
      FieldDefinition2 field = fieldInsertFactory.getFieldDefinition();
      CrystalAssert.check(field instanceof SummaryField2);
      SummaryField2 summaryField = (SummaryField2)field;

      // Insert the new field into the owning FieldInsertFactory
      fieldInsertFactory.setFieldDefinition(formulaFactory.createFieldElement(document.getSectionByIndex(targetIndex),
                                                                        summaryField.getSummarizedField(), summaryField.getOperation(), summaryField.getOperationParameter(),
                                                                        summaryField.getSecondField(), summaryField.getGroupOptions(), currentIndex, summaryField.getPercentageOption()));
   }
}
