package com.dranetor.reports.formatter.formatter.linemodel.algorithms;

import com.dranetor.reports.common.CrystalIllegalArgumentException;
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
 * An implementation of a plain-text line algorithm.
 * This algorithm works by examining the vertical positions of the <tt>LayoutUnit</tt>
 * objects associated with this algorithm, finds neighboring units within a specified
 * distance and adds them to group-lines. When completed, the line algorithm will return <tt>
 * IModelLine</tt> objects, which can be manipulated. The general algorithm procedure is as
 * follows:
 * <ol>
 * <li>Add a <tt>LayoutUnit</tt> to the group. This ensures that the unit's parent
 * algorithm is this line algorithm.</li>
 * <li>When finished adding units, call <tt>modelLayout</tt> to create <tt>IModelLine</tt>
 * objects corresponding to the units.</li>
 * <li>If needed, iterate through and manipulate the <tt>IModelLine</tt> objects.</li>
 * </ol>
 */
public class PlainTextLineAlgorithm implements ILineAlgorithm {
    /** A list of layout units to be modelled. */
    private final List<LayoutUnit> layoutUnits = new ArrayList<LayoutUnit>();
    /** A list of modelled lines created by the algorithm. */
    private final List<SimpleModelLine> modelLines = new ArrayList<SimpleModelLine>();

    /** A list of group units. */
    private final List<LayoutUnit> groupUnits = new ArrayList<LayoutUnit>();
    /** A list of baseline positions for lines in the model. */
    private final List<Integer> baselinePositions = new ArrayList<Integer>();
    /** A map of lines, indexed by their baseline position. */
    private final Map<Integer, SimpleModelLine> linesByBaseline = new TreeMap<Integer, SimpleModelLine>();

    /** A set of indices of the (sorted) layout units that are not special objects and are modelled. */
    private final Set<Integer> modelledUnitIndices = new TreeSet<Integer>();

    /** A set of properties for this algorithm. */
    private final Properties algorithmOptions;

    /**
     * The next group id. This is an internal sequential id assigned
     * to each group when <tt>createGroupUnit()</tt> is called.
     */
    private int nextGroupId = 0;

    /**
     * The next layout unit id. This is an internal sequential id assigned
     * to each layout unit when <tt>addLayoutUnit()</tt> is called.
     */
    private int nextUnitId = 1;

    /** A flag indicating whether or not the model has been laid out. */
    private boolean modelled = false;

    /** The actual (twip) measurement used when searching for neighboring line units. */
    private int actualDelta;
    /** The bounding rectangle for all layout units. */
    private TwipRect layoutBounds = null;
    /** The bounding rectangle for the entire set of resulting lines. */
    private TwipRect modelBounds = null;

    /** The number of visible units in the model. */
    private int visibleUnitCount = 0;

    /** The minimum interval (in twips) between two lines. */
    private int minimumBaselineInterval;

    /**
     * Constructs a new PlainText Line Algorithm with the supplied properties. The
     * properties that may be specified are:
     * <dl>
     * <dt>VerticalDelta</dt>
     * <dd>The actual delta measured in twips when finding neighbors.</dd>
     * <dt>CreateEmptyLinesForSpacing</dt>
     * <dd>Creates spacing objects based on object spacing in the model.</dd>
     * <dt>EmptyLineHeightThreshold</dt>
     * <dd>If CreateEmptyLinesForSpacing is true, this threshold indicates the minimum
     * distance (in twips) between two lines. A spacing line is created if the distance
     * between two lines is greater than this threshold.</dd>
     * <dt>AlignToBaseLine</dt>
     * <dd>A string representing a boolean. If true, the bottom of each line object is
     * aligned to the line's baseline. If false, the top of each line object is aligned
     * to the top of the line.</dd>
     * <dt>MinimumBaseLineInterval</dt>
     * <dd>The interval to which the baselines of new lines are rounded.</dd>
     * </dl>
     *
     * @param algorithmOptions A set of options for the line algorithm.
     */
    public PlainTextLineAlgorithm(Properties algorithmOptions) {
        // Both numeric options are parsed here, at construction. A missing or non-numeric
        // VerticalDelta or MinimumBaseLineInterval makes the constructor throw
        // NumberFormatException. The other options are read only when modelLayout reaches the
        // stage that uses them.
        this.algorithmOptions = algorithmOptions;
        this.actualDelta = Integer.parseInt(this.algorithmOptions.getProperty("VerticalDelta"));
        this.minimumBaselineInterval = Integer.parseInt(this.algorithmOptions.getProperty("MinimumBaseLineInterval"));
    }

