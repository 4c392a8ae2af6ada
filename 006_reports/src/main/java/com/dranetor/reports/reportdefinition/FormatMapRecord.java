package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.formatting.map.DistributionMethod;
import com.dranetor.reports.common.formatting.map.MapType;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.RecordDescriptor;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.SerializationException;

import java.awt.Color;

public class FormatMapRecord
{
    public static FormatMapRecord read(BinaryReader reportDataReader, ReportDocument2 reportDocument) throws ReportException
    {
        // Reads the header record, then a second record whose layout depends on the map type.
        FormatMapRecord record = new FormatMapRecord();
        record.readFields(reportDataReader, reportDocument);
        return record;
    }

    private void readFields(BinaryReader binaryReader, ReportDocument2 reportDocument) throws ReportException
    {
        binaryReader.startRecord(283, 1792, 183);
        this.mapType = MapType.fromValue(binaryReader.readInt());
        this.name = binaryReader.readString();
        this.kind = binaryReader.readInt();
        this.useAlt = binaryReader.readBoolean();
        this.label = binaryReader.readString();
        this.description = binaryReader.readString();
        // The count is stored as a short.
        this.count = binaryReader.readShort();
        // The reverse flag is read only if bytes remain in the record. Records without it leave
        // reverse false.
        if (binaryReader.getRemainingBytes() > 0)
        {
            this.reverse = binaryReader.readBoolean();
        }
        binaryReader.endRecord();
        // The following record holds the settings specific to the map type.
        RecordHeader blockHeader = binaryReader.startRecord(new RecordDescriptor());
        // Each map type expects its own record type: 0 needs 298, 1 needs 299, 2 needs 300, 3
        // needs 301, 4 needs 302. Anything else throws ErrorLoadingMap.
        switch (this.mapType.getValue())
        {
            case 0:
                if (blockHeader.recordType != 298)
                {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                int valueInt = binaryReader.readInt();
                this.mapping = DistributionMethod.fromValue(valueInt);
                this.mappingIndex = binaryReader.readInt();
                this.flag = binaryReader.readBoolean();
                // End colour is stored before start colour, in both reading and writing.
                this.endColour = binaryReader.readColor();
                this.startColour = binaryReader.readColor();
                binaryReader.endRecord();
                break;
            case 1:
                if (blockHeader.recordType != 299)
                {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                this.index = binaryReader.readInt();
                binaryReader.endRecord();
                break;
            case 2:
                if (blockHeader.recordType != 300)
                {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                // The nested details read their own data from the open record.
                this.nested = new FormatDetails();
                this.nested.read(binaryReader, reportDocument);
                break;
            case 3:
                if (blockHeader.recordType != 301)
                {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                this.rangeIndex = binaryReader.readInt();
                this.hasRange = binaryReader.readBoolean();
                binaryReader.endRecord();
                break;
            case 4:
                if (blockHeader.recordType != 302)
                {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                this.rangeValue = binaryReader.readInt();
                binaryReader.endRecord();
                break;
        }
    }

    /**
     * Field order in both records must match readFields exactly. The reverse flag is always
     * written, so the reader finds it.
     */
    public void writeFields(BinaryWriter binaryWriter, ReportDocument2 reportDocument) throws SerializationException
    {
        binaryWriter.startRecord(283, 1792, 4);
        binaryWriter.writeInt(this.mapType.getValue());
        binaryWriter.writeString(this.name);
        binaryWriter.writeInt(this.kind);
        binaryWriter.writeBoolean(this.useAlt);
        binaryWriter.writeString(this.label);
        binaryWriter.writeString(this.description);
        binaryWriter.writeShort(this.count);
        binaryWriter.writeBoolean(this.reverse);
        binaryWriter.endRecord();
        // A map type outside 0 to 4 writes no second record.
        switch (this.mapType.getValue())
        {
            case 0:
                binaryWriter.startRecord(298, 1792, 4);
                binaryWriter.writeInt(this.mapping.getValue());
                binaryWriter.writeInt(this.mappingIndex);
                binaryWriter.writeBoolean(this.flag);
                binaryWriter.writeColor(this.endColour);
                binaryWriter.writeColor(this.startColour);
                binaryWriter.endRecord();
                break;
            case 1:
                binaryWriter.startRecord(299, 1792, 4);
                binaryWriter.writeInt(this.index);
                binaryWriter.endRecord();
                break;
            case 2:
                binaryWriter.startRecord(300, 1792, 4);
                this.nested.write(binaryWriter, reportDocument);
                binaryWriter.endRecord();
                break;
            case 3:
                binaryWriter.startRecord(301, 1792, 4);
                binaryWriter.writeInt(this.rangeIndex);
                binaryWriter.writeBoolean(this.hasRange);
                binaryWriter.endRecord();
                break;
            case 4:
                binaryWriter.startRecord(302, 1792, 4);
                binaryWriter.writeInt(this.rangeValue);
                binaryWriter.endRecord();
                break;
        }
    }

    MapType mapType;
    String name;
    int kind;
    boolean useAlt;
    String label;
    String description;
    int count;
    boolean reverse;
    FormatDetails nested;
    boolean enabled;
    boolean flag;
    Color startColour;
    Color endColour;
    boolean hasRange;
    int mappingIndex;
    int index;
    int rangeValue;
    int rangeIndex;
    DistributionMethod mapping;

}
