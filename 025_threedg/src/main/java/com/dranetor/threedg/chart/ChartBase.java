/*
 * Holds the state that chart types share and turns canvas settings and table data into the
 * elements used to draw them. init binds a ChartCanvas and builds the ChartRenderer data access;
 * calc then copies canvas parameters into fields, rebuilds the risers, column cursors and
 * per-series styles, runs quantization when it is enabled, and creates or drops the legend.
 * Element lookups, data value and label access, and the axis and log-scale checks all read those
 * copied fields, so their answers follow the last calc. Subclasses supply calcDataScrollers and
 * can replace the base hooks that throw or return fixed defaults.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.f.table.ValueComputer;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;
import com.dranetor.threedg.pfj.shapes.ShapeStyle;

import java.awt.Point;
import java.io.Serializable;

/**
 * 
 * 
 * A ChartBase holds the common state of a chart type. This class includes
 * such functionality as computing data values and the elements used to
 * render them.
 * 
 * 
 */
public abstract class ChartBase implements Serializable
{
    /**
     * Riser border modes read by copyParams: AUTO draws borders only when the grid is small, NONE
     * never, ALL always; any other mode, BORDER_MODE_SPARE included, makes copyParams throw
     * ChartException.
     */
    public static final int BORDER_MODE_AUTO = 0;

    public static final int BORDER_MODE_NONE = 1;

    public static final int BORDER_MODE_ALL = 2;

    public static final int BORDER_MODE_SPARE = 3;

    /**
     * Grid size below which risers get borders in auto border mode
     */
    public static final int SMALL_GRID_LIMIT = 899;

    public static final int MIN_MARGIN = 8;

    public static final int MAX_MARGIN = 12;

    /**
     * The ChartCanvas associated with this chart
     */
    ChartCanvas chart;

    /**
     * Access to the data for this chart
     */
    ChartRenderer dataSource;

    /**
     * The appearance of this chart
     */
    GraphType chartType;

    /**
     * The legend of this chart, or null if none is wanted
     */
    Legend legend;

    /**
     * Reference to the render list in the ChartCanvas
     */
    RenderList displayList;

    /**
     * The number of rows in this chart.
     */
    int rowCount;

    /**
     * The number of columns in this chart.
     */
    int columnCount;

    /**
     * Total number of data items in this chart
     */
    int itemCount;

    /**
     * Number of viewable rows
     */
    int viewableRows;

    /**
     * Taken from the chart type's side mode one in copyParams.
     */
    boolean showLegendValues;

    boolean sideModeTwo;

    /**
     * True if the border around risers/bars should be drawn.
     */
    boolean riserBorder;

    /**
     * true iff itemCount * viewableRows is below SMALL_GRID_LIMIT
     */
    boolean fitsSmallGrid;

    /**
     * True only when the canvas is in plain color mode and the grid is small; getElement and
     * getElementAt then skip the per-series styles and build fill styles instead.
     */
    protected boolean plainMode;

    /**
     * The grouping mode of the chart.
     */
    int groupMode;

    /**
     * the number of colors to use
     */
    int seriesCount;

    /** the default property key */
    PropertyId defaultKey;

    /**
     * True for each row that is hidden or not displayed.
     */
    boolean[] hiddenFlags;

    /**
     * Flag of axis 0
     */
    boolean axisEnabled0;

    /**
     * Flag of axis 1
     */
    boolean axisEnabled1;

    /**
     * Flag of axis 2
     */
    boolean axisEnabled2;

    /**
     * Flag of axis 3
     */
    boolean axisEnabled3;

    /**
     * Flag of axis 4
     */
    boolean axisEnabled4;

    /**
     * Quantization modes
     */
    int quantMode;

    /**
     * Contains positive items for this chart.
     */
    AxisLayout positiveRiser;

    /**
     * Contains negative items for this chart.
     */
    AxisLayout negativeRiser;

    /**
     * Iterator for positive items within this chart.
     */
    ColumnCursor positiveIndex;

    /**
     * Iterator for negative items within this chart.
     */
    ColumnCursor negativeIndex;

    /**
     * Null until the first quantized calc; buildPlotter treats null as the first run and replaces
     * the selector on every quantized calc.
     */
    RegionSelector regionSelector = null;

    /**
     * per-series elements used for rendering
     */
    ShapeStyle[] seriesElements;

    /**
     * Rebuilt by each calc and bound to the canvas axes.
     */
    AxisValueSetter renderState;

