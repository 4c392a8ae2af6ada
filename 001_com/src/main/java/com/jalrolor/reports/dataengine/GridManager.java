/*
 * Caches computed value grids for analysis objects and lets callers find, build, drop and persist
 * them. Each grid is held three ways at once: in an ordered list, in a map from its GridKey, and
 * in a per-data-source set of keys. Every add or removal touches all three so they stay in step.
 * getOrCreateGrid derives a key from the current data context, returns the cached grid or builds
 * and caches a new one, and refreshes its row count. Saving writes a header record, then the grids
 * in their own named stream; loading reads them back in the same record order.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.InvalidReportFileException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.VersionInfo;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridType;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class GridManager
{
    /**
     * Groups grid keys by the data source in their key, so the keys for one source can be listed
     * without scanning every grid.
     */
    private static final class GridKeyIndex
    {
        private final Map<AbstractDataSource, Set<GridKey>> keysBySource;
        
        GridKeyIndex() {
            super();
            this.keysBySource = new HashMap<AbstractDataSource, Set<GridKey>>();
        }
        
        /**
         * Returns null, not an empty set, for a source that never had a key added.
         */
        Set keysFor(final AbstractDataSource source) {
            return this.keysBySource.get(source);
        }
        
        void addKey(final GridKey gridKey) {
            Set<GridKey> s = this.keysBySource.get(gridKey.getDataSource());
            if (s == null) {
                s = new HashSet<GridKey>();
                this.keysBySource.put(gridKey.getDataSource(), s);
            }
            s.add(gridKey);
        }
        
        /**
         * An emptied set is left in the map, so a source whose grids were all removed yields an
         * empty set here rather than null.
         */
        void removeKey(final GridKey gridKey) {
            final Set<GridKey> s = this.keysBySource.get(gridKey.getDataSource());
            if (s == null || s.isEmpty()) {
                return;
            }
            s.remove(gridKey);
        }
        
        void clear() {
            this.keysBySource.clear();
        }
    }
    
    /**
     * Holds grids in insertion order; saving writes them in this order, and the removal loops
     * index into it.
     */
    private final ArrayList<AnalysisValueGrid> grids;
    private final Map<GridKey, AnalysisValueGrid> gridsByKey;
    private final GridKeyIndex keyIndex;
    private final ValueGridBuilder gridFactory;
    final int primaryLevel = 1;
    final int secondaryLevel = 2;
    
    GridManager() {
        super();
        this.grids = new ArrayList<AnalysisValueGrid>();
        this.gridsByKey = new HashMap<GridKey, AnalysisValueGrid>();
        this.keyIndex = new GridKeyIndex();
        this.gridFactory = new ValueGridBuilder();
    }
    
    /**
     * Returns null when no key can be formed, for example at end of data, or when a new grid would
     * be empty. A null result is not cached, so the next call tries to build again.
     */
    AnalysisValueGrid getOrCreateGrid(final DataContext dataContext, final AnalysisObject analysisObject, final IDataProcessor xIDataProcessor) throws DataEngineException {
        final GridKey gridKey = this.createGridKey(dataContext, analysisObject);
        if (gridKey == null) {
            return null;
        }
        // The lookup uses the HashMap, so a cached grid is found only when a freshly built key
        // compares equal to the stored one.
        AnalysisValueGrid grid = this.findGrid(gridKey);
        if (grid == null) {
            grid = this.createGrid(gridKey, dataContext, xIDataProcessor);
        }
        // The row count is refreshed on both cached and newly built grids.
        if (grid != null) {
            grid.updateDataRowCount();
        }
        return grid;
    }
    
    /**
     * Returns the source's grid keys rather than the grids, as a read-only view of the live set,
     * so later additions or removals show through it.
     */
    Collection getGridsFor(final AbstractDataSource dataSource) {
        final Set keys = this.keyIndex.keysFor(dataSource);
        if (keys != null) {
            return Collections.unmodifiableCollection(keys);
        }
        return Collections.emptySet();
    }
    
    AnalysisValueGrid getGrid(final GridKey gridKey) {
        return this.findGrid(gridKey);
    }
    
    /**
     * Reads the key from the grid, so the grid's key must be set before this call; each caller
     * below sets it first.
     */
    void addGrid(final AnalysisValueGrid grid) {
        this.grids.add(grid);
        this.gridsByKey.put(grid.getGridKey(), grid);
        this.keyIndex.addKey(grid.getGridKey());
    }
    
    /**
     * Matches by identity, not equals. The loop runs from the end so that removing entry i does
     * not shift the entries still to be visited. For example, with three grids, removing index 2
     * leaves indices 0 and 1 where they were.
     */
    public void removeGridsForObject(final ReportObject reportObject) {
        for (int i = this.grids.size() - 1; i >= 0; --i) {
            final GridKey gridkey = this.grids.get(i).getGridKey();
            if (gridkey.getAnalysisObject() == reportObject) {
                this.gridsByKey.remove(gridkey);
                this.keyIndex.removeKey(gridkey);
                this.grids.remove(i);
            }
        }
    }
    
    /**
     * Same backward removal as above, matching each key's data source by identity.
     */
    void removeGridsForSource(final AbstractDataSource abstractDataSource) {
        for (int i = this.grids.size() - 1; i >= 0; --i) {
            final GridKey gridkey = this.grids.get(i).getGridKey();
            if (gridkey.getDataSource() == abstractDataSource) {
                this.gridsByKey.remove(gridkey);
                this.keyIndex.removeKey(gridkey);
                this.grids.remove(i);
            }
        }
    }
    
    /**
     * Drops every cached grid, so each is rebuilt on its next request.
     */
    void invalidateAll() {
        this.grids.clear();
        this.gridsByKey.clear();
        this.keyIndex.clear();
    }
    
    /**
     * Removes grids whose analysis is disabled; countActiveGrids counts the opposite set.
     */
    void removeInactiveGrids() {
        for (int i = this.grids.size() - 1; i >= 0; --i) {
            final AnalysisValueGrid grid = this.grids.get(i);
            if (!grid.isAnalysisEnabled()) {
                this.gridsByKey.remove(grid.getGridKey());
                this.keyIndex.removeKey(grid.getGridKey());
                this.grids.remove(i);
            }
        }
    }
    
    /**
     * Drops the grids whose objects cannot be calculated in the first pass.
     */
    void clearSecondPass() {
        for (int i = this.grids.size() - 1; i >= 0; --i) {
            final AnalysisValueGrid grid = this.grids.get(i);
            if (!grid.getAnalysisObject().canCalculateInFirstPass()) {
                this.gridsByKey.remove(grid.getGridKey());
                this.keyIndex.removeKey(grid.getGridKey());
                this.grids.remove(i);
            }
        }
    }
    
    /**
     * Only detail grids whose definition recalculates on change of record are removed. The cast is
     * reached only after the type check confirms DETAIL.
     */
    void removeDetailGrids() {
        for (int i = this.grids.size() - 1; i >= 0; --i) {
            final AnalysisValueGrid grid = this.grids.get(i);
            final ValueGridDefinition gridDef = grid.getAnalysisObject().getDefinition().getValueGridDefinition();
            if (gridDef.getGridType() == ValueGridType.DETAIL && ((DetailValueGridDefinition)gridDef).getCalculateValueOnChangeOfRecord()) {
                this.gridsByKey.remove(grid.getGridKey());
                this.keyIndex.removeKey(grid.getGridKey());
                this.grids.remove(i);
            }
        }
    }
    
    // Removes the source's grids; with unlessComplete set, grids that already hold all their rows are kept.
    void removeGridsForSourceUnlessComplete(final AbstractDataSource source, final boolean unlessComplete) {
        // Runs forward, so i advances only when a grid is kept; after a removal the next grid has
        // moved into slot i.
        int i = 0;
        while (i < this.grids.size()) {
            final AnalysisValueGrid grid = this.grids.get(i);
            if (grid.getGridKey().getDataSource() == source) {
                // Completeness means the stored row count has reached the recomputed one. With 10
                // stored and 10 computed the grid is kept; with 8 stored and 10 computed it is
                // removed.
                if (unlessComplete && grid.getDataRowCount() >= grid.computeDataRowCount()) {
                    ++i;
                }
                else {
                    this.gridsByKey.remove(grid.getGridKey());
                    this.keyIndex.removeKey(grid.getGridKey());
                    this.grids.remove(i);
                }
            }
            else {
                ++i;
            }
        }
    }
    
    /**
     * Moves grids from the first source to the second by changing each key in place; the grids
     * keep their positions in the list.
     */
    void replaceSource(final AbstractDataSource abstractDataSource1, final AbstractDataSource abstractDataSource2) {
        for (int i = this.grids.size(); i > 0; --i) {
            final AnalysisValueGrid grid = this.grids.get(i - 1);
            final GridKey gridkey = grid.getGridKey();
            if (gridkey.getDataSource() == abstractDataSource1) {
                // The key must leave the map and index before its source changes: removeKey looks
                // up the set by the key's current source, so removing afterwards would search the
                // new source's set and leave the old entry behind.
                this.gridsByKey.remove(gridkey);
                this.keyIndex.removeKey(gridkey);
                gridkey.setDataSource(abstractDataSource2);
                this.gridsByKey.put(gridkey, grid);
                this.keyIndex.addKey(gridkey);
                // Row counts are refreshed because the grid now reads from the new source.
                grid.updateDataRowCount();
            }
        }
    }
    
    void refreshGridsForSource(final AbstractDataSource abstractDataSource) {
        for (int i = 0; i < this.grids.size(); ++i) {
            final AnalysisValueGrid grid = this.grids.get(i);
            if (grid.getGridKey().getDataSource() == abstractDataSource) {
                grid.updateDataRowCount();
            }
        }
    }
    
    private AnalysisValueGrid createGrid(final GridKey gridKey, final DataContext dataContext, final IDataProcessor xIDataProcessor) throws DataEngineException {
        final AnalysisObject analysisObject = gridKey.getAnalysisObject();
        // An area pair index of -1 means no grid is built or cached for this object.
        if (analysisObject.getAreaPairIndex() == -1) {
            return null;
        }
        final AnalysisValueGrid grid = this.gridFactory.buildValueGrid(analysisObject, gridKey, dataContext, xIDataProcessor);
        // An empty grid is discarded rather than cached.
        if (grid == null || grid.getRowCount() == 0) {
            return null;
        }
        // Sets the key before addGrid, which indexes the grid under it.
        grid.setGridKey(gridKey);
        this.addGrid(grid);
        return grid;
    }
    
    /**
     * Builds a grid from an already computed totaller node and caches it under the given style,
     * index and source, skipping empty results.
     */
    void addTotallerGrid(final AnalysisObject a_analysisObject, final int style, final int a_index, final ITotallerNode a_totallerNode, final AbstractDataSource dataSource) throws TotallerException {
        final AnalysisValueGrid grid = this.gridFactory.buildStandardGrid(a_analysisObject, 0, a_totallerNode);
        if (grid == null || grid.getRowCount() == 0) {
            return;
        }
        grid.setGridKey(this.newGridKey(a_analysisObject, style, a_index, dataSource));
        this.addGrid(grid);
    }
    
    /**
     * Builds a detail grid from a list of values and caches it the same way, skipping empty
     * results.
     */
    void addListGrid(final AnalysisObject a_analysisObject, final int style, final int a_index, final ArrayList a_valueList, final AbstractDataSource dataSource) throws TotallerException {
        final AnalysisValueGrid grid = this.gridFactory.buildDetailGrid(a_analysisObject, a_valueList);
        if (grid == null || grid.getRowCount() == 0) {
            return;
        }
        grid.setGridKey(this.newGridKey(a_analysisObject, style, a_index, dataSource));
        this.addGrid(grid);
    }
    
    private AnalysisValueGrid findGrid(final GridKey key) {
        return this.gridsByKey.get(key);
    }
    
    int countActiveGrids() {
        int count = 0;
        for (int i = 0; i < this.grids.size(); ++i) {
            final AnalysisValueGrid grid = this.grids.get(i);
            if (grid.isAnalysisEnabled()) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * The index in the key depends on the grid type. A detail grid uses the source's adjusted
     * record number. Any other grid uses the count of the totaller node found for the style and
     * record; if no node is found, no key is made.
     */
    private GridKey createGridKey(final DataContext dataContext, final AnalysisObject analysisObject) {
        if (dataContext.isEof()) {
            return null;
        }
        final AnalysisObjectDefinition objectDef = analysisObject.getDefinition();
        final int style = objectDef.getValueGridStyle();
        final int recordNumber = dataContext.getRecordNumber();
        // The data engine of the context serves as the key's data source.
        final AbstractDataSource dataSource = dataContext.getDataEngine();
        int index = 0;
        boolean isRecordGrid = objectDef.getValueGridDefinition().getGridType() == ValueGridType.DETAIL;
        if (!isRecordGrid) {
            final ITotallerNode a_totallerNode = dataSource.findTotallerNode(style, recordNumber);
            if (a_totallerNode == null) {
                return null;
            }
            index = a_totallerNode.getCount(false);
        }
        else {
            index = dataSource.adjustIndex(recordNumber);
        }
        return this.newGridKey(analysisObject, style, index, dataSource);
    }
    
    /**
     * Looks up only, never builds, using the object's own grid style as the key depth.
     */
    AnalysisValueGrid getGridFor(final AnalysisObject a_analysisObject, final int a_index, final AbstractDataSource dataSource) {
        return this.findGrid(this.newGridKey(a_analysisObject, a_analysisObject.getDefinition().getValueGridStyle(), a_index, dataSource));
    }
    
    private GridKey newGridKey(final AnalysisObject a_analysisObject, final int style, final int a_index, final AbstractDataSource dataSource) {
        final GridKey result = new GridKey();
        result.setAnalysisObject(a_analysisObject);
        result.setDepth(style);
        result.setIndex(a_index);
        result.setDataSource(dataSource);
        return result;
    }
    
    /**
     * Writes a header record holding a fixed value and the stream id, then the grid stream, then a
     * closing record. readGrids reads these back in the same order.
     */
    public void writeGrids(final ITslvOutputRecordArchive sra, final ReportDocument doc) throws SaveLoadException {
        sra.startRecord(97, 1793, 1);
        sra.storeInt16(2);
        final int streamId = doc.getAnalysisGridsStreamId();
        sra.storeInt16(streamId);
        sra.endRecord();
        this.writeGridStream(streamId, doc);
        sra.startRecord(98, 1793, 0);
        sra.endRecord();
    }
    
    /**
     * The stream name is built from the stream id and must match the name readGridStream builds. A
     * failure to create the archive becomes a SaveLoadException.
     */
    public void writeGridStream(final int a_streamId, final ReportDocument a_report) throws SaveLoadException {
        ITslvOutputRecordArchive sra = null;
        try {
            final EncryptionInfo encryptionInfo = new EncryptionInfo();
            sra = StreamBuilder.createArchive(a_report.getStorage(), "AnalysisGridsStream " + a_streamId + "l", (short)1792, encryptionInfo);
        }
        catch (IOException ex) {
            throw new SaveLoadException(DataEngineResources.getFactory(), "Failed to create analysis object grid stream", ex);
        }
        try {
            this.writeGridRecords(sra, a_report);
        }
        finally {
            // The archive is reset even when writing a grid throws.
            sra.reset();
        }
    }
    
    /**
     * The grid count is written before the grids so the reader knows how many grid loads to
     * perform.
     */
    public void writeGridRecords(final ITslvOutputRecordArchive sra, final ReportDocument a_report) throws SaveLoadException {
        sra.startRecord(106, 1793, 1);
        final int grids = this.grids.size();
        sra.storeInt32(grids);
        sra.endRecord();
        for (int i = 0; i < grids; ++i) {
            final AnalysisValueGrid grid = this.grids.get(i);
            grid.save(sra, a_report);
        }
        sra.startRecord(107, 1793, 0);
        sra.endRecord();
    }
    
    /**
     * The first int16 is read and discarded; only the stream id is kept, recorded on the document
     * and used to open the grid stream.
     */
    public void readGrids(final ITslvInputRecordArchive ira, final ReportDocument doc) throws SaveLoadException {
        ira.startRecord(97, 1793, 2);
        ira.loadInt16();
        final int streamId = ira.loadInt16();
        doc.setAnalysisGridsStreamId(streamId);
        ira.endRecord();
        this.readGridStream(doc, streamId);
        ira.startRecord(98, 1793, 2);
        ira.endRecord();
    }
    
    /**
     * A missing or unreadable stream is reported as an invalid report file, unlike on the write
     * side.
     */
    private void readGridStream(final ReportDocument doc, final int a_streamId) throws SaveLoadException {
        ITslvInputRecordArchive ira = null;
        try {
            final String streamName = "AnalysisGridsStream " + a_streamId + "l";
            final EncryptionInfo encryptionInfo = new EncryptionInfo();
            ira = StreamBuilder.readArchive(doc.getStorage(), streamName, (short)1792, encryptionInfo);
        }
        catch (IOException ex) {
            throw new InvalidReportFileException(DataEngineResources.getFactory(), "FailedToGetObjectInstancesStream", ex);
        }
        try {
            this.readGridRecords(ira, doc);
        }
        finally {
            ira.reset();
        }
    }
    
    /**
     * Each grid is read in full even when it is not kept, so the archive stays positioned for the
     * next grid and for the closing record.
     */
    private void readGridRecords(final ITslvInputRecordArchive ira, final ReportDocument doc) throws SaveLoadException {
        ira.startRecord(106, 1793, 2);
        final int count = ira.loadInt32();
        ira.endRecord();
        for (int i = 0; i < count; ++i) {
            final AnalysisValueGrid grid = AnalysisValueGrid.load(ira, doc);
            // Grids with an unsupported chart type are read but not added to the cache.
            if (!grid.isChartTypeUnsupported()) {
                this.addGrid(grid);
            }
        }
        // Detail grids saved by reports older than 10.2 are discarded.
        final VersionInfo formatDetailOnChangeOfRecord = new VersionInfo(10, 2);
        final VersionInfo objectsVersion = doc.getReportVersion();
        if (objectsVersion.compareTo(formatDetailOnChangeOfRecord) < 0) {
            this.removeDetailGrids();
        }
        ira.startRecord(107, 1793, 2);
        ira.endRecord();
    }
    
    void onDocumentLoaded(final ReportDocument a_doc, final int a_streamId) {
    }
}
