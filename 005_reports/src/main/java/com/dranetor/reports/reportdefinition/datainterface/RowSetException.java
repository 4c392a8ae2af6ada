/*
 * Exception for failures reading a report row set, such as an unreadable column list or a report
 * field with no matching column. It forwards every constructor to DataInterfaceException, so
 * handlers of that type also catch it.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class RowSetException
  extends DataInterfaceException
{
  public RowSetException(CrystalResourcesFactory catalog, String key)
  {
    super(catalog, key);
  }
  
  public RowSetException(CrystalResourcesFactory catalog, String key, Throwable cause)
  {
    super(catalog, key, cause);
  }
  
  /**
   * getColumn uses this form to pass the unmatched field's name into messages such as
   * UnableToFindColumnForDatabaseField.
   */
  public RowSetException(CrystalResourcesFactory catalog, String key, Object argument)
  {
    super(catalog, key, argument);
  }
  
  public RowSetException(CrystalResourcesFactory catalog, String key, Object argument, Throwable cause)
  {
    super(catalog, key, argument, cause);
  }
  
  public RowSetException(CrystalException cause)
  {
    super(cause);
  }
}
