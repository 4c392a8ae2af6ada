package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contains details of all the interactive sorting on the report.
 */
public final class InteractiveSortManager
{

    private SortItemMap groupSorts = new SortItemMap();
    private SortItemMap recordSorts = new SortItemMap();
    private SortItemMap detailSorts = new SortItemMap();

    InteractiveSortManager()
    {
    }

    /**
     * Creates a new instance of this class by reading from the given <code>ITslvInputRecordArchive</code>.
     * 
     * @param ra <code>ITslvInputRecordArchive</code> from which to read data.
     * @return a new instance of this class that is populated from the given <code>ITslvInputRecordArchive</code>.
     * @throws SaveLoadException thrown when reading from the archive fails.
     */
    static InteractiveSortManager read(ITslvInputRecordArchive ra) throws SaveLoadException
    {
        InteractiveSortManager toReturn = new InteractiveSortManager();
        toReturn.readFrom(ra);
        return toReturn;
    }

    /**
     * Populates this object with the data in the given <code>ITslvInputRecordArchive</code>.
     * 
     * @param ra <code>ITslvInputRecordArchive</code> from which to read data.
     * @throws SaveLoadException thrown when reading from the archive fails.
     */
    private void readFrom(ITslvInputRecordArchive ra) throws SaveLoadException
    {
        // The archive is read in the same order writeTo uses: an opening record, then group,
        // detail and record sorts, then a closing record. Changing the order breaks saved files.
        ra.startRecord(393, 1792, 103);
        ra.endRecord();
        // Each map read replaces the empty map that was created by the field initialiser.
        this.groupSorts = SortItemMap.read(ra);
        this.detailSorts = SortItemMap.read(ra);
        this.recordSorts = SortItemMap.read(ra);
        ra.startRecord(394, 1792, 103);
        ra.endRecord();
    }

    /**
     * Writes this object to the given <code>ITslvOutputRecordArchive</code>.
     * 
     * @param ra <code>ITslvOutputRecordArchive</code> to which to write data.
     * @throws SaveLoadException thrown when writing to the archive fails.
     */
    void writeTo(ITslvOutputRecordArchive ra) throws SaveLoadException
    {
        // Writes version 1. The reader passes 103 as the version it accepts.
        ra.startRecord(393, 1792, 1);
        ra.endRecord();
        // The order is group, detail, record and must match readFrom, even though the fields are
        // declared in a different order.
        this.groupSorts.write(ra);
        this.detailSorts.write(ra);
        this.recordSorts.write(ra);
        ra.startRecord(394, 1792, 1);
        ra.endRecord();
    }

    /**
     * Whether the report has interactive sorting.
     *
     * @return Whether the report has interactive sorting.
     */
    public boolean hasSorts()
    {
        return !this.groupSorts.isEmpty() || !this.detailSorts.isEmpty() || !this.recordSorts.isEmpty();
    }

    /**
     * Adds the given group to the list of interactive sort fields.
     *
     * @param name the group name.
     * @param sortDirection the sort direction.
     */
    void addGroupSort(String name, int sortDirection)
    {
        InteractiveSortItem item = new InteractiveSortItem(name, sortDirection);
        // An item with a name that is already present replaces the old item but keeps the old
        // item's place in the sequence.
        this.groupSorts.add(item);
    }

    /**
     * Removes a group from the list of fields that are used for interactive sorting.
     *
     * @param groupName the group name.
     */
    void removeGroupSort(String groupName)
    {
        this.groupSorts.remove(groupName);
    }

    /**
     * Gets the list of groups that have been added to the interactive sorting list.
     *
     * @return the list of groups that have been added to the interactive sorting list.
     * Each element is of type <code>InteractiveSortItem</code>
     */
    public Collection<InteractiveSortItem> getGroupSorts()
    {
        // The view is read-only, but it is live: later adds and removes show through it.
        return Collections.unmodifiableCollection(this.groupSorts.values());
    }

    /**
     * Adds the given field to the list of fields used for interactive record sorting.
     *
     * @param fieldID the field name.
     * @param sortDirection the sort direction.
     *
     */
    void addRecordSort(String fieldID, int sortDirection)
    {
        InteractiveSortItem item = new InteractiveSortItem(fieldID, sortDirection);
        this.recordSorts.add(item);
    }

    /**
     * Removes the given field from the list of fields used for interactive record sorting.
     *
     * @param fieldID the field name.
     */
    void removeRecordSort(String fieldID)
    {
        this.recordSorts.remove(fieldID);
    }

    /**
     * Gets the list of fields that have been added to the interactive record sorting list.
     *
     * @return the list of fields that have been added to the interactive record sorting list.
     * Each element is of type <code>InteractiveSortItem</code>. 
     */
    public Collection<InteractiveSortItem> getRecordSorts()
    {
        return Collections.unmodifiableCollection(this.recordSorts.values());
    }

