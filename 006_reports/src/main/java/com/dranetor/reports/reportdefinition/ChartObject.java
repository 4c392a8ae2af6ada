/*
 * Wraps a chart engine object so a report can load its chart from an encrypted document stream,
 * fill it with data-set values and labels, render or draw it, and map a point on the chart back to
 * a data cell. loadChart keeps the stored bytes in chartData for saveChart to write back, then
 * parses a decoded copy into the chart and clears enabled when parsing fails. populateChartData
 * fills the values in one of two layouts and then sets labels and series colors, while
 * applyFormatting copies text from the section's format. When enabled is false, renderImage
 * returns a blank image, drawChart draws nothing and buildRenderInfo returns null.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.storage.StorageFile;
import com.dranetor.reports.common.storage.StorageStreams;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.threedg.converter.z;
import com.dranetor.threedg.pfj.ak;
import com.dranetor.threedg.pfj.bv;
import com.dranetor.threedg.pfj.a.u;
import com.dranetor.threedg.pfj.a.y;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Manages a Chart Object, which is a wrapper around the Chart Engine's
 * ak (com.dranetor.threedg.pfj.ak) class.
 */
public class ChartObject
{

    /**
     * The chart object
     */
    private ak chart = new ak();

    private ChartFormat options;
    
    // cleared when the chart stream cannot be parsed; nothing is drawn then
    boolean enabled = true;

    /**
     * Bytes of the chart stream as stored, read with decoding off in readChartStream; saveChart
     * writes them back unchanged, and they stay null if no read has succeeded.
     */
    byte[] chartData;
    
    /**
     * Modulus for series color indexes in both label methods, so a label index of 20 maps to color
     * slot 3 and slots cycle through 0 to 16.
     */
    static final int paletteSize = 17;

    /**
     * Initializes the object.
     */
    public ChartObject()
    {
        chart.aD(false);
    }

    public int getWidth()
    {
        return chart.getWidth();
    }

    public int getHeight()
    {
        return chart.getHeight();
    }

    public void setSize(int x1, int y1)
    {
        chart.setSize(x1, y1);
    }

    public Image createBlankImage(int width, int height)
    {
        // An RGB image filled with white, used by renderImage when there is no chart to draw, so
        // callers still get an image of the requested size.
        Image img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        Graphics2D g = (Graphics2D)img.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        
        return img;
    }

    /**
     * Encrypts chartData into a temporary file and then copies that file into the document
     * directory under the same stream name that loadChart reads; unlike loadChart, a null format
     * is passed on as given rather than replaced by the document's format.
     */
    public void saveChart(com.dranetor.reports.reportdefinition.ReportDocument reportDocument, int uid,
                      byte[] format) throws ReportException {
        StorageStreams.Options rptOptions = new StorageStreams.Options();
        String name = buildStreamName(uid);
        
        // Decoding stays off so the bytes are stored as they were read by readChartStream.
        rptOptions.decode = false;
        rptOptions.cipher.enabled = true;
        rptOptions.cipher.key = reportDocument.getCipherKey();
        rptOptions.cipher.format = format;

        File chartFile = null;
        StorageFile chartFileIOR = null;
        
        try
        {
            chartFile = File.createTempFile("JRCChart", null);
            chartFileIOR = new StorageFile(chartFile, "rw");
            StorageStreams.writeData(chartData, rptOptions, chartFileIOR);
            StorageStreams.writeToDirectory(reportDocument.getDirectory(), name, chartFileIOR);
        }
        catch(IOException e)
        {
            ExceptionLog.logError(e);
            e.printStackTrace();
            // The failure is logged and rethrown wrapped, so the caller sees it as a
            // ReportException after the finally block has cleaned up.
            throw new ReportException(e);
        }
        finally
        {
            try
            {
                if (chartFileIOR != null) chartFileIOR.close();
            }
            catch (IOException e)
            {
                ExceptionLog.logError(e);
                e.printStackTrace();
            }
            finally
            {
                // Runs even when closing fails, so the temporary file is removed on every path
                // once it was created.
                if (chartFile != null) chartFile.delete();
            }
        }
        
    }

    private String buildStreamName(int uid)
    {
        // Builds the name as "CHART " followed by the uid and a trailing 'l', so uid 42 gives
        // "CHART 42l".
        StringBuffer name = new StringBuffer("CHART ");
        name.append(String.valueOf(uid)).append('l');
        
        return name.toString();
    }

