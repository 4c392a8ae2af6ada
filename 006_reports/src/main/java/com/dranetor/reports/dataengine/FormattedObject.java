package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveReader;
import com.dranetor.reports.common.archive.ArchiveWriter;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormatMapRecord;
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

    FormatMapRecord borderFormat = null;

    /**
     * A border format exists only after load has read one; writeTo uses this to decide whether to
     * write it.
     */
    boolean isValid()
    {
        return (null != this.borderFormat);
    }

    static FormattedObject read(ArchiveReader reader, ReportDocument report) throws ReportException
    {
        FormattedObject table = new FormattedObject();
        table.load(reader, report);
        return (table);
    }
    /**
     * Load self from this stream.
     */
    void load(ArchiveReader reader, ReportDocument report) throws ReportException
    {
        // The read order must mirror writeTo field for field.
        this.left = reader.readDouble();
        int first = reader.readInt();
        int second = reader.readInt();
        this.dimensions = new com.dranetor.reports.common.IntPair(first, second);
        boolean hasBorderFormat = reader.readBoolean();
        // Names, aliases and spacings are read only while the record has bytes left. Shorter
        // records keep empty lists and zero spacing.
        if (reader.bytesLeft() > 0)
        {
            int count = reader.readSize();
            this.names = new ArrayList(count);
            for (int index = 0; index < count; index++)
                    this.names.add(reader.readString());
            count = reader.readSize();
            this.aliases = new ArrayList(count);
            for (int index = 0; index < count; index++)
                    this.aliases.add(reader.readString());
        }
        if (reader.bytesLeft() > 0)
        {
            this.spacingA = reader.readDouble();
            this.spacingB = reader.readDouble();
        }
        reader.endRecord();
        this.layout = new CrossTabData();
        this.layout.readFrom(reader, report);
        // The flag read earlier decides whether a border format follows the layout.
        if (hasBorderFormat)
            this.borderFormat = FormatMapRecord.read(reader, report.getReportDefinition());
        ReportObjectKey key = ReportObjectKey.readState(reader, report);
        this.setOwner(key);
        this.setCached(true);
        // The key's options must be a FieldDefinition, or the cast fails.
        this.setDefinition(((FieldDefinition)key.getOptions()).getOwnerPart());
        // An empty record 71 closes the object, matching writeTo.
        reader.startRecord(71, 1793, 2);
        reader.endRecord();
    }

    protected void writeTo(ArchiveWriter writer, ReportDocument report) throws ReportException
    {
        writer.startRecord(70, 1793, 4);
        writer.writeDouble(this.left);
        writer.writeInt(this.dimensions.first);
        writer.writeInt(this.dimensions.second);
        boolean hasBorderFormat = this.isValid();
        writer.writeBoolean(hasBorderFormat);
        // The lists and spacings are always written, so the optional reads in load find them.
        int count = this.names.size();
        writer.writeSize(count);
        for (int index = 0; index < count; ++index)
            writer.writeString((String)this.names.get(index));
        count = this.aliases.size();
        writer.writeSize(count);
        for (int index = 0; index < count; ++index)
            writer.writeString((String)this.aliases.get(index));
        writer.writeDouble(this.spacingA);
        writer.writeDouble(this.spacingB);
        writer.endRecord();
        this.layout.writeTo(writer, report);
        if (hasBorderFormat)
            this.borderFormat.writeFields(writer, report.getReportDefinition());
        // The owner must be set, as load does through setOwner.
        this.getOwner().writeState(writer, report);
        writer.startRecord(71, 1793, 0);
        writer.endRecord();
    }
}
