/*
 * Holds the settings of one chart, fills them from a record archive and writes them back in the
 * same field order. The static load methods build an instance tied to a report document and then
 * call readFrom. readFrom reads a fixed header and then a run of optional blocks, each only while
 * the record still has bytes left, so shorter records leave later fields at their prior values.
 * writeTo emits all the blocks, with zeros where readFrom discards series and grid data. Getters
 * and setters expose the fields, and a few setters keep linked pairs in step: size mode with font
 * size, marker type with marker size, and text scale with data point size.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.chart.Alignment;
import com.dranetor.reports.common.enums.chart.AxisFormat;
import com.dranetor.reports.common.enums.chart.AxisScale;
import com.dranetor.reports.common.enums.chart.AxisStyle;
import com.dranetor.reports.common.enums.chart.ChartSubtype;
import com.dranetor.reports.common.enums.chart.ChartType;
import com.dranetor.reports.common.enums.chart.ColorScheme;
import com.dranetor.reports.common.enums.chart.LegendPlacement;
import com.dranetor.reports.common.enums.chart.LineFormat;
import com.dranetor.reports.common.enums.chart.LineType;
import com.dranetor.reports.common.enums.chart.MarkerType;
import com.dranetor.reports.common.enums.chart.PieFormat;
import com.dranetor.reports.common.enums.chart.SizeMode;
import com.dranetor.reports.common.enums.chart.SliceStyle;
import com.dranetor.reports.common.enums.chart.TextScale;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.threedg.converter.Messages;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The ChartDefinition class holds the settings of a chart and reads and writes
 * them from and to report streams.
 */
public class ChartDefinition
{
    /**
     * Receives the chart data in readFrom through readChartData and is returned unchanged by
     * getChartOptions.
     */
    private ChartRenderer chartOptions = new ChartRenderer();

    /**
     * A subclass that contains a TextEntry.
     */
    class TextEntry
    {
        /**
         * Key under which the entry is stored in textEntries; readEntry overwrites it, so the
         * constructor key matters only for entries built in code such as putTextEntry.
         */
        protected String key;
        protected String value;

        /**
         * Constructs a TextEntry from a key.
         */
        public TextEntry(String strKey)
        {
            // value stays null until setValue or readEntry assigns it.
            key = strKey;
        }

        /**
         * Constructs a TextEntry from another TextEntry
         */
        TextEntry(TextEntry textEntry)
        {
            // Copies both references; the new entry then holds the same immutable String objects
            // as the source entry.
            this.key = textEntry.key;
            this.value = textEntry.value;
        }

        String getKey()
        {
            return key;
        }

        String getValue()
        {
            return value;
        }

        void setValue(String strValue)
        {
            value = strValue;
        }

        /**
         * Writes the TextEntry out to a stream.
         *
         * @param out
         *            the ITslvOutputRecordArchive to write to
         * @throws ReportException
         * @throws ReadException
         */
        public void writeEntry(ITslvOutputRecordArchive out)
            throws ReportException, ReadException
        {
            // Key is written before value, and readEntry reads them back in this same order, so
            // the two methods must change together.
            out.storeString(key);
            out.storeString(value);
        }

        /**
         * Reads a TextEntry from a stream.
         */
        public void readEntry(ITslvInputRecordArchive ris)
            throws ReportException, ReadException
        {
            // Replaces whatever key the constructor was given, which is why readTextEntries can
            // build each entry with an empty key.
            key = ris.loadString();
            value = ris.loadString();
        }
    }

    /**
     * A class that describes the layout for an axis.
     */
    class AxisLayout
    {
        /**
         * Label text, set by setLabelText only when shorter than maxNameLength; dataLayout and
         * summaryLayout get their text directly in readFrom without that check.
         */
        public String text;
        /**
         * x and y are read and written with the archive's layout value encoding, as are height,
         * spacing and rotation; only width uses a plain 32-bit int.
         */
        public int x;
        public int y;
        public int width;
        public int height;
        public int spacing;
        public int rotation;

        /**
         * Leaves every field at its Java default: null text and zero for all numbers.
         */
        public AxisLayout()
        {
        }
    }

    /**
     * Label texts read from a stream are kept only when shorter than this.
     */
    protected final int maxNameLength = 32;

    /**
     * Set by setReportSource; readFrom uses its locale to look up the percent prefix, so it must
     * be non-null before a record containing the percent block is read.
     */
    protected ReportDocument reportSource;
    /**
     * Owner of the report source, taken in setReportSource and passed to the renderer when the
     * chart data is read.
     */
    protected ReportOwner styleRef;

    // Map to hold the text objects
    protected HashMap textEntries = new HashMap();

    /**
     * Set only through setIndex and returned by getIndex; neither readFrom nor writeTo reads or
     * writes it.
     */
    protected int index;

    /**
     * Read from its own optional block near the end of the record and written right after the
     * eight percent flags.
     */
    protected boolean showPercent;
    protected ChartType chartType;
    protected ChartSubtype chartSubtype;
    /**
     * titleText, xAxisTitle, yAxisTitle, footerText and headerText can have the localized percent
     * prefix prepended in readFrom; subtitleText never does.
     */
    protected String titleText;
    protected String subtitleText;
    protected String xAxisTitle;
    protected String yAxisTitle;
    protected String footerText;
    protected String headerText;

    // flags
    protected boolean showTitle;
    protected boolean showLegend;
    protected boolean showAxes;
    protected boolean showGrid;
    protected boolean showHeader;
    protected boolean showFooter;

    /**
     * Count read from the record and handed to readChartData; writeTo resets it to 0 before
     * writing it.
     */
    protected int dataCount;

    /**
     * Each layout is a separate mutable object; getters hand out these live instances and setters
     * replace them outright.
     */
    protected AxisLayout titleLayout = new AxisLayout();
    protected AxisLayout subtitleLayout = new AxisLayout();
    protected AxisLayout xAxisLayout = new AxisLayout();
    protected AxisLayout yAxisLayout = new AxisLayout();
    protected AxisLayout legendLayout = new AxisLayout();
    protected AxisLayout dataLayout = new AxisLayout();
    protected AxisLayout headerLayout = new AxisLayout();
    protected AxisLayout footerLayout = new AxisLayout();
    protected AxisLayout groupLayout = new AxisLayout();
    protected AxisLayout summaryLayout = new AxisLayout();

    /**
     * Stored and restored on its own; it is separate from showLegend, which comes from the later
     * show block.
     */
    protected boolean legendEnabled;
    protected LegendPlacement legendPlacement;
    protected boolean autoScale;
    /**
     * sizeMode and fontSize are kept in step by setSizeMode and setFontSize, but readFrom loads
     * each from the record without syncing them.
     */
    protected SizeMode sizeMode;
    /**
     * markerType and markerSize are linked by setMarkerType and setMarkerSize, each deriving one
     * from the other's integer code.
     */
    protected MarkerType markerType;
    protected SliceStyle sliceStyle;
    protected AxisStyle axisStyle;
    /**
     * textScale and dataPointSize are linked by setTextScale and setDataPointSize: 250, 500, 750,
     * 1000 and 1250 map to SMALLEST through LARGEST.
     */
    protected TextScale textScale;
    protected LineType lineType;
    protected AxisScale scaleX;
    protected AxisScale scaleY;
    protected AxisScale scaleZ;
    protected AxisScale secondaryScale;

    /**
     * Margins, padding and spacing are stored as doubles in this exact order by both readFrom and
     * writeTo.
     */
    protected double marginTop;
    protected double marginLeft;
    protected double marginBottom;
    protected double marginRight;
    protected double padding;
    protected double spacing;
    protected Alignment titleAlignment;
    protected Alignment subtitleAlignment;
    protected Alignment footerAlignment;

    protected boolean showMarkers;
    protected boolean showLabels;
    protected boolean showValues;
    protected boolean showBorder;
    protected boolean showOutline;
    protected boolean showShadow;
    protected AxisFormat xAxisFormat;
    protected AxisFormat yAxisFormat;
    protected AxisFormat zAxisFormat;
    /**
     * readFrom raises each of these three counts to at least 1; setColumnCount and setRowCount do
     * not.
     */
    protected int columnCount;
    protected int rowCount;
    protected int depth;
    protected ColorScheme colorScheme;
    /**
     * Grid items loaded by readGridItems; applyGridDefinition casts each element to
     * ColorCondition.
     */
    protected ArrayList gridList = new ArrayList();
    protected LineFormat lineFormat;
    /**
     * Typed as Alignment and converted with Alignment.fromInt, like the title alignments.
     */
    protected Alignment fillFormat;
    protected PieFormat pieFormat;

