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
import com.dranetor.reports.reportdefinition.FieldDefNameShortener;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.GroupOptions;
import com.dranetor.reports.reportdefinition.GroupValueGridDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.IValueGrid;

import java.util.List;

/**
 * Setup visualization based on customizations
 *
 * VisualizationCustomizer encapsulates the process of updating the visualization
 * based on the customization properties set in the VisualizationObject
 * and the value grid which is passed to the createCustomizer method
 *
 *  the customizer sets the auto subtitle if auto subtitles should be generated
 */
public class VisualizationCustomizer
{
  /**
   * Contract for a per-render change to a GraphicInstance; customize applies the change and
   * restore undoes what it can, so calls must come in customize/restore pairs on the same
   * instance.
   */
  public interface IVisualizationCustomizer
  {
    void customize(GraphicInstance instance);
    void restore(GraphicInstance instance);
  }

  /**
   * Shared stateless instance returned whenever there is nothing to customize, so callers can
   * always call customize and restore without a null check.
   */
  static public final NullVisualizationCustomizer nullCustomizer = new VisualizationCustomizer.NullVisualizationCustomizer();
  static private class NullVisualizationCustomizer implements VisualizationCustomizer.IVisualizationCustomizer
  {
    public void customize(GraphicInstance instance) {}
    public void restore(GraphicInstance instance) {}
  }

  /**
   * Shared empty label, used as the default subtitle and as the highlight value when no highlights
   * are defined.
   */
  static private final VisuString EMPTY = new VisuString("");

  /**
   * Holds the subtitle and highlight values computed once in the constructor, and the subtitle
   * saved between customize and restore.
   */
  static private class HighlightingCustomizer implements VisualizationCustomizer.IVisualizationCustomizer
  {
    VisuString subtitle = VisualizationCustomizer.EMPTY;
    /**
     * Non-null only between a customize call with auto subtitle on and the next restore call.
     */
    VisuString savedSubtitle = null;
    VisuString highlights;
    boolean    autoSubtitle;

    /**
     * Builds the highlights from the grid first; the subtitle is built only when autoText is on
     * and the group name text is non-empty, otherwise it stays EMPTY and customize still writes
     * that empty label.
     */
    HighlightingCustomizer(VisualizationObject vo, GraphicInstance gi, IRow row, IValueGrid valueGrid, boolean autoText)
    {
      this.highlights = this.buildHighlights(gi, vo, valueGrid);
      this.autoSubtitle = autoText;

      if ( autoText )
      {
        String text = getAutoSubtitle(vo, row);
        if (text.length() > 0 )
        {
          String prefix = ReportDefinitionResources.loadString("CHARTSUBTITLE_PREFIX");
          // The prefix comes from the resource bundle and is joined with one space, so a group
          // named "West" gives prefix + " West".
          this.subtitle = new VisuString(prefix+" "+text);
        }
      }
    }

    /**
     * Saves the chart's current subtitle before overwriting it, so restore can put it back;
     * calling customize twice without restore would save the customized subtitle instead of the
     * real one.
     */
    public void customize(GraphicInstance instance)
    {
      if (this.autoSubtitle)
      {
        this.savedSubtitle =  (VisuString) instance.getPropertyValue("root/subtitle", "label");
        instance.setPropertyValue("root/subtitle", "label", this.subtitle);
      }
      // The highlights are set on every call whether or not the subtitle is touched, and restore
      // does not reset them.
      instance.getRegion("root/highlights").setPropertyValue("dataitemhighlights", this.highlights);
    }

    /**
     * Clearing savedSubtitle after use keeps a second restore, or a restore with auto subtitle
     * off, from writing a stale value.
     */
    public void restore(GraphicInstance instance)
    {
      if (null != this.savedSubtitle)
      {
        instance.setPropertyValue("root/subtitle", "label", this.savedSubtitle);
      }
      this.savedSubtitle = null;
    }

    /**
     * Returns the current row's group name value, and only for a chart placed in a group area
     * whose group has options; any other case, a null value, a non-string value or an empty string
     * all give "".
     */
    static private String getAutoSubtitle(VisualizationObject vo, IRow row)
    {
      Area area = vo.getSection().getArea();
      if (area.isGroupArea())
      {
        int groupN = area.getGroupN();
        // The area's group number selects the group region in the report definition, and its group
        // options supply the name field read from the row.
        IGroupOptions go = vo.getDefinition().getReportDefinition().getGroupRegion(groupN).getGroupOptions();
        if (null != go)
        {
          CrystalValue v = row.getValue ( go.getGroupNameField() );

          if ( v == null )
          {
                // don't throw exceptions from here
                return "";
          }

          if ( v instanceof StringValue)
          {
            String nameS = ((StringValue)v).getString();
            if ( null != nameS && nameS.length() > 0)
              return nameS;
          }
          else
          {
            // the group name value is expected to be a string
            assert false;
          }
        }
      }
      return "";
    }

