/*
 * Offset item for an SQL expression field that adds a flag and the SQL text to the parent data,
 * inside a record tagged 63. save writes the parent data, the flag and the text in that order, and
 * load reads them back in the same order. fromArchive creates an empty item and fills it through
 * load.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;

public class SQLExpressionFieldOffsetItem extends FieldOffsetItem
{
  /**
   * No setter exists, so only load changes it from false.
   */
  private boolean flagged = false;
  /**
   * Empty until the public constructor or load sets it.
   */
  private String sqlText = "";

  private SQLExpressionFieldOffsetItem()
  {
  }

  public SQLExpressionFieldOffsetItem(SQLExpressionFieldDefinition field, int offset, int length, String sqlText)
  {
    super(field, offset, length);
    this.sqlText = sqlText;
  }

  public boolean isFlagged()
  {
    return this.flagged;
  }

  public String getSqlText() {
    return this.sqlText;
  }

  @Override
  protected void save(ITslvOutputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
  {
    archive.startRecord(63, 1793, 4);
    super.save(archive, fieldManager);
    archive.storeBoolean(this.flagged);
    archive.storeString(this.sqlText);
    archive.endRecord();
  }

  public static SQLExpressionFieldOffsetItem fromArchive(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
  {
    SQLExpressionFieldOffsetItem item = new SQLExpressionFieldOffsetItem();
    item.load(archive, fieldManager);
    return item;
  }

  @Override
  protected void load(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
  {
    archive.startRecord(63, 1793, 2);
    super.load(archive, fieldManager);
    this.flagged = archive.loadBoolean();
    this.sqlText = archive.loadString();
    archive.endRecord();
  }
}
