package com.dranetor.threedg.chart;

import java.io.Serializable;
import java.util.ListResourceBundle;

/**
 * English strings for chart and dialog labels, looked up by key through the standard
 * ResourceBundle lookup.
 */
public class TDGResources_en extends ListResourceBundle
    implements Serializable
{
    public TDGResources_en()
    {
    }

    /**
     * Returns the live array rather than a copy, so callers can change the bundle's contents.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each entry is a {key, text} pair, and keys must be unique within the bundle.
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
        }
    };

}
