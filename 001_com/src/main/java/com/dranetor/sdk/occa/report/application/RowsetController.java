/*
 * Fetches report rowsets from a remote agent in fixed-size batches of records and serves them to
 * cursors, listeners and browse callers. It loads later batches on demand, maps record keys to row
 * numbers, browses field and table values into a local RowsetBuffer, walks the totaller-node tree
 * by group path, and asks the server for SQL text, refreshes and cache status. Every server call
 * runs initialize on the remote agent, then requestWithPriority with a request code, and the
 * returned rowset is merged into the caller's rowset. Requests put a record-key special field
 * last, and the key helpers read a record's last value as its key.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.RowsetUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.RefreshDataRequest;
import com.dranetor.proxy.remoteagent.RequestPriority;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.RowsetRequest;
import com.dranetor.proxy.remoteagent.RowsetRequestOptions;
import com.dranetor.proxy.remoteagent.SQLStatementResult;
import com.dranetor.sdk.occa.report.data.CursorType;
import com.dranetor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.ICursor;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IRecordBatch;
import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.data.IRowsetMetaData;
import com.dranetor.sdk.occa.report.data.ISpecialField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.ITotallerNode;
import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.sdk.occa.report.data.RecordBatch;
import com.dranetor.sdk.occa.report.data.RecordBatches;
import com.dranetor.sdk.occa.report.data.Records;
import com.dranetor.sdk.occa.report.data.Rowset;
import com.dranetor.sdk.occa.report.data.RowsetMetaData;
import com.dranetor.sdk.occa.report.data.SpecialField;
import com.dranetor.sdk.occa.report.data.SpecialFieldType;
import com.dranetor.sdk.occa.report.data.TotallerNodeOptions;
import com.dranetor.sdk.occa.report.data.TotallerNodes;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKGroupException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;

/**
 * Controller for one report client document. A cursor calls fetchRowset and fetchRowsetBatch,
 * search states call createFetchState and fetchMoreRecords, and browse and totaller calls share
 * the local cache and the root totaller node. setDataDefinition must run before any call that
 * builds metadata or reads parameter fields.
 */
public class RowsetController extends ReportController
{
    // Registers this controller as a listener on the bound documents
    protected DocumentEventRegistrar documentBinder;

    // This is used to hold and manage the browsed records
    protected RowsetBuffer rowsetCache;

    /**
     * Document this controller serves; among the methods here only getSQLStatement reads it, to
     * reach the database controller.
     */
    private IReportClientDocument reportDocument;

    /**
     * Defaults to -1. buildRowsetRequest and prepareRequest copy it into each request as both the
     * rowset maximum and the record maximum, refresh sends it, and fetchRecordIndex uses it as the
     * row limit when fetching to the end.
     */
    private int maxNumOfRecords;

    /**
     * Used by browseFieldValues and browseTableValues in place of any maxNumOfRecords argument of
     * zero or less.
     */
    private int defaultNumOfBrowsingRecords;

    /**
     * Batch size for new requests from fetchRowset and prepareRequest. A rowset that is already
     * fetched keeps the size it reports through getBatchSize, so changing this field never
     * re-splits existing batches.
     */
    private int rowsetBatchSize;

    /**
     * Copied into each RowsetCursor that createCursor builds; it holds -1 when unset or when a
     * non-positive value was given.
     */
    private int numOfCachedBatches;

    /**
     * Rowset that getFieldValues reads when browseFieldValues takes its fallback path.
     */
    private IRowset browseRowset;

    /**
     * The setter puts one value per type, and the getter returns an empty string for a missing
     * type.
     */
    private HashMap specialFieldValues; // all special field values [SpecialFieldType key]

    /**
     * Special field of type recordKey, built once in the constructor. It is appended as the last
     * field of first-rowset requests and is the only field in prepareRequest requests, which is
     * why record keys are read from a record's last value.
     */
    private ISpecialField recordKeyField;

    /**
     * Shared GroupPath instance that request builders and totaller lookups send in place of a null
     * path.
     */
    private IGroupPath defaultGroupPath; // used when no group path is given

    /**
     * One shared object: mergeBatches adds this same instance at every padding slot, and each slot
     * stays that object until a real batch is set over it.
     */
    private IRecordBatch emptyRecordBatch; // placeholder for batches not fetched yet

    /**
     * Filled lazily through fetchChildNodes(null) and applyTotallerNode. clearLocalCache resets it
     * to null, so the next totaller lookup fetches the tree again from the root.
     */
    private ITotallerNode rootTotallerNode;

    /**
     * Source of result fields, groups and parameter fields. buildRowsetMetaData throws
     * NullPointerException while it is null, and getParameterFields dereferences it, so every
     * request builder needs it set first.
     */
    private IDataDefinition dataDefinition;

    /**
     * Held for getRefreshOptions and setRefreshOptions; it starts at 1.
     */
    private int refreshOptions;

    /**
     * Sets the defaults that the getters document: 100 records per batch and per browse, and -1
     * for the record limit and the cached-batch count. It also builds the record-key field and the
     * padding batch that later requests and merges reuse.
     */
    RowsetController(IReportClientDocument reportClientDocument)
    {
        this.documentBinder = new DocumentEventRegistrar();
        this.rowsetCache = new RowsetBuffer();

        this.maxNumOfRecords = -1;
        this.defaultNumOfBrowsingRecords = 100;
        this.rowsetBatchSize = 100;
        // -1 is the same value setNumOfCachedBatches stores for any input of zero or less.
        this.numOfCachedBatches = -1;

        this.reportDocument = reportClientDocument;
        this.browseRowset = null;
        this.specialFieldValues = new HashMap();
        this.recordKeyField = null;
        this.defaultGroupPath = new GroupPath();
        this.emptyRecordBatch = null;
        rootTotallerNode = null;
        this.dataDefinition = null;
        // The recordKeyField and emptyRecordBatch set to null above are replaced by real objects
        // in the next steps.
        this.refreshOptions = 1;

        this.recordKeyField = new SpecialField();
        this.recordKeyField.setSpecialType(SpecialFieldType.recordKey);

        this.emptyRecordBatch = new RecordBatch();
        // A first key of -1 is lower than any non-negative key, so a padding slot never ends
        // findBatchIndex's first-key scan for a non-negative record key.
        this.emptyRecordBatch.setFirstRecordKey(-1);
    }

    @Override
    void attachDocument(IReportClientDocument rcDoc)
    {
        // The registrar gets its back-reference before it registers listeners; the unbind methods
        // unregister first and then clear the reference, in the reverse order.
        this.documentBinder.rowsetController = this;
        this.documentBinder.registerListeners(rcDoc);
    }

    /**
     * Browses the distinct values of a specified field.
     *
     * @param field The field to retrieve distinct values from.
     * @param maxNumOfRecords The maximum number of records scanned to retrieve the distinct values. A value of 0 or less uses the default number of browsing records.
     * @return A Values object containing the distinct values of the specified field.
     * @throws ReportSDKException if the field cannot be browsed or the request fails.
     */
    public Values browseFieldValues(IField field, int maxNumOfRecords)
        throws ReportSDKException
    {
        // The rights check runs before argument checks, so a caller without rights gets that
        // failure even when the field is null.
        checkDefaultRights();

        if (field == null)
        {
            throw new NullPointerException();
        }

        // canBrowseField accepts only DBField instances whose type value passes its checks; for
        // any other field a group exception is thrown with the browse-type error text.
        if (!canBrowseField(field))
        {
            ReportSDKGroupException.throwReportSDKGroupException(-2147467231, SDKResourceManager.getString("Error_InvalidBrowseFieldType", getLocale()));
        }

        // For example, with the default setting a call with 0 or -5 scans up to 100 records.
        if (maxNumOfRecords <= 0)
        {
            maxNumOfRecords = defaultNumOfBrowsingRecords;
        }

        // A field is fetched only once. After that the cache answers, and no new request is made
        // even if a later call asks for more records than the first fetch did.
        if (!rowsetCache.hasField(field))
        {
            // fetch the field records
            Fields fields = new Fields();
            fields.add(field);

            // A null table makes applyTableFields append the result to the cache under this
            // one-field list rather than under a table. fetchTableFields also grows the cache
            // batch size when maxNumOfRecords is larger than it.
            ResultInfo ret = fetchTableFields(null, fields, maxNumOfRecords);
            // For either of these two result codes the values are read from browseRowset through
            // getFieldValues instead, and no browse event fires.
            if (ret.getResultCode() == -2147217397 || ret.getResultCode() == -2147217393)
            {
                return getFieldValues(field, maxNumOfRecords);
            }
            // The event fires only after a new fetch, with the field list that was requested.
            fireBrowseValuesChanged(new RowsetChangeEvent(this, BrowseValuesChangeType.fieldValues, null, fields));
        }

        // Distinct values come from the cached records, limited to maxNumOfRecords.
        return rowsetCache.gatherValues(field, false, maxNumOfRecords);

    }

