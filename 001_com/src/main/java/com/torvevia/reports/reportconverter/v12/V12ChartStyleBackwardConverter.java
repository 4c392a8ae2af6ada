/*
 * Copies the style settings of a graphic instance (v2Chart) into a ChartStyle (v3ChartStyle),
 * which is changed in place. The public convertChartStyle sets the chart type, then runs the
 * private converters in a fixed order: text regions, legend, axes, label formats, scales and
 * general options. Each converter looks up regions and properties by slash-separated path, casts
 * each value to a Visu wrapper type and passes it to a ChartStyle setter. The helper methods map
 * state ids, flags and integers to ChartEnums values, and most of them have a fallback constant
 * for unrecognized ids. The only shared state is the ChartStyle itself, and later steps read
 * values that earlier steps wrote.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.graphic.IRegion;
import com.torvevia.visualization.graphic.VisuBool;
import com.torvevia.visualization.graphic.VisuColor;
import com.torvevia.visualization.graphic.VisuDouble;
import com.torvevia.visualization.graphic.VisuFont;
import com.torvevia.visualization.graphic.VisuInteger;
import com.torvevia.visualization.graphic.VisuState;
import com.torvevia.visualization.graphic.VisuString;
import com.dranetor.reports.reportdefinition.CVOMUtils;
import com.jalrolor.reports.common.enums.ChartEnums;
import com.jalrolor.reports.reportdefinition.ChartStyle;

/**
 * Stateless holder of static methods; it has no fields, and every call works only on the two
 * objects passed in.
 */
public class V12ChartStyleBackwardConverter {
    /**
     * The order of calls matters. convertGeneralOptions reads getChartType(), so the chart type
     * must be set first. The final setSubtype reads isChartFlag(), which convertGeneralOptions
     * writes for non-3d charts, so type and subtype have to be derived last. Any property whose
     * value is not the cast wrapper type throws ClassCastException and leaves v3ChartStyle partly
     * converted.
     */
    public static void convertChartStyle(GraphicInstance v2Chart, ChartStyle v3ChartStyle)
    {
        // Set before any converter runs, because convertGeneralOptions and the subtype step below
        // both read it back through getChartType().
        v3ChartStyle.setChartType( V12ChartDefBackwardConverter.toChartType( v2Chart ) );
        convertTextRegions( v2Chart, v3ChartStyle );
        convertLegend( v2Chart, v3ChartStyle );
        convertAxes( v2Chart, v3ChartStyle );
        convertAxisLabelFormats( v2Chart, v3ChartStyle );
        convertScales( v2Chart, v3ChartStyle );
        convertGeneralOptions( v2Chart, v3ChartStyle );

        // Apply the style's defaults, then derive the marker setting from
        // them together with the chart's "markerdisplay" property.
        v3ChartStyle.setType( v3ChartStyle.getChartType().getType() );
        // Read directly from the "root" region rather than from a named subregion. A value that is
        // not a VisuBool fails the cast here, after all the converters have already written their
        // settings.
        boolean markerDisplay = ((VisuBool)
            v2Chart.getPropertyValue( "root", "markerdisplay" )).booleanValue();
        // The subtype depends on three things: the chart type, the chart flag left by
        // convertGeneralOptions, and markerDisplay. Changing any of them before this call changes
        // the subtype that is chosen.
        v3ChartStyle.setSubtype(
                v3ChartStyle.getChartType().getSubtype(
                    v3ChartStyle.isChartFlag(), markerDisplay) );
    }

