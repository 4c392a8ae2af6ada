package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class JChart_2D_Scat extends JChart_2D_Standard {

	// Offsets for grid line ids in canvas.
	final static int gridLineBaseY = 500;

	final static int gridLineBaseX = 600;

	// The number of series drawn over the others: those on the second value axis.
	int overlayCount;

	// Whether X is drawn vertically and Y horizontally (the chart is transposed).
	boolean axesSwapped;

	// The axis the size values of bubble charts are scaled against.
	NumericAxis sizeAxis;

	// Builds the X and value axes, and for a chart with size data the size axis the markers are
	// scaled against; the size axis draws no line or ticks.
	protected void createAxes() {
		super.createAxes();
		if (chartType.hasSizeData()) {
			DataRange range = getDataRange(AxisType.Z_INDEX, scaleOptions, false, null);
			sizeAxis = new AxisRenderer(chart, dataSource, AxisType.Z_AXIS, range, false, true, 0, 100, false);
			sizeAxis.draw();
		}
	}

	// Places every visible point from its X and Y values (the XYZ items where the chart has size
	// data) and formats its label from the scatter data text template; a point whose values
	// cannot be read stays hidden. Counts the series on the second value axis.
	protected void prepareSeries() {
		axesSwapped = chart.isTransposed();
		allocateArrays();
		boolean hasSize = chartType.hasSizeData();
		String template = (String) ChartProperty.dataTextTemplateScatter.getValue();
		overlayCount = 0;
		AxisLayout axLay = new AxisLayout(chart, dataSource, true);
		while (axLay.hasNext()) {
			int ax = axLay.next();
			if (ax >= rowCount)
				continue;
			if (getAxisAssignment(ax) == 1)
				overlayCount++;
			ColumnCursor swLay = new ColumnCursor(chart, dataSource, true);
			while (swLay.hasNext()) {
				int sw = swLay.next();
				if (sw >= groupCount)
					continue;
				try {
					double x = hasSize ? getXYZ_XValue(ax, sw) : getXValue(ax, sw);
					double y = hasSize ? getXYZ_YValue(ax, sw) : getYValue(ax, sw);
					if (hasSize)
						getXYZ_ZValue(ax, sw);
					Point p = pointFromValues(ax, x, y);
					pointX[ax][sw] = p.x;
					pointY[ax][sw] = p.y;
					pointVisible[ax][sw] = true;
					if (pointLabels != null) {
						String[] values = hasSize ? new String[] { String.valueOf(x), String.valueOf(y), String.valueOf(getXYZ_ZValue(ax, sw)) }
								: new String[] { String.valueOf(x), String.valueOf(y) };
						pointLabels[ax][sw] = formatLabel(values, template);
					}
				}
				catch (ChartException e) {
					pointVisible[ax][sw] = false;
				}
			}
		}
	}

	// Draws a marker of the point's style at every visible point of the series on the first
	// (secondAxis false) or the second value axis.
	protected void drawMarkers(boolean secondAxis) {
		AxisLayout axLay = new AxisLayout(chart, dataSource, true);
		while (axLay.hasNext()) {
			int ax = axLay.next();
			if (ax >= rowCount || (getAxisAssignment(ax) == 1) != secondAxis)
				continue;
			ColumnCursor swLay = new ColumnCursor(chart, dataSource, true);
			while (swLay.hasNext()) {
				int sw = swLay.next();
				if (sw >= groupCount || !pointVisible[ax][sw])
					continue;
				int size = getMarkerSize(ax, sw);
				new MarkerRenderer(displayList, new PropertyId(256, ax, sw), chart.getMarkerShape(chart.getPropertyId(ax, sw)), pointAt(ax, sw), size, size,
						getElement(ax, sw), frameBounds, false);
			}
		}
	}

	// Draws the markers of every series.
	protected void drawSeries() {
		drawMarkers(false);
		drawMarkers(true);
	}

	// Draws the series of the first value axis, then the overlays (the second axis' series) over
	// them.
	protected void drawOverlays() {
		drawMarkers(false);
		drawMarkers(true);
	}

	public void calc() {
		super.calc();

		if (chart.isWraparoundEnabled())
			drawWraparoundLabels(false);

		prepareSeries();

		drawGridLines();

		// When overlays exist, drawOverlays replaces drawSeries.
		if (overlayCount > 0)
			drawOverlays();
		else
			drawSeries();

		// draw data labels separately
		drawDataSeries();
	}

	// ----------------------------------------------------------------------------
	// Draw the data labels (internal function)
	// ----------------------------------------------------------------------------
	protected void drawDataSeries() {
		AxisLayout axLay = new AxisLayout(chart, dataSource, true);
		ColumnCursor swLay = new ColumnCursor(chart, dataSource, true);
		FillStyle pointStyle = null;
		PropertyId pointId = chart.getDataTextId();

		dataSource.refresh();

		// Nothing to draw if there are no labels.
		Rectangle chartBounds = chart.getPlotBounds(true);
		// A style that always shows labels draws them even when showDataLabels is off.
		if (chartType.alwaysShowsLabels() || showDataLabels) {
			// Precompute formatted labels
			// Convert to a form appropriate to pass to LabelFormatter:
			Vector dataLabels = new Vector(visibleSeries * visibleGroups);
			// Stored in axis-major order
			while (axLay.hasNext()) {
				// For each axis
				int ax = axLay.next();

				Preconditions.check(ax >= 0 && ax < seriesCount);

				// For each segment:
				swLay.reset();
				while (swLay.hasNext()) {
					int sw = swLay.next();

					if (sw >= groupCount)
						continue;
					Preconditions.check(sw >= 0);

					// fetch the formatted label info
					if (pointVisible[ax][sw])
						dataLabels.addElement(pointLabels[ax][sw]);
				}
			}
			Dimension labelSize = new Dimension(5000, 1600);
			// Compute optimal label layout
			boolean usePercent = chart.isFontSizeAbsolute(pointId);
			LabelFormatter layout = new LabelFormatter(chart.getFontCache(), chart.getFontName(pointId), chart.getFontStyle(pointId), usePercent, chart
					.getFontSize(pointId), chart.getFontSizeVC(pointId), chart.getTextRotation(pointId), chart.getTextJustHoriz(pointId), chart.getTextJustVert(pointId), false,
					false, chart.getTextWrap(pointId));
			int nseries;
			if (usePercent)
				nseries = chart.getCoordinateMapper().toModelHeight(chart.getFontSize(pointId));
			else
				nseries = chart.getFontSizeVC(pointId);
			layout.layout(chart.getRenderGraphics(), chart, chart.isAutoFit(new PropertyId(260, -3, -3)), chart.getTitleMinFontSize(),
					chart.getTitleMaxFontSize(), nseries, dataLabels, labelSize, chart.getCoordinateMapper());

			// Traverse the original data again and draw labels
			axLay.reset();
			while (axLay.hasNext()) {
				int ax = axLay.next();
				Preconditions.check(ax >= 0 && ax < seriesCount);
				swLay.reset();
				while (swLay.hasNext()) {
					int sw = swLay.next();
					if (sw >= groupCount)
						continue;
					Preconditions.check(sw >= 0);
					if (pointVisible[ax][sw] && pointLabels[ax][sw] != null) {
						// Get the label font and color (attributes may vary)
						pointStyle = new FillStyle(chart, pointId);
						Rectangle textBounds = getLabelBounds(ax, sw, labelSize, false);
						if (textBounds != null) {
							PropertyId textId = new PropertyId(pointId.getKind(), ax, sw);
							new LabelElement(displayList, textId, pointLabels[ax][sw], textBounds, layout, pointStyle, false,
									chartBounds);
						}
					}
				}
			}
		}
	}

	protected void drawGridLines() {
		PropertyId gridLinesId = chart.getGridLinesId();
		boolean gridLinesFlag;
		// Visibility comes from the grid-lines id only with size data, otherwise from the category
		// grid lines. The line style always comes from the grid-lines id.
		if (chartType.hasSizeData()) {
			gridLinesFlag = chart.isVisible(gridLinesId);
		}
		else {
			gridLinesFlag = chart.isVisible(chart.getCategoryGridLinesId());
		}

		// Do nothing if gridlines are turned off
		if (!gridLinesFlag)
			return;

		// First, draw lines at specified values on the numeric axis.
		FillStyle lineStyle = new FillStyle(chart, gridLinesId);
		lineStyle.setFillColor(chart.getLineColor(gridLinesId));
		int style = chart.getLineStyle(gridLinesId);

		int xcount = chart.getXGridLineCount();
		int ycount = chart.getYGridLineCount();

		Rectangle chRect = chart.getPlotBounds(true);
		int chL = chRect.x;
		int chR = chRect.x + chRect.width;
		int chT = chRect.y;
		int chB = chRect.y + chRect.height;
		for (int i = 0; i < ycount; i++) {
			double valuePerCent = chart.getYGridLineValue(i);
			int chB2j;
			// 1.234567e+301 marks an automatic position, and such lines are spaced evenly. With
			// ycount=3, chT=0 and height 400, they fall at 100, 200 and 300.
			if (valuePerCent == 1.234567e+301)
				// Auto value: space lines evenly
				chB2j = chT + (i + 1) * chRect.height / (ycount + 1);
			else {
				// Convert the value to a fraction of the plot height
				double j = yAxis.valueToScreen(valuePerCent);
				// The screen fraction is measured down from the top edge and truncated to whole
				// pixels.
				chB2j = chT + (int) (j * chRect.height);
			}
			PropertyId lineId = new PropertyId(gridLinesId);
			lineId.setItem(gridLineBaseY + i);
			new ArrowLine(displayList, lineId, chL, chB2j, chR, chB2j, lineStyle, frameBounds, style);
		}
		for (int i = 0; i < xcount; i++) {
			double valuePerCent = chart.getXGridLineValue(i);
			int chL2j;
			if (valuePerCent == 1.234567e+301)
				// Auto value: space lines evenly
				chL2j = chL + (i + 1) * chRect.width / (xcount + 1);
			else {
				// Convert the value to a fraction of the plot width
				double j = categoryAxis.valueToScreen(valuePerCent);
				chL2j = chL + (int) (j * chRect.width);
			}
			PropertyId lineId = new PropertyId(gridLinesId);
			lineId.setItem(gridLineBaseX + i);
			new ArrowLine(displayList, lineId, chL2j, chT, chL2j, chB, lineStyle, frameBounds, style);
		}
	}

	// Return x,y position of data point on screen, accounting for
	// reversed x,y axes.
	protected Point pointAt(int category, int series) {
		Point p;
		// With swapped axes the stored x and y pixels trade places.
		if (!axesSwapped) {
			p = new Point(pointX[category][series], pointY[category][series]);
		}
		else
			p = new Point(pointY[category][series], pointX[category][series]);
		return p;
	}

	// Return values of (xvalue, yvalue) pair at (ax, sw) in dataspace.
	public DoublePoint getDataValuesXY(int ax, int sw) throws ChartException {
		double xval = getXValue(ax, sw);
		double yval = getYValue(ax, sw);
		return new DoublePoint(xval, yval);
	} // getDataValuesXY()

	// Return the label for (ax, sw)
	public String getLabelValue(int ax, int sw) {
		DataItem item;
		// Charts with size data take their label from LABEL_2, others from LABEL_1.
		if (chartType.hasSizeData())
			item = DataItem.LABEL_2;
		else
			item = DataItem.LABEL_1;
		return dataSource.labelAt(ax, sw, item);
	} // getLabelValue()

	// Return the xvalue in dataspace at (ax, sw)
	public double getLabelXValue(int ax, int sw) throws ChartException {
		DataValue xvalue = getDataValue(ax, sw, DataItem.X_VALUE_2);
		if (!xvalue.ok)
			throw new ChartException();
		return xvalue.value;
	} // getLabelXValue()

	// Return the yvalue in dataspace at (ax, sw)
	public double getLabelYValue(int ax, int sw) throws ChartException {
		DataValue yvalue = getDataValue(ax, sw, DataItem.Y_VALUE_2);
		if (!yvalue.ok)
			throw new ChartException();
		return yvalue.value;
	} // getLabelYValue()

	// Return the marker size in device pts for point (ax, sw).
	public int getMarkerSize(int ax, int sw) {
		int size = super.getMarkerSize(ax, sw);

		if (chartType.hasSizeData()) {
			// The size value is used without checking whether it is present.
			double sizeval = getDataValue(ax, sw, DataItem.SIZE_1).value;
			double scaledSize = sizeAxis.valueToScreen(sizeval);
			// With size data, the marker is half the base size plus up to 50 units from the size
			// axis. For example, base 20 and scaled 0.4 give 10 + 20 = 30.
			size = size / 2 + (int) (50.0 * scaledSize);
		}
		return size;
	} // getMarkerSize()

	// Compute pixel position of a point at (xVal, yVal)
	// in dataspace.
	protected Point pointFromValues(int series, double xVal, double yVal) throws ChartException {
		NumericAxis xAxis = this.categoryAxis;
		// X always uses the primary x axis, while y uses the series' value axis. Both pixels are
		// truncated.
		NumericAxis yAxis = getValueAxis(series, null);
		int xPixel = (int) xAxis.toPixel(xVal);
		int yPixel = (int) yAxis.toPixel(yVal);
		return new Point(xPixel, yPixel);
	}

	// Return the xvalue in dataspace at (ax, sw)
	public double getXValue(int ax, int sw) throws ChartException {
		DataValue xvalue = getDataValue(ax, sw, DataItem.X_VALUE_1);
		if (!xvalue.ok)
			throw new ChartException();
		return xvalue.value;
	} // getXValue()

	// Return the xvalue in dataspace at (ax, sw).
	public double getXYZ_XValue(int ax, int sw) throws ChartException {
		DataValue xvalue = getDataValue(ax, sw, DataItem.X_VALUE_3);
		if (!xvalue.ok)
			throw new ChartException();
		return xvalue.value;
	} // getXYZ_XValue()

	// Return the yvalue in dataspace at (ax, sw)
	public double getXYZ_YValue(int ax, int sw) throws ChartException {
		DataValue yvalue = getDataValue(ax, sw, DataItem.Y_VALUE_3);
		if (!yvalue.ok)
			throw new ChartException();
		return yvalue.value;
	} // getXYZ_YValue()

	// Return the zvalue in dataspace at (ax, sw)
	public double getXYZ_ZValue(int ax, int sw) throws ChartException {
		DataValue zvalue = getDataValue(ax, sw, DataItem.SIZE_1);
		if (!zvalue.ok)
			throw new ChartException();
		return zvalue.value;
	} // getXYZ_ZValue()

	// Return the yvalue in dataspace at (ax, sw)
	public double getYValue(int ax, int sw) throws ChartException {
		DataValue yvalue = getDataValue(ax, sw, DataItem.Y_VALUE_1);
		if (!yvalue.ok)
			throw new ChartException();
		return yvalue.value;
	} // getYValue()

	// Returns true
	public boolean wantLegend() {
		return true;
	}

	// Return the formatted label for a data item.
	protected String formatLabel(String[] xyz, String form) {
		// xyz needs at least two entries, and three with size data. Without size data, "[SIZE]" is
		// left in the text.
		boolean hasSize = false;

		if (chartType.hasSizeData())
			hasSize = true;

		// Fill in slots
		form = replaceToken(form, "[X]", xyz[0]);
		form = replaceToken(form, "[Y]", xyz[1]);

		if (hasSize) {
			form = replaceToken(form, "[SIZE]", xyz[2]);
		}

		return form;
	}
	
}
