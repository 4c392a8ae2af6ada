package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.FindTextOptions;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;

/**
 * Holds child formatted objects in paint order, each placed at an offset relative to this
 * container. Offsets equal to a child's default position are not stored.
 */
public abstract class FormattedObjectContainer extends FormattedObject implements IFormattedObjectContainer, Cloneable
{

    private List<IFormattedObject> children;
    /**
     * Null until the first non-default offset is set. It holds only children whose offset differs
     * from getDefaultPosition.
     */
    private HashMap<IFormattedObject, TwipPoint> offsets;
    /**
     * Cache for collectsMultipleHits, filled on its first call.
     */
    protected boolean bottomCached = false;
    protected boolean bottomValue  = false;
    protected boolean suppressedAtStart;
    protected boolean suppressedAtEnd;
    protected boolean suppressedWhenEmpty;
    /**
     * Cache for isContinued. insertChild and removeChild clear it.
     */
    private boolean   resultValid;
    private boolean   cachedResult;

    /**
     * Objects, lines and boxes a child container passed up while it was added to this one
     * (ContainerObjectFormatter.addObjectToContainer); nothing else fills them yet.
     */
    private final List<IFormattedObject> pendingObjects = new ArrayList<IFormattedObject>();
    private final List<IFormattedObject> pendingLines = new ArrayList<IFormattedObject>();
    private final List<IFormattedObject> pendingBoxes = new ArrayList<IFormattedObject>();


    public FormattedObjectContainer(FormattedObjectState startState,
        FormattedObjectState formattedState)
    {
        super(startState, formattedState);
        this.children = new ArrayList();

    }


    public FormattedObjectContainer(FormattedObjectState startState,
        FormattedObjectState formattedState, int size)
    {
        super(startState, formattedState);
        this.children = new ArrayList(size);

    }


    /**
     * True when any child is continued. The answer is kept until a child is inserted or removed
     * through this class; edits made through getChildren do not clear it.
     */
    @Override
    public boolean isContinued()
    {
        if (!this.resultValid)
        {
            this.cachedResult = false;
            Iterator i = this.children.iterator();

            while (i.hasNext())
            {
                IFormattedObject cr = (IFormattedObject) i.next();
                if (cr.isContinued())
                {
                    this.cachedResult = true;
                    break;
                }

            }
            this.resultValid = true;
        }

        return this.cachedResult;

    }


    @Override
    public int getChildCount()
    {
        return this.children.size();
    }


    @Override
    public IFormattedObject getChild(int index)
    {
        return this.children.get(index);
    }


    /**
     * Returns the live list, not a copy. Changes through it bypass the isContinued cache and the
     * offset cleanup in removeChild.
     */
    public List<IFormattedObject> getChildren()
    {
        return this.children;
    }


    public void addChild(IFormattedObject child)
    {
        // Goes through insertChild so the cache is cleared in one place.
        this.insertChild(child, this.children.size());

    }


    public void insertChild(IFormattedObject child, int index)
    {
        // index may range from 0 to the current size; ArrayList throws outside that range.
        assert child != null;
        this.children.add(index, child);
        this.resultValid = false; // new child

    }


    public void removeChild(int index)
    {
        Object o = this.children.remove(index);
        if (this.offsets != null)
        {
            // Drops the stored offset too, so the map holds no entry for a child that is gone.
            this.offsets.remove(o);
        }

        this.resultValid = false; // removed a child

    }


    public void removeObject(int index)
    {
        this.removeChild(index);
    }


    /**
     * A container has no closed border of its own: its margins are the adornment's.
     */
    public Margins getClosedMargins()
    {
        return this.getAdornmentMargins();
    }


    public IFormattedObject getChildByName(String name)
    {
        return this.findChildByName(name);
    }


    /**
     * A container's data position is the first one its children show.
     */
    public DataPosition getDataPosition(boolean evenIfSuppressed)
    {
        return this.findFirstDataPosition(evenIfSuppressed);
    }


    /**
     * A container's last data position, the last one its children show (the pair of
     * getDataPosition, as FormattedSection answers them): SinglePageFormatter resumes the next page
     * after it, FormattedColumn keeps it as its state's last position.
     */
    public DataPosition getPosition(boolean evenIfSuppressed)
    {
        return this.findLastDataPosition(evenIfSuppressed);
    }


    /**
     * A container holds no text of its own.
     */
    public String getText()
    {
        return "";
    }


    /**
     * A plain container has none of the special section flags; sections answer from their
     * properties.
     */
    public boolean isSpecialOne()
    {
        return false;
    }

    public boolean isSpecialTwo()
    {
        return false;
    }