    private VisuString buildHighlights(GraphicInstance gi, VisualizationObject vor, IValueGrid valueGrid)
    {
      // With no highlight definitions the shared EMPTY label is returned and the grid is not
      // scanned at all.
      List list = vor.getVisualizationDefinition().getHighlights();
      if ( null == list || list.size() == 0) return VisualizationCustomizer.EMPTY;
      int nCol = valueGrid.getNColumns();
      int nRow = valueGrid.getNRows();
      int nValues = valueGrid.getNValuesPerCell();

      // single-cardinality charts that are not multi data type highlight each value separately
      int cardinality = gi.getDataAdapter().getDataset().getCardinality();
      boolean skipDupCheck = CVOMUtils.isMultiDataType(CVOMUtils.getShortGraphicId(gi));
      // Values in one cell are highlighted one by one only for charts of cardinality 0 or 1 that
      // are not multi data type; all other charts keep just the strongest value of each cell.
      boolean highlightEachValue = cardinality <= 1 && !skipDupCheck;

      // The swapped flag is passed with every entry so the builder can place rows and columns for
      // a transposed chart.
      boolean isTransposed = CVOMFormatUtils.calcSwapped(vor.getVisualizationDefinition());
      // Fills the builder in three passes: whole columns with row -1, whole rows with column -1,
      // then single cells that beat both their row and column item. For a 2 column by 3 row grid
      // that is at most 2 + 3 + 6 entries when each cell holds one value.
      CVOMFormatUtils.HighlightsBuilder b = new CVOMFormatUtils.HighlightsBuilder();
      for ( int col = 0 ; col < nCol ; ++col )
      {
        // highlight all values in the column
        ChartHighlightingItem colItem = getColumnHighlight(col, valueGrid);
        if (colItem != null)
          b.add(col, -1, colItem.getChartColor(), colItem.getPriority(), isTransposed);
      }
      for ( int row = 0 ; row < nRow ; ++row )
      {
        // highlight all values in the row
        ChartHighlightingItem rowItem = getRowHighlight(row, valueGrid);
        if ( rowItem != null )
          b.add(-1, row, rowItem.getChartColor(), rowItem.getPriority(), isTransposed);
      }

      // The row and column items are looked up again here so each cell can be compared with the
      // stronger of the two; a cell that does not beat them adds nothing, since the row or column
      // entry already covers it.
      for ( int row = 0 ; row < nRow ; ++row )
      {
        ChartHighlightingItem rowItem = getRowHighlight(row, valueGrid);
        for ( int col = 0 ; col < nCol ; ++col )
        {
          ChartHighlightingItem colItem  = getColumnHighlight(col, valueGrid);
          ChartHighlightingItem adjust = null;
          for ( int val = 0 ; val < nValues ; ++val )
          {
            ChartHighlightingItem cellItem = getCellHighlight( row, col, val, valueGrid);
            // In this mode the value index, not the row, is passed as the second coordinate of the
            // entry.
            if (highlightEachValue)
            {
              if      ( cellItem != null                                                        // the value should be a legal potential winner
                        && cellItem.higher(  ChartHighlightingItem.highest(rowItem,colItem))) // and when the empties are added
                b.add(col, val, cellItem.getChartColor(), cellItem.getPriority(), isTransposed);   //    then it is a winner

            }
            else   // resolve values, later
              adjust = ChartHighlightingItem.highest(cellItem, adjust);

          }
          // In the per-cell mode the strongest value item found by highest across all values of
          // the cell is added at (column, row) when it is higher than the stronger of the row and
          // column items.
          if (  ! highlightEachValue
                && adjust != null
                && adjust.higher(  ChartHighlightingItem.highest( rowItem,colItem ))) // and when the empties are added
            b.add(col, row, adjust.getChartColor(), adjust.getPriority(), isTransposed);   //    then it is a winner

        }
      }

      return b.toVisuString();
    }

    /**
     * Each lookup returns the grid attribute only when it is a ChartHighlightingItem; null or any
     * other attribute type gives null, which the passes above treat as no highlight.
     */
    private ChartHighlightingItem getColumnHighlight(int col, IValueGrid valueGrid)
    {
      Object o = valueGrid.fetchColumnAssociatedAttribute(valueGrid.getColumnGroupPath(col));
      if ( o instanceof ChartHighlightingItem) return (ChartHighlightingItem) o;
      else
        return null;
    }

