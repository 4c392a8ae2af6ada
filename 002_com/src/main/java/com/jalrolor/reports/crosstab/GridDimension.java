/*
 * Holds one row or column dimension of a cross table: its names, kind, visibility, the ids, labels
 * and field sources, and the child items, and saves and loads them through an archive. `load`
 * builds an empty instance with `create`, fills it with `readFrom`, and releases it if reading
 * fails. `resolveParent` later binds it to the owner whose index was stored, and `setParent` keeps
 * that owner's dimension list in step. `writeTo` emits the fields in the same order `readFrom`
 * reads them, then each item, then a closing record. `readFrom` fills in defaults wherever the
 * record ends early, so shorter records still load. The data-field methods are inert.
 */
package com.jalrolor.reports.crosstab;

import com.jalrolor.reports.common.NotifyContext;
import com.jalrolor.reports.common.ReportException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ArchiveReader;
import com.jalrolor.reports.common.archive.ArchiveWriter;
import com.jalrolor.reports.common.archive.RecordReader;
import com.jalrolor.reports.common.archive.RecordWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * <p>Manages a dimension of a cross table, which is either a row or a column.
 * A dimension holds a list of <code>GridDimensionItem</code> objects.</p>
 */
public class GridDimension extends ReportFieldBase
{

    /**
     * Current owner, or null when unlinked; change it only through setParent so the owner's own
     * dimension list stays in step.
     */
    private GridDimensionOwner parent;
    /**
     * Owner index read from the archive; resolveParent looks the owner up by it, and writeTo
     * writes parent.getIndex() in its place, or 0 with no parent.
     */
    private short gridIndex;
    /**
     * Read from the archive and true when the record ends before it; writeTo ignores this field
     * and writes whether parent is set.
     */
    private boolean linked;
    private final List<GridDimensionItem> subDimensions;
    private final List<String> names;
    private DimensionKind dimensionKind;
    private boolean visible;
    /**
     * The ids, labels and fieldSources lists are read side by side, and the assertion in readFrom
     * expects all three to have the same length.
     */
    private final List<Integer> ids;
    private final List<String> labels;
    private final List<GridFieldSource> fieldSources;
    private boolean entireGrid;

    public static enum DimensionKind
    {
        GenerationType, DimensionType;
    }

    public static enum GridFieldSource
    {
        NoField, SingleDimensionFromGridRow, SingleDimensionFromGridColumn, EntireGridRow, EntireGridColumn;
    }

    /**
     * Starts with empty, mutable lists because readFrom appends to them rather than replacing
     * them.
     */
    private static GridDimension create(ReportDocument document)
    {
        return new GridDimension(document, null, (short)0, false, new ArrayList<GridDimensionItem>(),
            new ArrayList<String>(), DimensionKind.GenerationType, false, new ArrayList<Integer>(),
            new ArrayList<String>(), new ArrayList<GridFieldSource>(), false);
    }

    private GridDimension(ReportDocument document, GridDimensionOwner parent, short gridIndex, boolean linked,
                          List<GridDimensionItem> subDimensions, List<String> names, DimensionKind dimensionKind, boolean visible,
                          List<Integer> ids, List<String> labels, List<GridFieldSource> fieldSources, boolean entireGrid)
    {
        super(document);
        this.parent = parent;
        this.gridIndex = gridIndex;
        this.linked = linked;
        this.subDimensions = subDimensions;
        this.names = names;
        this.dimensionKind = dimensionKind;
        this.visible = visible;
        this.ids = ids;
        this.labels = labels;
        this.fieldSources = fieldSources;
        this.entireGrid = entireGrid;
    }

    @Override
    public boolean isCalculated()
    {
        return false;
    }

    @Override
    public FieldType getFieldType()
    {
        return FieldType.GRID_DIMENSION;
    }

    @Override
    int getDefinitionCount()
    {
        return 0;
    }

    @Override
    public boolean isReadOnly()
    {
        return false;
    }

    /**
     * Used by writeTo so that an explicit EntireGridRow source also sets the stored entire-grid
     * flag.
     */
    private boolean hasEntireGridRow()
    {
        for (GridFieldSource a : fieldSources)
        {
            if (a == GridFieldSource.EntireGridRow)
            {
                return true;
            }
        }
        return false;
    }

