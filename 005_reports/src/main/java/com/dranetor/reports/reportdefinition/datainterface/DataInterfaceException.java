package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.MessageCatalog;

/**
 * Base type for this package's checked failures. Query-engine exceptions are wrapped through the
 * one-argument constructor, so callers handle a single type.
 */
public class DataInterfaceException
  extends LocalizableException
{
  public DataInterfaceException(MessageCatalog catalog, String key)
  {
    super(catalog, key);
  }
  
  public DataInterfaceException(MessageCatalog catalog, String key, Throwable cause)
  {
    super(catalog, key, cause);
  }
  
  public DataInterfaceException(MessageCatalog catalog, String key, Object argument)
  {
    super(catalog, key, argument);
  }
  
  public DataInterfaceException(MessageCatalog catalog, String key, Object argument, Throwable cause)
  {
    super(catalog, key, argument, cause);
  }
  
  public DataInterfaceException(LocalizableException cause)
  {
    super(cause);
  }
}