    private ChartHighlightingItem getRowHighlight(int row, IValueGrid valueGrid)
    {
      Object o = valueGrid.fetchRowAssociatedAttribute(valueGrid.getRowGroupPath(row));
      if ( o instanceof ChartHighlightingItem) return (ChartHighlightingItem) o;
      else
        return null;
    }
    private ChartHighlightingItem getCellHighlight(int row, int col, int val, IValueGrid valueGrid)
    {
      Object o = valueGrid.fetchCellAttribute(row, col, val);
      if ( o instanceof ChartHighlightingItem) return (ChartHighlightingItem) o;
      else
        return null;
    }
  }

  /**
   * create an IVisualizationCustomizer; this logic should be invoked after
   * setting the grid.
   *
   * This routine applies the following customizations:
   * 1. original colors
   * 2. subtitle:            must be AFTER setting the grid so that subtitles are correct
   *                         a customizer is returned if autotext is on OR there are highlights
   */
  public static IVisualizationCustomizer createCustomizer(final VisualizationObject vo,
                                                          final IRow row,
                                                          final GraphicInstance gi,
                                                          final IValueGrid valueGrid)
  {
    // Only "pfj" charts with both a grid and a graphic instance are customized; any other input
    // yields nullCustomizer with no titles, colours or highlights changed.
    if (null != valueGrid && null != gi && gi.getPublicGraphicId().startsWith("pfj"))
    {
      // update the titles for the current grid
      updatePFJTitles(vo);

      // setup the original colors
      CVOMFormatUtils.setOriginalColors(gi, vo.getVisualizationDefinition().getOriginalColors());

      //
      // handle autotext and highlights
      //
      List list = vo.getVisualizationDefinition().getHighlights();
      // The subtitle autotext property must hold a VisuBool, since it is cast without a check.
      boolean autoText = ((VisuBool) gi.getPropertyValue("root/subtitle","autotext")).booleanValue();

      if ( autoText  || ( null != list && list.size() > 0 ))
      {
        return new HighlightingCustomizer(vo,gi, row, valueGrid, autoText);
      }
    }
    return VisualizationCustomizer.nullCustomizer;
  }

  //---------------------------------------------------------------------------------------------------------------
  //  Subroutines
  //---------------------------------------------------------------------------------------------------------------


  /** updates titles of graph, based on various report settings such as group
   *  title field, summary field, chart type.
   *
   *  Method is a no-op if VisualizationObject is null, grid is invalid or
   *  chart not a CVOM chart.
   *
   *  @param vo  The user object that holds the chart.
   *
   */
  public static void updatePFJTitles(VisualizationObject vo)
  {
    // no op
    if (vo == null || ! vo.getGridDefinition().checkIfValid()) return;

    // Works on the chart held by the object, not on any instance passed to createCustomizer, and
    // repeats the "pfj" check itself so it can also be called directly.
    GraphicInstance gi = vo.getGraphicInstance();

    // not a pfj chart
    String gid = gi.getPublicGraphicId();
    if ( ! gid.startsWith("pfj") )
      return;

    // it is a pfj chart, process its strings

    String shortId = CVOMUtils.getShortGraphicId(gi);

    // title label
    if ( isAutoText(gi,"root/title") ) // only update the text if the property is set to auto generate text
      updateTitle(vo);

    // subtitle
    if ( isAutoText(gi,"root/subtitle") ) // only update the text if the property is set to auto generate text
      updateSubtitle(vo);

    // footnote label
    if ( isAutoText(gi,"root/footnote") ) // only update the text if the property is set to auto generate text
      updateFootnote(vo);

    // axis titles
    if ( CVOMUtils.hasAxisTitles(shortId) )
    {
      // Axis titles are written only for chart types that report axis titles, and the z axis only
      // for 3D types, so other types keep their existing axis labels.
      if ( isAutoText(gi,"root/xaxis/title") ) // only update the text if the property is set to auto generate text
        updateXAxisTitle(vo);

      if ( isAutoText(gi,"root/yaxis/title") ) // only update the text if the property is set to auto generate text
        updateYAxisTitle(vo);

      if ( CVOMUtils.is3D(shortId) && isAutoText(gi,"root/zaxis/title") ) // only update the text if the property is set to auto generate text
        updateZAxisTitle(vo);
    }
  }