    protected int markerSize;
    protected int fontSize;
    protected int dataPointSize;
    /**
     * Default-font flag, read from its own optional block after the display flags.
     */
    protected boolean useDefault;

    /**
     * Series colors held as Color objects, appended by readGridItems and addSeriesColor and cast
     * back to Color by getSeriesColor.
     */
    protected ArrayList seriesColors = new ArrayList();

    /**
     * Constructor
     */
    public ChartDefinition()
    {
        // Defaults that remain wherever readFrom leaves a field unread; fontSize 81 with LARGE and
        // dataPointSize 750 with MEDIUM agree with the mappings in setFontSize and
        // setDataPointSize.
        chartType = ChartType.UNKNOWN_TYPE;
        chartSubtype = ChartSubtype.BASIC;
        legendEnabled = true;
        legendPlacement = LegendPlacement.DEFAULT;
        axisStyle = AxisStyle.DEFAULT;
        autoScale = true;
        sizeMode = SizeMode.LARGE;
        fontSize = 81;
        markerType = MarkerType.DEFAULT;
        markerSize = 16;
        sliceStyle = SliceStyle.DEFAULT;
        textScale = TextScale.MEDIUM;
        dataPointSize = 750;
        lineType = LineType.DEFAULT;
        scaleX = AxisScale.DEFAULT;
        scaleY = AxisScale.DEFAULT;
        scaleZ = AxisScale.DEFAULT;
        secondaryScale = AxisScale.DEFAULT;
        titleAlignment = Alignment.DEFAULT;
        subtitleAlignment = Alignment.DEFAULT;
        footerAlignment = Alignment.DEFAULT;
        marginTop = 0;
        marginLeft = 0;
        marginBottom = 0;
        marginRight = 0;
        padding = 0;
        spacing = 0;
        showMarkers = true;
        showLabels = true;
        showValues = true;
        showBorder = false;
        showOutline = false;
        showShadow = false;
        xAxisFormat = AxisFormat.DEFAULT;
        yAxisFormat = AxisFormat.DEFAULT;
        zAxisFormat = AxisFormat.DEFAULT;
        columnCount = 1;
        rowCount = 1;
        depth = 1;
        colorScheme = ColorScheme.DEFAULT;
        lineFormat = LineFormat.DEFAULT;
        fillFormat = Alignment.DEFAULT;
        pieFormat = PieFormat.DEFAULT;
        useDefault = false;
        showTitle = true;
        showLegend = true;
        showAxes = true;
        showGrid = true;
        showHeader = true;
        showFooter = true;
        showPercent = false;

        // Runs after every default is set, so an override sees the defaults; with the document
        // constructor, reportSource is still null here because setReportSource runs only after
        // this() returns.
        initialize();
    }

    /**
     * Constructor
     */
    public ChartDefinition(ReportDocument source)
    {
        this();
        // source must be non-null, since setReportSource calls getOwner on it straight away.
        setReportSource(source);
    }

    public ChartRenderer getChartOptions()
    {
        return chartOptions;
    }

    /**
     * Sets the index of the chart definition
     *
     * @param i
     */
    void setIndex(int i)
    {
        // Package-private, so only code in this package assigns the index.
        index = i;
    }

    /**
     * Gets the index of the chart definition.
     *
     * @return int
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Internal use only.
     */
    ReportDocument getReportSource()
    {
        return reportSource;
    }

    /**
     * Internal use only.
     */
    void setReportSource(ReportDocument source)
    {
        // Calls getOwner immediately, so a null source throws NullPointerException here.
        reportSource = source;
        styleRef = reportSource.getOwner();
    }

    /**
     * Reads and discards the spacing information.
     */
    private void readSpacing(ITslvInputRecordArchive ris)
        throws ReportException, ReadException
    {
        // Consumes one enum, three spacing values and four booleans in exactly this order so that
        // the grid item loop in readFrom stays aligned with the record; none of the values is
        // kept.
        ris.loadEnum();
        ris.readSpacingValue();
        ris.readSpacingValue();
        ris.readSpacingValue();

        ris.loadBoolean();
        ris.loadBoolean();
        ris.loadBoolean();
        ris.loadBoolean();
    }

    /**
     * Sets the title or axis text.
     */
    private void setLabelText(String text, AxisLayout defn)
    {
        // Strict comparison: with maxNameLength 32, a 31-character text is stored but a
        // 32-character one is dropped, and defn.text keeps its earlier value, which is null for a
        // fresh layout.
        if (text.length() < com.dranetor.reports.reportdefinition.ChartDefinition.this.maxNameLength)
        {
            defn.text = text;
        }
    }

    /**
     * Loads the chart definition from the chart stream.
     *
     * @param ris
     *            ITslvInputRecordArchive to read from
     * @param reportDoc
     *            The reportdefinition to read data from for the chart.
     * @param chartData
     *            A byte array for the chart data.
     * @throws ReportException
     * @throws ReadException
     */
    public static ChartDefinition load(ITslvInputRecordArchive ris, ReportDocument reportDoc,
            byte[] chartData) throws ReportException, ReadException
    {
        // Constructs with the document first so reportSource and styleRef are in place before
        // readFrom needs them for the percent prefix and the chart data.
        ChartDefinition chartDefinition = new ChartDefinition(reportDoc);
        chartDefinition.readFrom(ris, reportDoc, chartData);
        return chartDefinition;
    }

    public static ChartDefinition loadWithoutData(ITslvInputRecordArchive ris,
            ReportDocument reportDoc) throws ReportException, ReadException
    {
        ChartDefinition chartDefinition = new ChartDefinition(reportDoc);
        // Same as load but passes null chart data, which readFrom forwards unchanged to
        // readChartData.
        chartDefinition.readFrom(ris, reportDoc, null);
        return chartDefinition;
    }

