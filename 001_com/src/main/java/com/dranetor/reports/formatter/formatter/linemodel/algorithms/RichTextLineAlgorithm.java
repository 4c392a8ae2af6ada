package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.linemodel.LMUserData;
import com.dranetor.reports.formatter.formatter.linemodel.ListNeighborSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This line algorithm is a modified general free-positioned algorithm.  The lines are only built 
 * around the text areas.  Special objects are either placed on an existing line when they fit,
 * or they get a line of their own.
 */
public class RichTextLineAlgorithm implements ILineAlgorithm
{
    /**
     * Make a sort key...
     */
    private static class SortableLineKey implements Comparable
    {
        /**
         * Sort key used to order the normal units by bottom for the anchoring search. Only key is
         * compared; unit is carried along and ignored by compareTo.
         */
        public int key;
        public LayoutUnit unit;

        /** constructor.*/
        public SortableLineKey()
        {
            key = 0;
            unit = null;
        }

        /**
         * compare sort keys.
         */
        public int compareTo(SortableLineKey b)
        {
            if(key < b.key)
                return -1;
            else if(key > b.key)
                return 1;
            return 0;
        }

        public boolean isSameKey(SortableLineKey b)
        {
            return (compareTo(b) == 0);
        }

        /**
         * Bridges the raw Comparable interface used by Collections.sort and binarySearch. Anything
         * other than a SortableLineKey throws ClassCastException.
         */
        @Override
        public int compareTo(Object other)
        {
            return compareTo((SortableLineKey)other);
        }
    }


    // /////////////////////////////////////////////////////////////
    // data members.
    private final List<LayoutUnit> units = new ArrayList<LayoutUnit>();
    private final List<SlottedModelLine> modelLines = new ArrayList<SlottedModelLine>();
    private final List<LayoutUnit> specialUnits = new ArrayList<LayoutUnit>();
    private final List<LayoutUnit> deferredUnits = new ArrayList<LayoutUnit>();
    private final Set indexSet = new TreeSet();


    // /////////////////////////////////////////////////////////////
    // Data Members that are only needed for a while.
    // /////////////////////////////////////////////////////////////
    // for placing - we sort the line positions.
    private final List<Integer> linePositions = new ArrayList<Integer>();
    /**
     * Both lookups are keyed by line bottom and must match modelLines. sortLines rebuilds them.
     */
    private final Map<Integer,SlottedModelLine> linesByPosition = new TreeMap<Integer,SlottedModelLine>();

    // /////////////////////////////////////////////////////////////
    // indices into the units, sorted by position
    private final Set<Integer> specialIndices = new TreeSet<Integer>();
    /**
     * These hold indices into units in the order prepareUnits sorted them, split by whether the
     * unit starts a line.
     */
    private final Set<Integer> normalIndices = new TreeSet<Integer>();

    // /////////////////////////////////////////////////////////////
    // item and line ids
    private int specialUnitCounter = 1;
    private int unitCounter = 0;


    // /////////////////////////////////////////////////////////////
    private class LineOverlapResolver
     {

        public void apply()
        {
            // The overlap passes treat an index in modelLines as vertical order, so the lines are
            // sorted first.
            sortLines();

            // try to resolve all overlaps - relies on the sorted list
            // and on the side effect exchanging Units between lines as
            // they overlap.
            for(Iterator iSpecial = getSpecialUnits().iterator(); iSpecial.hasNext();)
            {
                final LayoutUnit specialUnit = (LayoutUnit) iSpecial.next();

                // skip degenerates
                if(specialUnit.getChildCount() < 1)
                    continue;

                if(resolveOverlaps)
                {
                    resolveOverlaps(specialUnit);
                }
                else
                {
                    // make minimal adjustments only.
                    reorderChildren(specialUnit);
                }
           }
        }

        // this is used when resolveOverlaps is false.
        // it only reorders the child units into the right order.
        // no shifting of x is done at all.
        private void reorderChildren(LayoutUnit specialUnit)
        {
            // reparent all units that need it
            LayoutUnit firstChild = specialUnit.getChild(0);
            // Each child ideally sits on the line right after the previous child. For example,
            // with the first child on line 3, child 2 belongs on line 5; if it sits on line 7, it
            // is moved to 5 without any space check. Children above their ideal line are never
            // moved.
            IModelLine firstLine = firstChild.getLine();
            int firstLineIndex = getModelLines().indexOf(firstLine);

            if(firstLineIndex < 0)
            {
                CrystalAssert.ASSERT(false, "Child is not on its modelLine!?");
                return;
            }

            // scan down through children.
            for(int iChildU = 1; iChildU < specialUnit.getChildCount(); iChildU++)
            {
                final LayoutUnit child = specialUnit.getChild(iChildU);
                if(null == child)
                {
                    CrystalAssert.ASSERT(false);
                    return;
                }
                final IModelLine childLine = child.getLine();
                // find the child's index
                final int indexChildLine = getModelLines().indexOf(childLine);
                if(indexChildLine < 0)
                {
                    CrystalAssert.ASSERT(false);
                    return;
                }
                // ideally, each child follows the first one line by line.
                final int ideal = firstLineIndex + iChildU;

                // if this line is too far down, bring it up.
                if(indexChildLine > ideal)
                {
                    childLine.mergeUnit(child);
                    getModelLines().get(ideal).addUnit(child);
                }
            }
        }

