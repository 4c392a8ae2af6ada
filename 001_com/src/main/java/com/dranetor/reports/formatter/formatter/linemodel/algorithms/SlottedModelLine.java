package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.linemodel.ListNeighborSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A line of layout with slots.
 */
public class SlottedModelLine extends SimpleModelLine
{
    /**
     * Slot representation.
     */
    private class Slot implements Comparable<Slot>
    {
        /**
         * Distance between the start of the slot and the left margin.
         */
        int start;

        /**
         * Length of the slot.
         */
        int length;

        /**
         * Constructor
         */
        public Slot()
        {
            length = 0;
            start = 0;
        }

        /**
         * Constructor
         */
        public Slot(int initialStart, int initialLength)
        {
            start = initialStart;
            length = initialLength;
        }

        /**
         * Returns the start
         *
         * @return Returns the start.
         */
        public int getStart()
        {
            return start;
        }

        /**
         * Returns the length
         *
         * @return Returns the length.
         */
        public int getLength()
        {
            return length;
        }

        /**
         * Returns the end
         *
         * @return Returns the end.
         */
        public int getEnd()
        {
            return start + length;
        }

        public boolean isEmpty()
        {
            return 0 == length;
        }

        public boolean startsAt(Slot theSlot)
        {
            return start == theSlot.start;
        }

        public boolean fitsRange(int rangeStart, int rangeEnd)
        {
            // An empty slot has length 0 and stands for the open space to the end of the line, so
            // any range starting at or after it fits.
            if (isEmpty()) return rangeStart >= start;
            else return rangeStart >= start && rangeEnd <= getEnd();
        }

        public boolean containsPosition(int position)
        {
            // Both ends are inclusive.
            return position >= start && position <= getEnd();
        }

