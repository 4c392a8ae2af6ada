package com.dranetor.threedg.pfj.label;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class provides various metrics for a horizontal legend.
 * 
 */

public class HorizontalLegendMetrics {

	ChartCanvas chart;
	Graphics graphics;
	LabelMeasurer textLayout;

    /**
	 * Creates an instance of the HorizontalLegendMetrics class
	 * 
	 * @param chart
	 *            reference to the main chart.
	 * @param graphics
	 *            the graphics used for layout calculations.
	 *  
	 */

	public HorizontalLegendMetrics(ChartCanvas chart, Graphics graphics) {
		this.chart = chart;
		this.graphics = graphics;
		textLayout = new LabelMeasurer(chart, graphics);
	}

	/**
	 * Determines whether the widest entry fits horizontally.
	 * 
	 * 
	 *  
	 */

	protected boolean fitsWidth() {
		boolean fits = true;

		int maxEntries = maxEntriesPerRow();

		// Both sides are device lengths: the widest group label against one column's width.
		if (maxTextSize().width > maxEntries) {
			fits = false;
		}
		return fits;
	}

	/**
	 * Determines whether the horizontal legend takes up too much height.
	 * 
	 * 
	 *  
	 */

	protected boolean fitsHeight() {
		boolean fits = true;

		Rectangle plot = chart.getBounds(chart.getPlotElement());

		Dimension entry = entrySize();

		Dimension text = textLayout.getPreferredSize();

		// Fails if entry plus preferred text is taller than the plot, or if stacking it above the
		// data area would start above the plot's top.
		int total = entry.height + text.height;

		//is there too much height?
		if (total > plot.height) {
			fits = false;
		}
		//is the legend bleeding off the canvas?
		if (chart.getBounds(chart.getDataAreaElement()).y - total < plot.y) {
			fits = false;
		}
		return fits;
	}

	/**
	 * Computes the required height.
	 * 
	 * 
	 *  
	 */

	protected int requiredHeight() {
		Dimension entry = entrySize();

		Dimension text = textLayout.getPreferredSize();

		// 600 is added as fixed padding on top of the entry and text heights.
		return entry.height + text.height + 600;
	}

	/**
	 * Computes the width of a single column in the legend.
	 * 
	 * 
	 *  
	 */

	protected int columnWidth() {

		Rectangle area = chart.getBounds(chart.getDataAreaElement());

		int count = chart.getColumnCount();
		int width;
		// With no groups, one column spans the whole data area instead of dividing by zero. A
		// width of 24000 with 6 groups gives 4000.
		if (count == 0) {
			width = area.width;
		} else {
			width = (area.width / count);
		}
		return width;
	}

	/**
	 * Converts the column width with the coordinate mapper.
	 * 
	 * 
	 *  
	 */

	protected int maxEntriesPerRow() {

		int colWidth = columnWidth();

		return chart.getCoordinateMapper().roundXLength( colWidth );

	}

	/**
	 * Computes the size of a horizontal entry.
	 * 
	 * 
	 *  
	 */

	protected Dimension entrySize() {

		Dimension text = maxTextSize();
		return chart.getCoordinateMapper().toModelDimension(text);
	}

	/**
	 * Computes the dimension of the largest text within the horizontal legend.
	 * 
	 * 
	 *  
	 */

	protected Dimension maxTextSize() {

		CoordinateMapper mapper = chart.getCoordinateMapper();
		PropertyId element = chart.getGroupLabelElement();
		LabelFormatter format = textLayout.createLabelLayout(element);

		int colWidth = columnWidth();

		// Labels are measured in a box one column wide and 16000 high, converted to device units.
		Dimension bounds = mapper
				.toDeviceDimension(new Dimension(colWidth, 16000));

		int textHeight = textLayout.getLabelHeight(element);
		boolean useWrapping = format.isWrapped();

		Dimension max = new Dimension(0, 0);

		int count = chart.getColumnCount();
		String label = null;
		int labelHeight = textHeight;

		for (int i = 0; i < count; i++) {
			label = new String(chart.getColumnLabel(i));
			Dimension textSize = format.measureText(graphics, label,
					labelHeight, bounds, null, useWrapping);

			// Width and height maxima are kept separately and may come from different labels. With
			// no groups the result is 0 x 0.
			if (textSize.width > max.width) {
				max.width = textSize.width;
			}
			if (textSize.height > max.height) {
				max.height = textSize.height;
			}
		}

		return max;
	}

	/**
	 * Returns the total lines for text in the horizontal legend.
	 * 
	 * 
	 *  
	 */

	protected int totalTextHeight() {
		PropertyId element = chart.getGroupLabelElement();
		LabelFormatter format = textLayout.createLabelLayout(element);

		Dimension bounds = maxTextSize();

		String longestEntry = textLayout.longestLabel();

		CoordinateMapper mapper = chart.getCoordinateMapper();

		// The line count uses the tallest label's device height as its limit.
		return format.countLines(graphics, longestEntry, bounds.height, null,
				mapper);
	}
}
