/*
 * Keeps a chart's per-stream state on top of DataStream: an optional ChartStyle that overrides the
 * definition's style, and optional custom bounds that count only when the effective style uses a
 * custom layout. save writes one record of placeholder fields, the style flag, an int and the
 * bounds, closes it, then writes the style, the grid key and an empty trailing record.
 * loadFromArchive reads the same sequence, but reads the first record's fields without opening it,
 * so the archive must already be inside that record. The definition is not written; on load it is
 * taken from the grid key's object.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.jalrolor.reports.reportdefinition.ChartDefinition;
import com.jalrolor.reports.reportdefinition.ChartStyle;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.awt.Rectangle;
import java.util.ArrayList;

class ChartStream
extends DataStream
implements IChartKey
{
    /**
     * Null means no override, so getChartStyle falls back to the definition's style.
     */
    private ChartStyle style;
    /**
     * Tells whether bounds holds usable values; the bounds object always exists, so clearing the
     * bounds only drops this flag.
     */
    private boolean hasBounds;
    private ChartBounds bounds;
    
    /**
     * Used by load; the definition is set at the end of loadFromArchive from the loaded grid key.
     */
    ChartStream() {
        super();
        this.hasBounds = false;
        this.bounds = new ChartBounds();
    }
    
    ChartStream(final AnalysisObjectDefinition definition) {
        super();
        this.hasBounds = false;
        this.bounds = new ChartBounds();
        this.setDefinition(definition);
    }
    
    @Override
    public boolean hasChartStyle() {
        return this.style != null;
    }
    
    void setStyle(final ChartStyle style) {
        this.style = style;
    }
    
    @Override
    public ChartStyle getChartStyle() {
        if (this.style != null) {
            return this.style;
        }
        // Requires the definition to be a ChartDefinition, or the cast fails.
        return ((ChartDefinition)this.getDefinition()).getChartStyle();
    }
    
    @Override
    public void save(final ITslvOutputRecordArchive archive, final ReportDocument document) throws SaveLoadException {
        // The field order in this record must match loadFromArchive step by step, since the reader
        // has nothing but position to go by.
        archive.startRecord(76, 1793, 4);
        // legacy fields, always written empty
        boolean flag = false;
        archive.writeBoolean(flag);
        archive.writeBoolean(flag);
        archive.writeBoolean(flag);
        int zero = 0;
        archive.writeInt(zero);
        archive.writeInt(zero);
        archive.writeInt(zero);
        archive.writeInt(zero);
        archive.writeInt(zero);
        // Both counts are written as zero, so the loader's entry loops run no times.
        int firstCount = 0;
        CrystalAssert.check(firstCount == 0);
        archive.writeInt(firstCount);
        int secondCount = 0;
        CrystalAssert.check(secondCount == 0);
        archive.writeInt(secondCount);
        final boolean hasStyle = this.hasChartStyle();
        archive.writeBoolean(hasStyle);
        // The loader reads this int and the bounds flag only when bytes remain in the record, so
        // shorter records still load.
        archive.writeInt(zero);
        archive.writeBoolean(this.hasBounds);
        if (this.hasBounds) {
            this.bounds.saveBounds(archive);
        }
        archive.endRecord();
        // The style goes after the record is closed, which matches the loader: it reads the style
        // only after skipping the rest of the record.
        if (hasStyle) {
            final EncryptionInfo encryptionInfo = document.getDataSourceManager().getEncryptionInfo();
            this.style.save(archive, document.getReportDefinition(), encryptionInfo.key);
        }
        this.getGridKey().save(archive, document);
        // Empty end marker that loadFromArchive expects right after the grid key.
        archive.startRecord(77, 1793, 0);
        archive.endRecord();
    }
    
    static ChartStream load(final ITslvInputRecordArchive stsvInputRecordArchive, final ReportDocument document) throws SaveLoadException {
        final ChartStream chartStream = new ChartStream();
        chartStream.loadFromArchive(stsvInputRecordArchive, document);
        return chartStream;
    }
    
    void loadFromArchive(final ITslvInputRecordArchive stsvInputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException {
        // legacy fields are read and discarded
        stsvInputRecordArchive.readBoolean();
        stsvInputRecordArchive.readBoolean();
        stsvInputRecordArchive.readBoolean();
        stsvInputRecordArchive.readInt();
        stsvInputRecordArchive.readInt();
        stsvInputRecordArchive.readInt();
        stsvInputRecordArchive.readInt();
        stsvInputRecordArchive.readInt();
        // Each entry is three ints and a string, read only to move past them; save always writes
        // zero entries.
        for (int firstCount = stsvInputRecordArchive.readInt(), i = 0; i < firstCount; ++i) {
            stsvInputRecordArchive.readInt();
            stsvInputRecordArchive.readInt();
            stsvInputRecordArchive.readInt();
            stsvInputRecordArchive.readString();
        }
        for (int secondCount = stsvInputRecordArchive.readInt(), j = 0; j < secondCount; ++j) {
            stsvInputRecordArchive.readInt();
            stsvInputRecordArchive.readInt();
            stsvInputRecordArchive.readInt();
            stsvInputRecordArchive.readString();
        }
        final boolean hasStyle = stsvInputRecordArchive.readBoolean();
        // A record that ends before the bounds flag leaves hasBounds false, so getBounds returns
        // null.
        if (stsvInputRecordArchive.getBytesLeft() > 0) {
            stsvInputRecordArchive.readInt();
        }
        if (stsvInputRecordArchive.getBytesLeft() > 0) {
            this.hasBounds = stsvInputRecordArchive.readBoolean();
            if (this.hasBounds) {
                this.bounds.loadBounds(stsvInputRecordArchive);
            }
        }
        // Moves past any trailing fields so that the style and grid key are read from the right
        // place.
        stsvInputRecordArchive.skipRestOfRecord();
        if (hasStyle) {
            final EncryptionInfo encryptionInfo = reportDocument.getDataSourceManager().getEncryptionInfo();
            this.setStyle(ChartStyle.load(stsvInputRecordArchive, reportDocument.getReportDefinition(), encryptionInfo.key, null));
        }
        final GridKey gridKey = GridKey.load(stsvInputRecordArchive, reportDocument);
        this.setGridKey(gridKey);
        this.setLoaded(true);
        // The grid key's object must be an AnalysisObject; its definition becomes this stream's
        // definition.
        this.setDefinition(((AnalysisObject)gridKey.getObject()).getDefinition());
        stsvInputRecordArchive.loadRecord(77, 1793, 2);
        stsvInputRecordArchive.skipRestOfRecord();
    }
    
    /**
     * Saved bounds are ignored unless the effective style asks for a custom layout.
     */
    boolean hasCustomBounds() {
        return this.usesCustomLayout() && this.hasBounds;
    }
    
    boolean usesCustomLayout() {
        return this.getChartStyle().hasCustomLayout();
    }
    
    /**
     * With an auto subtitle and a positive record count from the definition, the count is a
     * 1-based index into the grid key's values: count 2 with values East and North gives the
     * localized prefix, a space and North. An empty string value, a null or too-short value list,
     * or a non-string value gives an empty subtitle. A count of 0, or no auto subtitle, keeps the
     * style's own subtitle.
     */
    @Override
    public String getSubtitle() {
        final ChartStyle style = this.getChartStyle();
        String subtitle = style.getSubtitle();
        if (style.hasAutoSubtitle()) {
            final int recordCount = this.getDefinition().getRecordCount();
            if (recordCount > 0) {
                final ArrayList values = this.getGridKey().getValues();
                final String s = DataEngineResources.loadString(this.getDefinition().getReportDefinition().getLocale(), "CHARTSUBTITLE_PREFIX") + " ";
                if (values == null) {
                    return "";
                }
                if (recordCount > values.size()) {
                    return "";
                }
                final CrystalValue crystalValue = (CrystalValue)values.get(recordCount - 1);
                if (crystalValue instanceof StringValue) {
                    final String string = ((StringValue)crystalValue).getString();
                    if (string.equals("")) {
                        subtitle = "";
                    }
                    else {
                        subtitle = s + string;
                    }
                }
                else {
                    CrystalAssert.check(false);
                    subtitle = "";
                }
            }
        }
        return subtitle;
    }
    
    @Override
    public Rectangle getBounds() {
        // Builds a new Rectangle on each call, so changes made by the caller do not reach the
        // stored bounds.
        if (!this.hasCustomBounds()) {
            return null;
        }
        return new Rectangle(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height);
    }
    
    /**
     * Copies the four numbers rather than keeping the rectangle. Null only clears hasBounds; the
     * old numbers stay, but they are neither returned nor saved.
     */
    public void setBounds(final Rectangle rectangle) {
        if (null == rectangle) {
            this.hasBounds = false;
        }
        else {
            this.bounds.left = rectangle.x;
            this.bounds.top = rectangle.y;
            this.bounds.width = rectangle.width;
            this.bounds.height = rectangle.height;
            this.hasBounds = true;
        }
    }
    
    /**
     * Holds the bounds as left, top, width and height. saveBounds and loadBounds use this same
     * order, which is the layout inside the archive record.
     */
    class ChartBounds
    {
        private int left;
        private int top;
        private int width;
        private int height;
        
        ChartBounds() {
            super();
        }
        
        ChartBounds(final int left, final int top, final int width, final int height) {
            super();
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
        
        private void saveBounds(final ITslvOutputRecordArchive stsvOutputRecordArchive) throws SaveLoadException {
            stsvOutputRecordArchive.writeInt(this.left);
            stsvOutputRecordArchive.writeInt(this.top);
            stsvOutputRecordArchive.writeInt(this.width);
            stsvOutputRecordArchive.writeInt(this.height);
        }
        
        private void loadBounds(final ITslvInputRecordArchive stsvInputRecordArchive) throws SaveLoadException {
            this.left = stsvInputRecordArchive.readInt();
            this.top = stsvInputRecordArchive.readInt();
            this.width = stsvInputRecordArchive.readInt();
            this.height = stsvInputRecordArchive.readInt();
        }
    }
}
