package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.ValueType;

/**
 * A ColumnLoader is a summary field: a summary operation applied to a summarized field.
 */
public class ColumnLoader extends QueryBase implements FieldFactory, Dependent, Cloneable {

    /**
     * The field the summary is applied to, if any.
     */
    protected ColumnDefinition summarizedField = null;

    /**
     * The summary operation.
     */
    protected SummaryOperation operation = SummaryOperation.SUM;

    /**
     * Set when this object was loaded from an archive.
     */
    protected boolean loaded = false;

    /**
     * Constructs an instance of this class.
     */
    public ColumnLoader(QuerySession session) {
        super(session);
    }

    /**
     * Returns the summary operation.
     */
    public synchronized SummaryOperation getChildCollection() {
        return operation;
    }

    /**
     * Sets the summary operation.
     */
    public synchronized void setChildCollection(SummaryOperation newOp) throws QueryEngineException {
        operation = newOp;
    }

    /**
     * Returns the field to which this summary is applied.
     */
    public synchronized ColumnDefinition getParent() {
        return summarizedField;
    }

    /**
     * Sets the field to which this summary is applied.
     */
    public synchronized void setParent(ColumnDefinition newParent) throws QueryEngineException {
        summarizedField = newParent;
    }

    // ---------------------------------------- QueryField Interface ----------------------------------------------

    /**
     * Returns the operation name followed by the summarized field's description in parentheses.
     */
    public String getName() {
        StringBuffer label = new StringBuffer();
        label.append(operationName(operation));
        if (label.length() == 0)
            return "";

        label.append('(');
        if (summarizedField != null) {
            label.append(summarizedField.getDescription());
        }
        label.append(')');

        return label.toString();
    }

    /**
     * A summary has no alias.
     */
    public String getAlias() {
        return null;
    }

    /**
     * Returns true if the summarized field is hidden. If it is not set, returns false.
     */
    public boolean isHidden() {
        return summarizedField != null && summarizedField.isHidden();
    }

    /**
     * Returns the data type of the summary's result.
     */
    public ValueType getValueType() {
        switch (operation.getCode()) {
            case SummaryOperation.SUM_CODE :
            case SummaryOperation.AVG_CODE :
            case SummaryOperation.MAX_CODE :
            case SummaryOperation.MIN_CODE :
                if (summarizedField != null)
                    return summarizedField.getValueType();
                return ValueType.NONE;

            case SummaryOperation.COUNT_CODE :
            case SummaryOperation.DISTINCT_COUNT_CODE :
                return ValueType.INT32;

            case SummaryOperation.STDDEV_CODE :
            case SummaryOperation.POPULATION_STDDEV_CODE :
            case SummaryOperation.VARIANCE_CODE :
            case SummaryOperation.POPULATION_VARIANCE_CODE :
                return ValueType.NUMBER;

            default :
                Assert.assertTrue(false);
                return ValueType.NONE;
        }
    }

    /**
     * Returns the size of the summary's result.
     */
    public int getSize() {
        switch (operation.getCode()) {
            case SummaryOperation.SUM_CODE :
            case SummaryOperation.AVG_CODE :
            case SummaryOperation.MAX_CODE :
            case SummaryOperation.MIN_CODE :
                if (summarizedField != null)
                    return summarizedField.getSize();
                return 0;

            case SummaryOperation.COUNT_CODE :
            case SummaryOperation.DISTINCT_COUNT_CODE :
                return 4;

            case SummaryOperation.STDDEV_CODE :
            case SummaryOperation.POPULATION_STDDEV_CODE :
            case SummaryOperation.VARIANCE_CODE :
            case SummaryOperation.POPULATION_VARIANCE_CODE :
                return 8;

            default :
                Assert.assertTrue(false);
                return 0;
        }
    }

    /**
     * This method always returns ExpressionKind.SUMMARY.
     */
    public ExpressionKind getKind() {
        return ExpressionKind.SUMMARY;
    }

    /**
     * The description is the same as the alias.
     */
    public String getDescription() {
        return getAlias();
    }

    /**
     * Returns the summarized field's flags for SUM, AVG, MAX and MIN, otherwise 0.
     */
    public int getFlags() {
        switch (operation.getCode()) {
            case SummaryOperation.SUM_CODE :
            case SummaryOperation.AVG_CODE :
            case SummaryOperation.MAX_CODE :
            case SummaryOperation.MIN_CODE :
                if (summarizedField != null)
                    return summarizedField.getFlags();
                return 0;

            case SummaryOperation.COUNT_CODE :
            case SummaryOperation.DISTINCT_COUNT_CODE :
            case SummaryOperation.STDDEV_CODE :
            case SummaryOperation.POPULATION_STDDEV_CODE :
            case SummaryOperation.VARIANCE_CODE :
            case SummaryOperation.POPULATION_VARIANCE_CODE :
                return 0;

            default :
                Assert.assertTrue(false);
                return 0;
        }
    }

