/*
 * Prepares a chart's graphic instance for rendering: a factory returns either a customizer that
 * does nothing or one that, around each render, swaps in a group-based subtitle and pushes
 * highlight data, and a set of static builders fills auto-text titles, subtitles, footnotes and
 * axis titles from the value grid definition. createCustomizer first calls applyAutoTexts and
 * applies number formats, then reads the subtitle's autotext flag and the highlighting items to
 * decide whether a HighlightCustomizer is needed. A HighlightCustomizer computes its highlight
 * label and subtitle once, in its constructor, and beforeRender must come before afterRender so
 * that the saved subtitle can be restored. Each build method checks the grid definition type,
 * picks field or summary names, and writes one label, which is empty when no case applies.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.graphic.VisuBool;
import com.torvevia.visualization.graphic.VisuString;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CVOMUtils;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.GroupOptions;
import com.dranetor.reports.reportdefinition.GroupValueGridDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.IValueGrid;

import java.util.List;

/**
 * Holds only static members. Its customizers bracket a render call, and its auto-text methods
 * write labels directly onto the graphic instance that the visualization returns.
 */
public class VisualizationCustomizer
{

   /**
    * Returned whenever a graphic needs no per-render changes, so callers can call beforeRender and
    * afterRender on any customizer without checking which kind they have.
    */
   private static class NoOpCustomizer implements IVisualizationCustomizer
   {
      @Override
      public void beforeRender(GraphicInstance gi)
      {
         // do nothing
      }

      @Override
      public void afterRender(GraphicInstance gi)
      {
         // do nothing
      }
   }
   /**
    * Setup and teardown around one render. The render engine calls beforeRender just before it
    * builds the engine and afterRender right after, passing the same graphic instance both times.
    */
   public static interface IVisualizationCustomizer
   {
      public void beforeRender(GraphicInstance gi);

      public void afterRender(GraphicInstance gi);
   }

   // Customizer which does nothing
   public static final IVisualizationCustomizer NO_OP = new NoOpCustomizer();

   /**
    * Applies highlight colours and, when the subtitle is automatic, a page-group subtitle for the
    * duration of one render. Both values are computed once in the constructor from one row and one
    * value grid, so an instance reflects a single group's data.
    */
   private static class HighlightCustomizer implements IVisualizationCustomizer
   {
      /**
       * Shared empty label. It is the default subtitle and also the highlight value returned when
       * the analysis has no highlighting items.
       */
      private static final VisuString EMPTY_LABEL = new VisuString("");

      /**
       * Stays EMPTY_LABEL when no group text is found, so an automatic subtitle is blanked for the
       * render rather than left as it was.
       */
      VisuString  subtitle = EMPTY_LABEL;
      VisuString  highlights;
      /**
       * Non-null only between beforeRender and afterRender when autoSubtitle is set. afterRender
       * uses it to put back the graphic's own subtitle, then clears it so that a second
       * afterRender call changes nothing.
       */
      VisuString  savedSubtitle = null;
      boolean     autoSubtitle;

      /**
       * Computes the highlight label and, when autoSubtitle is set, the subtitle text once, so
       * repeated renders through this instance reuse the same values.
       */
      HighlightCustomizer(VisualizationObject viz, GraphicInstance gi, IRow row, IValueGrid valueGrid, boolean autoSubtitle)
      {
         // Make highlight string
         highlights = this.buildHighlights(gi, viz, valueGrid);

         this.autoSubtitle = autoSubtitle;
         // Save original subtitle and include group value in subtitle if subtitle is automatic.
         if (autoSubtitle)
         {
            // It is OK to initialize the member variable 'subtitle' here as it is just
            // static text based on the row.  The beforeRender() and afterRender() methods
            // will fix up the engine with this value.
            String text = buildGroupValueText(viz, row);
            String prefix;
            // An empty group value leaves subtitle as EMPTY_LABEL, so the localized prefix is
            // never shown alone. For example, group text "West" gives the prefix loaded for the
            // definition's locale, a space, then "West".
            if (text.length() > 0)
            {
               prefix = ReportDefinitionResources.loadString(viz.getDefinition().getLocale(),
                  "CHARTSUBTITLE_PREFIX");
               subtitle = new VisuString(prefix + " " + text);
            }
         }
      }

      @Override
      public void beforeRender(GraphicInstance gi)
      {
         // Reads the current label before overwriting it, so afterRender can restore exactly what
         // the graphic held, whether that was typed text or auto text set by applyAutoTexts.
         if (autoSubtitle)
         {
            // Set new subtitle
            savedSubtitle = (VisuString)gi.getPropertyValue("root/subtitle", "label");
            gi.setPropertyValue("root/subtitle", "label", subtitle);
         }

         // Set highlights data
         gi.getRegion("root/highlights").setPropertyValue(
               "dataitemhighlights",
               highlights);
      }