    /**
     * Browses the field values associated with a table.
     *
     * @param maxNumOfRecords The maximum number of rows processed. A value of 0 or less uses the default number of browsing records.
     * @param table The table to browse field information from.
     * @return The records of the table, or <code>null</code> if none could be cached.
     * @throws ReportSDKException if the request fails.
     */
    public Records browseTableValues(ITable table, int maxNumOfRecords)
        throws ReportSDKException
    {
        // A null table is rejected after the rights check; a non-positive limit then falls back to
        // defaultNumOfBrowsingRecords.
        checkDefaultRights();

        if (table == null)
        {
            throw new NullPointerException();
        }
        if (maxNumOfRecords <= 0)
        {
            maxNumOfRecords = defaultNumOfBrowsingRecords;
        }

        // fetch the field records
        if (!rowsetCache.hasTable(table))
        {
            // All data fields of the table are fetched together in one request. If the table has
            // no data fields, fetchTableFields sends nothing, the cache stays empty, and the
            // second hasTable check below returns null.
            Fields fields = table.getDataFields();
            fetchTableFields(table, fields, maxNumOfRecords);
            fireBrowseValuesChanged(new RowsetChangeEvent(this, BrowseValuesChangeType.tableValues, table, fields));
        }

        // Checked again because applyTableFields caches only when the server returns a rowset
        // object; without one the table is still missing here.
        if (!rowsetCache.hasTable(table))
        {
            return null;
        }
        return rowsetCache.gatherRecords(table, maxNumOfRecords);
    }