    /**
     * Keeps getDataValueInternal from firing its missing-value event more than once between calc
     * runs; calc clears it.
     */
    boolean legendDirty;

    // Returns the element used to draw the given series and group.
    //
    public ShapeRenderer getElement(int series, int group)
    {
        // Any exception here, such as a series beyond hiddenFlags, is swallowed and the fill-style
        // fallback below is used instead.
        try
        {
            if (!plainMode && (groupMode == 1)
                    && !hiddenFlags[series])
            {
                // Styles are cached per color, so series wrap round: with 8 colors series 10 uses
                // style 2.
                ShapeStyle style = seriesElements[series % seriesCount];
                if (style != null)
                    return style;
            }
        }
        catch (Exception __ignorable)
        {}
        // Fallback when plain mode is on, grouping is not 1, the series is hidden or has no cached
        // style.
        return createElementFor(createSeriesIndex(series, group));
    }

    public ShapeRenderer getElementAt(int index)
    {
        try
        {
            // Same test as getElement, but a new ShapeStyle is built on each call instead of
            // taking the cached one.
            if (!plainMode && (groupMode == 1)
                    && !hiddenFlags[index])
            {
                PropertyId propertyId = new PropertyId(
                        -3, index % seriesCount);
                ShapeStyle style = new ShapeStyle(chart, propertyId,
                        riserBorder);
                if (style != null)
                    return style;
            }
        }
        catch (Exception e)
        {
            System.out.println("exception in chartbase"); //$NON-NLS-1$
        }
        // Uses group 0, so under color-by-group every index gets the first group's color.
        return createElementFor(createSeriesIndex(index, 0));
    }

    public ShapeRenderer createElementFor(PropertyId propertyId)
    {
        FillStyle fill = new FillStyle(chart, propertyId);
        return fill;
    }

    /**
     * Picks the color slot for a series and group; updateColorMode runs first so isColorByGroup
     * reflects the canvas's current setting.
     */
    public PropertyId createSeriesIndex(int seriesIndex, int groupIndex)
    {
        chart.updateColorMode();
        int series = chart.isColorByGroup() ? groupIndex : seriesIndex;
        // Wraps into the color range: with 6 colors, index 14 gives slot 2.
        series %= seriesCount;
        return new PropertyId(-3, series);
    }

    /**
     * Order matters: copyParams builds the risers and cursors that buildPlotter and the legend
     * read, and the render state and dirty flag are reset last for the next drawing pass.
     */
    public void calc()
    {
        copyParams();
        buildPlotter();
        if (chart.isLegendVisible() && wantLegend())
            createLegend();
        else
            legend = null;
        renderState = new AxisValueSetter();
        renderState.setAxis(chart);
        legendDirty = false;
    }

    /**
     * Runs only with quantization on and a chart type that supports it; the selector is applied to
     * the positive riser.
     */
    private void buildPlotter()
    {
        GraphType graphType = chart.getGraphType();
        if ((quantMode != 0) && graphType.isQuantizable())
        {
            boolean firstTime = false;
            // Remembered before the selector is replaced so apply can tell the first run from
            // later ones.
            if (regionSelector == null)
                firstTime = true;
            AxisLayout riser = getPositiveRiser();
            regionSelector = new RegionSelector(this, chart, dataSource,
                    chart.dataSource);
            regionSelector.apply(riser, firstTime);
        }
    }
    
    public void calcLegend() {
        if (legend != null) {
            legend.layout();
        }
    }

