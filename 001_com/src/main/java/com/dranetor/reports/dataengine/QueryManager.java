/*
 * Owns an ordered list of queries and a list of the data foundation designs they use, and saves or
 * loads both, with list positions acting as references. Designs go into one multiplexed document,
 * while the archive gets a header record with the design and query counts, each query's own
 * records and a closing record. On load the designs are rebuilt before any query, because each
 * query resolves its design by index. QueryDataSourceManager later resolves its stored query
 * indexes against the queries list, so the order of both lists must stay the same between save and
 * load.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFSession;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.MultiplexedInputStream;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.datafoundation.DFObjectFactory;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the queries of a data engine context and the data foundation designs
 * they use.
 */
public final class QueryManager
{
    /**
     * Name of the document that holds the multiplexed designs; saveDesigns writes it and
     * loadContents passes it to loadDesigns.
     */
    private static final String storageName = "DataFoundations";

    // list of queries.
    private List<RDPQuery> queries = new ArrayList<RDPQuery>();

    // list of data foundation designs used by the queries.
    private List<IDFDesign> designs = new ArrayList<IDFDesign>();

    /**
     * Shared instance created when the class loads; load builds a separate manager.
     */
    static final QueryManager instance = new QueryManager();

    /**
     * Clears the queries and disposes all designs.
     */
    public void reset()
    {
        queries.clear();

        // Only designs are disposed; the queries are simply dropped from the list.
        for (final IDFDesign design : designs)
        {
            design.dispose();
        }
        designs.clear();
    }

    /**
     * Writes no document when there are no designs, and loadContents matches this by loading
     * designs only when the count is positive. Otherwise each design's stream is keyed by its list
     * position, so stream i becomes design i on load.
     */
    private void saveDesigns(DirectoryEntry targetLocation) throws SaveLoadException
    {
        if(this.designs.size() == 0)
        {
            return;
        }
        LinkedHashMap<Integer, InputStream> streams = new LinkedHashMap<Integer, InputStream>();
        for(int idx = 0; idx < this.designs.size(); idx++)
        {
            IDFDesign design = this.designs.get(idx);
            InputStream stream = DFObjectFactory.getDesignStream(design);
            streams.put(idx, stream);
        }

        try
        {
            InputStream mux = new MultiplexedInputStream(streams);
            StreamBuilder.addDocument(targetLocation, storageName, mux);
        }
        catch(IOException ioerr)
        {
            throw new SaveLoadException("JRC00003169",
                                        null,
                                        ReportDefinitionResources.getFactory(),
                                        "FailedToSaveToStorage", //$NON-NLS-1$
                                        ioerr);
        }
    }

    /**
     * Splits the document into designCount temporary streams keyed 0 to designCount-1 and loads
     * them in that order, appending to designs so the indexes match those saved. Both IOException
     * and DFException are wrapped in SaveLoadException. The document stream and every temporary
     * stream are closed quietly in all cases.
     */
    private void loadDesigns(DirectoryEntry targetLocation, String storageName, int designCount,
                             IDFSession dfSession)
            throws SaveLoadException
    {
        StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
        {
            // don't compress and don't encrypt archive data
            options.compress = false;
            options.encryption.legacyFlag = false;
        }
        InputStream stream = null;
        Map<Integer, OutputStream> streams = new HashMap<Integer, OutputStream>();
        try
        {
            stream = StreamBuilder.openDocumentStream(
                    targetLocation,
                    storageName,
                    0,
                    options);
            for(int i = 0; i < designCount; i++)
            {
                streams.put(i, new TempOutputStream());
            }
            MultiplexedInputStream.demultiplex(stream, streams);
            for(int i = 0; i < designCount; i++)
            {
                TempOutputStream tos = (TempOutputStream)streams.get(i);
                InputStream designStream = tos.getInputStream();
                try
                {
                    IDFDesign design = DFObjectFactory.loadDesign(DFObjectFactory.DFType.QE, designStream, dfSession);
                    this.designs.add(design);
                }
                finally
                {
                    closeQuietly(designStream);
                }
            }
        }
        catch(IOException ioerr)
        {
            throw new SaveLoadException("JRC00003170",
                                        null,
                                        ReportDefinitionResources.getFactory(),
                                        "FailedToLoadFromStorage", //$NON-NLS-1$
                                        ioerr);
        }
        catch(DFException ioerr)
        {
            throw new SaveLoadException("JRC00003171",
                                        null,
                                        ReportDefinitionResources.getFactory(),
                                        "FailedToLoadFromStorage", //$NON-NLS-1$
                                        ioerr);
        }
        finally
        {
            closeQuietly(stream);
            for (final OutputStream os : streams.values())
            {
                closeQuietly(os);
            }
        }
    }