            /**
             * lineBefore follows the previous child's line after any move, so each child is placed
             * relative to where its predecessor ended up.
             */
            private void resolveOverlaps(LayoutUnit specialUnit)
            {
                // reparent all units that need it
                final LayoutUnit firstChild = specialUnit.getChild(0);
                IModelLine lineBefore = firstChild.getLine();

                for(int iChildU = 1; iChildU < specialUnit.getChildCount(); iChildU++)
                {
                    final LayoutUnit child = specialUnit.getChild(iChildU);
                    final IModelLine lineAfter = child.getLine();

                    if(null == lineAfter)
                    {
                        assert false;
                        return;
                    }

                    // Successive children are expected on lines with strictly increasing bottoms.
                    assert lineAfter.getBottom() > lineBefore.getBottom();

                    // may need to be relocated.
                    // check the index
                    final int indexLineAfter = getModelLines().indexOf(lineAfter);
                    final int indexLineBefore = getModelLines().indexOf(lineBefore);

                    // only move it if it's too far down.
                    if(indexLineAfter > indexLineBefore + 1)
                    {
                        // scan up till we fail to fit.
                        final int insert = findInsertSlot(indexLineBefore + 1, indexLineAfter - 1, child.getBounds());

                        // if we didn't show any gain, don't do anything.
                        if(insert < indexLineAfter)
                        {
                            // reposition.
                            lineAfter.mergeUnit(child);
                            // The child goes through mergeUnit on its current line first, then
                            // addUnit on the target line.
                            getModelLines().get(insert).addUnit(child);
                        }
                    }

                    // the child's line after any relocation.
                    lineBefore = child.getLine();
                }
            }

            /**
             * Scans upward from bottomIndex while each line has horizontal space, and returns the
             * highest index in that unbroken run. With topIndex 3 and bottomIndex 5, if 5 and 4
             * are free but 3 is not, the result is 4. If 5 itself is full, the result is 6, and
             * the caller then leaves the child where it is.
             */
            private int findInsertSlot(int topIndex, int bottomIndex, TwipRect bounds)
            {
                int insert = bottomIndex;
                while(true)
                {
                    if(insert < topIndex)
                        return topIndex;
                    final SlottedModelLine line = getModelLines().get(insert);

                    // if this position is not available,
                    // then we can't scan further.
                    if(!line.isSpaceAvailable(bounds.getLeft(), bounds.getRight()))
                        return insert + 1;

                    // scan up...
                    insert--;
                }
            }
        }


    private final LineOverlapResolver resolver = new LineOverlapResolver();

    // horizontal overlap adjustment. Constant no matter what the algorithm is.
    private final int horzOverlapAdjustment;

    // property to change the behavior of overlap resolution
    final boolean resolveOverlaps;

    // help from the outside.
    Properties properties;

    // /////////////////////////////////////////////////////
    public RichTextLineAlgorithm(java.util.Properties _properties)
    {
            // Integer.parseInt throws NumberFormatException when HorzOverlapAdjustment is absent.
            // A missing ResolveOverlaps parses as false.
            properties = _properties;

            horzOverlapAdjustment = Integer.parseInt(this.properties.getProperty(
                            "HorzOverlapAdjustment"));

            resolveOverlaps = Boolean.parseBoolean(this.properties.getProperty(
                    "ResolveOverlaps"));
    }

    // /////////////////////////////////////////////////////////////
    // access to data needed for building the lines.
    // /////////////////////////////////////////////////////////////

        @Override
        public final boolean isModelBuilt() {
            return layoutDone;
        }

    // /////////////////////////////////////////////////////////////
    /**
         * Private Data
         */
        private boolean layoutDone = false;
        private int verticalDelta = 0;
        private TwipRect contentRect = null;
        private TwipRect boundsRect = null;

        private int breakCount = 0;

        @Override
        public final boolean isUnitVisible(int iItem) {
            // True only for item ids held in indexSet, which clearState empties.
            return indexSet.contains(iItem);
        }

        @Override
        public final int getVerticalDelta() {
            return verticalDelta;
        }

        @Override
        public final Properties getProperties()
        {
            return properties;
        }


        // /////////////////////////////////////////////////////////////
        // unit collection management.
        // /////////////////////////////////////////////////////////////
        @Override
        public int countSkippedUnits()
        {
            // Counts units not in deferredUnits, which is the same list countPlacedUnits reports.
            return units.size() - deferredUnits.size();
        }

        @Override
        public int countPlacedUnits()
        {
            return deferredUnits.size();
        }


        // /////////////////////////////////////////////////////////////
        // OBJECT LIST managment.
        // /////////////////////////////////////////////////////////////
        @Override
        public LayoutUnit addUnit(TwipRect bounds, boolean placeable)
        {
            return addUnit(bounds, (LMUserData) null, placeable);
        }

        @Override
        public LayoutUnit addUnit(TwipRect bounds, LMUserData user, boolean placeable)
        {
            // The unit keeps its own TwipRect, built from the caller's rectangle. Ids come from
            // unitCounter in insertion order.
            bounds = new TwipRect(bounds);
            LayoutUnit lunit = new LayoutUnit(unitCounter++, this, bounds);
            lunit.setPlaceable(placeable);
            lunit.setUserData(user);
            units.add(lunit);
            return lunit;
        }

    @Override
    public LayoutUnit addUnit(int left, int top, int right, int bottom, boolean placeable)
        {
            return addUnit(new TwipRect(left, top, right, bottom), placeable);
        }

        @Override
        public LayoutUnit addUnit(
            int left,
            int top,
            int right,
            int bottom,
            LMUserData user,
            boolean placeable)
        {
            return addUnit(new TwipRect(left, top, right, bottom), user, placeable);
        }

        @Override
        public LayoutUnit addDetachedUnit()
        {
            final TwipRect bounds = null;
            // Detached units have null bounds and take ids from a separate counter starting at 1,
            // so their ids can equal those of normal units. They are never sorted or placed on
            // lines here; only the overlap resolver reads them.
            LayoutUnit lunit = new LayoutUnit(specialUnitCounter++, this, bounds);
            specialUnits.add(lunit);
            return lunit;
        }

