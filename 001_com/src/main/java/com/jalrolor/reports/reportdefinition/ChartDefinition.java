/*
 * Keeps a chart's style next to the value-grid data inherited from AnalysisObjectDefinition, reads
 * and writes both through two archive formats, and rebuilds the chart's automatic caption texts.
 * Loading goes through fromArchive and readFromArchive for record archives, or through readArchive
 * for plain archives. Both load the superclass data first and then a ChartStyle, and the write
 * methods keep the same order. Once a style is set, updateTextFields checks the style's
 * per-caption flags and calls the build methods. Each build method derives one string from the
 * grid type, its summary and grouping fields and the chart's major type, then stores it back in
 * the shared style.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.MissingFeatureType;
import com.jalrolor.reports.common.value.ValueType;

import java.util.List;

/**
 * The only state added to the inherited value-grid definition is the ChartStyle, which holds the
 * caption texts and the highlighting items used below.
 */
public class ChartDefinition extends AnalysisObjectDefinition
{
   /* --------------------------- Private data --------------------------- */
   private ChartStyle style;

   /* --------------------------- Constructors --------------------------- */
   public ChartDefinition()
   {
      // Leaves the report context null; fromArchive uses this constructor and hands the context to
      // readFromArchive instead.
      super(null);
   }

   public ChartDefinition(ReportDefinition reportContext)
   {
      super(reportContext);
   }

   /* --------------------------- Chart Style --------------------------- */
   public ChartStyle getStyle()
   {
      return this.style;
   }

   void setStyle(ChartStyle value)
   {
      // Package-private, so only load code in this package replaces the style;
      // isHighlightingEnabled and isGridValid dereference it without checking for null.
      this.style = value;
   }

   public boolean isHighlightingEnabled()
   {
      // Needs a style to be set; a chart made with the no-argument constructor has none until it
      // is loaded.
      return this.style.hasHighlightingItems();
   }

   @Override
   boolean isGridValid()
   {
      // The grid is valid only if the inherited check passes and every non-null highlighting item
      // still resolves; null entries are skipped and a null list counts as no items. Example:
      // items [resolved, null, unresolved] return false at the third entry.
      if (!super.isGridValid()) return false;
      List highlightItems = this.style.getHighlightingItems();
      if (highlightItems != null)
      {
         int cnt = highlightItems.size();
         for (int i=0; i<cnt; ++i)
         {
            ChartHighlightingItem item = (ChartHighlightingItem)highlightItems.get(i);
            if (item != null && !item.isResolved()) return false;
         }
      }
      return true;
   }

   /* --------------------------- Archiving --------------------------- */
   public static ChartDefinition fromArchive(ITslvInputRecordArchive ar, ReportDefinition ctx, TwipSize maxSize) throws SaveLoadException, ArchiveException
   {
      // Builds an empty chart and fills it from the record archive, so the caller gets a chart
      // whose style is already set.
      ChartDefinition chart = new ChartDefinition();
      chart.readFromArchive(ar, ctx, maxSize);
      return chart;
   }

   /**
    * Reads in the order saveToArchive writes: header record, superclass data, ChartStyle, then
    * footer record. While doing so it sets missing-feature flags on the report document for
    * features the loaded style or grid uses.
    */
   void readFromArchive(ITslvInputRecordArchive ar, ReportDefinition ctx, TwipSize maxSize) throws SaveLoadException, ArchiveException
   {
      // Header
      ar.endRecord();
      // Superclass
      super.loadFromArchive(ar, ctx);
      // This object
      ChartStyle cs = ChartStyle.load(ar, ctx, null, maxSize);
      // The style is stored before the highlighting items are resolved, because the resolve step
      // below goes through this.style.
      setStyle(cs);
      // Any count above zero marks the texture-picture chart feature as missing on the report
      // document.
      if (cs.getMissingTextures() > 0)
      {
         ctx.getReportDocument().setMissingFeature(MissingFeatureType.texturePictureChartFeature, true);
      }

      // Highlighting items are resolved for detail charts only;
      // the other value grids report a missing feature
      ValueGridDefinition vg = getValueGridDefinition();
      // A null grid matches none of these instanceof tests, so it neither resolves items nor sets
      // a flag.
      if (vg instanceof DetailValueGridDefinition)
      {
         this.style.resolveHighlightingItems((DetailValueGridDefinition) vg);
      }
      else if (vg instanceof CrossTabValueGridDefinition || vg instanceof GroupValueGridDefinition)
      {
         ctx.getReportDocument().setMissingFeature(MissingFeatureType.crosstabOrGroupChartFeature, true);
      }
      else if (vg instanceof OlapValueGridDefinition)
      {
         ctx.getReportDocument().setMissingFeature(MissingFeatureType.olapChartFeature, true);
      }
      // Opens the footer record that the next endRecord closes; its first two tag values are the
      // same as the footer written by saveToArchive.
      ar.startRecord(297, 1792, 181);
      // Footer
      ar.endRecord();
   }

