package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.dranetor.reports.valuegrid.IValueGrid;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Formats a grid as a series of sub-grids placed left to right in one container. It continues
 * until the container width reaches computeTotalWidth() or a sub-grid reports a stop.
 */
class GridObjectFormatter2 extends aa {
	private final GridObject gridObject;

	private final IHandleDataRequest dataRequestHandler;

	private final DataPosition position;

	private final IValueGrid valueGrid;

	private FormattedGridObjectContainer gridContainer = null;

	private IObjectFormatter objectFormatter;

	static int defaultPadding = 60;

	private static final Logger logger = Logger
			.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");

	protected GridObjectFormatter2(GridObject gridObject,
			IHandleDataRequest dataRequestHandler, DataPosition position,
			ObjectFormattingOptions options, IObjectFormatter objectFormatter,
			IValueGrid valueGrid) {
		super(options);
		this.dataRequestHandler = dataRequestHandler;
		this.gridObject = gridObject;
		this.position = position;
		this.valueGrid = valueGrid;
		this.objectFormatter = objectFormatter;
	}

	@Override
    protected void for__2() throws GeneralException {
		if (this.valueGrid != null) {
			FormattedContainerHorizontalState horizontalState = null;
			if (this.new_.b instanceof FormattedContainerHorizontalState) {
				horizontalState = (FormattedContainerHorizontalState) this.new_.b;
			}
			this.gridContainer = new FormattedGridObjectContainer(this.new_.case_,
					horizontalState);

			ObjectFormattingResults results = null;
			IFormattedObject previousFormattedObject = null;
			Map cellFormattedObjects = null;
			int totalWidth = this.computeTotalWidth();
			int totalHeight = this.computeAvailableHeight();
			// When new_.do_ is set, the width limit is Integer.MAX_VALUE, so only the breaks below
			// end the loop.
			while (this.gridContainer.be() < totalWidth) {
				FormattedGridObjectState subSectionState = horizontalState == null ? null
						: (FormattedGridObjectState) horizontalState.a(this.gridObject);
				boolean firstColumn = this.gridContainer.bv() == 0;
				// for columns after the first column, we don't want to set the startX
				// position
				FormattedObjectState newState = firstColumn ? subSectionState
						: this.a;
				TwipPoint startPoint = this.computeStartPoint(newState);
				TwipSize newAreaSize = new TwipSize(totalWidth - startPoint.x,
						totalHeight - startPoint.y);

				int offset = startPoint.x;
				int availableWidth = this.computeColumnWidth(firstColumn, offset);

				ObjectFormattingOptions options = this.objectFormatter
						.a(this.new_.a, newAreaSize,
								this.new_.new_, this.new_.char_, this.new_.long_,
								this.new_.case_, newState, this.new_.do_(),
								this.new_.do_, availableWidth, this.new_.try_,
								this.new_.if_);

				results = new ObjectFormattingResults();

				ag formatter = ag.a(
						this.gridObject, this.dataRequestHandler, this.position, options,
						this.objectFormatter, this.valueGrid, cellFormattedObjects);
				FormattedGridObject formattedObject = (FormattedGridObject) formatter
						.a(results);
				this.attachGridObject(formattedObject, firstColumn);
				this.gridContainer.for_(formattedObject);
				this.gridContainer.a(formattedObject, startPoint);
				// The container size is set after every sub-grid to that sub-grid's start point
				// plus its size.
				this.gridContainer.a(new TwipSize(startPoint.x
						+ formattedObject.be(), startPoint.y
						+ formattedObject.bf()));

				if (results.do_) {
					break;
				}
				// the state of the first sub-grid is kept
				if (firstColumn) {
					this.int_ = results.try_;
				}

				// Take the horizontal state from the last sub-column
				this.a = results.a;
				if (this.a == null) {
					break;
				}
				cellFormattedObjects = formatter.ak();
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Formatted grids in container: "
						+ this.gridContainer.bv());
			}
			// These values come from the last sub-grid formatted.
			this.for_ = results.int_;
			this.do_ = results.do_;
			if (this.do_) {
				return;
			}
			if (this.a != null) {
				// The last sub-grid's state is stored under this grid object and wrapped with the
				// container's be() + bn() and bf(). A later pass can then resume from it.
				Map stateMap = new HashMap(1); // maps the grid object to its state
				stateMap.put(this.gridObject, this.a);
				this.a = new FormattedContainerHorizontalState(this.gridContainer
						.be()
						+ this.gridContainer.bn(), null, stateMap,
						this.gridContainer.bf(), null);
			}
		}
	}

	private void attachGridObject(FormattedGridObject gridObject2, boolean firstColumn) {
		if (firstColumn) {
			this.gridContainer.a(gridObject2
					.n(false));
		} else {
			gridObject2.if__4(new AdornmentProperties(true, true, true,
					true, true, true, this.gridObject.cr()));
			// so don't get an incorrect border rendering.
		}
	}

	@Override
    protected FormattedObject if_() {
		return this.gridContainer;
	}

	/**
	 * Adjust the actual size of the container in cases where there is white space
	 * e.g. table without borders.
	 */
	static void adjustContainerSize(FormattedGridObjectContainer gridObjectContainer,
			GridObject gridObject2, boolean adjustWidth) {
		int adjustedHeight = gridObjectContainer.be();
		int adjustedWidth = gridObjectContainer.bf();
		if (gridObject2.if__20(LineInGridType.cellsBottomBorder) == 0) {
			// lines around cell is one pixel. if there is no border, have a pixel width
			adjustedWidth = adjustedWidth + 20;
		}
		if (gridObject2.if__20(LineInGridType.cellsRightBorder) == 0
				&& adjustWidth) {
			adjustedHeight = adjustedHeight + 20;
		}
		// The size is only reset when a missing border added the 20-unit allowance. The
		// right-border allowance applies only when adjustWidth is true.
		if (adjustedHeight != gridObjectContainer.be()
				|| adjustedWidth != gridObjectContainer.bf()) {
			gridObjectContainer.a(new TwipSize(adjustedHeight, adjustedWidth));
		}
	}

	private int computeColumnWidth(boolean firstColumn, int startX) {
		if (firstColumn) {
			int availableWidth = 0;
			if (this.new_.byte_ > 0) {
				availableWidth = this.new_.byte_;
			} else {
				availableWidth = this.new_.byte_;
				// A non-positive width is raised by whole steps of gq(). For example, -1500 with
				// gq() 4000 gives 2500. startX is then subtracted.
				while (availableWidth <= 0) {
					availableWidth += this.gridObject.b1().gq();
				}
			}
			return availableWidth - startX;
		}
		CrystalAssert.ASSERT(this.gridObject.ep());
		// Later sub-grids get gq() minus defaultPadding (60), whatever the offset.
		return this.gridObject.b1().gq() - defaultPadding;
	}

	private TwipPoint computeStartPoint(FormattedObjectState newState) {
		// For columns after the first, we use the known padding that is it might be
		// subtracted from both sides of the
		// left boundary. If the grid starts outside the left boundary, then
		// no padding is needed
		int xAdjust = 0;
		if (newState != null) {

			// after the first column, we use a defined padding value. otherwise, use
			// the bounds from the previous state
			xAdjust = -newState.do_();
			// Example: do_() 0 with container be() 5000 gives x 5060. do_() 300 gives -300 + 5000
			// = 4700, with no padding.
			if (xAdjust >= 0) {
				xAdjust += defaultPadding;
			}
			xAdjust += this.gridContainer.be();
		}
		if (xAdjust != 0) {
			return new TwipPoint(xAdjust, 0);
		}
		// When the offset is 0, the shared ZERO_POSITION is returned rather than a new point.
		return TwipPoint.ZERO_POSITION;
	}

	private int computeTotalWidth() {
		if (this.new_.do_) {
			return Integer.MAX_VALUE;
		} else if (this.new_.try_() > 0) {
			return this.new_.try_();
		} else {
			// the available width may be negative in such cases as when
			// we are in the same line.. so fall back on the grid's preferred width
			int totalWidth = this.new_.try_();
			// Example: try_() -2000 with gq() 3000 gives 1000.
			while (totalWidth <= 0) {
				totalWidth += this.gridObject.b1().gq();
			}
			return totalWidth;
		}
	}

	private int computeAvailableHeight() {
		if (this.new_.b instanceof FormattedContainerHorizontalState) {
			// A height carried in the horizontal state takes precedence over the area height.
			return ((FormattedContainerHorizontalState) this.new_.b).b();
		}
		// remove the bottom margin.
		int height = this.new_.for_()
				- u.a(this.objectFormatter, this.gridObject)
						.getBottom();
		// The result is clamped so that a bottom margin larger than the area gives 0, not a
		// negative height.
		if (height < 0) {
			height = 0;
		}
		return height;
	}

}
