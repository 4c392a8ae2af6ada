/*
 * Serializable record of plot layout data: points, scales, indices, flags, text, axis labels, line
 * formats, header and footer models, sizes and clip polygons. All of it is read and written
 * directly as public fields or through plain accessors. No method checks or derives values except
 * the four size getters, which read size and minSize. Those two fields have no default and must be
 * assigned before those getters are called, or a NullPointerException follows.
 */
package com.dranetor.threedg.chart;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.io.Serializable;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.LabelElement;

public class PlotInfo implements Serializable {

    public Point origin;
    public Point center;
    public Point anchor;
    public Point labelPos;
    public Point titlePos;
    public Point legendPos;
    public Point plotPos;
    public Point markerPos;
    public double scaleX;
    public double scaleY;
    public double offsetX;
    public double rotation;
    public double angle;
    public double zoom;
    public double opacity;
    public double tilt;
    public int rowIndex;
    public int colIndex;
    public int count;
    public int kind;
    public int depth;
    public int mode;
    public boolean visible;
    public boolean selected;
    public ArrowLine primaryFormat;
    public ArrowLine secondaryFormat;
    public String caption;
    public String tooltip;
    public BoundedDrawObject headerModel;
    public BoundedDrawObject footerModel;
    public LabelElement primaryAxis = null;
    public LabelElement secondaryAxis = null;
    public Dimension size;
    public Dimension minSize;
    /**
     * kind10 and kind10_ALT are both 10, and kind20 and kind20_ALT are both 20, so the members of
     * each pair cannot be told apart by value.
     */
    public static final int kind0 = 0;
    public static final int kind1 = 1;
    public static final int kind2 = 2;
    public static final int kind10 = 10;
    public static final int kind10_ALT = 10;
    public static final int kind11 = 11;
    public static final int kind20 = 20;
    public static final int kind20_ALT = 20;
    public static final int kind21 = 21;
    public static final int kind22 = 22;

    /**
     * Side codes run from 1 to 4.
     */
    public static final int SIDE_TOP = 1;
    public static final int SIDE_BOTTOM = 2;
    public static final int SIDE_LEFT = 3;
    public static final int SIDE_RIGHT = 4;
    /**
     * Both polygons stay null until assigned.
     */
    public Polygon clipPolygon = null;

    public Polygon borderPolygon = null;

    public void setPrimaryAxis(LabelElement labelElement) {
        this.primaryAxis = labelElement;
    }

    public LabelElement getPrimaryAxis() {
        return this.primaryAxis;
    }

    public void setHeaderModel(BoundedDrawObject boundedDrawObject) {
        this.headerModel = boundedDrawObject;
    }

    public BoundedDrawObject getHeaderModel() {
        return this.headerModel;
    }

    public void setSecondaryAxis(LabelElement labelElement) {
        this.secondaryAxis = labelElement;
    }

    public LabelElement getSecondaryAxis() {
        return this.secondaryAxis;
    }

    public void setFooterModel(BoundedDrawObject boundedDrawObject) {
        this.footerModel = boundedDrawObject;
    }

    public BoundedDrawObject getFooterModel() {
        return this.footerModel;
    }

    public void setPrimaryFormat(ArrowLine arrowLine) {
        this.primaryFormat = arrowLine;
    }

    public ArrowLine getPrimaryFormat() {
        return this.primaryFormat;
    }

    public void setSecondaryFormat(ArrowLine arrowLine) {
        this.secondaryFormat = arrowLine;
    }

    public ArrowLine getSecondaryFormat() {
        return this.secondaryFormat;
    }

    public int getWidth() {
        return this.size.width;
    }

    public int getHeight() {
        return this.size.height;
    }

    public int getMinWidth() {
        return this.minSize.width;
    }

    public int getMinHeight() {
        return this.minSize.height;
    }
}
