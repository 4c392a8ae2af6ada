package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.dranetor.reports.reportdefinition.ReportOwner;
import com.dranetor.reports.totaller.Grid;

import java.util.Map;

/**
 * A formatter class for the grid within a section.
 */
class SectionLayoutFormatter extends BaseFormatter {
	/**
	 * The section being formatted.
	 */
	private final ReportOwner sectionDef;

	/**
	 * The data context that is passed to the object formatters for the
	 * contained objects.
	 */
	private final DataContext dataSource;

	/**
	 * The change context passed to the object formatters.
	 */
	private final ChangeContext reportContext;

	/**
	 * The formatted container that's being built by this.
	 */
	private OlapGridContainer layout;

	/**
	 * OLAP totaller
	 */
	private final Grid totaller;

	/**
	 * Stores the max height of the grid sections placed.
	 */
	private int maxRowHeight;

	/**
	 * True if we are in grid format mode.
	 */
	private final boolean gridMode;

	private final CompositeFormatState previousFormat;
	
	private final ContainerLayout nextFormat;

	/**
	 * Constructor.
	 */
	public SectionLayoutFormatter(ReportOwner sectionDef, ChangeContext reportContext, DataContext dataSource, ObjectFormatParams params, FormatterContext context, IntervalProvider totaller) {
		super(params, context);
		
		this.layout = null;
		
		this.sectionDef = sectionDef;
		this.dataSource = dataSource;
		this.reportContext = reportContext;
		this.totaller = (Grid) totaller;
		// Fixed for the formatter's lifetime. It decides whether an unplaced grid ends this
		// section and how both offsets are computed.
		gridMode = sectionDef.getOlapGrid().getHeadPosition() == GroupSection.HeadPosition.ON_LEFT;
		
		// A previous or next state of any other type counts as absent (null), the same as a first
		// pass or no continuation.
		previousFormat = (params.previous instanceof CompositeFormatState ? 
				(CompositeFormatState)params.previous : null);
		nextFormat = (params.next instanceof ContainerLayout ? 
				(ContainerLayout)params.next : null);
	}

	protected LayoutSection current() {
		return layout;
	}
	
	protected void prepare() throws FormatException {
		// A new container is built on every prepare, so nothing from an earlier pass carries over.
		layout = new OlapGridContainer(previousFormat, nextFormat);
		super.prepare();
	}

	/**
	 * Layout the grid section.
	 * @exception FormatException Thrown if there is an error
	 */
	void measure() throws FormatException {

		// The grid must be laid out first: it sets maxRowHeight, which computeOffset uses as the
		// vertical offset of the section content outside grid mode.
		layoutGridSection();
		if (done) {
			return;
		}
		layoutWithMargins();
	}

	void layout() {
		expandSizeToFit(layout, layout.getWidth(), layout.getHeight());
	}

	/**
	 * Get the format from the map for the OlapGrid.
	 * @param map
	 * @return FormatState
	 */
	private FormatState findFormatByField(Map map) {
		if (null == map) {
			return null;
		}
		return (FormatState) map.get(sectionDef.getOlapGrid());
	}

	/**
	 * Get the format from the map for the section.
	 * @param map
	 * @return FormatState
	 */
	private FormatState findFormat(Map map) {
		if (null == map) {
			return null;
		}
		return (FormatState) map.get(sectionDef);
	}

	void buildLines() {
		if (cutPositions != null) {
			cutValue = new CompositeFormatState(layout.getHeight(), previousFormat,
					cutPositions);
		}
	}

	void commit() {
		// Negative limits clamp to 0. With allowCut the limit is Integer.MAX_VALUE, so the width
		// is never clipped.
		int finalWidth = getBottomLimit();
		if (finalWidth < 0) {
			finalWidth = 0;
		}
		if (pendingCutPositions != null || layout.getWidth() > finalWidth) {
			if (layout.getWidth() > finalWidth) {
				layout.setWidth(finalWidth);
			}
			// The first value is the right edge. For example, x 100 and width 400 give 500.
			pendingLayout = new ContainerLayout(layout.getWidth() + layout.getX(), null,
					pendingCutPositions, layout.getHeight(), new Boolean(false));
		}
	}

