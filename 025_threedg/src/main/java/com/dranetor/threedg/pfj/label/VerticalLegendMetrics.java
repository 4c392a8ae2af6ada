package com.dranetor.threedg.pfj.label;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class provides various metrics for a vertical legend.
 * 
 */

public class VerticalLegendMetrics {

	ChartCanvas chart;
	Graphics graphics = null;
	LabelMeasurer textLayout;

    /**
	 * Creates an instance of the VerticalLegendMetrics class
	 * 
	 * @param chart
	 *            reference to the main chart.
	 * @param graphics
	 *            the graphics used for layout calculations.
	 */

	public VerticalLegendMetrics(ChartCanvas chart, Graphics graphics) {
		this.chart = chart;
		this.graphics = graphics;
		textLayout = new LabelMeasurer(chart, graphics);
	}

	/**
	 * Returns true if the tallest text is not taller than
	 * entriesPerColumn().
	 * 
	 * 
	 *  
	 */

	protected boolean fitsInHeight() {

		boolean fits = true;
		int perColumn = entriesPerColumn();
		// Compares the tallest label height with the column slot width rounded as an X length.
		if (textExtent().height > perColumn) {
			fits = false;
		}
		return fits;
	}

	/**
	 * Returns true if vertical legend fits width and height.
	 * 
	 * 
	 *  
	 */

	protected boolean fitsVerticalBand() {
		boolean fits = true;
		Rectangle plot = chart.getBounds(chart.getPlotElement());

		Dimension entry = fullEntrySize();
		Dimension text = textLayout.getPreferredSize();
		// The entry's width is added to the preferred text height. The sum is tested against the
		// plot height and against the plot top.
		int total = entry.width + text.height;
		if (total > plot.height) {
			fits = false;
		}
		if (chart.getBounds(chart.getDataAreaElement()).y - total < plot.y) {
			fits = false;
		}

		return fits;
	}

	/**
	 * Returns the column slot width converted with the coordinate mapper.
	 * 
	 * 
	 *  
	 */

	protected int entriesPerColumn() {
		int slot = columnSlotWidth();
		return (chart.getCoordinateMapper().roundXLength(slot));
	}

	/**
	 * Returns width available for a column slot... or total available if only a
	 * single column is needed.
	 * 
	 * 
	 *  
	 */

	protected int columnSlotWidth() {
		Rectangle area = chart.getBounds(chart.getDataAreaElement());

		int count = chart.getColumnCount();
		int width;
		// Zero groups gives the full data-area width instead of dividing by zero; 24000 across 8
		// groups gives 3000.
		if (count == 0) {
			width = area.width;
		} else {
			width = (area.width / count);
		}
		return width;
	}

	/**
	 * Converts the text extent of a vertical entry to model units.
	 * 
	 * 
	 *  
	 */

	protected Dimension fullEntrySize() {
		Dimension extent = textExtent();

		CoordinateMapper mapper = chart.getCoordinateMapper();
		Dimension size = new Dimension(0, 0);

		// Both sides use the Y scale, so the width is converted as a height.
		size.width = mapper.toModelHeight(extent.width);
		size.height = mapper.toModelHeight(extent.height);

		return size;
	}

	/**
	 * Computes the size of a vertical entry based largely on the size of the
	 * text.
	 * 
	 * 
	 *  
	 */

	protected Dimension textExtent() {

		CoordinateMapper mapper = chart.getCoordinateMapper();
		PropertyId element = chart.getGroupLabelElement();
		LabelFormatter format = textLayout.createLabelLayout(element);

		int colWidth = availableHeight();

		// The measure box is 32000 x 32000 model units, so no column width limits the labels.
		Dimension bounds = mapper.toDeviceDimension(new Dimension(
				32000, 32000));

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

			// Maxima are kept per axis and may come from different labels; no groups gives 0 x 0.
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
	 * Computes the height available for a vertical legend taking into account
	 * the textHeight of the area.
	 * 
	 * 
	 *  
	 */

	protected int availableHeight() {
		Rectangle plot = chart.getBounds(chart.getPlotElement());

		Dimension text = textLayout.getPreferredSize();

		// This is negative when the preferred text is taller than the plot.
		return plot.height - text.height;
	}

	/**
	 * Returns the available height converted with the coordinate mapper.
	 * 
	 * 
	 *  
	 */

	protected int entriesPerColumnLimit() {
		int available = availableHeight();
		return (chart.getCoordinateMapper().roundYLength(available));
	}

	/**
	 * Computes the width required for a vertical legend.
	 * 
	 * 
	 *  
	 */

	protected int requiredWidth() {

		Dimension entry = fullEntrySize();

		Dimension text = textLayout.getPreferredSize();

		// Entry width plus preferred text height, with 600 of fixed padding.
		return entry.width + text.height + 600;
	}

}
