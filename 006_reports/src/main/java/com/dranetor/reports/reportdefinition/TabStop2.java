package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.formatting.Alignment;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.ReportDataReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.XmlWriter;

public class TabStop2 implements Comparable
{
    private int position = 0;
    private Alignment direction =
            Alignment.DEFAULT;

    TabStop2()
    {
    }

    TabStop2(int position, Alignment direction)
    {
        this.position = position;
        this.direction = direction;
    }

    /**
     * Orders by position, ascending. Any other argument type throws ClassCastException.
     */
    public int compareTo(Object other)
    {
        return this.position - (((TabStop2) other).position);
    }

    public int getPosition()
    {
        return this.position;
    }

    public Alignment getDirection()
    {
        return this.direction;
    }

    /**
     * Position goes first, then direction. readFields and readBlockFields must read in this same
     * order.
     */
    private void writeFields(XmlWriter binaryWriter) throws ReportException, SerializationException
    {
        // Written as an unsigned short, so only positions from 0 to 65535 round-trip.
        binaryWriter.writeUnsignedShort(this.position);
        binaryWriter.writeShort(this.direction.getValue());
    }

    void write(XmlWriter xmlWriter) throws ReportException, SerializationException
    {
        this.writeFields(xmlWriter);
    }

    private void readFields(ReportDataReader reportDataReader) throws ReportException, SerializationException
    {
        this.position = reportDataReader.readUnsignedShort();
        this.direction = Alignment.fromValue(reportDataReader.readShort());
    }

    void read(ReportDataReader xmlReader) throws ReportException, SerializationException
    {
        this.readFields(xmlReader);
    }

    void writeBlock(BinaryWriter binaryWriter) throws ReportException, SerializationException
    {
        binaryWriter.startRecord(202, 1792, 1);
        this.writeFields(binaryWriter);
        binaryWriter.endRecord();
    }

    static TabStop2 readBlock(BinaryReader binaryReader) throws ReportException, SerializationException
    {
        TabStop2 tabStop = new TabStop2();
        tabStop.readBlockFields(binaryReader);
        return tabStop;
    }

    void readBlockFields(BinaryReader binaryReader) throws ReportException, SerializationException
    {
        binaryReader.startRecord(202, 1792, 101);
        // Same layout as readFields, but wrapped in a record. Keep both in step with writeFields.
        this.position = binaryReader.readUnsignedShort();
        this.direction = Alignment.fromValue(binaryReader.readShort());
        binaryReader.endRecord();
    }
}
