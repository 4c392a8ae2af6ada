package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The component a chart is built on: it keeps the drawing settings of the chart's elements, each
 * under the PropertyId of its element, and the render list the chart's shapes are added to.
 * Elements with no colour of their own draw with a black line and a white fill.
 */
public class ChartCanvas extends Component
{
    private final Map fillColors = new HashMap();
    private final Map lineColors = new HashMap();
    private final Map fillHidden = new HashMap();
    private final Map lineHidden = new HashMap();
    private final Map objectBounds = new HashMap();
    private final RenderList renderList;
    private boolean batchUpdate;
    private double singleValue = Double.NaN;
    private BidiTextHelper bidiTextHelper;

    /**
     * The chart's strings (element descriptions, data tip captions) in the canvas's language, or in
     * English where the language has none.
     */
    public ResourceBundle resources;
    private final Map values = new HashMap();
    private int lastRow = -1;
    private int lastColumn = -1;
    private final Map seriesNames = new HashMap();
    private final Map categoryNames = new HashMap();
    private int chartType;
    private final Map lineWidths = new HashMap();
    private final Map rotated = new HashMap();
    private final Map textWrap = new HashMap();
    private boolean legendVisible;
    private CoordinateMapper coordinateMapper;
    private boolean transposed;
    private boolean inverted;
    private boolean reversedX;
    private boolean reversedY;
    private boolean grouped;
    private ZoomState groupInfo;
    private int viewableSeriesStart;
    private int viewableSeriesCount;
    private int viewableGroupStart;
    private int viewableGroupCount;
    private final Set skippedPoints = new HashSet();
    private int riserWidth = ((Integer) ChartProperty.riserWidth.getValue()).intValue();
    private int riserGap;
    private final Map seriesFlags = new HashMap();
    private int defaultSeriesFlag;

    public ChartCanvas()
    {
        this.renderList = new RenderList(this);
        // The canvas has a locale of its own, so labels format alike inside or outside a window.
        setLocale(Locale.getDefault());
        try
        {
            this.resources = ResourceBundle.getBundle(RESOURCES, getLocale());
        }
        catch (MissingResourceException e)
        {
            this.resources = ResourceBundle.getBundle(RESOURCES, Locale.ENGLISH);
        }
    }

    private static final String RESOURCES = "com.dranetor.threedg.chart.TDGResources";

    public void setBounds(PropertyId id, Rectangle bounds)
    {
        this.objectBounds.put(new PropertyId(id), new Rectangle(bounds));
    }

    /**
     * A copy of the bounds laid out for the element; an element not laid out has empty bounds.
     */
    public Rectangle getBounds(PropertyId id)
    {
        Rectangle bounds = (Rectangle) this.objectBounds.get(id);
        return bounds == null ? new Rectangle() : new Rectangle(bounds);
    }

    /**
     * The helper is made on first use; with no BIDI support found it leaves labels as they are.
     */
    public BidiTextHelper getBidiTextHelper()
    {
        if (this.bidiTextHelper == null)
            this.bidiTextHelper = new BidiTextHelper(null);
        return this.bidiTextHelper;
    }

    public int getTextDirection()
    {
        return getBidiTextHelper().getDirection(this);
    }

    /**
     * The document base of the applet the canvas is shown in; null when no applet holds it.
     */
    public URL getDocumentBase()
    {
        for (Container parent = getParent(); parent != null; parent = parent.getParent())
            if (parent instanceof Applet)
                return ((Applet) parent).getDocumentBase();
        return null;
    }

    public RenderList getRenderList()
    {
        return this.renderList;
    }

    /**
     * While a batch update runs the settings are being changed, and the canvas is not ready.
     */
    public void setBatchUpdate(boolean batchUpdate)
    {
        this.batchUpdate = batchUpdate;
    }

    public boolean isReady()
    {
        return !this.batchUpdate;
    }

    public void setColor(PropertyId id, Color color)
    {
        this.fillColors.put(new PropertyId(id), color);
    }

    public void setBorderColor(PropertyId id, Color color)
    {
        this.lineColors.put(new PropertyId(id), color);
    }

    public void setTransparent(PropertyId id, boolean transparent)
    {
        this.fillHidden.put(new PropertyId(id), Boolean.valueOf(transparent));
    }

    public void setBorderHidden(PropertyId id, boolean hidden)
    {
        this.lineHidden.put(new PropertyId(id), Boolean.valueOf(hidden));
    }

    public Color getFillColor(PropertyId id)
    {
        Color color = (Color) this.fillColors.get(id);
        return color == null ? Color.white : color;
    }

    public Color getLineColor(PropertyId id)
    {
        Color color = (Color) this.lineColors.get(id);
        return color == null ? Color.black : color;
    }