    /**
     * Reads the same stream twice: first with decoding off to keep the stored bytes in chartData,
     * then with decoding on to parse the chart; the first read must come first because it also
     * sets chartData for saveChart.
     */
    public void loadChart(ReportDocument reportDocument, int uid, byte[] format) throws ReportException
    {
        DirectoryEntry root = reportDocument.getDirectory();
            
        String streamName = buildStreamName(uid);
        
        StorageStreams.Options rptOpts = new StorageStreams.Options();

        rptOpts.decode = false;
        rptOpts.cipher.enabled = true;
        rptOpts.cipher.key = reportDocument.getCipherKey();
        
        
        if (format == null)
        {
            // A null format falls back to the document's own cipher format.
            format = reportDocument.getCipherFormat();
        }
        rptOpts.cipher.format = format;
        
        readChartStream(streamName, root, rptOpts);
            
        // Only the second open decodes the stream; the options object is shared, so this change
        // must follow the raw read.
        rptOpts.decode = true;

        InputStream rawStream;
        try
        {
            rawStream = StorageStreams.openStream(root, streamName, 0, rptOpts);
        }
        catch(IOException e)
        {
            ExceptionLog.logError(e);
            e.printStackTrace();
            // If the decoded stream cannot be opened, the method returns with enabled still true
            // and the chart left as it was.
            return;
        }
        
        try
        {
            DataInputStream inputStream = new DataInputStream(rawStream);

            z.a(inputStream, chart);
        }
        catch(com.dranetor.threedg.pfj.bg e)
        {
            // Only this parse failure disables the chart; any other exception is logged and leaves
            // enabled true.
            enabled = false;
            ExceptionLog.logError(e);
        }
        catch(Exception e)
        {
            ExceptionLog.logError(e);
            e.printStackTrace();
        }
        finally
        {
            try
            {
                rawStream.close();
            }
            catch (IOException e)
            {
                ExceptionLog.logError(e);
            }
        }
        
    }

    /**
     * Reads the raw chart stream into chartData so that saveChart can write
     * it back later.
     * 
     * @param streamName
     * @param root
     * @param rptOpts
     */
    private void readChartStream(String streamName, DirectoryEntry root, StorageStreams.Options rptOpts)
    {
        InputStream rawStream = null;
        try
        {
            // The options still have decoding off here, so chartData receives the bytes exactly as
            // stored.
            rawStream = StorageStreams.openStream(root, streamName, 0, rptOpts);
            // read until the stream ends, whatever available() reports
            chartData = rawStream.readAllBytes();
        }
        catch (IOException e)
        {
            ExceptionLog.logError(e);
            e.printStackTrace();
        }        
        finally
        {
            if (rawStream != null)
            {
                try
                {
                    rawStream.close();
                }
                catch (IOException e)
                {
                    ExceptionLog.logError(e);
                }
            }
        }
    }

    
    /**
     * Does nothing when the chart is disabled or when the data set or section is null. Without
     * section bounds the whole data set is used, so a range end of 5 and a step count of 3 give x
     * from 0 to 4 and y from 0 to 2; with bounds, x and y are the start indexes and width and
     * height are used directly as the inclusive end indexes.
     */
    public void populateChartData(IntervalProvider dataSet, ColorSource series, SectionHolder section)
    {
        if (!enabled) return;
        if (dataSet == null) return;
        if (section == null) return;

        int xStart;
        int yStart;
        int xEnd;
        int yEnd;
        
        Rectangle dataRange = section.getBounds();        
        if (dataRange == null)
        {
            xStart = 0;
            yStart = 0;
            xEnd = dataSet.getRangeEnd() - 1;
            yEnd = dataSet.getStepCount() - 1;
        }   
        else
        {
            xStart = dataRange.x;
            yStart = dataRange.y;
            xEnd = dataRange.width;
            yEnd = dataRange.height;
        }
                
        boolean chartTransposed = chart.lz();

        // if any of these conditions holds the series format is used,
        // otherwise the grid format
        boolean TwoValuedSeries = (chart.li() ||
                                        (chart.lI() && !chartTransposed) ||
                                        (chart.jq() && !chartTransposed));
        
        // The chosen layout decides how the chart's value grid is sized; labels and colors are set
        // afterwards the same way for both layouts.
        if (TwoValuedSeries)
        {   
            fillSeriesValues(dataSet, xStart, yStart, xEnd, yEnd);            
        }
        else
        {
            fillGridValues(dataSet, chartTransposed, xStart, yStart, xEnd, yEnd);
        }

        // Category labels follow the x range and value labels follow the y range, each written to
        // zero-based positions.
        setCategoryLabels(dataSet, series, section, xStart, xEnd);
        setValueLabels(dataSet, series, section, yStart, yEnd);
        
    }

