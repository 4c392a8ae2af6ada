/*
 * Lays out formatted objects side by side in one row of fixed-width columns. The column count is
 * computed once from the section width and used by canFormatAt and canBreak to cap how many
 * objects the row may hold. formatObjects creates the row object on first use and points the
 * inherited container at it before the superclass does the formatting. If a vertical break started
 * the row and formatting did not finish, formatObjects records where to resume. layoutChildren
 * then places each child at its column's left edge and grows the row to fit.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;

class ColumnLayoutFormatter extends ContainerFormatter
{
  protected FormattedRowObject currentRow = null;
  private final int columnWidth;
  private final int columnGap;
  private final int columnCount;
  protected boolean rowStarted = false;

  public ColumnLayoutFormatter(FormatContext context, SectionSettings sectionSettings, int columnWidth, int columnGap)
  {
    super(context, sectionSettings);
    this.columnWidth = columnWidth;
    this.columnGap = columnGap;
    // This call must stay after columnWidth and columnGap are assigned: before that both read as 0
    // and the division inside would throw.
    this.columnCount = computeColumnCount();
  }

  protected TwipSize getObjectMaxSize()
  {
    // Each object may be at most one column wide and the section's height tall.
    return new TwipSize(this.columnWidth, this.sectionSettings.getHeight());
  }

  protected void addToContainer(FormatNode item)
  {
  }

  protected void addSubObject(FormatNode item)
  {
  }

  protected boolean isContinuableVertically()
  {
    return true;
  }

  protected void formatObjects()
    throws FormatterException
  {
    // The row is created once and then reused, so objects from earlier calls stay in it.
    if (this.currentRow == null) {
      this.currentRow = new FormattedRowObject(this.sectionSettings.previousState, this.sectionSettings.repeating, this.columnWidth, this.columnGap);
    }

    this.container = this.currentRow;
    super.formatObjects();

    // Runs only once, when insertVerticalBreak has set rowStarted and formatting stopped early;
    // the resume point is the row's last data key.
    if ((!this.forcedPosition) && (this.rowStarted) && (!this.finished)) {
      this.forcedPosition = true;
      this.startPosition = this.container.findLastDataKey(false);
      this.endPosition = this.dataSource.isEmpty();
    }
  }

  protected boolean canBreak()
  {
    CrystalAssert.ASSERT(this.currentRow.getCount() < this.columnCount, "Failed Assert: formattedRow.getNContainedObjects () < nColumns,");

    // Breaking is allowed once at most one column is still free; with 3 columns it becomes true
    // when the row holds 2 objects.
    return this.currentRow.getCount() >= this.columnCount - 1;
  }

  protected boolean addFormattedObject(FormatNode formattedObject, FormatState3 state)
    throws FormatterException
  {
    boolean needsSplit = super.addFormattedObject(formattedObject, state);

    if ((needsSplit) && (this.state != state.state)) {
      // Adopting the new state is expected only when that state is null.
      CrystalAssert.ASSERT(state.state == null);

      this.state = state.state;
    }

    return needsSplit;
  }

  protected boolean canFormatAt(PageKey dataPosition)
    throws FormatterException
  {
    if (!super.canFormatAt(dataPosition)) {
      return false;
    }
    CrystalAssert.ASSERT(this.currentRow.getCount() <= this.columnCount, "Failed Assert: formattedRow.getNContainedObjects () <= nColumns");

    // A full row refuses further objects even where the superclass would accept them.
    if (this.currentRow.getCount() >= this.columnCount) {
      return false;
    }
    if (this.needsBreak) {
      return false;
    }
    return true;
  }

  protected void insertVerticalBreak(PageKey firstVerticalChange, PageKey firstHorizontalChange)
    throws FormatterException
  {
    // Only sets the flag that formatObjects checks after the superclass returns.
    this.rowStarted = true;
  }

  private int computeColumnCount() {
    // Adding one gap to the width fits count columns with count-1 gaps between them; width 10000,
    // gap 200, column 2400 gives 10200 / 2600 = 3.
    int count = (this.sectionSettings.getWidth() + this.columnGap) / (this.columnWidth + this.columnGap);

    // A column wider than the section yields 0, so at least one column is kept.
    if (count < 1) {
      count = 1;
    }

    return count;
  }

  protected void layoutChildren()
    throws FormatterException
  {
    TwipSize originalSize = this.currentRow.getSize();
    int maxWidth = originalSize.getWidth();
    int maxHeight = originalSize.getHeight();

    int count = this.currentRow.getCount();
    if (count > 0) {
      // Row width is count columns plus the gaps between them; 3 columns of 2400 with gap 200 give
      // 7600.
      maxWidth = this.columnWidth * count + this.columnGap * (count - 1);
    }

    for (int i = 0; i < count; i++) {
      FormatNode node = this.currentRow.getItem(i);
      // Drawing objects get no column offset and do not count toward the row height.
      if ((node instanceof FormattedDrawingObject))
      {
        continue;
      }
      TwipSize nodeSize = node.getSize();
      int offset = 0;

      // Repeating nodes are bottom-aligned to at least the section height. With height 1440 and a
      // 1000-high node, the offset is 440, as long as nothing taller has been seen yet.
      if (node.isRepeating()) {
        int alignTo = this.sectionSettings.getHeight();
        if (maxHeight < alignTo) {
          maxHeight = alignTo;
        }
        offset = maxHeight - nodeSize.cy;
      }

      // Column i starts i column-plus-gap steps from the left; i = 2 with 2400 and 200 gives 5200.
      int left = i * (this.columnWidth + this.columnGap);
      ScreenPoint span = new ScreenPoint(left, offset);
      this.currentRow.setAlignment(node, span);
      applyResult(node, span);

      TwipSize fullSize = node.getDisplayedSize();
      if (maxHeight < fullSize.getHeight()) {
        maxHeight = fullSize.getHeight();
      }
    }

    // The row never shrinks below its original size, and size is replaced only when a dimension
    // changed.
    if (maxWidth < originalSize.getWidth()) {
      maxWidth = originalSize.getWidth();
    }
    if (maxHeight < originalSize.getHeight()) {
      maxHeight = originalSize.getHeight();
    }
    if ((maxWidth != originalSize.getWidth()) || (maxHeight != originalSize.getHeight()))
      this.currentRow.size = new TwipSize(maxWidth, maxHeight);
  }

  protected boolean isOverflowing()
  {
    return true;
  }

  protected void finishContainer()
  {
  }
}
