/*
 * Immutable identifier for an OLAP generation field, pairing the dimension field's identifier with
 * a level, and it reports the conditional definition type. Saving writes the dimension identifier
 * first and the level after it. toString shows the level minus one, just as the definition's name
 * does.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;

public class OlapGenerationFieldID extends FieldID {
  private final OlapDimensionFieldID dimensionId;
  private final int level;

  private OlapGenerationFieldID(OlapDimensionFieldID dimensionId, int level) {
    this.dimensionId = dimensionId;
    this.level = level;
  }

  public static OlapGenerationFieldID create(OlapDimensionFieldID dimensionId, int level) {
    return new OlapGenerationFieldID(dimensionId, level);
  }

  @Override
  public FieldDefinition resolve(IFieldManager fieldManager) {
    return null;
  }

  @Override
  public String toString() {
    StringBuilder string = new StringBuilder("OlapGenerationFieldID:");
    string.append(dimensionId.toString());
    // For example, level 3 appends ", Level 2" after the dimension ID's text.
    string.append(OlapGenerationFieldDefinition.LEVEL_SEPARATOR + String.valueOf(level - 1));
    return string.toString();
  }

  @Override
  FieldDefinitionType getDefinitionType() {
    return FieldDefinitionType.CONDITIONAL_TYPE;
  }

  @Override
  public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {
    dimensionId.save(archive);
    archive.writeCount(level);
  }
}
