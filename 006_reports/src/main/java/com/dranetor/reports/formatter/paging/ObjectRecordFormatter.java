package com.dranetor.reports.formatter.paging;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.dataengine.ReportDataSource;
import com.jalrolor.reports.dataengine.SectionInstance;
import com.dranetor.reports.formatter.formatter.ReportFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.DataBoundFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatterContext;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.totaller.Totaller;

/**
 * Class to manage new paging using sequential object formatter
 * range encapsulation in an object formatter.
 */
public class ObjectRecordFormatter implements RecordFormatter
{
    /**
     * This shared paging context supplies the pools returned by getLayoutHandler and
     * getPageHandler.
     */
    PagingContext context;
    private IReportDefinition section;
    private FormatterContext objectFormatter;
    private ReportFormatter sectionFormatter;
    private RecordState state = null;
    private boolean started = false;
    private boolean shared;
    private boolean closed;

    /**
     * Get the slot handler for this factory.
     */
    ReportSection.Cursor getLayoutHandler() {
        return context.reportSectionPool;
    }

    /**
     * Get the slot handler for this factory.
     */
    ContentSource.Slot getPageHandler() {
        return context.sectionPool;
    }

    /**
     * Get the section format for this record formatter.
     * @return A new or existing section formatter.
     */
    ReportFormatter getSectionFormatter() {
        // Created on first use and reused for the life of this formatter.
        if (null == sectionFormatter) {
            sectionFormatter = new ReportFormatter(section, false);
        }
        return sectionFormatter;
    }

    /**
     * Create a new RecordFormatter.
     *
     * @param section The handle containing the format to use for the section.
     * @param mode The data mode for the section.
     * @return The newly managed ObjectRecordFormatter
     * @throws CrystalException Thrown if an error occurs creating the formatter.
     */
    public static ObjectRecordFormatter create(IReportDefinition section, DataMode mode) throws CrystalException {
        // With no shared object formatter, the constructor builds its own data-bound one, so
        // shared is false.
        return new ObjectRecordFormatter(section, mode, null);
    }

    /**
     * Create a sub-formatter.
     */
    public RecordFormatter createGroupFormatter(Section section, DataContext position, DataMode mode) throws CrystalException {
        if (null != position) {
            // The object formatter is moved to the given position before the group formatter is
            // derived from it.
            objectFormatter.shouldSkip(position);
        }
        return newGroupFormatter(section, mode);
    }

    /**
     * Create a group formatter for a section.
     *
     * @param section The section to isolate.
     * @param mode The data mode to use for the section.
     * @return The isolated group formatter, or null if this formatter is closed.
     */
    private RecordFormatter newGroupFormatter(Section section, DataMode mode) throws CrystalException {
        // Don't allow group formatter if the formatter is closed.
        if (closed) {
            return null;
        }
        else {
            // Create a new group formatter.
            FormatterContext groupFormatter = objectFormatter.forSection(section, false);
            // The new formatter uses the group section's own definition.
            return new ObjectRecordFormatter(section.getCachedDefinition(), mode, groupFormatter);
        }
    }

    /**
     * Create a formatter for this section over the range of the given data mode.
     *
     * @param mode The data mode to pass to the child formatter.
     * @return The child record formatter.
     * @throws CrystalException Thrown if any unexpected errors occur.
     */
    public RecordFormatter createChildFormatter(DataMode mode) throws CrystalException {
        // The child keeps this section but shares an object formatter narrowed to the mode's
        // range.
        FormatterContext shared = objectFormatter.forRange(mode);
        return new ObjectRecordFormatter(section, mode, shared);
    }

    /**
     * Creates a record formatter for a section, using the given object formatter or,
     * when none is given, a new data-bound one.
     *
     * @param section The definition for the section being contained.
     * @param mode The data mode for the section.
     * @param shared The object formatter to use, or null to create one.
     */
    protected ObjectRecordFormatter(IReportDefinition section, DataMode mode, FormatterContext shared)
    throws CrystalException {
        context = PagingContext.getInstance();
        // True when the object formatter came from a parent formatter rather than being created
        // here.
        this.shared = (null != shared);
        this.section = section;
        this.objectFormatter = (shared != null ? shared : DataBoundFormatter.createWithOptions(section, mode, false, true, true));
        // The object formatter must ignore paging.
        CrystalAssert.check((null != objectFormatter ? objectFormatter.hasPendingBreak() : true),
        "RecordFormatter's ObjectFormatter MUST ignore paging!");
    }