    /**
     * Reads the chart definition from an input stream.
     */
    public void readFrom(ITslvInputRecordArchive ris, ReportDocument reportDoc, byte[] chartData)
        throws ReportException, ReadException
    {
        // Read the chart header
        ris.loadRecord(0x121, 0x700, 0xb5);

        // The type is read before anything that depends on it: the column-only and special-only
        // fields later in this method are present only for those types.
        chartType = ChartType.fromInt(ris.loadEnum());
        chartSubtype = ChartSubtype.fromInt(ris.loadEnum());

        // Cleared here because they are set only by the optional show block further down; a record
        // without that block leaves all six false, unlike the true defaults of the constructor.
        showTitle = showLegend = showAxes = showGrid = showHeader = showFooter = false;

        // Read strings
        titleText = ris.loadString();
        subtitleText = ris.loadString();
        xAxisTitle = ris.loadString();
        // Two unused strings.
        ris.loadString();
        ris.loadString();
        // The two strings read and dropped above keep the record position aligned; writeTo writes
        // two empty strings in their place.
        yAxisTitle = ris.loadString();

        // Footer comes before header in the record, and writeTo keeps the same order.
        footerText = ris.loadString();
        headerText = ris.loadString();

        // Label texts are kept only when shorter than maxNameLength.
        setLabelText(ris.loadString(), titleLayout);
        setLabelText(ris.loadString(), subtitleLayout);
        setLabelText(ris.loadString(), xAxisLayout);
        setLabelText(ris.loadString(), yAxisLayout);
        setLabelText(ris.loadString(), legendLayout);
        setLabelText(ris.loadString(), headerLayout);
        setLabelText(ris.loadString(), footerLayout);
        setLabelText(ris.loadString(), groupLayout);

        // Read flags
        legendEnabled = ris.loadBoolean();
        // An unrecognized placement code gives LegendPlacement.FALLBACK instead of being passed to
        // fromInt; the other enums in this method are converted without such a check.
        int lPlacement = ris.loadEnum();
        if (!LegendPlacement.isValid(lPlacement))
        {
            legendPlacement = LegendPlacement.FALLBACK;
        }else{
            legendPlacement = LegendPlacement.fromInt(lPlacement);
        }
        autoScale = ris.loadBoolean();

        sizeMode = SizeMode.fromInt(ris.loadEnum());

        // Column charts carry two extra enums at this point; writeTo writes markerType and
        // sliceStyle here under the same condition, so both tests must stay identical.
        if ((chartType == ChartType.COLUMN)
                || (chartType == ChartType.COLUMN_3D))
        {
            // The first extra enum is consumed but not stored; markerType is derived from the
            // markerSize value the object holds at this point.
            ris.loadEnum();
            markerType = MarkerType.fromInt(0);
            markerType = MarkerType.fromInt(markerSize);
            sliceStyle = SliceStyle.fromInt(ris.loadEnum());
        }

        textScale = TextScale.fromInt(ris.loadEnum());

        lineType = LineType.fromInt(ris.loadEnum());

        // Four axis scales in fixed order: X, Y, Z, then secondary.
        scaleX = AxisScale.fromInt(ris.loadEnum());
        scaleY = AxisScale.fromInt(ris.loadEnum());
        scaleZ = AxisScale.fromInt(ris.loadEnum());
        secondaryScale = AxisScale.fromInt(ris.loadEnum());

        marginTop = ris.loadDouble();
        marginLeft = ris.loadDouble();
        marginBottom = ris.loadDouble();
        marginRight = ris.loadDouble();
        padding = ris.loadDouble();
        spacing = ris.loadDouble();

        titleAlignment = Alignment.fromInt(ris.loadEnum());
        subtitleAlignment = Alignment.fromInt(ris.loadEnum());
        footerAlignment = Alignment.fromInt(ris.loadEnum());

        // These flags are stored as enums, not booleans; any non-zero code reads as true, and
        // writeTo writes 1 or 0.
        showMarkers = (ris.loadEnum() != 0);
        showLabels = (ris.loadEnum() != 0);
        showValues = (ris.loadEnum() != 0);

        xAxisFormat = AxisFormat.fromInt(ris.loadEnum());
        yAxisFormat = AxisFormat.fromInt(ris.loadEnum());
        zAxisFormat = AxisFormat.fromInt(ris.loadEnum());

        // A stored 0 or negative count becomes 1, e.g. a stored -3 gives Math.max(-3, 1) = 1.
        columnCount = Math.max(ris.loadInt32(), 1);
        rowCount = Math.max(ris.loadInt32(), 1);
        depth = Math.max(ris.loadInt32(), 1);

        colorScheme = ColorScheme.fromInt(ris.loadEnum());
        lineFormat = LineFormat.fromInt(ris.loadEnum());
        fillFormat = Alignment.fromInt(ris.loadEnum());

        // Pie format is in the record only for the two special types; for other types pieFormat
        // keeps its current value.
        if ((chartType == ChartType.SPECIAL) || (chartType == ChartType.SPECIAL_3D))
        {
            pieFormat = PieFormat.fromInt(ris.loadEnum());
        }

        // Count handed to the renderer together with the raw chart data; writeTo stores 0 here.
        dataCount = ris.loadInt32();

        // Let the chart renderer read the chart data.
        chartOptions.readChartData(styleRef, dataCount, chartData);

        // Read and discard the series information.
        if (ris.getNBytesLeftInRecord() > 0)
        {
            // Every block below is read only while bytes remain, so records that end early still
            // load; the blocks must stay in this order because each guard only tests that
            // something follows, not which block it is.
            ris.loadBoolean();
            ris.loadBoolean();
            ris.loadBoolean();
            ris.loadInt32();
            ris.loadInt32();
            ris.loadInt32();
            ris.loadInt32();
            ris.loadInt32();

            // Each series and each grid color takes four ints, read and dropped; a count of 0, as
            // writeTo produces, skips the loop.
            int nSeries = ris.loadInt32();
            for (int i = 0; i < nSeries; i++)
            {
                ris.loadInt32();
                ris.loadInt32();
                ris.loadInt32();
                ris.loadInt32();
            }

            int nGridColors = ris.loadInt32();
            for (int i = 0; i < nGridColors; i++)
            {
                ris.loadInt32();
                ris.loadInt32();
                ris.loadInt32();
                ris.loadInt32();
            }

            // With both counts 0 this block is three booleans and eight ints, exactly what writeTo
            // emits.
            ris.loadInt32();
        }

        // Layout info
        if (ris.getNBytesLeftInRecord() > 0)
        {
            // dataLayout and summaryLayout take their text here directly, without the length check
            // of setLabelText.
            dataLayout.text = ris.loadString();
            summaryLayout.text = ris.loadString();

            // Ten x,y pairs in a fixed order that writeTo repeats; groupLayout has a pair here but
            // no entry in the width block below.
            titleLayout.x = ris.readLayoutValue();
            titleLayout.y = ris.readLayoutValue();
            subtitleLayout.x = ris.readLayoutValue();
            subtitleLayout.y = ris.readLayoutValue();
            xAxisLayout.x = ris.readLayoutValue();
            xAxisLayout.y = ris.readLayoutValue();
            yAxisLayout.x = ris.readLayoutValue();
            yAxisLayout.y = ris.readLayoutValue();
            legendLayout.x = ris.readLayoutValue();
            legendLayout.y = ris.readLayoutValue();
            dataLayout.x = ris.readLayoutValue();
            dataLayout.y = ris.readLayoutValue();
            headerLayout.x = ris.readLayoutValue();
            headerLayout.y = ris.readLayoutValue();
            footerLayout.x = ris.readLayoutValue();
            footerLayout.y = ris.readLayoutValue();
            groupLayout.x = ris.readLayoutValue();
            groupLayout.y = ris.readLayoutValue();
            summaryLayout.x = ris.readLayoutValue();
            summaryLayout.y = ris.readLayoutValue();
        }

        if (ris.getNBytesLeftInRecord() > 0)
        {
            // Raw values: unlike setFontSize and setDataPointSize, these assignments do not update
            // sizeMode or textScale, which keep the values read earlier.
            markerSize = ris.loadInt32();
            markerType = MarkerType.fromInt(0);
            fontSize = ris.loadInt32();
            dataPointSize = ris.loadInt32();
        }

        if (ris.getNBytesLeftInRecord() > 0)
        {
            // Widths are plain ints. Height, spacing and rotation use the layout value encoding.
            titleLayout.width = ris.loadInt32();
            titleLayout.height = ris.readLayoutValue();
            titleLayout.spacing = ris.readLayoutValue();
            titleLayout.rotation = ris.readLayoutValue();

            subtitleLayout.width = ris.loadInt32();
            subtitleLayout.height = ris.readLayoutValue();
            subtitleLayout.spacing = ris.readLayoutValue();
            subtitleLayout.rotation = ris.readLayoutValue();

            xAxisLayout.width = ris.loadInt32();
            xAxisLayout.height = ris.readLayoutValue();
            xAxisLayout.spacing = ris.readLayoutValue();
            xAxisLayout.rotation = ris.readLayoutValue();

            yAxisLayout.width = ris.loadInt32();
            yAxisLayout.height = ris.readLayoutValue();
            yAxisLayout.spacing = ris.readLayoutValue();
            yAxisLayout.rotation = ris.readLayoutValue();

            legendLayout.width = ris.loadInt32();
            legendLayout.height = ris.readLayoutValue();
            legendLayout.spacing = ris.readLayoutValue();
            legendLayout.rotation = ris.readLayoutValue();

            dataLayout.width = ris.loadInt32();
            dataLayout.height = ris.readLayoutValue();
            dataLayout.spacing = ris.readLayoutValue();
            dataLayout.rotation = ris.readLayoutValue();

            headerLayout.width = ris.loadInt32();
            headerLayout.height = ris.readLayoutValue();
            headerLayout.spacing = ris.readLayoutValue();
            headerLayout.rotation = ris.readLayoutValue();

            footerLayout.width = ris.loadInt32();
            footerLayout.height = ris.readLayoutValue();
            footerLayout.spacing = ris.readLayoutValue();
            footerLayout.rotation = ris.readLayoutValue();

            // Nine layouts appear in this block; groupLayout keeps the width, height, spacing and
            // rotation it already had.
            summaryLayout.width = ris.loadInt32();
            summaryLayout.height = ris.readLayoutValue();
            summaryLayout.spacing = ris.readLayoutValue();
            summaryLayout.rotation = ris.readLayoutValue();
        }

        if (ris.getNBytesLeftInRecord() > 0)
        {
            // Eight booleans; the fourth and fifth are read and dropped, and writeTo writes false
            // in those two slots.
            showTitle = ris.loadBoolean();
            showLegend = ris.loadBoolean();
            showAxes = ris.loadBoolean();
            ris.loadBoolean();
            ris.loadBoolean();
            showGrid = ris.loadBoolean();
            showHeader = ris.loadBoolean();
            showFooter = ris.loadBoolean();
        }

        // Read and discard grid items
        if (ris.getNBytesLeftInRecord() > 0)
        {
            // Each item here is three ints followed by a spacing group consumed by readSpacing;
            // nothing is kept, and writeTo writes a count of 0.
            int gridItemCount = ris.loadInt32();

            for (int index = 0; index < gridItemCount; index++)
            {
                ris.loadInt32();
                ris.loadInt32();
                ris.loadInt32();
                readSpacing(ris);
            }
        }

        // Set before the guard so that records without the display block leave these three true,
        // whereas the constructor defaults them to false.
        showBorder = true;
        showOutline = true;
        showShadow = true;

        // Read display flags
        if (ris.getNBytesLeftInRecord() > 0)
        {
            // As with the data options, the three display flags are enums where any non-zero code
            // means true.
            axisStyle = AxisStyle.fromInt(ris.loadEnum());

            showBorder = (ris.loadEnum() != 0);
            showOutline = (ris.loadEnum() != 0);
            showShadow = (ris.loadEnum() != 0);
        }

        // Read default font boolean.
        if (ris.getNBytesLeftInRecord() > 0)
        {
            useDefault = ris.loadBoolean();
        }

        // Read the percent flags.
        if (ris.getNBytesLeftInRecord() > 0)
        {
            // Looked up once per read with the document locale; reportSource must be set, which
            // load and loadWithoutData ensure through the document constructor.
            String strPrefix = Messages.getString(reportSource.getLocale(),
                    "PercentOf");

            // If the title is percent based, add the proper prefix.
            boolean baseOnPercentage = ris.loadBoolean();
            // Eight booleans follow in record order: title, unused, x axis, two unused, y axis,
            // footer, header. For example, with the title flag true and titleText Sales, titleText
            // becomes the prefix followed by Sales.
            if (baseOnPercentage)
            {
                titleText = strPrefix + titleText;
            }

            // Unused flag.
            baseOnPercentage = ris.loadBoolean();

            // If the x axis title is percent based, add the proper prefix.
            baseOnPercentage = ris.loadBoolean();
            if (baseOnPercentage)
            {
                xAxisTitle = strPrefix + xAxisTitle;
            }

            // Unused flag.
            baseOnPercentage = ris.loadBoolean();

            // Unused flag.
            baseOnPercentage = ris.loadBoolean();

            // If the y axis title is percent based, add the proper prefix.
            baseOnPercentage = ris.loadBoolean();
            if (baseOnPercentage)
            {
                yAxisTitle = strPrefix + yAxisTitle;
            }

            // If the footer is percent based, add the proper prefix.
            baseOnPercentage = ris.loadBoolean();
            if (baseOnPercentage)
            {
                footerText = strPrefix + footerText;
            }

            // If the header is percent based, add the proper prefix.
            baseOnPercentage = ris.loadBoolean();
            if (baseOnPercentage)
            {
                headerText = strPrefix + headerText;
            }
        }

        // Read the show percent flag.
        if (ris.getNBytesLeftInRecord() > 0)
        {
            showPercent = ris.loadBoolean();
        }

        // Read text table data.
        if (ris.getNBytesLeftInRecord() > 0)
        {
            // The text table sits before the grid items, and writeTo writes it in the same place.
            readTextEntries(ris);
        }

        // Read trailing grid item data.
        if (ris.getNBytesLeftInRecord() > 0)
        {
            // reportDoc must be a ReportDefinition whenever this block is present, or the cast
            // throws ClassCastException.
            readGridItems(ris, (ReportDefinition) reportDoc);
        }

        // Skip unknown trailing data
        ris.skipRestOfRecord();
    }