      @Override
      public void afterRender(GraphicInstance gi)
      {
         // Null when autoSubtitle is off or beforeRender was never called; in either case the
         // subtitle label is left untouched.
         if (null != savedSubtitle)
         {
            // restore original subtitle
            gi.setPropertyValue("root/subtitle",
               "label", savedSubtitle);

         }
         savedSubtitle = null;
      }


      /**
       * Build up text corresponding to this group of data.
       *
       * Text is built from the group value in the data.
       *
       * @return Text for Page-Level Group, empty if not available or not applicable.
       */
      private static String buildGroupValueText(VisualizationObject viz, IRow row)
      {
         // Only a chart placed in a page area gets group text. The area's group level selects the
         // group area pair whose options name the group field.
         Area pageArea = viz.getSection().getArea();

         if (pageArea.isPage())
         {
            int groupLevel = pageArea.getGroupLevel();
            IGroupOptions groupOptions = viz.getReportDefinition()
               .getGroupAreaPair(groupLevel).getGroupOptions();

            if (null != groupOptions)
            {
               // Looks up the group name field in the current row. A missing value and an empty or
               // null string both yield empty text, which suppresses the subtitle prefix.
               CrystalValue value = row.getValue(groupOptions.getGroupNameField());
               if (value == null)
               {
                  return "";
               }
               if (value instanceof StringValue)
               {
                  String sval = ((StringValue)value).getString();
                  if (null != sval && sval.length() > 0)
                  {
                     return sval;
                  }

               }
               else
               {
                  // A non-string group value is not expected here. With assertions disabled it
                  // falls through and yields empty text.
                  assert false;
               }
            }
         }

         return "";
      }


      /**
       * Build Highlight string from grid's associated ChartHighlightingItem
       *
       * HighlightingItems are tagged to rows, columns and potentially individual data points.
       * This method creates the string which must be serialized into the CVOM to get
       * the highlighters.
       *
       */
      private VisuString buildHighlights( GraphicInstance gi, VisualizationObject viz, IValueGrid valueGrid )
      {
         // Builds entries in three passes: whole columns, whole rows, then individual cells. A
         // cell entry is added only when cellHighlight.matches accepts the merge of that cell's
         // row item and column item.
         List attributes = viz.getAnalysisDefinition().getHighlightingItems();

         // no attributes, nothing interesting here
         if ((null == attributes) || (0 == attributes.size()))
         {
            return EMPTY_LABEL;
         }

         int nColumns   = valueGrid.getNColumns();
         int nRows      = valueGrid.getNRows();
         int nValuesPerCell = valueGrid.getNValuesPerCell();
         // The cardinality of the graphic's dataset, together with the histogram check, decides
         // below whether cell values are tested one by one or folded together.
         int nElements  = gi.getDataAdapter().getDataset().getCardinality();
         String cvomType = CVOMUtils.getGraphicName(gi);
         boolean isHistogram = CVOMUtils.isHistogram(cvomType);

         // If the cardinality is 1 then there is one value per group,
         // so each cell value is checked on its own.

         // Histograms have cardinality > 1 but still only one value per cell, so we treat them
         // the same way.
         boolean groupValuesOnly = (nElements <= 1) || isHistogram;

         // Computed once for the whole grid and passed to every builder.add call, so all highlight
         // entries of one chart share the same formatting choice.
         boolean formatChart = CVOMFormatUtils.shouldFormatChart(viz.getAnalysisDefinition());

         // Collects every entry from the passes below. build(gi) turns them into the single label
         // that beforeRender sets on the highlights region.
         CVOMFormatUtils.HighlightBuilder builder = new CVOMFormatUtils.HighlightBuilder();

         // Generate based on row, column
         for (int iCol = 0; iCol < nColumns; ++iCol)
         {
            ChartHighlightingItem chartHighlight
               = columnHighlight( iCol, valueGrid );

            if (null != chartHighlight)
            {
               // Column entries pass -1 as the second index and row entries pass -1 as the first.
               // Cell entries always pass two non-negative indices, which keeps them apart from
               // the whole-column and whole-row entries.
               builder.add( iCol, -1, chartHighlight.getFontColor(),
                  chartHighlight.getBackgroundColor(), formatChart );
            }
         }

         for (int iRow = 0; iRow < nRows; ++iRow )
         {
            ChartHighlightingItem chartHighlight
               = rowHighlight(iRow, valueGrid );

            if (null != chartHighlight)
            {
               builder.add(-1, iRow, chartHighlight.getFontColor(),
                  chartHighlight.getBackgroundColor(), formatChart );
            }
         }

         // iterate over host of cell data attributes
         for (int iRow = 0; iRow < nRows; ++iRow)
         {
            // Row and column items are fetched again here instead of being reused from the earlier
            // passes. Here they serve only as the reference that each cell item must match.
            ChartHighlightingItem rowHighlight = rowHighlight( iRow, valueGrid );

            for (int iCol = 0; iCol < nColumns; ++iCol)
            {
               ChartHighlightingItem colHighlight = columnHighlight( iCol, valueGrid );

               // With at most one dataset element, or with a histogram, each value in a cell is
               // tested separately. Otherwise all values of the cell are merged into one item and
               // tested once.
               if (groupValuesOnly)
               {
                  // just look at the value
                  for (int iCellValue = 0; iCellValue < nValuesPerCell; ++iCellValue)
                  {
                     ChartHighlightingItem cellHighlight =
                        cellHighlight( iRow, iCol, iCellValue, valueGrid ) ;

                     // if the cell highlight agrees with the row/col,
                     // provide datapoint item (index of iCol, iCellValue)
                     if ((null != cellHighlight) && (cellHighlight.matches(
                           ChartHighlightingItem.merge(rowHighlight, colHighlight))))
                     {
                        builder.add(iCol, iCellValue, cellHighlight.getFontColor(),
                           cellHighlight.getBackgroundColor(), formatChart);
                     }
                  }
               }
               else
               {
                  // need to check for local/group highlight matches
                  // first, find item which corresponds to local cell hierarchy
                  ChartHighlightingItem cellHighlight = null;

                  for (int iCellValue = 0; iCellValue < nValuesPerCell; ++iCellValue)
                  {
                     // merge receives the running result as its second argument, starting from
                     // null. A cell with values A, none, B therefore ends as merge(B, merge(null,
                     // merge(A, null))).
                     cellHighlight = ChartHighlightingItem.merge(
                           cellHighlight( iRow, iCol, iCellValue, valueGrid ), cellHighlight ) ;
                  }

                  // Compare with group hierarchy
                  if ((null != cellHighlight) && (cellHighlight.matches(
                           ChartHighlightingItem.merge(rowHighlight, colHighlight))))
                  {
                     // In this branch there is one entry per cell, indexed by column and row,
                     // unlike the per-value branch above.
                     builder.add(iCol, iRow, cellHighlight.getFontColor(),
                        cellHighlight.getBackgroundColor(), formatChart);
                  }
               }
            }
         }

         // The result becomes the dataitemhighlights property of the root/highlights region in
         // beforeRender.
         return builder.build(gi);
      }



