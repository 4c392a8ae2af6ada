/*
 * Describes an OLAP generation field that belongs to an OLAP dimension field at a given level. Its
 * name is the dimension's plain name followed by ", Level " and the level minus one. setLevelName
 * sets that name both after loading and during direct construction. Loading reads the level and
 * the dimension's index among the loader's dimension fields, while saving writes the level and the
 * dimension's field index. Its identity is an OlapGenerationFieldID that combines the dimension's
 * ID with the level.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class OlapGenerationFieldDefinition extends FieldDefinition {
  final static String LEVEL_SEPARATOR = ", Level ";
  final static String LONG_SUFFIX = " (long)";

  private int level = -1;
  private OlapDimensionFieldDefinition dimension = null;

  @Override
  public boolean isConditionalField() {
    return true;
  }

  @Override
  String getRawName() {
    // Uses the dimension's formula identifier rather than its plain name. For example, identifier
    // X and level 3 give "X, Level 2".
    String dimensionName = dimension.getFormulaIdentifier();
    String captionPart = "";
    String generationPart = String.valueOf(level - 1);
    String varPart1 = dimensionName + LEVEL_SEPARATOR;
    return varPart1 + generationPart;
  }

  int getLevel() {
    return level;
  }

  public OlapDimensionFieldDefinition getDimension() {
    return dimension;
  }

  static OlapGenerationFieldDefinition load(ITslvInputRecordArchive archive,
      FieldDefinitionArchiver loader) throws ArchiveException, SaveLoadException {
    OlapGenerationFieldDefinition definition = new OlapGenerationFieldDefinition(loader);
    definition.readRecord(archive);
    return definition;
  }

  OlapGenerationFieldDefinition(FieldDefinitionArchiver loader) {
    super(loader);
  }

  @Override
  void readRecord(ITslvInputRecordArchive archive) throws ArchiveException, SaveLoadException {
    archive.readRecordInfoAt(124, 1792, 101);
    super.readRecord(archive);
    level = archive.readUnsignedShort();
    CrystalAssert.assertTrue(level >= 0);
    // The byte indexes the loader's list of OLAP dimension fields, so the dimension field must
    // already be loaded when this record is read.
    int dimensionIndex = archive.readByte();
    CrystalAssert
        .assertTrue(dimensionIndex < ((FieldDefinitionArchiver) fieldManager).getOlapDimensionFieldCount());
    CrystalAssert.assertTrue(dimension == null);
    dimension = ((FieldDefinitionArchiver) fieldManager).getOlapDimensionField(dimensionIndex);
    CrystalAssert.assertTrue(dimension != null);
    archive.endRecord();
    // Runs last, once dimension is assigned, because setLevelName reads the dimension field.
    setLevelName(level, dimension);
  }

  void setLevelName(int level, OlapDimensionFieldDefinition dimension) {
    // Reads this.dimension rather than the parameter, so the field must be assigned before the
    // call. For example, plain name "Region" and level 2 give "Region, Level 1".
    this.name = this.dimension.getPlainName();
    String captionPart = "";
    this.name = this.name + LEVEL_SEPARATOR + String.valueOf(level - 1) + captionPart;
  }

  @Override
  void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
    archive.writeRecordInfo(124, 1792, 2);
    super.writeRecord(archive);
    archive.writeCount(level);
    archive.writeInt(((FieldDefinitionArchiver) fieldManager).getFieldIndex(dimension));
    archive.endRecord();
  }

  OlapGenerationFieldDefinition(FieldDefinitionArchiver loader, OlapDimensionFieldDefinition dimension,
      int level) {
    super(loader);
    this.dimension = dimension;
    this.level = level;
    CrystalAssert.assertTrue(this.dimension != null);
    setLevelName(this.level, this.dimension);
  }

  @Override
  public FieldID getFieldID() {
    // The cast relies on the dimension's getFieldID returning an OlapDimensionFieldID, which
    // OlapDimensionFieldDefinition does.
    return OlapGenerationFieldID.create((OlapDimensionFieldID) dimension.getFieldID(), level);
  }
}
