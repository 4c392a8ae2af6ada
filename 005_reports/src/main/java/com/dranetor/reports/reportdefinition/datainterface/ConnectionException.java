/*
 * Defines the exception raised when a database connection fails to open or close. It adds no
 * behaviour and forwards each constructor unchanged to DataInterfaceException, so callers can
 * catch connection failures apart from other data-interface errors.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class ConnectionException
  extends DataInterfaceException
{
  public ConnectionException(CrystalResourcesFactory catalog, String key)
  {
    super(catalog, key);
  }
  
  public ConnectionException(CrystalResourcesFactory catalog, String key, Throwable cause)
  {
    super(catalog, key, cause);
  }
  
  public ConnectionException(CrystalResourcesFactory catalog, String key, Object argument)
  {
    super(catalog, key, argument);
  }
  
  public ConnectionException(CrystalResourcesFactory catalog, String key, Object argument, Throwable cause)
  {
    super(catalog, key, argument, cause);
  }
  
  /**
   * DatabaseConnection uses this form to rethrow a QueryException from the query engine after
   * logging it.
   */
  public ConnectionException(CrystalException cause)
  {
    super(cause);
  }
}
