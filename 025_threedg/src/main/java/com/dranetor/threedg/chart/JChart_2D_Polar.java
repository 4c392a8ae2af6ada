package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Lays out bars when barPercent is positive, otherwise a pie, and draws the cell labels after
 * either layout.
 */
public class JChart_2D_Polar
extends JChart_2D_Circular {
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
     * Replaces [X] with names[0] and [Y] with names[1], so names needs at least two entries.
     */
    protected String substituteAxisNames(String[] names, String string) {
        String string2 = string;
        ChartCanvas chartCanvas = this.chart;
        String string3 = this.replaceToken(string2, "[X]", names[0]);
        ChartCanvas chartCanvas2 = this.chart;
        return this.replaceToken(string3, "[Y]", names[1]);
    }

    /**
     * Each value getter throws ChartException when the data value is not ok rather than returning
     * a default.
     */
    public double getLabelXValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, ValueType.LABEL_X);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getLabelYValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, ValueType.LABEL_Y);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getXValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, ValueType.X);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getXYZ_XValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, ValueType.XYZ_X);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getXYZ_YValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, ValueType.XYZ_Y);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getXYZ_ZValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, ValueType.XYZ_Z);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    public double getYValue(int n, int n2) throws ChartException {
        DataValue dataValue = this.getDataValue(n, n2, ValueType.Y);
        if (dataValue.ok) {
            return dataValue.value;
        }
        throw new ChartException();
    }

    /**
     * Paints all labels together first, then places each one at its cell position.
     */
    protected void drawLabels() {
        AxisLayout axisLayout = new AxisLayout(this.chart, this.dataSet, true);
        ColumnCursor columnCursor = new ColumnCursor(this.chart, this.dataSet, true);
        Object propertyId = null;
        PropertyId labelKey = this.chart.getLabelKey();
        // The data set is reset even when labels are disabled and nothing else is done.
        this.dataSet.getCurrent().reset();
        Rectangle rectangle = this.chart.getPlotArea(true);
        if (!this.labelsEnabled) {
            return;
        }
        // This is only the initial capacity; cells without a value are skipped.
        Vector<String> vector = new Vector<String>(this.rowCount * this.groupCount);
        while (axisLayout.hasNext()) {
            int series = axisLayout.next();
            Preconditions.check(series >= 0 && series < this.seriesCount);
            columnCursor.reset();
            while (columnCursor.hasNext()) {
                int column = columnCursor.next();
                Preconditions.check(column >= 0 && column < this.itemCount);
                if (!this.hasValue[series][column]) continue;
                vector.addElement(this.cellLabels[series][column]);
            }
        }
        Dimension dimension = new Dimension(5000, 1600);
        boolean rotated = this.chart.isLabelRotated(labelKey);
        LabelFormatter labelFormatter = new LabelFormatter(this.chart.labelOptions, this.chart.getLabelFont(labelKey), this.chart.getLabelSize(labelKey), rotated, this.chart.getLabelAlign(labelKey), this.chart.getLabelCount(labelKey), this.chart.getLabelPadding(labelKey), this.chart.getLabelSpacing(labelKey), this.chart.getLabelWrapWidth(labelKey), false, false, this.chart.getLabelRotation(labelKey));
        int lineCount = rotated ? this.chart.labelMetrics.getLineCountFor(this.chart.getLabelAlign(labelKey)) : this.chart.getLabelCount(labelKey);
        labelFormatter.paint(this.chart.getGraphics(), this.chart, this.chart.getLabelStyle(new PropertyId(260, -3, -3)), this.chart.getLabelColor(), this.chart.getLabelBorderColor(), lineCount, vector, dimension, this.chart.labelMetrics);
        axisLayout.reset();
        while (axisLayout.hasNext()) {
            int series = axisLayout.next();
            Preconditions.check(series >= 0 && series < this.seriesCount);
            columnCursor.reset();
            while (columnCursor.hasNext()) {
                int column = columnCursor.next();
                Preconditions.check(column >= 0 && column < this.itemCount);
                // Null labels are measured in the first pass but never placed; cells whose bounds
                // come back null are skipped too.
                if (!this.hasValue[series][column] || this.cellLabels[series][column] == null) continue;
                FillStyle fillStyle = new FillStyle(this.chart, labelKey);
                Rectangle rectangle2 = this.labelBoundsAt(series, column, dimension);
                if (rectangle2 == null) continue;
                PropertyId propertyId3 = new PropertyId(labelKey.getKind(), series, column);
                // The plot area is handed to every label element.
                new LabelElement(this.context, propertyId3, this.cellLabels[series][column], rectangle2, labelFormatter, fillStyle, false, rectangle);
            }
        }
    }

    /**
     * The stored position is the label's top-left corner, not its centre.
     */
    protected Rectangle labelBoundsAt(int n, int n2, Dimension dimension) {
        int width = dimension.width;
        int height = dimension.height;
        int x = this.xPositions[n][n2];
        int y = this.yPositions[n][n2];
        return new Rectangle(x, y, width, height);
    }
}