    /**
     * Reads the text entries.
     */
    private void readTextEntries(ITslvInputRecordArchive ris)
        throws ReadException,
        ReportException
    {
        // Get the number of entries in the HashMap.
        int nEntries = ris.loadInt32();

        // A zero or negative count reads nothing. A key repeated in the record replaces the
        // earlier entry, so the map can end up with fewer entries than nEntries.
        for (int i = 0; i < nEntries; i++)
        {
            // readEntry replaces the empty key with the one from the record before put runs, so
            // the map is keyed by the record's keys.
            TextEntry entry = new TextEntry("");
            entry.readEntry(ris);
            textEntries.put(entry.getKey(), entry);
        }
    }

    /**
     * Reads the grid items.
     */
    private void readGridItems(ITslvInputRecordArchive ris, ReportDefinition reportDef)
        throws ReadException,
        ReportException
    {
        // Read the number of grid items.
        int nGridItems = ris.loadInt32();

        // Cleared first so reading twice does not append a second copy of the items.
        gridList.clear();

        for (int index = 0; index < nGridItems; index++)
        {
            // ColorCondition.load reads one item from the archive and returns it as a
            // HighlightingItem; applyGridDefinition later treats the elements as ColorCondition.
            HighlightingItem gridItem = ColorCondition.load(ris, reportDef);
            gridList.add(gridItem);
        }

        // Read the series colors, if present.
        if (ris.getNBytesLeftInRecord() > 0)
        {
            // Series colors are optional: a record ending right after the grid items leaves the
            // list unchanged.
            int nColors = ris.loadInt32();

            for (int index = 0; index < nColors; index++)
            {
                Color color = ris.loadColour();
                seriesColors.add(color);
            }
        }
    }

