/*
 * Identifies a parameter field by its name alone. resolve asks a field manager for the parameter
 * field of that name, and save and load write and read just that string. The ID therefore never
 * holds a reference to the field itself.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

public class ParameterFieldID extends FieldID
{
  private final String name;

  private ParameterFieldID(String name)
  {
    this.name = name;
  }

  /**
   * The only way to build one from outside the class; the name is stored as given, without any
   * check.
   */
  public static ParameterFieldID create(String aName)
  {
    return new ParameterFieldID(aName);
  }

  public String getName()
  {
    return this.name;
  }

  @Override
  public FieldDefinition resolve(IFieldManager fieldManager)
  {
    return fieldManager.findParameterField(this.name);
  }

  @Override
  FieldDefinitionType getFieldDefinitionType()
  {
    return FieldDefinitionType.PARAMETER;
  }

  static FieldID load(IInputArchive ar)
    throws SaveLoadException, ArchiveException
  {
    String aName = ar.loadString();
    return new ParameterFieldID(aName);
  }

  @Override
  public void save(IOutputArchive ar)
    throws SaveLoadException, ArchiveException
  {
    ar.storeString(this.name);
  }

  @Override
  public String toString()
  {
    StringBuilder result = new StringBuilder();
    result.append("ParameterFieldID:");

    result.append("<name=" + this.name + ">");
    return result.toString();
  }
}
