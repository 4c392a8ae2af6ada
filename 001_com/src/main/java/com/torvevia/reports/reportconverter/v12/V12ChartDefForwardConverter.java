/*
 * Converts one ChartObject into a VisualizationObject of the other report model by queuing
 * commands on the ReportDocument and by writing style settings straight onto the visualization's
 * GraphicInstance. Callers must call addToReport first, which inserts the visualization into the
 * section and keeps a reference to it, and then call convert. convert maps the source value grid
 * (detail, cross-tab or group) to feeds, summaries, groups and sorts, then copies the template,
 * titles, chart properties, legend aliases, highlighting items and colours. Failures in either
 * step are recorded as Messages on the collector rather than thrown. The static helpers map the
 * style's numeric codes to VisuState names and pfjgraphics chart names.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.graphic.VisuBool;
import com.torvevia.visualization.graphic.VisuInteger;
import com.torvevia.visualization.graphic.VisuObject;
import com.torvevia.visualization.graphic.VisuState;
import com.torvevia.visualization.pfjgraphics.PFJDriverUtils;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.reportdefinition.AddVisualizationGroupCommand;
import com.dranetor.reports.reportdefinition.AddVisualizationSummaryCommand;
import com.dranetor.reports.reportdefinition.AggregatableChangeObjectCommand;
import com.dranetor.reports.reportdefinition.AttachVisualizationFeedCommand;
import com.dranetor.reports.reportdefinition.CVOMUtils;
import com.dranetor.reports.reportdefinition.ChangeVisualizationGridPropertiesCommand;
import com.dranetor.reports.reportdefinition.ChangeVisualizationGroupCommand;
import com.dranetor.reports.reportdefinition.ChangeVisualizationSortInfoCommand;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertVisualizationObjectCommand;
import com.dranetor.reports.reportdefinition.LinkVisualizationToCrosstabObjectCommand;
import com.dranetor.reports.reportdefinition.LinkVisualizationToReportGroupsCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.ValueGridDefinition.GridDimensionGroupingType;
import com.dranetor.reports.reportdefinition.ValueGridOrientation;
import com.dranetor.reports.reportdefinition.VisualizationDefinition;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.enums.ChartEnums;
import com.jalrolor.reports.reportdefinition.ChartHighlightingItem;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ChartStyle;
import com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.GroupValueGridDefinition;
import com.jalrolor.reports.reportdefinition.HighlightingDescription;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

/**
 * Holds the state for converting one chart: the objects given to the constructor, plus the
 * visualization that addToReport creates and convert then fills.
 */
public class V12ChartDefForwardConverter
{
    


    /**
     * Receives a Message when addToReport or convert fails, so one bad chart does not stop the
     * conversion of the rest.
     */
    private final V12Converter messageCollector;
    


    /**
     * Supplies the map of already converted field definitions and the group-options handling used
     * by convertValueGrids.
     */
    private final V12ReportDefConverter context;
    


    private final ChartObject chartObject;
    


    /**
     * The section that the visualization is inserted into, and where it is looked up again by
     * name.
     */
    private final Section section;
    


    private final Logger logger;
    


    private final ReportDocument reportDocument;
    


    /**
     * Taken from the report definition in the constructor and used by every field-definition
     * conversion in convert.
     */
    private final IFieldManager fieldManager;
    


    /**
     * Stays null until addToReport completes without an exception; convert refuses to run while it
     * is null.
     */
    private VisualizationObject visualizationObject;


    /**
     * Only stores its arguments and reads the field manager, so i_reportDocument must not be null.
     * The assert on i_context is checked only when assertions are enabled.
     */
    public V12ChartDefForwardConverter( V12Converter i_messageCollector, V12ReportDefConverter i_context, ChartObject i_chartObject, Section i_section, Logger i_logger, ReportDocument i_reportDocument )
    {
        super();
        assert i_context != null;
        messageCollector = i_messageCollector;
        context = i_context;
        chartObject = i_chartObject;
        section = i_section;
        logger = i_logger;
        reportDocument = i_reportDocument;

        fieldManager = reportDocument.getReportDefinition().getFieldManager();
    }


