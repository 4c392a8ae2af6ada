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

    // True until endCollectingPass: the objects' save() registers them and their children; after
    // it, save() writes their records.
    protected boolean collectingPass = true;
    // Nothing sets it yet: every save writes the parameters in full.
    protected boolean minimalSave = false;
    // Objects registered through addObject, by kind, in registration order; the session record
    // writes them as its collections.
    protected List<IQEPersist> summaryFields = new ArrayList<IQEPersist>();
    protected List<IQEPersist> links = new ArrayList<IQEPersist>();
    protected List<IQEPersist> queryInfos = new ArrayList<IQEPersist>();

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
        // if it's null, skip it; one that already has an id keeps it, but its dependents and
        // followers are still saved
        if (persist == null) {
            return;
        }

        // do dependents first
        if (dependentPersist != null) {
            for (IQEPersist dp : dependentPersist) {
                if (dp == null) {
                    CrystalAssert.ASSERT(false);
                } else {
                    if (!hasId(dp)) {
                        dp.save(this); // save it
                        save(dp);
                    }
                }
            }
        }

        // set id
        if (!hasId(persist)) {
            int id = nextId;
            ++nextId;
            persistIds.put(persist, new Integer(id));
        }

        // do followers last
        if (followerPersists != null) {
            for (IQEPersist fp : followerPersists) {
                if (fp == null) {
                    CrystalAssert.ASSERT(false);
                } else {
                    if (!hasId(fp)) {
                        fp.save(this); // save it
                        save(fp);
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
        return (integer == null ? 0 : integer.intValue());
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

    boolean isCollectingPass() {
        return collectingPass;
    }

    void endCollectingPass() {
        collectingPass = false;
    }

    boolean isMinimalSave() {
        return minimalSave;
    }

    /**
     * Write pass: only objects that got an id in the collecting pass are written.
     */
    boolean shouldSave(IQEPersist persist) {
        return persist != null && hasId(persist);
    }

    /**
     * Gives the object an id (once) and keeps summary fields, links and query infos for the
     * session record.
     */
    void addObject(IQEPersist persist) throws SaveLoadException, ArchiveException, QueryEngineException {
        if (persist == null || hasId(persist)) {
            return;
        }
        save(persist);
        if (persist instanceof SummaryField) {
            summaryFields.add(persist);
        } else if (persist instanceof Link) {
            links.add(persist);
        } else if (persist instanceof QueryInfo) {
            queryInfos.add(persist);
        }
    }

    /**
     * In the collecting pass, the dependency is collected (its save() runs) when it has no id yet, so that the
     * object's record can refer to it.
     */
    void addDependency(IQEPersist persist, IQEPersist dependency) throws SaveLoadException, ArchiveException, QueryEngineException {
        if (collectingPass && dependency != null && !hasId(dependency)) {
            dependency.save(this);
            addObject(dependency);
        }
    }

    void addDependencies(IQEPersist persist, Collection<? extends IQEPersist> dependencies) throws SaveLoadException, ArchiveException, QueryEngineException {
        if (dependencies == null) {
            return;
        }
        for (IQEPersist dependency : dependencies) {
            addDependency(persist, dependency);
        }
    }

    List<IQEPersist> getSummaryFields() {
        return summaryFields;
    }

    List<IQEPersist> getLinks() {
        return links;
    }

    List<IQEPersist> getQueryInfos() {
        return queryInfos;
    }

    IOutputRecordArchive getArchive() {
        return archive;
    }
}