    // Copies label texts, auto-text flags and fonts of the title, axis,
    // subtitle, footnote and data text regions.
    private static void convertTextRegions(GraphicInstance v2Chart,
                                           ChartStyle v3ChartStyle)
    {
        // Each text region supplies three settings the same way: the label text from "label", the
        // auto-text flag from "autotext", and the font built by getFontInfo.
        IRegion regTitle = v2Chart.getRegion( "root/title" );
        v3ChartStyle.setTitle( getLabelText( regTitle ));
        v3ChartStyle.setTitlePercent( isAutoText( regTitle ));
        v3ChartStyle.setTitleFont( getFontInfo( regTitle ));

        // The x-axis title fills two pairs of style fields with the same values: the category
        // title and category axis title, and the category percent and its alias.
        IRegion regXLabel = v2Chart.getRegion( "root/xaxis/title" );
        v3ChartStyle.setCategoryTitle( getLabelText( regXLabel ));
        v3ChartStyle.setCategoryAxisTitle( getLabelText( regXLabel ));
        v3ChartStyle.setCategoryPercent( isAutoText( regXLabel ));
        v3ChartStyle.setCategoryPercentAlias( isAutoText( regXLabel ));
        v3ChartStyle.setCategoryFont( getFontInfo( regXLabel ));
        // The axis font comes from the x-axis tick labels ("axislabels"), not from the x-axis
        // title region used just above.
        v3ChartStyle.setAxisFont( getFontInfo( v2Chart.getRegion( "root/xaxis/axislabels" )));

        // The y-axis title supplies the value title, value auto-text flag and value font. It also
        // supplies the series font, which the 3d branch below may replace.
        IRegion regYLabel = v2Chart.getRegion( "root/yaxis/title" );
        v3ChartStyle.setValueTitle( getLabelText( regYLabel ));
        v3ChartStyle.setValueTitle( getLabelText( regYLabel ));
        v3ChartStyle.setValuePercent( isAutoText( regYLabel ));
        v3ChartStyle.setValuePercent( isAutoText( regYLabel ));
        v3ChartStyle.setValueFont(    getFontInfo( regYLabel ));
        v3ChartStyle.setSeriesFont( getFontInfo( regYLabel ));

        // Series title from the secondary y axis; overwritten from the z axis below.
        IRegion regSeries = v2Chart.getRegion( "root/yaxis2/title" );
        v3ChartStyle.setSeriesTitle( getLabelText( regSeries ));
        v3ChartStyle.setSeriesPercent( isAutoText( regSeries ));

        // Only when CVOMUtils.is3dChart accepts the chart, the series title and auto-text flag are read
        // from the z axis, replacing the yaxis2 values written just above. The series font
        // (setSeriesFont), first set from the y-axis title, is also replaced by the z-axis title font.
        if (CVOMUtils.is3dChart(v2Chart))
        {
            regSeries = v2Chart.getRegion( "root/zaxis/title" );
            v3ChartStyle.setSeriesTitle( getLabelText( regSeries ));
            v3ChartStyle.setSeriesPercent( isAutoText( regSeries ));
            v3ChartStyle.setSeriesFont( getFontInfo( regSeries ));

            IRegion regSeriesLabel = v2Chart.getRegion( "root/zaxis/axislabels" );
            // The highlight font is written only for charts that CVOMUtils.is3dChart accepts. For
            // other charts it keeps whatever value the ChartStyle already held.
            v3ChartStyle.setHighlightFont( getFontInfo( regSeriesLabel ));
        }
        IRegion regSubtitle = v2Chart.getRegion( "root/subtitle" );
        v3ChartStyle.setSubtitle( getLabelText( regSubtitle ));
        v3ChartStyle.setSubtitlePercent( isAutoText( regSubtitle ));
        v3ChartStyle.setSubtitleFont( getFontInfo( regSubtitle ));

        IRegion regFootnote = v2Chart.getRegion( "root/footnote" );
        v3ChartStyle.setFootnote( getLabelText( regFootnote ));
        v3ChartStyle.setFootnotePercent( isAutoText( regFootnote ));
        v3ChartStyle.setFootnoteFont(     getFontInfo( regFootnote ));

        // Only the font is taken from the data text region. Its label template is read separately
        // in getDataPointType.
        IRegion regDataText = v2Chart.getRegion( "root/datatext" );
        v3ChartStyle.setLabelFont( getFontInfo( regDataText ));
    }



    /**
     * Reads the "root/legend" region for three settings: its font, whether it is displayed, and
     * where it is placed.
     */
    private static void convertLegend(GraphicInstance v2Chart, ChartStyle v3ChartStyle) {
        IRegion regLegend = v2Chart.getRegion("root/legend");

        v3ChartStyle.setLegendFont( getFontInfo( regLegend ));

        // The legend's own "display" flag is passed through unchanged.
        v3ChartStyle.setLegendOn( ((VisuBool)
            regLegend.getPropertyValue("display")).booleanValue() );
        v3ChartStyle.setLegendPosition(
                            getLegendPosition( regLegend ));
    }



    /**
     * Each axis prefix is passed to getGridlineType, which looks at that axis's "majorgrid" and
     * "minorgrid" subregions. The four results go to setXMajorGridline, setXMinorGridline,
     * setYMajorGridline and setYMinorGridline, taken from x, y, yaxis2 and z in that order.
     */
    private static void convertAxes(GraphicInstance v2Chart, ChartStyle v3ChartStyle) {
        String regnm;
        ChartEnums.GridlineType gridType;

        regnm = "root/xaxis";
        gridType = getGridlineType( v2Chart, regnm );
        v3ChartStyle.setXMajorGridline(gridType);

        regnm = "root/yaxis";
        gridType = getGridlineType( v2Chart, regnm );
        v3ChartStyle.setXMinorGridline(gridType);

        regnm = "root/yaxis2";
        gridType = getGridlineType( v2Chart, regnm );
        v3ChartStyle.setYMajorGridline(gridType);

        // The z-axis gridlines are converted only under the same CVOMUtils.is3dChart condition used for
        // the z-axis titles.
        if (CVOMUtils.is3dChart( v2Chart ))
        {
            regnm = "root/zaxis";
            gridType = getGridlineType( v2Chart, regnm );
            // For charts that are not 3d, the Y minor gridline setting is never written and keeps
            // its previous value.
            v3ChartStyle.setYMinorGridline(gridType);
        }
    }



