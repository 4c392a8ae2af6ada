/*
 * Loads a chart model from a protected storage stream of a report document, fills its data and
 * labels from a formatted-object source, and maps picks on a chart view back to source cells. The
 * expected order is loadChartData, then drawChart, before createView and renderImage or
 * paintChart. The available flag is shared state: a ChartLoadException while loading clears it,
 * after which drawChart and getElementAt do nothing and renderImage returns a blank white image.
 * The model stores cells relative to the first source row and column, and getElementAt adds the
 * bounds offset back.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.storage.StorageStreams;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.threedg.converter.ChartReader;
import com.dranetor.threedg.pfj.ChartLoadException;
import com.dranetor.threedg.pfj.ChartModel;
import com.dranetor.threedg.pfj.CoordinateMapper;
import com.dranetor.threedg.pfj.view.ChartView;
import com.dranetor.threedg.pfj.view.ElementId;
import com.dranetor.threedg.pfj.view.PickResult;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChartRenderer
{
	/**
	 * Receives data, labels and colors and does the rendering; the constructor creates it with
	 * interaction turned off.
	 */
	private ChartModel chart;
	private ChartDefinition definition;
	/**
	 * Starts true and is cleared only by a ChartLoadException during loading; nothing here sets it
	 * back.
	 */
	boolean available;
	/**
	 * Number of series color slots; a label at absolute index i uses slot i % 17, so indexes 3 and
	 * 20 share a slot.
	 */
	static final int SERIES_COLOR_CYCLE = 17;
	
	public ChartRenderer()
	{
		available = true;
		chart = new ChartModel();
		chart.setInteractive(false);
	}
	
	public int getWidth()
	{
		return chart.getWidth();
	}
	
	public int getHeight()
	{
		return chart.getHeight();
	}
	
	public void setSize(int width, int height)
	{
		chart.setSize(width, height);
	}
	
	/**
	 * An IOException on open is logged and ends the call with the model and flag unchanged; only a
	 * ChartLoadException marks the renderer unavailable, and other read failures are logged with
	 * the flag left true.
	 */
	public void loadChartData(ReportDocument2 document, int chartIndex, byte[] data)
	  throws ReportException
	{
		document.getStorage();
		InputStream input;
		try
		{
			String streamName = "CHART " + String.valueOf(chartIndex) + "l";
			StorageStreams.OpenOptions options = new StorageStreams.OpenOptions();
			options.useProtection = true;
			options.protection.enabled = true;
			options.protection.primaryData = document.getPrimaryData();
			// Caller-supplied bytes replace the document's fallback data; null uses the document's
			// own.
			if(data == null)
				options.protection.fallbackData = document.getFallbackData();
			else
				options.protection.fallbackData = data;
			input = StorageStreams.openStream(document.getStorage(), streamName, 0, options);
		}
		catch(IOException e)
		{
			ReportLogger.logError(e);
			e.printStackTrace();
			return;
		}
		try
		{
			DataInputStream dataInput = new DataInputStream(input);
			ChartReader.read(dataInput, chart);
			dataInput.close();
		}
		catch(ChartLoadException e)
		{
			available = false;
			ReportLogger.logError(e);
		}
		catch(Exception e)
		{
			ReportLogger.logError(e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs even after a failed read; any close error is ignored.
				input.close();
			}
			catch(IOException e)
			{
			}
		}
	}
	
	/**
	 * Without bounds the whole source is used, from 0,0 to the last column and row; with bounds, x
	 * and y are the first column and row, and the width and height fields are used directly as the
	 * inclusive last column and row, not as extents.
	 */
	public void drawChart(FormattedObjectRenderer source, ColorProvider colors, PositionedObject object)
	{
		if(!available)
			return;
		Rectangle bounds = object.getBounds();
		int left;
		int top;
		int right;
		int bottom;
		if(bounds == null)
		{
			left = 0;
			top = 0;
			right = source.getColumns() - 1;
			bottom = source.getRows() - 1;
		}
		else
		{
			left = bounds.x;
			top = bounds.y;
			right = bounds.width;
			bottom = bounds.height;
		}
		boolean transposed = chart.isTransposed();
		// Series-only charts, and column- or row-series charts that are not transposed, take the
		// interleaved single-column layout; every other case uses the plain grid.
		boolean seriesLayout = chart.isSeriesOnly() || (chart.isColumnSeries() && !transposed) || (chart.isRowSeries() && !transposed);
		if(seriesLayout)
			fillSeriesData(source, left, top, right, bottom);
		else
			fillDataGrid(source, transposed, left, top, right, bottom);
		setCategoryLabels(source, colors, object, left, right);
		setValueLabels(source, colors, object, top, bottom);
	}
	
	/**
	 * The first and last indices are inclusive, so columns 2..5 give columnCount 4. Cells are
	 * stored relative to the first row and column. A non-null value must be a NumericValue, or the
	 * cast throws ClassCastException.
	 */
	private void fillDataGrid(FormattedObjectRenderer source, boolean transposed, int firstColumn, int firstRow, int lastColumn, int lastRow)
	{
		int columnCount = lastColumn - firstColumn + 1;
		int rowCount = lastRow - firstRow + 1;
		chart.setDataSize(rowCount, columnCount);
		for(int column = firstColumn; column <= lastColumn; column++)
		{
			for(int row = firstRow; row <= lastRow; row++)
			{
				Value value = source.getValueAt(column, row, 0);
				if(value == null)
					chart.setCell(row - firstRow, column - firstColumn, null, false);
				else
					chart.setCellValue(row - firstRow, column - firstColumn, ((NumericValue)value).getDouble());
			}
		}
		chart.setDataRange(0, 0, rowCount - 1, columnCount - 1);
	}
	
	/**
	 * Interleaves the first required columns into one model column at index series + rowOffset *
	 * required. With required 2 and three rows, the first row's two columns land at 0 and 1, the
	 * second row's at 2 and 3, giving 6 cells. Extra columns are ignored; too few throws before
	 * anything is written.
	 */
	private void fillSeriesData(FormattedObjectRenderer source, int firstColumn, int firstRow, int lastColumn, int lastRow)
	{
		int required = chart.getRequiredColumns();
		int columnCount = lastColumn - firstColumn + 1;
		int rowCount = lastRow - firstRow + 1;
		if(columnCount < required)
			throw new UnsupportedOperationException("Not enough data supplied for given chart type");
		Value value = null;
		chart.setDataSize(rowCount * required, 1);
		for(int series = 0; series < required; series++)
		{
			for(int row = firstRow; row <= lastRow; row++)
			{
				value = source.getValueAt(series + firstColumn, row, 0);
				int index = series + (row - firstRow) * required;
				if(value == null)
					chart.setCell(index, 0, null, false);
				else
					chart.setCellValue(index, 0, ((NumericValue)value).getDouble());
			}
		}
		chart.setDataRange(0, 0, required * rowCount - 1, 0);
	}
	
	/**
	 * The secondary Y axis gets the same title as the primary one.
	 */
	public void applyOptions(PositionedObject object)
	{
		ChartDefinition format = object.getFormat();
		chart.setTitle(format.getTitleText());
		chart.setXAxisTitle(format.getXAxisTitle());
		chart.setYAxisTitle(format.getYAxisTitle());
		chart.setFooter(format.getFooterText());
		chart.setSecondaryYAxisTitle(format.getYAxisTitle());
		chart.setHeader(format.getHeaderText());
		chart.setLabel(object.getLabel());
	}
	
	/**
	 * Converts the pixel position to model coordinates with the chart's mapper and returns the hit
	 * element's source cell, or null when unavailable or nothing is hit.
	 */
	public ChartPosition getElementAt(ChartView view, Rectangle bounds, int x, int y)
	{
		if(!available)
			return null;
		ChartPosition position = new ChartPosition();
		CoordinateMapper mapper = chart.getCoordinateMapper();
		PickResult hit = view.pick(mapper.toModelX(x), mapper.toModelY(y), mapper);
		if(hit == null)
			return null;
		ElementId element = new ElementId(hit.getElementId());
		int type = element.getType();
		int row = element.getRow();
		int column = element.getColumn();
		// Rejects a hit with row or column -3, except types 13, 14, 270 and 274 when only one of
		// the two is -3; with both -3 every type is rejected.
		if((row == -3 || column == -3) && (type != 13 && type != 14 || row == -3 && column == -3) && (type != 270 && type != 274 || row == -3 && column == -3))
			return null;
		applyTransforms(element, bounds);
		position.column = element.getColumn();
		position.row = element.getRow();
		// For types 13 and 14 the transformed row and column are swapped once more.
		if(type == 13 || type == 14)
		{
			position.column = element.getRow();
			position.row = element.getColumn();
		}
		return position;
	}
	
	/**
	 * Reversal uses the model's own row and column counts, so it must run before the transposition
	 * swap and the bounds offset.
	 */
	private void applyTransforms(ElementId element, Rectangle bounds)
	{
		applyAxisReversal(element);
		swapAxes(element);
		offsetByRect(element, bounds);
	}
	
	/**
	 * Mirrors an index within the model: with 5 rows and reversed order, row 1 becomes 5 - 1 - 1 =
	 * 3.
	 */
	private void applyAxisReversal(ElementId element)
	{
		boolean rowsReversed = chart.isRowOrderReversed();
		boolean columnsReversed = chart.isColumnOrderReversed();
		if(rowsReversed)
			element.setRow(chart.getRowCount() - element.getRow() - 1);
		if(columnsReversed)
			element.setColumn(chart.getColumnCount() - element.getColumn() - 1);
	}
	
	private void swapAxes(ElementId element)
	{
		if(chart.isTransposed())
		{
			int column = element.getColumn();
			element.setColumn(element.getRow());
			element.setRow(column);
		}
	}
	
	/**
	 * Null bounds leave the indices relative; when not transposed, y is added to the column and x
	 * to the row.
	 */
	private void offsetByRect(ElementId element, Rectangle bounds)
	{
		if(bounds == null)
			return;
		if(chart.isTransposed())
		{
			element.setColumn(element.getColumn() + bounds.x);
			element.setRow(element.getRow() + bounds.y);
		}
		else
		{
			element.setColumn(element.getColumn() + bounds.y);
			element.setRow(element.getRow() + bounds.x);
		}
	}
	
	/**
	 * Labels come from label cell (0, index), which must hold a StringValue, and a format text
	 * mapping replaces them when present. Model positions are relative to first, but the color
	 * slot, provider lookup and series style use the absolute index. A slot at or past the
	 * format's color count gives no format color and a provider color always wins, so the color
	 * set may be null.
	 */
	void setCategoryLabels(FormattedObjectRenderer source, ColorProvider colors, PositionedObject object, int first, int last)
	{
		ChartDefinition format = object.getFormat();
		int colorCount = format.getSeriesColorCount();
		boolean transposed = chart.isTransposed();
		for(int index = first; index <= last; index++)
		{
			String label = ((StringValue)source.getLabelCell(0, index).value).getString();
			String text = format.getTextValue(label);
			if(text != null)
				label = text;
			if(!transposed)
				chart.setSeriesLabel(index - first, label);
			else
				chart.setGroupLabel(index - first, label);
			if(colorCount > 0)
			{
				int colorIndex = index % 17;
				Color color = null;
				if(colorIndex < colorCount)
					color = format.getSeriesColor(colorIndex);
				Color override = null;
				if(colors != null)
					override = colors.getColor(index, false);
				if(override != null)
					color = override;
				chart.setSeriesColor(chart.getSeriesStyle(index), color);
			}
		}
	}
	
	/**
	 * Same scheme as setCategoryLabels over value cells, with series and group roles swapped and
	 * the provider asked with true.
	 */
	void setValueLabels(FormattedObjectRenderer source, ColorProvider colors, PositionedObject object, int first, int last)
	{
		ChartDefinition format = object.getFormat();
		int colorCount = format.getSeriesColorCount();
		boolean transposed = chart.isTransposed();
		for(int index = first; index <= last; index++)
		{
			String label = ((StringValue)source.getValueCell(0, index).value).getString();
			String text = format.getTextValue(label);
			if(text != null)
				label = text;
			if(!transposed)
				chart.setGroupLabel(index - first, label);
			else
				chart.setSeriesLabel(index - first, label);

			if(colorCount > 0)
			{
				int colorIndex = index % 17;
				Color color = null;
				if(colorIndex < colorCount)
					color = format.getSeriesColor(colorIndex);
				Color override = null;
				if(colors != null)
					override = colors.getColor(index, true);
				if(override != null)
					color = override;
				chart.setSeriesColor(chart.getSeriesStyle(index), color);
			}
		}
	}
	
	public ChartView createView(Dimension size)
	{
		return chart.createView(size.width, size.height);
	}
	
	/**
	 * When unavailable, the blank image takes the size of the view's component.
	 */
	public Image renderImage(ChartView view)
	{
		if(!available)
		{
			Dimension size = view.getComponent().getSize();
			return createBlankImage(size.width, size.height);
		} else
		{
			return chart.renderImage(view);
		}
	}
	
	public void paintChart(Graphics2D graphics, ChartView view)
	{
		if(available)
			chart.paint(graphics, view);
	}
	
	private Image createBlankImage(int width, int height)
	{
		// Type 1 is BufferedImage.TYPE_INT_RGB; the fill turns the default black image white.
		Image image = new BufferedImage(width, height, 1);
		Graphics2D graphics = (Graphics2D)image.getGraphics();
		graphics.setColor(Color.white);
		graphics.fillRect(0, 0, width, height);
		return image;
	}
}
