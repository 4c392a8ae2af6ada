package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.archive.IGetObjectForId;
import com.dranetor.reports.common.assertions.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps record object ids to loaded objects, so that later records can resolve references, and
 * keeps every loaded object in load order.
 */
public class LoadContext extends LoadBase implements IGetObjectForId
{
    Map indexMap = new TreeMap();
    List items = new ArrayList();

    LoadContext(QuerySession session)
    {
        super(session);
    }
    
    void addItem(Dependent object, int index)
    {
        if(object == null)
        {
            return; // don't add a null tag
        }
        // Index 0 marks an object that is not looked up by index.
        if(index != 0)
        {
            // Ids must be unique; a duplicate would replace the earlier object in the map.
            Assert.assertTrue(!indexMap.containsKey(new Integer(index)));
            indexMap.put(new Integer(index), object);
        }
        items.add(object);
    }
    
    boolean containsIndex(int index)
    {
        return indexMap.containsKey(new Integer(index));
    }
    
    /**
     * Returns null for an id that was never added.
     */
    public Object getItem(int index)
    {
        return indexMap.get(new Integer(index));
    }
    
    /**
     * The object loaded under the given record id, as getItem finds it; the archive resolves
     * references under this name.
     */
    public Object getObjectForId(int id)
    {
        return getItem(id);
    }

    List getItems()
    {
        return items;
    }
}
