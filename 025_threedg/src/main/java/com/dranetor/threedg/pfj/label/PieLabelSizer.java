/*
 * Sizes pie chart labels by building sample text for each label row and measuring it with a
 * LabelFormatter. measureMaxWidth walks every row that getRowCount reports, fills the text for the
 * chosen FORMAT_* mode through appendLabelText, and keeps the widest result. measureMaxHeight
 * measures a single letter instead. Both measure through layoutLabel, which works in device units,
 * and measureLabel, which converts the result to model units. createLabelLayout builds the
 * formatter from the label's font settings, and getMaxLabelSize gives a device-unit size that
 * callers can pass as maxSize.
 */
package com.dranetor.threedg.pfj.label;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.chart.FontCache;
import com.dranetor.threedg.chart.JChart_2D_Pie;
import com.dranetor.threedg.chart.Legend;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Measures pie chart labels.
 */
public class PieLabelSizer {
	private static final int MAX_WIDTH = 7000;

	/**
	 * These are the mode values for appendLabelText; any other value appends nothing, so that
	 * label is measured as empty text.
	 */
	public static final int FORMAT_PERCENT = 0;

	public static final int FORMAT_VALUE = 1;

	public static final int FORMAT_CATEGORY = 2;

	ChartCanvas chart;

	Graphics graphics = null;

	public PieLabelSizer(ChartCanvas chart, Graphics graphics) {
		this.chart = chart;
		this.graphics = graphics;
	}

	/**
	 * Returns the laid-out size in model units, whereas layoutLabel alone returns device units.
	 */
	protected Dimension measureLabel(StringBuffer strLabelText, Dimension maxSize,
			LabelFormatter layout, int nPointSize, boolean bAcceptNewLineChars) {
		Dimension labelSize = layoutLabel(strLabelText, maxSize, layout, nPointSize,
				bAcceptNewLineChars);

		// convert device to model
		return chart.getCoordinateMapper().toModelDimension(labelSize);
	}

	protected Dimension layoutLabel(StringBuffer strLabelText, Dimension maxSize,
			LabelFormatter layout, int nPointSize, boolean bAcceptNewLineChars) {
		Dimension labelSize = new Dimension(0, 0);

		// layout text and measure it
		String strActualLabelText = strLabelText.toString();
		labelSize = layout.measureText(graphics, strActualLabelText, nPointSize, maxSize,
				null, bAcceptNewLineChars);

		return labelSize;
	}

	public Dimension getMaxLabelSize() {
		CoordinateMapper coordMapper = chart.getCoordinateMapper();
		Dimension chartSize = coordMapper.getExtent();
		// The width is fixed at MAX_WIDTH model units and the height is one eighth of the extent
		// height; an extent height of 8000 gives 7000 by 1000 before conversion to device units.
		return coordMapper.toDeviceDimension(new Dimension(MAX_WIDTH,
				chartSize.height / 8));
	}

	public int measureMaxWidth(int nMode, Dimension maxSize, LabelFormatter layout,
			int nPointSize, boolean bAcceptNewLineChars) {
		// Starts at zero, so with no rows the result is 0.
		int maxWidth = 0;
		int count = getRowCount();
		StringBuffer strLabelText = new StringBuffer();

		for (int i = 0; i < count; i++) {
			// The buffer is reused for every row, so it must be cleared before each label is
			// appended.
			strLabelText.setLength(0);
			appendLabelText(nMode, strLabelText, i);
			Dimension labelSize = measureLabel(strLabelText, maxSize, layout, nPointSize,
					bAcceptNewLineChars);

			if (labelSize.width > maxWidth) {
				maxWidth = labelSize.width;
			}
		}

		return maxWidth;
	}

	public int measureMaxHeight(Dimension maxSize, LabelFormatter layout, int nPointSize) {
		// height of a single capital letter
		StringBuffer strLabelText = new StringBuffer("S");
		// New lines are not accepted here because one letter stands for the height of a single
		// line.
		return measureLabel(strLabelText, maxSize, layout, nPointSize, false).height;
	}

