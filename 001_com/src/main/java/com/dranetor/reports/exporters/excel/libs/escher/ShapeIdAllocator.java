package com.dranetor.reports.exporters.excel.libs.escher;

import java.util.Map;
import java.util.TreeMap;

/**
 * Shape ID allocator.
 *
 * An allocated ID packs a base ID into the upper 16 bits and the number of
 * IDs allocated from that base into the lower 16 bits.
 */
final class ShapeIdAllocator
{
    /**
     * The max base ID that is currently allocated.
     */
    private int maxId = 0;

    /**
     * Stores the number of shapes allocated with this ID.
     */
    private final Map<Integer, Integer> shapeCounts;

    /**
     * Constructor
     */
    ShapeIdAllocator()
    {
        shapeCounts = new TreeMap<Integer, Integer>();
    }

    /**
     * Pack the specified data into an int.  The upper 16 bits are the ID and the lower 16 bits are the count.
     * @param id id to allocate
     * @param count count
     * @return ID:Count
     */
    private int pack(int id, int count)
    {
        // We want the lower 16 bits of both values.
        return ((id & 0xffff) << 16) | (count & 0xffff);
    }

    /**
     * Return the base ID for a shape ID, with a count of 0.
     * @param ID shape ID to return
     * @return base ID value associated with the shape ID.
     */
    int baseId(int ID)
    {
        // For example, baseId(3) gives 0x00030000; the first nextId(3) then gives 0x00030001.
        return pack(ID, 0);
    }

    /**
     * Allocates a new ID from the specified base ID.
     * @param baseID baseID to allocate from
     * @return allocated ID
     */
    int nextId(int baseID)
    {
        // Have we used this baseID already?
        Integer index = baseID;

        // Counts are kept per base ID, so each base numbers its shapes from 1 upward
        // independently.
        Integer baseCount = shapeCounts.get(index);
        if (null != baseCount)
        {
            // Yes, increment the count and use the result
            baseCount = new Integer(baseCount.intValue()+1);
        }
        else
        {
            // No, add the baseID and return 1
            baseCount = new Integer(1);
        }

        // Store the count back in the list
        shapeCounts.put(index, baseCount);

        // Store the max base ID
        if (baseID > maxId)
        {
            // Only the largest base seen is tracked, so currentId() reports on that base alone.
            maxId = baseID;
        }

        // return
        return pack(baseID, baseCount.intValue());
    }

    /**
     * Return the number of IDs allocated from a base ID.
     * @param baseID base ID
     * @return the count, 0 when none was allocated
     */
    int getIdCount(int baseID)
    {
        Integer count = shapeCounts.get(baseID);
        return (null == count) ? 0 : count.intValue();
    }

    /**
     * Return the last ID allocated from the max base ID.
     * @return max shape ID allocated.
     */
    int currentId()
    {
        // The map holds no entry for maxId until nextId() has been called with it, so count may be
        // null here.
        Integer count = shapeCounts.get(maxId);

        if (null == count)
        {
            // With nothing allocated yet this is pack(0, 0), which is 0.
            return pack(maxId, 0);
        }
        else
        {
            return pack(maxId, count.intValue());
        }
    }
}
