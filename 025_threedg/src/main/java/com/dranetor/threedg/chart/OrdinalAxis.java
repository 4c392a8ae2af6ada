/*
 * Places chart items along one axis as equal slots, each holding one or more risers, and maps
 * between slot indices and axis positions. Positions lie in the range origin to origin+span: when
 * inverted they grow from origin, otherwise they are measured back from origin+span. layout must
 * run before the riser queries. In it, computeSpacing sets slotWidth and slotOffset, then
 * computeAxisLayout combines slotWidth with the canvas's riser width and gap percentages to set
 * riserWidth, groupMargin and groupStep. Per-series flags read in init decide which series take a
 * place in a group.
 */
package com.dranetor.threedg.chart;

public class OrdinalAxis {

    /**
     * Width of one riser, in the same units as slotWidth.
     */
    private double riserWidth;

    /**
     * Width of one slot: span divided by the number of slots (see computeSpacing).
     */
    private double slotWidth;

    /**
     * Distance from a slot's start to its first riser, which centers the group in the slot.
     */
    private double groupMargin;

    /**
     * Distance between the starts of neighboring risers in one group; 0 for the single-riser
     * types.
     */
    private double groupStep;

    /**
     * Added to every slot position; nonzero only for type 6, where it puts the first and last
     * items on the axis ends.
     */
    private double slotOffset;
    /**
     * Per-series flags from the canvas; a series takes a place in a group when its flag equals
     * selectedFlag.
     */
    private int[] flags;
    private int selectedFlag;
    /**
     * True when at least one row's flag differs from selectedFlag; when false, shiftForSelection
     * skips the per-series scan.
     */
    private boolean hasFlags;
    private ChartCanvas dataSource;
    private int count;
    private int itemCount;
    /**
     * When set, computeSpacing divides span by divisions instead of by the item or series count.
     */
    private boolean reversed;
    /**
     * Written only by getEffectiveCount.
     */
    private int divisions;
    private boolean inverted;
    private double span;
    private double origin;
    /**
     * Results of indexForValue and indexForPosition are clamped to 0 through maxIndex-1.
     */
    private int maxIndex;
    AxisType contextRef;
    /**
     * Values 0 to 10 are the accepted ordinalType codes, and each selects a case in
     * computeAxisLayout.
     */
    public static final int NONE = 0;
    public static final int LEFT = 1;
    public static final int CENTER = 2;
    public static final int RIGHT = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;

    private int ordinalType;

    protected OrdinalAxis(ChartCanvas chartCanvas, int i, int i2, int i3, boolean z, double d, double d2, boolean z2, int i4, AxisType axisType) {
        this.dataSource = chartCanvas;
        this.count = i2;
        this.itemCount = i3;
        this.maxIndex = i4;
        this.reversed = z;
        this.inverted = z2;
        this.span = d;
        this.origin = d2;
        // Checked after the fields are assigned, so a bad type throws before init reads the canvas
        // flags.
        if (i < 0 || i > 10) {
            throw new ChartException("RelativeAxisObj Constructor: Invalid parameter passed for OrdinalAxisType");
        }
        this.ordinalType = i;
        init();
    }

    protected void layout() {
        // Spacing comes first because every formula in computeAxisLayout scales slotWidth.
        computeSpacing();
        computeAxisLayout();
    }

    protected void computeAxisLayout() {
        switch (this.ordinalType) {
            case 0:
                computeOrdinalLayout();
                return;
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
                // One centered riser: with slotWidth 0.1 and riser width 80, riserWidth is 0.08
                // and groupMargin is 0.01.
                this.riserWidth = (this.slotWidth * this.dataSource.getRiserWidth()) / 100.0d;
                this.groupStep = 0.0d;
                this.groupMargin = (this.slotWidth - this.riserWidth) / 2.0d;
                return;
            case 3:
                // Two risers side by side: d is one riser's width taken from half the slot, d2 is
                // the gap cut from the room the pair leaves, and the margin centers riser, gap,
                // riser in the slot.
                double d = ((this.slotWidth / 2.0d) * this.dataSource.getRiserWidth()) / 100.0d;
                double d2 = ((this.slotWidth - (2.0d * d)) * this.dataSource.getRiserGap()) / 100.0d;
                this.riserWidth = ((this.slotWidth * this.dataSource.getRiserWidth()) / 100.0d) / 2.0d;
                this.groupStep = d + d2;
                this.groupMargin = ((this.slotWidth - (2.0d * d)) - d2) / 2.0d;
                return;
            case 4:
            case 5:
            case 9:
                // The riser fills the whole slot, with a margin of half a slot.
                this.riserWidth = this.slotWidth;
                this.groupStep = 0.0d;
                this.groupMargin = this.slotWidth / 2.0d;
                return;
            case 10:
                // Percentage width as for types 1 and 2, but the margin is fixed at half a slot.
                this.riserWidth = (this.slotWidth * this.dataSource.getRiserWidth()) / 100.0d;
                this.groupStep = 0.0d;
                this.groupMargin = this.slotWidth / 2.0d;
                return;
            default:
                return;
        }
    }