    /**
     * Writes data to a stream.
     */
    public void writeTo(ITslvOutputRecordArchive ris)
        throws ReportException,
        ReadException
    {
        // Write the chart header
        ris.startRecord(0x121, 0x700, 4);

        // Write basic information
        ris.storeEnum(chartType.toInt());
        // From here on, fields are written in the order readFrom reads them, including every
        // optional block, so a record written here reads back with all blocks present.
        ris.storeEnum(chartSubtype.toInt());

        // Local variables
        boolean hasCompatibleText = false;
        boolean secondaryPercentage = false;
        boolean primaryPercentage = false;
        boolean findFooterPercentage = false;
        boolean findHeaderPercentage = false;

        String strPrefix = "TODO ChartStyle.store() loadString...";

        // Strip the prefix from the shown texts and note their percent flags.
        if (showTitle && (titleText != null))
        {
            titleText = stripPrefix(titleText, strPrefix);
            hasCompatibleText = (titleText.length() < strPrefix.length());
        }

        // Write the text strings
        ris.storeString(titleText);
        ris.storeString(subtitleText);
        if (showAxes && (xAxisTitle != null))
        {
            xAxisTitle = stripPrefix(xAxisTitle, strPrefix);
            secondaryPercentage = (xAxisTitle.length() < strPrefix.length());
        }
        ris.storeString(xAxisTitle);
        // Two empty strings fill the slots readFrom reads and drops between the x and y axis
        // titles.
        ris.storeString("");
        ris.storeString("");
        if (showGrid && (yAxisTitle != null))
        {
            yAxisTitle = stripPrefix(yAxisTitle, strPrefix);
            primaryPercentage = (yAxisTitle.length() < strPrefix.length());
        }
        ris.storeString(yAxisTitle);

        if (showHeader && (footerText != null))
        {
            footerText = stripPrefix(footerText, strPrefix);
            findFooterPercentage = (footerText.length() < strPrefix.length());
        }

        ris.storeString(footerText);

        if (showFooter && (headerText != null))
        {
            headerText = stripPrefix(headerText, strPrefix);
            findHeaderPercentage = (headerText.length() < strPrefix.length());
        }
        ris.storeString(headerText);

        // Label texts go out without a length check; when read back, setLabelText drops any of 32
        // characters or more.
        ris.storeString(titleLayout.text);
        ris.storeString(subtitleLayout.text);
        ris.storeString(xAxisLayout.text);
        ris.storeString(yAxisLayout.text);
        ris.storeString(legendLayout.text);
        ris.storeString(headerLayout.text);
        ris.storeString(footerLayout.text);
        ris.storeString(groupLayout.text);

        // Write flags
        ris.storeBoolean(legendEnabled);
        ris.storeEnum(legendPlacement.toInt());

        ris.storeBoolean(autoScale);

        ris.storeEnum(sizeMode.toInt());

        // Must match the column-only condition in readFrom, or every later field is read from the
        // wrong position.
        if ((chartType == ChartType.COLUMN)
                || (chartType == ChartType.COLUMN_3D))
        {
            ris.storeEnum(markerType.toInt());
            ris.storeEnum(sliceStyle.toInt());
        }

        ris.storeEnum(textScale.toInt());

        ris.storeEnum(lineType.toInt());

        ris.storeEnum(scaleX.toInt());
        ris.storeEnum(scaleY.toInt());
        ris.storeEnum(scaleZ.toInt());
        ris.storeEnum(secondaryScale.toInt());

        // Spacing info
        ris.storeDouble(marginTop);
        ris.storeDouble(marginLeft);
        ris.storeDouble(marginBottom);
        ris.storeDouble(marginRight);
        ris.storeDouble(padding);
        ris.storeDouble(spacing);

        ris.storeEnum(titleAlignment.toInt());
        ris.storeEnum(subtitleAlignment.toInt());
        ris.storeEnum(footerAlignment.toInt());

        // Data options
        ris.storeEnum(showMarkers ? 1 : 0);
        ris.storeEnum(showLabels ? 1 : 0);
        ris.storeEnum(showValues ? 1 : 0);

        ris.storeEnum(xAxisFormat.toInt());
        ris.storeEnum(yAxisFormat.toInt());
        ris.storeEnum(zAxisFormat.toInt());

        ris.storeInt32(columnCount);
        ris.storeInt32(rowCount);
        ris.storeInt32(depth);

        ris.storeEnum(colorScheme.toInt());
        ris.storeEnum(lineFormat.toInt());
        ris.storeEnum(fillFormat.toInt());

        // Paired with the special-only pie format read in readFrom.
        if ((chartType == ChartType.SPECIAL)
                || (chartType == ChartType.SPECIAL_3D))
        {
            ris.storeEnum(pieFormat.toInt());
        }

        // Chart data is not written.
        CrystalAssert.assertTrue(false);
        // The count is reset in the object as well as in the record.
        dataCount = 0;
        ris.storeInt32(dataCount);

        // Three false booleans and eight zero ints fill the series block readFrom discards: five
        // ints, a series count of 0, a grid color count of 0, and one final int.
        ris.storeBoolean(false);
        ris.storeBoolean(false);
        ris.storeBoolean(false);

        ris.storeInt32(0);
        ris.storeInt32(0);
        ris.storeInt32(0);
        ris.storeInt32(0);
        ris.storeInt32(0);
        ris.storeInt32(0);
        ris.storeInt32(0);
        ris.storeInt32(0);

        // Starts the layout block, whose order mirrors readFrom exactly.
        ris.storeString(dataLayout.text);
        ris.storeString(summaryLayout.text);

        ris.writeLayoutValue(titleLayout.x);
        ris.writeLayoutValue(titleLayout.y);
        ris.writeLayoutValue(subtitleLayout.x);
        ris.writeLayoutValue(subtitleLayout.y);
        ris.writeLayoutValue(xAxisLayout.x);
        ris.writeLayoutValue(xAxisLayout.y);
        ris.writeLayoutValue(yAxisLayout.x);
        ris.writeLayoutValue(yAxisLayout.y);
        ris.writeLayoutValue(legendLayout.x);
        ris.writeLayoutValue(legendLayout.y);
        ris.writeLayoutValue(dataLayout.x);
        ris.writeLayoutValue(dataLayout.y);
        ris.writeLayoutValue(headerLayout.x);
        ris.writeLayoutValue(headerLayout.y);
        ris.writeLayoutValue(footerLayout.x);
        ris.writeLayoutValue(footerLayout.y);
        ris.writeLayoutValue(groupLayout.x);
        ris.writeLayoutValue(groupLayout.y);
        ris.writeLayoutValue(summaryLayout.x);
        ris.writeLayoutValue(summaryLayout.y);

        // Written raw, as readFrom reads them, without the syncing the setters do.
        ris.storeInt32(markerSize);
        ris.storeInt32(fontSize);
        ris.storeInt32(dataPointSize);

        // Width is a plain int; height, spacing and rotation use the layout value encoding,
        // matching readFrom, and groupLayout is absent from this block on both sides.
        ris.storeInt32(titleLayout.width);
        ris.writeLayoutValue(titleLayout.height);
        ris.writeLayoutValue(titleLayout.spacing);
        ris.writeLayoutValue(titleLayout.rotation);
        ris.storeInt32(subtitleLayout.width);
        ris.writeLayoutValue(subtitleLayout.height);
        ris.writeLayoutValue(subtitleLayout.spacing);
        ris.writeLayoutValue(subtitleLayout.rotation);
        ris.storeInt32(xAxisLayout.width);
        ris.writeLayoutValue(xAxisLayout.height);
        ris.writeLayoutValue(xAxisLayout.spacing);
        ris.writeLayoutValue(xAxisLayout.rotation);
        ris.storeInt32(yAxisLayout.width);
        ris.writeLayoutValue(yAxisLayout.height);
        ris.writeLayoutValue(yAxisLayout.spacing);
        ris.writeLayoutValue(yAxisLayout.rotation);
        ris.storeInt32(legendLayout.width);
        ris.writeLayoutValue(legendLayout.height);
        ris.writeLayoutValue(legendLayout.spacing);
        ris.writeLayoutValue(legendLayout.rotation);
        ris.storeInt32(dataLayout.width);
        ris.writeLayoutValue(dataLayout.height);
        ris.writeLayoutValue(dataLayout.spacing);
        ris.writeLayoutValue(dataLayout.rotation);
        ris.storeInt32(headerLayout.width);
        ris.writeLayoutValue(headerLayout.height);
        ris.writeLayoutValue(headerLayout.spacing);
        ris.writeLayoutValue(headerLayout.rotation);
        ris.storeInt32(footerLayout.width);
        ris.writeLayoutValue(footerLayout.height);
        ris.writeLayoutValue(footerLayout.spacing);
        ris.writeLayoutValue(footerLayout.rotation);
        ris.storeInt32(summaryLayout.width);
        ris.writeLayoutValue(summaryLayout.height);
        ris.writeLayoutValue(summaryLayout.spacing);
        ris.writeLayoutValue(summaryLayout.rotation);

        // Eight show booleans, with false in the fourth and fifth slots that readFrom drops.
        ris.storeBoolean(showTitle);
        ris.storeBoolean(showLegend);
        ris.storeBoolean(showAxes);
        ris.storeBoolean(false);
        ris.storeBoolean(false);
        ris.storeBoolean(showGrid);
        ris.storeBoolean(showHeader);
        ris.storeBoolean(showFooter);
        // A grid item count of 0, so the grid item loop in readFrom reads nothing.
        ris.storeInt32(0);
        ris.storeEnum(axisStyle.toInt());
        ris.storeEnum(showBorder ? 1 : 0);
        ris.storeEnum(showOutline ? 1 : 0);
        ris.storeEnum(showShadow ? 1 : 0);
        ris.storeBoolean(useDefault);
        // Eight percent flags in the slot order readFrom expects: title, unused, x axis, two
        // unused, y axis, footer, header.
        ris.storeBoolean(hasCompatibleText);
        ris.storeBoolean(false);
        ris.storeBoolean(secondaryPercentage);
        ris.storeBoolean(false);
        ris.storeBoolean(false);
        ris.storeBoolean(primaryPercentage);
        ris.storeBoolean(findFooterPercentage);
        ris.storeBoolean(findHeaderPercentage);
        ris.storeBoolean(showPercent);
        // HashMap iteration order is unspecified, but readTextEntries keys entries by their stored
        // key, so the order does not matter when reading.
        ris.storeInt32(textEntries.size());
        for (Iterator nextTextEntry = textEntries.values().iterator(); nextTextEntry.hasNext(); /* */)
        {
            TextEntry textEntry = (TextEntry)nextTextEntry.next();
            textEntry.writeEntry(ris);
        }

        // A count of 0 for readGridItems, followed by the series color count and values, which
        // readGridItems reads only when bytes remain.
        ris.storeInt32(0);
        for (Iterator nextHighItem = gridList.iterator(); nextHighItem.hasNext(); /* */)
        {
            ColorCondition nextHighItem2 = (ColorCondition)nextHighItem.next();
            // The grid items themselves are not written.
        }

        ris.storeInt32(seriesColors.size());
        Integer color = null;
        for (Iterator nextColor = seriesColors.iterator(); nextColor.hasNext(); /* */)
        {
            color = (Integer)nextColor.next();
            ris.storeInt32(color.intValue());
        }

        ris.endRecord();
    }

