/*
 * Immutable identifier for an OLAP dimension field, holding the full name it was created from. It
 * reports the chart definition type and saves itself to an archive as that single string.
 * Instances come only from create, because the constructor is private.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;

public class OlapDimensionFieldID extends FieldID {
  private final String fullName;

  private OlapDimensionFieldID(String fullName) {
    this.fullName = fullName;
  }

  public static OlapDimensionFieldID create(String fullName) {
    return new OlapDimensionFieldID(fullName);
  }

  @Override
  public FieldDefinition resolve(IFieldManager fieldManager) {
    return null;
  }

  @Override
  public String toString() {
    // Gives, for example, "OlapDimensionFieldID:<fullName=Sales.Region>" for the full name
    // "Sales.Region".
    StringBuilder string = new StringBuilder("OlapDimensionFieldID:");
    string.append("<fullName=" + fullName + ">");
    return string.toString();
  }

  @Override
  FieldDefinitionType getDefinitionType() {
    return FieldDefinitionType.CHART_TYPE;
  }

  @Override
  public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {
    archive.writeString(fullName);
  }
}
