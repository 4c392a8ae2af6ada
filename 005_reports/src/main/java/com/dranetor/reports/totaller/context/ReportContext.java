/*
 * Holds the working context of one cross-tab: its definition, its layout, a root cell and one
 * context item per column and per row of the definition. Instances come only from create, which
 * runs init. init requires a non-null definition, report and layout, and copies the definition's
 * grouped flag. It then creates the root cell and, after that, the items, each given the report
 * and this context.
 */
package com.dranetor.reports.totaller.context;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinition;

import java.util.ArrayList;
import java.util.List;

public class ReportContext {
   private ReportLayout layout = null;
   private CrossTabDefinition definition = null;
   private RootCell cell = null;
   private List items = new ArrayList();
   private boolean grouped = false;

   private ReportContext() {
   }

   public static ReportContext create(CrossTabDefinition definition, ReportDefinition report, ReportLayout layout) {
      ReportContext context = new ReportContext();
      CrystalAssert.assertTrue(context != null);
      context.init(definition, report, layout);
      return context;
   }

   public CrossTabDefinition getDefinition() {
      return this.definition;
   }

   public RootCell getCell() {
      return this.cell;
   }

   public ReportLayout getLayout() {
      return this.layout;
   }

   /**
    * List position i holds item number i + 1; an index outside 0 to getItemCount() - 1 throws from
    * the list.
    */
   public ContextItem getItem(int index) {
      return (ContextItem)this.items.get(index);
   }

   public int getItemCount() {
      return this.items.size();
   }

   public boolean isGrouped() {
      return this.grouped;
   }

   private void init(CrossTabDefinition definition, ReportDefinition report, ReportLayout layout) {
      CrystalAssert.assertTrue(definition != null);
      CrystalAssert.assertTrue(report != null);
      CrystalAssert.assertTrue(layout != null);
      this.definition = definition;
      this.layout = layout;
      this.grouped = false;
      if (this.definition.isGrouped()) {
         this.grouped = true;
      }

      // Built before any item is added, so the context passed here still has no items.
      this.cell = RootCell.create(report, this);

      // items are numbered from 1: columns first, then rows
      int index;
      for(index = 0; index < this.definition.getColumnCount(); ++index) {
         ContextItem item = ContextItem.create(report, index + 1, this);
         this.items.add(item);
      }

      for(index = 0; index < this.definition.getRowCount(); ++index) {
         ContextItem item = null;
         // Row numbers continue after the columns: with 2 columns and 3 rows, the columns get 1
         // and 2 and the rows get 3, 4 and 5.
         item = ContextItem.create(report, index + this.definition.getColumnCount() + 1, this);
         this.items.add(item);
      }

   }
}