        @Override
        public void removeUnit(LayoutUnit lunit)
        {
            // Removing a unit shifts the indices held in normalIndices and specialIndices, so it
            // is expected only before layout.
            CrystalAssert.ASSERT(false == layoutDone);
            if(null == lunit)
                return;
            
            if(this != lunit.getOwner())
            {
                CrystalAssert.ASSERT(false);
                return;            
            }
            
            // Only the first identical reference is removed. A unit not in the list is ignored.
            final int max = units.size();
            for(int i = 0; i < max; i++)
            {
                if(units.get(i) != lunit)
                    continue;
                units.remove(i);
                return;
            }
        }

        @Override
        public final int getUnitCount()
        {
            return units.size();
        }

        @Override
        public LayoutUnit getUnit(int iUnit)
        {
            // If the assertion returns, ArrayList.get still throws IndexOutOfBoundsException,
            // including for negative indices, which the check lets through.
            if(iUnit >= units.size())
            {
                CrystalAssert.ASSERT(false);
            }
            return units.get(iUnit);
        }

        @Override
        public final int getDetachedUnitCount()
        {
            return specialUnits.size();
        }

        @Override
        public LayoutUnit getDetachedUnit(int iUnit)
        {
            if(iUnit >= specialUnits.size())
            {
                CrystalAssert.ASSERT(false);
            }
            return specialUnits.get(iUnit);
        }

        @Override
        public final int getModelLineCount()
        {
            return modelLines.size();
        }

        @Override
        public IModelLine getModelLine(int i)
        {
            if(i >= modelLines.size())
            {
                CrystalAssert.ASSERT(false);
            }
            return (IModelLine) modelLines.get(i);
        }

        // removes the model, ready for rebuild.
        // retains the units.
        @Override
        public void resetLayout()
        {
            // Units and their ids are kept; only lines, positions and final bounds are dropped.
            layoutDone = false;
            clearLines();
            boundsRect = null;
        }

        @Override
        public void clearAll()
        {
            // clearState empties the units, and resetLayout then drops the lines built from them.
            clearState();
            resetLayout();
        }

        private void clearLines()
        {
            linePositions.clear();

            modelLines.clear();
            linesByPosition.clear();
        }

        private void clearState()
        {
            // object management
            units.clear();
            specialUnits.clear();
            // item and line ids
            unitCounter = 1;

            // state data
            deferredUnits.clear();
            indexSet.clear();

            // units sorted by position
            normalIndices.clear();
            specialIndices.clear();

            contentRect = null;
            breakCount = 0;

        }



        // /////////////////
        // all units.

        @Override
        public final TwipRect getFinalBounds()
        {
            // Final bounds exist only after layout. getPendingBounds, below, is the content
            // rectangle that exists only before it.
            if(!layoutDone)
            {
                CrystalAssert.ASSERT(false);
                throw new IllegalStateException();
            }
            return boundsRect;
        }

        @Override
        public final TwipRect getPendingBounds()
        {
            if(layoutDone)
            {
                CrystalAssert.ASSERT(false);
                throw new IllegalStateException();
            }
            return contentRect;
        }

        @Override
        public void shiftLines(int dx, int dy)
        {
            // Lines exist only after layout. shiftUnits is the matching call for before layout.
            if(!layoutDone)
            {
                CrystalAssert.ASSERT(false);
                throw new IllegalStateException();
            }

            final int lineCount = modelLines.size();
            for(int il = 0; il < lineCount; il++)
            {
                final IModelLine line = (IModelLine) modelLines.get(il);
                line.shiftBy(dx, dy);
            }
        }
        
        @Override
        public void shiftUnits(int dx, int dy)
        {
            if(layoutDone)
            {
                CrystalAssert.ASSERT(false);
                throw new IllegalStateException();
            }

            final int unitCount = units.size();
            for(int il = 0; il < unitCount; il++)
            {
                final LayoutUnit unit =  units.get(il);
                unit.offsetBounds(dx, dy, false);
            }
        }

        
        private void prepareUnits()
        {
            // Lines are discarded first, so every run rebuilds them from the current units.
            resetLayout();
            
            int lastItem, unitCount = units.size();
            if(0 == unitCount)
                return;

            contentRect = null;
            breakCount = 0;
            
            normalIndices.clear();

            specialIndices.clear();

            // sort the units by position...
            Collections.sort(units, new LayoutUnit.compareLayoutUnitsByPosition());


            // create the initial rect from the first unit.
            LayoutUnit u = units.get(0);

            // The indices refer to positions after the sort above, and they are invalid once units
            // changes order or size.
            if(u.getStartsLine())
            {
                specialIndices.add(0);
            }
            else
            {
                normalIndices.add(0);
            }


            // minHeight is seeded from the first unit even when it is not placeable; only
            // placeable units after it can lower it.
            if(u.isPlaceable())
            {
                breakCount++;
            }
            // the smallest height starts with the first unit's height.
            int minHeight = u.getBounds().getHeight();

            contentRect = u.getBounds();

            // scan all units. Accumulate breakCount and minHeight.
            for(lastItem = 1; lastItem < unitCount; lastItem++)
            {
                u = units.get(lastItem);

                if(u.getStartsLine())
                {
                    specialIndices.add(Integer.valueOf(lastItem));
                }
                else
                {
                    normalIndices.add(Integer.valueOf(lastItem));
                }

                // add the rectangle to the doc area
                TwipRect r = u.getBounds();


                if(u.isPlaceable())
                {
                    breakCount++;
                    if(r.getHeight() < minHeight)
                    {
                        minHeight = r.getHeight();
                    }
                }
                contentRect = contentRect.union(r);
            }


            // get a good delta
            if(!String.valueOf(false).equals(properties.getProperty("UseShortestObjectForDelta")))
            {
                // Half the shortest placeable unit's height, truncated. Heights of 240 and 241
                // both give 120.
                verticalDelta = minHeight / 2;
            }
            else
            {
                // only set the delta once. This is a way to allow
                // additional runs
                if(verticalDelta == 0)
                {
                    // A configured delta is read only while verticalDelta is still 0, so later
                    // runs keep it. A configured value of 0 is read again on every run.
                    verticalDelta = Integer.parseInt(properties.getProperty("VerticalDelta"));
                }
            }


            // anchor the special objects to normal units.
            anchorSpecialUnits();
        }