    /**
     * All three formats are read through getNumberFormat, which appends "/predefined" to the
     * property name. The tick labels of the y axis supply the percent format, the tick labels of
     * yaxis2 supply the label format, and the y-axis region's "datatextformat" supplies the data
     * format.
     */
    private static void convertAxisLabelFormats(
        GraphicInstance v2Chart, ChartStyle v3ChartStyle)
    {
        IRegion regAlabels = v2Chart.getRegion(
                                "root/yaxis/axislabels" );
        ChartEnums.NumberFormat numFormat = getNumberFormat( regAlabels, "textformat" );
        v3ChartStyle.setPercentFormat( numFormat );

        regAlabels = v2Chart.getRegion("root/yaxis2/axislabels");
        numFormat = getNumberFormat( regAlabels, "textformat" );
        v3ChartStyle.setLabelFormat( numFormat );

        IRegion regYAxis = v2Chart.getRegion("root/yaxis");
        numFormat = getNumberFormat( regYAxis, "datatextformat" );
        v3ChartStyle.setDataFormat( numFormat );
    }

    /**
     * The y-axis scale feeds the auto-minimum flag, the minimum and maximum values, auto origin
     * and the X division settings. The yaxis2 scale feeds, in the same order, auto maximum, scale
     * factor, step value, auto spacing and the Y division settings.
     */
    private static void convertScales(GraphicInstance v2Chart, ChartStyle v3ChartStyle) {
        IRegion regYAxis = v2Chart.getRegion("root/yaxis/scale");
        // True only when both scale ends are automatic. If just one end is automatic, autoMin is
        // false.
        boolean isAuto = isScaleAuto( regYAxis );
        v3ChartStyle.setAutoMin(    isAuto );
        // The raw scalemin and scalemax are copied even when the scale is automatic.
        v3ChartStyle.setMinimumValue( getScaleMin( regYAxis ));
        v3ChartStyle.setMaximumValue( getScaleMax( regYAxis ));
        v3ChartStyle.setAutoOrigin( shouldExcludeZero( regYAxis ));
        v3ChartStyle.setXDivisionMethod( getDivisionMethod( regYAxis ));
        v3ChartStyle.setXDivisions( getGridStep( regYAxis ));

        IRegion regYAxis2 = v2Chart.getRegion("root/yaxis2/scale");
        boolean isAuto2 = isScaleAuto(regYAxis2);
        v3ChartStyle.setAutoMax(    isAuto2 );
        // The scale factor is taken from yaxis2's "scalemin" and the step value from its
        // "scalemax", using the same getters as the min and max above.
        v3ChartStyle.setScaleFactor( getScaleMin( regYAxis2 ));
        v3ChartStyle.setStepValue( getScaleMax( regYAxis2 ));
        v3ChartStyle.setAutoSpacing( shouldExcludeZero( regYAxis2 ));
        v3ChartStyle.setYDivisionMethod( getDivisionMethod( regYAxis2 ));
        v3ChartStyle.setYDivisions( getGridStep( regYAxis2 ));
    }