   /**
    * Writes header, superclass data, style and footer in the order readFromArchive reads them; the
    * header and footer records hold no data of their own.
    */
   @Override
   void saveToArchive(ITslvOutputRecordArchive ar, ReportDefinition ctx) throws SaveLoadException, ArchiveException
   {
      // Header
      ar.startRecord(296, 1792, 4);
      ar.endRecord();
      // Superclass
      super.saveToArchive(ar, ctx);
      // This object
      this.style.writeTo(ar, ctx, null);
      // Footer
      ar.startRecord(297, 1792, 0);
      ar.endRecord();
   }

   /**
    * Works from the grid and style alone and needs a non-null grid. For non-detail grids isRecord
    * and beamOn stay false, so only the first clause can hold. Example: a detail grid with one
    * value, two axes and calculate-on-record set returns true; with calculate-on-record clear and
    * series not in columns it returns false.
    */
   private boolean needsRecordFallback()
   {
      ValueGridDefinition vgd = getValueGridDefinition();
      boolean seriesInColumn = this.getStyle().isSeriesInColumns();
      int numFormulaAxis = vgd.getAxisCount();
      int fieldCount = vgd.getValueCount();
      boolean isRecord = false;
      boolean beamOn = false;
      if (vgd instanceof DetailValueGridDefinition)
      {
         DetailValueGridDefinition dvgd = (DetailValueGridDefinition) vgd;
         isRecord = dvgd.getCalculateValueOnChangeOfRecord();
         beamOn = dvgd.isTotalsChart();
      }

      // One summary field with a records beam or a single axis,
      // or series in columns on a totals chart
      return (fieldCount == 1 && (isRecord || numFormulaAxis == 1)) || (seriesInColumn && beamOn);
   }

   /* --------------------------- I/O --------------------------- */
   @Override
   public void writeArchive(IOutputArchive arch) throws SaveLoadException, ArchiveException, NotImplementedException
   {
      // Superclass
      super.writeArchive(arch);
      // This object
      this.style.writeTo(arch);
   }

   /**
    * Builds a new style bound to this chart's report definition and reads it after the superclass
    * data. The current style is replaced only after readFrom returns, so a read that throws leaves
    * the old style in place.
    */
   @Override
   void readArchive(IInputArchive arch) throws ArchiveException, SaveLoadException
   {
      // Superclass
      super.readArchive(arch);
      //This object
      ChartStyle s = new ChartStyle((ReportDefinition) getReportDefinition(), null);
      s.readFrom(arch);
      setStyle(s);
   }

