/*
 * Builds and navigates a tree of report groups keyed by integer paths. addLogicalSubgroup descends
 * from the root one path element per level, stores each group in its parent's logicalSubgroups
 * slot, then gives it a visual path. Groups added directly take the parent's visual path plus
 * their slot index and become visual children. Groups added from a hierarchy get a path worked out
 * from their hierarchical level and earlier siblings, and may be attached under an earlier sibling
 * as a hierarchical child instead. getGroup and compareTo locate and order groups by logical path,
 * and getVisualChildren lists visual children first, then hierarchical children.
 */
package com.torvevia.priterio.viewer.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ReportGroup {

    private String groupName;
    /**
     * Null for the root group; element i is the slot index at depth i, so the array length is the
     * group's depth.
     */
    private int[] logicalGroupPath;
    private VisualGroupPath visualGroupPath;
    private ReportDocument document;

    /**
     * Indexed by the next path element; slots stay null until a group with that index is added.
     */
    private ReportGroup[] logicalSubgroups;

    ReportGroup[] visualSubgroups; // direct visual children
    private ReportGroup[] hierarchicalChildren; // children attached through the hierarchy
    /**
     * Stays -1 until setHierarchicalLevelN is called; compared against earlier siblings' levels
     * when a group arrives from a hierarchy.
     */
    private int hierarchicalLevelN = -1;

    public ReportGroup(String groupName, int[] logicalGroupPath, ReportDocument document) {
        this.groupName = groupName;
        this.logicalGroupPath = logicalGroupPath;
        this.document = document;
        if (this.groupName.length() == 0) // an empty group name is replaced by "-"
            this.groupName = "-";
    }

    // Group Name

    public String getGroupName() {
        return groupName;
    }

    /**
     * Joins the document ID and each path element with dashes, e.g. path {2, 0} gives the document
     * ID followed by "-2-0"; the root yields the document ID alone.
     */
    public String getGroupID() {
        StringBuffer id = new StringBuffer();
        id.append(document.getDocumentID());
        if (logicalGroupPath != null)
            for (int i = 0; i < logicalGroupPath.length; ++i) {
                id.append("-");
                id.append(logicalGroupPath[i]);
            }
        return id.toString();
    }

    // Group Number

    public int[] getLogicalGroupPath() {
        return logicalGroupPath;
    }

    public int getLogicalGroupLevelN() {
        return logicalGroupPath == null ? 0 : logicalGroupPath.length;
    }

    // Document which contains this group

    public ReportDocument getDocument() {
        return document;
    }

    // hierarchy

    public boolean hasLogicalSubgroups() {
        return logicalSubgroups != null;
    }

    private int getLogicalSubgroupN() {
        return logicalSubgroups == null ? 0 : logicalSubgroups.length;
    }

    /**
     * Only grows the array, copying existing entries, so a smaller or equal count leaves it
     * unchanged. Requesting any subgroups also makes sure visualSubgroups holds at least one slot.
     */
    void ensureLogicalSubgroups(int newSubgroupN) {
        if (newSubgroupN > 0)
            ensureVisualChildren(1); // a group with subgroups always has room for visual children
        int subgroupN = getLogicalSubgroupN();
        if (newSubgroupN <= subgroupN)
            return;
        ReportGroup[] oldSubgroups = logicalSubgroups;
        logicalSubgroups = new ReportGroup[newSubgroupN];
        if (subgroupN > 0)
            System.arraycopy(oldSubgroups, 0, logicalSubgroups, 0, subgroupN);
    }

    /**
     * Paths more than one level below this group are passed to the existing subgroup at
     * groupNumber[level], so each ancestor must already be present before its descendants are
     * added.
     */
    void addLogicalSubgroup(ReportGroup newGroup, boolean fromHierarchy) {
        int groupLevelN = getLogicalGroupLevelN();
        int[] groupNumber = newGroup.getLogicalGroupPath();
        int subgroupIndex = groupNumber[groupLevelN];
        if (groupNumber.length == groupLevelN + 1) { // this is the immediate parent
            ensureLogicalSubgroups(subgroupIndex + 1);
            // an existing group is only replaced if it has no logical subgroups yet
            if (logicalSubgroups[subgroupIndex] == null || !logicalSubgroups[subgroupIndex].hasLogicalSubgroups()) {
                logicalSubgroups[subgroupIndex] = newGroup;
                // Hierarchy groups may end up under an earlier sibling instead of in
                // visualSubgroups; other groups take the visual slot matching their logical index.
                if (fromHierarchy)
                    assignVisualPathFromHierarchy(newGroup, subgroupIndex);
                else {
                    assignVisualPath(newGroup);
                    addVisualChild(newGroup, subgroupIndex);
                }
            }
        } else
            logicalSubgroups[subgroupIndex].addLogicalSubgroup(newGroup, fromHierarchy);
    }

    // visual path

    private void assignVisualPath(ReportGroup newGroup) {
        int[] groupNumber = newGroup.getLogicalGroupPath();
        int subgroupIndex = groupNumber[getLogicalGroupLevelN()];
        // Appends the logical slot index to this group's visual path, e.g. visual path 1.2 and
        // slot 3 give 1.2.3.
        newGroup.setVisualGroupPath(new VisualGroupPath(visualGroupPath, toVisualIndex(subgroupIndex)));
    }

    /**
     * Builds a path with one entry per visual level of this group plus one per hierarchical level
     * of newGroup. Walking earlier siblings backwards, same-level siblings raise currentIndex,
     * while a shallower sibling closes that level with a negative hierarchical index. Only the
     * nearest shallower sibling receives newGroup in hierarchicalChildren, and deeper siblings are
     * skipped. E.g. at the root with new level 1, slot 3 and earlier levels 0, 1, 1: currentIndex
     * reaches 2, slot 0 gets newGroup as hierarchical child 2, and the path becomes 0.-3.
     */
    private void assignVisualPathFromHierarchy(ReportGroup newGroup, int subgroupIndex) {
        int groupLevelN = getVisualGroupLevelN();
        int newHierarchicalLevelN = newGroup.getHierarchicalLevelN();
        int totalLevelN = groupLevelN + newHierarchicalLevelN;
        int[] path = new int[totalLevelN + 1];
        if (groupLevelN > 0) // copy current visual path as a base
            System.arraycopy(visualGroupPath.getIds(), 0, path, 0, groupLevelN);
        int currentIndex = 0; // iterate on all previous groups to assign the correct visual path to the group
        boolean alreadyFound = false;
        for (int index = subgroupIndex - 1; index >= 0; --index) {
            if (logicalSubgroups[index].getHierarchicalLevelN() == newHierarchicalLevelN)
                ++currentIndex; // a sibling on the same level
            else if (logicalSubgroups[index].getHierarchicalLevelN() < newHierarchicalLevelN) { // a group on a higher level
                path[groupLevelN + newHierarchicalLevelN] = toHierarchicalChildIndex(currentIndex);
                if (!alreadyFound) {
                    // The target's hierarchicalChildren must already have been sized through
                    // setHierarchicalChildN.
                    logicalSubgroups[index].hierarchicalChildren[currentIndex] = newGroup;
                    alreadyFound = true;
                }
                --newHierarchicalLevelN;
                currentIndex = 0; // for the next lower level, start at index zero
            }
        }
        // The remaining top entry is a visual index; only when no shallower sibling was found does
        // newGroup also become this group's visual child at that position.
        path[groupLevelN + newHierarchicalLevelN] = toVisualIndex(currentIndex);
        if (!alreadyFound) {
            addVisualChild(newGroup, currentIndex);
            alreadyFound = true;
        }
        newGroup.setVisualGroupPath(new VisualGroupPath(path));
    }

    /**
     * Follows groupNumber one element per level from this group; a slot index beyond the array or
     * an empty slot yields null.
     */
    public ReportGroup getGroup(int[] groupNumber) {
        if (logicalGroupPath == null && groupNumber == null) // this is the "No group" (root)
            return this;
        int groupLevelN = getLogicalGroupLevelN();
        if (groupLevelN == groupNumber.length) // this is the target group
            return this;
        int subgroupIndex = groupNumber[groupLevelN];
        if (subgroupIndex >= getLogicalSubgroupN() || logicalSubgroups[subgroupIndex] == null) // there is no such subgroup
            return null;
        return logicalSubgroups[subgroupIndex].getGroup(groupNumber); // descend one level
    }

    /**
     *
     * @param groupNumber
     * @return this < groupNumber ? -1 : this == groupNumber ? 0 : 1
     */
    public int compareTo(int[] groupNumber) {
        // Orders first by depth, then element by element, so {5} ranks before {0, 0}; the root
        // (null path) ranks before every other group.
        if (logicalGroupPath == null)
            return groupNumber == null ? 0 : -1;
        if (groupNumber == null)
            return 1;
        if (logicalGroupPath.length < groupNumber.length)
            return -1;
        if (logicalGroupPath.length > groupNumber.length)
            return 1;
        for (int i = 0; i < logicalGroupPath.length; ++i) {
            if (logicalGroupPath[i] < groupNumber[i])
                return -1;
            else if (logicalGroupPath[i] > groupNumber[i])
                return 1;
        }
        return 0; // the group number are the same
    }

    // hierarchy levels

    public int getHierarchicalLevelN() {
        return hierarchicalLevelN;
    }

    void setHierarchicalLevelN(int hierarchyLevelN) {
        this.hierarchicalLevelN = hierarchyLevelN;
    }

    public int getNHierarchicalChildren() {
        return hierarchicalChildren == null ? 0 : hierarchicalChildren.length;
    }

    /**
     * Discards any previously stored children; zero or a negative count leaves no array.
     */
    void setHierarchicalChildN(int n) {
        hierarchicalChildren = n > 0 ? new ReportGroup[n] : null;
    }

    // visual hierarchy
    // non-negative indices denote visual subgroups, negative indices denote hierarchical children

    public static boolean isVisualSubgroup(int subgroupIndex) {
        return subgroupIndex >= 0;
    }

    public static int getVisualSubgroupN(int subgroupIndex) {
        return toVisualIndex(subgroupIndex);
    }

    private static int toVisualIndex(int subgroupIndex) {
        return subgroupIndex;
    }

    public static boolean isHierarchicalChildN(int subgroupIndex) {
        return (subgroupIndex < 0);
    }

    /**
     * Decodes a negative path entry back to its hierarchicalChildren index, e.g. -3 gives 2.
     */
    public static int getHierarchicalChildN(int subgroupIndex) {
        return toHierarchicalChildIndex(subgroupIndex);
    }

    /**
     * Maps 0 to -1, 1 to -2 and so on; the mapping is its own inverse, so it both encodes and
     * decodes.
     */
    private static int toHierarchicalChildIndex(int subgroupIndex) {
        return -subgroupIndex - 1;
    }

    int getVisualChildN() {
        return visualSubgroups == null ? 0 : visualSubgroups.length;
    }

    void ensureVisualChildren(int newSubgroupN) {
        int oldSubgroupN = getVisualChildN();
        if (newSubgroupN <= oldSubgroupN)
            return;
        ReportGroup[] oldVisualChildren = visualSubgroups;
        visualSubgroups = new ReportGroup[newSubgroupN];
        if (oldSubgroupN > 0)
            System.arraycopy(oldVisualChildren, 0, visualSubgroups, 0, oldSubgroupN);
    }

    private void addVisualChild(ReportGroup newGroup, int subgroupIndex) {
        ensureVisualChildren(subgroupIndex + 1);
        visualSubgroups[subgroupIndex] = newGroup;
    }

    public VisualGroupPath getVisualGroupPath() {
        return visualGroupPath;
    }

    private void setVisualGroupPath(VisualGroupPath visualGroupPath) {
        this.visualGroupPath = visualGroupPath;
    }

    public int getVisualGroupLevelN() {
        return visualGroupPath == null ? 0 : visualGroupPath.getLevelN();
    }

    /**
     * True when no subgroup array exists or any slot within it is still empty.
     */
    public boolean hasMissingSubgroup() {
        if (logicalSubgroups == null)
            return true;
        for (int i = 0; i < logicalSubgroups.length; ++i)
            if (logicalSubgroups[i] == null)
                return true;
        return false;
    }

    public Iterator getVisualChildren() {
        // The iterator builds its own combined array from both arrays at this moment; empty slots
        // come back as null entries.
        return new VisualChildIterator(visualSubgroups, hierarchicalChildren);
    }

    public static class VisualGroupPath {

        private int[] ids;

        /**
         * Keeps a reference to the passed array, not a copy.
         */
        VisualGroupPath(int[] ids) {
            this.ids = ids;
        }

        // the visual path is immutable

        VisualGroupPath(VisualGroupPath oldPath, int idIncrement) {
            // Copies the old entries and appends idIncrement, so a null or empty old path yields a
            // single-level path.
            int oldLevelN = ((oldPath == null) || (oldPath.ids == null)) ? 0 : oldPath.ids.length;
            ids = new int[oldLevelN + 1];
            if (oldLevelN > 0) {
                assert oldPath != null;
                System.arraycopy(oldPath.ids, 0, ids, 0, oldLevelN);
            }
            ids[oldLevelN] = idIncrement;
        }

        public int getLevelN() {
            return ids == null ? 0 : ids.length;
        }

        public int getGroupIDForLevel(int level) {
            return ids[level];
        }

        public int getGroupID() {
            return ids[ids.length - 1]; // return ID of last level
        }

        int[] getIds() {
            return ids;
        }

        /**
         * Joins entries with dots, e.g. {0, -3} gives "0.-3"; a null path gives an empty string.
         */
        public String toString() {
            StringBuffer sBuf = new StringBuffer();
            if (ids != null)
                for (int i = 0; i < ids.length; ++i) {
                    if (i > 0)
                        sBuf.append(".");
                    sBuf.append(ids[i]);
                }
            return sBuf.toString();
        }
    }

    /**
     * Iterates a fixed snapshot of visual children followed by hierarchical children; removal is
     * not supported.
     */
    private static class VisualChildIterator implements Iterator {

        private ReportGroup[] groups;
        private int position;

        VisualChildIterator(ReportGroup[] visualChildren) {
            this(visualChildren, null);
        }

        /**
         * Visual children fill the front of the combined array and hierarchical children follow
         * them.
         */
        VisualChildIterator(ReportGroup[] visualChildren, ReportGroup[] hierarchyChildren) {
            int visualChildN = visualChildren == null ? 0 : visualChildren.length;
            int hierarchyChildN = hierarchyChildren == null ? 0 : hierarchyChildren.length;
            groups = new ReportGroup[visualChildN + hierarchyChildN];
            if (visualChildN > 0)
                System.arraycopy(visualChildren, 0, groups, 0, visualChildN);
            if (hierarchyChildN > 0)
                System.arraycopy(hierarchyChildren, 0, groups, visualChildN, hierarchyChildN);
        }

        public boolean hasNext() {
            if (groups == null)
                return false;
            return position < groups.length;
        }

        public Object next() {
            if ((groups == null) || (position >= groups.length))
                throw new NoSuchElementException();
            return groups[position++];
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
