/*
 * Lays out the objects of one OlapGridSectionHeadRow into a StripContainer for the current page,
 * continuing from the previous and next composite states. The steps run in order: prepare builds
 * the strip, measure positions and formats each visible object, layout sizes the strip, commit
 * records the owner's position, and buildLines trims the strip to the cut height and records the
 * state to resume from. Cut positions collected during placement feed that resume state, and the
 * finished flag stops the work early.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.OlapGridSectionHeadRow;

class ObjectLayouter extends BaseFormatter
{
    /**
     * Source of the objects to place and of the origin and height used in every position
     * calculation.
     */
    private final OlapGridSectionHeadRow sectionDefinition;
    /**
     * Created in prepare only when there is room below the cut; stays null when prepare ends
     * early.
     */
    private StripContainer layout = null;
    private final boolean allowSplit;
    /**
     * Added to the strip height only on a pass with no cut positions; buildLines removes its
     * effect from the resume offset.
     */
    private final int extraHeight;

    public ObjectLayouter(final OlapGridSectionHeadRow sectionDefinition, final FormatterContext formatterContext, final ObjectFormatParams objectFormatParams, final int extraHeight, final boolean allowSplit) {
        super(objectFormatParams, formatterContext);
        this.sectionDefinition = sectionDefinition;
        this.extraHeight = extraHeight;
        this.allowSplit = allowSplit;
    }

    @Override
    protected LayoutSection current() {
        return this.layout;
    }

    @Override
    protected void prepare() throws FormatException {
        // With no room left above the cut the formatter is finished at once and no strip is built.
        if (this.getCutPositionValue() <= 0) {
            this.finished = true;
            return;
        }
        this.layout = new StripContainer(this.params.previous, this.params.next, this.sectionDefinition);
        super.prepare();
    }

    @Override
    protected void measure() throws FormatException {
        final CompositeFormatState compositeFormatState = (CompositeFormatState)this.params.previous;
        // The previous state's absolute position is the vertical offset already consumed, and the
        // next state's is the horizontal offset; both are zero when that state is absent.
        int height = (compositeFormatState == null) ? 0 : compositeFormatState.getAbsolutePosition();
        final CompositeFormatState compositeFormatState2 = (CompositeFormatState)this.params.next;
        int height2 = (compositeFormatState2 == null) ? 0 : compositeFormatState2.getAbsolutePosition();
        // The loop also stops as soon as placeObject marks the formatter finished.
        for (int count = this.sectionDefinition.getObjectCount(), i = 0; i < count && !this.finished; ++i) {
            final ReportObject part = this.sectionDefinition.getPart(i);
            if (!GridObjectFormatter2.isHidden(part, this.section, this.params.isFinal, this.section)) {
                final FormatState state = (compositeFormatState2 == null) ? null : compositeFormatState2.getState(part);
                final FormatState state2 = (compositeFormatState == null) ? null : compositeFormatState.getState(part);
                TwipPoint computePosition = this.computePosition(part, height, height2, state);
                if (this.shouldPlace(part, state2, state, computePosition)) {
                    // An object at or above the strip's top has its y replaced by the height from
                    // getObjectHeight, which learns whether the object is continuing from a
                    // previous state.
                    if (computePosition.y <= 0) {
                        computePosition = new TwipPoint(computePosition.x, SectionObjectFormatter.getObjectHeight(this.section, part, state2 != null));
                    }
                    // The space offered is whatever remains right of and below the object's
                    // position: with width 10000, x 2000, cut 6000 and y 1000 the size is 8000 by
                    // 5000.
                    final FormattedObject placeObject = this.placeObject(part, state2, state, computePosition, new TwipSize(this.params.getWidth() - computePosition.x, this.getCutPositionValue() - computePosition.y));
                    // A null object means placement was forced and the formatter is now finished;
                    // the loop condition then ends measurement.
                    if (placeObject == null) {
                        continue;
                    }
                    this.layout.add(placeObject);
                    this.layout.place(placeObject, computePosition);
                }
            }
        }
    }

    /**
     * The y is the object's position relative to its container and the section origin, less the
     * height already used. The x is the negated resume position when the object has a next state,
     * else the relative x less the horizontal offset. Example: relative x 3000 with offset 1000
     * gives 2000.
     */
    private TwipPoint computePosition(final ReportObject connectionTarget, final int n, final int n2, final FormatState formatState) throws FormatException {
        final int n3 = connectionTarget.getContainerPosition().y - connectionTarget.getObjectContainer().getContainerPosition().y - this.sectionDefinition.getOrigin().y - n;
        final int n4 = connectionTarget.getContainerPosition().x - connectionTarget.getObjectContainer().getContainerPosition().x - this.sectionDefinition.getOrigin().x;
        return new TwipPoint((formatState != null) ? (-formatState.getAbsolutePosition()) : (n4 - n2), n3);
    }

    /**
     * Skips objects starting at or below the cut, and objects lying entirely above the strip that
     * are not continuing from a previous state. The assertion requires that a continuing object
     * starts above the strip. The remaining objects go to the horizontal check.
     */
    private boolean shouldPlace(final ReportObject connectionTarget, final FormatState formatState, final FormatState formatState2, final TwipPoint formatState3) {
        if (formatState3.y >= this.getCutPositionValue()) {
            return false;
        }
        CrystalAssert.check(formatState == null || formatState3.y < 0, "Failed Assert: startingVerticalStateForReportObject == null || adjustedObjectPosition.y < 0");
        if (formatState3.y + connectionTarget.getBaseHeight() <= 0 && formatState == null) {
            return false;
        }
        return this.isInsideSection(connectionTarget, formatState2, formatState3);
    }

    private boolean isInsideSection(final ReportObject connectionTarget, final FormatState formatState, final TwipPoint formatState2) {
        // A continuing object always counts as inside. Otherwise x must be non-negative and less
        // than the width, unless no next object follows, in which case any x from zero up is
        // accepted.
        return formatState != null || (formatState2.x >= 0 && (formatState2.x < this.params.getWidth() || !this.params.hasNextObject()));
    }

    @Override
    protected void layout() throws FormatException {
        // True when this pass recorded cut positions; that decides whether the cut height or the
        // extra height applies.
        final boolean b = this.cutPositions != null;
        final int n = (this.params.previous == null) ? 0 : this.params.previous.getAbsolutePosition();
        final int n2 = (this.params.next == null) ? 0 : this.params.next.getAbsolutePosition();
        // The starting width is the owner's x less the horizontal offset, clamped to the range
        // zero to the parameter width.
        int n3 = this.sectionDefinition.getOwner().getPositionX() - n2;
        // Starts from the section height less what earlier pages used, then grows to the cut
        // height when cuts were recorded and to the bottom of every placed child.
        int height = this.sectionDefinition.getHeight() - n;
        if (b && this.getCutPositionValue() > height) {
            height = this.getCutPositionValue();
        }
        if (n3 > this.params.getWidth()) {
            n3 = this.params.getWidth();
        }
        if (n3 < 0) {
            n3 = 0;
        }
        for (int count = this.layout.getChildCount(), i = 0; i < count; ++i) {
            final FormattedObject child = this.layout.getChild(i);
            CrystalAssert.check(child != null);
            final TwipRect bounds = this.layout.getBounds(child);
            n3 = this.adjustHeightFor(n3, bounds, child);
            if (bounds.getBottom() > height) {
                height = bounds.getBottom();
            }
        }
        if (!b && this.extraHeight > 0) {
            height += this.extraHeight;
        }
        // The final height is snapped to the strip's grid unit, and the size is reset only when
        // width or height actually changed.
        final int fitToGrid = BaseFormatter.fitToGrid(height, this.layout.getGridUnit());
        if (n3 != this.layout.getWidth() || fitToGrid != this.layout.getHeight()) {
            this.layout.setSize(new TwipSize(n3, fitToGrid));
        }
    }

    /**
     * When cutting is allowed the running value rises to the child's top if that is greater.
     * Otherwise a child whose top exceeds the value and whose x lies left of it is split at the
     * value minus its x, and any split state is kept as a pending cut position for its content.
     */
    protected int adjustHeightFor(int bottom, final TwipRect bounds, final FormattedObject formattedObject) throws FormatException {
        if (this.params.allowCut) {
            if (bounds.getTop() > bottom) {
                bottom = bounds.getTop();
            }
        }
        else if (bounds.getTop() > bottom && this.layout.getPosition(formattedObject).x < bottom) {
            final FormatState splitAt = formattedObject.splitAt(bottom - this.layout.getPosition(formattedObject).x);
            if (splitAt != null) {
                this.putPendingCutPosition(formattedObject.getContent(), splitAt);
            }
        }
        return bottom;
    }

    @Override
    void commit() throws FormatException {
        // Records the owner's x as the cut position for this section.
        this.updateCutPosition(this.sectionDefinition.getOwner().getPositionX());
    }

    @Override
    void buildLines() throws FormatException {
        final int cutPositionValue = this.getCutPositionValue();
        // Nothing to trim when the strip fits under the cut and no cut positions were recorded.
        if (this.layout.getHeight() <= cutPositionValue && this.cutPositions == null) {
            return;
        }
        int height = this.layout.getHeight();
        if (height > cutPositionValue) {
            height = cutPositionValue;
        }
        // The resume offset starts at the trimmed height; without cut positions it is reduced by
        // the strip height less the extra height and the section height. Example: strip 3000,
        // extra 200, section 2500 reduces it by 300.
        int n = height;
        if (this.cutPositions == null && this.extraHeight > 0) {
            n -= this.layout.getHeight() - this.extraHeight - this.sectionDefinition.getHeight();
        }
        this.pendingState = new CompositeFormatState(n, this.params.previous, this.cutPositions);
        this.layout.setHeight(height);
    }

    private FormattedObject placeObject(final ReportObject connectionTarget, final FormatState previousState, final FormatState nextState, final TwipPoint cutPositionAbsolute, final TwipSize size) throws FormatException {
        // Copies this formatter's parameters into a child parameter set, changing only the size
        // and the previous and next states for this object.
        final ObjectFormatParams createParams = this.section.createParams(this.params.formatter, size, this.params.keepTogether, this.params.leftOffset, this.params.topOffset, previousState, nextState, this.params.isKeepTogether(), this.params.allowCut, this.params.cutLimit, this.params.pendingObjects, this.params.isFinal);
        final LayoutOutcome layoutOutcome = new LayoutOutcome();
        final FormattedObject layout = this.section.createLayout(connectionTarget, createParams, layoutOutcome);
        // A forced placement stops all further placement and returns no object to add.
        if (layoutOutcome.forcePlace) {
            this.finished = true;
            return null;
        }
        // An overflow position is stored as a committed cut position, while a result position is
        // kept as pending; both are keyed by the report object.
        if (layoutOutcome.overflowPosition != null) {
            this.putCutPosition(connectionTarget, layoutOutcome.overflowPosition);
        }
        if (layoutOutcome.resultPosition != null) {
            this.putPendingCutPosition(connectionTarget, layoutOutcome.resultPosition);
        }
        return layout;
    }
}
