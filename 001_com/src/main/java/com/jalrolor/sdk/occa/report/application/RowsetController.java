/*
 * Reads report data through a remote agent and keeps client-side copies of it. Browse requests
 * fill a RowsetBuffer with field or table values. Rowset requests load batches of records, each
 * carrying a trailing record-key column, and later calls locate, pad, fill or count those batches
 * by key. Totaller requests build a tree of group nodes that is walked by group path, fetching
 * child levels only when needed. Every remote call goes through getRemoteAgent().connectAgent()
 * and then execute, and most results are reported to listeners as RowsetEvent objects; a data
 * definition must be set before metadata, parameter fields or requests are built.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.RowsetUtil;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.RefreshDataRequest;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.proxy.remoteagent.RowsetRequest;
import com.jalrolor.proxy.remoteagent.RowsetRequestOptions;
import com.jalrolor.proxy.remoteagent.SQLStatementResult;
import com.jalrolor.sdk.occa.report.data.CursorType;
import com.jalrolor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.GroupPath;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.ICursor;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.IRecordBatch;
import com.jalrolor.sdk.occa.report.data.IRowset;
import com.jalrolor.sdk.occa.report.data.IRowsetMetaData;
import com.jalrolor.sdk.occa.report.data.ISpecialField;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.ITotallerNode;
import com.jalrolor.sdk.occa.report.data.Record;
import com.jalrolor.sdk.occa.report.data.RecordBatch;
import com.jalrolor.sdk.occa.report.data.RecordBatches;
import com.jalrolor.sdk.occa.report.data.Records;
import com.jalrolor.sdk.occa.report.data.Rowset;
import com.jalrolor.sdk.occa.report.data.RowsetMetaData;
import com.jalrolor.sdk.occa.report.data.SpecialField;
import com.jalrolor.sdk.occa.report.data.SpecialFieldType;
import com.jalrolor.sdk.occa.report.data.TotallerNodeOptions;
import com.jalrolor.sdk.occa.report.data.TotallerNodes;
import com.jalrolor.sdk.occa.report.data.Values;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKGroupException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.EventObject;
import java.util.HashMap;

/**
 * Holds the paging settings (batch sizes, record limits) and the cached browse values and totaller
 * tree. Its methods translate caller positions, keys and group paths into RowsetRequest or
 * PropertyBag payloads for the remote agent, then fold the returned rowsets back into existing
 * rowsets.
 */
public class RowsetController extends ActionController
{

    /**
     * Each field is first reset and databaseController is then set from the argument. A
     * maxNumOfRecords of -1 and a numOfCachedBatches of -1 are the "not set" values that the
     * setters also produce. Browsing and rowset batches both default to 100 records. The
     * record-key special field built here is appended to data requests so that the last value of
     * every fetched record is its key. The placeholder batch, with first key -1, is the single
     * instance used to pad missing batch slots.
     */
    RowsetController(DatabaseController databasecontroller)
    {
        documentLinker = new DataSourceListener();
        browseCache = new RowsetBuffer();
        databaseController = null;
        maxNumOfRecords = -1;
        defaultNumOfBrowsingRecords = 100;
        rowsetBatchSize = 100;
        numOfCachedBatches = -1;
        currentRowset = null;
        specialFieldValues = new HashMap();
        recordKeyField = null;
        rootGroupPath = new GroupPath();
        placeholderBatch = null;
        rootTotallerNode = null;
        dataDefinition = null;
        refreshOptions = 1;
        databaseController = databasecontroller;
        recordKeyField = new SpecialField();
        recordKeyField.setSpecialType(SpecialFieldType.recordKey);
        placeholderBatch = new RecordBatch();
        placeholderBatch.setFirstRecordKey(-1);
    }

    /**
     * The listener is pointed back at this controller before it attaches, so callbacks it receives
     * during or after attach can reach the controller.
     */
    @Override
    void attachDocument(IReportClientDocument clientdocument)
    {
        documentLinker.rowsetController = this;
        documentLinker.attach(clientdocument);
    }

    /**
     * Returns up to i values for one field, where i <= 0 means defaultNumOfBrowsingRecords. On a
     * cache miss, only this field is requested in a single batch and the values are merged into
     * browseCache. If the server answers with either of the two result codes tested below, the
     * values are instead taken from getDistinctFieldValues, no browse event fires, and the cache
     * is not read. A field whose type canBrowseField rejects raises a group exception before any
     * request is made.
     */
    public Values browseFieldValues(IField field, int i)
            throws ReportSDKException
    {
        checkSaveRights();
        if(field == null)
            throw new NullPointerException();
        if(!canBrowseField(field))
            ReportSDKGroupException.throwReportSDKGroupException(-2147467231, SDKResourceManager.getString("Error_InvalidBrowseFieldType", getLocale()));
        if(i <= 0)
            i = defaultNumOfBrowsingRecords;
        if(!browseCache.hasField(field))
        {
            Fields fields = new Fields();
            fields.add(field);
            // A null table makes applyTableResult merge the returned column into the per-field
            // cache rather than registering a table.
            ResultInfo resultinfo = fetchTableValues(null, fields, i);
            if(resultinfo.getResultCode() == -2147217397 || resultinfo.getResultCode() == -2147217393)
                return getDistinctFieldValues(field, i);
            fireBrowseValuesChanged(new RowsetEvent(this, BrowseEventKind.FIELD, null, fields));
        }
        return browseCache.getFieldValues(field, false, i);
    }

    /**
     * Returns up to i records for a table, using the same default for i <= 0 as field browsing. On
     * a miss, every data field of the table is requested and a TABLE browse event fires whether or
     * not data came back.
     */
    public Records browseTableValues(ITable itable, int i)
            throws ReportSDKException
    {
        checkSaveRights();
        if(itable == null)
            throw new NullPointerException();
        if(i <= 0)
            i = defaultNumOfBrowsingRecords;
        if(!browseCache.hasTable(itable))
        {
            Fields fields = itable.getDataFields();
            fetchTableValues(itable, fields, i);
            fireBrowseValuesChanged(new RowsetEvent(this, BrowseEventKind.TABLE, itable, fields));
        }
        // The table is checked again because the fetch registers nothing when the table has no
        // data fields or the server returns no rowset; in that case null is returned instead of
        // reading the cache.
        if(!browseCache.hasTable(itable))
            return null;
        else
            return browseCache.getRecords(itable, i);
    }

    /**
     * Null tables and tables whose connection attribute "Data Source Type" equals "POJO" (in any
     * letter case) cannot be browsed; all others can.
     */
    public boolean canBrowseTable(ITable itable)
    {
        if(itable == null)
            return false;
        PropertyBag propertybag = itable.getConnectionInfo().getAttributes();
        if(propertybag.containsKey("Data Source Type") && propertybag.getStringValue("Data Source Type").equalsIgnoreCase("POJO"))
            return false;
        return true;
    }

    /**
     * Only DBField instances can be browsed. Any other IField fails the cast and yields false.
     * Value types accepted by isBrowsableValueType, or with value 12, 13 or 14, give true. For
     * example, a DBField of type value 13 fails the first test, matches the second and returns
     * true, while value 16 returns false.
     */
    public boolean canBrowseField(IField field)
    {
        if(field == null)
            throw new NullPointerException();
        boolean flag = false;
        try
        {
            FieldValueType fieldvaluetype = ((DBField)field).getType();
            if(isBrowsableValueType(fieldvaluetype))
                flag = true;
            else
            if(fieldvaluetype.value() == 14 || fieldvaluetype.value() == 12 || fieldvaluetype.value() == 13)
                flag = true;
        }
        catch(ClassCastException classcastexception) { }
        return flag;
    }

