/*
 * Refers to a parameter field by name alone. resolve asks a field manager for the parameter field
 * with that name. The archived form is just the name string, written by save and read back by
 * readFrom. Instances come only from of or readFrom, since the constructor is private.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

public class ParameterFieldID extends FieldID
{
   private final String name;


   private ParameterFieldID(String name)
   {
      this.name = name;
   }


   public static ParameterFieldID of(String name)
   {
      return new ParameterFieldID(name);
   }


   public String getName()
   {
      return this.name;
   }


   @Override
   public FieldDefinition resolve(IFieldManager manager)
   {
      // The lookup runs on every call, so the result follows the manager's current set of
      // parameter fields.
      return manager.getParameterFieldByName(this.name);
   }


   @Override
   FieldDefinitionType getDefinitionType()
   {
      return FieldDefinitionType.PARAMETER_TYPE;
   }


   static FieldID readFrom(IInputArchive archive) throws SaveLoadException, ArchiveException
   {
      String name = archive.readString();
      return new ParameterFieldID(name);
   }


   @Override
   public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
   {
      archive.writeString(this.name);
   }


   @Override
   public String toString()
   {
      StringBuilder builder = new StringBuilder("ParameterFieldID:");
      builder.append("<name=" + this.name + ">");
      return builder.toString();
   }

}
