/*
 * Holds at most one FieldInsertFactory child inside a frame made of the inherited width and height
 * plus its own X and Y padding. Every indexed accessor accepts only index 0, and the counts are 1
 * or 0 depending on whether the child is set. Moving the child through createRecord or
 * containsPoint feeds its new position into clearObjects, which recomputes the container size.
 * setOffsetX and setOffsetY push the container position down to the child. read builds an instance
 * from an opening record, an optional child and a closing record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class SingleChildContainer extends ReportObjectBase
{
  private int paddingX = 0;
  private int paddingY = 0;
  /**
   * The single slot. Null means the container is empty, and most accessors assert that it is set.
   */
  private FieldInsertFactory child = null;

  private SingleChildContainer()
  {
  }

  SingleChildContainer(ElementList list, CompositeReportObject composite, ReportArea area)
  {
    super(list, composite, area);
  }

  /**
   * Fills the empty slot. Formatting a second field without calling removeAt first trips the
   * assertion.
   */
  protected void format(FieldDefinition2 field, FormatHolder fh)
  {
    CrystalAssert.check(field != null);
    CrystalAssert.check(this.child == null);
    this.child = createFormattedObject(field, fh);
  }

  public FieldInsertFactory getObjectAt(int index)
  {
    CrystalAssert.check(index == 0);
    return this.child;
  }

  public int getSlotCount()
  {
    return this.child != null ? 1 : 0;
  }

  public int getBaseSize()
  {
    return this.child != null ? 1 : 0;
  }

  protected FieldInsertFactory createObject(int i, int j)
  {
    CrystalAssert.check(i == 0);
    CrystalAssert.check(j == 0);
    CrystalAssert.check(this.child != null);
    return this.child;
  }

  public int getObjectCount()
  {
    return this.child == null ? 0 : 1;
  }

  protected FieldDefinition2 getFormatAt(int i)
  {
    CrystalAssert.check(i == 0);
    CrystalAssert.check(this.child != null);
    return this.child.getField();
  }

  protected void removeAt(int i)
  {
    CrystalAssert.check(i == 0);
    CrystalAssert.check(this.child != null);
    this.child = null;
  }

  protected void addObject(FieldInsertFactory insert)
  {
    CrystalAssert.check(insert != null);
    CrystalAssert.check(this.child.equals(insert));
    this.child = null;
  }

  /**
   * Recomputes the container size from the child position plus the frame and padding on both
   * sides. A child at X 100 with width 20 and paddingX 10 gives 100 + 40 + 20 = 160. With no
   * child, only the frame and padding count.
   */
  protected void clearObjects()
  {
    int childWidth = 0;
    int childHeight = 0;
    if (this.child != null)
    {
      childWidth = this.child.getPositionX();
      childHeight = this.child.getPositionY();
    }
    childWidth += 2 * this.width + 2 * this.paddingX;
    childHeight += 2 * this.height + 2 * this.paddingY;
    setAlignment(new TwipSize(childWidth, childHeight));
  }

  protected int getPrimarySize()
  {
    return this.paddingY;
  }

  protected int getSecondarySize()
  {
    return this.paddingX;
  }

  protected void setSecondarySize(int size)
  {
    this.paddingY = size;
  }

  protected void setMode(int mode)
  {
    this.paddingX = mode;
  }

  public void setLayout(int flags)
  {
    if (this.child != null) {
      this.child.setPositionY(flags);
    }
  }

  public void setStyle(int style)
  {
    if (this.child != null) {
      this.child.setPositionX(style);
    }
  }

  /**
   * When id is this child, moves it to the section's X and Y, resizes the container and returns
   * (0, 0), the only slot coordinates. Any other target yields null.
   */
  protected IntPair createRecord(ConnectionTarget id, Section section)
  {
    CrystalAssert.check(id != null);

    if ((this.child != null) && (this.child.equals(id)))
    {
      this.child.setPositionX(section.getX());
      this.child.setPositionY(section.getY());
      clearObjects();
      return new IntPair(0, 0);
    }

    return null;
  }

  /**
   * Moves the child along one axis only: Y when vertical, X otherwise. It then resizes the
   * container. When the container is empty, it changes nothing and returns false.
   */
  protected boolean containsPoint(Section section, int i, int j, boolean vertical)
  {
    CrystalAssert.check(i == 0);
    CrystalAssert.check(j == 0);
    if (this.child != null)
    {
      if (vertical) this.child.setPositionY(section.getY());
      else {
        this.child.setPositionX(section.getX());
      }
      clearObjects();
      return true;
    }
    return false;
  }

  protected boolean isApplicable(ConnectionTarget id)
  {
    CrystalAssert.check(id != null);
    if (this.child != null) {
      return this.child.equals(id);
    }
    return false;
  }

  /**
   * On a match, writes slot index 0 into spacing.fifth; findObject later asserts this value before
   * returning the child.
   */
  protected boolean matches(ConnectionTarget id, SpacingSpec spacing)
  {
    CrystalAssert.check(id != null);

    if ((this.child != null) && (this.child.equals(id)))
    {
      spacing.fifth = 0;
      return true;
    }
    return false;
  }

  protected ConnectionTarget findObject(SpacingSpec spacing)
  {
    CrystalAssert.check(spacing.fifth == 0);
    CrystalAssert.check(this.child != null);
    return this.child;
  }

  /**
   * The child sits inside the frame and padding, so with pos 100, width 15 and paddingX 30 its
   * container X becomes 145. setOffsetY follows the same rule with height and paddingY.
   */
  void setOffsetX(int pos)
  {
    super.setOffsetX(pos);
    if (this.child != null)
      this.child.setContainerX(pos + this.width + this.paddingX);
  }

  void setOffsetY(int pos)
  {
    super.setOffsetY(pos);
    if (this.child != null)
      this.child.setContainerY(pos + this.height + this.paddingY);
  }

  static SingleChildContainer read(ITslvInputRecordArchive reader, ElementList list)
    throws ArchiveException, ReportException
  {
    SingleChildContainer result = new SingleChildContainer();
    result.readChild(reader, list);
    return result;
  }

  /**
   * document must be assigned before the child is read, because the child is built against the
   * grid of this ElementList.
   */
  private void readChild(ITslvInputRecordArchive reader, ElementList document)
    throws ArchiveException, ReportException
  {
    this.document = document;

    CrystalAssert.check(this.document != null);

    reader.loadRecord(217, 1792, 101);
    super.readFromStream(reader);
    // The flag is read inside the opening record. The child's own records follow only after
    // skipRestOfRecord has closed that record.
    boolean hasChild = reader.loadBoolean();
    reader.skipRestOfRecord();

    // read always starts from a fresh instance, so the slot is still empty at this point.
    CrystalAssert.check(this.child == null);
    if (hasChild)
    {
      ReportGridBase grid = this.document.getGrid();
      CrystalAssert.check(grid != null);

      ConnectionTarget o = FieldInsertFactory.createFromReader(reader, grid.getReport(), grid);
      this.child = ((FieldInsertFactory)o);
      CrystalAssert.check(this.child != null);
    }

    // Every serialized container ends with this closing record, whether or not a child was
    // present.
    reader.loadRecord(218, 1792, 101);
    reader.skipRestOfRecord();
  }

  /**
   * Lets the child react to a format change. An empty container does nothing.
   */
  void reset()
  {
    if (this.child != null)
      this.child.onFormatChanged();
  }
}