    /**
     * Fills the chart with a grid of values taken from the data set.
     */
    private void fillGridValues(IntervalProvider dataSet, boolean chartTransposed, int xStart, int yStart, int xEnd,
            int yEnd) {
        NumericValue dataPoint = null;
        // Both ends are inclusive, so xStart 1 and xEnd 3 give 3 columns; the grid is sized with
        // the y count first.
        int xValues = xEnd - xStart + 1;
        int yValues = yEnd - yStart + 1;
        chart.ab(yValues, xValues);
        for(int x = xStart; x <= xEnd; x++)
        {
            for(int y = yStart; y <= yEnd; y++)
            {
                dataPoint = (NumericValue)dataSet.createRangeValue(x, y, 0);
                if (dataPoint == null)
                {
                    // Missing data points are stored through the four-argument call with null and
                    // false instead of a number.
                    chart.a(y - yStart, x - xStart, null, false);
                }
                else
                {
                    chart.a(y - yStart, x - xStart, dataPoint.getDouble());
                }
            }
        }
        // Passes the whole filled area, from (0, 0) to the last row and column, after every cell
        // is set.
        chart.a(0, 0, yValues - 1, xValues - 1);
    }

    /**
     * Fills the chart with a single column of values, one group of
     * chart series per row of the data set.
     */
    private void fillSeriesValues(IntervalProvider dataSet, int xStart, int yStart, int xEnd, int yEnd) {
        // for alternative series
        int nSeries = chart.lA();
        // Only the first nSeries columns starting at xStart are read; any further columns in the
        // range are ignored.
        NumericValue dataPoint = null;
        int xValues = xEnd - xStart + 1;
        int yValues = yEnd - yStart + 1;
        
        // check to make sure we have enough data
        if (xValues < nSeries)
        {
            // Fewer columns than the chart's series count cannot fill each group, so the call
            // fails before the chart is resized.
            throw new UnsupportedOperationException("Not enough data supplied for given chart type");
        }
        
        // A single column holding nSeries values for each data-set row.
        chart.ab(yValues * nSeries, 1);
        int index = 0;
        for(int x = 0; x < nSeries; x++)
        {
            for(int y = yStart; y <= yEnd; y++)
            {
                dataPoint = (NumericValue)dataSet.createRangeValue(x + xStart, y, 0);
                // Interleaves series within each row: with nSeries 2 and yStart 0, row 0 fills
                // indexes 0 and 1, and row 1 fills 2 and 3.
                index = x + (y - yStart)*nSeries;
                if (dataPoint == null)
                {
                    chart.a(index, 0, null, false);
                }
                else
                {
                    chart.a(index, 0, dataPoint.getDouble());
                }
            }
        }
        // Passes the whole filled column, from index 0 to nSeries times yValues minus one.
        chart.a(0, 0, nSeries * yValues - 1, 0);
    }
    
    
    /**
     * Copies the title, footnote, axis labels and section name from the section's format into the
     * chart; a null section or format throws NullPointerException.
     */
    public void applyFormatting(SectionHolder section)
    {
        ChartFormat format = section.getFormat();

        chart.for_(format.getTitleText());
        chart.null_(format.getFootnote());
        chart.k(format.getAxisLabelX());
        chart.int_(format.getAxisLabelY());
        chart.a(format.getAxisLabelX());
        chart.b(format.getAxisLabelZ());
        chart.void_(section.getName());
    }
    
    public u createChartView(Dimension size)
    {   
        // The view is built at the requested pixel size and is the one that renderImage, drawChart
        // and buildRenderInfo expect.
        return chart.R(size.width, size.height);
    }   
    
    public Image renderImage(u view, Dimension size)
    {
        if (!enabled || view == null)
        {
            // A blank white image keeps the result size consistent when there is nothing to
            // render.
            return createBlankImage(size.width, size.height);
        }
        
        return chart.a(view);   
    }
    
    public void drawChart(Graphics2D g, u view)
    {
        if (!enabled || view == null)
        {
            return;
        }
        
        chart.a(g, view);
    }   
    