    /**
     * Get the object formatter of this record formatter.
     * @return The managed object formatter.
     */
    FormatterContext getObjectFormatter() {
        return objectFormatter;
    }

    /**
     * Advance the object formatter to the next page, buffering the sources met on the way.
     *
     * @return Returns true if the operation was successful.
     * @throws CrystalException Thrown if any unexpected errors occur.
     */
    public boolean advance() throws CrystalException {
        ContentSource source = null;
        // The first call needs canContinue to succeed. Once a page has been recorded, later calls
        // go on regardless.
        if (started || objectFormatter.canContinue()) {
            syncWithState();
            if (null == state) {
                // Created on the first advance and kept; getState relies on it being set here.
                state = RecordState.create(this);
            }
            // Make sure buffer caches are accurate whenever
            // a page is being formatted.
            state.commitBuffers();
            // Each pass either records a page, buffers a source or stops paging.
            while (true) {
                boolean memoryDrain = false;
                DataContext range = objectFormatter.getPosition();
                CrystalAssert.check(!range.isHidden());
                while (range.isHidden()) {
                    // A hidden position is retried only while isAtStart returns true; otherwise no
                    // page is produced.
                    if (!objectFormatter.isAtStart()) {
                        return false;
                    }
                    else {
                        range = objectFormatter.getPosition();
                    }
                }
                // A continued or full position ends paging without recording a page.
                if (range.isContinued()) {
                    return false;
                }
                if (range.isFull()) {
                    return false;
                }
                CrystalAssert.check(!memoryDrain);
                if (memoryDrain) {
                    return false;
                }
                source = ContentSource.create(objectFormatter, this);
                if (null == source) {
                    // No source means no content is left at this position.
                    return false;
                }
                if (source.isPaired()) {
                    DataContext card = source.getEndContext();
                    DataContext next = objectFormatter.getPosition();
                    // A paired source must end exactly where the object formatter now stands.
                    CrystalAssert.check(card.equals(next));
                    int index = 0;
                    if (next.isRepeated()) {
                        // A repeated next position records the page as it is, with the forward
                        // flag false.
                        recordPage(source, index, false);
                        started = true;
                        return true;
                    }
                    else {
                        boolean continued = false;
                        // Skip the hidden rows, extending the buffer of each section met.
                        for (range = objectFormatter.getPosition(); range.isHidden(); ) {
                            // Get the index of the ordinal.
                            int fieldIndex = objectFormatter.getValueRange().indexOf(objectFormatter.getDefinition().getFieldIndex());
                            // A field index that is not found in the value range falls back to
                            // ordinal 0.
                            int ordinal = (fieldIndex == -1 ? 0 : fieldIndex);
                            // The definition's ordinal selects the buffer to extend for this
                            // section.
                            int sortKey = objectFormatter.getDefinition().getOrdinal();
                            state.getBuffer(sortKey);
                            // If the formatter cannot move on, skipping stops and the page ends at
                            // the current range.
                            if (!objectFormatter.isAtStart()) {
                                break;
                            }
                            DataContext search = objectFormatter.getPosition();
                            // Walk past every row of the same section as range before extending
                            // its buffer.
                            for (; range.sameSectionAs(search); search = objectFormatter.getPosition()) {
                                if (!objectFormatter.isAtStart()) {
                                    break;
                                }
                            }
                            range = search;
                            // Adds one, plus the empty slots directly before the ordinal, to the
                            // buffer's count.
                            state.extendBuffer(sortKey, ordinal);
                        }
                        objectFormatter.getPosition();
                        continued = range.isContinued();
                        CrystalAssert.check(range.isRepeated() || range.isRightAligned() || range.isContinued());
                        // The page end moves past the skipped hidden rows, and a continued end
                        // becomes the state's forward flag.
                        source.setEnd(range);
                        recordPage(source, index, continued);
                        started = true;
                        return true;
                    }
                }
                if (source.isPageStart()) {
                    // Page starts are buffered, and the loop then reads the next source.
                    bufferPage(source);
                }
                else if (source.needsLookBehind()) {
                    recordNextPage(source);
                }
                else if (source.isEndOfData()) {
                    CrystalAssert.check(!source.isEndOfData());
                    // Leaving the loop makes advance return false.
                    break;
                }
                else if (source.isFirstOfPage()) {
                    recordFirstPage(source);
                }
                else if (source.isBlocked()) {
                    // A blocked source ends paging.
                    return false;
                }
                else if (source.isDone()) {
                    CrystalAssert.check(!source.isDone());
                }
            }
        }
        return false;
    }