    /**
     * Determines whether the <code>browseTableValues</code> method can be called for a specific table.
     *
     * @param table The table that will be checked.
     * @return <code>true</code> for any non-null table; <code>false</code> otherwise.
     */
    public boolean canBrowseTable(ITable table)
    {
        // Only nullness is checked; browseTableValues itself throws NullPointerException for a
        // null table.
        if (table == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Determines whether the <code>browseFieldValues</code> method can be called for a field.
     *
     * <p>
     * Only database fields of a browsable value type can be browsed.
     * </p>
     *
     * @param field The field to be checked.
     * @return <code>true</code> if <code>browseFieldValues</code> can be called; <code>false</code> if it cannot.
     */
    public boolean canBrowseField(IField field)
    {
        // Null input throws; any field that is not a DBField gives a ClassCastException on the
        // cast below, which is caught and turned into false.
        boolean bBrowse = false;

        if (field == null)
        {
            throw new NullPointerException();
        }

        try
        {
            FieldValueType fieldType = ((DBField) field).getType();

            if (isBrowsableType(fieldType))
            {
                bBrowse = true;
            }
            else if (fieldType.value() == 14 || fieldType.value() == 12 || fieldType.value() == 13)
            {
                bBrowse = true;
            }
        }
        catch (ClassCastException wobble)
        {
            bBrowse = false;
        }
        return bBrowse;
    }

    /**
     * Classifies batch batchN by its record count and by the width of its first record compared
     * with the metadata field count. An index at or beyond the batch count, a null slot or a batch
     * with no records gives notFetched. Throws when the rowset is null.
     */
    private BatchState getBatchState(IRowset rs, int batchN)
        throws ReportSDKException
    {
        if (rs == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RowsetNotFetched", getLocale()));
        }

        BatchState batchState = BatchState.notFetched; // the batch does not exist

        RecordBatches rbs = rs.getRecordBatches();
        int totalNumOfBatches = rbs.size();
        if ((totalNumOfBatches > 0) && (batchN < totalNumOfBatches))
        {
            IRecordBatch rb = rbs.getRecordBatch(batchN);
            if (null != rb)
            {
                int batchSize = rb.getRecordCount();
                if (batchSize > 0)
                {
                    // Special fields such as the record key are counted so that a one-field
                    // key-only record can be told apart from a short data record.
                    Fields fs = rs.getMetaData().getDataFields();
                    int fieldsTotalNum = fs.size();
                    int ssFieldNum = 0; // # of special fields

                    // count the number of SpecialFields
                    for (int i = 0; i < fieldsTotalNum; i++)
                    {
                        if (fs.getField(i) instanceof SpecialField)
                        {
                            ssFieldNum++;
                        }
                    }

                    if (rb.getRecordCount() > 0)
                    {
                        ICursor cur = rb.createCursor(CursorType.readOnly, 0);
                        cur.moveFirst();
                        Record r = cur.getCurrentRecord();
                        // Only the first record decides. With 3 metadata fields (2 data fields
                        // plus the key) a 3-value record means fullyFetched. A batch of exactly
                        // one record with exactly one special field in the metadata means keyOnly.
                        // Anything else is partiallyFetched.
                        if (r.size() == fieldsTotalNum)
                        {
                            batchState = BatchState.fullyFetched; // the batch is fully fetched
                        }
                        else if (ssFieldNum == 1 && batchSize == 1)
                        {
                            // the batch holds a single record with only the record key
                            batchState = BatchState.keyOnly;
                        }
                        else
                        {
                            batchState = BatchState.partiallyFetched; // the batch is partially filled
                        }
                    }
                }
            }

        }

        return batchState;
    }

    /**
     * Sets the rowset's total record count once the end of the data is evident, from the number of
     * batches held and the size of the last one. Rowsets without a batch list are left unchanged.
     */
    private void updateTotalRecordCount(IRowset rs, boolean isEmptyBatch)
        throws ReportSDKException
    {
        RecordBatches rbs;
        IRecordBatch rb = null;

        rbs = rs.getRecordBatches();
        if (rbs != null)
        {
            // the number of records in the last batch
            int batchSize = 0;
            int lastBatchNum = -1;
            // The rowset's own batch size is used here, not the controller field of the same name,
            // so a rowset split under an older setting is counted with its own size.
            int rowsetBatchSize = rs.getBatchSize();
            int totalNumOfBatches = rbs.size();

            if (totalNumOfBatches > 0)
            {
                lastBatchNum = totalNumOfBatches - 1;

                rb = rbs.getRecordBatch(lastBatchNum);

                if (rb != null)
                {
                    batchSize = rb.getRecordCount();
                }
            }

            // No batches came back from the server, so what is held is treated as complete. With 3
            // batches of size 100 and 40 records in the last one the total is 2*100+40 = 240; with
            // no batches at all, (0-1)*100+0 = -100 is clamped to 0.
            if (isEmptyBatch)
            {
                int totalRecCount = (totalNumOfBatches - 1) * rowsetBatchSize + batchSize;

                rs.setTotalRecordCount(Math.max(totalRecCount, 0));
            }
            else
            // the last record batch could be fully fetched
            if (batchSize < rowsetBatchSize)
            {
                if (lastBatchNum >= 0)
                {
                    BatchState batchState = getBatchState(rs, lastBatchNum);

                    // Key-only and not-fetched batches are excluded: a key-only tail from
                    // rebuildBatchTail holds one record however many it once held, so its count
                    // would understate the total.
                    if (BatchState.fullyFetched == batchState || BatchState.partiallyFetched == batchState)
                    {
                        int totalRecCount = (totalNumOfBatches - 1) * rowsetBatchSize + batchSize;

                        rs.setTotalRecordCount(Math.max(totalRecCount, 0));
                    }
                }
            }
        }
    }

    /**
     * Listeners see the changing event before the buffer and the totaller root are dropped, and
     * the changed event afterwards. A null root makes the next findTotallerNode fetch the tree
     * again.
     */
    void clearLocalCache()
    {
        fireCacheStatusChanging(new RowsetChangeEvent(this, CacheStatusChangeType.clearLocalCache, null));
        rowsetCache.clearAll();
        rootTotallerNode = null;
        fireCacheStatusChanged(new RowsetChangeEvent(this, CacheStatusChangeType.clearLocalCache, null));
    }

    /**
     * Copies name, first record key, record count and options from fromNode into toNode, then the
     * child list. Both nodes must be non-null.
     */
    private void copyTotallerNode(ITotallerNode fromNode, ITotallerNode toNode, boolean deepCopy)
    {
        if (fromNode == null || toNode == null)
        {
            throw new NullPointerException();
        }
        toNode.setName(fromNode.getName());
        toNode.setFirstRecordKey(fromNode.getFirstRecordKey());
        toNode.setRecordCount(fromNode.getRecordCount());

        TotallerNodeOptions options;

        // a node without children is a leaf node
        options = fromNode.getOptions();
        // A source with no children is marked as a leaf whatever options it carried.
        if (fromNode.getChildren().size() == 0)
        {
            options = TotallerNodeOptions.isLeafNode;
        }
        toNode.setOptions(options);

        // copy the subnodes arrays
        TotallerNodes fromChildren = fromNode.getChildren();
        TotallerNodes toChildren = toNode.getChildren();
        // When the target already has a child list, the source children are copied into it with
        // the deepCopy flag, keeping the target's list object.
        if (toChildren != null)
        {
            fromChildren.copyTo(toChildren, deepCopy);
        }
        else
        {
            if (deepCopy)
            {
                toNode.setChildren((TotallerNodes)fromChildren.clone(deepCopy));
            }
            else
            {
                toNode.setChildren(toChildren);
            }
        }
    }

    /**
     * Creates a RowsetCursor object bound to this controller.
     *
     * @param rowsetGroupPath The grouping level that the <code>RowsetCursor</code> will be based on.
     * @param rowsetMetaData The metadata for this <code>RowsetCursor</code>. The default metadata for the group path will be used if the parameter is <code>null</code>.
     * @return A <code>RowsetCursor</code> object.
     * @throws ReportSDKException if the first batch cannot be fetched.
     */
    public RowsetCursor createCursor(IGroupPath rowsetGroupPath, IRowsetMetaData rowsetMetaData)
        throws ReportSDKException
    {
        checkDefaultRights();

        // Without explicit metadata the fields come from buildRowsetMetaData for this group path,
        // which needs the data definition to be set.
        if (rowsetMetaData == null)
        {
            rowsetMetaData = buildRowsetMetaData(rowsetGroupPath);
        }
        RowsetCursor rowsetCursor = new RowsetCursor();

        // All four setters run before the getRowset call below, so the cursor has its path,
        // metadata, cache limit and controller when it first fetches.
        rowsetCursor.setGroupPath(rowsetGroupPath);
        rowsetCursor.setMetaData(rowsetMetaData);
        rowsetCursor.setNumOfCachedBatches(numOfCachedBatches);
        rowsetCursor.setRowsetController(this);

        rowsetCursor.getRowset(); // make sure first batch is fetched

        return rowsetCursor;
    }

    /**
     * Replaces a non-empty batch with a new batch that keeps the old first record key but holds a
     * single record containing only the key of the old batch's last record.
     * getLastRecordKeyOfBatch still returns the same key afterwards, so the batch can still supply
     * the previous bookmark for the next batch. Empty batches are left unchanged.
     */
    void rebuildBatchTail(IRowset rs, int batchN)
        throws ReportSDKException
    {
        RecordBatches rbs = rs.getRecordBatches();
        IRecordBatch rbOld = rbs.getRecordBatch(batchN);
        if (rbOld.getRecordCount() > 0)
        {
            // create a new record batch
            IRecordBatch rbNew = new RecordBatch();
            rbNew.setFirstRecordKey(rbOld.getFirstRecordKey());

            ICursor rcOld = rbOld.createCursor(CursorType.readOnly, 0);

            ICursor rcNew = rbNew.createCursor(CursorType.readAndWrite, 0);

            // move the OLD record batch to the last position
            rcOld.moveLast();

            // add a new record to the NEW record batch that only keeps the key field
            rcNew.addNew();

            Record rOld = rcOld.getCurrentRecord();

            Record rNew = rcNew.getCurrentRecord();

            // getRecordKey reads the last value of the record; this is -1 when that value is not a
            // Number.
            int recordKey = getRecordKey(rOld);
            // only keep the record key value
            rNew.add(new Integer(recordKey));

            // set the new record batch for this rowset
            rbs.set(batchN, rbNew);
        }
    }

    /**
     * Makes sure the batch holding row position batchN is loaded into rs. batchN is a row index
     * that is divided by the batch size to find the batch, and Integer.MAX_VALUE means fetch up to
     * the end. Batches come from request code 108 and are merged in place, followed by a
     * batch-fetched event.
     */
    void fetchRowsetBatch(IGroupPath reqGroupPath, IRowset rs, int batchN)
        throws ReportSDKException
    {
        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }

        // Kept as the row the caller asked for, so the error message below can name it.
        int rec_pos = batchN;

        IGroupPath groupPath = normalizePath(reqGroupPath);

        IRowset rowSet = rs;
        // rowset should be fetched
        if (rowSet == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RowsetNotFetched", getLocale()));
        }

        int rowsetBatchSize = rowSet.getBatchSize();

        IRowsetMetaData rowsetMetaData = rowSet.getMetaData();

        boolean isRecKeyConsec = rowSet.getIsRecordKeyConsecutive();

        boolean isTotalRecordKnown = rowSet.getIsTotalRecordKnown();

        // With a known total, a row past the end is clamped to the last row: a total of 250 and
        // batchN 300 gives 249; a total of 0 gives 0.
        if (isTotalRecordKnown)
        {
            int totalRecordCount = rowSet.getTotalRecordCount();

            if (batchN >= totalRecordCount)
            {
                batchN = totalRecordCount > 0 ? totalRecordCount - 1 : 0;
            }
        }

        int firstBatchToModify = 0;
        int lastBatchToModify = 0;

        boolean isFetchAll = false;
        rec_pos = batchN;
        isFetchAll = (batchN == Integer.MAX_VALUE);

        // the total record count can be fetched directly only for a root rowset with consecutive record keys
        boolean canFetchTotalCount = isRecKeyConsec && groupPath == null;

        if (isFetchAll)
        {
            if (!isTotalRecordKnown && canFetchTotalCount)
            {
                // fetch totalRecordCount info
                fetchTotalRecordCount(groupPath, rowSet);
                isTotalRecordKnown = rowSet.getIsTotalRecordKnown();
            }

            if (isTotalRecordKnown)
            {
                // update batchN
                int totalRowCount = rowSet.getTotalRecordCount();
                // For example, with a total of 250 rows, batch size 100 and first key 1: batchN =
                // 249, first batch to modify 249/100 = 2, and the previous bookmark is 1+2*100-1 =
                // 200.
                batchN = totalRowCount > 0 ? totalRowCount - 1 : 0;
                rec_pos = batchN;
                firstBatchToModify = batchN / rowsetBatchSize;
                lastBatchToModify = rowSet.getFirstRecordKey() + firstBatchToModify * rowsetBatchSize - 1;
            }
            else
            {
                // With the total still unknown, Integer.MAX_VALUE is passed on so that
                // fetchRecordIndex treats the call as fetch-all.
                firstBatchToModify = Integer.MAX_VALUE;
                lastBatchToModify = Integer.MAX_VALUE;
            }
        }
        else
        {
            // For example, first key 1, batch size 100 and row 250 give batch 2, and the bookmark
            // 1+200-1 = 200 is the key just before that batch when keys run consecutively from the
            // first key.
            int firstRecKey = rs.getFirstRecordKey();
            firstBatchToModify = batchN / rowsetBatchSize;
            lastBatchToModify = firstRecKey + firstBatchToModify * rowsetBatchSize - 1;
        }

        // for non-consecutive record keys, or when fetching all with an unknown total,
        // fetch the record keys of the records before the requested batch
        if (!isRecKeyConsec || (!isTotalRecordKnown && isFetchAll))
        {
            // fetchRecordIndex pages record keys forward and returns the batch index it can reach,
            // or -1, which is reported as a missing row.
            firstBatchToModify = fetchRecordIndex(groupPath, rowSet, firstBatchToModify);

            if (firstBatchToModify < 0)
            {
                Object[] multiArgs = new Object[1];
                multiArgs[0] = String.valueOf(rec_pos);
                ReportSDKException.throwReportSDKException(-2147213295, SDKResourceManager.getStringWithParams("Error_RowNumberNotExist", getLocale(), multiArgs));
            }

            // Without consecutive keys, the bookmark is the real last key of the preceding batch,
            // and -1 for batch 0, the same bookmark fetchRowset sends for a first request.
            lastBatchToModify = (firstBatchToModify == 0) ? -1 : getLastRecordKeyInBatch(rowSet, firstBatchToModify - 1);
        }

        // A fully fetched batch causes no request and no event.
        BatchState nBatchState = getBatchState(rowSet, firstBatchToModify);
        if (nBatchState != BatchState.fullyFetched)
        {
            // isFirstRowset is false, so the rowset's metadata is sent as it is, with no extra
            // record-key field appended.
            RowsetRequest rowsetReq = buildRowsetRequest(groupPath, rowsetMetaData, false, lastBatchToModify, rowsetBatchSize);

            // Option 1 for the root rowset and 3 for a group path, the same pair fetchRowset uses.
            int requestOptions = 1;
            if (groupPath != null)
            {
                requestOptions = 3;
            }

            this.getRemoteAgent().initialize();
            ResultInfo ret = this.getRemoteAgent().requestWithPriority(108, requestOptions,
                rowsetReq, RequestPriority.NORMAL);

            // Returned batches overwrite the rowset's slots starting at firstBatchToModify, with
            // padding added if the list is shorter.
            rowSet = mergeBatches(ret, rowSet, firstBatchToModify);

            fireRowsetBatchChanged(new RowsetChangeEvent(this, RowsetBatchChangeType.batchFetched, rowSet, firstBatchToModify));
        }
    }

    /**
     * Sends request code 204 with no payload and throws when the result code is not a success.
     */
    void clearServerCache()
        throws ReportSDKException
    {
        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }

        this.getRemoteAgent().initialize();

        ResultInfo ret = this.getRemoteAgent().requestWithPriority(204, 0, null,
            RequestPriority.NORMAL);

        if (!ResultCode.SUCCEEDED(ret.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(ret, getLocale());
        }
    }

    /**
     * Maps a specific record key of a rowset cursor to its corresponding row index in the cursor.
     *
     * @param rowsetCursor The cursor to search in.
     * @param recordKey The record key to look for.
     * @return The row index of the record with this record key, or -1 if it was not found.
     * @throws ReportSDKException if the rowset is not fetched or the request fails.
     */
    public int findRowNByRecordKey(RowsetCursor rowsetCursor, int recordKey)
        throws ReportSDKException
    {
        // Consecutive keys give the row by subtraction. Otherwise the batch holding the key is
        // located, fetched if it has no data, and scanned. Returns -1 when the key cannot be
        // placed.
        checkDefaultRights();

        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }

        int rowN = -1;

        IGroupPath groupPath = rowsetCursor.getGroupPath();

        IRowset rowset = rowsetCursor.getRowset();

        IGroupPath path = normalizePath(groupPath);

        // rowset should be fetched
        if (rowset == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RowsetNotFetched", getLocale()));
        }

        // the rowset has consecutive record keys
        if (rowset.getIsRecordKeyConsecutive())
        {
            int firstRecKey = rowset.getFirstRecordKey();

            boolean isTotalRecordKnown = rowset.getIsTotalRecordKnown();
            int totalNumOfRows = Integer.MAX_VALUE;

            if (isTotalRecordKnown)
            {
                totalNumOfRows = rowset.getTotalRecordCount();

                // record exists
                if (firstRecKey <= recordKey && recordKey < (firstRecKey + totalNumOfRows))
                {
                    // no need to fetch the rowset
                    rowN = recordKey - firstRecKey;
                }
            }
            else
            {
                // no need to fetch the rowset
                rowN = recordKey - firstRecKey;
            }

        }
        else // the rowset has non-consecutive record keys
        {
            // get the batchSize
            int batchSize = rowset.getBatchSize();

            // findBatchIndex may itself request more keys when recordKey lies past the last cached
            // key.
            int nBatch = findBatchIndex(path, rowset, recordKey);

            if (nBatch < 0)
            {
                return rowN;
            }

            BatchState nBatchState = getBatchState(rowset, nBatch);
            // Not-fetched and key-only batches hold no data records to scan, so the batch is
            // fetched from the last key of the previous batch (-1 for batch 0) up to recordKey.
            if (nBatchState == BatchState.notFetched || nBatchState == BatchState.keyOnly)
            {
                RecordBatches rbs = rowset.getRecordBatches();

                int prevRecKey = -1;
                if (nBatch > 0)
                {
                    prevRecKey = getLastRecordKeyOfBatch(rbs.getRecordBatch(nBatch - 1));
                }

                RowsetRequest rowsetReq = new RowsetRequest();
                int requestOptions = prepareRequest(path, prevRecKey, recordKey, rowsetReq);
                this.getRemoteAgent().initialize();
                ResultInfo ret = this.getRemoteAgent().requestWithPriority(108, requestOptions, rowsetReq, RequestPriority.NORMAL);

                rowset = mergeBatches(ret, rowset, nBatch);
            }

            RecordBatches rbs = rowset.getRecordBatches();

            // Checked again after the merge, since the batch list may have changed.
            if (rbs.size() > nBatch && nBatch >= 0)
            {
                IRecordBatch rb = rbs.getRecordBatch(nBatch);
                int nRec = rb.getRecordCount();
                ICursor rCursor = rb.createCursor(CursorType.readOnly, 0);
                Record r = rCursor.getCurrentRecord();

                // move back to the first position
                rCursor.moveFirst();

                // looking for the specfied record key
                for (int i = 0; i < nRec; i++)
                {
                    r = rCursor.getCurrentRecord();
                    int iKey = getRecordKey(r);
                    if (iKey == recordKey)
                    {
                        rowN = nBatch * batchSize + i;
                        break;
                    }
                    else
                    // record key doesn't exist
                    if (iKey > recordKey)
                    {
                        break;
                    }
                    rCursor.moveNext();
                }
            }
        }

        return rowN;
    }