        // anchors each special unit to a normal unit, found by searching
        // the normal units' bottoms for the special unit's top.
        private void anchorSpecialUnits()
        {
            if(!String.valueOf(true).equals(properties.getProperty("UseAnchoringForSpecialObjects")))
                return;

            if(0 == specialIndices.size())
                return;

            if(0 == normalIndices.size())
                return;

            // create a list of all the normal units keyed by their bottom.
            final List v = new ArrayList();
            for(Integer i : normalIndices)
            {
                final SortableLineKey e = new SortableLineKey();
                // The keys are the bottoms of the normal units. The sort below is stable, so equal
                // bottoms keep their ascending unit-index order.
                final LayoutUnit nextUnit = units.get(((Integer) i).intValue());
                e.key = nextUnit.getBounds().getBottom();
                e.unit = nextUnit;
                v.add(e);
            }

            // sort ascending by bottom.
            Collections.sort(v);


            // use the sorted list and spin through all
            // the special items. Just set their anchor.
            final SortableLineKey e = new SortableLineKey();
            final SortableLineKey e2 = new SortableLineKey();

            for(Integer i : specialIndices)
            {
                final LayoutUnit unit = units.get(i);

                e.key = unit.getBounds().getTop();
                int index = Collections.binarySearch(v, e);
                // binarySearch returns -1 only for insertion point 0, meaning the top lies above
                // every normal unit's bottom, so no anchor is set.
                if(index == -1)
                {
                    // the special item starts before all the normal items.
                    continue;

                }

                if(index < 0)
                    index = -index - 2;
                e2.unit = ((SortableLineKey)v.get(index)).unit;
                unit.setNext(e2.unit);
            }
        }

        @Override
        public void runStage(ModelStage stage)
        {
            prepareUnits();

            if (units.size() <= 0) {
                return;
            }

            // we can skip if no breaks.
            if (breakCount <= 0) {
                return;
            }

            placeNormalUnits();
            // This is set before the later stages, so yOffset shifts lines instead of units from
            // here on. boundsRect stays null until the final stage, so getFinalBounds returns null
            // after an earlier stage.
            layoutDone = true;

            // Each ModelStage value stops after its own step, in the order: create lines, resolve
            // overlaps, adjust line height, offsets, special objects, then bounds and spacing
            // lines.
            if(ModelStage.MS_CREATE_LINES == stage)
                return;

            // 2. overlap resolution.
            resolver.apply();

            // 3. adjust line height.
            for (IModelLine line : modelLines) {
                if(null == line)
                {
                    CrystalAssert.ASSERT(false);
                    continue;
                }
                // Heights are taken while the units are still attached. The units are then dropped
                // from the line.
                line.adjustHeight();
                line.clearUnits();
            }

            if(ModelStage.MS_ADJUST_LINE_HEIGHT == stage)
                return;

            // adjust the line positions and rebuild the lookups
            adjustLineOffsets();
            // adjustLineOffsets moved the bottoms, so the position lookups are rebuilt before any
            // special object is placed.
            sortLines();

            if(ModelStage.MS_RESOLVE_OVERLAP == stage)
                return;

            // add all effected items back to the correct line.
            if(!String.valueOf(false).equals(properties.getProperty("ProcessSpecialObjects")))
            {
                alignSpecialObjects();
            }

            if(ModelStage.MS_SPECIAL_OBJECTS == stage)
                return;

            // align to character baseline.
            boolean alignToBaseLine = Boolean.parseBoolean(properties.getProperty("AlignToBaseLine"));

            boundsRect = new TwipRect();

            for (IModelLine line : modelLines) {
                if(null == line)
                {
                    CrystalAssert.ASSERT(false);
                    continue;
                }

                line.setAlignToBaseLine(alignToBaseLine);

                // we need the union, and the rect needs x values...
                final TwipRect lineBounds = new TwipRect(0, line.getTop(), 0, line.getBottom());
                boundsRect = boundsRect.union(lineBounds);
            }

            // This must run after boundsRect is built above, because it reads and narrows
            // boundsRect.
            addEmptySpacingLines();

            return;
        }


        // /////////////////////////////////////////////////////////////////////
        // LINE modeling area.
        // /////////////////////////////////////////////////////////////////////

        // ///////////////////////////
        // 1. fill the lines with nonspecial units.
        private void placeNormalUnits()
        {
            if(normalIndices.size() <= 0)
                return;

            LayoutUnit thisItem;
            int unitIndex;

            // TreeSet iteration is ascending, so normal units are added in sorted position order.
            for(Iterator i = normalIndices.iterator(); i.hasNext();)
            {
                unitIndex = ((Integer)i.next()).intValue();
                thisItem =units.get(unitIndex);
                addToLine(thisItem);
            }
        }

