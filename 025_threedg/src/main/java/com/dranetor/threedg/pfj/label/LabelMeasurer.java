package com.dranetor.threedg.pfj.label;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.chart.FontCache;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Measures the main chart label. getPreferredSize returns model coordinates and computeSize
 * returns device coordinates.
 */
public class LabelMeasurer {

	ChartCanvas chart;

	Graphics graphics = null;

	public LabelMeasurer(ChartCanvas chart, Graphics graphics) {
		this.chart = chart;
		this.graphics = graphics;
	}

	protected Dimension getPreferredSize() {
		Dimension layoutSize = computeSize();

		// convert device to model
		return chart.getCoordinateMapper().toModelDimension(layoutSize);
	}

	/* Measures the main label in device coordinates; zero size when it is not visible. */
	protected Dimension computeSize() {
		Dimension labelSize = new Dimension(0, 0);

		if (chart.isVisible(chart.getMainLabelId())) {
			PropertyId labelLayoutId = chart.getMainLabelId();
			LabelFormatter layout = createLabelLayout(labelLayoutId);
			int nPointSize = getLabelHeight(labelLayoutId);

			String labelText = chart.getMainLabelText();
			CoordinateMapper coordMapper = chart.getCoordinateMapper();
			Dimension chartSize = coordMapper.getExtent();
			// The label may take at most half the chart width and a quarter of its height. For
			// example, an 800x600 extent gives 400x150 model units before conversion to device
			// units.
			Dimension maxSize = coordMapper.toDeviceDimension(new Dimension(
					chartSize.width / 2, chartSize.height / 4));

			boolean bAcceptNewLineChars = layout.isWrapped();
			labelSize = layout.measureText(graphics, labelText, nPointSize, maxSize, null,
					bAcceptNewLineChars);
		}

		return labelSize;
	}

	// returns the longest row label
	protected String longestLabel() {
		// Compares character counts, not rendered widths. The first of equally long labels wins,
		// and row 0 is returned even when there are no rows.
		int nLongestCategoryIndex = 0;
		int nMaxLen = 0;
		int count = chart.getRowCount();
		for (int i = 0; i < count; i++) {
			int nLen = new String(chart.getRowLabel(i)).length();
			if (nLen > nMaxLen) {
				nMaxLen = nLen;
				nLongestCategoryIndex = i;
			}
		}

		return chart.getRowLabel(nLongestCategoryIndex);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// PROTECTED SUPPORT METHODS
	// //////////////////////////////////
	protected int getLabelWidth(PropertyId labelLayoutId) {
		// With an absolute font size the box width comes from the configured point size; otherwise
		// the font height in virtual coordinates is reused as the width.
		int nBoxWidth = 0;

		// NOTE: Cross-mapping SIZE property to a box width.
		if (chart.isFontSizeAbsolute(labelLayoutId)) {
			// ABSOLUTE FONT SIZE (points)
			CoordinateMapper coordMapper = chart.getCoordinateMapper();
			nBoxWidth = coordMapper.toModelHeight(chart.getFontSize(labelLayoutId));
		} else {
			// FONT SIZE IN VIRTUAL COORDINATES
			nBoxWidth = chart.getFontSizeVC(labelLayoutId);
		}

		return nBoxWidth;
	}

	/**
	 * Returns a point size: the configured one when the font size is absolute, otherwise the font
	 * height in virtual coordinates converted back to points.
	 */
	protected int getLabelHeight(PropertyId labelLayoutId) {
		int nPointSize = 0;

		if (chart.isFontSizeAbsolute(labelLayoutId)) {
			// ABSOLUTE FONT SIZE (points)
			nPointSize = chart.getFontSize(labelLayoutId);
		} else {
			// FONT SIZE IN VIRTUAL COORDINATES
			int nFontFixedHeightViewCoords = chart.getFontSizeVC(labelLayoutId);
			CoordinateMapper coordMapper = chart.getCoordinateMapper();

			nPointSize = coordMapper.roundYLength(nFontFixedHeightViewCoords);
		}

		return nPointSize;
	}

	/**
	 * The size of the marker drawn beside a label: the largest legend marker, in virtual
	 * coordinates, square.
	 */
	public Dimension getMarkerSize() {
		int size = chart.getMaxMarkerSize();
		return new Dimension(size, size);
	}

	public LabelFormatter createLabelLayout(PropertyId labelLayoutId) {
		boolean bFontSizeAbsolute = chart.isFontSizeAbsolute(labelLayoutId);
		int nBoxWidth = getLabelWidth(labelLayoutId);
		FontCache fonts = chart.getFontCache();

		// make the layout
		return new LabelFormatter(fonts, chart.getFontName(labelLayoutId),
				chart.getFontStyle(labelLayoutId), bFontSizeAbsolute, chart
						.getFontSize(labelLayoutId), nBoxWidth, chart.getTextRotation(labelLayoutId), chart
						.getTextJustHoriz(labelLayoutId), chart.getTextJustVert(labelLayoutId), false,
				false,
				chart.getTextWrap(labelLayoutId));
	}

} // end LabelMeasurer