    /**
     * Internal Use Only. Removes the given prefix from the given string if it is present.
     */
    private String stripPrefix(String sourceText, String prefixText)
    {
        // Removes one leading copy only: with prefix AB, ABABx becomes ABx and xAB comes back
        // unchanged; sourceText must be non-null, which the callers check.
        if (sourceText.startsWith(prefixText))
        {
            return sourceText.substring(prefixText.length());
        }
        return sourceText;
    }

    /**
     * Gets the state for multiple pies, whether they show percentages as values.
     *
     * @return <code>true</code>
     */
    public boolean isShowPercent()
    {
        return showPercent;
    }

    /**
     * Sets the state for multiple pies, whether they show percentages as values.
     */
    public void setShowPercent(boolean value)
    {
        showPercent = value;
    }

    /**
     * Gets the text of the chart title.
     *
     * @return String
     */
    public String getTitleText()
    {
        return titleText;
    }

    /**
     * Gets the text of the chart subtitle.
     *
     * @return String
     */
    public String getSubtitleText()
    {
        return subtitleText;
    }

    /**
     * Gets the text of the x axis title.
     *
     * @return String
     */
    public String getXAxisTitle()
    {
        return xAxisTitle;
    }

    /**
     * Gets the text of the y axis title.
     *
     * @return String
     */
    public String getYAxisTitle()
    {
        return yAxisTitle;
    }

    /**
     * Gets the text of the chart footer.
     *
     * @return String
     */
    public String getFooterText()
    {
        return footerText;
    }

    /**
     * Gets the text of the chart header.
     *
     * @return String
     */
    public String getHeaderText()
    {
        return headerText;
    }

    /**
     * Gets the text of the group title.
     *
     * @return String
     */
    public String getGroupTitle()
    {
        // The group title is the y axis title: setting one changes the other.
        return getYAxisTitle();
    }

    /**
     * Gets the alias of the chart header.
     *
     * @return String
     */
    public String getHeaderAlias()
    {
        // The header alias shares headerText with getHeaderText.
        return getHeaderText();
    }

    /**
     * Gets whether the chart should show/render the title.
     *
     * @return <code>true</code>
     */
    public boolean isShowTitle()
    {
        return showTitle;
    }

    /**
     * Gets whether the chart should show/render the legend.
     *
     * @return <code>true</code>
     */
    public boolean isShowLegend()
    {
        return showLegend;
    }

    /**
     * Gets whether the chart should show/render the axes.
     *
     * @return <code>true</code>
     */
    public boolean isShowAxes()
    {
        return showAxes;
    }

    /**
     * Gets whether the chart should show/render the gridlines.
     *
     * @return <code>true</code>
     */
    public boolean isShowGrid()
    {
        return showGrid;
    }

    /**
     * Gets whether the chart should show/render the header.
     *
     * @return <code>true</code>
     */
    public boolean isShowHeader()
    {
        return showHeader;
    }

    /**
     * Gets whether the chart should show/render the footer.
     *
     * @return <code>true</code>
     */
    public boolean isShowFooter()
    {
        return showFooter;
    }

    /**
     * Same as ChartDefinition.isShowGrid.
     *
     * @return <code>true</code>
     */
    public boolean isGridVisible()
    {
        return isShowGrid();
    }

    /**
     * Same as ChartDefinition.isShowFooter.
     *
     * @return <code>true</code>
     */
    public boolean isFooterVisible()
    {
        return isShowFooter();
    }

    /**
     * Sets the Text of the chart title.
     */
    public void setTitleText(String text)
    {
        titleText = text;
    }

    /**
     * Sets the Text of the chart subtitle.
     */
    public void setSubtitleText(String text)
    {
        subtitleText = text;
    }

    /**
     * Sets the Text of the x axis title.
     */
    public void setXAxisTitle(String text)
    {
        xAxisTitle = text;
    }

    /**
     * Sets the Text of the y axis title.
     */
    public void setYAxisTitle(String text)
    {
        yAxisTitle = text;
    }

    /**
     * Sets the Text of the chart footer.
     */
    public void setFooterText(String text)
    {
        footerText = text;
    }

    /**
     * Sets the Text of the chart header.
     */
    public void setHeaderText(String text)
    {
        headerText = text;
    }

    /**
     * Sets the Text of the group title.
     */
    public void setGroupTitle(String value)
    {
        // Overwrites yAxisTitle, so getYAxisTitle returns the new value too.
        setYAxisTitle(value);
    }

    /**
     * Sets the Text of the chart header.
     */
    public void setHeaderAlias(String value)
    {
        // Overwrites headerText.
        setHeaderText(value);
    }

    /**
     * Sets whether the chart should show/render the title.
     */
    public void setShowTitle(boolean value)
    {
        showTitle = value;
    }

    /**
     * Sets whether the chart should show/render the legend.
     */
    public void setShowLegend(boolean value)
    {
        showLegend = value;
    }

    /**
     * Sets whether the chart should show/render the axes.
     */
    public void setShowAxes(boolean value)
    {
        showAxes = value;
    }

    /**
     * Sets whether the chart should show/render the gridlines.
     */
    public void setShowGrid(boolean value)
    {
        showGrid = value;
    }

    /**
     * Sets whether the chart should show/render the header.
     */
    public void setShowHeader(boolean value)
    {
        showHeader = value;
    }

    /**
     * Sets whether the chart should show/render the footer.
     */
    public void setShowFooter(boolean value)
    {
        showFooter = value;
    }

    /**
     * Same as ChartDefinition.setShowGrid.
     */
    public void setGridVisible(boolean value)
    {
        setShowGrid(value);
    }

    /**
     * Same as ChartDefinition.setShowFooter.
     */
    public void setFooterVisible(boolean value)
    {
        setShowFooter(value);
    }

    /**
     * Gets the layout of the chart title.
     *
     * @return AxisLayout
     */
    public ChartDefinition.AxisLayout getTitleLayout()
    {
        // Returns the live object, so changes made through it are what writeTo writes.
        return titleLayout;
    }

    /**
     * Gets the layout of the chart subtitle.
     *
     * @return AxisLayout
     */
    public ChartDefinition.AxisLayout getSubtitleLayout()
    {
        return subtitleLayout;
    }

    /**
     * Gets the layout of the x axis title.
     *
     * @return AxisLayout
     */
    public ChartDefinition.AxisLayout getXAxisLayout()
    {
        return xAxisLayout;
    }

    /**
     * Gets the layout of the y axis title.
     *
     * @return AxisLayout
     */
    public ChartDefinition.AxisLayout getYAxisLayout()
    {
        return yAxisLayout;
    }

    /**
     * Gets the layout of the legend.
     *
     * @return AxisLayout
     */
    public ChartDefinition.AxisLayout getLegendLayout()
    {
        return legendLayout;
    }

    /**
     * Gets the layout of the chart data.
     *
     * @return AxisLayout
     */
    public ChartDefinition.AxisLayout getDataLayout()
    {
        return dataLayout;
    }

    public ChartDefinition.AxisLayout getHeaderLayout()
    {
        return headerLayout;
    }

    public ChartDefinition.AxisLayout getFooterLayout()
    {
        return footerLayout;
    }

    public ChartDefinition.AxisLayout getGroupLayout()
    {
        return groupLayout;
    }

    public ChartDefinition.AxisLayout getSummaryLayout()
    {
        return summaryLayout;
    }

    public void setTitleLayout(ChartDefinition.AxisLayout value)
    {
        // Replaces the object outright; readFrom then fills the new instance, and a null value
        // makes readFrom and writeTo throw NullPointerException when they reach this layout.
        titleLayout = value;
    }

    public void setSubtitleLayout(ChartDefinition.AxisLayout value)
    {
        subtitleLayout = value;
    }

    public void setXAxisLayout(ChartDefinition.AxisLayout value)
    {
        xAxisLayout = value;
    }

    public void setYAxisLayout(ChartDefinition.AxisLayout value)
    {
        yAxisLayout = value;
    }

    public void setLegendLayout(ChartDefinition.AxisLayout value)
    {
        legendLayout = value;
    }

    public void setDataLayout(ChartDefinition.AxisLayout value)
    {
        dataLayout = value;
    }

    public void setHeaderLayout(ChartDefinition.AxisLayout value)
    {
        headerLayout = value;
    }

    public void setFooterLayout(ChartDefinition.AxisLayout value)
    {
        footerLayout = value;
    }