    public boolean isSpecialThree()
    {
        return false;
    }

    public boolean isSpecialFour()
    {
        return false;
    }

    public boolean isSpecialFive()
    {
        return false;
    }

    public boolean isSpecialSix()
    {
        return false;
    }


    /**
     * Position used when no offset is stored. setPosition compares offsets against it, so it must
     * not return null for any child passed there.
     */
    protected TwipPoint getDefaultPosition(IFormattedObject child)
    {
        return TwipPoint.ZERO_POSITION;
    }


    /** Cuts the container vertically: the position becomes its height and its bottom is open. */
    public void cutAt(int cutPosition)
    {
        this.setHeightOnly(cutPosition);
        this.setClosedAtBottom(false);
    }

    /** The child's rectangle in this container: its position and size. */
    public TwipRect getRect(IFormattedObject child)
    {
        return new TwipRect(getPosition(child), child.getSize());
    }

    /**
     * ****Note: This could return null if the default position is null
     * <p>
     * returns the relative x,y offset of the object
     */
    @Override
    public TwipPoint getChildOffset(IFormattedObject child)
    {
        return getPosition(child);
    }

    public TwipPoint getPosition(IFormattedObject child)
    {
        // Falls back to the default position, which subclasses may return as null.
        TwipPoint result = null;
        if (this.offsets != null)
        {
            result = this.offsets.get(child);
        }

        if (result == null)
        {
            result = getDefaultPosition(child);
        }

        return result;

    }


    public void setPosition(IFormattedObject child, TwipPoint offset)
    {

        // Keeps the map sparse: setting a child back to its default removes its entry instead of
        // storing an equal value.
        if (getDefaultPosition(child).equals(offset))
        {
            // we dont need to store this
            if (this.offsets != null)
            {
                this.offsets.remove(child);
            }

        }
        else
        {
            if (this.offsets == null)
            {
                this.offsets = new HashMap();
            }
            this.offsets.put(child, offset);
        }

    }


    /**
     * get the bounding rect of this child, relative to the container
     * 
     * @param child
     * @return the rect of this object
     */
    public TwipRect getPositionedRect(IFormattedObject child)
    {
        // Bounds shifted by the stored or default offset. A child at offset (200, 10) whose bounds
        // start at (0, 0) ends up starting at (200, 10).
        TwipRect rect = child.getBounds();
        TwipPoint offset = getPosition(child);
        return rect.offset(offset.x, offset.y);

    }


    /**
     * get the inner area of this child, relative to the container
     * 
     * @return the inner area
     */
    public TwipRect getPositionedBounds(IFormattedObject child)
    {
        TwipRect rect = child.getInnerBounds();
        TwipPoint offset = getPosition(child);
        return rect.offset(offset.x, offset.y);

    }


    @Override
    public FormattedObjectState placeAt(int row)
    {
        // row is a horizontal cut position in this container's coordinates. At or below zero the
        // base class handles it; at or past the width nothing is cut and null is returned.
        assert row < (this.getInnerSize().getWidth()) : "Cut position should be less than the full width";

        if (row <= 0)
        {
            // cant cut at 0
            return super.placeAt(row);
        }

        if (row >= this.getWidth())
        {
            // no cut
            return null;
        }

        Map childrenState = null;

        // Walks from the last child down so removeChild(i) never shifts a child not yet visited.
        for (int i = this.getChildCount() - 1; i >= 0; i--)
        {
            IFormattedObject child = this.getChild(i);
            TwipPoint offset = this.getPosition(child);

            // check if object can be cut
            if (this.extendsPast(child, row))
            {
                // The child is cut in its own coordinates: a child at x = 300 cut at row 500 is
                // cut at 200. A null state means the child needs no cut.
                FormattedObjectState childState = child.placeAt(row - offset.x);
                if (childState == null)
                {
                    // child not cut
                    continue;
                }
                else
                {
                    if (childrenState == null)
                    {
                        childrenState = new HashMap();
                    }
                    // Stored under the child's first data position; see getStateKey.
                    childrenState.put(this.getStateKey(child), childState);
                }
            }

            // drop children that start after the cut
            if (offset.x > row)
            {
                // A child starting exactly at the cut is kept; only those starting past it are
                // dropped.
                this.removeChild(i);
            }

        }

        // The container now ends at the cut.
        this.setWidthOnly(row);
        this.setClosedAtRight(false);

        // childrenState stays null when no child was cut.
        FormattedContainerHorizontalState state = new FormattedContainerHorizontalState(row, this.getLeftState(), childrenState, this.getHeight(), null);
        state.setLastPosition(this.findLastDataPosition(true));
        return state;

    }