  /**
   * Reads the named region's autotext flag; the property must be a VisuBool, as the cast is
   * unchecked.
   */
  static boolean isAutoText( GraphicInstance gi, String name )
  {
    return ((VisuBool) gi.getPropertyValue(name, "autotext")).booleanValue();
  }

  /**
   * Wraps the text in a new VisuString and writes it as the region's label.
   */
  static void setLabel( GraphicInstance gi, String name, String stringval )
  {
    gi.setPropertyValue(name, "label", new VisuString(stringval));
  }

  /**
   * Builds "summary / group" style text from the grid definition type. A group grid with summary
   * "Sum of Sales" and conditions "Region" and "Year" gives "Sum of Sales / Region & Year". Any
   * grid that is neither group nor cross-tab is cast to a detail grid.
   */
  static void updateTitle( VisualizationObject vo )
  {
    String labelVal="";
    String summaryVal = "";
    String groupTitleVal = "";
    GraphicInstance gi = vo.getGraphicInstance();
    String shortId = CVOMUtils.getShortGraphicId(gi);
    FieldDefNameShortener fdns = vo.getDefinition().getReportDefinition().getDocument().getNameShortener();

    ValueGridDefinition vgd = vo.getGridDefinition();
    if (vgd instanceof GroupValueGridDefinition)
    {
      GroupValueGridDefinition gvgd = (GroupValueGridDefinition) vgd;

      // No Summary field?  Use empty string as the summary field name.
      if (gvgd.getNSummaryFields() > 0)
        summaryVal = gvgd.getNthSummaryField(0).getChartExpertForm();

      // With no summary field the text still starts with " / ", because the separator is always
      // added for group grids.
      FieldDefinition cond1Field = gvgd.getNthConditionField(0);
      if ( cond1Field != null )
        groupTitleVal = cond1Field.getChartExpertForm();
      labelVal = summaryVal + " / " + groupTitleVal;

      if (gvgd.getNConditionFields() > 1)
      {
        FieldDefinition cond2Field = gvgd.getNthConditionField(1);
        labelVal += " & " + cond2Field.getChartExpertForm();
      }
    }
    else if (vgd instanceof CrossTabValueGridDefinition)
    {
      CrossTabValueGridDefinition ctvgd = ( CrossTabValueGridDefinition ) vgd;
      String summary = ctvgd.getSummaryField().getChartExpertForm();
      CrossTabObject  cto  = ctvgd.getCrossTab();
      // Returns without writing, so the title keeps whatever label it already had when the
      // cross-tab has no group options.
      if (  cto == null || cto.getNGroupOptions() == 0 )
        return;

      // Orientation 0 uses row groups 0 and 1, 1 uses column groups 0 and 1, 2 uses row group 0
      // then column group 0, and 3 uses column group 0 then row group 0. The second group is added
      // only when the grid has a group selected; any other value leaves the group text empty.
      switch (ctvgd.getOrientation().value())
      {
        case 0:
          groupTitleVal = cto.getNthRowGroupOptions(0).getConditionField().getChartExpertForm();
          if ( ctvgd.isGroupSelected() && cto.getNRowGroups() > 1)
          {
            groupTitleVal += " & "+cto.getNthRowGroupOptions(1).getConditionField().getChartExpertForm();
          }
          break;
        case 1:
          groupTitleVal = cto.getNthColumnGroupOptions(0).getConditionField().getChartExpertForm();
          if ( ctvgd.isGroupSelected() && cto.getNColumnGroups() > 1)
          {
            groupTitleVal += " & "+cto.getNthColumnGroupOptions(1).getConditionField().getChartExpertForm();
          }
          break;
        case 2:
          groupTitleVal = cto.getNthRowGroupOptions(0).getConditionField().getChartExpertForm();
          if ( ctvgd.isGroupSelected() && cto.getNColumnGroups() >= 1)
          {
            groupTitleVal += " & "+cto.getNthColumnGroupOptions(0).getConditionField().getChartExpertForm();
          }
          break;
        case 3:
          groupTitleVal = cto.getNthColumnGroupOptions(0).getConditionField().getChartExpertForm();
          if ( ctvgd.isGroupSelected() && cto.getNRowGroups() >= 1)
          {
            groupTitleVal += " & "+cto.getNthRowGroupOptions(0).getConditionField().getChartExpertForm();
          }
          break;
      }
      labelVal = summary + " / " + groupTitleVal;
    }
    else
    {
      // Totals charts, then scatter, bubble and stock types, take fixed English labels before any
      // field names are consulted; detail grids with several summaries and no matching case get an
      // empty title.
      DetailValueGridDefinition dvgd = ( DetailValueGridDefinition ) vgd;
      if ( dvgd.getCalculateValueForAllRecords() )
      {
        // Containing group level 0 means the chart is not inside a group, so its totals are grand
        // totals.
        if ( dvgd.getContainingGroupLevel() == 0 )
          labelVal = "Showing GrandTotals";
        else
          labelVal = "Showing SubTotals";
      }
      else if (CVOMUtils.isScatter(shortId))
      {
        labelVal =  "Scatter Chart";
      }
      else if (CVOMUtils.isBubble(shortId))
      {
        labelVal =  "Bubble Chart";
      }
      else if (CVOMUtils.isStock(shortId))
      {
        labelVal =  "Stock Chart";
      }
      else if (dvgd.getCalculateValueOnChangeOfRecord()) // no condition field
      {
        // Record-based charts name the single summary and the word "records"; with two or more
        // summaries the title stays empty.
        if (dvgd.getNSummaryFields() == 1)
        {
          String summaryFieldName = fdns.getName(dvgd.getNthSummaryField(0).getChartExpertForm(true));
          labelVal = summaryFieldName + " / records";
        }
      }
      else if (dvgd.getNSummaryFields() == 1) // One summary Field, Condition Field
      {
        // When the summary is evaluated once per group the title is the summary name alone,
        // without the condition fields.
        boolean EOGNthField0 = dvgd.getNthEvaluateOncePerGroupFlag(0);
        String summaryFieldName = fdns.getName(dvgd.getNthSummaryField(0).getChartExpertForm(EOGNthField0));
        groupTitleVal = fdns.getName(dvgd.getNthConditionField(0).getChartExpertForm());
        if ( dvgd.getNConditionFields() > 1)
        {
          groupTitleVal +=  " & " + fdns.getName(dvgd.getNthConditionField(1).getChartExpertForm());
        }

        if (EOGNthField0)
          labelVal = summaryFieldName;
        else
          labelVal = summaryFieldName + " / " + groupTitleVal;
      }
    }

    // Titles are capped at 256 characters before they are written.
    labelVal = truncate(labelVal);

    setLabel( gi, "root/title", labelVal);
  }