   /**
    * Does nothing when there is no style or the grid is disabled, and it needs a non-null grid.
    * Each percent flag on the style selects one build method, and each build method writes its own
    * style property.
    */
   public void updateTextFields()
   {
      if ((this.style == null) || !(getValueGridDefinition().isEnabled()))
      {
         return;
      }

      // Update
      if (this.style.isTitlePercent())
      {
         buildTitle();
      }
      if (this.style.isSubtitlePercent())
      {
         buildGroupCaption();
      }
      if (this.style.isFootnotePercent())
      {
         buildBubbleSizeCaption();
      }
      // buildSeriesCaption stores its result as the category title.
      if (this.style.isCategoryPercent())
      {
         buildSeriesCaption();
      }
      // buildCategoryCaption stores its result as the value title.
      if (this.style.isValuePercent())
      {
         buildCategoryCaption();
      }
      // buildSecondaryCaption stores its result as the series title.
      if (this.style.isSeriesPercent())
      {
         buildSecondaryCaption();
      }
   }

   /**
    * Chooses the title by grid type. Group grids join summary and grouping field names, and
    * cross-tab grids join the selected field with the crosstab's grouping fields. OLAP grids get
    * fixed text, and any other grid is handled as a detail grid. Unmatched cases write an empty
    * title, except the cross-tab early return.
    */
   void buildTitle()
   {
      String title = "";
      String number = "";
      String category = "";
      ValueGridDefinition vgd = getValueGridDefinition();
      // Example: summary "Sum of Sales" with one axis field "Region" gives "Sum of Sales /
      // Region"; with two axes the summary name is dropped and the title becomes "Region &
      // Country".
      if (vgd instanceof GroupValueGridDefinition)
      {
         GroupValueGridDefinition gvgd = (GroupValueGridDefinition) vgd;
         SummaryFieldDefinition sfd = gvgd.getSummaryField(0);
         if (sfd != null)
         {
            number = sfd.getDisplayName();
         }
         FieldDefinition fd = gvgd.getField(0);
         if (fd != null)
         {
            category = fd.getDisplayName();
         }
         if (gvgd.getAxisCount() > 1)
         {
            FieldDefinition fd2 = gvgd.getField(1);
            title = category + " & " + fd2.getDisplayName();
         }
         else
         {
            title = number + " / " + category;
         }
      }
      else if (vgd instanceof CrossTabValueGridDefinition)
      {
         CrossTabValueGridDefinition ctvgd = (CrossTabValueGridDefinition) vgd;
         CrystalAssert.assertTrue(ctvgd instanceof CrossTabValueGridDefinition);
         number = ctvgd.getSelectedField().getDisplayName();
         // Calculate the Field (if there is one)
         CrossTabObject ctoRef = ctvgd.getCrossTab();
         // Without a crosstab, or when it has no groups, the method returns before setTitle, so
         // the previous title stays as it was.
         if (ctoRef != null && ctoRef.getTotalGroupCount() != 0)
         {
            // Orientation 0 uses the first one or two row groups and 1 the first one or two column
            // groups; 2 uses the first row then the first column, and 3 the first column then the
            // first row. The second name is added only with a secondary order and an existing row
            // or column. Any other value leaves category empty, giving a title ending in " / ".
            int orientation = ctvgd.getOrientation().value();
            switch (orientation)
            {
               case 0:
                  category = ctoRef.getRowByIndex(0).getConditionField().getDisplayName();
                  if (ctvgd.hasSecondaryOrder() && ctoRef.getNumRows() > 1)
                  {
                     category += " & " + ctoRef.getRowByIndex(1).getConditionField().getDisplayName();
                  }
                  break;
               case 1:
                  category = ctoRef.getColumnByIndex(0).getConditionField().getDisplayName();
                  if (ctvgd.hasSecondaryOrder() && ctoRef.getNumColumns() > 1)
                  {
                     category += " & " + ctoRef.getColumnByIndex(1).getConditionField().getDisplayName();
                  }
                  break;
               case 2:
                  category = ctoRef.getRowByIndex(0).getConditionField().getDisplayName();
                  if (ctvgd.hasSecondaryOrder() && ctoRef.getNumColumns() >= 1)
                  {
                     category += " & " + ctoRef.getColumnByIndex(0).getConditionField().getDisplayName();
                  }
                  break;
               case 3:
                  category = ctoRef.getColumnByIndex(0).getConditionField().getDisplayName();
                  if (ctvgd.hasSecondaryOrder() && ctoRef.getNumRows() >= 1)
                  {
                     category += " & " + ctoRef.getRowByIndex(0).getConditionField().getDisplayName();
                  }
                  break;
            }
         }
         else return;
         title = number + " / " + category;
      }
      else
      {
         if (vgd.getGridType() == ValueGridType.OLAP)
         {
            title = "OLAP chart";
         }
         else
         {
            // Any grid that reaches this branch must be a DetailValueGridDefinition instance for
            // the cast to succeed.
            DetailValueGridDefinition dvgd = (DetailValueGridDefinition) vgd;
            CrystalAssert.assertTrue(dvgd instanceof DetailValueGridDefinition);

            // Totals charts take priority over the chart type: zero groups give the grand-total
            // text, and one or more give the subtotal text.
            if (dvgd.isTotalsChart())
            {
               if (dvgd.getGroupCount() == 0)
               {
                  title = "Showing GrandTotals";
               }
               else
               {
                  title = "Showing SubTotals";
               }
            }
            else if (this.style.getChartType().majorType == 8 ||
                     this.style.getChartType().majorType == 9||
                     this.style.getChartType().majorType == 6)
            {
               switch(this.style.getChartType().majorType)
               {
                  case 6:
                     title = "Stock Chart";
                     break;

                  case 8:
                     title = "Bubble Chart";
                     break;

                  case 9:
                     title = "Scatter Chart";
                     break;
               }
            }
            else
            {
               // When the value count is not exactly one, both branches leave the title empty.
               // Example: one value with its summary flag set gives just the summary caption; with
               // the flag clear it becomes "caption / Region", or "caption / Region & Country"
               // with two axes.
               if (dvgd.getCalculateValueOnChangeOfRecord())
               {
                  // RECORDS Beam
                  if (dvgd.getValueCount() == 1)
                  {
                     number = dvgd.getSummaryField(0).getSummaryCaption(true);
                     title = number + " / records";
                  }
               }
               else
               {
                  if (dvgd.getValueCount() == 1)
                  {
                     boolean isAverage = dvgd.getSummaryFlag(0);
                     number = dvgd.getSummaryField(0).getSummaryCaption(isAverage);
                     category = dvgd.getField(0).getDisplayName();
                     if (dvgd.getAxisCount() > 1)
                     {
                        category += " & " + dvgd.getField(1).getDisplayName();
                     }
                     if (isAverage)
                     {
                        title = number;
                     }
                     else
                     {
                        title = number + " / " + category;
                     }
                  }
               }
            }
         }
      }

      this.style.setTitle(title);
   }

