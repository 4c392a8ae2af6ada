/*
 * Holds one group of shapes within a drawing and can nest further groups under it. A group keeps
 * its shapes in insertion order, together with a sorted map from id to shape, tracks the largest
 * id added, and lists child groups that share its drawing container. Only a group with no parent
 * can also get a patriarch shape, which is kept apart from the shape list. Counts, largest id and
 * body size recurse into child groups. write emits the patriarch, then each shape through the
 * drawing's builder, then each child group: the same parts getBodySize sums.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
Used to group shapes into a complex drawing
*/
final class GroupShapeContainer extends EscherContainerBase {

    /**
     * Shared by every group in the drawing; write reaches the builder through it to emit each
     * shape.
     */
    private final DrawingContainer container;
    /**
     * Set only by createPatriarch on a group with no parent; it is never added to the shape list
     * or the id map.
     */
    private PatriarchContainer patriarch;
    private final List<GroupShapeContainer> childGroups;
    private GroupShapeContainer parentGroup;
    private final List<PatriarchContainer> shapes;
    private final SortedMap<Integer, PatriarchContainer> shapesById;
    /**
     * -1 means no shape has been added; only addShape raises it, so the patriarch's id never
     * counts here.
     */
    private long maxShapeId;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public GroupShapeContainer(DrawingContainer container, GroupShapeContainer parentGroup) {
        super((short)0xF003);
        this.patriarch = null;
        this.maxShapeId = -1;
        this.parentGroup = null;
        this.container = container;
        this.parentGroup = parentGroup;
        this.childGroups = new ArrayList<>();
        this.shapes = new ArrayList<>();
        this.shapesById = new TreeMap<>();
    }

    //-------------------------------------------------------------------------
    // Manage content
    //-------------------------------------------------------------------------
    public int countShapes() {
        int shapeCount = shapes.size();
        if (null == childGroups) {
            return shapeCount;
        }

        // Recurses into child groups. A group with 2 shapes and one child holding 3 counts 5; the
        // child groups themselves and the patriarch are not counted.
        int childGroupCount = childGroups.size();
        for (int i = 0; i < childGroupCount; ++i) {
            shapeCount += childGroups.get(i).countShapes();
        }

        return shapeCount;
    }

    public PatriarchContainer getPatriarch() {
        return patriarch;
    }

    public PatriarchContainer getShape(int nIndex) {
        return shapes.get(nIndex);
    }

    /**
     * @return the number of group shapes of this group: its patriarch, if it has one. Group shapes
     *         made by createGroupShape are kept with the shapes.
     */
    public int getGroupShapeCount() {
        return (null == patriarch) ? 0 : 1;
    }

    /**
     * @param nIndex index of the group shape; 0 is the patriarch
     * @return the group shape
     */
    public PatriarchContainer getGroupShape(int nIndex) {
        // With a patriarch the only valid index is 0; without one every index throws.
        if (0 != nIndex || null == patriarch) {
            throw new IndexOutOfBoundsException("group shape " + nIndex);
        }
        return patriarch;
    }

    /**
     * @return the group record (FSPGR) of this group: the one its patriarch holds, null without a
     *         patriarch
     */
    public EscherGroupRecord getGroupRecord() {
        return (null == patriarch) ? null : patriarch.getShapeGroup();
    }

    /**
     * @return the number of shapes of this group, without those of its child groups
     */
    public int getShapeCount() {
        return shapes.size();
    }

    public GroupShapeContainer getChildGroup(int nIndex) {
        return childGroups.get(nIndex);
    }

    /**
     * Looks only at this group's patriarch and map, not into child groups, so shapes of a child
     * group are found only by asking that group.
     */
    public PatriarchContainer getShapeById(int shapeId) {
        // Groups without a patriarch, which means every child group, look only at their shapes.
        if (null != patriarch && shapeId == patriarch.getShapeId()) {
            return patriarch;
        } else {
            return shapesById.get(shapeId);
        }
    }

    public GroupShapeContainer getParentGroup() {
        return parentGroup;
    }

    /**
     * Each new shape is opened before its id is set, then added at the end of the list; list order
     * is write order.
     */
    public PatriarchContainer addShape(int id) {
        PatriarchContainer shape = new PatriarchContainer(this);
        shape.open();

        shape.setShapeId(id);

        shapes.add(shape);

        // Kept as a running maximum, so ids need not be added in ascending order.
        if (id > maxShapeId) {
            maxShapeId = (long)id;
        }

        // A repeated id adds a second shape to the list but leaves only the newer one in the map.
        shapesById.put(id, shape);

        return shape;
    }

