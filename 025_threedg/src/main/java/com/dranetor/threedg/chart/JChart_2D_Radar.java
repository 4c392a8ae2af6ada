package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

//  Title:        2D Radar Chart
//  Description: This class implements a Circular Chart.
public class JChart_2D_Radar extends JChart_2D_Circular {

	// The radar's subtype: 2 draws the series as lines, any other fills the bands between them
	// (set from the graph type in copyParams: area radar, flag 68, fills).
	int chartSubtype;

	protected void copyParams() {
		super.copyParams();
		chartSubtype = chartType.hasId(68) ? 1 : 2;
	}

	// Axis endpoints per category, used when building the polygons.
	Point axisPoints[];

	// Places the points (JChart_2D_Standard.drawSeries); the line subtype then joins each
	// series' visible points in group order into a ring, the last back to the first, and marks
	// each point.
	protected void drawSeries() {
		super.drawSeries();
		if (chartSubtype != 2)
			return;
		AxisLayout axLay = new AxisLayout(chart, dataSource, true);
		while (axLay.hasNext()) {
			int ax = axLay.next();
			ShapeRenderer line = getElement(ax, 0);
			ColumnCursor swLay = new ColumnCursor(chart, dataSource, true);
			int first = -1;
			int previous = -1;
			while (swLay.hasNext()) {
				int sw = swLay.next();
				if (!pointVisible[ax][sw])
					continue;
				if (previous != -1)
					new ArrowLine(displayList, new PropertyId(258, ax, sw), pointX[ax][previous], pointY[ax][previous], pointX[ax][sw], pointY[ax][sw], line, frameBounds, 0);
				else
					first = sw;
				previous = sw;
			}
			if (first != -1 && previous != first)
				new ArrowLine(displayList, new PropertyId(258, ax, first), pointX[ax][previous], pointY[ax][previous], pointX[ax][first], pointY[ax][first], line, frameBounds, 0);
			swLay.reset();
			while (swLay.hasNext()) {
				int sw = swLay.next();
				if (!pointVisible[ax][sw])
					continue;
				int size = getMarkerSize(ax, sw);
				new MarkerRenderer(displayList, new PropertyId(256, ax, sw), chart.getMarkerShape(chart.getPropertyId(ax, sw)),
						new Point(pointX[ax][sw], pointY[ax][sw]), size, size, getElement(ax, sw), frameBounds, false);
			}
		}
	}

	public void calc() {
		super.calc();

		// Only subtype 2 draws wraparound labels; every other subtype also builds filled
		// polygons from the placed points. Axis labels and data labels are added in both cases.
		if (chartSubtype == 2) {
			if (chart.isWraparoundEnabled())
				drawWraparoundLabels(true);
			drawSeries();
		} else {
			// Radar chart -- filled polys
			drawSeries();
			buildPolygons();
		}

		// Add labels to the axes
		if (chart.showAxisLabels())
			drawAxisLabels(2);

		// Add labels to the data points
		drawDataPoints();
	}