    /**
     * Each fire method casts every registered listener to IRowsetControllerEventListener, so a
     * listener of any other type makes the cast throw ClassCastException.
     */
    private void fireBrowseValuesChanged(RowsetChangeEvent e)
    {
        for (EventListener listener : getListeners())
        {
            ((IRowsetControllerEventListener)listener).onBrowseValuesChanged(e);
        }
    }

    private void fireCacheStatusChanged(RowsetChangeEvent e)
    {
        for (EventListener listener : getListeners())
        {
            ((IRowsetControllerEventListener)listener).onCacheStatusChanged(e);
        }
    }

    private void fireCacheStatusChanging(RowsetChangeEvent e)
    {
        for (EventListener listener : getListeners())
        {
            ((IRowsetControllerEventListener)listener).onCacheStatusChanging(e);
        }
    }

    @Override
    void dispatchEvent(ControllerEventType eReason, EventObject e)
        throws ReportSDKException
    {
    }

    private void fireRowsetBatchChanged(RowsetChangeEvent e)
    {
        for (EventListener listener : getListeners())
        {
            ((IRowsetControllerEventListener)listener).onRowsetBatchChanged(e);
        }
    }

    private void fireRowsetChanged(RowsetChangeEvent e)
    {
        for (EventListener listener : getListeners())
        {
            ((IRowsetControllerEventListener)listener).onRowsetChanged(e);
        }
    }

    private void fireSearchResultChanged(RowsetChangeEvent e)
    {
        for (EventListener listener : getListeners())
        {
            ((IRowsetControllerEventListener)listener).onSearchResultChanged(e);
        }
    }

    private void fireTotallerChanged(RowsetChangeEvent e)
    {
        for (EventListener listener : getListeners())
        {
            ((IRowsetControllerEventListener)listener).onTotallerChanged(e);
        }
    }

    /**
     * Finds the matching field in browseRowset, gathers up to maxNumOfRecords of its values, and
     * reduces them to distinct values using RowsetUtil.
     */
    private Values getFieldValues(IField sField, int maxNumOfRecords)
        throws ReportSDKException
    {
        // check arguments
        if (sField == null)
        {
            throw new NullPointerException();
        }

        IRowset rowset = browseRowset;

        // return the distinct values to caller
        return RowsetUtil.distinctFieldValues(RowsetUtil.gatherFieldValues(rowset, RowsetUtil.findField(rowset, sField), maxNumOfRecords));
    }

    /**
     * Returns the index of the batch whose key range covers recKey, or -1 when the first batch
     * already starts above it. When no cached batch covers it, it requests record keys from the
     * rowset's last key up to recKey, appends them, and returns the new last index.
     */
    private int findBatchIndex(IGroupPath reqGroupPath, IRowset rs, int recKey)
        throws ReportSDKException
    {
        int nBatch = -1;

        RecordBatches rbs = rs.getRecordBatches();
        int nCount = rbs.size();

        IRecordBatch rb = null;
        boolean bFound = false;
        for (int i = 0; i < nCount; i++)
        {
            rb = rbs.getRecordBatch(i);
            // For example, batches starting at keys 1, 120 and 260: recKey 150 stops at index 2
            // and returns 1, while recKey 0 stops at index 0 and returns -1.
            if (rb.getFirstRecordKey() > recKey)
            {
                nBatch = i - 1;
                bFound = true;
                break;
            }
            else if (i == (nCount - 1))
            {
                // Only at the last batch is the upper end checked, through the last key of the
                // whole rowset.
                int nLastRecKey = getLastRecordKeyInBatch(rs, -1);
                if (nLastRecKey >= recKey)
                {
                    bFound = true;
                    nBatch = i;
                    break;
                }
            }
        }

        if (!bFound)
        {
            int nLastRecKey = getLastRecordKeyOfRowset(rs);
            RowsetRequest rowsetReq = new RowsetRequest();
            int rowsetOptions = prepareRequest(reqGroupPath, nLastRecKey, recKey, rowsetReq);
            this.getRemoteAgent().initialize();
            ResultInfo ret = this.getRemoteAgent().requestWithPriority(108, rowsetOptions, rowsetReq, RequestPriority.NORMAL);
            // merge the fetched rowset to the current rowsetCursor object
            rs = mergeBatches(ret, rs, nCount);
            // rbs is the rowset's own batch list, which mergeBatches fills in place, so its size
            // already includes the appended batches.
            nBatch = rbs.size() - 1;
        }

        return nBatch;
    }

    /**
     * Requests one batch of the given fields under request code 137 and stores the result through
     * applyTableFields. An empty list sends nothing and returns null.
     */
    private ResultInfo fetchTableFields(ITable table, Fields fieldList, int maxNumOfRecords)
        throws ReportSDKException
    {
        ResultInfo ret = null;
        int nFieldList;

        if (fieldList == null)
        {
            throw new NullPointerException();
        }

        nFieldList = fieldList.size();

        if (nFieldList > 0)
        {
            RowsetRequest rowsetReq = new RowsetRequest();

            RowsetMetaData rowsetMetaData = new RowsetMetaData();
            rowsetMetaData.setDataFields(fieldList);

            // When the requested count exceeds the cache batch size, createRowset is called first,
            // so the batch size read for the request below reflects the larger count.
            if (maxNumOfRecords > rowsetCache.getBatchSize())
            {
                rowsetCache.createRowset(maxNumOfRecords);
            }

            rowsetReq.setMetaData(rowsetMetaData);

            rowsetReq.setBatchSize(rowsetCache.getBatchSize());

            rowsetReq.setParameterFields(getParameterFields());

            // A value-browsing request fetches one batch.
            int requestOptions = RowsetRequestOptions.FETCH_ONE_BATCH.getValue();

            this.getRemoteAgent().initialize();

            ret = this.getRemoteAgent().requestWithPriority(137, requestOptions, rowsetReq,
                RequestPriority.NORMAL);
            applyTableFields(ret, table, fieldList);
        }

        return ret;
    }

    /**
     * Builds default metadata for a group level: the result fields that GroupLevelFieldFilter
     * accepts, plus any accepted group condition fields that are missing, placed at the front.
     */
    private IRowsetMetaData buildRowsetMetaData(IGroupPath reqGroupPath)
    {
        if (dataDefinition == null)
        {
            throw new NullPointerException();
        }

        IRowsetMetaData rowsetMetaData = new RowsetMetaData();
        Fields dataFields = rowsetMetaData.getDataFields();

        Fields resultFields = dataDefinition.getResultFields();
        int resultFieldsNum = resultFields.size();

        Groups groups = dataDefinition.getGroups();
        int numOfGrouping = groups.size();
        // Capacity covers the worst case of every result field plus one condition field per group.
        dataFields.ensureCapacity(resultFieldsNum + numOfGrouping);

        GroupLevelFieldFilter filter = new GroupLevelFieldFilter(dataDefinition, reqGroupPath);
        // copy the fields in Fields
        for (int i = 0; i < resultFieldsNum; i++)
        {
            IField field = resultFields.getField(i);
            if (filter.accept(field))
            {
                dataFields.add(field);
            }
        }

        // insert the grouping fields in Groups (if needed)
        int defRowsetMetaDataFieldsNum = 0;
        // The insert index stays 0, so each insert goes to the very front: missing condition
        // fields G1 and G2 end up ordered [G2, G1, result fields...].
        for (int i = 0; i < numOfGrouping; i++)
        {
            IField groupField = groups.getGroup(i).getConditionField();
            if (filter.accept(groupField) && (dataFields.findIndexOf(groupField) < 0))
            {
                // inserted at the head of list
                dataFields.insertElementAt(groupField, defRowsetMetaDataFieldsNum);
            }
        }

        return rowsetMetaData;
    }