    /**
     * Adds the commands that describe the chart's data, chosen by the source grid type, and then
     * applies all styling. The DETAIL and GROUP branches send summaries to "YAxis" on numeric_x
     * graphics and to measure feeds on the others. The CROSS_TAB branch always uses measure feed
     * 0. A grid of any other type adds no commands but is still styled. The commands are added
     * before the styling, and the highlighting step reads the target grid, so it sees whatever the
     * commands have set up by then.
     */
    public static void convertValueGrids( ReportDocument i_reportDocument, VisualizationObject i_visualizationObject, ChartObject i_chartObject, ChartStyle i_chartStyle, IFieldManager i_fieldManager, V12ReportDefConverter i_context, Map i_fieldDefinitionMap ) throws Exception
    {
        GraphicInstance l_graphicInstance = i_visualizationObject.getGraphicInstance();
        final boolean l_areSeriesInColumns = i_chartStyle.isSeriesInColumns();
        // The public id carries the name from getChartTypeName. For example, a bar chart with a
        // numeric or date axis gets "pfjgraphics/numeric_x_bar", so this flag is true for it.
        final boolean l_numericX = l_graphicInstance.getPublicGraphicId().startsWith( "pfjgraphics/numeric_x" );

        com.jalrolor.reports.reportdefinition.ValueGridDefinition l_grid = i_chartObject.getValueGridDefinition();

        final ValueGridType l_valueGridType = l_grid.getType();


        if ( l_valueGridType == ValueGridType.DETAIL )
        {
            DetailValueGridDefinition l_detail = (DetailValueGridDefinition)l_grid;
            com.dranetor.reports.reportdefinition.DetailValueGridDefinition l_v15Detail =
                    (com.dranetor.reports.reportdefinition.DetailValueGridDefinition)i_visualizationObject.getValueGridDefinition();

            // The flag returned by isHideWhenEmpty is used as stated in the name fromSummaryFields
            // and decides the grouping type below.
            final boolean fromSummaryFields = l_detail.isHideWhenEmpty();
            final boolean onChangeOfValue = l_detail.getCalculateValueOnChangeOfRecord();

            // The grid-properties command is added only when at least one of the three conditions
            // holds. Otherwise the target grid keeps the defaults that the insert command gave it.
            if ( fromSummaryFields || onChangeOfValue || l_detail.getEachRecordField() != null )
            {
                String  l_defId = getDimensionFeedId( l_graphicInstance, l_areSeriesInColumns, 0 );
                GridDimensionGroupingType l_groupingType = GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD;
                // Precedence runs FOR_ALL_RECORDS, then FOR_EACH_RECORD, then
                // ON_CHANGE_OF_CONDITION_FIELD. With both flags true the result is
                // FOR_ALL_RECORDS. With only an each-record field set it is
                // ON_CHANGE_OF_CONDITION_FIELD.
                if ( fromSummaryFields )
                    l_groupingType = GridDimensionGroupingType.FOR_ALL_RECORDS;
                else if ( onChangeOfValue )
                    l_groupingType = GridDimensionGroupingType.FOR_EACH_RECORD;

                i_reportDocument.addCommand( ChangeVisualizationGridPropertiesCommand.create( i_visualizationObject, V12Primitives.convertFieldDefinition( l_detail.getEachRecordField(), i_fieldManager ), l_groupingType, l_defId ) );
            }

            final int l_summariesCount = l_detail.getSummaryCount();

            for ( int i = 0; i < l_summariesCount; i++ )
            {
                // On numeric_x graphics every summary goes to the same "YAxis" feed. Otherwise
                // summary i gets the i-th measure feed id from PFJDriverUtils.
                String  l_defId = l_numericX ? "YAxis": PFJDriverUtils.getMeasureFeedDefID( l_graphicInstance, i );

                SummaryFieldDefinition l_oldSummaryFieldDefinition = l_detail.getSummaryField( i );
                // The summarized field and the second field are converted through the field
                // manager, so they refer to the target model's field objects.
                FieldDefinition l_summarizedField = V12Primitives.convertFieldDefinition( l_oldSummaryFieldDefinition.getField(), i_fieldManager );
                FieldDefinition l_onField = V12Primitives.convertFieldDefinition( l_oldSummaryFieldDefinition.getSecondField(), i_fieldManager );

                // When onChangeOfValue is set, true is passed for every summary and the
                // per-summary flag from getSummaryRecordFlag(i) is ignored.
                i_reportDocument.addCommand( AddVisualizationSummaryCommand.createWithOperation( i_visualizationObject, l_summarizedField, V12Primitives.convertSummaryOperation( l_oldSummaryFieldDefinition.getOperation() ),
                                                                      l_onField, l_oldSummaryFieldDefinition.getParameter(), l_oldSummaryFieldDefinition.getPercentBase(),
                                                                      l_oldSummaryFieldDefinition.isPercentage(),  onChangeOfValue ? true : l_detail.getSummaryRecordFlag( i ),
                                                                      l_defId ) );

                if ( l_numericX )
                {
                    // Each summary on a numeric_x graphic also gets its own x-axis feed, numbered
                    // by position: summary 2 attaches "XAxis2".
                    i_reportDocument.addCommand( AttachVisualizationFeedCommand.create( i_visualizationObject, "XAxis", "XAxis" + i ) );
                }

            }

            // Each grid level goes through the same steps in order: add the group, find where it
            // landed in the target grid by feed id, rewrite its options, and then add a sort if
            // there is one.
            final int l_groupCount = l_detail.getGridDepth();

            for ( int i = 0; i < l_groupCount; i++ )
            {
                // The feed is chosen from the level index and the series orientation. With series
                // in columns, level 0 maps to the Series axis and level 1 to the Group axis.
                String l_defId = getDimensionFeedId( l_graphicInstance, l_areSeriesInColumns, i );
                final com.jalrolor.reports.reportdefinition.IGroupOptions l_oldGroupOptions = l_detail.getGroupOptions( i );
                i_reportDocument.addCommand( AddVisualizationGroupCommand.create( i_visualizationObject, V12Primitives.convertFieldDefinition( l_oldGroupOptions.getGroupField(), i_fieldManager ), l_oldGroupOptions.getGroupCondition(), l_defId ) );

                // The index is looked up by feed id instead of using i, so this needs the group
                // added just above to be findable in the target grid under l_defId.
                final int l_v15GrpOptionsIndex = l_v15Detail.getConditionFieldIndex( l_defId );
                final com.dranetor.reports.reportdefinition.IGroupOptions l_v15AddedOptions = l_v15Detail.getGroupOptions( l_v15GrpOptionsIndex );

                // The description merges the source group options with the options just added to
                // the target. It is applied to the feed l_defId with 0 as the final argument.
                i_reportDocument.addCommand( ChangeVisualizationGroupCommand.create( i_visualizationObject, V12ReportDefConverter.createGroupOptionsDescription( l_detail.getGroupOptions( i ), l_v15AddedOptions, i_fieldManager ),  l_defId, 0 ) );
                if ( i_context != null )
                {
                    // Copies any remaining source group-option properties onto the target options
                    // at the same index found above.
                    i_context.applyGroupOptionsProperties( l_v15Detail.getGroupOptions(l_v15GrpOptionsIndex), l_oldGroupOptions );
                }

                // A sort is added only when buildSortField finds a sort field for this level.
                // Levels beyond 1 never get one.
                SortField l_sortField = buildSortField( l_v15Detail, l_detail, l_defId, i );
                if ( l_sortField != null )
                {
                    i_reportDocument.addCommand( ChangeVisualizationSortInfoCommand.create( i_visualizationObject, l_sortField, l_defId, 0 ) );
                }
            }
        }
        else if ( l_valueGridType == ValueGridType.CROSS_TAB )
        {
            CrossTabValueGridDefinition l_crossTabGrid = (CrossTabValueGridDefinition)l_grid;

            // The cross-tab is found by name in the report document, so it must already be there
            // and be a CrossTabObject, or the cast fails and convert reports the exception.
            CrossTabObject l_oldCrossTabObject = (CrossTabObject)i_reportDocument.getObjectByName( l_crossTabGrid.getCrossTab().getName() );
            final boolean l_hasSecondaryOrder = l_crossTabGrid.hasSecondaryOrder();
            String l_defId =  getDimensionFeedId( l_graphicInstance, l_areSeriesInColumns, 0 );
            // The second dimension feed is computed only when the grid has a secondary order.
            // Otherwise null is passed for it.
            String l_secondaryDefId =  l_hasSecondaryOrder ? getDimensionFeedId( l_graphicInstance, l_areSeriesInColumns, 1 ) : null;
            // The orientation is converted by its integer value, so both enums must use the same
            // codes.
            i_reportDocument.addCommand( LinkVisualizationToCrosstabObjectCommand.createCommand( i_visualizationObject, l_oldCrossTabObject, ValueGridOrientation.of( l_crossTabGrid.getOrientation().getValue() ), l_hasSecondaryOrder, l_defId, l_secondaryDefId ) );
            // The measure is the cross-tab's summary at the grid's selected index, always placed
            // on measure feed 0.
            i_reportDocument.addCommand(
                    AddVisualizationSummaryCommand.createFromSummaryField(
                            i_visualizationObject,
                            (com.dranetor.reports.reportdefinition.SummaryFieldDefinition)l_oldCrossTabObject.getSummaryField( l_crossTabGrid.getSelectedFieldIndex() ),
                            PFJDriverUtils.getMeasureFeedDefID(l_graphicInstance, 0 ) ) );
        }
        else if ( l_valueGridType == ValueGridType.GROUP )
        {
            GroupValueGridDefinition l_groupGrid = (GroupValueGridDefinition)l_grid;

            // The link to report groups is added only if the grid has fields. The second dimension
            // feed is passed only when the depth is exactly 2.
            if ( l_groupGrid.getFieldCount() > 0 )
            {
                final int l_groupLevels =  l_groupGrid.getGridDepth();

                i_reportDocument.addCommand( LinkVisualizationToReportGroupsCommand.createCommand( i_visualizationObject,
                                                                              l_groupGrid.getAreaIndex(),
                                                                              l_groupLevels,
                                                                              getDimensionFeedId( l_graphicInstance, l_areSeriesInColumns, 0 ),
                                                                              l_groupLevels == 2 ? getDimensionFeedId( l_graphicInstance, l_areSeriesInColumns, 1 ) : null
                                                                              ) );
            }

            // Only the first summary of a group grid is converted, even when getSummaryCount is
            // greater than 1.
            if ( l_groupGrid.getSummaryCount() > 0 )
            {
                final com.jalrolor.reports.reportdefinition.SummaryFieldDefinition l_oldSummaryDef = l_groupGrid.getSummaryField( 0 );
                final com.dranetor.reports.reportdefinition.SummaryFieldDefinition l_summaryDef =
                        (com.dranetor.reports.reportdefinition.SummaryFieldDefinition)V12Primitives.convertFieldDefinition( (com.jalrolor.reports.reportdefinition.FieldDefinition)l_oldSummaryDef, i_fieldManager );
                i_reportDocument.addCommand( AddVisualizationSummaryCommand.createFromSummaryField( i_visualizationObject, l_summaryDef, l_numericX ? "YAxis" : PFJDriverUtils.getMeasureFeedDefID( l_graphicInstance, 0 ) ) );

                if ( l_numericX )
                {
                    // The single summary of a numeric_x group chart is paired with the feed
                    // "XAxis0", matching the numbering used in the detail branch.
                    i_reportDocument.addCommand( AttachVisualizationFeedCommand.create( i_visualizationObject, "XAxis", "XAxis0" ) );
                }

                // Recording the source-to-target pair lets findFieldDefinition resolve this
                // summary through the map when highlighting items refer to it.
                if ( i_context != null )
                    i_context.registerFieldDefinition( l_summaryDef, l_oldSummaryDef );
            }

        }

        // The template is imported first. The titles and properties below are written after it, so
        // for the keys they set, their values are the last ones written here.
        applyNativeTemplate( l_graphicInstance, i_chartStyle, i_chartObject.getSize() );

        applyChartTitles( l_graphicInstance, i_chartStyle );
        applyChartProperties( l_graphicInstance, i_chartStyle );

        addLegendAliases( i_visualizationObject.getAnalysisDefinition(), i_chartStyle );

        // Highlighting needs i_fieldDefinitionMap to resolve fields that are not found by position
        // in the grids.
        applyHighlightingItems( i_visualizationObject, i_chartObject, i_chartStyle, i_fieldDefinitionMap );
    }


