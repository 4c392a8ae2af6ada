package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ExpressionField is a computed field whose value comes from an expression that is
 * handed to the table it is attached to. The table parses the expression and reports
 * its data type, size, attributes and precision.
 */
public class ExpressionField extends RecordHandle implements LiteralItem, Dependent, Cloneable {
    /**
     * The CachedRecord which owns the parsed expression.
     */
    protected CachedRecord table = null;

    /**
     * Expression name.
     */
    protected String name = null;

    /**
     * Original text of the expression.
     */
    protected String expressionText = null;

    /**
     * Datatype of the expression.
     */
    protected ValueType dataType = ValueType.NONE;

    /**
     * Size of the expression.
     */
    protected int fieldSize = 0;

    /**
     * Additional attribute bits.
     */
    protected int attributes = 0;

    /**
     * Precision of the expression.
     */
    protected int precision = 0;

    /**
     * Whether the field was parsed.
     */
    protected boolean parsed = false;

    /**
     * Fields the expression is linked to.
     */
    protected com.dranetor.reports.queryengine.metadata.Resettable expressions = null;

    /**
     * Set when this object was loaded from an archive.
     */
    protected boolean loaded = false;

    /**
     * Constructs an ExpressionField attached to the given table. If parameters are given,
     * their type, size, attributes and precision are copied.
     *
     * @param parent
     * @param expressionText
     * @param name
     * @param parms
     */
    public ExpressionField(CachedRecord parent, String expressionText, String name, QueryParameters parms) {
        this(parent);

        // Save everything we got from the caller.
        this.expressionText = expressionText;
        this.name = name;

        // Copy the attributes we were given; a known type and a size mean the field counts as parsed.
        if (parms != null) {
            dataType = parms.valueType;
            fieldSize = parms.count;
            attributes = parms.offset;
            precision = parms.limit;
            if (dataType != ValueType.NONE && fieldSize != 0) {
                parsed = true;
            }
        }
    }

    /**
     * Constructs an ExpressionField to be loaded later.
     */
    ExpressionField(CachedRecord parent) {
        super((QuerySession)parent.getSession());
        table = parent;
    }

    /**
     * Returns the table this is a field of.
     */
    public ColumnGroup getDataSource() {
        return table;
    }

    /**
     * Returns its join info, creating it on first use.
     */
    public synchronized com.dranetor.reports.queryengine.metadata.Resettable getJoinInfo() {
        if (expressions == null)
            expressions = new com.dranetor.reports.queryengine.metadata.TableModel();
        return expressions;
    }

    /**
     * Returns the expression text.
     */
    public String getLabelText() {
        return expressionText;
    }

    /**
     * Returns true if we have parsed this field.
     */
    public boolean isGrouped() {
        return parsed;
    }

    /**
     * Parses the field.
     */
    public synchronized void validate() throws QueryEngineException {
        // Send our expression to the table and see how it compiles.
        QueryParameters parms = table.getStoredProcedure(expressionText, getJoinInfo());
        if (parms != null) {
            // Copy out what the parser gave us.
            dataType = parms.valueType;
            fieldSize = parms.count;
            attributes = parms.offset;
            precision = parms.limit;
            parsed = true;
        }
    }

    /**
     * This is the name of the field.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the alias name, which is always empty.
     */
    public String getAlias() {
        return "";
    }

    /**
     * Whether the field is hidden; always false.
     */
    public boolean isHidden() {
        return false;
    }

    /**
     * Returns the field's value type, parsing the field first if needed.
     */
    public synchronized ValueType getValueType() {
        try {
            if (! parsed)
                validate();
        }
        catch (QueryEngineException kindaignored) {}
        return dataType;
    }

    /**
     * Returns the field's size, parsing the field first if needed.
     */
    public synchronized int getSize() {
        try {
            if (! parsed)
                validate();
        }
        catch (QueryEngineException kindaignored) {}
        return fieldSize;
    }

