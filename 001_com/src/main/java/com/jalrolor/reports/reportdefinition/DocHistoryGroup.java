/*
 * Holds an ordered list of named string items describing one document save, and moves them to and
 * from a record archive. getItem returns the first item with a matching name. writeRecord emits a
 * begin record carrying the item count, then each item's own record, then an end record;
 * readRecord consumes the same sequence in the same order, so the two must change together.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

public class DocHistoryGroup
{
    /** Name of the saved date item **/
    public static final String KEY_SAVED_DATE = "Saved Date";

    /** Name of the build version item **/
    public static final String KEY_BUILD_VERSION = "Build Version";

    /** Name of the print engine item **/
    public static final String KEY_PRINT_ENGINE = "Print Engine";

    /** Name of the os item **/
    public static final String KEY_OS = "OS";

    /** Name of the architecture item **/
    public static final String KEY_ARCHITECTURE = "Architecture";

    /**
     * Items keep insertion order and duplicate names are allowed, but lookups only ever see the
     * first one.
     */
    private ArrayList items = new ArrayList();

    public boolean addItem(DocHistoryItem item)
    {
        return items.add(item);
    }

    public boolean addItemWithValue(String name, String value)
    {
        return addItem(new DocHistoryItem(name, value));
    }

    /** 
     * Gets an internal item by name.
     * @param name Name of item to get.
     * @return Item found, null if none found.
     */
    public DocHistoryItem getItem(String name)
    {
        ListIterator iter = items.listIterator();
        DocHistoryItem match = null;

        while(iter.hasNext())
        {
            DocHistoryItem item = (DocHistoryItem) iter.next();
            // A null name throws here; an item whose own name is null never matches.
            if(name.equals(item.getName()))
            {
                match = item;
                break;
            }
        }

        return match;
    }

    public List getItems()
    {
        // The view is read-only but live, so items added later through addItem still show through
        // it.
        return Collections.unmodifiableList(items);
    }

    ////////////////////////////////////////////////////////////////////////////
    // TSLV Methods
    ////////////////////////////////////////////////////////////////////////////

    public void writeRecord(ITslvOutputRecordArchive ar)
                    throws com.jalrolor.reports.common.archive.ArchiveException
    {
        final int idOfBeginToken = 377;
        ar.startRecord(idOfBeginToken, 1792, 1);
        // The count tells readRecord how many item records follow, so it must equal the number
        // written in the loop below.
        ar.storeInt(items.size());
        ar.endRecord();

        ListIterator iter = items.listIterator();

        while(iter.hasNext())
        {
            ((DocHistoryItem)iter.next()).writeRecord(ar);
        }

        // Finish the record
        final int idOfEndToken = 378;
        ar.startRecord(idOfEndToken, 1792, 0);
        ar.endRecord();
    }

    public void readRecord(ITslvInputRecordArchive ar)
                    throws com.jalrolor.reports.common.archive.ArchiveException
    {
        // Start the record
        final int idOfBeginToken = 377;
        final int recordTableVersion = 380;
        ar.startRecord(idOfBeginToken, 1792, recordTableVersion);

        int numItems = ar.loadInt();
        ar.endRecord();

        // A count of zero or less reads no items and goes straight to the end record; a count of 3
        // reads three item records.
        while (numItems > 0)
        {
            DocHistoryItem item = new DocHistoryItem();
            item.readRecord(ar);
            // Items are appended, so reading into a non-empty group keeps the old items in front
            // of the loaded ones.
            addItem(item);
            numItems--;
        }

        // Finish the record
        final int idOfEndToken = 378;
        // Consumes the end record that writeRecord emits with id 378.
        ar.startRecord(idOfEndToken, 1792, recordTableVersion);
        ar.endRecord();
    }
    
    public void logItems(Logger logger) 
    {
        // Each item logs itself, in list order.
        ListIterator i = items.listIterator();
        while(i.hasNext()) {
            ((DocHistoryItem)i.next()).logItem(logger);
        }
    }
    
}