    public void setGroupLayout(ChartDefinition.AxisLayout value)
    {
        groupLayout = value;
    }

    public void setSummaryLayout(ChartDefinition.AxisLayout value)
    {
        summaryLayout = value;
    }

    public ChartType getChartType()
    {
        return chartType;
    }

    public ChartSubtype getChartSubtype()
    {
        return chartSubtype;
    }

    public void setChartType(ChartType type)
    {
        // Any value other than UNKNOWN_TYPE satisfies the assertion in the chart-family tests
        // below; the type also decides which column-only and special-only fields writeTo emits.
        chartType = type;
    }

    public void setChartSubtype(ChartSubtype subtype)
    {
        chartSubtype = subtype;
    }

    public boolean isCategoryChart()
    {
        // Precondition: the type must have been set by readFrom or setChartType. Returns true for
        // the nine listed types only.
        CrystalAssert.assertTrue(chartType != ChartType.UNKNOWN_TYPE,
                "Failed Assert: chartType != ChartEnums.Type.unknownType");

        return (chartType == ChartType.LINE)
                || (chartType == ChartType.LINE_3D)
                || (chartType == ChartType.BAR)
                || (chartType == ChartType.AREA)
                || (chartType == ChartType.BAR_3D)
                || (chartType == ChartType.STOCK)
                || (chartType == ChartType.PIE)
                || (chartType == ChartType.RADAR)
                || (chartType == ChartType.BUBBLE);
    }

    public boolean isSpecialChart()
    {
        CrystalAssert.assertTrue(chartType != ChartType.UNKNOWN_TYPE,
                "Failed Assert: chartType != ChartEnums.Type.unknownType");

        return (chartType == ChartType.SPECIAL)
                || (chartType == ChartType.SPECIAL_3D);
    }

    public boolean isColumnType()
    {
        // Unlike the other family tests, this one asserts nothing, so it can be called while the
        // type is still unknown.
        return (chartType == ChartType.COLUMN) || (chartType == ChartType.COLUMN_3D);
    }

    public boolean isPercentStacked()
    {
        // Only column types can count as percent stacked; a BAR chart with a percent subtype still
        // returns false.
        if (isColumnType())
        {
            return ((chartSubtype == ChartSubtype.PERCENT_BAR)
                    || (chartSubtype == ChartSubtype.PERCENT_BAR_3D)
                    || (chartSubtype == ChartSubtype.PERCENT_COLUMN) || (chartSubtype == ChartSubtype.PERCENT_COLUMN_3D));
        }
        return false;
    }

    public boolean isPieChart()
    {
        return chartType == ChartType.PIE;
    }

    public boolean isAreaChart()
    {
        return chartType == ChartType.AREA;
    }

    public boolean isBasicLine()
    {
        // True for LINE or LINE_3D with the BASIC subtype only.
        return ((chartSubtype == ChartSubtype.BASIC) && ((chartType == ChartType.LINE) || (chartType == ChartType.LINE_3D)));
    }

    public boolean usesLineAxes()
    {
        // Goes through isSpecialChart, so it shares that method's assertion on an unknown type.
        return isSpecialChart() || isBasicLine();
    }

    public boolean isNonStackedColumn()
    {
        // True for column types whose subtype is none of the four percent subtypes.
        return isColumnType() && !isPercentStacked();
    }

    public boolean isSingleSeries()
    {
        // LINE qualifies with any subtype and SPECIAL only when not BASIC; LINE_3D and SPECIAL_3D
        // never do.
        return ((chartType == ChartType.LINE) || ((chartType == ChartType.SPECIAL) && (chartSubtype != ChartSubtype.BASIC)));
    }

    public boolean isNotSpecial()
    {
        return !isSpecialChart();
    }

    public boolean isScatterLike()
    {
        CrystalAssert.assertTrue(chartType != ChartType.UNKNOWN_TYPE,
                "Failed Assert: chartType != ChartEnums.Type.unknownType");

        return (chartType == ChartType.LINE)
                || (chartType == ChartType.LINE_3D);
    }

    public boolean isLegendEnabled()
    {
        // Separate from isShowLegend; each flag has its own slot in the record.
        return legendEnabled;
    }

    public LegendPlacement getLegendPlacement()
    {
        return legendPlacement;
    }

    public boolean isAutoScale()
    {
        return autoScale;
    }

    public SizeMode getSizeMode()
    {
        return sizeMode;
    }

    public MarkerType getMarkerType()
    {
        return markerType;
    }

    public SliceStyle getSliceStyle()
    {
        return sliceStyle;
    }

    public AxisStyle getAxisStyle()
    {
        return axisStyle;
    }

    public TextScale getTextScale()
    {
        return textScale;
    }

    public LineType getLineType()
    {
        return lineType;
    }

    public AxisScale getScaleX()
    {
        return scaleX;
    }

    public AxisScale getScaleY()
    {
        return scaleY;
    }

    public AxisScale getScaleZ()
    {
        return scaleZ;
    }

    public AxisScale getSecondaryScale()
    {
        return secondaryScale;
    }

    public double getMarginTop()
    {
        return marginTop;
    }

    public double getMarginLeft()
    {
        return marginLeft;
    }

    public double getMarginBottom()
    {
        return marginBottom;
    }

    public double getMarginRight()
    {
        return marginRight;
    }

    public double getZeroPadding()
    {
        // Always 0; the padding field read by readFrom is not consulted.
        return 0;
    }

    public double getZeroSpacing()
    {
        // Always 0; the spacing field read by readFrom is not consulted.
        return 0;
    }

    public Alignment getTitleAlignment()
    {
        return titleAlignment;
    }

    public Alignment getSubtitleAlignment()
    {
        return subtitleAlignment;
    }

    public boolean isShowMarkers()
    {
        return showMarkers;
    }

    public boolean isShowLabels()
    {
        return showLabels;
    }

    public boolean isDefaultDisabled()
    {
        return false;
    }

    public boolean isShowBorder()
    {
        return showBorder;
    }

    public boolean isShowOutline()
    {
        return showOutline;
    }

    public boolean isShadowDisabled()
    {
        return false;
    }

    public AxisFormat getXAxisFormat()
    {
        return xAxisFormat;
    }

