/*
 * Draws a polar chart on the circular base class. calc runs the parent's calc, then places the
 * points and draws them either as spokes from the plot centre (when barPercent is above zero) or
 * as closed polygons per series, and then adds data labels. The data-value getters each read one
 * data item for a series and column and throw ChartException when that value is not ok. drawLabels
 * relies on pointX, pointY, pointVisible and pointLabels, which the point placement in calc fills.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

public class JChart_2D_Polar
extends JChart_2D_Circular {
    /**
     * The share of its angle slot, in percent, each point's bar takes; 0 draws the points joined
     * as polygons instead.
     */
    int barPercent;

    /**
     * Places the points, then draws each visible point as a bar (a spoke) from the centre of the
     * frame out to the point.
     */
    protected void layoutBars() {
        this.computePoints();
        Rectangle area = this.chart.getPlotBounds(false);
        // The spoke origin is the centre of the unclipped plot bounds, not the frame.
        int cx = area.x + area.width / 2;
        int cy = area.y + area.height / 2;
        AxisLayout axisLayout = new AxisLayout(this.chart, this.dataSource, true);
        ColumnCursor columnCursor = new ColumnCursor(this.chart, this.dataSource, true);
        while (axisLayout.hasNext()) {
            int series = axisLayout.next();
            columnCursor.reset();
            while (columnCursor.hasNext()) {
                int column = columnCursor.next();
                // Hidden points get no spoke.
                if (!this.pointVisible[series][column]) continue;
                new ArrowLine(this.displayList, new PropertyId(256, series, column), cx, cy, this.pointX[series][column], this.pointY[series][column], this.getElement(series, column), this.frameBounds, 0);
            }
        }
    }

    /**
     * Places the points and joins each series' points into a closed polygon.
     */
    protected void layoutPie() {
        this.computePoints();
        this.buildPolygons();
    }

    public void calc() {
        super.calc();
        if (this.barPercent > 0) {
            this.layoutBars();
        } else {
            this.layoutPie();
        }
        this.drawLabels();
    }

    public boolean wantLegend() {
        return true;
    }

    /**
     * Swaps the "[X]" token for the first name and "[Y]" for the second, so names needs at least
     * two entries.
     */
    protected String substituteAxisNames(String[] names, String string) {
        String string2 = string;
        ChartCanvas chartCanvas = this.chart;
        String string3 = this.replaceToken(string2, "[X]", names[0]);
        ChartCanvas chartCanvas2 = this.chart;
        return this.replaceToken(string3, "[Y]", names[1]);
    }

    /**
     * Each getter reads its own data item (label X here uses X_VALUE_2) and throws instead of
     * returning a value when the item is not ok.
     */
    public double getLabelXValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, DataItem.X_VALUE_2);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getLabelYValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, DataItem.Y_VALUE_2);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getXValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, DataItem.X_VALUE_1);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getXYZ_XValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, DataItem.X_VALUE_3);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getXYZ_YValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, DataItem.Y_VALUE_3);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    /**
     * The Z value of an XYZ point comes from the size data item.
     */
    public double getXYZ_ZValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, DataItem.SIZE_1);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getYValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, DataItem.Y_VALUE_1);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    /**
     * Labels of every visible point across the layout's series and cursor columns are measured
     * together in one 5000 by 1600 box, so they share one font fit. Each label is then placed by
     * labelBoundsAt, with the clipped plot bounds passed to the label element. Missing labels and
     * null boxes are skipped.
     */
    protected void drawLabels() {
        AxisLayout axisLayout = new AxisLayout(this.chart, this.dataSource, true);
        ColumnCursor columnCursor = new ColumnCursor(this.chart, this.dataSource, true);
        Object propertyId = null;
        PropertyId labelKey = this.chart.getDataTextId();
        // The data source's cursor and the plot bounds are prepared before the early return, so
        // they run even when labels are off.
        this.dataSource.getCurrent().reset();
        Rectangle rectangle = this.chart.getPlotBounds(true);
        if (!this.showDataLabels) {
            return;
        }
        Vector<String> vector = new Vector<String>(this.rowCount * this.groupCount);
        while (axisLayout.hasNext()) {
            int series = axisLayout.next();
            Preconditions.check(series >= 0 && series < this.seriesCount);
            columnCursor.reset();
            while (columnCursor.hasNext()) {
                int column = columnCursor.next();
                // Columns are checked against groupCount here, not a column count.
                Preconditions.check(column >= 0 && column < this.groupCount);
                if (!this.pointVisible[series][column]) continue;
                vector.addElement(this.pointLabels[series][column]);
            }
        }
        Dimension dimension = new Dimension(5000, 1600);
        boolean rotated = this.chart.isFontSizeAbsolute(labelKey);
        LabelFormatter labelFormatter = new LabelFormatter(this.chart.getFontCache(), this.chart.getFontName(labelKey), this.chart.getFontStyle(labelKey), rotated, this.chart.getFontSize(labelKey), this.chart.getFontSizeVC(labelKey), this.chart.getTextRotation(labelKey), this.chart.getTextJustHoriz(labelKey), this.chart.getTextJustVert(labelKey), false, false, this.chart.getTextWrap(labelKey));
        int lineCount = rotated ? this.chart.getCoordinateMapper().toModelHeight(this.chart.getFontSize(labelKey)) : this.chart.getFontSizeVC(labelKey);
        labelFormatter.layout(this.chart.getRenderGraphics(), this.chart, this.chart.isAutoFit(new PropertyId(260, -3, -3)), this.chart.getTitleMinFontSize(), this.chart.getTitleMaxFontSize(), lineCount, vector, dimension, this.chart.getCoordinateMapper());
        axisLayout.reset();
        while (axisLayout.hasNext()) {
            int series = axisLayout.next();
            Preconditions.check(series >= 0 && series < this.seriesCount);
            columnCursor.reset();
            while (columnCursor.hasNext()) {
                int column = columnCursor.next();
                Preconditions.check(column >= 0 && column < this.groupCount);
                if (!this.pointVisible[series][column] || this.pointLabels[series][column] == null) continue;
                FillStyle fillStyle = new FillStyle(this.chart, labelKey);
                Rectangle rectangle2 = this.labelBoundsAt(series, column, dimension);
                if (rectangle2 == null) continue;
                PropertyId propertyId3 = new PropertyId(labelKey.getKind(), series, column);
                new LabelElement(this.displayList, propertyId3, this.pointLabels[series][column], rectangle2, labelFormatter, fillStyle, false, rectangle);
            }
        }
    }

    /**
     * The box's top-left corner is the point's position, so the label extends right and down from
     * the point instead of centring on it.
     */
    protected Rectangle labelBoundsAt(int n, int n2, Dimension dimension) {
        int width = dimension.width;
        int height = dimension.height;
        int x = this.pointX[n][n2];
        int y = this.pointY[n][n2];
        return new Rectangle(x, y, width, height);
    }
}
