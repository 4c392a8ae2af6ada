/*
 * Keeps an ordered list of AnalysisValueGrid entries, each tagged with a FieldValue key made of an
 * area, a column index, a row index and a DataSource. findOrCreate builds a key from the cursor's
 * current record and returns the first entry whose key matches. Failing that, it builds a grid
 * through CrossTabResultBuilder and stores it only if the grid has at least one cell. The remove,
 * reassign and refresh methods walk the list to drop or update entries tied to an area or
 * DataSource, and DataSource.attachListeners and detachListeners drive them. writeGrids reads a
 * record with a count, opens a sub-stream named from it and loads the grids stored there.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.VersionNumber;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.storage.StreamFactory;
import com.dranetor.reports.reportdefinition.AbstractArea;
import com.dranetor.reports.reportdefinition.ChartData;
import com.dranetor.reports.reportdefinition.ChartElement;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.PositionKind2;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.TotallerException;

import java.io.IOException;
import java.util.ArrayList;

class AnalysisGridList {

    /**
     * Raw list in insertion order. findMatching returns the earliest entry with a matching key, so
     * a later entry with an equal key is never found by lookup.
     */
    private final ArrayList grids = new ArrayList();
    /**
     * One builder serves every create path; it only produces grids, and this class then sets their
     * key and adds them to the list.
     */
    private final CrossTabResultBuilder result = new CrossTabResultBuilder();

    AnalysisGridList() {
    }

    /**
     * Returns null when the cursor is empty, when no totaller exists in the non-justify case, when
     * the area's containing index is -1, or when the built grid is null or has zero cells. Found
     * and newly built entries are both marked used.
     */
    AnalysisValueGrid findOrCreate(final RecordCursor cursor, final AbstractArea area, DataStream stream) throws DataEngineException{
        final FieldValue key = this.buildKey(cursor, area);
        if (key == null) {
            return null;
        } else {
            AnalysisValueGrid entry = this.findMatching(key);
            if (entry == null) {
                entry = this.createEntry(key, cursor, stream);
            }
            if (entry != null) {
                entry.markUsed();
            }
            return entry;
        }
    }

    /**
     * Lookup only: nothing is built or marked used, and the result is null when no key matches.
     */
    AnalysisValueGrid findExisting(final FieldValue key) {
        return this.findMatching(key);
    }

    void add(final AnalysisValueGrid entry) {
        this.grids.add(entry);
    }

    /**
     * Compares the key's chart area by identity with the given object, not by equals.
     */
    public void removeByField(final ReportObject2 field) {
        // Walks backward so that removing index i does not shift entries that are still to be
        // visited.
        for (int i = this.grids.size() - 1; i >= 0; --i) {
            final AnalysisValueGrid entry = (AnalysisValueGrid)this.grids.get(i);
            final FieldValue key = entry.getKey();
            if (key.getChart() == field) {
                this.grids.remove(i);
            }
        }
    }

    /**
     * Removes every entry whose key refers to this exact DataSource instance.
     */
    void removeByNode(final DataSource node) {
        for (int i = this.grids.size() - 1; i >= 0; --i) {
            final AnalysisValueGrid entry = (AnalysisValueGrid)this.grids.get(i);
            final FieldValue key = entry.getKey();
            if (key.getDataSource() == node) {
                this.grids.remove(i);
            }
        }
    }

    void removeInvalid() {
        for (int i = this.grids.size() - 1; i >= 0; --i) {
            final AnalysisValueGrid entry = (AnalysisValueGrid)this.grids.get(i);
            if (!entry.isValid()) {
                this.grids.remove(i);
            }
        }
    }

    /**
     * Drops entries whose section's chart data reports LEFT_VALUE as its primary object and whose
     * GroupSection calculates on change of record. Chart data with LEFT_VALUE must be a
     * GroupSection, or the cast throws ClassCastException.
     */
    void removeHidden() {
        for (int i = this.grids.size() - 1; i >= 0; --i) {
            final AnalysisValueGrid entry = (AnalysisValueGrid)this.grids.get(i);
            final AbstractArea area = entry.getArea();
            final ChartElement section = area.getSection();
            final ChartData chart = section.getChartData();
            if (chart.getPrimaryObject() == PositionKind2.LEFT_VALUE) {
                final GroupSection group = (GroupSection)chart;
                if (group.isCalculateValueOnChangeOfRecord()) {
                    this.grids.remove(i);
                    continue;
                }
            }
        }
    }

    /**
     * Walks forward and advances i only when it keeps an entry, because a removal shifts the next
     * entry into slot i. With writing set, the node's entries whose use count has reached capacity
     * stay; its other entries go. Example: use count 3 with capacity 3 is kept when writing and
     * removed otherwise.
     */
    void removeForNode(final DataSource node, final boolean writing) {
        int i = 0;
        while (i < this.grids.size()) {
            final AnalysisValueGrid aAnalysisList = (AnalysisValueGrid)this.grids.get(i);
            final FieldValue key = aAnalysisList.getKey();
            if (key.getDataSource() != node) {
                ++i;
            } else {
                if (writing && aAnalysisList.getUseCount() >= aAnalysisList.getCapacity()) {
                    ++i;
                } else {
                    this.grids.remove(i);
                }
            }
        }
    }

    /**
     * Moves the node's entries to the parent by changing the key in place, then marks them used.
     * The loop runs from size down to 1 and reads index i - 1.
     */
    void reassignNode(final DataSource node, final DataSource parent) {
        for (int i = this.grids.size(); i > 0; --i) {
            final AnalysisValueGrid aAnalysisList = (AnalysisValueGrid)this.grids.get(i - 1);
            final FieldValue key = aAnalysisList.getKey();
            if (key.getDataSource() == node) {
                key.setDataSource(parent);
                aAnalysisList.markUsed();
            }
        }
    }

    /**
     * Only marks entries used. Nothing is removed, so a forward walk is enough here.
     */
    void refreshForNode(final DataSource node) {
        for (int i = 0; i < this.grids.size(); ++i) {
            final AnalysisValueGrid entry = (AnalysisValueGrid)this.grids.get(i);
            final FieldValue key = entry.getKey();
            if (key.getDataSource() == node) {
                entry.markUsed();
            }
        }
    }

    /**
     * An area whose containing index is -1 gets no grid at all. An empty grid is discarded without
     * being stored, so the next call with the same key builds it again.
     */
    private AnalysisValueGrid createEntry(final FieldValue key, final RecordCursor cursor, DataStream stream) throws DataEngineException {
        final AbstractArea region = key.getChart();
        if (region.getContainingAreaIndex() == -1) {
            return null;
        }
        final AnalysisValueGrid result = this.result.buildResult(region, key, cursor, stream);
        if (result != null && result.getCellCount() != 0) {
            result.setKey(key);
            this.add(result);
            return result;
        }
        return null;
    }

    /**
     * The key comes from the given indices, not from a cursor, and there is no check for an
     * existing equal key. If one exists, findMatching keeps returning the older entry.
     */
    void addEntryFromTotaller(final AbstractArea region, final int columnIndex, final int rowIndex, final CellFormat totaller, final DataSource dataSource) throws TotallerException {
        final AnalysisValueGrid result = this.result.buildFromTotaller(region, 0, totaller);
        if (result != null && result.getCellCount() != 0) {
            final FieldValue key = this.createKey(region, columnIndex, rowIndex, dataSource);
            result.setKey(key);
            this.add(result);
        }
    }

    /**
     * Same flow as addEntryFromTotaller, but the grid is built from a list of entries; grids with
     * no cells are not stored.
     */
    void addEntryFromList(final AbstractArea region, final int columnIndex, final int rowIndex, final ArrayList entries, final DataSource dataSource) throws TotallerException {
        final AnalysisValueGrid result = this.result.buildFromList(region, entries);
        if (result != null && result.getCellCount() != 0) {
            final FieldValue key = this.createKey(region, columnIndex, rowIndex, dataSource);
            result.setKey(key);
            this.add(result);
        }
    }

    /**
     * Linear scan that returns the first entry for which FieldValue.matches is true, or null.
     */
    private AnalysisValueGrid findMatching(final FieldValue match) {
        for (int i = 0; i < this.grids.size(); ++i) {
            final AnalysisValueGrid entry = (AnalysisValueGrid)this.grids.get(i);
            final FieldValue key = entry.getKey();
            if (key.matches(match)) {
                return entry;
            }
        }
        return null;
    }

    int countValid() {
        int count = 0;
        for (int i = 0; i < this.grids.size(); ++i) {
            final AnalysisValueGrid entry = (AnalysisValueGrid)this.grids.get(i);
            if (entry.isValid()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The column index is the section's data count. In the JUSTIFY_VALUE case the row index is
     * dataSource.adjustIndex(recordNumber), which the DataSource base returns unchanged, so record
     * 7 gives row 7. Otherwise the row index comes from the totaller for that column and record,
     * and a missing totaller yields a null key.
     */
    private FieldValue buildKey(final RecordCursor cursor, final AbstractArea region) {
        if (cursor.isEmpty()) {
            return null;
        }
        final ChartElement group = region.getSection();
        final int columnIndex = group.getDataCount();
        final int recordNumber = cursor.getCurrentPosition();
        final DataSource dataSource = cursor.getEngine();
        final ChartData chart = group.getChartData();
        final boolean justify = chart.getPrimaryObject() == PositionKind2.JUSTIFY_VALUE;
        final int rowIndex;
        if (!justify) {
            final CellFormat totaller = dataSource.getTotaller(columnIndex, recordNumber);
            if (totaller == null) {
                return null;
            }
            // The int returned by setWrap(false) is used as the row index.
            rowIndex = totaller.setWrap(false);
        } else {
            rowIndex = dataSource.adjustIndex(recordNumber);
        }
        final FieldValue key = this.createKey(region, columnIndex, rowIndex, dataSource);
        return key;
    }

    /**
     * Builds a new FieldValue on each call, so no two entries share one key object; reassignNode
     * relies on this when it changes keys in place.
     */
    private FieldValue createKey(final AbstractArea area, final int position, final int seqId, final DataSource dataSource) {
        final FieldValue key = new FieldValue();
        key.setChart(area);
        key.setColumnIndex(position);
        key.setRowIndex(seqId);
        key.setDataSource(dataSource);
        return key;
    }

    /**
     * Consumes an opening record, discards its first int and takes the second as the count used to
     * name the sub-stream. After the sub-stream is read, it consumes the closing record. The
     * records are read in this order.
     */
    public void writeGrids(final ITslvInputRecordArchive stream, final ReportDocument2 links) throws ReportException {
        stream.loadRecord(97, 1793, 2);
        stream.loadInt32();
        final int instanceCount = stream.loadInt32();
        stream.skipRestOfRecord();
        this.openGridStream(links, instanceCount);
        stream.loadRecord(98, 1793, 2);
        stream.skipRestOfRecord();
    }

    private void openGridStream(final ReportDocument2 links, final int gridCount) throws ReportException {
        String analysisName = null;
        ITslvInputRecordArchive stream = null;
        try {
            // Example: a count of 3 gives the stream name "AnalysisGridsStream 3l".
            analysisName = "AnalysisGridsStream " + String.valueOf(gridCount) + 'l';
            EncryptionInfo state = new EncryptionInfo();
            // A new EncryptionInfo is passed on each open. An IOException while opening becomes a
            // ReportException, and no grids are read.
            stream = StreamFactory.openStream(links.getStorage(), analysisName, 1792, state);
        } catch (IOException e) {
            throw new ReportException(DataEngineResources.getFactory(), "FailedToGetObjectInstancesStream", e);
        }
        // The finally block closes the sub-stream even when reading a grid throws.
        try {
            this.readGrids(stream, links);
        } finally {
            stream.close();
        }
    }

    /**
     * The number of grids comes from the sub-stream's own first record, not from the count used in
     * the stream name. Each grid is appended without any key-match check.
     */
    private void readGrids(final ITslvInputRecordArchive stream, final ReportDocument2 links) throws ReportException {
        stream.loadRecord(106, 1793, 2);
        final int entryCount = stream.loadInt32();
        stream.skipRestOfRecord();
        for (int i = 0; i < entryCount; ++i) {
            final AnalysisValueGrid result = AnalysisValueGrid.read(stream, links);
            this.add(result);
        }
        // Pruning runs only when the document version is above 10.2. Version 10.2 itself keeps
        // every loaded grid.
        final VersionNumber version10 = new VersionNumber(10, 2);
        if (links.getVersion().compareTo(version10) > 0) {
            this.removeHidden();
        }
        stream.loadRecord(107, 1793, 2);
        stream.skipRestOfRecord();
    }

    void onLoaded(final ReportDocument2 links, final int streamNumber) {
    }
}