        // /////////////////////////////////////////////////////////////////
        private void alignSpecialObjects() {

            if(String.valueOf(false).equals(properties.getProperty("TopAlignSpecialObjects")))
                return;

            if(0 == specialIndices.size())
                return;

            LayoutUnit oPlaceholder;
            UnitPlacement placeholder = null;
            int unitIndex;

            for(Iterator i = specialIndices.iterator(); i.hasNext();)
            {
                unitIndex = ((Integer)i.next()).intValue();
                oPlaceholder =units.get(unitIndex);

                // Only units anchored to a normal unit are trimmed to their content before
                // placement.
                if(oPlaceholder.hasNext())
                {
                    oPlaceholder.trimToContent();
                }

                placeholder = new UnitPlacement(oPlaceholder);
                placeUnit(placeholder);
                final IModelLine lineThis = placeholder.line;


                if(placeholder.createdLine)
                {
                    lineThis.clearUnits();

                    // find the line that contains this bottom, and shift it.
                    int yBottom = lineThis.getBottom();
                    // The new line's bottom plus its extended-bottom value is where this line will
                    // end after its own shift below. With a bottom of 1000 and an extended value
                    // of 300, that gives 1300. A line above with a top of 1100 then pushes
                    // everything from 1100 down by 200.
                    int yExtendedBottom = lineThis.getExtendedBottom();
                    int yNewBottom = yBottom + yExtendedBottom;

                    // find the line above the one we placed
                    final IModelLine lineAbove = findLineContaining(yBottom);
                    if (lineAbove != null) {
                        int yLineTop = lineAbove.getTop();

                        // if they overlap.
                        if(yLineTop < yNewBottom)
                        {
                            // shift everything below that line's top.
                            yOffset(yLineTop, yNewBottom - yLineTop);
                            // If the yOffset also moved this line, it is put back at yBottom so
                            // the shift below is applied exactly once.
                            if(lineThis.getBottom() != yBottom) // then the offset happened above us.
                            {
                                // move us back
                                lineThis.shiftBy(0, yBottom - lineThis.getBottom());
                            }
                        }
                    }

                    // move down self's height.
                    lineThis.shiftBy(0, yExtendedBottom);
                }
                else
                {
                    // we need to move the line and everything below down by
                    // the delta height.
                    int yCurrentBottom = lineThis.getExtendedBottom();
                    // The extended-bottom value is read before and after clearUnits, and the
                    // difference shifts everything from this line's top. For example, 1500 before
                    // and 1400 after gives -100, which pulls the lines up.
                    int yCurrentTop = lineThis.getTop();

                    lineThis.clearUnits();

                    int yPlacedHeight = lineThis.getExtendedBottom();

                    // move down difference.
                    int yDelta = yPlacedHeight - yCurrentBottom;
                    yOffset(yCurrentTop, yDelta);
                }

                // Positions are rebuilt after each special unit, so the next placeUnit sees the
                // shifted lines.
                sortLines();
            }
        }

        //////////////////////////////////////////////////////////////////////
        private final class UnitPlacement
        {
            public LayoutUnit oPlaceholder;
            public IModelLine line;
            public boolean createdLine;

            public UnitPlacement(LayoutUnit oPlaceholder)
            {
                super();
                this.oPlaceholder = oPlaceholder;
                this.line = null;
                this.createdLine = false;
            }
        }

        //////////////////////////////////////////////////////////////////////
        private void placeUnit(UnitPlacement placeholder)
        {
            boolean placed = false;
            SlottedModelLine lineThis = null;
            final int countAllLines = modelLines.size();

            final TwipRect bounds = placeholder.oPlaceholder.getBounds();

            if(0 < countAllLines)
            {
                // This path uses the sorted linePositions together with modelLines in position
                // order, which sortLines maintains.
                Collections.sort(linePositions);
                final ListNeighborSearch.ElementAndIndex index = ListNeighborSearch.findFloor(linePositions, bounds.getTop(), false);

                final Integer posBelow = (Integer) index.element;
                final int indexPosBelow = index.index;

                // before.
                if(posBelow != null)
                {
                    if (indexPosBelow < countAllLines-1) {
                        // decide if the next line is good.
                        final SlottedModelLine lineNext = getLineAtIndex(indexPosBelow+1);
                        assert lineNext != null;

                        // Only the line after the last position before the unit's top is tried,
                        // and it must accept the top within verticalDelta.
                        if( lineNext.canFitRange(bounds.getTop(), verticalDelta))
                        {
                            lineThis = lineNext;
                            placed = true;
                        }
                    }
                }
                else
                {
                    // we may place on the first line.
                    final SlottedModelLine lineFirst = modelLines.get(0);

                    // With no position before the unit's top, the first line is used only if it
                    // starts at or above that top.
                    if(lineFirst.getTop() <= bounds.getTop())
                    {
                        lineThis = lineFirst;
                        placed = true;
                    }
                }
            }

            if(placed)
            {
                // check for horizontal placement
                if (lineThis.isSpaceAvailable(bounds.getLeft(), bounds.getRight())) {
                    lineThis.addUnit(placeholder.oPlaceholder);
                } else {
                    // we might have available shrinkage...
                    final SlottedModelLine.ShrinkStruct shrinkStruct = new SlottedModelLine.ShrinkStruct();
                    if(lineThis.canShrinkToFit(
                        placeholder.oPlaceholder,
                        horzOverlapAdjustment,
                        horzOverlapAdjustment,
                        shrinkStruct))
                    {
                        // The horizontal overlap adjustment is allowed on both sides. The unit's
                        // bounds are narrowed by the returned shrink amounts before it is added.
                        placeholder.oPlaceholder.setBounds(bounds.adjust(
                                shrinkStruct.leftShrink, 0,
                                shrinkStruct.rightShrink, 0));
                        lineThis.addUnit(placeholder.oPlaceholder);
                    }
                    else
                    {
                        // we couldn't shrink enough to fit.
                        placed = false;
                        lineThis = null; // discard this line.
                    }
                }
            }

            // you might have failed either inside the if or not at all.
            if(! placed)
            {
                // we don't have another place to put it, so make a new line.
                int yStart = bounds.getTop();
                // If a line already covers the unit's top, the new line starts one twip below that
                // line's bottom.
                final IModelLine oneLineBefore = findLineAt(yStart);

                if (oneLineBefore != null) {
                    int posLastFilled = oneLineBefore.getBottom();
                    // the yStart should be after its bottom.
                    yStart = posLastFilled + 1;
                }

                lineThis = new SlottedModelLine(yStart, 0);
                placeholder.createdLine = true;
                // Lines made here are marked special, which changes how adjustLineOffsets spaces
                // them.
                lineThis.setSpecial(true);

                final Integer posThisLine = lineThis.getBottom();

                modelLines.add(lineThis);
                linePositions.add(posThisLine);
                linesByPosition.put(posThisLine, lineThis);

                // update the units.
                lineThis.addUnit(placeholder.oPlaceholder);
            }

            placeholder.line = lineThis;
        }