    /**
     * Adds the given field to the list of fields used for interactive detail sorting.
     *
     * @param fieldID the field name.
     * @param sortDirection the sort direction.
     *
     */
    void addDetailSort(String fieldID, int sortDirection)
    {
        InteractiveSortItem item = new InteractiveSortItem(fieldID, sortDirection);
        this.detailSorts.add(item);
    }

    /**
     * Removes the given field from the list of fields used for interactive detail sorting.
     *
     * @param fieldID the field name.
     */
    void removeDetailSort(String fieldID)
    {
        this.detailSorts.remove(fieldID);
    }

    /**
     * Gets the list of fields that have been added to the interactive detail sorting list.
     *
     * @return the list of fields that have been added to the interactive detail sorting list.
     * Each element is of type <code>InteractiveSortItem</code>
     */
    public Collection<InteractiveSortItem> getDetailSorts()
    {
        return Collections.unmodifiableCollection(this.detailSorts.values());
    }

    /**
     * <code>SortItemMap</code> is basically a map <code>String</code> -> <code>InteractiveSortItem</code>.
     * This map also keeps sequence of added <code>InteractiveSortItem</code>. And it uses this sequence for persisting to archive
     */
    private final static class SortItemMap
    {
        /**
         * LinkedHashMap keeps insertion order, and that is the order used when saving.
         */
        private final Map<String, InteractiveSortItem> items = new LinkedHashMap<String, InteractiveSortItem>();
 
        /**
         * Creates a new instance of <code>SortItemMap</code> by reading from the given <code>ITslvInputRecordArchive</code>.
         * 
         * @param data <code>ITslvInputRecordArchive</code> from which to read data.
         * @return a new instance of this class that is populated from the given <code>ITslvInputRecordArchive</code>.
         * @throws SaveLoadException thrown when reading from the archive fails.
         */
        private static SortItemMap read(ITslvInputRecordArchive data) throws SaveLoadException
        {
            SortItemMap itemMap = new SortItemMap();
            itemMap.readFrom(data);
            return itemMap;
        }

        /**
         * Writes this object to the given <code>ITslvOutputRecordArchive</code>.
         * 
         * @param data <code>ITslvOutputRecordArchive</code> to which to write data.
         * @throws SaveLoadException thrown when writing to the archive fails.
         */
        private void write(ITslvOutputRecordArchive data) throws SaveLoadException
        {
            data.startRecord(395, 1792, 1);

            //  The item count precedes the items.
            Collection<InteractiveSortItem> sortItems = this.values();
            // The count is written as 16 bits, so more items than an int16 can hold would not read
            // back correctly.
            data.writeInt(sortItems.size());
            data.endRecord();
            for (InteractiveSortItem item : sortItems)
            {
                item.write(data);
            }
            data.startRecord(396, 1792, 0);
            data.endRecord();
        }
         
        /**
         * Populates this object with the data in the given <code>ITslvInputRecordArchive</code>.
         * 
         * @param data <code>ITslvInputRecordArchive</code> from which to read data.
         * @throws SaveLoadException thrown when reading from the archive fails.
         */
        private void readFrom(ITslvInputRecordArchive data) throws SaveLoadException
        {
            data.startRecord(395, 1792, 103);

            // Read in the item count.
            final int itemCount = data.readInt();
            data.endRecord();
            for (int i = 0; i < itemCount; i++)
            {
                // Duplicate names in the archive collapse to the last one read.
                this.add(InteractiveSortItem.read(data));
            }

            data.startRecord(396, 1792, 103);
            data.endRecord();
        }
        
        private boolean isEmpty()
        {
            return this.items.size() == 0;
        }

        private Collection<InteractiveSortItem> values()
        {
            return this.items.values();
        }

        private void remove(String groupName)
        {
           this.items.remove(groupName);
        }

        private void add(InteractiveSortItem item)
        {
            // Items are keyed by name, so names must be unique within one map.
            this.items.put(item.getName(), item);
        }
    }

    /**
     * This class holds a field name and an int value stored with it.
     */

    public final static class InteractiveSortItem
    {
        private final String name;
        /**
         * The position value is stored as passed in; add methods supply the sort direction here.
         */
        private final int position;

        private InteractiveSortItem(String name, int position)
        {
            this.name = name;
            this.position = position;
        }

        public int getPosition()
        {
            return this.position;
        }

        public String getName()
        {
            return this.name;
        }

        private static InteractiveSortItem read(ITslvInputRecordArchive data) throws SaveLoadException
        {
            data.startRecord(397, 1792, 103);
            String name = data.readString();
            int pos = data.readTag();
            data.endRecord();
            return new InteractiveSortItem(name, pos);
        }

        private void write(ITslvOutputRecordArchive data) throws SaveLoadException
        {
            data.startRecord(397, 1792, 1);
            data.writeString(this.name);
            data.writeTag(this.position);
            data.endRecord();
        }
    }
}