    public AxisFormat getYAxisFormat()
    {
        return yAxisFormat;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public int getNoDepth()
    {
        // Always 0; the depth field is not returned here.
        return 0;
    }

    public ColorScheme getColorScheme()
    {
        return colorScheme;
    }

    public LineFormat getLineFormat()
    {
        return lineFormat;
    }

    public Alignment getFillFormat()
    {
        return fillFormat;
    }

    public PieFormat getPieFormat()
    {
        return pieFormat;
    }

    public boolean isUseDefault()
    {
        return useDefault;
    }

    public void setLegendEnabled(boolean b)
    {
        legendEnabled = b;
    }

    public void setLegendPlacement(LegendPlacement placement)
    {
        legendPlacement = placement;
    }

    public void setAutoScale(boolean b)
    {
        autoScale = b;
    }

    public void setSizeMode(SizeMode sizemode)
    {
        // Maps the size mode code to a font size: 0 gives 11, 1 gives 36, 2 gives 51, 3 gives 81,
        // 4 gives 99, anything else 51. Each result sits at the lower edge of a band in
        // setFontSize, e.g. 51 is what setFontSize maps to MEDIUM.
        sizeMode = sizemode;

        // Synchronize the size mode and the font size.
        switch (sizeMode.toInt())
        {
            case 0:
                fontSize = 11;
                break;
            case 1:
                fontSize = 36;
                break;
            case 2:
                fontSize = 51;
                break;
            case 3:
                fontSize = 81;
                break;
            case 4:
                fontSize = 99;
                break;
            default:
                fontSize = 51;
        }
    }

    public void setMarkerType(MarkerType markertype)
    {
        // The marker size becomes the marker type's integer code, the reverse of setMarkerSize.
        markerType = markertype;
        markerSize = markerType.toInt();
    }

    void setTextScale(TextScale textscale)
    {
        // Package-private; stores the scale's code as the data point size and derives textScale
        // from it exactly as setDataPointSize does, so a code outside 250, 500, 750, 1000 and 1250
        // yields MEDIUM while dataPointSize keeps the raw code.
        dataPointSize = textscale.toInt();
        switch (dataPointSize)
        {
            case 250:
                textScale = TextScale.SMALLEST;
                break;
            case 500:
                textScale = TextScale.SMALL;
                break;
            case 750:
                textScale = TextScale.MEDIUM;
                break;
            case 1000:
                textScale = TextScale.LARGE;
                break;
            case 1250:
                textScale = TextScale.LARGEST;
                break;
            default:
                textScale = TextScale.MEDIUM;
        }
    }

    public void setLineType(LineType linetype)
    {
        lineType = linetype;
    }

    public void setSliceStyle(SliceStyle slicestyle)
    {
        sliceStyle = slicestyle;
    }

    public void setAxisStyle(AxisStyle axisstyle)
    {
        axisStyle = axisstyle;
    }

    public void setScaleX(AxisScale scalex)
    {
        scaleX = scalex;
    }

    public void setScaleY(AxisScale scaley)
    {
        scaleY = scaley;
    }

    public void setScaleZ(AxisScale scalez)
    {
        scaleZ = scalez;
    }

    public void setSecondaryScale(AxisScale secondary)
    {
        secondaryScale = secondary;
    }

    public void setMarginTop(double marginTopVal)
    {
        marginTop = marginTopVal;
    }

    public void setMarginLeft(double marginleft)
    {
        marginLeft = marginleft;
    }

    public void setMarginBottom(double marginbottom)
    {
        marginBottom = marginbottom;
    }

    public void setMarginRight(double marginright)
    {
        marginRight = marginright;
    }

    public void setTitleAlignment(Alignment titlealignment)
    {
        titleAlignment = titlealignment;
    }

    public void setSubtitleAlignment(
            Alignment subtitlealignment)
    {
        subtitleAlignment = subtitlealignment;
    }

    public void setShowMarkers(boolean showmarkers)
    {
        showMarkers = showmarkers;
    }

    public void setShowLabels(boolean showlabels)
    {
        showLabels = showlabels;
    }

    public void setShowValues(boolean showvalues)
    {
        showValues = showvalues;
    }

    public void setShowBorder(boolean showborder)
    {
        showBorder = showborder;
    }

    public void setShowOutline(boolean showoutline)
    {
        showOutline = showoutline;
    }

    public void setShowShadow(boolean showshadow)
    {
        showShadow = showshadow;
    }

    public void setXAxisFormat(AxisFormat xaxisformat)
    {
        xAxisFormat = xaxisformat;
    }

    public void setYAxisFormat(AxisFormat yaxisformat)
    {
        yAxisFormat = yaxisformat;
    }

    public void setColumnCount(int noColumn)
    {
        // No clamping here, unlike readFrom, which raises stored values below 1 to 1.
        columnCount = noColumn;
    }

    public void setRowCount(int noRow)
    {
        rowCount = noRow;
    }

    /**
     * Sets the depth for the chart.
     * <p>
     * This currently does nothing as the depth is not supported.
     */
    public void setUnsupportedDepth(int nodepth)
    {
        CrystalAssert.assertTrue(false);
    }

    /**
     * Sets the scale for the chart.
     * <p>
     * This currently does nothing as the scale is not supported.
     */
    public void setUnsupportedScale(double nodepth)
    {
        CrystalAssert.assertTrue(false);
    }

    /**
     * Sets the Fill Format for the chart.
     * <p>
     * This currently does nothing as the fill format is not supported.
     */
    public void setUnsupportedFill(Alignment nodepth)
    {
        CrystalAssert.assertTrue(false);
    }

    /**
     * Sets the axis format for the chart.
     * <p>
     * This currently does nothing as the axis format is not supported.
     */
    public void setUnsupportedFormat(AxisFormat nodepth)
    {
        CrystalAssert.assertTrue(false);
    }

    /**
     * Sets the axis offset for the chart.
     * <p>
     * This currently does nothing as the axis offset is not supported.
     */
    public void setUnsupportedOffset(double nodepth)
    {
        CrystalAssert.assertTrue(false);
    }

    public void setColorScheme(ColorScheme colorscheme)
    {
        colorScheme = colorscheme;
    }

    public void setLineFormat(LineFormat lineformat)
    {
        lineFormat = lineformat;
    }

    public void setFillFormat(Alignment fillformat)
    {
        fillFormat = fillformat;
    }

    public void setPieFormat(PieFormat pieformat)
    {
        pieFormat = pieformat;
    }

    public void setUseDefault(boolean usedefault)
    {
        useDefault = usedefault;
    }

    public int getMarkerSize()
    {
        return markerSize;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public int getDataPointSize()
    {
        return dataPointSize;
    }

    public void setMarkerSize(int size)
    {
        // Any int is accepted; MarkerType.fromInt decides which type it maps to.
        markerSize = size;

        // Synchronize the marker size and the marker type.
        markerType = MarkerType.fromInt(markerSize);
    }

    public void setFontSize(int fontsize)
    {
        // Bands by lower bound: 99 and above LARGEST, 81 to 98 LARGE, 51 to 80 MEDIUM, 36 to 50
        // SMALL, below 36 SMALLEST. For example 60 gives MEDIUM and 10 gives SMALLEST.
        fontSize = fontsize;
        // Synchronize the font size and the size mode.
        if (fontSize >= 99)
        {
            sizeMode = SizeMode.LARGEST;
        }else if (fontSize >= 81)
        {
            sizeMode = SizeMode.LARGE;
        }else if (fontSize >= 51)
        {
            sizeMode = SizeMode.MEDIUM;
        }else if (fontSize >= 36)
        {
            sizeMode = SizeMode.SMALL;
        }else
        {
            sizeMode = SizeMode.SMALLEST;
        }
    }

    public void setDataPointSize(int datapointsize)
    {
        // Only the five exact values match; 600 leaves dataPointSize at 600 but sets textScale to
        // MEDIUM.
        dataPointSize = datapointsize;
        // Synchronize the data point size and the text scale.
        switch (dataPointSize)
        {
            case 250:
                textScale = TextScale.SMALLEST;
                break;
            case 500:
                textScale = TextScale.SMALL;
                break;
            case 750:
                textScale = TextScale.MEDIUM;
                break;
            case 1000:
                textScale = TextScale.LARGE;
                break;
            case 1250:
                textScale = TextScale.LARGEST;
                break;
            default:
                textScale = TextScale.MEDIUM;
        }
    }

    /**
     * Provides access to the chart text table.
     */
    public TextEntry getTextEntry(String strKey)
    {
        // Returns null when no entry has this key.
        return (TextEntry)textEntries.get(strKey);
    }

    public String getTextValue(String strKey)
    {
        TextEntry textEntry = getTextEntry(strKey);
        // Returns null both when the key is absent and when the entry's value is null, so callers
        // cannot tell the two apart.
        return (textEntry != null) ? textEntry.getValue() : null;
    }

    void putTextEntry(String strKey, String strValue)
    {
        // Replaces any entry already stored under strKey.
        TextEntry textEntry = new TextEntry(strKey);
        textEntry.setValue(strValue);
        textEntries.put(strKey, textEntry);
    }

    public void removeTextEntry(String strKey)
    {
        textEntries.remove(strKey);
    }

    /**
     * Gives every grid item without a target the single summary field of the grid.
     */
    public void applyGridDefinition(GridDefinition gridDefinition)
    {
        gridList.size();

        for (int i = 0; i < gridList.size(); i++)
        {
            ColorCondition condition = (ColorCondition)gridList.get(i);
            // Only items without a target are changed; items that already have one keep it.
            if (condition.getTarget() == null)
            {
                // The assertion expects exactly one summary field, and the field at index 0
                // becomes the target.
                CrystalAssert.assertTrue(gridDefinition.getNSummaryFields() == 1,
                        "Failed Assert: gridDefinition.getNSummaryFields() == 1");

                condition.setTarget(gridDefinition.getSummaryField(0));
            }
        }
    }

    /**
     * Returns the list of grid items.
     */
    public ArrayList getGridList()
    {
        // The live list, not a copy; changes made through it are seen by applyGridDefinition and
        // hasGridItems.
        return gridList;
    }

    boolean hasGridItems()
    {
        return gridList.size() > 0;
    }

    public Color getSeriesColor(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to getSeriesColorCount() - 1.
        return (Color)seriesColors.get(index);
    }

    void addSeriesColor(Color color)
    {
        seriesColors.add(color);
    }

    public int getSeriesColorCount()
    {
        return seriesColors.size();
    }

    /**
     * Hook for subclasses, called at the end of the constructor.
     */
    protected void initialize()
    {
    }
}