  /**
   * Produces "For @" plus the group's condition field when the chart sits inside a group; at the
   * top level or when the conditions fail it writes "", clearing any earlier subtitle.
   */
  static void updateSubtitle( VisualizationObject vo )
  {
    String  forVal = "";
    int containingGroupLevel = vo.getGridDefinition().getContainingGroupLevel();
    if (containingGroupLevel > 0) // non-zero means within a group or across groups not in detail section or report header/footer
    {
      ReportDefinition reportDef = vo.getReportDefinition();
      assert (reportDef != null);
      // Group levels count from 1 while the area pair list counts from 0, so level 2 reads list
      // entry 1.
      AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair) ReportHelper.getGroupAreaPairs(reportDef).get(containingGroupLevel-1);
      assert (groupAreaPair != null);
      FieldDefinition groupNameFieldDefintion = groupAreaPair.getGroupOptions().getConditionField();
      GroupOptions groupOptionsPair = groupAreaPair.getGroupOptions();
      // A field is named only when it exists, the group is not in specified order, and the field's
      // full value type is string.
      if (groupNameFieldDefintion != null &&
          groupOptionsPair.getDirection() != SortDirection.specifiedOrder &&
          groupNameFieldDefintion.getFullValueType() == ValueType.string)
        forVal = "For @" + groupNameFieldDefintion.getChartExpertForm();
    }