    /**
     * Sync the object formatter with the end of the state's current page.
     */
    private void syncWithState() throws CrystalException {
        if (null != state) {
            // Make sure state is in sync with the object formatter!
            if (!objectFormatter.getPosition().equals(state.getCurrent().getEndContext())) {
                objectFormatter.shouldSkip(state.getCurrent().getEndContext());
            }
        }
        else {
            objectFormatter.canContinue();
        }
    }

    /**
     * Set the first page to process.
     *
     * @param source The locator of the new page.
     */
    private void recordFirstPage(ContentSource source) {
        state.setFirstPage(source);
    }

    /**
     * Set the next page to process.
     *
     * @param source The locator of the new page.
     */
    private void recordNextPage(ContentSource source) {
        state.setNextPage(source);
    }

    /**
     * Record the source as the current page of the state.
     *
     * @param source The source being formatted.
     * @param index The index of this layout source
     * @param continued Whether the page ends at a continued position; stored as the
     * state's forward flag.
     */
    private void recordPage(ContentSource source, int index, boolean continued) {
        CrystalAssert.check(null != state);
        if (null != state) {
            // The continued flag becomes the state's forward flag; index is not stored.
            state.setCurrent(source, continued);
        }
    }

    /**
     * Put this page into the proper buffer for later reference.
     *
     * @param source The page source that needs to be buffered for later processing.
     */
    private void bufferPage(ContentSource source) {
        state.addToBuffer(source);
    }

    /**
     * Return the state of this manager, advancing first if there is none yet.
     * @return The updated formatter state.
     */
    public FormatterState getState() {
        // Create a state if ready.
        CrystalAssert.check(null != state);
        // A state made by advance is dropped again when advance returns false, and any Exception
        // also leaves null, so null means no page was formatted.
        if (null == state) {
            try {
                // Apply the next advance, if none available,
                // the factory is 'off'.
                if (!advance()) {
                    state = null;
                }
            }
            catch (Exception fae) {
                // State is not really helpful at this point.
                state = null;
            }
        }
        return state;
    }


    /**
     * Check for the existance of the look ahead page.
     * The position of the object formatter is restored afterwards, unless it
     * could not be moved to the look-ahead row.
     *
     * @param current The current page (not used).
     * @return A new locator for the page if it exists, otherwise null.
     */
    ContentSource findLookAheadPage(ContentSource current) throws CrystalException {
        // Saved so that the formatter can be returned here.
        DataContext context = objectFormatter.getPosition();
        Totaller grid = objectFormatter.findGrid(GroupPath.ROW_INDEX);
        // Without a row-index grid, one row is assumed. Example: a grid of length 5 makes row 4
        // the target.
        int count = (grid == null ? 1 : grid.getLength());
        int row = count - 1;
        int endRow = Integer.MAX_VALUE - 1;
        SectionInstance find = new SectionInstance(row, SectionCode.DETAIL,0);
        DataContext find2 = new DataContext(find, 1);
        // If the formatter cannot move to that row, null is returned without moving back.
        if (!objectFormatter.shouldSkip(find2)) {
            return null;
        }
        // Scan forward to the first page edge. If the formatter stops first, it is moved back and
        // null is returned.
        for (find2 = objectFormatter.getPosition();; find2 = objectFormatter.getPosition()) {
            // Stop at the first page edge.
            if (find2.getFormat().isPageEdge()) {
                break;
            }
            else if (objectFormatter.isAtStart()) {
                // Continue.
            }
            else {
                objectFormatter.shouldSkip(context);
                return null;
            }
        }
        // The source must be created at the page edge, before the formatter is restored.
        ContentSource newPage = ContentSource.create(objectFormatter, this);
        // Restore the formatter to the proper place.
        objectFormatter.shouldSkip(context);
        return newPage;
    }

    /**
     * Check for the existance of the look behind position.
     * The position of the object formatter is restored afterwards.
     *
     * @param current The current page (not used).
     * @return A new locator for the page if it exists, otherwise null.
     */
    ContentSource findLookBehindPage(ContentSource current) throws CrystalException {
        DataContext context = objectFormatter.getPosition();
        objectFormatter.writeSegment(GroupPath.ROW_INDEX, false, 0);
        SectionCode section = objectFormatter.getPosition().getFormat();
        ContentSource newPage = null;
        // Only a group position yields a source, and the formatter is restored either way.
        if (section.isGroup()) {
            newPage = ContentSource.create(objectFormatter, this);
        }
        // Restore the formatter to the proper place.
        objectFormatter.shouldSkip(context);
        return newPage;
    }

