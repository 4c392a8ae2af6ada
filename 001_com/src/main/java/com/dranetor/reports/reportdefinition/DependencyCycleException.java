/*
 * An unchecked report-definition exception that reports a dependency cycle. Most constructors pass
 * their arguments straight to CrystalRuntimeException. The one that takes a field builds its
 * message from fixed resources.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;

public class DependencyCycleException extends CrystalRuntimeException
{
  /**
   * Uses the report-definition resource factory with the key "DependencyCycleException" and the
   * field's display name as the message argument. The field must not be null, because its display
   * name is read here.
   */
  public DependencyCycleException(String errorCode, String message, FieldDefinition field)
  {
    super(errorCode, message, ReportDefinitionResources.getFactory(), "DependencyCycleException", field.getDisplayName());
  }
  
  public DependencyCycleException(String errorCode, String message, CrystalResourcesFactory factory, String resourceKey)
  {
    super(errorCode, message, factory, resourceKey);
  }
  
  public DependencyCycleException(String errorCode, String message, CrystalResourcesFactory factory, String resourceKey, Throwable cause)
  {
    super(errorCode, message, factory, resourceKey, cause);
  }
  
  public DependencyCycleException(String errorCode, String message, CrystalResourcesFactory factory, String resourceKey, Object argument)
  {
    super(errorCode, message, factory, resourceKey, argument);
  }
  
  public DependencyCycleException(String errorCode, String message, CrystalResourcesFactory factory, String resourceKey, Object argument, Throwable cause)
  {
    super(errorCode, message, factory, resourceKey, argument, cause);
  }
  
  public DependencyCycleException(String errorCode, String message, CrystalException cause)
  {
    super(errorCode, message, cause);
  }
}