    /**
     * Gets the number of records used to return distinct field values during browse field operations when no positive number is given.
     *
     * <p>
     * <b>Note: </b>The default is 100.
     * </p>
     *
     * @return The default number of records used during browse field operations.
     */
    public int getDefaultNumOfBrowsingRecords()
    {
        return defaultNumOfBrowsingRecords;
    }

    /**
     * Gets the first record key for the given <code>IGroupPath</code> object.
     *
     * @param rowsetGroupPath The group path whose totaller node is used.
     * @return The first record key of the totaller node identified by the group path.
     * @throws ReportSDKException if the totaller node cannot be found or fetched.
     *
     */
    public int getFirstRecordKey(IGroupPath rowsetGroupPath)
        throws ReportSDKException
    {
        // getTotallerNode checks rights and throws for a path that does not exist, so a path whose
        // node cannot be found fails before the null check here.
        int firstRecordKey = -1;

        ITotallerNode rootNode = getTotallerNode(normalizePath(rowsetGroupPath));

        if (rootNode == null)
        {
            ReportSDKException.throwReportSDKException(-2147213294, SDKResourceManager.getString("Error_TotallerNotFetched", getLocale()));
        }

        firstRecordKey = rootNode.getFirstRecordKey();
        return firstRecordKey;
    }

    /**
     * Returns the key stored in the last record of the batch, or -1 for a batch with no records.
     */
    private int getLastRecordKeyOfBatch(IRecordBatch record)
        throws ReportSDKException
    {
        int lastRecordKey = -1;

        if (record.getRecordCount() <= 0)
        {
            return lastRecordKey;
        }
        // get the last record
        ICursor c = record.createCursor(CursorType.readOnly, 0);
        c.moveLast();

        Record r = c.getCurrentRecord();

        lastRecordKey = getRecordKey(r);

        return lastRecordKey;
    }

    private int getLastRecordKeyOfRowset(IRowset rs)
        throws ReportSDKException
    {
        return getLastRecordKeyInBatch(rs, -1);
    }

    /**
     * Returns the last record key of batch lastBatchNum, or -1 unless the metadata's last field is
     * a special field of type value 0 and the batch exists and holds records. Any index that is
     * negative or past the end means the last batch.
     */
    private int getLastRecordKeyInBatch(IRowset rs, int lastBatchNum)
        throws ReportSDKException
    {
        int lastRecordKey = -1;

        Fields rsMetaDataFields = rs.getMetaData().getDataFields();
        int metaFieldCount = rsMetaDataFields.size();
        if (metaFieldCount <= 0)
        {
            return lastRecordKey;
        }

        IField field = rsMetaDataFields.getField(metaFieldCount - 1);
        ISpecialField ssField = null;
        // The catch covers the ClassCastException from a last field that is not a special field.
        try
        {
            ssField = (ISpecialField)field;
        }
        catch (Exception e)
        {
            return lastRecordKey;
        }

        if (ssField.getSpecialType().value() != 0)
        {
            return lastRecordKey;
        }

        RecordBatches rbs = rs.getRecordBatches();
        if (rbs == null)
        {
            return lastRecordKey;
        }

        // the total number of the batches
        int numOfBatches = rbs.size();
        if (numOfBatches <= 0)
        {
            return lastRecordKey;
        }

        // getLastRecordKeyOfRowset passes -1 to reach the last batch this way.
        if (lastBatchNum < 0 || lastBatchNum >= numOfBatches)
        {
            lastBatchNum = numOfBatches - 1;
        }

        IRecordBatch lastRecBatch = rbs.getRecordBatch(lastBatchNum);
        if (lastRecBatch == null)
        {
            return lastRecordKey;
        }

        lastRecordKey = getLastRecordKeyOfBatch(lastRecBatch);
        return lastRecordKey;
    }

    /**
     * Gets the maximum number of records in the dataset to which we limit our processing.
     *
     * <p>
     * <b>Note: </b>The default is -1.
     * </p>
     *
     * @return The maximum number of records in the dataset to which we limit our processing.
     */
    public int getMaxNumOfRecords()
    {
        return maxNumOfRecords;
    }

    int getNumOfCachedBatches()
    {
        return numOfCachedBatches;
    }

    /**
     * Throws NullPointerException before setDataDefinition has been called.
     */
    Fields getParameterFields()
    {
        return dataDefinition.getParameterFields();
    }

    /**
     * Builds a rowset request for the given metadata, group path, batch size and previous
     * bookmark. For a first rowset the metadata is copied and the record-key field appended, so
     * the caller's metadata is left unchanged.
     */
    private RowsetRequest buildRowsetRequest(IGroupPath reqGroupPath, IRowsetMetaData rowsetMetaData, boolean isFirstRowset, int prevBookmark, int reqBatchSize)
    {
        RowsetRequest rowsetReq = new RowsetRequest();

        RowsetMetaData tmpRowsetMetaData = null;
        IRowsetMetaData applyRowsetMetaData = null;

        Fields dataFields = rowsetMetaData.getDataFields();

        if (isFirstRowset == false)
        {
            applyRowsetMetaData = rowsetMetaData;
        }
        else
        {
            // clone the metadata and append the record key field
            tmpRowsetMetaData = new RowsetMetaData();
            // clone(false) copies the field list, and adding the record key to the copy leaves the
            // original list's length unchanged.
            Fields appendFieldList = (Fields)dataFields.clone(false);
            tmpRowsetMetaData.setDataFields(appendFieldList);
            appendFieldList.add(recordKeyField);
            applyRowsetMetaData = tmpRowsetMetaData;
        }

        rowsetReq.setMetaData(applyRowsetMetaData);

        // A null path becomes the shared default path, because every request carries a group path.
        if (reqGroupPath == null)
        {
            rowsetReq.setGroupPath(defaultGroupPath);
        }
        else
        {
            rowsetReq.setGroupPath(reqGroupPath);
        }

        rowsetReq.setRowsetMaxRecords(maxNumOfRecords);
        rowsetReq.setMaxNumOfRecords(maxNumOfRecords);
        rowsetReq.setBatchSize(reqBatchSize);
        rowsetReq.setPreviousBookmark(prevBookmark);

        rowsetReq.setParameterFields(getParameterFields());

        return rowsetReq;
    }

    /**
     * Fills rowsetReq with a key-only request (the record-key field alone) between two bookmarks
     * and returns the request option: 0 for the root rowset and 2 for a group path. It uses the
     * controller's batch size, not a rowset's.
     */
    private int prepareRequest(IGroupPath reqGroupPath, int prevBookmark, int nextBookmark, RowsetRequest rowsetReq)
    {
        int rowsetOptions;

        IRowsetMetaData rowsetMetaData = new RowsetMetaData();

        Fields dataFields = rowsetMetaData.getDataFields();

        dataFields.add(recordKeyField);

        if (reqGroupPath == null)
        {
            rowsetReq.setGroupPath(defaultGroupPath);
        }
        else
        {
            rowsetReq.setGroupPath(reqGroupPath);
        }

        rowsetReq.setMetaData(rowsetMetaData);
        rowsetReq.setRowsetMaxRecords(maxNumOfRecords);
        rowsetReq.setMaxNumOfRecords(maxNumOfRecords);
        rowsetReq.setBatchSize(rowsetBatchSize);
        rowsetReq.setPreviousBookmark(prevBookmark);

        // search forward
        rowsetReq.setNextBookmark(nextBookmark);

        rowsetReq.setParameterFields(getParameterFields());

        // fetch the group rowset or the whole rowset depending on reqPath
        rowsetOptions = reqGroupPath == null ? 0 : 2;

        return rowsetOptions;
    }

    /**
     * Reads the record key as the last value of the record, which is where the request builders
     * place the record-key field. Returns -1 for an empty record or a non-Number value.
     */
    private int getRecordKey(Record record)
    {
        int key = -1;

        int size = record.size();

        if (size <= 0)
        {
            return key;
        }

        Object value = record.getValue(size - 1);

        if (value instanceof Number)
        {
            key = ((Number)value).intValue();
        }

        return key;
    }

    /**
     * Gets the refresh options.
     *
     * <p>
     * The default is 1.
     * </p>
     *
     * @return The refresh options.
     */
    public int getRefreshOptions()
    {
        return refreshOptions;
    }

    /**
     * Requests the first batch of a rowset under request code 108, with the record key appended to
     * the metadata and -1 as the previous bookmark, then fires a rowset-changed event and returns
     * the server's rowset.
     */
    IRowset fetchRowset(IGroupPath reqGroupPath, IRowsetMetaData rowsetMetaData)
        throws ReportSDKException
    {
        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }

        IRowset rs = null;
        IGroupPath rowsetGroupPath = normalizePath(reqGroupPath);

        if (rowsetMetaData == null)
        {
            rowsetMetaData = buildRowsetMetaData(rowsetGroupPath);
        }

        int requestOptions = 1;

        if (rowsetGroupPath == null)
        {
            requestOptions = 1;
        }
        else
        {
            requestOptions = 3;
        }

        // the request for the first batch
        RowsetRequest rowsetReq = buildRowsetRequest(rowsetGroupPath, rowsetMetaData, true, -1, rowsetBatchSize);
        this.getRemoteAgent().initialize();

        ResultInfo ret = this.getRemoteAgent().requestWithPriority(108, requestOptions, rowsetReq, RequestPriority.NORMAL);

