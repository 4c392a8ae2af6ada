/*
 * Keeps one data source per query and processing plan in two nested insertion-ordered maps, and
 * saves or restores them alongside a QueryManager. Saving writes an index record that refers to
 * each query by its position in the QueryManager and to each plan by its position in the query's
 * plan list. It then multiplexes the serialized data sources into one document in the same nested
 * order. Loading reads that index back, splits the document into per-source streams and pairs them
 * with queries and plans by walking the index in the same order, so the QueryManager must already
 * hold the queries the indexes point to.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datamodel.IDFSession;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.MultiplexedInputStream;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.datafoundation.DFObjectFactory;
import com.dranetor.reports.datalayer.DataLayerDataSourceFactory;
import com.dranetor.reports.datalayer.IDLDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** This is a relatively light-weight class which only holds references to data
 *  source objects. There is one data source for any query/processing plan pair.
 */
public final class QueryDataSourceManager extends LinkedHashMap<RDPQuery, Map<ProcessingPlan, IDLDataSource>>
{
    /**
     * Name of the document that holds the multiplexed data sources; save writes it under this name
     * and loadDataSources opens it by the same name.
     */
    private static final String streamName = "QDSM";

    /**
     * Shared instance created when the class loads; load and the public constructor build separate
     * managers.
     */
    static final QueryDataSourceManager instance = new QueryDataSourceManager();

    QueryDataSourceManager(int initialCapacity)
    {
        super(initialCapacity);
    }

    public QueryDataSourceManager()
    {
    }

    /**
     * Returns null both when the query has no entry and when it has no data source for the plan,
     * so callers cannot tell the two cases apart.
     */
    public IDLDataSource getDataSource(RDPQuery query, ProcessingPlan plan)
    {
        Map<ProcessingPlan, IDLDataSource> thisQuerys = get(query);
        if(thisQuerys == null)
        {
            return null;
        }
        return thisQuerys.get(plan);
    }

    /**
     * Creates the inner plan map on first use. Putting an existing query key again does not move
     * it in the outer map's insertion order, so save order stays the order in which queries were
     * first added. A plan that is already present has its data source replaced in place.
     */
    public void putDataSource(RDPQuery query, ProcessingPlan plan, IDLDataSource dataSource)
    {
        Map<ProcessingPlan, IDLDataSource> thisQuerys = get(query);
        if(thisQuerys == null)
        {
            thisQuerys = new LinkedHashMap<ProcessingPlan, IDLDataSource>();
        }
        thisQuerys.put(plan, dataSource);
        put(query, thisQuerys);
    }

    /**
     * Only the inner entry is removed; a query whose last plan goes keeps an empty map, which save
     * still writes with a plan count of zero.
     */
    public void removeDataSource(RDPQuery query, ProcessingPlan plan)
    {
        Map<ProcessingPlan, IDLDataSource> thisQuerys = get(query);
        if(thisQuerys == null)
        {
            return;
        }
        thisQuerys.remove(plan);
    }

    /**
     * The first record holds the query count, then for each query its QueryManager index, its plan
     * count and each plan's position in query.getPlans(). The empty second record closes the
     * block, and loadQueryIndexes reads both. Example: Q0 with plans A, B and Q1 with plan C, at
     * manager indexes 0 and 1, are written as 2, 0, 2, iA, iB, 1, 1, iC.
     */
    private void saveQueryIndexes(ITslvOutputRecordArchive archive, QueryManager mgr) throws SaveLoadException
    {
        if(archive == null || mgr == null)
        {
            throw new InvalidParameterException();
        }
        archive.startRecord(0x1964, (short)0xc00, 4);
        int querysCount = this.size();
        archive.storeInt32(querysCount);
        for(RDPQuery query :  this.keySet())
        {
            final int queryIndex = mgr.indexOfQuery(query);
            archive.storeInt32(queryIndex);
            final Map<ProcessingPlan, IDLDataSource> thisQuerys = get(query);
            final int planCount = thisQuerys.size();
            archive.storeInt32(planCount);
            for(ProcessingPlan plan : thisQuerys.keySet())
            {
                final int planIndex = query.getPlans().indexOf(plan);
                assert planIndex >= 0;
                archive.storeInt32(planIndex);
            }
        }
        archive.endRecord();

        archive.startRecord(0x1965, (short)0xc00, 0);
        archive.endRecord();
    }

