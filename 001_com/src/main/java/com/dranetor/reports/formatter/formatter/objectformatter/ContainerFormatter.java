/*
 * Lays out child objects side by side in fixed-width columns separated by a gap and shifted left
 * by startOffset. The constructor fixes the column count once. H() bounds the size of the column
 * being filled, and if__3 and u() refuse or end the row as it fills. D() places each child of
 * currentRow and grows the row to fit. t() only sets rowEnded, which a() clears before each child
 * and for__2 checks after super.for__2 runs.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;

class ContainerFormatter extends ai {
	private final int columnWidth;

	private final int columnGap;

	private final int columnCount; // Cached, derived from available width and above params.

	protected final r containerState;

	private final int startOffset;

	protected FormattedRow currentRow = null;

	protected boolean rowEnded = false;

	public ContainerFormatter(IObjectFormatter objectFormatter,
			ObjectFormattingOptions options, int columnWidth, int columnGap,
			r containerState) {
		super(objectFormatter, options);
		this.columnWidth = columnWidth;
		this.columnGap = columnGap;
		// computeColumnCount reads columnWidth and columnGap, so both must be assigned before this
		// call.
		this.columnCount = this.computeColumnCount();
		this.containerState = containerState;
		this.startOffset = options.case_() ? options.b.do_() : 0;
	}

	@Override
    protected void if__4(IFormattedObject addedObject) {
	}

	@Override
    protected void int__2(IFormattedObject removedObject) {
	}

	@Override
    protected TwipSize H() {
		// The maximum size of the container is just a single column.
		// However, we also have to check that our left/right positions fall in a
		// valid range

		int left = this.currentRow.bv() * (this.columnWidth + this.columnGap)
				- startOffset;
		int right = left + this.columnWidth;

		if (left < 0) {
			left = 0;
		} else if (left > this.new_.try_()) {
			left = this.new_.try_();
		}

		if (right < 0) {
			right = 0;
		} else if (right > this.new_.try_()) {
			right = this.new_.try_();
		}

		int childMaxWidth = right - left;
		int childMaxHeight = new_.for_();
		return new TwipSize(childMaxWidth, childMaxHeight);
	}

	@Override
    protected void for__2() throws GeneralException {
		if (this.currentRow == null) {
			// The row is created only once and then reused, so X always refers to the same
			// currentRow.
			this.currentRow = new FormattedRow(this.new_.case_, new_.b);
		}
		this.X = this.currentRow;

		super.for__2();
		// A row ended through t() is finished here only when neither G() nor F() holds.
		if (!this.G() && this.rowEnded && !this.F()) {
			this.for_(true);
			CrystalAssert.ASSERT(this.y() == null
					|| this.y().equals(this.X.case_(false)));
		}
		if (this.G() && !this.F()) {
			super.t();
		}
	}

	@Override
    protected boolean u() {
		// * Do we have too little content?
		// * Have we rendered a full row
		CrystalAssert.ASSERT(this.currentRow.bv() < this.columnCount,
				"Failed Assert: formattedRow.getNContainedObjects () < nColumns,");
		// True once the row's bv() reaches columnCount - 1, so the child being added takes the
		// last column.
		return this.currentRow.bv() >= this.columnCount - 1;
	}

	@Override
    protected boolean do__5(IFormattedObject formattedObject,
			ObjectFormattingResults results) throws GeneralException {
		boolean returnValue = super.do__5(formattedObject, results);
		if (returnValue && this.int_ != results.try_) {
			CrystalAssert.ASSERT(results.try_ == null);
			this.int_ = results.try_;
		}
		return returnValue;
	}

	@Override
    protected boolean if__3(DataPosition dataPosition) {
		if (!super.if__3(dataPosition)) {
			return false;
		}
		CrystalAssert.ASSERT(this.currentRow.bv() <= this.columnCount,
				"Failed Assert: formattedRow.getNContainedObjects () <= nColumns");
		// A full row refuses any further position, as does a set U flag.
		if (this.currentRow.bv() >= this.columnCount) {
			return false;
		}
		if (this.U) {
			return false;
		}
		return true;
	}

	@Override
    protected void t() {
		this.rowEnded = true;
	}

	private int computeColumnCount() {
		int totalWidth = this.new_.try_();
		if (this.new_.byte_ > 0) {
			totalWidth = this.new_.byte_;
		}
		// The gap is added to the total because the last column needs no trailing gap. Example:
		// 10000 wide, gap 200, column 3000 gives 10200 / 3200 = 3 columns. A 2000 total gives 0,
		// which is raised to 1.
		int nColumns = (totalWidth + this.columnGap) / (this.columnWidth + this.columnGap);
		if (nColumns < 1) {
			nColumns = 1;
		}
		return nColumns;
	}

	@Override
    protected void D() {
		// Now, position the formatted object

		TwipSize finalSize = this.currentRow.aW();
		int totalWidth = finalSize.getWidth();
		int childHeight = finalSize.getHeight();

		// Square up
		int nNestedObjects = this.currentRow.bv();
		if (nNestedObjects > 0) {
			// Example: three objects of width 3000 with gap 200 give 9400 minus startOffset,
			// capped at new_.try_().
			totalWidth = nNestedObjects * this.columnWidth + (nNestedObjects - 1)
					* this.columnGap - this.startOffset;
			if (totalWidth > this.new_.try_()) {
				totalWidth = this.new_.try_();
			}
		}
		for (int i = 0; i < nNestedObjects; i++) {
			IFormattedObject child = this.currentRow.i(i);
			if (child instanceof FormattedDrawingObject) {
				continue;
			}
			// Columns have to be specifically positioned. Actually makes this quite
			// easy.
			TwipSize childPrefSize = child.aW();
			int childYOffset = 0;
			// When bb() is true, the child is bottom-aligned: its y offset is the row height minus
			// its preferred height.
			if (child.bb()) {
				int newHeight = this.new_.for_();
				if (childHeight < newHeight) {
					childHeight = newHeight;
				}
				childYOffset = childHeight - childPrefSize.cy;
			}
			int childXOffset = i * (this.columnWidth + this.columnGap) - this.startOffset;
			// if it is visible
			if (childXOffset < 0 && childXOffset + this.columnWidth > 0) {
				childXOffset = 0;
			}
			TwipPoint childPosition = new TwipPoint(childXOffset, childYOffset);
			this.currentRow.a(child, childPosition);
			TwipSize childMinSize = child.aU();
			if (childHeight < childMinSize.getHeight()) {
				childHeight = childMinSize.getHeight();
			}
		}
		// Force the row container to be the correct size.
		if (totalWidth < finalSize.getWidth()) {
			totalWidth = finalSize.getWidth();
		}
		if (childHeight < finalSize.getHeight()) {
			childHeight = finalSize.getHeight();
		}
		if (totalWidth != finalSize.getWidth() || childHeight != finalSize.getHeight()) {
			this.currentRow.a(new TwipSize(totalWidth, childHeight));
		}
	}

	@Override
    protected boolean r() {
		return true;
	}

	@Override
    protected void for__4(IFormattedObject formattedRow,
			ObjectFormattingResults childResults) {
		// bv() - 1 selects the column just filled. Results pass to super only when that column
		// straddles the new_.try_() edge.
		int startColumn = (this.currentRow.bv() - 1)
				* (this.columnWidth + this.columnGap) - this.startOffset;
		int endColumn = startColumn + this.columnWidth;
		if (startColumn < this.new_.try_() && endColumn > this.new_.try_()) {
			super.for__4(formattedRow, childResults);
		}
	}

	@Override
    protected IFormattedObject a(ai childFormatter,
			ObjectFormattingResults results) throws GeneralException {
		this.rowEnded = false;
		return super.a(childFormatter, results);
	}

	@Override
    protected r B() {
		return this.containerState;
	}

	@Override
    protected boolean if__5(boolean suppressSingleContent) {
		return this.new_.do_();
	}

	@Override
    protected boolean a(DataPosition dataPosition) {
		return true;
	}

	@Override
    protected FormattedContainerHorizontalState do__4(DataPosition dataPosition) {
		// This is to ensure that states for objects contained in the container apply
		// only
		// to the first column.
		int startColumn = this.currentRow.bv()
				* (this.columnWidth + this.columnGap) - this.startOffset;
		int endColumn = startColumn + this.columnWidth;
		if (startColumn <= 0 && endColumn > 0) {
			return super.do__4(dataPosition);
		}
		return null;
	}
}
