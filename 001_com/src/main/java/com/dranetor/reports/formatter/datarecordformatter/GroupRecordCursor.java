package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingResults;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;

import java.util.HashMap;

/**
 * Encapsulation for a cursor used in a DataRecordFormatter, to walk through the ViewData
 * one group (or record) at a time. It handles asking objects to format as well.
 * <p>
 */
class GroupRecordCursor {

    /** Group level that this record set treats "atomic" */
    private final int groupLevel;

    /** Formatter to use when asking for objects */
    private final IObjectFormatter formatter;

    /**
     * When false, isReady always succeeds. When true, a position is ready only once the formatter
     * reports its section full.
     */
    private final boolean checkFormatter;

    /**
     * groupLevel is the level treated as atomic, and advanceToGroup skips positions at deeper
     * levels.
     */
    GroupRecordCursor(IReportDefinition reportDefinition, ViewContext dataView,
            int groupLevel, boolean formatting) throws CrystalException {

        this.groupLevel = groupLevel;
        this.checkFormatter = formatting;

        // Create a formatter for getting objects and formatting them
        this.formatter = ObjectFormatter.createFormatter(reportDefinition, dataView,
                false, true);
    }

    DataPosition getPosition() {
        return formatter.getCurrentPosition();
    }

    boolean seekTo(DataPosition pos) throws GeneralException {
        return formatter.seekPosition(pos);
    }

    private boolean started = false;

    /**
     * If another set of objects is available, move to them.
     * 
     * @return True if another set of objects was available.
     * @throws GeneralException
     */
    private boolean moveNext() throws GeneralException {
        // The first step asks whether any page is available, and each later step asks whether the
        // current page still has room. The flag is saved in snapshots, so restore resumes in the
        // same mode.
        if (started) {
            return formatter.hasRoomOnPage();
        } else {
            // First time around
            boolean ok = formatter.hasMorePages();
            started = true;
            return ok;
        }
    }

    /**
     * Set the cursor position to the next group.
     * 
     * @return true if successful.
     * @throws GeneralException
     * @throws DataEngineException
     */
    boolean advanceToGroup() throws GeneralException, DataEngineException {
        // A null path also stops the loop, so callers must handle it. Returns false once the
        // formatter has nothing more to give.
        while (moveNext()) {
            GroupPath groupPath = getCurrentPath();
            if (groupPath == null || groupPath.getGroupLevel() <= groupLevel) {
                return true;
            }
        }
        return false;
    }

    GroupPath currentPath = null;

    DataPosition lastPosition = null;

    /**
     * Get the group path of the current group.
     * 
     * @return GroupPath of the group under the cursor.
     * @throws DataEngineException
     */
    GroupPath getCurrentPath() throws DataEngineException {

        // Find whether we need to recalculate the current path
        GroupPath path;
        DataPosition pos = formatter.getCurrentPosition();

        // The path is recomputed only when the data position changes, as decided by DataPosition
        // equality.
        if (pos.equals(this.lastPosition)) {
            path = this.currentPath;
        } else {

            // At a group boundary the path names the child group at the boundary index, or is null
            // when the formatter has no path. Outside any group the root path is used.
            if (pos.isDetailArea()) {
                GroupPath formatterPath = formatter.getGroupPath();
                if (formatterPath == null) {
                    path = null;
                } else {
                    path = formatterPath.getChildGroupPath(pos.getRecordNumber());
                }
            } else if (pos.isGroupArea()) {
                path = formatter.getGroupPath();
            } else {
                path = GroupPath.ROOT_GROUP_PATH;
            }

            // CursorSnapshot captures the cached position and path together.
            this.lastPosition = pos;
            this.currentPath = path;
        }

        return path;
    }

    /**
     * Determine whether the current group matches the specified GroupPath.
     * 
     * @param thisPath The GroupPath to match
     * @param atomic Whether groups to ignore are "atomic"
     * @param recurLevels Levels of recursion to consider
     * @return true if the current group matches the specified path, to specified extents.
     * @throws GeneralException
     */
    boolean matchesPath(GroupPath thisPath, boolean atomic, int recurLevels)
            throws GeneralException {

        return formatter.isGroupChanged(thisPath, atomic, recurLevels);
    }