    /**
     * Determines if the model has been created.
     *
     * @return A flag indicating if the model has been modelled.
     */
    public final boolean isModelled() {
        return this.modelled;
    }

    /**
     * Determines if a layout unit with the specified index is not modelled by this line algorithm.
     * Layout units that are special objects are not modelled.
     *
     * @param layoutUnitIndex The index of the layout unit to determine if it should be ignored.
     * @return True if the layout unit should be ignored by the model algorithm, false if not.
     */
    public final boolean isLayoutUnitIgnored(int layoutUnitIndex) {
        // The indices are positions in the unit list after modelLayout has sorted it. Before the
        // first modelLayout, and after any reset, the set is empty, so every index reports as
        // ignored.
        return (!this.modelledUnitIndices.contains(layoutUnitIndex));
    }

    /**
     * Retrieves the actual delta used during resolving the model.
     *
     * @return The actual delta (in twips) used to find neighboring units.
     */
    public final int getActualDelta() {
        return this.actualDelta;
    }

    /**
     * Retrieves the set of options specified for this algorithm.
     *
     * @return The properties contained within this algorithm.
     */
    public final Properties getAlgorithmOptions() {
        return this.algorithmOptions;
    }

    /**
     * Retrieves the number of modelled objects created by this algorithm.
     * This is the number of layout units added to the model that are not special objects.
     *
     * @return The number of modelled objects created by this algorithm.
     */
    public int getModelledObjectCount() {
        return this.modelledUnitIndices.size();
    }

    /**
     * Retrieves the number of unmodelled objects created by this algorithm.
     * This is the number of special layout units added to the model.
     *
     * @return The number of unmodelled objects created by this algorithm.
     * @see PlainTextLineAlgorithm.isLayoutUnitIgnored
     */
    public int getUnmodelledObjectCount() {
        // Before modelLayout runs, no index has been recorded, so this equals the full unit count.
        return this.layoutUnits.size() - this.modelledUnitIndices.size();
    }

    /**
     * Adds a layout unit to this line algorithm.
     *
     * @param boundingRect A bounding rectangle for the layout unit.
     * @param visible      A flag for the visibility of this layout unit.
     * @return A new layout unit associated with the new bounding rectangle.
     * @see LayoutUnit
     */
    public LayoutUnit addLayoutUnit(TwipRect boundingRect, boolean visible) {
        return addLayoutUnit(boundingRect, null, visible);
    }

    /**
     * Adds a layout unit associated with an object to this line algorithm.
     *
     * @param boundingRect A bounding rectangle for the layout unit's object.
     * @param userData     The user-defined data object for this layout unit
     * @param visible      A flag for the visibility of this layout unit.
     * @return A new layout unit associated with the new bounding rectangle.
     */
    public LayoutUnit addLayoutUnit(TwipRect boundingRect, LMUserData userData, boolean visible) {
        // Unit ids start at 1 and group ids start at 0. They come from separate counters, so a
        // unit and a group can carry the same id.
        LayoutUnit layoutUnit = new LayoutUnit(this.nextUnitId++,
                this,
                new TwipRect(boundingRect));
        layoutUnit.setVisiblity(visible);
        layoutUnit.setUserData(userData);

        this.layoutUnits.add(layoutUnit);
        return layoutUnit;
    }

    /**
     * Adds a layout unit to this line algorithm.
     *
     * @param left    The left edge of the bounding rectangle.
     * @param top     The top edge of the bounding rectangle.
     * @param right   The right edge of the bounding rectangle.
     * @param bottom  The bottom edge of the bounding rectangle.
     * @param visible A flag for the visibility of this layout unit.
     * @return A new layout unit associated with the new bounding rectangle.
     * @see LayoutUnit
     */
    public LayoutUnit addLayoutUnit(int left, int top, int right, int bottom, boolean visible) {
        return this.addLayoutUnit(new TwipRect(left, top, right, bottom), visible);
    }

    /**
     * Adds a layout unit associated with an object to this line algorithm.
     *
     * @param left     The left edge of the bounding rectangle.
     * @param top      The top edge of the bounding rectangle.
     * @param right    The right edge of the bounding rectangle.
     * @param bottom   The bottom edge of the bounding rectangle.
     * @param userData The user-defined data object for this layout unit
     * @param visible  A flag for the visibility of this layout unit.
     * @return A new layout unit associated with the new bounding rectangle.
     */
    public LayoutUnit addLayoutUnit(int left, int top, int right, int bottom, LMUserData userData, boolean visible) {
        return this.addLayoutUnit(new TwipRect(left, top, right, bottom), userData, visible);
    }

