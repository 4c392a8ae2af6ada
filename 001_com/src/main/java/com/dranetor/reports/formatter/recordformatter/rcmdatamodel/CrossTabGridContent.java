/*
 * Adapts a formatted cross-tab, held as the only grid object of its container, to the grid content
 * model. The grid size depends on the summary arrangement. With summaries in rows there are as
 * many rows as the first cell has summaries, with summaries in columns there are that many
 * columns, and the other dimension is 1. layoutLabels first runs the base layout, then places each
 * cross-tab label, stepping past occupied slots so that labels sharing a slot stay ordered by
 * position.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedCrossTabObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridGroup;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectLabel;
import com.dranetor.reports.recordcontentmodel.IRCMGridObjectDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldGrid;

class CrossTabGridContent extends GridObjectContent {
   private FormattedCrossTabObject crossTabObject;
   private RCMCrossTabObjectDefinition crossTabDefinition;
   private int summarizedFieldCount;

   CrossTabGridContent(RCMContext context, FormattedGridObjectContainer container) {
      super(context, container);

      // The container must hold exactly one grid object, and that object is read below as the
      // cross-tab.
      assert container.getGridObjectCount() == 1;

      this.crossTabObject = (FormattedCrossTabObject)container.getGridObject(0);
      this.crossTabDefinition = new RCMCrossTabObjectDefinition(this.getCrossTabObject());
      // The summary count is read from cell 0 only, and with no cells it is 0, so the arranged
      // dimension then reports 0.
      if(this.crossTabObject.getCellCount() > 0) {
         this.summarizedFieldCount = this.crossTabObject.getCell(0).getSummaryCount();
      } else {
         this.summarizedFieldCount = 0;
      }

   }

   @Override
   FormattedGridObject getGridObject() {
      return this.crossTabObject;
   }

   @Override
   int getRowCount() {
      // For example, three summaries arranged in rows give 3 rows here and 1 column through
      // getColumnCount.
      return this.isRowArrangement()?this.summarizedFieldCount:1;
   }

   @Override
   int getColumnCount() {
      return this.isColumnArrangement()?this.summarizedFieldCount:1;
   }

   CrossTabObject getCrossTabObject() {
      return (CrossTabObject)this.getGridObject().getReportObject();
   }

   @Override
   boolean isRowArrangement() {
      FieldGrid.FieldGridArrangementType type = this.getCrossTabObject().getSummaryArrangementType();
      return FieldGrid.FieldGridArrangementType.rows == type;
   }

   @Override
   boolean isColumnArrangement() {
      FieldGrid.FieldGridArrangementType type = this.getCrossTabObject().getSummaryArrangementType();
      return FieldGrid.FieldGridArrangementType.columns == type;
   }

   @Override
   void layoutLabels() {
      super.layoutLabels();
      int labelCount = this.crossTabObject.getLabelCount();

      for(int i = 0; i < labelCount; ++i) {
         FormattedGridObjectLabel label = this.crossTabObject.getLabel(i);
         int row = this.toGridRow(label.getRow());
         int column = this.toGridColumn(label.getColumn());

         // walk along the occupied cells, keeping the labels ordered by position
         while(null != this.getLabel(row, column)) {
            FormattedGridObjectLabel existing = this.getLabel(row, column);
            // If the incoming label lies left of the occupant (row arrangement) or above it
            // (column arrangement), the two swap and the displaced label continues the walk. For
            // example, labels at x 50 and then x 20 aimed at the same slot end up as 20 and 50 in
            // consecutive columns.
            if(this.isRowArrangement() && label.getPosition().x < existing.getPosition().x || this.isColumnArrangement() && label.getPosition().y < existing.getPosition().y) {
               this.setLabel(row, column, label);
               label = existing;
            }

            // If neither arrangement is set, no swap happens and the walk moves down the rows.
            if(this.isRowArrangement()) {
               ++column;
            } else {
               ++row;
            }
         }

         this.setLabel(row, column, label);
      }

   }

   @Override
   FormattedGridGroup getRowGroup(int index) {
      return this.crossTabObject.getRowGroup(index);
   }

   @Override
   FormattedGridGroup getColumnGroup(int index) {
      return this.crossTabObject.getColumnGroup(index);
   }

   public IRCMGridObjectDefinition getGridObjectDefinition() {
      return this.crossTabDefinition;
   }
}