    /**
     * Data sources are serialized in the same outer-then-inner order that saveQueryIndexes used
     * and are numbered 0, 1, 2 and so on. Their position in the multiplexed document is the only
     * link between a stream and its query and plan. In the example above, streams 0, 1 and 2
     * belong to A, B and C.
     */
    public void save(ITslvOutputRecordArchive archive, DirectoryEntry targetLocation, QueryManager mgr)
            throws SaveLoadException
    {
        int streamIndex = 0;
        LinkedHashMap<Integer, InputStream> streams = new LinkedHashMap<Integer, InputStream>(this.size());
        InputStream stream = null;
        if(archive == null || targetLocation == null || mgr == null)
        {
            throw new InvalidParameterException();
        }
        try
        {
            saveQueryIndexes(archive, mgr);
            for(RDPQuery query : this.keySet())
            {
                for(IDLDataSource dataSource : get(query).values())
                {
                    stream = DataLayerDataSourceFactory.saveDataSource(DFObjectFactory.DFType.QE, dataSource);
                    streams.put(streamIndex++, stream);
                }
            }
            InputStream mux = new MultiplexedInputStream(streams);
            StreamBuilder.addDocument(targetLocation, streamName, mux);
        }
        catch(IOException ioerr)
        {
            throw new SaveLoadException("JRC00003164", null, ioerr);

        }
        finally
        {
            // Component streams are closed whether or not the write succeeded, and the map is
            // cleared afterwards.
            try
            {
                for(InputStream str : streams.values())
                {
                    str.close();
                }
                streams.clear();
            }
            catch(IOException ioerr)
            {
                throw new SaveLoadException("JRC00003165", null, ioerr);

            }
        }
    }
    /**
     * Reads the record written by saveQueryIndexes into a map from query index to a list of plan
     * indexes. The map keeps archive order, which loadDataSources relies on to match streams by
     * position. skipRestOfRecord moves past any data left in each record, and an archive error is
     * wrapped in a SaveLoadException.
     */
    private Map<Integer, List<Integer>> loadQueryIndexes(ITslvInputRecordArchive archive)
            throws SaveLoadException
    {
        if(archive == null)
        {
            throw new InvalidParameterException();
        }
        try
        {
            archive.loadNextRecord(0x1964, (short)0xc00, 0x1965);
            Map<Integer, List<Integer>> queryContextIndexes = new LinkedHashMap<Integer, List<Integer>>();
            int queryCount = archive.loadInt32();
            for(int i = 0; i < queryCount; i++)
            {
                int thisQueryIndex = archive.loadInt32();
                int thisPlanCount = archive.loadInt32();
                List<Integer> thisQueryPlanIndexes = new ArrayList<Integer>(thisPlanCount);
                for(int k = 0; k < thisPlanCount; k++)
                {
                    int planIndex = archive.loadInt32();
                    thisQueryPlanIndexes.add(planIndex);
                }
                queryContextIndexes.put(thisQueryIndex, thisQueryPlanIndexes);
            }
            archive.skipRestOfRecord();
            archive.loadNextRecord(0x1965, (short)0xc00, 0x1965);
            archive.skipRestOfRecord();
            return queryContextIndexes;
        }
        catch(ArchiveException aerr)
        {
            throw new SaveLoadException("JRC00003166", null, aerr);
        }
    }
    /**
     * The total number of plan entries across all queries gives the number of temporary streams.
     * After demultiplexing fills them, the loops walk queries and plans in index order with one
     * running counter, so the n-th plan entry gets the n-th stream. Queries are looked up by index
     * in mgr and plans by index in the query's plan list, and each rebuilt data source is stored
     * through putDataSource.
     */
    private void loadDataSources(ITslvInputRecordArchive archive, DirectoryEntry sourceLocation,
                                 TempFileManager2 tempFileManager2, QueryManager mgr, WorkerProgress progress, IDFSession dfSession)
            throws SaveLoadException
    {
        Map<Integer, OutputStream> streams = null;
        if(archive == null || sourceLocation == null || mgr == null)
        {
            throw new InvalidParameterException();
        }
        InputStream inStream = null;
        InputStream queryStream = null;
        try
        {
            Map<Integer, List<Integer>> queryContextIndexes = loadQueryIndexes(archive);
            int artifactCount = 0;
            for(List<Integer> queryIndexes : queryContextIndexes.values())
            {
                artifactCount += queryIndexes.size();
            }
            streams = new HashMap<Integer, OutputStream>(artifactCount);
            int idx = 0;
            for(int i = 0; i < artifactCount; i++)
            {
                streams.put(idx++, new TempOutputStream());
            }

            StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
            {
                // don't compress and don't encrypt archive data
                options.compress = false;
                options.encryption.legacyFlag = false;
            }
            queryStream = StreamBuilder.openDocumentStream(
                    sourceLocation,
                    streamName,
                    0,
                    options);
            MultiplexedInputStream.demultiplex(queryStream, streams);
            // Closed as soon as demultiplexing is done. Setting the reference to null keeps the
            // finally block from closing it again, and inStream is handled the same way below.
            queryStream.close();
            queryStream = null;
            idx = 0;
            for(Integer queryIndex : queryContextIndexes.keySet())
            {
                RDPQuery query = mgr.getQuery(queryIndex);
                List<Integer> planIndexes = queryContextIndexes.get(queryIndex);
                for(Integer planIndex : planIndexes)
                {
                    ProcessingPlan plan = query.getPlans().get(planIndex);

                    TempOutputStream tos = (TempOutputStream)streams.get(idx++);
                    inStream = tos.getInputStream();
                    IDLDataSource dataSource = DataLayerDataSourceFactory.loadDataSource(
                            DFObjectFactory.DFType.QE, inStream, tempFileManager2, progress, dfSession);
                    inStream.close();
                    inStream = null;
                    this.putDataSource(query, plan, dataSource);
                }
            }
        }
        catch(IOException ioerr)
        {
            throw new SaveLoadException("JRC00003167", null, ioerr);
        }
        finally
        {
            // Closes whatever is still open after success or failure, including every temporary
            // stream.
            try
            {
                if(inStream != null)
                {
                    inStream.close();
                }
                if(queryStream != null)
                {
                    queryStream.close();
                }
                if(streams != null)
                {
                    for(OutputStream str : streams.values())
                    {
                        str.close();
                    }
                    streams.clear();
                }
            }
            catch(IOException ioerr)
            {
                throw new SaveLoadException("JRC00003168", null, ioerr);
            }
        }
    }