   /**
    * Uses the grid's field count as the group level and reads the condition of the group area pair
    * one below it, so two fields read group area pair 1. The subtitle "For @" plus the field name
    * is set only for a string-typed condition field not sorted in specified order. Otherwise, or
    * with zero fields, the subtitle is cleared.
    */
   void buildGroupCaption()
   {
      String category = "";
      int groupLevel = getValueGridDefinition().getFieldCount();
      if (groupLevel > 0)
      {
         IReportDefinition areaHolder = getReportDefinition();
         CrystalAssert.assertTrue(areaHolder != null);
         AreaPair.GroupAreaPair gap = areaHolder.getGroupAreaPair(groupLevel - 1);
         CrystalAssert.assertTrue(gap != null);
         FieldDefinition fd = gap.getGroupCondition().getConditionField();
         GroupSortSpec gss = gap.getGroupCondition();
         if ((fd != null) && (gss.getSortDirection() != SortDirection.specifiedOrder) && (fd.getValueType() == ValueType.stringType))
         {
            category = "For @" + fd.getDisplayName();
         }
      }
      this.style.setSubtitle(category);

   }

   /**
    * Only detail grids of major type 8 that are not record-calculated, not totals charts and have
    * at least three values get a footnote. It names the third summary field (index 2), using that
    * field's own summary flag. Example: values [x, y, size] name the size field; every other case
    * clears the footnote.
    */
   void buildBubbleSizeCaption()
   {
      String title = "";
      ValueGridDefinition vgd = getValueGridDefinition();
      if (vgd instanceof DetailValueGridDefinition)
      {
         DetailValueGridDefinition dvgd = (DetailValueGridDefinition) vgd;
         if (!dvgd.getCalculateValueOnChangeOfRecord() &&
             !dvgd.isTotalsChart() &&
             dvgd.getValueCount() > 2 &&
             this.style.getChartType().majorType == 8)
         {
            boolean isAverage = dvgd.getSummaryFlag(2);
            String sfName = dvgd.getSummaryField(2).getSummaryCaption(isAverage);
            title = "Bubble size based on " + sfName;
         }
      }

      this.style.setFootnote(title);
   }

