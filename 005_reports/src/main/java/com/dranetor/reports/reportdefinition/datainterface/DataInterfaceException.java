/*
 * Base exception for this package's data-interface errors, extended by ConnectionException and
 * RowSetException. Each constructor forwards to CrystalException, either with a message catalog, a
 * key, an optional argument and an optional cause, or by wrapping another CrystalException.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class DataInterfaceException
  extends CrystalException
{
  public DataInterfaceException(CrystalResourcesFactory catalog, String key)
  {
    super(catalog, key);
  }
  
  public DataInterfaceException(CrystalResourcesFactory catalog, String key, Throwable cause)
  {
    super(catalog, key, cause);
  }
  
  public DataInterfaceException(CrystalResourcesFactory catalog, String key, Object argument)
  {
    super(catalog, key, argument);
  }
  
  public DataInterfaceException(CrystalResourcesFactory catalog, String key, Object argument, Throwable cause)
  {
    super(catalog, key, argument, cause);
  }
  
  /**
   * ReportQueryBuilder wraps each failing QueryException through this constructor after logging
   * it.
   */
  public DataInterfaceException(CrystalException cause)
  {
    super(cause);
  }
}