      /**
       * Returns the item attached to column i's group path. It returns null when the attribute is
       * absent or of another type, so callers only need a null test.
       */
      private ChartHighlightingItem columnHighlight(int i, IValueGrid valueGrid )
      {
         Object assoc = valueGrid.fetchColumnAssociatedAttribute(
               valueGrid.getColumnGroupPath(i));

         if (assoc instanceof ChartHighlightingItem)
         {
            return ((ChartHighlightingItem) assoc);
         }
         else
         {
            return null;
         }
      }

      /**
       * Returns the item attached to row i's group path, or null when the attribute is absent or
       * of another type.
       */
      private ChartHighlightingItem rowHighlight(int i, IValueGrid valueGrid )
      {
         Object assoc = valueGrid.fetchRowAssociatedAttribute(
               valueGrid.getRowGroupPath(i));

         if (assoc instanceof ChartHighlightingItem)
         {
            return ((ChartHighlightingItem) assoc);
         }
         else
         {
            return null;
         }
      }


      /**
       * The arguments are row, column and value index within the cell, and they go to
       * fetchCellAttribute in that order; anything that is not a ChartHighlightingItem gives null.
       */
      private ChartHighlightingItem cellHighlight(
         int i, int j, int k, IValueGrid valueGrid )
      {
         Object cellAssoc = valueGrid.fetchCellAttribute(i, j, k);

         if (cellAssoc instanceof ChartHighlightingItem)
         {
            return ((ChartHighlightingItem) cellAssoc);
         }
         else
         {
            return null;
         }
      }
   }