	/**
	 * Layout the section below or beside the grid section.
	 * @exception FormatException Thrown if an error occurs
	 */
	private void layoutWithMargins() throws FormatException {
		FormatState previous = previousFormat == null ? null : previousFormat.getState(sectionDef);
		FormatState next = nextFormat == null ? null : nextFormat.getState(sectionDef);
		ContainerLayout nextLayout = null;

		if (next instanceof ContainerLayout)
			nextLayout = (ContainerLayout) next;

		TwipPoint offset = computeOffset(nextLayout);
		// The space left after the offset. For example, a limit of 600 and offset.x of 150 leave a
		// width of 450.
		TwipSize frameSize = new TwipSize(getBottomLimit() - offset.x, getCutPositionValue() - offset.y);

		/* No height is available when the section should not be laid out */
		if (!shouldLayout(previous, nextLayout) || frameSize.cy < 0) {
			frameSize = new TwipSize(frameSize.cx, 0);
		}

		int newCutLimit = params.cutLimit - offset.x;
		// Keep-together is passed on only when the content starts at the top (no vertical offset).
		boolean keepTogether = params.isKeepTogether()
				&& (0 == offset.y);

		boolean partialForce = params.keepTogether;
		// Content that starts at or past the right limit is placed by force.
		if (offset.x >= getBottomLimit()) {
			partialForce = true;
		}

		ObjectFormatParams p = section.createParams(params.formatter, frameSize,
				partialForce, params.leftOffset, params.topOffset, previous, nextLayout,
				keepTogether, params.allowCut, newCutLimit, params.pendingObjects, params.isFinal);

		LayoutOutcome outcome = new LayoutOutcome();
		GridObjectFormatter f = new GridObjectFormatter(sectionDef, 
					reportContext, dataSource, p, section, totaller);

		FormattedGridContainer format = (FormattedGridContainer) f.format(outcome);

		/* In grid mode a grid that could not be placed stops the formatting
		 * of this section.
		 */
		if (outcome.forcePlace) {
			if (gridMode) {
				done = true;
				return;
			} else {
				// Outside grid mode a forced placement must report no overflow or result position.
				Assertions
						.check(outcome.overflowPosition == null
								&& outcome.resultPosition == null);
			}
		}

		if (format != null) {
			layout.setGridContainer(format);
			layout.setObjectOffset(format, offset);
		}

		// store any cut positions
		if (outcome.overflowPosition != null) {
			putCutPosition(sectionDef, outcome.overflowPosition);
		}

		// Past the limit only the overflow position is kept; no pending cut is recorded.
		if (offset.x >= getBottomLimit()) {
			return;
		}

		if (outcome.resultPosition != null) {
			putPendingCutPosition(sectionDef, outcome.resultPosition);
		}
	}

	/**
	 * Return true if the grid section should be layed out.
	 * @param previousFormat
	 * @param nextFormat
	 * @return boolean
	 */
	private boolean shouldLayout(FormatState previousFormat, FormatState nextFormat) {
		// Outside grid mode, a stored cut for the grid, or a continuation with no state for this
		// section, suppresses layout.
		if (findFormatByField(cutPositions) != null) {
			if (!gridMode) {
				return false;
			}
		}
		if (this.nextFormat != null) {
			if (!gridMode) {
				return nextFormat != null;
			}
		}
		return true;
	}

	/**
	 * Compute the offset to be used for creating the format.
	 * 
	 * @param nextFormat
	 * @return TwipPoint
	 */
	private TwipPoint computeOffset(ContainerLayout nextFormat) {
		if (nextFormat != null) {
			if (gridMode) {
				return TwipPoint.ZERO_POSITION;
			} else {
				int oldHeight = this.nextFormat.getContainerHeight();
				int newHeight = nextFormat.getContainerHeight();
				// The vertical shift is the difference between the old and new container heights.
				return new TwipPoint(0, oldHeight - newHeight);
			}
		} else {
			if (gridMode) {
				GroupSection groupSection = sectionDef.getOlapGrid();
				int left = groupSection.getLeft();
				int rowHeadersSpace = this.nextFormat == null ? 0 : this.nextFormat
						.getHeaderWidth();
				// For example, a left of 300 and a header width of 80 give x = 220.
				return new TwipPoint(left - rowHeadersSpace, 0);
			} else {
				return new TwipPoint(0, maxRowHeight);
			}
		}
	}