   /**
    * Builds the text stored as the category title. The early returns for group or detail grids
    * without axes or values, and for cross-tabs without groups, leave the existing category title
    * unchanged; other unmatched cases store an empty string.
    */
   void buildSeriesCaption()
   {
      String category = "";
      ValueGridDefinition vgd = getValueGridDefinition();
      if (vgd instanceof GroupValueGridDefinition)
      {
         GroupValueGridDefinition gvgd = (GroupValueGridDefinition) vgd;
         if (gvgd.getAxisCount() < 1 || gvgd.getValueCount() < 1)
         {
            return;
         }
         FieldDefinition fd = gvgd.getField(0);
         if (fd != null)
         {
            category = fd.getDisplayName();
         }
         // A dual-axis chart shows only the first grouping field here; buildSecondaryCaption puts
         // the second one into the series title.
         if (gvgd.getAxisCount() > 1 && !this.style.isDualAxis())
         {
            FieldDefinition fd2 = gvgd.getField(1);
            CrystalAssert.assertTrue(fd2 != null);
            category += " & " + fd2.getDisplayName();
         }
      }
      else if (vgd instanceof CrossTabValueGridDefinition)
      {
         CrossTabValueGridDefinition ctvgd = (CrossTabValueGridDefinition) vgd;

         // Calculate the Field (if there is one)
         CrossTabObject ct = ctvgd.getCrossTab();
         if (ct == null || ct.getTotalGroupCount() == 0)
         {
            return;
         }
         int orientation = ctvgd.getOrientation().value();
         // Same orientation mapping as buildTitle, except that dual-axis charts keep only the
         // first grouping name.
         switch (orientation)
         {
            case 0:
               category = ct.getRowByIndex(0).getConditionField().getDisplayName();
               if (ctvgd.hasSecondaryOrder() && ct.getNumRows() > 1
                   && !this.style.isDualAxis())
               {
                  category += " & " + ct.getRowByIndex(1).getConditionField().getDisplayName();
               }
               break;
            case 1:
               category = ct.getColumnByIndex(0).getConditionField().getDisplayName();
               if (ctvgd.hasSecondaryOrder() && ct.getNumColumns() > 1
                   && !this.style.isDualAxis())
               {
                  category += " & " + ct.getColumnByIndex(1).getConditionField().getDisplayName();
               }
               break;
            case 2:
               category = ct.getRowByIndex(0).getConditionField().getDisplayName();
               if (ctvgd.hasSecondaryOrder() && ct.getNumColumns() >= 1
                   && !this.style.isDualAxis())
               {
                  category += " & " + ct.getColumnByIndex(0).getConditionField().getDisplayName();
               }
               break;
            case 3:
               category = ct.getColumnByIndex(0).getConditionField().getDisplayName();
               if (ctvgd.hasSecondaryOrder() && ct.getNumRows() >= 1
                   && !this.style.isDualAxis())
               {
                  category += " & " + ct.getRowByIndex(0).getConditionField().getDisplayName();
               }
               break;
         }
      }
      else if (vgd instanceof DetailValueGridDefinition)
      {
         DetailValueGridDefinition dvgd = (DetailValueGridDefinition) vgd;

         // For record-calculated charts with one value, major types 8 and 9 show the first summary
         // caption and other types the text "records"; any other value count leaves the caption
         // empty.
         if (dvgd.getCalculateValueOnChangeOfRecord())
         {
            // RECORDS Beam
            if (dvgd.getValueCount() == 1)
            {
               if (this.style.getChartType().majorType == 8 ||
                   this.style.getChartType().majorType == 9)
               {
                  boolean isAverage = dvgd.getSummaryFlag(0);
                  category = dvgd.getSummaryField(0).getSummaryCaption(isAverage);
               }
               else
               {
                  category = "records";
               }
            }
         }
         // Category Caption is always empty for SUBTOTAL/GRAND TOTAL charts
         else if (!dvgd.isTotalsChart())
         {
            if (dvgd.getAxisCount() < 1 || dvgd.getValueCount() < 1)
            {
               return;
            }
            // With exactly one value the caption depends on chart type and axis mode; with several
            // values only major types 8 and 9 get a caption, taken from the first summary field.
            if (dvgd.getValueCount() == 1)
            {
               if (this.style.getChartType().majorType == 8 ||
                   this.style.getChartType().majorType == 9)
               {
                  boolean isAverage = dvgd.getSummaryFlag(0);
                  category = dvgd.getSummaryField(0).getSummaryCaption(isAverage);
               }
               else if (this.style.isDualAxis())
               {
                  // Dual Axis: only the first axis
                  FieldDefinition fd = dvgd.getField(0);
                  category = fd.getDisplayName();
               }
               else
               {
                  // Both axes
                  FieldDefinition fd = dvgd.getField(0);
                  category = fd.getDisplayName();
                  if (dvgd.getAxisCount() > 1)
                  {
                     category += " & " + dvgd.getField(1).getDisplayName();
                  }
               }
            }
            else if (this.style.getChartType().majorType == 8 ||
                     this.style.getChartType().majorType == 9)
            {
               boolean isAverage = dvgd.getSummaryFlag(0);
               category = dvgd.getSummaryField(0).getSummaryCaption(isAverage);
            }
         }
      }
      this.style.setCategoryTitle(category);
   }