        /**
         * Despite its name, indexItem is used as a y threshold. Lines are shifted when either edge
         * lies past it. Special units are tested by their top, other units and deferred units by
         * their bottom.
         */
        private void yOffset(int indexItem, int yOffset)
        {
            LayoutUnit oUnit;
            TwipRect bounds;
            final int threshold = indexItem;
            final int addAmount = yOffset;

            // if they're already on lines...
            if(layoutDone)
            {
                // look for lines who have an edge below
                // threshold
                for (IModelLine line : modelLines) {
                    if( ((line.getTop() > threshold) || (line.getBottom() > threshold)))
                    {
                        line.shiftBy(0, addAmount);
                    }
                }

                for(Integer i : specialIndices)
                {
                    oUnit = units.get(i);

                    // determine the misplaced item.
                    bounds = oUnit.getBounds();

                    if(bounds.getTop() > threshold)
                    {
                        boolean modifiesPosition = false;
                        oUnit.offsetBounds(0, addAmount, modifiesPosition);
                    }
                }

            }
            else
            {
                for(LayoutUnit u : units)
                {
                    // determine the misplaced item.
                    bounds= u.getBounds();
                    if(bounds.getBottom() > threshold)
                    {
                        u.offsetBounds(0, addAmount, false);  // not transform!
                    }
                }
            }

            // we may have to adjust deferred units too.
            for(LayoutUnit u: deferredUnits)
            {
                // determine the misplaced item.
                bounds = u.getBounds();

                if(! (bounds.getBottom() > threshold))
                    continue;

                u.offsetBounds(0, addAmount, false); // not transform!
            }
        }

        // ///
        private IModelLine addToLine(LayoutUnit unit)
        {
            if(null == unit)
            {
                CrystalAssert.ASSERT(false, "Unexpected null layoutUnit");
                throw new IllegalArgumentException();
            }

            SlottedModelLine lineThis = null;

            Integer posNearLine = null;

            final TwipRect bounds = unit.getBounds();

            // determine what line to add it to.
            // this version adds the item to a line whose position
            // lies within the vertical delta of the item's bottom.
            final int bottom = bounds.getBottom();

            // The unit joins the near line even when no slot is free and it cannot shrink, because
            // it then goes in through addUnitWithoutSlots.
            posNearLine = findNearbyLinePosition(bottom);
            if(null != posNearLine)
            {
                lineThis = linesByPosition.get(posNearLine);
                if (lineThis == null) {
                    CrystalAssert.ASSERT(false);
                    return null;
                }

                if(resolveOverlaps)
                {
                    if (lineThis.isSpaceAvailable(bounds.getLeft(), bounds.getRight()))
                    {
                        lineThis.addUnit(unit);
                    }
                    else
                    {
                        SlottedModelLine.ShrinkStruct shrinkStruct = new SlottedModelLine.ShrinkStruct();
                        if(lineThis.canShrinkToFit(unit, horzOverlapAdjustment, horzOverlapAdjustment, shrinkStruct))
                        {
                            unit.setBounds(bounds.adjust(shrinkStruct.leftShrink, 0, shrinkStruct.rightShrink, 0));
                            lineThis.addUnit(unit);
                        }
                        else
                        {
                            // Kept on this line without a slot when neither a free slot nor
                            // shrinking fits.
                            lineThis.addUnitWithoutSlots(unit);
                        }
                    }
                }
                else
                {
                    lineThis.addUnit(unit);
                }
            }
            else
            {
                lineThis = findLineForUnit(unit);

                if(null == lineThis)
                {
                    // make a new one.
                    lineThis = new SlottedModelLine(unit.getBounds().getBottom(), 0);


                    // The new line is keyed by its own bottom. linePositions and linesByPosition
                    // must stay in step with modelLines for later lookups.
                    final Integer posThisLine = lineThis.getBottom();

                    modelLines.add(lineThis);
                    linePositions.add(posThisLine);
                    this.linesByPosition.put(posThisLine, lineThis);
                }

                lineThis.addUnit(unit);
            }

            return lineThis;
        }


        /**
         * A line is near only when its distance from the bottom is strictly less than
         * verticalDelta. With a delta of 120 and a bottom of 1000, a line at 881 matches and one
         * at 880 does not. The line before is checked first, so it wins over a line after, even a
         * closer one.
         */
        private Integer findNearbyLinePosition(int bottom)
        {
            Integer posNearLine = null;

            // a near line lies in (bottom-delta, bottom] or [bottom, bottom+delta)

            Integer posClosest;

            // find the line position just before us.
            Collections.sort(linePositions);
            // linePositions is appended to unsorted by addToLine, so it must be sorted before each
            // neighbour search.
            posClosest = ListNeighborSearch.findFloor(linePositions, bottom, false).element;

            // is it within our delta?
            if(posClosest != null && (bottom - posClosest) < this.verticalDelta)
                return posClosest;


            // find the line position just after us.
            Collections.sort(linePositions);
            posClosest = ListNeighborSearch.findCeiling(linePositions, bottom, false).element;

            if(posClosest != null && (posClosest - bottom) < this.verticalDelta)
                return posClosest;

            return posNearLine;
        }