    /**
     * This method always returns ExpressionKind.EXPRESSION.
     */
    public ExpressionKind getKind() {
        return ExpressionKind.EXPRESSION;
    }

    /**
     * In this case description is the same as the name.
     */
    public String getDescription() {
        return getName();
    }

    /**
     * Returns the field's flags.
     */
    public synchronized int getFlags() {
        return attributes;
    }

    /**
     * Returns the field's precision.
     */
    public synchronized int getIndex() {
        return precision;
    }

    // --------------------------- Dependent interface implementation -------------------------------

    /**
     * Register component objects and their connections.
     */
    public void accept(Object tracker) throws ReportException, ArchiveException, QueryEngineException {
        ((DependencyTracker) tracker).registerAll(this, getJoinInfo());
    }

    /**
     * Write the atomic fields for this object.
     */
    public synchronized void serialize(Object tracker) throws ReportException, ArchiveException, QueryEngineException {
        DependencyTracker dt = ((DependencyTracker) tracker);
        ITslvOutputRecordArchive writer = dt.getOwner();
        writer.startRecord(QueryConstants.expressionFieldKind, 2306, 4, dt.indexOf(this));

        writer.storeString("Name", name);
        writer.storeString("ExpressionText", expressionText);
        writer.storeEnum("DataType", dataType.intValue(), dt.nextIndex());
        writer.storeInt("FieldSize", fieldSize);
        writer.storeBoolean("IsParsed", parsed);

        // Now the vector.
        QueryConstants.saveIdCollection(expressions, dt, QueryConstants.tablesKind, "Table");

        writer.storeInt("Attributes", attributes);
        writer.storeInt("Precision", precision);

        writer.endRecord();
    }

    // --------------------------- Loading methods ------------------------------

    /**
     * Creates an ExpressionField and loads it from the archive.
     */
    static ExpressionField load(QuerySession session, CachedRecord table, LoadContext ctx, ITslvInputRecordArchive reader) throws ReportException, ArchiveException, QueryEngineException {
        ExpressionField result = new ExpressionField(table);
        result.loadFields(ctx, reader);
        return result;
    }

    /**
     * Loads this object from the archive. The linked fields are resolved
     * through the load context once the record has been read.
     */
    synchronized void loadFields(LoadContext ctx, ITslvInputRecordArchive reader) throws ReportException, ArchiveException, QueryEngineException {

        loaded = true;

        // Begin loading from disk.
        RecordInfo tag = reader.readRecord(QueryConstants.expressionFieldKind);
        ctx.addItem(this, tag.objectId);

        name = reader.loadString("Name");
        expressionText = reader.loadString("ExpressionText");
        dataType = ValueType.fromInt(reader.loadEnum("DataType", ctx.getEnumMap()));
        fieldSize = reader.loadInt("FieldSize");

        parsed = reader.loadBoolean("IsParsed");

        // Read in the linked field ids.
        List linkids = new ArrayList();
        int count = reader.startCollection(QueryConstants.tablesKind);
        for (int inx = 0; inx < count; inx++) {
            int id = reader.loadInt("Table");
            linkids.add(new Integer(id));
        }
        reader.endCollection();

        if (tag.version >= 2305)
            attributes = reader.loadInt("Attributes");

        if (tag.version >= 2306)
            precision = reader.loadInt("Precision");

        reader.skipRestOfRecord();

        // Now restore the linkage we had previously saved aside.
        if (! linkids.isEmpty()) {
            getJoinInfo();
            Iterator iterator = linkids.iterator();
            while (iterator.hasNext()) {
                int id = ((Integer) iterator.next()).intValue();

                FieldRef left = (FieldRef) ctx.getItem(id);
                if (left == null) {
                    // One or more of the link fields was never read in.
                    Assert.assertTrue(false);
                    throw new ReportException(QueryEngineResources.getFactory(), "ErrorLoadingExpression");
                }
                expressions.add(left);
            }
        }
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

    public synchronized Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