    /**
     * Copies every legend alias of the style into the new definition's alias map, keyed by getName().
     */
    private static void addLegendAliases( VisualizationDefinition i_vDef, ChartStyle i_chartStyle ) {
        for ( Iterator iterator = i_chartStyle.legendAliases.values().iterator(); iterator.hasNext(); ) {
            ChartStyle.ChartLegendAlias l_alias = (ChartStyle.ChartLegendAlias)iterator.next();
            // Because the map is keyed by getName, a later alias with the same name overwrites an
            // earlier one.
            i_vDef.getPropertyMap().put( l_alias.getName(), l_alias.getText() );
        }
    }


    












    /**
     * Inserts an empty visualization with the chart's bounds, name, graphic id and grid type, then
     * finds it again in the section. If any step throws, a "cannotAddVisObj" message is recorded
     * and visualizationObject keeps its old value, which makes a later convert fail.
     */
    public void addToReport()
    {
        ChartStyle l_chartStyle = chartObject.getChartStyle();

        try
        {
            final ValueGridType l_valueGridType = chartObject.getValueGridType();
            // The source grid type is carried over by its integer value. The insert command uses
            // it to create a target grid of the matching type.
            final com.dranetor.reports.reportdefinition.ValueGridType l_v15ValueGridType = toCrystalValueGridType( l_valueGridType );
            // The graphic definition id comes from buildGraphicDefId, so every visualization
            // created here starts with "pfjgraphics/". This is the prefix that applyNativeTemplate
            // checks before importing.
            Command
                    l_command = InsertVisualizationObjectCommand.insertVisualization( reportDocument, section, V12Primitives.convertTwipRect( chartObject.getBounds() ),  chartObject.getName(), buildGraphicDefId( l_chartStyle ), l_v15ValueGridType );

            reportDocument.addCommand(l_command);
            // The object is found again by the same chartObject.getName() value that was passed to the
            // insert command.
            visualizationObject = (VisualizationObject)V12ReportDefConverter
                    .findReportObjectInSection( section, chartObject.getName() );

            return;
        }
        catch ( Exception ex )
        {
            messageCollector.addMessage(new Message(
                    ex,
                    ReportConverterResources.getFactory(),
                    "cannotAddVisObj",
                    chartObject.getName() ) );

        }
    }