    public boolean isFillHidden(PropertyId id)
    {
        return Boolean.TRUE.equals(this.fillHidden.get(id));
    }

    public boolean isLineHidden(PropertyId id)
    {
        return Boolean.TRUE.equals(this.lineHidden.get(id));
    }

    /**
     * True when any setting or bounds is kept under the given id.
     */
    public boolean hasProperty(PropertyId id)
    {
        return this.fillColors.containsKey(id) || this.lineColors.containsKey(id)
            || this.fillHidden.containsKey(id) || this.lineHidden.containsKey(id)
            || this.objectBounds.containsKey(id);
    }

    /**
     * Sets the value of one data point: rows are series, columns are categories.
     */
    public void setValue(int row, int column, double value)
    {
        this.values.put(new Point(row, column), Double.valueOf(value));
        this.lastRow = Math.max(this.lastRow, row);
        this.lastColumn = Math.max(this.lastColumn, column);
    }

    /**
     * The single value AxisValueSetter hands on to the chart; NaN until set.
     */
    public void setValue(double value)
    {
        this.singleValue = value;
    }

    /**
     * The value of one data point; NaN where none was set.
     */
    public double getValue(int row, int column)
    {
        Double value = (Double) this.values.get(new Point(row, column));
        return value == null ? Double.NaN : value.doubleValue();
    }

    public void setSeriesName(int row, String name)
    {
        this.seriesNames.put(Integer.valueOf(row), name);
    }

    public void setCategoryName(int column, String name)
    {
        this.categoryNames.put(Integer.valueOf(column), name);
    }

    /**
     * The number of series: every row up to the last one holding a value or a name.
     */
    public int getRowCount()
    {
        return Math.max(this.lastRow, lastIndex(this.seriesNames)) + 1;
    }

    /**
     * The number of categories: every column up to the last one holding a value or a name.
     */
    public int getColumnCount()
    {
        return Math.max(this.lastColumn, lastIndex(this.categoryNames)) + 1;
    }

    private static int lastIndex(Map names)
    {
        int last = -1;
        for (Iterator keys = names.keySet().iterator(); keys.hasNext();)
            last = Math.max(last, ((Integer) keys.next()).intValue());
        return last;
    }

    /**
     * The name of the series in the given row; an empty string where none was set.
     */
    public String getRowLabel(int row)
    {
        String name = (String) this.seriesNames.get(Integer.valueOf(row));
        return name == null ? "" : name;
    }

    /**
     * The name of the category in the given column; an empty string where none was set.
     */
    public String getColumnLabel(int column)
    {
        String name = (String) this.categoryNames.get(Integer.valueOf(column));
        return name == null ? "" : name;
    }

    /**
     * The structural id with settings of its own for the given series and group, or null when
     * none of the settings names one.
     */
    public PropertyId getPropertyId(int series, int group)
    {
        Map[] settings = { this.fillColors, this.lineColors, this.fillHidden, this.lineHidden };
        for (int i = 0; i < settings.length; i++)
        {
            for (Iterator keys = settings[i].keySet().iterator(); keys.hasNext();)
            {
                PropertyId id = (PropertyId) keys.next();
                if (id.isStructuralKind() && id.getSeries2() == series && id.getGroup2() == group)
                    return new PropertyId(id);
            }
        }
        return null;
    }

    /**
     * Sets the chart type by its GraphType id.
     */
    public void setChartType(int chartType)
    {
        this.chartType = chartType;
    }

    public int getChartType()
    {
        return this.chartType;
    }

    /**
     * The type information of the current chart type; null for an id no type has.
     */
    public GraphType getGraphType()
    {
        return GraphType.fromId(this.chartType);
    }

    /**
     * The mapper between the canvas's pixels and the chart's virtual coordinates; it is made anew
     * when the canvas has changed size since the last call.
     */
    public CoordinateMapper getCoordinateMapper()
    {
        Rectangle pixels = new Rectangle(0, 0, getWidth(), getHeight());
        if (this.coordinateMapper == null || !this.coordinateMapper.getBounds().equals(pixels))
            this.coordinateMapper = new CoordinateMapper(pixels.width, pixels.height);
        return this.coordinateMapper;
    }

    public void setLineWidth(PropertyId id, int width)
    {
        this.lineWidths.put(new PropertyId(id), Integer.valueOf(width));
    }

    /**
     * The line width of the element; 1 where none was set.
     */
    public int getLineWidth(PropertyId id)
    {
        Integer width = (Integer) this.lineWidths.get(id);
        return width == null ? 1 : width.intValue();
    }

    public void setRotated(PropertyId id, boolean rotated)
    {
        this.rotated.put(new PropertyId(id), Boolean.valueOf(rotated));
    }