    /**
     * Snapshots canvas and data settings into fields; the risers, cursors, hidden flags and series
     * styles are all rebuilt here, so earlier references go stale.
     */
    protected void copyParams()
    {
        displayList = chart.getRenderList();
        itemCount = dataSource.getItemCount();
        viewableRows = dataSource.getViewableRows();
        // Small-grid test: 29 items by 30 rows gives 870, below 899, so the grid is small; 30 by
        // 30 gives 900 and is not.
        fitsSmallGrid = (itemCount * viewableRows) < SMALL_GRID_LIMIT;
        rowCount = dataSource.getDataCols();
        columnCount = dataSource.getDataRows();
        showLegendValues = chartType.isSideModeOne();
        sideModeTwo = chartType.isSideModeTwo();
        groupMode = chart.getGroupMode();
        plainMode = chart.isPlainColorMode() && fitsSmallGrid;
        axisEnabled0=chart.getAxisFlag(2004);
        axisEnabled1=chart.getAxisFlag(2005);
        axisEnabled2=chart.getAxisFlag(2012);
        axisEnabled3=chart.getAxisFlag(2013);
        axisEnabled4=chart.getAxisFlag(2014);
        quantMode=chart.getQuantizationMode();
        switch (chart.getRiserBorderMode())
        {
        case BORDER_MODE_AUTO:
            riserBorder = fitsSmallGrid;
            break;
        case BORDER_MODE_NONE:
            riserBorder = false;
            break;
        case BORDER_MODE_ALL:
            riserBorder = true;
            break;
        default:
            throw new ChartException("RiserBorderMode", 0, 2, //$NON-NLS-1$
                    chart.getRiserBorderMode());
        }
        defaultKey = chart.getDefaultPropertyId();
        chart.applyPropertyMode(defaultKey, 2);
        // One flag per row, true when the row's display state is not 1 or the row is suppressed;
        // getElement indexes it by series.
        int numRows = rowCount;
        
        hiddenFlags=new boolean[numRows];
        for (int i = 0; i < numRows; ++i) {
            PropertyId propertyId = chart.getSeriesPropertyId(i);
            hiddenFlags[i] = chart.getDisplayState(propertyId)!= 1 ||chart.isSuppressed(propertyId) ;
        }

        positiveRiser = new AxisLayout(chart, dataSource, true);
        negativeRiser = new AxisLayout(chart, dataSource, false);
        positiveIndex = new ColumnCursor(chart, dataSource, true);
        negativeIndex = new ColumnCursor(chart, dataSource, false);
        // One cached ShapeStyle per color, all built with the border choice made above.
        seriesCount = chart.getSeriesColorCount();
        seriesElements = new ShapeStyle[seriesCount];
        for (int i = 0; i < seriesCount; i++)
        {
            PropertyId propertyId = new PropertyId(
                    -3, i);
            seriesElements[i] = new ShapeStyle(chart, propertyId,
                    riserBorder);
        }
    }

    public void createLegend()
    {
        legend = new Legend(chart, dataSource, this, false);
    }

    /**
     * Returns a range between the value computer's interpolated and extrapolated values, marked
     * uninitialized; returns null when the canvas has no value computer or either call throws.
     */
    public DataRange getPoint(int j, int k, boolean includeData) 
    {
        ValueComputer vc = chart.getValueComputer();
        DataRange range = null;
        try 
        {
            if (vc != null)
            {
                double lower = vc.interpolate(j, k);
                double upper = vc.extrapolate(j, k);
                
                range = new DataRange(includeData, lower,upper);
                range.setInitialized(false);
            }
        }
        catch (Exception ex){
            range = null;
        }
        return range;
    }

    /**
     * Property ids whose series is -3 bypass the series lookup and get a plain fill for that id.
     */
    protected ShapeRenderer getElementForIndex(PropertyId propertyId)
    {
        int series = propertyId.getSeries();
        int group = propertyId.getGroup();
        ShapeRenderer dg;
        if (series != -3)
            dg = getElement(series, group);
        else
            dg = new FillStyle(chart, propertyId);
        return dg;
    }

    /**
     * The fraction is clamped to 0..1 before sampling the default key's gradient, and that color
     * becomes the element's line color.
     */
    public ShapeRenderer getElementAtFraction(PropertyId propertyId, final double fraction) {
        Preconditions.check(fraction >= 0.0 && fraction <= 1.0);
        double frac = fraction;
        if (frac < 0.0)
            frac = 0.0;
        else if (frac > 1.0)
            frac = 1.0;
        FillStyle fill = new FillStyle(chart, defaultKey);
        ShapeRenderer element = getElementForIndex(propertyId);
        element.setLineColor(fill.getGradientColor(frac));
        return element;
    }

    public DataValue getDataValueAt(int j, int k)
    {
        return getDataValueInternal(j, k, DataItem.DATA, false);
    }

    public DataValue getDataValue(int j, int k, DataItem item)
    {
        return getDataValueInternal(j, k, item, false);
    }

    /**
     * A NaN value becomes 0 marked invalid; for pie-family or side-mode-three charts the first
     * such value after calc also fires event 3991 on the canvas dispatcher.
     */
    public DataValue getDataValueInternal(int j, int k,  DataItem item, boolean GSFormat)
    {
        double value = dataSource.valueAt(j, k, item,GSFormat);
        DataValue dv;
        boolean valid = true;

        if (!Double.isNaN(value))
        {
            if (quantMode != 0 && dataSource.valueRange.contains(j, k))
                valid = true;
        }
        else
        {   
            value = 0;
            valid = false;
            if ((chartType.isPieFamily() || chartType.isSideModeThree())
                    && !legendDirty)
            {
                chart.getEventDispatcher().fireEvent(chart, 3991, null);
                legendDirty = true;
            }
        }
        dv = new DataValue(value, valid);
        return dv;
    }