    /**
     * Fills the visualization created by addToReport: first the value grids and styling, then the
     * object's formatting properties. Any exception is caught and recorded as a
     * "cannotConvertVisObj" message. A null command from SetObjectPropertiesCommand is logged and
     * recorded as "cannotSetFormatForVisObj" without aborting.
     */
    public void convert()
    {
        logger.debug( "" +
                      "Converting chart object started" );

        try
        {

            // This exception is caught by the handler below, so a missing addToReport call shows
            // up as a recorded message, not as an exception thrown to the caller.
            if ( visualizationObject == null )
                throw new IllegalStateException( "addToReport() should be called before convert()" );
            // Converted field definitions come from the shared context, so fields converted
            // earlier in the report can be matched by highlighting items.
            convertValueGrids( reportDocument, visualizationObject, chartObject, chartObject.getChartStyle(), fieldManager, context, context.getConvertedFieldDefinitions() );

            final Map l_propertyMap = new HashMap();

            // collectObjectProperties fills the map from the source chart. Only its values are
            // passed on, so the keys only group the properties while they are collected.
            V12ReportDefConverter.collectObjectProperties(
                    messageCollector, reportDocument, chartObject, l_propertyMap);

            AggregatableChangeObjectCommand l_command;
            l_command = SetObjectPropertiesCommand.create( reportDocument,
                                                      visualizationObject,
                                                      l_propertyMap.values(),
                                                      false
                                                      );
            if ( l_command != null )
                reportDocument.addCommand(l_command);
            else
            {
                logger
                        .error(
                                "Could not set formatting properties for "
                                        + chartObject.getName() );
                messageCollector.addMessage( new Message(
                        Message.Type.ERROR,
                        ReportConverterResources.getFactory(),
                        "cannotSetFormatForVisObj",
                        chartObject.getName() ) );
            }
        }
        catch ( Exception ex )
        {
            messageCollector
                    .addMessage( new Message(
                            ex, ReportConverterResources.getFactory(), "cannotConvertVisObj",
                            chartObject.getName() ) );
        }

        logger.debug(
                "Converting chart object finished" );
    }


