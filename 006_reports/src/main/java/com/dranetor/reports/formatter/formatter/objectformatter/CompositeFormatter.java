package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.DimensionUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.SearchCriteria;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class represents a compound object in the Formatter Engine.  CompositeFormatter objects can
 * contain other objects including other CompositeFormatter objects.  The ordering of objects in the
 * contained children list specifies the rendering order of the objects.  Each child can have a modified
 * position within the CompositeFormatter through the use of TwipPoint attributes.
 */
public abstract class CompositeFormatter extends AbstractFormattedObject implements FormatContainer, Cloneable
{
    /** The list of child formatters. */
    private ArrayList children;

    /** Holds the mapping from each FormattedObject child to its position. */
    private HashMap positions;

    protected boolean sectionsChecked = false;

    protected boolean hasNestedSection = false;

    protected int searchIndex = 0;

    public CompositeFormatter(FormatState position, FormatState gap)
    {
        super(position, gap);
        children = new ArrayList();
    }

    public CompositeFormatter(FormatState position, FormatState gap, int defaultSize)
    {
        super(position, gap);
        children = new ArrayList(defaultSize);
    }

    /**
     * Gets the number of child FormatObjects in the child list.
     */
    public int getChildCount()
    {
        return children.size();
    }

    /**
     * Gets the child FormatObject at the specified position.
     */
    public FormattedObject getChild(int idx)
    {
        return (FormattedObject)children.get(idx);
    }

    /**
     * Adds a new child FormatObject to the Container.
     */
    public void addChild(FormattedObject obj)
    {
        insertChild(obj, children.size());
    }

    /**
     * Inserts a new FormatterObject into the children list at the given
     * offset.
     */
    public void insertChild(FormattedObject obj, int offset)
    {
        CrystalAssert.check(obj != null);
        children.add(offset, obj);
    }

    /**
     * Remove the specified child format object.
     */
    public void removeChild(int idx)
    {
        FormattedObject obj = (FormattedObject)children.remove(idx);
        if (positions != null)
        {
            positions.remove(obj);
        }
    }

    /**
     * Gets the default position of the child FormatObject within the CompositeFormatter.
     */
    protected TwipPoint getDefaultPosition(FormattedObject obj)
    {
        return TwipPoint.ZERO_POSITION;
    }

    /**
     * Gets the current position of the child FormatObject within the CompositeFormatter.
     */
    public TwipPoint getPosition(FormattedObject obj)
    {
        TwipPoint pos = null;
        if (positions != null)
        {
            pos = (TwipPoint)positions.get(obj);
        }
        if (pos == null)
        {
            pos = getDefaultPosition(obj);
        }
        return pos;
    }

    /**
     * Sets the position of the child FormatObject within the CompositeFormatter.  If the position passed in
     * is equal to the default position (from getDefaultPosition ()), the internal position table is modified
     * to remove the entry.
     */
    public void setPosition(FormattedObject obj, TwipPoint pos)
    {
        if (getDefaultPosition(obj).equals(pos))
        {
            if (positions != null)
            {
                positions.remove(obj);
            }
        }
        else
        {
            if (positions == null)
            {
                positions = new HashMap();
            }
            positions.put(obj, pos);
        }
    }

    /**
     * Gets the bounding rectangle of the given child FormatObject at the start of the object.
     */
    public TwipRect getStartBounds(FormattedObject obj)
    {
        TwipRect sb = obj.getRelativeStartBounds();
        TwipPoint fs = getPosition(obj);
        TwipRect bounds = sb.offset(fs.x, fs.y);
        return bounds;
    }

    /**
     * Gets the bounding rectangle of the given child FormatObject at the end of the object.
     */
    public TwipRect getEndBounds(FormattedObject obj)
    {
        TwipRect sb = obj.getRelativeEndBounds();
        TwipPoint fs = getPosition(obj);
        TwipRect bounds = sb.offset(fs.x, fs.y);
        return bounds;
    }