    /**
     * Covers the settings that depend on the chart's kind: bar size, pie options, markers, view
     * angle and chart flag, plus a few that every chart gets.
     */
    private static void convertGeneralOptions( GraphicInstance v2Chart, ChartStyle v3ChartStyle )
    {
        v3ChartStyle.setUsesDefaults( ((VisuBool)
            v2Chart.getPropertyValue( "root", "autoarrange" )).booleanValue() );
        // Reads the autoScale field of the chart type set at the start of convertChartStyle.
        v3ChartStyle.setChartFlagForType( v3ChartStyle.getChartType().autoScale );

        // The chart kind is the text after the last slash of the graphic id. For example,
        // "charts/xy" has its last slash at index 6, so substring(7) gives "xy". An id with no
        // slash is used whole.
        String id = v2Chart.getGraphicId();
        int lastSlash = id.lastIndexOf( '/' );
        String type = ( lastSlash < 0 ) ? id : id.substring( lastSlash + 1 );

        // Only these five kinds read "riserwidth". For other kinds, the series count and bar size
        // are left untouched.
        if ( "xy".equals( type ) || "3d".equals( type ) || "scatter".equals( type ) || "gantt".equals( type ) || "stock".equals( type ) )
        {
            int riserWidth = ((VisuInteger) v2Chart.getPropertyValue( "root", "riserwidth" )).intValue();
            v3ChartStyle.setSeriesCount( riserWidth );

            // Bands are below 36, 36 to 50, 51 to 80, 81 to 98, and 99 or more. For example, a
            // riserwidth of 50 maps to BarSize.SMALL_BAR_SIZE. The raw width is stored as well, just above.
            if ( riserWidth < 36 )
                v3ChartStyle.setBarSize( ChartEnums.BarSize.MINIMUM_BAR_SIZE );
            else if ( riserWidth < 51 )
                v3ChartStyle.setBarSize( ChartEnums.BarSize.SMALL_BAR_SIZE );
            else if ( riserWidth < 81 )
                v3ChartStyle.setBarSize( ChartEnums.BarSize.AVERAGE_BAR_SIZE );
            else if ( riserWidth < 99 )
                v3ChartStyle.setBarSize( ChartEnums.BarSize.LARGE_BAR_SIZE );
            else
                v3ChartStyle.setBarSize( ChartEnums.BarSize.MAXIMUM_BAR_SIZE );
        }

        // Proportional charts derive three settings from different regions: the pie size from the
        // pie frame's insets, slice detachment from "root", and legend layout from the legend's
        // "labeltype".
        if ( "proportional".equals( type ) )
        {
            IRegion frame = v2Chart.getRegion( "root/pieframe" );
            int v2Inset = getAverageInset( frame );
            // The pie size is twice the truncated average inset. For insets 10, 12, 14 and 16, the
            // sum is 52, the average is 13 and pieSize is 26, which selects PieSize.LARGE_PIE_SIZE (at least
            // 16, below 32).
            int pieSize = 2 * v2Inset;
            // The unbanded size is kept as a code before it is mapped to an enum. Larger values
            // map to smaller PieSize constants, so a large inset gives a small pie.
            v3ChartStyle.setPieSizeCode( pieSize );

            // Each band includes its lower bound. For example, a pieSize of exactly 64 selects
            // MINIMUM_PIE_SIZE and 63 selects SMALL_PIE_SIZE.
            if ( pieSize >= 64 )
                v3ChartStyle.setPieSize( ChartEnums.PieSize.MINIMUM_PIE_SIZE );
            else if ( pieSize >= 48 )
                v3ChartStyle.setPieSize( ChartEnums.PieSize.SMALL_PIE_SIZE );
            else if ( pieSize >= 32 )
                v3ChartStyle.setPieSize( ChartEnums.PieSize.AVERAGE_PIE_SIZE );
            else if ( pieSize >= 16 )
                v3ChartStyle.setPieSize( ChartEnums.PieSize.LARGE_PIE_SIZE );
            else
                v3ChartStyle.setPieSize( ChartEnums.PieSize.MAXIMUM_PIE_SIZE );

            // Any detachment mode other than smallest or largest slice maps to
            // SliceDetachment.NO_DETACHMENT.
            String slicemode = ((VisuState) v2Chart.getPropertyValue( "root", "slicedetachment" )).getId();
            // The literal is compared against the id, so a null id falls through to NO_DETACHMENT
            // instead of throwing.
            if ( "smallestslice".equals( slicemode ) )
                v3ChartStyle.setSliceDetachment( ChartEnums.SliceDetachment.SMALLEST_SLICE );
            else if ( "largestslice".equals( slicemode ) )
                v3ChartStyle.setSliceDetachment( ChartEnums.SliceDetachment.LARGEST_SLICE );
            else
                v3ChartStyle.setSliceDetachment( ChartEnums.SliceDetachment.NO_DETACHMENT );

            // The pie legend layout comes from the legend region's "labeltype". Unrecognized ids
            // map to PieLegendLayout.NONE_LAYOUT.
            String layout = ((VisuState) v2Chart.getPropertyValue( "root/legend", "labeltype" )).getId();
            if ( "percent".equals( layout ) )
                v3ChartStyle.setPieLegendLayout( ChartEnums.PieLegendLayout.PERCENT_LAYOUT );
            else if ( "amount".equals( layout ) )
                v3ChartStyle.setPieLegendLayout( ChartEnums.PieLegendLayout.AMOUNT_LAYOUT );
            else if ( "both".equals( layout ) )
                v3ChartStyle.setPieLegendLayout( ChartEnums.PieLegendLayout.BOTH_LAYOUT );
            else
                v3ChartStyle.setPieLegendLayout( ChartEnums.PieLegendLayout.NONE_LAYOUT );
        }

        // Markers are converted only for xy and scatter charts. The raw "markersize" value is also
        // stored through setGroupCount before it is banded.
        if ( "xy".equals( type ) || "scatter".equals( type ) )
        {
            int markerSize = ((VisuInteger) v2Chart.getPropertyValue( "root", "markersize" )).intValue();
            v3ChartStyle.setGroupCount( markerSize );

            // Bands are inclusive upper bounds: up to 250, 251 to 500, 501 to 750, 751 to 1000,
            // and above 1000. For example, 600 maps to MarkerSize.MEDIUM_MARKERS.
            if ( markerSize <= 250 )
                v3ChartStyle.setMarkerSize( ChartEnums.MarkerSize.SMALL_MARKERS );
            else if ( markerSize <= 500 )
                v3ChartStyle.setMarkerSize( ChartEnums.MarkerSize.MEDIUM_SMALL_MARKERS );
            else if ( markerSize <= 750 )
                v3ChartStyle.setMarkerSize( ChartEnums.MarkerSize.MEDIUM_MARKERS );
            else if ( markerSize <= 1000 )
                v3ChartStyle.setMarkerSize( ChartEnums.MarkerSize.MEDIUM_LARGE_MARKERS );
            else
                v3ChartStyle.setMarkerSize( ChartEnums.MarkerSize.LARGE_MARKERS );

            String shape = ((VisuState) v2Chart.getPropertyValue( "root", "markershape" )).getId();
            // Shapes not listed, including unknown ids, map to MarkerShape.CUSTOM_MARKER_SHAPE.
            if ( "none".equals( shape ) )
                v3ChartStyle.setMarkerShape( ChartEnums.MarkerShape.NO_MARKER );
            else if ( "rectangle".equals( shape ) )
                v3ChartStyle.setMarkerShape( ChartEnums.MarkerShape.RECTANGLE_SHAPE );
            else if ( "circle".equals( shape ) )
                v3ChartStyle.setMarkerShape( ChartEnums.MarkerShape.CIRCLE_SHAPE );
            else if ( "diamond".equals( shape ) )
                v3ChartStyle.setMarkerShape( ChartEnums.MarkerShape.DIAMOND_SHAPE );
            else if ( "triangle".equals( shape ) )
                v3ChartStyle.setMarkerShape( ChartEnums.MarkerShape.TRIANGLE_SHAPE );
            else
                v3ChartStyle.setMarkerShape( ChartEnums.MarkerShape.CUSTOM_MARKER_SHAPE );
        }

        // The color scheme is always COLOR, whatever the source chart holds.
        v3ChartStyle.setColorScheme( ChartEnums.Color.COLOR );
        v3ChartStyle.setDataPointStyle( getDataPointType( v2Chart ) );

        VisuColor color = (VisuColor) v2Chart.getPropertyValue( "root", "bgcolor" );
        // The extra flag records whether the background color equals VisuColor.TRANSPARENT.
        v3ChartStyle.setExtraFlag( VisuColor.TRANSPARENT.equals(color) );

        // Only 3d charts read "viewangle". For every other kind, the viewing angle is left as it
        // was.
        if ( "3d".equals( type ) )
            v3ChartStyle.setViewingAngle( getViewingAngle( v2Chart ) );

        // For proportional charts the flag is a nonzero pietilt. For other non-3d charts it is a
        // depthradius above 0. For 3d charts the chart flag (setChartFlag) is not set here.
        if ( "proportional".equals( type ) )
            v3ChartStyle.setChartFlag( ( (VisuInteger) v2Chart.getPropertyValue( "root", "pietilt" ) ).intValue() != 0 );
        else if ( !"3d".equals( type ) )
            v3ChartStyle.setChartFlag( ( (VisuInteger) v2Chart.getPropertyValue( "root", "depthradius" ) ).intValue() > 0 );
    }