    private SlottedModelLine findLineForUnit(LayoutUnit unit) {

            assert null != unit;

            int indexLinePosBelow;

            final int EOL              = linePositions.size();

            // there is a lower bound you need to be in.
            Collections.sort(linePositions);
            // Two gates apply. There must be a line position before the unit's bottom, and the
            // walk below must start at a position not above the unit's middle. For example, a
            // bottom of 1000 and a height of 200 give a middle of 900, so the starting position
            // must be at least 900.
            final ListNeighborSearch.ElementAndIndex e = ListNeighborSearch.findFloor(linePositions, unit.getBounds().getBottom(), false);
            final Integer placeholder = (Integer) e.element;
            indexLinePosBelow = e.index;

            // No line position before the unit's bottom means there is no candidate line.
            if(null == placeholder)
                return null;

            // the rough vertical position is the middle of the unit.
            final int iRoughVPosition = unit.getBounds().getBottom() - unit.getBounds().getHeight() / 2;

            // test the line positions from the one found on,
            // as long as they are not above the rough position.
            for(int posLine = placeholder; posLine >= iRoughVPosition; posLine = linePositions.get(indexLinePosBelow).intValue())
            {
                // After the first position, indexLinePosBelow only grows, so later positions are
                // never smaller. The walk continues through every later line until one fits or the
                // list ends.
                final SlottedModelLine lineThis = linesByPosition.get(posLine);

                if (lineThis != null) {
                    // Without overlap resolution, the first registered line reached is used
                    // regardless of horizontal space.
                    if(! resolveOverlaps)
                        return lineThis;

                    // we can fit the item in, and then we're fine.
                    if(lineThis.isSpaceAvailable(unit.getBounds().getLeft(), unit.getBounds().getRight()))
                    {
                        return lineThis;
                    }

                    // there is not room; see if the unit can shrink to fit.
                    SlottedModelLine.ShrinkStruct shrinkStruct = new SlottedModelLine.ShrinkStruct();
                    if(lineThis.canShrinkToFit(unit, horzOverlapAdjustment, horzOverlapAdjustment, shrinkStruct))
                    {
                        unit.setBounds(unit.getBounds().adjust(shrinkStruct.leftShrink, 0, shrinkStruct.rightShrink, 0));
                        return lineThis;
                    }
                }

                // prepare to retry.
                if(++indexLinePosBelow >= EOL)
                {
                    // Running past the last position means no existing line takes the unit, and
                    // the caller creates one.
                    return null;
                }
            }

            return null;
        }

        // /////////////////////////////////////////////////////////////
        private void adjustLineOffsets()
        {
            final int n = modelLines.size();

            if(0 == n)
                return;

            int yCurrentBottom = 0; // bottom to use next.
            int totalHeight = 0;

            // A single line is shifted by its own bottom when it is special, plus any amount by
            // which its extended bottom exceeds its bottom. For example, a special line with a
            // bottom of 500 and an extended bottom of 650 moves by 650.
            if(1 == n)
            {
                // trivial algorithm.
                final IModelLine prevLine = modelLines.get(0);
                final int prevBot = prevLine.getBottom();
                final int prevXBot = prevLine.getExtendedBottom();
                totalHeight = 0;
                if(prevLine.isSpecial())
                {
                    totalHeight += prevBot;
                }
                if(prevXBot > prevBot)
                {
                    totalHeight += prevXBot - prevBot;
                }
                prevLine.shiftBy(0, totalHeight);
                return; //***** RETURN *****
            }

            // multiple lines require the sort.
            Collections.sort(modelLines, new SimpleModelLine.compareByPositionAndHeight());

            // adjust the bottom.
            for(int iData = 0; iData < n; iData++)
            {

                final IModelLine sm = modelLines.get(iData);

                // get the line's info.
                int bottom = sm.getBottom();
                int xthis = sm.getExtendedBottom();
                int thisTop = sm.getTop();

                // get the next line height.
                int yNextHeight = 0;

                // set up for the next line, if possible.
                if(iData + 1 < n)
                {
                    final IModelLine next = modelLines.get(iData + 1);
                    final int nextBottom = next.getBottom();
                    final int nextTop = next.getTop();
                    // This keeps the gap to the next line. For a special next line, the whole
                    // distance between the two bottoms is kept. Otherwise only a positive gap from
                    // this bottom to the next top is kept.
                    if (next.isSpecial())
                        yNextHeight = nextBottom - bottom;
                    else if (nextTop > bottom)
                        yNextHeight = nextTop - bottom;
                }

                totalHeight = 0; // used to quantify the shift.

                // A line ending above the expected bottom is moved down by the shortfall plus its
                // extended-bottom value. A line ending exactly on it moves by the extended-bottom
                // value. A line whose top pokes above it is moved so its top meets it. Otherwise
                // it stays put.
                if(bottom < yCurrentBottom)
                {
                    totalHeight = xthis + (yCurrentBottom - bottom);
                }

                // otherwise, if it rests on the last line.
                else if(bottom == yCurrentBottom)
                {
                    totalHeight = xthis;
                }

                // if its top is above the expected bottom, move it below.
                else if(thisTop < yCurrentBottom)
                {
                    totalHeight = yCurrentBottom - thisTop;
                }

                sm.shiftBy(0, totalHeight);

                // this is the expected line bottom for the next line.
                yCurrentBottom = sm.getBottom() + yNextHeight;

            }
        }