    /**
     * Splits the CompositeFormatter at the the specified cut position.
     */
    public FormatState splitAt(int cut) throws FormatException
    {
        // A cut at or past the full width is a caller error; cuts between the object width and the
        // full width fall through to the null return below.
        CrystalAssert.check(cut < getFullSize().getWidth(), "Cut position should be less than the full width");
        // cutting at or before the start does the default thing; at or after the end nothing is cut.
        if (cut <= 0)
        {
            return super.splitAt(cut);
        }
        else if (cut >= getObjectWidth())
        {
            return null;
        }

        // the objects of the container are cut in reverse order.
        Map states = null;
        // Walks backwards so that removeChild(i) does not shift the indexes of children still to
        // be visited.
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            FormattedObject child = getChild(i);
            TwipPoint cpos = getPosition(child);
            if (needsSplit(child, cut))
            {
                // The child is cut in its own coordinates, so its x offset is subtracted; a child
                // at x 100 cut at 250 is cut at 150.
                FormatState stateLayout = child.splitAt(cut - cpos.x);
                // A child that reports nothing to cut is skipped entirely, so it is neither
                // recorded nor removed even if it starts after the cut.
                if (stateLayout == null)
                {
                    continue;
                }
                if (states == null)
                {
                    states = new HashMap();
                }
                // States are keyed by the child's first data position, so two children with the
                // same first data position keep only the last one visited.
                states.put(getCutKey(child), stateLayout);
            }
            // Just remove the object from the list of objects if it starts after the cut.
            if (cpos.x > cut)
            {
                // Only children starting strictly after the cut go; a child starting exactly at
                // the cut stays.
                removeChild(i);
            }
        }
        setHorizontalCutPosition(cut);
        // Marks this container as incomplete so the remaining part is laid out again from the
        // returned state.
        complete = false;

        // the new layout does not start inside a special section.
        Boolean inSideSpecialSection = Boolean.FALSE;

