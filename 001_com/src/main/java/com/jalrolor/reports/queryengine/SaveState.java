package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IGetIdForObject;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the class that keeps track of context information during a save
 * operation.
 */
public class SaveState extends EnumValueToNameMaps implements IGetIdForObject
{
    // true if this is a deferred save operation
    protected boolean deferred = false;

    // true when the save is complete
    protected boolean complete = false;

    // The next unique id value to assign
    protected int nextId = 1;

    // A map of ids by IQEPersist objects which have been assigned IDs
    protected Map idByObject = new IdentityHashMap();

    // The set of IQEPersist objects that have been marked as saved
    protected Set savedPersists = new HashSet();

    // The set of IQEPersist objects that have been marked as collected
    protected Set collectedPersists = new HashSet();

    // The set of other objects that have been marked as saved
    protected Set savedObjects = new HashSet();

    // The set of connection-dependent objects, and their lists by Connection
    protected Set connectionMembers = new HashSet();
    protected Map persistsByConnection = new IdentityHashMap();

    // current open archive
    protected IOutputRecordArchive archive = null;

    SaveState(Session session, boolean deferred, IOutputRecordArchive archive)
    {
        super(session);
        this.deferred = deferred;
        this.archive = archive;
    }

    // whether we are in deferred mode
    boolean isDeferred()
    {
        return deferred;
    }

    // whether the object has been assigned an id
    boolean isSaved(IQEPersist persist)
    {
        return idByObject.containsKey(persist);
    }


    // SaveWithDependency method
    void saveWithDependency(IQEPersist persist, IQEPersist dependency)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        List dependencies = new ArrayList();
        dependencies.add(dependency);
        this.saveWithDependencies(persist, dependencies);
    }

    // Save method
    void save (IQEPersist persist)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        this.saveGraph(persist, null, null);
    }

    // SaveWithDependencies method
    void saveWithDependencies(IQEPersist persist, Collection dependencies)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        this.saveGraph(persist, dependencies, null);
    }

    // SaveGraph method
    void saveGraph(IQEPersist persist, Collection dependencies, Collection connectionDependencies)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // leave this routine if nothing to be done
        if ((persist == null) || this.isSaved(persist))
            return;

        // Now save any objects that we depend on
        if (dependencies != null)
        {
            Iterator i = dependencies.iterator();
            while (i.hasNext())
            {
                IQEPersist dependency = (IQEPersist) i.next();

                if (dependency == null)
                {
                    CrystalAssert.assertTrue(false);
                }
                else if (! this.isSaved(dependency))
                {
                    dependency.registerDependencies(this);
                }
            }
        }

        // now assign this object an id
        int id = this.nextId;
        this.nextId++;
        idByObject.put(persist, (id));

        // then save any per-connection objects that we depend on
        if (connectionDependencies != null)
        {
            Iterator i = connectionDependencies.iterator();
            while (i.hasNext())
            {
                IQEPersist dependency = (IQEPersist) i.next();

                if (dependency == null)
                {
                    CrystalAssert.assertTrue(false);
                }
                else if (! this.isSaved(dependency))
                {
                    dependency.registerDependencies(this);
                }
            }
        }
    }

    // returns the id on an item
    @Override
    public int getId(Object obj)
    {
        if (!(obj instanceof IQEPersist)) return 0;

        Integer id = ((Integer)(idByObject.get((IQEPersist) obj)));
        return ((id != null) ? id : 0);
    }

    // mark something as saved
    void markSaved(IQEPersist persist)
    {
        if (! this.savedPersists.contains(persist))
            this.savedPersists.add(persist);
    }

    // mark something as collected
    void markCollected(IQEPersist persist)
    {
        if (! this.collectedPersists.contains(persist))
            this.collectedPersists.add(persist);
    }

    // mark object as saved
    void markObject(IQEPersist persist)
    {
        if (! this.savedObjects.contains(persist))
            this.savedObjects.add(persist);
    }

    // add a persist to the set of members and to the list for its connection
    void addForConnection(Connection connection, IQEPersist qePersist)
    {
        // Since only unique items can be added, make sure this one isn't
        // already present
        if (! this.connectionMembers.contains(qePersist))
        {
            this.connectionMembers.add(qePersist);

            // Now insert this into the list of per-connection members
            List list = (List) persistsByConnection.get(connection);
            if (list == null)
            {
                list = new ArrayList();
                persistsByConnection.put(connection, list);
            }
            list.add(qePersist);
        }
    }

    // various group accessors
    Set getSavedPersists()
    {
        return this.savedPersists;
    }

    Set getCollectedPersists()
    {
        return this.collectedPersists;
    }

    Set getSavedObjects()
    {
        return this.savedObjects;
    }

    List getPersistsForConnection(Connection connection)
    {
        List list = (List) persistsByConnection.get(connection);
        if (list == null)
            list = new ArrayList();
        return list;
    }

    IOutputRecordArchive getArchive()
    {
        return this.archive;
    }
}
