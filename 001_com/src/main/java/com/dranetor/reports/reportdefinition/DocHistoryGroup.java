/*
 * Keeps an ordered list of name/value history entries for a document, and writes them to or reads
 * them from a record archive. save writes a header record holding the entry count, then one record
 * per entry through DocHistoryItem.save, then an empty closing record. load reads the same layout
 * in the same order, so the two must stay in step. findItem scans the list for a name, and
 * logItems passes each entry to its own debug logger.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.apache.logging.log4j.Logger;

public class DocHistoryGroup
{

    public static final String savedDate = "Saved Date";
    public static final String buildVersion = "Build Version";
    public static final String printEngine = "Print Engine";
    public static final String operatingSystem = "OS";
    public static final String architecture = "Architecture";
    private ArrayList<DocHistoryItem> items;

    public boolean addItem(DocHistoryItem docHistoryItem)
    {
        return items.add(docHistoryItem);
    }

    public boolean addEntry(String name, String value)
    {
        return addItem(new DocHistoryItem(name, value));
    }

    /**
     * Scans the list in insertion order and returns the first entry whose name equals the
     * argument, or null if none does. The name must not be null, because equals is called on it.
     */
    public DocHistoryItem findItem(String name)
    {
        ListIterator li = items.listIterator();
        while(li.hasNext())
        {
            DocHistoryItem item = (DocHistoryItem) li.next();
            if(name.equals(item.getName()))
            {
                return item;
            }
        }
        
        return null;
    }

    public List<DocHistoryItem> getItems()
    {
        // Returns a read-only view over the live list, so entries added later show up through it.
        return Collections.unmodifiableList(items);
    }

    public void save(ITslvOutputRecordArchive archive)
        throws ArchiveException
    {
        // The header record carries only the entry count, which load needs to know how many item
        // records follow.
        archive.startRecord(8011, 3072, 1);
        archive.storeInt32(items.size());
        archive.endRecord();
        
        ListIterator li = items.listIterator();
        while(li.hasNext())
        {
            DocHistoryItem item = (DocHistoryItem) li.next();
            item.save(archive);
        }
        
        // An empty closing record that load reads and skips after the items.
        archive.startRecord(8012, 3072, 0);
        archive.endRecord();
    }

    public void load(ITslvInputRecordArchive archive)
        throws ArchiveException
    {
        // The count is read first, and any further fields in the header record are skipped.
        archive.loadNextRecord(8011, 3072, 8014);
        int entries = archive.loadInt32();
        archive.skipRestOfRecord();
        // A count of zero or less reads no items. Items are appended to whatever the list already
        // holds, because load does not clear it first.
        while(entries > 0)
        {
            DocHistoryItem item = new DocHistoryItem();
            item.load(archive);
            addItem(item);
            entries--;
        }
        
        archive.loadNextRecord(8012, 3072, 8014);
        archive.skipRestOfRecord();
    }

    public void logItems(Logger logger){
        ListIterator li = items.listIterator();
        while(li.hasNext())
        {
            DocHistoryItem item = (DocHistoryItem) li.next();
            item.log(logger);
        }
    }
    /**
     * Starts with an empty list, so save on a new group writes a count of 0 and no item records.
     */
    public DocHistoryGroup() {
        items = new ArrayList<DocHistoryItem>();
    }
}
