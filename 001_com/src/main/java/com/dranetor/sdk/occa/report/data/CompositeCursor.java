/*
 * Presents an ordered list of child cursors as one cursor whose records are the children's records
 * laid end to end. activeIndex and activeCursor track the current child, and selectCursor is the
 * only method that changes both of them together. Navigation moves within the active child and
 * crosses into neighbouring children, skipping any child that is at EOF after moveFirst or
 * moveLast. Record numbers and counts are sums over the children, and addNew and delete throw
 * UnsupportedOperationException.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;

public class CompositeCursor
  extends ReportSDKVector<ICursor>
  implements ICursor
{
  /**
   * -1 means no child is selected. The start value of 0 with a null activeCursor makes the first
   * selectCursor(0) call fetch child 0.
   */
  private int activeIndex = 0;
  private ICursor activeCursor = null;
  public CompositeCursor(CompositeCursor c)
  {
    c.copyTo(this, true);
  }
  public CompositeCursor()
  {
    super();
  }
  public void addNew()
  {
    throw new UnsupportedOperationException();
  }
  /**
   * Returns at once if child i is already active. Otherwise it clears the selection and then
   * selects i if it is in range. An out-of-range i leaves index -1 and a null cursor, so isEOF
   * reports true. A null slot is replaced by an EmptyCursor.
   */
  private boolean selectCursor(int i)
  {
    if (activeIndex == i && activeCursor != null)
    {
      return true;
    }
    int count = this.size();
    activeCursor = null;
    activeIndex = -1;
    if (0 <= i && count > i)
    {
      activeCursor = get(i);
      activeIndex = i;
      if (activeCursor == null)
      {
        activeCursor = new EmptyCursor();
      }
      return true;
    }
    return false;
  }
  public void delete()
  {
    throw new UnsupportedOperationException();
  }
  public int getActiveCursorIndex()
  {
    return activeIndex;
  }
  /**
   * With no valid active child, for example after a failed moveTo, this throws
   * NullPointerException.
   */
  public Record getCurrentRecord() throws ReportSDKException
  {
    if (!selectCursor(activeIndex))
    {
      throw new NullPointerException();
    }
    return activeCursor.getCurrentRecord();
  }
  public int getCurrentRecordNumber() throws ReportSDKException
  {
    return getCurrentRecordNumber(new FetchedRecordCountInfo());
  }
  /**
   * Sums the full counts of the children before the active one and adds the active child's current
   * number. For example, with children of 3 and 5 records and child 1 at its record 2, the result
   * is 3 + 2 = 5.
   */
  public int getCurrentRecordNumber(FetchedRecordCountInfo info) throws ReportSDKException
  {
    int count = this.size();
    if (activeIndex < 0 || activeIndex >= count)
    {
      return 0;
    }

    int currentRecord = 0;
    ICursor cursor = null;
    for (int i = 0; i < activeIndex; i++)
    {
      cursor = get(i);
      if (cursor != null)
      {
        currentRecord += cursor.getRecordCount(new FetchedRecordCountInfo());
      }
    }
    boolean cursorExists = selectCursor(activeIndex);
    if (cursorExists)
    {
      // Reads the slot again instead of using activeCursor, so a null slot adds nothing rather
      // than asking the EmptyCursor.
      cursor = get(activeIndex);
      if (cursor != null)
      {
        currentRecord += cursor.getCurrentRecordNumber();
      }
    }
    return currentRecord;
  }
  /**
   * Every child is consulted; one with an unknown count makes the total unknown.
   */
  public boolean getIsTotalRecordKnown() throws ReportSDKException
  {
    boolean isTotalRecordKnown = true;
    ICursor cursor = null;
    for (int i = 0; i < size(); i++)
    {
      cursor = get(i);
      if (cursor != null && !cursor.getIsTotalRecordKnown())
      {
        isTotalRecordKnown = false;
        break;
      }
    }
    return isTotalRecordKnown;
  }
  /**
   * Sums the child counts, so children of 3 and 5 records give 8. The total is marked unknown if
   * any child's own count info reports it unknown.
   */
  public int getRecordCount(FetchedRecordCountInfo info) throws ReportSDKException
  {
    ICursor cursor = null;
    boolean isTotalRecordKnown = true;
    int count = this.size();
    int recordCount = 0;
    for (int i = 0; i < count; i++)
    {
      cursor = get(i);
      FetchedRecordCountInfo cntInfo = new FetchedRecordCountInfo();
      int loopCount = 0;
      if (cursor != null)
      {
        loopCount = cursor.getRecordCount(cntInfo);
      }
      if (!cntInfo.isTotalRecordsKnown())
      {
        isTotalRecordKnown = false;
      }
      recordCount += loopCount;
    }
    info.setIsTotalRecordsKnown(isTotalRecordKnown);
    return recordCount;
  }
  public boolean isEOF() throws ReportSDKException
  {
    if (activeCursor != null)
    {
      return activeCursor.isEOF();
    }
    return true;
  }
  /**
   * Starts at child 0 and moves on while the selected child is at EOF after moveFirst. For
   * example, with an empty child 0 and a child 1 of 4 records, it ends on child 1. Running past
   * the last child leaves nothing selected.
   */
  public void moveFirst() throws ReportSDKException
  {
    boolean selected;
    int i = -1;
    int count = this.size();
    do
    {
      i++;
      selected = selectCursor(i);
      if (!selected)
        return;
      activeCursor.moveFirst();
    } while (isEOF() && i < count);
  }
  /**
   * Mirrors moveFirst, starting from the last child and working backwards with moveLast.
   */
  public void moveLast() throws ReportSDKException
  {
    boolean selected;
    int i = this.size();
    do
    {
      i--;
      selected = selectCursor(i);
      if (!selected)
        return;
      activeCursor.moveLast();
    } while (isEOF() && i >= 0);
  }
  /**
   * When the active child has no next record, the following children are opened with moveFirst
   * until one is not at EOF. If none is left, the method returns false and the selection is
   * cleared.
   */
  public boolean moveNext() throws ReportSDKException
  {
    if (!selectCursor(activeIndex))
      return false;
    boolean hasMore = activeCursor.moveNext();
    if (!hasMore)
    {
      hasMore = true;
      boolean selected;
      do
      {
        selected = selectCursor(activeIndex + 1);
        if (!selected)
          return false;
        activeCursor.moveFirst();
      } while (isEOF());
    }
    return hasMore;
  }
  /**
   * It crosses to earlier children only when activeIndex is above 0; on the first child, the
   * child's own result is returned.
   */
  public boolean movePrevious() throws ReportSDKException
  {
    if (!selectCursor(activeIndex))
      return false;
    boolean hasPrevious = activeCursor.movePrevious();
    if (!hasPrevious && activeIndex > 0)
    {
      hasPrevious = true;
      boolean selected;
      do
      {
        selected = selectCursor(activeIndex - 1);
        if (!selected)
          return false;
        activeCursor.moveLast();
      } while (isEOF());
    }
    return hasPrevious;
  }
  /**
   * Walks the children while accumulating counts. Once the offset falls below the running total,
   * the active child moves to the local offset; for example, counts 3 and 5 with offset 4 give
   * child 1 and moveTo(1). A child with an unknown total is tried directly and accepted if it
   * reaches the requested position; otherwise the running total is recounted from that child.
   */
  public boolean moveTo(int offset) throws ReportSDKException
  {
    if (offset < 0)
    {
      return false;
    }

    int count = this.size();
    int last = 0;
    int active = -1;
    ICursor cursor = null;
    boolean moved = false;
    for (int i = 0; i < count; i++)
    {
      cursor = get(i);
      FetchedRecordCountInfo cntInfo = new FetchedRecordCountInfo();
      int loopCount = 0;
      if (cursor != null)
      {
        loopCount = cursor.getRecordCount(cntInfo);
      }
      int was = last;
      last += loopCount;
      if (offset < last)
      {
        active = i;
        cursor.moveTo(offset - was);
        moved = true;
        break;
      }
      if (cursor != null && !cntInfo.isTotalRecordsKnown())
      {
        int need = offset - was;
        cursor.moveTo(need);
        if (need == cursor.getCurrentRecordNumber())
        {
          was += need;
          active = i;
          moved = true;
          break;
        }
        last = was + cursor.getRecordCount(cntInfo);
      }
    }
    // A negative offset, or one past every child, clears the selection and returns false.
    if (!moved)
    {
      activeCursor = null;
      activeIndex = -1;
      return false;
    }
    // activeCursor may still point at an earlier child at this point, so selecting active is what
    // switches it.
    selectCursor(active);
    return true;
  }
}
