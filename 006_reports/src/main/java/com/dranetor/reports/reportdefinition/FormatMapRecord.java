/*
 * Holds one map definition's settings and reads or writes them as two consecutive archive records.
 * The first, common record carries the map type, name, kind, flags, label, description and count.
 * The second record's type id is tied to the map type and carries only that type's settings. read
 * is a static factory that fills a new record through readFields, and writeFields produces the
 * same layout.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.formatting.map.DistributionMethod;
import com.dranetor.reports.common.formatting.map.MapType;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.serialization.RecordDescriptor;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ArchiveException;

import java.awt.Color;

public class FormatMapRecord
{
    public static FormatMapRecord read(ITslvInputRecordArchive reportDataReader, ReportDocument2 reportDocument) throws ReportException
    {
        FormatMapRecord record = new FormatMapRecord();
        record.readFields(reportDataReader, reportDocument);
        return record;
    }

    private void readFields(ITslvInputRecordArchive binaryReader, ReportDocument2 reportDocument) throws ReportException
    {
        binaryReader.loadRecord(283, 1792, 183);
        // Read first because it decides which type-specific record must follow.
        this.mapType = MapType.fromValue(binaryReader.loadInt32());
        this.name = binaryReader.loadString();
        this.kind = binaryReader.loadInt32();
        this.useAlt = binaryReader.loadBoolean();
        this.label = binaryReader.loadString();
        this.description = binaryReader.loadString();
        this.count = binaryReader.loadInt16s();
        // The reverse flag is optional on read: shorter records leave it false. writeFields always
        // stores it.
        if (binaryReader.getNBytesLeftInRecord() > 0)
        {
            this.reverse = binaryReader.loadBoolean();
        }
        binaryReader.skipRestOfRecord();
        // The following record holds the settings specific to the map type.
        RecordInfo blockHeader = binaryReader.loadRecord(new RecordDescriptor());
        // Each map type requires its own record type id: 0→298, 1→299, 2→300, 3→301, 4→302. A
        // mismatch, or a map type outside 0–4, throws ErrorLoadingMap.
        switch (this.mapType.getValue())
        {
            case 0:
                if (blockHeader.typeId != 298)
                {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                int valueInt = binaryReader.loadInt32();
                this.mapping = DistributionMethod.fromValue(valueInt);
                this.mappingIndex = binaryReader.loadInt32();
                this.flag = binaryReader.loadBoolean();
                // The end colour comes before the start colour, the same order writeFields uses.
                this.endColour = binaryReader.loadColour();
                this.startColour = binaryReader.loadColour();
                binaryReader.skipRestOfRecord();
                break;
            case 1:
                if (blockHeader.typeId != 299)
                {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                this.index = binaryReader.loadInt32();
                binaryReader.skipRestOfRecord();
                break;
            case 2:
                if (blockHeader.typeId != 300)
                {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                // The nested format details read their own fields from the record just opened.
                this.nested = new FormatDetails();
                this.nested.read(binaryReader, reportDocument);
                break;
            case 3:
                if (blockHeader.typeId != 301)
                {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                this.rangeIndex = binaryReader.loadInt32();
                this.hasRange = binaryReader.loadBoolean();
                binaryReader.skipRestOfRecord();
                break;
            case 4:
                if (blockHeader.typeId != 302)
                {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
                }
                this.rangeValue = binaryReader.loadInt32();
                binaryReader.skipRestOfRecord();
                break;
            default:
                throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingMap");
        }
    }

    /**
     * Mirrors readFields field for field. A map type outside 0–4 writes only the common record,
     * with no type-specific record and no error.
     */
    public void writeFields(ITslvOutputRecordArchive binaryWriter, ReportDocument2 reportDocument) throws ArchiveException
    {
        binaryWriter.startRecord(283, 1792, 4);
        binaryWriter.storeInt32(this.mapType.getValue());
        binaryWriter.storeString(this.name);
        binaryWriter.storeInt32(this.kind);
        binaryWriter.storeBoolean(this.useAlt);
        binaryWriter.storeString(this.label);
        binaryWriter.storeString(this.description);
        binaryWriter.storeInt16s(this.count);
        binaryWriter.storeBoolean(this.reverse);
        binaryWriter.endRecord();
        switch (this.mapType.getValue())
        {
            case 0:
                binaryWriter.startRecord(298, 1792, 4);
                binaryWriter.storeInt32(this.mapping.getValue());
                binaryWriter.storeInt32(this.mappingIndex);
                binaryWriter.storeBoolean(this.flag);
                // End colour is written before start colour, matching the read order.
                binaryWriter.storeColour(this.endColour);
                binaryWriter.storeColour(this.startColour);
                binaryWriter.endRecord();
                break;
            case 1:
                binaryWriter.startRecord(299, 1792, 4);
                binaryWriter.storeInt32(this.index);
                binaryWriter.endRecord();
                break;
            case 2:
                binaryWriter.startRecord(300, 1792, 4);
                this.nested.write(binaryWriter, reportDocument);
                binaryWriter.endRecord();
                break;
            case 3:
                binaryWriter.startRecord(301, 1792, 4);
                binaryWriter.storeInt32(this.rangeIndex);
                binaryWriter.storeBoolean(this.hasRange);
                binaryWriter.endRecord();
                break;
            case 4:
                binaryWriter.startRecord(302, 1792, 4);
                binaryWriter.storeInt32(this.rangeValue);
                binaryWriter.endRecord();
                break;
        }
    }

    /**
     * Selects the type-specific record. After reading it is one of types 0–4, or loading has
     * already thrown.
     */
    MapType mapType;
    String name;
    int kind;
    boolean useAlt;
    String label;
    String description;
    /**
     * Stored as a signed 16-bit value, so values read back lie in -32768..32767.
     */
    int count;
    boolean reverse;
    /**
     * Set only for map type 2.
     */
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
