/*
 * An immutable value holding a title, a subtitle, four detail coordinates, an OnOffFlag direction
 * and a boolean flag. Only the package-private constructor and the archive reader set its fields.
 * DEFAULT has empty strings, zeros, the on direction and false. equals compares all eight fields,
 * and write and read move the same eight fields in the same order through a tagged record archive.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.Objects;

public class PageLayout
{
  public static final PageLayout DEFAULT = new PageLayout();
  private String title = "";
  private String subtitle = "";
  private int detailLeft = 0;
  private int detailTop = 0;
  private int detailRight = 0;
  private int detailBottom = 0;
  private OnOffFlag direction = OnOffFlag.on;
  private boolean flagSet = false;

  private PageLayout()
  {
  }

  PageLayout(String title, String subtitle, int detailLeft, int detailTop, int detailRight, int detailBottom, OnOffFlag direction, boolean flagSet)
  {
    this.title = title;
    this.subtitle = subtitle;
    this.detailLeft = detailLeft;
    this.detailTop = detailTop;
    this.detailRight = detailRight;
    this.detailBottom = detailBottom;
    this.direction = direction;
    this.flagSet = flagSet;
  }

  public boolean equals(Object other)
  {
    if (other != null && getClass() == other.getClass())
    {
      PageLayout rhs = (PageLayout) other;
      return Objects.equals(this.title, rhs.title) && Objects.equals(this.subtitle, rhs.subtitle) && this.detailLeft == rhs.detailLeft && this.detailTop == rhs.detailTop && this.detailRight == rhs.detailRight && this.detailBottom == rhs.detailBottom && this.direction == rhs.direction && this.flagSet == rhs.flagSet;
    }
    return false;
  }

  public int hashCode()
  {
    // Starts from the seed 17 and folds each field in as 37 * h + value. flagSet contributes 0
    // when true and 1 when false. title and subtitle must be non-null here because hashCode is
    // called on them directly.
    return (37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * 17 + this.title.hashCode()) + this.subtitle.hashCode()) + this.detailLeft) + this.detailTop) + this.detailRight) + this.detailBottom) + this.direction.hashCode()) + (this.flagSet ? 0 : 1));
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getSubtitle()
  {
    return this.subtitle;
  }

  public int getDetailLeft()
  {
    return this.detailLeft;
  }

  public int getDetailTop()
  {
    return this.detailTop;
  }

  public int getDetailRight()
  {
    return this.detailRight;
  }

  public int getDetailBottom()
  {
    return this.detailBottom;
  }

  public OnOffFlag getDirection()
  {
    return this.direction;
  }

  public boolean isFlagSet()
  {
    return this.flagSet;
  }

  void write(ITslvOutputRecordArchive writer) throws com.dranetor.reports.common.ReportException, ArchiveException
  {
    // The fields are stored in a fixed order, and readFields must load them in exactly this order.
    writer.startRecord(108, 1792, 1);
    writer.storeString(this.title);
    writer.storeString(this.subtitle);
    writer.storeInt32(this.detailLeft);
    writer.storeInt32(this.detailTop);
    writer.storeInt32(this.detailRight);
    writer.storeInt32(this.detailBottom);
    writer.storeEnum(this.direction.getValue());
    writer.storeBoolean(this.flagSet);
    writer.endRecord();
  }

  static PageLayout read(ITslvInputRecordArchive reader) throws com.dranetor.reports.common.ReportException, ArchiveException
  {
    // Starts from a default-valued instance, which readFields then overwrites field by field.
    PageLayout result = new PageLayout();
    result.readFields(reader);
    return result;
  }

  private void readFields(ITslvInputRecordArchive reader) throws com.dranetor.reports.common.ReportException, ArchiveException
  {
    // Opens a record with these identifiers and loads the eight fields in the order write stores
    // them. skipRestOfRecord then discards any further data in the record.
    reader.loadRecord(108, 1792, 101);
    this.title = reader.loadString();
    this.subtitle = reader.loadString();
    this.detailLeft = reader.loadInt32();
    this.detailTop = reader.loadInt32();
    this.detailRight = reader.loadInt32();
    this.detailBottom = reader.loadInt32();
    this.direction = OnOffFlag.fromValue(reader.loadEnum());
    // The direction must have a value of 0 or 1.
    CrystalAssert.check(direction.getValue() >= 0 && direction.getValue() <= 1, "Failed Assert: direction.value () >= DetailPrintingDirection._acrossThenDown && direction.value () <= DetailPrintingDirection._downThenAcross");
    this.flagSet = reader.loadBoolean();
    reader.skipRestOfRecord();
  }
}