	//  Compute the pixel position of a single data point
	//  Store the result in pointX[][] and pointY[][]
	protected double plotValue(int seriesIndex, int categoryIndex, NumericAxis axis, double value, AxisValues stackTotals) {
		// Locate the axis endpoint for this value ordinate in pixels
		boolean positive = value >= 0;
		// Stack totals are kept apart for the secondary axis and, through the sign flag, for
		// positive and negative values. Points on different axes or of different sign therefore
		// never add onto each other.
		boolean stackFlag = axis == y2Axis;
		int tmp = axisAssignments[seriesIndex];
		// Each point sits at the running total for its sign and axis. For example, a base of 3 and
		// a value of 2 plot at 5.
		double base = stackTotals.getValue(positive, stackFlag, tmp);
		double stackValue = base + value;
		// An out-of-range point is hidden and the total is not advanced, so the next series stacks
		// on the previous total. The point is still placed at stackValue unless option 107
		// applies.
		if (isOutOfRange(axis, stackValue))
			pointVisible[seriesIndex][categoryIndex] = false;
		else
			stackTotals.setValue(positive, stackFlag, tmp, stackValue);
		double angle = o1Axis.getLabelOffset(categoryIndex);
		double displacement = axis.toPixel(stackValue);

		// If the marker for this datapoint is not visible and
		// style option 107 is set, the radius is zero.
		Point xylocation = new Point(0, 0);
		// With option 107, hidden points collapse to the centre, so filled bands pinch in at that
		// category.
		if (!pointVisible[seriesIndex][categoryIndex] && chartType.hasId(107))
			displacement = 0;
		Rectangle chRect = chart.getPlotBounds(false);
		Dimension size = new Dimension(chRect.width, chRect.height);
		// Centre of the chart rectangle. For example, x=100 and width=400 give ctr.x=300.
		Point ctr = new Point(chRect.x + chRect.width / 2, chRect.y + chRect.height / 2);
		RadialAxis.computeEndpoint(xylocation, angle, displacement, size, ctr, chart.getCoordinateMapper());
		// The pixel position is copied out before xylocation is reused for the axis point below.
		pointX[seriesIndex][categoryIndex] = xylocation.x;
		pointY[seriesIndex][categoryIndex] = xylocation.y;

		// Save the internal axes coords for later use
		// when building the polygons.
		if (isBaseSeries(seriesIndex)) {
			// For the base series the stored point is the centre itself (radius 0). Each call
			// overwrites axisPoints[categoryIndex], so the last series plotted for a category
			// decides it.
			RadialAxis.computeEndpoint(xylocation, angle, 0, size, ctr, chart.getCoordinateMapper());
			axisPoints[categoryIndex] = xylocation;
		}
		else {
			RadialAxis.computeEndpoint(xylocation, angle, 1, size, ctr, chart.getCoordinateMapper());
			axisPoints[categoryIndex] = xylocation;
		}
		return stackValue;
	}

	// Allocate arrays for plotted values, pixels, axes
	protected void allocateArrays() {
		// Both arrays are indexed [series][category] by plotValue. axisPoints holds one entry per
		// category.
		pointX = new int[seriesCount][groupCount];
		axisPoints = new Point[groupCount];
		super.allocateArrays();
	}

	// Returns true
	public boolean wantLegend() {
		return true;
	}

	// Return the formatted label for a data item.
	protected String formatLabel(String[] xyz, String form) {
		// Nothing to do -- the form is used as is.
		return form;
	}

	// Build a grid of polygons around any consecutive
	// non-missing datapoints.
	protected void buildPolygons() {
		AxisLayout axLay = new AxisLayout(chart, dataSource, true);
		ColumnCursor swLay = new ColumnCursor(chart, dataSource, true);
		boolean useTopShade = chart.getShadingMode() == 1;

		// Nothing to do if less than 3 segments.
		if (swLay.size() < 3)
			return;

		while (axLay.hasNext()) {
			int ax = axLay.next();

			Preconditions.check(ax >= 0 && ax < seriesCount);

			swLay.reset();
			while (swLay.hasNext()) {
				// Find the two datapoints that define
				// an edge, then draw a polygon and fill it.
				int sw0 = swLay.next();
				// sw1 is the column after sw0. Past the last column it wraps to the first, closing
				// the ring. With columns 0..4, the final edge is 4 to 0.
				int sw1 = swLay.current();
				if (sw1 < 0)
					sw1 = swLay.first();

				int bx0, by0, bx1, by1;
				// The first series fills from the axis points out to its data points. Each later
				// series fills the band between the previous series and itself, so series must be
				// plotted in axLay order.
				if (ax == axLay.first()) {
					// 1st x axis line: edge is from axes pts to data pts
					bx0 = axisPoints[sw0].x;
					by0 = axisPoints[sw0].y;
					bx1 = axisPoints[sw1].x;
					by1 = axisPoints[sw1].y;
				}
				else {
					// Otherwise, edge is from previous axis pts to
					// this axis pts
					int ax0 = axLay.previousBefore(ax);
					bx0 = pointX[ax0][sw0];
					by0 = pointY[ax0][sw0];
					bx1 = pointX[ax0][sw1];
					by1 = pointY[ax0][sw1];
				}
				// The polygon has 5 points because the first corner is repeated to close it
				// explicitly.
				Polygon poly = new Polygon();
				// First corner of polygon
				poly.addPoint(bx0, by0);
				// Second corner of polygon
				poly.addPoint(bx1, by1);
				// Third corner
				poly.addPoint(pointX[ax][sw1], pointY[ax][sw1]);
				// Fourth corner
				poly.addPoint(pointX[ax][sw0], pointY[ax][sw0]);
				// Close polygon
				poly.addPoint(bx0, by0);

				ShapeRenderer fill;
				// Shading mode 1 gives every polygon of a series one fill; otherwise the fill
				// follows the starting column sw0.
				if (useTopShade) {
					// Use the fill of the first element in each series.
					fill = getElement(ax, 0);
				}
				else
					fill = getElement(ax, sw0);
				new PolygonRenderer(displayList, new PropertyId(256, ax), poly, fill, frameBounds, true);
			}
		}
	}

