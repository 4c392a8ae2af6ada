package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ArchiveEvent;
import com.dranetor.reports.common.io.InputArchive;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.SectionFormat;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.SectionList;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Summary info grid cache.
 */
class TotalCache implements TotalStore {
    /**
     * cached cross-tab grid entries
     * <p>
     * key=grid section number
     * <p>
     * value=HashMap(key=offset string, value=cache entry)
     */
    private HashMap entriesByField;

    private com.dranetor.reports.totaller.definition.SummaryInfo source;
    private int count = 0;

    /**
     * Construct an empty summary info grid page cache
     * 
     * @param source
     *            summary info definition.
     */
    TotalCache(com.dranetor.reports.totaller.definition.SummaryInfo source) {
        this.entriesByField = new HashMap();
        this.source = source;
    }

    /**
     * get number of entries
     * 
     * @return number of entries counted
     */
    public int getCount() {
        return count;
    }

    /**
     * Set count of entries
     * 
     * @param count
     *            - number of entries.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Flush; does nothing.
     */
    public void flush() {
    }

    /**
     * Entry in summary info offset cache
     */
    private class CacheEntry {

        /**
         * number of the grid section this entry belongs to
         */
        int fieldNumber = 0;

        /**
         * key string of this entry
         */
        String name = "";

        /**
         * summary info grid
         */
        CrossTabGrid target = null;

        /**
         * summary info file index, -1 if none
         */
        int index = -1;

        /**
         * Construct a new cache entry
         * 
         * @param fieldNumber
         *            -field number.
         * @param name
         *            - Name.
         * @param target
         *            - Crosstabgrid.
         * @param index
         *            - file index.
         */
        CacheEntry(int fieldNumber, String name, CrossTabGrid target,
                int index) {
            this.fieldNumber = fieldNumber;
            this.name = name;
            this.target = target;
            this.index = index;
        }
    };

    /**
     * load offsets into grid.
     * 
     * @param in
     *            - Input stream.
     * @throws TotallerException
     *             - Totaller exception.
     */
    public void load(InputArchive in) throws TotallerException {
        try {
            for (int i = 0; i < count; i++) {
                // read summary info grid entry fields
                short fieldNumber = in.readShort();
                int index = in.readInt();
                // Loaded entries always carry a file index, so put does not add them to count;
                // count here is the number to read, set before load.
                CrystalAssert.assertTrue(index != -1);
                // The length is a signed short, so a value above 32767 reads as negative and the
                // array allocation throws.
                int size = in.readShort();
                byte[] stringBytes = new byte[size];
                in.readBytes(stringBytes);
                String keyStr = in.getStringDecoder().decode(stringBytes);

                CrystalAssert.assertTrue(fieldNumber < MAX_BYTE_VALUE);

                // Retrieve the grid section for this entry
                GridSection gridSection = source
                        .getGridSection((short) fieldNumber);
                if (gridSection == null) {
                    throw new TotallerException(TotallerResources
                            .getFactory(), ": grid object null!");
                }

                // cache entry, key without its trailing character
                String keyStr2 = keyStr.substring(0, keyStr.length() - 1);
                ArrayList keyList = new ArrayList(1);
                keyList.add(keyStr2);
                // Loaded entries get the same key shape that findEntry builds for a section list
                // with one section and no items, e.g. "abc" becomes "abc;".
                put(gridSection, buildKey(keyList, new ArrayList(1)), null,
                        index);
            }
        } catch (IOException e) {
            throw new TotallerException(TotallerResources.getFactory(), e
                    .getMessage(), e);
        }

    }

    /**
     * put key and summary info offset data into the grid section's map;
     * entries without a file index (-1) are counted.
     * 
     * @param gridSection
     *            - the grid section being used in this cache.
     * @param key
     *            - Key.
     * @param target
     *            - table.
     * @param index
     *            - file index.
     * @throws TotallerException
     *             - Totaller exception.
     */
    private void put(GridSection gridSection, String key, CrossTabGrid target,
            int index) throws TotallerException {
        HashMap gridMap = getOrCreateMap(gridSection, true);
        CrystalAssert.assertTrue(gridMap != null);

        // Maps are filed under the section's border style value, not a field number; two sections
        // with the same value share one map.
        short outKey = gridSection.getBorderStyle();
        // An entry already stored under this key is replaced without adjusting count.
        gridMap.put(key, new CacheEntry(outKey, key, target, index));
        // Only entries with no file index are counted, so removeByField subtracting a whole map
        // size can take count below what was added for it.
        if (index == -1) {
            this.count++;
        }
    }