    /**
     * Returns the summarized field's index for SUM, AVG, MAX and MIN, otherwise 0.
     */
    public int getIndex() {
        switch (operation.getCode()) {
            case SummaryOperation.SUM_CODE :
            case SummaryOperation.AVG_CODE :
            case SummaryOperation.MAX_CODE :
            case SummaryOperation.MIN_CODE :
                if (summarizedField != null)
                    return summarizedField.getIndex();
                return 0;

            case SummaryOperation.COUNT_CODE :
            case SummaryOperation.DISTINCT_COUNT_CODE :
            case SummaryOperation.STDDEV_CODE :
            case SummaryOperation.POPULATION_STDDEV_CODE :
            case SummaryOperation.VARIANCE_CODE :
            case SummaryOperation.POPULATION_VARIANCE_CODE :
                return 0;

            default :
                Assert.assertTrue(false);
                return 0;
        }
    }

    /**
     * Returns the name of the summary operation.
     */
    protected static String operationName(SummaryOperation op) {
        switch (op.getCode()) {
            case SummaryOperation.SUM_CODE :
                return "SUM";
            case SummaryOperation.AVG_CODE :
                return "AVG";
            case SummaryOperation.MAX_CODE :
                return "MAX";
            case SummaryOperation.MIN_CODE :
                return "MIN";

            case SummaryOperation.COUNT_CODE :
                return "COUNT";
            case SummaryOperation.DISTINCT_COUNT_CODE :
                return "DISTINCT COUNT";
            case SummaryOperation.STDDEV_CODE :
                return "STDDEV";
            case SummaryOperation.POPULATION_STDDEV_CODE :
                return "POPULATION STDDEV";
            case SummaryOperation.VARIANCE_CODE :
                return "VARIANCE";
            case SummaryOperation.POPULATION_VARIANCE_CODE :
                return "POPULATION VARIANCE";

            default :
                Assert.assertTrue(false);
                return "";
        }
    }

    // ----------------------------------- Dependent Interface Implementation ---------------------------------------

    /**
     * Registers this object and its dependency on the summarized field.
     */
    public void accept(Object carpeting) throws ReportException, ArchiveException, QueryEngineException {
        DependencyTracker tracker = ((DependencyTracker) carpeting);

        tracker.addNewItem(this);

        if (summarizedField != null && ! (summarizedField instanceof Dependent)) {
            throw new ReportException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
        }

        tracker.addDependency(this, (Dependent)summarizedField);
    }

    /**
     * Saves the summary operation and the index of the summarized field.
     */
    public synchronized void serialize(Object tracker) throws ReportException, ArchiveException, QueryEngineException {
        DependencyTracker dt = ((DependencyTracker) tracker);
        ITslvOutputRecordArchive writer = dt.getOwner();
        writer.startRecord(QueryConstants.summaryFieldKind, 2304, 4, dt.indexOf(this));

        writer.storeEnum("SummaryOperation", operation.getCode(), dt.getSummaryOpNames());

        int pdslot = 0;
        if (summarizedField != null) {
            if (! (summarizedField instanceof Dependent)) {
                throw new ReportException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
            }

            pdslot = dt.indexOf(summarizedField);
        }

        writer.storeInt("SummarizedField", pdslot);
        writer.endRecord();
    }

    /**
     * Creates a ColumnLoader and loads it from the archive.
     */
    static ColumnLoader load(QuerySession session, LoadContext ctx, ITslvInputRecordArchive reader) throws ReportException, ArchiveException,
            QueryEngineException {
        ColumnLoader result = new ColumnLoader(session);
        result.loadFields(ctx, reader);
        return result;
    }

    /**
     * Loads this object from the archive. The summarized field is resolved
     * through the load context.
     */
    synchronized void loadFields(LoadContext ctx, ITslvInputRecordArchive reader) throws ReportException, ArchiveException, QueryEngineException {

        loaded = true;

        // Begin loading from disk.
        RecordInfo tag = reader.loadRecord(QueryConstants.summaryFieldKind);
        ctx.addItem(this, tag.objectId);

        operation = SummaryOperation.fromCode(reader.loadEnum("SummaryOperation", ctx.getEnumMap()));

        int summarizedFieldId = reader.loadInt("SummarizedField");
        if (summarizedFieldId != 0) {
            summarizedField = (ColumnDefinition) ctx.getItem(summarizedFieldId);
            Assert.assertTrue(summarizedField != null);
        }
        reader.skipRestOfRecord();
    }

    /**
     * Returns the loaded flag.
     */
    public boolean isModified() {
        return loaded;
    }

    /**
     * Sets the loaded flag.
     */
    public void setModified(boolean isModified) {
        this.loaded = isModified;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
