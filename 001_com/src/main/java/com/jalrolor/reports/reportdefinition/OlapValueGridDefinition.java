/*
 * Holds the definition of a value grid that reads from an OLAP grid object, and restores it from
 * or writes it to a tag-length record archive. load builds an empty instance with create and fills
 * it through readFields, which only learns the grid object's index. onSubtreeChanged later
 * resolves that index through the report definition, and setGridObject registers this definition
 * as a dependent of the object it finds. The chart field indexes, names and types are kept as
 * lists that are meant to be the same length. When the record omits them, each list gets two
 * default entries. Queries about fields, summaries and values return zero or null, because this
 * class holds no such data.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OlapValueGridDefinition extends ValueGridDefinition
{

    /**
     * Stays null until onSubtreeChanged resolves gridObjectIndex or setGridObject is called. reset
     * sets it back to null.
     */
    private OlapGridObject gridObject;
    /**
     * The position read from the archive, which onSubtreeChanged passes to the report definition's
     * getOlapGridObject lookup.
     */
    private short gridObjectIndex;
    /**
     * When false, onSubtreeChanged never looks up a grid object. readFields makes it true when the
     * record lacks the value.
     */
    private boolean linked;
    private final List<OlapGridQualifiedDimensionCondition> qualifiedConditions;
    private final List<String> dimensionNames;
    private OlapValueGridDefinition.OlapGridType gridType;
    private boolean summaryOnly;
    /**
     * The lists fieldIndexes, fieldNames and chartFieldTypes are read as one block. The assert in
     * readFields expects them to match the stored chart field count.
     */
    private final List<Integer> fieldIndexes;
    private final List<String> fieldNames;
    private final List<OlapValueGridDefinition.OlapChartFieldType> chartFieldTypes;
    /**
     * When true, chartFieldTypes is rebuilt as EntireGridColumn then EntireGridRow, and
     * writeRecord stores every type as NoField.
     */
    private boolean entireGrid;

    /**
     * All lists start empty and mutable, so readFields can append to them. The grid type defaults
     * to GenerationType.
     */
    private static OlapValueGridDefinition create(ReportDefinition parent)
    {
        return (new OlapValueGridDefinition(parent, (OlapGridObject)null, (short)0, false, new ArrayList(), new ArrayList(), OlapValueGridDefinition.OlapGridType.GenerationType, false, new ArrayList(), new ArrayList(), new ArrayList(), false));
    }

    /**
     * The given lists are stored as they are, and the getters return these same objects, so a
     * caller that changes a returned list changes this definition.
     */
    private OlapValueGridDefinition(ReportDefinition parent, OlapGridObject gridObject, short gridObjectIndex, boolean linked, List qualifiedConditions, List dimensionNames, OlapValueGridDefinition.OlapGridType gridType, boolean summaryOnly, List fieldIndexes, List fieldNames, List chartFieldTypes, boolean entireGrid)
    {
        super(parent);
        this.gridObject = gridObject;
        this.gridObjectIndex = gridObjectIndex;
        this.linked = linked;
        this.qualifiedConditions = qualifiedConditions;
        this.dimensionNames = dimensionNames;
        this.gridType = gridType;
        this.summaryOnly = summaryOnly;
        this.fieldIndexes = fieldIndexes;
        this.fieldNames = fieldNames;
        this.chartFieldTypes = chartFieldTypes;
        this.entireGrid = entireGrid;
    }

    @Override
    public boolean isSortable()
    {
        return false;
    }

    @Override
    public boolean isTotalRow()
    {
        return false;
    }

    @Override
    public ValueGridType getType()
    {
        return ValueGridType.OLAP;
    }

    @Override
    int getValueCount()
    {
        return 0;
    }

    /**
     * The do-while loop returns true at the first EntireGridRow it finds, and returns false once
     * the iterator is exhausted, including when the list is empty.
     */
    private boolean hasEntireGridRow()
    {
        Iterator iterator = this.chartFieldTypes.iterator();

        do
        {
            if (!iterator.hasNext())
            {
                return false;
            }
        }
        while (iterator.next() != OlapValueGridDefinition.OlapChartFieldType.EntireGridRow);

        return true;
    }

    private boolean hasEntireGridColumn()
    {
        Iterator iterator = this.chartFieldTypes.iterator();

        do
        {
            if (!iterator.hasNext())
            {
                return false;
            }
        }
        while (iterator.next() != OlapValueGridDefinition.OlapChartFieldType.EntireGridColumn);

        return true;
    }

    /**
     * Failures are logged and the partly filled instance is reset before the same exception is
     * rethrown, so the caller never receives a half-loaded result.
     */
    static OlapValueGridDefinition load(ITslvInputRecordArchive archive, ReportDefinition parent) throws SaveLoadException, ArchiveException
    {
        OlapValueGridDefinition result = create(parent);

        try
        {
            result.readFields(archive, parent);
            return result;
        }
        catch (ArchiveException e)
        {
            ExceptionLogger.logError(e);
            result.reset();
            throw e;
        }
        catch (SaveLoadException e)
        {
            ExceptionLogger.logError(e);
            result.reset();
            throw e;
        }
    }

    void readFields(ITslvInputRecordArchive archive, ReportDefinition parent) throws SaveLoadException, ArchiveException
    {
        // Values must be read in exactly the order writeRecord writes them, because each read
        // consumes the next bytes of the record.
        this.gridObjectIndex = (short)archive.readShort();
        this.orientation = ValueGridOrientation.fromValue(archive.readCount());
        // The stored number indexes the enum's constants. A value of 1 gives DimensionType, and a
        // value outside 0 to 1 throws ArrayIndexOutOfBoundsException, which the handlers in load
        // do not catch.
        this.gridType = OlapValueGridDefinition.OlapGridType.getAll()[archive.readCount()];
        this.summaryOnly = archive.readBoolean();

        int dimensionNamesCount = archive.readByte();
        for (int i = 0; i < dimensionNamesCount; ++i)
        {
            this.dimensionNames.add(archive.readString());
        }

        // Only the count is read here. The conditions themselves follow as separate records after
        // endRecord below.
        int conditionCount = archive.readByte();
        // Fields missing from the record take default values.
        this.linked = archive.readRecordSize() > 0 ? archive.readBoolean() : true;

        // A positive record size means bytes remain in the current record, so this field block is
        // optional.
        if (archive.readRecordSize() > 0)
        {
            int fieldIndexCount = archive.readByte();
            for (int i = 0; i < fieldIndexCount; ++i)
            {
                this.fieldIndexes.add(Integer.valueOf(archive.readLength()));
            }

            int fieldNameCount = archive.readByte();
            for (int i = 0; i < fieldNameCount; ++i)
            {
                this.fieldNames.add(archive.readString());
            }
        }
        else
        {
            // There are two placeholder fields, each with index 0 and an empty name, to match the
            // two NoField chart types that the final else branch adds.
            this.fieldIndexes.add(Integer.valueOf(0));
            this.fieldIndexes.add(Integer.valueOf(0));
            this.fieldNames.add("");
            this.fieldNames.add("");
        }

        this.entireGrid = archive.readRecordSize() > 0 ? archive.readBoolean() : false;
        if (archive.readRecordSize() > 0)
        {
            int chartFieldCount = archive.readByte();
            List types = new ArrayList();
            boolean hasEntireGridType = false;

            for (int i1 = 0; i1 < chartFieldCount; ++i1)
            {
                OlapValueGridDefinition.OlapChartFieldType type = OlapValueGridDefinition.OlapChartFieldType.getAll()[archive.readLength()];
                // The flag becomes true at the first EntireGridColumn or EntireGridRow and then
                // stays true for the rest of the loop.
                hasEntireGridType = !hasEntireGridType && type != OlapValueGridDefinition.OlapChartFieldType.EntireGridColumn && type != OlapValueGridDefinition.OlapChartFieldType.EntireGridRow ? false : true;
                types.add(type);
            }

            // Suppose the stored flag is true and the types are [NoField, NoField]. The flag stays
            // true, and the list becomes [EntireGridColumn, EntireGridRow]. Suppose instead the
            // stored types already contain an entire-grid kind. Then the flag is cleared, and the
            // stored types are kept as read.
            if (hasEntireGridType)
            {
                this.entireGrid = false;
            }

            if (this.entireGrid)
            {
                this.chartFieldTypes.add(OlapValueGridDefinition.OlapChartFieldType.EntireGridColumn);
                this.chartFieldTypes.add(OlapValueGridDefinition.OlapChartFieldType.EntireGridRow);
            }
            else
            {
                this.chartFieldTypes.addAll(types);
            }

            // This check runs only when assertions are enabled.
            assert chartFieldCount == this.fieldIndexes.size() && chartFieldCount == this.fieldNames.size();
        }
        else if (this.entireGrid)
        {
            this.chartFieldTypes.add(OlapValueGridDefinition.OlapChartFieldType.EntireGridColumn);
            this.chartFieldTypes.add(OlapValueGridDefinition.OlapChartFieldType.EntireGridRow);
        }
        else
        {
            this.chartFieldTypes.add(OlapValueGridDefinition.OlapChartFieldType.NoField);
            this.chartFieldTypes.add(OlapValueGridDefinition.OlapChartFieldType.NoField);
        }

        archive.endRecord();

        // Conditions are loaded in the order that writeRecord saved them, each one from its own
        // record.
        for (int i = 0; i < conditionCount; ++i)
        {
            OlapGridQualifiedDimensionCondition condition = OlapGridQualifiedDimensionCondition.load(archive, parent);
            this.qualifiedConditions.add(condition);
        }

        // Reads and closes the trailing record that writeRecord emits last, with record type 293.
        archive.readRecordInfoAt(293, 1792, 285);
        archive.endRecord();
    }

    /**
     * Acts only while no grid object is attached. If the lookup returns null, the object stays
     * unset, and the next call tries again.
     */
    @Override
    void onSubtreeChanged()
    {
        if (this.gridObject == null)
        {
            if (!this.linked)
            {
                this.setGridObject((OlapGridObject)null);
            }
            else
            {
                OlapGridObject gridObject = this.reportDefinition.getOlapGridObject(this.gridObjectIndex);
                if (gridObject != null)
                {
                    this.setGridObject(gridObject);
                }
            }
        }
    }

    @Override
    public void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition parent) throws SaveLoadException, ArchiveException
    {
        // The write order must mirror readFields field for field.
        archive.writeRecordInfo(292, 1792, 4);
        boolean isSet = this.gridObject != null;
        // Writes the attached object's grid id, or 0 when none is attached.
        archive.writeByte(isSet ? (int)this.gridObject.getGridId() : 0);
        archive.writeLength(this.orientation.getValue());
        archive.writeLength(this.gridType.ordinal());
        archive.writeBoolean(this.summaryOnly);
        int dimensionNamesCount = this.dimensionNames.size();
        archive.writeInt(dimensionNamesCount);

        Iterator fieldIterator;
        Integer index;
        String name;
        for (int i = 0; i < dimensionNamesCount; ++i)
        {
            archive.writeString(this.dimensionNames.get(i));
        }

        archive.writeInt(this.qualifiedConditions.size());
        // Writes whether a grid object is attached, in the slot that readFields reads back as
        // linked.
        archive.writeBoolean(isSet);
        archive.writeInt(this.fieldIndexes.size());

        for (fieldIterator = this.fieldIndexes.iterator(); fieldIterator.hasNext(); archive.writeTag(index))
        {
            index = (Integer) fieldIterator.next();
        }

        archive.writeInt(this.fieldNames.size());

        for (fieldIterator = this.fieldNames.iterator(); fieldIterator.hasNext(); archive.writeString(name))
        {
            name = (String) fieldIterator.next();
        }

        // Writes true when entireGrid is set or the types include either entire-grid kind.
        // Together with the NoField tags below, readFields can then rebuild the list. For example,
        // with entireGrid true, the flag is written as true and two NoField tags follow. On
        // reading, no entire-grid type is found, so the flag stays true and [EntireGridColumn,
        // EntireGridRow] is restored.
        archive.writeBoolean(this.entireGrid || this.hasEntireGridRow() || this.hasEntireGridColumn());
        archive.writeInt(this.chartFieldTypes.size());
        Iterator typeIterator = this.chartFieldTypes.iterator();

        while (typeIterator.hasNext())
        {
            OlapValueGridDefinition.OlapChartFieldType type = (OlapValueGridDefinition.OlapChartFieldType)typeIterator.next();
            if (this.entireGrid)
            {
                archive.writeTag(OlapValueGridDefinition.OlapChartFieldType.NoField.ordinal());
            }
            else
            {
                archive.writeTag(type.ordinal());
            }
        }

        archive.endRecord();
        OlapGridQualifiedDimensionCondition condition = null;

        // Conditions are saved after the main record ends, in list order, to match the loop at the
        // end of readFields.
        Iterator q = this.qualifiedConditions.iterator();
        while (q.hasNext())
        {
            condition = (OlapGridQualifiedDimensionCondition)q.next();
            condition.save(archive, this.reportDefinition);
        }

        archive.writeRecordInfo(293, 1792, 4);
        archive.endRecord();
    }

    public OlapGridObject getGridObject()
    {
        return this.gridObject;
    }

    @Override
    void reset()
    {
        this.setGridObject((OlapGridObject)null);
        super.reset();
    }

    /**
     * Detaches from the previous object before attaching to the new one. Passing the current
     * object removes it and then adds it back as a dependent.
     */
    void setGridObject(OlapGridObject gridObject)
    {
        if (this.gridObject != null)
        {
            this.gridObject.removeDependent(this);
        }

        this.gridObject = gridObject;
        if (this.gridObject != null)
        {
            this.gridObject.addDependent(this);
        }

    }

    @Override
    public void onDependeeChanged(Object subObject, ChangeType changeType, Object info)
    {
    }

    @Override
    public void collectDependencies(Set fieldDefs, DependencyFieldSetOptions options)
    {
    }

    @Override
    public void saveTo(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
    }

    @Override
    public void readFrom(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
    }

    /**
     * There are no field definitions, so this returns null for any index. getFieldCount is zero,
     * and therefore getRowCount is zero as well.
     */
    @Override
    public FieldDefinition getField(int index)
    {
        return null;
    }

    @Override
    public int getFieldCount()
    {
        return 0;
    }

    /**
     * One row per field of the grid.
     */
    @Override
    public int getRowCount()
    {
        return getFieldCount();
    }

    /**
     * One column per summary of the grid.
     */
    @Override
    public int getColumnCount()
    {
        return getSummaryCount();
    }

    /**
     * Because this is zero, getColumnCount is also zero.
     */
    @Override
    public int getSummaryCount()
    {
        return 0;
    }

    @Override
    public SummaryFieldDefinition getSummaryField(int index)
    {
        return null;
    }

    public boolean isSummaryOnly()
    {
        return this.summaryOnly;
    }

    @Override
    public ValueGridType getGridType()
    {
        return ValueGridType.OLAP;
    }

    /**
     * The kind of OLAP grid this value grid reads.
     */
    public OlapValueGridDefinition.OlapGridType getOlapGridType()
    {
        return this.gridType;
    }

    public List<Integer> getFieldIndexes()
    {
        return this.fieldIndexes;
    }

    public List<String> getFieldNames()
    {
        return this.fieldNames;
    }

    public List<OlapValueGridDefinition.OlapChartFieldType> getChartFieldTypes()
    {
        return this.chartFieldTypes;
    }

    public List<OlapGridQualifiedDimensionCondition> getQualifiedConditions()
    {
        return this.qualifiedConditions;
    }

    public boolean isEntireGrid()
    {
        return this.entireGrid;
    }

    /**
     * The ordinal is the stored value. writeRecord writes ordinal() and readFields indexes
     * getAll(), so reordering the constants changes how saved grids load. getAll returns a fresh
     * array.
     */
    public enum OlapGridType
    {
        GenerationType,
        DimensionType;

        public static OlapValueGridDefinition.OlapGridType[] getAll()
        {
            return values().clone();
        }
    }

    /**
     * The ordinals are persisted as tags in the same way as OlapGridType, so the order of the
     * constants must stay fixed.
     */
    public enum OlapChartFieldType
    {
        NoField,
        SingleDimensionFromGridRow,
        SingleDimensionFromGridColumn,
        EntireGridRow,
        EntireGridColumn;

        public static OlapValueGridDefinition.OlapChartFieldType[] getAll()
        {
            return values().clone();
        }
    }
}
