/*
 * Offset item for a special-variable field that adds no data of its own. save and load only wrap
 * the parent data in a record tagged 23, and fromArchive builds an empty item and fills it through
 * load.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldDefinition;

public class SpecialVarFieldOffsetItem extends FieldOffsetItem
{
  /**
   * Used only by fromArchive, so the definition, offset and length all come from load.
   */
  private SpecialVarFieldOffsetItem()
  {
  }

  SpecialVarFieldOffsetItem(SpecialVarFieldDefinition field, int offset, int length)
  {
    super(field, offset, length);
  }

  @Override
  protected void save(ITslvOutputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
  {
    archive.startRecord(23, 1793, 4);
    super.save(archive, fieldManager);
    archive.endRecord();
  }

  public static SpecialVarFieldOffsetItem fromArchive(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
  {
    SpecialVarFieldOffsetItem item = new SpecialVarFieldOffsetItem();
    item.load(archive, fieldManager);
    return item;
  }

  @Override
  protected void load(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
  {
    archive.startRecord(23, 1793, 2);
    super.load(archive, fieldManager);
    archive.endRecord();
  }
}