   /**
    * Factory method returns interface with methods for setting up graphic instance
    * for rendering.
    *
    * @param viz Visualization object corresponding to graphic instance
    * @param row Row holding the group value used for the subtitle
    * @param gi Graphic instance which is the root of render tree
    * @param valueGrid Value grid holding the highlighting attributes
    *
    * @return customizer which either does nothing or attached highlights, etc.  in an extended
    *           environment.  This object is menat to bracket the call to render with suitable setup
    *           and tear-down calls.
    */
   public static IVisualizationCustomizer createCustomizer(
         VisualizationObject viz, IRow row, GraphicInstance gi, IValueGrid valueGrid )
   {
      // A null grid or graphic, or a graphic whose public id does not start with "pfj", gets NO_OP
      // before any auto text or number format is applied, so this method leaves such a graphic
      // unchanged.
      if ( (null == valueGrid)
           || (null == gi)
           || !gi.getPublicGraphicId().startsWith("pfj") )
      {
         // if graphic instance is bogus, or we are not chatting with PFJ engine, then do nothing
         return NO_OP;
      }
      // Apply autotext
      applyAutoTexts(viz);

      // Apply number format information
      CVOMFormatUtils.applyNumberFormats( gi, viz.getAnalysisDefinition().getNumberFormats() );

      // A HighlightCustomizer is created when the subtitle is automatic or at least one
      // highlighting item exists. With neither, nothing would need to change during the render.
      List attributes = viz.getAnalysisDefinition().getHighlightingItems();
      // The cast assumes the subtitle's autotext property is a VisuBool. Another type throws
      // ClassCastException and a null value throws NullPointerException.
      boolean autoSubtitle = ((VisuBool)gi.getPropertyValue("root/subtitle", "autotext")).booleanValue();

      if (autoSubtitle || ( (null != attributes) && (attributes.size() > 0) ) )
      {
         return new HighlightCustomizer( viz, gi, row, valueGrid, autoSubtitle );
      }
      else
      {
         // no attributes, nothing interesting here
         return NO_OP;
      }
   }


   /**
    * Apply Auto text to the graphic instance
    *
    * Graphic instance may have placeholders in title, subtitle, footnotes.   As a convenience feature,
    * these should be filled in on behalf of the engine.
    */
   public static void applyAutoTexts(VisualizationObject viz)
   {
      // A null visualization or a disabled grid definition returns before any label is touched.
      if (viz == null)
         return;

      ValueGridDefinition valueGridDef = viz.getValueGridDefinition();

      if (!valueGridDef.isEnabled())
         return;

      // The graphic is taken from the visualization itself rather than passed in, so the "pfj"
      // prefix check is repeated here for direct callers.
      GraphicInstance gi = viz.getGraphicInstance();
      if( !gi.getPublicGraphicId().startsWith("pfj") )
         return;       // auto text is only applicable for these charts
      String cvomType = CVOMUtils.getGraphicName(gi);

      // Each container is rebuilt only when its own autotext flag is set, so containers without
      // the flag keep their current label.
      if(isAutoText(gi, "root/title"))
         buildTitle(viz);

      if(isAutoText(gi, "root/subtitle"))
         buildSubtitle(viz);

      if(isAutoText(gi,"root/footnote"))
         buildFootnote(viz);

      if(isAutoText(gi,"root/xaxis/title"))
         buildXAxisTitle(viz);

      if(isAutoText(gi,"root/yaxis/title"))
         buildYAxisTitle(viz);

      // z-axis title is only valid for 3D charts
      if( CVOMUtils.isThreeDChartType(cvomType)
            && isAutoText( gi, "root/zaxis/title" ) )
      {
         buildZAxisTitle(viz);
      }
   }

   /**
    * Reads the container's autotext property; the same VisuBool cast precondition as in
    * createCustomizer applies to every container checked.
    */
   static boolean isAutoText(GraphicInstance gi, String Container)
   {
      return ((VisuBool)gi.getPropertyValue(Container,
         "autotext")).booleanValue();
   }

   /**
    * Always replaces the container's label, so passing an empty string clears it.
    */
   static void setLabel(GraphicInstance gi, String Container, String autoText)
   {
     gi.setPropertyValue(Container, "label",
        new VisuString(autoText));
   }