    private boolean hasEntireGridColumn()
    {
        for (GridFieldSource a : fieldSources)
        {
            if (a == GridFieldSource.EntireGridColumn)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Any reading failure is reported, the half-built dimension is released, and the same
     * exception is rethrown, so the caller gets no partly loaded object.
     */
    static GridDimension load(ArchiveReader in, ReportDocument document)
            throws ReportException, ArchiveException
    {

        GridDimension dimension = create(document);
        try
        {
            dimension.readFrom(in, document);
            return dimension;
        }
        catch (ArchiveException e)
        {
            ExceptionReporter.report(e);
            dimension.release();
            throw e;
        }
        catch (ReportException e)
        {
            ExceptionReporter.report(e);
            dimension.release();
            throw e;
        }
    }

    void readFrom(ArchiveReader in, ReportDocument document) throws ReportException, ArchiveException
    {
        // Read first to match the leading writeInt16 in writeTo.
        gridIndex = (short) in.readInt16();

        int count = 0, i = 0;

        // read dimension data
        valueType = FieldValueType.fromCode(in.readEnumValue());
        dimensionKind = enumAt(DimensionKind.values(), in.readEnumValue());
        visible = in.readBoolean();
        count = in.readCount();

        for (i = 0; i < count; ++i)
        {
            this.names.add(in.readString());
        }
        // The second count is the number of child items; those are stored after this record ends,
        // so the value is kept until the loop near the end.
        count = in.readCount();

        // Each of the remaining blocks is optional: when no bytes are left, a default is used
        // instead of reading.
        if (in.bytesRemaining() > 0)
        {
            linked = in.readBoolean();
        }
        else
        {
            linked = true;
        }
        // When absent, two zero ids and two empty labels are added, one for each of the two
        // default field sources set below.
        if (in.bytesRemaining() > 0)
        {
            int idCount = in.readCount();

            for (int k = 0; k < idCount; ++k)
            {
                this.ids.add(in.readInt());
            }

            int labelCount = in.readCount();

            for (int k = 0; k < labelCount; ++k)
            {
                this.labels.add(in.readString());
            }

        }
        else
        {
            this.ids.add(0);
            this.ids.add(0);
            this.labels.add("");
            this.labels.add("");

        }

        if (in.bytesRemaining() > 0)
        {
            entireGrid = in.readBoolean();
        }
        else
        {
            entireGrid = false;
        }
        // Example: flag true with stored sources [NoField, NoField], which is how writeTo saves
        // the entire grid, keeps entireGrid true and rebuilds the pair EntireGridColumn,
        // EntireGridRow; flag true with [EntireGridRow, NoField] clears entireGrid and keeps the
        // stored list.
        if (in.bytesRemaining() > 0)
        {
            int fieldSourceCount = in.readCount();

            boolean hasEntireGridSource = false;
            List<GridFieldSource> fieldSourcesFromFile = new ArrayList<GridFieldSource>();

            for (int k = 0; k < fieldSourceCount; ++k)
            {
                // Sources are stored as plain ordinals; enumAt turns any value outside 0 to 4 into
                // a ReportException.
                GridFieldSource source = enumAt(GridFieldSource.values(), in.readInt());
                if (!hasEntireGridSource && (source == GridFieldSource.EntireGridColumn || source == GridFieldSource.EntireGridRow))
                {
                    hasEntireGridSource = true;
                }
                fieldSourcesFromFile.add(source);
            }
            // an explicit entire row or column source clears the stored flag
            if (hasEntireGridSource)
            {
                entireGrid = false;
            }

            if (entireGrid)
            {
                fieldSources.add(GridFieldSource.EntireGridColumn);
                fieldSources.add(GridFieldSource.EntireGridRow);
            }
            else
            {
                fieldSources.addAll(fieldSourcesFromFile);
            }

            // Checked only when assertions are enabled; otherwise unequal counts load without
            // complaint.
            assert (fieldSourceCount == ids.size() && fieldSourceCount == labels.size());
        }
        else
        {
            if (entireGrid)
            {
                fieldSources.add(GridFieldSource.EntireGridColumn);
                fieldSources.add(GridFieldSource.EntireGridRow);
            }
            else
            {
                fieldSources.add(GridFieldSource.NoField);
                fieldSources.add(GridFieldSource.NoField);
            }

        }

        // read dimension items
        in.endRecord();
        // Items follow the main record and are added in stored order, each read by its own load
        // method.
        for (i = 0; i < count; ++i)
        {
            GridDimensionItem gd = GridDimensionItem.load(in, document);
            this.subDimensions.add(gd);
        }


        // Consumes the empty closing record that writeTo writes after the items.
        in.beginRecord(293, 1792, 285);
        in.endRecord();
    }

    /**
     * Maps a stored ordinal to a constant; for example, 2 with DimensionKind's two values is
     * rejected before indexing the array.
     */
    private static <E extends Enum<E>> E enumAt(E[] values, int ordinal) throws ReportException
    {
        if (ordinal < 0 || ordinal >= values.length)
        {
            throw new ReportException(new IOException("Invalid enumeration value: " + ordinal));
        }
        return values[ordinal];
    }


    /**
     * Runs after loading: it keeps an existing parent, leaves an unlinked dimension without one,
     * and otherwise looks up the owner by gridIndex; if none is found, parent stays null.
     */
    @Override
    void resolveParent()
    {
        if (parent != null)
        {
            // Already linked; no need to look up the owner by its index.
            return;
        }

        if (!linked)
        {
            // We were not linked in the original report either
            setParent((GridDimensionOwner) null);
        }
        else
        {
            // Bind to the grid with that index
            GridDimensionOwner owner = document.findGridOwner(gridIndex);
            if (owner != null)
            {
                setParent(owner);
            }
        }
    }

    @Override
    public void writeTo(ArchiveWriter out, ReportDocument document)
            throws ReportException, ArchiveException
    {
        out.beginRecord(292, 1792, 4);

        // This local hides the field, so the linked flag written comes from whether an owner is
        // set now, not from the value read.
        boolean linked = (parent != null);

        out.writeInt16(linked ? parent.getIndex() : 0);
        out.writeEnumValue(valueType.getCode());
        out.writeEnumValue(dimensionKind.ordinal());
        out.writeBoolean(visible);
        int number = names.size();
        out.writeCount(number);
        for (int i = 0; i < number; ++i)
        {
            out.writeString(this.names.get(i));
        }
        // The item count sits inside the main record although the items themselves are written
        // after it ends; readFrom depends on this layout.
        out.writeCount(subDimensions.size());
        // Whether this field is linked; the owner's index is written first.
        out.writeBoolean(linked);

        out.writeCount(ids.size());
        for (Integer id : ids)
        {
            out.writeInt(id);
        }
        out.writeCount(labels.size());
        for (String label : labels)
        {
            out.writeString(label);
        }

        // Example: entireGrid false with sources [EntireGridRow, NoField] writes true here and the
        // sources unchanged; on reading, the explicit entire-row source clears the flag again, so
        // the list survives.
        out.writeBoolean(entireGrid || hasEntireGridRow() || hasEntireGridColumn());

        // when the entire grid is used, every source is written as NoField
        out.writeCount(fieldSources.size());

        for (GridFieldSource source : fieldSources)
        {
            // With entireGrid set, each slot is written as ordinal 0; readFrom sees the flag with
            // no explicit entire sources and rebuilds the column/row pair.
            if (entireGrid)
            {
                out.writeInt(GridFieldSource.NoField.ordinal());
            }
            else
            {
                out.writeInt(source.ordinal());
            }
        }

        out.endRecord();
        // Each item writes its own records after the main record, in list order, matching the load
        // loop in readFrom.
        for (GridDimensionItem gd : subDimensions)
        {
        	gd.writeTo(out, this.document);
        }
        out.beginRecord(293, 1792, 4);
        out.endRecord();
    }

    /**
     * Get the parent where this control resides
     * @return the parent where this control resides. Can be null.
     */
    public GridDimensionOwner getParent()
    {
        return parent;
    }

    /**
     * Release dependencies.
     */
    @Override
    void release()
    {
        // Detaches from the owner before the base class releases the rest.
        setParent((GridDimensionOwner) null);
        super.release();
    }

    /**
     * Removes itself from the old owner before switching, so no owner keeps a stale reference;
     * passing the current owner removes and re-adds it.
     */
    void setParent(GridDimensionOwner newParent)
    {
        // Unlink from owner
        if (parent != null)
        {
            parent.removeDimension(this);
        }

        parent = newParent;

        // Link to owner
        if (parent != null)
        {
            parent.addDimension(this);
        }
    }

    public void onNotify(Object source, NotifyContext context, Object value)
    {
        // we are not interested in this type of notification
    }

    //
    // Below are the methods that have to be implemented from the interface but
    // are irrelevent for this object since it cannot contain any data. Most of them
    // will either return null or no-op.
    //
    @Override
    public void collectFields(Set set, FieldCollectionInfo info)
    {
    }

    @Override
    public void writeData(RecordWriter stream) throws ReportException, ArchiveException
    {
    }

    @Override
    public void readData(RecordReader stream) throws ReportException, ArchiveException
    {
        // this method is irrelevent
    }

    @Override
    public BaseFieldDef getFieldDef(int i)
    {
        return null;
    }

    @Override
    public int getFieldCount()
    {
        return 0;
    }

    @Override
    public int getGroupCount()
    {
        return 0;
    }

    @Override
    public SummaryValue getSummaryValue(int i)
    {
        return null;
    }

    // Accessors
    public boolean isVisible()
    {
        return visible;
    }

    public DimensionKind getDimensionKind()
    {
        return dimensionKind;
    }

    /**
     * Returns the live list, so a caller's edits change what writeTo saves next.
     */
    public List<Integer> getIds()
    {
        return ids;
    }

    public List<String> getLabels()
    {
        return labels;
    }

    public List<GridFieldSource> getFieldSources()
    {
        return fieldSources;
    }

    public List<GridDimensionItem> getSubDimensions()
    {
        return subDimensions;
    }


    public boolean isEntireGrid()
    {
        return entireGrid;
    }

}
