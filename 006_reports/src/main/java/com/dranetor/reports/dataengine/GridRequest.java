/*
 * Identifies one cell of a grid data source by its grid object, row, column and source field, and
 * stores that identity in a record archive. sameAs decides whether two requests name the same
 * cell. writeTo stores the grid object's unique key, the source field's index in the document's
 * DataSourceManager, and then the row and column. readFrom reads them back in the same order and
 * resolves them against a document. fromReader builds an empty request and fills it through
 * readFrom.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.ReportElementMarker;
import com.dranetor.reports.reportdefinition.SpacingSpec;

/**
 * This represents a query to the grid data source
 */
class GridRequest
{
   /**
    * writeTo stores the row with storeInt16s and the column with storeInt16u, and readFrom reads
    * each back with the matching call.
    */
   private int rowIndex;
   private int columnIndex;
   private AnalysisObject gridObject;
   private GridSource sourceField;



   /**
    * Only fromReader uses this; it then sets every field through readFrom.
    */
   GridRequest() { }



   /**
    * Create a new grid request.
    *
    * @param grid the grid object that contains the data matrix
    * @param rowIndex the row being requested
    * @param colIndex the column being requested
    * @param field the source field of the grid
    */
   GridRequest( AnalysisObject grid, int rowIndex, int colIndex, GridSource field )
   {
      this.gridObject = grid;
      this.rowIndex = rowIndex;
      this.columnIndex = colIndex;
      this.sourceField = field;
   }




   /** does this grid request refer to the same cell as the given one ? */
   public boolean sameAs( GridRequest rhs )
   {
      // Row, column and grid object are cheap rejections; the grid objects must be the same
      // instance, not merely equal.
      if (this.rowIndex != rhs.rowIndex)
      {
         return false;
      }
      if (this.columnIndex != rhs.columnIndex)
      {
         return false;
      }
      if (this.gridObject != rhs.gridObject)
      {
         return false;
      }

      // Need to compare the local fields for context
      if ( this.sourceField != rhs.sourceField
           && this.sourceField.getLinkHead() != rhs.sourceField.getLinkHead() )
      {
         return false;
      }
      // Two different source fields that share a link head still match when the grid is valid.
      // Without a valid grid they match only if the value grid is a cross-tab definition whose
      // cross-tab is active.
      if ( this.sourceField != rhs.sourceField && ! gridObject.hasValidGrid() )
      {
         if ( ! (gridObject.getValueGridType() instanceof CrossTabValueGridDefinition) )
         {
            return false;
         }

         CrossTabValueGridDefinition groupObject = (CrossTabValueGridDefinition) gridObject.getValueGridType();
         if (! groupObject.getCrossTab().isActive() )
         {
            return false;
         }
      }

      // Even when the cell matches, both data contexts must hold the same formulas in the same
      // order, compared by reference; for example, contexts [a, b] and [b, a] do not match.
      ReportFieldSet left = this.sourceField.getDataContext();
      ReportFieldSet right = rhs.sourceField.getDataContext();
      if (left.getFormulaCount() != right.getFormulaCount())
      {
         return false;
      }

      for (int i = 0; i < left.getFormulaCount(); i++)
      {
         if (left.getFormula( i ) != right.getFormula( i ))
         {
            return false;
         }
      }
      return true;
   }



   int getRowIndex()
   {
      return rowIndex;
   }
   void setRowIndex( int rowIndex )
   {
      this.rowIndex = rowIndex;
   }
   int getColumnIndex()
   {
      return columnIndex;
   }
   void setColumnIndex( int columnIndex )
   {
      this.columnIndex = columnIndex;
   }
   AnalysisObject getGridObject()
   {
      return gridObject;
   }
   void setGridObject( AnalysisObject gridObject )
   {
      this.gridObject = gridObject;
   }
   GridSource getSourceField()
   {
      return sourceField;
   }
   void setSourceField( GridSource sourceField )
   {
      this.sourceField = sourceField;
   }


   private void readFrom( ITslvInputRecordArchive input, com.dranetor.reports.reportdefinition.ReportDocument doc )
         throws ReportException
   {
      // Fields are read in the order writeTo stores them: key, data source index, row, column.
      // skipRestOfRecord passes over anything after them.
      input.loadRecord( 99, 1793, 99 );
      SpacingSpec uniqueKey = SpacingSpec.read( input );
      int dsIndex = input.loadInt32();
      int rowIndex = input.loadInt16s();
      int columnIndex = input.loadInt16u();
      input.skipRestOfRecord();

      // The stored index is looked up in this document's data source manager, so that manager must
      // list its items in the same order as when the request was written.
      GridSource field =
            (GridSource) ((DataSourceManager)doc.getDataStorage()).getItem(dsIndex);

      ReportObject obj =
            ((IReportDefinition) doc.getReportDefinition()).getItemAt(uniqueKey);

      // Both failures throw before any field is set, so fromReader propagates the exception and
      // returns no request.
      if (obj == null)
      {
         throw new ReportException(
            DataEngineResources.getFactory(), "NoReportObjectForGridKey" );
      }

      if (!(obj instanceof AnalysisObject))
      {
         throw new ReportException(
               DataEngineResources.getFactory(), "GridKeyNotForChartOrMap" );
      }

      setRowIndex(rowIndex);
      setColumnIndex(columnIndex);
      setSourceField(field);
      setGridObject((AnalysisObject)obj);
   }

   public static GridRequest fromReader( ITslvInputRecordArchive input,
                                         com.dranetor.reports.reportdefinition.ReportDocument doc )
         throws ReportException
   {
      GridRequest result = new GridRequest();
      result.readFrom( input, doc );
      return result;
   }


   public void writeTo( ITslvOutputRecordArchive output, com.dranetor.reports.reportdefinition.ReportDocument doc )
           throws ReportException
   {
      output.startRecord( 99, 1793, 4 );
      // write out the unique key for the grid object.
      IReportDefinition r = (IReportDefinition) gridObject.getReport();
      // The unique key is resolved through the grid object's own report, not through doc.
      r.getItemFor(gridObject).write(output);

      DataSourceManager dataArchive = (DataSourceManager)doc.getDataStorage();
      int index = dataArchive.indexOfItem((ReportElementMarker)sourceField);
      // The source field must already be an item of doc's data source manager; the assert rejects
      // a negative index before it would be written.
      CrystalAssert.check(index >= 0);
      output.storeInt32( index );
      output.storeInt16s(getRowIndex());
      output.storeInt16u(getColumnIndex());
      output.endRecord();
   }
}