    // Compute a user-readable label for the indicated data value
    //
    public String getLabel(int j, int k,  DataItem item,boolean GSFormat) 
    {
        String usLabel = null;
        usLabel = dataSource.labelAt(j, k, item);
        if (usLabel == null)
            usLabel = ""; //$NON-NLS-1$
        return usLabel;
    }

    public String getLabelAt(int j, int k,  DataItem item)
    {
        return getLabel(j, k, item, false);
    }

    /**
     * Writes go straight to the data source; the overloads without a scope flag pass false.
     */
    public void setDataValue(int j, int k,  DataItem dataItem, double value, boolean docGroup)
    {
        dataSource.setValue(j, k, dataItem, value ,docGroup);
    }
    public void setDataValue(int j, int k,  DataItem dataItem, double value) 
    {
        setDataValue(j, k, dataItem, value, false);
    }

    public void setLabel(int j, int k,  DataItem labelItem, String newValue,
            boolean docScope)
    {
        dataSource.setLabel(j, k, labelItem, newValue, docScope);
    }

    public void setLabel(int j, int k, DataItem labelItem, String newValue)
    {
        setLabel(j, k, labelItem, newValue, false);
    }

    // Compute the (x, y) coordinates of the indicated data value
    //
    public DoublePoint getDataValuesXY(int j, int k) throws ChartException
    {
        DataValue dv = getDataValueAt(j, k);
        if (!dv.ok)
            throw new ChartException();
        return new DoublePoint(k, dv.value);
    }

    /**
     * This base version always throws, naming the chart type.
     */
    protected Point getPositionXY(int whichAxis, final double x, final double y)
            throws ChartException
    {
        throw new ChartException(
                "getVCPositionsXY not implemented for chart type " //$NON-NLS-1$
                        + chartType.getName());
    }

    // Return the render list
    //
    public RenderList getRenderList()
    {
        return displayList;
    }

    /**
     * Both split-value hooks return NaN in this base version.
     */
    public double getAutoLowerSplitValue(PropertyId propertyId)
    {
        return Double.NaN;
    }

    public double getAutoHigherSplitValue(PropertyId propertyId)
    {
        return Double.NaN;
    }

    // Report a quantized value in the context of spectral coloring.
    public double getQuantizedValue(int j, int k) 
    {
        return getQuantizedDataValue(j, k, DataItem.DATA);
    }

    /**
     * This base version always throws, naming the chart type; getQuantizedValue goes through it.
     */
    public double getQuantizedDataValue(int j, int k,  DataItem di)
    {
        throw new ChartException("Data quantization by the spectral legend " //$NON-NLS-1$
                + "not supported by chart type " + chartType.getName()); //$NON-NLS-1$
    }

    /**
     * Obtain an iterator over positive values
     */
    public ColumnCursor getPositiveIndex()
    {
        // The cursor instance is shared and reset on each call, so a second caller restarts the
        // iteration of the first; it exists only after copyParams.
        ColumnCursor cc = positiveIndex;
        Preconditions.check(cc != null);
        cc.reset();
        return cc;
    }

    /**
     * Obtain an iterator over positive or negative values
     */
    public ColumnCursor getIndex(boolean bPositive)
    {
        ColumnCursor cc = (bPositive ? positiveIndex
                : negativeIndex);
        Preconditions.check(cc != null);
        cc.reset();
        return cc;
    }

    /**
     * Obtain the positive values
     */
    public AxisLayout getPositiveRiser()
    {
        // The riser is shared and reset before return; it exists only after copyParams.
        AxisLayout asd = positiveRiser;
        Preconditions.check(asd != null);
        asd.reset();
        return asd;
    }

    /**
     * Obtain the positive or negative risers
     */
    public AxisLayout getRiser(boolean bPositive)
    {
        AxisLayout asd = (bPositive ? positiveRiser
                : negativeRiser);
        Preconditions.check(asd != null);
        asd.reset();
        return asd;
    }

    /**
     * Must run before calc. initDataAccess needs the chartType set just above, and calc reads
     * dataSource. The legend is dropped until calc rebuilds it.
     */
    public void init(ChartCanvas chart)
    {
        this.chart = chart;
        chart.setChart(this);
        chartType = this.chart.getGraphType();
        initDataAccess();
        legend = null;
    }