    /**
     * Horizontal cut that lies before any child content: the plain object cut of
     * FormattedObject.placeAt, as placeAt above does for a cut at or below zero.
     */
    protected FormattedObjectState cutBeforeContent(int cutPosition)
    {
        return super.placeAt(cutPosition);
    }


    /**
     * Uses inner bounds plus offset. A child whose right edge equals rightPos is not past it.
     */
    protected boolean extendsPast(IFormattedObject child, int rightPos)
    {
        if (this.getPositionedBounds(child).getRight() > rightPos)
        {
            return true;
        }
        return false;

    }


    public void applyState(FormattedContainerStateObject state)
    {

    }


    /**
     * Passes each nested container the width in its own coordinates: width 1000 with a child at x
     * = 200 gives 800. Widths only grow here, never shrink.
     */
    protected void setWidthOnlyChildren(int width)
    {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            IFormattedObject child = this.getChild(i);
            if (child instanceof FormattedObjectContainer)
            {
                TwipPoint offset = this.getPosition(child);
                ((FormattedObjectContainer) child).setWidthOnlyChildren(width
                    - offset.x);
            }
        }
        if (width > this.getWidth())
        {
            this.setWidth(width);
        }

    }


    /**
     * the key used to store the correct object state state
     */

    protected Object getStateKey(IFormattedObject child)
    {
        // Children with equal first data positions share one map entry, and a null position is
        // itself a usable key.
        DataPosition key = child.findFirstDataPosition(true);
        return key;

    }


    @Override
    public FormattedObjectState createStateFrom(int cutPos,
        boolean valueAffectsSize, FormattedObjectState orig)
        throws CutOnGridAdornmentException
    {
        return restoreAtIndex(cutPos, valueAffectsSize, orig, 0);

    }


    protected FormattedObjectState restoreAtIndex(int cutPos,
        boolean valueAffectsSize, FormattedObjectState orig, int seed)
    {
        Map childrenState = null;
        // Works on a copy of orig's child states so SectionCutter.cutContainer can change them. The changes
        // are then written back into orig.
        if (orig instanceof FormattedContainerHorizontalState)
        {
            childrenState = new HashMap();
            childrenState.putAll(((FormattedContainerStateObject) orig).getStatesView());
        }

        FormattedObjectState state = SectionCutter.cutContainer(this, cutPos, null, childrenState, valueAffectsSize, seed, null);

        if (state == null || childrenState == null)
        {
            return state;
        }
        else
        // children states may have been removed
        {
            FormattedContainerHorizontalState horzState = (FormattedContainerHorizontalState) orig;
            // Iterates over a copy of the keys because the loop removes entries from horzState.
            // Only keys already in orig are visited, so states the calculator added under new keys
            // are not copied back.
            Iterator iter = new HashSet(horzState.getStatesView().keySet())
                .iterator();

            while (iter.hasNext())
            {
                Object key = iter.next();
                if (childrenState.containsKey(key))
                {
                    horzState.putState(key, (FormattedObjectState) childrenState
                        .get(key));
                }
                else
                {
                    horzState.removeState(key);
                }

            }

            // The new cut position becomes the container height recorded in orig.
            horzState.setContainerHeight(state.getCutPosition());
        }

        return state;

    }


    @Override
    public void prepare(EncapsulationInfo eInfo)
        throws EncapsulationException
    {
        // This object first, then children in list order.
        super.prepare(eInfo);
        Iterator i = this.children.iterator();
        while (i.hasNext())
        {

            IFormattedObject cr = (IFormattedObject) i.next();
            assert cr != null;
            cr.prepare(eInfo);
        }

    }

    
    @Override
    public void encapsulate(EncapsulationInfo eInfo,
        ITslvOutputRecordArchive tar) throws ArchiveException,
        EncapsulationException
    {
        super.encapsulate(eInfo, tar);
        Iterator i = this.children.iterator();
        while (i.hasNext())
        {

            IFormattedObject cr = (IFormattedObject) i.next();
            assert cr != null;
            // drawing objects are not encapsulated here
            if (cr instanceof FormattedDrawingObject)
            {
                continue;
            }

            TwipPoint offset = this.getPosition(cr);

            // Each child is written with the origin moved by its offset: origin (1000, 500) and
            // offset (200, 0) give (1200, 500). The finally block puts the old origin back even
            // when a child throws, so later siblings and callers see the unshifted origin.
            TwipSize oldSize = eInfo.getOrigin();
            if ((offset.x != 0) || (offset.y != 0))
            {
                eInfo.setOrigin(new TwipSize(oldSize.cx + offset.x, oldSize.cy
                    + offset.y));
            }

            try
            {
                cr.encapsulate(eInfo, tar);
            }
            finally
            {
                // clean up this state
                eInfo.setOrigin(oldSize);
            }

        }

    }


    @Override
    protected void renderForeground(Graphics2D graphics2D)
    {
        Iterator moop;
        // List order is paint order, so later children cover earlier ones. hitTestSelf walks the
        // list in reverse to match.
        for (moop = this.children.iterator(); moop.hasNext();)
        {
            IFormattedObject child = (IFormattedObject) moop.next();
            this.paintChild(graphics2D, child);
        }

    }


    protected void paintChild(Graphics2D g, IFormattedObject child)
    {
        // Children outside the clip are not rendered at all.
        if (this.isOutsideClip(g, child))
        {
            return;
        }

        // Saved because child.render may change both the transform and the clip. The finally block
        // restores them even if rendering throws.
        final AffineTransform oldTransform = g.getTransform();
        final Shape oldClip = g.getClip();

        try
        {
            final TwipPoint objectOffset = this.getPosition(child);

            // move to that location
            g.translate(Twip.TwipsToPoints(objectOffset.x), Twip.TwipsToPoints(objectOffset.y));
            // paint the child in place
            child.render(g);
        }
        finally
        {
            // move back
            g.setTransform(oldTransform);
            // restore clip
            g.setClip(oldClip);
        }


    }


    /**
     * Tests the child's inner rectangle, converted from twips to whole points, against the current
     * clip.
     */
    public final boolean isOutsideClip(Graphics2D g, IFormattedObject child)
    {
        final TwipPoint offset = this.getPosition(child);
        final TwipSize size = child.getInnerSize();

        final int x = Twip.TwipsToPointsInt(offset.x);
        final int y = Twip.TwipsToPointsInt(offset.y);
        int nx = Twip.TwipsToPointsInt(size.getWidth());
        int ny = Twip.TwipsToPointsInt(size.getHeight());

        // A horizontal or vertical line has zero width or height. Widening that side to one point
        // keeps the line from counting as outside just for having no area.
        if ((nx == 0) && (child instanceof FormattedLineObject))
        {
            nx = 1;
        }
        if ((ny == 0) && (child instanceof FormattedLineObject))
        {
            ny = 1;
        }

        if (! g.hitClip(x, y, nx, ny))
        {
            // outside clip
            return true;
        }

        return false;

    }


    /**
     * true if this container has children and all of them are suppressed
     */

    @Override
    public boolean isSuppressedAll()
    {
        // default behavior, if all our children are suppressed then we will be to
        int count = this.getChildCount();
        if (count == 0)
        {
            // empty sections are not suppressed by default
            return false;
        }
        for (int i = 0; i < count; i++)
        {
            boolean childResult = this.getChild(i).isSuppressedAll();
            if (! childResult)
            {
                return false;
            }
        }

        return true;

    }


    @Override
    public boolean isEmpty()
    {
        // True only with no children at all; suppressed children still count.
        return (this.children.size() > 0) ? false : true;
    }


    @Override
    public boolean isSplittable()
    {
        // there is no way to artifically cut these
        // by default do nothing
        return false;

    }


    @Override
    public boolean isBreaking()
    {
        return false;

    }


    @Override
    public boolean isAtStart()
    {
        if (this.getChildCount() == 0)
        {
            // don't suppress on empty or at start if we are suppressed at start
            return isAnySuppressionSet();
        }
        else
        {
            // Once there are children, only the first one decides.
            return this.getChild(0).isAtStart();
        }
    }


    @Override
    public boolean isAtEnd()
    {
        // Empty containers are never at end. Otherwise the last child decides, or any suppression
        // flag makes it true.
        if (this.getChildCount() == 0)
        {
            return false;
        }
        else
        {
            return (this.getChild(this.getChildCount() - 1).isAtEnd()
                || isAnySuppressionSet());
        }
    }


    public void setSuppressedAtStart(boolean val)
    {
        this.suppressedAtStart = val;
    }


    public void setSuppressedAtEnd(boolean val)
    {
        this.suppressedAtEnd = val;
    }


    public void setSuppressedWhenEmpty(boolean val)
    {
        this.suppressedWhenEmpty = val;
    }


    @Override
    public boolean isCollapsible()
    {
        return false;
    }


    public boolean getSuppressedAtStart()
    {
        return this.suppressedAtStart;
    }


    public boolean getSuppressedAtEnd()
    {
        return this.suppressedAtEnd;
    }


    public boolean getSuppressedWhenEmpty()
    {
        return this.suppressedWhenEmpty;
    }


    public boolean isAnySuppressionSet()
    {
        // True when any of the three suppression flags is set.
        return (this.suppressedAtStart || this.suppressedAtEnd
            || this.suppressedWhenEmpty);
    }


    @Override
    public boolean throwUnsupported()
    {
        // Always throws; it never returns a value.
        throw new UnsupportedOperationException();
    }


    @Override
    public DataPosition findFirstDataPosition(boolean evenIfSuppressed)
    {
        // forward is true, so suppressed children are not skipped.
        return findDataPosition(evenIfSuppressed, true);
    }


    /**
     * Search through the children; suppressed children are skipped unless forward is set
     */

    public DataPosition findDataPosition(boolean evenIfSuppressed,
        boolean forward)
    {
        return findDataPosition(evenIfSuppressed, forward, false);
    }


    /**
     * The first position the children show past the page header, as findDataPosition searches
     * them: what a container on a page holds of its own.
     */
    public DataPosition findFirstPosition(boolean evenIfSuppressed,
        boolean forward)
    {
        return findDataPosition(evenIfSuppressed, forward, true);
    }


    private DataPosition findDataPosition(boolean evenIfSuppressed,
        boolean forward, boolean pastPageHeader)
    {
        // Returns the first child position that is non-null and valid (and, with pastPageHeader,
        // not in the page header), or null when there is none.
        int l = this.children.size();
        for (int i = 0; i < l; i++)
        {
            IFormattedObject child = this.children.get(i);
            if (! forward)
            {
                if (child.isSuppressedAll())
                {
                    continue;
                }
            }

            DataPosition childPos = child.findFirstDataPosition(evenIfSuppressed);
            if ((childPos != null) && (childPos.isValid()) && ! (pastPageHeader && childPos.isPageHeader()))
            {
                return childPos;
            }

        }
        return null;

    }


    @Override
    public DataPosition findLastDataPosition(boolean evenIfSuppressed)
    {
        // Searches from the last child back, without skipping suppressed children.
        ListIterator iter = this.children.listIterator(this.children.size());
        while (iter.hasPrevious())
        {
            IFormattedObject child = (IFormattedObject) iter.previous();
            DataPosition childPos = child
                .findLastDataPosition(evenIfSuppressed);
            if ((childPos != null) && (childPos.isValid()))
            {
                return childPos;
            }
        }
        return null;
    }


    /**
     * Search backwards through the children; suppressed children are skipped unless forward is set
     */

    public DataPosition findLastDataPositionFiltered(boolean evenIfSuppressed,
        boolean forward)
    {
        ListIterator iter = this.children.listIterator(this.children.size());
        while (iter.hasPrevious())
        {
            IFormattedObject child = (IFormattedObject) iter.previous();
            if (child.isSuppressedAll() && (! forward))
            {
                continue;
            }

            DataPosition childPos = child
                .findLastDataPosition(evenIfSuppressed);
            if ((childPos != null) && (childPos.isValid()))
            {
                return childPos;
            }

        }
        return null;

    }

    /*-------------Obj. model funcs -----------------*/



    /**
     * do hit test for a single point
     * 
     * @param point
     *        the point
     * @return the hit info, or null if not found
     */

    @Override
    protected HitTestInfo hitTestSelf(TwipPoint point,
        List<HitTestInfo> hitList, GroupPath tempPath)
    {

        // lets check all of my children first, with the last item first
        if (this instanceof FormattedSection)
        {
            // Inside a section, its group path replaces the one passed in, so hits below it report
            // the nearest section's path.
            GroupPath secPath = ((FormattedSection) this).getGroupPath();
            if (secPath != null)
            {
                tempPath = secPath;
            }

        }

        // Children are tested from last to first, matching paint order, so the child on top wins.
        // Every child must be a FormattedObject for the cast below.
        for (ListIterator iter = this.children.listIterator(this.children
            .size()); iter.hasPrevious();)
        {
            IFormattedObject child = (IFormattedObject) iter.previous();
            // my children are relative to my position
            TwipPoint offset = this.getPosition(child);
            // Moves the point into the child's coordinates: point (500, 300) with offset (200,
            // 100) becomes (300, 200).
            TwipPoint childLocalPoint = point.addOffset(offset.x * - 1, offset.y * - 1);

            HitTestInfo childResult = ((FormattedObject) child).hitTestSelf(childLocalPoint, hitList, tempPath);
            if (childResult != null)
            {
                // found a result, return it
                return childResult;
            }

        }

        // Only reached when no child was hit.
        HitTestInfo result =  super.hitTestSelf(point, hitList, tempPath);
        if (hitList == null)
        {
            // simple mode return the result we got
            return result;
        }

       // Only allow 1st object in multi mode to hit
        if ((result != null) && hitList.isEmpty())
        {
            hitList.add(result);
        }

        // In multi mode the result is passed back through hitList, so null is returned.
        return null;

    }


    /**
     * copies the child list and the offset map
     */

    @Override
    public Object clone() throws CloneNotSupportedException
    {

        // Copies the child list and offset map but not the children themselves; both containers
        // share the same child objects. The list cast holds because both constructors create an
        // ArrayList.
        FormattedObjectContainer foc = (FormattedObjectContainer) super.clone();
        foc.children = (List) ((ArrayList) this.children).clone();
        if (this.offsets == null)
        {
            foc.offsets = null;
        }
        else
        {
            foc.offsets = (HashMap) this.offsets.clone();
        }

        return foc;

    }


    public List<IFormattedObject> getPendingObjects()
    {
        return this.pendingObjects;
    }

    public List<IFormattedObject> getPendingLines()
    {
        return this.pendingLines;
    }

    public List<IFormattedObject> getPendingBoxes()
    {
        return this.pendingBoxes;
    }

    public void addPendingObjects(List<IFormattedObject> objects)
    {
        this.pendingObjects.addAll(objects);
    }

    public void addPendingLines(List<IFormattedObject> lines)
    {
        this.pendingLines.addAll(lines);
    }

    public void addPendingBoxes(List<IFormattedObject> boxes)
    {
        this.pendingBoxes.addAll(boxes);
    }

    public boolean containsBreaking()
    {
        int l = this.getChildCount();

        for (int i = 0; i < l; i++)
        {
            IFormattedObject child = this.getChild(i);
            if (child.isBreaking())
            {
                return true;
            }

        }
        return false;

    }


    @Override
    public boolean collectsMultipleHits()
    {
        // Computed once: true if any child collects multiple hits. Later changes to the children
        // do not update it.
        if (! this.bottomCached)
        {
            int childCount = this.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                FormattedObject obj = (FormattedObject) this.getChild(i);
                if (obj.collectsMultipleHits())
                {
                    this.bottomValue = true;
                    break;
                }

            }
            this.bottomCached = true;
        }

        return this.bottomValue;

    }


    

    public int getSize2()
    {
        return this.getChildCount();
    }


    public IFormattedObject getChildAt(int i)
    {
        // Returns null for any index outside 0 to size - 1 instead of throwing. containsText
        // relies on that to end its loop.
        if (i >= this.getSize2())
        {
            return null;
        }
        else if (i < 0)
        {
            return null;
        }

        return this.getChild(i);

    }


    boolean matchesText(FindTextOptions options, String text)
    {
        // Always matches here, so containsText always searches the children.
        return true;
    }

    /**
     * searches the children recursively; on a match the child indices are pushed onto the stack
     */

    @Override
    public final boolean containsText(Stack<Integer> indecies, FindTextOptions options, String text)
    {
        // indecies is the path to a previous match, with this level's index on top, because a
        // child pushes its own indices before this level pushes i. A new match rebuilds the path
        // the same way, so the next search resumes there.
        if (matchesText(options, text))
        {
            if (getSize2() != 0)
            {
                // Resumes at the saved index when there is one and hands the rest of the path to
                // that child.
                int i = popStartIndex(indecies, options, text);
                for (; ;)
                {
                    IFormattedObject cr = getChildAt(i);
                    if (cr == null)
                        return false; // not found
                    if (cr.containsText(indecies, options, text))
                    {
                        indecies.push(i);
                        return true;
                    }
                    else
                        i = advanceIndex(i, indecies, options);
                }
            }
        }
        return false;

    }


    private final int popStartIndex(Stack<Integer> indecies, FindTextOptions options, String text)
    {
        // Without a saved index, includeFormulas starts at 0. Otherwise searchBackward starts at 0
        // and walks upward, and the default starts at the last child and walks downward.
        if (! indecies.isEmpty())
        {
            return indecies.pop().intValue();

        }
        else if (options.includeFormulas)
            return 0;
        else
        {
            if (options.searchBackward)
                return 0;
            else
                return this.getSize2() - 1;
        }

    }


    private final int advanceIndex(int i, Stack<Integer> indecies, FindTextOptions options)
    {
        if (options.searchBackward)
            i++;
        else
            i--;
        // The saved path applies only to the child it came from, so the next child starts fresh.
        indecies.clear();
        // Clears includeFormulas on the caller's options object, so only start indices chosen
        // before the first advance use it.
        if (options.includeFormulas)
            options.includeFormulas = false;
        return i;

    }


    /**
     * compare two child objects based in their position in the container
     * 
     * @param fob1
     *        an index to the first object
     * @param fob2
     *        an index to the second object
     * @return -1 if fo1 (top left) before fo2, 0 if they are the same, 1 if fo2 (bottom right) in front of fo1
     */
    int compareChildPosition(int fob1, int fob2)
    {
        // Orders by y, then x (top to bottom, left to right), then by index. Returns 0 only when
        // both indices are the same.
        IFormattedObject f1 = getChild(fob1);
        IFormattedObject f2 = getChild(fob2);

        TwipPoint p1 = getPosition(f1);
        TwipPoint p2 = getPosition(f2);
        
        if (p1.y < p2.y || (p1.y == p2.y && p1.x < p2.x))
            return -1;
        if (p1.y != p2.y || p1.x != p2.x)
            return 1;
        if (fob1 < fob2)
            return -1;
        if (fob1 > fob2)
            return 1;
        return 0; // should not happen
    }


    /**
     * adds this object if it is a section, otherwise the sections among its descendants
     * 
     * @param sections the list of sections
     */
    
    protected void collectSections(List<FormattedSection> sections)
    {
        // Does not descend into a section, so sections nested inside one are not collected.
        if (this instanceof FormattedSection)
        {
            sections.add((FormattedSection) this);
        }
        else
        {
            Iterator iter = this.children.iterator();
            while (iter.hasNext())
            {
                IFormattedObject child = (IFormattedObject) iter.next();
                if (child instanceof FormattedObjectContainer)
                {
                    ((FormattedObjectContainer)child).collectSections(sections);
                }
            }
        }

    }

    public IFormattedObject findChildByName(String name)
    {
        // Depth-first and case-insensitive. A container whose own name matches is returned without
        // searching inside it. Every child name must be non-null.
        Iterator childIter = this.children.iterator();
        while (childIter.hasNext())
        {
            IFormattedObject child = (IFormattedObject) childIter.next();
            if (child.getName().equalsIgnoreCase(name))
            {
                return child;
            }

            else if (child instanceof FormattedObjectContainer)
            {
                IFormattedObject childResult = ((FormattedObjectContainer)child).findChildByName(name);
                if (childResult != null)
                {
                    return childResult;
                }
            }

        }
        return null;

    }


	/**
	 * can this object be replicated ?
	 */

	static boolean canReplicate(FormattedReportObject tempChild) {
	    // getReportObject must yield a ReportObject that repeats on horizontal pages (as the section
	    // formatters' deferred objects do); the other objects are not copied across a wide page.
	    ReportObject obj = (ReportObject) tempChild.getReportObject();
		return MinSectionFormatter.isDeferrable(obj);
	}

    static boolean isNotHiddenSection(
        FormattedObjectContainer childContainer)
    {
        // Objects other than sections always pass.
        if (childContainer instanceof FormattedSection)
        {
            FormattedSection fSection = (FormattedSection) childContainer;
            // don't do hidden sections!
            if (fSection.getSection().isHidden())
            {
                return false;
            }

        }
        return true;
    }


    /**
     * replicate all the children with cnt times with a spaceing of spaceingX
     * 
     * @param cnt
     * @param spaceingX
     * @return the number of replicas added
     */

    public int replicateChildren(int cnt, int spaceingX)
	{
		// The exception below is swallowed, so the count covers only copies inserted before it,
		// and those copies stay in place.
		int replicasAdded = 0;
		try
		{
			// loop childdren
			for (int i = 0; i < getChildCount(); i++)
			{
				// getChildCount is re-read on each pass, so the grown list is covered.
				// Incrementing i below skips the copies just inserted.
				IFormattedObject child = getChild(i);
				if (child instanceof FormattedObjectContainer )
				{
				    FormattedObjectContainer childContainer = (FormattedObjectContainer)  child;
				    if (isNotHiddenSection(childContainer))
					{
				        replicasAdded += childContainer.replicateChildren(cnt, spaceingX);

					}
				}
				else if (
					(child instanceof FormattedReportObject)
						&& !(child instanceof FormattedDrawingObject))
				{
                    // just replicate like any other object
                    FormattedReportObject tempChild = (FormattedReportObject) child;
                    // check if the object can be replicated
                    if (canReplicate(tempChild))
                    {
                        // get initial offset
                        TwipPoint postion = getPosition(child);
                        // Copies go directly after the original at the same y, with x shifted by
                        // spaceingX * (j + 1): x 100, spacing 500 and cnt 2 give 600 and 1100.
                        // Drawing objects are never copied.
                        for (int j = 0; j < cnt; j++)
                        {
                            // copy!
                            Object cloneOb = tempChild.clone();
                            FormattedReportObject clone =
                                (FormattedReportObject) cloneOb;

                            // move in the right direction
                            TwipPoint newPosition =
                                    // + 1 since the original stays at its own position
                                postion.addXOffset(spaceingX * (j + 1));

                            // the copies follow each other and are skipped by the outer loop
                            int posNew = ++i;
                            insertChild(clone, posNew);

                            // setPosition does not store an offset equal to the default position.
                            setPosition(clone, newPosition);
                            replicasAdded++;
                        }
                    }
				}
			}
		}
		catch (CloneNotSupportedException e)
		{
		    // should never happen
		}
		return replicasAdded;
	}
    
	/**
     * Updates the page index of the formatted report objects recursively.
     * 
     * needRenew - the flag to parse the object or not.
     * pageWidth - page width within the enclosing report. 
     * parentX - the calculated offset of enclosing object. 
     */
    public void updateLayout(boolean needRenew, int pageWidth, int parentX)
    {
        Iterator iter = this.children.iterator();        
        while (iter.hasNext())
        {
            IFormattedObject child = (IFormattedObject) iter.next();
            // Absolute x of the child, passed on as parentX to nested containers. For report
            // objects it picks a 1-based page: with pageWidth 12240, x 13000 gives page 2.
            // pageWidth must not be zero.
            int absolutePos = getPosition(child).x + parentX;
            if (child instanceof FormattedObjectContainer)
            {
                //the child object is a container.
                FormattedObjectContainer containerObj = (FormattedObjectContainer) child;
                containerObj.updateLayout(needRenew, pageWidth, absolutePos);
            }
            else if (child instanceof FormattedReportObject)
            {
                //the child object is a report object.
                //calculate the page number from the absolute position within the enclosing report.
                int pageNumber = absolutePos / pageWidth + 1; //add 1 because the page number starts from 1.
                
                FormattedReportObject reportObj = (FormattedReportObject) child;
                reportObj.setPageIndex(pageNumber,  needRenew);
            }   
        }
    }

    /**
     * Sets the height to the lowest child bottom (y plus inner height), ignoring drawing objects.
     * Skipped when the height is zero or less; with no other children the height becomes 0.
     */
    protected void updateHeight()
    {
        //just return if this section's height is 0.
        if (getHeight() <= 0)
            return ;
        
        int maxHeight = 0;
        int objHegt = 0;
        Iterator iter = this.children.iterator();
        while (iter.hasNext())
        {
            IFormattedObject child = (IFormattedObject) iter.next();
            if (child instanceof FormattedDrawingObject)
                continue;

            objHegt = getPosition(child).y + child.getInnerSize().getHeight();
            if (maxHeight < objHegt)
            {
                maxHeight = objHegt;
            }
        }
        
        //Set the height of the section to the lowest bottom of the children objects
        if (maxHeight != getHeight())
        {
            setHeight(maxHeight);
        }
    }
    

    /**
     * Remove children with zero width.
     */
    public void removeEmptyChildren()
    {
        // Walks backwards so removeChild does not shift unvisited indices. Drawing objects are
        // kept even at zero width, and recursion stops at sections. A nested container emptied
        // here stays unless its own width was already zero or less.
        for (int index = getChildCount() - 1; index >= 0; index--)
        {
            IFormattedObject child = getChild(index);
            if (child instanceof FormattedDrawingObject)
                continue;
            
            if (child.getWidth() <= 0)
            { 
                //remove the child, if it has zero width.
                removeChild(index);
            }
            else
            {
                //need process recursively the remaining children.
                if (!(child instanceof FormattedSection) && child instanceof FormattedObjectContainer)
                {
                    FormattedObjectContainer container = (FormattedObjectContainer)child;
                    container.removeEmptyChildren();
                }
            }
        }
    }


    /** Set when the container's contents are to be kept together on one page. */
    private boolean keepFlag = false;

    public void setKeepTogether(boolean keepTogether)
    {
        this.keepFlag = keepTogether;
    }

    protected boolean hasKeepFlag()
    {
        return this.keepFlag;
    }

    /** A container carries no customize flags of its own. */
    public boolean hasFlagSet()
    {
        return false;
    }

    /**
     * A container keeps no object properties of its own; the areas, sections and pages that do
     * override this.
     */
    public boolean hasValidProperties()
    {
        return false;
    }

    /**
     * A container is finished when none of its children is left unfinished.
     */
    public boolean isFinished()
    {
        for (int i = 0; i < this.getChildCount(); i++)
        {
            if (!this.getChild(i).isFinished())
            {
                return false;
            }
        }
        return true;
    }
}