   static void buildTitle(VisualizationObject viz)
   {
      String title = "";
      String summaryname = "";
      String groupname = "";
      GraphicInstance gi = viz.getGraphicInstance();
      String cvomType = CVOMUtils.getGraphicName(gi);

      ValueGridDefinition valueGridDef = viz.getValueGridDefinition();

      // Titles follow the pattern summary, " / ", then group, with " & " joining a second group.
      // For example, summary "Sum of Sales" with groups "Region" and "Year" gives "Sum of Sales /
      // Region & Year".
      if (valueGridDef instanceof GroupValueGridDefinition)
      {
         GroupValueGridDefinition gridDef = (GroupValueGridDefinition)valueGridDef;

         // A group grid with no summaries or a null first field still gets a title with that side
         // left empty. For example, no summary and group "Region" gives " / Region".
         if (gridDef.getSummaryCount()>0)
            summaryname = gridDef.getSummaryField(0).getName();

         FieldDefinition firstGroup = gridDef.getField(0);
         if (firstGroup != null)
            groupname = firstGroup.getName();

         title = summaryname + " / " + groupname;

         if (gridDef.getFieldCount() > 1)
         {
              FieldDefinition secondGroup = gridDef.getField(1);
              title = title + " & " + secondGroup.getName();
         }
      }
      else if (valueGridDef instanceof CrossTabValueGridDefinition)
      {
         CrossTabValueGridDefinition gridDef = (CrossTabValueGridDefinition)valueGridDef;
         String summaryName = gridDef.getSummaryField().getName();
         CrossTabObject ccto = gridDef.getCrossTab();

         // A cross-tab with no summarized fields returns before setLabel, so the existing title
         // label is kept rather than cleared.
         if (ccto == null || ccto.getSummarizedFieldCount() == 0)
         {
            return;
         }

         // Each orientation code takes the first group of one dimension. When both dimensions are
         // charted, codes 0 and 1 add the second group of that same dimension, and codes 2 and 3
         // add the first group of the other dimension.
         switch (gridDef.getOrientation().getCode())
         {
         case 0:
            groupname = ccto.getColumnGroup(0).getGroupField().getName();
            if (gridDef.hasBothDimensions() && ccto.getColumnGroupCount()>1)
            {
               groupname = groupname + " & " + ccto.getColumnGroup(1).getGroupField().getName();
            }
            break;
         case 1:
            groupname = ccto.getRowGroup(0).getGroupField().getName();
            if (gridDef.hasBothDimensions() && ccto.getRowGroupCount()>1)
            {
               groupname = groupname + " & " + ccto.getRowGroup(1).getGroupField().getName();
            }
            break;
         case 2:
            groupname = ccto.getColumnGroup(0).getGroupField().getName();
            if (gridDef.hasBothDimensions() && ccto.getRowGroupCount()>=1)
            {
               groupname = groupname + " & " + ccto.getRowGroup(0).getGroupField().getName();
            }
            break;
         case 3:
            groupname = ccto.getRowGroup(0).getGroupField().getName();
            if (gridDef.hasBothDimensions() && ccto.getColumnGroupCount()>=1)
            {
                  groupname = groupname + " & " + ccto.getColumnGroup(0).getGroupField().getName();
            }
            break;
         }
         title = summaryName + " / " + groupname;
      }
      else // valueGridDef instanceof DetailValueGridDefinition
      {
         // Any definition that is neither a group nor a cross-tab grid is cast to
         // DetailValueGridDefinition, and another subtype would throw ClassCastException here.
         DetailValueGridDefinition gridDef = (DetailValueGridDefinition)valueGridDef;

         // Hide-duplicates grids get a fixed title chosen by pair index: 0 gives the grand-total
         // text and any other index gives the subtotal text.
         if (gridDef.isHideDuplicates())
         {
            if (gridDef.getPairIndex() == 0)
               title = "Showing GrandTotals";
            else
               title = "Showing SubTotals";
         }
         else if (CVOMUtils.isScatterChart(cvomType))
         {
            // These fixed chart titles are literal English strings, not loaded through
            // ReportDefinitionResources like the subtitle prefix.
            title = "Scatter Chart";
         }
         else if (CVOMUtils.isBubbleChart(cvomType))
         {
            title = "Bubble Chart";
         }
         else if (CVOMUtils.isStockChart(cvomType))
         {
            title = "Stock Chart";
         }
         else
         {
            // Per-record grids and the remaining detail grids get a title only when there is
            // exactly one summary; with two or more summaries the title is set to empty.
            if (gridDef.isForEachRecord())   // distributed
            {
               if (gridDef.getSummaryCount()==1)
               {
                  boolean numVal = true;
                  // numVal is fixed to true here, whereas the non-record branch asks the grid
                  // whether summary 0 is numeric.
                  summaryname = gridDef.getSummaryField(0).getSummaryName(numVal);
                  title = summaryname + " / records";
               }
            }
            else
            {
               if (gridDef.getSummaryCount()==1)
               {
                  boolean numVal = gridDef.isNumericValue(0);
                  summaryname = gridDef.getSummaryField(0).getSummaryName(numVal);

                  // A chart for all records has no condition field to name.
                  groupname = gridDef.getFieldCount() > 0 ? gridDef.getField(0).getName() : "";
                  if (gridDef.getFieldCount()>1)
                  {
                     groupname = groupname + " & " + gridDef.getField(1).getName();
                  }
                  // A numeric value keeps just the summary name; otherwise the group names are
                  // appended, as in "Count of Orders / Region".
                  if (numVal)
                  {
                     title = summaryname;
                  }
                  else
                  {
                     title = summaryname + " / " + groupname;
                  }
               }
            }
         }
      }

      setLabel(gi, "root/title", title);
   }

