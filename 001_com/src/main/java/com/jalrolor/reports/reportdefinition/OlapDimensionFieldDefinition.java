/*
 * Describes an OLAP dimension field. It keeps the dimension name, an optional caption and a
 * reference to a cube record from the report's cube list, and it reads and writes them as a tagged
 * record archive. load creates an empty instance and fills it with readRecord. The four-argument
 * constructor builds a complete instance and asserts that all three values are non-null. Lookups
 * identify the field by an OlapDimensionFieldID built from its formula identifier.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class OlapDimensionFieldDefinition extends FieldDefinition {
  private ReportIdentityRecord dimensionRef = null;
  private String dimensionName = "";
  private String caption = "";

  @Override
  String getRawName() {
    // When the reference's info name is non-empty, it prefixes the field name with a dot. For
    // example, info name "Sales" and name "Region" give "Sales.Region", while a null or empty info
    // name gives just "Region". dimensionRef must be set first, or this line throws a
    // NullPointerException.
    String cubeName = dimensionRef.getInfo().getName();

    if (cubeName != null && cubeName.length() > 0) {
      return cubeName + "." + name;
    } else {
      return name;
    }
  }

  ReportIdentityRecord getDimensionRef() {
    CrystalAssert.assertTrue(dimensionRef != null);
    return dimensionRef;
  }

  @Override
  public boolean isChartField() {
    // A dimension field is kind 6 (FieldDefinitionType.CHART_TYPE), as the archiver files it.
    return true;
  }

  String getDimensionName() {
    return dimensionName;
  }

  void setDimensionName(String dimensionName) {
    this.dimensionName = dimensionName;
  }

  String getCaption() {
    // Falls back to the dimension name only when caption is null. An empty caption is returned as
    // is.
    if (caption != null) {
      return caption;
    } else {
      return dimensionName;
    }
  }

  void setCaption(String caption) {
    this.caption = caption;
  }

  static OlapDimensionFieldDefinition load(ITslvInputRecordArchive archive,
      FieldDefinitionArchiver loader) throws ArchiveException, SaveLoadException {
    OlapDimensionFieldDefinition definition = new OlapDimensionFieldDefinition(loader);
    definition.readRecord(archive);
    return definition;
  }

  OlapDimensionFieldDefinition(FieldDefinitionArchiver loader) {
    super(loader);
  }

  @Override
  void readRecord(ITslvInputRecordArchive archive) throws ArchiveException, SaveLoadException {
    // Inside this header the base record is read first and this class's own fields after it, in
    // the same order writeRecord writes them.
    archive.readRecordInfoAt(123, 1792, 101);
    super.readRecord(archive);
    dimensionName = archive.readString();
    // The byte is an index into the report's cube list, and the cube found at that index becomes
    // dimensionRef.
    int cubeIndex = archive.readByte();
    OlapCubeInfoList cubeList = fieldManager.getReportDefinition().getCubeInfoList();
    CrystalAssert.assertTrue(dimensionRef == null);
    dimensionRef = cubeList.getCube(cubeIndex);
    CrystalAssert.assertTrue(dimensionRef != null);
    // The caption is read only when bytes remain in the record. A record without it keeps the
    // default empty caption.
    if (archive.readRecordSize() > 0) {
      caption = archive.readString();
    }
    archive.endRecord();
  }

  @Override
  void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
    archive.writeRecordInfo(123, 1792, 2);
    super.writeRecord(archive);
    archive.writeString(dimensionName);
    // Stores the cube as its index in the cube list. readRecord reads it back as that byte.
    fieldManager.getReportDefinition().getCubeInfoList().writeCubeIndex(archive, dimensionRef);
    archive.writeString(caption);
    archive.endRecord();
  }

  OlapDimensionFieldDefinition(FieldManagerBase fieldManager, ReportIdentityRecord dimensionRef,
      String dimensionName, String caption) {
    super(fieldManager);
    CrystalAssert.assertTrue(dimensionRef != null);
    CrystalAssert.assertTrue(dimensionName != null);
    CrystalAssert.assertTrue(caption != null);
    this.dimensionRef = dimensionRef;
    this.dimensionName = dimensionName;
    this.caption = caption;
    // The field name starts out equal to the dimension name.
    this.name = dimensionName;
  }

  @Override
  public FieldID getFieldID() {
    return OlapDimensionFieldID.create(getFormulaIdentifier());
  }
}