    /**
     * A close that accepts null and swallows IOException, so cleanup in a finally block cannot
     * replace an exception that is already being thrown.
     */
    private static void closeQuietly(Closeable c)
    {
        if(c == null)
        {
            return;
        }
        try
        {
            c.close();
        }
        catch(IOException ignored)
        {
        }
    }

    /**
     * Designs are written first, and query records store design positions taken from
     * indexOfDesign. Example: 2 designs and 3 queries give a header of 2, 3, then three groups of
     * query records, then the empty closing record.
     */
    public void save(ITslvOutputRecordArchive archive, DirectoryEntry targetLocation)
            throws SaveLoadException
    {
        saveDesigns(targetLocation);

        int designsCount = designs.size();
        int queriesCount = queries.size();

        archive.startRecord(0x23f0, (short)0xc00, 4);
        {
            archive.storeInt32(designsCount);
            archive.storeInt32(queriesCount);
        }
        archive.endRecord();

        // the RDPQuerys look up their corresponding designs in the manager
        for (final RDPQuery query : queries)
        {
            query.save(archive, this);
        }
        archive.startRecord(0x23f1, (short)0xc00, 4);
        archive.endRecord();

    }

    public static QueryManager load(ITslvInputRecordArchive archive, DirectoryEntry targetLocation,
                                    IDFSession dfSession)
            throws SaveLoadException
    {
        // Loads into a new manager, not into the shared instance.
        QueryManager qm = new QueryManager();

        qm.loadContents(archive, targetLocation, dfSession);
        return qm;
    }
    private void loadContents(ITslvInputRecordArchive archive,
                              DirectoryEntry targetLocation, IDFSession dfSession)
            throws SaveLoadException
    {
        // Reads the header written by save; skipRestOfRecord passes over any extra data in it.
        archive.loadNextRecord(0x23f0, (short)0xc00, 0x23f1);

        int designsCount = archive.loadInt32();
        assert designsCount >= 0;

        int queriesCount = archive.loadInt32();
        assert queriesCount >= 0;

        archive.skipRestOfRecord();

        // need the DFs first
        if(designsCount > 0)
        {
            loadDesigns(targetLocation, storageName, designsCount, dfSession);
            assert this.designs.size() == designsCount;
        }
        // Queries are read in stored order, so each one keeps the index that
        // QueryDataSourceManager saved for it.
        for(int idx = 0; idx < queriesCount; idx++)
        {
            RDPQuery query = RDPQuery.load(archive, this);
            this.queries.add(query);
        }

        // Consumes the empty closing record written by save, leaving the archive positioned after
        // this block.
        archive.loadNextRecord(0x23f1, (short)0xc00, 0x23f1);
        archive.skipRestOfRecord();
    }

    /**
     * Adds the design only if no equal design is already listed, so a design shared by several
     * queries gets a single index.
     */
    public void addDesign(IDFDesign dataFoundationDesign)
    {
        if(!this.designs.contains(dataFoundationDesign))
        {
            this.designs.add(dataFoundationDesign);
        }
    }

    /**
     * Creates a default query and adds it to this collection.
     */
    public RDPQuery createQuery(IDFDesign dataFoundationDesign)
    {
        // A null design is not added to the list, but the query is still created and keeps the
        // null design.
        if(dataFoundationDesign != null)
        {
            addDesign(dataFoundationDesign);
        }
        RDPQuery result = new RDPQuery();
        // setDesign also clears the new query's plans and definition indexes.
        result.setDesign(dataFoundationDesign);
        queries.add(result);
        return result;
    }

    /**
     * Adds a query to the list.
     *
     * @param query the query to add
     */
    void addQuery(RDPQuery query)
    {
        // Registers the query's design first so indexOfDesign finds it when the query is saved.
        IDFDesign dfDesign = query.getDesign();
        addDesign(dfDesign);

        queries.add(query);
    }

    /**
     * Get a list of queries tracked by this query manager.
     * This list MUST be treated as read-only.
     *
     * @return the list of queries.
     */
    public List<RDPQuery> getQueries()
    {
        // Returns a read-only view, so later additions show through but callers cannot change the
        // list.
        return Collections.unmodifiableList(queries);
    }

    public List<IDFDesign> getDesigns()
    {
        return Collections.unmodifiableList(designs);
    }

    /**
     * Returns the position found by equals, or -1 when the query is not tracked;
     * QueryDataSourceManager stores this value.
     */
    public int indexOfQuery(RDPQuery query)
    {
        return queries.indexOf(query);
    }
    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public RDPQuery getQuery(int index)
    {
        return queries.get(index);
    }
    /**
     * RDPQuery.save stores this position, and a result of -1 makes that save throw.
     */
    public int indexOfDesign(IDFDesign design)
    {
        return designs.indexOf(design);
    }
    public IDFDesign getDesign(int index)
    {
        return designs.get(index);
    }
}
