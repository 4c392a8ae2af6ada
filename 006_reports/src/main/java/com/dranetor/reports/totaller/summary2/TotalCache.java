/*
 * Caches grid cells by field and key path and persists their positions. For a plain grid, fieldMap
 * maps a field's border-style value to a map from path key to CacheEntry. For a crosstab,
 * groupedMaps adds an outer level keyed by the request's group key. setCell and locate register
 * and find cells, writeAllCells writes cell data and records offsets, and writeEntries writes each
 * entry's field, offset and key, plus crosstab group indexes, in the layout readEntries reads
 * back.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.buffer.DataReader;
import com.dranetor.reports.common.io.DataStream;
import com.dranetor.reports.common.io.StringEncoder;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportElementMarker;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridCellWriter;
import com.dranetor.reports.totaller.GridRequest;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.definition.TotallerEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class TotalCache implements TotalCacheOps
{
    /**
     * Request built for each stored entry while reading; it has no sub-path, so its key comes from
     * the path alone.
     */
    class GridCell implements GridRequest
    {
        ReportObject field = null;
        int index = 0;
        ArrayList path;
        ReportElementMarker groupKey = null;

        public void setField(ReportObject field)
        {
            this.field = field;
        }

        public ReportObject getField()
        {
            return field;
        }

        public void setPath(ArrayList path)
        {
            this.path = path;
        }

        public ArrayList getPath()
        {
            return path;
        }

        public ArrayList getSubPath()
        {
            return null;
        }

        void setGroupKey(ReportElementMarker groupKey)
        {
            this.groupKey = groupKey;
        }

        public ReportElementMarker getGroupKey()
        {
            return groupKey;
        }

        void setIndex(int index)
        {
            this.index = index;
        }

        int getIndex()
        {
            return index;
        }
    }

    /**
     * One cached cell. position stays -1 until an offset is known from writing or reading, and
     * cell is null for entries loaded from a stream until setCell supplies one.
     */
    private class CacheEntry
    {
        int fieldId = 0;
        String key = "";
        Grid cell = null;
        int position = -1;

        CacheEntry(int fieldIndex, String keyValue, Grid Cell, int cellPos)
        {
            this.fieldId = fieldIndex;
            this.key = keyValue;
            this.cell = Cell;
            this.position = cellPos;
        }
    }

    private static final int MAX_INDEX = 255;
    private HashMap fieldMap;
    private HashMap groupedMaps;
    private int entryCount = 0;
    private TotallerEngine definition;

    TotalCache(TotallerEngine definition)
    {
        this.definition = definition;
    }

    public int getEntryCount()
    {
        return entryCount;
    }

    /**
     * readEntries reads exactly this many entries, so the count must be set before reading.
     */
    public void setEntryCount(int value)
    {
        this.entryCount = value;
    }

    public void finish()
    {
    }

    public void readEntries(DataReader reader) throws TotallerException
    {
        // For a crosstab whose cell writer reports a version below 2816, nothing is read and the
        // count is reset to zero.
        if (definition.isCrosstab()
            && definition.getCellWriter().getVersion() < 2816)
        {
            entryCount = 0;
            return;
        }

        try
        {
            // Entries are collected first and stored only after all are read, because in a
            // crosstab the map an entry belongs to depends on its group key, and the group keys
            // follow all field entries in the stream.
            GridCell[] cells = new GridCell[entryCount];
            for (int counter = 0; counter < entryCount; ++counter)
            {
                // Each entry is a short field index, an int cell offset, a short key length in
                // bytes and then the key bytes, matching writeMap.
                short fieldIndex = reader.readShort();
                int cellPos = reader.readInt();
                CrystalAssert.check(cellPos != -1);

                short keylen = reader.readShort();
                // Keys are written at two bytes per character, so the byte length must be even.
                CrystalAssert.check(keylen % 2 == 0);

                byte[] byteBuf = new byte[keylen];
                reader.readFully(byteBuf);
                String keyval = reader.getEncoding().decode(byteBuf);

                CrystalAssert.check(fieldIndex < MAX_INDEX);
                GridObject gridObj = definition.getObjectById((short) fieldIndex);
                if (gridObj == null)
                {
                    throw new TotallerException(TotallerResources.getFactory(), ": grid object null!");
                }

                // the stored key ends with a terminator character
                keyval = keyval.substring(0, keyval.length() - 1);
                // Wrapping the trimmed key as a one-element path makes buildKey restore the
                // trailing separator: stored "A;B;" becomes "A;B" and then "A;B;" again.
                ArrayList columnPath = new ArrayList(1);
                columnPath.add(keyval);
                keyval = buildKey(columnPath, new ArrayList(1));

                GridCell cell = new GridCell();
                cells[counter] = cell;
                cell.setField(gridObj);
                cell.setPath(columnPath);
                cell.setIndex(cellPos);
            }

            if (definition.isCrosstab())
            {
                for (int counter = 0; counter < entryCount; ++counter)
                {
                    short groupIndex = reader.readShort();
                    CrystalAssert.check(groupIndex >= 0);

                    GridCell cell = cells[counter];
                    cell.setGroupKey(definition.getGroupAt((int) groupIndex));
                }
            }

            for (int counter = 0; counter < entryCount; ++counter)
            {
                GridCell cell = cells[counter];

                String keyval = buildKey(cell.getPath(), cell.getSubPath());
                // Entries read here already carry their offset, so putEntry does not raise
                // entryCount for them.
                putEntry(cell, keyval, null, cell.getIndex());
            }
        }
        catch (IOException ex)
        {
            throw new TotallerException(TotallerResources.getFactory(), ex.getMessage(), ex);
        }
    }


    /**
     * Writes each entry's cell in map order, records its offset relative to baseOffset, and
     * returns how many cells were written; entries without a cell are dropped from their map.
     */
    private int writeCells(long baseOffset, HashMap grid, DataStream dos) throws TotallerException
    {
        int count = 0;
        GridCellWriter writer = definition.getCellWriter();

        try
        {
            Iterator mapIter = grid.values().iterator();
            while (mapIter.hasNext())
            {
                HashMap entryMap = (HashMap) mapIter.next();

                Iterator iter = entryMap.values().iterator();
                while (iter.hasNext())
                {
                    CacheEntry entry = (CacheEntry) iter.next();
                    if (entry.cell == null)
                    {
                        // This removes the entry from its inner map through the iterator.
                        iter.remove();
                        continue;
                    }
                    ++count;

                    CrystalAssert.check(entry.cell != null);
                    // remember where the cell starts, relative to the base offset
                    entry.position = (int) (dos.getPosition() - baseOffset);
                    writer.writeCell(entry.cell, dos);
                }
            }
        }
        catch (IOException io)
        {
            throw new TotallerException(TotallerResources.getFactory(), ": grid object null!");
        }

        return count;
    }

    /**
     * Offsets are measured from the stream position on entry. For a crosstab each group's map is
     * written in turn and the counts are summed; a crosstab with no groups resets entryCount to
     * zero.
     */
    public int writeAllCells(DataStream dos) throws TotallerException
    {
        int count = 0;
        long lastOffset = -1L;
        long baseOffset;
        try
        {
            baseOffset = dos.getPosition();
        }
        catch (IOException io)
        {
            throw new TotallerException(TotallerResources.getFactory(), ": grid object null!");
        }

        if (!definition.isCrosstab())
        {
            if (fieldMap != null)
            {
                count = writeCells(baseOffset, fieldMap, dos);
            }
        }
        else
        {
            if (groupedMaps != null)
            {
                Iterator keyIter = groupedMaps.entrySet().iterator();
                while (keyIter.hasNext())
                {
                    Map.Entry currentEntry = (Map.Entry) keyIter.next();
                    count += writeCells(baseOffset, (HashMap) currentEntry.getValue(), dos);
                }
                return count;
            }
            entryCount = 0;
        }

        return count;
    }


    /**
     * Writes one descriptor per entry and needs every position already set, by writeAllCells or
     * readEntries. A 3-character key takes 6 bytes and must fit the short length field.
     */
    private int writeMap(long baseOffset, HashMap grid, DataStream dos) throws TotallerException
    {
        int count = 0;
        try
        {
            Iterator mapIter = grid.values().iterator();
            while (mapIter.hasNext())
            {
                HashMap entryMap = (HashMap) mapIter.next();

                Iterator iter = entryMap.values().iterator();
                while (iter.hasNext())
                {
                    CacheEntry entry = (CacheEntry) iter.next();
                    ++count;

                    int index = entry.fieldId;
                    int position = entry.position;
                    String keyval = entry.key;

                    CrystalAssert.check(position != -1);

                    dos.writeShort(index);
                    dos.writeInt(position);

                    byte[] binbuf = new byte[keyval.length() * 2];
                    StringEncoder.encode(keyval, binbuf, 0);

                    int buflen = binbuf.length;
                    CrystalAssert.check(buflen <= 0xFFFF);
                    dos.writeShort(buflen);
                    dos.writeBytes(binbuf);
                }
            }
        }
        catch (IOException io)
        {
            throw new TotallerException(TotallerResources.getFactory(), ": grid object null!");
        }

        return count;
    }

    public void writeEntries(DataStream dos) throws TotallerException
    {
        try
        {
            long baseOffset = dos.getPosition();

            // In a crosstab each summary has to be matched with its group index.
            // The field/position entries are written first while the group index
            // of each one is recorded; the group indexes follow in the same order.

            int count = 0;
            if (!definition.isCrosstab())
            {
                if (fieldMap != null)
                {
                    count += writeMap(baseOffset, fieldMap, dos);
                }
            }
            else if (groupedMaps != null)
            {
                // One group index per written entry, in write order: the first group's entries
                // fill slots 0 to n-1, and the next group continues from n.
                int[] levels = new int[entryCount];

                Iterator keyIter = groupedMaps.entrySet().iterator();
                while (keyIter.hasNext())
                {
                    Map.Entry currentEntry = (Map.Entry) keyIter.next();
                    ReportElementMarker groupKey = (ReportElementMarker) currentEntry.getKey();
                    HashMap mapValue = (HashMap) currentEntry.getValue();

                    int start = count;
                    count += writeMap(baseOffset, mapValue, dos);

                    int levelIndex = definition.getGroupIndex(groupKey);
                    CrystalAssert.check(levelIndex >= 0);

                    for (int counter = start; counter < count; ++counter)
                    {
                        levels[counter] = levelIndex;
                    }
                }

                CrystalAssert.check(count == entryCount);
                for (int counter = 0; counter < entryCount; ++counter)
                {
                    dos.writeIndex(levels[counter]);
                }
            }
        }
        catch (IOException io)
        {
            throw new TotallerException(TotallerResources.getFactory(), ": grid object null!");
        }
    }

    private void putEntry(GridRequest source, String baseKey, Grid cell, int cellPosition)
        throws TotallerException
    {
        HashMap map = getMapFor(source, true);
        CrystalAssert.check(map != null);

        short border = ((GridObject) source.getField()).getBorderStyle();
        String key = baseKey;

        // The entry's field id is the border-style value that also keys the inner map; writeMap
        // stores that value, and readEntries uses it to look up the grid object.
        map.put(key, new CacheEntry(border, baseKey, cell, cellPosition));
        if (cellPosition == -1)
        {
            ++entryCount;
        }
    }

    /**
     * Appends path elements and then sub-path elements, each followed by ';'. An empty or null
     * path yields a lone ';', so path [A,B] with no sub-path gives "A;B;", and no path with
     * sub-path [X] gives ";X;".
     */
    private String buildKey(ArrayList p, ArrayList s)
    {
        int count = (p != null) ? p.size() : 0;
        StringBuffer buf = new StringBuffer();
        if (count > 0)
        {
            for (int counter = 0; counter < count; ++counter)
            {
                buf.append(p.get(counter));
                buf.append(";");
            }
        }
        else
        {
            buf.append(";");
        }

        count = (s != null) ? s.size() : 0;
        if (count > 0)
        {
            for (int counter = 0; counter < count; ++counter)
            {
                buf.append(s.get(counter));
                buf.append(";");
            }
        }

        return buf.toString();
    }

    /**
     * Looks up the inner map under an Integer key; a missing map is created and stored only when
     * create is true, otherwise null is returned.
     */
    private HashMap getOrCreateMap(HashMap entries, int index, boolean create)
    {
        HashMap result = (HashMap) entries.get(new Integer(index));
        if (result != null)
        {
            return result;
        }

        if (create)
        {
            result = new HashMap();
            if (result != null)
            {
                entries.put(new Integer(index), result);
            }
        }
        return result;
    }

    /**
     * The outer map is created on demand even when create is false. A crosstab request for an
     * unknown group returns null unless create is true.
     */
    private HashMap getMapFor(GridRequest source, boolean create)
    {
        GridObject field = (GridObject) source.getField();
        short border = field.getBorderStyle();

        if (!definition.isCrosstab())
        {
            if (fieldMap == null)
            {
                fieldMap = new HashMap();
            }
            return getOrCreateMap(fieldMap, border, create);
        }
        else
        {
            if (groupedMaps == null)
            {
                groupedMaps = new HashMap();
            }

            ReportElementMarker key = source.getGroupKey();
            HashMap map = (HashMap) groupedMaps.get(key);

            if (map != null)
            {
                return getOrCreateMap(map, border, create);
            }
            else if (create && (map == null))
            {
                map = new HashMap(0);
                groupedMaps.put(key, map);
                return getOrCreateMap(map, border, create);
            }

            return null;
        }
    }

    /**
     * Returns the cell with its position when a cell is present, or the position alone when only
     * the offset is known. Returns null when the entry is missing or has neither.
     */
    public EnginePosition locate(GridRequest source) throws TotallerException
    {
        CacheEntry entry = findEntry(source);
        if (entry != null)
        {
            if (entry.cell != null)
            {
                return new EnginePosition(entry.cell, entry.position);
            }
            if (entry.position != -1)
            {
                return new EnginePosition(null, entry.position);
            }
            return null;
        }
        return null;
    }

    /**
     * An existing entry must still lack a cell, must be called with no position, and only gains
     * the cell. Otherwise a new entry is keyed from the request's path and sub-path.
     */
    public void setCell(GridRequest source, Grid cell, int index, int cellPosition)
        throws TotallerException
    {
        CrystalAssert.check(index == -1);

        CacheEntry entry = findEntry(source);
        if (entry != null)
        {
            CrystalAssert.check((cellPosition == -1) && (entry.cell == null));
            entry.cell = cell;
        }
        else
        {
            GridObject field = (GridObject) source.getField();
            String key = buildKey(source.getPath(), source.getSubPath());

            putEntry(source, key, cell, cellPosition);
        }
    }

    /**
     * Drops the whole inner map for the field's border-style value, removing every entry that
     * shares that value, and subtracts their number from entryCount.
     */
    private void removeFromMap(HashMap map, GridObject field)
    {
        CrystalAssert.check((map != null) && (field != null));

        Integer keyObject = new Integer(field.getBorderStyle());
        HashMap remove = (HashMap) map.get(keyObject);
        if (remove != null)
        {
            map.remove(keyObject);

            int count = remove.size();
            CrystalAssert.check((count >= 0) && (count <= entryCount));
            entryCount -= count;
        }
    }

    /**
     * In a crosstab the field's map is removed from every group.
     */
    public void removeField(GridObject field)
    {
        if (!definition.isCrosstab())
        {
            if (fieldMap != null)
            {
                removeFromMap(fieldMap, field);
            }
        }
        else
        {
            if (groupedMaps == null)
            {
                return;
            }

            Iterator iter = groupedMaps.values().iterator();
            while (iter.hasNext())
            {
                HashMap map = (HashMap) iter.next();
                removeFromMap(map, field);
            }
        }
    }

    public void clear()
    {
        if (fieldMap != null)
        {
            fieldMap.clear();
        }

        if (groupedMaps != null)
        {
            groupedMaps.clear();
        }

        entryCount = 0;
    }

    /**
     * Looks up with create set, so a lookup for a new field or group leaves empty maps behind. The
     * key is built the same way as when storing.
     */
    private CacheEntry findEntry(GridRequest source)
    {
        CrystalAssert.check(source instanceof GridRequest);
        GridRequest request = source;

        ReportObject object = request.getField();
        CrystalAssert.check(object instanceof GridObject);

        GridObject field = (GridObject) object;
        HashMap map = getMapFor(source, true);

        CrystalAssert.check(map != null);
        return (CacheEntry) map.get(buildKey(request.getPath(), request.getSubPath()));
    }
}
