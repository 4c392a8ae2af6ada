package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * This anchor is a {@link ContainerRef} that refers to a position inside a particular section on the report
 * definition.
 */
final class SectionAnchor extends ContainerRef
{
  /**
   * The section this anchor is placed in.
   */
  private Section section = null;
  /**
   * The x position.
   */
  private int offsetX = 0;
  /**
   * The y position.
   */
  private int offsetY = 0;
  /**
   * The position cached.
   */
  private TwipPoint position;

  /**
   * Create an empty <code>SectionAnchor</code> instance.
   */
  private SectionAnchor()
  {

  }

  /**
   * Creates a section anchor for the specified section and position.
   * @param section  the section to attach to
   * @param position the position in report twips
   */
  SectionAnchor(Section section, TwipPoint position)
  {

    this.section = section;
    // A null position leaves both offsets at 0 and caches a (0, 0) point.
    if(position != null)
    {
      this.offsetX = position.x;
      this.offsetY = position.y;
      // The given point is kept by reference as the cached position.
      this.position = position;
    }
    else
    {
      this.position = new TwipPoint(offsetX, offsetY);
    }
  }

  /**
   * @see ContainerRef#isSectionAnchored()
   */
  @Override
  boolean isSectionAnchored()
  {
    return true;
  }

  /**
   * @see ContainerRef#getSection()
   */
  @Override
  Section getSection()
  {
    return section;
  }

  /**
   * @see ContainerRef#setSection(Section)
   */
  @Override
  void setSection(Section section)
  {
    this.section = section;
  }

  /**
   * @see ContainerRef#getAbsolutePosition()
   */
  @Override
  TwipPoint getAbsolutePosition()
  {
    return position;
  }

  /**
   * @return the offset.
   */
  @Override
  TwipPoint getOffset()
  {
    // For a section anchor the offset and absolute position are the same point.
    return getAbsolutePosition();
  }

  /**
   * @see ContainerRef#setPosition(TwipPoint)
   */
  @Override
  void setPosition(TwipPoint position)
  {
    // A null position throws here; offsets and cache always change together.
    this.offsetX = position.x;
    this.offsetY = position.y;
    this.position = position;
  }

  /**
   * @see ContainerRef#copyFrom(ContainerRef)
   */
  @Override
  void copyFrom(ContainerRef anchor)
  {
    assert anchor instanceof SectionAnchor;
    // Copies only the position; this anchor keeps its own section.
    setPosition(anchor.getAbsolutePosition());
  }

  /**
   * Set the new X offset position
   * @param xoffset the x offset in report twips.
   */
  void setOffsetX(int xoffset)
  {
    this.offsetX = xoffset;
    // A new point is built so a point returned earlier is not affected.
    this.position = new TwipPoint(this.offsetX, offsetY);
  }

  /**
   * Set the new Y offset position
   * @param yoffset the y offset in report twips.
   */
  void setOffsetY(int yoffset)
  {
    this.offsetY = yoffset;
    this.position = new TwipPoint(this.offsetX, offsetY);
  }

  /**
   * @see ContainerRef#save(ITslvOutputRecordArchive)
   */
  @Override
  void save(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
  {
    // Only the two offsets are written. The section is not, so a loaded anchor has a null section
    // until setSection is called.
    archive.startRecord(8532, 3072, 1);
    archive.storeInt32Compressed(offsetX);
    archive.storeInt32Compressed(offsetY);
    archive.endRecord();
  }

  /**
   * Load the section anchor from the input archive.
   * @param archive the record archive to load from
   * @exception com.dranetor.reports.common.SaveLoadException  if a serialization exception occurs.
   * @exception com.dranetor.reports.common.archive.ArchiveException if <code>archive</code> throws an
   *                                                                         exception
   */
  void loadFromArchive(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
  {
    // Read order must match save: X, then Y.
    this.offsetX = archive.loadInt32Compressed();
    this.offsetY = archive.loadInt32Compressed();
    // sanity check for negative offsets
    if (offsetX < 0)
    {
      offsetX = 0;
    }
    if (offsetY < 0)
    {
      offsetY = 0;
    }
    // After clamping, a stored (-20, 150) loads as (0, 150). save does not clamp.
    this.position = new TwipPoint(offsetX,offsetY);
    // Skips any extra data in the record so the next record is read from its start.
    archive.skipRestOfRecord();
  }

  /**
   * Loads a section anchor from the archive.
   * @param archive the archive to load from
   * @exception com.dranetor.reports.common.SaveLoadException  if a serialization exception occurs.
   * @exception com.dranetor.reports.common.archive.ArchiveException if <code>archive</code> throws an
   *                                                                         exception
   */
  static ContainerRef load(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
  {
    SectionAnchor ref = new SectionAnchor();
    ref.loadFromArchive(archive);
    return ref;
  }
}
