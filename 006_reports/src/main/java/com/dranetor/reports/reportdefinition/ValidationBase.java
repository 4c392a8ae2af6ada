/*
 * Base for visitors that walk every field in a grid definition. walkElements visits the fields of
 * each cell, then each column header's field, then each row header's field, passing a ZoneKind and
 * an index to visitSection. Subclasses supply visitElement and the indexed visitSection, because
 * the base versions only delegate or assert. ZoneKind is a fixed set of shared instances that
 * records where a field sits.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.HighlightingItem;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

abstract class ValidationBase
{
   /**
    * Grid being walked; walkElements asserts that it is set.
    */
   protected com.jalrolor.reports.reportdefinition.GridObjectDefinition grid = null;

   ValidationBase(com.jalrolor.reports.reportdefinition.GridObjectDefinition rowElt)
   {
      this.grid = rowElt;
   }

   void walkElements()
   {
      CrystalAssert.check(this.grid != null);
      // Cell fields are visited with index 0 through the two-argument visitSection, while header
      // fields pass their column or row position.
      int size = this.grid.getCellCount();
      for (int i = 0; i < size; ++i)
      {
         com.jalrolor.reports.reportdefinition.GridCell reportObjectBase = this.grid.getCellAt(i);
         int n2 = reportObjectBase.getFieldCount();
         for (int j = 0; j < n2; ++j)
         {
            com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory = reportObjectBase.getFieldObject(j);
            this.visitSection(fieldInsertFactory, ZoneKind.IN_CELL);
         }
      }
      int count = this.grid.getColumnCount();
      for (int j = 0; j < count; ++j)
      {
         com.jalrolor.reports.reportdefinition.GridColumn reportArea = this.grid.getColumn(j);
         CrystalAssert.check(reportArea != null);
         com.jalrolor.reports.reportdefinition.FieldObject section = reportArea.getFieldObject();
         this.visitSection(section, ZoneKind.IN_COLUMN_HEADER, j);
      }
      int n3 = this.grid.getRowCount();
      for (int k = 0; k < n3; ++k)
      {
         com.jalrolor.reports.reportdefinition.GridRow compositeReportObject = this.grid.getRow(k);
         CrystalAssert.check(compositeReportObject != null);
         com.jalrolor.reports.reportdefinition.FieldObject fieldInsertFactory2 = compositeReportObject.getFieldObject();
         this.visitSection(fieldInsertFactory2, ZoneKind.IN_ROW_HEADER, k);
      }
   }

   protected boolean visitElement(HighlightingItem reportObject, ValueType valueType, ZoneKind zoneKind)
   {
      // Convenience form that passes 0 as the index.
      return this.visitElement(reportObject, valueType, zoneKind, 0);
   }

   protected abstract boolean visitElement(HighlightingItem reportObject, ValueType valueType, ZoneKind zoneKind, int n);

   protected void visitSection(com.jalrolor.reports.reportdefinition.FieldObject zoneFormat, ZoneKind zoneKind)
   {
      this.visitSection(zoneFormat, zoneKind, 0);
   }

   protected void visitSection(com.jalrolor.reports.reportdefinition.FieldObject zoneFormat, ZoneKind zoneKind, int n2)
   {
      // Reaching this base version trips the assertion, so a subclass used with walkElements has
      // to override it.
      CrystalAssert.check(false);
   }

   /**
    * Each valid code maps to one shared instance, so zones can be compared by identity; the *_CODE
    * constants equal those instances' codes.
    */
   protected static final class ZoneKind
   {
      public static final int CELL_CODE = 0;
      public static final int ROW_HEADER_CODE = 1;
      public static final int COLUMN_HEADER_CODE = 2;
      public static final ZoneKind IN_CELL = new ZoneKind(0);
      public static final ZoneKind IN_ROW_HEADER = new ZoneKind(1);
      public static final ZoneKind IN_COLUMN_HEADER = new ZoneKind(2);
      private final int code;

      private ZoneKind(int code)
      {
         this.code = code;
      }

      public static ZoneKind fromCode(int n)
      {
         // Returns the shared instance for codes 0 to 2. Any other code trips the assertion and
         // then yields a new instance that equals none of the constants and prints as "?".
         switch (n)
         {
            case 0:
            {
               return ZoneKind.IN_CELL;
            }
            case 1:
            {
               return ZoneKind.IN_ROW_HEADER;
            }
            case 2:
            {
               return ZoneKind.IN_COLUMN_HEADER;
            }
            default:
            {
               CrystalAssert.check(false);
               return new ZoneKind(n);
            }
         }
      }

      public static boolean isValidCode(int n)
      {
         // Same 0 to 2 range that fromCode accepts without asserting.
         return 0 <= n && n <= 2;
      }

      public int getCode()
      {
         return this.code;
      }

      public String toString()
      {
         switch (this.code)
         {
            case 0:
            {
               return "inCell";
            }
            case 1:
            {
               return "inRowHeader";
            }
            case 2:
            {
               return "inColumnHeader";
            }
            default:
            {
               return "?";
            }
         }
      }
   }
}