        // fetchRowsetResult throws on any nonzero result code and sets the total count when the
        // answer is already complete.
        rs = fetchRowsetResult(ret, rowsetGroupPath, rowsetReq.getMetaData());

        // the rowset starts at the first record key of its first batch
        RecordBatches rbs = rs.getRecordBatches();
        if (rbs != null && rbs.size() > 0)
        {
            IRecordBatch rb = rbs.getRecordBatch(0);
            int firstRecKey = rb.getFirstRecordKey();
            rs.setFirstRecordKey(firstRecKey);
        }

        fireRowsetChanged(new RowsetChangeEvent(this, rowsetGroupPath, rs));
        return rs;
    }

    /**
     * Gets the batch size, the number of records requested for each batch when a rowset is fetched.
     *
     * <p>
     * The default is 100.
     * </p>
     *
     * @return The rowset batch size.
     */
    public int getRowsetBatchSize()
    {
        return rowsetBatchSize;
    }

    /**
     * Loads the next batches of a search state under request code 138 and returns whether more
     * records may follow. The state keeps the updated rowset, and a search-result event reports
     * the outcome.
     */
    boolean fetchMoreRecords(SearchResultState request)
        throws ReportSDKException
    {
        boolean hasMoreRec = false;
        RowsetRequest rowsetReq = null;
        int requestOptions = 0;
        IRowset rowset = null;
        boolean isFirstRowset = false;

        // get the rowsetRequest and rowset from the request
        rowsetReq = request.getRequest();
        requestOptions = request.getRequestOptions();
        rowset = request.getRowset();

        int prevBatchNum = 0;

        // The first call starts an empty rowset with the request's batch size and bookmark -1;
        // later calls continue after the last key held.
        if (rowset == null)
        {
            rowset = new Rowset();
            int batchSize = rowsetReq.getBatchSize();
            rowset.setBatchSize(batchSize);
            rowsetReq.setPreviousBookmark(-1);
            isFirstRowset = true;
        }
        else
        {
            int prevRecKey = getLastRecordKeyInBatch(rowset, -1);
            rowsetReq.setPreviousBookmark(prevRecKey);
            prevBatchNum = rowset.getRecordBatches().size();
        }

        this.getRemoteAgent().initialize();

        ResultInfo ret = this.getRemoteAgent().requestWithPriority(138, requestOptions, rowsetReq, RequestPriority.NORMAL);

        // merge the fetched rowset to the current rowset object
        rowset = mergeBatches(ret, rowset, prevBatchNum);

        // Only on the first call, the rowset takes the request's metadata plus the server's batch
        // size and consecutive-key flag, and the server's total when its own is still -1.
        if (isFirstRowset == true)
        {
            // update rowset with the prepared meta data
            IRowset clnRowset = (IRowset)ret.getResultObj();
            rowset.setMetaData(request.getRequest().getMetaData());

            if (clnRowset != null)
            {
                rowset.setBatchSize(clnRowset.getBatchSize());
                int totalRecordCount = rowset.getTotalRecordCount();
                if (totalRecordCount == -1)
                {
                    rowset.setTotalRecordCount(clnRowset.getTotalRecordCount());
                }
                rowset.setIsRecordKeyConsecutive(clnRowset.getIsRecordKeyConsecutive());
            }
        }

        int batchSize = rowset.getBatchSize();
        RecordBatches rbs = rowset.getRecordBatches();
        int newBatchNum = rbs.size();

        IRecordBatch rb = null;
        int recCountInLastBatch = 0;
        if (newBatchNum > 0)
        {
            rb = rbs.getRecordBatch(newBatchNum - 1);
            recCountInLastBatch = rb.getRecordCount();

            if (isFirstRowset == true)
            {
                rb = rbs.getRecordBatch(0);
                int firstKey = rb.getFirstRecordKey();
                rowset.setFirstRecordKey(firstKey);
            }
        }

        // no more records when:
        // 1. the fetch request returns no batch
        // 2. the last batch of the fetch doesn't fill up
        if (newBatchNum == prevBatchNum || recCountInLastBatch < batchSize)
        {
            hasMoreRec = false;
        }
        else
        {
            hasMoreRec = true;
        }

        SearchResultState searchRequest = request;
        searchRequest.setRowset(rowset);
        fireSearchResultChanged(new RowsetChangeEvent(this, request, hasMoreRec));
        return hasMoreRec;
    }

    /**
     * Builds a search state holding a rowset request for the given fields, group path, filter text
     * and batch size; fetchMoreRecords sends it later. A null path throws NullPointerException,
     * and an empty field list throws IllegalArgumentException.
     */
    SearchResultState createFetchState(IGroupPath reqPath, IFilter filter, Fields fields, int batchSizeIn, boolean createNewResultSet)
        throws ReportSDKException
    {
        IGroupPath groupPath;
        String filterStr = "\0";
        int rowsetOptions = 0;

        groupPath = normalizePath(reqPath);

        if (groupPath == null)
        {
            throw new NullPointerException();
        }

        if (fields.size() == 0)
        {
            throw new IllegalArgumentException();
        }

        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }

        RowsetRequest rr = new RowsetRequest();
        IRowsetMetaData rowsetMetaData = new RowsetMetaData();

        // create the fetch state
        rowsetMetaData.setDataFields(fields);

        // Without a filter the initial filter string is sent unchanged.
        if (filter != null)
        {
            filterStr = filter.computeText();
        }

        // Option 1 asks for a new result set and 3 otherwise.
        rowsetOptions = createNewResultSet ? 1 : 3;

        rr.setGroupPath(groupPath);
        rr.setBatchSize(batchSizeIn);
        rr.setMetaData(rowsetMetaData);
        rr.setFilter(filterStr);
        rr.setParameterFields(getParameterFields());

        SearchResultState searchState = new SearchResultState(this);
        searchState.setRequest(rr);
        searchState.setRequestOptions(rowsetOptions);

        return searchState;
    }

    Object getSpecialFieldValue(SpecialFieldType type)
    {
        Object value = specialFieldValues.get(type);

        // an unknown special field type yields an empty string
        if (value == null)
        {
            value = "";
        }

        return value;
    }

    /**
     * @com.dranetor.sdk.ignore gets the SQL statement from the main report or a subreport data definition
     */
    public String getSQLStatement(IGroupPath groupPath, String selectMode)
        throws ReportSDKException
    {
        // The request needs the database controller to allow SQL execution. Returns an empty
        // string when the server's result is not a SQLStatementResult.
        String statement = "";
        String specialStatement = "";

        DatabaseController dc = reportDocument.getDatabaseController();

        if (!dc.canExecuteSQL())
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_SQLStatement_NotSupported", getLocale()));
        }

        IGroupPath normalizedPath = this.normalizePath(groupPath);

        PropertyBag props = new PropertyBag();
        int reqOpt = 0;

        if (specialStatement != null)
        {
            reqOpt = 1;
        }

        // GroupPath goes into the bag only for a non-null path; parameter fields are always sent.
        if (normalizedPath != null)
        {
            props.put("GroupPath", normalizedPath);
        }

        props.put("ParameterFields", this.getParameterFields());

        getRemoteAgent().initialize();
        ResultInfo ret = getRemoteAgent().requestWithPriority(169, reqOpt, props, // i.e. the property bag
            RequestPriority.NORMAL);

        if (ResultCode.FAILED(ret.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(ret, getLocale());
        }

        IXMLSerializable resultObj = ret.getResultObj();
        if (resultObj instanceof SQLStatementResult)
        {
            SQLStatementResult result = (SQLStatementResult)resultObj;

            if (result != null && dc != null)
            {
                // With select-distinct enabled in the report options, the special statement is
                // returned instead of the plain one.
                if (dc.getClientDocument().getReportOptions().getEnableSelectDistinctRecords())
                {
                    statement = result.getSpecialStatement();
                }
                else
                {
                    statement = result.getStatement();
                }

                specialStatement = result.getSpecialStatement();
            }
        }
        return statement;
    }

    /**
     * Returns the child totaller nodes of the node at the given group path, or of the root node if the group path is <code>null</code>.
     *
     * @param rowsetGroupNodePath Specifies a group subtree path.
     * @return A collection of <code>TotallerNode</code> objects.
     * @throws ReportSDKException if the group path does not exist or the request fails.
     */
    public TotallerNodes getSubTotallerNodes(IGroupPath rowsetGroupNodePath)
        throws ReportSDKException
    {
        // A null path means the root node's children. findTotallerNode loads missing levels on the
        // way, and fetchChildNodes then loads the node's own children if needed.
        checkDefaultRights();

        IGroupPath groupPath = normalizePath(rowsetGroupNodePath);

        if (groupPath == null)
        {
            groupPath = defaultGroupPath;
        }
        ITotallerNode node = findTotallerNode(groupPath);

        return fetchChildNodes(node);

    }

    /**
     * Loads a node's children under request code 145 unless isNodeLoaded says they are present,
     * then returns them. A null node stands for the root, which is sent with the default path and
     * stored as rootTotallerNode.
     */
    private TotallerNodes fetchChildNodes(ITotallerNode node)
        throws ReportSDKException
    {
        if (getRemoteAgent() == null)
        {
            ReportSDKException.throwReportSDKException(-2147215357, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }

        // A null node always counts as not loaded, so this path always fetches the root.
        if (!isNodeLoaded(node))
        {
            IGroupPath groupPath = null;
            if (node != null)
            {
                groupPath = node.getGroupPath();
            }
            else
            {
                groupPath = defaultGroupPath;
            }
            PropertyBag option = new PropertyBag();

            option.put("GroupPath", groupPath);
            option.put("ParameterFields", this.getParameterFields());

            this.getRemoteAgent().initialize();

            ResultInfo ret = this.getRemoteAgent().requestWithPriority(145,
                0,
                option,
                RequestPriority.NORMAL);

            if (ResultCode.FAILED(ret.getResultCode()))
            {
                ExceptionHelper.throwResultInfoException(ret, getLocale());
            }
            // Results for a real node are copied into it without deep copying its children; a root
            // result replaces rootTotallerNode.
            applyTotallerNode(ret, node);

            fireTotallerChanged(new RowsetChangeEvent(this, TotallerChangeType.nodeFetched, node));
        }

        // After a root fetch, the children come from the newly stored root.
        if (node == null)
        {
            node = rootTotallerNode;
        }
        return node.getChildren();
    }

    /**
     * Walks from the root through each path item, loading children as needed: a Number picks a
     * child by index, a String picks the first child with that name, and any other type throws. A
     * missing level throws a group-path error; an empty path returns the root.
     */
    private ITotallerNode findTotallerNode(IGroupPath groupPath)
        throws ReportSDKException
    {
        int childrenNum;

        if (rootTotallerNode == null)
        {
            fetchChildNodes(null);
        }
        ITotallerNode node = rootTotallerNode;
        if (!isEmptyPath(groupPath))
        {
            Object pathItem;
            int itemNum = groupPath.size();
            for (int i = 0; i < itemNum; i++)
            {
                pathItem = groupPath.getValueItem(i);
                TotallerNodes childNodes = null;
                // Each level is fetched only when isNodeLoaded says its children are missing.
                if (!isNodeLoaded(node))
                {
                    childNodes = fetchChildNodes(node);
                }
                else
                {
                    childNodes = node.getChildren();
                }

                childrenNum = 0;
                if (childNodes != null)
                {
                    childrenNum = childNodes.size();
                }

                if (childrenNum <= 0)
                {
                    node = null;
                    break;
                }
                else
                {
                    // For example, path [1, "East"] picks the root's second child, then that
                    // child's child named East; index 5 with only 3 children ends the walk with no
                    // node.
                    if (pathItem instanceof Number)
                    {
                        try
                        {
                            int index = ((Number)pathItem).intValue();
                            if (index < 0 || (childrenNum <= index))
                            {
                                node = null;
                                break;
                            }
                            else
                            {
                                node = childNodes.getTotallerNode(index);
                            }
                        }
                        catch (Exception wobble)
                        {
                            Object[] multiArgs = new Object[1];
                            multiArgs[0] = pathItem;
                            ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getStringWithParams("Error_InvalidGroupPath", getLocale(), multiArgs));
                        }
                    }
                    else if (pathItem instanceof String)
                    {
                        int j;

                        for (j = 0; j < childrenNum; j++)
                        {
                            node = childNodes.getTotallerNode(j);
                            if (node.getName().equals(pathItem))
                            {
                                break;
                            }
                        }

                        // Running through all children without a match means no child has that
                        // name.
                        if (j == childrenNum)
                        {
                            node = null;
                            break;
                        }
                    }
                    else
                    {
                        Object[] multiArgs = new Object[1];
                        multiArgs[0] = pathItem.toString();
                        ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getStringWithParams("Error_InvalidGroupPath", getLocale(), multiArgs));
                    }
                }
            }
        }

        // can't find the total node
        if (node == null)
        {
            Object[] multiArgs = new Object[1];
            multiArgs[0] = groupPath.toString();
            ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getStringWithParams("Error_GroupPathNotExist", getLocale(), multiArgs));
        }

        return node;
    }

    /**
     * Returns the <code>TotallerNode</code> object at the given group path, or the root node if the group path is <code>null</code>.
     *
     * @param groupPath The group path of the node.
     * @return The totaller node at the group path.
     * @throws ReportSDKException if the group path does not exist or the request fails.
     */
    public ITotallerNode getTotallerNode(IGroupPath groupPath)
        throws ReportSDKException
    {
        // Checks rights, replaces a null path with the default path, and lets findTotallerNode
        // load and walk the tree.
        checkDefaultRights();

        IGroupPath normalizedPath = normalizePath(groupPath);
        if (normalizedPath == null)
        {
            normalizedPath = defaultGroupPath;
        }
        return findTotallerNode(normalizedPath);
    }

    /**
     * A null path and a path of size 0 both count as empty.
     */
    private boolean isEmptyPath(IGroupPath groupPath)
    {
        long size = 0;

        if (groupPath != null)
        {
            size = groupPath.size();
        }

        return (size == 0);
    }

    /**
     * Type values 0 through 11 and 15 are browsable here; canBrowseField also accepts 12, 13 and
     * 14.
     */
    boolean isBrowsableType(FieldValueType fieldType)
    {
        switch (fieldType.value())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 15:
            {
                return true;
            }

            default:
            {
                return false;
            }
        }
    }

    /**
     * Determines whether the server-side rowset cache contains data.
     *
     * @return <code>true</code> if the server-side rowset cache contains data; otherwise <code>false</code>.
     * @throws ReportSDKException if the request fails.
     */
    public boolean isServerCacheFilled()
        throws ReportSDKException
    {
        // Sends request code 249 and reads the Boolean stored under HasSaveData in the returned
        // property bag.
        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }

        this.getRemoteAgent().initialize();

        ResultInfo ret = this.getRemoteAgent().requestWithPriority(249, 0,
            null,
            RequestPriority.NORMAL);

        if (!ResultCode.SUCCEEDED(ret.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(ret, getLocale());
        }

        Object obj = ((PropertyBag)ret.getResultObj()).get("HasSaveData");
        return ((Boolean)obj).booleanValue();
    }

    /**
     * A node counts as loaded when its child list is null or non-empty. A node with an empty child
     * list counts as loaded only when its record count and first key are both zero or more, and a
     * null node never does.
     */
    private boolean isNodeLoaded(ITotallerNode node)
    {
        if (node != null)
        {
            TotallerNodes childNodes = node.getChildren();
            if (childNodes == null)
            {
                return true;
            }
            else
            {
                if (childNodes.size() == 0)
                {
                    // a leaf node is loaded once its record range is known
                    int recordKey = node.getRecordCount();
                    int firstKey = node.getFirstRecordKey();
                    return (recordKey >= 0) && (firstKey >= 0);
                }
                else
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the returned batches into rs starting at slot destStart, padding with the shared
     * empty batch where needed, then updates the total count. Throws on a failed result. Returns
     * the same rowset object it received.
     */
    private IRowset mergeBatches(ResultInfo ret, IRowset rs, int destStart)
        throws ReportSDKException
    {
        if (!ResultCode.SUCCEEDED(ret.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(ret, getLocale());
        }

        IRowset clnRowset = (IRowset)ret.getResultObj();
        if (clnRowset != null)
        {
            IRowset targetRowset = rs;

            RecordBatches targetBatches = targetRowset.getRecordBatches();
            int targetCnt = targetBatches.size();

            RecordBatches clnBatches = clnRowset.getRecordBatches();
            IRecordBatch clnBatch = null;

            // need to expand the targetCnt first
            int clnCnt = clnBatches.size();
            // For example, 2 batches held, destStart 4 and one returned batch: slots 2, 3 and 4
            // are padded, and slot 4 is then replaced by the returned batch.
            if ((clnCnt > 0) && ((destStart + clnCnt) > targetCnt))
            {
                for (int i = targetCnt; i < (destStart + clnCnt); i++)
                {
                    targetBatches.add(emptyRecordBatch);
                }
            }
            for (int i = 0; i < clnCnt; i++)
            {
                clnBatch = clnBatches.getRecordBatch(i);
                targetBatches.set(destStart + i, clnBatch);
            }

            // An answer with no batches counts as reaching the end of the data.
            updateTotalRecordCount(targetRowset, (clnCnt == 0));
        }
        return rs;
    }

    /**
     * Stores a browse result in the cache: under the table with its metadata fields replaced by
     * the requested fields, or appended under the field list when no table is given. A null result
     * object stores nothing.
     */
    private void applyTableFields(ResultInfo ret, ITable table, Fields fields)
        throws ReportSDKException
    {
        if (null == ret)
        {
            throw new NullPointerException();
        }

        if (ResultCode.FAILED(ret.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(ret, getLocale());
        }

        IRowset clnRowset = (IRowset)ret.getResultObj();
        if (clnRowset != null)
        {
            if (table != null)
            {
                clnRowset.getMetaData().setDataFields(fields);
                rowsetCache.putRowset(table, clnRowset);
            }
            else
            {
                // means the fields are added by browseFieldValues() call
                rowsetCache.appendRowset(fields, clnRowset);
            }
        }
    }

    /**
     * Adds the returned batches after the ones already held, then updates the total count; a null
     * result is ignored.
     */
    private void appendBatches(ResultInfo ret, IGroupPath reqGroupPath, IRowset rs, int destStart, boolean updateTotalRecordCount)
        throws ReportSDKException
    {
        if (ret != null)
        {
            if (ResultCode.FAILED(ret.getResultCode()))
            {
                ExceptionHelper.throwResultInfoException(ret, getLocale());
            }

            IRowset clnRowset = (IRowset)ret.getResultObj();

            if (clnRowset != null)
            {
                IRowset targetRowset = rs;

                RecordBatches targetBatches = targetRowset.getRecordBatches();

                RecordBatches clnBatches = clnRowset.getRecordBatches();
                IRecordBatch clnBatch = null;
                int clnCnt = clnBatches.size();
                for (int i = 0; i < clnCnt; i++)
                {
                    clnBatch = clnBatches.getRecordBatch(i);
                    targetBatches.add(clnBatch);
                }
                updateTotalRecordCount(targetRowset, (clnCnt == 0));
            }
        }
    }

    /**
     * Unlike the other result checks, which go through ResultCode, any nonzero code throws here.
     * Returns null when ret or its result object is null.
     */
    private IRowset fetchRowsetResult(ResultInfo ret, IGroupPath reqGroupPath, IRowsetMetaData rowsetMetaData)
        throws ReportSDKException
    {
        IRowset rs = null;
        if (ret != null)
        {
            if (ret.getResultCode() != 0)
            {
                ExceptionHelper.throwResultInfoException(ret, getLocale());
            }

            rs = (IRowset)ret.getResultObj();
            if (rs != null)
            {
                updateTotalRecordCount(rs, rs.getRecordBatches().size() == 0);
            }
        }
        return rs;
    }

    /**
     * Stores a totaller result: as the new root for a null node, or copied into the given node.
     * Results that are not totaller nodes are ignored.
     */
    private void applyTotallerNode(ResultInfo ret, ITotallerNode node)
        throws ReportSDKException
    {
        if (ret != null)
        {
            if (ResultCode.FAILED(ret.getResultCode()))
            {
                ExceptionHelper.throwResultInfoException(ret, getLocale());
            }

            IXMLSerializable resultObj = ret.getResultObj();
            if (resultObj instanceof ITotallerNode)
            {
                ITotallerNode inNode = (ITotallerNode)resultObj;
                if (inNode != null)
                {
                    if (node == null)
                    {
                        this.rootTotallerNode = inNode;
                    }
                    else
                    {
                        copyTotallerNode(inNode, node, false);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the report data on the server and clears the local cache.
     *
     * @throws ReportSDKException if the request fails.
     */
    public void refresh()
        throws ReportSDKException
    {
        // The refresh needs refresh rights, not just default rights.
        checkRefreshRights();

        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }

        // On a failed request the exception propagates after the changing event, and no changed
        // event or cache clear follows.
        fireCacheStatusChanging(new RowsetChangeEvent(this, CacheStatusChangeType.refresh, null));

        RefreshDataRequest refreshInfo = new RefreshDataRequest();

        refreshInfo.setMaxNumOfRecords(maxNumOfRecords);

        this.getRemoteAgent().initialize();

        ResultInfo ret = this.getRemoteAgent().requestWithPriority(163, 0, refreshInfo, RequestPriority.NORMAL);

        if (ResultCode.FAILED(ret.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(ret, getLocale());
        }

        fireCacheStatusChanged(new RowsetChangeEvent(this, CacheStatusChangeType.refresh, null));

        // clearLocalCache fires its own changing and changed pair after the refresh pair.
        this.clearLocalCache();
    }

    /**
     * Unregisters first, then clears the back-reference that attachDocument set.
     */
    void unbindReportDocument(ReportClientDocument rcDoc)
    {
        this.documentBinder.unregisterListeners(rcDoc);
        this.documentBinder.rowsetController = null;
    }

    void unbindSubreportDocument(SubreportClientDocument subreportClientDoc)
    {
        this.documentBinder.unregisterListeners(subreportClientDoc);
        this.documentBinder.rowsetController = null;

    }

    /**
     * Sends a key-only request with previous bookmark Integer.MAX_VALUE and next bookmark -1, and
     * keeps only the total count of the answer; its batches are not merged. Does nothing when the
     * total is already known.
     */
    private void fetchTotalRecordCount(IGroupPath reqGroupPath, IRowset rs)
        throws ReportSDKException
    {
        if (rs == null)
        {
            throw new NullPointerException();
        }

        boolean isTotalRecordKnown = rs.getIsTotalRecordKnown();

        if (isTotalRecordKnown)
        {
            return;
        }
        RowsetRequest rowsetReq = new RowsetRequest();
        int requestOptions = prepareRequest(reqGroupPath, Integer.MAX_VALUE, // prevBookmark
            -1, // nextBookmark
            rowsetReq);

        this.getRemoteAgent().initialize();
        ResultInfo ret = this.getRemoteAgent().requestWithPriority(108, requestOptions, rowsetReq, RequestPriority.NORMAL);

        if (ret != null)
        {
            if (ResultCode.FAILED(ret.getResultCode()))
            {
                ExceptionHelper.throwResultInfoException(ret, getLocale());
            }

            IRowset clnRowset = (IRowset)ret.getResultObj();
            if (clnRowset != null)
            {
                rs.setTotalRecordCount(clnRowset.getTotalRecordCount());
            }
        }

    }

    /**
     * Must be called before any metadata building or any request that reads parameter fields.
     */
    void setDataDefinition(IDataDefinition dataDefinition)
    {
        this.dataDefinition = dataDefinition;
    }

    /**
     * Sets the number of records used to return distinct field values during browse field operations when no positive number is given.
     *
     * @param defaultNumOfBrowsingRecords The default number of records used during browse field operations.
     */
    public void setDefaultNumOfBrowsingRecords(int defaultNumOfBrowsingRecords)
    {
        this.defaultNumOfBrowsingRecords = defaultNumOfBrowsingRecords;
    }

    /**
     * Sets the maximum number of records in the dataset to which we limit our processing.
     *
     * <p>
     * The value is sent with rowset requests and with the <code>refresh</code> request. The default is -1.
     * </p>
     *
     * @param maxNumOfRecords The maximum number of records in the dataset to which we limit our processing.
     */
    public void setMaxNumOfRecords(int maxNumOfRecords)
    {
        this.maxNumOfRecords = maxNumOfRecords;
    }

    /**
     * Sets the number of batches passed on to each <code>RowsetCursor</code> created by this controller.
     *
     * <p>
     * A value of 0 or less is stored as -1.
     * </p>
     *
     * @param numOfCachedBatches The maximum number of cached batches.
     */
    public void setNumOfCachedBatches(int numOfCachedBatches)
    {
        if (numOfCachedBatches <= 0)
        {
            numOfCachedBatches = -1;
        }

        this.numOfCachedBatches = numOfCachedBatches;
    }

    /**
     * Sets the refresh options.
     *
     * @param refreshOptions The refresh options.
     */
    public void setRefreshOptions(int refreshOptions)
    {
        this.refreshOptions = refreshOptions;
    }

    /**
     * Sets the batch size, the number of records requested for each batch when a rowset is fetched.
     *
     * @param rsBatchSize The rowset batch size.
     */
    public void setRowsetBatchSize(int rsBatchSize)
    {
        // Only rowsets fetched afterwards use the new size; existing rowsets keep theirs.
        if (this.rowsetBatchSize != rsBatchSize)
        {

            this.rowsetBatchSize = rsBatchSize;

        }
    }

    /**
     * put alone would also replace an existing value, so the map always holds at most one value
     * per type.
     */
    void setSpecialFieldValue(SpecialFieldType type, Object value)
    {
        if (!specialFieldValues.isEmpty() && specialFieldValues.get(type) != null)
        {
            specialFieldValues.remove(type);
        }
        specialFieldValues.put(type, value);
    }

    /**
     * Returns the path unchanged unless its size is negative; callers treat a null result as the
     * root and send defaultGroupPath.
     */
    private IGroupPath normalizePath(IGroupPath groupPath)
    {
        if (groupPath != null)
        {
            if (groupPath.size() < 0)
            {
                groupPath = null;
            }
        }

        return groupPath;
    }

    /**
     * Fetches record keys from the last key held onward until batch batchN exists, and returns
     * batchN, or the last batch index reached when fewer batches arrive. Integer.MAX_VALUE means
     * fetch up to maxNumOfRecords rows.
     */
    private int fetchRecordIndex(IGroupPath reqGroupPath, IRowset rs, int batchN)
        throws ReportSDKException
    {
        int rowN = -1;
        boolean isFetchAll = false;

        isFetchAll = (batchN == Integer.MAX_VALUE);

        // get the batchSize
        int batchSize = rs.getBatchSize();
        int batchNum = rs.getRecordBatches().size();
        RecordBatches rbs = rs.getRecordBatches();

        // For example, batchN 5, 3 batches held and batch size 100 give (5-3)*100 = 200 rows to
        // request; batchN 2 gives a negative count and no request.
        int maxNumOfRows = isFetchAll ? maxNumOfRecords : ((batchN - batchNum) * batchSize);

        if (!isFetchAll && maxNumOfRows <= 0)
        {
            // the data has already been fetched
            rowN = batchN;
        }
        else
        {
            int prevRecordKey = getLastRecordKeyOfRowset(rs);

            RowsetRequest rowsetReq = new RowsetRequest();
            int rowsetOptions = prepareRequest(reqGroupPath, prevRecordKey, -1, rowsetReq);

            rowsetReq.setRowsetMaxRecords(maxNumOfRows);

            this.getRemoteAgent().initialize();

            ResultInfo ret = this.getRemoteAgent().requestWithPriority(108, rowsetOptions, rowsetReq, RequestPriority.NORMAL);

            // appendBatches adds the new batches after the existing ones.
            appendBatches(ret, reqGroupPath, rs, maxNumOfRows, false /* not update total rec now */
            );

            // report how many batches are fetched
            int fetchedBatchNum = rs.getRecordBatches().size();
            // If the fetch reached batch batchN, that index is returned; otherwise the last index
            // reached, or -1 when the rowset is still empty.
            if (!isFetchAll && fetchedBatchNum > batchN)
            {
                rowN = batchN;
            }
            else
            {
                rowN = fetchedBatchNum - 1;
            }
        }
        return rowN;
    }

}
