/*
 * Represents an OLAP grid as a report object whose size, cube format, dimension selections and
 * parameters are read from and written to a record archive, with a section heading placed above or
 * to the left of the grid. load builds the object with a fresh viewpoint and definition, then
 * loadRecord reads the main record, loadGrid reads the container, columns, rows, cells, heading
 * and parameters, and a closing record follows. writeRecord writes the same sequence, with
 * writeProperties emitting the heading and parameters between the main and closing records.
 * layoutGrid grows the grid by the heading's extent, and overlap and lookup queries fall through
 * from the grid to its heading.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OlapGridObject extends GridObject
{
    private static final String TYPE_NAME = "OlapGrid";
    /**
     * The grid's own size without the heading. layoutGrid sets it from getSize before the heading
     * extent is added, and loadRecord reads it from the record. It stays null between create and
     * loading, and writeRecord stores it without a null check.
     */
    private TwipSize gridSize;
    /**
     * Starts as true from create, and loadRecord then overwrites it with the boolean read right
     * after the base record.
     */
    private boolean fixedSize;
    /**
     * Cube entry found by index in the report definition's cube info list on load, and written
     * back as an index with writeCubeIndex.
     */
    private ReportIdentityRecord gridFormat;
    /**
     * Null until loadGrid assigns it. overlaps, findObject, layoutGrid, addDependentFields and
     * writeRecord all dereference it, so it must be loaded before any of them runs.
     */
    private OlapGridSectionHeadingObject sectionHeading;
    /**
     * Created once in create and never replaced; loadRecord fills it in place through load.
     */
    private final SofaViewpoint viewpoint;

    /**
     * On any archive or save/load failure the half-read object is logged, disposed and the
     * exception rethrown, so a caller gets either a fully loaded grid or nothing. dispose then
     * unregisters it from the data source manager and report definition.
     */
    static ReportObject load(ITslvInputRecordArchive archive, ReportDefinition context, Section section) throws SaveLoadException, ArchiveException {
        OlapGridObject object = create(section);

        try {
            object.loadRecord(archive, section, context);
            return object;
        } catch(ArchiveException e) {
            ExceptionLogger.logError(e);
            object.dispose();
            throw e;
        } catch(SaveLoadException e) {
            ExceptionLogger.logError(e);
            object.dispose();
            throw e;
        }
    }

    /**
     * Passes null for properties, size, format and heading, and links the definition both ways.
     * getOlapGridDefinition relies on the definition being an OlapGridDefinition, and the
     * definition reaches its grid through setGridObject.
     */
    private static OlapGridObject create(Section section) {
        SofaViewpoint viewpoint = SofaViewpoint.create();
        OlapGridObject object = new OlapGridObject(section, null, null, null, true, null, null, viewpoint);
        OlapGridDefinition definition = OlapGridDefinition.create();
        definition.setGridObject(object);
        object.setDefinition(definition);
        return object;
    }

    protected OlapGridObject(Section section, ReportObjectProperties properties, AdornmentProperties adornmentProperties, TwipSize gridSize, boolean fixedSize, ReportIdentityRecord gridFormat, OlapGridSectionHeadingObject sectionHeading, SofaViewpoint viewpoint) {
        super(section, properties, adornmentProperties);
        this.gridSize = gridSize;
        this.fixedSize = fixedSize;
        this.gridFormat = gridFormat;
        this.sectionHeading = sectionHeading;
        this.viewpoint = viewpoint;
    }

    @Override
    public String getDefaultBaseName() {
        return "OlapGrid";
    }

    @Override
    public TwipSize getPreferredSize() {
        // Returns the grid size without the heading after layoutGrid, or null before the object
        // has been loaded.
        return this.gridSize;
    }

    void setGridSize(TwipSize gridSize) {
        this.gridSize = gridSize;
    }

    public boolean getFixedSize() {
        return this.fixedSize;
    }

    void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    public ReportIdentityRecord getGridFormat() {
        return this.gridFormat;
    }

    public OlapGridSectionHeadingObject getSectionHeading() {
        return this.sectionHeading;
    }

    public SofaViewpoint getViewpoint() {
        return this.viewpoint;
    }

    @Override
    public boolean isOlapObject() {
        return true;
    }

    @Override
    protected int getSerialType() {
        return 10;
    }

    short getSavedHeight() {
        // The cast keeps only the low 16 bits, so the base height must fit in a short for the
        // saved value to match.
        return (short)this.getBaseHeight();
    }

    @Override
    boolean overlaps(ReportObject object) {
        // Checked in order: the grid body, then the heading object itself, then anything inside
        // the heading.
        if(super.overlaps(object)) {
            return true;
        } else if(this.sectionHeading.equals(object)) {
            return true;
        } else {
            return this.sectionHeading.overlaps(object);
        }
    }

    @Override
    boolean overlapsReference(ReportObject object, ReportObjectReference reference) {
        if(super.overlapsReference(object, reference)) {
            return true;
        } else if(this.sectionHeading.equals(object)) {
            // Marks the reference as lying in the heading, which findObject uses to route the
            // lookup to the heading.
            reference.sectionHead = true;
            return true;
        } else {
            return this.sectionHeading.overlapsReference(object, reference);
        }
    }

    @Override
    ReportObject findObject(ReportObjectReference reference) {
        ReportObject object = super.findObject(reference);
        if(object != null) {
            return object;
        } else {
            // A heading reference with row -1 names the heading itself. Other heading references
            // are resolved inside the heading.
            return reference.sectionHead && reference.rowNumber == -1?this.sectionHeading:this.sectionHeading.findObject(reference);
        }
    }

    void setGridFormat(ReportIdentityRecord gridFormat) {
        this.gridFormat = gridFormat;
    }

    @Override
    public void saveContentsIn(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException {
        // This generic archive path is not used for saving; writeRecord is the save path for this
        // object.
        throw new NotImplementedException();
    }

    @Override
    void loadContentsFrom(IInputArchive archive, IReportObjectContainer container) throws ArchiveException, SaveLoadException {
    }

    private OlapGridDefinition getOlapGridDefinition() {
        return (OlapGridDefinition)this.definition;
    }

    @Override
    public void dispose() {
        // Dependents are notified before the object is removed from the data source manager and
        // report definition. load also reaches this when reading fails, possibly before
        // addOlapGridObject was called.
        this.notifyDependentsOfType(ChangeType.OBJECT_REMOVED);
        ReportDefinition context = this.getReportDefinition();
        if(context != null) {
            IDataSourceManager dataSourceManager = context.getReportDocument().getDataSourceManager();
            if(dataSourceManager != null) {
                dataSourceManager.removeGrid(this);
            }

            context.removeOlapGridObject(this);
        }

        super.dispose();
    }

    @Override
    public void addDependentFields(Set fields, DependencyFieldSetOptions options) {
        super.addDependentFields(fields, options);
        // Parameter fields and the heading's fields are added only when the options ask for
        // parameters; otherwise only the base grid's fields are added.
        if(options.includeParameters) {
            OlapGridDefinition definition = this.getOlapGridDefinition();
            int parameterCount = definition.getParameterCount();

            for(int index = 0; index < parameterCount; ++index) {
                FieldDefinition.buildDependencyFieldSet(definition.getParameter(index).getField(), fields, options);
            }

            this.sectionHeading.addDependentFields(fields, options);
        }

    }

    void loadRecord(ITslvInputRecordArchive archive, Section section, ReportDefinition context) throws SaveLoadException, ArchiveException {
        // Reads the main record in the order writeRecord writes it: base fields, fixed-size flag,
        // heading text count, cube index, two reserved ints, per-column and per-row values, then
        // optional size, viewpoint, selection block and parameter slot count.
        super.readRecord(archive, context);
        this.fixedSize = archive.readBoolean();
        // Total number of heading text objects, passed on to the heading loader in loadGrid.
        int headingTextCount = archive.readInt();
        int cubeIndex = archive.readInt();
        this.gridFormat = context.getCubeInfoList().getCube(cubeIndex);
        // Reserved values, always saved as zero.
        int reserved1 = archive.readInt();
        int reserved2 = archive.readInt();
        int columnCount = archive.readInt();
        // The per-column and per-row values are read to keep the archive position in step, because
        // writeRecord writes one zero for each column and row.
        ArrayList columnValues = new ArrayList();

        for(int index = 0; index < columnCount; ++index) {
            int value = archive.readInt();
            columnValues.add(new Integer(value));
        }

        int rowCount = archive.readInt();
        ArrayList rowValues = new ArrayList();

        for(int index = 0; index < rowCount; ++index) {
            int value = archive.readInt();
            rowValues.add(new Integer(value));
        }

        // If the record ends here, the size falls back to the current object size set by the base
        // record.
        this.gridSize = archive.getRemainingRecordLength() > 0?TwipSize.LoadFrom(archive):this.getSize();
        // Whether a viewpoint was present decides which closing record tag loadRecord expects
        // after the grid contents.
        boolean viewpointLoaded = this.viewpoint.load(archive);
        ArrayList columnIndices = new ArrayList();
        ArrayList columnSelections = new ArrayList();
        ArrayList rowSelections = new ArrayList();
        ArrayList rowIndices = new ArrayList();
        int count;
        // The selection block is optional. It is read only when bytes remain and its leading flag
        // is true, in the writeRecord order: row selections, column selections, row indices,
        // column indices. Without it all four lists stay empty and loadGrid assigns no selections.
        if(archive.getRemainingRecordLength() > 0 && archive.readBoolean()) {
            count = archive.readInt();

            for(int index = 0; index < count; ++index) {
                rowSelections.add(OlapDimensionSelectionSaveInfo.load(archive));
            }

            count = archive.readInt();

            for(int index = 0; index < count; ++index) {
                columnSelections.add(OlapDimensionSelectionSaveInfo.load(archive));
            }

            count = archive.readInt();

            for(int index = 0; index < count; ++index) {
                int value = archive.readInt();
                rowIndices.add(new Integer(value));
            }

            count = archive.readInt();

            for(int index = 0; index < count; ++index) {
                int value = archive.readInt();
                columnIndices.add(new Integer(value));
            }
        }

        OlapGridDefinition definition = this.getOlapGridDefinition();
        // The parameter slot count is the last optional field. Slots are added here so that
        // loadParameters in loadGrid can fill them.
        if(archive.getRemainingRecordLength() > 0) {
            definition.addParameterSlots(archive.readInt());
        }

        // The main record must be closed before loadGrid reads the container, columns, rows,
        // cells, heading and parameters that follow it.
        archive.endRecord();

        CrystalAssert.assertTrue(reserved1 == 0);

        CrystalAssert.assertTrue(reserved2 == 0);

        // No area pair is passed for a grid loaded from its own record.
        this.loadGrid(archive, section, context, null, rowSelections, rowIndices, columnSelections, columnIndices, headingTextCount);
        if(viewpointLoaded) {
            // The closing record tag depends on whether a viewpoint was read. writeRecord always
            // writes the first of these tags.
            archive.startRecord(354, 1792, 101);
        } else {
            archive.startRecord(188, 1792, 101);
        }

        archive.endRecord();
        // Registers the grid with the report definition before layout; dispose undoes this
        // registration.
        context.addOlapGridObject(this);
        this.layoutGrid();
    }

    void loadGrid(ITslvInputRecordArchive archive, Section section, ReportDefinition context, AreaPair.GroupAreaPair areaPair, List rowSelections, List rowIndices, List columnSelections, List columnIndices, int headingTextCount) throws ArchiveException, SaveLoadException {
        // The column, row and cell counts come from the definition, and each loaded item replaces
        // a slot with List.set. The definition's lists must already hold that many slots, or set
        // throws.
        super.loadContainer(archive, context, section);
        OlapGridDefinition definition = this.getOlapGridDefinition();
        List items = definition.getColumns();

        int count;
        int index;
        OlapGridColumn column;
        for(count = definition.getColumnCount(), index = 0; index < count; ++index) {
            column = OlapGridColumn.load(archive, definition, areaPair);
            // Selections apply only when the selection block was read. If selectionAt returns
            // null, the column keeps whatever selection its own load gave it.
            if(columnSelections.size() > 0) {
                OlapDimensionSelectionSaveInfo selection = selectionAt(columnSelections, columnIndices, index);
                if(selection != null) {
                    column.setSelectionSaveInfo(selection);
                }
            }

            items.set(index, column);
        }

        items = definition.getRows();

        OlapGridRow row;
        for(count = definition.getRowCount(), index = 0; index < count; ++index) {
            row = OlapGridRow.load(archive, definition, areaPair);
            // Rows use the same index-list lookup as columns, stored through setDimensionSaveInfo.
            if(rowSelections.size() > 0) {
                OlapDimensionSelectionSaveInfo selection = selectionAt(rowSelections, rowIndices, index);
                if(selection != null) {
                    row.setDimensionSaveInfo(selection);
                }
            }

            items.set(index, row);
        }

        items = definition.getCells();

        for(count = definition.getCellCount(), index = 0; index < count; ++index) {
            OlapGridCell cell = OlapGridCell.load(archive, definition);
            items.set(index, cell);
        }

        // The heading must be read after the cells and before the parameters, which is the order
        // writeProperties writes them. headingTextCount is the total text object count that
        // writeRecord summed over the head rows.
        OlapGridSectionHeadingObject heading = OlapGridSectionHeadingObject.load(archive, context, this, headingTextCount);
        this.sectionHeading = heading;
        // Parameters are read after the heading, matching the order in which writeProperties saves
        // them.
        definition.loadParameters(archive, context);
    }

    /**
     * Looks up a selection in two steps: item index to run index, then run index to selection.
     * Out-of-range values at either step give null. Example: indices [0,0,1] and selections [A,B]
     * give B for index 2 and null for index 3 or for a stored index of -1.
     */
    private static OlapDimensionSelectionSaveInfo selectionAt(List selections, List indices, int index) {
        if(index < 0 || index >= indices.size()) {
            return null;
        }
        int selectionIndex = ((Integer)indices.get(index)).intValue();
        if(selectionIndex < 0 || selectionIndex >= selections.size()) {
            return null;
        }
        return (OlapDimensionSelectionSaveInfo)selections.get(selectionIndex);
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException {
        // Writes the main record that loadRecord reads, then the properties, then a closing
        // record.
        archive.startRecord(353, 1792, 4);
        super.writeRecord(archive, context);
        archive.writeBoolean(this.fixedSize);
        // Sums text objects over all heading rows. Two head rows holding 3 and 2 texts give 5,
        // which equals the number of field definitions writeProperties emits.
        int headingTextCount = 0;
        int headRowCount = this.sectionHeading.getRowCount();

        int index;
        for(index = 0; index < headRowCount; ++index) {
            headingTextCount += this.sectionHeading.getRow(index).getObjectCount();
        }

        archive.writeInt(headingTextCount);
        context.getCubeInfoList().writeCubeIndex(archive, this.gridFormat);
        // The two reserved ints are written as zero, and loadRecord asserts that on reading.
        archive.writeInt(0);
        archive.writeInt(0);
        int count = this.getColumnCount();
        archive.writeInt(count);

        // One zero per column and, below, one per row. loadRecord reads these values to stay in
        // step but does not keep them.
        for(index = 0; index < count; ++index) {
            archive.writeInt(0);
        }

        count = this.getRowCount();
        archive.writeInt(count);

        for(index = 0; index < count; ++index) {
            archive.writeInt(0);
        }

        // The grid size is always written, so loadRecord's fallback to getSize applies only to
        // records that end before this field.
        this.gridSize.store(archive);
        this.viewpoint.save(archive);
        ArrayList<OlapDimensionSelectionSaveInfo> rowSelections = new ArrayList<>();
        ArrayList<Integer> rowIndices = new ArrayList<>();
        ArrayList<OlapDimensionSelectionSaveInfo> columnSelections = new ArrayList<>();
        ArrayList<Integer> columnIndices = new ArrayList<>();
        // When the rows or columns cannot be grouped consistently, only a false flag is written,
        // and loadRecord then skips the whole selection block.
        boolean hasSelections = this.collectDimensionSelections(rowSelections, rowIndices, columnSelections, columnIndices);
        archive.writeBoolean(hasSelections);
        if(hasSelections) {
            archive.writeInt(rowSelections.size());
            Iterator iterator = rowSelections.iterator();

            OlapDimensionSelectionSaveInfo info;
            while(iterator.hasNext()) {
                info = (OlapDimensionSelectionSaveInfo)iterator.next();
                info.writeFields(archive);
            }

            archive.writeInt(columnSelections.size());
            iterator = columnSelections.iterator();

            while(iterator.hasNext()) {
                info = (OlapDimensionSelectionSaveInfo)iterator.next();
                info.writeFields(archive);
            }

            archive.writeInt(rowIndices.size());
            iterator = rowIndices.iterator();

            while(iterator.hasNext()) {
                Integer rowIndex = (Integer)iterator.next();
                archive.writeInt(rowIndex.intValue());
            }

            archive.writeInt(columnIndices.size());
            iterator = columnIndices.iterator();

            while(iterator.hasNext()) {
                Integer columnIndex = (Integer)iterator.next();
                archive.writeInt(columnIndex.intValue());
            }
        }

        // Becomes the parameter slot count that loadRecord passes to addParameterSlots.
        archive.writeInt(this.getOlapGridDefinition().getParameterCount());
        archive.endRecord();
        // The properties (layout, heading, parameters) go out between the main record and the closing
        // record, matching the point where loadRecord calls loadGrid.
        this.writeProperties(archive, context);
        // Always written with the tag that loadRecord expects when a viewpoint was read.
        archive.startRecord(354, 1792, 0);
        archive.endRecord();
    }

    @Override
    void writeProperties(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException {
        // Emits one field definition per heading text in row order, then the heading record, then
        // the parameters. The field manager must be a FieldDefinitionArchiver, or the cast throws.
        super.writeProperties(archive, context);
        int headRowCount = this.sectionHeading.getRowCount();

        for(int rowIndex = 0; rowIndex < headRowCount; ++rowIndex) {
            OlapGridSectionHeadRow row = this.sectionHeading.getRow(rowIndex);
            int textCount = row.getObjectCount();

            for(int textIndex = 0; textIndex < textCount; ++textIndex) {
                ((FieldDefinitionArchiver)context.getFieldManager()).writeField(row.getObject(textIndex).getFieldDefinition(), archive);
            }
        }

        this.sectionHeading.writeRecord(archive, context);
        this.getOlapGridDefinition().saveParameters(archive, context);
    }

    // Groups consecutive rows and columns by dimension; fails when a dimension spans more than one selection.
    private boolean collectDimensionSelections(ArrayList<OlapDimensionSelectionSaveInfo> rowSelections, ArrayList<Integer> rowIndices, ArrayList<OlapDimensionSelectionSaveInfo> columnSelections, ArrayList<Integer> columnIndices) {
        // Builds runs of consecutive rows: a new dimension or a new selection object, compared by
        // reference, starts a run. Example: dimensions D1,D1,D2 with selections S1,S1,S2 give 2
        // dimension runs and 2 selection runs, selections [S1,S2] and indices [0,0,1]. D1,D1 with
        // S1,S2 gives 1 against 2, so the method returns false.
        ArrayList<OlapDimensionSelectionSaveInfo> foundRowSelections = new ArrayList<>();
        ArrayList<Integer> foundRowIndices = new ArrayList<>();
        int rowDimensionCount = 0;
        OlapDimensionFieldDefinition lastRowDimension = null;
        int rowSelectionCount = 0;
        OlapDimensionSelectionSaveInfo lastRowSelection = null;
        OlapGridDefinition definition = this.getOlapGridDefinition();
        int rowCount = definition.getRowCount();

        for(int index = 0; index < rowCount; ++index) {
            OlapGridRow row = (OlapGridRow)definition.getRow(index);
            OlapDimensionFieldDefinition dimension = row.getGenerationFieldDefinition().getDimension();
            OlapDimensionSelectionSaveInfo selection = row.getDimensionSaveInfo();
            // The trackers start as null, so a null dimension or null selection on the first row
            // starts no run. A first row with a null selection therefore gets index -1, which
            // selectionAt turns into no selection.
            if(dimension != lastRowDimension) {
                ++rowDimensionCount;
                lastRowDimension = dimension;
            }

            if(selection != lastRowSelection) {
                ++rowSelectionCount;
                lastRowSelection = selection;
                foundRowSelections.add(selection);
            }

            // Each row records the zero-based run it belongs to.
            foundRowIndices.add(Integer.valueOf(rowSelectionCount - 1));
        }

        // On a mismatch the caller's lists are left untouched; they are filled only when both rows
        // and columns pass.
        if(rowDimensionCount != rowSelectionCount) {
            return false;
        } else {
            ArrayList<OlapDimensionSelectionSaveInfo> foundColumnSelections = new ArrayList<>();
            ArrayList<Integer> foundColumnIndices = new ArrayList<>();
            int columnDimensionCount = 0;
            OlapDimensionFieldDefinition lastColumnDimension = null;
            int columnSelectionCount = 0;
            OlapDimensionSelectionSaveInfo lastColumnSelection = null;
            int columnCount = definition.getColumnCount();

            // Columns are grouped by exactly the same run rule as rows.
            for(int index = 0; index < columnCount; ++index) {
                OlapGridColumn column = (OlapGridColumn)definition.getColumn(index);
                OlapDimensionFieldDefinition dimension = column.getGenerationField().getDimension();
                OlapDimensionSelectionSaveInfo selection = column.getSelectionSaveInfo();
                if(dimension != lastColumnDimension) {
                    ++columnDimensionCount;
                    lastColumnDimension = dimension;
                }

                if(selection != lastColumnSelection) {
                    ++columnSelectionCount;
                    lastColumnSelection = selection;
                    foundColumnSelections.add(selection);
                }

                foundColumnIndices.add(Integer.valueOf(columnSelectionCount - 1));
            }

            if(columnDimensionCount != columnSelectionCount) {
                return false;
            } else {
                rowSelections.addAll(foundRowSelections);
                rowIndices.addAll(foundRowIndices);
                columnSelections.addAll(foundColumnSelections);
                columnIndices.addAll(foundColumnIndices);
                return true;
            }
        }
    }

    @Override
    void layoutGrid() {
        // After the base layout, gridSize records the size without the heading, and the heading
        // rows are relaid before their bounds are read.
        super.layoutGrid();
        this.gridSize = this.getSize();
        this.sectionHeading.relayoutRows();
        TwipSize headingSize = this.sectionHeading.getBounds().getSize();
        int newWidth = 0;
        int newHeight = 0;
        switch(this.sectionHeading.getPlacement()) {
        // Heading on top: height becomes the base height plus the heading height, and width is the
        // wider of grid and heading. Grid 4000x2000 with heading 5000x300 gives width 5000.
        case TOP:
            newHeight = this.getBaseHeight();
            newHeight += headingSize.cy;
            newWidth = this.gridSize.cx > headingSize.cx?this.gridSize.cx:headingSize.cx;
            this.setSize(new TwipSize(newWidth, newHeight));
            break;
        // Heading on the left: width becomes the current width plus the heading width, and height
        // is the taller of grid and heading. Any other placement leaves the size unchanged.
        case LEFT:
            newWidth = this.size.cx;
            newWidth += headingSize.cx;
            newHeight = this.gridSize.cy > headingSize.cy?this.gridSize.cy:headingSize.cy;
            this.setSize(new TwipSize(newWidth, newHeight));
        }

        // Rows and columns are positioned only after the final size is known.
        this.positionRowsAndColumns();
    }

    @Override
    protected void positionRowsAndColumns() {
        // Heading rows are laid out before the base class positions the grid's rows and columns.
        this.sectionHeading.layoutRows();
        super.positionRowsAndColumns();
    }

    @Override
    public int getMinimumIndex() {
        // With auto width the row label extent is measured; otherwise the stored width is used.
        // getMaximumIndex does the same for column labels and height.
        return this.getOlapGridDefinition().getStyle().isAutoWidth()?this.measureExtent(true):this.width;
    }

    @Override
    public int getMaximumIndex() {
        return this.getOlapGridDefinition().getStyle().isAutoHeight()?this.measureExtent(false):this.height;
    }

    /**
     * Sums, over every dimension from last to first, the largest label extent in that dimension's
     * span of groups. Each later group in the span adds one indent step. Example: indent 200 and
     * widths 800 and 700 give max(800, 900) = 900; another dimension of width 1000 gives 1900.
     * Separator lines between dimensions and the two border lines are then added.
     */
    private int measureExtent(boolean forRows) {
        OlapGridDefinition definition = this.getOlapGridDefinition();
        int extent = 0;
        int start;
        int length;
        int dimensionCount = forRows?definition.getRowDimensionCount():definition.getColumnDimensionCount();

        // With zero dimensions the loop adds nothing, and the separator term goes negative.
        CrystalAssert.assertTrue(dimensionCount > 0);

        int maxExtent;
        int level;
        int dimension;
        int dimensionIndex;
        // The for-update adds each dimension's maximum to the total after its pass.
        for(dimension = dimensionCount; dimension > 0; extent += maxExtent) {
            dimensionIndex = dimension - 1;
            maxExtent = 0;
            // Indent levels restart at zero for each dimension.
            level = 0;
            start = forRows?definition.getRowIndexForLevel(dimensionIndex):definition.getColumnIndexForLevel(dimensionIndex);
            length = forRows?definition.getRowSpanAt(dimensionIndex):definition.getColumnSpanAt(dimensionIndex);
            List groups = forRows?definition.getRows():definition.getColumns();
            OlapGridStyle style = definition.getStyle();

            for(int groupIndex = start; groupIndex < start + length; ++groupIndex) {
                GridGroup group = (GridGroup)groups.get(groupIndex);
                int fieldExtent;
                int indent;
                if(forRows) {
                    fieldExtent = group.getFieldObjectWidth();
                    indent = style.getRowIndent();
                } else {
                    fieldExtent = group.getFieldObjectHeight();
                    indent = style.getColumnIndent();
                }

                if(fieldExtent + indent * level > maxExtent) {
                    maxExtent = fieldExtent + indent * level;
                }

                ++level;
            }

            --dimension;
        }

        GridObjectFormattingOptions.LineInGridObjectType separatorLine = forRows?GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE:GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES_TYPE;
        GridObjectFormattingOptions.LineInGridObjectType leadingLine = forRows?GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_LEFT_BORDER_TYPE:GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_TOP_BORDER_TYPE;
        GridObjectFormattingOptions.LineInGridObjectType trailingLine = forRows?GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_RIGHT_BORDER_TYPE:GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_BOTTOM_BORDER_TYPE;
        // Separators fall only between dimensions, so n dimensions need n-1 of them.
        extent += (dimensionCount - 1) * this.getLineWidth(separatorLine);
        extent += this.getLineWidth(leadingLine) + this.getLineWidth(trailingLine);
        return extent;
    }

    @Override
    TwipPoint getContentSize() {
        // Shifts the content origin past the heading: down by its height when it is on top, right
        // by its width when it is on the left.
        TwipPoint point = super.getContentSize();
        TwipRect headingBounds = this.sectionHeading.getBounds();
        switch(this.sectionHeading.getPlacement()) {
        case TOP:
            point = point.translateY(headingBounds.getSize().cy);
            break;
        case LEFT:
            point = point.translateX(headingBounds.getSize().cx);
        }

        return point;
    }

    @Override
    public String getName() {
        String name = super.getName();
        // When no name is set, the localized caption is stored with setCachedName and returned.
        if(name != null && name.length() > 0) {
            return name;
        } else {
            name = this.localize("OLAPGRIDCAPITAL");
            this.setCachedName(name);
            return name;
        }
    }

    @Override
    public boolean canContainObjects() {
        // Returns false, so the grid does not accept other report objects as children, even though
        // its heading holds text objects.
        return false;
    }
}
