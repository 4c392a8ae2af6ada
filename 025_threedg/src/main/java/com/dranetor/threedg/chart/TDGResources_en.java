/*
 * Supplies English display text for chart keys as a ListResourceBundle: getContents hands the key
 * and text table to the base class, which looks entries up by exact, case-sensitive key.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;
import java.util.ListResourceBundle;

/**
 * The _en suffix lets ResourceBundle.getBundle pick this class for English locales of the
 * TDGResources base name, and getBundle needs the public no-argument constructor to create it.
 */
public class TDGResources_en extends ListResourceBundle
    implements Serializable
{
    /**
     * Empty, because the table is built by the field initializer when the instance is created.
     */
    public TDGResources_en()
    {
    }

    /**
     * ListResourceBundle calls this on the first lookup and caches the pairs, so later changes to
     * the array are not seen.
     */
    public Object[][] getContents()
    {
        // A key absent from this table makes getString throw MissingResourceException unless a
        // parent bundle supplies it.
        return contents;
    }

    /**
     * Each row is a key followed by its text: short keys such as SERIES and HIGH give data labels,
     * the upper-case option keys give option and title headings, and keys ending in _DESC give
     * longer descriptions of chart parts. Texts are returned exactly, so the trailing space in the
     * reference-line marker text is kept, and kSlice_DESC and kPieBarSlice_DESC share one text. A
     * null key or value here would make the first lookup throw NullPointerException.
     */
    private Object contents[][] = {
        {
            "SERIES", "Series"
        }, {
            "GROUP", "Group"
        }, {
            "VALUE", "Value"
        }, {
            "OPEN", "Open"
        }, {
            "HIGH", "High"
        }, {
            "LOW", "Low"
        }, {
            "OTHER", "Other"
        }, {
            "CLOSE", "Close"
        }, {
            "VOLUME", "Volume"
        }, {
            "XVALUE", "X Value"
        }, {
            "YVALUE", "Y Value"
        }, {
            "ZVALUE", "Z Value"
        }, {
            "LABEL", "Label"
        }, {
            "CHARTTITLE", "Chart Title"
        }, {
            "CHARTSUBTITLE", "Chart SubTitle"
        }, {
            "FOOTNOTE", "Footnote"
        }, {
            "GRAPHTYPE", "Graph Type"
        }, {
            "COLORANDLINE", "Color and Line Options"
        }, {
            "FONTOPTIONS", "Font Options"
        }, {
            "BLACHARTOPTIONS", "Bar, Line & Area Chart Options"
        }, {
            "Y1AXISOPTIONS", "Y1 Axis Options"
        }, {
            "GROUPAXISOPTIONS", "Group Axis Options"
        }, {
            "CHARTTITLEPLURAL", "Chart Titles"
        }, {
            "CREATEGIF", "Create GIF, Load & Save"
        }, {
            "APPLYGRADIENT", "Apply Gradient Fill"
        }, {
            "APPLYTEXTURE", "Apply Texture Fill"
        }, {
            "Y2AXISOPTIONS", "Y2 Axis Options"
        }, {
            "X1AXISOPTIONS", "X1 Axis Options"
        }, {
            "PIECHARTOPTIONS", "Pie Chart Options"
        }, {
            "3DCUSTOMVIEWANGLE", "3D Custom View"
        }, {
            "3DPRESETVIEWANGLE", "3D Preset View"
        }, {
            "DUALYAXISOPTIONS", "Dual-Y Axis Options"
        }, {
            "3DCHARTOPTIONS", "3D Chart Options"
        }, {
            "STOCKCHARTOPTIONS", "Stock Chart Options"
        }, {
            "SERIESAXISOPTIONS", "Series Axis Options"
        }, {
            "kChartBackground_DESC", "The chart background. Can be colored or filled with gradients or textures."
        }, {
            "kFrame_DESC", "The chart frame. This is the frame in which a 2D chart is displayed."
        }, {
            "kFootnote_DESC", "Label which represents a Footnote annotation."
        }, {
            "kSubtitle_DESC", "Label which represents a Subtitle annotation."
        }, {
            "kTitle_DESC", "Label which represents a Title annotation."
        }, {
            "kPieFrame_DESC", "The pie chart frame. This is the frame in which a pie chart is displayed."
        }, {
            "kPieSliceLabel_DESC", "The label which represents a pie slice value."
        }, {
            "kPieFeelerLine_DESC", "The line which connects a pie value to the slice in question."
        }, {
            "kSlice_DESC", "Part of the pie that represents a single value in the series."
        }, {
            "kSliceCrust_DESC", "Part of the pie that represents the edge of the pie."
        }, {
            "kSliceRing_DESC", "Part of the pie that represents the inside edge of a ring pie."
        }, {
            "kPieBarSlice_DESC", "Part of the pie that represents a single value in the series."
        }, {
            "kPieRingLabel_DESC", "Label which represents a total value for a ring pie."
        }, {
            "kPieLabel_DESC", "A Label for a Pie Value."
        }, {
            "kCubeFloor_DESC", "Floor of a 3D Chart."
        }, {
            "kCubeLeftWall_DESC", "Left Wall of a 3D Chart."
        }, {
            "kCubeRightWall_DESC", "Right Wall of a 3D Chart."
        }, {
            "kCubeRiserFace_DESC", "Riser in 3D Chart."
        }, {
            "kBarRiser_DESC", "A 2D Riser for a BAR Chart."
        }, {
            "kBarRiserSide_DESC", "A 2.5D Riser Side."
        }, {
            "kBarRiserBottom_DESC", "A 2.5D Riser Bottom."
        }, {
            "kReferenceLegendMarker_DESC", "A Reference Line "
        }, {
            "kReferenceLineLegendText_DESC", "Reference Line Legend Text"
        }, {
            "kNoDescription_DESC", "No Description."
        }
    };

}
