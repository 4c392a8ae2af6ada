/*
 * A name/value string pair that can be written to and read from a record archive and logged. write
 * stores the name and then the value inside one record 376. read opens that record, loads the two
 * strings in the same order and skips any bytes left over.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import org.apache.log4j.Logger;

public class ReportStringPair {
    private String name;
    private String value;

    /**
     * Both strings start empty rather than null, so write and log have text to use.
     */
    public ReportStringPair() {
        this.name = "";
        this.value = "";
    }

    public ReportStringPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void write(ITslvOutputRecordArchive writer) throws ArchiveException {
        writer.startRecord(376, 1792, 1);
        writer.storeString(this.name);
        writer.storeString(this.value);
        writer.endRecord();
    }

    public void read(ITslvInputRecordArchive reader) throws ArchiveException {
        reader.loadRecord(376, 1792, 378);
        this.name = reader.loadString();
        this.value = reader.loadString();
        // Skipping the rest lets read accept records that carry extra data after the two strings.
        reader.skipRestOfRecord();
    }

    public void log(Logger logger) {
        // Logs one info line: two tabs, then name = value. For example, name Title and value Sales
        // give "\t\tTitle = Sales".
        logger.info(new StringBuffer().append("\t\t").append(this.name).append(" = ").append(this.value).toString());
    }
}