    protected void computeOrdinalLayout() {
        int visibleCount = countVisible();
        // riserWidth and riserSpan come out equal: the slot's percentage share split over the
        // visible series.
        this.riserWidth = ((this.slotWidth * this.dataSource.getRiserWidth()) / 100.0d) / visibleCount;
        double riserSpan = ((this.slotWidth / visibleCount) * this.dataSource.getRiserWidth()) / 100.0d;
        // Example: slotWidth 0.2, riser width 50, gap 100 and two visible series give riserSpan
        // 0.05, gap 0.1, groupStep 0.15 and groupMargin 0.
        double gap = (this.count <= 1 ? this.slotWidth - riserSpan : visibleCount == 1 ? 0.2d : ((this.slotWidth - riserSpan) / (visibleCount - 1)) - riserSpan) * this.dataSource.getRiserGap() / 100.0d;
        this.groupStep = riserSpan + gap;
        if (this.count > 1) {
            this.groupMargin = this.flags == null ? ((this.slotWidth - (visibleCount * riserSpan)) - ((visibleCount - 1) * gap)) / 2.0d : ((this.slotWidth - (visibleCount * riserSpan)) - ((visibleCount - 1) * gap)) / 2.0d;
        } else {
            this.groupMargin = (this.slotWidth - riserSpan) / 2.0d;
        }
    }

    // number of series whose flag equals the selected flag
    protected int countVisible() {
        // With one series, or with no flag array, the full count is returned.
        int i = this.count;
        if (this.count > 1 && this.flags != null) {
            int i2 = 0;
            for (int i3 = 0; i3 < this.count; i3++) {
                if (this.flags[i3] != this.selectedFlag) {
                    i2++;
                }
            }
            i = this.count - i2;
        }
        return i;
    }

    protected void computeSpacing() {
        if (this.reversed) {
            // divisions holds whatever getEffectiveCount last stored.
            this.slotWidth = this.span / this.divisions;
            this.slotOffset = 0.0d;
        } else if (this.ordinalType == 6) {
            if (this.itemCount > 1) {
                // Example: itemCount 5 and span 1 give slotWidth 0.25 and offset -0.125, so the
                // item centers fall at 0, 0.25, and so on up to 1.
                this.slotWidth = this.span / (this.itemCount - 1);
                this.slotOffset = (-this.slotWidth) / 2.0d;
            } else {
                // A single item gets a half-wide slot offset by a quarter, so its center lands at
                // 0.5.
                this.slotWidth = 0.5d;
                this.slotOffset = 0.25d;
            }
        } else if (isCategorical()) {
            // Categorical types 4 and 8 get one slot per series; the others get one slot per item.
            this.slotWidth = this.span / this.count;
            this.slotOffset = 0.0d;
        } else {
            this.slotWidth = this.span / this.itemCount;
            this.slotOffset = 0.0d;
        }
    }

    protected double shiftForSelection(double d, int i, int i2) {
        double d2 = d;
        if (!this.hasFlags || this.flags == null) {
            // Without differing flags, every earlier series advances the position by one
            // groupStep.
            return d + (i * this.groupStep);
        }
        // Only earlier series with the selected flag advance the position, so series with other
        // flags leave no gap.
        for (int i3 = 0; i3 < i; i3++) {
            if (this.flags[i3] == this.selectedFlag) {
                d2 += this.groupStep;
            }
        }
        return d2;
    }

    public double getPosition(int i) {
        // Example: span 1, origin 0, slotWidth 0.25, offset 0 and i = 1 give 0.375, returned as
        // 0.375 when inverted and 0.625 otherwise.
        double d = this.slotOffset + (i * this.slotWidth) + (this.slotWidth / 2.0d);
        return this.inverted ? this.origin + d : (this.origin + this.span) - d;
    }

    public double getValueAt(double d) {
        // The int cast drops the fraction, so 1.9 maps to the center of slot 1.
        return getPosition((int) d);
    }

    protected int indexForValue(double d) {
        int index;
        // Inverse of getPosition; the non-inverted branch mirrors the input as 1 - d. The
        // slotWidth*1e-4 nudge keeps an exact slot center on its own index despite rounding. In
        // the inverted branch, points between centers round up: with slotWidth 0.25, the input 0.5
        // gives 1.5, then 2.
        if (this.inverted) {
            index = (int) Math.ceil((((d - this.slotOffset) - (this.slotWidth / 2.0d)) / this.slotWidth) - (this.slotWidth * 1.0E-4d));
        } else {
            index = (int) Math.floor(((((1.0d - d) - this.slotOffset) - (this.slotWidth / 2.0d)) / this.slotWidth) + (this.slotWidth * 1.0E-4d));
        }
        // Clamping moves out-of-range points onto the first or last valid index.
        if (index < 0) {
            index = 0;
        } else if (index >= this.maxIndex) {
            index = this.maxIndex - 1;
        }
        return index;
    }

