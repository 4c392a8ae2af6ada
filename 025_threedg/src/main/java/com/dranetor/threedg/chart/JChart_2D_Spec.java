package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class JChart_2D_Spec extends JChart_2D_Standard {

	protected NumericAxis secondaryAxis;

	public void calc() {
		super.calc();
		drawSpectralMarkers();
		if (showDataLabels)
			drawValueLabels();
	}

	protected Rectangle getCellBounds(int index, int categoryIndex, Dimension labelSize) {
		Rectangle chRect = frame.getBounds();
		int wid = labelSize.width;
		int ht = labelSize.height;
		// The plot area is split into a grid with one column per visible group and one row per
		// visible series. Row 0 is at the bottom.
		double colwid = ((double) chRect.width) / visibleGroups;
		double colht = ((double) chRect.height) / visibleSeries;
		// Series and column indices are converted to their drawing positions before placing the
		// cell.
		int ax = new AxisLayout(chart, dataSource, true).indexOf(index);
		int sw = new ColumnCursor(chart, dataSource, true).positionOf(categoryIndex);
		double left = chRect.x + sw * colwid;
		// For example, height 300 with 3 rows puts row 0's top at y+200. The label is centred in
		// its cell.
		double bot = (chRect.y + chRect.height) - (ax + 1) * colht;
		return new Rectangle((int) (left + (colwid - wid) / 2), (int) (bot + (colht - ht) / 2), wid, ht);
	}

	// Add legend support.
	public void calcLegend() {
		if (legend == null)
			return;
		// An exporting legend also listens to the y axis.
		if (legend.isExporting())
			legend.addListener(yAxis);
		legend.layout();
	}

	// Create axis composites for a spectral chart.
	protected void createAxes() {
		int ngridlines = 2;
		int orient = 1;
		int orientationStyle = 7;
		categoryAxis = new AxisRenderer(chart, dataSource, AxisType.O1_AXIS, orientationStyle, false, true);
		if (categoryAxis != null)
			categoryAxis.draw();

		// Second o-axis.
		secondaryAxis = new AxisRenderer(chart, dataSource, AxisType.O2_AXIS, 8, true, false);
		if (secondaryAxis != null)
			secondaryAxis.draw();

		// y axis
		boolean flipFlag = !chart.isReversed();
		// for stacked charts, use sum of all categories.
		boolean useSum = chart.isStacked() && !chart.isPercentStacked();
		boolean allowExpand = false;
		// The y axis is fixed to 0..100 and may not expand, so shading is judged against that
		// range.
		int minValue = 0;
		int maxValue = 100;
		DataRange dataRange = getDataRange(0, orient, useSum, null);
		yAxis = new AxisRenderer(chart, dataSource, AxisType.Y1_AXIS, dataRange, false, flipFlag, minValue, maxValue,
				allowExpand);
		if (yAxis != null)
			yAxis.draw();
	}

	// Create the chart frame.
	public void createFrame() {
		frame = new ErrorBar(chart, true);
	}

	public void createLegend() {
		legend = new Legend(chart, dataSource, this, true);
	}

	// Draw spectral markers as shaded cells.
	public void drawSpectralMarkers() {
		AxisLayout axLay = new AxisLayout(chart, dataSource, true);
		ColumnCursor swLay = new ColumnCursor(chart, dataSource, true);
		Rectangle chRect = frame.getBounds();
		int symby = chart.getMarkerType(chart.getSpectralMarkerId());
		// Marker shape 0 draws each cell as a filled rectangle. Other shapes are drawn as scaled
		// markers.
		boolean drawWithCentroid = (symby == 0);
		// Returning early here keeps the cell size from dividing by zero.
		if (visibleSeries == 0 || visibleGroups == 0)
			return;
		double wid = ((double) chRect.width) / visibleGroups;
		double ht = ((double) chRect.height) / visibleSeries;
		while (axLay.hasNext()) {
			// For each subsequence:
			int ax = axLay.next();

			Preconditions.check(ax >= 0 && ax < seriesCount);

			// find its position in drawing order
			int ax2 = axLay.indexOf(ax);

			Preconditions.check(ax2 >= 0 && ax2 < visibleSeries);

			swLay.reset();
			while (swLay.hasNext()) {
				int sw = swLay.next();

				Preconditions.check(sw >= 0 && sw < this.groupCount);

				int sw2 = swLay.positionOf(sw);

				Preconditions.check(sw2 >= 0 && sw2 < visibleGroups);

				// Ignore slots that are empty
				if (pointVisible[ax][sw]) {
					double ordinate = getPlotValue(ax, sw);
					PropertyId shadeId = new PropertyId(330, ax, sw);
					// The shade is picked from the value's screen fraction on the y axis.
					ShapeRenderer shade = getShadeFill(shadeId, yAxis.valueToScreen(ordinate));
					double left = chRect.x + sw2 * wid;
					double bottom = (chRect.y + chRect.height) - (ax2 + 1) * ht;
					if (drawWithCentroid) {
						// Treat the shade as a filled rectangle
						new BoundedDrawObject(displayList, shadeId, (int) left, (int) bottom, (int) wid, (int) ht, shade, false,
								true);
					}
					else {
						// Treat the shade as a spectral marker
						MarkerShape markerShape = chart.getMarker(symby);
						Point center = new Point((int) (left + wid / 2.0), (int) (bottom + ht / 2.0));
						// Marker base size is 1800.
						int baseratio = 1800;
						// The scale is a percentage of the 1800 base size, so a cell 900 wide
						// gives xscale 50.
						int xscale = (int) (wid * 100.0 / baseratio);
						int yscale = (int) (ht * 100.0 / baseratio);
						// The larger scale is shrunk to match the smaller one in pixels. For
						// example, 60 and 40 pixels scale x by 40/60.
						if (keepAspectRatio) {
							// Compensate for aspect ratio:
							double xi = chart.getCoordinateMapper().scaleXLength(xscale);
							double yj = chart.getCoordinateMapper().scaleYLength(yscale);
							if (xi > yj)
								xscale = (int) (xscale * yj / xi);
							else
								yscale = (int) (yscale * xi / yj);
						}
						new MarkerRenderer(displayList, shadeId, markerShape, center, xscale, yscale, shade, frameBounds, false);
					}
				}
			}
		}
	}

	// Location of a point in a spectral chart.
	// Returns center of its categorySet x valueSet cell.
	protected Point pointAt(int values, int categories) {
		Rectangle chRect = frame.getBounds();
		double wid = ((double) chRect.width) / visibleGroups;
		double ht = ((double) chRect.height) / visibleSeries;
		// Gives the centre of the cell. With wid=100 and categories=0, x lands at chRect.x+50, and y
		// is measured up from the bottom.
		double xleft = chRect.x + (categories + 0.5) * wid;
		double ybot = (chRect.y + chRect.height) - (values + 0.5) * ht;
		return new Point((int) xleft, (int) ybot);
	}

	// Return the formatted label for a data item.
	protected String formatLabel(String[] xyz, String form) {
		return form;
	}

	public void releaseReferences() {
		// The secondary axis is released here before the superclass releases its own references.
		if (secondaryAxis != null)
			secondaryAxis.release();
		super.releaseReferences();
	}
}