    /**
     * Each known "viewangle" id maps to one ViewingAngle constant. Because the literal is the
     * receiver of equals, a null id falls through to CUSTOM_VIEW without an exception.
     */
    private static ChartEnums.ViewingAngle getViewingAngle(GraphicInstance v2Chart)
    {
        // Unrecognized view-angle ids map to ViewingAngle.CUSTOM_VIEW.
        String anglestyle = ((VisuState) v2Chart.getPropertyValue( "root", "viewangle" )).getId();
        if ("standard".equals(anglestyle))
            return ChartEnums.ViewingAngle.STANDARD_VIEW;
        else if ("tall".equals(anglestyle))
            return ChartEnums.ViewingAngle.TALL_VIEW;
        else if ("top".equals(anglestyle))
            return ChartEnums.ViewingAngle.TOP_VIEW;
        else if ("distorted".equals(anglestyle))
            return ChartEnums.ViewingAngle.DISTORTED_VIEW;
        else if ("short".equals(anglestyle))
            return ChartEnums.ViewingAngle.SHORT_VIEW;
        else if ("groupeyeview".equals(anglestyle))
            return ChartEnums.ViewingAngle.GROUP_EYE_VIEW;
        else if ("groupemphasis".equals(anglestyle))
            return ChartEnums.ViewingAngle.GROUP_EMPHASIS_VIEW;
        else if ("fewseries".equals(anglestyle))
            return ChartEnums.ViewingAngle.FEW_SERIES_VIEW;
        else if ("fewgroups".equals(anglestyle))
            return ChartEnums.ViewingAngle.FEW_GROUPS_VIEW;
        else if ("distortedstandard".equals(anglestyle))
            return ChartEnums.ViewingAngle.DISTORTED_STD_VIEW;
        else if ("thickgroups".equals(anglestyle))
            return ChartEnums.ViewingAngle.THICK_GROUPS_VIEW;
        else if ("shorter".equals(anglestyle))
            return ChartEnums.ViewingAngle.SHORTER_VIEW;
        else if ("thickseries".equals(anglestyle))
            return ChartEnums.ViewingAngle.THICK_SERIES_VIEW;
        else if ("thickstandard".equals(anglestyle))
            return ChartEnums.ViewingAngle.THICK_STD_VIEW;
        else if ("birdseyeview".equals(anglestyle))
            return ChartEnums.ViewingAngle.BIRDS_EYE_VIEW;
        else if ("max".equals(anglestyle))
            return ChartEnums.ViewingAngle.MAX_VIEW;
        else
            return ChartEnums.ViewingAngle.CUSTOM_VIEW;
    }