    protected int indexForPosition(double d) {
        int index;
        if (this.inverted) {
            // Same mapping as indexForValue with floor and ceil swapped, so the inverted example
            // value 0.5 gives index 1 here.
            index = (int) Math.floor((((d - this.slotOffset) - (this.slotWidth / 2.0d)) / this.slotWidth) + (this.slotWidth * 1.0E-4d));
        } else {
            index = (int) Math.ceil(((((1.0d - d) - this.slotOffset) - (this.slotWidth / 2.0d)) / this.slotWidth) - (this.slotWidth * 1.0E-4d));
        }
        if (index < 0) {
            index = 0;
        } else if (index >= this.maxIndex) {
            index = this.maxIndex - 1;
        }
        return index;
    }

    protected double getStart(int i, int i2) {
        // getCenter returns a riser's low edge on the axis, so adding riserWidth gives its other
        // edge.
        return getCenter(i, i2) + this.riserWidth;
    }

    protected double getOffset(int i) {
        return getPosition(i);
    }

    protected double getCenter(int i, int i2) {
        // Start of slot i2 plus the group margin, where the first riser of the group begins.
        double d = (i2 * this.slotWidth) + this.groupMargin;
        Preconditions.check(this.flags != null);
        double position;
        // A series with the selected flag takes its place in the group; any other series is
        // centered on the slot, or for graph type ids 20 and 27 starts at the slot center.
        if (this.flags[i] == this.selectedFlag) {
            // Example: slotWidth 0.2, groupMargin 0, groupStep 0.15, and series 1 in item 2 with
            // series 0 also selected give 0.4 + 0.15 = 0.55.
            position = shiftForSelection(d, i, i2);
        } else {
            switch (this.dataSource.getGraphType().getId()) {
                case 20:
                case 27:
                    position = this.slotOffset + (i2 * this.slotWidth) + (this.slotWidth / 2.0d);
                    break;
                default:
                    position = (this.slotOffset + (i2 * this.slotWidth) + (this.slotWidth / 2.0d)) - (this.riserWidth / 2.0d);
                    break;
            }
        }
        // Type 2 moves the riser back by half its width.
        if (this.ordinalType == 2) {
            position -= this.riserWidth / 2.0d;
        }
        // The non-inverted branch measures back from the far end and subtracts riserWidth, so both
        // branches return the riser's low edge.
        return this.inverted ? this.origin + position : ((this.origin + this.span) - position) - this.riserWidth;
    }

    protected void init() {
        this.flags = this.dataSource.getSeriesFlags();
        this.selectedFlag = this.dataSource.getDefaultSeriesFlag();
        this.hasFlags = false;
        // The flags array must have at least getRowCount entries.
        for (int i = 0; i < this.dataSource.getRowCount(); i++) {
            if (this.flags[i] != this.selectedFlag) {
                this.hasFlags = true;
            }
        }
    }

    protected boolean isCategorical() {
        return this.ordinalType == 8 || this.ordinalType == 4;
    }

    protected double getEdge(int i) {
        // Point types 6 and 9 put the edge on the item position itself.
        if (this.ordinalType == 6 || this.ordinalType == 9) {
            return getPosition(i);
        }
        // Other types take the center of the previous slot and step half a slot toward slot i, or
        // a full slot for type 2. For i = 0 this uses slot -1: with slotWidth 0.25 and an inverted
        // axis, the edge is -0.125 + 0.125 = 0.
        double previous = getPosition(i - 1);
        double offset = this.ordinalType == 2 ? this.slotWidth : this.slotWidth / 2.0d;
        return this.inverted ? previous + offset : previous - offset;
    }

    /**
     * Whether the axis lays out the chart's items rather than its columns: a categorical axis,
     * whose slots and label count (getEffectiveCount) are the items'.
     */
    protected boolean isReversed() {
        return isCategorical();
    }

    protected int getCount() {
        // Meaningful only after getEffectiveCount has stored divisions.
        return this.divisions;
    }

    protected int getDivisions() {
        // Always 0, so getSubPosition steps by whole slots.
        return 0;
    }

    protected int getTickCount() {
        // Type 0 returns one more than the slot count, so 5 slots give 6.
        if (this.ordinalType == 0) {
            return getCount() + 1;
        }
        return getCount();
    }

    protected int getEffectiveCount() {
        // As a side effect, stores the count in divisions, which getCount and the reversed branch
        // of computeSpacing read.
        if (isCategorical()) {
            this.divisions = this.count;
        } else {
            this.divisions = this.itemCount;
        }
        return this.divisions;
    }

    protected double getSubPosition(int i, int i2) {
        // With getDivisions at 0, the step d equals slotWidth, so the result is edge i plus (i2 +
        // 1) whole slots.
        double d = this.slotWidth / (getDivisions() + 1);
        return getEdge(i) + ((i2 + 1) * d);
    }

    /**
     * The width of one riser, as a fraction of the axis like the positions.
     */
    double getRiserWidth() {
        return this.riserWidth;
    }
}