        @Override
        public int compareTo(Slot obj)
        {
            // NOTE: a slot starting at zero is always sorted before the others
            if (start != 0 && obj.start == 0)
            {
                return 1; // we are position 'later' in the list
            }
            else if (start == 0 && obj.start != 0)
            {
                return -1; // we are position 'earlier' in the list
            }
            else if (start < obj.start)
            {
                return -1;
            }
            else if (start > obj.start)
            {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Explicit information about how much to shrink the line by.
     */
    public static class ShrinkStruct
    {
        /** Left shrink amount */
        public int leftShrink = 0;
        /** Right shrink amount. */
        public int rightShrink = 0;

        /**
         * Default Constructor
         */
        public ShrinkStruct()
        {
            // Both fields already default to 0, so this repeats the field initialiser.
            leftShrink = 0;
        }
    }

    /**
     * List of unused spaces in a given line.
     */
    private final List<Slot> slots = new ArrayList<>();

    /**
     * True if this line only contains character objects.
     */
    private boolean charOnly = false;

    /**
     * Constructor
     */
    SlottedModelLine()
    {
        this(0, 0);
    }

    /**
     * Create a slotted model line initialized with a few values. The line has no
     * layout unit.
     *
     * @param initialPosition Initial position of the line
     * @param initialHeight initial height of the line
     */
    SlottedModelLine(int initialPosition, int initialHeight)
    {
        super(initialPosition, initialHeight);
    }

    /**
     * Is the current line character only?
     * @return true if the current line only contains characters.
     */
    public final boolean isCharOnly()
    {
        return charOnly;
    }

    /**
     * Adds the specified unit to the units list and rebuilds the slots from
     * all units of the line.
     */
    public void addUnitWithoutSlots(LayoutUnit unit)
    {
        // add unit
        units.add(unit);
        // rebuild slots
        rebuildSlots();
    }

    @Override
    public void addUnit(LayoutUnit unit)
    {
        // add the unit to the units list
        if (!unit.getStartsLine())
        {
            this.characterOnly = false;
        }
        unit.setLine(this);
        units.add(unit);
        // update the free space slots
        TwipRect unitFrame = unit.getBounds();
        // The first unit splits the empty line into a left slot ending 1 twip before it and an
        // open slot starting 1 twip after it. A unit at 500..900 gives slots 0..499 and an open
        // slot from 901.
        if (1 == units.size())
        {
            // First layout unit on the line => creates two additional empty slots.
            Slot prevSlot = new Slot(0, unitFrame.getLeft() - 1);
            Slot nextSlot = new Slot(unitFrame.getRight() + 1, 0);
            if (0 == prevSlot.length)
            {
                prevSlot.length = -1; // a unit at left 1 leaves no room; 0 would mean 'rest of the line'
            }
            slots.add(prevSlot);
            slots.add(nextSlot);
        }
        else
        {
            Slot tempSlot = new Slot(unitFrame.getLeft(), 0);
            // get the 'sorted' slot
            Collections.sort(slots);
            ListNeighborSearch.ElementAndIndex searchStruct = ListNeighborSearch
                    .findFloor(slots, tempSlot, false);
            Slot slot = (Slot) searchStruct.element;
            if (slot == null)
            {
                CrystalAssert.ASSERT(false, "found slot should not be null");
                return;
            }
            // remove it
            slots.remove(searchStruct.index);
            // insert 2 new slots
            Slot newSlot1 = new Slot();
            Slot newSlot2 = new Slot();
            newSlot1.start = slot.start;
            // The left part runs from the old slot start to 1 twip before the unit; a unit at left
            // 300 in slot 100 gives length 199.
            newSlot1.length = (unitFrame.getLeft() - slot.start - 1);
            // Pieces of 2 twips or less are dropped, because that spacing between units is always
            // treated as in use.
            if (newSlot1.length > 2)
            { // skip 2 twips spacing between units is always in use
                slots.add(newSlot1);
            }
            newSlot2.start = unitFrame.getRight() + 1;
            // If the split slot was the open slot at the line end, the right part stays open from
            // 1 twip after the unit.
            if (0 == slot.length)
            {
                newSlot2.length = 0;
                slots.add(newSlot2);
            }
            else
            {
                // Otherwise the right part runs to the old slot end; unit right 400 in slot
                // 100..600 gives start 401 and length 199.
                newSlot2.length = slot.getEnd() - unitFrame.getRight() - 1;
                if (newSlot2.length > 2)
                {
                    slots.add(newSlot2);
                }
            }
        }
    }

    /**
     * Are the two specified ranges overlapping?
     *
     * @param x1 The start of the first range
     * @param x2 The end of the first range
     * @param x3 The start of the second range
     * @param x4 The end of the second range
     * @return true if the specified ranges are overlapping.
     */
    public boolean isOverlapping(int x1, int x2, int x3, int x4)
    {
        // Tests whether the start of one range falls inside the other. Touching ends count as
        // overlapping in either argument order.
        if (x1 <= x3)
        {
            return x2 >= x3;
        }
        return x4 >= x1;
    }

    /**
     * Is the specified range overlapping a layout unit on this line?
     *
     * @param x1 The start of the range to validate
     * @param x2 The end of the range to validate
     * @return true if the specified range is not overlapping any other layout
     * unit existing on this line.
     */
    public boolean isSpaceAvailable(int x1, int x2)
    {
        // An empty line has no slots, so any range is free.
        if (0 == units.size())
        {
            // line is empty
            return true;
        }
        Slot tempSlot = new Slot(x1, x2 - x1);
        // get the 'sorted' slot
        Collections.sort(slots); // ensure the slots are sorted
        ListNeighborSearch.ElementAndIndex searchStruct = ListNeighborSearch
                .findFloor(slots, tempSlot, false);
        Slot slot = (Slot) searchStruct.element;
        if (null == slot)
        {
            // outside the line or not found => not found [not possible]
            return false;
        }

        // A range that lands in the open slot at the line end is treated as free without checking
        // its length.
        if (slot.isEmpty())
        {
            // outside of a remote slot (already taken into account above)
            return true;
        }
        else
        {
            return slot.fitsRange(x1, x2);
        }
    }

    /**
     * Can the specified unit fit on this line with some shrinking?
     *
     * @param unit the unit to check
     * @param maxLeftShrink max amount to shrink on the left
     * @param maxRightShrink max amount to shrink on the right
     * @param shrinkStruct structure to store the computed shrink amount.
     * @return true if the specified unit can fit on the line by shrinking
     * it on the line edges.
     */
    public boolean canShrinkToFit(LayoutUnit unit, int maxLeftShrink, int maxRightShrink, ShrinkStruct shrinkStruct)
    {
        if (unit == null || shrinkStruct == null)
        {
            CrystalAssert.ASSERT(false);
            return false;
        }

        if (0 == units.size())
        {
            // line is empty
            return true;
        }
        // This count is taken before the search, to bounds-check the step to the next slot.
        int numSlots = this.slots.size();

        int unitStart = unit.getBounds().getLeft();
        int unitEnd = unit.getBounds().getRight();

        // construct a temporary slot for comparisons
        Slot tempSlot = new Slot(unitStart, unitEnd - unitStart);

        // get the 'sorted' slot
        Collections.sort(slots); // ensure the slots are sorted
        ListNeighborSearch.ElementAndIndex searchStruct = ListNeighborSearch
                .findFloor(slots, tempSlot, false);
        Slot slot = (Slot) searchStruct.element;
        int slotIndex = searchStruct.index;
        if (null == slot)
        {
            // outside the line or not found => not found [not possible]
            CrystalAssert.ASSERT(false);
            return false;
        }

        if (slot.isEmpty())
        {
            // outside of the remote slot (already taken into account above)
            return true;
        }
        else
        {
            // If the found slot ends before the unit starts, the unit lies in the gap after it, so
            // the next slot is the one to test for shrinking.
            if (slot.getEnd() <= unitStart)
            {
                if ((++slotIndex) >= numSlots)
                {
                    CrystalAssert.ASSERT(false);
                    return false;
                }
                slot = this.slots.get(slotIndex);
            }
            if (slot.fitsRange(unitStart, unitEnd))
            {
                return true;
            }
            else
            {
                // We might still have a chance to fit on the line.
                // The free space slot that is immediately before or after this
                // unit is the one we need to check for the possibility of shrinking.
                if (maxLeftShrink <= 0 && maxRightShrink <= 0)
                {
                    return false; // not allowed to shrink at all
                }

                // The left overrun is checked first, and the right overrun is checked as well so
                // that both sides may get a shrink amount.
                if (unitStart < slot.start)
                {
                    int lShrink = slot.start - unitStart;
                    if (lShrink > maxLeftShrink)
                    {
                        return false; // we can't shrink enough on the left edge
                    }
                    shrinkStruct.leftShrink = lShrink;
                    if (!slot.isEmpty() && unitEnd > slot.getEnd())
                    {
                        int rShrink = unitEnd - slot.getEnd();
                        if (rShrink > maxRightShrink)
                        {
                            return false; // we can't shrink enough on the right edge
                        }
                        shrinkStruct.rightShrink = rShrink;
                    }
                }
                else if (unitEnd > slot.getEnd())
                {
                    int rShrink = unitEnd - slot.getEnd();
                    if (rShrink > maxRightShrink)
                    {
                        return false; // we can't shrink enough on the right edge
                    }
                    shrinkStruct.rightShrink = rShrink;
                }
                else
                {
                    // there must be something overlapping and we didn't catch it
                    CrystalAssert.ASSERT(false);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void mergeUnit(LayoutUnit unit)
    {
        // superclass handles removal
        super.mergeUnit(unit);
        // update the slots list
        rebuildSlots();
    }

    /**
     * Rebuilds slots based on the units present in the line.
     */
    private void rebuildSlots()
    {
        int minWidth;
        // Gaps between units narrower than 10 twips get no slot.
        minWidth = 10;
        // remove all current slots
        slots.clear();

        // sort units
        // rebuild slots
        int numUnits = units.size();
        if (numUnits < 1)
        {
            return;
        }
        Collections.sort(units,
                         new LayoutUnit.compareLayoutUnitsByHorizontalPosition());

        TwipRect prevUnitFrame = units.get(0).getBounds();

        // leftmost slot is a special case
        Slot slot = new Slot();
        // The leftmost slot starts at 0 and stops 2 twips before the first unit. A first unit at
        // left 1 gives a negative length.
        slot.length = prevUnitFrame.getLeft() - 2;
        if (0 == slot.length)
        {
            slot.length = -1; // a unit at left 2 leaves no room; 0 would mean 'rest of the line'
        }
        slots.add(slot);

        // hole-y slots in between objects
        for (int i = 1; i < numUnits; i++)
        {
            slot = new Slot();
            TwipRect nextUnitFrame = units.get(i).getBounds();
            // The gap leaves a 1 twip margin on each side; units ending at 400 and starting at 450
            // give a slot from 401 of length 48.
            int slotWidth = nextUnitFrame.getLeft()
                    - prevUnitFrame.getRight() - 2; // 1 twip between items
            if (slotWidth >= minWidth)
            {
                slot.start = prevUnitFrame.getRight() + 1;
                slot.length = slotWidth;
                slots.add(slot);
            }
            prevUnitFrame = nextUnitFrame;
        }
        // finally, push an infinitely large slot on the end
        slot = new Slot();
        // As in addUnit, the open end slot starts 1 twip after the last unit's right edge.
        slot.start = prevUnitFrame.getRight() + 1;
        slot.length = 0; // 0 length means 'rest of the line'
        slots.add(slot);
    }
}
