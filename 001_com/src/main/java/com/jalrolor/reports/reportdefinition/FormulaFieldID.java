/*
 * Abstract field ID for formula fields: it reports the formula definition type, and its save
 * always throws NotImplementedException, so a formula ID cannot be written to an output archive
 * this way.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;

public abstract class FormulaFieldID extends FieldID
{
  @Override
  FieldDefinitionType getDefinitionType()
  {
    return FieldDefinitionType.FORMULA_TYPE;
  }

  @Override
  public void save(IOutputArchive archive)
    throws SaveLoadException, ArchiveException, NotImplementedException
  {
    throw new NotImplementedException();
  }
}