    /**
     * Fills a new manager rather than the shared instance; mgr must already hold the queries that
     * the stored indexes refer to.
     */
    public static QueryDataSourceManager load(ITslvInputRecordArchive archive, DirectoryEntry sourceLocation,
                                              TempFileManager2 tempFileManager2, QueryManager mgr, WorkerProgress progress, IDFSession dfSession)
            throws SaveLoadException
    {
        QueryDataSourceManager qdsm = new QueryDataSourceManager();
        qdsm.loadDataSources(archive, sourceLocation, tempFileManager2, mgr, progress, dfSession);
        return qdsm;
    }

    /**
     * Each data source is deactivated before its inner map is cleared, and the outer map is
     * emptied last, leaving the manager with no entries.
     */
    public void releaseAll()
    {
        // bring all data sources to an inactive status
        for(Map<ProcessingPlan, IDLDataSource> qds : values())
        {
            for(IDLDataSource queryDataSource : qds.values())
            {
                queryDataSource.deactivate();
            }
            qds.clear();
        }
        clear();
    }

    /**
     * Removes the query data sources whose plan is no longer part of the query
     * or that hold no cached data.
     */
    void removeUnusable()
    {
        // iterate through the master query hash map
        for(RDPQuery query : this.keySet())
        {
            Map<ProcessingPlan, IDLDataSource> qds = get(query);
            // Removing through the iterator is what lets entries be dropped while the inner map is
            // being walked. Only inner entries go, so a query stays as a key even when its map
            // becomes empty; containsPlan checks the query's plan set.
            Iterator<Map.Entry<ProcessingPlan, IDLDataSource>> iter = qds.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry<ProcessingPlan, IDLDataSource> item = iter.next();
                ProcessingPlan plan = item.getKey();
                IDLDataSource dataSource = item.getValue();
                if(!query.containsPlan(plan) || !dataSource.hasCachedData())
                {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Moves the data source stored under from to the key to, which places it at the end of the
     * inner map's order. A null to drops the data source from the map without deactivating it. A
     * null from, an unknown query or a missing entry leaves everything unchanged.
     */
    void replacePlan(RDPQuery query, ProcessingPlan from, ProcessingPlan to)
    {
        // if the original plan is blank, nothing to re-plan from
        if(from == null)
        {
            return;
        }

        // get the map of plan->data source
        Map<ProcessingPlan, IDLDataSource> qds = get(query);
        if (qds == null)
        {
            return;
        }

        // get the data source itself
        IDLDataSource ds = qds.get(from);
        if (ds == null)
        {
            return;
        }

        // remove the old plan, and use the data source for the new plan
        qds.remove(from);
        if(to != null)
        {
            qds.put(to, ds);
        }
    }

}
