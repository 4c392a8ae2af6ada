package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IGetIdForObject;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SaveState extends EnumValueToNameMaps implements IGetIdForObject {
    protected boolean saveMode = false;
    protected boolean finished = false;

    protected int nextId = 1; // we'll never use zero
    protected Map<IQEPersist, Integer> persistIds = new IdentityHashMap<IQEPersist, Integer>();
    protected Set<IQEPersist> setA = new HashSet<IQEPersist>();
    protected Set<IQEPersist> setB = new HashSet<IQEPersist>();
    protected Set<IQEPersist> setC = new HashSet<IQEPersist>();
    protected Set<IQEPersist> connectionMembers = new HashSet<IQEPersist>();
    protected Map<Connection, List<IQEPersist>> connectionPersists = new IdentityHashMap<Connection, List<IQEPersist>>();

    protected IOutputRecordArchive archive = null;

    SaveState(Session session, boolean saveMode, IOutputRecordArchive archive) {
        super(session);
        this.saveMode = saveMode;
        this.archive = archive;
    }

    boolean isSaveMode() {
        return saveMode;
    }

    boolean hasId(IQEPersist persist) {
        return persistIds.containsKey(persist);
    }

    void save(IQEPersist persist, IQEPersist dependentPersist)
            throws SaveLoadException, ArchiveException, QueryEngineException {
        // simple overload for one dependent
        List dependents = new ArrayList();
        dependents.add(dependentPersist);
        save(persist, dependents);
    }

    void save(IQEPersist persist) throws SaveLoadException, ArchiveException,
            QueryEngineException {
        // no dependents, no followers
        save(persist, null, null);
    }

    void save(IQEPersist persist, Collection<IQEPersist> dependentPersist)
            throws SaveLoadException, ArchiveException, QueryEngineException {
        save(persist, dependentPersist, null);
    }

    void save(IQEPersist persist, Collection<IQEPersist> dependentPersist,
            Collection<IQEPersist> followerPersists) throws SaveLoadException,
            ArchiveException, QueryEngineException {
        // if it's null or already done, skip it
        if (persist == null || hasId(persist)) {
            return;
        }

        // do dependents first
        if (dependentPersist != null) {
            for (IQEPersist dp : dependentPersist) {
                if (dp == null) {
                    CrystalAssert.ASSERT(false);
                } else {
                    if (!hasId(dp)) {
                        dp.saveTo(this); // save it
                    }
                }
            }
        }

        // set id
        int id = nextId;
        ++nextId;
        persistIds.put(persist, new Integer(id));

        // do followers last
        if (followerPersists != null) {
            for (IQEPersist fp : followerPersists) {
                if (fp == null) {
                    CrystalAssert.ASSERT(false);
                } else {
                    if (!hasId(fp)) {
                        fp.saveTo(this); // save it
                    }
                }
            }
        }
    }

    public int getId(Object obj) {
        if (!(obj instanceof IQEPersist)) {
            return 0;
        }
        Integer integer = persistIds.get(obj);
        int rc = (integer == null ? 0 : integer.intValue());
        return rc;
    }

    void addToSetA(IQEPersist persist) {
        if (!setA.contains(persist)) {
            setA.add(persist);
        }
    }

    void addToSetB(IQEPersist persist) {
        if (!setB.contains(persist)) {
            setB.add(persist);
        }
    }

    void addToSetC(IQEPersist persist) {
        if (!setC.contains(persist)) {
            setC.add(persist);
        }
    }

    void addToConnection(Connection con, IQEPersist persist) {
        if (!connectionMembers.contains(persist)) {
            connectionMembers.add(persist);
            List list = connectionPersists.get(con);
            if (list == null) {
                list = new ArrayList();
                connectionPersists.put(con, list);
            }
            list.add(persist);
        }
    }

    Set<IQEPersist> getSetA() {
        return setA;
    }

    Set<IQEPersist> getSetB() {
        return setB;
    }

    Set<IQEPersist> getSetC() {
        return setC;
    }

    List<IQEPersist> getPersistsFor(Connection con) {
        List list = connectionPersists.get(con);
        if (list == null) {
            list = new ArrayList();
        }
        return list;
    }

    IOutputRecordArchive getArchive() {
        return archive;
    }
}
