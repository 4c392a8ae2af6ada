/*
 * Holds a laid-out report object: its position, a pair of dimensions, name and alias lists, two
 * spacing values, crosstab layout data, an optional border format and an owner key. load and
 * writeTo must read and write these in exactly the same order: a main record, the layout, the
 * border format only when flagged, the owner state, then an empty closing record. load also
 * tolerates main records that end early, leaving the optional lists and spacing at their defaults.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.MapStyle;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObjectMarker;

import java.util.ArrayList;

public class FormattedObject extends DataElement implements ReportObjectMarker
{
    com.dranetor.reports.common.IntPair dimensions;
    Boolean visibleFlag;
    Boolean enabledFlag;
    com.dranetor.reports.common.TextStyle style;
    com.dranetor.reports.common.FormatOptions format;
    String label;
    Boolean printFlag;
    CrossTabData layout;

    boolean fixed;
    ArrayList lines = new ArrayList();
    ArrayList items = new ArrayList();
    ArrayList values = new ArrayList();
    ArrayList names = new ArrayList();
    ArrayList aliases = new ArrayList();
    ArrayList stack = new ArrayList();

    double width;
    double height;
    double top;
    double left;
    double spacingA;
    double spacingB;

    MapStyle borderFormat = null;

    /**
     * The object counts as valid only when a border format was loaded or set; writeTo uses this to
     * decide whether the format is stored.
     */
    boolean isValid()
    {
        return (null != this.borderFormat);
    }

    static FormattedObject read(ITslvInputRecordArchive reader, ReportDocument report) throws ReportException
    {
        // Builds an empty object and fills it from the reader's current position.
        FormattedObject table = new FormattedObject();
        table.load(reader, report);
        return (table);
    }
    /**
     * Load self from this stream.
     */
    void load(ITslvInputRecordArchive reader, ReportDocument report) throws ReportException
    {
        this.left = reader.loadDouble();
        int first = reader.loadInt32();
        int second = reader.loadInt32();
        this.dimensions = new com.dranetor.reports.common.IntPair(first, second);
        // The flag is read here but the format itself is read only after the layout record,
        // matching writeTo.
        boolean hasBorderFormat = reader.loadBoolean();
        // Shorter records may stop before the name lists; they keep their empty initial lists in
        // that case.
        if (reader.getNBytesLeftInRecord() > 0)
        {
            int count = reader.loadInt32();
            // Names are read before aliases, each as a count followed by that many strings.
            this.names = new ArrayList(count);
            for (int index = 0; index < count; index++)
                    this.names.add(reader.loadString());
            count = reader.loadInt32();
            this.aliases = new ArrayList(count);
            for (int index = 0; index < count; index++)
                    this.aliases.add(reader.loadString());
        }
        // Spacing values are optional too and stay 0.0 when absent.
        if (reader.getNBytesLeftInRecord() > 0)
        {
            this.spacingA = reader.loadDouble();
            this.spacingB = reader.loadDouble();
        }
        // Skips any trailing bytes so later additions to the record do not break reading.
        reader.skipRestOfRecord();
        this.layout = new CrossTabData();
        this.layout.readFrom(reader, report);
        if (hasBorderFormat)
            this.borderFormat = MapStyle.read(reader, report.getReportDefinition());
        ReportObjectKey key = ReportObjectKey.readState(reader, report);
        this.setOwner(key);
        this.setCached(true);
        // The owner key's options must be an AnalysisObject, or the cast fails.
        this.setDefinition(((AnalysisObject)key.getOptions()).getDefinition());
        // Consumes the empty closing record written at the end of writeTo.
        reader.loadRecord(71, 1793, 2);
        reader.skipRestOfRecord();
    }

    protected void writeTo(ITslvOutputRecordArchive writer, ReportDocument report) throws ReportException
    {
        // Always writes every optional field, so a record written here takes both optional
        // branches in load.
        writer.startRecord(70, 1793, 4);
        writer.storeDouble(this.left);
        writer.storeInt32(this.dimensions.first);
        writer.storeInt32(this.dimensions.second);
        // Written ahead of the layout so load knows whether to expect the format.
        boolean hasBorderFormat = this.isValid();
        writer.storeBoolean(hasBorderFormat);
        int count = this.names.size();
        writer.storeInt32(count);
        for (int index = 0; index < count; ++index)
            writer.storeString((String)this.names.get(index));
        count = this.aliases.size();
        writer.storeInt32(count);
        for (int index = 0; index < count; ++index)
            writer.storeString((String)this.aliases.get(index));
        writer.storeDouble(this.spacingA);
        writer.storeDouble(this.spacingB);
        writer.endRecord();
        this.layout.writeTo(writer, report);
        if (hasBorderFormat)
            this.borderFormat.writeFields(writer, report.getReportDefinition());
        this.getOwner().writeState(writer, report);
        writer.startRecord(71, 1793, 0);
        writer.endRecord();
    }
}