    /**
     * Builds the sort for one dimension of a detail grid. Index 0 reads the first sort field from
     * getGroupSortField(), index 1 from getDetailSortField(), and any other index returns null, as does a missing sort field. The
     * sorted summary is found by its position in the old grid and taken from the same position in
     * the new grid, so both grids must list summaries in the same order.
     */
    static private SortField buildSortField( com.dranetor.reports.reportdefinition.DetailValueGridDefinition i_v15Detail, DetailValueGridDefinition i_v12Detail, String i_defId, int i_v15FieldId )
    {
        com.jalrolor.reports.reportdefinition.SortField l_v12SortField = null;
        if (  i_v15FieldId == 0 )
        {
            l_v12SortField = i_v12Detail.getGroupSortField( 0 );
        }
        else if ( i_v15FieldId == 1 )
        {
            l_v12SortField = i_v12Detail.getDetailSortField( 0 );
        }

        if ( l_v12SortField == null )
            return null;

        final SummaryFieldDefinition l_v12FieldDefinition = (SummaryFieldDefinition)l_v12SortField.getField();
        // The sorted summary is located by its index in the source grid and then read from the
        // target grid at that same index.
        int l_v12FieldId = i_v12Detail.indexOfSummaryField(l_v12FieldDefinition);

        com.dranetor.reports.reportdefinition.SummaryFieldDefinition l_v15Field = i_v15Detail.getSummaryField(l_v12FieldId);

        // Only the direction needs converting. The field itself is taken from the target grid
        // above.
        final SortDirection l_sortDirection = V12Primitives.convertSortDirection( l_v12SortField.getDirection() );

        return new SortField(l_v15Field, l_sortDirection);
    }


    /**
     * Writes each title label and its autotext flag. The z-axis title is written only when
     * CVOMUtils.is3dChart reports that the graphic has one, and it takes the same text and flag as the
     * secondary y-axis.
     */
    static public void applyChartTitles(  GraphicInstance i_graphicInstance, ChartStyle i_style )
    {
        // Labels go through CVOMUtils.setStringProperty, while each autotext flag is set directly
        // as VisuBool.TRUE or FALSE from the style's matching percent flag.
        CVOMUtils.setStringProperty( i_graphicInstance, "root/title", "label", i_style.getTitle() );
        i_graphicInstance.setPropertyValue(  "root/title", "autotext", i_style.isTitlePercent() ? VisuBool.TRUE : VisuBool.FALSE );

        CVOMUtils.setStringProperty( i_graphicInstance, "root/xaxis/title", "label", i_style.getCategoryTitle() );
        i_graphicInstance.setPropertyValue(  "root/xaxis/title", "autotext", i_style.isCategoryPercent() ? VisuBool.TRUE : VisuBool.FALSE );

        CVOMUtils.setStringProperty( i_graphicInstance, "root/yaxis/title", "label", i_style.getValueTitle() );
        i_graphicInstance.setPropertyValue(  "root/yaxis/title", "autotext", i_style.isValuePercent() ? VisuBool.TRUE : VisuBool.FALSE );

        CVOMUtils.setStringProperty( i_graphicInstance, "root/yaxis2/title", "label", i_style.getSeriesTitle() );
        i_graphicInstance.setPropertyValue(  "root/yaxis2/title", "autotext", i_style.isSeriesPercent() ? VisuBool.TRUE : VisuBool.FALSE );

        if ( CVOMUtils.is3dChart(i_graphicInstance) )
        {

            CVOMUtils.setStringProperty( i_graphicInstance, "root/zaxis/title", "label", i_style.getSeriesTitle() );
            i_graphicInstance.setPropertyValue(  "root/zaxis/title", "autotext", i_style.isSeriesPercent() ? VisuBool.TRUE : VisuBool.FALSE );
        }

        CVOMUtils.setStringProperty( i_graphicInstance, "root/subtitle", "label", i_style.getSubtitle() );
        i_graphicInstance.setPropertyValue(  "root/subtitle", "autotext", i_style.isSubtitlePercent() ? VisuBool.TRUE : VisuBool.FALSE );

        CVOMUtils.setStringProperty( i_graphicInstance, "root/footnote", "label", i_style.getFootnote() );
        i_graphicInstance.setPropertyValue(  "root/footnote", "autotext", i_style.isFootnotePercent() ? VisuBool.TRUE : VisuBool.FALSE );
    }


