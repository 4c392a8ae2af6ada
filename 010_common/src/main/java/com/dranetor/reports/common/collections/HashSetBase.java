package com.dranetor.reports.common.collections;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Set kept as the keys of a map, each mapped to one shared marker value. With ordered set,
 * the map is a LinkedMap and iteration follows insertion order; otherwise a HashMapBase.
 * Serialized as the ordered flag, the size and the elements.
 */
public class HashSetBase extends AbstractSet implements java.io.Serializable
{
    private static final Object PRESENT = new Object();

    private final boolean m_ordered;

    private transient Map m_map;

    HashSetBase(int initialCapacity, float loadFactor, boolean ordered)
    {
        m_ordered = ordered;
        m_map = createMap(initialCapacity, loadFactor);
    }

    private Map createMap(int initialCapacity, float loadFactor)
    {
        return m_ordered ? new LinkedMap(initialCapacity, loadFactor)
                         : new HashMapBase(initialCapacity, loadFactor);
    }

    public Iterator iterator()
    {
        return m_map.keySet().iterator();
    }

    public int size()
    {
        return m_map.size();
    }

    public boolean isEmpty()
    {
        return m_map.isEmpty();
    }

    public boolean contains(Object o)
    {
        return m_map.containsKey(o);
    }

    public boolean add(Object o)
    {
        return m_map.put(o, PRESENT) == null;
    }

    public boolean remove(Object o)
    {
        return m_map.remove(o) == PRESENT;
    }

    public void clear()
    {
        m_map.clear();
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeInt(m_map.size());
        for (Iterator it = m_map.keySet().iterator(); it.hasNext();)
            out.writeObject(it.next());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        int size = in.readInt();
        m_map = createMap(Math.max(2 * size, 11), 0.75f);
        for (int i = 0; i < size; i++)
            m_map.put(in.readObject(), PRESENT);
    }
}
