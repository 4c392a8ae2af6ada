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
 * Grid data processor holding formula fields that are refreshed whenever
 * processing starts or the parent's position is restored.
 */
abstract class AbstractDataProcessor extends GridDataProcessorBase
{

   /**
    * formulaFields is a raw List handed to setFormulaFieldLists. Each element must be a List of
    * FormulaFieldDefinition, or casts fail later.
    */
   AbstractDataProcessor(ReportDataSource dataSource
            , GlobalFormulaState.Snapshot globalState
            , boolean isSummary
            , IGridDataProcessorKey key
            , List formulaFields
            , DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo
            , DataProcessor2.DataProcessorInitialInfo initialInfo 
            , DataProcessor2 parentProcessor)
   throws CrystalException
   {
      super(dataSource, globalState, isSummary, key,
         totalPageCountCacheInfo, initialInfo,
         parentProcessor);
      
      // This runs inside the superclass constructor. A subclass override therefore runs before the
      // subclass's own field initializers have run.
      setFormulaFieldLists(formulaFields);
   }
   
   /**
    * Child classes will implement this based on how their version of the formula fields are stored
    * @param formulas
    */
   protected abstract void setFormulaFieldLists(List<List<FormulaFieldDefinition>> formulas);
   
   /**
    * Formulas are refreshed only after the base class has positioned the processor, so they see
    * the new position.
    */
   @Override
   void startProcessing(SectionCursor theCursor, DataPosition thLastPositionInParent,
         int firstGroupLevelToRead, int myOwnGroupHeaderLevel)
   throws DataEngineException, LogonFailureException
   {
      // call the parent class's method first
      super.startProcessing(theCursor, thLastPositionInParent, firstGroupLevelToRead, myOwnGroupHeaderLevel);
      
      // start refreshing the formulas
      refreshFormulaFields();
   }
   
   /**
    * Restores the parent's position and refreshes the formula fields.
    */
   @Override
   protected void restoreParentPosition() throws DataEngineException
   {
      // The refresh comes after the restore, so formula values match the parent's restored
      // position.
      super.restoreParentPosition();
      refreshFormulaFields();
   }
   
   /**
    * Refreshes the values of the formula fields.
    */
   protected abstract void refreshFormulaFields();


   /**
    * Collects the formula fields of the given lists, without duplicates.
    */
   protected List<FormulaFieldDefinition> collectDistinctFields(
         final List<List<FormulaFieldDefinition>> fieldLists)
   {
      // Uses equals through contains, which is a linear scan per field. The first occurrence's
      // order is kept: [[a,b],[b,c]] gives [a,b,c].
      List<FormulaFieldDefinition> distinctFields = new ArrayList<FormulaFieldDefinition>();
      
      for (Iterator<List<FormulaFieldDefinition>> i = fieldLists.iterator(); i.hasNext();)
      {
         List<FormulaFieldDefinition> expressions = i.next();
         for (Iterator<FormulaFieldDefinition> j = expressions.iterator(); j.hasNext();)
         {
            FormulaFieldDefinition field = j.next();
            if (!distinctFields.contains(field))
            {
               distinctFields.add(field);
            }
         }
      }
      return distinctFields;
   }
   
}