    /**
     * Classifies batch i by looking at its first record. It is UNKNOWN when the index is out of
     * range or the batch is null or empty. It is COMPLETE when that record has one value per
     * metadata field. It is SPECIAL_ONLY when the metadata holds exactly one SpecialField and the
     * batch has exactly one record, which is the shape left by addRecordKeyToBatch. Otherwise it
     * is PARTIAL. For example, metadata of 4 fields including the key, with a first record of 1
     * value, gives SPECIAL_ONLY for a 1-record batch and PARTIAL for a 3-record batch.
     */
    private BatchStatus getBatchStatus(IRowset irowset, int i)
            throws ReportSDKException
    {
        if(irowset == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RowsetNotFetched", getLocale()));
        BatchStatus batchstatus = BatchStatus.UNKNOWN;
        RecordBatches recordbatches = irowset.getRecordBatches();
        int j = recordbatches.size();
        if(j > 0 && i < j)
        {
            IRecordBatch irecordbatch = recordbatches.getRecordBatch(i);
            if(irecordbatch != null)
            {
                int k = irecordbatch.getRecordCount();
                if(k > 0)
                {
                    Fields fields = irowset.getMetaData().getDataFields();
                    int l = fields.size();
                    int specialFieldCount = 0;
                    for(int fieldIndex = 0; fieldIndex < l; fieldIndex++)
                        if(fields.getField(fieldIndex) instanceof SpecialField)
                            specialFieldCount++;

                    if(irecordbatch.getRecordCount() > 0)
                    {
                        ICursor icursor = irecordbatch.createCursor(CursorType.readOnly, 0);
                        icursor.moveFirst();
                        if(icursor.getCurrentRecord().size() == l)
                            batchstatus = BatchStatus.COMPLETE;
                        else
                        if(specialFieldCount == 1 && k == 1)
                            batchstatus = BatchStatus.SPECIAL_ONLY;
                        else
                            batchstatus = BatchStatus.PARTIAL;
                    }
                }
            }
        }
        return batchstatus;
    }

    /**
     * Derives the total count on the assumption that every batch before the last one is full. When
     * isEnd is set (no batches came back) or the last batch is short and holds real data (COMPLETE
     * or PARTIAL), the total is (batchCnt - 1) * batchSize + records in the last batch. For
     * example, 3 batches of size 100 with 40 records in the last give 240. Short placeholder or
     * key-only batches leave the total unset.
     */
    private void updateTotalRecordCount(IRowset newRowset, boolean isEnd)
            throws ReportSDKException
    {
        RecordBatches recordBatches = newRowset.getRecordBatches();
        if (recordBatches != null) {
            int recordCount = 0;
            int batchIndex = -1;
            int batchSize = newRowset.getBatchSize();
            int batchCnt = recordBatches.size();
            if (batchCnt > 0) {
                batchIndex = batchCnt - 1;
                IRecordBatch lastBatch = recordBatches.getRecordBatch(batchIndex);
                if (lastBatch != null)
                    recordCount = lastBatch.getRecordCount();
            }
            if (isEnd) {
                // With no batches at all, the expression is -batchSize, so Math.max clamps it to
                // 0.
                int totalCount = Math.max((batchCnt - 1) * batchSize + recordCount, 0);
                newRowset.setTotalRecordCount(totalCount);
            } else if (recordCount < batchSize && batchIndex >= 0) {
                BatchStatus status = getBatchStatus(newRowset, batchIndex);
                if (BatchStatus.COMPLETE == status || BatchStatus.PARTIAL == status) {
                    int totalCount = Math.max((batchCnt - 1) * batchSize + recordCount, 0);
                    newRowset.setTotalRecordCount(totalCount);
                }
            }
        }
    }

    /**
     * The changing and changed events bracket the clear. Dropping rootTotallerNode makes the next
     * totaller lookup fetch the root again.
     */
    void clearCache()
    {
        fireCacheStatusChanging(new RowsetEvent(this, CacheEventKind.CLEAR, null));
        browseCache.clear();
        rootTotallerNode = null;
        fireCacheStatusChanged(new RowsetEvent(this, CacheEventKind.CLEAR, null));
    }

    /**
     * Copies one node's own values into destnode, which stays the same object. A source with no
     * children is marked isLeafNode whatever its options were. If destnode already has a child
     * list, the source children are copied into it. Otherwise they are cloned only when recurse is
     * true; with recurse false, destnode is given its own null list back and so keeps no children.
     */
    private void copyTotallerNode(ITotallerNode sourcenode, ITotallerNode destnode, boolean recurse) {
        if(sourcenode == null || destnode == null)
            throw new NullPointerException();
        destnode.setName(sourcenode.getName());
        destnode.setFirstRecordKey(sourcenode.getFirstRecordKey());
        destnode.setRecordCount(sourcenode.getRecordCount());
        TotallerNodeOptions totallernodeoptions = sourcenode.getOptions();
        if(sourcenode.getChildren().size() == 0)
            totallernodeoptions = TotallerNodeOptions.isLeafNode;
        destnode.setOptions(totallernodeoptions);
        TotallerNodes totallernodes = sourcenode.getChildren();
        TotallerNodes totallernodes1 = destnode.getChildren();
        if(totallernodes1 != null)
            totallernodes.copyTo(totallernodes1, recurse);
        else
        if(recurse)
            destnode.setChildren((TotallerNodes)totallernodes.clone(recurse));
        else
            destnode.setChildren(totallernodes1);
    }

    /**
     * When no metadata is given, it is built from the data definition for the group path, so
     * setDataDefinition must have been called. The cursor gets this controller and the
     * cached-batch setting, and getRowset is called once before the cursor is returned.
     */
    public RowsetCursor createCursor(IGroupPath igrouppath, IRowsetMetaData irowsetmetadata)
            throws ReportSDKException
    {
        checkSaveRights();
        if(irowsetmetadata == null)
            irowsetmetadata = createMetaData(igrouppath);
        RowsetCursor rowsetcursor = new RowsetCursor();
        rowsetcursor.setGroupPath(igrouppath);
        rowsetcursor.setMetaData(irowsetmetadata);
        rowsetcursor.setNumOfCachedBatches(numOfCachedBatches);
        rowsetcursor.setRowsetController(this);
        rowsetcursor.getRowset();
        return rowsetcursor;
    }

    /**
     * Replaces batch i with a one-record batch holding only the key of its last record, keeping
     * the original first record key. For example, a batch whose records carry keys 200 to 299
     * becomes a batch with first key 200 and a single record [299], which getBatchStatus later
     * reports as SPECIAL_ONLY when the metadata has one special field. An empty batch is left in
     * place, and index i must already exist.
     */
    void addRecordKeyToBatch(IRowset irowset, int i)
            throws ReportSDKException
    {
        RecordBatches recordbatches = irowset.getRecordBatches();
        IRecordBatch irecordbatch = recordbatches.getRecordBatch(i);
        if(irecordbatch.getRecordCount() > 0)
        {
            IRecordBatch irecordbatch1 = new RecordBatch();
            irecordbatch1.setFirstRecordKey(irecordbatch.getFirstRecordKey());
            ICursor icursor = irecordbatch.createCursor(CursorType.readOnly, 0);
            ICursor icursor1 = irecordbatch1.createCursor(CursorType.readAndWrite, 0);
            icursor.moveLast();
            icursor1.addNew();
            Record record = icursor.getCurrentRecord();
            Record record1 = icursor1.getCurrentRecord();
            int j = getRecordKey(record);
            record1.add(new Integer(j));
            recordbatches.set(i, irecordbatch1);
        }
    }

    /**
     * Makes sure the batch containing zero-based row i has full data, fetching it if needed and
     * firing a BATCH event. Row Integer.MAX_VALUE means the last row. When record keys are
     * consecutive, the batch index and the key just before that batch are computed by arithmetic.
     * Otherwise the batch list is grown with key-only requests until the batch exists, and the
     * bookmark is taken from the previous batch's last key.
     */
    void fetchRowAt(IGroupPath igrouppath, IRowset irowset, int i)
            throws ReportSDKException
    {
        if(getRemoteAgent() == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        igrouppath = normalizePath(igrouppath);
        IRowset irowset1 = irowset;
        if(irowset1 == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RowsetNotFetched", getLocale()));
        int j = irowset1.getBatchSize();
        IRowsetMetaData irowsetmetadata = irowset1.getMetaData();
        boolean flag = irowset1.getIsRecordKeyConsecutive();
        boolean totalKnown = irowset1.getIsTotalRecordKnown();
        if(totalKnown)
        {
            int totalCount = irowset1.getTotalRecordCount();
            // A row past a known total is clamped to the last row. For example, a total of 50 with
            // i = 80 gives i = 49, and a total of 0 gives 0.
            if(i >= totalCount)
                i = totalCount <= 0 ? 0 : totalCount - 1;
        }
        boolean lastRowRequested = false;
        int k;
        int l;
        if(i == 0x7fffffff)
        {
            lastRowRequested = true;
            // The total is asked for only on the root path with consecutive keys. Any other case
            // keeps MAX_VALUE sentinels for the batch index and bookmark.
            if(!totalKnown && flag && igrouppath == null)
            {
                fetchTotalRecordCount(igrouppath, irowset1);
                totalKnown = irowset1.getIsTotalRecordKnown();
            }
            if(totalKnown)
            {
                int knownTotal = irowset1.getTotalRecordCount();
                i = knownTotal <= 0 ? 0 : knownTotal - 1;
                // For example, first key 1, batch size 100 and i = 250 give batch 2 and bookmark 1
                // + 200 - 1 = 200, so the request resumes after key 200.
                k = i / j;
                l = irowset1.getFirstRecordKey() + k * j - 1;
            } else
            {
                k = 0x7fffffff;
                l = 0x7fffffff;
            }
        } else
        {
            l = irowset.getFirstRecordKey();
            k = i / j;
            l += k * j - 1;
        }
        // Arithmetic positioning is skipped when keys are not consecutive, or when the last row is
        // wanted but the total is still unknown, because then the batch index is only the
        // MAX_VALUE sentinel.
        boolean useArithmeticPosition = flag && (totalKnown || !lastRowRequested);
        if(!useArithmeticPosition)
        {
            k = resolveBatchIndex(igrouppath, irowset1, k);
            // A negative index means no batch could be reached for the row, and the error names
            // the requested row.
            if(k < 0)
                if(k < 0)
                {
                    Object aobj[] = {
                            String.valueOf(i)
                    };
                    ReportSDKException.throwReportSDKException(-2147213295, SDKResourceManager.getStringWithParams("Error_RowNumberNotExist", getLocale(), aobj));
                }
            // Batch 0 starts from the beginning, so its bookmark is -1; any later batch resumes
            // after the last key of the batch before it.
            l = k != 0 ? getLastRecordKeyAt(irowset1, k - 1) : -1;
        }
        BatchStatus batchstatus = getBatchStatus(irowset1, k);
        // Batches that are missing, placeholders, key-only or partial are all fetched again with
        // full data and merged at index k.
        if(batchstatus != BatchStatus.COMPLETE)
        {
            RowsetRequest rowsetrequest = createRowsetRequest(igrouppath, irowsetmetadata, false, l, j);
            // The group-path and root cases use different execute options, 3 and 1, matching
            // fetchRowset.
            int requestOptions = igrouppath != null ? 3 : 1;
            getRemoteAgent().connectAgent();
            ResultInfo resultinfo = getRemoteAgent().execute(108, requestOptions, rowsetrequest, RequestPriority.NORMAL);
            mergeRowsetBatches(resultinfo, irowset1, k);
            RowsetEvent rowsetevent = new RowsetEvent(this, RowsetEventKind.BATCH, irowset1, k);
            fireRowsetBatchChanged(rowsetevent);
        }
    }

    /**
     * Any result code that is not a success is replaced with one fixed code before throwing, so
     * callers see the same code whatever the server reported.
     */
    void clearServerCache()
            throws ReportSDKException
    {
        if(getRemoteAgent() == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        getRemoteAgent().connectAgent();
        ResultInfo resultinfo = getRemoteAgent().execute(204, 0, null, RequestPriority.NORMAL);
        if(!ResultCode.SUCCEEDED(resultinfo.getResultCode()))
        {
            resultinfo.setResultCode(-2147467259);
            ExceptionHelper.throwResultInfoException(resultinfo, getLocale());
        }
    }

    /**
     * Maps record key i to its zero-based row number in the cursor's rowset, or -1. With
     * consecutive keys the row is i minus the first key, range-checked only when the total is
     * known. For example, first key 1 and total 500 give row 119 for key 120 and -1 for key 600.
     * Otherwise the batch that could hold the key is found and loaded if needed, then scanned.
     */
    public int findRowNByRecordKey(RowsetCursor rowsetcursor, int i)
            throws ReportSDKException
    {
        checkSaveRights();
        if(getRemoteAgent() == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        int j = -1;
        IGroupPath igrouppath = rowsetcursor.getGroupPath();
        IRowset irowset = rowsetcursor.getRowset();
        IGroupPath igrouppath1 = normalizePath(igrouppath);
        if(irowset == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RowsetNotFetched", getLocale()));
        boolean flag = irowset.getIsRecordKeyConsecutive();
        if(flag)
        {
            int k = irowset.getFirstRecordKey();
            flag = irowset.getIsTotalRecordKnown();
            if(flag)
            {
                int l = irowset.getTotalRecordCount();
                if(k <= i && i < k + l)
                    j = i - k;
            } else
            {
                j = i - k;
            }
        } else
        {
            int batchSize = irowset.getBatchSize();
            int batchIndex = locateBatchIndex(igrouppath1, irowset, i);
            if(batchIndex >= 0)
            {
                BatchStatus batchstatus = getBatchStatus(irowset, batchIndex);
                // A batch that is only a key stub or unknown has no per-record keys to scan, so
                // keys from after the previous batch's last key up to i are fetched and merged at
                // that index.
                if(batchstatus == BatchStatus.SPECIAL_ONLY || batchstatus == BatchStatus.UNKNOWN)
                {
                    RecordBatches recordbatches = irowset.getRecordBatches();
                    int previousLastKey = -1;
                    if(batchIndex > 0)
                        previousLastKey = getBatchLastRecordKey(recordbatches.getRecordBatch(batchIndex - 1));
                    RowsetRequest rowsetrequest = new RowsetRequest();
                    int requestOptions = configureRecordKeyRequest(igrouppath1, previousLastKey, i, rowsetrequest);
                    getRemoteAgent().connectAgent();
                    ResultInfo resultinfo = getRemoteAgent().execute(108, requestOptions, rowsetrequest, RequestPriority.NORMAL);
                    irowset = mergeRowsetBatches(resultinfo, irowset, batchIndex);
                }
                RecordBatches recordbatches = irowset.getRecordBatches();
                if(recordbatches.size() > batchIndex && batchIndex >= 0)
                {
                    IRecordBatch irecordbatch = recordbatches.getRecordBatch(batchIndex);
                    int recordCount = irecordbatch.getRecordCount();
                    ICursor icursor = irecordbatch.createCursor(CursorType.readOnly, 0);
                    // The record read before moveFirst is replaced by the first read inside the
                    // loop.
                    Record record = icursor.getCurrentRecord();
                    icursor.moveFirst();
                    int k = 0;
                    // The scan relies on keys ascending within a batch. A key above i ends it with
                    // -1, and a match gives batchIndex * batchSize + offset. For example, batch 3
                    // of size 100 with a match at offset 7 gives row 307.
                    while(k < recordCount)
                    {
                        record = icursor.getCurrentRecord();
                        int recordKey = getRecordKey(record);
                        if(recordKey == i)
                        {
                            j = batchIndex * batchSize + k;
                            break;
                        }
                        if(recordKey > i)
                        {
                            j = -1;
                            break;
                        }
                        icursor.moveNext();
                        k++;
                    }
                }
            }
        }
        return j;
    }

    /**
     * Each fire method calls its callback on every registered listener in registration order,
     * re-reading the listener count on every pass. Each listener must implement
     * IRowsetControllerEventListener or the cast throws ClassCastException.
     */
    private void fireBrowseValuesChanged(RowsetEvent rowsetevent)
    {
        for(int i = 0; i < getListeners().size(); i++)
            ((IRowsetControllerEventListener)getListeners().elementAt(i)).onBrowseValuesChanged(rowsetevent);

    }

    private void fireCacheStatusChanged(RowsetEvent rowsetevent)
    {
        for(int i = 0; i < getListeners().size(); i++)
            ((IRowsetControllerEventListener)getListeners().elementAt(i)).onCacheStatusChanged(rowsetevent);

    }

    private void fireCacheStatusChanging(RowsetEvent rowsetevent)
    {
        for(int i = 0; i < getListeners().size(); i++)
            ((IRowsetControllerEventListener)getListeners().elementAt(i)).onCacheStatusChanging(rowsetevent);

    }

    /**
     * Mapping events are accepted and ignored by this controller.
     */
    @Override
    void fireEvent(MappingEventType eventtype, EventObject eventobject)
            throws ReportSDKException
    {
    }

    private void fireRowsetBatchChanged(RowsetEvent rowsetevent)
    {
        for(int i = 0; i < getListeners().size(); i++)
            ((IRowsetControllerEventListener)getListeners().elementAt(i)).onRowsetBatchChanged(rowsetevent);

    }

    private void fireRowsetChanged(RowsetEvent rowsetevent)
    {
        for(int i = 0; i < getListeners().size(); i++)
            ((IRowsetControllerEventListener)getListeners().elementAt(i)).onRowsetChanged(rowsetevent);

    }

    private void fireSearchResultChanged(RowsetEvent rowsetevent)
    {
        for(int i = 0; i < getListeners().size(); i++)
            ((IRowsetControllerEventListener)getListeners().elementAt(i)).onSearchResultChanged(rowsetevent);

    }

    private void fireTotallerChanged(RowsetEvent rowsetevent)
    {
        for(int i = 0; i < getListeners().size(); i++)
            ((IRowsetControllerEventListener)getListeners().elementAt(i)).onTotallerChanged(rowsetevent);

    }

    /**
     * Finds the field's column in currentRowset, gathers up to i of its values and removes
     * duplicates using the RowsetUtil helpers; no server request is made.
     */
    private Values getDistinctFieldValues(IField field, int i)
            throws ReportSDKException
    {
        if(field == null)
            throw new NullPointerException();
        IRowset irowset = currentRowset;
        int j = RowsetUtil.findField(irowset, field);
        Values values = RowsetUtil.gatherFieldValues(irowset, j, i);
        return RowsetUtil.distinctFieldValues(values);
    }

    /**
     * Returns the index of the batch whose key range can hold key i. Batches are scanned by first
     * key: the first batch starting above i gives the index before it (-1 if it is batch 0). On
     * the last batch, the rowset's last key being at least i selects that batch. For example,
     * first keys 1, 101 and 201 with key 150 give 1. If neither rule matches, including an empty
     * batch list, keys after the current last key up to i are fetched and appended, and the new
     * last index is returned.
     */
    private int locateBatchIndex(IGroupPath igrouppath, IRowset irowset, int i)
            throws ReportSDKException
    {
        boolean flag = false;
        int j = 0;
        int k = -1;
        RecordBatches recordbatches = irowset.getRecordBatches();
        int l = recordbatches.size();
        for(j = 0; j < l; j++)
        {
            IRecordBatch irecordbatch = recordbatches.getRecordBatch(j);
            int recordKey = irecordbatch.getFirstRecordKey();
            if(recordKey > i)
            {
                flag = true;
                k = j - 1;
                break;
            }
            if(j == l - 1)
            {
                recordKey = getLastRecordKeyAt(irowset, -1);
                if(recordKey >= i)
                {
                    flag = true;
                    k = j;
                    break;
                }
            }
        }

        if(!flag)
        {
            int lastRecordKey = getRowsetLastRecordKey(irowset);
            RowsetRequest rowsetrequest = new RowsetRequest();
            int requestOptions = configureRecordKeyRequest(igrouppath, lastRecordKey, i, rowsetrequest);
            getRemoteAgent().connectAgent();
            ResultInfo resultinfo = getRemoteAgent().execute(108, requestOptions, rowsetrequest, RequestPriority.NORMAL);
            // Appending at index l, the current batch count, places the new batches after every
            // existing one with no padding.
            mergeRowsetBatches(resultinfo, irowset, l);
            k = recordbatches.size() - 1;
        }
        return k;
    }

    /**
     * Requests one batch of the given fields with request 137 and stores it through
     * applyTableResult. Null fields throw NullPointerException, and an empty list returns null
     * without a request. When more records are wanted than the browse cache's batch size, the
     * cache is reset to that size first, so the request asks for at least i records.
     */
    private ResultInfo fetchTableValues(ITable itable, Fields fields, int i)
            throws ReportSDKException
    {
        if(fields == null)
            throw new NullPointerException();
        ResultInfo resultinfo = null;
        if(fields.size() <= 0)
            return null;
        RowsetRequest rowsetrequest = new RowsetRequest();
        IRowsetMetaData irowsetmetadata = new RowsetMetaData();
        irowsetmetadata.setDataFields(fields);
        if(i > browseCache.getBatchSize())
            browseCache.resetRowset(i);
        rowsetrequest.setMetaData(irowsetmetadata);
        rowsetrequest.setBatchSize(browseCache.getBatchSize());
        rowsetrequest.setParameterFields(getParameterFields());
        int j = RowsetRequestOptions.fetchOneBatch.getValue();
        getRemoteAgent().connectAgent();
        resultinfo = getRemoteAgent().execute(137, j, rowsetrequest, RequestPriority.NORMAL);
        applyTableResult(resultinfo, itable, fields);
        return resultinfo;
    }

    /**
     * Builds request metadata from the data definition for a group level. Result fields the
     * GroupLevelFieldFilter accepts are copied in order. Then each accepted group condition field
     * not already present is inserted at position 0, so later groups end up in front. For example,
     * groups A then B with result fields X and Y give B, A, X, Y.
     */
    private IRowsetMetaData createMetaData(IGroupPath igrouppath)
    {
        if(dataDefinition == null)
            throw new NullPointerException();
        IRowsetMetaData irowsetmetadata = new RowsetMetaData();
        Fields fields = irowsetmetadata.getDataFields();
        Fields fields1 = dataDefinition.getResultFields();
        int i = fields1.size();
        Groups groups = dataDefinition.getGroups();
        int j = groups.size();
        fields.ensureCapacity(i + j);
        GroupLevelFieldFilter grouplevelfieldfilter = new GroupLevelFieldFilter(dataDefinition, igrouppath);
        for(int k = 0; k < i; k++)
        {
            IField ifield = fields1.getField(k);
            if(grouplevelfieldfilter.accept(ifield))
                fields.add(ifield);
        }

        int l = 0;
        for(int groupIndex = 0; groupIndex < j; groupIndex++)
        {
            IField ifield1 = groups.getGroup(groupIndex).getConditionField();
            if(grouplevelfieldfilter.accept(ifield1) && fields.findIndexOf(ifield1) < 0)
                fields.insertElementAt(ifield1, l);
        }

        return irowsetmetadata;
    }

    public int getDefaultNumOfBrowsingRecords() {
        return defaultNumOfBrowsingRecords;
    }

    /**
     * Reads the first record key from the totaller node for the path; a null path means the root
     * node.
     */
    public int getFirstRecordKey(IGroupPath groupPath)
            throws ReportSDKException {
        ITotallerNode totalNode = null;
        groupPath = normalizePath(groupPath);
        totalNode = getTotallerNode(groupPath);
        if (totalNode == null)
            ReportSDKException.throwReportSDKException(-2147213294, SDKResourceManager.getString("Error_TotallerNotFetched", getLocale()));
        return totalNode.getFirstRecordKey();
    }

    /**
     * Returns the key of the batch's last record via getRecordKey, or -1 for an empty batch.
     */
    private int getBatchLastRecordKey(IRecordBatch irecordbatch) throws ReportSDKException {
        if (irecordbatch.getRecordCount() <= 0)
            return -1;
        ICursor icursor = irecordbatch.createCursor(CursorType.readOnly, 0);
        icursor.moveLast();
        Record record = icursor.getCurrentRecord();
        return getRecordKey(record);
    }

    private int getRowsetLastRecordKey(IRowset rowset)
            throws ReportSDKException
    {
        return getLastRecordKeyAt(rowset, -1);
    }

    /**
     * Returns the last key in batch i, or in the last batch when i is negative or past the end;
     * for example, with 5 batches, i = -1 or i = 9 both read batch 4. It only works when the
     * metadata's last field is a special field whose type value is 0. It returns -1 when there are
     * no fields, when the last field is not an ISpecialField (the failed cast is caught), when its
     * type differs, or when there are no batches.
     */
    private int getLastRecordKeyAt(IRowset rowset, int i)
    throws ReportSDKException
    {
        Fields fields = rowset.getMetaData().getDataFields();
        int j = fields.size();
        if(j <= 0)
            return -1;
        IField field = fields.getField(j - 1);
        ISpecialField ispecialfield = null;
        try
        {
            ispecialfield = (ISpecialField)field;
        }
        catch(Exception exception)
        {
            return -1;
        }
        if(ispecialfield.getSpecialType().value() != 0)
            return -1;
        RecordBatches recordbatches = rowset.getRecordBatches();
        if(recordbatches == null)
            return -1;
        int k = recordbatches.size();
        if(k <= 0)
            return -1;
        if(i < 0 || i >= k)
            i = k - 1;
        IRecordBatch irecordbatch = recordbatches.getRecordBatch(i);
        if(irecordbatch == null)
            return -1;
        else
            return getBatchLastRecordKey(irecordbatch);
    }

    public int getMaxNumOfRecords() {
        return maxNumOfRecords;
    }

    int getNumOfCachedBatches() {
        return numOfCachedBatches;
    }

    /**
     * Requires setDataDefinition to have been called, since the data definition is dereferenced
     * directly.
     */
    Fields getParameterFields()
    {
        return dataDefinition.getParameterFields();
    }

    /**
     * Builds a full-data request starting after record key i with batch size j. When flag is set,
     * the caller's fields are cloned and the record-key field is appended, so the caller's
     * metadata stays unchanged while every returned record ends with its key. A null path is sent
     * as the empty root path, and maxNumOfRecords limits both the rowset and the overall record
     * count.
     */
    private RowsetRequest createRowsetRequest(IGroupPath igrouppath, IRowsetMetaData irowsetmetadata, boolean flag, int i, int j) {
        RowsetRequest rowsetrequest = new RowsetRequest();
        IRowsetMetaData irowsetmetadata1 = null;
        Fields fields = irowsetmetadata.getDataFields();
        IRowsetMetaData irowsetmetadata2 = null;
        if(flag)
        {
            // Copy the requested fields and append the record key column
            irowsetmetadata2 = new RowsetMetaData();
            irowsetmetadata1 = irowsetmetadata2;
            Fields fields1 = (Fields)fields.clone(false);
            irowsetmetadata2.setDataFields(fields1);
            fields1.add(recordKeyField);
        } else
        {
            irowsetmetadata1 = irowsetmetadata;
        }
        rowsetrequest.setMetaData(irowsetmetadata1);
        if(igrouppath == null)
            rowsetrequest.setGroupPath(rootGroupPath);
        else
            rowsetrequest.setGroupPath(igrouppath);
        rowsetrequest.setRowsetMaxRecords(maxNumOfRecords);
        rowsetrequest.setMaxNumOfRecords(maxNumOfRecords);
        rowsetrequest.setBatchSize(j);
        rowsetrequest.setPreviousBookmark(i);
        rowsetrequest.setParameterFields(getParameterFields());
        return rowsetrequest;
    }

    /**
     * Builds a request whose only column is the record-key field, asking for keys after bookmark i
     * up to bookmark j. Such requests cost one value per record and are used to find batch
     * boundaries. The returned options value, 0 for the root and 2 for a group path, is passed to
     * execute by the caller.
     */
    private int configureRecordKeyRequest(IGroupPath igrouppath, int i, int j, RowsetRequest rowsetrequest) {
        IRowsetMetaData irowsetmetadata = new RowsetMetaData();
        Fields fields = irowsetmetadata.getDataFields();
        fields.add(recordKeyField);
        if(igrouppath == null)
            rowsetrequest.setGroupPath(rootGroupPath);
        else
            rowsetrequest.setGroupPath(igrouppath);
        rowsetrequest.setMetaData(irowsetmetadata);
        rowsetrequest.setRowsetMaxRecords(maxNumOfRecords);
        rowsetrequest.setMaxNumOfRecords(maxNumOfRecords);
        rowsetrequest.setBatchSize(rowsetBatchSize);
        rowsetrequest.setPreviousBookmark(i);
        rowsetrequest.setNextBookmark(j);
        rowsetrequest.setParameterFields(getParameterFields());
        return igrouppath == null ? 0 : 2;
    }

    /**
     * The key is taken from the last value of the record because request builders append the
     * record-key column last. An empty record or a non-Number value gives -1.
     */
    private int getRecordKey(Record record)
    {
        int i = record.size();
        if(i <= 0)
            return -1;
        Object obj = record.getValue(i - 1);
        if(obj instanceof Number)
            return ((Number)obj).intValue();
        else
            return -1;
    }

    /**
     * refreshOptions is only stored and returned here.
     */
    public int getRefreshOptions() {
        return refreshOptions;
    }

    /**
     * Loads the first batch of a rowset for a group level, starting from the beginning (bookmark
     * -1) and with the record-key column appended. The rowset's first record key is copied from
     * batch 0, and a rowset-changed event fires with the result.
     */
    IRowset fetchRowset(IGroupPath igrouppath, IRowsetMetaData irowsetmetadata)
            throws ReportSDKException
    {
        if(getRemoteAgent() == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        RowsetRequest rowsetrequest = null;
        IRowset irowset = null;
        igrouppath = normalizePath(igrouppath);
        if(irowsetmetadata == null)
            irowsetmetadata = createMetaData(igrouppath);
        int i = igrouppath != null ? 3 : 1;
        rowsetrequest = createRowsetRequest(igrouppath, irowsetmetadata, true, -1, rowsetBatchSize);
        getRemoteAgent().connectAgent();
        ResultInfo resultinfo = getRemoteAgent().execute(108, i, rowsetrequest, RequestPriority.NORMAL);
        irowset = getRowsetResult(resultinfo, igrouppath, rowsetrequest.getMetaData());
        RecordBatches recordbatches = irowset.getRecordBatches();
        if(recordbatches != null && recordbatches.size() > 0)
            irowset.setFirstRecordKey(recordbatches.getRecordBatch(0).getFirstRecordKey());
        RowsetEvent rowsetevent = new RowsetEvent(this, igrouppath, irowset);
        fireRowsetChanged(rowsetevent);
        return irowset;
    }

    public int getRowsetBatchSize() {
        return rowsetBatchSize;
    }

    /**
     * Fetches the next page of a search with request 138, passing the search's stored index as
     * options. The first call creates the rowset and copies batch size, total count (if still -1),
     * key consecutiveness and the request metadata from the server result. Later calls resume
     * after the last fetched key and merge new batches after the existing ones. It returns true
     * only when new batches arrived and the last one is full. For example, with batch size 50 and
     * 2 prior batches, a third batch of 50 gives true and a third batch of 20 gives false.
     */
    boolean findNext(SearchResultState rowsetprovider)
            throws ReportSDKException
    {
        RowsetRequest rowsetrequest = rowsetprovider.getRequest();
        int i = rowsetprovider.getIndex();
        IRowset irowset = rowsetprovider.getRowset();
        int recordBatchCount = 0;
        boolean flag = false;
        if(irowset == null)
        {
            irowset = new Rowset();
            irowset.setBatchSize(rowsetrequest.getBatchSize());
            rowsetrequest.setPreviousBookmark(-1);
            flag = true;
        } else
        {
            rowsetrequest.setPreviousBookmark(getLastRecordKeyAt(irowset, -1));
            recordBatchCount = irowset.getRecordBatches().size();
        }
        getRemoteAgent().connectAgent();
        ResultInfo resultinfo = getRemoteAgent().execute(138, i, rowsetrequest, RequestPriority.NORMAL);
        irowset = mergeRowsetBatches(resultinfo, irowset, recordBatchCount);
        if(flag)
        {
            IRowset irowset1 = (IRowset)resultinfo.getResultObj();
            IRowsetMetaData irowsetmetadata = rowsetprovider.getRequest().getMetaData();
            irowset.setMetaData(irowsetmetadata);
            if(irowset1 != null)
            {
                irowset.setBatchSize(irowset1.getBatchSize());
                if(irowset.getTotalRecordCount() == -1)
                    irowset.setTotalRecordCount(irowset1.getTotalRecordCount());
                irowset.setIsRecordKeyConsecutive(irowset1.getIsRecordKeyConsecutive());
            }
        }
        int j = irowset.getBatchSize();
        RecordBatches recordbatches = irowset.getRecordBatches();
        int k = recordbatches.size();
        IRecordBatch irecordbatch = null;
        int lastBatchRecordCount = 0;
        if(k > 0)
        {
            irecordbatch = recordbatches.getRecordBatch(k - 1);
            lastBatchRecordCount = irecordbatch.getRecordCount();
            if(flag)
            {
                irecordbatch = recordbatches.getRecordBatch(0);
                irowset.setFirstRecordKey(irecordbatch.getFirstRecordKey());
            }
        }
        // More batches may follow only if new batches arrived and the last one is full
        boolean moreBatches = k == recordBatchCount ? false : lastBatchRecordCount >= j;
        rowsetprovider.setRowset(irowset);
        RowsetEvent rowsetevent = new RowsetEvent(this, rowsetprovider, moreBatches);
        fireSearchResultChanged(rowsetevent);
        return moreBatches;
    }

    /**
     * Prepares search state without contacting the server; findNext sends the request. A path that
     * is null after normalization throws NullPointerException, and an empty field list throws
     * IllegalArgumentException. Without a filter, the default filter text assigned first is sent.
     * The flag selects execute options 1 or 3, stored as the search index.
     */
    SearchResultState createSearch(IGroupPath igrouppath, IFilter ifilter, Fields fields, int i, boolean flag)
            throws ReportSDKException
    {
        igrouppath = normalizePath(igrouppath);
        if(igrouppath == null)
            throw new NullPointerException();
        if(fields.size() == 0)
            throw new IllegalArgumentException();
        if(getRemoteAgent() == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        RowsetRequest rowsetrequest = new RowsetRequest();
        IRowsetMetaData irowsetmetadata = new RowsetMetaData();
        irowsetmetadata.setDataFields(fields);
        String s = "\0";
        if(ifilter != null)
            s = ifilter.computeText();
        int j = flag ? 1 : 3;
        rowsetrequest.setGroupPath(igrouppath);
        rowsetrequest.setBatchSize(i);
        rowsetrequest.setMetaData(irowsetmetadata);
        rowsetrequest.setFilter(s);
        rowsetrequest.setParameterFields(getParameterFields());
        SearchResultState rowsetprovider = new SearchResultState(this);
        rowsetprovider.setRequest(rowsetrequest);
        rowsetprovider.setIndex(j);
        return rowsetprovider;
    }

    /**
     * Special field types with no stored value read as an empty string, never null.
     */
    Object getSpecialFieldValue(SpecialFieldType specialfieldtype)
    {
        Object obj = specialFieldValues.get(specialfieldtype);
        if(obj == null)
            obj = "";
        return obj;
    }

    /**
     * Fetches the SQL statement for the group path and current parameters with request 169. It
     * fails early when the database controller cannot execute SQL. When the report options enable
     * distinct-record selection, the special statement is returned; otherwise the plain statement.
     * A result that is not an SQLStatementResult yields an empty string.
     */
    public String getSQLStatement(IGroupPath igrouppath, String s)
            throws ReportSDKException
    {
        String statement = "";
        String s3 = "";
        if(!databaseController.canExecuteSQL())
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_SQLStatement_NotSupported", getLocale()));
        igrouppath = normalizePath(igrouppath);
        PropertyBag propertybag = new PropertyBag();
        if(igrouppath != null)
            propertybag.put("GroupPath", igrouppath);
        propertybag.put("ParameterFields", getParameterFields());
        getRemoteAgent().connectAgent();
        ResultInfo resultinfo = getRemoteAgent().execute(169, s3 != null ? 1 : 0, propertybag, RequestPriority.NORMAL);
        if(ResultCode.FAILED(resultinfo.getResultCode()))
            ExceptionHelper.throwResultInfoException(resultinfo, getLocale());
        IXMLSerializable ixmlserializable = resultinfo.getResultObj();
        if(ixmlserializable instanceof SQLStatementResult)
        {
            SQLStatementResult sqlstatementresult = (SQLStatementResult)ixmlserializable;
            if(sqlstatementresult != null && databaseController != null)
            {
                if(databaseController.getReportDocument().getReportOptions().getEnableSelectDistinctRecords())
                    statement = sqlstatementresult.getSpecialStatement();
                else
                    statement = sqlstatementresult.getStatement();
                sqlstatementresult.getSpecialStatement();
            }
        }
        return statement;
    }

    /**
     * Returns the child nodes under the node at the path, loading that level from the server when
     * it is not yet known; a null or empty path means the root.
     */
    public TotallerNodes getSubTotallerNodes(IGroupPath igrouppath)
            throws ReportSDKException
    {
        checkSaveRights();
        igrouppath = normalizePath(igrouppath);
        if(igrouppath == null)
            igrouppath = rootGroupPath;
        ITotallerNode totallernode = getTotallerNodeByPath(igrouppath);
        return fetchChildTotallerNodes(totallernode);
    }

    /**
     * A null node stands for the root. Because hasLoadedChildren(null) is false, every call with a
     * null node sends request 145 and replaces rootTotallerNode. For any other node, children are
     * fetched only when not yet loaded, copied into that same node, and followed by a NODE
     * totaller event.
     */
    private TotallerNodes fetchChildTotallerNodes(ITotallerNode totallernode)
            throws ReportSDKException
    {
        if(getRemoteAgent() == null)
            ReportSDKException.throwReportSDKException(-2147215357, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        if(!hasLoadedChildren(totallernode))
        {
            IGroupPath igrouppath = null;
            if(totallernode != null)
                igrouppath = totallernode.getGroupPath();
            else
                igrouppath = rootGroupPath;
            PropertyBag propertybag = new PropertyBag();
            propertybag.put("GroupPath", igrouppath);
            propertybag.put("ParameterFields", getParameterFields());
            getRemoteAgent().connectAgent();
            ResultInfo resultinfo = getRemoteAgent().execute(145, 0, propertybag, RequestPriority.NORMAL);
            if(ResultCode.FAILED(resultinfo.getResultCode()))
                ExceptionHelper.throwResultInfoException(resultinfo, getLocale());
            applyTotallerResult(resultinfo, totallernode);
            RowsetEvent rowsetevent = new RowsetEvent(this, TotallerEventKind.NODE, totallernode);
            fireTotallerChanged(rowsetevent);
        }
        if(totallernode == null)
            return rootTotallerNode.getChildren();
        else
            return totallernode.getChildren();
    }

    /**
     * Walks the totaller tree from the root, loading the root on first use and each level's
     * children as reached. A Number path item picks a child by index, and a String picks the first
     * child with that exact name. For example, the path ("East", 2) gives the third child of the
     * child named East. An out-of-range index, an unknown name or a childless level ends the walk,
     * and the path-not-found error is raised; an item of any other type raises the invalid-path
     * error.
     */
    private ITotallerNode getTotallerNodeByPath(IGroupPath igrouppath) throws ReportSDKException
    {
        if(rootTotallerNode == null)
            fetchChildTotallerNodes(null);
        ITotallerNode totallernode = rootTotallerNode;
        if(!isRootPath(igrouppath))
        {
            int i = igrouppath.size();
            for(int j = 0; j < i; j++)
            {
                Object obj = igrouppath.getValueItem(j);
                TotallerNodes totallernodes = null;
                if(!hasLoadedChildren(totallernode))
                    totallernodes = fetchChildTotallerNodes(totallernode);
                else
                    totallernodes = totallernode.getChildren();
                int k = 0;
                if(totallernodes != null)
                    k = totallernodes.size();
                if(k <= 0)
                {
                    totallernode = null;
                    break;
                }
                if(obj instanceof Number)
                {
                    try
                    {
                        int l = ((Number)obj).intValue();
                        if(l < 0 || k <= l)
                        {
                            totallernode = null;
                            break;
                        }
                        totallernode = totallernodes.getTotallerNode(l);
                    }
                    catch(Exception exception)
                    {
                        Object aobj[] = {
                                obj
                        };
                        ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getStringWithParams("Error_InvalidGroupPath", getLocale(), aobj));
                    }
                } else
                if(obj instanceof String)
                {
                    int childIndex;
                    for(childIndex = 0; childIndex < k; childIndex++)
                    {
                        ITotallerNode itotallernode = totallernodes.getTotallerNode(childIndex);
                        if(!itotallernode.getName().equals(obj))
                            continue;
                        totallernode = itotallernode;
                        break;
                    }

                    // Reaching childIndex == k means the loop found no child of that name.
                    if(childIndex == k)
                    {
                        totallernode = null;
                        break;
                    }
                } else
                {
                    Object aobj1[] = {
                            obj.toString()
                    };
                    ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getStringWithParams("Error_InvalidGroupPath", getLocale(), aobj1));
                }
            }

        }
        if(totallernode == null)
        {
            Object aobj2[] = {
                    igrouppath.toString()
            };
            ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getStringWithParams("Error_GroupPathNotExist", getLocale(), aobj2));
        }
        return totallernode;
    }

    public ITotallerNode getTotallerNode(IGroupPath igrouppath)
            throws ReportSDKException {
        checkSaveRights();
        igrouppath = normalizePath(igrouppath);
        if (igrouppath == null)
            igrouppath = rootGroupPath;
        return getTotallerNodeByPath(igrouppath);
    }

    /**
     * A null path or one of size zero is the root.
     */
    private boolean isRootPath(IGroupPath igrouppath) {
        long l = 0L;
        if (igrouppath != null)
            l = igrouppath.size();
        return l == 0L;
    }

    /**
     * Value types 0 to 11 and 15 are browsable; every other value falls to the default case and
     * returns false.
     */
    boolean isBrowsableValueType(FieldValueType fieldvaluetype)
    {
        switch(fieldvaluetype.value())
        {
        default:
            return false;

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
            break;
        }
        return true;
    }

    /**
     * Sends request 249 and returns the "HasSaveData" flag from the returned property bag, which
     * must be present or unboxing throws NullPointerException.
     */
    public boolean isServerCacheFilled() throws ReportSDKException
    {
        if(getRemoteAgent() == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        getRemoteAgent().connectAgent();
        ResultInfo resultinfo = getRemoteAgent().execute(249, 0, null, RequestPriority.NORMAL);
        if(!ResultCode.SUCCEEDED(resultinfo.getResultCode()))
        {
            resultinfo.setResultCode(-2147467259);
            ExceptionHelper.throwResultInfoException(resultinfo, getLocale());
        }
        Boolean hasSaveData = (Boolean)((PropertyBag)resultinfo.getResultObj()).get("HasSaveData");
        return hasSaveData.booleanValue();
    }

    /**
     * A null node counts as not loaded, which forces a fetch. A null child list counts as loaded.
     * An empty list counts as loaded only when the node has both a non-negative record count and a
     * non-negative first key, which marks it as a real leaf rather than a level that was never
     * fetched.
     */
    private boolean hasLoadedChildren(ITotallerNode itotallernode) {
        if (itotallernode != null) {
            TotallerNodes totallernodes = itotallernode.getChildren();
            if (totallernodes == null)
                return true;
            if (totallernodes.size() == 0) {
                int i = itotallernode.getRecordCount();
                int j = itotallernode.getFirstRecordKey();
                return i >= 0 && j >= 0;
            } else
                return true;
        } else
            return false;
    }

    /**
     * Writes the returned batches into the rowset starting at slot i, and returns the same rowset
     * it was given. If the list is shorter than i plus the number returned, it is first padded
     * with the shared placeholder batch. For example, 2 batches, i = 5 and one new batch add
     * placeholders at slots 2 to 5, and slot 5 is then overwritten. Slots already present are
     * replaced. An empty result marks the end of data for the total count.
     */
    private IRowset mergeRowsetBatches(ResultInfo resultinfo, IRowset irowset, int i)
            throws ReportSDKException {
        if(!ResultCode.SUCCEEDED(resultinfo.getResultCode()))
        {
            // Any result code that is not a success is replaced with one fixed code before
            // throwing.
            resultinfo.setResultCode(-2147467259);
            ExceptionHelper.throwResultInfoException(resultinfo, getLocale());
        }
        IRowset irowset1 = (IRowset)resultinfo.getResultObj();
        if (irowset1 != null) {
            IRowset irowset2 = irowset;
            RecordBatches recordbatches = irowset2.getRecordBatches();
            int j = recordbatches.size();
            RecordBatches recordbatches1 = irowset1.getRecordBatches();
            int k = recordbatches1.size();
            // Pad with placeholder batches so the received batches land at index i
            if(k > 0 && i + k > j)
            {
                for(int slot = j; slot < i + k; slot++)
                    recordbatches.add(placeholderBatch);

            }
            for(int l = 0; l < k; l++)
            {
                IRecordBatch irecordbatch1 = recordbatches1.getRecordBatch(l);
                recordbatches.set(i + l, irecordbatch1);
            }

            updateTotalRecordCount(irowset2, k == 0);
        }
        return irowset;
    }

    /**
     * With a table, the returned rowset takes the requested fields as its metadata and is stored
     * for that table. Without one, its column is merged into the per-field cache. A null result
     * object stores nothing.
     */
    private void applyTableResult(ResultInfo resultinfo, ITable itable, Fields fields)
            throws ReportSDKException {
        if(resultinfo == null)
            throw new NullPointerException();
        if(ResultCode.FAILED(resultinfo.getResultCode()))
            ExceptionHelper.throwResultInfoException(resultinfo, getLocale());
        IRowset irowset = (IRowset)resultinfo.getResultObj();
        if (irowset != null) {
            if (itable != null) {
                irowset.getMetaData().setDataFields(fields);
                browseCache.registerRowset(itable, irowset);
            } else {
                browseCache.mergeRowset(fields, irowset);
            }
        }
    }

    /**
     * Adds every returned batch after the existing ones without padding or positioning. An empty
     * result is treated as the end of data when the total is derived.
     */
    private void appendRowsetBatches(ResultInfo resultinfo, IGroupPath igrouppath, IRowset irowset, int i, boolean flag)
            throws ReportSDKException
    {
        if(resultinfo != null) {
            if(ResultCode.FAILED(resultinfo.getResultCode()))
                ExceptionHelper.throwResultInfoException(resultinfo, getLocale());
            IRowset irowset1 = (IRowset)resultinfo.getResultObj();
            if (irowset1 != null) {
                IRowset irowset2 = irowset;
                RecordBatches recordbatches = irowset2.getRecordBatches();
                RecordBatches recordbatches1 = irowset1.getRecordBatches();
                int j = recordbatches1.size();
                for(int k = 0; k < j; k++) {
                    IRecordBatch irecordbatch = recordbatches1.getRecordBatch(k);
                    recordbatches.add(irecordbatch);
                }

                updateTotalRecordCount(irowset2, j == 0);
            }
        }
    }

    /**
     * Only result code 0 is accepted and any other code throws, which is stricter than the FAILED
     * checks used elsewhere. The total count is derived at once, treating zero batches as the end
     * of data.
     */
    private IRowset getRowsetResult(ResultInfo resultinfo, IGroupPath igrouppath, IRowsetMetaData irowsetmetadata)
            throws ReportSDKException
    {
        if(resultinfo != null)
        {
            if(resultinfo.getResultCode() != 0)
                ExceptionHelper.throwResultInfoException(resultinfo, getLocale());
            IRowset irowset = (IRowset)resultinfo.getResultObj();
            if(irowset != null)
            {
                updateTotalRecordCount(irowset, irowset.getRecordBatches().size() == 0);
                return irowset;
            }
        }
        return null;
    }

    /**
     * A result for the root replaces rootTotallerNode outright. For any other node, values are
     * copied into the existing node object without recursion, so references to it from its
     * parent's child list stay valid.
     */
    private void applyTotallerResult(ResultInfo resultinfo, ITotallerNode totallernode)
            throws ReportSDKException
    {
        if(resultinfo != null)
        {
            if(ResultCode.FAILED(resultinfo.getResultCode()))
                ExceptionHelper.throwResultInfoException(resultinfo, getLocale());
            IXMLSerializable ixmlserializable = resultinfo.getResultObj();
            if(ixmlserializable instanceof ITotallerNode)
            {
                ITotallerNode itotallernode = (ITotallerNode)ixmlserializable;
                if(itotallernode != null)
                {
                    if(totallernode == null)
                        rootTotallerNode = itotallernode;
                    else
                        copyTotallerNode(itotallernode, totallernode, false);
                }
            }
        }
    }

    /**
     * Sends request 163 with the record limit, and does not check its result code. The listeners
     * see REFRESH changing and changed events around the request, and then a CLEAR pair from
     * clearCache, which drops the browse cache and the totaller tree so later reads fetch fresh
     * data.
     */
    public void refresh() throws ReportSDKException {
        checkRefreshRights();
        if(getRemoteAgent() == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        fireCacheStatusChanging(new RowsetEvent(this, CacheEventKind.REFRESH, null));
        RefreshDataRequest refreshdatarequest = new RefreshDataRequest();
        refreshdatarequest.setMaxNumOfRecords(maxNumOfRecords);
        getRemoteAgent().connectAgent();
        getRemoteAgent().execute(163, 0, refreshdatarequest, RequestPriority.NORMAL);
        fireCacheStatusChanged(new RowsetEvent(this, CacheEventKind.REFRESH, null));
        clearCache();
    }

    void detachReportDocument(ReportClientDocument reportclientdocument)
    {
        documentLinker.detach(reportclientdocument);
        documentLinker.rowsetController = null;
    }

    void detachSubreportDocument(SubreportClientDocument subreportclientdocument)
    {
        documentLinker.detach(subreportclientdocument);
        documentLinker.rowsetController = null;
    }

    /**
     * Does nothing when the total is already known. Otherwise it sends a key-only request with
     * previous bookmark Integer.MAX_VALUE and next bookmark -1, and copies the total count from
     * the returned rowset; that rowset's batches are not merged.
     */
    private void fetchTotalRecordCount(IGroupPath igrouppath, IRowset irowset)
            throws ReportSDKException
    {
        if(irowset == null)
            throw new NullPointerException();
        if(irowset.getIsTotalRecordKnown())
            return;
        RowsetRequest rowsetrequest = new RowsetRequest();
        int i = configureRecordKeyRequest(igrouppath, 0x7fffffff, -1, rowsetrequest);
        getRemoteAgent().connectAgent();
        ResultInfo resultinfo = getRemoteAgent().execute(108, i, rowsetrequest, RequestPriority.NORMAL);
        if(resultinfo != null)
        {
            if(ResultCode.FAILED(resultinfo.getResultCode()))
                ExceptionHelper.throwResultInfoException(resultinfo, getLocale());
            IRowset irowset1 = (IRowset)resultinfo.getResultObj();
            if(irowset1 != null)
                irowset.setTotalRecordCount(irowset1.getTotalRecordCount());
        }
    }

    void setDataDefinition(IDataDefinition idatadefinition) {
        dataDefinition = idatadefinition;
    }

    public void setDefaultNumOfBrowsingRecords(int i)
    {
        defaultNumOfBrowsingRecords = i;
    }

    public void setMaxNumOfRecords(int i)
    {
        maxNumOfRecords = i;
    }

    /**
     * Zero and negative values are stored as -1; for example, 0 becomes -1. The value is handed to
     * cursors created afterwards.
     */
    public void setNumOfCachedBatches(int i)
    {
        if(i <= 0)
            i = -1;
        numOfCachedBatches = i;
    }

    public void setRefreshOptions(int i) {
        refreshOptions = i;
    }

    /**
     * The value is not validated and only affects requests built afterwards; rowsets already
     * loaded keep their own batch size.
     */
    public void setRowsetBatchSize(int i)
    {
        if(rowsetBatchSize != i)
            rowsetBatchSize = i;
    }

    /**
     * Removing the old entry before putting the new one leaves the same map state as a plain put.
     * A null value reads back as an empty string through getSpecialFieldValue.
     */
    void setSpecialFieldValue(SpecialFieldType specialfieldtype, Object obj)
    {
        if(!specialFieldValues.isEmpty() && specialFieldValues.get(specialfieldtype) != null)
            specialFieldValues.remove(specialfieldtype);
        specialFieldValues.put(specialfieldtype, obj);
    }

    /**
     * A path reporting a negative size is treated as absent, which later code handles as the root
     * path.
     */
    private IGroupPath normalizePath(IGroupPath igrouppath)
    {
        if(igrouppath != null && igrouppath.size() < 0)
            igrouppath = null;
        return igrouppath;
    }

    /**
     * Makes sure target batch index i exists, growing the batch list with key-only batches if
     * needed, and returns the index to use. Integer.MAX_VALUE asks for the last batch and fetches
     * up to maxNumOfRecords keys. Otherwise the number of missing records is (i - loaded batches)
     * * batch size. For example, with size 100, 3 batches and i = 5, 200 keys are requested after
     * the rowset's last key. When i is already loaded the count is not positive, so nothing is
     * sent and i is returned.
     */
    private int resolveBatchIndex(IGroupPath igrouppath, IRowset irowset, int i)
            throws ReportSDKException
    {
        int j = -1;
        boolean flag = i == 0x7fffffff;
        int k = irowset.getBatchSize();
        int l = irowset.getRecordBatches().size();
        irowset.getRecordBatches();
        int recordsToFetch = flag ? maxNumOfRecords : (i - l) * k;
        if(flag || recordsToFetch > 0)
        {
            int lastRecordKey = getRowsetLastRecordKey(irowset);
            RowsetRequest rowsetrequest = new RowsetRequest();
            int requestOptions = configureRecordKeyRequest(igrouppath, lastRecordKey, -1, rowsetrequest);
            rowsetrequest.setRowsetMaxRecords(recordsToFetch);
            getRemoteAgent().connectAgent();
            ResultInfo resultinfo = getRemoteAgent().execute(108, requestOptions, rowsetrequest, RequestPriority.NORMAL);
            appendRowsetBatches(resultinfo, igrouppath, irowset, recordsToFetch, false);
            int batchCount = irowset.getRecordBatches().size();
            // If the appended batches still do not reach i, the last index is returned instead,
            // and with no batches at all that is -1.
            if(!flag && batchCount > i)
                j = i;
            else
                j = batchCount - 1;
        } else
        {
            j = i;
        }
        return j;
    }

    /**
     * Browse values, keyed by table or by field, kept separate from the rowsets used for paging.
     */
    protected RowsetBuffer browseCache;
    protected DatabaseController databaseController;
    protected DataSourceListener documentLinker;
    /**
     * Record limit sent with data and refresh requests; -1 until set.
     */
    private int maxNumOfRecords;
    private int defaultNumOfBrowsingRecords;
    /**
     * Batch size for newly fetched rowsets and for key-only requests.
     */
    private int rowsetBatchSize;
    private int numOfCachedBatches;
    /**
     * Rowset that getDistinctFieldValues reads its values from.
     */
    private IRowset currentRowset;
    private HashMap specialFieldValues;
    /**
     * Special field of type recordKey that is appended last to data requests and sent alone in
     * key-only requests.
     */
    private ISpecialField recordKeyField;
    /**
     * Empty path sent in place of a null group path.
     */
    private IGroupPath rootGroupPath;
    /**
     * Single shared batch, first key -1, used in every padded slot of a merged rowset.
     */
    private IRecordBatch placeholderBatch;
    /**
     * Root of the lazily loaded totaller tree; null until the first totaller fetch or after
     * clearCache.
     */
    private ITotallerNode rootTotallerNode;
    private IDataDefinition dataDefinition;
    private int refreshOptions;
}