    /**
     * A position is bad only when the axis reports it out of range and isHidden says false for
     * that axis.
     */
    public boolean isBadValueAt(NumericAxis axis, double position) 
    {
        boolean res = axis.isOutOfRange(position);
        return res && !this.isHidden(axis);
    }
    
    /**
     * For axis indexes 0 to 4 returns the flag read in copyParams with getAxisFlag; other indexes,
     * and all radial and bubble charts, give false.
     */
    public boolean isHidden(NumericAxis axis) 
    {
        boolean isHidden = false;
        if(!chartType.isRadial() && !chartType.isBubble())
        {
            switch(axis.getAxisIndex())
            {
                case 0:
                    isHidden= axisEnabled0;
                    break;
                case 1:
                    isHidden= axisEnabled1;
                    break;
                case 2:
                    isHidden= axisEnabled2;
                    break;
                case 3:
                    isHidden = axisEnabled3;
                    break;
                case 4:
                    isHidden = axisEnabled4;
                    break;
                default:
                    isHidden = false;
            }
        }
        return isHidden;
    }
    
    /**
     * A non-positive position counts as bad only when the axis is clipped.
     */
    public boolean isBadLogValue(NumericAxis axis, double position) 
    {
        boolean res = position <= 0.0;
        boolean isClipped = axis.isClipped();
        return res && isClipped;
    }

    /**
     * Maps axis numbers 0 to 4 to Y1 to Y5 and 7 to X; 8 is never log scale, and any other number
     * fires message 3972 and is treated as log, so axis 5 with position -1 is bad.
     */
    public boolean isBadValueInLogscale(int whichAxis, double position)
    {
        boolean res = position <= 0.0;
        boolean isLog;
        switch (whichAxis)
        {
        case 0:
            isLog = chart.isLogScale(AxisType.Y1_AXIS.getAxisId());
            break;
        case 1:
            isLog = chart.isLogScale(AxisType.Y2_AXIS.getAxisId());
            break;
        case 2:
            isLog = chart.isLogScale(AxisType.Y3_AXIS.getAxisId());
            break;
        case 3:
            isLog = chart.isLogScale(AxisType.Y4_AXIS.getAxisId());
            break;
        case 4:
            isLog = chart.isLogScale(AxisType.Y5_AXIS.getAxisId());
            break;
        case 7:
            isLog = chart.isLogScale(AxisType.X_AXIS.getAxisId());
            break;
        case 8:
            isLog = false;
            break;
        default:
            chart
                    .getMessageDispatcher()
                    .fireEvent(
                            this,
                            3972,
                            "isBadValueInLogscale: axis = " + whichAxis + ". bIsLog = true.", null); //$NON-NLS-1$ //$NON-NLS-2$
            isLog = true;
            break;
        }
        return res && isLog;
    }

    public boolean isGroupScrollerPresent()
    {
        return false;
    }

    public boolean hasScroller()
    {
        return false;
    }

    public boolean isEmpty()
    {
        return false;
    }

    public void onDraw()
    {
    }

    /**
     * Used to delete references to local variables.
     */
    public void releaseReferences()
    {
        dataSource.release();
        if (legend != null)
        {
            legend.dispose();
        }
        for (int i = 0; i < seriesCount; i++)
        {
            seriesElements[i].reset();
        }
        chart = null;
    }

    /**
     * Also refreshes itemCount and viewableRows, which copyParams reads again on the next calc.
     */
    public void initDataAccess()
    {
        // Reads chartType, so this runs after init sets it.
        dataSource = new ChartRenderer(chart, chart.dataSource,
                chart.dataOptions, chartType.getCategory());
        itemCount = dataSource.getItemCount();
        viewableRows = dataSource.getViewableRows();
    }

    public void setOptions(Assignable source)
    {
    }

    public boolean wantLegend()
    {
        return true;
    }

    /**
     * Returns null unless quantization is on and cell (j, k) is inside the data source's value
     * range; then a filled style keyed to row j's series property id.
     */
    protected ShapeRenderer getFallbackElement(int j, int k)
    {
        ShapeRenderer result = null;
        if ((quantMode != 0)
                && dataSource.valueRange.contains(j, k))
        {
            PropertyId propertyId = chart.getSeriesPropertyId(j);
            result = new ShapeStyle(chart, propertyId, riserBorder);
            result.setFilled(true);
        }
        return result;
    }

    public abstract void calcDataScrollers();

}
