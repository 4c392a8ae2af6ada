/*
 * Places legend entries in a grid of equal cells inside the chart's legend bounds. computeLayout
 * reads the bounds, orientation, fill order and label count, then picks a column count. layout
 * runs it, sizes the cells and lets the LegendLayout paginator size and place the entries, then
 * draws the frame, the entries and the labels. cellBounds turns an entry index into its cell and
 * needs cellSize, which only layout sets.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;

public class GridLayout implements Serializable {
	public static final int ROWS_FIRST = 0;
	public static final int COLUMNS_FIRST = 1;
	public static final int AUTO = 2;
	/**
	 * Margin kept inside each edge; computeCellSize removes it from both sides, and cellBounds
	 * adds the same 300 as a literal.
	 */
	private static final int MARGIN = 300;
	private static final int DOUBLE_MARGIN = 600;
	private ChartCanvas chart;
	private RenderList renderer;
	private PropertyId focus;
	private Rectangle bounds;
	private Rectangle sourceBounds;
	private Dimension cellSize;
	private int mode;
	private boolean vertical;
	private boolean dirty;
	private int columns;
	private LegendLayout paginator;

	public GridLayout(ChartCanvas chart) {
		this.chart = chart;
		this.focus = this.chart.getLegendProperty();
		this.renderer = this.chart.getRenderList();
		this.paginator = new LegendLayout(chart, this);
	}

	public void computeLayout() {
		this.sourceBounds = chart.getLegendBounds();
		this.bounds = new Rectangle(sourceBounds.x, sourceBounds.y,
				sourceBounds.width, sourceBounds.height);
		this.vertical = chart.isLegendVertical();
		this.mode = chart.getLegendLayout();
		//
		//	Auto mode expands in the longer dimension
		//	
		if (this.mode == AUTO)
			this.mode = (this.bounds.width > this.bounds.height) ? COLUMNS_FIRST
					: ROWS_FIRST;
		this.paginator.initialize();
		int labelCount = chart.getLegendEntryCount();
		this.paginator.loadLabels(labelCount);
		//
		//	A vertical legend derives its column count from its aspect ratio
		//
		if (this.vertical) {
			double d = (double) this.bounds.height / this.bounds.width;
			this.columns = adjustCount(this.paginator.getLabelCount(), d);
		} else {
			this.columns = chart.getLegendColumns();
		}
		//
		//	Without a column count, use one column or one row of labels
		//	
		if (this.columns <= 0) {
			switch (this.mode) {
			case ROWS_FIRST:
				this.columns = 1;
				break;
			default:
				this.columns = this.paginator.getLabelCount();
				break;
			}
		}
		boolean onRows = (this.mode == ROWS_FIRST) ? true : false;
	}

	/**
	 * Starts from the square root of the label count, then widens for flat areas and narrows for
	 * tall ones. 16 labels with ratio 0.5 give 4 + 2 = 6 columns; with ratio 2 they give 0, which
	 * is raised to 1.
	 */
	protected int adjustCount(int labelCount, double aspectRatio) {
		double d1 = Math.sqrt(labelCount);
		if (aspectRatio < 1.0D) {
			d1 += (1.0D - aspectRatio) * d1;
		} else {
			d1 -= (aspectRatio - 1.0D) * d1;
			if (d1 <= 1.0D)
				d1 = 1.0D;
		}
		return (int) d1;
	}

	public void layout() {
		computeLayout();
		if (this.paginator.getLabelCount() > 0) {
			this.cellSize = computeCellSize();
			this.paginator.computeSize();
			this.paginator.layoutLegend();
			drawGrid();
			this.paginator.drawEntries();
			this.paginator.drawLabels();
		}
	}

	private Dimension fitCellSize(Dimension gridBounds, int columnCount) {
		Preconditions.check(columnCount > 0);
		Preconditions.check(this.paginator.getLabelCount() > 0);
		int rowCount = pagesAlong(columnCount);
		int width = gridBounds.width / columnCount;
		int height = gridBounds.height / rowCount;
		return new Dimension(width, height);
	}

	/**
	 * Ceiling division: 10 labels in 3 columns need 4 rows. A columnCount of 0 throws
	 * ArithmeticException.
	 */
	public int pagesAlong(int columnCount) {
		int labelCount = this.paginator.getLabelCount();
		int result = labelCount / columnCount;
		if (labelCount % columnCount != 0) {
			result++;
		}
		return result;
	}

	public int getColumns() {
		return this.columns;
	}

	/**
	 * Row-first mode fills down each column, and column-first fills across each row. With 3
	 * columns and 10 labels (4 rows), index 5 lands at column 1, row 1 in the first case and at
	 * column 2, row 1 in the second. Rows count down from the top edge because virtual y points
	 * up.
	 */
	public Rectangle cellBounds(int index) {
		int top = this.bounds.y + this.bounds.height;
		int i = 0;
		int j = 0;
		switch (this.mode) {
		case ROWS_FIRST:
			int rowCount = pagesAlong(this.columns);
			i = index / rowCount;
			j = index % rowCount;
			break;
		default:
			i = index % this.columns;
			j = index / this.columns;
		}
		int x = this.bounds.x + 300 + i * this.cellSize.width;
		int y = top - 300 - this.cellSize.height - j * this.cellSize.height;
		Rectangle rect = new Rectangle(this.cellSize);
		rect.translate(x, y);
		return rect;
	}

	/**
	 * Frames the whole source bounds, not the margined area.
	 */
	public void drawGrid() {
		FillStyle fillStyle = new FillStyle(this.chart, this.focus);
		new BoundedDrawObject(this.renderer,
				this.focus, this.sourceBounds.x, this.sourceBounds.y,
				this.sourceBounds.width, this.sourceBounds.height, fillStyle,
				true, true);
	}

	public boolean isRowMajor() {
		return this.mode == ROWS_FIRST;
	}

	/**
	 * With bounds of 6600 by 3600, 3 columns and 10 labels, the area shrinks to 6000 by 3000 and
	 * each cell is 2000 by 750.
	 */
	private Dimension computeCellSize() {
		Dimension size = new Dimension(this.bounds.width,
				this.bounds.height);
		size.width -= DOUBLE_MARGIN;
		size.height -= DOUBLE_MARGIN;
		return fitCellSize(size, this.columns);
	}

	public int getMode() {
		return this.mode;
	}

	public Dimension getCellSize() {
		return this.cellSize;
	}

	public void dispose() {
		this.paginator.release();
		this.chart = null;
	}
}
