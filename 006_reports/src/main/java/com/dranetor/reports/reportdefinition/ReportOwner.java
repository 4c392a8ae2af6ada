/*
 * Represents a grid report object made of a cell model (ObjectParent) and an optional nested
 * GroupSection that takes part in layout, merging and splitting. read creates an owner and runs
 * readOwner, which sets up the model, reads the owner record and its optional trailing parts, then
 * readChildren fills headers, fields and containers, creates the nested grid and loads cells;
 * finally the owner registers as a shared object of the report and lays itself out. When reading
 * fails the owner is reset, which unregisters it, and the exception is rethrown. Extent queries
 * sum the frame sizes of label groups plus border and line widths.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.XmlException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.sofa.ISCOViewpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReportOwner extends ReportGridBase {
    public ReportOwner(Formatting formatting) {
        super(formatting);
    }

    public ReportOwner(Formatting formatting, FormatOptions options, AdornmentProperties adornments) {
        super(formatting, options, adornments);
    }

    protected String getKindName() {
        return "OlapGrid";
    }

    protected int getKindCode() {
        return 10;
    }

    short getBorderStyleCode() {
        return this.getBorderStyle();
    }

    /**
     * The base decision wins when it allows merging; otherwise the nested grid is mergeable if it
     * is the target itself, and if not it is asked about the target.
     */
    boolean canMergeWith(ConnectionTarget target) {
        boolean mergeable = super.canMergeWith(target);
        CrystalAssert.check(this.olapGrid != null);
        if (!mergeable && this.olapGrid != null) {
            return this.olapGrid.equals(target) ? true : this.olapGrid.canMergeWith(target);
        } else {
            return mergeable;
        }
    }

    /**
     * When the target is the nested grid itself, spec.flagSet is set so a later splitAt can hand
     * back the nested grid directly.
     */
    boolean canSplitWith(ConnectionTarget target, SpacingSpec spec) {
        boolean splittable = super.canSplitWith(target, spec);
        if (splittable) {
            return splittable;
        } else {
            CrystalAssert.check(this.olapGrid != null);
            if (this.olapGrid == null) {
                return false;
            } else if (this.olapGrid.equals(target)) {
                spec.flagSet = true;
                return true;
            } else {
                return this.olapGrid.canSplitWith(target, spec);
            }
        }
    }

    ConnectionTarget splitAt(SpacingSpec spec) {
        ConnectionTarget target = super.splitAt(spec);
        if (target != null) {
            return target;
        } else {
            CrystalAssert.check(this.olapGrid != null);
            // The nested grid itself is returned only when the flag was set and spec.third is -1;
            // in any other case the nested grid is asked to split.
            return spec.flagSet && spec.third == -1 ? this.olapGrid : this.olapGrid.splitAt(spec);
        }
    }

    /**
     * Without a nested grid there are no elements, so the count is 0 and getCell returns null.
     */
    public int getGridElementCount() {
        return this.olapGrid != null ? this.olapGrid.getElementCount() : 0;
    }

    public CrossTabSpec getCell(int index) {
        return this.olapGrid != null ? this.olapGrid.getElement(index) : null;
    }

    void setFileHeader(ReportFileHeader fileHeader) {
        this.fileHeader = fileHeader;
    }

    void setViewpoint(ISCOViewpoint viewpoint) {
        this.viewpointHolder.setViewpoint(viewpoint);
    }

    public void writeProperties(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException, XmlException {
        throw new XmlException();
    }

    void loadFields(ITslvInputRecordArchive reader, ReportObjectHolder holder) throws ArchiveException, ReportException {
    }

    public boolean isOlap() {
        return true;
    }

    ObjectParent getGridModel() {
        return (ObjectParent)this.grid;
    }

    /**
     * Steps run in this order: change notification first, then the handler's source is set to this
     * owner and the owner is removed from the report's shared objects, and only then is the base
     * state cleared.
     */
    public void reset() {
        this.notifyChange(ObjectKey.GRID_RESET);
        ReportDocument2 report = this.getReport();
        if (report != null) {
            ReportDocumentHandler handler = report.getReportRoot().getHandler();
            if (handler != null) {
                handler.setSource(this);
            }

            report.removeSharedObject(this);
        }

        super.reset();
    }

    public void collectDependencies(Set dependencies, DependencyCollector collector) {
        super.collectDependencies(dependencies, collector);
        // Fields are gathered only when the collector asks for them: first the field of each
        // non-null model cell, then whatever the nested grid reports.
        if (collector.includeFields) {
            ObjectParent model = (ObjectParent)this.grid;
            int cellCount = model.getCellCount();

            for(int i = 0; i < cellCount; ++i) {
                ReportFieldReference cell = model.getCell(i);
                if (cell != null) {
                    FieldDefinition2.collectField(cell.getField(), dependencies, collector);
                }
            }

            if (this.olapGrid != null) {
                this.olapGrid.collectDependencies(dependencies, collector);
            }

        }
    }

    boolean isGridFlag() {
        return this.gridFlag;
    }

    static ConnectionTarget read(ITslvInputRecordArchive reader, ReportDocument2 report, Formatting formatting) throws ReportException, ArchiveException {
        ReportOwner owner = new ReportOwner(formatting);

        // On either failure the error is logged and the owner is reset before the same exception
        // is rethrown, so the caller never receives a half-read owner.
        try {
            owner.readOwner(reader, formatting, report);
        } catch (ArchiveException serializationException) {
            ExceptionLog.logError(serializationException);
            owner.reset();
            throw serializationException;
        } catch (ReportException reportException) {
            ExceptionLog.logError(reportException);
            owner.reset();
            throw reportException;
        }

        return owner;
    }

    /**
     * readOwner calls this before anything else, so getGridModel and the model counts used by
     * readChildren find a fresh model attached to this owner.
     */
    void initModel() {
        PlainPropertiesHolder properties = new PlainPropertiesHolder();
        ObjectParent model = new ObjectParent(properties);
        model.attachTo(this);
        this.setGrid(model);
    }

    void readOwner(ITslvInputRecordArchive reader, Formatting formatting, ReportDocument2 report) throws ReportException, ArchiveException {
        this.initModel();
        super.readObject(reader, report);
        ObjectParent model = this.getGridModel();
        CrystalAssert.check(model != null);
        // Fixed record order: grid flag, grid option (later passed to GroupSection.create), file
        // header index resolved through the change listener, two reserved ints, then two counted
        // lists of ints.
        this.gridFlag = reader.loadBoolean();
        int gridOption = reader.loadInt32();
        int headerIndex = reader.loadInt32();
        this.fileHeader = report.getChangeListener().findFileHeader(headerIndex);
        int firstReserved = reader.loadInt32();
        int secondReserved = reader.loadInt32();
        int count = reader.loadInt32();
        ArrayList firstValues = new ArrayList();

        Integer value;
        for(int i = 0; i < count; ++i) {
            value = new Integer(reader.loadInt32());
            firstValues.add(value);
        }

        count = reader.loadInt32();
        ArrayList secondValues = new ArrayList();

        for(int i = 0; i < count; ++i) {
            Integer item = new Integer(reader.loadInt32());
            secondValues.add(item);
        }

        // Grid bounds are optional at the end of the record; when no bytes remain they are
        // computed from the current grid instead.
        if (reader.getNBytesLeftInRecord() > 0) {
            this.gridBounds = TwipSize.Load((ITslvInputRecordArchive)reader);
        } else {
            this.gridBounds = this.computeGridBounds();
        }

        boolean hasViewpoint = this.viewpointHolder.initViewpoint(reader);
        ArrayList fieldBorderIndexes = new ArrayList();
        ArrayList headerBorderIndexes = new ArrayList();
        ArrayList fieldBorders = new ArrayList();
        ArrayList headerBorders = new ArrayList();
        // The border block is optional and guarded by a boolean: field borders, header borders,
        // then two index lists mapping each field and header position to a border in its list.
        if (reader.getNBytesLeftInRecord() > 0 && reader.loadBoolean()) {
            int size = reader.loadInt32();

            for(int i = 0; i < size; ++i) {
                Border border = Border.load(reader);
                fieldBorders.add(border);
            }

            size = reader.loadInt32();

            int index;
            for(index = 0; index < size; ++index) {
                Border border = Border.load(reader);
                headerBorders.add(border);
            }

            size = reader.loadInt32();

            for(; size > 0; --size) {
                index = reader.loadInt32();
                value = new Integer(index);
                fieldBorderIndexes.add(value);
            }

            size = reader.loadInt32();

            for(; size > 0; --size) {
                index = reader.loadInt32();
                value = new Integer(index);
                headerBorderIndexes.add(value);
            }
        }

        // An optional trailing int names a model cell to remove before children are read.
        if (reader.getNBytesLeftInRecord() > 0) {
            int cellIndex = reader.loadInt32();
            model.removeCell(cellIndex);
        }

        // Skipping the rest of the record lets records carry extra trailing data without breaking
        // the reads that follow.
        reader.skipRestOfRecord();
        // Both reserved ints are expected to be 0; the check runs only after the record has been
        // consumed.
        CrystalAssert.check(firstReserved == 0);
        CrystalAssert.check(secondReserved == 0);
        this.readChildren(reader, formatting, report, (AreaPair.GroupAreaPair)null, fieldBorders, fieldBorderIndexes, headerBorders, headerBorderIndexes, gridOption);
        // Which closing record is loaded depends on whether a viewpoint was present in the record.
        if (hasViewpoint) {
            reader.loadRecord(354, 1792, 101);
        } else {
            reader.loadRecord(188, 1792, 101);
        }

        reader.skipRestOfRecord();
        // Registration comes after all children are read, and layout runs last so it sees the
        // nested grid and loaded cells.
        report.addSharedObject(this);
        this.layoutCells();
    }

    /**
     * The model must already hold as many header, field and container slots as its counts report,
     * because each read object replaces the slot at the same position through set.
     */
    void readChildren(ITslvInputRecordArchive reader, Formatting formatting, ReportDocument2 report, AreaPair.GroupAreaPair areaPair, List fieldBorders, List fieldBorderIndexes, List headerBorders, List headerBorderIndexes, int gridOption) throws ArchiveException, ReportException {
        super.readFormatData(reader, report, formatting);
        ObjectParent model = this.getGridModel();
        int headerCount = model.getHeaderCount();
        int labelCount = model.getLabelCount();
        int containerCount = model.getContainerCount();

        int i;
        ObjectReader header;
        for(i = 0; i < headerCount; ++i) {
            header = ObjectReader.read(reader, model, areaPair);
            model.getHeaders().set(i, header);
            // Borders are applied only when border data was read; a position whose index does not
            // resolve keeps its current border.
            if (headerBorders.size() > 0) {
                Border border = borderAt(headerBorders, headerBorderIndexes, i);
                if (border != null) {
                    header.setBorder(border);
                }
            }
        }

        for(i = 0; i < labelCount; ++i) {
            FieldGridElement field = FieldGridElement.read(reader, model, areaPair);
            CrystalAssert.check(field != null);
            model.getFields().set(i, field);
            if (fieldBorders.size() > 0) {
                Border border = borderAt(fieldBorders, fieldBorderIndexes, i);
                if (border != null) {
                    field.setBorder(border);
                }
            }
        }

        for(i = 0; i < containerCount; ++i) {
            SingleChildContainer container = SingleChildContainer.read(reader, model);
            CrystalAssert.check(container != null);
            model.getContainers().set(i, container);
        }

        // The nested grid is created only after all headers, fields and containers are in place,
        // and model cells are loaded after it.
        this.olapGrid = GroupSection.create(reader, report, this, gridOption);
        model.loadCells(reader, report);
    }

    /**
     * Returns null when i has no entry in the index list or the stored index falls outside the
     * border list; e.g. with indexes [2, -1] and two borders, both positions yield null, while [1,
     * 0] gives position 0 the second border.
     */
    private static Border borderAt(List borders, List indexes, int i) {
        if (i < 0 || i >= indexes.size()) {
            return null;
        }

        int index = ((Integer)indexes.get(i)).intValue();
        return index >= 0 && index < borders.size() ? (Border)borders.get(index) : null;
    }

    /**
     * Grid bounds are recomputed after base layout; with a nested grid, its rows are laid out and
     * its adjusted size sets this object's size.
     */
    void layoutCells() {
        super.layoutCells();
        this.gridBounds = this.computeGridBounds();
        if (this.olapGrid != null) {
            this.olapGrid.layoutRows();
            TwipSize size = this.olapGrid.getAdjustedBounds().getSize();
            int position = 0;
            int extent = 0;
            int offset;
            switch (this.olapGrid.getHeadPosition().getCode()) {
                // Head position 1 stacks vertically: the height is this object's Y plus the nested
                // height, and the width is the larger one, so bounds 1000x500 with a nested
                // 1200x300 at Y 200 give 1200x500.
                case 1:
                    offset = this.getPositionY() + size.cy;
                    int width = this.gridBounds.cx > size.cx ? this.gridBounds.cx : size.cx;
                    this.setPosition(new TwipSize(width, offset));
                    break;
                // Head position 2 places side by side: the width is DrawingPen.BASE_OFFSET plus
                // the nested width, and the height is the larger of the two heights; any other
                // code leaves the size unchanged.
                case 2:
                    offset = DrawingPen.BASE_OFFSET + size.cx;
                    int height = this.gridBounds.cy > size.cy ? this.gridBounds.cy : size.cy;
                    this.setPosition(new TwipSize(offset, height));
                    break;
                default:
                    break;
            }
        }

        this.layoutCellPositions();
    }

    /**
     * Nested rows are positioned before the base positions its own cells.
     */
    protected void layoutCellPositions() {
        if (this.olapGrid != null) {
            this.olapGrid.positionRows();
        }

        super.layoutCellPositions();
    }

    int getColumnWidthCount() {
        return this.getGridModel().getColumnCount();
    }

    int getRowHeightCount() {
        return this.getGridModel().getRowCount();
    }

    public int getMaxRows() {
        // When the model's parent can grow, the value comes from column-group extents instead of
        // the stored maxRows.
        return this.getGridModel().getParent().isCanGrow() ? this.getWidthFromColumns() : this.maxRows;
    }

    public int getMaxColumns() {
        // When the model's parent can shrink, the value comes from row-group extents instead of
        // the stored maxColumns.
        return this.getGridModel().getParent().isCanShrink() ? this.getHeightFromRows() : this.maxColumns;
    }

    private int getHeightFromRows() {
        return this.computeExtent(false);
    }

    private int getWidthFromColumns() {
        return this.computeExtent(true);
    }

    /**
     * Walks groups from last to first; in each group the k-th object, counting from 0, contributes
     * its frame size plus k times the parent's width or height step, and the largest contribution
     * is added to the total.
     */
    private int computeExtent(boolean columns) {
        ObjectParent model = this.getGridModel();
        int total = 0;
        int groupCount = columns ? model.getColumnGroupCount() : model.getRowGroupCount();
        CrystalAssert.check(groupCount > 0);

        for(int group = groupCount; group > 0; --group) {
            int groupIndex = group - 1;
            int position = 0;
            int largest = 0;
            int firstIndex = columns ? model.findColumnGroupIndex(groupIndex) : model.findRowGroupIndex(groupIndex);
            int groupSize = columns ? model.countColumnGroupsAt(groupIndex) : model.countRowGroupsAt(groupIndex);
            List objects = columns ? model.getFields() : model.getHeaders();
            ObjectFormatInfo formatInfo = model.getParent();

            for(int i = firstIndex; i < firstIndex + groupSize; ++i) {
                ReportObject object = (ReportObject)objects.get(i);
                int frameSize = 0;
                int step = 0;
                if (columns) {
                    frameSize = object.getFrameWidth();
                    step = formatInfo.getWidth();
                } else {
                    frameSize = object.getFrameHeight();
                    step = formatInfo.getHeight();
                }

                if (frameSize + position * step > largest) {
                    largest = frameSize + position * step;
                }

                ++position;
            }

            total += largest;
        }

        LineMetricKind.CrossTabBorderLocation innerLines = columns ? LineMetricKind.CrossTabBorderLocation.ROW_LABELS_VERTICAL_LINES : LineMetricKind.CrossTabBorderLocation.COLUMN_LABELS_HORIZONTAL_LINES;
        LineMetricKind.CrossTabBorderLocation startBorder = columns ? LineMetricKind.CrossTabBorderLocation.ROW_LABELS_LEFT_BORDER : LineMetricKind.CrossTabBorderLocation.COLUMN_LABELS_TOP_BORDER;
        LineMetricKind.CrossTabBorderLocation endBorder = columns ? LineMetricKind.CrossTabBorderLocation.ROW_LABELS_RIGHT_BORDER : LineMetricKind.CrossTabBorderLocation.COLUMN_LABELS_BOTTOM_BORDER;
        // Inner lines sit between groups, so there is one fewer than the group count, plus one
        // start border and one end border.
        total += (groupCount - 1) * this.getStyleValue(innerLines);
        total += this.getStyleValue(startBorder) + this.getStyleValue(endBorder);
        return total;
    }

    void resetGrid() {
        if (this.olapGrid != null) {
            this.olapGrid.resetRows();
        }

    }

    public GroupSection getOlapGrid() {
        return this.olapGrid;
    }

    void replaceText(String oldText, String newText, CommandKind kind) {
        if (this.olapGrid != null) {
            this.olapGrid.replaceElementText(oldText, newText, kind);
        }

    }

    void setGridBounds(TwipSize gridBounds) {
        this.gridBounds = gridBounds;
    }

    TwipSize getGridBounds() {
        return this.gridBounds;
    }

    /**
     * Head position 1 takes the nested grid's height and position 2 its width; other codes keep
     * the base size.
     */
    TwipPoint getGridSize() {
        TwipPoint state = super.getGridSize();
        if (this.olapGrid != null) {
            TwipRect bounds = this.olapGrid.getAdjustedBounds();
            switch (this.olapGrid.getHeadPosition().getCode()) {
                case 1:
                    state = state.withHeight(bounds.getSize().cy);
                    break;
                case 2:
                    state = state.withWidth(bounds.getSize().cx);
                    break;
                default:
                    break;
            }
        }

        return state;
    }

    public String getEffectiveName() {
        String name = super.getEffectiveName();
        // With no name from the base, a resource string is loaded and stored as the override name
        // before it is returned.
        if (name != null && name.length() > 0) {
            return name;
        } else {
            name = this.getResourceString("OLAPGRIDCAPITAL");
            this.setOverrideName(name);
            return name;
        }
    }

    public boolean isVisible() {
        return false;
    }

    private static final String OLAP_GRID_NAME = "OlapGrid";
    /**
     * The grid flag is overwritten by the value read in readOwner.
     */
    private boolean gridFlag = true;
    /**
     * Stays null until readChildren creates it, which is why most methods here check it first.
     */
    private GroupSection olapGrid;
    private ReportFileHeader fileHeader = null;
    private ViewpointHolder viewpointHolder = new ViewpointHolder();
    /**
     * Read from the record when present, otherwise computed; layoutCells recomputes it every time.
     */
    private TwipSize gridBounds;
}