    /**
     * Picks which template to inspect. The stock check compares the full graphic id, while bubble,
     * scatter and histogram compare the public graphic id. Exactly one branch runs, so a stock
     * chart never reaches the bubble or generic checks.
     */
    private static ChartEnums.DataPoint getDataPointType(GraphicInstance v2Chart)
    {
        String base = v2Chart.getGraphicId();
        String generic = v2Chart.getPublicGraphicId();
        // Stock, bubble and scatter charts read only their own template. If it lacks the listed
        // placeholders, the result is DataPoint.NONE and the generic "root/datatext" template is
        // never consulted.
        if ( "stock".equals( base ) )
        {
            String template = ((VisuString) v2Chart.getPropertyValue( "root", "datatexttemplatehilo" )).getXmlValue();
            // Any one price placeholder is enough. For example, "[HIGH] / [LOW]" gives SHOW_VALUE.
            if (template != null
                 && (template.contains("[OPEN]")
                 || template.contains("[HIGH]")
                 || template.contains("[LOW]")
                 || template.contains("[CLOSE]")))
                return ChartEnums.DataPoint.SHOW_VALUE;
        }
        else if ( "bubble".equals( generic ) )
        {
            String template = ((VisuString) v2Chart.getPropertyValue( "root", "datatexttemplatebubble" )).getXmlValue();
            if (template != null
                 && (template.contains("[X]")
                 || template.contains("[Y]")
                 || template.contains("[SIZE]")))
                return ChartEnums.DataPoint.SHOW_VALUE;
        }
        else if ( "scatter".equals( generic ) )
        {
            // Unlike the stock and bubble branches, a match here gives SHOW_LABEL rather than
            // SHOW_VALUE.
            String template = ((VisuString) v2Chart.getPropertyValue( "root", "datatexttemplatescatter" )).getXmlValue();
            if (template != null
                 && (template.contains("[X]")
                 || template.contains("[Y]")))
                return ChartEnums.DataPoint.SHOW_LABEL;
        }
        else
        {
            String template = ((VisuString) v2Chart.getPropertyValue(
                                            "root/datatext", "template" )).getXmlValue();
            // A null template yields DataPoint.NONE. Gantt [TIME] and histogram [INTERVAL] are
            // checked before [DATA], so they win even when other placeholders are present.
            if (template != null) {
                // Here gantt is tested against the full graphic id, unlike convertGeneralOptions,
                // which uses only the last path segment.
                if ( "gantt".equals( base ) && template.contains( "[TIME]" ) )
                    return ChartEnums.DataPoint.SHOW_VALUE;

                if ( "histogram".equals( generic ) && template.contains( "[INTERVAL]" ) )
                    return ChartEnums.DataPoint.SHOW_VALUE;

                // For example, "[SERIES]: [DATA]" sets both flags and gives SHOW_LABEL_AND_VALUE,
                // while "[CATEGORY]" alone gives SHOW_LABEL.
                boolean hasValue = template.contains("[DATA]");
                boolean hasName
                    = template.contains("[SERIES]")
                      || template.contains("[CATEGORY]");
                // [DATA] with [SERIES] or [CATEGORY] gives SHOW_LABEL_AND_VALUE, [DATA] alone gives
                // SHOW_VALUE, a name alone gives SHOW_LABEL, and neither falls through to NONE.
                if (hasValue && hasName)
                {
                    return ChartEnums.DataPoint.SHOW_LABEL_AND_VALUE;
                }
                else if (hasValue)
                {
                    return ChartEnums.DataPoint.SHOW_VALUE;
                }
                else if (hasName)
                {
                    return ChartEnums.DataPoint.SHOW_LABEL;
                }
            }
        }
        // Reached whenever the chosen branch finds no matching placeholder or a null template.
        return ChartEnums.DataPoint.NONE;
    }