   /**
    * Builds the text stored as the value title. Group grids use the first summary field's display
    * name and cross-tabs the selected field's. Detail grids choose by chart type, calculation mode
    * and value count.
    */
   void buildCategoryCaption()
   {
      String number = "";
      // Only non-pie or dual axis charts get a caption
      if (!this.style.isNotPieChart() && !this.style.isDualAxis())
      {
         this.style.setValueTitle(number);
         return;
      }

      ValueGridDefinition vgd = getValueGridDefinition();
      if (vgd instanceof GroupValueGridDefinition)
      {
         GroupValueGridDefinition gvgd = (GroupValueGridDefinition) vgd;
         // Calculate the number (if there is one)
         SummaryFieldDefinition sfd = gvgd.getSummaryField(0);
         if (sfd != null)
         {
            number = sfd.getDisplayName();
         }
      }
      else if (vgd instanceof CrossTabValueGridDefinition)
      {
         CrossTabValueGridDefinition ctvgd = (CrossTabValueGridDefinition) vgd;
         number = ctvgd.getSelectedField().getDisplayName();
      }
      else if (vgd instanceof DetailValueGridDefinition)
      {
         DetailValueGridDefinition dvgd = (DetailValueGridDefinition) vgd;

         // Major types 6, 8 and 9 are handled first. Types 8 and 9 with two or more values on a
         // grid that is neither record-calculated nor a totals chart take the second summary field
         // (index 1). Type 6 always leaves the caption empty.
         if (this.style.getChartType().majorType == 8 ||
             this.style.getChartType().majorType == 9 ||
             this.style.getChartType().majorType == 6)
         {
            if (!dvgd.getCalculateValueOnChangeOfRecord() &&
                !dvgd.isTotalsChart() &&
                dvgd.getValueCount() > 1 && this.style.getChartType().majorType != 6)
            {
               boolean isAverage = dvgd.getSummaryFlag(1);
               number = dvgd.getSummaryField(1).getSummaryCaption(isAverage);
            }
         }
         else if (dvgd.getCalculateValueOnChangeOfRecord())
         {
            // RECORDS Beam
            if (dvgd.getValueCount() == 1)
            {
               //just pass true cause we know not stock bubble or scatter
               number = dvgd.getSummaryField(0).getSummaryCaption(true);
            }
         }
         else if (dvgd.isTotalsChart())
         {
            // SUBTOTAL/GRAND TOTALS
            // Null number label
         }
         else
         {
            // Calculate the number
            if (dvgd.getValueCount() == 1)
            {
               boolean isAverage = dvgd.getSummaryFlag(0);
               number = dvgd.getSummaryField(0).getSummaryCaption(isAverage);
            }
         }
      }
      // Update
      this.style.setValueTitle(number);
   }