   static void buildSubtitle(VisualizationObject viz)
   {
      String pivot = "";

      ValueGridDefinition valueGridDef = viz.getValueGridDefinition();
      int pairIndex = valueGridDef.getPairIndex();
      // Pair index 0 keeps the empty subtitle. A positive index n reads element n - 1 of the group
      // area pairs, so pair index 2 reads element 1.
      if (pairIndex > 0)
      {
         ReportDefinitionModel reportdef = viz.getDefinition();
         assert(reportdef != null);
         //Retrieve group area pair based on pairIndex
         AreaPair.GroupAreaPair aPair
               = ReportHelper.getGroupAreaPairs(reportdef).get(pairIndex-1);
         assert(aPair != null);
         FieldDefinition pivotfield = aPair.getGroupOptions().getConditionField();
         GroupOptions groupOption = aPair.getGroupOptions();

         // "For @" plus the field name is produced only for a string condition field whose group
         // is not sorted in specified order; every other case clears the subtitle.
         if( (pivotfield != null)
            && (groupOption.getSortDirection() != SortDirection.specifiedOrder)
            && (pivotfield.getValueType() == ValueType.string))
         {
            pivot = "For @" + pivotfield.getName();
         }
      }

      GraphicInstance gi = viz.getGraphicInstance();
      setLabel(gi, "root/subtitle", pivot);
   }

   static void buildFootnote(VisualizationObject viz)
   {
      String bubblesize = "";

      GraphicInstance gi = viz.getGraphicInstance();
      String cvomType = CVOMUtils.getGraphicName(gi);
      ValueGridDefinition valueGridDef = viz.getValueGridDefinition();

      // Only a bubble chart on a plain detail grid, neither per-record nor hiding duplicates, with
      // at least three summaries gets a footnote naming the third summary as the bubble size.
      // Every other case clears the footnote.
      if (valueGridDef instanceof DetailValueGridDefinition)
      {
         DetailValueGridDefinition gridDef = (DetailValueGridDefinition)valueGridDef;

         if ( !gridDef.isForEachRecord() && !gridDef.isHideDuplicates()
               && gridDef.getSummaryCount() > 2 && CVOMUtils.isBubbleChart(cvomType))
         {
            boolean numVal = gridDef.isNumericValue(2);
            bubblesize = "Bubble size based on " + gridDef.getSummaryField(2).getSummaryName(numVal);
         }
      }

      setLabel(gi, "root/footnote", bubblesize);
   }