    /**
     * Holds, for a single group level, the index last marked as a group head under each hierarchy
     * index. It is cloneable so that snapshots do not share the map.
     */
    static class HierarchicalGroupState implements Cloneable {

        int groupLevel = -1;

        private void setGroupLevel(int groupLevel) {
            assert groupLevel >= 0;
            // The first put or matches call fixes the level, and any later call with another level
            // throws.
            if (this.groupLevel < 0)
                this.groupLevel = groupLevel;

            if (groupLevel != this.groupLevel)
                throw new IllegalArgumentException("Programming error, "
                    + "HierarchicalGroupState only holds hierarchcial infromation for "
                    + "one group level!");
        }

        HashMap<Integer/* key */, Integer /* value */> indexes = new HashMap<Integer, Integer>();

        void put(int groupLevel, int key, int value) {
            assert value >= 0 && key >= 0;

            setGroupLevel(groupLevel);
            indexes.put(key, value);
        }

        boolean matches(int groupLevel, int key, int value) {

            assert value >= 0 && key >= 0;
            setGroupLevel(groupLevel);

            Object oIndex = indexes.get(key);
            return (oIndex != null && ((Integer) oIndex).intValue() == value);
        }

        public Object clone() throws CloneNotSupportedException {
            HierarchicalGroupState st = (HierarchicalGroupState) super.clone();
            st.groupLevel = groupLevel;

            // A new map is made, so later puts on either copy do not reach the other.
            st.indexes = new HashMap<Integer, Integer>(indexes);
            return st;
        }
    }

    private boolean isReady() {
        if (!checkFormatter) return true;
        return formatter.isSectionFull();
    }

    private HierarchicalGroupState groupState = new HierarchicalGroupState();

    /**
     * Mark the hierarchy group index of the given datapos
     * 
     * @return true if this group (the position at the port) is the head of a new group.
     */
    private boolean markGroupIndex() throws DataEngineException, GeneralException {
        // Nothing is marked before the formatter is ready, so the same group can still be marked
        // on a later step.
        if (!isReady()) {
            return false;
        }

        // The key is the hierarchy index of the cursor level. The value stored under it is the
        // group's index within that level.
        int key = formatter.getHierarchyLevels().levelOf(groupLevel);
        GroupPath groupPath = getCurrentPath();
        if (groupPath == null) {
            return false;
        }
        // A position is a new head only if its index differs from the one recorded for the key.
        // Because put overwrites, returning to a group after visiting another marks it as a head
        // again.
        int indexInLevel = groupPath.getGroupIndex(groupLevel);

        // This port is maker to the head of it's current group?
        if (groupState.matches(groupLevel, key, indexInLevel)) return false;

        // Yes, mark this port as the head of the group it just entered.
        // We don't know whether this is the first time we entered the group or
        // we returned to it again after walking around the rest of the hierachical
        // tree.
        groupState.put(groupLevel, key, indexInLevel);
        return true;
    }

    /**
     * Is the current group (or record) at an end point? For hierarchical groups, this is
     * the tail of a group (tagged by the walkAround mechansim). For non-hierarchical
     * groups, this is either the end of a group, or the end of the detail area.
     * 
     * @return true if the current group (or record) is at an end.
     * @throws GeneralException
     * @throws DataEngineException
     */
    boolean isAtGroupEnd() throws DataEngineException, GeneralException {
        // the current group at an end point (we don't know that yet)
        DataPosition ePos = formatter.getCurrentPosition();

        // Skip rows that aren't current at the group level
        GroupPath cgpath = getCurrentPath();
        if (cgpath == null) {
            // Need to advance record
            return false;
        }

		int groupLevel = cgpath.getGroupLevel();
        if (groupLevel != this.groupLevel) {
            // Need to advance record, still on higher level
            return false;
        }

        // A hierarchy index of 0 or more means the level is hierarchical, and group ends are then
        // the heads found by markGroupIndex.
        if (formatter.getHierarchyLevels().levelOf(groupLevel) >= 0) {
            // deal with hierarchical group.
            return markGroupIndex();
        }

        // deal with non-hierarchical groups or records
        Area detailArea = formatter.getCurrentSection().getArea();
        int areaCount = detailArea.getSections().size();
        // Only the last section of the area can end a record. Example: in an area with three
        // sections, only section index 2 qualifies.
        if (ePos.getSectionCode().getSectionNumber() != areaCount - 1) {
            // If we're still in the middle of the Details area then
            // this cannot be end of the Detail record.
            return false;
        }

        if (ePos.isDetailArea() || ePos.isGroupFooter() || ePos.isReportFooter()) {
            // If we are currently at a group boundary or the
            // end of detail, then this must be the tail of the group
            return true;
        } else {
            return false;
        }

    }

