package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collections.ObjectMap;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IGetIdForObject;
import com.dranetor.reports.common.assertions.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** @exclude */
public class DependencyTracker extends CursorBase
    implements IGetIdForObject
{
    protected boolean trackingEnabled;
    protected boolean dirty;
    protected int nextIndex;
    protected Map indexMap;
    protected Set newItems;
    protected Set dirtyItems;
    protected Set linkedItems;
    protected Set keyedSet;
    protected Map keyedItems;
    protected ITslvOutputRecordArchive owner;

    DependencyTracker(QuerySession session, boolean trackingEnabled, ITslvOutputRecordArchive owner)
    {
        super(session);
        this.trackingEnabled = false;
        this.dirty = false;
        // Indexes start at 1, so indexOf can use 0 to mean "not registered".
        this.nextIndex = 1;
        this.indexMap = new ObjectMap();
        this.newItems = new HashSet();
        this.dirtyItems = new HashSet();
        this.linkedItems = new HashSet();
        this.keyedSet = new HashSet();
        this.keyedItems = new ObjectMap();
        this.owner = null;

        this.trackingEnabled = trackingEnabled;
        this.owner = owner;
    }

    boolean isTrackingEnabled()
    {
        return this.trackingEnabled;
    }

    boolean isRegistered(Dependent key)
    {
        return this.indexMap.containsKey(key);
    }

    void addDependency(Dependent key, Dependent dependent)
        throws ReportException, ArchiveException, QueryEngineException
    {
        // build a list of dependencies to add
        List list = new ArrayList();
        list.add(dependent);

        // queue the dependencies
        registerAll(key, list);
    }

    void register(Dependent key)
        throws ReportException, ArchiveException, QueryEngineException
    {
        // register an empty dependency
        registerWith(key, null, null);
    }

    void registerAll(Dependent key, Collection dependencies)
        throws ReportException, ArchiveException, QueryEngineException
    {
        // register a dependency list
        registerWith(key, dependencies, null);
    }

    /**
     * A null key or an already registered key is ignored. Each lead is asked to track its
     * dependencies first, so it receives a lower index than the key.
     */
    void registerWith(Dependent key, Collection leads, Collection follows)
        throws ReportException, ArchiveException, QueryEngineException
    {

        // nothing to register
        if (key == null)
        {
            return;
        }

        // already included?
        if (isRegistered(key))
        {
            return;
        }

        // complete or continue processing the dependencies
        if (leads != null)
        {
            for (Iterator iter = leads.iterator(); iter.hasNext();)
            {
                Dependent dependency = (Dependent)iter.next();

                // validate the dependency
                if (dependency == null)
                {
                    Assert.assertTrue(false);
                    continue;
                }

                // do we already contain the dependency?
                if (isRegistered(dependency))
                {
                    continue;
                }

                // register each dependency
                dependency.accept(this);
            }
        }

        // register the key and increment the next index value
        int index = this.nextIndex++;
        this.indexMap.put(key, new Integer(index));

        // continue processing the dependencies?
        if (follows != null)
        {
            for (Iterator iter = follows.iterator(); iter.hasNext();)
            {
                Dependent dependency = (Dependent)iter.next();

                // validate the dependency
                if (dependency == null)
                {
                    Assert.assertTrue(false);
                    continue;
                }

                // do we already contain the dependency?
                if (isRegistered(dependency))
                {
                    continue;
                }

                // register each dependency
                dependency.accept(this);
            }
        }
    }

    /**
     * Returns 0 for non-Dependent objects and for keys that are not registered.
     */
    public int indexOf(
        Object of)
    {
        // wrong type?
        if (!(of instanceof Dependent))
        {
            return 0;
        }

        // get the registration index
        Integer result = (Integer)this.indexMap.get((Dependent)of);
        return result == null ? 0 : result.intValue();
    }

    /**
     * The record id registered for the object, as indexOf gives it (0 for none); the archive asks
     * for ids under this name.
     */
    public int getId(Object obj)
    {
        return indexOf(obj);
    }

    void addNewItem(Dependent dependent)
    {
        // add an item to the list
        if (!this.newItems.contains(dependent))
        {
            this.newItems.add(dependent);
        }
    }

    void addDirtyItem(Dependent dependent)
    {
        // add an item to the list
        if (!this.dirtyItems.contains(dependent))
        {
            this.dirtyItems.add(dependent);
        }
    }

    void addLinkedItem(Dependent dependent)
    {
        // add an item to the list
        if (!this.linkedItems.contains(dependent))
        {
            this.linkedItems.add(dependent);
        }
    }

    /**
     * keyedSet stops a collection from being listed twice, even under different records; only its
     * first record keeps it.
     */
    void addKeyedItem(CachedRecord record, Dependent collection)
    {
        // avoid duplicates
        if (!this.keyedSet.contains(collection))
        {
            // add the item to the set
            this.keyedSet.add(collection);

            // add the item to the collection
            List list = (List)this.keyedItems.get(record);
            if (list == null)
            {
                list = new ArrayList();
                this.keyedItems.put(record, list);
            }
            list.add(collection);
        }
    }

    Set getNewItems()
    {
        return this.newItems;
    }

    Set getDirtyItems()
    {
        return this.dirtyItems;
    }

    Set getLinkedItems()
    {
        return this.linkedItems;
    }

    /**
     * A missing record gives a fresh empty list that is not stored, so adding to that list has no
     * effect on the tracker.
     */
    List getKeyedItems(CachedRecord record)
    {
        List list = (List)this.keyedItems.get(record);
        if (list == null)
        {
            list = new ArrayList();
        }
        return list;
    }

    ITslvOutputRecordArchive getOwner()
    {
        return this.owner;
    }
}