    /**
     * Returns the ChartRenderInfo or null if the point (x,y) does not intersect with a valid chart element
     */
    public ChartRenderInfo buildRenderInfo(u chartView,
                                                     Rectangle chartBounds,
                                                     int x,
                                                     int y)
    {
        // The view is not checked for null here, unlike in renderImage and drawChart.
        if (!enabled)
        {
            return null;
        }
        ChartRenderInfo info = new ChartRenderInfo();
        com.dranetor.threedg.pfj.a.c rn = null;
        bv pr = chart.ki();
        // The point is converted through the chart's own object on both axes before the view looks
        // for the element under it.
        rn = chartView.a(pr.for_(x), pr.a(y), pr);
        if (rn != null)
        {
            y objKey = new y(rn.void_());
            int elementType = objKey.g();
            int series = objKey.int_();
            int depth = objKey.d();

            // -3 marks a missing series or depth; such a hit only counts for
            // 3-D and polar elements, and only while one of the two is set
            if (series == -3 || depth == -3)
            {
                // Element type is read before applyTransform changes the key, and the same value
                // decides the row and column swap below.
                int elem = elementType;
                boolean is3D = (elem == 13) || (elem == 14);
                boolean isPolar = (elem == 270) || (elem == 274);
                if (!(is3D || isPolar) || ((series == -3) && (depth == -3)))
                {
                    return null;
                }
            }
            // Mutates the key in place, so the series and depth read afterwards are the
            // transformed values, not the ones checked above.
            applyTransform(objKey, chartBounds);

            info.row = objKey.d();
            info.column = objKey.int_();

            int elem = elementType;
            //Swapping the series and depth for 3-D charts.
            if ((elem == 13) || (elem == 14))
            {
                info.row = objKey.int_();
                info.column = objKey.d();
            }
            return info;
        }
        return null;
    }

    /**
     * Performs needed calculations on the y object to get base values
     * @param objKey
     * @param chartBounds
     */
    private void applyTransform(y objKey, Rectangle chartBounds)
    {
        // flip around the needed axi
        applyAxisFlip(objKey);
        
        // swap axis (chart transposed)
        swapAxes(objKey);
        
        // add the offset of the data range
        offsetByRectangle(objKey, chartBounds);
    }

    /**
     * Flips the axis
     * @param objKey
     */
    private void applyAxisFlip(y objKey)
    {
        // if either dimension is "reversed" the logic is reversed
        boolean seriesOnX = chart.cp();
        // A flipped index is mirrored as count minus index minus one, so with a count of 5 index 1
        // becomes 3 and index 4 becomes 0.
        boolean seriesGoesBack = chart.gB();
        if (seriesOnX)
        {
            objKey.do_((chart.k3() - objKey.int_()) - 1);
        }
        if (seriesGoesBack)
        {
            objKey.a(chart.jT() - objKey.d() - 1);
        }
    }

    /**
     * Swaps the two indexes when the chart is transposed.
     * @param objKey
     */
    private void swapAxes(y objKey)
    {
        // Uses the same flag as populateChartData, so a hit maps back to the data-set orientation
        // used when the values were filled.
        boolean chartTransposed = chart.lz();
        if (chartTransposed)
        {
            int temp = objKey.d();
            objKey.a(objKey.int_());
            objKey.do_(temp);
        }
    }

    /**
     * Make corrections based on the location of the chart object
     * @param objKey
     * @param chartBounds
     */
    private void offsetByRectangle(y objKey, Rectangle chartBounds)
    {
        // Null bounds leave the key as it is, which matches populateChartData filling from index 0
        // when the section has no bounds.
        if (chartBounds != null)
        {
            boolean chartTransposed = chart.lz();
            if (chartTransposed)
            {
                // Depth gets the x offset and series gets the y offset when transposed; otherwise
                // the offsets are applied the other way round.
                objKey.a(objKey.d() + chartBounds.x);
                objKey.do_(objKey.int_() + chartBounds.y);
            }
            else
            {
                objKey.a(objKey.d() + chartBounds.y);
                objKey.do_(objKey.int_() + chartBounds.x);
            }
        }
    }
   
    
    
