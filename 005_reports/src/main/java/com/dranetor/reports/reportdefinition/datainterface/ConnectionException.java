package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.MessageCatalog;

/**
 * Raised when opening or closing a database connection fails. DatabaseConnection wraps the
 * underlying QueryException with the one-argument constructor.
 */
public class ConnectionException
  extends DataInterfaceException
{
  public ConnectionException(MessageCatalog catalog, String key)
  {
    super(catalog, key);
  }
  
  public ConnectionException(MessageCatalog catalog, String key, Throwable cause)
  {
    super(catalog, key, cause);
  }
  
  public ConnectionException(MessageCatalog catalog, String key, Object argument)
  {
    super(catalog, key, argument);
  }
  
  public ConnectionException(MessageCatalog catalog, String key, Object argument, Throwable cause)
  {
    super(catalog, key, argument, cause);
  }
  
  public ConnectionException(LocalizableException cause)
  {
    super(cause);
  }
}
