package com.dranetor.sdk.occa.report.lib;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ControllableMap<K, V> extends ClonableMap<K, V> implements IControllable
{

    public ControllableMap(Map<? extends K, ? extends V> m)
    {
        super(m);
    }


    public ControllableMap()
    {
        super();
    }


    public void doControllerModification(Object newObject) throws ReportSDKException
    {
        // Controller methods are only performed on directly controllable members.
        assert isDirectlyControllable();
    }


    public void enumerateMembers(IMemberVisitor visitor)
    {
        Iterator<K> keySetItr = super.keySet().iterator();
        while ( keySetItr.hasNext() )
        {
            K key = keySetItr.next();
            V value = super.get(key);
            // Every IClone value is reported as owned, and the visitor's result is written back
            // directly, bypassing the mixin.
            if ( value instanceof IClone )
                super.put(key, (V) visitor.visit((IClone)value, true));
        }
    }


    /**
     * Map entries are not directly controllable; changes go through the controllable mixin.
     */
    public boolean isDirectlyControllable()
    {
        // Because this is always false, every change to the map goes through makeChange.
        return false;
    }

    /**
     * A wrapper class that supports adding a new element to a Set.
     * Adding uses <code>m_controllableMixin.makeChange</code> so that
     * the modified Set can be made part of the <code>ControllableMap</code>.
     */
    private class SetWrapper<W> extends AbstractSet<W>
    {
        private final Set<W> m_baseSet;

        SetWrapper(Set<W> baseSet)
        {
            m_baseSet = baseSet;
        }

        /**
         * Returns an iterator over the elements in this set.  Uses
         * the <code>IteratorWrapper</code> so that all inner operation
         * have their changes reflected in <code>ControllableMap</code>.
         *
         * @return an iterator over the elements in this set
         */
        public Iterator<W> iterator()
        {
            return new IteratorWrapper<W>(m_baseSet.iterator());
        }

        public int size()
        {
            return m_baseSet.size();
        }

        public boolean add(final W element)
        {
            // This is true when the element was not yet present, which matches what
            // Set.add returns.
            final boolean changed = !m_baseSet.contains(element);
            m_controllableMixin.makeChange(new IChange() {
                public void run()
                {
                    m_baseSet.add(element);
                }
            });
            return changed;
        }
    }

    /**
     * A wrapper class that supports adding a new element to a Collection.
     * Adding uses <code>m_controllableMixin.makeChange</code> so that
     * the modified Set can be made part of the <code>ControllableMap</code>.
     */
    private class CollectionWrapper<W> extends AbstractSet<W>
    {
        private final Collection<W> m_baseCollection;

        CollectionWrapper(Collection<W> baseSet)
        {
            m_baseCollection = baseSet;
        }

        /**
         * Returns an iterator over the elements in this set.  Uses
         * the <code>IteratorWrapper</code> so that all inner operation
         * have their changes reflected in <code>ControllableMap</code>.
         *
         * @return an iterator over the elements in this set
         */
        public Iterator<W> iterator()
        {
            return new IteratorWrapper<W>(m_baseCollection.iterator());
        }

        public int size()
        {
            return m_baseCollection.size();
        }

        public boolean add(final W element)
        {
            // Like SetWrapper.add, this reports whether the element was added.
            final int oldSize = m_baseCollection.size();
            m_controllableMixin.makeChange(new IChange() {
                public void run()
                {
                    m_baseCollection.add(element);
                }
            });
            return m_baseCollection.size() != oldSize;
        }
    }

    /**
     * A wrapper class that supports removing the last returned element from an iterator.
     * Removal uses <code>m_controllableMixin.makeChange</code> so that
     * the modified Iterator can be made part of the <code>ControllableMap</code>.
     */
    private class IteratorWrapper<W> implements Iterator<W>
    {
        private final Iterator<W> m_baseIterator;

        IteratorWrapper(Iterator<W> baseIterator)
        {
            m_baseIterator = baseIterator;
        }

        public boolean hasNext()
        {
            return m_baseIterator.hasNext();
        }

        public W next()
        {
            return m_baseIterator.next();
        }

        public void remove()
        {
            // The underlying iterator's remove runs inside the change, so it must follow a next
            // call or it throws.
            m_controllableMixin.makeChange(new IChange() {
                public void run()
                {
                    m_baseIterator.remove();
                }
            });
        }
    }

    /**
     * Returns a set of entries used to iterate keys and values.
     *
     * @return a set of entries used to iterate keys and values.
     */
    public Set<Map.Entry<K, V>> entrySet()
    {
        return new SetWrapper<Map.Entry<K, V>>(super.entrySet());
    }

    public Set<K> keySet()
    {
        return new SetWrapper<K>(super.keySet());
    }


    public Collection<V> values()
    {
        return new CollectionWrapper<V>(super.values());
    }

    public void clear()
    {
        m_controllableMixin.makeChange(new IChange() {
            public void run()
            {
                ControllableMap.super.clear();
            }
        });
    }

    public V put(final K key, final V value)
    {
        // The old value is read before the change runs, so it reflects the map as it was before
        // the put.
        V oldValue = get(key);
        m_controllableMixin.makeChange(new IChange() {
            public void run()
            {
                ControllableMap.super.put(key, value);
            }
        });
        return oldValue;
    }

    public void putAll(final Map<? extends K, ? extends V> t)
    {
        // The whole map is applied as a single change rather than one change per entry.
        m_controllableMixin.makeChange(new IChange() {
            public void run()
            {
                ControllableMap.super.putAll(t);
            }
        });
    }

    public V remove(final Object key)
    {
        V oldValue = get(key);
        m_controllableMixin.makeChange(new IChange() {
            public void run()
            {
                ControllableMap.super.remove(key);
            }
        });
        return oldValue;
    }

    /**
     * @see IControllable#getControllableMixin.
     */
    public ControllableMixin getControllableMixin()
    {
        return m_controllableMixin;
    }

    private final ControllableMixin m_controllableMixin = new ControllableMixin(this);


}