    /**
     * buildKey
     * 
     * @param aList
     *            - first list of strings.
     * @param bList
     *            - second list of strings.
     * @return - constructed key as a string.
     */
    private String buildKey(ArrayList aList, ArrayList bList) {
        int size = aList.size();
        StringBuffer sb = new StringBuffer();
        // An empty first list still yields ";" so an empty key cannot collide with an empty
        // string, e.g. ([],["x"]) gives ";x;" while (["x"],[]) gives "x;".
        if (size <= 0) {
            sb.append(";");
        } else {
            for (int i = 0; i < size; i++) {
                sb.append(aList.get(i));
                sb.append(";");
            }
        }
        size = bList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                sb.append(bList.get(i));
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * get the map of entries for a grid section.
     * 
     * @param gridSection
     *            - grid for which to look up the map.
     * @param create
     *            - a boolean that says, whether missing map should be created
     *            or not.
     * @return the map, null if it does not exist and was not created.
     */
    private HashMap getOrCreateMap(GridSection gridSection, boolean create) {
        CrystalAssert.assertTrue(gridSection != null);
        short outKey = gridSection.getBorderStyle();
        HashMap dataMap = (HashMap) entriesByField.get(new Integer(outKey));
        if (dataMap != null) {
            return dataMap;
        }
        if (create) {
            // create missing HashMap for this field
            dataMap = new HashMap();
            entriesByField.put(new Integer(outKey), dataMap);
        }
        return dataMap;
    }

    /**
     * Find the cache entry for a section list.
     * 
     * @param section
     *            - section list.
     * @return - returns the found entry, return null if not found.
     */
    private CacheEntry findEntry(SectionList section) {
        CrystalAssert.assertTrue(section instanceof SectionList);
        SectionList tempSection = section;
        SectionFormat hashFormatObj = tempSection.getSectionFormat();
        CrystalAssert.assertTrue(hashFormatObj instanceof GridSection);
        GridSection gridSection = (GridSection) hashFormatObj;

        // get entry from map
        HashMap gridMap = getOrCreateMap(gridSection, true);
        CrystalAssert.assertTrue(gridMap != null);
        String mapKey = buildKey(tempSection.getSections(), tempSection.getItems());

        CacheEntry entry = (CacheEntry) gridMap.get(mapKey);
        return entry;
    }

    /**
     * lookup
     * 
     * @param section
     *            - SectionList.
     * @return - Cross-tabgrid offset.
     * @throws TotallerException
     *             - totaller exception.
     */
    public CrossTabOffset lookup(SectionList section) throws TotallerException {
        CacheEntry entry = findEntry(section);
        if (entry != null) {
            // An entry with a grid wins; an entry with only an index yields an offset with no
            // grid; an entry with neither is treated as absent.
            if (entry.target != null) { // exact wanted entry found
                return new CrossTabOffset(entry.target, entry.index);
            } else if (entry.index != -1) {
                // offset only.
                return new CrossTabOffset(null, entry.index);
            }
        }
        return null;
    }

    /**
     * Ignores change events.
     * 
     * @param msg
     *            - event message.
     */
    public void onChanged(ArchiveEvent msg) {
    }

    /**
     * store summary info into cache
     * 
     * @param section
     *            - Section List.
     * @param target
     *            - the cross-tab-grid object.
     * @param modified
     *            - Modified.
     * @param key
     *            - Key.
     * @throws TotallerException
     *             - throws exception.
     */
    public void store(SectionList section, CrossTabGrid target, int modified,
            int key) throws TotallerException {
        CrystalAssert.assertTrue(modified == -1);

        // ENSURE: grid not already present
        CacheEntry entry = findEntry(section);
        if (entry != null) {
            // Filling an existing entry is allowed only for one that was loaded with an index but
            // no grid yet, and only when no new key is given.
            CrystalAssert.assertTrue(key == -1 && entry.target == null);
            entry.target = target;
        } else {
            // no entry yet: add one for this grid
            put((GridSection) section.getSectionFormat(), buildKey(
                    section.getSections(), section.getItems()), target, key);
        }
    }

    /**
     * removeByField
     * 
     * @param gridSection
     *            - the grid section being used in this cache.
     */
    public void removeByField(GridSection gridSection) {
        CrystalAssert.assertTrue(gridSection != null);
        Integer keyInt = new Integer(gridSection.getBorderStyle());
        HashMap idenMap = (HashMap) entriesByField.get(keyInt);
        if (idenMap != null) {
            // remove from major grid.
            entriesByField.remove(keyInt);
            // cancel out count with size of grid being removed.
            int size = idenMap.size();
            // Holds only while every map entry was counted; loaded entries are not, so this can
            // fail after load.
            CrystalAssert.assertTrue(size >= 0 && size <= count);
            count -= size;
        }
    }

    /**
     * clear
     */
    public void clear() {
        entriesByField.clear();
        count = 0;
    }

    /**
     * Upper bound (exclusive) of grid section numbers read from the stream
     */
    private static final int MAX_BYTE_VALUE = 255;

}