    /**
     * Integer division truncates toward zero. For example, insets 10, 10, 10 and 11 sum to 41, and
     * 41 / 4 gives 10.
     */
    private static int getAverageInset(IRegion region)
    {
        int left = ((VisuInteger) region.getPropertyValue( "leftinset" )).intValue();
        int right = ((VisuInteger) region.getPropertyValue( "rightinset" )).intValue();
        int top = ((VisuInteger) region.getPropertyValue( "topinset" )).intValue();
        int bottom = ((VisuInteger) region.getPropertyValue( "bottominset" )).intValue();
        return ( left + right + top + bottom ) / 4;
    }

    /**
     * Both the "scaleminauto" and "scalemaxauto" flags must be set. If either is false, the scale
     * counts as manual.
     */
    private static boolean isScaleAuto(IRegion reg) {
        VisuBool minAuto
            = (VisuBool) reg.getPropertyValue( "scaleminauto" );
        VisuBool maxAuto
            = (VisuBool) reg.getPropertyValue( "scalemaxauto" );
        return    minAuto.booleanValue()
               && maxAuto.booleanValue();
    }

    private static double getScaleMin(IRegion reg) {
        VisuDouble min
            = (VisuDouble) reg.getPropertyValue( "scalemin" );
        return min.doubleValue();
    }

    private static double getScaleMax(IRegion reg) {
        VisuDouble max
            = (VisuDouble) reg.getPropertyValue( "scalemax" );
        return max.doubleValue();
    }

    /**
     * Inverts "alwaysincludezero", so a scale that always shows zero yields false.
     */
    private static boolean shouldExcludeZero(IRegion reg) {
        VisuBool alwaysZero
            = (VisuBool) reg.getPropertyValue( "alwaysincludezero" );
        return !alwaysZero.booleanValue();
    }

    private static ChartEnums.DivisionMethod getDivisionMethod(IRegion reg) {
        VisuBool stepAuto
            = (VisuBool) reg.getPropertyValue( "gridstepauto" );
        // An automatic grid step maps to AUTOMATIC_DIVISION, and a fixed step maps to MANUAL_DIVISION.
        return    stepAuto.booleanValue()
                  ? ChartEnums.DivisionMethod.AUTOMATIC_DIVISION : ChartEnums.DivisionMethod.MANUAL_DIVISION ;
    }

    /**
     * The "gridstep" value is returned raw, even when getDivisionMethod reports an automatic step.
     */
    private static int getGridStep(IRegion reg) {
        VisuInteger grid
            = (VisuInteger) reg.getPropertyValue( "gridstep" );
        return grid.intValue();
    }

    /**
     * The predefined format is read from a subproperty path. For example, prop "textformat" reads
     * "textformat/predefined", whose state id selects the constant.
     */
    private static ChartEnums.NumberFormat getNumberFormat(IRegion reg, String prop)
    {
        String predefinedProp
                  = prop + "/predefined";

        String numFormat = ((VisuState) reg.getPropertyValue( predefinedProp )).getId();
        if ("custom".equals(numFormat))
            return ChartEnums.NumberFormat.CUSTOM_NUMBER_FORMAT;
        else if ("nodecimal".equals(numFormat))
            return ChartEnums.NumberFormat.NO_DECIMAL;
        else if ("onedecimal".equals(numFormat))
            return ChartEnums.NumberFormat.ONE_DECIMAL;
        else if ("twodecimal".equals(numFormat))
            return ChartEnums.NumberFormat.TWO_DECIMAL;
        else if ("currencynodecimal".equals(numFormat))
            return ChartEnums.NumberFormat.CURRENCY_NO_DECIMAL;
        else if ("currencytwodecimal".equals(numFormat))
            return ChartEnums.NumberFormat.CURRENCY_TWO_DECIMAL;
        else if ("percentnodecimal".equals(numFormat))
            return ChartEnums.NumberFormat.PERCENT_NO_DECIMAL;
        else if ("percentonedecimal".equals(numFormat))
            return ChartEnums.NumberFormat.PERCENT_ONE_DECIMAL;
        else if ("percenttwodecimal".equals(numFormat))
            return ChartEnums.NumberFormat.PERCENT_TWO_DECIMAL;
        else if ("thousandsnodecimal".equals(numFormat))
            return ChartEnums.NumberFormat.THOUSANDS_NO_DECIMAL;
        else if ("millionsnodecimal".equals(numFormat))
            return ChartEnums.NumberFormat.MILLIONS_NO_DECIMAL;
        else if ("currencythousands".equals(numFormat))
            return ChartEnums.NumberFormat.CURRENCY_THOUSANDS;
        else if ("currencymillions".equals(numFormat))
            return ChartEnums.NumberFormat.CURRENCY_MILLIONS;
        else
        {
            // With assertions enabled, an unknown id fails here. Without them, it maps to
            // CUSTOM_NUMBER_FORMAT, the same value as "custom".
            assert false : "unknown predefined ChartStyle number format";
            return ChartEnums.NumberFormat.CUSTOM_NUMBER_FORMAT;
        }
    }

