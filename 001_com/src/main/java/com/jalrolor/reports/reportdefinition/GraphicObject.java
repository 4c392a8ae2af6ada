/*
 * Adds a picture format and an integer graphic setting to a report object and carries both through
 * the object's save and load paths. In the tagged archive both follow the base contents, picture
 * format first; in the record archive the setting sits at the end of the object's own record,
 * while the picture format is written with the properties and read with the container. Resizing
 * also adjusts the picture format's cropping and scale.
 */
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
  /**
   * Zero until loaded or read; written as a tag in both archive forms.
   */
  private int graphicSetting;
  private PictureFormat pictureFormat = new PictureFormat();

  GraphicObject(Section section) {
    super(section);
    // Graphic objects start with the expand flag set to false.
    this.properties = this.properties.setExpand(false);
  }

  @Override
  public void saveContentsIn(IOutputArchive archive)
    throws SaveLoadException, ArchiveException, NotImplementedException
  {
    super.saveContentsIn(archive);
    // Picture format, then setting: loadContentsFrom reads them back in this order.
    this.pictureFormat.save(archive);
    archive.writeTag(this.graphicSetting);
  }

  @Override
  void loadContentsFrom(IInputArchive archive, IReportObjectContainer container) throws ArchiveException, SaveLoadException
  {
    // Only a Section may contain a graphic object when loading from the tagged archive.
    CrystalAssert.a(container instanceof Section);

    super.loadContentsFrom(archive, container);
    this.pictureFormat = PictureFormat.load(archive);
    this.graphicSetting = archive.readTag();
  }

  @Override
  void writeProperties(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
  {
    super.writeProperties(archive, reportDefinition);
    this.pictureFormat.saveRecord(archive);
  }

  @Override
  void loadContainer(ITslvInputRecordArchive archive, ReportDefinition reportDefinition, Section section)
    throws SaveLoadException, ArchiveException
  {
    super.loadContainer(archive, reportDefinition, section);
    this.pictureFormat = PictureFormat.loadRecord(archive);
  }

  @Override
  void readRecord(ITslvInputRecordArchive archive, ReportDefinition reportDefinition)
    throws SaveLoadException, ArchiveException
  {
    archive.startRecord(174, 1792, 101);
    super.readRecord(archive, reportDefinition);
    // The setting is optional on read; a record without it leaves the current value, 0 on a new
    // object.
    if (archive.getRemainingRecordLength() > 0)
      this.graphicSetting = archive.readTag();
    archive.endRecord();
  }

  @Override
  void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
    archive.startRecord(174, 1792, 1);
    super.writeRecord(archive, reportDefinition);
    archive.writeTag(this.graphicSetting);
    archive.endRecord();
  }

  @Override
  public FontColourProperties getFontColourProperties()
  {
    // Graphic objects carry no font colour properties, so callers get null.
    return null;
  }

  @Override
  public abstract TwipSize getSize();

  @Override
  void setSize(TwipSize size)
  {
    super.setSize(size);
    TwipSize currentSize = getSize();
    // Cropping is first clamped to the size getSize reports after the base update, then the scale
    // is recomputed from that size and the requested one.
    this.pictureFormat = this.pictureFormat.clampCropping(currentSize);
    this.pictureFormat = this.pictureFormat.withScaleFor(currentSize, size);
  }

  public PictureFormat getPictureFormat()
  {
    return this.pictureFormat;
  }

  void setPictureFormat(PictureFormat pictureFormat) {
    this.pictureFormat = pictureFormat;
  }
}
