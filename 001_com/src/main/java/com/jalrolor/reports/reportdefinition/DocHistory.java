package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.VersionInfo;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import org.apache.log4j.Logger;

public class DocHistory
{
    private static Logger logger = Logger.getLogger("com.jalrolor.reports.reportdefinition.DocHistory");
    private ArrayList groups = new ArrayList();

    /** 
     * Finds the last matching history group based on build number, print engine, operating
     * system, and architecture.
     * @param group DOCHistoryGroup to match.
     * @return DocHistoryGroup matched, null if no match.
     */
    private DocHistoryGroup findMatchingGroup(DocHistoryGroup group)
    {
        DocHistoryGroup match = null;
        ListIterator matches = groups.listIterator(groups.size());

        while (matches.hasPrevious())
        {
            DocHistoryGroup thisGroup = (DocHistoryGroup)matches.previous();
            // getItem returns null for a missing key; a group lacking one of the four items
            // does not match.
            if (sameItemValue(thisGroup, group, DocHistoryGroup.KEY_BUILD_VERSION)
                && sameItemValue(thisGroup, group, DocHistoryGroup.KEY_PRINT_ENGINE)
                && sameItemValue(thisGroup, group, DocHistoryGroup.KEY_OS)
                && sameItemValue(thisGroup, group, DocHistoryGroup.KEY_ARCHITECTURE))
            {
                match = thisGroup;
                break;
            }
        }

        return match;
    }

    private static boolean sameItemValue(DocHistoryGroup a, DocHistoryGroup b, String name)
    {
        DocHistoryItem itemA = a.getItem(name);
        DocHistoryItem itemB = b.getItem(name);
        return itemA != null && itemB != null && Objects.equals(itemA.getValue(), itemB.getValue());
    }

    /**
     * Sets the document saved date for this history group.  Does not validate the
     * date string format.
     * @param group DocHistoryGroup to update with saved date.
     * @param date The new document saved date.
     */
    private void setSavedDate(DocHistoryGroup group, String date)
    {
        group.getItem(DocHistoryGroup.KEY_SAVED_DATE).setValue(date);
    }

    /**
     * Creates a DocHistoryGroup for this document save.  If an existing group has the same
     * build version, print engine, operating system and architecture, its saved date is 
     * updated.  Otherwise, a new group is added.
     * @param ver Version information; not used, the build version and print engine are fixed.
     * @return true if document save was recorded successfully, false otherwise.
     */
    public boolean recordSave( VersionInfo ver )
                            throws ArchiveException
    {
        // Create History Item for this save
        DocHistoryGroup thisGroup = new DocHistoryGroup();

        // Get the current date and setup the date string
        Date saveDate = new Date();
        // The date uses the default time zone, so the stored text includes a zone name.
        thisGroup.addItemWithValue(DocHistoryGroup.KEY_SAVED_DATE,
                                   new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z").format(saveDate));

        // Set the build number
        thisGroup.addItemWithValue(DocHistoryGroup.KEY_BUILD_VERSION, "12.2.212.1374");

        // Set the print engine
        thisGroup.addItemWithValue(DocHistoryGroup.KEY_PRINT_ENGINE,
                                   "JRC-CR12-Gemini");

        // Set the os
        thisGroup.addItemWithValue(DocHistoryGroup.KEY_OS, System.getProperty("os.name"));

        // Set the architecture
        thisGroup.addItemWithValue(DocHistoryGroup.KEY_ARCHITECTURE, System.getProperty("os.arch"));

        // Set the return value to true
        boolean result = true;

        // Check for a matching build version, print engine, OS and architecture
        DocHistoryGroup thatGroup = findMatchingGroup(thisGroup);

        if( thatGroup != null )
        {
            // Update the current date and time
            setSavedDate(thatGroup, thisGroup.getItem(DocHistoryGroup.KEY_SAVED_DATE).getValue());
        }
        else
        {
            // Save a new history group
            result =  groups.add(thisGroup);;
        }

        return result;
    }

    public List getGroups()
    {
        return Collections.unmodifiableList(groups);
    }

    public boolean addGroup( DocHistoryGroup group )
    {
        return groups.add(group);
    }

    //////////////////////////////////////////////////////////////////
    // TSLV method implementations
    //////////////////////////////////////////////////////////////////

    public void writeRecord(ITslvOutputRecordArchive ar)
                    throws com.jalrolor.reports.common.archive.ArchiveException
    {
        // Start the record
        final int historyRecordID = 379;
        ar.startRecord(historyRecordID, 1792, 1);
        // Only the count is in the start record; the groups follow as their own records.
        ar.storeInt(groups.size());

        ar.endRecord();

        ListIterator docHistoryGroupIter = groups.listIterator();

        while (docHistoryGroupIter.hasNext())
        {
            ((DocHistoryGroup)docHistoryGroupIter.next()).writeRecord(ar);
        }

        // Finish the record
        final int historyRecordIDEnd = 380;
        // The end record 380 closes the list that readRecord reads.
        ar.startRecord(historyRecordIDEnd, 1792, 0);
        ar.endRecord();
    }

    public void readRecord(ITslvInputRecordArchive ar)
                    throws com.jalrolor.reports.common.archive.ArchiveException
    {
        // Start the record
        int numGroups = ar.loadInt();
        ar.endRecord();

        while (numGroups > 0)
        {
            DocHistoryGroup group = new DocHistoryGroup();
            group.readRecord(ar);
            groups.add(group);

            numGroups--;
        }
        ar.startRecord(380, 1792, 101);
        ar.endRecord();
    }

    public  void logHistory(String historyDesc) {
        if (logger.isDebugEnabled()) {
            logger.debug("Document Save History: " + historyDesc);
        }
        ListIterator i = groups.listIterator();
        while (i.hasNext()) {
            if (logger.isDebugEnabled()) {
                logger.debug("\tHistory Group: " + i.nextIndex());
            }
            ((DocHistoryGroup)i.next()).logItems(logger);
        }
    }

    String getPrintEngine() {
        // Returns the print engine of the last group, or null when there are no groups or no such
        // item.
        if(groups == null || groups.size() == 0)
            return null;
        DocHistoryGroup group = 
                (DocHistoryGroup) groups.get(groups.size() - 1);
        DocHistoryItem item = 
                group.getItem(DocHistoryGroup.KEY_PRINT_ENGINE);
        if(item == null)
            return null;
        return item.getValue();
    }
}
