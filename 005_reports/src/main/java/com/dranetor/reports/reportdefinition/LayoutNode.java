package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.ReportException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node in an element list, holding the child elements linked to it.
 */
public class LayoutNode
{
    HorizontalElementList owner = null;
    int position = 0;
    List children = new ArrayList();

    static final int DEFAULT_OFFSET = 0;
    static final int DEFAULT_SIZE = 220;

    LayoutNode()
    {
    }

    LayoutNode(HorizontalElementList owner)
    {
        // -1 means append at the end of the owner's list.
        this(owner, -1);
    }

    /**
     * Constructs a new node at the given position in the given list. If the
     * position is out of range the node is appended to the list.
     */
    LayoutNode(HorizontalElementList owner, int position)
    {
        this.owner = owner;
        if (owner != null)
        {
            // if position is invalid, let ElementList determine it
            if (position < -1 || position >= owner.size())
                position = -1;
            // A position of -1, one below -1, or one at or past owner.size() ends up appended.
            // Example: with 3 nodes, positions 3, 5 and -2 all call add.
            if (position >= 0)
                owner.insert(this, position);
            else
                owner.add(this);
        }
    }

    /**
     * Removes this node from its list and clears the connections of
     * all its children.
     */

    void detach()
    {
        // remove node from list
        if (owner != null)
        {
            // The node leaves the list before its children are cut loose, and ends with an empty
            // child list and no owner.
            owner.remove(this);
            owner = null;
        }

        // clear the connections of all the child elements
        for (Iterator i=children.iterator(); i.hasNext();)
        {
            NestedElement child = (NestedElement) i.next();
            child.clearConnection();
        }
        children.clear();
    }

    ReportDocument getOwnerFormat()
    {
        // The owner must be set; a detached node throws NullPointerException here.
        return owner.getElementKind();
    }

    boolean isResizable()
    {
        return false;
    }

    boolean isMovable()
    {
        return false;
    }

    /**
     * Returns the list which contains this node.
     */
    HorizontalElementList getOwner()
    {
        return owner;
    }

    /**
     * Sets the <i>owner</i> of this layout node.
     */
    void setOwner(HorizontalElementList owner)
    {
        this.owner = owner;
    }

    /**
     * Returns the root of the layout tree, or null if this node is not
     * a member of a list.
     */
    ObjectSource getLayoutRoot()
    {
        return owner == null ? null : owner.getSection();
    }

    /**
     * Sets the position of this layout node.
     */
    void setPosition(int offset)
    {
        this.position = offset;
    }

    /**
     * Returns the position of this layout node.
     */
    int getPosition()
    {
        return position;
    }


    /**
     * Returns the previous sibling of this layout node. The return
     * value is null if this node is not a member of a list.
     */
    LayoutNode getPreviousSibling()
    {
        return owner == null ? null : owner.findPrevious(this);
    }

    /**
     * Looks up a node for the given offset in the owning list. The return
     * value is null if this node is not a member of a list.
     */
    LayoutNode getChildAt(int offset)
    {
        return owner == null ? null : owner.findNearestBefore(offset);
    }

    /**
     * Returns the next sibling of this layout node. The return value
     * is null if this node is not a member of a list.
     */
    LayoutNode getNextSibling()
    {
        return owner == null ? null : owner.findNextAfter(this);
    }

    /**
     * Returns a fixed value for the size of this node. By
     * default this method returns -1.
     */
    int getFixedSize()
    {
        // -1 signals that the size is NOT fixed
        return -1;
    }

    /**
     * Returns the default size of this node, used when it has no content.
     */
    int getDefaultSize()
    {
        return -1;
    }

    /**
     * Returns the minimum size of this node, used when it has no content.
     */
    int getMinimumSize()
    {
        return -1;
    }







    /**
     * This method returns the gap that occurs before this node.
     */

