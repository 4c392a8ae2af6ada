/*
 * Abstract base for nodes of a data hierarchy. Each node holds a report definition, a RowLayout
 * state, its context and the saved-data cache taken from that context, plus links to a parent and
 * a next sibling. Subclasses supply rows, totallers, sort info and cross-tab grids through the
 * abstract methods. The base provides field lookup, parent linking and registry upkeep:
 * attachListeners and detachListeners forward to the context's view-state registry and its
 * AnalysisGridList. initialize fills a subreport's RowLayout from the view state and the outer
 * cursor's current record, and writeState reads and skips a saved state record.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.FieldCacheEntry;
import com.dranetor.reports.common.HierarchyNode;
import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.storage.StorageHelper;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.ObjectSource;
import com.dranetor.reports.reportdefinition.ParameterFieldBinding;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.reportdefinition.SortFieldCollection;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.saveddata.SavedDataSource;
import com.dranetor.reports.saveddata.SavedDataState;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.ColorSink;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.TotallerException;

import java.util.List;

abstract class DataSource extends HierarchyNode
{
    private final DefaultReportDefinition context;
    private final ReportDefinition definition;
    private RowLayout state;
    private boolean flagged = false;
    /**
     * Taken from the context once, at construction.
     */
    protected final SavedDataSource cache;
    protected boolean visible = false;
    private boolean locked = false;
    protected DataSource parent = null;
    protected DataSource nextSibling = null;
    /**
     * Plain stored index, set and read through setPosition and getPosition.
     */
    private int position;
    /**
     * Holds the document change number captured by captureCount; it stays 0 until that runs.
     */
    private int count;
    protected boolean enabled = true;

    abstract int getRowCount();

    abstract int getColumnCount();

    abstract int getGroupCount();

    abstract void setSorted(boolean sorted);

    abstract DataInterface getFieldSource();

    abstract FieldValueCache getValueSource();

    abstract GlobalFormulaState getSortInfo();

    abstract void applySortInfo(GlobalFormulaState.Snapshot snapshot);

    abstract void refresh();

    abstract CellFormat getTotaller(int dataIndex, int recordNumber);

    abstract CellFormat getTotallerFor(IntPath path);

    abstract IntPath getValueKey(int dataIndex, int recordNumber);

    abstract void loadTotaller(IntPath path, ColorSink sink) throws TotallerException;

    abstract GlobalFormulaState.Snapshot resolveSortInfo(GlobalFormulaState.Snapshot.WhenUsed whenUsed);

    abstract int fetchRow(int rowNumber, ReportValueCache valueCache, boolean firstFlag, int limit, boolean secondFlag) throws DataEngineException;

    abstract GroupLayout getCellValue(IntPath path) throws DataEngineException;

    abstract boolean matchesFilter(ReportObject object);

    abstract FieldKey wrapFormula(FieldKey field, int level) throws FormatException;

    abstract List getChildren(ObjectSource source);

    abstract DataSource getOwner();

    abstract boolean hasPendingRows();

    abstract void advanceTo(int target, boolean force) throws DataEngineException;

    public abstract void restoreState(SavedDataState savedState) throws DataEngineException;

    abstract void setActive(boolean active);

    public abstract void finishNode() throws DataEngineException;

    public boolean isGroupNode()
    {
        return false;
    }

    public abstract void readState(ITslvOutputRecordArchive listener, IntPath path, int start, int end, int[] indices) throws ReadException;

    /**
     * The context must be non-null, because getReportState is called on it here.
     */
    DataSource(ReportDefinition definition, RowLayout state, DefaultReportDefinition context)
    {
        this.definition = definition;
        this.state = state;
        this.context = context;
        this.cache = context.getReportState();
    }

    public ReportDefinition getReportDefinition()
    {
        return this.definition;
    }

    public RowLayout getState()
    {
        return this.state;
    }

    public ReportDocument2 getDataDefinition()
    {
        return this.definition.getLinks();
    }

    public DefaultReportDefinition getContext()
    {
        return this.context;
    }

    void setNextSibling(DataSource sibling)
    {
        this.nextSibling = sibling;
    }

    /**
     * Does nothing if the parent is unchanged. Otherwise the old parent gets setOwner(this) before
     * the link changes. If the new parent is also the next sibling, the sibling link is cleared
     * and addChild is not called; any other non-null parent gets addChild(this).
     */
    void setParent(DataSource parent)
    {
        if (this.parent == parent)
        {
            return;
        }
        if (this.parent != null)
        {
            this.parent.setOwner(this);
        }
        this.parent = parent;
        if (this.parent == this.nextSibling)
        {
            this.nextSibling = null;
        }
        else if (this.parent != null)
        {
            this.parent.addChild(this);
        }
    }

    public int getStateCount()
    {
        return this.state.getDecimalPlaces();
    }

    FieldCacheEntry getFieldCache(CellValue key)
    {
        return this.cache.resolveField(key);
    }

    /**
     * A parameter field's value is the RowLayout's current value for it. If there is none and the
     * print filter is enabled, a new Value of the field's type is returned instead; otherwise the
     * result is null. Any other field is read from the subclass's value source.
     */
    public Value getFieldValue(CellValue key)
    {
        if (key instanceof ParameterFieldDefinition)
        {
            ParameterFieldDefinition field = (ParameterFieldDefinition)key;
            ParameterFieldValues values = this.getState().findItem(field);
            Value value = values == null ? null : values.getCurrentValue();
            if (value == null && this.getReportDefinition().getPrintFilter().isEnabled())
            {
                value = Value.fromType(key.getValueTypeCopy());
            }
            return value;
        }
        return this.getValueSource().getValue(key);
    }

    boolean isFlagged()
    {
        return this.flagged;
    }

    boolean acceptsRow(boolean canStart)
    {
        return false;
    }

    boolean isVisible()
    {
        return this.visible;
    }

    boolean isLocked()
    {
        return this.locked;
    }

    void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    boolean hasRecords()
    {
        return this.state.hasSubItems();
    }

    /**
     * True only when the state has sub-items and this node is not its own owner.
     */
    boolean hasOuterRecords()
    {
        return this.hasRecords() && !this.isOwnerNode();
    }

    /**
     * A null state or a state with null options counts as no state, and isOwnerNode then reports
     * false without calling getOwner.
     */
    boolean hasState()
    {
        if (this.state == null)
        {
            return false;
        }
        return this.state.getOptions() != null;
    }

    boolean isOwnerNode()
    {
        if (this.hasState())
        {
            return this.getOwner() == this;
        }
        return false;
    }

    /**
     * Identity by default: AnalysisGridList.buildKey uses it for the row index in the justify
     * case, and subclasses may override it.
     */
    int adjustIndex(int index)
    {
        return index;
    }

    /**
     * The view-state record for the subreport document is copied into syncState first, and then
     * one ParameterFieldValues per linked field is added. The extra state is set last.
     */
    static void initialize(ViewStateData viewState, RecordCursor cursor, SubreportObject subreport, GlobalFormulaState.Snapshot extraState, RowLayout syncState) throws DataEngineException
    {
        CrystalAssert.assertTrue(cursor != null);
        CrystalAssert.assertTrue(subreport != null);
        CrystalAssert.assertTrue(viewState != null);
        ReportDocument2 documentDef = subreport.getSubreportObjectDefinition();
        syncState.copyFrom(viewState.findRecord(documentDef));
        DataSource.loadFields(subreport.getLinkedFields(), ((ReportDefinition)documentDef.getReportDefinition()).getDataSource(), cursor, syncState);
        syncState.setExtraState(extraState);
    }

    /**
     * Each binding's target parameter is found by id in the subreport's data source and must
     * exist. A bound parameter field brings all its values, looked up by unique id in the outer
     * engine's state. Any other bound field contributes the cursor's current value as a single
     * value, and a FormatException is wrapped in a DataEngineException.
     */
    private static void loadFields(SortFieldCollection inFields, ReportObjectFactory outFields, RecordCursor cursor, RowLayout linkValueMap) throws DataEngineException
    {
        int count = inFields.getCount();
        for (int i = 0; i < count; ++i)
        {
            ParameterFieldBinding field = inFields.getItem(i);
            ParameterFieldDefinition pfIn = outFields.findParameterField(field.getFieldId());
            CrystalAssert.assertTrue(pfIn != null);
            CellValue formula = field.getValueField();
            ParameterFieldValues linkValues = null;
            if (formula instanceof ParameterFieldDefinition)
            {
                int id = ((ParameterFieldDefinition)formula).getUniqueId();
                ParameterFieldValues values = cursor.getEngine().getState().findItemById(id);
                linkValues = new ParameterFieldValues(pfIn, values);
            }
            else
            {
                try
                {
                    Value linkValue = cursor.getCurrentValue(formula);
                    linkValues = new ParameterFieldValues(pfIn);
                    linkValues.addValue(linkValue);
                }
                catch (FormatException e)
                {
                    throw new DataEngineException(e);
                }
            }
            linkValueMap.addItem(linkValues);
        }
    }

    void onChildAdded(DataSource child)
    {
    }

    void replaceState(RowLayout syncState)
    {
        this.state = new RowLayout(syncState);
    }

    /**
     * Each call takes the document's next change number, so it changes the number stored on this
     * node.
     */
    void captureCount()
    {
        this.count = this.getDataDefinition().nextChangeNumber();
    }

    int getCount()
    {
        return this.count;
    }

    int getPosition()
    {
        return this.position;
    }

    void setPosition(int index)
    {
        this.position = index;
    }

    /**
     * With state, a non-full pass and a parent, registry keys and analysis grids move to the
     * parent. Otherwise they are pruned, and full is passed as the writing flag, so a full pass
     * keeps grids that reached capacity. Example: a grid at use count 2 of capacity 2 survives a
     * full pass but is removed on a non-full pass without a parent.
     */
    void attachListeners(boolean full)
    {
        DefaultReportDefinition reportDef = (DefaultReportDefinition)this.getDataDefinition().getSavedDataManager();
        ObjectInstanceRegistry viewStateRules = reportDef.getViewStateManager();
        AnalysisGridList analysisList = reportDef.getAnalysisTracker();
        if (this.hasState() && !full && this.parent != null)
        {
            viewStateRules.rekey(this, this.parent);
            analysisList.reassignNode(this, this.parent);
        }
        else
        {
            viewStateRules.pruneKey(this, full);
            analysisList.removeForNode(this, full);
        }
    }

    /**
     * Marks this node's key active in the registry and its analysis grids used, without removing
     * any.
     */
    void detachListeners()
    {
        DefaultReportDefinition reportDef = (DefaultReportDefinition)this.getDataDefinition().getSavedDataManager();
        ObjectInstanceRegistry viewStateRules = reportDef.getViewStateManager();
        AnalysisGridList analysisList = reportDef.getAnalysisTracker();
        viewStateRules.activateKey(this);
        analysisList.refreshForNode(this);
    }

    /**
     * After the error pairs, each later field is read only while bytes remain in the record, so a
     * record that ends early still parses. skipRestOfRecord then discards anything left unread.
     */
    void writeState(ITslvInputRecordArchive reportInputStream, EncryptionInfo readState) throws ReportException, ReadException
    {
        int i;
        reportInputStream.loadRecord(66, 1793, 2);
        // Pairs of number and text are read and skipped
        int error_count = reportInputStream.loadInt32();
        if (error_count > 0)
        {
            for (i = 0; i < error_count; ++i)
            {
                reportInputStream.loadInt32();
                reportInputStream.loadString();
            }
        }
        if (reportInputStream.getNBytesLeftInRecord() > 0)
        {
            // The boolean is always consumed, because Java evaluates the argument before calling
            // assertTrue.
            CrystalAssert.assertTrue(reportInputStream.loadBoolean() || this instanceof OffsetDataSource);
        }
        int count = 0;
        // count stays 0 if the record ends here, so the per-key loop below reads nothing.
        if (reportInputStream.getNBytesLeftInRecord() > 0)
        {
            count = reportInputStream.loadInt32();
            for (i = 0; i < count; ++i)
            {
                reportInputStream.readKey();
            }
        }
        if (reportInputStream.getNBytesLeftInRecord() > 0)
        {
            // Only this optional field changes the node's state; the other values read here are
            // discarded.
            enabled = reportInputStream.loadBoolean();
            CrystalAssert.assertTrue(enabled || this instanceof OffsetDataSource);
        }
        if (reportInputStream.getNBytesLeftInRecord() > 0)
        {
            // One number per key read above
            for (i = 0; i < count; ++i)
            {
                reportInputStream.loadInt32();
            }
        }
        reportInputStream.skipRestOfRecord();
    }

    protected abstract CrossTabGrid createTotallerGrid(int index, CrossTabObject crossTab, RecordCursor cursor, DataStream stream) throws FormatException;

    protected abstract CrossTabGrid createTotallerGridNoState(int index, CrossTabObject crossTab, DataStream stream) throws DataEngineException;

    /**
     * Default offset; subclasses may override it.
     */
    int getOffset()
    {
        return 0;
    }

    public StorageHelper getStreamHelper()
    {
        return this.getContext().getSyncState();
    }

}