    /**
     * Each label comes from the lower range of the data set at index i and is cast to StringValue;
     * a null value there throws NullPointerException when its string is read.
     */
    void setCategoryLabels(IntervalProvider dataSet, ColorSource series, SectionHolder section, int start, int end)
    {
        ChartFormat format = section.getFormat();

        int numColors = format.getSeriesColorCount();
        String seriesName = null;
        StringValue label = null;
        String translatedLabel = null;
        Color labelColor = null;

        boolean transposed = chart.lz();

        // set category labels
        for(int i = start; i <= end; i++)
        {
            label = (StringValue)dataSet.createLowerRange(0, i).value;
            translatedLabel = label.getString();
            // The format's text value replaces the raw label when one exists; otherwise the raw
            // string is kept.
            seriesName = format.getTextValue(translatedLabel);
            if (seriesName == null)
            {
                seriesName = translatedLabel;
            }

            // The label setter is chosen by the same flag as the value layout, so category labels
            // follow the data whichever way it is oriented.
            if (!transposed)
            {
                chart.try_(i - start, seriesName);
            }
            else
            {
                chart.case_(i - start, seriesName);
            }

            // only reset the series colors if the labels are on the rows
            if ((numColors > 0) && (isLabelsOnRows()))
            {
                // for alternating set the series colors
                int colorIndex = i % paletteSize;
                Color c = null;
                // A palette slot past the format's color count gives no base color, so only an
                // override from the color source can set one.
                if (colorIndex < numColors)
                {
                    c = format.getSeriesColor(colorIndex);
                }
                
                labelColor = null;
                if (series != null)
                {
                    labelColor = series.getColor(i, false);
                }                
                
                // an override color is present so use it
                if (labelColor != null)
                {
                    c = labelColor;
                }

                // Uses the absolute index i here, while labels above use the zero-based position i
                // minus start.
                int sColor = chart.long_(i);
                chart.if_(sColor, c);
            }
        }
    }
    
    /**
     * Mirrors setCategoryLabels for the y range, using the upper range of the data set, the
     * opposite label setter, and the override color requested with true.
     */
    void setValueLabels(IntervalProvider dataSet, ColorSource series, SectionHolder section, int start, int end)
    {
        ChartFormat format = section.getFormat();

        int numColors = format.getSeriesColorCount();
        String colorName = null;
        StringValue label = null;
        String translatedLabel = null;
        Color labelColor = null;

        boolean chartTransposed = chart.lz();
        
        for(int i = start; i <= end; i++)
        {
            label = (StringValue)dataSet.createUpperRange(0, i).value;
            translatedLabel = label.getString();
            colorName = format.getTextValue(translatedLabel);
            // Falls back to the raw label string when the format has no text value for it.
            if (colorName == null)
            {
                colorName = translatedLabel;
            }
            if (!chartTransposed)
            {
                chart.case_(i - start, colorName);
            }
            else
            {
                chart.try_(i - start, colorName);
            }

            // only reset the series colors if the labels are on the columns
            if ((numColors > 0) && (isLabelsOnColumns()))
            {
                // for alternating set the series colors
                int colorIndex = i % paletteSize;
                // As with category labels, a slot past the format's color count gives a null color
                // unless the color source supplies one.
                Color c = null;
                if (colorIndex < numColors)
                {
                    c = format.getSeriesColor(colorIndex);
                }
                
                labelColor = null;
                if (series != null)
                {
                    labelColor = series.getColor(i, true);
                }
                
                // an override color is present so use it
                if (labelColor != null)
                {
                    c = labelColor;
                }

                int sColor = chart.long_(i);
                chart.if_(sColor, c);
            }
        }
    }

    /**
     * Determine whether series colors apply to labels on rows. 
     * @return true if rule applies to labels on rows, false otherwise
     */
    private boolean isLabelsOnRows()
    {    
        // Returns true for value 1 when not transposed or value 2 when transposed; any other value
        // makes both this and isLabelsOnColumns false, so neither label method resets colors.
        int LabelsOnWhat = chart.jW();
        boolean chartTransposed = chart.lz();
        
        if (((LabelsOnWhat == 2) && chartTransposed) || 
            ((LabelsOnWhat == 1) && !chartTransposed)) 
        {
            return true;
        } 
        else
        {
            return false;
        }
        
    }
    
    /**
     * Determine whether series colors apply to labels on columns. 
     * @return true if rule applies to labels on columns, false otherwise
     */
    private boolean isLabelsOnColumns()
    {
        // The exact opposite pairing of isLabelsOnRows for values 1 and 2, so at most one of the
        // two label methods resets series colors.
        int LabelsOnWhat = chart.jW();
        boolean chartTransposed = chart.lz();
        
        if (((LabelsOnWhat == 2) && !chartTransposed) || 
            ((LabelsOnWhat == 1) && chartTransposed))
        {
            return true;
        }
        else
        {
            return false;
        }
        
    }
    
    
}
