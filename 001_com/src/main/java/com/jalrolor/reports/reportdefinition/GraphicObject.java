package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.PictureFormat;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public abstract class GraphicObject extends ReportObject
{
  private int graphicSetting;
  private PictureFormat pictureFormat = new PictureFormat();

  GraphicObject(Section section) {
    super(section);
    // Graphic objects start with that bz flag set to false.
    this.aQ = this.aQ.bz(false);
  }

  @Override
  public void saveContentsIn(IOutputArchive archive)
    throws SaveLoadException, ArchiveException, NotImplementedException
  {
    super.saveContentsIn(archive);
    this.pictureFormat.a(archive);
    archive.writeTag(this.graphicSetting);
  }

  /**
   * A graphic object may only be loaded into a Section.
   */
  @Override
  void loadContentsFrom(IInputArchive archive, IReportObjectContainer container) throws ArchiveException, SaveLoadException
  {
    CrystalAssert.a(container instanceof Section);

    super.saveContentsIn(archive, container);
    this.pictureFormat = PictureFormat.a(archive);
    this.graphicSetting = archive.readTag();
  }

  @Override
  void if__6(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
  {
    // This record form writes the picture format but not the graphic setting.
    super.if__6(archive, reportDefinition);
    this.pictureFormat.a(archive);
  }

  @Override
  void loadContainer(ITslvInputRecordArchive archive, ReportDefinition reportDefinition, Section section)
    throws SaveLoadException, ArchiveException
  {
    super.saveContentsIn(archive, reportDefinition, section);
    this.pictureFormat = PictureFormat.a(archive);
  }

  @Override
  void readRecord(ITslvInputRecordArchive archive, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
  {
    archive.startRecord(174, 1792, 101);
    super.saveContentsIn(archive, reportDefinition);
    // The graphic setting is optional in the record; when no bytes are left the current value
    // stays.
    if (archive.g() > 0)
      this.graphicSetting = archive.readTag();
    archive.endRecord();
  }

  @Override
  void a(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
    archive.startRecord(174, 1792, 1);
    super.saveContentsIn(archive, reportDefinition);
    archive.writeTag(this.graphicSetting);
    archive.endRecord();
  }

  @Override
  public FontColourProperties getFontColourProperties()
  {
    return null;
  }

  @Override
  public abstract TwipSize bM();

  /**
   * The picture format is first adjusted to the current size, then scaled from the current size to
   * the new one; reversing these steps would scale from the wrong base.
   */
  @Override
  void setSize(TwipSize size)
  {
    super.saveContentsIn(size);
    TwipSize currentSize = bM();
    this.pictureFormat = this.pictureFormat.new_(currentSize);
    this.pictureFormat = this.pictureFormat.a(currentSize, size);
  }

  public PictureFormat getPictureFormat()
  {
    return this.pictureFormat;
  }

  void setPictureFormat(PictureFormat pictureFormat) {
    this.pictureFormat = pictureFormat;
  }
}