   static void buildXAxisTitle(VisualizationObject viz)
   {
      String groupname = "";

      GraphicInstance gi = viz.getGraphicInstance();
      String cvomType = CVOMUtils.getGraphicName(gi);
      ValueGridDefinition valueGridDef = viz.getValueGridDefinition();

      if (valueGridDef instanceof GroupValueGridDefinition)
      {
         GroupValueGridDefinition gridDef = (GroupValueGridDefinition)valueGridDef;
         // A group grid missing either fields or summaries returns before setLabel, so the
         // previous x-axis title remains.
         if ((gridDef.getFieldCount()<1) || (gridDef.getSummaryCount()<1) )
            return;
         FieldDefinition firstGroup = gridDef.getField(0);
         if (firstGroup != null)
            groupname = firstGroup.getName();

         // For 3D charts buildZAxisTitle shows the second field on the z axis, so it is joined to
         // the x-axis title only for other chart types.
         if (gridDef.getFieldCount()>1 && !CVOMUtils.isThreeDChartType(cvomType))
         {
            FieldDefinition secondGroup = gridDef.getField(1);
            assert(secondGroup != null);
            groupname = groupname + " & " + secondGroup.getName();
         }
      }
      else if (valueGridDef instanceof CrossTabValueGridDefinition)
      {
         CrossTabValueGridDefinition gridDef = (CrossTabValueGridDefinition)valueGridDef;
         CrossTabObject ccto = gridDef.getCrossTab();

         if (ccto == null || ccto.getSummarizedFieldCount() == 0)
         {
            return;
         }

         // Uses the same per-orientation choices as buildTitle, except that the second name is
         // dropped for 3D charts, where buildZAxisTitle shows it instead.
         switch (gridDef.getOrientation().getCode())
         {
         case 0:
            groupname = ccto.getColumnGroup(0).getGroupField().getName();
            if (gridDef.hasBothDimensions() && ccto.getColumnGroupCount()>1 && !CVOMUtils.isThreeDChartType(cvomType))
               groupname = groupname + " & " + ccto.getColumnGroup(1).getGroupField().getName();
            break;
         case 1:
            groupname = ccto.getRowGroup(0).getGroupField().getName();
            if (gridDef.hasBothDimensions() && ccto.getRowGroupCount()>1 && !CVOMUtils.isThreeDChartType(cvomType))
               groupname = groupname + " & " + ccto.getRowGroup(1).getGroupField().getName();
            break;
         case 2:
            groupname = ccto.getColumnGroup(0).getGroupField().getName();
            if (gridDef.hasBothDimensions() && ccto.getRowGroupCount()>=1 && !CVOMUtils.isThreeDChartType(cvomType))
               groupname = groupname + " & " + ccto.getRowGroup(0).getGroupField().getName();
            break;
         case 3:
            groupname = ccto.getRowGroup(0).getGroupField().getName();
            if (gridDef.hasBothDimensions() && ccto.getColumnGroupCount()>=1 && !CVOMUtils.isThreeDChartType(cvomType))
               groupname = groupname + " & " + ccto.getColumnGroup(0).getGroupField().getName();
            break;
         }
      }
      else if (valueGridDef instanceof DetailValueGridDefinition)
      {
         DetailValueGridDefinition gridDef = (DetailValueGridDefinition)valueGridDef;

         // Per-record grids with one summary label the axis with the measure on bubble and scatter
         // charts and with the text "records" otherwise; with more summaries the label is cleared.
         if(gridDef.isForEachRecord())  //distributed
         {
            if (gridDef.getSummaryCount()==1)  // DistribValGrid will use the summary as axis label
            {
               if (CVOMUtils.isBubbleChart(cvomType)|| CVOMUtils.isScatterChart(cvomType))   // bubble/scatter chart has the measure as xaxis label
               {
                  boolean numVal = gridDef.isNumericValue(0);
                  groupname = gridDef.getSummaryField(0).getSummaryName(numVal);
               }
               else  // other charts use the record number as axis label
               {
                  groupname = "records";
               }
            }
         }
         else if (gridDef.isHideDuplicates())
         {
            // no x-axis title
         }
         else
         {
            // Returns early, keeping the old label, when there are no fields or no summaries. With
            // one summary, bubble and scatter charts use the summary name, 3D charts the first
            // field only, and other charts both fields. With several summaries only bubble and
            // scatter charts get a title.
            if ((gridDef.getFieldCount()<1) || (gridDef.getSummaryCount()<1) )
               return;

            if (gridDef.getSummaryCount()==1)  // one summary being plotted
            {
               if (CVOMUtils.isBubbleChart(cvomType) || CVOMUtils.isScatterChart(cvomType))
               {
                  boolean numVal = gridDef.isNumericValue(0);
                  groupname = gridDef.getSummaryField(0).getSummaryName(numVal);
               }
               else if (CVOMUtils.isThreeDChartType(cvomType))
               {
                  groupname = gridDef.getField(0).getName();
               }
               else
               {
                  groupname = gridDef.getField(0).getName();

                  if (gridDef.getFieldCount()>1)
                  {
                     groupname = groupname + " & " + gridDef.getField(1).getName();
                  }
               }
            }
            else    // multiple summaries plotted
            {
               if (CVOMUtils.isBubbleChart(cvomType) || CVOMUtils.isScatterChart(cvomType))
               {
                  boolean numVal = gridDef.isNumericValue(0);
                  groupname = gridDef.getSummaryField(0).getSummaryName(numVal);
               }
            }
         }
      }

      setLabel(gi, "root/xaxis/title", groupname);
   }