    /**
     * Builds both grid paths from the axis prefix. For example, "root/yaxis" reads
     * "root/yaxis/majorgrid" and "root/yaxis/minorgrid", each through its "display" flag.
     */
    private static ChartEnums.GridlineType getGridlineType(GraphicInstance v2Chart, String prefix)
    {
        IRegion rMajorRegion = v2Chart.getRegion( prefix + "/majorgrid" );

        IRegion rMinorRegion = v2Chart.getRegion( prefix + "/minorgrid" );

        VisuBool isMajorOn
            = (VisuBool) rMajorRegion.getPropertyValue( "display" );

        VisuBool isMinorOn
            = (VisuBool) rMinorRegion.getPropertyValue( "display" );

        // Both grids give MAJOR_AND_MINOR_GRIDLINES, major only gives MAJOR_GRIDLINES, minor only
        // gives MINOR_GRIDLINES, and neither gives NO_GRIDLINES.
        if (    isMajorOn.booleanValue()
             && isMinorOn.booleanValue())
            return ChartEnums.GridlineType.MAJOR_AND_MINOR_GRIDLINES;
        else if (    isMajorOn.booleanValue())
            return ChartEnums.GridlineType.MAJOR_GRIDLINES;
        else if (    isMinorOn.booleanValue())
            return ChartEnums.GridlineType.MINOR_GRIDLINES;
        else
            return ChartEnums.GridlineType.NO_GRIDLINES;
    }

    /**
     * Reads the legend region's "position" state and compares its id against three known
     * placements.
     */
    private static ChartEnums.LegendPosition getLegendPosition( IRegion legend )
    {
        VisuState position =
                (VisuState) legend.getPropertyValue( "position" );

        // Any position other than left, right or bottom maps to CUSTOM_PLACEMENT.
        if ("left".equals(position.getId()))
            return ChartEnums.LegendPosition.PLACE_LEFT;
        else if ("right".equals(position.getId()))
            return ChartEnums.LegendPosition.PLACE_RIGHT;
        else if ("bottom".equals(position.getId()))
            return ChartEnums.LegendPosition.PLACE_BOTTOM;
        else
            return ChartEnums.LegendPosition.CUSTOM_PLACEMENT;
    }

    /**
     * Returns the label's XML value, which is then stored unchanged as the title text.
     */
    private static String getLabelText( IRegion label )
    {
        VisuString lab
            = (VisuString) label.getPropertyValue( "label" );
        return lab.getXmlValue();
    }

    /**
     * Reads the region's "autotext" flag unchanged.
     */
    private static boolean isAutoText( IRegion label )
    {
        VisuBool auto
               = (VisuBool) label.getPropertyValue( "autotext" );
        return auto.booleanValue();
    }

    /**
     * Builds a new FontInfo for each call from the region's "font" property. The style is a bit
     * mask: the java.awt.Font.BOLD bit (1) sets weight 700, otherwise 400. The ITALIC bit (2) sets
     * italic, bit 8 sets strikeout and bit 4 sets underline. For example, style 9 gives weight
     * 700, italic 0, strikeout 1 and underline 0.
     */
    private static ChartStyle.FontInfo getFontInfo( IRegion label )
    {
        VisuFont font = (VisuFont) label.getPropertyValue("font");

        ChartStyle.FontInfo fontInfo = new ChartStyle.FontInfo();
        fontInfo.fontName = font.getName().getXmlValue();
        int fontStyle = font.getStyle().intValue();
        fontInfo.weight
                    = (fontStyle & java.awt.Font.BOLD) == java.awt.Font.BOLD ? 700 : 400;
        fontInfo.italic = (fontStyle & java.awt.Font.ITALIC) == java.awt.Font.ITALIC ? 1 : 0;
        fontInfo.strikeout = (fontStyle & 8) == 8 ? 1 : 0;
        fontInfo.underline = (fontStyle & 4) == 4 ? 1 : 0;
        // The double height is narrowed to float, so very precise heights may be rounded.
        fontInfo.size = (float) font.getHeight().doubleValue();
        return fontInfo;
    }
}