    /**
     * Options are chosen by the suffix of the graphic id, so one graphic can receive several
     * groups of them. The legend display and the axis number formats are set for every chart.
     */
    static private void applyChartProperties( GraphicInstance i_graphicInstance, ChartStyle i_style )
    {
        final String l_graphicId = i_graphicInstance.getGraphicId();

        // The checks are independent ifs, not else-ifs, so an id that matches more than one suffix
        // receives every matching group of settings.
        if ( l_graphicId.endsWith( "proportional" ) )
        {
            i_graphicInstance.setPropertyValue( "root", "slicedetachment", toSliceDetachmentState( i_style ) );
        }

        if ( l_graphicId.endsWith( "xy" ) || l_graphicId.endsWith( "scatter" ) )
        {
            // The marker size is built from getGroupCount as a VisuInteger.
            i_graphicInstance.setPropertyValue( "root", "markersize", new VisuInteger( i_style.getGroupCount() ) );
            i_graphicInstance.setPropertyValue( "root", "markershape", toMarkerShapeState( i_style ) );
        }

        if ( l_graphicId.endsWith( "3d" ) )
        {
            i_graphicInstance.setPropertyValue( "root", "viewangle", toViewAngleState( i_style ) );
        }

        // Each number format below goes through toNumberFormatState, so an unmapped code becomes
        // "custom".
        i_graphicInstance.setPropertyValue( "root/legend", "display", VisuBool.getVisuBool( i_style.isLegendOn() ) );
        i_graphicInstance.setPropertyValue( "root/yaxis/axislabels", "textformat/predefined", toNumberFormatState( i_style.getPercentFormat() ) );
        i_graphicInstance.setPropertyValue( "root/yaxis2/axislabels", "textformat/predefined", toNumberFormatState( i_style.getLabelFormat() ) );
        i_graphicInstance.setPropertyValue( "root/yaxis", "datatextformat/predefined", toNumberFormatState( i_style.getDataFormat() ) );
    }


    /**
     * Maps codes 0 to 7 and 9 to 12 to named formats. Every other code, including 8 and any
     * negative value, gives "custom". For example, code 5 gives "percentnodecimal".
     */
    static private VisuObject toNumberFormatState( ChartEnums.NumberFormat i_value )
    {
        switch ( i_value.getValue() )
        {
            case 0:
                return new VisuState( "nodecimal" );
            case 1:
                return new VisuState( "onedecimal" );
            case 2:
                return new VisuState( "twodecimal" );
            case 3:
                return new VisuState( "currencynodecimal" );
            case 4:
                return new VisuState( "currencytwodecimal" );
            case 5:
                return new VisuState( "percentnodecimal" );
            case 6:
                return new VisuState( "percentonedecimal" );
            case 7:
                return new VisuState( "percenttwodecimal" );
            case 9:
                return new VisuState( "thousandsnodecimal" );
            case 10:
                return new VisuState( "millionsnodecimal" );
            case 11:
                return new VisuState( "currencythousands" );
            case 12:
                return new VisuState( "currencymillions" );
        }

        return new VisuState( "custom" );
    }


    /**
     * Codes 1 to 16 map to named angles. Any other code, including 0, gives "custom". For example,
     * code 15 gives "birdseyeview".
     */
    static private VisuState toViewAngleState( ChartStyle i_style )
    {
        switch ( i_style.getViewingAngle().getValue() )
        {
            case 1:
                return new VisuState( "standard" );
            case 2:
                return new VisuState( "tall" );
            case 3:
                return new VisuState( "top" );
            case 4:
                return new VisuState( "distorted" );
            case 5:
                return new VisuState( "short" );
            case 6:
                return new VisuState( "groupeyeview" );
            case 7:
                return new VisuState( "groupemphasis" );
            case 8:
                return new VisuState( "fewseries" );
            case 9:
                return new VisuState( "fewgroups" );
            case 10:
                return new VisuState( "distortedstandard" );
            case 11:
                return new VisuState( "thickgroups" );
            case 12:
                return new VisuState( "shorter" );
            case 13:
                return new VisuState( "thickseries" );
            case 14:
                return new VisuState( "thickstandard" );
            case 15:
                return new VisuState( "birdseyeview" );
            case 16:
                return new VisuState( "max" );
            default:
                return new VisuState( "custom" );
        }
    }