    int getLeadingGap()
    {
        // if we are not attached to anything, simply
        // return 0 as gap
        if (this.owner == null)
        {
            return 0;
        }

        LayoutNode previousSibling = this.getPreviousSibling();
        if (previousSibling != null)
        {
            // DEFAULT_OFFSET is 0, so the gap is the distance between positions. Example: previous
            // at 400 and this node at 1000 gives a gap of 600. The first node's gap is its own
            // position.
            return this.getPosition() - previousSibling.getPosition() - DEFAULT_OFFSET;
        }
        else
        {
            return this.getPosition() - DEFAULT_OFFSET;
        }
    }

    /**
     * Same as resize(height, null, Integer.MIN_VALUE).
     */
    void growTo(int height)
    {
        // Passes no object and Integer.MIN_VALUE as the position.
        resize(height, null, Integer.MIN_VALUE);
    }

    /**
     * Compares the given <i>height</i> with the leading gap and, if they
     * differ, calls the layout root.
     */
    void resize(int height, ReportObject2 object, int position)
    {
        int delta = height - getLeadingGap();
        ObjectSource layoutRoot = getLayoutRoot();

        // Nothing happens when the gap already equals the requested height or when the node has no
        // owner.
        if (delta != 0 && layoutRoot != null)
            layoutRoot.getHeight();
    }

    /**
     * Resizes the node according to the size of its contents.
     * The return value indicates whether or not a resize was requested.
     */
    boolean autoSize()
    {
        // Integer.MIN_VALUE selects the content height and the previous sibling's content width,
        // as adjustExtent lays out.
        return adjustExtent(
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            null, Integer.MIN_VALUE);
    }

    /**
     * Resizes the leading gap to the given <i>height</i> plus
     * <i>offset</i>. Integer.MIN_VALUE for <i>height</i> means the content
     * height, for <i>offset</i> the content width of the previous sibling.
     */
    boolean adjustExtent(
            int height,
            int offset,
            ReportObject2 object,
            int position)
    {
        boolean moved = false;
        int oldSize = getLeadingGap();
        int newSize;

        int fixedSize = getFixedSize();

        if (height == Integer.MIN_VALUE)
            height = getContentHeight();

        if (offset == Integer.MIN_VALUE)
        {
            LayoutNode previous = getPreviousSibling();
            if (previous != null)
                offset = previous.getContentWidth();
            else
                offset = 0;
        }
        // The target is the content height plus the previous sibling's content width. Example: 300
        // + 120 = 420, applied only if the gap is not already 420.
        height += offset;

        // A negative target changes nothing. A target of 0 applies the fixed size only when the
        // gap is below it, which with the default fixed size of -1 needs a negative gap.
        if (height > 0 && height != oldSize)
        {
            newSize = height;
            resize(newSize, object, position);
            moved = true;
        }
        else if (height == 0 && oldSize < fixedSize)
        {
            // Apply the fixed size when there is no content.
            newSize = fixedSize;
            resize(newSize, object, position);
            moved = true;
        }
        return moved;
    }

    /**
     * Returns the content height for this node.
     *
     */

    int getContentHeight()
    {
        int contentHeight = 0;
        for (Iterator i=children.iterator(); i.hasNext();)
        {
            NestedElement link = (NestedElement) i.next();
            ReportObject2 object = link.getObject();
            // A child's bottom is its height plus the bottom of its condition anchor; the largest
            // bottom over all children wins.
            int bottom = object.getHeight() + object.getConditionAnchor().getBottom();
            if (bottom > contentHeight)
                contentHeight = bottom;
        }

        // if the node is completely empty, pad it to its default size
        if (contentHeight == 0)
            contentHeight = this.getDefaultSize();

        // With the default getDefaultSize, an empty node reports -1, not 0.
        return contentHeight;
    }

    int getContentWidth()
    {
        int contentWidth = 0;
        for (Iterator i=children.iterator(); i.hasNext();)
        {
            NestedElement link = (NestedElement) i.next();
            ReportObject2 object = link.getObject();
            int rightSide = object.getSizeHeight() - object.getHeight()
                    + object.getConditionAnchor().getTop();
            if (rightSide > contentWidth)
                contentWidth = rightSide;
        }

        // if the node is completely empty, pad it to its minimum size
        if (contentWidth == 0)
                contentWidth = this.getMinimumSize();

        // As with the height, an empty node reports -1 unless getMinimumSize is overridden.
        return contentWidth;
    }



