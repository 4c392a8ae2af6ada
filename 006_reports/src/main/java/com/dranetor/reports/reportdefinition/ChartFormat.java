/*
 * Holds a chart's settings and moves them to and from one archive record, with readFrom and
 * writeTo walking the fields in the same order so the bytes line up. readFrom reads a fixed head
 * and then a chain of optional blocks, each read only while bytes remain in the record, so a
 * shorter record leaves the later fields at defaults. writeTo writes every block, putting zeros or
 * false in the slots readFrom reads and discards. Both pass the record count and raw data to the
 * layout object through the record source, so a report definition must be set before either is
 * called. Several setters keep paired fields in step: scale type with zoom level, layout size with
 * grid rows, and symbol size type with its value.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.ChartEnums;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.threedg.converter.Messages;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ChartFormat
{

    /**
     * Sets defaults that agree with the paired setters: zoom 81 is the lowest zoom that
     * setZoomLevel maps to high scale, and 750 is the value setSymbolSizeValue maps to medium. The
     * title, subtitle, footnote and axis label strings are not assigned here, so they stay null
     * until readFrom or a setter gives them a value.
     */
    public ChartFormat()
    {
        layout = new ChartObject();
        reportSource = null;
        recordSource = null;
        pageIndex = 0;
        recordCount = 0;
        chartType = ChartEnums.ChartType.unknownType;
        chartStyle = ChartEnums.ChartStyle.standard;
        legendVisible = true;
        legendLayout = ChartEnums.LegendLayout.standard;
        gridStyle = ChartEnums.GridStyle.standard;
        autoScale = true;
        scaleType = ChartEnums.ScaleType.high;
        zoomLevel = 81;
        layoutSize = ChartEnums.LayoutSize.standard;
        gridRows = 16;
        labelAlignment = ChartEnums.LabelAlignment.standard;
        symbolSizeType = ChartEnums.SymbolSizeType.medium;
        symbolSizeValue = 750;
        markerShape = ChartEnums.MarkerShape.standard;
        leftAxisType = ChartEnums.AxisType.standard;
        rightAxisType = ChartEnums.AxisType.standard;
        bottomAxisType = ChartEnums.AxisType.standard;
        topAxisType = ChartEnums.AxisType.standard;
        titleAlignment = ChartEnums.Alignment.standard;
        legendAlignment = ChartEnums.Alignment.standard;
        footnoteAlignment = ChartEnums.Alignment.standard;
        leftMargin = 0.0D;
        topMargin = 0.0D;
        rightMargin = 0.0D;
        bottomMargin = 0.0D;
        gapWidth = 0.0D;
        gapDepth = 0.0D;
        useShading = true;
        autoLayout = true;
        showBorder = true;
        showFrame = false;
        showGrid = false;
        showMarkers = false;
        colorScheme = ChartEnums.ColorScheme.standard;
        secondaryColorScheme = ChartEnums.ColorScheme.standard;
        fillScheme = ChartEnums.ColorScheme.standard;
        spacingX = 1;
        spacingY = 1;
        spacingZ = 1;
        lineStyle = ChartEnums.LineStyle.standard;
        seriesStyle = ChartEnums.Alignment.standard;
        dataOrientation = ChartEnums.DataOrientation.standard;
        paletteType = ChartEnums.PaletteType.standard;
        defaultsApplied = false;
        showTitle = true;
        showSubtitle = true;
        showFootnote = true;
        showAxisLabelX = true;
        showAxisLabelY = true;
        showAxisLabelZ = true;
        includeDataLabels = false;
        // initialize is empty here but protected, so a subclass can override it; an override runs
        // inside this constructor, before any of the subclass's own field initializers have run.
        initialize();
    }

    /**
     * Runs the defaults first, then binds the report definition; document must not be null because
     * setReportSource calls a method on it.
     */
    public ChartFormat(com.jalrolor.reports.reportdefinition.ReportDefinition document)
    {
        this();
        setReportSource(document);
    }

    /**
     * Returns the layout object that readFrom and writeTo hand the record count and raw data bytes
     * to.
     */
    public ChartObject getLayout()
    {
        return layout;
    }

    /**
     * pageIndex is kept only in memory; neither readFrom nor writeTo stores it.
     */
    void setPageIndex(int i)
    {
        pageIndex = i;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    com.jalrolor.reports.reportdefinition.ReportDefinition getReportSource()
    {
        return reportSource;
    }

    /**
     * Caches the definition's report document as recordSource, which readFrom and writeTo use for
     * the record count and the layout data, so this must run before either of them.
     */
    void setReportSource(com.jalrolor.reports.reportdefinition.ReportDefinition document)
    {
        reportSource = document;
        recordSource = reportSource.getReportDocument();
    }

    /**
     * Reads four unsigned bytes and four booleans and keeps none of them, only moving the reader
     * past one spacing entry so the fields after it stay aligned.
     */
    private void readSpacingBlock(ITslvInputRecordArchive binaryreader)
        throws ReportException, ArchiveException
    {
        binaryreader.loadInt8u();
        binaryreader.loadInt8u();
        binaryreader.loadInt8u();
        binaryreader.loadInt8u();
        binaryreader.loadBoolean();
        binaryreader.loadBoolean();
        binaryreader.loadBoolean();
        binaryreader.loadBoolean();
    }

    /**
     * Keeps a font name only if it is shorter than 32 characters: a 31-character name is stored, a
     * 32-character one is dropped and the format keeps whatever font name it had before.
     */
    private void assignShortText(String s, TextFormat textformat)
    {
        if(s.length() < 32)
            textformat.fontName = s;
    }

    /**
     * Builds a chart bound to document and fills it from the reader; data goes to the layout
     * object unchanged.
     */
    public static ChartFormat load(ITslvInputRecordArchive binaryreader, com.jalrolor.reports.reportdefinition.ReportDefinition document, byte data[])
        throws ReportException, ArchiveException
    {
        ChartFormat chartformat = new ChartFormat(document);
        chartformat.readFrom(binaryreader, document, data);
        return chartformat;
    }

    /**
     * Same as the three-argument load, but the layout object receives null as its data.
     */
    public static ChartFormat load(ITslvInputRecordArchive binaryreader, com.jalrolor.reports.reportdefinition.ReportDefinition document)
        throws ReportException, ArchiveException
    {
        ChartFormat chartformat = new ChartFormat(document);
        chartformat.readFrom(binaryreader, document, null);
        return chartformat;
    }

    /**
     * Reads this chart's record field by field; the order must match writeTo exactly, because
     * every optional block is found only by its position after the fields before it.
     */
    public void readFrom(ITslvInputRecordArchive binaryreader, com.jalrolor.reports.reportdefinition.ReportDefinition document, byte data[])
        throws ReportException, ArchiveException
    {
        // The first two numbers match the ones writeTo passes to startRecord.
        binaryreader.loadRecord(289, 1792, 181);
        // The chart type is read first because the bar and multi-series branches below decide from
        // it whether their extra bytes are present.
        chartType = ChartEnums.ChartType.fromValue(binaryreader.loadInt8u());
        chartStyle = ChartEnums.ChartStyle.fromValue(binaryreader.loadInt8u());
        // The show flags are cleared here because the block that sets them is optional; a record
        // that ends before it leaves all six hidden rather than at the constructor's shown
        // default.
        showTitle = false;
        showSubtitle = false;
        showFootnote = false;
        showAxisLabelX = false;
        showAxisLabelY = false;
        showAxisLabelZ = false;
        titleText = binaryreader.loadString();
        subtitle = binaryreader.loadString();
        footnote = binaryreader.loadString();
        // The fourth and fifth strings are read and dropped; writeTo fills these two slots with
        // empty strings.
        binaryreader.loadString();
        binaryreader.loadString();
        axisLabelX = binaryreader.loadString();
        axisLabelY = binaryreader.loadString();
        axisLabelZ = binaryreader.loadString();
        // Eight font names follow in a fixed order; data and summary font names are read later in
        // the optional font block and get no length check there.
        assignShortText(binaryreader.loadString(), titleFormat);
        assignShortText(binaryreader.loadString(), subtitleFormat);
        assignShortText(binaryreader.loadString(), footnoteFormat);
        assignShortText(binaryreader.loadString(), xAxisFormat);
        assignShortText(binaryreader.loadString(), yAxisFormat);
        assignShortText(binaryreader.loadString(), groupFormat);
        assignShortText(binaryreader.loadString(), legendFormat);
        assignShortText(binaryreader.loadString(), valueFormat);
        legendVisible = binaryreader.loadBoolean();
        int legendLayoutValue = binaryreader.loadInt8u();
        // A byte that LegendLayout does not accept maps to the fallback layout instead of going
        // through fromValue.
        if(!ChartEnums.LegendLayout.isValid(legendLayoutValue))
            legendLayout = ChartEnums.LegendLayout.fallback;
        else
            legendLayout = ChartEnums.LegendLayout.fromValue(legendLayoutValue);
        autoScale = binaryreader.loadBoolean();
        scaleType = ChartEnums.ScaleType.fromValue(binaryreader.loadInt8u());
        // Bar and 3D bar records carry two extra bytes, matching the same condition in writeTo.
        // The first byte is discarded and layoutSize is instead derived from gridRows as it stands
        // now, 16 on a freshly built chart; the later grid block can replace both.
        if(chartType == ChartEnums.ChartType.bar || chartType == ChartEnums.ChartType.bar3D)
        {
            binaryreader.loadInt8u();
            layoutSize = ChartEnums.LayoutSize.fromValue(0);
            layoutSize = ChartEnums.LayoutSize.fromValue(gridRows);
            labelAlignment = ChartEnums.LabelAlignment.fromValue(binaryreader.loadInt8u());
        }
        symbolSizeType = ChartEnums.SymbolSizeType.fromValue(binaryreader.loadInt8u());
        markerShape = ChartEnums.MarkerShape.fromValue(binaryreader.loadInt8u());
        leftAxisType = ChartEnums.AxisType.fromValue(binaryreader.loadInt8u());
        rightAxisType = ChartEnums.AxisType.fromValue(binaryreader.loadInt8u());
        bottomAxisType = ChartEnums.AxisType.fromValue(binaryreader.loadInt8u());
        topAxisType = ChartEnums.AxisType.fromValue(binaryreader.loadInt8u());
        leftMargin = binaryreader.loadDouble();
        topMargin = binaryreader.loadDouble();
        rightMargin = binaryreader.loadDouble();
        bottomMargin = binaryreader.loadDouble();
        gapWidth = binaryreader.loadDouble();
        gapDepth = binaryreader.loadDouble();
        titleAlignment = ChartEnums.Alignment.fromValue(binaryreader.loadInt8u());
        legendAlignment = ChartEnums.Alignment.fromValue(binaryreader.loadInt8u());
        footnoteAlignment = ChartEnums.Alignment.fromValue(binaryreader.loadInt8u());
        // These three flags are stored as whole bytes, so any nonzero byte reads as true; writeTo
        // writes 1 or 0.
        useShading = binaryreader.loadInt8u() != 0;
        autoLayout = binaryreader.loadInt8u() != 0;
        showBorder = binaryreader.loadInt8u() != 0;
        colorScheme = ChartEnums.ColorScheme.fromValue(binaryreader.loadInt8u());
        secondaryColorScheme = ChartEnums.ColorScheme.fromValue(binaryreader.loadInt8u());
        fillScheme = ChartEnums.ColorScheme.fromValue(binaryreader.loadInt8u());
        // Spacing values below 1 are raised to 1: a stored 0 or -5 becomes 1, a stored 3 stays 3.
        // setSpacingX and setSpacingY do not clamp, so a 0 set there is written as 0 but reads
        // back as 1.
        spacingX = Math.max(binaryreader.loadInt32(), 1);
        spacingY = Math.max(binaryreader.loadInt32(), 1);
        spacingZ = Math.max(binaryreader.loadInt32(), 1);
        lineStyle = ChartEnums.LineStyle.fromValue(binaryreader.loadInt8u());
        dataOrientation = ChartEnums.DataOrientation.fromValue(binaryreader.loadInt8u());
        seriesStyle = ChartEnums.Alignment.fromValue(binaryreader.loadInt8u());
        // Only multi-series types carry a palette byte, the same condition writeTo uses; changing
        // one side without the other shifts every field after it.
        if(chartType == ChartEnums.ChartType.multiSeries || chartType == ChartEnums.ChartType.multiSeries3D)
            paletteType = ChartEnums.PaletteType.fromValue(binaryreader.loadInt8u());
        // The count is pushed into the record source before the layout reads its data with it;
        // writeTo takes the count back from the record source, not from this field.
        recordCount = binaryreader.loadInt32();
        recordSource.setRecordCount(recordCount);
        layout.readData(recordSource, recordCount, data);
        // Values in this block are read only to skip them.
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            binaryreader.loadBoolean();
            binaryreader.loadBoolean();
            binaryreader.loadBoolean();
            binaryreader.loadInt16s();
            binaryreader.loadInt16s();
            binaryreader.loadInt16s();
            binaryreader.loadInt16s();
            binaryreader.loadInt16s();
            // Each entry in both lists is four signed 16-bit values; writeTo writes both counts as
            // 0, so these loops run only for records it did not produce.
            int firstCount = binaryreader.loadInt16s();
            for(int index = 0; index < firstCount; index++)
            {
                binaryreader.loadInt16s();
                binaryreader.loadInt16s();
                binaryreader.loadInt16s();
                binaryreader.loadInt16s();
            }

            int secondCount = binaryreader.loadInt16s();
            for(int index = 0; index < secondCount; index++)
            {
                binaryreader.loadInt16s();
                binaryreader.loadInt16s();
                binaryreader.loadInt16s();
                binaryreader.loadInt16s();
            }

            binaryreader.loadInt16s();
        }
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            // Font sizes and styles follow as unsigned 16-bit pairs for ten formats in a fixed
            // order, with the value format second to last and the summary format last.
            dataFormat.fontName = binaryreader.loadString();
            summaryFormat.fontName = binaryreader.loadString();
            titleFormat.fontSize = binaryreader.loadInt16u();
            titleFormat.fontStyle = binaryreader.loadInt16u();
            subtitleFormat.fontSize = binaryreader.loadInt16u();
            subtitleFormat.fontStyle = binaryreader.loadInt16u();
            footnoteFormat.fontSize = binaryreader.loadInt16u();
            footnoteFormat.fontStyle = binaryreader.loadInt16u();
            xAxisFormat.fontSize = binaryreader.loadInt16u();
            xAxisFormat.fontStyle = binaryreader.loadInt16u();
            yAxisFormat.fontSize = binaryreader.loadInt16u();
            yAxisFormat.fontStyle = binaryreader.loadInt16u();
            dataFormat.fontSize = binaryreader.loadInt16u();
            dataFormat.fontStyle = binaryreader.loadInt16u();
            groupFormat.fontSize = binaryreader.loadInt16u();
            groupFormat.fontStyle = binaryreader.loadInt16u();
            legendFormat.fontSize = binaryreader.loadInt16u();
            legendFormat.fontStyle = binaryreader.loadInt16u();
            valueFormat.fontSize = binaryreader.loadInt16u();
            valueFormat.fontStyle = binaryreader.loadInt16u();
            summaryFormat.fontSize = binaryreader.loadInt16u();
            summaryFormat.fontStyle = binaryreader.loadInt16u();
        }
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            // Grid rows and the layout size derived from it override what the bar branch set. Zoom
            // level and symbol size value are assigned directly, not through their setters, so
            // scaleType and symbolSizeType keep the values read in the head.
            gridRows = binaryreader.loadInt16s();
            layoutSize = ChartEnums.LayoutSize.fromValue(gridRows);
            zoomLevel = binaryreader.loadInt16s();
            symbolSizeValue = binaryreader.loadInt16s();
        }
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            // Each format gets a signed back color, then border width, border style and fore
            // color. The value format has no entry in this block and keeps whatever colors it had.
            // The x-axis border width is read signed, and writeTo stores it signed too; the two
            // must stay the same.
            titleFormat.backColor = binaryreader.loadInt16s();
            titleFormat.borderWidth = binaryreader.loadInt16u();
            titleFormat.borderStyle = binaryreader.loadInt16u();
            titleFormat.foreColor = binaryreader.loadInt16u();
            subtitleFormat.backColor = binaryreader.loadInt16s();
            subtitleFormat.borderWidth = binaryreader.loadInt16u();
            subtitleFormat.borderStyle = binaryreader.loadInt16u();
            subtitleFormat.foreColor = binaryreader.loadInt16u();
            footnoteFormat.backColor = binaryreader.loadInt16s();
            footnoteFormat.borderWidth = binaryreader.loadInt16u();
            footnoteFormat.borderStyle = binaryreader.loadInt16u();
            footnoteFormat.foreColor = binaryreader.loadInt16u();
            xAxisFormat.backColor = binaryreader.loadInt16s();
            xAxisFormat.borderWidth = binaryreader.loadInt16s();
            xAxisFormat.borderStyle = binaryreader.loadInt16u();
            xAxisFormat.foreColor = binaryreader.loadInt16u();
            yAxisFormat.backColor = binaryreader.loadInt16s();
            yAxisFormat.borderWidth = binaryreader.loadInt16u();
            yAxisFormat.borderStyle = binaryreader.loadInt16u();
            yAxisFormat.foreColor = binaryreader.loadInt16u();
            dataFormat.backColor = binaryreader.loadInt16s();
            dataFormat.borderWidth = binaryreader.loadInt16u();
            dataFormat.borderStyle = binaryreader.loadInt16u();
            dataFormat.foreColor = binaryreader.loadInt16u();
            groupFormat.backColor = binaryreader.loadInt16s();
            groupFormat.borderWidth = binaryreader.loadInt16u();
            groupFormat.borderStyle = binaryreader.loadInt16u();
            groupFormat.foreColor = binaryreader.loadInt16u();
            legendFormat.backColor = binaryreader.loadInt16s();
            legendFormat.borderWidth = binaryreader.loadInt16u();
            legendFormat.borderStyle = binaryreader.loadInt16u();
            legendFormat.foreColor = binaryreader.loadInt16u();
            summaryFormat.backColor = binaryreader.loadInt16s();
            summaryFormat.borderWidth = binaryreader.loadInt16u();
            summaryFormat.borderStyle = binaryreader.loadInt16u();
            summaryFormat.foreColor = binaryreader.loadInt16u();
        }
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            // The fourth and fifth flags are read and dropped; writeTo writes false into both
            // slots.
            showTitle = binaryreader.loadBoolean();
            showSubtitle = binaryreader.loadBoolean();
            showFootnote = binaryreader.loadBoolean();
            binaryreader.loadBoolean();
            binaryreader.loadBoolean();
            showAxisLabelX = binaryreader.loadBoolean();
            showAxisLabelY = binaryreader.loadBoolean();
            showAxisLabelZ = binaryreader.loadBoolean();
        }
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            // Each spacing entry is three signed 16-bit values plus a spacing block, all
            // discarded; writeTo writes a count of 0.
            int spacingCount = binaryreader.loadInt16s();
            for(int index = 0; index < spacingCount; index++)
            {
                binaryreader.loadInt16s();
                binaryreader.loadInt16s();
                binaryreader.loadInt16s();
                readSpacingBlock(binaryreader);
            }

        }
        // These three are set to true before their optional block, so a record that ends earlier
        // shows frame, grid and markers, unlike the constructor's false defaults.
        showFrame = true;
        showGrid = true;
        showMarkers = true;
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            gridStyle = ChartEnums.GridStyle.fromValue(binaryreader.loadInt8u());
            showFrame = binaryreader.loadInt8u() != 0;
            showGrid = binaryreader.loadInt8u() != 0;
            showMarkers = binaryreader.loadInt8u() != 0;
        }
        if(binaryreader.getNBytesLeftInRecord() > 0)
            defaultsApplied = binaryreader.loadBoolean();
        // Each flag tells whether the localized percent prefix was stripped from the text when it was written.
        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            // The prefix is looked up for the report source's current locale, so a record read
            // under another locale than it was written in gets that locale's prefix put back.
            String s = Messages.getString(reportSource.getLocale(), "PercentOf");
            // The flags come in writeTo's order: title, an ignored slot, footnote, two ignored
            // slots, then the X, Y and Z axis labels. If a title was written as "Sales" with its
            // flag set, titleText becomes the prefix followed by "Sales".
            if(binaryreader.loadBoolean())
                titleText = s + titleText;
            binaryreader.loadBoolean();
            if(binaryreader.loadBoolean())
                footnote = s + footnote;
            binaryreader.loadBoolean();
            binaryreader.loadBoolean();
            if(binaryreader.loadBoolean())
                axisLabelX = s + axisLabelX;
            if(binaryreader.loadBoolean())
                axisLabelY = s + axisLabelY;
            if(binaryreader.loadBoolean())
                axisLabelZ = s + axisLabelZ;
        }
        if(binaryreader.getNBytesLeftInRecord() > 0)
            includeDataLabels = binaryreader.loadBoolean();
        if(binaryreader.getNBytesLeftInRecord() > 0)
            readTextEntries(binaryreader);
        // The document is cast to FieldCollection, so a definition that is not one fails with a
        // ClassCastException here.
        if(binaryreader.getNBytesLeftInRecord() > 0)
            readGridDefinitions(binaryreader, (FieldCollection)document);
        // Drops any bytes of this record that the steps above did not read, so the reader is
        // positioned after the whole record.
        binaryreader.skipRestOfRecord();
    }

    /**
     * Reads an int32 count and then that many key and value pairs into the map. The map is not
     * cleared first, so entries already present stay unless a read key replaces them, and a
     * repeated key keeps the last value read. A count of 0 or less reads nothing.
     */
    private void readTextEntries(ITslvInputRecordArchive binaryreader)
        throws ArchiveException, ReportException
    {
        int count = binaryreader.loadInt32();
        for(int index = 0; index < count; index++)
        {
            TextEntry textentry = new TextEntry("");
            textentry.readEntry(binaryreader);
            textEntries.put(textentry.getKey(), textentry);
        }

    }

    /**
     * Clears the grid definitions and reads a fresh list of them from the count. The series color
     * list that follows is optional and is not cleared, so its colors are appended to any colors
     * already held.
     */
    private void readGridDefinitions(ITslvInputRecordArchive binaryreader, FieldCollection fieldcollection)
        throws ArchiveException, ReportException
    {
        int count = binaryreader.loadInt32();
        gridDefinitions.clear();
        for(int index = 0; index < count; index++)
        {
            HighlightingItem highlightingitem = com.jalrolor.reports.reportdefinition.ChartHighlightingItem.readConditionalColor(binaryreader, fieldcollection);
            gridDefinitions.add(highlightingitem);
        }

        if(binaryreader.getNBytesLeftInRecord() > 0)
        {
            int colorCount = binaryreader.loadInt32();
            for(int index = 0; index < colorCount; index++)
            {
                Color color = binaryreader.loadColour();
                seriesColors.add(color);
            }

        }
    }

    /**
     * Writes the record in the order readFrom expects, filling the slots readFrom discards with
     * empty strings, false or zero. When data is null, the layout writes the record source's own
     * data bytes instead.
     */
    public void writeTo(ITslvOutputRecordArchive binarywriter, com.jalrolor.reports.reportdefinition.ReportDefinition document, byte data[])
        throws ReportException, ArchiveException
    {
        // These three locals only fill record slots that readFrom reads and throws away.
        String emptyText = "";
        int zero = 0;
        boolean placeholderFlag = false;
        binarywriter.startRecord(289, 1792, 4);
        binarywriter.storeInt8u(chartType.getValue());
        binarywriter.storeInt8u(chartStyle.getValue());
        // Each flag records whether the percent prefix was removed from that text before writing;
        // the subtitle and the two unnamed slots never get one.
        boolean titleStripped = false;
        boolean footnoteStripped = false;
        boolean axisXStripped = false;
        boolean axisYStripped = false;
        boolean axisZStripped = false;
        // Shown texts are written without the localized percent prefix; the flags below record where it was removed.
        String percentPrefix = Messages.getString(reportSource.getLocale(), "PercentOf");
        int length;
        // A shown text loses a leading percent prefix before it is stored, and the drop in length
        // sets its flag; a hidden text is stored as it is even if it starts with the prefix. This
        // reads the text's length, so a shown text must not be null.
        if(showTitle)
        {
            length = titleText.length();
            titleText = stripPrefix(titleText, percentPrefix);
            titleStripped = titleText.length() < length;
        }
        binarywriter.storeString(titleText);
        // The prefix is put back right after storing, so the field holds the same text after
        // writeTo as before it.
        if(titleStripped)
            titleText = percentPrefix + titleText;
        // The subtitle is stored as it is, without any prefix check.
        binarywriter.storeString(subtitle);
        if(showFootnote)
        {
            length = footnote.length();
            footnote = stripPrefix(footnote, percentPrefix);
            footnoteStripped = footnote.length() < length;
        }
        binarywriter.storeString(footnote);
        if(footnoteStripped)
            footnote = percentPrefix + footnote;
        // Two empty strings fill the slots that readFrom reads and drops.
        binarywriter.storeString(emptyText);
        binarywriter.storeString(emptyText);
        if(showAxisLabelX)
        {
            length = axisLabelX.length();
            axisLabelX = stripPrefix(axisLabelX, percentPrefix);
            axisXStripped = axisLabelX.length() < length;
        }
        binarywriter.storeString(axisLabelX);
        if(axisXStripped)
            axisLabelX = percentPrefix + axisLabelX;
        if(showAxisLabelY)
        {
            length = axisLabelY.length();
            axisLabelY = stripPrefix(axisLabelY, percentPrefix);
            axisYStripped = axisLabelY.length() < length;
        }
        binarywriter.storeString(axisLabelY);
        if(axisYStripped)
            axisLabelY = percentPrefix + axisLabelY;
        if(showAxisLabelZ)
        {
            length = axisLabelZ.length();
            axisLabelZ = stripPrefix(axisLabelZ, percentPrefix);
            axisZStripped = axisLabelZ.length() < length;
        }
        binarywriter.storeString(axisLabelZ);
        if(axisZStripped)
            axisLabelZ = percentPrefix + axisLabelZ;
        binarywriter.storeString(titleFormat.fontName);
        binarywriter.storeString(subtitleFormat.fontName);
        binarywriter.storeString(footnoteFormat.fontName);
        binarywriter.storeString(xAxisFormat.fontName);
        binarywriter.storeString(yAxisFormat.fontName);
        binarywriter.storeString(groupFormat.fontName);
        binarywriter.storeString(legendFormat.fontName);
        binarywriter.storeString(valueFormat.fontName);
        binarywriter.storeBoolean(legendVisible);
        binarywriter.storeInt8u(legendLayout.getValue());
        binarywriter.storeBoolean(autoScale);
        binarywriter.storeInt8u(scaleType.getValue());
        // Same bar condition as readFrom, which discards the layout size byte written here and
        // derives the size from grid rows instead.
        if(chartType == ChartEnums.ChartType.bar || chartType == ChartEnums.ChartType.bar3D)
        {
            binarywriter.storeInt8u(layoutSize.getValue());
            binarywriter.storeInt8u(labelAlignment.getValue());
        }
        binarywriter.storeInt8u(symbolSizeType.getValue());
        binarywriter.storeInt8u(markerShape.getValue());
        binarywriter.storeInt8u(leftAxisType.getValue());
        binarywriter.storeInt8u(rightAxisType.getValue());
        binarywriter.storeInt8u(bottomAxisType.getValue());
        binarywriter.storeInt8u(topAxisType.getValue());
        binarywriter.storeDouble(leftMargin);
        binarywriter.storeDouble(topMargin);
        binarywriter.storeDouble(rightMargin);
        binarywriter.storeDouble(bottomMargin);
        binarywriter.storeDouble(gapWidth);
        binarywriter.storeDouble(gapDepth);
        binarywriter.storeInt8u(titleAlignment.getValue());
        binarywriter.storeInt8u(legendAlignment.getValue());
        binarywriter.storeInt8u(footnoteAlignment.getValue());
        binarywriter.storeInt8u(useShading ? 1 : 0);
        binarywriter.storeInt8u(autoLayout ? 1 : 0);
        binarywriter.storeInt8u(showBorder ? 1 : 0);
        binarywriter.storeInt8u(colorScheme.getValue());
        binarywriter.storeInt8u(secondaryColorScheme.getValue());
        binarywriter.storeInt8u(fillScheme.getValue());
        binarywriter.storeInt32(spacingX);
        binarywriter.storeInt32(spacingY);
        binarywriter.storeInt32(spacingZ);
        binarywriter.storeInt8u(lineStyle.getValue());
        binarywriter.storeInt8u(dataOrientation.getValue());
        binarywriter.storeInt8u(seriesStyle.getValue());
        if(chartType == ChartEnums.ChartType.multiSeries || chartType == ChartEnums.ChartType.multiSeries3D)
            binarywriter.storeInt8u(paletteType.getValue());
        // The count written is the record source's current count, and this field is refreshed to
        // match it.
        recordCount = recordSource.getRecordCount();
        binarywriter.storeInt32(recordCount);
        if(data == null)
            layout.writeData(recordSource, recordCount, recordSource.getDataBytes());
        else
            layout.writeData(recordSource, recordCount, data);
        // Three false flags and eight zeros fill the block readFrom skips: five values, a first
        // list count of 0, a second list count of 0 and a last value.
        binarywriter.storeBoolean(placeholderFlag);
        binarywriter.storeBoolean(placeholderFlag);
        binarywriter.storeBoolean(placeholderFlag);
        binarywriter.storeInt16s(zero);
        binarywriter.storeInt16s(zero);
        binarywriter.storeInt16s(zero);
        binarywriter.storeInt16s(zero);
        binarywriter.storeInt16s(zero);
        binarywriter.storeInt16s(zero);
        binarywriter.storeInt16s(zero);
        binarywriter.storeInt16s(zero);
        // Data and summary font names are written here, not in the head, and without the
        // 32-character limit the head's font names get on reading.
        binarywriter.storeString(dataFormat.fontName);
        binarywriter.storeString(summaryFormat.fontName);
        binarywriter.storeInt16u(titleFormat.fontSize);
        binarywriter.storeInt16u(titleFormat.fontStyle);
        binarywriter.storeInt16u(subtitleFormat.fontSize);
        binarywriter.storeInt16u(subtitleFormat.fontStyle);
        binarywriter.storeInt16u(footnoteFormat.fontSize);
        binarywriter.storeInt16u(footnoteFormat.fontStyle);
        binarywriter.storeInt16u(xAxisFormat.fontSize);
        binarywriter.storeInt16u(xAxisFormat.fontStyle);
        binarywriter.storeInt16u(yAxisFormat.fontSize);
        binarywriter.storeInt16u(yAxisFormat.fontStyle);
        binarywriter.storeInt16u(dataFormat.fontSize);
        binarywriter.storeInt16u(dataFormat.fontStyle);
        binarywriter.storeInt16u(groupFormat.fontSize);
        binarywriter.storeInt16u(groupFormat.fontStyle);
        binarywriter.storeInt16u(legendFormat.fontSize);
        binarywriter.storeInt16u(legendFormat.fontStyle);
        binarywriter.storeInt16u(valueFormat.fontSize);
        binarywriter.storeInt16u(valueFormat.fontStyle);
        binarywriter.storeInt16u(summaryFormat.fontSize);
        binarywriter.storeInt16u(summaryFormat.fontStyle);
        // Grid rows, zoom level and symbol size value come next, in the order readFrom assigns
        // them.
        binarywriter.storeInt16s(gridRows);
        binarywriter.storeInt16s(zoomLevel);
        binarywriter.storeInt16s(symbolSizeValue);
        binarywriter.storeInt16s(titleFormat.backColor);
        binarywriter.storeInt16u(titleFormat.borderWidth);
        binarywriter.storeInt16u(titleFormat.borderStyle);
        binarywriter.storeInt16u(titleFormat.foreColor);
        binarywriter.storeInt16s(subtitleFormat.backColor);
        binarywriter.storeInt16u(subtitleFormat.borderWidth);
        binarywriter.storeInt16u(subtitleFormat.borderStyle);
        binarywriter.storeInt16u(subtitleFormat.foreColor);
        binarywriter.storeInt16s(footnoteFormat.backColor);
        binarywriter.storeInt16u(footnoteFormat.borderWidth);
        binarywriter.storeInt16u(footnoteFormat.borderStyle);
        binarywriter.storeInt16u(footnoteFormat.foreColor);
        binarywriter.storeInt16s(xAxisFormat.backColor);
        // The x-axis border width is written signed, matching how readFrom reads it; the other
        // border widths are unsigned.
        binarywriter.storeInt16s(xAxisFormat.borderWidth);
        binarywriter.storeInt16u(xAxisFormat.borderStyle);
        binarywriter.storeInt16u(xAxisFormat.foreColor);
        binarywriter.storeInt16s(yAxisFormat.backColor);
        binarywriter.storeInt16u(yAxisFormat.borderWidth);
        binarywriter.storeInt16u(yAxisFormat.borderStyle);
        binarywriter.storeInt16u(yAxisFormat.foreColor);
        binarywriter.storeInt16s(dataFormat.backColor);
        binarywriter.storeInt16u(dataFormat.borderWidth);
        binarywriter.storeInt16u(dataFormat.borderStyle);
        binarywriter.storeInt16u(dataFormat.foreColor);
        binarywriter.storeInt16s(groupFormat.backColor);
        binarywriter.storeInt16u(groupFormat.borderWidth);
        binarywriter.storeInt16u(groupFormat.borderStyle);
        binarywriter.storeInt16u(groupFormat.foreColor);
        binarywriter.storeInt16s(legendFormat.backColor);
        binarywriter.storeInt16u(legendFormat.borderWidth);
        binarywriter.storeInt16u(legendFormat.borderStyle);
        binarywriter.storeInt16u(legendFormat.foreColor);
        binarywriter.storeInt16s(summaryFormat.backColor);
        binarywriter.storeInt16u(summaryFormat.borderWidth);
        binarywriter.storeInt16u(summaryFormat.borderStyle);
        binarywriter.storeInt16u(summaryFormat.foreColor);
        binarywriter.storeBoolean(showTitle);
        binarywriter.storeBoolean(showSubtitle);
        binarywriter.storeBoolean(showFootnote);
        // Two false flags fill the fourth and fifth slots, which readFrom drops.
        binarywriter.storeBoolean(placeholderFlag);
        binarywriter.storeBoolean(placeholderFlag);
        binarywriter.storeBoolean(showAxisLabelX);
        binarywriter.storeBoolean(showAxisLabelY);
        binarywriter.storeBoolean(showAxisLabelZ);
        // A spacing count of 0, so readFrom's spacing loop runs no times.
        binarywriter.storeInt16s(zero);
        binarywriter.storeInt8u(gridStyle.getValue());
        binarywriter.storeInt8u(showFrame ? 1 : 0);
        binarywriter.storeInt8u(showGrid ? 1 : 0);
        binarywriter.storeInt8u(showMarkers ? 1 : 0);
        binarywriter.storeBoolean(defaultsApplied);
        // The strip flags go in the order readFrom checks them, with false in the subtitle slot
        // and in the two unnamed slots.
        binarywriter.storeBoolean(titleStripped);
        binarywriter.storeBoolean(placeholderFlag);
        binarywriter.storeBoolean(footnoteStripped);
        binarywriter.storeBoolean(placeholderFlag);
        binarywriter.storeBoolean(placeholderFlag);
        binarywriter.storeBoolean(axisXStripped);
        binarywriter.storeBoolean(axisYStripped);
        binarywriter.storeBoolean(axisZStripped);
        binarywriter.storeBoolean(includeDataLabels);
        // Entries go in the map's iteration order; readFrom keys them by their own key, so their
        // order does not matter.
        binarywriter.storeInt32(textEntries.size());
        for(TextEntry textentry : (Collection<TextEntry>)textEntries.values())
        {
            textentry.writeEntry(binarywriter);
        }

        // Every grid definition is cast to ChartHighlightingItem and written with the report
        // source; readFrom reads each back through readConditionalColor.
        binarywriter.storeInt32(gridDefinitions.size());
        for(com.jalrolor.reports.reportdefinition.ChartHighlightingItem conditionalcolor : (ArrayList<com.jalrolor.reports.reportdefinition.ChartHighlightingItem>)gridDefinitions)
        {
            conditionalcolor.writeRecord(binarywriter, reportSource);
        }

        // The series colors are written last; readFrom reads them only if bytes remain after the
        // grid definitions.
        binarywriter.storeInt32(seriesColors.size());
        for(Color color : (ArrayList<Color>)seriesColors)
        {
            binarywriter.storeColour(color);
        }

        binarywriter.endRecord();
    }

    /**
     * Removes the prefix once from the start of text: "PercentSales" with prefix "Percent" gives
     * "Sales", and text without the prefix is returned unchanged.
     */
    private String stripPrefix(String text, String prefix)
    {
        if(text.startsWith(prefix))
            return text.substring(prefix.length());
        else
            return text;
    }

    public boolean isIncludeDataLabels()
    {
        return includeDataLabels;
    }

    public void setIncludeDataLabels(boolean flag)
    {
        includeDataLabels = flag;
    }

    public String getTitleText()
    {
        return titleText;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getFootnote()
    {
        return footnote;
    }

    public String getAxisLabelX()
    {
        return axisLabelX;
    }

    public String getAxisLabelY()
    {
        return axisLabelY;
    }

    public String getAxisLabelZ()
    {
        return axisLabelZ;
    }

    /**
     * The primary label is the X axis label under another name; setting one sets the other.
     */
    public String getPrimaryLabel()
    {
        return getAxisLabelX();
    }

    /**
     * The secondary label is the Z axis label, not the Y label.
     */
    public String getSecondaryLabel()
    {
        return getAxisLabelZ();
    }

    public boolean isShowTitle()
    {
        return showTitle;
    }

    public boolean isShowSubtitle()
    {
        return showSubtitle;
    }

    public boolean isShowFootnote()
    {
        return showFootnote;
    }

    public boolean isShowAxisLabelX()
    {
        return showAxisLabelX;
    }

    public boolean isShowAxisLabelY()
    {
        return showAxisLabelY;
    }

    public boolean isShowAxisLabelZ()
    {
        return showAxisLabelZ;
    }

    /**
     * Same value as isShowAxisLabelX.
     */
    public boolean isShowXLabel()
    {
        return isShowAxisLabelX();
    }

    /**
     * Same value as isShowAxisLabelZ.
     */
    public boolean isShowZLabel()
    {
        return isShowAxisLabelZ();
    }

    public void setTitleText(String s)
    {
        titleText = s;
    }

    public void setSubtitle(String s)
    {
        subtitle = s;
    }

    public void setFootnote(String s)
    {
        footnote = s;
    }

    public void setAxisLabelX(String s)
    {
        axisLabelX = s;
    }

    public void setAxisLabelY(String s)
    {
        axisLabelY = s;
    }

    public void setAxisLabelZ(String s)
    {
        axisLabelZ = s;
    }

    /**
     * Writes the X axis label, the same field setAxisLabelX writes.
     */
    public void setPrimaryLabel(String s)
    {
        setAxisLabelX(s);
    }

    /**
     * Writes the Z axis label, the same field setAxisLabelZ writes.
     */
    public void setSecondaryLabel(String s)
    {
        setAxisLabelZ(s);
    }

    public void setShowTitle(boolean flag)
    {
        showTitle = flag;
    }

    public void setShowSubtitle(boolean flag)
    {
        showSubtitle = flag;
    }

    public void setShowFootnote(boolean flag)
    {
        showFootnote = flag;
    }

    public void setShowAxisLabelX(boolean flag)
    {
        showAxisLabelX = flag;
    }

    public void setShowAxisLabelY(boolean flag)
    {
        showAxisLabelY = flag;
    }

    public void setShowAxisLabelZ(boolean flag)
    {
        showAxisLabelZ = flag;
    }

    /**
     * Sets the X axis label's show flag, the same flag setShowAxisLabelX sets.
     */
    public void setShowPrimaryLabel(boolean flag)
    {
        setShowAxisLabelX(flag);
    }

    /**
     * Sets the Z axis label's show flag, the same flag setShowAxisLabelZ sets.
     */
    public void setShowSecondaryLabel(boolean flag)
    {
        setShowAxisLabelZ(flag);
    }

    /**
     * Returns the held format object, so callers that change its fields change what writeTo
     * stores.
     */
    public TextFormat getTitleFormat()
    {
        return titleFormat;
    }

    public TextFormat getSubtitleFormat()
    {
        return subtitleFormat;
    }

    public TextFormat getFootnoteFormat()
    {
        return footnoteFormat;
    }

    public TextFormat getXAxisFormat()
    {
        return xAxisFormat;
    }

    public TextFormat getYAxisFormat()
    {
        return yAxisFormat;
    }

    public TextFormat getDataFormat()
    {
        return dataFormat;
    }

    public TextFormat getGroupFormat()
    {
        return groupFormat;
    }

    public TextFormat getLegendFormat()
    {
        return legendFormat;
    }

    public TextFormat getValueFormat()
    {
        return valueFormat;
    }

    public TextFormat getSummaryFormat()
    {
        return summaryFormat;
    }

    /**
     * Replaces the format object; readFrom and writeTo then read and write fields on the new one.
     */
    public void setTitleFormat(TextFormat textformat)
    {
        titleFormat = textformat;
    }

    public void setSubtitleFormat(TextFormat textformat)
    {
        subtitleFormat = textformat;
    }

    public void setFootnoteFormat(TextFormat textformat)
    {
        footnoteFormat = textformat;
    }

    public void setXAxisFormat(TextFormat textformat)
    {
        xAxisFormat = textformat;
    }

    public void setYAxisFormat(TextFormat textformat)
    {
        yAxisFormat = textformat;
    }

    public void setDataFormat(TextFormat textformat)
    {
        dataFormat = textformat;
    }

    public void setGroupFormat(TextFormat textformat)
    {
        groupFormat = textformat;
    }

    public void setLegendFormat(TextFormat textformat)
    {
        legendFormat = textformat;
    }

    public void setValueFormat(TextFormat textformat)
    {
        valueFormat = textformat;
    }

    public void setSummaryFormat(TextFormat textformat)
    {
        summaryFormat = textformat;
    }

    public ChartEnums.ChartType getChartType()
    {
        return chartType;
    }

    public ChartEnums.ChartStyle getChartStyle()
    {
        return chartStyle;
    }

    public void setChartType(ChartEnums.ChartType type)
    {
        chartType = type;
    }

    public void setChartStyle(ChartEnums.ChartStyle style)
    {
        chartStyle = style;
    }

    /**
     * Fails the assertion when the type is still unknownType, the constructor's default, so call
     * it only after readFrom or setChartType has set a type. It returns true only for the types
     * listed.
     */
    public boolean isAxisChart()
    {
        CrystalAssert.check(chartType != ChartEnums.ChartType.unknownType, "Failed Assert: chartType != ChartEnums.Type.unknownType");
        return chartType == ChartEnums.ChartType.area || chartType == ChartEnums.ChartType.area3D || chartType == ChartEnums.ChartType.line || chartType == ChartEnums.ChartType.radar || chartType == ChartEnums.ChartType.scatter || chartType == ChartEnums.ChartType.bubble || chartType == ChartEnums.ChartType.pie || chartType == ChartEnums.ChartType.stock || chartType == ChartEnums.ChartType.histogram;
    }

    /**
     * Asserts the type is known like isAxisChart, and is true for the multi-series type and its 3D
     * form only.
     */
    public boolean isMultiSeriesType()
    {
        CrystalAssert.check(chartType != ChartEnums.ChartType.unknownType, "Failed Assert: chartType != ChartEnums.Type.unknownType");
        return chartType == ChartEnums.ChartType.multiSeries || chartType == ChartEnums.ChartType.multiSeries3D;
    }

    public boolean isBarType()
    {
        return chartType == ChartEnums.ChartType.bar || chartType == ChartEnums.ChartType.bar3D;
    }

    /**
     * True only for a bar or 3D bar whose style is one of the stacked or percent-stacked styles,
     * flat or 3D.
     */
    public boolean isBarVariant()
    {
        if(!isBarType())
            return false;
        return chartStyle == ChartEnums.ChartStyle.stacked || chartStyle == ChartEnums.ChartStyle.percentStacked || chartStyle == ChartEnums.ChartStyle.stacked3D || chartStyle == ChartEnums.ChartStyle.percentStacked3D;
    }

    public boolean isPieType()
    {
        return chartType == ChartEnums.ChartType.pie;
    }

    public boolean isRadarType()
    {
        return chartType == ChartEnums.ChartType.radar;
    }

    /**
     * True for the standard style combined with an area or 3D area type.
     */
    public boolean isRingStyle()
    {
        return chartStyle == ChartEnums.ChartStyle.standard && (chartType == ChartEnums.ChartType.area || chartType == ChartEnums.ChartType.area3D);
    }

    /**
     * Goes through isMultiSeriesType, so it fails the same assertion when the type is unknown.
     */
    public boolean hasSingleAxisData()
    {
        return isMultiSeriesType() || isRingStyle();
    }

    /**
     * A bar or 3D bar whose style is none of the stacked styles.
     */
    public boolean isPlainBar()
    {
        return isBarType() && !isBarVariant();
    }

    /**
     * && binds tighter than ||, so this is true for any area chart, or for a multi-series chart
     * whose style is not standard.
     */
    public boolean isAreaLike()
    {
        return chartType == ChartEnums.ChartType.area || chartType == ChartEnums.ChartType.multiSeries && chartStyle != ChartEnums.ChartStyle.standard;
    }

    /**
     * The inverse of isMultiSeriesType, including its assertion on an unknown type.
     */
    public boolean usesSeriesStyle()
    {
        return !isMultiSeriesType();
    }

    /**
     * Asserts the type is known, then is true for area and 3D area charts only.
     */
    public boolean isSimpleType()
    {
        CrystalAssert.check(chartType != ChartEnums.ChartType.unknownType, "Failed Assert: chartType != ChartEnums.Type.unknownType");
        return chartType == ChartEnums.ChartType.area || chartType == ChartEnums.ChartType.area3D;
    }

    public boolean isLegendVisible()
    {
        return legendVisible;
    }

    public ChartEnums.LegendLayout getLegendLayout()
    {
        return legendLayout;
    }

    public boolean isAutoScale()
    {
        return autoScale;
    }

    public ChartEnums.ScaleType getScaleType()
    {
        return scaleType;
    }

    public ChartEnums.LayoutSize getLayoutSize()
    {
        return layoutSize;
    }

    public ChartEnums.LabelAlignment getLabelAlignment()
    {
        return labelAlignment;
    }

    public ChartEnums.GridStyle getGridStyle()
    {
        return gridStyle;
    }

    public ChartEnums.SymbolSizeType getSymbolSizeType()
    {
        return symbolSizeType;
    }

    public ChartEnums.MarkerShape getMarkerShape()
    {
        return markerShape;
    }

    public ChartEnums.AxisType getLeftAxisType()
    {
        return leftAxisType;
    }

    public ChartEnums.AxisType getRightAxisType()
    {
        return rightAxisType;
    }

    public ChartEnums.AxisType getBottomAxisType()
    {
        return bottomAxisType;
    }

    public ChartEnums.AxisType getTopAxisType()
    {
        return topAxisType;
    }

    public double getLeftMargin()
    {
        return leftMargin;
    }

    public double getTopMargin()
    {
        return topMargin;
    }

    public double getRightMargin()
    {
        return rightMargin;
    }

    public double getBottomMargin()
    {
        return bottomMargin;
    }

    /**
     * Returns 0.0 whatever gapWidth holds.
     */
    public double getDefaultGapWidth()
    {
        return 0.0D;
    }

    /**
     * Returns 0.0 whatever gapDepth holds.
     */
    public double getDefaultGapDepth()
    {
        return 0.0D;
    }

    public ChartEnums.Alignment getTitleAlignment()
    {
        return titleAlignment;
    }

    public ChartEnums.Alignment getLegendAlignment()
    {
        return legendAlignment;
    }

    public boolean isUseShading()
    {
        return useShading;
    }

    public boolean isAutoLayout()
    {
        return autoLayout;
    }

    public boolean isLegacyFlagOff()
    {
        return false;
    }

    public boolean isShowFrame()
    {
        return showFrame;
    }

    public boolean isShowGrid()
    {
        return showGrid;
    }

    public boolean isLegacyMarkers()
    {
        return false;
    }

    public ChartEnums.ColorScheme getColorScheme()
    {
        return colorScheme;
    }

    public ChartEnums.ColorScheme getSecondaryColorScheme()
    {
        return secondaryColorScheme;
    }

    public int getSpacingX()
    {
        return spacingX;
    }

    public int getSpacingY()
    {
        return spacingY;
    }

    /**
     * Returns 0 regardless of spacingZ, which readFrom and writeTo still read and store.
     */
    public int getSpacingZ()
    {
        return 0;
    }

    public ChartEnums.LineStyle getLineStyle()
    {
        return lineStyle;
    }

    public ChartEnums.DataOrientation getDataOrientation()
    {
        return dataOrientation;
    }

    public ChartEnums.Alignment getSeriesStyle()
    {
        return seriesStyle;
    }

    public ChartEnums.PaletteType getPaletteType()
    {
        return paletteType;
    }

    public boolean isDefaultsApplied()
    {
        return defaultsApplied;
    }

    public void setLegendVisible(boolean flag)
    {
        legendVisible = flag;
    }

    public void setLegendLayout(ChartEnums.LegendLayout layoutValue)
    {
        legendLayout = layoutValue;
    }

    public void setAutoScale(boolean flag)
    {
        autoScale = flag;
    }

    /**
     * Sets the zoom level to match the scale's numeric value: 0 gives 11, 1 gives 36, 2 gives 51,
     * 3 gives 81, 4 gives 99, and any other value gives 51.
     */
    public void setScaleType(ChartEnums.ScaleType type)
    {
        scaleType = type;
        switch(scaleType.getValue())
        {
        case 0:
            zoomLevel = 11;
            break;

        case 1:
            zoomLevel = 36;
            break;

        case 2:
            zoomLevel = 51;
            break;

        case 3:
            zoomLevel = 81;
            break;

        case 4:
            zoomLevel = 99;
            break;

        default:
            zoomLevel = 51;
            break;
        }
    }

    /**
     * Keeps grid rows equal to the layout size's value; setGridRows goes the other way.
     */
    public void setLayoutSize(ChartEnums.LayoutSize size)
    {
        layoutSize = size;
        gridRows = layoutSize.getValue();
    }

    /**
     * Takes the type's numeric value as the symbol size value, then derives the type back from it.
     * Values 250, 500, 750, 1000 and 1250 pick their own type; any other value leaves
     * symbolSizeType at medium while symbolSizeValue keeps the odd number.
     */
    void setSymbolSizeType(ChartEnums.SymbolSizeType type)
    {
        symbolSizeValue = type.getValue();
        switch(symbolSizeValue)
        {
        case 250: 
            symbolSizeType = ChartEnums.SymbolSizeType.extraSmall;
            break;

        case 500: 
            symbolSizeType = ChartEnums.SymbolSizeType.small;
            break;

        case 750: 
            symbolSizeType = ChartEnums.SymbolSizeType.medium;
            break;

        case 1000: 
            symbolSizeType = ChartEnums.SymbolSizeType.large;
            break;

        case 1250: 
            symbolSizeType = ChartEnums.SymbolSizeType.extraLarge;
            break;

        default:
            symbolSizeType = ChartEnums.SymbolSizeType.medium;
            break;
        }
    }

    public void setMarkerShape(ChartEnums.MarkerShape shape)
    {
        markerShape = shape;
    }

    public void setLabelAlignment(ChartEnums.LabelAlignment alignment)
    {
        labelAlignment = alignment;
    }

    public void setGridStyle(ChartEnums.GridStyle style)
    {
        gridStyle = style;
    }

    public void setLeftAxisType(ChartEnums.AxisType type)
    {
        leftAxisType = type;
    }

    public void setRightAxisType(ChartEnums.AxisType type)
    {
        rightAxisType = type;
    }

    public void setBottomAxisType(ChartEnums.AxisType type)
    {
        bottomAxisType = type;
    }

    public void setTopAxisType(ChartEnums.AxisType type)
    {
        topAxisType = type;
    }

    public void setLeftMargin(double margin)
    {
        leftMargin = margin;
    }

    public void setTopMargin(double margin)
    {
        topMargin = margin;
    }

    public void setRightMargin(double margin)
    {
        rightMargin = margin;
    }

    public void setBottomMargin(double margin)
    {
        bottomMargin = margin;
    }

    public void setTitleAlignment(ChartEnums.Alignment alignment)
    {
        titleAlignment = alignment;
    }

    public void setLegendAlignment(ChartEnums.Alignment alignment)
    {
        legendAlignment = alignment;
    }

    public void setUseShading(boolean flag)
    {
        useShading = flag;
    }

    public void setAutoLayout(boolean flag)
    {
        autoLayout = flag;
    }

    public void setShowBorder(boolean flag)
    {
        showBorder = flag;
    }

    public void setShowFrame(boolean flag)
    {
        showFrame = flag;
    }

    public void setShowGrid(boolean flag)
    {
        showGrid = flag;
    }

    public void setShowMarkers(boolean flag)
    {
        showMarkers = flag;
    }

    public void setColorScheme(ChartEnums.ColorScheme scheme)
    {
        colorScheme = scheme;
    }

    public void setSecondaryColorScheme(ChartEnums.ColorScheme scheme)
    {
        secondaryColorScheme = scheme;
    }

    public void setSpacingX(int spacing)
    {
        spacingX = spacing;
    }

    public void setSpacingY(int spacing)
    {
        spacingY = spacing;
    }

    /**
     * Fails the assertion on every call and stores nothing; the argument is ignored.
     */
    public void setSpacingZUnsupported(int spacing)
    {
        CrystalAssert.check(false);
    }

    /**
     * Fails the assertion on every call; use setSeriesStyle to change the series style.
     */
    public void setSeriesStyleUnsupported(ChartEnums.Alignment alignment)
    {
        CrystalAssert.check(false);
    }

    /**
     * Fails the assertion on every call; use setColorScheme or setSecondaryColorScheme instead.
     */
    public void setColorSchemeUnsupported(ChartEnums.ColorScheme scheme)
    {
        CrystalAssert.check(false);
    }

    /**
     * Fails the assertion on every call; the per-side margin setters are the ones that store a
     * value.
     */
    public void setMarginUnsupported(double value)
    {
        CrystalAssert.check(false);
    }

    /**
     * Fails the assertion on every call and changes no gap field.
     */
    public void setGapUnsupported(double value)
    {
        CrystalAssert.check(false);
    }

    public void setLineStyle(ChartEnums.LineStyle style)
    {
        lineStyle = style;
    }

    public void setDataOrientation(ChartEnums.DataOrientation orientation)
    {
        dataOrientation = orientation;
    }

    public void setSeriesStyle(ChartEnums.Alignment alignment)
    {
        seriesStyle = alignment;
    }

    public void setPaletteType(ChartEnums.PaletteType type)
    {
        paletteType = type;
    }

    public void setDefaultsApplied(boolean flag)
    {
        defaultsApplied = flag;
    }

    public int getGridRows()
    {
        return gridRows;
    }

    public int getZoomLevel()
    {
        return zoomLevel;
    }

    public int getSymbolSizeValue()
    {
        return symbolSizeValue;
    }

    /**
     * Stores the row count and derives the layout size from it, so the two stay in step.
     */
    public void setGridRows(int rows)
    {
        gridRows = rows;
        layoutSize = ChartEnums.LayoutSize.fromValue(gridRows);
    }

    /**
     * Derives the scale type from the zoom level by thresholds, highest first: 99 and up is
     * highest, 81 and up high, 51 and up medium, 36 and up low, anything lower lowest. For example
     * 60 gives medium and 20 gives lowest.
     */
    public void setZoomLevel(int level)
    {
        zoomLevel = level;
        if(level >= 99)
            scaleType = ChartEnums.ScaleType.highest;
        else
        if(level >= 81)
            scaleType = ChartEnums.ScaleType.high;
        else
        if(level >= 51)
            scaleType = ChartEnums.ScaleType.medium;
        else
        if(level >= 36)
            scaleType = ChartEnums.ScaleType.low;
        else
            scaleType = ChartEnums.ScaleType.lowest;
    }

    /**
     * Stores the value as given and picks the matching type: 250, 500, 750, 1000 and 1250 map to
     * extra small through extra large, and any other value, such as 600, gives medium while 600 is
     * kept.
     */
    public void setSymbolSizeValue(int value)
    {
        symbolSizeValue = value;
        switch(symbolSizeValue)
        {
        case 250: 
            symbolSizeType = ChartEnums.SymbolSizeType.extraSmall;
            break;

        case 500: 
            symbolSizeType = ChartEnums.SymbolSizeType.small;
            break;

        case 750: 
            symbolSizeType = ChartEnums.SymbolSizeType.medium;
            break;

        case 1000: 
            symbolSizeType = ChartEnums.SymbolSizeType.large;
            break;

        case 1250: 
            symbolSizeType = ChartEnums.SymbolSizeType.extraLarge;
            break;

        default:
            symbolSizeType = ChartEnums.SymbolSizeType.medium;
            break;
        }
    }

    public TextEntry getTextEntry(String s)
    {
        return (TextEntry)textEntries.get(s);
    }

    /**
     * Returns null both when no entry has this key and when the entry's value is null.
     */
    public String getTextValue(String s)
    {
        TextEntry textentry = getTextEntry(s);
        if(textentry != null)
            return textentry.getValue();
        else
            return null;
    }

    /**
     * Builds a new entry, so an existing entry with the same key is replaced rather than updated.
     */
    void putTextEntry(String key, String value)
    {
        TextEntry textentry = new TextEntry(key);
        textentry.setValue(value);
        textEntries.put(key, textentry);
    }

    public void removeTextEntry(String s)
    {
        textEntries.remove(s);
    }

    /**
     * Gives each grid definition that has no condition the first summary field of gridDefinition,
     * asserting it has exactly one. Definitions that already have a condition are left as they
     * are.
     */
    public void applySummaryFields(com.jalrolor.reports.reportdefinition.DetailValueGridDefinition gridDefinition)
    {
        gridDefinitions.size();
        for(int i = 0; i < gridDefinitions.size(); i++)
        {
            com.jalrolor.reports.reportdefinition.ChartHighlightingItem conditionalcolor = (com.jalrolor.reports.reportdefinition.ChartHighlightingItem)gridDefinitions.get(i);
            if(conditionalcolor.getCondition() == null)
            {
                CrystalAssert.check(gridDefinition.getNSummaryFields() == 1, "Failed Assert: gridDefinition.getNSummaryFields() == 1");
                conditionalcolor.setCondition(gridDefinition.getSummaryField(0));
            }
        }

    }

    /**
     * Returns the list itself, so changes made through it show up in writeTo and in
     * applySummaryFields.
     */
    public ArrayList getGridDefinitions()
    {
        return gridDefinitions;
    }

    boolean hasGridDefinitions()
    {
        return gridDefinitions.size() > 0;
    }

    /**
     * Uses ArrayList.get, so an index outside 0 to getSeriesColorCount minus 1 throws
     * IndexOutOfBoundsException.
     */
    public Color getSeriesColor(int index)
    {
        return (Color)seriesColors.get(index);
    }

    /**
     * Appends to the same list that readGridDefinitions appends read colors to.
     */
    void addSeriesColor(Color color)
    {
        seriesColors.add(color);
    }

    public int getSeriesColorCount()
    {
        return seriesColors.size();
    }

    /**
     * Called last by the no-argument constructor, after every default is set.
     */
    protected void initialize()
    {
    }

    /**
     * Created once in the constructor and never replaced, so getLayout always returns the same
     * object.
     */
    private ChartObject layout;
    protected final int maxTextLength = 32;
    protected com.jalrolor.reports.reportdefinition.ReportDefinition reportSource;
    protected ReportDocument recordSource;
    protected int pageIndex;
    protected int recordCount;
    /**
     * Maps each key string to its TextEntry; readTextEntries and putTextEntry store by key.
     */
    protected HashMap textEntries = new HashMap();
    protected boolean includeDataLabels;
    protected ChartEnums.ChartType chartType;
    protected ChartEnums.ChartStyle chartStyle;
    protected String titleText;
    protected String subtitle;
    protected String footnote;
    protected String axisLabelX;
    protected String axisLabelY;
    protected String axisLabelZ;
    protected boolean showTitle;
    protected boolean showSubtitle;
    protected boolean showFootnote;
    protected boolean showAxisLabelX;
    protected boolean showAxisLabelY;
    protected boolean showAxisLabelZ;
    protected TextFormat titleFormat = new TextFormat();
    protected TextFormat subtitleFormat = new TextFormat();
    protected TextFormat footnoteFormat = new TextFormat();
    protected TextFormat xAxisFormat = new TextFormat();
    protected TextFormat yAxisFormat = new TextFormat();
    protected TextFormat dataFormat = new TextFormat();
    protected TextFormat groupFormat = new TextFormat();
    protected TextFormat legendFormat = new TextFormat();
    protected TextFormat valueFormat = new TextFormat();
    protected TextFormat summaryFormat = new TextFormat();
    protected boolean legendVisible;
    protected ChartEnums.LegendLayout legendLayout;
    protected boolean autoScale;
    protected ChartEnums.ScaleType scaleType;
    protected ChartEnums.LayoutSize layoutSize;
    protected ChartEnums.LabelAlignment labelAlignment;
    protected ChartEnums.GridStyle gridStyle;
    protected ChartEnums.SymbolSizeType symbolSizeType;
    protected ChartEnums.MarkerShape markerShape;
    protected ChartEnums.AxisType leftAxisType;
    protected ChartEnums.AxisType rightAxisType;
    protected ChartEnums.AxisType bottomAxisType;
    protected ChartEnums.AxisType topAxisType;
    protected double leftMargin;
    protected double topMargin;
    protected double rightMargin;
    protected double bottomMargin;
    protected double gapWidth;
    protected double gapDepth;
    protected ChartEnums.Alignment titleAlignment;
    protected ChartEnums.Alignment legendAlignment;
    protected ChartEnums.Alignment footnoteAlignment;
    protected boolean useShading;
    protected boolean autoLayout;
    protected boolean showBorder;
    protected boolean showFrame;
    protected boolean showGrid;
    protected boolean showMarkers;
    protected ChartEnums.ColorScheme colorScheme;
    protected ChartEnums.ColorScheme secondaryColorScheme;
    protected ChartEnums.ColorScheme fillScheme;
    protected int spacingX;
    protected int spacingY;
    protected int spacingZ;
    protected ChartEnums.LineStyle lineStyle;
    /**
     * Holds ChartHighlightingItem objects, as writeTo and applySummaryFields cast them;
     * readGridDefinitions clears and refills it.
     */
    protected ArrayList gridDefinitions = new ArrayList();
    protected ChartEnums.DataOrientation dataOrientation;
    protected ChartEnums.Alignment seriesStyle;
    protected ChartEnums.PaletteType paletteType;
    protected int gridRows;
    protected int zoomLevel;
    protected int symbolSizeValue;
    protected boolean defaultsApplied;
    /**
     * Colors read from the record's last block or added through addSeriesColor; writeTo stores
     * them in list order.
     */
    protected ArrayList seriesColors = new ArrayList();

    /**
     * A key and value string pair kept in the text entry map; writeEntry stores the key then the
     * value, and readEntry reads them back in that order, replacing both.
     */
    class TextEntry
    {

        public TextEntry(String s)
        {
            key = s;
        }

        /**
         * Copies both references from other, so the copy has the same key and value as the
         * original.
         */
        TextEntry(TextEntry other)
        {
            key = other.key;
            value = other.value;
        }

        String getKey()
        {
            return key;
        }

        String getValue()
        {
            return value;
        }

        void setValue(String s)
        {
            value = s;
        }

        public void writeEntry(ITslvOutputRecordArchive binarywriter)
            throws ReportException, ArchiveException
        {
            binarywriter.storeString(key);
            binarywriter.storeString(value);
        }

        public void readEntry(ITslvInputRecordArchive binaryreader)
            throws ReportException, ArchiveException
        {
            key = binaryreader.loadString();
            value = binaryreader.loadString();
        }

        protected String key;
        protected String value;

    }

    /**
     * Plain public fields for one piece of chart text. The int fields start at 0 and fontName at
     * null until readFrom or a caller sets them; readFrom and writeTo move sizes, styles and
     * colors as 16-bit values, signed for the back color.
     */
    class TextFormat
    {

        public String fontName;
        public int fontSize;
        public int fontStyle;
        public int backColor;
        public int borderWidth;
        public int borderStyle;
        public int foreColor;

    }

}