    /**
     * Only codes 0, 1, 4, 5, 8 and 9 are mapped. Every other code gives "none", the same result as
     * code 0.
     */
    static private VisuState toMarkerShapeState( ChartStyle i_style )
    {
        switch ( i_style.getMarkerShape().getValue() )
        {
            case 0:
                return new VisuState( "none" );
            case 1:
                return new VisuState( "rectangle" );
            case 4:
                return new VisuState( "circle" );
            case 5:
                return new VisuState( "diamond" );
            case 8:
                return new VisuState( "triangle" );
            case 9:
                return new VisuState( "custom" );
        }

        return new VisuState( "none" );

    }


    /**
     * Code 1 gives "smallestslice" and code 2 gives "largestslice". Every other code gives
     * "nodetachment".
     */
    static private VisuState toSliceDetachmentState( ChartStyle i_style )
    {
        switch ( i_style.getSliceDetachment().getValue() )
        {
            case 1:
                return new VisuState( "smallestslice" );
            case 2:
                return new VisuState( "largestslice" );

        }

        return new VisuState( "nodetachment" );
    }


    /**
     * Picks the Series axis for (series in columns, index 0) or (series in rows, index 1), and the
     * Group axis in every other case. With series in rows, index 0 gives Group and index 1 gives
     * Series. Any index of 2 or more always gives Group.
     */
    static private String getDimensionFeedId( GraphicInstance l_graphicInstance, boolean i_areSeriesInColumns, int i_oldPfjId )
    {
        PFJDriverUtils.PFJAxisType
                l_axisType = PFJDriverUtils.PFJAxisType.Group;
        if ( ( i_areSeriesInColumns && i_oldPfjId == 0 )
                || ( !i_areSeriesInColumns && i_oldPfjId == 1 ) )
            l_axisType = PFJDriverUtils.PFJAxisType.Series;

        return PFJDriverUtils.getDimensionFeedDefID( l_graphicInstance, l_axisType );
    }


    static public void applyNativeTemplate( GraphicInstance               l_graphicInstance,
                                            ChartStyle                    i_chartStyle,
                                            TwipSize i_designTimeSize )
    {
        // Only pfj graphics are touched. Other definition ids get no template, size or autoarrange
        // settings.
        if ( l_graphicInstance.getGraphicDefId().startsWith( "pfj" ) )
        {
            l_graphicInstance.setPropertyValue( "root", "autoarrange", VisuBool.getVisuBool( i_chartStyle.isUsesDefaults() ) );
            // The design-time size is in twips: cy is written as the height and cx as the width.
            CVOMUtils.setIntegerProperty( l_graphicInstance, "root", "twipheight", new Integer( i_designTimeSize.cy ) );
            CVOMUtils.setIntegerProperty( l_graphicInstance, "root", "twipwidth", new Integer( i_designTimeSize.cx ) );

            // The template bytes are read through InflaterInputStream, so getTiffBytes must hold
            // zlib-compressed data. Bytes in any other form make the import fail and convert
            // record the exception.
            l_graphicInstance.importNativeTemplate( new InflaterInputStream(
                    new ByteArrayInputStream(i_chartStyle.getTiffBytes() ) ) );
        }
    }


    /**
     * Prefixes the chart name with "pfjgraphics/". For example, major type 4 gives
     * "pfjgraphics/pie".
     */
    static String buildGraphicDefId( ChartStyle i_chartStyle )
    {
        return "pfjgraphics/" + getChartTypeName( i_chartStyle );
    }


    /**
     * Maps the old chart type code to a pfjgraphics name. For example, type 0 with flag numericAxis or dateAxis
     * set gives "numeric_x_bar", otherwise "bar". Names beginning numeric_x_ match the prefix
     * convertValueGrids tests for.
     */
    static private String getChartTypeName( ChartStyle i_chartStyle )
    {
        // The name depends on majorType and, for some types, on the axis flags, riserType or
        // minorType.
        com.jalrolor.reports.reportdefinition.ChartType l_chartType = i_chartStyle.getChartType();

        switch ( l_chartType.majorType )
        {
            case 0:
                if ( l_chartType.numericAxis || l_chartType.dateAxis )
                    return "numeric_x_bar";

                return "bar";
            case 1:
                if ( l_chartType.numericAxis || l_chartType.dateAxis )
                    return "numeric_x_line";

                return "line";
            case 2:
                if ( l_chartType.numericAxis || l_chartType.dateAxis )
                    return "numeric_x_surface";

                return "surface";
            case 3:
                // Radar charts become the surface variant only when riserType is 2; every other value
                // gives the line variant.
                if ( l_chartType.riserType == 2 )
                    return "radar_surface";

                return "radar_line";
            case 4:
                return "pie";
            case 5:
                return "donut";
            case 6:
                // For stock charts the name is picked by minorType: 4 gives stock_hl, 6 stock_hlo,
                // 7 stock_hlc and 5 stock_hloc.
                if ( l_chartType.minorType == 4 )
                    return "stock_hl";
                else if ( l_chartType.minorType == 6 )
                    return "stock_hlo";

                if ( l_chartType.minorType == 7 )
                    return "stock_hlc";
                else if ( l_chartType.minorType == 5 )
                    return "stock_hloc";

            case 7:
                // For type 7, riserType values 10 to 12 give a 3D surface and every other value gives a
                // 3D bar.
                switch ( l_chartType.riserType )
                {
                    case 10:
                    case 11:
                    case 12:
                        return "3dsurface";
                    default:
                        return "3dbar";
                }
            case 8:
                return "bubble";
            case 9:
                return "scatter";
            case 10:
                return "funnel";
            case 11:
                return "gauge";
            case 12:
                return "histogram";
            case 13:
                return "waterfall";
            case 14:
                return "gantt_start_end";
        }

        return "Implement me!";
    }


