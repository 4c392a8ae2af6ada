package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.formatting.ChartEnums;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.threedg.converter.ConverterResources;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Chart settings for a report object, plus their binary record. Fields are read and written in
 * sequence, so readFrom and writeTo must keep the same order, sizes, signedness and chart-type
 * conditions.
 */
public class ChartFormat
{

    /**
     * These defaults apply when a record omits a field. readFrom overrides some of them before its
     * optional blocks: the visibility flags start false, and frame, grid and markers start true.
     * initialize() runs last, after every default is set.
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
        // Runs from the constructor, so an override in a subclass executes before that subclass's
        // own field initializers and constructor body.
        initialize();
    }

    /**
     * document must be non-null, because setReportSource immediately asks it for its report
     * document.
     */
    public ChartFormat(ReportDocument2 document)
    {
        this();
        setReportSource(document);
    }

    public ChartObject getLayout()
    {
        return layout;
    }

    void setPageIndex(int i)
    {
        pageIndex = i;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    ReportDocument2 getReportSource()
    {
        return reportSource;
    }

    /**
     * recordSource is always derived from the given document, keeping the two in step.
     */
    void setReportSource(ReportDocument2 document)
    {
        reportSource = document;
        recordSource = reportSource.getReportDocument();
    }

    /**
     * Consumes the tail of one spacing entry without keeping it: one signed byte, three unsigned
     * bytes and four booleans. The count and order of these reads must stay as they are, or every
     * later field in the record is read from the wrong offset.
     */
    private void readSpacingBlock(BinaryReader binaryreader)
        throws ReportException, SerializationException
    {
        binaryreader.readByte();
        binaryreader.readUnsignedByte();
        binaryreader.readUnsignedByte();
        binaryreader.readUnsignedByte();
        binaryreader.readBoolean();
        binaryreader.readBoolean();
        binaryreader.readBoolean();
        binaryreader.readBoolean();
    }

    /**
     * Sets the font name only for strings under 32 characters. Otherwise textformat is left as it
     * was.
     */
    private void assignShortText(String s, TextFormat textformat)
    {
        if(s.length() < 32)
            textformat.fontName = s;
    }

    /**
     * data is handed through to the layout reader. The overload without it passes null.
     */
    public static ChartFormat load(BinaryReader binaryreader, ReportDocument2 document, byte data[])
        throws ReportException, SerializationException
    {
        ChartFormat chartformat = new ChartFormat(document);
        chartformat.readFrom(binaryreader, document, data);
        return chartformat;
    }

    public static ChartFormat load(BinaryReader binaryreader, ReportDocument2 document)
        throws ReportException, SerializationException
    {
        ChartFormat chartformat = new ChartFormat(document);
        chartformat.readFrom(binaryreader, document, null);
        return chartformat;
    }

    /**
     * Reads one chart record in the field order writeTo produces. Everything up to the layout data
     * is mandatory. Later fields come in blocks each guarded by remainingInRecord, so a shorter
     * record keeps the values set before each block. reportSource and recordSource must already be
     * set, because the locale and the record count go through them.
     */
    public void readFrom(BinaryReader binaryreader, ReportDocument2 document, byte data[])
        throws ReportException, SerializationException
    {
        binaryreader.beginRecord(289, 1792, 181);
        chartType = ChartEnums.ChartType.fromValue(binaryreader.readByte());
        chartStyle = ChartEnums.ChartStyle.fromValue(binaryreader.readByte());
        // The visibility flags start false here. A record that ends before the visibility block
        // then shows no titles or axis labels, even though the constructor defaults them to true.
        showTitle = false;
        showSubtitle = false;
        showFootnote = false;
        showAxisLabelX = false;
        showAxisLabelY = false;
        showAxisLabelZ = false;
        titleText = binaryreader.readString();
        subtitle = binaryreader.readString();
        footnote = binaryreader.readString();
        // Two strings are consumed and discarded. writeTo writes two empty strings in their place.
        binaryreader.readString();
        binaryreader.readString();
        axisLabelX = binaryreader.readString();
        axisLabelY = binaryreader.readString();
        axisLabelZ = binaryreader.readString();
        // A font name is kept only when it is shorter than 32 characters, so 31 fits and 32 does
        // not. A longer name is still consumed but dropped, leaving the previous name. The data
        // and summary font names arrive later, in the first optional block.
        assignShortText(binaryreader.readString(), titleFormat);
        assignShortText(binaryreader.readString(), subtitleFormat);
        assignShortText(binaryreader.readString(), footnoteFormat);
        assignShortText(binaryreader.readString(), xAxisFormat);
        assignShortText(binaryreader.readString(), yAxisFormat);
        assignShortText(binaryreader.readString(), groupFormat);
        assignShortText(binaryreader.readString(), legendFormat);
        assignShortText(binaryreader.readString(), valueFormat);
        legendVisible = binaryreader.readBoolean();
        int legendLayoutValue = binaryreader.readByte();
        // An out-of-range layout byte loads as the fallback layout instead of being passed to
        // fromValue.
        if(!ChartEnums.LegendLayout.isValid(legendLayoutValue))
            legendLayout = ChartEnums.LegendLayout.fallback;
        else
            legendLayout = ChartEnums.LegendLayout.fromValue(legendLayoutValue);
        autoScale = binaryreader.readBoolean();
        scaleType = ChartEnums.ScaleType.fromValue(binaryreader.readByte());
        // Two bytes follow only for bar and bar3D charts, matching the same test in writeTo.
        // Changing this chart-type test on one side alone shifts every later field. The first byte
        // is consumed without being stored.
        if(chartType == ChartEnums.ChartType.bar || chartType == ChartEnums.ChartType.bar3D)
        {
            binaryreader.readByte();
            layoutSize = ChartEnums.LayoutSize.fromValue(0);
            layoutSize = ChartEnums.LayoutSize.fromValue(gridRows);
            labelAlignment = ChartEnums.LabelAlignment.fromValue(binaryreader.readByte());
        }
        symbolSizeType = ChartEnums.SymbolSizeType.fromValue(binaryreader.readByte());
        markerShape = ChartEnums.MarkerShape.fromValue(binaryreader.readByte());
        leftAxisType = ChartEnums.AxisType.fromValue(binaryreader.readByte());
        rightAxisType = ChartEnums.AxisType.fromValue(binaryreader.readByte());
        bottomAxisType = ChartEnums.AxisType.fromValue(binaryreader.readByte());
        topAxisType = ChartEnums.AxisType.fromValue(binaryreader.readByte());
        leftMargin = binaryreader.readDouble();
        topMargin = binaryreader.readDouble();
        rightMargin = binaryreader.readDouble();
        bottomMargin = binaryreader.readDouble();
        gapWidth = binaryreader.readDouble();
        gapDepth = binaryreader.readDouble();
        titleAlignment = ChartEnums.Alignment.fromValue(binaryreader.readByte());
        legendAlignment = ChartEnums.Alignment.fromValue(binaryreader.readByte());
        footnoteAlignment = ChartEnums.Alignment.fromValue(binaryreader.readByte());
        useShading = binaryreader.readByte() != 0;
        autoLayout = binaryreader.readByte() != 0;
        showBorder = binaryreader.readByte() != 0;
        colorScheme = ChartEnums.ColorScheme.fromValue(binaryreader.readByte());
        secondaryColorScheme = ChartEnums.ColorScheme.fromValue(binaryreader.readByte());
        fillScheme = ChartEnums.ColorScheme.fromValue(binaryreader.readByte());
        // Spacing is clamped to at least 1 on load: a stored 0 or -4 loads as 1, while 7 stays 7.
        // The setters do not clamp, so values below 1 can still be written.
        spacingX = Math.max(binaryreader.readInt(), 1);
        spacingY = Math.max(binaryreader.readInt(), 1);
        spacingZ = Math.max(binaryreader.readInt(), 1);
        lineStyle = ChartEnums.LineStyle.fromValue(binaryreader.readByte());
        dataOrientation = ChartEnums.DataOrientation.fromValue(binaryreader.readByte());
        seriesStyle = ChartEnums.Alignment.fromValue(binaryreader.readByte());
        // The palette byte exists only for multi-series types, as in writeTo.
        if(chartType == ChartEnums.ChartType.multiSeries || chartType == ChartEnums.ChartType.multiSeries3D)
            paletteType = ChartEnums.PaletteType.fromValue(binaryreader.readByte());
        // The record count is pushed into recordSource before layout.readData, which receives the
        // same count.
        recordCount = binaryreader.readInt();
        recordSource.setRecordCount(recordCount);
        layout.readData(recordSource, recordCount, data);
        // Values in this block are read only to skip them.
        if(binaryreader.remainingInRecord() > 0)
        {
            // writeTo fills this block with three false flags and eight zero shorts: five fixed
            // shorts, a first count of 0, a second count of 0 and the trailing short. A record it
            // produced therefore never has list entries here, and the eight shorts line up exactly
            // with what this block reads.
            binaryreader.readBoolean();
            binaryreader.readBoolean();
            binaryreader.readBoolean();
            binaryreader.readShort();
            binaryreader.readShort();
            binaryreader.readShort();
            binaryreader.readShort();
            binaryreader.readShort();
            // Each counted entry is four shorts, so a count of 3 consumes 3 * 4 = 12 shorts before
            // the second count. A zero or negative count reads no entries.
            int firstCount = binaryreader.readShort();
            for(int index = 0; index < firstCount; index++)
            {
                binaryreader.readShort();
                binaryreader.readShort();
                binaryreader.readShort();
                binaryreader.readShort();
            }

            int secondCount = binaryreader.readShort();
            for(int index = 0; index < secondCount; index++)
            {
                binaryreader.readShort();
                binaryreader.readShort();
                binaryreader.readShort();
                binaryreader.readShort();
            }

            binaryreader.readShort();
        }
        if(binaryreader.remainingInRecord() > 0)
        {
            dataFormat.fontName = binaryreader.readString();
            summaryFormat.fontName = binaryreader.readString();
            titleFormat.fontSize = binaryreader.readUnsignedShort();
            titleFormat.fontStyle = binaryreader.readUnsignedShort();
            subtitleFormat.fontSize = binaryreader.readUnsignedShort();
            subtitleFormat.fontStyle = binaryreader.readUnsignedShort();
            footnoteFormat.fontSize = binaryreader.readUnsignedShort();
            footnoteFormat.fontStyle = binaryreader.readUnsignedShort();
            xAxisFormat.fontSize = binaryreader.readUnsignedShort();
            xAxisFormat.fontStyle = binaryreader.readUnsignedShort();
            yAxisFormat.fontSize = binaryreader.readUnsignedShort();
            yAxisFormat.fontStyle = binaryreader.readUnsignedShort();
            dataFormat.fontSize = binaryreader.readUnsignedShort();
            dataFormat.fontStyle = binaryreader.readUnsignedShort();
            groupFormat.fontSize = binaryreader.readUnsignedShort();
            groupFormat.fontStyle = binaryreader.readUnsignedShort();
            legendFormat.fontSize = binaryreader.readUnsignedShort();
            legendFormat.fontStyle = binaryreader.readUnsignedShort();
            valueFormat.fontSize = binaryreader.readUnsignedShort();
            valueFormat.fontStyle = binaryreader.readUnsignedShort();
            summaryFormat.fontSize = binaryreader.readUnsignedShort();
            summaryFormat.fontStyle = binaryreader.readUnsignedShort();
        }
        if(binaryreader.remainingInRecord() > 0)
        {
            // These assign the fields directly rather than through setGridRows, setZoomLevel and
            // setSymbolSizeValue. As a result, scaleType and symbolSizeType are not re-derived
            // from the loaded numbers.
            gridRows = binaryreader.readShort();
            layoutSize = ChartEnums.LayoutSize.fromValue(0);
            zoomLevel = binaryreader.readShort();
            symbolSizeValue = binaryreader.readShort();
        }
        if(binaryreader.remainingInRecord() > 0)
        {
            // backColor for every format, and borderWidth for the x axis only, travel as signed
            // shorts (-32768..32767). The other colour and border fields travel as unsigned shorts
            // (0..65535). writeTo uses the same signedness per field, and the two sides must stay
            // paired.
            titleFormat.backColor = binaryreader.readShort();
            titleFormat.borderWidth = binaryreader.readUnsignedShort();
            titleFormat.borderStyle = binaryreader.readUnsignedShort();
            titleFormat.foreColor = binaryreader.readUnsignedShort();
            subtitleFormat.backColor = binaryreader.readShort();
            subtitleFormat.borderWidth = binaryreader.readUnsignedShort();
            subtitleFormat.borderStyle = binaryreader.readUnsignedShort();
            subtitleFormat.foreColor = binaryreader.readUnsignedShort();
            footnoteFormat.backColor = binaryreader.readShort();
            footnoteFormat.borderWidth = binaryreader.readUnsignedShort();
            footnoteFormat.borderStyle = binaryreader.readUnsignedShort();
            footnoteFormat.foreColor = binaryreader.readUnsignedShort();
            xAxisFormat.backColor = binaryreader.readShort();
            xAxisFormat.borderWidth = binaryreader.readShort();
            xAxisFormat.borderStyle = binaryreader.readUnsignedShort();
            xAxisFormat.foreColor = binaryreader.readUnsignedShort();
            yAxisFormat.backColor = binaryreader.readShort();
            yAxisFormat.borderWidth = binaryreader.readUnsignedShort();
            yAxisFormat.borderStyle = binaryreader.readUnsignedShort();
            yAxisFormat.foreColor = binaryreader.readUnsignedShort();
            dataFormat.backColor = binaryreader.readShort();
            dataFormat.borderWidth = binaryreader.readUnsignedShort();
            dataFormat.borderStyle = binaryreader.readUnsignedShort();
            dataFormat.foreColor = binaryreader.readUnsignedShort();
            groupFormat.backColor = binaryreader.readShort();
            groupFormat.borderWidth = binaryreader.readUnsignedShort();
            groupFormat.borderStyle = binaryreader.readUnsignedShort();
            groupFormat.foreColor = binaryreader.readUnsignedShort();
            legendFormat.backColor = binaryreader.readShort();
            legendFormat.borderWidth = binaryreader.readUnsignedShort();
            legendFormat.borderStyle = binaryreader.readUnsignedShort();
            legendFormat.foreColor = binaryreader.readUnsignedShort();
            summaryFormat.backColor = binaryreader.readShort();
            summaryFormat.borderWidth = binaryreader.readUnsignedShort();
            summaryFormat.borderStyle = binaryreader.readUnsignedShort();
            summaryFormat.foreColor = binaryreader.readUnsignedShort();
        }
        if(binaryreader.remainingInRecord() > 0)
        {
            showTitle = binaryreader.readBoolean();
            showSubtitle = binaryreader.readBoolean();
            showFootnote = binaryreader.readBoolean();
            binaryreader.readBoolean();
            binaryreader.readBoolean();
            showAxisLabelX = binaryreader.readBoolean();
            showAxisLabelY = binaryreader.readBoolean();
            showAxisLabelZ = binaryreader.readBoolean();
        }
        if(binaryreader.remainingInRecord() > 0)
        {
            // writeTo always writes 0 here, as the lone writeShort after its visibility flags, so
            // only records from other writers carry entries. Each entry is three shorts followed
            // by the readSpacingBlock layout.
            int spacingCount = binaryreader.readShort();
            for(int index = 0; index < spacingCount; index++)
            {
                binaryreader.readShort();
                binaryreader.readShort();
                binaryreader.readShort();
                readSpacingBlock(binaryreader);
            }

        }
        // Frame, grid and markers default to shown when the record ends before their block. The
        // constructor's false is not kept.
        showFrame = true;
        showGrid = true;
        showMarkers = true;
        if(binaryreader.remainingInRecord() > 0)
        {
            gridStyle = ChartEnums.GridStyle.fromValue(binaryreader.readByte());
            showFrame = binaryreader.readByte() != 0;
            showGrid = binaryreader.readByte() != 0;
            showMarkers = binaryreader.readByte() != 0;
        }
        if(binaryreader.remainingInRecord() > 0)
            defaultsApplied = binaryreader.readBoolean();
        // Each flag tells whether the localized percent prefix was stripped from the text when it was written.
        if(binaryreader.remainingInRecord() > 0)
        {
            // The prefix is put back only where writeTo removed it. With a prefix P, a shown title
            // P + "Sales" is written as "Sales" with its flag true, and it reads back as P +
            // "Sales". A hidden title keeps its prefix in the stored text and has a false flag.
            // Both sides look the prefix up through reportSource's locale, so the same locale is
            // needed to restore the same text.
            String s = ConverterResources.getString(reportSource.getLocale(), "PercentOf");
            if(binaryreader.readBoolean())
                titleText = s + titleText;
            // The subtitle slot and the two slots after the footnote flag are read and dropped.
            // writeTo always writes false in those positions.
            binaryreader.readBoolean();
            if(binaryreader.readBoolean())
                footnote = s + footnote;
            binaryreader.readBoolean();
            binaryreader.readBoolean();
            if(binaryreader.readBoolean())
                axisLabelX = s + axisLabelX;
            if(binaryreader.readBoolean())
                axisLabelY = s + axisLabelY;
            if(binaryreader.readBoolean())
                axisLabelZ = s + axisLabelZ;
        }
        if(binaryreader.remainingInRecord() > 0)
            includeDataLabels = binaryreader.readBoolean();
        if(binaryreader.remainingInRecord() > 0)
            readTextEntries(binaryreader);
        // The cast requires the document to also be a FieldCollection. Otherwise it throws
        // ClassCastException.
        if(binaryreader.remainingInRecord() > 0)
            readGridDefinitions(binaryreader, (FieldCollection)document);
        binaryreader.endRecord();
    }

    private void readTextEntries(BinaryReader binaryreader)
        throws SerializationException, ReportException
    {
        // Entries are keyed by their stored key. A duplicate key replaces the earlier entry, so
        // the map can end up with fewer than count entries.
        int count = binaryreader.readInt();
        for(int index = 0; index < count; index++)
        {
            TextEntry textentry = new TextEntry("");
            textentry.readEntry(binaryreader);
            textEntries.put(textentry.getKey(), textentry);
        }

    }

    private void readGridDefinitions(BinaryReader binaryreader, FieldCollection fieldcollection)
        throws SerializationException, ReportException
    {
        int count = binaryreader.readInt();
        // Existing definitions are discarded before reading. Series colours below are appended to
        // whatever the list already holds.
        gridDefinitions.clear();
        for(int index = 0; index < count; index++)
        {
            HighlightingItem highlightingitem = ConditionalColor.readConditionalColor(binaryreader, fieldcollection);
            gridDefinitions.add(highlightingitem);
        }

        // The colour list is optional inside the record. writeTo always writes its count, even
        // when that count is zero.
        if(binaryreader.remainingInRecord() > 0)
        {
            int colorCount = binaryreader.readInt();
            for(int index = 0; index < colorCount; index++)
            {
                Color color = binaryreader.readColor();
                seriesColors.add(color);
            }

        }
    }

    /**
     * Writes the layout readFrom reads and always includes every optional block, so records from
     * here load back in full. A shown title, footnote or axis label loses a leading localized
     * prefix, and a flag per text records the removal. When data is null the layout bytes come
     * from recordSource. reportSource must be set.
     */
    public void writeTo(BinaryWriter binarywriter, ReportDocument2 document, byte data[])
        throws ReportException, SerializationException
    {
        String emptyText = "";
        int zero = 0;
        boolean placeholderFlag = false;
        binarywriter.beginRecord(289, 1792, 4);
        binarywriter.writeByte(chartType.getValue());
        binarywriter.writeByte(chartStyle.getValue());
        boolean titleStripped = false;
        boolean footnoteStripped = false;
        boolean axisXStripped = false;
        boolean axisYStripped = false;
        boolean axisZStripped = false;
        // Shown texts are written without the localized percent prefix; the flags below record where it was removed.
        String percentPrefix = ConverterResources.getString(reportSource.getLocale(), "PercentOf");
        int length;
        if(showTitle)
        {
            length = titleText.length();
            titleText = stripPrefix(titleText, percentPrefix);
            // stripPrefix never lengthens text, so a shorter result means the prefix was present.
            // For example, a 3-character prefix on an 8-character title leaves 5 characters and
            // sets the flag to true.
            titleStripped = titleText.length() < length;
        }
        binarywriter.writeString(titleText);
        binarywriter.writeString(subtitle);
        if(showFootnote)
        {
            length = footnote.length();
            footnote = stripPrefix(footnote, percentPrefix);
            footnoteStripped = footnote.length() < length;
        }
        binarywriter.writeString(footnote);
        binarywriter.writeString(emptyText);
        binarywriter.writeString(emptyText);
        if(showAxisLabelX)
        {
            length = axisLabelX.length();
            axisLabelX = stripPrefix(axisLabelX, percentPrefix);
            axisXStripped = axisLabelX.length() < length;
        }
        binarywriter.writeString(axisLabelX);
        if(showAxisLabelY)
        {
            length = axisLabelY.length();
            axisLabelY = stripPrefix(axisLabelY, percentPrefix);
            axisYStripped = axisLabelY.length() < length;
        }
        binarywriter.writeString(axisLabelY);
        if(showAxisLabelZ)
        {
            length = axisLabelZ.length();
            axisLabelZ = stripPrefix(axisLabelZ, percentPrefix);
            axisZStripped = axisLabelZ.length() < length;
        }
        binarywriter.writeString(axisLabelZ);
        binarywriter.writeString(titleFormat.fontName);
        binarywriter.writeString(subtitleFormat.fontName);
        binarywriter.writeString(footnoteFormat.fontName);
        binarywriter.writeString(xAxisFormat.fontName);
        binarywriter.writeString(yAxisFormat.fontName);
        binarywriter.writeString(groupFormat.fontName);
        binarywriter.writeString(legendFormat.fontName);
        binarywriter.writeString(valueFormat.fontName);
        binarywriter.writeBoolean(legendVisible);
        binarywriter.writeByte(legendLayout.getValue());
        binarywriter.writeBoolean(autoScale);
        binarywriter.writeByte(scaleType.getValue());
        if(chartType == ChartEnums.ChartType.bar || chartType == ChartEnums.ChartType.bar3D)
        {
            binarywriter.writeByte(layoutSize.getValue());
            binarywriter.writeByte(labelAlignment.getValue());
        }
        binarywriter.writeByte(symbolSizeType.getValue());
        binarywriter.writeByte(markerShape.getValue());
        binarywriter.writeByte(leftAxisType.getValue());
        binarywriter.writeByte(rightAxisType.getValue());
        binarywriter.writeByte(bottomAxisType.getValue());
        binarywriter.writeByte(topAxisType.getValue());
        binarywriter.writeDouble(leftMargin);
        binarywriter.writeDouble(topMargin);
        binarywriter.writeDouble(rightMargin);
        binarywriter.writeDouble(bottomMargin);
        binarywriter.writeDouble(gapWidth);
        binarywriter.writeDouble(gapDepth);
        binarywriter.writeByte(titleAlignment.getValue());
        binarywriter.writeByte(legendAlignment.getValue());
        binarywriter.writeByte(footnoteAlignment.getValue());
        binarywriter.writeByte(useShading ? 1 : 0);
        binarywriter.writeByte(autoLayout ? 1 : 0);
        binarywriter.writeByte(showBorder ? 1 : 0);
        binarywriter.writeByte(colorScheme.getValue());
        binarywriter.writeByte(secondaryColorScheme.getValue());
        binarywriter.writeByte(fillScheme.getValue());
        binarywriter.writeInt(spacingX);
        binarywriter.writeInt(spacingY);
        binarywriter.writeInt(spacingZ);
        binarywriter.writeByte(lineStyle.getValue());
        binarywriter.writeByte(dataOrientation.getValue());
        binarywriter.writeByte(seriesStyle.getValue());
        if(chartType == ChartEnums.ChartType.multiSeries || chartType == ChartEnums.ChartType.multiSeries3D)
            binarywriter.writeByte(paletteType.getValue());
        // The count written is taken from recordSource at write time rather than the value last
        // loaded, and it is stored back into recordCount.
        recordCount = recordSource.getRecordCount();
        binarywriter.writeInt(recordCount);
        if(data == null)
            layout.writeData(recordSource, recordCount, recordSource.getDataBytes());
        else
            layout.writeData(recordSource, recordCount, data);
        // Placeholders for the block readFrom skips; see the counts there.
        binarywriter.writeBoolean(placeholderFlag);
        binarywriter.writeBoolean(placeholderFlag);
        binarywriter.writeBoolean(placeholderFlag);
        binarywriter.writeShort(zero);
        binarywriter.writeShort(zero);
        binarywriter.writeShort(zero);
        binarywriter.writeShort(zero);
        binarywriter.writeShort(zero);
        binarywriter.writeShort(zero);
        binarywriter.writeShort(zero);
        binarywriter.writeShort(zero);
        binarywriter.writeString(dataFormat.fontName);
        binarywriter.writeString(summaryFormat.fontName);
        binarywriter.writeUnsignedShort(titleFormat.fontSize);
        binarywriter.writeUnsignedShort(titleFormat.fontStyle);
        binarywriter.writeUnsignedShort(subtitleFormat.fontSize);
        binarywriter.writeUnsignedShort(subtitleFormat.fontStyle);
        binarywriter.writeUnsignedShort(footnoteFormat.fontSize);
        binarywriter.writeUnsignedShort(footnoteFormat.fontStyle);
        binarywriter.writeUnsignedShort(xAxisFormat.fontSize);
        binarywriter.writeUnsignedShort(xAxisFormat.fontStyle);
        binarywriter.writeUnsignedShort(yAxisFormat.fontSize);
        binarywriter.writeUnsignedShort(yAxisFormat.fontStyle);
        binarywriter.writeUnsignedShort(dataFormat.fontSize);
        binarywriter.writeUnsignedShort(dataFormat.fontStyle);
        binarywriter.writeUnsignedShort(groupFormat.fontSize);
        binarywriter.writeUnsignedShort(groupFormat.fontStyle);
        binarywriter.writeUnsignedShort(legendFormat.fontSize);
        binarywriter.writeUnsignedShort(legendFormat.fontStyle);
        binarywriter.writeUnsignedShort(valueFormat.fontSize);
        binarywriter.writeUnsignedShort(valueFormat.fontStyle);
        binarywriter.writeUnsignedShort(summaryFormat.fontSize);
        binarywriter.writeUnsignedShort(summaryFormat.fontStyle);
        binarywriter.writeShort(gridRows);
        binarywriter.writeShort(zoomLevel);
        binarywriter.writeShort(symbolSizeValue);
        binarywriter.writeShort(titleFormat.backColor);
        binarywriter.writeUnsignedShort(titleFormat.borderWidth);
        binarywriter.writeUnsignedShort(titleFormat.borderStyle);
        binarywriter.writeUnsignedShort(titleFormat.foreColor);
        binarywriter.writeShort(subtitleFormat.backColor);
        binarywriter.writeUnsignedShort(subtitleFormat.borderWidth);
        binarywriter.writeUnsignedShort(subtitleFormat.borderStyle);
        binarywriter.writeUnsignedShort(subtitleFormat.foreColor);
        binarywriter.writeShort(footnoteFormat.backColor);
        binarywriter.writeUnsignedShort(footnoteFormat.borderWidth);
        binarywriter.writeUnsignedShort(footnoteFormat.borderStyle);
        binarywriter.writeUnsignedShort(footnoteFormat.foreColor);
        binarywriter.writeShort(xAxisFormat.backColor);
        binarywriter.writeShort(xAxisFormat.borderWidth);
        binarywriter.writeUnsignedShort(xAxisFormat.borderStyle);
        binarywriter.writeUnsignedShort(xAxisFormat.foreColor);
        binarywriter.writeShort(yAxisFormat.backColor);
        binarywriter.writeUnsignedShort(yAxisFormat.borderWidth);
        binarywriter.writeUnsignedShort(yAxisFormat.borderStyle);
        binarywriter.writeUnsignedShort(yAxisFormat.foreColor);
        binarywriter.writeShort(dataFormat.backColor);
        binarywriter.writeUnsignedShort(dataFormat.borderWidth);
        binarywriter.writeUnsignedShort(dataFormat.borderStyle);
        binarywriter.writeUnsignedShort(dataFormat.foreColor);
        binarywriter.writeShort(groupFormat.backColor);
        binarywriter.writeUnsignedShort(groupFormat.borderWidth);
        binarywriter.writeUnsignedShort(groupFormat.borderStyle);
        binarywriter.writeUnsignedShort(groupFormat.foreColor);
        binarywriter.writeShort(legendFormat.backColor);
        binarywriter.writeUnsignedShort(legendFormat.borderWidth);
        binarywriter.writeUnsignedShort(legendFormat.borderStyle);
        binarywriter.writeUnsignedShort(legendFormat.foreColor);
        binarywriter.writeShort(summaryFormat.backColor);
        binarywriter.writeUnsignedShort(summaryFormat.borderWidth);
        binarywriter.writeUnsignedShort(summaryFormat.borderStyle);
        binarywriter.writeUnsignedShort(summaryFormat.foreColor);
        binarywriter.writeBoolean(showTitle);
        binarywriter.writeBoolean(showSubtitle);
        binarywriter.writeBoolean(showFootnote);
        binarywriter.writeBoolean(placeholderFlag);
        binarywriter.writeBoolean(placeholderFlag);
        binarywriter.writeBoolean(showAxisLabelX);
        binarywriter.writeBoolean(showAxisLabelY);
        binarywriter.writeBoolean(showAxisLabelZ);
        // Zero entries for the spacing list that readFrom walks with readSpacingBlock.
        binarywriter.writeShort(zero);
        binarywriter.writeByte(gridStyle.getValue());
        binarywriter.writeByte(showFrame ? 1 : 0);
        binarywriter.writeByte(showGrid ? 1 : 0);
        binarywriter.writeByte(showMarkers ? 1 : 0);
        binarywriter.writeBoolean(defaultsApplied);
        // The strip flags take eight positions: title, an unused slot, footnote, two unused slots,
        // then axes X, Y and Z. readFrom reads the same eight positions.
        binarywriter.writeBoolean(titleStripped);
        binarywriter.writeBoolean(placeholderFlag);
        binarywriter.writeBoolean(footnoteStripped);
        binarywriter.writeBoolean(placeholderFlag);
        binarywriter.writeBoolean(placeholderFlag);
        binarywriter.writeBoolean(axisXStripped);
        binarywriter.writeBoolean(axisYStripped);
        binarywriter.writeBoolean(axisZStripped);
        binarywriter.writeBoolean(includeDataLabels);
        binarywriter.writeInt(textEntries.size());
        // HashMap iteration order is unspecified, so entries may be written in any order. readFrom
        // keys them again, so order does not matter on load.
        for(TextEntry textentry : (Collection<TextEntry>)textEntries.values())
        {
            textentry.writeEntry(binarywriter);
        }

        binarywriter.writeInt(gridDefinitions.size());
        // Every element must be a ConditionalColor at this point, or the loop throws
        // ClassCastException.
        for(ConditionalColor conditionalcolor : (ArrayList<ConditionalColor>)gridDefinitions)
        {
            conditionalcolor.writeRecord(binarywriter, reportSource);
        }

        binarywriter.writeInt(seriesColors.size());
        for(Color color : (ArrayList<Color>)seriesColors)
        {
            binarywriter.writeColor(color);
        }

        binarywriter.endRecord();
    }

    /**
     * Removes one leading copy of prefix only. With prefix "AB", "ABABx" becomes "ABx". Text that
     * does not start with the prefix is returned unchanged.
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

    public String getPrimaryLabel()
    {
        return getAxisLabelX();
    }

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

    public boolean isShowXLabel()
    {
        return isShowAxisLabelX();
    }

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

    public void setPrimaryLabel(String s)
    {
        setAxisLabelX(s);
    }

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

    public void setShowPrimaryLabel(boolean flag)
    {
        setShowAxisLabelX(flag);
    }

    public void setShowSecondaryLabel(boolean flag)
    {
        setShowAxisLabelZ(flag);
    }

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
     * Asserts that the type is known. isBarType, isPieType and the other plain type checks do not.
     */
    public boolean isAxisChart()
    {
        CrystalAssert.check(chartType != ChartEnums.ChartType.unknownType, "Failed Assert: chartType != ChartEnums.Type.unknownType");
        return chartType == ChartEnums.ChartType.area || chartType == ChartEnums.ChartType.area3D || chartType == ChartEnums.ChartType.line || chartType == ChartEnums.ChartType.radar || chartType == ChartEnums.ChartType.scatter || chartType == ChartEnums.ChartType.bubble || chartType == ChartEnums.ChartType.pie || chartType == ChartEnums.ChartType.stock || chartType == ChartEnums.ChartType.histogram;
    }

    public boolean isMultiSeriesType()
    {
        CrystalAssert.check(chartType != ChartEnums.ChartType.unknownType, "Failed Assert: chartType != ChartEnums.Type.unknownType");
        return chartType == ChartEnums.ChartType.multiSeries || chartType == ChartEnums.ChartType.multiSeries3D;
    }

    public boolean isBarType()
    {
        return chartType == ChartEnums.ChartType.bar || chartType == ChartEnums.ChartType.bar3D;
    }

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

    public boolean isRingStyle()
    {
        return chartStyle == ChartEnums.ChartStyle.standard && (chartType == ChartEnums.ChartType.area || chartType == ChartEnums.ChartType.area3D);
    }

    public boolean hasSingleAxisData()
    {
        return isMultiSeriesType() || isRingStyle();
    }

    public boolean isPlainBar()
    {
        return isBarType() && !isBarVariant();
    }

    /**
     * && binds tighter than ||, so this is true for any area chart, or for multiSeries with a
     * non-standard style. area3D is not included.
     */
    public boolean isAreaLike()
    {
        return chartType == ChartEnums.ChartType.area || chartType == ChartEnums.ChartType.multiSeries && chartStyle != ChartEnums.ChartStyle.standard;
    }

    public boolean usesSeriesStyle()
    {
        return !isMultiSeriesType();
    }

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

    public double getDefaultGapWidth()
    {
        return 0.0D;
    }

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
     * Also resets zoomLevel from the scale value: 0 gives 11, 1 gives 36, 2 gives 51, 3 gives 81,
     * 4 gives 99, and anything else 51. setZoomLevel maps back using these numbers as lower
     * bounds.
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
     * Keeps gridRows equal to the size's value. setGridRows does the reverse, so either setter
     * leaves the pair consistent.
     */
    public void setLayoutSize(ChartEnums.LayoutSize size)
    {
        layoutSize = size;
        gridRows = layoutSize.getValue();
    }

    /**
     * symbolSizeValue takes the type's value, and the type is then re-derived from it. A value
     * other than 250, 500, 750, 1000 or 1250 makes the type medium while the value stays as given.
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
     * Always fails the assertion, and the argument is not stored. The other Unsupported setters
     * below behave the same way.
     */
    public void setSpacingZUnsupported(int spacing)
    {
        CrystalAssert.check(false);
    }

    public void setSeriesStyleUnsupported(ChartEnums.Alignment alignment)
    {
        CrystalAssert.check(false);
    }

    public void setColorSchemeUnsupported(ChartEnums.ColorScheme scheme)
    {
        CrystalAssert.check(false);
    }

    public void setMarginUnsupported(double value)
    {
        CrystalAssert.check(false);
    }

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

    public void setGridRows(int rows)
    {
        gridRows = rows;
        layoutSize = ChartEnums.LayoutSize.fromValue(gridRows);
    }

    /**
     * Derives scaleType from thresholds: 99 and above is highest, 81 to 98 high, 51 to 80 medium,
     * 36 to 50 low, and below 36 lowest. For example, 60 gives medium and 35 gives lowest. The
     * exact level stays in zoomLevel.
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
     * Only 250 to 1250, in steps of 250, map to their own type. Any other value, such as 600, is
     * kept as symbolSizeValue but sets the type to medium.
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
     * Returns null both when no entry has the key and when the entry's value is null.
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
     * Replaces any entry already stored under key.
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
     * An entry without a condition takes the grid's first summary field, and the grid is asserted
     * to have exactly one summary field when that happens. Entries that already have a condition
     * are left alone.
     */
    public void applySummaryFields(GridSource gridDefinition)
    {
        gridDefinitions.size();
        for(int i = 0; i < gridDefinitions.size(); i++)
        {
            ConditionalColor conditionalcolor = (ConditionalColor)gridDefinitions.get(i);
            if(conditionalcolor.getCondition() == null)
            {
                CrystalAssert.check(gridDefinition.getNSummaryFields() == 1, "Failed Assert: gridDefinition.getNSummaryFields() == 1");
                conditionalcolor.setCondition(gridDefinition.getSummaryField(0));
            }
        }

    }

    public ArrayList getGridDefinitions()
    {
        return gridDefinitions;
    }

    boolean hasGridDefinitions()
    {
        return gridDefinitions.size() > 0;
    }

    /**
     * index must be in 0..getSeriesColorCount()-1. Otherwise the list throws
     * IndexOutOfBoundsException.
     */
    public Color getSeriesColor(int index)
    {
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

    protected void initialize()
    {
    }

    private ChartObject layout;
    /**
     * The same limit as the literal 32 in assignShortText.
     */
    protected final int maxTextLength = 32;
    protected ReportDocument2 reportSource;
    protected ReportDocument recordSource;
    protected int pageIndex;
    protected int recordCount;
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
    protected ArrayList gridDefinitions = new ArrayList();
    protected ChartEnums.DataOrientation dataOrientation;
    protected ChartEnums.Alignment seriesStyle;
    protected ChartEnums.PaletteType paletteType;
    protected int gridRows;
    protected int zoomLevel;
    protected int symbolSizeValue;
    protected boolean defaultsApplied;
    protected ArrayList seriesColors = new ArrayList();

    /**
     * A key/value string pair stored in textEntries. It is serialized as key then value, and
     * readEntry overwrites the key given at construction.
     */
    class TextEntry
    {

        public TextEntry(String s)
        {
            key = s;
        }

        /**
         * Copies the key and value references. Strings are immutable, so the copy does not change
         * with the original.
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

        public void writeEntry(BinaryWriter binarywriter)
            throws ReportException, SerializationException
        {
            binarywriter.writeString(key);
            binarywriter.writeString(value);
        }

        public void readEntry(BinaryReader binaryreader)
            throws ReportException, SerializationException
        {
            key = binaryreader.readString();
            value = binaryreader.readString();
        }

        protected String key;
        protected String value;

    }

    /**
     * Per-text font and border settings. Each int travels as a 16-bit value in the chart record,
     * and fontName survives loading only when it is shorter than 32 characters.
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