    int getTotalHeight()
    {
        // This is the same sum adjustExtent targets when both arguments are Integer.MIN_VALUE.
        int totalHeight = this.getContentHeight();
        LayoutNode sibling = this.getPreviousSibling();
        if (sibling != null)
        {
            totalHeight += sibling.getContentWidth();
        }
        return totalHeight;
    }





    boolean clipToContainer(ReportObject2 ro, boolean checkHeight)
    {
        // Only field and text objects that are not grid containers are handled. Both paths return
        // false.
        if ((ro.isFieldObject() && !ro.isGridContainer()) || (ro.isTextObject() && !ro.isGridContainer()))
        {
            int height = ro.getHeight();

            // Add the length of the condition anchor to the height value for comparison
            int underlayHeight = (ro.getConditionAnchor().getBottom());
            int objectHeight = height + underlayHeight;

            // Grow the leading gap if the object does not fit.
            if (checkHeight && getLeadingGap() < objectHeight)
            {
                // With checkHeight false, the gap is left alone but the object is still
                // repositioned below.
                this.growTo(objectHeight);
            }

            // The object's bottom, without the anchor, is placed on this node's position. Example:
            // position 1000 and height 250 give a top of 750.
            ro.setTop(this.getPosition() - height);
            return false;
        }
        return false;
    }

    /**
     * Called when a child object is laid out. Does nothing by default.
     * @param ro
     */
    void onChildLayout(ReportObject2 ro, boolean canGrow)
    {
    }

    /**
     * Returns the number of objects linked to this layout node.
     */
    int getChildCount()
    {
        return children.size();
    }

    /**
     * Returns the child element at the given ordinal.
     *
     * @param ordinal The ordinal index of the child node.
     * @return The child element at the given ordinal.
     */
    NestedElement getChild(int ordinal)
    {
        return (NestedElement)children.get(ordinal);
    }

    /**
     * Adds a child element to this node.
     */
    void addChild(NestedElement link)
    {
        children.add(link);
    }

    /**
     * Removes a child element from this node.
     */
    void removeChild(ObjectLinkInfo link)
    {
        children.remove(link);
    }

    /**
     * Writes the base state of this object to the given
     * output stream.
     *
     * @param stream The stream to write to.
     * @exception ReadException
     * @exception ReportException
     */
    void writeTo(ITslvOutputRecordArchive stream, ReportDocument format)
        throws ReportException,
            ReadException
    {
        // Write the held position and the number of children.
        stream.startRecord(268, 1792, 1);

        // Only the position and the child count go in this record; the children themselves are
        // saved later by writeChildren.
        stream.storeInt32(position);

        stream.storeInt32(children.size());
        stream.endRecord();
    }

    void readFrom(ITslvInputRecordArchive stream, ReportDocument format)
            throws ReportException, ReadException
    {
        stream.loadRecord(268, 1792, 101);

        this.position = stream.loadInt32();

        // The children are read later; reserve null entries for them.
        int linkedNodeCount = stream.loadInt32();
        for (int i = 0; i < linkedNodeCount; ++i)
        {
            // Until readChildren runs, getChildCount reports the stored count while getChild
            // returns null.
            this.children.add(null);
        }

        stream.skipRestOfRecord();
    }

    void writeChildren(ITslvOutputRecordArchive stream, ReportDocument format)
            throws ReportException, ReadException
    {
        // save the child elements
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            NestedElement link = (NestedElement)it.next();
            // Children are saved in list order; readChildren reads back exactly as many as
            // readFrom counted.
            link.save(stream, format);
        }
    }

    void readChildren(ITslvInputRecordArchive stream, ReportDocument format)
            throws ReportException, ReadException
    {
        // clear out the reserved entries and read one element for each of them
        int linkedNodeCount = children.size();
        children.clear();
        for (int i = 0; i < linkedNodeCount; ++i)
        {
            // The list was just cleared, so it is refilled only through NestedElement.read, which
            // receives this node.
            NestedElement.read(stream, format, this, this.getLayoutRoot());
        }
    }


}