    /**
     * The conversion uses only the integer value, so both ValueGridType enums must assign the same
     * codes to the same grid types.
     */
    static com.dranetor.reports.reportdefinition.ValueGridType toCrystalValueGridType(
            ValueGridType i_valueGridType )
    {
        return com.dranetor.reports.reportdefinition.ValueGridType.of( i_valueGridType.getValue() );
    }


    /**
     * Converts each highlighting item in list order and then appends every style colour in index
     * order. Both go onto the analysis definition directly, not through commands.
     */
    static private void applyHighlightingItems( VisualizationObject i_visualizationObject,
                                                ChartObject i_chartObject,
                                                ChartStyle i_chartStyle,
                                                Map<com.jalrolor.reports.reportdefinition.FieldDefinition, FieldDefinition> i_fieldDefinitionMap )
    {
        final ArrayList l_highlightingList = i_chartStyle.getHighlightingItems();
        final int l_highlightingCount = l_highlightingList.size();
        for ( int i = 0; i < l_highlightingCount; i++ )
        {
            ChartHighlightingItem l_oldItem = (ChartHighlightingItem)l_highlightingList.get( i );

            // The description supplies the range condition and the two endpoints. The condition is
            // carried over by its numeric code and each endpoint by convertCrystalValue.
            HighlightingDescription l_oldDescription = l_oldItem.toDescription();

            // The position passed is 1-based, so the third item in the list gets 3.
            com.dranetor.reports.reportdefinition.ChartHighlightingItem l_v15Item =
                    new com.dranetor.reports.reportdefinition.ChartHighlightingItem( findFieldDefinition( i_visualizationObject, i_chartObject, l_oldItem.getField(), i_fieldDefinitionMap ),
                                                                                             com.dranetor.reports.reportdefinition.ChartHighlightingItem.HighlightingRangeCondition.fromValue( l_oldDescription.highlightingRangeCondition().getCode() ),
                                                                                             V12Primitives.convertCrystalValue( l_oldDescription.leftEndpoint() ),
                                                                                             V12Primitives.convertCrystalValue( l_oldDescription.rightEndpoint() ),
                                                                                             l_oldItem.getColor(),
                                                                                             i + 1,
                                                                                             l_oldItem.isEnabled() );

            i_visualizationObject.getAnalysisDefinition().addHighlightingItem( l_v15Item );
        }

        final int l_colourCount = i_chartStyle.getColorCount();

        for ( int i = 0; i < l_colourCount; i++ )
        {
            i_visualizationObject.getAnalysisDefinition().addColour( i_chartStyle.getColor( i ) );
        }
    }


    /**
     * Resolves a source field to its target field in this order: plain fields by position in the
     * grids, then summaries by position, then the converted-field map. The positional searches
     * assume both grids list fields in the same order. They are skipped when the source field or
     * the target grid is null.
     */
    static private FieldDefinition findFieldDefinition( VisualizationObject i_visualizationObject,
                                                        ChartObject i_oldChartObject,
                                                        com.jalrolor.reports.reportdefinition.FieldDefinition i_oldFieldDefinition,
                                                        Map<com.jalrolor.reports.reportdefinition.FieldDefinition, FieldDefinition> i_fieldMap )
    {
        com.jalrolor.reports.reportdefinition.ValueGridDefinition l_v12Grid = i_oldChartObject.getValueGridDefinition();
        com.dranetor.reports.reportdefinition.ValueGridDefinition l_v15Grid = i_visualizationObject.getValueGridDefinition();

        if ( i_oldFieldDefinition != null && l_v15Grid != null )
        {
            for ( int i = 0; i < l_v12Grid.getFieldCount(); i++ )
            {
                if ( i_oldFieldDefinition.equals( l_v12Grid.getField( i ) ) )
                    return l_v15Grid.getField( i );
            }

            for ( int i = 0; i < l_v12Grid.getSummaryCount(); i++ )
            {
                if ( i_oldFieldDefinition.equals( l_v12Grid.getSummaryField( i ) ) )
                    return l_v15Grid.getSummaryField( i );
            }
        }

        // Reached when the field is not in the chart's own grid, for example a field used only by
        // a highlighting condition.
        return i_fieldMap.get( i_oldFieldDefinition );
    }

    /**
     * Returns null until addToReport has succeeded.
     */
    public VisualizationObject getVisualizationObject()
    {
        return visualizationObject;
    }

    /**
     * Returns the section that was given to the constructor, the same one used for insertion and
     * lookup.
     */
    public Section getTargetSection()
    {
        return section;
    }

}
