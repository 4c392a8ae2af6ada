/*
 * Changes a table's location as an undoable command and can send field mappings with the request.
 * setTables or setTablesWithMapping must run first, because they keep clones of the old and new
 * table and the alias used to find the table. applyTables finds the table by that alias and sends
 * the request. It takes the new table from the result, or falls back to the stored clone, then
 * updates the table in place or swaps in a clone between prepare and commit. buildTableRequest
 * switches to the field-mapping request id when mappings are set.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class TableLocationCommand extends SetTableLocationAction
{
    /**
     * The old table's alias, which both stored tables share after setTables.
     */
    private String alias = null;
    /**
     * Stays null unless non-null mappings are passed to setTablesWithMapping.
     */
    private FieldMappingInfos fieldMappings = null;


  TableLocationCommand()
  {
    super();
  }

  @Override
  public void applyTables(boolean bUndo) throws ReportSDKException
  {
    DatabaseController dbController = (DatabaseController)controller;
    Tables tables = dbController.getDatabase().getTables();
      // The table is found by alias rather than by index; an alias that is not found throws
      // IllegalArgumentException.
      int tableIndex = tables.findByAlias(alias);
      if (tableIndex<0)
      {
          throw new IllegalArgumentException();
      }
      ITable table = tables.getTable(tableIndex);

    super.prepare(2, -1, table);

    // go get the results
    ResultInfo pResult = super.executeWithRollback(!bUndo);

        ITable pNewTable = null;
        if (pResult.getResultObj() instanceof ITable)
        {
            pNewTable = (ITable)pResult.getResultObj();
        }
        else
        {
            // If the result holds no table, undo falls back to the old table and redo to the new
            // one.
            pNewTable = (bUndo ? currentTable : newTable);
        }

    // The table is refreshed before the change and again afterwards, when it may be a different
    // instance.
    dbController.refreshTable(table);

    // verify that the object types match
    if (table.getClass() == pNewTable.getClass())
    {
      // For the same class, the settings are copied into the existing instance, so references to
      // it stay valid.
      copyTableSettings(table, pNewTable);
    }
    else
    {
      // For a different class, the slot gets a clone and table is read back, so the refresh and
      // commit below use the new instance.
      tables.set(tableIndex, (ITable) pNewTable.clone(true));
      table = tables.getTable(tableIndex);
    }

    dbController.refreshTable(table);

    super.commit(2, -1, table);
  }

  public void setTables(ITable oldTable, ITable newTable)
  {
        // Clones are stored, and the new table's alias is changed on the clone, not on the
        // caller's table.
        this.currentTable = (ITable)oldTable.clone(true);
        this.newTable = (ITable)newTable.clone(true);
        this.alias = this.currentTable.getAlias();
        // The new table takes the old alias, so the alias lookup in applyTables finds the table in
        // both directions.
        this.newTable.setAlias(this.alias);
  }


  /**
   * Sets the old and new tables (the new table takes the old table's alias)
   * and, when given, the field mappings.
   */
  public void setTablesWithMapping(ITable oldTable, ITable newTable, FieldMappingInfos fieldMappings)
  {
    setTables(oldTable, newTable);
    // A null mapping list leaves any mappings set earlier in place.
    if (fieldMappings != null)
    {
        this.fieldMappings = fieldMappings;
    }
  }


  @Override
  RequestBase buildTableRequest(boolean bUseNew, boolean bUndo)
  {
    // The cast relies on the base returning a GenericRequest whose object is a PropertyBag.
    GenericRequest pRequest = (GenericRequest) super.buildTableRequest(bUseNew, bUndo);
    // Null or empty mappings leave the base request and its id unchanged.
    if (this.fieldMappings != null && (this.fieldMappings.size() > 0))
    {
        PropertyBag pProps = (PropertyBag) pRequest.getObject();
        FieldMappingInfos fieldMappings = this.fieldMappings;
        if(bUseNew)
        {
            // When bUseNew is set, the bag gets a rebuilt copy of the list; otherwise it gets the
            // stored list itself.
            fieldMappings = copyFieldMappings(this.fieldMappings);
        }
        pProps.put("FieldMappingInfos", fieldMappings);
        pRequest.setID(RequestID.setTableLocationFieldMapping);
    }

    return pRequest;
  }
}