    /**
     * Creates a line group within this algorithm. A line group does not contain a bounding
     * rectangle - it is an abstraction for a group of other line objects.
     *
     * @return A new line group within this algorithm.
     */
    public LayoutUnit createGroupUnit() {
        LayoutUnit lineGroup = new LayoutUnit(this.nextGroupId++, this, null);
        this.groupUnits.add(lineGroup);
        return lineGroup;
    }

    /**
     * Removes the <code>layoutUnit</code> from this algorithm.
     *
     * @param layoutUnit The unit to remove.
     */
    public void deleteLayoutUnit(LayoutUnit layoutUnit) {
        // Removing a unit shifts the positions after it, which would invalidate the sorted indices
        // held in modelledUnitIndices. Deletion is therefore only expected before modelling.
        CrystalAssert.ASSERT(false == this.modelled);

        if (null != layoutUnit) {
            if (this != layoutUnit.getAlgorithm()) {
                CrystalAssert.ASSERT(false);
                return;
            }

            // Remove the layout unit.
            int nUnits = this.layoutUnits.size();
            for (int i = 0; i < nUnits; i++) {
                // Matching is by identity, and only the first occurrence is removed. A unit that
                // is not in the list is ignored.
                if (this.layoutUnits.get(i) == layoutUnit) {
                    this.layoutUnits.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Retrieves the current number of layout units in this line algorithm.
     *
     * @return The number of layout units.
     * @see LayoutUnit
     */
    public final int getLayoutUnitCount() {
        return this.layoutUnits.size();
    }

    /**
     * Retrieves the layout unit at the specified index.
     *
     * @param index The index of the layout unit to retrieve.
     * @return The layout unit requested.
     */
    public LayoutUnit getLayoutUnitByIndex(int index) {
        if (index >= this.layoutUnits.size()) {
            CrystalAssert.ASSERT(false);
        }

        return (LayoutUnit) this.layoutUnits.get(index);
    }

    /**
     * Retrieves the current number of line groups in this line algorithm.
     *
     * @return The number of line groups.
     */
    public final int getGroupUnitCount() {
        return this.groupUnits.size();
    }

    /**
     * Retrieves the line group at the specified index.
     *
     * @param index The index of the line group to retrieve.
     * @return The line group requested.
     */
    public LayoutUnit getGroupUnitByIndex(int index) {
        if (index >= this.groupUnits.size()) {
            CrystalAssert.ASSERT(false);
        }
        return this.groupUnits.get(index);
    }

    /**
     * Retrieves the current number of model lines in this line algorithm.
     * This is only valid after the model is laid out
     * (i.e. <code>isModelled()</code> returns true).
     *
     * @return The number of model lines.
     * @see IModelLine
     * @see PlainTextLineAlgorithm.modelLayout()
     */
    public final int getModelLineCount() {
        return this.modelLines.size();
    }

    /**
     * Retrieves the model line at the specified index.
     * This is only valid after the model is laid out
     * (i.e. <code>isModelled()</code> returns true).
     *
     * @param index The index of the model line to retrieve.
     * @return The model line requested.
     * @see IModelLine
     * @see PlainTextLineAlgorithm.modelLayout()
     */
    public IModelLine getModelLineByIndex(int index) {
        if (index >= this.modelLines.size()) {
            CrystalAssert.ASSERT(false);
        }
        return this.modelLines.get(index);
    }

    /**
     * Clears the current model for this line algorithm. This call
     * does not clear layout units.
     * <p/>
     * Note that this call will invalidate any model line references returned
     * by <code>getModelLineByIndex()</code>.
     *
     * @see PlainTextLineAlgorithm.resetLayout()
     */
    public void resetModel() {
        this.modelled = false;
        this.clearModelLists();
        this.modelBounds = null;
    }

    /**
     * Clears the current model and layout units for this line algorithm.
     * <p/>
     * This method should be called before adding new layout units to the model.
     *
     * @see PlainTextLineAlgorithm.resetModel()
     */
    public void resetLayout() {
        this.clearLayoutUnits();
        this.resetModel();
    }

    /**
     * A helper method to clear model lists.
     * This does not invalidate model bounds.
     */
    private void clearModelLists() {
        this.baselinePositions.clear();
        this.modelLines.clear();
        this.linesByBaseline.clear();
    }

    /**
     * A helper method to clear layout units and the layout bounds.
     */
    private void clearLayoutUnits() {
        this.layoutUnits.clear();
        this.groupUnits.clear();

        this.nextUnitId = 1;
        this.modelledUnitIndices.clear();
        this.layoutBounds = null;
        this.visibleUnitCount = 0;
    }

    /**
     * Retrieves the bounding rectangle for this model.
     * The bounding rectangle encloses the top of the highest line to the baseline of
     * the lowest line.
     * <p/>
     * This method is only valid if isModelled() is true.
     *
     * @return A bounding rectangle for the model.
     * @see PlainTextLineAlgorithm.isModelled()
     */
    public final TwipRect getModelBounds() {
        if (false == this.modelled) {
            CrystalAssert.ASSERT(false);
            throw new java.lang.IllegalStateException();
        }

        // modelled becomes true as soon as lines are assigned, but the bounds are computed only at
        // the final stage. After a partial modelLayout this returns null.
        return this.modelBounds;
    }

    /**
     * Retrieves the actual bounding rectangle for the layout units managed by this algorithm.
     * This bounding rectangle contains the rectangle for all bounding rectangles of layout units.
     * If no layout units are added to the model, this method returns null.
     * <p/>
     * This method is only valid if isModelled() is false.
     *
     * @return A bounding rectangle for the set of layout units or null if there are no units in
     * the model.
     * @see PlainTextLineAlgorithm.isModelled()
     */
    public final TwipRect getLayoutBounds() {
        if (this.modelled) {
            CrystalAssert.ASSERT(false);
            throw new java.lang.IllegalStateException();
        }

        return this.layoutBounds;
    }

    /**
     * Offsets all created model lines and their contained objects by an amount specified
     * by <tt>xDelta</tt> and <tt>yDelta</tt>.
     * <p/>
     * This method is only valid if isModelled() is true.
     *
     * @param xDelta The distance to shift the line in the horizontal direction.
     * @param yDelta The distance to shift the line in the vertical direction.
     * @see PlainTextLineAlgorithm.isModelled()
     */
    public void offsetModel(int xDelta, int yDelta) {
        if (!this.modelled) {
            CrystalAssert.ASSERT(false);
            throw new IllegalStateException();
        }

        for (SimpleModelLine simpleLine : this.modelLines) {
            simpleLine.offsetLine(xDelta, yDelta);
        }
    }

    /**
     * Offsets all added layout units by an amount specified by <tt>xDelta</tt> and
     * <tt>yDelta</tt>.
     * <p/>
     * This method is only valid if isModelled() is false.
     *
     * @param xDelta The distance to shift the layout units in the horizontal direction.
     * @param yDelta The distance to shift the layout units in the vertical direction.
     * @see PlainTextLineAlgorithm.isModelled()
     */
    public void offsetLayout(int xDelta, int yDelta) {
        if (this.modelled) {
            CrystalAssert.ASSERT(false);
            throw new IllegalStateException();
        }

        for (LayoutUnit layoutUnit : this.layoutUnits) {
            layoutUnit.moveRelative(xDelta, yDelta, false);
        }
    }

    /**
     * Sorts the layout units using <tt>LayoutUnit.compareLayoutUnitsByPosition()</tt>
     * before adding them to the model.
     * <p/>
     * This method clears the current model lines and calculates the total layout bounds.
     */
    private void sortAndIndexUnits() {
        // Resetting first makes a repeated modelLayout start with no lines. The layout units
        // themselves are kept and sorted again.
        this.resetModel();

        int nLayoutUnits = this.layoutUnits.size();
        if (0 == nLayoutUnits) {
            return;
        }

        this.layoutBounds = new TwipRect();
        this.visibleUnitCount = 0;
        this.modelledUnitIndices.clear();

        // The unit list is sorted in place. An index used with getLayoutUnitByIndex before
        // modelling may point to a different unit afterward.
        Collections.sort(this.layoutUnits, new LayoutUnit.compareLayoutUnitsByPosition());
        for (int i = 0; i < nLayoutUnits; ++i) {
            LayoutUnit unit = (LayoutUnit) this.layoutUnits.get(i);
            if (!unit.isSpecialObject()) {
                // Special objects still count toward the layout bounds and the visible count. They
                // get no index, so they are never placed on a line.
                this.modelledUnitIndices.add(new Integer(i));
            }
            if (unit.isVisible()) {
                this.visibleUnitCount++;
            }
            // Add to the layout bounds
            this.layoutBounds = this.layoutBounds.unite(unit.getBoundingRect());
        }
    }

    /**
     * Fills the line indices used during model line calculations.
     */
    void buildLineIndex() {
        this.linesByBaseline.clear();
        this.baselinePositions.clear();
        // If two lines share a baseline, the comparator puts the taller one last. Its put
        // overwrites the shorter one, so the map holds the taller line while the list keeps both
        // baselines.
        Collections.sort(this.modelLines, new SimpleModelLine.compareByPositionAndHeight());
        for (SimpleModelLine modelLine : this.modelLines) {
            this.baselinePositions.add(new Integer(modelLine.getBaselinePosition()));
            this.linesByBaseline.put(new Integer(modelLine.getBaselinePosition()), modelLine);
        }
    }

    /**
     * Creates an internal model for this line algorithm.
     * <p/>
     * This methods iterates through the supplied layout units and adds the units to
     * a line. The supplied stage determines the step after which modelling stops.
     *
     * @param modelStage A flag to indicate how modelling should progress.
     */
    public void modelLayout(ILineAlgorithm.ModelStage modelStage) {
        // With no units, or with no visible unit, this returns with modelled still false.
        // getModelBounds and offsetModel then throw.
        this.sortAndIndexUnits();
        if (this.layoutUnits.size() <= 0 ||
                this.visibleUnitCount <= 0) {
            return;
        }

        this.assignUnitsToLines();
        // modelled is set as soon as lines exist, so offsetModel and the line accessors work after
        // every stage, including MS_CREATE_LINES.
        this.modelled = true;

        if (ILineAlgorithm.ModelStage.MS_CREATE_LINES == modelStage) {
            return;
        }

        for (SimpleModelLine modelLine : this.modelLines) {
            if (null == modelLine) {
                CrystalAssert.ASSERT(false);
            } else {
                modelLine.snapObjects();
            }
        }

        if (ILineAlgorithm.ModelStage.MS_ADJUST_LINE_HEIGHT == modelStage) {
            return;
        }

        // Stacking moves baselines, so the baseline index built during assignment is stale.
        // buildLineIndex must rebuild it from the new positions before later stages use it.
        this.stackLines();
        this.buildLineIndex();

        if (ILineAlgorithm.ModelStage.MS_RESOLVE_OVERLAP == modelStage) {
            return;
        }

        // Boolean.parseBoolean treats a missing property as false, so objects align to the line
        // top unless AlignToBaseLine is "true" in any letter case.
        boolean alignToBaseline =
                Boolean.parseBoolean(this.algorithmOptions.getProperty("AlignToBaseLine"));

        this.modelBounds = new TwipRect();
        for (SimpleModelLine modelLine : this.modelLines) {
            if (null == modelLine) {
                CrystalAssert.ASSERT(false);
            } else {
                modelLine.arrangeObjects(alignToBaseline);
                // Only the vertical extent is collected. Each line adds the span from its top to
                // its baseline, with zero width.
                TwipRect modelLineBounds = new TwipRect(0,
                        modelLine.getTopPosition(),
                        0,
                        modelLine.getBaselinePosition());
                this.modelBounds = this.modelBounds.unite(modelLineBounds);
            }
        }
        // Spacer lines are added after the objects were arranged, so arrangeObjects never runs on
        // them, and they hold no objects.
        this.addEmptySpacerLines();
    }

    /**
     * Fills the line list with layout units.
     */
    private void assignUnitsToLines() {
        if (this.modelledUnitIndices.size() <= 0) {
            return;
        }

        // The TreeSet yields indices in ascending order, so units are placed in sorted position
        // order. Earlier units decide where lines start, and later units join them.
        for (Integer key : this.modelledUnitIndices) {
            LayoutUnit layoutUnit = this.layoutUnits.get(key.intValue());
            this.addUnitToLine(layoutUnit);
        }
    }

    /**
     * Finds a line near <tt>layoutUnit</tt> and either adds <tt>layoutUnit</tt> to the
     * nearest line or creates a new line at the specified position.
     *
     * @param layoutUnit The unit to add to the model line.
     * @return A reference to the modified line.
     */
    private IModelLine addUnitToLine(LayoutUnit layoutUnit) {
        SimpleModelLine modelLine = null;

        if (layoutUnit == null) {
            CrystalAssert.ASSERT(false, "Unexpected null layoutUnit");
            throw new CrystalIllegalArgumentException("JRC00005107");
        }

        Integer roundedBaseLine = null;
        // The unit's bottom edge serves as its baseline when matching it to lines.
        int baseLine = layoutUnit.getBoundingRect().getBottom();

        Integer nearbyBaseLine = findNearbyBaseline(baseLine);

        // There are three outcomes, tried in order. The unit joins a line whose baseline is within
        // actualDelta; failing that, a line found by findOverlappingLine; failing that, a new
        // line.
        if (null != nearbyBaseLine) {
            // Found line within the vertical delta
            modelLine = this.linesByBaseline.get(nearbyBaseLine);
            if (modelLine == null) {
                CrystalAssert.ASSERT(false);
                return null;
            }
            modelLine.addObject(layoutUnit);
        } else {
            // See if the object exists in an area of a line within bounds (for
            // negative leadings)
            SimpleModelLine possibleSubLine = this.findOverlappingLine(layoutUnit);
            if (possibleSubLine == null) {
                Integer largestBaseLine;
                // We need to create a new line for this layout unit.
                roundedBaseLine = roundToInterval(layoutUnit.getBoundingRect().getBottom(),
                        this.minimumBaselineInterval);
                // The new line's baseline is the unit bottom rounded to minimumBaselineInterval,
                // and its height starts at 0, so its top equals its baseline. Registering it in
                // both the list and the map lets later units in the same pass find it.
                SimpleModelLine newLine = new SimpleModelLine(roundedBaseLine.intValue(), 0);
                largestBaseLine = newLine.getBaselinePosition();
                this.modelLines.add(newLine);
                this.baselinePositions.add(largestBaseLine);
                this.linesByBaseline.put(largestBaseLine, newLine);
                possibleSubLine = newLine;
            }

            possibleSubLine.addObject(layoutUnit);
            modelLine = possibleSubLine;

        }
        return modelLine;
    }

    /**
     * Finds a baseline within the actualDelta.
     *
     * @param baseline The baseline to match.
     * @return A matching baseline position or null if none found.
     */
    private Integer findNearbyBaseline(int baseline) {
        // addUnitToLine appends new baselines at the end, so the list is sorted again before every
        // neighbor search.
        Collections.sort(this.baselinePositions);

        // First, we check the nearest smaller or equal baseline, then the nearest
        // larger or equal one.
        Integer newBaseline = baseline;
        ListNeighborSearch.ElementAndIndex smallerNeighbor =
                ListNeighborSearch.findNextSmallerOrEqual(this.baselinePositions, newBaseline, false);
        Integer possibleMatch = (Integer) smallerNeighbor.item;
        if (possibleMatch != null) {
            // The comparison is strict. With actualDelta 60 and a baseline of 1000, a line at 940
            // does not match but one at 941 does. The line at or above is tried first, so it wins
            // even when a line below is closer. An actualDelta of 0 or less never matches.
            if ((baseline - possibleMatch.intValue()) < this.actualDelta) {
                // We found a value within the actual delta
                return possibleMatch;
            }
        }
        ListNeighborSearch.ElementAndIndex largerNeighbor =
                ListNeighborSearch.findNextLargerOrEqual(this.baselinePositions, newBaseline, false);
        possibleMatch = (Integer) largerNeighbor.item;
        if (possibleMatch != null) {
            if ((possibleMatch.intValue() - baseline) < this.actualDelta) {
                // We found a value within the actual delta
                return possibleMatch;
            }
        }
        // At this point, no line was found within the actual delta, and we must create a
        // new line.
        return null;
    }

    /**
     * Finds an existing line whose baseline lies at or below the vertical middle of
     * <tt>layoutUnit</tt>, starting from the nearest baseline at or above its bottom.
     *
     * @param layoutUnit The unit to find a line for.
     * @return A matching line or null if none found.
     */
    private SimpleModelLine findOverlappingLine(LayoutUnit layoutUnit) {
        assert layoutUnit != null;

        int i = 0;
        int compLength = this.baselinePositions.size();
        Collections.sort(this.baselinePositions);

        ListNeighborSearch.ElementAndIndex largerNeighbor =
                ListNeighborSearch.findNextSmallerOrEqual(this.baselinePositions,
                        layoutUnit.getBoundingRect().getBottom(),
                        false);
        Integer newBaseline = (Integer) largerNeighbor.item;
        int index = largerNeighbor.index;

        if (null == newBaseline) {
            // No lines exist of a lower baseline.
            return null;
        }

        // The list sorts lines in ascending order
        int endSearch = layoutUnit.getBoundingRect().getBottom() - (layoutUnit.getBoundingRect().getHeight() / 2);

        // Example: a unit with top 1000 and bottom 1200 gives endSearch 1100. A line at baseline
        // 1150 is accepted, and one at 1050 is not. Integer division truncates, so a height of 201
        // also gives a half of 100.
        int testBL = newBaseline.intValue();

        // Baselines are in ascending order, so advancing the index moves to lines further down.
        while (testBL >= endSearch) {
            SimpleModelLine foundLine = this.linesByBaseline.get(newBaseline);
            if (foundLine != null) {
                return foundLine;
            }
            else {
                index++;
                if (index >= compLength) {
                    return null;
                }
                newBaseline = (Integer) this.baselinePositions.get(index);
                testBL = newBaseline.intValue();
            }
        }

        return null;
    }

    /**
     * Resolves conflicts with conflicting model lines. Stacking ensures that model
     * lines do not overlap. When completed, the model line positions will be
     * updated to reflect their new visual position.
     */
    private void stackLines() {
        // Rule kept: after stacking, each line's top lies at or below the end of the line before
        // it. That end is the previous line's shifted baseline plus the gap that originally
        // separated it from the line below. Positions grow downward from 0.
        SimpleModelLine nextLine;
        int startSizeLine, startLineHeight, startLineTopPosition, startBaselinePosition;
        int nextLineTopPosition;
        int previousBaselinePosition;
        int shift;
        int endPosition;
        int spaceBetween;
        previousBaselinePosition = 0;
        SimpleModelLine currentLine = null;
        nextLine = null;

        int nLines = this.modelLines.size();
        if (nLines == 0) {
            return;
        }
        else if (1 == nLines) {
            // A single line is pushed down so its top is not above 0. For example, baseline 200
            // with height 300 shifts by 100, giving top 0. A line holding only special objects is
            // shifted by its own baseline as well.
            IModelLine singleLine = this.modelLines.get(0);
            startBaselinePosition = singleLine.getBaselinePosition();
            startLineHeight = singleLine.getLineHeight();
            shift = 0;

            if (singleLine.containsOnlySpecialObjects()) {
                shift += startBaselinePosition;
            }
            if (startLineHeight > startBaselinePosition) {
                shift += (startLineHeight - startBaselinePosition);
            }
            singleLine.offsetLine(0, shift);
            return;
        }

        // In order to process lines, we need to sort the list
        Collections.sort(this.modelLines, new SimpleModelLine.compareByPositionAndHeight());

        // Now we process lines in groups of two, checking to make sure that the line height
        // doesn't overlap the top of a line below it.
        int currentLineIndex = 0;
        // The pairwise pass relies on the sort above: baselines ascend, and at equal baselines the
        // shorter line comes first.
        do {
            currentLine = (SimpleModelLine) this.modelLines.get(currentLineIndex);
            startBaselinePosition = currentLine.getBaselinePosition();
            startLineHeight = currentLine.getLineHeight();
            startLineTopPosition = currentLine.getTopPosition();
            spaceBetween = 0;

            if ((currentLineIndex + 1) < nLines) {
                nextLine = (SimpleModelLine) this.modelLines.get(currentLineIndex + 1);
                startSizeLine = nextLine.getBaselinePosition();
                nextLineTopPosition = nextLine.getTopPosition();
                if (nextLine.containsOnlySpecialObjects()) {
                    // When the next line holds only special objects, the gap is measured to its
                    // baseline rather than its top, so that whole distance is kept.
                    spaceBetween = (startSizeLine - startBaselinePosition);
                }
                else {
                    // A next line that overlaps the current one gets a gap of 0, so it is placed
                    // directly under the current baseline.
                    if (nextLineTopPosition > startBaselinePosition) {
                        spaceBetween = (nextLineTopPosition - startBaselinePosition);
                    }
                }
            }
            else {
                nextLine = null;
                startSizeLine = 0;
                nextLineTopPosition = 0;
            }

            shift = 0;
            // Each branch moves the line so its top lands exactly on previousBaselinePosition. For
            // example, after an end of 400, a line with baseline 500 and height 200 (top 300)
            // shifts by 100, to top 400 and baseline 600.
            if (startBaselinePosition < previousBaselinePosition) {
                // This line is totally covered by the previous line.
                shift = (startLineHeight + (previousBaselinePosition - startBaselinePosition));
            }
            else if (startBaselinePosition == previousBaselinePosition) {
                shift = startLineHeight;
            }
            else if (startLineTopPosition < previousBaselinePosition) {
                shift = (previousBaselinePosition - startLineTopPosition);
            }
            currentLine.offsetLine(0, shift);
            // The gap was measured from unshifted positions and is added to the shifted baseline.
            // A shift therefore carries down to the lines below while their spacing is kept.
            endPosition = (currentLine.getBaselinePosition() + spaceBetween);
            currentLine = nextLine;
            previousBaselinePosition = endPosition;
        } while (++currentLineIndex < nLines);
    }

    /**
     * Adds empty spacer lines between model lines based
     * on the properties and thresholds in this line algorithm.
     */
    private void addEmptySpacerLines() {
        // Only the exact string "false" disables spacers. A missing property leaves them enabled,
        // and then EmptyLineHeightThreshold must parse as an integer.
        if (String.valueOf(false).equals(
                this.algorithmOptions.getProperty("CreateEmptyLinesForSpacing"))) {
            return;
        }

        int nLines = this.modelLines.size();
        if (0 == nLines) {
            return;
        }

        Collections.sort(this.modelLines, new SimpleModelLine.compareByPositionAndHeight());
        SimpleModelLine line = null;
        SimpleModelLine previousLine = null;
        List<SimpleModelLine> spacerLines = new ArrayList<SimpleModelLine>();

        Integer key = null;
        int threshold = Integer.parseInt
                (this.algorithmOptions.getProperty("EmptyLineHeightThreshold"));

        SimpleModelLine firstLine = (SimpleModelLine) this.modelLines.get(0);
        int firstBaseline = firstLine.getBaselinePosition();
        int firstTop = firstLine.getTopPosition();
        int lastBaseLine = firstBaseline;

        // The first spacer covers the distance from 0 to the first line's top.
        int difference = firstTop;
        if (difference > threshold) {
            spacerLines.add(new SimpleModelLine(firstTop, difference));
        }

        // Process consecutive pairs of lines.
        int i = 0;
        // Spacers are collected separately and inserted after this loop, so the pair loop sees
        // only the original lines and nLines stays valid.
        while (i < nLines - 1) {
            line = (SimpleModelLine) this.modelLines.get(i + 1);
            int baseline = line.getBaselinePosition();
            int top = line.getTopPosition();
            difference = top - lastBaseLine;

            if (difference > threshold) {
                // A spacer's baseline is the next line's top, and its height is the gap, so it
                // fills the span from the previous baseline to the next top. With threshold 240, a
                // previous baseline of 1000 and a next top of 1500 give a spacer with baseline
                // 1500 and height 500. A gap equal to the threshold gets no spacer.
                spacerLines.add(new SimpleModelLine(top, difference));
            }

            previousLine = line;
            lastBaseLine = baseline;
            i++;
        }

        // At this point, we have a list of spacer lines that we wish to insert
        // into lines.
        for (SimpleModelLine spacerLine : spacerLines) {
            key = new Integer(spacerLine.getBaselinePosition());
            this.baselinePositions.add(key);
            this.linesByBaseline.put(key, spacerLine);
            this.modelLines.add(spacerLine);
        }
        spacerLines.clear();

        // Now we need to adjust all offsets.
        Collections.sort(this.modelLines, new SimpleModelLine.compareByPositionAndHeight());
        nLines = this.modelLines.size();
        if (nLines > 0) {
            IModelLine firstModelLine = this.modelLines.get(0);
            IModelLine lastModelLine = this.modelLines.get(nLines - 1);
            // modelBounds was set by modelLayout just before this call. A first spacer above the
            // first line widens its top.
            if (firstModelLine.getTopPosition() < this.modelBounds.getTop()) {
                this.modelBounds = this.modelBounds.setTop(firstModelLine.getTopPosition());
            }
            if (lastModelLine.getBaselinePosition() < this.modelBounds.getBottom()) {
                this.modelBounds = this.modelBounds.setBottom(lastModelLine.getBaselinePosition());
            }
        }

    }

    /**
     * Rounds a value to the nearest multiple of the specified interval.
     *
     * @param value    The value to round.
     * @param interval The interval to round to.
     * @return The rounded value.
     */
    private static int roundToInterval(int value, int interval) {
        CrystalAssert.ASSERT(interval != 0);

        // Exactly half an interval rounds down: with interval 100, 1250 gives 1200 and 1251 gives
        // 1300. Java's remainder keeps the sign of value, so negative values always round toward
        // zero: -1260 gives -1200. An interval of 0 makes the % throw ArithmeticException.
        int modulus = (value % interval);
        if (modulus > (interval / 2)) {
            return ((value + interval) - modulus);
        }
        return (value - modulus);
    }
}