	/**
	 * Compute the offset of the olap grid within the section.
	 * @param previous
	 * @return TwipPoint
	 */
	private TwipPoint computeGridOffset(FormatState previous) {
	    TwipPoint f = sectionDef.getOlapGrid().getPosition();
	    int dx = f.x - sectionDef.getPosition().x;
	    int dy = f.y - sectionDef.getPosition().y;
	    int gridOffset = this.nextFormat == null ? 0 : this.nextFormat.getHeaderWidth();
	    // This can be negative. canPlaceGrid sees the raw value, and layoutGridSection clamps it
	    // to 0 only afterwards.
	    return new TwipPoint(dx - gridOffset, dy);
	}

	/**
	 * Layout the grid section
	 * @exception FormatException Thrown if an error occurs
	 */
	private void layoutGridSection() throws FormatException {
		FormatState previous = previousFormat == null ? null : previousFormat
				.getState(sectionDef.getOlapGrid());
		FormatState next = nextFormat == null ? null : nextFormat.getState(sectionDef.getOlapGrid());
		TwipPoint f = computeGridOffset(next);

		if (!canPlaceGrid(previous, next, f)) {
			return;
		}

		if (f.x < 0) {
			f = new TwipPoint(0, f.y);
		}
		TwipSize v = new TwipSize(getBottomLimit() - f.x, getCutPositionValue() - f.y);
		ObjectFormatParams p = section.createParams(params.formatter, v, params.keepTogether,
				params.leftOffset, params.topOffset, previous, next,
				params.isKeepTogether(), params.allowCut, params.cutLimit,
				params.pendingObjects, params.isFinal);

		LayoutOutcome outcome = new LayoutOutcome();
		GridLabelFormatter2 gf = new GridLabelFormatter2(sectionDef.getOlapGrid(),
				p, dataSource, reportContext, section);
		FormattedObject format = gf.format(outcome);

		/*
		 * If the grid section could not be placed, stop formatting.
		 */
		if (outcome.forcePlace) {
			done = true;
			return;
		}

		if (format != null) {
			layout.setOlapGrid(format);
			sectionDef.getOlapGrid();
			layout.setObjectOffset(format, f);
			TwipRect s = layout.getBounds(format);
			// maxRowHeight only ever grows.
			if (maxRowHeight < s.getHeight()) {
				maxRowHeight = s.getHeight();
			}
		}
		if (outcome.overflowPosition != null) {
			putCutPosition(sectionDef.getOlapGrid(), outcome.overflowPosition);
		}
		if (outcome.resultPosition != null) {
			putPendingCutPosition(sectionDef.getOlapGrid(), outcome.resultPosition);
		}
	}

	/**
	 * Return true if the olap grid can placed. 
	 * @param previous
	 * @param next
	 * @param f
	 * @return boolean
	 */
	private boolean canPlaceGrid(FormatState previous, FormatState next, TwipPoint f) {
		// In grid mode, a continuation without a previous state for the grid has nothing to
		// resume.
		if (params.hasPreviousObject() && previous == null && gridMode) {
			return false;
		}
		if (f.x >= getBottomLimit()) {
			return false;
		}
		// The grid lies wholly left of the origin. For example, x -200 and width 150 end at -50.
		// It is skipped unless it has a next state.
		if (f.x + sectionDef.getOlapGrid().getWidth() <= 0) {
			if (next == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get the bottom limit 
	 * @return int
	 */
	private int getBottomLimit() {
		if (params.allowCut) {
			return Integer.MAX_VALUE;
		} else {
			return params.getWidth();
		}
	}

}