   /**
    * Builds the text stored as the series title. It is non-empty only for dual-axis charts, where
    * it names the second grouping field that buildSeriesCaption leaves out. A cross-tab without a
    * crosstab or groups returns without updating the title.
    */
   void buildSecondaryCaption()
   {
      String series = "";
      // Only non-pie or dual axis charts get a caption
      if (!this.style.isNotPieChart() && !this.style.isDualAxis())
      {
         this.style.setSeriesTitle(series);
         return;
      }

      ValueGridDefinition vgd = getValueGridDefinition();
      // The cast relies on a grid of GROUP type being a GroupValueGridDefinition instance.
      if (vgd.getGridType() == ValueGridType.GROUP)
      {
         GroupValueGridDefinition gvgd = (GroupValueGridDefinition) vgd;
         if (this.style.isDualAxis() && gvgd.getAxisCount() > 1)
         {
            // Series is the second axis
            FieldDefinition fd = gvgd.getField(1);
            series = fd.getDisplayName();
         }
      }
      else if (vgd instanceof CrossTabValueGridDefinition)
      {
         CrossTabValueGridDefinition ctvgd = (CrossTabValueGridDefinition) vgd;
         if (this.style.isDualAxis())
         {
            // Calculate the Field (if there is one)
            CrossTabObject ct = ctvgd.getCrossTab();
            if (ct == null || ct.getTotalGroupCount() == 0)
            {
               return;
            }
            int orientation = ctvgd.getOrientation().value();
            // Orientations 0 and 1 take the second row or column, while 2 and 3 take the first
            // column or row, the same name buildSeriesCaption appends after the first one when not
            // in dual-axis mode.
            switch (orientation)
            {
               case 0:
                  if (ctvgd.hasSecondaryOrder() && ct.getNumRows() > 1)
                  {
                     series = ct.getRowByIndex(1).getConditionField().getDisplayName();
                  }
                  break;
               case 1:
                  if (ctvgd.hasSecondaryOrder() && ct.getNumColumns() > 1)
                  {
                     series = ct.getColumnByIndex(1).getConditionField().getDisplayName();
                  }
                  break;
               case 2:
                  if (ctvgd.hasSecondaryOrder() && ct.getNumColumns() >= 1)
                  {
                     series = ct.getColumnByIndex(0).getConditionField().getDisplayName();
                  }
                  break;
               case 3:
                  if (ctvgd.hasSecondaryOrder() && ct.getNumRows() >= 1)
                  {
                     series = ct.getRowByIndex(0).getConditionField().getDisplayName();
                  }
                  break;
            }
         }
      }
      else if (vgd instanceof DetailValueGridDefinition)
      {
         DetailValueGridDefinition dvgd = (DetailValueGridDefinition) vgd;

         // RECORD and SUBTOTALS charts have no series label
         if (!dvgd.getCalculateValueOnChangeOfRecord() && !dvgd.isTotalsChart()
             && dvgd.getValueCount() == 1 && this.style.isDualAxis())
         {
            // Series is the second axis
            if (dvgd.getAxisCount() > 1)
            {
               FieldDefinition fd = dvgd.getField(1);
               series = fd.getDisplayName();
            }
         }
      }
      // Update
      this.style.setSeriesTitle(series);
   }

}
