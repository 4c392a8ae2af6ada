/*
 * Holds six integer coordinates, each -1 until set, and stores or loads them as six consecutive
 * Int32 values from first to sixth. ClearGridObjectCommand reads first as a section index and
 * second as a slot within that section. flag is not part of the stored form.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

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

    public void write(ITslvOutputRecordArchive writer) throws ReportException {
        writer.storeInt32(this.first);
        writer.storeInt32(this.second);
        writer.storeInt32(this.third);
        writer.storeInt32(this.fourth);
        writer.storeInt32(this.fifth);
        writer.storeInt32(this.sixth);
    }

    /**
     * Fills a fresh spec in the same order write uses, so a round trip keeps all six values but
     * leaves flag false.
     */
    public static SpacingSpec read(ITslvInputRecordArchive reader) throws ReportException {
        SpacingSpec spacingSpec = new SpacingSpec();
        spacingSpec.readFrom(reader);
        return spacingSpec;
    }

    private void readFrom(ITslvInputRecordArchive reader) throws ReportException {
        this.first = reader.loadInt32();
        this.second = reader.loadInt32();
        this.third = reader.loadInt32();
        this.fourth = reader.loadInt32();
        this.fifth = reader.loadInt32();
        this.sixth = reader.loadInt32();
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