        /**
         * Adds empty lines where the gap above a line is larger
         * than the empty line height threshold.
         */
        private void addEmptySpacingLines()
        {
            if(String.valueOf(false).equals(properties.getProperty("CreateEmptyLinesForSpacing")))
                return;


            // 0. empty models cause us to early return.
            final int n = modelLines.size();
            if(0 == n)
                return;

            // lines must be sorted.
            Collections.sort(modelLines, new SimpleModelLine.compareByPositionAndHeight());

            int iData;
            SlottedModelLine lineThis = null;
            final List<SlottedModelLine> newEmptyLines = new ArrayList<SlottedModelLine>();

            SlottedModelLine lineLast = null;

            int bottomPrevLine = 0;
            int nLineHeight = 0;
            int topLine = 0;

            lineLast = modelLines.get(0);
            bottomPrevLine = lineLast.getBottom();

            // get the inter-paragraph spacing
            final int emptyLineThreshold = Integer.parseInt(properties.getProperty("EmptyLineHeightThreshold"));

            // the space above the first line.
            topLine = lineLast.getTop();
            // The gap above the first line counts too. In that case the top is passed as both
            // constructor arguments.
            if(topLine > emptyLineThreshold)
            {
                newEmptyLines.add(new SlottedModelLine(topLine, topLine));
            }

            for(iData = 0; iData < n - 1; iData++)
            {
                // this line
                lineThis = modelLines.get(iData + 1);
                topLine = lineThis.getTop();
                nLineHeight = topLine - bottomPrevLine;

                // Char-only lines get no spacing line, and bottomPrevLine is not advanced past
                // them, so the next gap is measured from the last other line.
                if(lineThis.isCharOnly())
                    {
                    continue;
                    }

                // For example, with a threshold of 300, a previous bottom of 1000 and a top of
                // 1400, the 400-twip gap gets an empty line.
                if(nLineHeight > emptyLineThreshold)
                    {
                    newEmptyLines.add(new SlottedModelLine(topLine, nLineHeight));
                }

                bottomPrevLine = lineThis.getBottom();
            }

            // add the empty lines
            for(Iterator i = newEmptyLines.iterator(); i.hasNext();)
            {
                // The new lines are appended only after the scan, so modelLines is not resized
                // while it is being indexed.
                lineThis =(SlottedModelLine) i.next();
                final Integer xThisLinePos = lineThis.getBottom();
                linePositions.add(xThisLinePos);
                linesByPosition.put(xThisLinePos, lineThis);

                modelLines.add(lineThis);
            }
            newEmptyLines.clear();

            ///////////////////////////////////////////////
            // sort again after adding the empty lines!
            Collections.sort(modelLines, new SimpleModelLine.compareByPositionAndHeight());

            final int N = modelLines.size();
            if(N > 0)
            {
                final IModelLine lineFirst = modelLines.get(0);
                final IModelLine lineLastLine = modelLines.get(N - 1);

                // The bounds are stretched up to the first line's top when the empty lines start
                // higher.
                if(lineFirst.getTop() < boundsRect.getTop())
                    {
                    boundsRect = boundsRect.withTop(lineFirst.getTop());
                    }

                if(lineLastLine.getBottom() < boundsRect.getBottom())
                    {
                    boundsRect = boundsRect.withBottom(lineLastLine.getBottom());
                    }
            }
        }

        /**
         * Find a line at or just below y.
         */
        private IModelLine findLineAt(int y)
        {
            IModelLine lineFound = null;

            Collections.sort(linePositions);

            final ListNeighborSearch.ElementAndIndex index = ListNeighborSearch.findCeiling(linePositions, y, false);
            if(index.element == null)
                return null;

            lineFound = this.linesByPosition.get(index.element);
            if(null == lineFound)
            {
                CrystalAssert.ASSERT(false);
                return null;
            }

            // The nearest position after y is accepted only if that line can fit y.
            if(lineFound.canFit(y))
                return lineFound;

            return null;
        }


        /**
         * Find a line containing y.
         * This is what you want for the line above you.
         */
        private IModelLine findLineContaining(int y)
        {
            IModelLine lineFound = null;
            Collections.sort(linePositions);
            final ListNeighborSearch.ElementAndIndex index = ListNeighborSearch.findCeiling(linePositions, Integer.valueOf(y), true);
            if(index.element == null)
                return null;

            lineFound = linesByPosition.get(index.element);
            if(null == lineFound)
            {
                CrystalAssert.ASSERT(false);
                return null;
            }

            return lineFound;
        }


        private SlottedModelLine getLineAtIndex(int i)
        {
            // Relies on linePositions being sorted and in step with linesByPosition. An index past
            // the end yields null.
            if(i >= linePositions.size())
                return null;

            final Integer position = linePositions.get(i);
            return this.linesByPosition.get(position);
        }

        protected final List<LayoutUnit> getSpecialUnits()
        {
            return specialUnits;
        }

        protected final List<SlottedModelLine> getModelLines()
        {
            return modelLines;
        }

        void sortLines()
        {
            // Rebuilds both lookups from scratch. Call this after anything that moves lines, since
            // the keys are line bottoms and go stale after a shift.
            linesByPosition.clear();
            linePositions.clear();

            Collections.sort(modelLines, new SimpleModelLine.compareByPositionAndHeight());

            Iterator ic = modelLines.iterator();
            SlottedModelLine lp = null;
            while(ic.hasNext())
            {
                lp =(SlottedModelLine) ic.next();
                linePositions.add(Integer.valueOf(lp.getBottom()));
                // A second line with an equal bottom replaces the first in linesByPosition, while
                // linePositions keeps both values.
                this.linesByPosition.put(lp.getBottom(), lp);
            }
        }
}