    public boolean isRotated(PropertyId id)
    {
        return Boolean.TRUE.equals(this.rotated.get(id));
    }

    public void setTextWrap(PropertyId id, boolean wrap)
    {
        this.textWrap.put(new PropertyId(id), Boolean.valueOf(wrap));
    }

    public boolean getTextWrap(PropertyId id)
    {
        return Boolean.TRUE.equals(this.textWrap.get(id));
    }

    public void setLegendVisible(boolean legendVisible)
    {
        this.legendVisible = legendVisible;
    }

    public boolean isLegendVisible()
    {
        return this.legendVisible;
    }

    /**
     * Whether the axes are swapped, so that the chart runs across instead of up.
     */
    public void setTransposed(boolean transposed)
    {
        this.transposed = transposed;
    }

    public boolean isTransposed()
    {
        return this.transposed;
    }

    /**
     * Whether the data is read with groups, not series, as the primary index.
     */
    public void setInverted(boolean inverted)
    {
        this.inverted = inverted;
    }

    public boolean isInverted()
    {
        return this.inverted;
    }

    public void setReversedX(boolean reversedX)
    {
        this.reversedX = reversedX;
    }

    public boolean isReversedX()
    {
        return this.reversedX;
    }

    public void setReversedY(boolean reversedY)
    {
        this.reversedY = reversedY;
    }

    public boolean isReversedY()
    {
        return this.reversedY;
    }

    /**
     * Whether series are grouped; the group's state is then read from getGroupInfo.
     */
    public void setGrouped(boolean grouped)
    {
        this.grouped = grouped;
    }

    public boolean isGrouped()
    {
        return this.grouped;
    }

    public void setGroupInfo(ZoomState groupInfo)
    {
        this.groupInfo = groupInfo;
    }

    public ZoomState getGroupInfo()
    {
        return this.groupInfo;
    }

    /**
     * Sets the window of series shown at once: count 0 shows all series.
     */
    public void setViewableSeries(int start, int count)
    {
        this.viewableSeriesStart = start;
        this.viewableSeriesCount = count;
    }

    public int getViewableSeriesStart()
    {
        return this.viewableSeriesStart;
    }

    /**
     * The number of series shown at once, at most seriesCount; 0 when no window is set.
     */
    public int getViewableSeriesCount(int seriesCount)
    {
        return Math.min(this.viewableSeriesCount, seriesCount);
    }

    /**
     * Sets the window of groups shown at once: count 0 shows all groups.
     */
    public void setViewableGroups(int start, int count)
    {
        this.viewableGroupStart = start;
        this.viewableGroupCount = count;
    }

    public int getViewableGroupStart()
    {
        return this.viewableGroupStart;
    }

    /**
     * The number of groups shown at once, at most groupCount; 0 when no window is set.
     */
    public int getViewableGroupCount(int groupCount)
    {
        return Math.min(this.viewableGroupCount, groupCount);
    }

    /**
     * Marks a data point (a row of the data range) to be left out of the axis layout.
     */
    public void setPointSkipped(int point, boolean skipped)
    {
        if (skipped)
            this.skippedPoints.add(Integer.valueOf(point));
        else
            this.skippedPoints.remove(Integer.valueOf(point));
    }

    public boolean isPointSkipped(int point)
    {
        return this.skippedPoints.contains(Integer.valueOf(point));
    }

    /**
     * The width of a riser as a percentage of its slot.
     */
    public void setRiserWidth(int riserWidth)
    {
        this.riserWidth = riserWidth;
    }

    public int getRiserWidth()
    {
        return this.riserWidth;
    }

    /**
     * The gap between the risers of one slot as a percentage of the space they leave.
     */
    public void setRiserGap(int riserGap)
    {
        this.riserGap = riserGap;
    }

    public int getRiserGap()
    {
        return this.riserGap;
    }

    public void setSeriesFlag(int series, int flag)
    {
        this.seriesFlags.put(Integer.valueOf(series), Integer.valueOf(flag));
    }

    public void setDefaultSeriesFlag(int defaultSeriesFlag)
    {
        this.defaultSeriesFlag = defaultSeriesFlag;
    }

    public int getDefaultSeriesFlag()
    {
        return this.defaultSeriesFlag;
    }

    /**
     * One flag per series, getRowCount() entries; a series with no flag of its own has the default
     * flag.
     */
    public int[] getSeriesFlags()
    {
        int[] flags = new int[getRowCount()];
        for (int i = 0; i < flags.length; i++)
        {
            Integer flag = (Integer) this.seriesFlags.get(Integer.valueOf(i));
            flags[i] = flag == null ? this.defaultSeriesFlag : flag.intValue();
        }
        return flags;
    }
}
