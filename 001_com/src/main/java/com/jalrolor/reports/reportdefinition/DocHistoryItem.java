package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import org.apache.log4j.Logger;

public class DocHistoryItem
{
    private String name;
    private String value;

    public DocHistoryItem()
    {
        // Fields start non-null so getName and getValue never return null before a read.
        name = "";
        value = "";
    }

    /**
     * Constructs a new item with values.
     * @param name String containing the name of the item.
     * @param value String containing the value of the item.
     */
    public DocHistoryItem(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String arg)
    {
        name = arg;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String arg)
    {
        value = arg;
    }

    ////////////////////////////////////////////////////////////////
    // TSLV Methods
    ////////////////////////////////////////////////////////////////

    public void writeRecord(ITslvOutputRecordArchive ar)
                    throws com.jalrolor.reports.common.archive.ArchiveException
    {
        // Start the record
        final int idOfBeginToken = 376;
        ar.startRecord(idOfBeginToken, 1792, 1);
        // Name is stored before value; readRecord loads them in this same order.
        ar.storeString(name);
        ar.storeString(value);

        // Finish record
        ar.endRecord();
    }

    public void readRecord(ITslvInputRecordArchive ar)
                    throws com.jalrolor.reports.common.archive.ArchiveException
    {
        // Start the record
        final int idOfBeginToken = 376;
        final int tableVersion = 378;
        ar.startRecord(idOfBeginToken, 1792, tableVersion);

        name = ar.loadString();
        value = ar.loadString();

        // Finish the record
        ar.endRecord();
    }

    
    /** 
     * Logs this item to the supplied Logger object.
     */
    public void logItem(Logger logger) {
        if(logger.isDebugEnabled()) {
            logger.debug("\t\t" + name + " = " + value);
        }
    }
}