        ContainerLayout containerLayout = new ContainerLayout(cut, getLayoutOwner(), states, getObjectHeight(), inSideSpecialSection);
        // The last data position is taken after the removals, so it reflects only the children
        // that remain.
        containerLayout.setLastDataPosition(findLastDataPosition(true));
        return containerLayout;
    }

    protected boolean needsSplit(FormattedObject childFormatter, int cutLocation)
    {
        // A child needs splitting when its end bounds reach past the cut location.
        TwipRect emb = getEndBounds(childFormatter);
        // Strictly greater: a child ending exactly on the cut line is not split.
        return (emb.getRight() > cutLocation);
    }

    /**
     * Sets the context object for the container.
     */
    public void setContext(CompositeFormatState containerState)
    {
    // nothing to do for a plain container.
    }

    // Extend to exactly the specified width. Composite children are extended to it first.
    protected void extendHeight(int height)
    {
        int c = getChildCount();
        for (int i = 0; i < c; i++)
        {
            FormattedObject child = getChild(i);
            if (child instanceof CompositeFormatter)
            {
                // Each composite child is asked to reach the same outer edge, so its own x offset
                // is subtracted; with 500 requested and a child at x 120, the child extends to
                // 380.
                TwipPoint pos = getPosition(child);
                ((CompositeFormatter)child).extendHeight(height - pos.x);
            }
        }
        // Only grows the width; a smaller request never shrinks it.
        if (height > getObjectWidth())
        {
            setObjectWidth(height);
        }
    }

    /**
     * Must match the key that splitAt uses, so states stored there are found again when cutting.
     */
    protected Object getCutKey(FormattedObject obj)
    {
        // the first data position of the child is used as the key.
        return obj.findFirstDataPosition(true);
    }

    protected FormatState cutInternal(int relCut, boolean forceCut, FormatState context, int max)
        throws FormatException
    {
        // if we have a layout prepare the state map for cutting vertically.
        Map states = null;
        if (context instanceof ContainerLayout)
        {
            // A copy is taken so cutVertically can add and remove entries without touching the
            // layout's own map until the cut succeeds.
            states = new HashMap();
            states.putAll(((CompositeFormatState)context).getStates());
        }
        FormatState stateLayout =
            SectionFormatter.cutVertically(this, relCut, null, states, forceCut, max, null);

        // If we have cut anything set up the layout state objects correctly
        if (stateLayout != null && context instanceof ContainerLayout)
        {
            ContainerLayout containerLayout = (ContainerLayout)context;
            // Iterates over a copy of the keys because removeState changes the layout's map during
            // the loop.
            Set keys = new HashSet(containerLayout.getStates().keySet());
            for (Iterator iter = keys.iterator(); iter.hasNext();)
            {
                Object key = iter.next();
                if (states.containsKey(key))
                {
                    containerLayout.putState(key, (FormatState)states.get(key));
                }
                else
                {
                    // Keys that cutVertically dropped belong to children removed by the cut, so
                    // their pending states are discarded too.
                    containerLayout.removeState(key);
                }
            }
            // The layout height follows the height at which the cut actually happened, which may
            // be above relCut.
            containerLayout.setContainerHeight(stateLayout.getCutHeight());
        }

        return stateLayout;
    }

    public FormatState cut(int relCut, boolean forceCut, FormatState context) throws FormatException
    {
        return cutInternal(relCut, forceCut, context, 0);
    }

    protected FormattedObject currentChild(SearchCriteria criteria)
    {
        // Always true for an int; it does not catch a negative index.
        CrystalAssert.check(searchIndex <= Integer.MAX_VALUE);
        if (criteria.forward)
        {
            if (searchIndex >= children.size())
            {
                return null;
            }
        }
        else
        {
            // it's possible that searchIndex was originally 0 and it goes to -1
            if (searchIndex < 0)
            {
                return null;
            }
        }
        return getChild(searchIndex);
    }

    protected void advancesearch(Stack state, SearchCriteria criteria)
    {
        if (criteria.forward)
        {
            searchIndex++;
        }
        else
        {
            searchIndex--;
        }
        // The nested search state belongs to the child just left, so it is cleared before moving
        // to the next child.
        state.clear();
        if (criteria.fromStart)
        {
            // only get the fields from the direction we are moving.
            criteria.fromStart = false;
        }
    }

    protected void initSearch(Stack state, SearchCriteria criteria, String runningTotalFieldName)
    {
        // A non-empty stack resumes from the child index pushed by the last successful search.
        if (!state.isEmpty())
        {
            searchIndex = ((Integer)state.pop()).intValue();
        }
        else
        {
            if (criteria.fromStart)
            {
                searchIndex = 0;
            }
            else if (criteria.forward)
            {
                searchIndex = 0;
            }
            else
            {
                searchIndex = getChildCount() - 1;
            }
        }
    }

    public boolean search(Stack state, SearchCriteria criteria, String runningTotalFieldName)
    {
        if (getChildCount() == 0)
        {
            return false;
        }
        initSearch(state, criteria, runningTotalFieldName);
        while (true)
        {
            FormattedObject child = currentChild(criteria);
            if (child == null)
            {
                return false;
            }
            if (child.search(state, criteria, runningTotalFieldName))
            {
                boolean found = true;
                // The index is pushed after the child has pushed its own state, so on resume this
                // container pops its index first.
                state.push(new Integer(searchIndex));
                return found;
            }
            advancesearch(state, criteria);
        }
    }

    /**
     * Compares two children by position: top to bottom, then left to right, then by index.
     */
    protected int compareChildren(int first, int second)
    {
        FormattedObject firstChild = getChild(first);
        FormattedObject secondChild = getChild(second);
        TwipPoint firstPos = getPosition(firstChild);
        TwipPoint secondPos = getPosition(secondChild);
        // Returns 1 when first is lower, or on the same row and not left of second; equal
        // positions fall back to list order so the ordering stays total.
        if (firstPos.y >= secondPos.y && (firstPos.y != secondPos.y || firstPos.x >= secondPos.x))
        {
            if (firstPos.y == secondPos.y && firstPos.x == secondPos.x)
            {
                if (first < second)
                {
                    return -1;
                }
                if (first > second)
                {
                    return 1;
                }
                return 0;
            }
            return 1;
        }
        return -1;
    }

    /**
     * Prepares the object and all its children for encapsulation.
     */
    public void prepareEncapsulation(EncapsulationInfo context) throws EncapsulationException
    {
        super.prepareEncapsulation(context);
        for (Iterator iter = children.iterator(); iter.hasNext();)
        {
            FormattedObject child = (FormattedObject)iter.next();
            CrystalAssert.check(child != null);
            child.prepareEncapsulation(context);
        }
    }

    /**
     * Encapsulates the object to a binary stream.
     */
    public void encapsulate(EncapsulationInfo context, ITslvOutputRecordArchive writer)
        throws ArchiveException, EncapsulationException
    {
        super.encapsulate(context, writer);
        for (Iterator iter = children.iterator(); iter.hasNext();)
        {
            FormattedObject child = (FormattedObject)iter.next();
            CrystalAssert.check(child != null);
            // Do not encapsulate the drawing objects.
            if (child instanceof DrawingObjectFormatter)
            {
                continue;
            }
            TwipPoint pos = getPosition(child);
            // make the child list encapsulate in the correct context.
            TwipSize size = context.getOrigin();
            // Only children with a non-zero offset shift the encapsulation origin, so children at
            // the origin share the parent's origin.
            if (pos.x != 0 || pos.y != 0)
            {
                context.setOrigin(new TwipSize(size.cx + pos.x, size.cy + pos.y));
            }
            try
            {
                child.encapsulate(context, writer);
            }
            finally
            {
                // restore the original context size.
                context.setOrigin(size);
            }
        }
    }

    /**
     * Applies the printing of any specific object to the given Graphics object.
     */
    public void print(Graphics2D graphics, PrintState ps) throws FormatException
    {
        super.print(graphics, ps);

        // All the children get the chance to paint themselves and clipping
        // determines which objects actually make it to the canvas. A visible,
        // unselected state paints the children twice: selected and unselected.
        if (ps.isVisible() && !ps.isSelected())
        {
            // A copy is used so the caller's print state is not changed by the two passes.
            PrintState selectedState = new PrintState(ps);
            selectedState.setVisible(true);
            selectedState.setSelected(true);
            paintVisibleChildren(graphics, selectedState);
            selectedState.setVisible(false);
            selectedState.setSelected(false);
            paintVisibleChildren(graphics, selectedState);
        }
        else
        {
            paintVisibleChildren(graphics, ps);
        }
    }

    private void paintVisibleChildren(Graphics2D graphics, PrintState ps) throws FormatException
    {
        for (Iterator iter = children.iterator(); iter.hasNext();)
        {
            FormattedObject fo = (FormattedObject)iter.next();
            TwipPoint pos = getPosition(fo);
            TwipSize size = fo.getFullSize();
            // Children whose full-size rectangle misses the clip are skipped before any transform
            // is set up.
            if (!graphics.hitClip(
                DimensionUtil.twipsToPixels(pos.x),
                DimensionUtil.twipsToPixels(pos.y),
                DimensionUtil.twipsToPixels(size.getWidth()),
                DimensionUtil.twipsToPixels(size.getHeight())))
            {
                continue;
            }
            AffineTransform oldtrans = graphics.getTransform();
            try
            {
                // Translation uses the precise pixel value while the clip test uses the rounded
                // one.
                graphics.translate(DimensionUtil.toPixelsPrecise(pos.x), DimensionUtil.toPixelsPrecise(pos.y));
                fo.print(graphics, ps);
            }
            finally
            {
                // Restored in finally so one child's offset or a failure never leaks into the next
                // child's drawing.
                graphics.setTransform(oldtrans);
            }
        }
    }

    public JComponent createComponent(boolean makeEditable) throws FormatException
    {
        if (!makeEditable)
        {
            return super.createComponent(makeEditable);
        }
        else
        {
            JPanel panel = new JPanel();
            // A null layout lets each child component be placed at its formatter position
            // directly.
            panel.setLayout(null);
            for (Iterator iter = children.iterator(); iter.hasNext();)
            {
                FormattedObject child = (FormattedObject)iter.next();
                JComponent childComp = child.createComponent(makeEditable);
                panel.add(childComp);
                TwipPoint pos = getPosition(child);
                childComp.setLocation(DimensionUtil.twipsToPixels(pos.x), DimensionUtil.twipsToPixels(pos.y));
                childComp.setSize(childComp.getPreferredSize());
            }
            // set the size
            panel.setPreferredSize(new Dimension(DimensionUtil.twipsToPixels(getObjectWidth()), DimensionUtil.twipsToPixels(getObjectHeight())));
            return panel;
        }
    }

    public boolean isSuppressedAll()
    {
        int cc = getChildCount();
        // An empty container does not count as fully suppressed.
        if (cc == 0)
        {
            return false;
        }
        for (int i = 0; i < cc; i++)
        {
            if (!getChild(i).isSuppressedAll())
            {
                return false;
            }
        }
        return true;
    }

    public boolean hasChildren()
    {
        return children.size() > 0;
    }

    public boolean isSuppressible()
    {
        return false;
    }

    public boolean hasPendingBreak()
    {
        return false;
    }

    public boolean isStartingChild()
    {
        if (getChildCount() == 0)
        {
            return false;
        }
        else
        {
            return getChild(0).isStartingChild();
        }
    }

    public boolean isEndingChild()
    {
        if (getChildCount() == 0)
        {
            return false;
        }
        else
        {
            return getChild(getChildCount() - 1).isEndingChild();
        }
    }

    public boolean isFixedHeight()
    {
        return false;
    }

    public DataContext findFirstDataPosition(boolean forData)
    {
        return findDataPosition(forData, true);
    }

    public DataContext findDataPosition(boolean forData, boolean unfiltered)
    {
        int size = children.size();
        for (int index = 0; index < size; index++)
        {
            FormattedObject child = (FormattedObject)children.get(index);
            if (unfiltered || !child.isSuppressedAll())
            {
                DataContext pos = child.findFirstDataPosition(forData);
                if (pos != null && pos.isValid())
                {
                    return pos;
                }
            }
        }

        return null;
    }

    public DataContext findLastDataPosition(boolean forData)
    {
        // Searches children from last to first and returns the first valid position.
        for (ListIterator iter = children.listIterator(children.size()); iter.hasPrevious();)
        {
            FormattedObject child = (FormattedObject)iter.previous();
            DataContext pos = child.findLastDataPosition(forData);
            if (pos != null && pos.isValid())
            {
                return pos;
            }
        }
        return null;
    }

    public DataContext findLastDataPositionFiltered(boolean forData, boolean unfiltered)
    {
        for (ListIterator iter = children.listIterator(children.size()); iter.hasPrevious();)
        {
            FormattedObject child = (FormattedObject)iter.previous();
            // With unfiltered false, fully suppressed children are ignored.
            if (child.isSuppressedAll() && !unfiltered)
            {
                continue;
            }
            DataContext pos = child.findLastDataPosition(forData);
            if (pos != null && pos.isValid())
            {
                return pos;
            }
        }

        return null;
    }

    protected LayoutResult hitTest(TwipPoint position, List result)
    {
        // ask the children first
        for (ListIterator iter = children.listIterator(children.size()); iter.hasPrevious();)
        {
            FormattedObject child = (FormattedObject)iter.previous();
            TwipPoint pos = getPosition(child);
            // The point is moved into the child's coordinates by subtracting its offset.
            TwipPoint childPosition = position.addOffset(pos.x * -1, pos.y * -1);
            AbstractFormattedObject tObj = (AbstractFormattedObject)child;
            LayoutResult lr = tObj.hitTest(childPosition, result);
            if (lr != null)
            {
                // only the first result is returned.
                return lr;
            }
        }
        LayoutResult lr = super.hitTest(position, result);
        // With no result list the container's own hit is returned; with a list it is added only
        // when no child filled it, and null is returned.
        if (result == null)
        {
            return lr;
        }
        else if (lr != null && result.isEmpty())
        {
            result.add(lr);
        }
        return null;
    }

    public Object clone() throws CloneNotSupportedException
    {
        CompositeFormatter rv = (CompositeFormatter)super.clone();
        // The child list and position map are shallow copies: the clone holds the same child
        // objects.
        rv.children = (ArrayList)children.clone();
        if (positions == null)
        {
            rv.positions = null;
        }
        else
        {
            rv.positions = (HashMap)positions.clone();
        }
        return rv;
    }

    public boolean hasSpecialChild()
    {
        int cc = getChildCount();
        for (int i = 0; i < cc; i++)
        {
            if (getChild(i).hasPendingBreak())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if there is a nested section in this object.
     */
    public boolean hasNestedSections()
    {
        // The result is cached after the first call; children added later are not checked again.
        if (sectionsChecked == false)
        {
            int cc = getChildCount();
            for (int i = 0; i < cc; i++)
            {
                AbstractFormattedObject child = (AbstractFormattedObject)getChild(i);
                if (child.hasNestedSections())
                {
                    hasNestedSection = true;
                    break;
                }
            }
            sectionsChecked = true;
        }
        return hasNestedSection;
    }

    protected void collectSections(List secs)
    {
        // A section is collected as a whole; its children are not searched for further sections.
        if (this instanceof FormatSection)
        {
            secs.add(this);
        }
        else
        {
            for (Iterator iter = children.iterator(); iter.hasNext();)
            {
                FormattedObject child = (FormattedObject)iter.next();
                if (child instanceof CompositeFormatter)
                {
                    ((CompositeFormatter)child).collectSections(secs);
                }
            }
        }
    }

    // Finds a nested formatted object by object name.
    public FormattedObject findChildByName(String name)
    {
        for (Iterator iter = children.iterator(); iter.hasNext();)
        {
            FormattedObject child = (FormattedObject)iter.next();
            // Name matching ignores case, and a direct child is tested before its own children,
            // giving a depth-first search.
            if (child.getObjectName().equalsIgnoreCase(name))
            {
                return child;
            }
            if (child instanceof CompositeFormatter)
            {
                FormattedObject retObj = ((CompositeFormatter)child).findChildByName(name);
                if (retObj != null)
                {
                    return retObj;
                }
            }
        }
        return null;
    }

    /**
     * Checks whether the object is an object repeatable by ConnectionTarget
     */
    static boolean isRepeatable(ReportObjectFormatter ro)
    {
        ConnectionTarget obj = (ConnectionTarget)ro.getDefinition();
        return obj.isRepeatCapable() && obj.getRepeatOptions().isRepeatEnabled();
    }

    /**
     * Checks whether the container is collapsible
     */
    static boolean isCollapsible(CompositeFormatter obj)
    {
        // Containers that are fixed-size sections are never entered for replication.
        if (obj instanceof FormatSection && ((FormatSection)obj).getSection().getFormatOptions().isFixedSize())
        {
            return false;
        }
        return true;
    }

    /**
     * Replicates all repeatable objects.
     */
    public int replicateChildren(int cloneCount, int step)
    {

        int i1 = 0; // index
        int replicated = 0; // number replicated

        try
        {
            for (i1 = 0; i1 < getChildCount(); i1++)
            {
                FormattedObject formatter = getChild(i1);

                if(formatter instanceof CompositeFormatter)
                {
                    CompositeFormatter child = (CompositeFormatter)formatter;
                    if ( isCollapsible( child ) )
                    {
                        replicated += child.replicateChildren(cloneCount,step);
                    }
                }
                else if( ( formatter instanceof ReportObjectFormatter ) &&
                         !( formatter instanceof DrawingObjectFormatter ) )
                {
                    ReportObjectFormatter reportObject = (ReportObjectFormatter) formatter;
                    if (isRepeatable( reportObject ))
                    {
                        TwipPoint pos = getPosition(reportObject);

                        for (int i2 = 0; i2 < cloneCount; i2++)
                        {
                            // make clone of object
                            ReportObjectFormatter clone = (ReportObjectFormatter) reportObject.clone();

                            // The n-th clone is shifted by step times n from the original, so with
                            // step 40 the clones land at offsets 40, 80, 120.
                            TwipPoint clonePos = pos.addOffset(step * (i2 + 1));
                            // The index advances past each inserted clone so the outer loop does
                            // not visit clones as new originals.
                            i1++;
                            insertChild(clone, i1);
                            setPosition(clone, clonePos);
                            replicated++;
                         }
                    }
                }
            }
        }
        catch (CloneNotSupportedException e)
        {
        }

        return replicated;
    }

    /**
     * Sets the <code>LayoutHint</code> to the all objects that have defined
     * the method setLayoutHint
     */
    public void layoutChildren(boolean pageNoAfterPrint, int pageWidth, int offsetX)
    {
        for (Iterator iter = children.iterator(); iter.hasNext();)
        {
            FormattedObject child = (FormattedObject)iter.next();
            // find the page number
            int currentOffset = getPosition(child).x + offsetX;
            if (child instanceof CompositeFormatter)
            {
                ((CompositeFormatter)child).layoutChildren(pageNoAfterPrint, pageWidth, currentOffset);
            }
            else if (child instanceof ReportObjectFormatter)
            {
                // Page numbers start at 1; with pageWidth 1000, an object at x 2500 gets page 3.
                // pageWidth must not be zero.
                int pageNo = currentOffset / pageWidth + 1;
                ((ReportObjectFormatter)child).setLayoutHint(pageNo, pageNoAfterPrint);
            }
        }
    }

    /**
     * Updates object height if children height was changed, unless object can
     * not be extended (height==0)
     *
     */
    protected void updateHeight()
    {
        // do not process 0 height sections as they can not be extended.
        if (getObjectHeight() <= 0)
        {
            return;
        }
        int newHeight = 0;
        for (Iterator iter = children.iterator(); iter.hasNext();)
        {
            FormattedObject child = (FormattedObject)iter.next();
            // Drawing objects do not contribute to the height.
            if (child instanceof DrawingObjectFormatter)
            {
                continue;
            }
            int h = getPosition(child).y + child.getFullSize().getHeight();
            if (newHeight < h)
            {
                newHeight = h;
            }
        }

        // The new height is the lowest child bottom and can be smaller than the old one, so the
        // object can shrink as well as grow.
        if (newHeight != getObjectHeight())
        {
            setObjectHeight(newHeight);
        }
    }

    /**
     * Removes empty children and containers of this formatter
     */
    public void removeEmptyChildren()
    {
        // first remove from me
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            FormattedObject child = getChild(i);
            if (child instanceof DrawingObjectFormatter)
            {
                continue;
            }
            // Zero-width children are removed; sections are kept whole and not emptied
            // recursively.
            if (child.getObjectWidth() <= 0)
            {
                removeChild(i);
            }
            else if (!(child instanceof FormatSection) && (child instanceof CompositeFormatter))
            {
                ((CompositeFormatter)child).removeEmptyChildren();
            }
        }
    }

    public Cursor getCursor()
    {
        return Cursor.getDefaultCursor();
    }

}