    /**
     * Find the group row of the source's field, if it is at the source's buffer level.
     * 
     * @param current The page source to look up.
     * @return The position of the group for the next page, null if none.
     * @throws CrystalException
     */
    DataContext findGroupRecord(ContentSource current) throws CrystalException {
        DataContext context = objectFormatter.getPosition();
        DataContext group = context;
        GroupPath key = current.getField();
        DataContext row = null;
        // A source without a field has no group row, and the formatter has not moved yet.
        if (null == key) {
            return null;
        }
        // If the formatter cannot move to the field, it is restored and null is returned.
        if (false == objectFormatter.writeSegment(key, false, 0)) {
            objectFormatter.shouldSkip(context);
            return null;
        }
        else {
            row = objectFormatter.getPosition();
        }
        SectionCode section = row.getFormat();
        boolean contextMode = section.isReportEdge();
        int index = current.getBufferIndex();
        int level = section.getLevel();
        // A row is accepted only if it is a report-edge row whose level equals the source's buffer
        // index. On success the formatter is left at that row so the caller can create a source
        // there.
        if (contextMode && level == index ) {
            return row;
        }
        else {
            objectFormatter.shouldSkip(context);
            return null;
        }
    }

    /**
     * Search forward for the hidden row at the current level whose field and index match
     * the source.
     *
     * @param current The page source to look up.
     * @return The matching position if it exists, otherwise null.
     */
    DataContext findRecordHandle(ContentSource current) throws CrystalException {
        DataContext context = objectFormatter.getPosition();
        DataContext row = context;
        SectionCode section = context.getFormat();
        int level = section.getLevel();
        int index = current.getIndex();
        GroupPath field = current.getField();
        // Scans only while isAtStart returns true; otherwise the loop ends with no match.
        for (objectFormatter.getDefinition().getFieldIndex(); objectFormatter.isAtStart(); ) {
            row = objectFormatter.getPosition();
            // Top and bottom rows carry no end range to compare.
            GroupPath scan = (row.isAtTop() || row.isAtBottom())? null : objectFormatter.getEndRange();
            if (row.isHidden() && row.getFormat().getLevel() == level) {
                int fieldScan;
                fieldScan = (field == scan || (null != scan))
                    ? objectFormatter.getValueRange().indexOf(objectFormatter.getDefinition().getFieldIndex())
                    : 0;
                // A match is a hidden row at the starting level whose field equals the source's
                // field, or both are null, and whose value-range index equals the source's index.
                // The formatter is left on that row.
                if ((field == scan || (null != field && field.equals(scan))) && index == fieldScan) {
                    return row;
                }
            }
            // No match past the top or bottom.
            else if (row.isAtTop() || row.isAtBottom()) {
                break;
            }
            // Stop once a row at the source's index has passed the source's field.
            else if ((null != field) && (null != scan) && (objectFormatter.getValueRange().indexOf(scan.getSize())) == index) {
                // Compares the last size element of the source's field. Example: a field of size 3
                // compares element 2, and a larger scan value means the field has been passed.
                int upper = field.getSize();
                if (scan.getSizeAt(upper - 1) > field.getSizeAt(upper - 1)) {
                    break;
                }
            }
        }
        // No page is available if this point is reached!
        objectFormatter.shouldSkip(context);
        return null;
    }

    /**
     * Find the next page using the next page to start from as a locator.
     *
     * @param current The current locator.
     * @return The next locator from the object formatter...
     * @throws CrystalException Thrown if any users correctable errors occur.
     */
    ContentSource findNextPage(ContentSource current) throws CrystalException {
        DataContext context = objectFormatter.getPosition();
        // The group row is tried first, then a forward search of hidden rows. Both leave the
        // formatter on the row they find.
        DataContext position = findGroupRecord(current);
        if (null == position) {
            position = findRecordHandle(current);
        }
        ContentSource newPage = null;
        if (null != position) {
            // The source is created while the formatter is on the found row.
            newPage = ContentSource.create(objectFormatter, this);
        }
        // The formatter is always returned to where it started, whether or not a page was found.
        objectFormatter.shouldSkip(context);
        return newPage;
    }

    /**
     * Get the section for this formatter.
     */
    public IReportDefinition getSection() {
        return section;
    }

    /**
     * Sets the <code>closed</code> property of this record formatter.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Returns true if this record formatter is closed
     * and unavailable for use.
     *
     * @return true if this record formatter is closed.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Always returns null.
     */
    public ReportDataSource getDataSource() {
        return null;
    }
}