	protected void drawDataPoints() {
		AxisLayout axLay = new AxisLayout(chart, dataSource, true);
		ColumnCursor swLay = new ColumnCursor(chart, dataSource, true);
		FillStyle pointStyle = null;
		PropertyId pointId = chart.getDataTextId();

		// The label cache is refreshed before any label text is read.
		dataSource.refresh();

		// Nothing to draw if data labels are off.
		Rectangle chartBounds = chart.getPlotBounds(true);
		if (showDataLabels) {
			// Precompute formatted labels
			// Convert to a form appropriate to pass to LabelFormatter:
			Vector dataLabels = new Vector(visibleSeries * visibleGroups);
			while (axLay.hasNext()) {
				// For each axis...
				int ax = axLay.next();

				Preconditions.check(ax >= 0 && ax < seriesCount);

				// ...for each segment:
				swLay.reset();
				while (swLay.hasNext()) {
					int sw = swLay.next();

					Preconditions.check(sw >= 0 && sw < groupCount);

					// fetch the formatted label of each visible point
					if (pointVisible[ax][sw]) {
						dataLabels.addElement(pointLabels[ax][sw]);
					}
				}
			}
			// The same fixed label box is passed to the layout and to getPointBounds.
			Dimension labelSize = new Dimension(5000, 1600);
			// Compute optimal label layout
			boolean usePercent = chart.isFontSizeAbsolute(pointId);
			LabelFormatter layout = new LabelFormatter(chart.getFontCache(), chart.getFontName(pointId), chart.getFontStyle(pointId), usePercent, chart
					.getFontSize(pointId), chart.getFontSizeVC(pointId), chart.getTextRotation(pointId), chart.getTextJustHoriz(pointId), chart.getTextJustVert(pointId), false,
					false, chart.getTextWrap(pointId));
			// Despite its name, this holds the data-text font size, scaled when the size is
			// relative.
			int nseries;
			if (usePercent)
				nseries = chart.getCoordinateMapper().toModelHeight(chart.getFontSize(pointId));
			else
				nseries = chart.getFontSizeVC(pointId);
			// Labels are handed over in axis-major order. The drawing pass below walks the same
			// axLay/swLay order.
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
					Preconditions.check(sw >= 0 && sw < groupCount);
					if (pointVisible[ax][sw] && pointLabels[ax][sw] != null) {
						// Get the label font and color (attributes may vary)
						pointStyle = new FillStyle(chart, pointId);
						Rectangle textBounds = getPointBounds(ax, sw, labelSize);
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

	/**
	 * The rectangle's top-left corner is the data point's pixel, sized to labelSize. It is never
	 * null, so the caller's null check always passes here.
	 */
	protected Rectangle getPointBounds(int axisIndex, int segmentIndex, Dimension labelSize) {
		int xbase = labelSize.width;
		int ybase = labelSize.height;

		int x = pointX[axisIndex][segmentIndex];
		int y = pointY[axisIndex][segmentIndex];
		return new Rectangle(x, y, xbase, ybase);
	}

}