	public int getRowCount() {
		// number of label rows formatted by appendLabelText,
		// plus one for the total row when the legend needs it
		int count = 0;

		// Paging adds the extra total row, which appendLabelText formats as the last index.
		if (Legend.isPagingNeeded(chart)) {
			count += 1;
		}

		// Group mode 2 counts one label per row and any other mode counts one per column; mode 2
		// with 5 rows and paging gives 6, and index 5 is the total row.
		boolean bRadioOn = (chart.getGroupMode() == 2);
		if (bRadioOn) {
			// GROUP BY CLUSTER
			count += chart.getRowCount();
		} else {
			// GROUP BY COLOR
			count += chart.getColumnCount();
		}

		return count;
	}

	/**
	 * Scales the offered font point size to 65%, adjusted by the coordinate mapper's shrink ratio.
	 * 
	 * @return the scaled font point size
	 */
	public int scaleByFont(int nFontPtSizeOffered) {

		CoordinateMapper coordMapper = chart.getCoordinateMapper();

		// The cast truncates the product: 20 points at a shrink ratio of 1.0 gives 13, and at 0.5
		// gives 6.5, which is returned as 6.
		double dMidFontPtSize = 0.65 * nFontPtSizeOffered * coordMapper.getShrinkRatioX();

		return (int) dMidFontPtSize;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// PRIVATE SUPPORT METHODS
	// //////////////////////////////////
	private void appendLabelText(int mode, StringBuffer strLabelText, int code) {
		// Paging decides whether the last index is treated as the total row, and in the percent
		// and value modes whether any text is appended at all.
		boolean bGroupByCluster = Legend.isPagingNeeded(chart);
		boolean bNegOrZeroSizedPies = false;
		if (bGroupByCluster) {
			// the last row holds the total
			bNegOrZeroSizedPies = (code == (getRowCount() - 1));
		}

		switch (mode) {
		case PieLabelSizer.FORMAT_PERCENT:
			if (bGroupByCluster) {
				JChart_2D_Pie pieChart = (JChart_2D_Pie) chart.getChart();
				if (bNegOrZeroSizedPies) {
					// Percent labels are fixed strings rather than computed per slice, with "100%"
					// for the total row and "99.9%" for every other row.
					strLabelText.append("100%");
				} else {
					strLabelText.append("99.9%");
				}
			}
			break;

		case PieLabelSizer.FORMAT_VALUE:
			if (bGroupByCluster) {
				JChart_2D_Pie pieChart = (JChart_2D_Pie) chart.getChart();
				if (bNegOrZeroSizedPies) {
					strLabelText.append(pieChart.getFormattedTotalString(0));
				} else {
					strLabelText.append(pieChart.getFormattedValueString(code, 0));
				}
			}
			break;

		case PieLabelSizer.FORMAT_CATEGORY:
			// The total row gets a fixed caption; other indexes are looked up as row or column
			// labels by the same group-mode test that getRowCount uses.
			if (bGroupByCluster && bNegOrZeroSizedPies) {
				strLabelText.append("Total:");
			} else {
				boolean bClusterByRow = (chart.getGroupMode() == 2);
				if (bClusterByRow) {
					// GROUP BY CLUSTER
					strLabelText.append(chart.getRowLabel(code));
				} else {
					// GROUP BY COLOR
					strLabelText.append(chart.getColumnLabel(code));
				}
			}
			break;
		default:
			break;
		}
		return;
	}

	/**
	 * An absolute font size is converted from points to a model height; otherwise the
	 * virtual-coordinate font size is used unchanged as the box width.
	 */
	protected int getLabelWidth(PropertyId labelLayoutId) {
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
	 * Gives the configured point size when the font size is absolute, otherwise the
	 * virtual-coordinate height rounded through the mapper's Y scale.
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
	 * The box width comes from getLabelWidth, so it follows the same absolute-or-virtual choice as
	 * the font size.
	 */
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

} // end PieLabelSizer