    /**
     * Takes the largest of this group's value and every descendant's. If this group's largest is 5
     * and a child's is 9, the result is 9; with no shapes anywhere it is -1.
     */
    public long getMaxShapeId() {
        int childGroupCount = childGroups.size();
        if (0 == childGroupCount) {
            return maxShapeId;
        }

        long nResult = maxShapeId;
        for (int i = 0; i < childGroupCount; ++i) {
            long childMaxShapeId = childGroups.get(i).getMaxShapeId();
            if (childMaxShapeId > nResult) {
                nResult = childMaxShapeId;
            }
        }

        return nResult;
    }

    public int getChildGroupCount() {
        return childGroups.size();
    }

    /**
     * The child shares this group's drawing container and is opened before it is added.
     */
    public GroupShapeContainer addChildGroup() {
        GroupShapeContainer group = new GroupShapeContainer(container, this);
        group.open();
        childGroups.add(group);
        return group;
    }

    /**
     * Only a group with no parent may hold a patriarch; a child group throws here.
     */
    public void createPatriarch(int nPrimaryId) {
        if (null != parentGroup) {
            throw new UnsupportedOperationException("cannot create patriarch shape in child groups");
        }

        patriarch = new PatriarchContainer(this);
        patriarch.open();

        patriarch.makePatriarch(nPrimaryId);
    }

    /**
     * A group that already has a patriarch throws, so group shapes go into child groups. The new
     * shape is added like any other, so it is counted, mapped and written with the shapes.
     */
    public PatriarchContainer createGroupShape(int nPrimaryId) {
        if (null != patriarch) {
            throw new UnsupportedOperationException("cannot create group shape in root group");
        }

        PatriarchContainer newShape = addShape(nPrimaryId);
        newShape.createShapeGroup();

        return newShape;
    }

    //-------------------------------------------------------------------------
    // Manage resources
    //-------------------------------------------------------------------------
    @Override
    public void open() {
        // Resets only the patriarch and largest id; shape and child lists are cleared by close,
        // not here.
        if (isInitialized()) {
            throw new UnsupportedOperationException(ALREADY_INITIALIZED_MESSAGE);
        }
        maxShapeId = -1;
        patriarch = null;
        initialized = true;
    }

    // Closes all child groups and shapes and clears the group's contents
    @Override
    public void close() {
        // Closes child groups first, then shapes, then the patriarch, and empties every list and
        // the map so nothing stays reachable.
        int childGroupCount = childGroups.size();
        for(int i = 0; i < childGroupCount; ++i) {
            childGroups.get(i).close();
        }
        childGroups.clear();

        int shapeCount = shapes.size();
        for (int i = 0; i < shapeCount; ++i) {
            shapes.get(i).close();
        }
        shapes.clear();
        shapesById.clear();
        if (null != patriarch) {
            patriarch.close();
        }
        patriarch = null;
        // Back to -1, so a later getMaxShapeId reports no shapes.
        maxShapeId = -1;
    }

    //-------------------------------------------------------------------------
    // Persistence
    //-------------------------------------------------------------------------
    @Override
    public void prepareWrite() {
        // NOP
    }

    @Override
    public long getBodySize() {
        // Sums the same three parts write emits, in the same order, so the header length matches
        // the body.
        long nSize = 0;

        if (null != patriarch) {
            nSize += patriarch.getTotalSize();
        }

        int nShapeCount = shapes.size();
        for (int i = 0; i < nShapeCount; ++i) {
            nSize += shapes.get(i).getTotalSize();
        }

        int childGroupCount = childGroups.size();
        for (int i = 0; i < childGroupCount; ++i) {
            nSize += childGroups.get(i).getTotalSize();
        }

        return nSize;
    }

    @Override
    public void write(IEndianWriter os, boolean writeHdr)
    throws IOException
    {
        // Does nothing for groups; kept so the write follows the same steps as other containers.
        prepareWrite();

        if (writeHdr) {
            writeHeader(os);
        }

        if (null != patriarch) {
            // The patriarch writes itself, header included.
            patriarch.write(os, true);
        }

        PatriarchContainer temp = null;
        int nShapeCount = shapes.size();
        for (int i = 0; i < nShapeCount; ++i) {
            temp = shapes.get(i);
            // Shapes are written by the builder rather than by the shape, so the builder's bytes
            // for each shape must add up to the shape's getTotalSize that getBodySize uses.
            container.getBuilder().writeShape(temp, os);
        }

        GroupShapeContainer temp2 = null;
        int nChildCount = childGroups.size();
        for (int i = 0; i < nChildCount; ++i) {
            temp2 = childGroups.get(i);
            // Each child group writes its own header and then recurses in the same way.
            temp2.write(os, true);
        }
    }
}