    /**
     * Has a group at the level specified been reached and is it ready for formatting?
     * This is a lie for non-hierarchical groups because it's too hard to get this
     * information. So, we return true when the first record in each group is at the
     * level specified.
     */
    boolean isReadyAtLevel() throws DataEngineException, GeneralException {
        // For non-hierarchical groups, we return true when
        // the first record in each group is at that group level.
        GroupPath path = getCurrentPath();
        if (path == null) {
            return false;
        }

        // Only an exact level match counts, so positions at a higher level return false.
        if (path.getGroupLevel() == this.groupLevel) return isReady();

        return false;
    }


    /**
     * Format an object at the cursor
     * 
     * @param repObj Object to format
     * @param options what specifics to think about when formatting
     * @param results to receive the result of the format
     * @return the formatted object, if anything was formatted.
     * @throws GeneralException
     */
    IFormattedObject formatObject(ReportObject repObj, ObjectFormattingOptions options,
            ObjectFormattingResults results) throws GeneralException {
        // Returns null when the formatter declines the object, so callers must accept null.
        if (!formatter.shouldFormat(repObj)) {
            // .. Current section must be hidden.
            return null;
        } else {
            return formatter.formatObject(repObj, options, results);
        }
    }

    /**
     * Get the specified field at the cursor
     * 
     * @param fieldDef Field to fetch at the current cursor.
     * @return The value found.
     * @throws FieldFetchException
     */
    CrystalValue getFieldValue(FieldDefinition fieldDef) throws FieldFetchException {
        return formatter.getValue(fieldDef);
    }

    /**
     * Get the section at the cursor
     * 
     * @return The section the cursor is at.
     * @throws DataEngineException
     */
    Section getSection() throws DataEngineException {
        return formatter.getCurrentSection();
    }


    static class CursorSnapshot {

        final GroupRecordCursor owner;

        final DataPosition position;

        final DataPosition lastPosition;

        final GroupPath currentPath;

        final boolean started;

        final HierarchicalGroupState state;

        /**
         * The position and the cached path state are captured together, so restore leaves them
         * consistent with each other.
         */
        CursorSnapshot(GroupRecordCursor ownerCursor) {

            this.owner = ownerCursor;
            this.position = ownerCursor.formatter.getCurrentPosition();
            this.lastPosition = ownerCursor.lastPosition;
            this.currentPath = ownerCursor.currentPath;
            this.started = ownerCursor.started;

            try {
                // The state is cloned, so later marks on the cursor do not alter this snapshot.
                this.state = (HierarchicalGroupState) ownerCursor.groupState.clone();
            } catch (CloneNotSupportedException ex) {
                throw new UnsupportedOperationException("Unexpected error occured "
                    + "in hierarchicalGroupState.clone ()!");

            }
        }

    }

    void restore(CursorSnapshot snapshot) throws GeneralException {

        // A snapshot can only be restored into the cursor that made it.
        assert snapshot.owner == this;

        // Seek first, then restore the cached position and path, which describe the position just
        // sought.
        formatter.seekPosition(snapshot.position);
        this.lastPosition = snapshot.lastPosition;
        this.currentPath = snapshot.currentPath;
        this.started = snapshot.started;
        try {
            // The state is cloned again, so the same snapshot can be restored more than once.
            this.groupState = (HierarchicalGroupState) snapshot.state.clone();
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException("Unexpected error occured "
                + "in hierarchicalGroupState.clone ()!");
        }
    }


}
