package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.event.ChartEventDispatcher;
import com.dranetor.threedg.pfj.event.NamedEventDispatcher;
import com.dranetor.threedg.pfj.f.table.ValueComputer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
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
    private final Map wrapLineCounts = new HashMap();
    private final Map staggerStarts = new HashMap();
    private final Map depthLabels = new HashMap();
    private int legendPlacement;
    private boolean legendAlignToTitle;
    private int legendRows = ((Integer) ChartProperty.legendRows.getValue()).intValue();
    private com.dranetor.threedg.pfj.shapes.ChartElement selectedElement;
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
    private final Map attributes = new HashMap();
    private final FontCache fontCache = new FontCache();
    private final Map autoFit = new HashMap();
    private transient Graphics measureGraphics;
    private final Map logBases = new HashMap();
    private final Map userValues = new HashMap();
    private int scrollBarMode = 1;
    private int transposedScrollBarMode = 1;
    private int depthAngle = ((Integer) ChartProperty.depthAngle.getValue()).intValue();
    private int depthPercent = ((Integer) ChartProperty.depthRadius.getValue()).intValue();
    private final Map lineStyles = new HashMap();
    private final ChartEventDispatcher eventDispatcher = new ChartEventDispatcher();
    private final NamedEventDispatcher messageDispatcher = new NamedEventDispatcher();
    private boolean measuring;
    private AxisState numberFormatter;
    private boolean nestedLabels = ((Boolean) ChartProperty.nestedLabels.getValue()).booleanValue();
    private int axisTextAutofitMin = ((Integer) ChartProperty.axisTextAutofitMin.getValue()).intValue();
    private int axisTextAutofitMax = ((Integer) ChartProperty.axisTextAutofitMax.getValue()).intValue();
    private int axisTextAutofitMode = ((Integer) ChartProperty.axisTextAutofitMode.getValue()).intValue();
    private int axisTextAutofitPercent = ((Integer) ChartProperty.axisTextAutofitPercent.getValue()).intValue();
    private int textAutofitMin = ((Integer) ChartProperty.textAutofitMin.getValue()).intValue();
    private int textAutofitMax = ((Integer) ChartProperty.textAutofitMax.getValue()).intValue();
    private int fitFontSize = ((Integer) ChartProperty.axisTextAutofitMax.getValue()).intValue();
    private int labelFitMode;
    private boolean dynamicLayout = ((Boolean) ChartProperty.place.getValue()).booleanValue();
    private boolean aspectCorrected;
    private boolean showAllTicks;
    private boolean reverseGroups = ((Boolean) ChartProperty.reverseGroups.getValue()).booleanValue();
    private boolean reverseSeries = ((Boolean) ChartProperty.reverseSeries.getValue()).booleanValue();
    private boolean moveAxisTitles = ((Boolean) ChartProperty.moveAxisTitles.getValue()).booleanValue();
    private int startAngle = ((Integer) ChartProperty.pieRotate.getValue()).intValue();
    private double labelSpacing = 10.0D;
    private int frameIndex;
    private ChartContext chartContext;
    private final Map linkedElements = new HashMap();
    private final Map elementValues = new HashMap();
    private final Map gradients = new HashMap();
    private boolean labelInset;
    private boolean endpointLabels;
    private PropertyId seriesKey = new PropertyId(PropertyId.NONE);
    private PropertyId pointKey = new PropertyId(PropertyId.NONE);
    private PropertyId itemKey = new PropertyId(PropertyId.NONE);
    private int colorMode = ((Integer) ChartProperty.colorMode.getValue()).intValue();
    private boolean colorByGroup;
    private int groupMode = 1;
    private final Map axisFlags = new HashMap();
    private int quantizationMode;
    private int riserBorderMode = ((Integer) ChartProperty.riserBorderMode.getValue()).intValue();
    private final Map propertyModes = new HashMap();
    private ChartBase chartBase;
    private int shadingMode;
    private boolean wraparound;
    private int dataTextPosition = 1;
    private double[] xGridLines = new double[0];
    private double[] yGridLines = new double[0];
    private final Set unselectable = new HashSet();
    private int selectionCount;
    private Point anchorOffset = new Point(0, 0);
    private int seriesLooping = ((Integer) ChartProperty.seriesLooping.getValue()).intValue();
    private ValueComputer valueComputer;
    private int depthSeriesCount;
    private int barGroups;
    private int legendMarkerPosition = ((Integer) ChartProperty.legendMarkerPosition.getValue()).intValue();
    private boolean legendReverse = ((Boolean) ChartProperty.legendReverse.getValue()).booleanValue();
    private boolean legendTextAutofit = ((Boolean) ChartProperty.legendTextAutofit.getValue()).booleanValue();
    private boolean useSeriesShapes = ((Boolean) ChartProperty.useSeriesShapes.getValue()).booleanValue();
    private int legendMarkerSizeMax = ((Integer) ChartProperty.legendMarkerSizeMax.getValue()).intValue();
    private boolean squareMarkers = ((Boolean) ChartProperty.squareMarkers.getValue()).booleanValue();
    private boolean legendAutomatic = ((Boolean) ChartProperty.legendAutomatic.getValue()).booleanValue();
    private int legendOrient = ((Integer) ChartProperty.legendOrient.getValue()).intValue();
    private int legendMarkersPerRow = ((Integer) ChartProperty.legendMarkersPerRow.getValue()).intValue();
    private int legendScroll = ((Integer) ChartProperty.legendScroll.getValue()).intValue();
    private int legendSeriesStart = ((Integer) ChartProperty.legendSeriesStart.getValue()).intValue();
    private int legendSeriesCount = ((Integer) ChartProperty.legendSeriesCount.getValue()).intValue();
    private boolean dataTextDisplay = ((Boolean) ChartProperty.dataTextDisplay.getValue()).booleanValue();
    private boolean displayOffScale = ((Boolean) ChartProperty.displayOffScale.getValue()).booleanValue();
    private String labelSeparator = ", ";
    private int fillMode = ((Integer) ChartProperty.fillMissingData.getValue()).intValue();

    /**
     * The chart's data as the renderers read it: setValue writes every value here too, a series
     * to a column and a category to a row of the table (ChartRenderer's order).
     */
    public DataTable dataSource = new DataTable();

    /**
     * The extent of the data the renderers read: the data table's own size.
     */
    public ValueRange dataOptions = dataSource.getSize();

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
        this.dataSource.setNumber(column, row, value);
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
                if (id.isStructuralKind() && id.getSeries() == series && id.getGroup() == group)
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

    /*
     * The label settings the automatic label layout (pfj.label.LabelLayout) tries and undoes: each
     * option is 1 where the label has the setting on and 0 where it has it off.
     */

    /**
     * Whether the labels may be turned to fit (ChartProperty O1LabelAutoAngle, 0..2).
     */
    public int getRotateOption(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.o1LabelAutoAngle);
    }

    public int getWrapOption(PropertyId id)
    {
        return getTextWrap(id) ? 1 : 0;
    }

    /**
     * Turns wrapping on (non-zero) or off, and the number of lines a wrapped label may take.
     */
    public void setWrapEnabled(PropertyId id, int enabled)
    {
        setTextWrap(id, enabled != 0);
    }

    public void setWrapLineCount(PropertyId id, int lines)
    {
        this.wrapLineCounts.put(new PropertyId(id), Integer.valueOf(lines));
    }

    public int getStaggerOption(PropertyId id)
    {
        return isStaggered(id) ? 1 : 0;
    }

    /**
     * Staggers the labels over two rows (any non-zero mode) or not, and which label (0 the first)
     * opens the lower row.
     */
    public void setStaggerMode(PropertyId id, int mode)
    {
        setAttribute(id, ChartProperty.labelStagger, Boolean.valueOf(mode != 0));
    }

    public void setStaggerStart(PropertyId id, int start)
    {
        this.staggerStarts.put(new PropertyId(id), Integer.valueOf(start));
    }

    /**
     * Whether the labels stand off their axis (ChartProperty QAOffsetFromAxis not 0), and setting
     * that distance for the label or for the chart's default.
     */
    public int getOffsetOption(PropertyId id)
    {
        return getLabelGap(id) != 0 ? 1 : 0;
    }

    public void setOffset(PropertyId id, int offset)
    {
        setAttribute(id, ChartProperty.qaOffsetFromAxis, Integer.valueOf(offset));
    }

    public void setDefaultOffset(int offset)
    {
        setOffset(getDefaultPropertyId(), offset);
    }

    /**
     * The font size range the label's text is fitted in (ChartProperty TextAutofitMin/Max), and
     * whether the label sets its own largest size.
     */
    public boolean hasMaxFontSize(PropertyId id)
    {
        Map settings = (Map) this.attributes.get(id);
        return settings != null && settings.get(ChartProperty.textAutofitMax) != null;
    }

    public int getMaxFontSize(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.textAutofitMax);
    }

    public int getMinFontSize(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.textAutofitMin);
    }

    /**
     * Fixes the label's font at a size in points (ChartProperty FontSizeAbsolute), so automatic
     * sizing leaves it, and sets that size.
     */
    public void setFontSizeLocked(PropertyId id, boolean locked)
    {
        setAttribute(id, ChartProperty.fontSizeAbsolute, Boolean.valueOf(locked));
    }

    public void setFontSize(PropertyId id, int size)
    {
        setAttribute(id, ChartProperty.fontSize, Integer.valueOf(size));
    }

    /**
     * Sets the element's font to a fixed size in points (see setFontSizeLocked).
     */
    public void setAbsoluteFontSize(PropertyId id, int size)
    {
        setFontSizeLocked(id, true);
        setFontSize(id, size);
    }

    /*
     * The settings the automatic axis label placement (pfj.label.LabelPlacer) tries.
     */

    /**
     * Whether the labels of a 3D chart are drawn along the depth of its frame: 1 where they are,
     * 0 where not.
     */
    public int getDepthLabelMode(PropertyId id)
    {
        return Boolean.TRUE.equals(this.depthLabels.get(id)) ? 1 : 0;
    }

    public void setDepthLabelsEnabled(PropertyId id, boolean enabled)
    {
        this.depthLabels.put(new PropertyId(id), Boolean.valueOf(enabled));
    }

    /**
     * Sets the labels' alignment (getLabelAlignment), text direction (ChartProperty
     * TextDirection), position (getLabelPosition) and how their overlaps are thinned
     * (getOverlapMode).
     */
    public void setAlignment(PropertyId id, int alignment)
    {
        setAttribute(id, ChartProperty.qaLabelAlignment, Integer.valueOf(alignment));
    }

    public void setTextDirection(PropertyId id, int direction)
    {
        setAttribute(id, ChartProperty.textDirection, Integer.valueOf(direction));
    }

    public void setPlacement(PropertyId id, int placement)
    {
        setAttribute(id, ChartProperty.qaLabelPosition, Integer.valueOf(placement));
    }

    public void setOverlapMode(PropertyId id, int mode)
    {
        setAttribute(id, ChartProperty.autoSkip, Integer.valueOf(mode));
    }

    /**
     * Shows or hides the element (ChartProperty Display, see isVisible).
     */
    public void setLabelsShown(PropertyId id, boolean shown)
    {
        setAttribute(id, ChartProperty.display, Boolean.valueOf(shown));
    }

    /**
     * The number of texts the element shows: one per category for the group labels, otherwise 1
     * where the element has a text that is not empty and 0 where it has none.
     */
    public int getItemCount(PropertyId id)
    {
        if (getGroupLabelElement().equals(id))
            return getColumnCount();
        String text = getText(id);
        return text == null || text.length() == 0 ? 0 : 1;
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

    /**
     * Sets one setting of an element, named by its chart property (font, text, display...).
     */
    public void setAttribute(PropertyId id, ChartProperty property, Object value)
    {
        Map settings = (Map) this.attributes.get(id);
        if (settings == null)
        {
            settings = new HashMap();
            this.attributes.put(new PropertyId(id), settings);
        }
        settings.put(property, value);
    }

    /**
     * The setting of the element; the chart property's default where the element has none.
     */
    public Object getAttribute(PropertyId id, ChartProperty property)
    {
        Map settings = (Map) this.attributes.get(id);
        Object value = settings == null ? null : settings.get(property);
        return value == null ? property.getValue() : value;
    }

    private int getIntAttribute(PropertyId id, ChartProperty property)
    {
        return ((Number) getAttribute(id, property)).intValue();
    }

    /**
     * Whether the element is displayed at all.
     */
    public boolean isVisible(PropertyId id)
    {
        return Boolean.TRUE.equals(getAttribute(id, ChartProperty.display));
    }

    public String getFontName(PropertyId id)
    {
        return (String) getAttribute(id, ChartProperty.fontName);
    }

    public int getFontStyle(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.fontStyle);
    }

    /**
     * Whether the element's font size is absolute, in points (getFontSize), rather than in virtual
     * coordinates that scale with the chart (getFontSizeVC).
     */
    public boolean isFontSizeAbsolute(PropertyId id)
    {
        return Boolean.TRUE.equals(getAttribute(id, ChartProperty.fontSizeAbsolute));
    }

    /**
     * The font size in points.
     */
    public int getFontSize(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.fontSize);
    }

    /**
     * The font height in virtual coordinates.
     */
    public int getFontSizeVC(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.fontSizeVC);
    }

    /**
     * One of LabelFormatter's ROTATE_ values.
     */
    public int getTextRotation(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.textRotation);
    }

    /**
     * One of LabelFormatter's ALIGN_ values.
     */
    public int getTextJustHoriz(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.textJustHoriz);
    }

    /**
     * One of LabelFormatter's VALIGN_ values.
     */
    public int getTextJustVert(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.textJustVert);
    }

    /**
     * The cache the chart's labels take their fonts from.
     */
    public FontCache getFontCache()
    {
        return this.fontCache;
    }

    /**
     * The chart's main label, its title.
     */
    public PropertyId getMainLabelId()
    {
        return new PropertyId(ChartElementIds.TitleId);
    }

    public String getMainLabelText()
    {
        return (String) getAttribute(getMainLabelId(), ChartProperty.textString);
    }

    /**
     * The area of the whole chart, which the frame and legend are placed in.
     */
    public PropertyId getPlotElement()
    {
        return new PropertyId(ChartElementIds.ChartBackgroundId);
    }

    /**
     * The frame the data is drawn in.
     */
    public PropertyId getDataAreaElement()
    {
        return new PropertyId(ChartElementIds.FrameId);
    }

    /**
     * The labels of the groups (the ordinal axis labels).
     */
    public PropertyId getGroupLabelElement()
    {
        return new PropertyId(ChartElementIds.O1LabelId);
    }

    /**
     * The element's text.
     */
    public String getText(PropertyId id)
    {
        return (String) getAttribute(id, ChartProperty.textString);
    }

    /**
     * Whether the element's font is sized to fit its bounds.
     */
    public void setAutoFit(PropertyId id, boolean fit)
    {
        this.autoFit.put(new PropertyId(id), Boolean.valueOf(fit));
    }

    public boolean isAutoFit(PropertyId id)
    {
        return Boolean.TRUE.equals(this.autoFit.get(id));
    }

    /**
     * The graphics labels are measured with: the canvas's own while it is shown, else that of a
     * one-pixel image, so a chart laid out off screen measures its text alike (the axis titles
     * and the legend measure with getGraphics, the other labels with getRenderGraphics).
     */
    public Graphics getGraphics()
    {
        Graphics graphics = super.getGraphics();
        if (graphics != null)
            return graphics;
        if (this.measureGraphics == null)
            this.measureGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        return this.measureGraphics;
    }

    public Graphics getRenderGraphics()
    {
        return getGraphics();
    }

    private boolean getBooleanAttribute(PropertyId id, ChartProperty property)
    {
        return Boolean.TRUE.equals(getAttribute(id, property));
    }

    private double getDoubleAttribute(PropertyId id, ChartProperty property)
    {
        return ((Number) getAttribute(id, property)).doubleValue();
    }

    /*
     * Scale settings of an axis, kept under the axis's id (AxisType.getAxisId); grid steps under
     * the id of the axis's major or minor grid.
     */

    public boolean isLogScale(PropertyId axisId)
    {
        return getBooleanAttribute(axisId, ChartProperty.logScale);
    }

    public void setLogScale(PropertyId axisId, boolean logScale)
    {
        setAttribute(axisId, ChartProperty.logScale, Boolean.valueOf(logScale));
    }

    public void setLogBase(PropertyId axisId, double base)
    {
        this.logBases.put(new PropertyId(axisId), new Double(base));
    }

    /**
     * The base of the axis's logarithmic scale; 10 where none was set.
     */
    public double getLogBase(PropertyId axisId)
    {
        Double base = (Double) this.logBases.get(axisId);
        return base == null ? 10.0D : base.doubleValue();
    }

    public boolean isAutoStep(PropertyId gridId)
    {
        return getBooleanAttribute(gridId, ChartProperty.gridStepAuto);
    }

    public void setAuto(PropertyId gridId, boolean auto)
    {
        setAttribute(gridId, ChartProperty.gridStepAuto, Boolean.valueOf(auto));
    }

    public double getStep(PropertyId gridId)
    {
        return getDoubleAttribute(gridId, ChartProperty.gridStep);
    }

    public void setStepValue(PropertyId gridId, double step)
    {
        setAttribute(gridId, ChartProperty.gridStep, new Double(step));
    }

    public boolean isAutoMax(PropertyId axisId)
    {
        return getBooleanAttribute(axisId, ChartProperty.scaleMaxAuto);
    }

    public void setAutoMax(PropertyId axisId, boolean auto)
    {
        setAttribute(axisId, ChartProperty.scaleMaxAuto, Boolean.valueOf(auto));
    }

    public boolean isAutoMin(PropertyId axisId)
    {
        return getBooleanAttribute(axisId, ChartProperty.scaleMinAuto);
    }

    public void setAutoMin(PropertyId axisId, boolean auto)
    {
        setAttribute(axisId, ChartProperty.scaleMinAuto, Boolean.valueOf(auto));
    }

    public double getMax(PropertyId axisId)
    {
        return getDoubleAttribute(axisId, ChartProperty.scaleMax);
    }

    public void setMaxValue(PropertyId axisId, double max)
    {
        setAttribute(axisId, ChartProperty.scaleMax, new Double(max));
    }

    public double getMin(PropertyId axisId)
    {
        return getDoubleAttribute(axisId, ChartProperty.scaleMin);
    }

    public void setMinValue(PropertyId axisId, double min)
    {
        setAttribute(axisId, ChartProperty.scaleMin, new Double(min));
    }

    /**
     * Whether the axis runs from its maximum to its minimum.
     */
    public boolean isInverted(PropertyId axisId)
    {
        return getBooleanAttribute(axisId, ChartProperty.axisDescending);
    }

    public void setInverted(PropertyId axisId, boolean inverted)
    {
        setAttribute(axisId, ChartProperty.axisDescending, Boolean.valueOf(inverted));
    }

    /**
     * A value the axis's automatic scale is stretched to include.
     */
    public void setUserValue(PropertyId axisId, double value)
    {
        this.userValues.put(new PropertyId(axisId), new Double(value));
    }

    public boolean hasUserRange(PropertyId axisId)
    {
        return this.userValues.containsKey(axisId);
    }

    /**
     * The axis's user value; NaN where none was set.
     */
    public double getUserValue(PropertyId axisId)
    {
        Double value = (Double) this.userValues.get(axisId);
        return value == null ? Double.NaN : value.doubleValue();
    }

    /*
     * The scroll bars over the viewable window: the group scroll bar pages through the groups
     * (setViewableGroups), the transposed one through the series (setViewableSeries). A mode of 0
     * never shows a bar, 1 shows it while not every item fits, any other mode always shows it.
     */

    public void setScrollBarMode(int mode)
    {
        this.scrollBarMode = mode;
    }

    public int getScrollBarMode()
    {
        return this.scrollBarMode;
    }

    public void setTransposedScrollBarMode(int mode)
    {
        this.transposedScrollBarMode = mode;
    }

    public int getTransposedScrollBarMode()
    {
        return this.transposedScrollBarMode;
    }

    public int getScrollTotal()
    {
        return getColumnCount();
    }

    /**
     * The number of groups shown at once; all of them where no window is set.
     */
    public int getScrollCount()
    {
        int total = getScrollTotal();
        int count = getViewableGroupCount(total);
        return count == 0 ? total : count;
    }

    public int getScrollOffset()
    {
        return getViewableGroupStart();
    }

    public int getTransposedScrollTotal()
    {
        return getRowCount();
    }

    /**
     * The number of series shown at once; all of them where no window is set.
     */
    public int getTransposedScrollCount()
    {
        int total = getTransposedScrollTotal();
        int count = getViewableSeriesCount(total);
        return count == 0 ? total : count;
    }

    public int getTransposedScrollOffset()
    {
        return getViewableSeriesStart();
    }

    /**
     * Moves the window of groups to start at the given group, and sets how many groups it shows;
     * the other end of the window stays as set. The transposed pair does the same for the series.
     */
    public void setScrollOffset(int offset)
    {
        setViewableGroups(offset, this.viewableGroupCount);
    }

    public void setScrollCount(int count)
    {
        setViewableGroups(this.viewableGroupStart, count);
    }

    public void setTransposedScrollOffset(int offset)
    {
        setViewableSeries(offset, this.viewableSeriesCount);
    }

    public void setTransposedScrollCount(int count)
    {
        setViewableSeries(this.viewableSeriesStart, count);
    }

    public PropertyId getScrollTrackId()
    {
        return new PropertyId(ChartElementIds.GroupScrollerId);
    }

    public PropertyId getScrollThumbId()
    {
        return new PropertyId(ChartElementIds.GroupScrollerThumbId);
    }

    public PropertyId getScrollLabelAreaId()
    {
        return new PropertyId(ChartElementIds.GroupScrollerEditBoxId);
    }

    public PropertyId getScrollOffsetLabelId()
    {
        return new PropertyId(ChartElementIds.GroupScrollerEditLeftId);
    }

    public PropertyId getScrollCountLabelId()
    {
        return new PropertyId(ChartElementIds.GroupScrollerEditThumbId);
    }

    public PropertyId getScrollRemainderLabelId()
    {
        return new PropertyId(ChartElementIds.GroupScrollerEditRightId);
    }

    public PropertyId getTransposedScrollTrackId()
    {
        return new PropertyId(ChartElementIds.SeriesScrollerId);
    }

    public PropertyId getTransposedScrollThumbId()
    {
        return new PropertyId(ChartElementIds.SeriesScrollerThumbId);
    }

    public PropertyId getTransposedScrollLabelAreaId()
    {
        return new PropertyId(ChartElementIds.SeriesScrollerEditBoxId);
    }

    public PropertyId getTransposedScrollOffsetLabelId()
    {
        return new PropertyId(ChartElementIds.SeriesScrollerEditLeftId);
    }

    public PropertyId getTransposedScrollCountLabelId()
    {
        return new PropertyId(ChartElementIds.SeriesScrollerEditThumbId);
    }

    public PropertyId getTransposedScrollRemainderLabelId()
    {
        return new PropertyId(ChartElementIds.SeriesScrollerEditRightId);
    }

    /**
     * The angle, in degrees from 0 to 180, at which the frame's depth faces recede.
     */
    public void setDepthAngle(int depthAngle)
    {
        this.depthAngle = depthAngle;
    }

    public int getDepthAngle()
    {
        return this.depthAngle;
    }

    /**
     * The depth of the frame as a percentage, 0 to 100, of a third of its width.
     */
    public void setDepthPercent(int depthPercent)
    {
        this.depthPercent = depthPercent;
    }

    public int getDepthPercent()
    {
        return this.depthPercent;
    }

    /**
     * The arrow style a line element is drawn with (ArrowLine's arrowStyle).
     */
    public void setLineStyle(PropertyId id, int style)
    {
        this.lineStyles.put(new PropertyId(id), Integer.valueOf(style));
    }

    /**
     * The arrow style of the line element; 0, a plain line, where none was set.
     */
    public int getLineStyle(PropertyId id)
    {
        Integer style = (Integer) this.lineStyles.get(id);
        return style == null ? 0 : style.intValue();
    }

    /**
     * The listeners told of chart events (codes such as 3978, a scale turned linear).
     */
    public ChartEventDispatcher getEventDispatcher()
    {
        return this.eventDispatcher;
    }

    /**
     * The listeners told of chart warnings, each with its code and message text.
     */
    public NamedEventDispatcher getMessageDispatcher()
    {
        return this.messageDispatcher;
    }

    /**
     * Whether the chart is being laid out only to measure its elements, so nothing is drawn.
     */
    public boolean isMeasuring()
    {
        return this.measuring;
    }

    public void setMeasuring(boolean measuring)
    {
        this.measuring = measuring;
    }

    /**
     * One of LabelFormatter's format codes (chart.LabelFormatter), for the element's numbers.
     */
    public int getFormatType(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.textFormatPreset);
    }

    /**
     * The number pattern of the element, used by the custom format.
     */
    public String getFormatString(PropertyId id)
    {
        return (String) getAttribute(id, ChartProperty.textFormatPattern);
    }

    /**
     * The grid's tick mark style (0 to 5).
     */
    public int getPosition(PropertyId gridId)
    {
        return getIntAttribute(gridId, ChartProperty.gridStyle);
    }

    /**
     * The side(s) the axis element (axis line and ticks, or title) is drawn on: 0 the lower or
     * left side, 1 the upper or right side, 2 both.
     */
    public int getSide(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.axisSide);
    }

    /**
     * Whether the axis labels alternate between two rows.
     */
    public boolean isStaggered(PropertyId labelId)
    {
        return Boolean.TRUE.equals(getAttribute(labelId, ChartProperty.labelStagger));
    }

    public boolean isFirstLabelHidden(PropertyId labelId)
    {
        return Boolean.TRUE.equals(getAttribute(labelId, ChartProperty.excludeMinLabel));
    }

    public boolean isLastLabelHidden(PropertyId labelId)
    {
        return Boolean.TRUE.equals(getAttribute(labelId, ChartProperty.excludeMaxLabel));
    }

    /**
     * How many labels are left out between two shown ones; 0 shows every label.
     */
    public int getLabelSkip(PropertyId labelId)
    {
        return getIntAttribute(labelId, ChartProperty.skipCount);
    }

    /**
     * The first label shown when labels are skipped.
     */
    public int getLabelStart(PropertyId labelId)
    {
        return getIntAttribute(labelId, ChartProperty.skipBegin);
    }

    public void setNestedLabels(boolean nestedLabels)
    {
        this.nestedLabels = nestedLabels;
    }

    public boolean isNestedLabels()
    {
        return this.nestedLabels;
    }

    /**
     * The smallest and largest font sizes (virtual coordinates) axis labels are fitted to.
     */
    public void setAxisTextAutofitRange(int min, int max)
    {
        this.axisTextAutofitMin = min;
        this.axisTextAutofitMax = max;
    }

    public int getMinTextSize()
    {
        return this.axisTextAutofitMin;
    }

    public int getMaxFontSize()
    {
        return this.axisTextAutofitMax;
    }

    /**
     * How axis label fonts are fitted: 0 between the smallest and largest size, 1 at one size,
     * 2 within a percentage of it (getFitFontRange).
     */
    public void setFontFitMode(int mode)
    {
        this.axisTextAutofitMode = mode;
    }

    public int getFontFitMode()
    {
        return this.axisTextAutofitMode;
    }

    public void setFitFontRange(int percent)
    {
        this.axisTextAutofitPercent = percent;
    }

    public int getFitFontRange()
    {
        return this.axisTextAutofitPercent;
    }

    /**
     * The smallest and largest font sizes (virtual coordinates) titles are fitted to.
     */
    public void setTextAutofitRange(int min, int max)
    {
        this.textAutofitMin = min;
        this.textAutofitMax = max;
    }

    public int getTitleMinFontSize()
    {
        return this.textAutofitMin;
    }

    public int getTitleMaxFontSize()
    {
        return this.textAutofitMax;
    }

    private boolean getFlag(PropertyId id, ChartProperty property)
    {
        return Boolean.TRUE.equals(getAttribute(id, property));
    }

    /**
     * The quality axis settings of an axis: where its low and high segments split, whether the
     * user fixed those values, and how its strip and labels are drawn.
     */
    public double getLowValue(PropertyId id)
    {
        return ((Number) getAttribute(id, ChartProperty.qaLowerSplitValue)).doubleValue();
    }

    public double getHighValue(PropertyId id)
    {
        return ((Number) getAttribute(id, ChartProperty.qaHigherSplitValue)).doubleValue();
    }

    public boolean isLowFixed(PropertyId id)
    {
        return getFlag(id, ChartProperty.qaUserDefinedLowerSplitValue);
    }

    public boolean isHighFixed(PropertyId id)
    {
        return getFlag(id, ChartProperty.qaUserDefinedHigherSplitValue);
    }

    /**
     * Whether the segments blend into each other (their fills are rebuilt as gradients).
     */
    public boolean isReuseSegments(PropertyId id)
    {
        return getFlag(id, ChartProperty.qaSmoothBlend);
    }

    public boolean isDrawSegments(PropertyId id)
    {
        return getFlag(id, ChartProperty.qaEnabled);
    }

    /**
     * Whether the first (low) segment ends in an arrow.
     */
    public boolean isLabelFirst(PropertyId id)
    {
        return getFlag(id, ChartProperty.qaLowArrow);
    }

    /**
     * Whether the third (high) segment ends in an arrow.
     */
    public boolean isLabelThird(PropertyId id)
    {
        return getFlag(id, ChartProperty.qaHighArrow);
    }

    /**
     * The strip's thickness, in virtual coordinates.
     */
    public int getSegmentWidth(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.qaThickness);
    }

    /**
     * The strip's distance from the axis, in virtual coordinates; negative moves it over the axis.
     */
    public int getLabelGap(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.qaOffsetFromAxis);
    }

    public int getLabelAlignment(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.qaLabelAlignment);
    }

    public int getLabelPosition(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.qaLabelPosition);
    }

    /**
     * Sets the application's number format callback, which then formats the chart's numeric
     * labels; null goes back to the built-in formats.
     */
    public void setFormatter(AxisState formatter)
    {
        this.numberFormatter = formatter;
        if (formatter != null)
        {
            formatter.setContext(this);
        }
    }

    public AxisState getFormatter()
    {
        return this.numberFormatter;
    }

    public boolean hasFormat()
    {
        return this.numberFormatter != null;
    }

    /*
     * Label fitting: how axis label fonts are fitted and laid out.
     */

    /**
     * The font size (virtual coordinates) axis labels are fitted at in fit mode 1, and around
     * which fit mode 2 takes its percentage (getFontFitMode, getFitFontRange).
     */
    public void setFitFontSize(int size)
    {
        this.fitFontSize = size;
    }

    public int getFitFontSize()
    {
        return this.fitFontSize;
    }

    /**
     * How the labels of a vertical axis are fitted when they overlap: 0 not at all, otherwise the
     * fit mode handed to the label formatter.
     */
    public void setLabelFitMode(int mode)
    {
        this.labelFitMode = mode;
    }

    public int getLabelFitMode()
    {
        return this.labelFitMode;
    }

    /**
     * Whether titles and labels are placed dynamically (the Place setting), within the bounds
     * laid out for them.
     */
    public void setDynamicLayout(boolean dynamic)
    {
        this.dynamicLayout = dynamic;
    }

    public boolean isDynamicLayout()
    {
        return this.dynamicLayout;
    }

    /**
     * Whether a dynamically placed title's bounds are corrected for the chart's aspect ratio.
     */
    public void setAspectCorrected(boolean corrected)
    {
        this.aspectCorrected = corrected;
    }

    public boolean isAspectCorrected()
    {
        return this.aspectCorrected;
    }

    /**
     * Whether every tick is drawn even where its label was skipped.
     */
    public void setShowAllTicks(boolean showAll)
    {
        this.showAllTicks = showAll;
    }

    public boolean isShowAllTicks()
    {
        return this.showAllTicks;
    }

    /**
     * Whether axes draw only their first and last labels.
     */
    public void setEndpointLabels(boolean endpointsOnly)
    {
        this.endpointLabels = endpointsOnly;
    }

    public boolean isEndpointLabels()
    {
        return this.endpointLabels;
    }

    /**
     * How overlapping labels of the element are thinned (AutoSkip): 0 every label is drawn, 1 the
     * labels skip themselves, 2 the label skip count and start are used.
     */
    public int getOverlapMode(PropertyId labelId)
    {
        return getIntAttribute(labelId, ChartProperty.autoSkip);
    }

    /**
     * Whether the groups, and the series, are laid out in reverse order.
     */
    public void setReversed(boolean reverseGroups, boolean reverseSeries)
    {
        this.reverseGroups = reverseGroups;
        this.reverseSeries = reverseSeries;
    }

    public boolean isReversed()
    {
        return this.reverseGroups;
    }

    public boolean isSpaced()
    {
        return this.reverseSeries;
    }

    /**
     * Whether axis titles move with their axes (MoveAxisTitles): the title then goes to the side
     * set for it rather than the axis's default side.
     */
    public void setAutoOrient(boolean move)
    {
        this.moveAxisTitles = move;
    }

    public boolean isAutoOrient()
    {
        return this.moveAxisTitles;
    }

    /**
     * Whether the graph type stacks its series (stacked or percent).
     */
    public boolean isStacked()
    {
        GraphType type = getGraphType();
        return type != null && (type.isSideModeTwo() || type.isSideModeThree());
    }

    public boolean hasLabelCount()
    {
        return this.moveAxisTitles;
    }

    /**
     * The angle, in degrees, a round chart starts at (PieRotate).
     */
    public void setStartAngle(int angle)
    {
        this.startAngle = angle;
    }

    public int getStartAngle()
    {
        return this.startAngle;
    }

    /**
     * The step, in percent, between the labels of a percent axis.
     */
    public void setLabelSpacing(double spacing)
    {
        this.labelSpacing = spacing;
    }

    public double getLabelSpacing()
    {
        return this.labelSpacing;
    }

    /**
     * The number of data series a percent scale is built for.
     */
    public int getDataCount()
    {
        return getRowCount();
    }

    /**
     * The labels of the nested group levels, when the groups have nested labels.
     */
    public void setChartContext(ChartContext context)
    {
        this.chartContext = context;
    }

    public ChartContext getChartContext()
    {
        return this.chartContext;
    }

    /**
     * The line that joins nested labels to their axis.
     */
    public PropertyId getConnectorId()
    {
        return new PropertyId(ChartElementIds.NestedO1LabelLineId);
    }

    /**
     * The number of label passes beyond the plain one: the nested label levels while nested
     * labels are on, else 0.
     */
    public int getPassCount()
    {
        if (!isNestedLabels() || this.chartContext == null)
            return 0;
        return this.chartContext.getLevelCount();
    }

    /*
     * Layout of the plot: its axes, bounds and depth.
     */

    /**
     * The axis the chart's values are drawn against first (Y1), and the second one (Y2).
     */
    public PropertyId getPrimaryProperty()
    {
        return new PropertyId(ChartElementIds.AXIS_Y1);
    }

    public PropertyId getSecondaryProperty()
    {
        return new PropertyId(ChartElementIds.AXIS_Y2);
    }

    public PropertyId getPrimaryAxis()
    {
        return getPrimaryProperty();
    }

    /**
     * The offset, in virtual coordinates, of the frame's back face from its front face: the
     * depth (getDepthPercent of a third of the width) in the direction of getDepthAngle.
     */
    public Point getOffset()
    {
        int depth = getCoordinateMapper().getExtent().width / 3 * this.depthPercent / 100;
        double angle = Math.toRadians(this.depthAngle);
        return new Point((int) Math.round(depth * Math.cos(angle)), (int) Math.round(depth * Math.sin(angle)));
    }

    /**
     * The bounds of the frame the data is drawn in; with depth, grown to take in the frame's
     * back face.
     */
    public Rectangle getPlotBounds(boolean withDepth)
    {
        Rectangle bounds = getBounds(getDataAreaElement());
        if (withDepth)
        {
            Point offset = getOffset();
            bounds.add(new Rectangle(bounds.x + offset.x, bounds.y + offset.y, bounds.width, bounds.height));
        }
        return bounds;
    }

    /**
     * The bounds of the frame's front face: the frame less its depth, or the whole frame with
     * depth.
     */
    public Rectangle getInnerBounds(boolean withDepth)
    {
        Rectangle bounds = getBounds(getDataAreaElement());
        if (!withDepth)
        {
            Point offset = getOffset();
            bounds.width = Math.max(0, bounds.width - Math.abs(offset.x));
            bounds.height = Math.max(0, bounds.height - Math.abs(offset.y));
            if (offset.x < 0)
                bounds.x -= offset.x;
            if (offset.y < 0)
                bounds.y -= offset.y;
        }
        return bounds;
    }

    /**
     * Whether the primary and secondary axes are inset along their length, so their end labels
     * stay inside the frame.
     */
    public void setLabelInset(boolean inset)
    {
        this.labelInset = inset;
    }

    public boolean hasLabelInset()
    {
        return this.labelInset;
    }

    /**
     * The window of series (rows) and groups (columns) shown.
     */
    public ValueRange getValueRange()
    {
        int series = getTransposedScrollCount();
        int groups = getScrollCount();
        return new ValueRange(getViewableSeriesStart(), getViewableGroupStart(),
                getViewableSeriesStart() + series - 1, getViewableGroupStart() + groups - 1);
    }

    /**
     * The frame handles: dragging them resizes the frame. Their ids carry the frame's index.
     */
    public void setFrameIndex(int index)
    {
        this.frameIndex = index;
    }

    public int getFrameIndex()
    {
        return this.frameIndex;
    }

    public PropertyId getTopHandle()
    {
        return new PropertyId(ChartElementIds.SPARE_499, this.frameIndex);
    }

    public PropertyId getBottomHandle()
    {
        return new PropertyId(ChartElementIds.SPARE_500, this.frameIndex);
    }

    /**
     * A user label's bounds, as set (Rect); empty where the label is placed automatically.
     */
    public Rectangle getLabelBounds(PropertyId id)
    {
        return new Rectangle((Rectangle) getAttribute(id, ChartProperty.rect));
    }

    /*
     * Elements linked to an axis (a line at a value of the axis, with its own colour and style),
     * and the values kept for elements.
     */

    public void setLinked(PropertyId axisId, PropertyId linked)
    {
        this.linkedElements.put(new PropertyId(axisId), new PropertyId(linked));
    }

    /**
     * The element linked to the axis; null where none is.
     */
    public PropertyId getLinked(PropertyId axisId)
    {
        PropertyId linked = (PropertyId) this.linkedElements.get(axisId);
        return linked == null ? null : new PropertyId(linked);
    }

    /**
     * The series, point and item whose values are linked to the X1, Y1 and Y2 axes; each
     * PropertyId.NONE until one is set.
     */
    public void setLinkedKeys(PropertyId series, PropertyId point, PropertyId item)
    {
        this.seriesKey = new PropertyId(series);
        this.pointKey = new PropertyId(point);
        this.itemKey = new PropertyId(item);
    }

    public PropertyId getSeriesKey()
    {
        return new PropertyId(this.seriesKey);
    }

    public PropertyId getPointKey()
    {
        return new PropertyId(this.pointKey);
    }

    public PropertyId getItemKey()
    {
        return new PropertyId(this.itemKey);
    }

    public void setValueOf(PropertyId id, double value)
    {
        this.elementValues.put(new PropertyId(id), new Double(value));
    }

    public boolean hasValue(PropertyId id)
    {
        return this.elementValues.containsKey(id);
    }

    /**
     * The value kept for the element; NaN where none was set.
     */
    public double getValueOf(PropertyId id)
    {
        Double value = (Double) this.elementValues.get(id);
        return value == null ? Double.NaN : value.doubleValue();
    }

    /*
     * Gradient fills: an element's fill runs through its stops, each at a position from 0 to 1
     * with the colour the fill arrives at (setStopFill) and the colour it leaves with
     * (setStopColor); a stop with one colour set uses it on both sides.
     */

    private static final class Gradient
    {
        int kind;
        int steps;
        double[] positions = new double[0];
        Color[] arriving = new Color[0];
        Color[] leaving = new Color[0];

        void setStops(int count)
        {
            this.positions = new double[count];
            this.arriving = new Color[count];
            this.leaving = new Color[count];
        }
    }

    private Gradient gradient(PropertyId id)
    {
        Gradient gradient = (Gradient) this.gradients.get(id);
        if (gradient == null)
        {
            gradient = new Gradient();
            this.gradients.put(new PropertyId(id), gradient);
        }
        return gradient;
    }

    /**
     * The kind of the element's fill (2 a gradient).
     */
    public void setKind(PropertyId id, int kind)
    {
        gradient(id).kind = kind;
    }

    /**
     * The direction the gradient runs in (GradientDirection).
     */
    public void setSteps(PropertyId id, int steps)
    {
        gradient(id).steps = steps;
    }

    public void setStops(PropertyId id, int count)
    {
        gradient(id).setStops(count);
    }

    public void setStopPosition(PropertyId id, double position, int stop)
    {
        gradient(id).positions[stop] = position;
    }

    public void setStopFill(PropertyId id, Color color, int stop)
    {
        gradient(id).arriving[stop] = color;
    }

    public void setStopColor(PropertyId id, Color color, int stop)
    {
        gradient(id).leaving[stop] = color;
    }

    /**
     * The colour of the element's gradient at a position from 0 to 1, blended between the stops
     * on either side; null where the element has no gradient.
     */
    public Color getGradientColor(PropertyId id, double position)
    {
        Gradient gradient = (Gradient) this.gradients.get(id);
        if (gradient == null || gradient.positions.length == 0)
            return null;
        int last = gradient.positions.length - 1;
        if (position <= gradient.positions[0])
            return stopColor(gradient, 0, true);
        for (int i = 0; i < last; i++)
        {
            double from = gradient.positions[i];
            double to = gradient.positions[i + 1];
            if (position <= to)
            {
                double t = to > from ? (position - from) / (to - from) : 1.0D;
                return blend(stopColor(gradient, i, false), stopColor(gradient, i + 1, true), t);
            }
        }
        return stopColor(gradient, last, false);
    }

    private static Color stopColor(Gradient gradient, int stop, boolean arriving)
    {
        Color color = arriving ? gradient.arriving[stop] : gradient.leaving[stop];
        if (color == null)
            color = arriving ? gradient.leaving[stop] : gradient.arriving[stop];
        return color == null ? Color.white : color;
    }

    private static Color blend(Color from, Color to, double t)
    {
        return new Color(
                (int) Math.round(from.getRed() + (to.getRed() - from.getRed()) * t),
                (int) Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * t),
                (int) Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * t),
                (int) Math.round(from.getAlpha() + (to.getAlpha() - from.getAlpha()) * t));
    }

    /*
     * Chart-wide settings ChartBase copies in copyParams.
     */

    /**
     * The color mode (ChartProperty ColorMode, 0..3): 0 colors by series, 1 by group, 3 plain.
     * updateColorMode must run after a change for isColorByGroup to follow it.
     */
    public void setColorMode(int mode)
    {
        this.colorMode = mode;
    }

    public int getColorMode()
    {
        return this.colorMode;
    }

    public void updateColorMode()
    {
        this.colorByGroup = this.colorMode == 1;
    }

    public boolean isColorByGroup()
    {
        return this.colorByGroup;
    }

    public boolean isPlainColorMode()
    {
        return this.colorMode == 3;
    }

    /**
     * 1 (the default) lets each series keep one cached style; any other mode builds the style per
     * series and group.
     */
    public void setGroupMode(int mode)
    {
        this.groupMode = mode;
    }

    public int getGroupMode()
    {
        return this.groupMode;
    }

    /**
     * A flag of the chart's look kept under its loader tag (e.g. 2004 dual Y, 2005 bipolar);
     * false where none was set.
     */
    public void setAxisFlag(int tag, boolean flag)
    {
        this.axisFlags.put(Integer.valueOf(tag), Boolean.valueOf(flag));
    }

    public boolean getAxisFlag(int tag)
    {
        return Boolean.TRUE.equals(this.axisFlags.get(Integer.valueOf(tag)));
    }

    /**
     * 0 turns quantization (coloring risers by value region) off.
     */
    public void setQuantizationMode(int mode)
    {
        this.quantizationMode = mode;
    }

    public int getQuantizationMode()
    {
        return this.quantizationMode;
    }

    /**
     * ChartProperty RiserBorderMode: 0 auto, 1 none, 2 all (ChartBase.BORDER_MODE_*).
     */
    public void setRiserBorderMode(int mode)
    {
        this.riserBorderMode = mode;
    }

    public int getRiserBorderMode()
    {
        return this.riserBorderMode;
    }

    /**
     * The key of the default series style, whose gradient ChartBase samples.
     */
    public PropertyId getDefaultPropertyId()
    {
        return new PropertyId(PropertyId.DEFAULT);
    }

    /**
     * Records the mode an element's properties are applied in.
     */
    public void applyPropertyMode(PropertyId id, int mode)
    {
        this.propertyModes.put(new PropertyId(id), Integer.valueOf(mode));
    }

    public int getPropertyMode(PropertyId id)
    {
        Integer mode = (Integer) this.propertyModes.get(id);
        return mode == null ? 0 : mode.intValue();
    }

    /**
     * The key of a series' settings: the series style key ChartBase builds its styles under.
     */
    public PropertyId getSeriesPropertyId(int series)
    {
        return new PropertyId(PropertyId.ANY, series);
    }

    /**
     * 1 where the element is displayed, 0 where not.
     */
    public int getDisplayState(PropertyId id)
    {
        return isVisible(id) ? 1 : 0;
    }

    /**
     * Whether the series is left out of the chart (ChartProperty IgnoreSeries).
     */
    public boolean isSuppressed(PropertyId id)
    {
        return getBooleanAttribute(id, ChartProperty.ignoreSeries);
    }

    /**
     * The number of series colors before they repeat (ChartProperty SeriesLooping).
     */
    public void setSeriesColorCount(int count)
    {
        this.seriesLooping = count;
    }

    public int getSeriesColorCount()
    {
        return this.seriesLooping;
    }

    /**
     * The computer of the data range lines ChartBase.getPoint asks for; null where none is set.
     */
    public void setValueComputer(ValueComputer valueComputer)
    {
        this.valueComputer = valueComputer;
    }

    public ValueComputer getValueComputer()
    {
        return this.valueComputer;
    }

    /*
     * Series settings the 2D charts copy in copyParams.
     */

    /**
     * The number of series drawn on depth planes; 0 where the chart has none.
     */
    public void setDepthSeriesCount(int count)
    {
        this.depthSeriesCount = count;
    }

    public int getDepthSeriesCount()
    {
        return this.depthSeriesCount;
    }

    public void setBarGroups(int count)
    {
        this.barGroups = count;
    }

    public int getBarGroups()
    {
        return this.barGroups;
    }

    /**
     * The riser type of each series (1 bar, 2 line, 3 area: ChartProperty SeriesType); a series
     * whose type is 0 (the default) takes the graph type's own riser.
     */
    public int[] getSeriesTypes()
    {
        int[] types = new int[getRowCount()];
        int own = getGraphType() == null ? 1 : getGraphType().getDimension();
        for (int i = 0; i < types.length; i++)
        {
            int type = getIntAttribute(getSeriesPropertyId(i), ChartProperty.seriesType);
            types[i] = type == 0 ? own : type;
        }
        return types;
    }

    /**
     * The axis a series is drawn against (ChartProperty AxisAssignment, 0 the first).
     */
    public int getSeriesAxis(int series)
    {
        return getIntAttribute(getSeriesPropertyId(series), ChartProperty.axisAssignment);
    }

    /**
     * How missing data is filled in (ChartProperty FillMissingData): RegionSelector.MODE_NONE,
     * MODE_LINE or MODE_AREA.
     */
    public void setFillMode(int mode)
    {
        this.fillMode = mode;
    }

    public int getFillMode()
    {
        return this.fillMode;
    }

    /*
     * Legend settings (GridLayout, LegendLayout, Legend).
     */

    /**
     * The legend area element.
     */
    public PropertyId getLegendProperty()
    {
        return new PropertyId(ChartElementIds.LegendAreaId);
    }

    public Rectangle getLegendBounds()
    {
        return getBounds(getLegendProperty());
    }

    public void setLegendBounds(Rectangle bounds)
    {
        setBounds(getLegendProperty(), bounds);
    }

    /**
     * The legend's texts.
     */
    public PropertyId getLegendTextElement()
    {
        return new PropertyId(ChartElementIds.LegendTextId);
    }

    /**
     * Where the legend is placed round the chart (pfj.label.LegendLayout): 0 automatically, 1 at
     * the top, 2 at the bottom, 3 at the left, 4 at the bounds set for it (getLegendBounds).
     */
    public void setLegendPlacement(int placement)
    {
        this.legendPlacement = placement;
    }

    public int getLegendPlacement()
    {
        return this.legendPlacement;
    }

    /**
     * What the entries of a pie legend show beside their names (ChartProperty LegendLabelType):
     * 1 the values, 2 the percentages, 3 both, 0 neither.
     */
    public void setLegendLabelMode(int mode)
    {
        setAttribute(getLegendProperty(), ChartProperty.legendLabelType, Integer.valueOf(mode));
    }

    public int getLegendContent()
    {
        return getIntAttribute(getLegendProperty(), ChartProperty.legendLabelType);
    }

    /**
     * Whether the legend is kept under the chart's title, and the number of rows its entries take
     * (ChartProperty LegendRows; 0 lets the layout choose).
     */
    public void setLegendAlignToTitle(boolean align)
    {
        this.legendAlignToTitle = align;
    }

    public void setLegendRows(int rows)
    {
        this.legendRows = rows;
    }

    /**
     * What the legend's entries stand for: 1 the series, 2 the groups (where the colors go by
     * group).
     */
    public int getLegendOrientation()
    {
        return isColorByGroup() ? 2 : 1;
    }

    /**
     * The sides the value axes stand at: 0 the left only, 1 the right only, 2 both (the kinds
     * with a second value axis).
     */
    public int getAxisPlacement()
    {
        GraphType graphType = getGraphType();
        return graphType != null && graphType.hasSecondaryAxis() ? 2 : 0;
    }

    /**
     * How far down from the top of the chart the title reaches (its bottom edge), or -1 where no
     * title is shown.
     */
    public int getTitleOffset()
    {
        PropertyId title = getMainLabelId();
        String text = getText(title);
        if (!isVisible(title) || text == null || text.length() == 0)
            return -1;
        Rectangle bounds = getBounds(title);
        return getCoordinateMapper().getExtent().height / 2 - bounds.y;
    }

    /**
     * The element shown above the chart below the title (the subtitle), the area the pies are
     * drawn in, and the labels of the axes the legend may overlap: the primary and secondary value
     * axes, and the X (group), Y (value) and Z (series) axes of a 3D cube.
     */
    public PropertyId getTopLabelElement()
    {
        return new PropertyId(ChartElementIds.SubtitleId);
    }

    public PropertyId getPieAreaElement()
    {
        return new PropertyId(ChartElementIds.PieFrameId);
    }

    public PropertyId getPrimaryAxisElement()
    {
        return new PropertyId(ChartElementIds.Y1LabelId);
    }

    public PropertyId getSecondaryAxisElement()
    {
        return new PropertyId(ChartElementIds.Y2LabelId);
    }

    public PropertyId getXAxisElement()
    {
        return new PropertyId(ChartElementIds.O1LabelId);
    }

    public PropertyId getYAxisElement()
    {
        return new PropertyId(ChartElementIds.Y1LabelId);
    }

    public PropertyId getZAxisElement()
    {
        return new PropertyId(ChartElementIds.O2LabelId);
    }

    /**
     * The number of lines of the element's text; 0 where it has none.
     */
    public int getLineCount(PropertyId id)
    {
        String text = getText(id);
        if (text == null || text.length() == 0)
            return 0;
        return text.split("\n", -1).length;
    }

    /**
     * Whether the legend works out its column count from its shape (ChartProperty
     * LegendAutomatic); otherwise getLegendColumns gives it.
     */
    public void setLegendVertical(boolean automatic)
    {
        this.legendAutomatic = automatic;
    }

    public boolean isLegendVertical()
    {
        return this.legendAutomatic;
    }

    /**
     * GridLayout.ROWS_FIRST, COLUMNS_FIRST or AUTO (ChartProperty LegendOrient).
     */
    public void setLegendLayout(int orient)
    {
        this.legendOrient = orient;
    }

    public int getLegendLayout()
    {
        return this.legendOrient;
    }

    /**
     * The number of legend entries: one per group where colors go by group, else one per series.
     */
    public int getLegendEntryCount()
    {
        return isColorByGroup() ? getColumnCount() : getRowCount();
    }

    /**
     * The legend's column count; 0 lets the layout choose (ChartProperty LegendMarkersPerRow).
     */
    public void setLegendColumns(int columns)
    {
        this.legendMarkersPerRow = columns;
    }

    public int getLegendColumns()
    {
        return this.legendMarkersPerRow;
    }

    /**
     * The text of legend entry i: the group's label where colors go by group, else the series'.
     */
    public String getLegendLabel(int index)
    {
        return isColorByGroup() ? getColumnLabel(index) : getRowLabel(index);
    }

    /**
     * Where the marker stands beside its text: LegendLayout.LEFT, RIGHT, TOP, BOTTOM or NESTED
     * (ChartProperty LegendMarkerPosition).
     */
    public void setLegendPosition(int position)
    {
        this.legendMarkerPosition = position;
    }

    public int getLegendPosition()
    {
        return this.legendMarkerPosition;
    }

    public void setLegendReversed(boolean reversed)
    {
        this.legendReverse = reversed;
    }

    public boolean isLegendReversed()
    {
        return this.legendReverse;
    }

    /**
     * Whether the legend text is fitted to the entries' own labels (ChartProperty
     * LegendTextAutofit); otherwise to a long sample label.
     */
    public void setShowsLegendLabels(boolean fit)
    {
        this.legendTextAutofit = fit;
    }

    public boolean showsLegendLabels()
    {
        return this.legendTextAutofit;
    }

    /**
     * The fill color of series i's style.
     */
    public Color getSeriesColor(int series)
    {
        return getFillColor(getSeriesPropertyId(series));
    }

    /**
     * Whether legend entries show each series' marker shape (ChartProperty UseSeriesShapes).
     */
    public void setUsesMarkerShapes(boolean use)
    {
        this.useSeriesShapes = use;
    }

    public boolean usesMarkerShapes()
    {
        return this.useSeriesShapes;
    }

    /**
     * The element's marker type (ChartProperty MarkerShape); 0 means the default marker.
     */
    public int getMarkerType(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.markerShape);
    }

    /**
     * The marker of the element's marker type: 1 square, 2 circle, 3 diamond, 4 triangle up,
     * 5 triangle down, 6 cross, 7 star, 8 octagon; other types draw a square.
     */
    public MarkerShape getMarkerShape(PropertyId id)
    {
        return getMarker(getMarkerType(id));
    }

    /**
     * The marker of a marker type (see getMarkerShape).
     */
    public MarkerShape getMarker(int type)
    {
        switch (type)
        {
        case 2:
            return new MarkerShape(new Rectangle(MarkerShape.FULL_SQUARE), true);
        case 3:
            return new MarkerShape(MarkerShape.DIAMOND);
        case 4:
            return new MarkerShape(MarkerShape.TRIANGLE_UP);
        case 5:
            return new MarkerShape(MarkerShape.TRIANGLE_DOWN);
        case 6:
            return new MarkerShape(MarkerShape.CROSS);
        case 7:
            return new MarkerShape(MarkerShape.STAR);
        case 8:
            return new MarkerShape(MarkerShape.OCTAGON);
        default:
            return new MarkerShape(new Rectangle(MarkerShape.FULL_SQUARE));
        }
    }

    /**
     * The largest legend marker, in virtual units (ChartProperty LegendMarkerSizeMax).
     */
    public void setMaxMarkerSize(int size)
    {
        this.legendMarkerSizeMax = size;
    }

    public int getMaxMarkerSize()
    {
        return this.legendMarkerSizeMax;
    }

    /**
     * Whether markers keep a square shape on the device (ChartProperty SquareMarkers).
     */
    public void setKeepsMarkerAspect(boolean keep)
    {
        this.squareMarkers = keep;
    }

    public boolean keepsMarkerAspect()
    {
        return this.squareMarkers;
    }

    /**
     * The legend's scroll mode (ChartProperty LegendScroll): 0 shows every entry at once.
     */
    public void setLegendScroll(int mode)
    {
        this.legendScroll = mode;
    }

    public int getLegendScroll()
    {
        return this.legendScroll;
    }

    /**
     * The first legend entry shown and how many are (ChartProperty LegendSeriesStart and
     * LegendSeriesCount; a count of 0 shows all).
     */
    public void setLegendSeries(int start, int count)
    {
        this.legendSeriesStart = start;
        this.legendSeriesCount = count;
    }

    public int getLegendSeriesStart()
    {
        return this.legendSeriesStart;
    }

    public int getLegendSeriesCount()
    {
        return this.legendSeriesCount;
    }

    /**
     * The spectral chart's cell marker element.
     */
    public PropertyId getSpectralMarkerId()
    {
        return new PropertyId(ChartElementIds.SpectralMarkerId);
    }

    /**
     * Whether the graph type stacks its series to 100 percent.
     */
    public boolean isPercentStacked()
    {
        GraphType type = getGraphType();
        return type != null && type.getSideMode() == GraphType.SIDE_MODE_PERCENT;
    }

    /**
     * Whether the data points show their values as text (ChartProperty DataTextDisplay).
     */
    public void setDataTextVisible(boolean visible)
    {
        this.dataTextDisplay = visible;
    }

    public boolean isDataTextVisible()
    {
        return this.dataTextDisplay;
    }

    /**
     * The sides of the frame the data labels of the chart type stand out over, as bits: 1 the
     * high-y side, 2 the low-y side, 4 the low-x side, 8 the high-x side. None while the labels
     * are hidden; all four round a pie; otherwise the value axis's far end, and its near end too
     * when a value is negative (horizontal charts run along x).
     */
    public int getLabelSides(GraphType graphType, PropertyId labelId)
    {
        if (!isDataTextVisible() || !isVisible(labelId))
            return 0;
        if (graphType != null && graphType.isPieFamily())
            return 1 | 2 | 4 | 8;
        boolean negative = false;
        for (int row = 0; row < getRowCount() && !negative; row++)
            for (int column = 0; column < getColumnCount(); column++)
                if (getValue(row, column) < 0)
                    negative = true;
        boolean horizontal = isTransposed() || (graphType != null && graphType.isHorizontal());
        if (horizontal)
            return negative ? 8 | 4 : 8;
        return negative ? 1 | 2 : 1;
    }

    /**
     * Whether points whose values lie off the axis scale are still drawn (ChartProperty
     * DisplayOffScale).
     */
    public void setOffScaleDisplayed(boolean displayed)
    {
        this.displayOffScale = displayed;
    }

    public boolean isOffScaleDisplayed()
    {
        return this.displayOffScale;
    }

    /**
     * The text put between the values of a point's label where it shows several.
     */
    public void setLabelSeparator(String separator)
    {
        this.labelSeparator = separator;
    }

    public String getLabelSeparator()
    {
        return this.labelSeparator;
    }

    /**
     * The preset and the pattern the data values are formatted with (the data text's
     * TextFormatPreset and TextFormatPattern).
     */
    public int getValueFormat()
    {
        return getFormatType(new PropertyId(ChartElementIds.DataTextId));
    }

    public String getValueFormatOptions()
    {
        return getFormatString(new PropertyId(ChartElementIds.DataTextId));
    }

    /**
     * The axis flags of X, Y1 and Y2 (see getAxisFlag), kept under the axis ids.
     */
    public boolean getXAxisFlag()
    {
        return getAxisFlag(ChartElementIds.AXIS_X1);
    }

    public boolean getY1AxisFlag()
    {
        return getAxisFlag(ChartElementIds.AXIS_Y1);
    }

    public boolean getY2AxisFlag()
    {
        return getAxisFlag(ChartElementIds.AXIS_Y2);
    }

    /*
     * Data markers (DataMarker): lines drawn across the plot at a value of the X, Y1 or Y2 axis.
     */

    /**
     * The chart drawn on this canvas; ChartBase.init registers it.
     */
    public void setChart(ChartBase chartBase)
    {
        this.chartBase = chartBase;
    }

    public ChartBase getChart()
    {
        return this.chartBase;
    }

    /**
     * The axes a data marker can stand on; their kinds are the marker data kinds 2003-2005.
     */
    public PropertyId getXAxisRef()
    {
        return new PropertyId(ChartElementIds.AXIS_X1);
    }

    public PropertyId getYAxisRef()
    {
        return new PropertyId(ChartElementIds.AXIS_Y1);
    }

    public PropertyId getY2AxisRef()
    {
        return new PropertyId(ChartElementIds.AXIS_Y2);
    }

    /**
     * The line element (kind 358) of marker index on the axis dataRef names.
     */
    public PropertyId getMarkerProperty(PropertyId dataRef, int index)
    {
        return new PropertyId(358, index, dataRef.getKind());
    }

    /**
     * The style (color, line width, text) of marker index on the axis dataRef names.
     */
    public PropertyId getDataProperty(PropertyId dataRef, int index)
    {
        return new PropertyId(dataRef.getKind(), index);
    }

    /**
     * Whether the element can be picked with the mouse; every element can until set otherwise.
     */
    public void setSelectable(PropertyId id, boolean selectable)
    {
        if (selectable)
            this.unselectable.remove(id);
        else
            this.unselectable.add(id);
    }

    public boolean isSelectable(PropertyId id)
    {
        return !this.unselectable.contains(id);
    }

    /**
     * The number of selected (zoomed) elements and the offset the zoom moves the plot by; with
     * no selection the plot is drawn at its own coordinates.
     */
    public void setSelection(int count, Point offset)
    {
        this.selectionCount = count;
        this.anchorOffset = new Point(offset);
    }

    public int getSelectionCount()
    {
        return this.selectionCount;
    }

    /**
     * The element the user has picked (a scroller thumb being dragged, for one); null when none is.
     */
    public void setSelectedElement(com.dranetor.threedg.pfj.shapes.ChartElement element)
    {
        this.selectedElement = element;
    }

    public com.dranetor.threedg.pfj.shapes.ChartElement getSelectedElement()
    {
        return this.selectedElement;
    }

    /**
     * The legend's area as drawn (the render list's element of the legend area), which a drag
     * moves; null while no legend is drawn.
     */
    public com.dranetor.threedg.pfj.shapes.ChartElement getMutableLegend()
    {
        return getRenderList().findItemByKey(getLegendProperty());
    }

    public Point getAnchorOffset()
    {
        return new Point(this.anchorOffset);
    }

    /**
     * The rectangle the data markers span: the plot frame.
     */
    public Rectangle getLayoutRect()
    {
        return getPlotBounds(false);
    }

    /**
     * The rectangle as the device draws it: snapped to whole device pixels, in virtual
     * coordinates.
     */
    public Rectangle toScreenRect(Rectangle rect)
    {
        CoordinateMapper mapper = getCoordinateMapper();
        return mapper.toModelRect(mapper.toDeviceRect(rect));
    }

    /**
     * The data text element: the labels that show the points' values.
     */
    public PropertyId getDataTextId()
    {
        return new PropertyId(ChartElementIds.DataTextId);
    }

    /**
     * How radar bands are filled: 1 one fill per series (its first point's), 0 each band the fill
     * of the group it starts at.
     */
    public void setShadingMode(int mode)
    {
        this.shadingMode = mode;
    }

    public int getShadingMode()
    {
        return this.shadingMode;
    }

    /**
     * Whether radar and scatter charts label their groups around the plot.
     */
    public void setWraparoundEnabled(boolean enabled)
    {
        this.wraparound = enabled;
    }

    public boolean isWraparoundEnabled()
    {
        return this.wraparound;
    }

    /**
     * Whether the category axis labels are displayed.
     */
    public boolean showAxisLabels()
    {
        return isVisible(new PropertyId(ChartElementIds.O1LabelId));
    }

    /**
     * The point's marker size, as a percent of the base marker (ChartProperty MarkerSize).
     */
    public int getMarkerSize(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.markerSize);
    }

    /**
     * The grid lines of scatter charts: their style element, and the category grid lines that
     * decide their visibility when the chart has no size data.
     */
    public PropertyId getGridLinesId()
    {
        return new PropertyId(ChartElementIds.Y1MajorGridId);
    }

    public PropertyId getCategoryGridLinesId()
    {
        return new PropertyId(ChartElementIds.O1MajorGridId);
    }

    /**
     * The user grid lines of scatter charts, at values of the X and the Y axis; the value
     * 1.234567e+301 places a line automatically (evenly spaced).
     */
    public void setGridLines(double[] xValues, double[] yValues)
    {
        this.xGridLines = xValues == null ? new double[0] : xValues.clone();
        this.yGridLines = yValues == null ? new double[0] : yValues.clone();
    }

    public int getXGridLineCount()
    {
        return this.xGridLines.length;
    }

    public double getXGridLineValue(int index)
    {
        return this.xGridLines[index];
    }

    public int getYGridLineCount()
    {
        return this.yGridLines.length;
    }

    public double getYGridLineValue(int index)
    {
        return this.yGridLines[index];
    }

    /**
     * Where data text stands by its point (LabelBounds placement): 0 angled, 1 centred (the
     * default), 2 at the base, 3 outside, 4 aligned, 5 limited to the point.
     */
    public void setDataTextPosition(int position)
    {
        this.dataTextPosition = position;
    }

    public int getDataTextPosition()
    {
        return this.dataTextPosition;
    }

    /*
     * Pie settings (ChartProperty PieFeelerTextDisplay, PieLabelDisplay, PieRingSize, PieRingTotalDisplay,
     * PiesPerRow, PieTilt, PieSliceDetach and PieSliceDelete), kept as their defaults until set.
     */
    private int pieLabelSource = ((Integer) ChartProperty.pieFeelerTextDisplay.getValue()).intValue();
    private int pieLabelType = ((Integer) ChartProperty.pieLabelDisplay.getValue()).intValue();
    private int pieLabelMode = 0;
    private int ringHolePercent = ((Integer) ChartProperty.pieRingSize.getValue()).intValue();
    private boolean ringTotalDisplay = ((Boolean) ChartProperty.pieRingTotalDisplay.getValue()).booleanValue();
    private int piesPerRow = ((Integer) ChartProperty.piesPerRow.getValue()).intValue();
    private int pieTilt = ((Integer) ChartProperty.pieTilt.getValue()).intValue();
    private int sliceStyle = 0;
    private boolean altSeries = false;
    private boolean exploding = false;
    private int minSlicePercent = 0;
    private int selectedGroup = 0;
    private double zoomFactor = 1.0D;

    /**
     * Where the slices show their values (PieFeelerTextDisplay: 0 none, 1 in the label, 2 in the
     * sublabel), where their group names (PieLabelDisplay, the same codes), and whether as the
     * raw value (mode 1) or as the share of the pie (any other mode).
     */
    public void setLabelSource(int source)
    {
        this.pieLabelSource = source;
    }

    public int getLabelSource()
    {
        return this.pieLabelSource;
    }

    public void setLabelType(int type)
    {
        this.pieLabelType = type;
    }

    public int getLabelType()
    {
        return this.pieLabelType;
    }

    public void setLabelMode(int mode)
    {
        this.pieLabelMode = mode;
    }

    public int getLabelMode()
    {
        return this.pieLabelMode;
    }

    /**
     * The hole of a ring pie, as a percent of its radius (PieRingSize).
     */
    public void setRingHolePercent(int percent)
    {
        this.ringHolePercent = percent;
    }

    public int getRingHolePercent()
    {
        return this.ringHolePercent;
    }

    /**
     * Whether a ring pie shows its total in the hole (PieRingTotalDisplay).
     */
    public void setLabelsInRing(boolean show)
    {
        this.ringTotalDisplay = show;
    }

    public boolean showLabelsInRing()
    {
        return this.ringTotalDisplay;
    }

    /**
     * The pies a multiple pie puts in a row; 0 picks the count from the plot's shape (PiesPerRow).
     */
    public void setPiesPerRow(int count)
    {
        this.piesPerRow = count;
    }

    public int getPiesPerRow()
    {
        return this.piesPerRow;
    }

    /**
     * How far the pie is tilted, as a percent its height is squashed by (PieTilt).
     */
    public void setShadeRatioPercent(int percent)
    {
        this.pieTilt = percent;
    }

    public int getShadeRatioPercent()
    {
        return this.pieTilt;
    }

    /**
     * The look of the slices, and whether a multiple pie takes its totals by the other index.
     */
    public void setSliceStyle(int style)
    {
        this.sliceStyle = style;
    }

    public int getSliceStyle()
    {
        return this.sliceStyle;
    }

    public void setAltSeries(boolean alt)
    {
        this.altSeries = alt;
    }

    public boolean isAltSeries()
    {
        return this.altSeries;
    }

    /**
     * Whether slices under the minimum percent of their pie are merged into one "other" slice.
     */
    public void setExploding(boolean exploding, int minSlicePercent)
    {
        this.exploding = exploding;
        this.minSlicePercent = minSlicePercent;
    }

    public boolean isExploding()
    {
        return this.exploding;
    }

    public int getMinSlicePercent()
    {
        return this.minSlicePercent;
    }

    /**
     * The group a pie chart shows selected; a pie-bar details it in its bar.
     */
    public void setSelectedGroup(int group)
    {
        this.selectedGroup = group;
    }

    public int getSelectedGroup()
    {
        return this.selectedGroup;
    }

    /**
     * How much the chart is magnified on the device (1 none); arcs are drawn with a point per
     * magnified pixel.
     */
    public void setZoomFactor(double factor)
    {
        this.zoomFactor = factor;
    }

    public double getZoomFactor()
    {
        return this.zoomFactor;
    }

    /**
     * How far a slice is pulled out of its pie, as a percent of the radius (PieSliceDetach), and
     * whether a slice or a whole group of slices is left out (PieSliceDelete).
     */
    public int getExplodePercent(int group, int series)
    {
        return getIntAttribute(new PropertyId(ChartElementIds.SliceId, group, series), ChartProperty.pieSliceDetach);
    }

    public boolean isSliceBlank(int group, int series)
    {
        return getBooleanAttribute(new PropertyId(ChartElementIds.SliceId, group, series), ChartProperty.pieSliceDelete);
    }

    public boolean isGroupBlank(int group)
    {
        return getBooleanAttribute(new PropertyId(ChartElementIds.SliceId, group), ChartProperty.pieSliceDelete);
    }

    /**
     * The elements of the slice labels and of the ring total label.
     */
    public PropertyId getSliceProperty()
    {
        return new PropertyId(ChartElementIds.PieSliceLabelId);
    }

    public PropertyId getGroupTotalPropertyId()
    {
        return new PropertyId(ChartElementIds.PieRingLabelId);
    }

    /**
     * The title of a pie that sums all the data: the text of the pie label.
     */
    public String getTotalTitle()
    {
        return (String) getAttribute(new PropertyId(ChartElementIds.PieLabelId), ChartProperty.textString);
    }

    public boolean hasTotalTitle()
    {
        String title = getTotalTitle();
        return title != null && title.length() > 0;
    }

    /**
     * The line style of the pie's leader lines (the feeler line's), and the style ArrowLine draws
     * for it: the same code.
     */
    public int getLeaderMode()
    {
        return getLineStyle(new PropertyId(ChartElementIds.PieFeelerLineId));
    }

    public int decodeLeaderStyle(int mode)
    {
        return mode;
    }

    /*
     * Pie-bar settings: whether the bar's segments show labels (PieBarLabelDisplay), and whether
     * the bar is drawn with shaded 3D faces.
     */
    private boolean barLabelsEnabled = ((Boolean) ChartProperty.pieBarLabelDisplay.getValue()).booleanValue();
    private boolean barsThreeD = false;

    public void setBarLabelsEnabled(boolean enabled)
    {
        this.barLabelsEnabled = enabled;
    }

    public boolean isBarLabelsEnabled()
    {
        return this.barLabelsEnabled;
    }

    public void setBarsThreeD(boolean threeD)
    {
        this.barsThreeD = threeD;
    }

    public boolean isBarsThreeD()
    {
        return this.barsThreeD;
    }

    /**
     * The element of the pie-bar's segment labels.
     */
    public PropertyId getLabelKey()
    {
        return new PropertyId(ChartElementIds.PieBarLabelId);
    }

    /**
     * Whether 3D charts clip their shapes and axis positions to the cube (on by default).
     */
    private boolean clipping = true;

    public void setClipping(boolean clipping)
    {
        this.clipping = clipping;
    }

    public boolean isClipping()
    {
        return this.clipping;
    }

    /*
     * The 3D cube's grids: which walls show grid lines along each axis (ChartProperty
     * Grid3DFloor/LeftWall/RightWallDisplay), whether the risers carry grid marks
     * (Grid3DRiserDisplay), and whether the grid fills alternate bands.
     */
    private final Map grid3DDisplay = new HashMap();
    private final boolean[] gridBands = new boolean[3];

    public void setGrid3DDisplay(ChartProperty property, boolean display)
    {
        this.grid3DDisplay.put(property, Boolean.valueOf(display));
    }

    private boolean isGrid3DShown(ChartProperty property)
    {
        Object value = this.grid3DDisplay.get(property);
        return Boolean.TRUE.equals(value == null ? property.getValue() : value);
    }

    public boolean hasXGridLines()
    {
        return isGrid3DShown(ChartProperty.grid3DFloorDisplayX) || isGrid3DShown(ChartProperty.grid3DRightWallDisplayX);
    }

    public boolean hasYGridLines()
    {
        return isGrid3DShown(ChartProperty.grid3DLeftWallDisplayY) || isGrid3DShown(ChartProperty.grid3DRightWallDisplayY);
    }

    public boolean hasZGridLines()
    {
        return isGrid3DShown(ChartProperty.grid3DFloorDisplayZ) || isGrid3DShown(ChartProperty.grid3DLeftWallDisplayZ);
    }

    public boolean hasXGridMarks()
    {
        return isGrid3DShown(ChartProperty.grid3DRiserDisplayX);
    }

    public boolean hasYGridMarks()
    {
        return isGrid3DShown(ChartProperty.grid3DRiserDisplayY);
    }

    public boolean hasZGridMarks()
    {
        return isGrid3DShown(ChartProperty.grid3DRiserDisplayZ);
    }

    /**
     * Whether the grid of the axis (0 X, 1 Y, 2 Z) fills alternate bands between its lines.
     */
    public void setGridBands(int axis, boolean bands)
    {
        this.gridBands[axis] = bands;
    }

    public boolean hasXGridBands()
    {
        return this.gridBands[0];
    }

    public boolean hasYGridBands()
    {
        return this.gridBands[1];
    }

    public boolean hasZGridBands()
    {
        return this.gridBands[2];
    }

    /**
     * Whether the value axis of that id draws its bars and areas from a reference value of its own
     * (NonZeroBaseline) rather than from zero; getReferenceValue is that value.
     */
    public boolean hasReferenceLine(PropertyId axisId)
    {
        return getFlag(axisId, ChartProperty.nonZeroBaseline);
    }

    public double getReferenceValue(PropertyId axisId)
    {
        return ((Number) getAttribute(axisId, ChartProperty.nonZeroBaselineValue)).doubleValue();
    }

    /**
     * The chart-wide settings are kept on the chart background element.
     */
    private PropertyId getChartId()
    {
        return new PropertyId(ChartElementIds.ChartBackgroundId);
    }

    /**
     * Whether bars and areas start at zero (ScaleFromZero) rather than at the axis base.
     */
    public boolean isZeroBaseline()
    {
        return getFlag(getChartId(), ChartProperty.scaleFromZero);
    }

    /**
     * Whether bars are split at the steps of their value axis (the Y1 axis's segment setting).
     */
    public boolean isSegmentedBars()
    {
        return isDrawSegments(AxisType.Y1_AXIS.getAxisId());
    }

    /**
     * Lines of a chart with depth (series on depth planes and a depth percent, which the charts
     * take as their depth radius) are drawn as 2.5D ribbons, else flat; getLineDepthPercent is the
     * ribbon's thickness in percent of a twelfth of the frame (DataLineThickness).
     */
    public boolean isLineDepthEnabled()
    {
        return this.depthSeriesCount > 0 && this.depthPercent > 0;
    }

    public int getLineDepthPercent()
    {
        return getIntAttribute(getChartId(), ChartProperty.dataLineThickness);
    }

    /**
     * Whether curve fits are drawn over the series (a curve fit type set on the chart).
     */
    public boolean isOverlayEnabled()
    {
        return getCurveFitType(getChartId()) != 0;
    }

    public int getCurveFitType(PropertyId id)
    {
        return getIntAttribute(id, ChartProperty.curveFitType);
    }

    /**
     * The canvas works its layout, axis and value settings out when they are read, so there is
     * nothing to bring up to date before a chart reads them.
     */
    public void prepareLayout()
    {
    }

    public void prepareAxes()
    {
    }

    public void prepareValues()
    {
    }

    /**
     * Sampling thins the series of a chart with more series than the frame can show apart, keeping
     * the lowest and highest of each block of getSamplingInterval series: on with an interval set.
     */
    public boolean isSamplingEnabled()
    {
        return this.samplingInterval > 0;
    }

    private int samplingInterval;

    public void setSamplingInterval(int interval)
    {
        this.samplingInterval = interval;
    }

    public int getSamplingInterval()
    {
        return this.samplingInterval;
    }

    /**
     * The depth of a split dual chart is scaled between its halves: on with a depth scale percent
     * under 100 and a frame with depth.
     */
    private int depthScalePercent = 100;

    public void setDepthScalePercent(int percent)
    {
        this.depthScalePercent = percent;
    }

    public int getDepthScalePercent()
    {
        return this.depthScalePercent;
    }

    public boolean isDepthScaled()
    {
        return this.depthScalePercent != 100;
    }

    public boolean isDepthScaleActive()
    {
        return this.depthPercent > 0;
    }

    /**
     * Whether the bars' rectangles are recorded for hit testing (0 off).
     */
    private int barTrackingMode;

    public void setBarTrackingMode(int mode)
    {
        this.barTrackingMode = mode;
    }

    public int getBarTrackingMode()
    {
        return this.barTrackingMode;
    }

    /**
     * Whether the values are shown as tips (the value texts are kept for them).
     */
    private boolean dataTipsEnabled;

    public void setDataTipsEnabled(boolean enabled)
    {
        this.dataTipsEnabled = enabled;
    }

    public boolean isDataTipsEnabled()
    {
        return this.dataTipsEnabled;
    }

    /**
     * The data markers drawn on the chart, in the order they were added; the pie legend lists the
     * selected ones that show a note.
     */
    private java.util.Vector dataMarkers = new java.util.Vector();

    public void addDataMarker(DataMarker marker)
    {
        this.dataMarkers.addElement(marker);
    }

    public java.util.Vector getDataMarkers()
    {
        return this.dataMarkers;
    }

    /**
     * An image to measure text on when the canvas has no graphics of its own.
     */
    public java.awt.Image createOffscreenImage(int width, int height)
    {
        return new java.awt.image.BufferedImage(Math.max(1, width), Math.max(1, height), java.awt.image.BufferedImage.TYPE_INT_RGB);
    }

    /**
     * The factors the legend symbols are scaled by against the text height.
     */
    private MarkerScale markerScale = new MarkerScale(1.0D, 1.0D);

    public void setMarkerScale(MarkerScale scale)
    {
        this.markerScale = scale;
    }

    public MarkerScale getMarkerScale()
    {
        return this.markerScale;
    }

    /**
     * Whether the legend may start above its cell (its offset is not clamped at the top), and
     * whether its entries are the value axis's labels rather than the series or groups.
     */
    private boolean legendOffsetUnclamped;

    private boolean textLegend;

    public void setLegendOffsetUnclamped(boolean unclamped)
    {
        this.legendOffsetUnclamped = unclamped;
    }

    public boolean isLegendOffsetUnclamped()
    {
        return this.legendOffsetUnclamped;
    }

    public void setTextLegend(boolean text)
    {
        this.textLegend = text;
    }

    public boolean isTextLegend()
    {
        return this.textLegend;
    }

    /**
     * The groups a box dragged over the plot selects (SelectionDrag).
     */
    public SelectionModel selectionModel = new SelectionModel(this);

    /**
     * How a selection box is dragged: 0 freely, 1 across the full height of the plot, 2 across its
     * full width.
     */
    private int dragMode;

    public void setDragMode(int mode)
    {
        this.dragMode = mode;
    }

    public int getDragMode()
    {
        return this.dragMode;
    }

    /**
     * The groups last selected by a drag (first and last; -1 for none), and a single group
     * selected by a click (getSelectedGroup).
     */
    private int[] selectedRange = { -1, -1 };

    public void selectRange(int[] range)
    {
        this.selectedRange = new int[] { range[0], range[1] };
    }

    public int[] getSelectedRange()
    {
        return new int[] { this.selectedRange[0], this.selectedRange[1] };
    }

    public void selectItem(int group)
    {
        setSelectedGroup(group);
        this.selectedRange = new int[] { group, group };
    }

    /**
     * The areas a chart with several value axes stacks in its frame, one per value axis (Y1 to
     * Y5), and the start and size of each in percent of the frame (0 and 0 where not set, which
     * leaves the layout to the default split).
     */
    public PropertyId getFirstArea()
    {
        return AxisType.Y1_AXIS.getAxisId();
    }

    public PropertyId getSecondArea()
    {
        return AxisType.Y2_AXIS.getAxisId();
    }

    public PropertyId getThirdArea()
    {
        return AxisType.Y3_AXIS.getAxisId();
    }

    public PropertyId getFourthArea()
    {
        return AxisType.Y4_AXIS.getAxisId();
    }

    public PropertyId getFifthArea()
    {
        return AxisType.Y5_AXIS.getAxisId();
    }

    private Map areaPercents = new HashMap();

    public void setAreaPercent(PropertyId area, int start, int size)
    {
        this.areaPercents.put(area, new int[] { start, size });
    }

    public int getStartPercent(PropertyId area)
    {
        int[] percents = (int[]) this.areaPercents.get(area);
        return percents == null ? 0 : percents[0];
    }

    public int getSizePercent(PropertyId area)
    {
        int[] percents = (int[]) this.areaPercents.get(area);
        return percents == null ? 0 : percents[1];
    }

    /**
     * Where a split value axis divides the frame, in percent (DualAxisSplitPosition).
     */
    public int getSplitPercent()
    {
        return getIntAttribute(getChartId(), ChartProperty.dualAxisSplitPosition);
    }

    /*
     * Stock chart settings, kept on the chart background element.
     */

    /**
     * The 52-week high line (Stock52WeekHighDisplay) and its value, drawn across the frame.
     */
    public boolean hasFirstValueLine()
    {
        return getFlag(getChartId(), ChartProperty.stock52WeekHighDisplay);
    }

    public double getFirstValue()
    {
        return ((Number) getAttribute(getChartId(), ChartProperty.stock52WeekHighValue)).doubleValue();
    }

    /**
     * The 52-week low line (Stock52WeekLowDisplay) and its value.
     */
    public boolean hasSecondValueLine()
    {
        return getFlag(getChartId(), ChartProperty.stock52WeekLowDisplay);
    }

    public double getSecondValue()
    {
        return ((Number) getAttribute(getChartId(), ChartProperty.stock52WeekLowValue)).doubleValue();
    }

    /**
     * Whether the moving average line of each series is drawn (StockMovingAverageDisplay).
     */
    public boolean needsMovingAverage()
    {
        return getFlag(getChartId(), ChartProperty.stockMovingAverageDisplay);
    }

    /**
     * Whether close ticks, open ticks and the close split bars are drawn (StockCloseTicksDisplay,
     * StockOpenTicksDisplay, StockCloseSplitDisplay).
     */
    public boolean isShowTicks()
    {
        return getFlag(getChartId(), ChartProperty.stockCloseTicksDisplay);
    }

    public boolean isShowOpenTicks()
    {
        return getFlag(getChartId(), ChartProperty.stockOpenTicksDisplay);
    }

    public boolean isSplitBarsEnabled()
    {
        return getFlag(getChartId(), ChartProperty.stockCloseSplitDisplay);
    }

    /**
     * Whether four-value stock data comes as high, low, open, close (InterpretAsHLOC) rather than
     * open, high, low, close.
     */
    public boolean isUseAltItems()
    {
        return getFlag(getChartId(), ChartProperty.interpretAsHLOC);
    }

    /**
     * The length of stock ticks, in percent of the tick unit (StockTickLength).
     */
    public int getBarWidth()
    {
        return getIntAttribute(getChartId(), ChartProperty.stockTickLength);
    }

    /**
     * The volume bars of a stock chart stand on a split value axis (a bipolar type); the split line
     * is shown (DualAxisLineDisplay), and getVolumePercent is where the split divides the frame.
     */
    public boolean hasVolumeSplit()
    {
        return getGraphType() != null && getGraphType().isBipolar();
    }

    public boolean hasVolumeSplitBar()
    {
        return getFlag(getChartId(), ChartProperty.dualAxisLineDisplay);
    }

    public int getVolumePercent()
    {
        return getSplitPercent();
    }

    /**
     * The label template of stock points, with [OPEN], [HIGH], [LOW] and [CLOSE] tokens
     * (DataTextTemplateHiLo).
     */
    public String getCategoryLabel()
    {
        return (String) getAttribute(getChartId(), ChartProperty.dataTextTemplateHiLo);
    }

    /**
     * The angle in degrees and the radius in percent by which the data text of a point is moved off
     * the point (DataTextAngle, DataTextRadius).
     */
    public int getAngleAt(int series, int group)
    {
        return getIntAttribute(new PropertyId(ChartElementIds.DataTextId, series, group), ChartProperty.dataTextAngle);
    }

    public int getRadiusAt(int series, int group)
    {
        return getIntAttribute(new PropertyId(ChartElementIds.DataTextId, series, group), ChartProperty.dataTextRadius);
    }

    /**
     * Writes the chart's element settings as a script, one line per setting:
     * set<Property>(kind,series,group,value); string values are quoted.
     */
    public void writeScript(java.io.OutputStream out) throws java.io.IOException
    {
        java.io.PrintWriter writer = new java.io.PrintWriter(new java.io.OutputStreamWriter(out, "UTF-8"));
        for (Iterator elements = this.attributes.entrySet().iterator(); elements.hasNext();)
        {
            Map.Entry element = (Map.Entry) elements.next();
            PropertyId id = (PropertyId) element.getKey();
            for (Iterator settings = ((Map) element.getValue()).entrySet().iterator(); settings.hasNext();)
            {
                Map.Entry setting = (Map.Entry) settings.next();
                Object value = setting.getValue();
                String text = value instanceof String ? quote((String) value) : String.valueOf(value);
                writer.println("set" + setting.getKey() + "(" + id.getKind() + "," + id.getSeries() + "," + id.getGroup() + ","
                        + text + ");");
            }
        }
        writer.flush();
    }

    private static String quote(String value)
    {
        StringBuffer buffer = new StringBuffer("\"");
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
            case '\\':
                buffer.append("\\\\");
                break;
            case '"':
                buffer.append("\\\"");
                break;
            case '\n':
                buffer.append("\\n");
                break;
            case '\r':
                buffer.append("\\r");
                break;
            default:
                buffer.append(c);
            }
        }
        return buffer.append('"').toString();
    }

    /**
     * The script of writeScript, headed by the encoding its texts are meant for.
     */
    public void writeEncodedScript(java.io.OutputStream out, String encoding) throws java.io.IOException
    {
        java.io.PrintWriter writer = new java.io.PrintWriter(new java.io.OutputStreamWriter(out, "UTF-8"));
        writer.println("setScriptEncoding(\"" + encoding + "\");");
        writer.flush();
        writeScript(out);
    }

    /**
     * The value of one data point as script text.
     */
    public String getDataText(int row, int column)
    {
        return String.valueOf(getValue(row, column));
    }

    /**
     * The data's extent: the columns across, the rows down, from 0,0.
     */
    public Rectangle getDataRect()
    {
        return new Rectangle(0, 0, getColumnCount(), getRowCount());
    }
}
