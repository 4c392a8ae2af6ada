/*
 * Lays out formatted objects top to bottom in one column and tracks the vertical space used as
 * children are added, so each later child is offered only the remaining height. While formatting,
 * onObjectAdded and removeRepeatedHeader adjust usedHeight, and computeMaxSize turns it into the
 * size limit. When formatting ends, finishFormatting builds a positioning record. layoutItems
 * places ordinary children from the top and collects print-at-bottom areas and a clamped page
 * footer. layoutBodyAndFooter then stacks those against the bottom before the final column size is
 * set. prepareFormat must run first, because it creates the column and makes it the container.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.paginator.SinglePageFormatter;
import com.dranetor.reports.reportdefinition.Area;

import java.util.ArrayList;

public class ColumnFormatter extends ContainerObjectFormatter {

	/**
	 * The column being filled. It is created in prepareFormat only if none exists yet, and the
	 * base class also uses it as its container.
	 */
	protected FormattedColumn column = null;

	/**
	 * Gap in twips added to usedHeight after a child when the container already has children, and
	 * added after each top-placed child in layoutItem.
	 */
	protected final int spacing;

	/**
	 * Sum of the minimum heights of the added children plus their spacing. Zero means nothing has
	 * been counted yet, and then the full bounds are offered.
	 */
	protected int usedHeight = 0;

	/**
	 * @param spacing
	 *            the blank space between objects.
	 */
	public ColumnFormatter(IObjectFormatter prev, ObjectFormattingOptions lr, int spacing) {
		super(prev, lr);
		this.spacing = spacing;
	}

	@Override
	protected TwipSize computeMaxSize() {
		if (usedHeight == 0) {
			return options.getBounds();
		}
		// Example: a maximum height of 1440 with 1000 used offers 440. With 1600 used, the result
		// of -160 is clamped to 0, so a negative height is never offered.
		int maxHeight = options.getMaxHeight() - usedHeight;
		if (maxHeight < 0) {
			maxHeight = 0;
		}
		return new TwipSize(options.getMaxWidth(), maxHeight);
	}

	@Override
	protected void onObjectAdded(IFormattedObject object) {
		usedHeight += object.getMinimumSize().getHeight();
		// The maximum may only be exceeded by an object whose data position is last in the page.
		CrystalAssert.ASSERT(usedHeight <= options.getMaxHeight() || object.getDataPosition(true).isLastInPage(),
				"Vertical space used is greater than the maximum that is given");
		if (container.getChildCount() > 0) {
			usedHeight += spacing;
		}
	}

	@Override
	protected void removeRepeatedHeader(IFormattedObject object) {
		// Reverses onObjectAdded for a repeated header that is taken out. It subtracts the
		// header's height, and the spacing under the same child-count test.
		usedHeight -= object.getMinimumSize().getHeight();
		CrystalAssert.ASSERT(usedHeight <= options.getMaxHeight() || object.getDataPosition(true).isLastInPage(),
				"Vertical space used is greater than the maximum that is given");
		if (container.getChildCount() > 0) {
			usedHeight -= spacing;
		}
	}

	@Override
	protected void prepareFormat() throws GeneralException {
		if (column == null) {
			// Created only once, so repeated calls to prepareFormat keep filling the same column.
			column = new FormattedColumn(options.hiddenState, options.keepState);
		}
		// The base class adds children to container, so container must point at the column before
		// super.prepareFormat runs.
		container = column;
		super.prepareFormat();
	}

	@Override
	protected void insertVerticalBreak() throws GeneralException {
		super.insertVerticalBreak();
		setForced(true);
	}

	@Override
	protected void finishFormatting() throws GeneralException {
		// Get current size.
		TwipSize initialSize = this.column.getPreferredSize();
		int maxSectionWidth = initialSize.getWidth();
		int maxSectionHeight = initialSize.getHeight();

		// PositionInfo will live for the duration of this function.
		ColumnFormatterPositioningInfo positionInfo = new ColumnFormatterPositioningInfo(null, null, this.column
				.isPrintedAtBottom(),
				0, // current position of the top of the column
				maxSectionHeight, // current height of the column
				maxSectionWidth); // current width of the column

		// position the children and collect the objects to be placed at the bottom
		layoutItems(positionInfo);

		// place the collected objects and the page footer at the bottom of the column
		layoutBodyAndFooter(positionInfo);

		// Figure out the autosize and set the size
		int autosizeWidth = positionInfo.columnWidth;
		int autosizeHeight = positionInfo.columnHeight;
		// Width never shrinks below the preferred size at entry. Height may shrink only when a
		// footer was placed, because that path sets columnHeight to the footer's exact bottom.
		if (autosizeWidth < initialSize.getWidth())
		{
			autosizeWidth = initialSize.getWidth();
		}
		if (autosizeHeight < initialSize.getHeight() && !positionInfo.footerPlaced) {
			autosizeHeight = initialSize.getHeight();
		}
		// With a keep state and no placed footer, the column is stretched to the full maximum
		// height.
		if (this.options.keepState != null && !positionInfo.footerPlaced && autosizeHeight < this.options.getMaxHeight()) {
			autosizeHeight = this.options.getMaxHeight();
		}

		// setSize is called only when a dimension actually changed.
		if (autosizeWidth != initialSize.getWidth() || autosizeHeight != initialSize.getHeight()) {
			this.column.setSize(new TwipSize(autosizeWidth, autosizeHeight));
		}
	}

	/**
	 * Places the collected print-at-bottom objects flush above the page footer at the bottom of
	 * the column, then places the footer itself. Returns the combined height of the body objects
	 * and the footer.
	 */
	protected int layoutBodyAndFooter(ColumnFormatterPositioningInfo positionInfo) {
		int bodyHeight = 0;
		int clampedPageFooterHeight = 0;
		if (positionInfo.footer != null) {
			clampedPageFooterHeight = positionInfo.footer.getPreferredSize().getHeight();
		}

		if (positionInfo.bodyObjects != null) {
			// When there are bottom objects, the column takes at least the maximum height so they
			// land at the page bottom. It grows further if the top content, the bottom objects and
			// the footer would otherwise overlap.
			int impliedHeight = this.options.getMaxHeight();
			if (positionInfo.columnHeight < impliedHeight) {
				positionInfo.columnHeight = impliedHeight;
			}

			for (int i = 0, count = positionInfo.bodyObjects.size(); i < count; i++) {
				IFormattedObject bodyObject = positionInfo.bodyObjects.get(i);
				bodyHeight += bodyObject.getPreferredSize().getHeight();
			}
			// Example: currentTop 900, body objects 300 and footer 200 need 1400. That exceeds a
			// maximum of 1200, so columnHeight becomes 1400.
			if (positionInfo.columnHeight < positionInfo.currentTop + bodyHeight + clampedPageFooterHeight) {
				positionInfo.columnHeight = positionInfo.currentTop + bodyHeight + clampedPageFooterHeight;
			}

			int currentPositionFromBottom = 0;
			// Stack the objects upwards from the bottom of the column, above the page footer.
			for (int i = positionInfo.bodyObjects.size(); i > 0; --i) {
				IFormattedObject obj = positionInfo.bodyObjects.get(i - 1);
				assert obj instanceof FormattedArea || obj instanceof FormattedSection;
				TwipSize size = obj.getPreferredSize();
				currentPositionFromBottom += size.getHeight();
				CrystalAssert
						.ASSERT(
								currentPositionFromBottom + clampedPageFooterHeight <= positionInfo.columnHeight,
								"Failed Assert: currentPositionFromBottom + clampedPageFooterHeight <= positionInfo.columnHeight");
				TwipPoint target = new TwipPoint(0, positionInfo.columnHeight
						- (clampedPageFooterHeight + currentPositionFromBottom));
				this.column.setPosition(obj, target);

				// Widen the column to fit the object.
				if (positionInfo.columnWidth < size.getWidth()) {
					positionInfo.columnWidth = size.getWidth();
				}
			}
			CrystalAssert.ASSERT(positionInfo.currentTop + currentPositionFromBottom <= positionInfo.columnHeight,
					"Failed Assert: positionInfo.currentPositionFromTop + currentPositionFromBottom <= positionInfo.columnHeight");
		}

		if (positionInfo.footer != null) {
			positionInfo.footerPlaced = true;
			IFormattedObject footer = positionInfo.footer;
			assert (footer instanceof FormattedArea && ((Area) footer.getReportObject()).getAreaCode().isPageFooter());
			TwipSize size = footer.getPreferredSize();
			// With body objects present, the footer goes directly under them at columnHeight minus
			// the footer height. Otherwise it sits right below the top content, at currentTop.
			if (bodyHeight != 0) {
				positionInfo.currentTop = positionInfo.columnHeight - clampedPageFooterHeight;
			}
			TwipPoint target = new TwipPoint(0, positionInfo.currentTop);
			this.column.setPosition(footer, target);
			positionInfo.currentTop += clampedPageFooterHeight;
			// The column ends exactly at the footer's bottom. currentTop is then capped at the
			// maximum height, while columnHeight is not.
			positionInfo.columnHeight = positionInfo.currentTop;
			if (positionInfo.currentTop > this.options.getMaxHeight()) {
				positionInfo.currentTop = this.options.getMaxHeight();
			}
			if (positionInfo.columnWidth < size.getWidth()) {
				positionInfo.columnWidth = size.getWidth();
			}
		} else if (this instanceof SinglePageFormatter
				&& this.formatter.isPageEmpty()) {
			positionInfo.footerPlaced = true;
			if (bodyHeight == 0) {
				positionInfo.columnHeight = positionInfo.currentTop;
			}
		}

		return (bodyHeight + clampedPageFooterHeight);
	}

	protected void layoutItems(ColumnFormatterPositioningInfo positionInfo) {
		// Starts with no collected objects; layoutItem creates the list when the first one is
		// found.
		positionInfo.bodyObjects = null;

		int childCount = column.getChildCount();
		for (int i = 0; i < childCount; i++) {
			layoutItem(positionInfo, i);
		}
	}

	/**
	 * Drawing objects are skipped here. In special mode, or when a child is neither printed at
	 * bottom nor last in page, the child is placed at currentTop, which then advances by advanceBy
	 * and the spacing. Otherwise the child is collected for layoutBodyAndFooter.
	 */
	protected void layoutItem(ColumnFormatterPositioningInfo positionInfo, int childIndex) {
		IFormattedObject child = column.getChild(childIndex);
		assert (child != null);
		if (child instanceof FormattedDrawingObject) {
			return;
		}
		if (positionInfo.special || (!(child.isPrintedAtBottom() || child.getPosition(true).isLastInPage()))) {
			TwipPoint target = new TwipPoint(0, positionInfo.currentTop);
			this.column.setPosition(child, target);
			positionInfo.currentTop = advanceBy(positionInfo.currentTop, child, childIndex);
			if (positionInfo.currentTop + this.spacing <= this.options.getMaxHeight()) {
				positionInfo.currentTop += this.spacing;
			} else {
				// The spacing is clipped so currentTop stops at the maximum height. Example:
				// maximum 1440, currentTop 1400 and spacing 100 give currentTop 1440.
				positionInfo.currentTop += this.options.getMaxHeight() - positionInfo.currentTop;
			}

			if (positionInfo.columnHeight < positionInfo.currentTop) {
				positionInfo.columnHeight = positionInfo.currentTop;
			}

			// Width grows to at least the child's left offset.
			if (positionInfo.columnWidth < child.getLeftOffset()) {
				positionInfo.columnWidth = child.getLeftOffset();
			}
		} else {
			assert (child instanceof FormattedArea);
			if (child.isPageFooter()) {
				// Only the first clamped page footer found is kept; later ones are neither placed
				// nor collected.
				if (positionInfo.footer == null) {
					positionInfo.footer = child;
				}
			} else {
				if (positionInfo.bodyObjects == null) {
					positionInfo.bodyObjects = new ArrayList<>();
				}
				positionInfo.bodyObjects.add(child);
			}
		}
	}

	/**
	 * Default advance: the child's top offset is added to the current y. Subclasses can override
	 * this to change how far each placed child moves the top.
	 */
	protected int advanceBy(int currentY, IFormattedObject child, int index) {
		return currentY + child.getTopOffset();
	}

	@Override
	protected boolean addObjectToContainer(IFormattedObject child, ObjectFormattingResults results) throws GeneralException {
		boolean hasMore = super.addObjectToContainer(child, results);
		// When the base class reports no more content, the formatter's state is cleared.
		if (!hasMore) {
			state = null;
		}
		return hasMore;
	}

}