    setLabel( vo.getGraphicInstance(), "root/subtitle", forVal);
  }

  /**
   * Only a grouped bubble chart with at least three summary fields gets a footnote, naming the
   * third summary (index 2) as the size; every other chart gets an empty footnote.
   */
  static void updateFootnote( VisualizationObject vo )
  {
    String footNoteVal = "";
    String id = CVOMUtils.getShortGraphicId(vo.getGraphicInstance());
    ValueGridDefinition vgd = vo.getGridDefinition();

    if (vgd instanceof DetailValueGridDefinition)
    {
      DetailValueGridDefinition dvgd = ( DetailValueGridDefinition ) vgd;
      if ( ! dvgd.getCalculateValueOnChangeOfRecord()  && ! dvgd.getCalculateValueForAllRecords() )
      {
        if (dvgd.getNSummaryFields() > 2 && CVOMUtils.isBubble(id))
        {
          boolean EOGNthField2 = dvgd.getNthEvaluateOncePerGroupFlag(2);
          footNoteVal = "Bubble size based on "+ dvgd. getNthSummaryField(2).getChartExpertForm(EOGNthField2);
        }
      }
    }


    setLabel( vo.getGraphicInstance(), "root/footnote", footNoteVal);
  }

  /**
   * Names the category axis from the condition fields, or from the first summary for bubble and
   * scatter charts. On 3D charts the second condition field is left out here because
   * updateZAxisTitle uses it for the depth axis.
   */
  static void updateXAxisTitle( VisualizationObject vo )
  {
    String   groupTitleVal="";
    String id = CVOMUtils.getShortGraphicId(vo.getGraphicInstance());
    ValueGridDefinition vgd = vo.getGridDefinition();
    FieldDefNameShortener fdns = vo.getDefinition().getReportDefinition().getDocument().getNameShortener();

    if (vgd instanceof GroupValueGridDefinition)
    {
      GroupValueGridDefinition gvgd = (GroupValueGridDefinition)vgd;
      // Returns without writing, leaving the old axis title, when the group grid lacks a condition
      // or summary field; the cross-tab and detail branches below return early the same way.
      if ( gvgd.getNConditionFields() < 1  || gvgd.getNSummaryFields() < 1)
        return;
      FieldDefinition cond1Field = gvgd.getNthConditionField(0);
      if ( cond1Field != null )
        groupTitleVal = cond1Field.getChartExpertForm();
      if ((gvgd.getNConditionFields() > 1) && !CVOMUtils.is3D(id))
      {
        FieldDefinition cond2Field = gvgd.getNthConditionField(1);
        assert (cond2Field != null);
        groupTitleVal += " & " + cond2Field.getChartExpertForm();
      }
    }
    else if (vgd instanceof CrossTabValueGridDefinition)
    {
      CrossTabValueGridDefinition   cvgd = (CrossTabValueGridDefinition) vgd;
      CrossTabObject  cto  = cvgd.getCrossTab();
      if (  cto == null || cto.getNGroupOptions() == 0 )
        return;

      // Same orientation mapping as in updateTitle, but the second group is dropped on 3D charts,
      // where updateZAxisTitle places it on the z axis.
      switch (cvgd.getOrientation().value())
      {
        case 0:
          groupTitleVal = cto.getNthRowGroupOptions(0).getConditionField().getChartExpertForm();
          if ( cvgd.isGroupSelected() && cto.getNRowGroups() > 1 && ! CVOMUtils.is3D(id))
          {
            groupTitleVal += " & "+cto.getNthRowGroupOptions(1).getConditionField().getChartExpertForm();
          }
          break;
        case 1:
          groupTitleVal = cto.getNthColumnGroupOptions(0).getConditionField().getChartExpertForm();
          if ( cvgd.isGroupSelected() && cto.getNColumnGroups() > 1 && ! CVOMUtils.is3D(id))
          {
            groupTitleVal += " & "+cto.getNthColumnGroupOptions(1).getConditionField().getChartExpertForm();
          }
          break;
        case 2:
          groupTitleVal = cto.getNthRowGroupOptions(0).getConditionField().getChartExpertForm();
          if ( cvgd.isGroupSelected() && cto.getNColumnGroups() >= 1 && ! CVOMUtils.is3D(id))
          {
            groupTitleVal += " & "+cto.getNthColumnGroupOptions(0).getConditionField().getChartExpertForm();
          }
          break;
        case 3:
          groupTitleVal = cto.getNthColumnGroupOptions(0).getConditionField().getChartExpertForm();
          if ( cvgd.isGroupSelected()&& cto.getNRowGroups() >= 1 && ! CVOMUtils.is3D(id))
          {
            groupTitleVal += " & "+cto.getNthRowGroupOptions(0).getConditionField().getChartExpertForm();
          }
          break;
      }
    }
    else if (vgd instanceof DetailValueGridDefinition) // detail (summarize, control boxes)
    {
      DetailValueGridDefinition dvgd = ( DetailValueGridDefinition) vgd;
      // Record-based charts with one summary label the axis "records", except bubble and scatter,
      // whose x axis shows the first summary value.
      if (dvgd.getCalculateValueOnChangeOfRecord())
      {
        if (dvgd.getNSummaryFields() == 1)
        {
          if (CVOMUtils.isBubble(id) || CVOMUtils.isScatter(id))
          {
            boolean EOGNthField0 = dvgd.getNthEvaluateOncePerGroupFlag(0);
            groupTitleVal = fdns.getName(dvgd.getNthSummaryField(0).getChartExpertForm(EOGNthField0));
          }
          else
            groupTitleVal =  "records";
        }
      }
      else if (dvgd.getCalculateValueForAllRecords())
      {
        // totals charts get an empty axis title
      }
      else
      {
        // should have at least one condition and one summary field,
        // with the exception of record based charts.
        if ( dvgd.getNConditionFields() < 1  || dvgd.getNSummaryFields() < 1)
          return;
        // For a grouped detail chart with one summary, bubble and scatter use the first summary,
        // 3D charts the first condition only, and others both conditions joined with " & ".
        if (dvgd.getNSummaryFields() == 1)
        {
          if (CVOMUtils.isBubble(id) || CVOMUtils.isScatter(id))
          {
            boolean EOGNthField0 = dvgd.getNthEvaluateOncePerGroupFlag(0);
            groupTitleVal = fdns. getName(dvgd. getNthSummaryField(0).getChartExpertForm(EOGNthField0));
          }
          else
          {
            if (CVOMUtils.is3D(id))
            {
              FieldDefinition cond0Field = dvgd.getNthConditionField(0);
              groupTitleVal = fdns.getName(cond0Field. getChartExpertForm());
            }
            else
            {
              FieldDefinition cond0Field = dvgd.getNthConditionField(0);
              groupTitleVal = fdns.getName(cond0Field. getChartExpertForm());
              if ( dvgd.getNConditionFields() > 1)
              {
                FieldDefinition cond1Field = dvgd.getNthConditionField(1);
                groupTitleVal += " & " + fdns.getName( cond1Field. getChartExpertForm());
              }
            }
          }
        }
        else // multiple summaries, scatter, stock, xny, bubble are acceptable
        {
          // With several summaries only bubble and scatter get a title, the first summary; it is
          // not passed through the name shortener, unlike the other detail cases.
          if (CVOMUtils.isBubble(id) || CVOMUtils.isScatter(id))
          {
            boolean EOGNthField0 = dvgd.getNthEvaluateOncePerGroupFlag(0);
            groupTitleVal = dvgd. getNthSummaryField(0).getChartExpertForm(EOGNthField0);
          }
        }
      }
    }
    // Capped at 256 characters like the other titles.
    groupTitleVal = truncate(groupTitleVal);

    setLabel( vo.getGraphicInstance(), "root/xaxis/title", groupTitleVal);
  }


  /**
   * Names the value axis from the first summary field, or from the cross-tab summary. Bubble and
   * scatter charts show their second summary here, matching the first summary on the x axis and
   * the third in the footnote.
   */
  static void updateYAxisTitle( VisualizationObject vo )
  {
    String labelVal="";
    String id = CVOMUtils.getShortGraphicId(vo.getGraphicInstance());
    ValueGridDefinition vgd = vo.getGridDefinition();
    FieldDefNameShortener fdns = vo.getDefinition().getReportDefinition().getDocument().getNameShortener();

    if (vgd instanceof GroupValueGridDefinition)
    {
      GroupValueGridDefinition gvgd = (GroupValueGridDefinition) vgd;

      // One summary Field, Condition Field
      if (gvgd.getNSummaryFields() > 0)
        labelVal = gvgd.getNthSummaryField(0).getChartExpertForm();
    }
    else if (vgd instanceof CrossTabValueGridDefinition)
    {
      CrossTabValueGridDefinition   cvgd = (CrossTabValueGridDefinition) vgd;
      labelVal = cvgd.getSummaryField().getChartExpertForm();
    }
    else if (vgd instanceof DetailValueGridDefinition)
    {
      DetailValueGridDefinition dvgd = ( DetailValueGridDefinition) vgd;
      // Stock charts enter this branch but are excluded from the inner test, so their value axis
      // title is always empty.
      if (CVOMUtils.isBubble(id) || CVOMUtils.isScatter(id) || CVOMUtils.isStock(id))
      {
        if (!dvgd.getCalculateValueOnChangeOfRecord() && !dvgd.getCalculateValueForAllRecords()
            && dvgd.getNSummaryFields() > 1 && !CVOMUtils.isStock(id))
        {
          boolean EOnthField1 = dvgd.getNthEvaluateOncePerGroupFlag(1);
          labelVal = fdns.getName(dvgd.getNthSummaryField(1).getChartExpertForm(EOnthField1));
        }
      }
      else if (dvgd.getCalculateValueOnChangeOfRecord())
      {
        // Record-based charts show their single summary, formatted with the flag true rather than
        // the field's evaluate-once-per-group flag.
        if (dvgd.getNSummaryFields() == 1)
          labelVal = fdns.getName(dvgd.getNthSummaryField(0).getChartExpertForm(true));
      }
      else if (!dvgd.getCalculateValueForAllRecords() && dvgd.getNSummaryFields() == 1)
      {
        boolean EOGNthField0 = dvgd.getNthEvaluateOncePerGroupFlag(0);
        labelVal = fdns.getName(dvgd.getNthSummaryField(0).getChartExpertForm(EOGNthField0));
      }
    }
    labelVal = truncate(labelVal);
    setLabel( vo.getGraphicInstance(), "root/yaxis/title", labelVal);
  }

  /**
   * Puts the second grouping dimension on the depth axis of 3D charts, the one updateXAxisTitle
   * leaves out in that case. Non-3D charts and grids without a second dimension get an empty
   * title.
   */
  static void updateZAxisTitle( VisualizationObject vo )
  {
    String z_axis_title = "";
    String id = CVOMUtils.getShortGraphicId(vo.getGraphicInstance());
    ValueGridDefinition vgd = vo.getGridDefinition();
    FieldDefNameShortener fdns = vo.getDefinition().getReportDefinition().getDocument().getNameShortener();

    // The group case is chosen by grid type and then cast, while the other branches test the class
    // with instanceof.
    if (vgd.getGridType() == ValueGridType.group)
    {
      GroupValueGridDefinition gvgd = (GroupValueGridDefinition)vgd;
      if (CVOMUtils.is3D(id))
      {
        if ( gvgd.getNConditionFields() > 1)
        {
          FieldDefinition cond1Field = gvgd.getNthConditionField(1);
          z_axis_title += cond1Field.getChartExpertForm();
        }
      }
    }
    else if (vgd instanceof CrossTabValueGridDefinition)
    {
      if ( CVOMUtils.is3D(id))
      {
        CrossTabValueGridDefinition   cvgd = (CrossTabValueGridDefinition) vgd;
        CrossTabObject  cto  = cvgd.getCrossTab();
        if (  cto == null || cto.getNGroupOptions() == 0 )
          return;
        // For each orientation this picks the group that updateXAxisTitle would have appended:
        // second row group for 0, second column group for 1, first column group for 2, first row
        // group for 3.
        switch (cvgd.getOrientation().value())
        {
          case 0:
            if ( cvgd.isGroupSelected() && cto.getNRowGroups() > 1)
            {
              z_axis_title = cto.getNthRowGroupOptions(1).getConditionField().getChartExpertForm();
            }
            break;
          case 1:
            if ( cvgd.isGroupSelected() && cto.getNColumnGroups() > 1)
            {
              z_axis_title = cto.getNthColumnGroupOptions(1).getConditionField().getChartExpertForm();
            }
            break;
          case 2:
            if ( cvgd.isGroupSelected() && cto.getNColumnGroups() >= 1)
            {
              z_axis_title = cto.getNthColumnGroupOptions(0).getConditionField().getChartExpertForm();
            }
            break;
          case 3:
            if ( cvgd.isGroupSelected()&& cto.getNRowGroups() >= 1)
            {
              z_axis_title = cto.getNthRowGroupOptions(0).getConditionField().getChartExpertForm();
            }
            break;
        }
      }
    }
    else if (vgd instanceof DetailValueGridDefinition)
    {
      DetailValueGridDefinition dvgd = ( DetailValueGridDefinition) vgd;
      // Only grouped detail charts with exactly one summary and at least two condition fields name
      // the depth axis, using the second condition field.
      if ( ! dvgd.getCalculateValueOnChangeOfRecord() && !dvgd.getCalculateValueForAllRecords())
      {
        if (dvgd.getNSummaryFields() == 1)
        {
          if (CVOMUtils.is3D(id))
          {
            if ( dvgd.getNConditionFields() > 1)
            {
              FieldDefinition cond1Field = dvgd.getNthConditionField(1);
              z_axis_title = fdns.getName(cond1Field.getChartExpertForm());
            }
          }
        }
      }
    }

    z_axis_title = truncate(z_axis_title);
    // The same text is written to both the z axis title and the secondary y axis title.
    setLabel( vo.getGraphicInstance(), "root/zaxis/title", z_axis_title );
    setLabel( vo.getGraphicInstance(), "root/yaxis2/title", z_axis_title );
  }

  /**
   * Cuts a title to at most 256 characters. A 300-character string returns its first 256; a
   * 256-character string also takes the substring path, returning the same text; shorter strings
   * return unchanged.
   */
  static String truncate(String s)
  {
    // maximum length of a title
    final int MAX_GRID_CHAR = 256;
    if ( s.length() >= MAX_GRID_CHAR )
      return s.substring(0,MAX_GRID_CHAR);
    else
      return s;
  }
}