   static void buildYAxisTitle(VisualizationObject viz)
   {
      String summaryname = "";

      GraphicInstance gi = viz.getGraphicInstance();
      String cvomType = CVOMUtils.getGraphicName(gi);
      ValueGridDefinition valueGridDef = viz.getValueGridDefinition();

      if (valueGridDef instanceof GroupValueGridDefinition)
      {
         GroupValueGridDefinition gridDef = (GroupValueGridDefinition)valueGridDef;
         // Group and cross-tab grids use the summary field's plain name, while detail grids ask
         // for a summary name that depends on whether the value is numeric.
         if (gridDef.getSummaryCount()>0)
            summaryname = gridDef.getSummaryField(0).getName();
      }
      else if (valueGridDef instanceof CrossTabValueGridDefinition)
      {
         CrossTabValueGridDefinition gridDef = (CrossTabValueGridDefinition)valueGridDef;
         summaryname = gridDef.getSummaryField().getName();
      }
      else if (valueGridDef instanceof DetailValueGridDefinition)
      {
         DetailValueGridDefinition gridDef = (DetailValueGridDefinition)valueGridDef;

         // On bubble, scatter and stock charts the y title is the second summary, and only for
         // plain detail grids with more than one summary that are not stock charts. Stock charts
         // therefore always get an empty y-axis title.
         if(CVOMUtils.isBubbleChart(cvomType) || CVOMUtils.isScatterChart(cvomType) || CVOMUtils.isStockChart(cvomType))
         {
            // nothing for distributed or hidden duplicates
            if (!gridDef.isForEachRecord() && !gridDef.isHideDuplicates()
                  && gridDef.getSummaryCount()>1 && !CVOMUtils.isStockChart(cvomType))
            {
               boolean numVal = gridDef.isNumericValue(1);
               summaryname = gridDef.getSummaryField(1).getSummaryName(numVal);
            }
         }
         else   //default
         {
            if(gridDef.isForEachRecord())  //distributed
            {
               if (gridDef.getSummaryCount()==1)
               {
                  boolean numVal = true;
                  summaryname = gridDef.getSummaryField(0).getSummaryName(numVal);
               }
            }
            else if (gridDef.isHideDuplicates())
            {
               // no y-axis title
            }
            else
            {
               if (gridDef.getSummaryCount()==1)
               {
                  boolean numVal = gridDef.isNumericValue(0);
                  summaryname = gridDef.getSummaryField(0).getSummaryName(numVal);
               }
            }
         }
      }

      setLabel(gi, "root/yaxis/title", summaryname);
   }

   static void buildZAxisTitle(VisualizationObject viz)
   {
      String groupname = "";

      GraphicInstance gi = viz.getGraphicInstance();
      String cvomType = CVOMUtils.getGraphicName(gi);
      ValueGridDefinition valueGridDef = viz.getValueGridDefinition();

      // The group case is selected by ValueGridType rather than instanceof, and the definition is
      // then cast to GroupValueGridDefinition.
      if(valueGridDef.getType() == ValueGridType.GROUP)
      {
        GroupValueGridDefinition gridDef = (GroupValueGridDefinition)valueGridDef;
        if (CVOMUtils.isThreeDChartType(cvomType))
        {
           if ((gridDef.getFieldCount()>1))
              groupname = gridDef.getField(1).getName();
        }
      }
      else if (valueGridDef instanceof CrossTabValueGridDefinition)
      {
         if (CVOMUtils.isThreeDChartType(cvomType)) // for 3D charts
         {
            CrossTabValueGridDefinition gridDef = (CrossTabValueGridDefinition)valueGridDef;
            CrossTabObject ccto = gridDef.getCrossTab();

            // A cross-tab with no summarized fields returns before setLabel, so both the z-axis
            // and second y-axis labels are kept.
            if (ccto == null || ccto.getSummarizedFieldCount() == 0)
            {
               return;
            }

            // Names are set only when both dimensions are charted. Codes 0 and 1 take the second
            // group of their dimension, and codes 2 and 3 take the first group of the other, which
            // is exactly the name buildXAxisTitle leaves out for 3D charts.
            switch (gridDef.getOrientation().getCode())
            {
            case 0:
               if (gridDef.hasBothDimensions() && ccto.getColumnGroupCount()>1)
               {
                  groupname = ccto.getColumnGroup(1).getGroupField().getName();
               }
               break;
            case 1:
               if (gridDef.hasBothDimensions() && ccto.getRowGroupCount()>1)
               {
                  groupname = ccto.getRowGroup(1).getGroupField().getName();
               }
               break;
            case 2:
               if (gridDef.hasBothDimensions() && ccto.getRowGroupCount()>=1)
               {
                  groupname = ccto.getRowGroup(0).getGroupField().getName();
               }
               break;
            case 3:
               if (gridDef.hasBothDimensions() && ccto.getColumnGroupCount()>=1)
               {
                  groupname = ccto.getColumnGroup(0).getGroupField().getName();
               }
               break;
            }
         }
      }
      else if (valueGridDef instanceof DetailValueGridDefinition)
      {
         DetailValueGridDefinition gridDef = (DetailValueGridDefinition)valueGridDef;
         // Detail grids get a z title only when they are neither per-record nor hiding duplicates,
         // have one summary and at least two fields, and the chart is 3D.
         if ( !gridDef.isForEachRecord() && !gridDef.isHideDuplicates() )
         {
            if (gridDef.getSummaryCount()==1 && CVOMUtils.isThreeDChartType(cvomType))
            {
               if ((gridDef.getFieldCount()>1))
                  groupname = gridDef.getField(1).getName();
            }
         }
      }

      // The same name is written to both the z-axis title and the second y-axis title, and an
      // empty name clears both. applyAutoTexts calls this only for 3D charts with z-axis auto
      // text.
      setLabel(gi, "root/zaxis/title", groupname);
      setLabel(gi, "root/yaxis2/title", groupname);
   }
}
