/*
 * Holds one name/value pair of document history and stores it as a single archive record holding
 * two strings, name first and value second; load reads them back in that order. log writes the
 * pair at debug level. The no-argument constructor starts both strings empty for load to fill in.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import org.apache.logging.log4j.Logger;

public class DocHistoryItem
{

    private String name;
    private String value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void save(ITslvOutputRecordArchive archive)
        throws ArchiveException
    {
        // Name and value must be written in the same order load reads them.
        archive.startRecord(8010, 3072, 1);
        archive.storeString(name);
        archive.storeString(value);
        archive.endRecord();
    }

    public void load(ITslvInputRecordArchive archive)
        throws ArchiveException
    {
        // Fields after the two strings, if present, are skipped so the next record can be read.
        archive.loadNextRecord(8010, 3072, 8012);
        name = archive.loadString();
        value = archive.loadString();
        archive.skipRestOfRecord();
    }

    public void log(Logger logger) {
        // The check avoids building the message string when debug logging is off.
        if(logger.isDebugEnabled()) {
            logger.debug("\t\t" + name + " = " + value);
        }
    }

    public DocHistoryItem()
    {
        name = "";
        value = "";
    }

    public DocHistoryItem(String _name, String _value)
    {
        name = _name;
        value = _value;
    }
}
