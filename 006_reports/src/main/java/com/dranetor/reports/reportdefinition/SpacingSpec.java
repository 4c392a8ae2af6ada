package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;

/**
 * Six signed ints, each -1 until set, serialised in field order. The flag is not serialised and
 * always reads back as false.
 */
public class SpacingSpec {
    int first = -1;
    int second = -1;
    int third = -1;
    int fourth = -1;
    int fifth = -1;
    int sixth = -1;
    boolean flag = false;

    public SpacingSpec() {
    }

    public SpacingSpec(int first, int second, int third, int fourth, int fifth, int sixth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /**
     * The order must match readFrom, field by field.
     */
    public void write(BinaryWriter writer) throws ReportException {
        writer.writeSignedInt(this.first);
        writer.writeSignedInt(this.second);
        writer.writeSignedInt(this.third);
        writer.writeSignedInt(this.fourth);
        writer.writeSignedInt(this.fifth);
        writer.writeSignedInt(this.sixth);
    }

    public static SpacingSpec read(BinaryReader reader) throws ReportException {
        SpacingSpec spacingSpec = new SpacingSpec();
        spacingSpec.readFrom(reader);
        return spacingSpec;
    }

    private void readFrom(BinaryReader reader) throws ReportException {
        this.first = reader.readSignedInt();
        this.second = reader.readSignedInt();
        this.third = reader.readSignedInt();
        this.fourth = reader.readSignedInt();
        this.fifth = reader.readSignedInt();
        this.sixth = reader.readSignedInt();
    }

    public int getFourth() {
        return this.fourth;
    }

    public boolean isFlagSet() {
        return this.flag;
    }

    public int getSixth() {
        return this.sixth;
    }

    public int getSecond() {
        return this.second;
    }

    public int getThird() {
        return this.third;
    }

    public int getFirst() {
        return this.first;
    }

    public int getFifth() {
        return this.fifth;
    }
}
