package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

/**
 * When circular dependencies exist in a FieldDefinition.
 * 
 */

public class DependencyCycleException extends ReportDefinitionException 
{
  /**
   * The message comes from the "DependencyCycleException" resource with the field's name as its
   * argument. fld must not be null, because getName is called on it.
   */
  public DependencyCycleException(FieldDefinition fld) 
  {
    super(ReportDefinitionResources.getFactory(),
      "DependencyCycleException", fld.getName());
  }

  /**
   * @param factory the location of the resources.
   * @param messageID the id of the message in the resources
   */
  public DependencyCycleException (CrystalResourcesFactory factory, String messageID) 
  {
    // The other constructors pass their arguments straight to ReportDefinitionException. Only the
    // FieldDefinition form picks the factory and message id itself.
    super (factory, messageID);
  }

  /**
   * @param factory the location of the resources.
   * @param messageID the id of the message in the resources
   * @param cause the exception that caused this exception to be thrown
   */
  public DependencyCycleException (CrystalResourcesFactory factory, String messageID, Throwable cause) 
  {
    super (factory, messageID, cause);
  }

  /**
   * @param factory the location of the resources.
   * @param messageID the id of the message in the resources
   * @param option the message argument
   */
  public DependencyCycleException (CrystalResourcesFactory factory, String messageID, 
      Object option)
  {
    super (factory, messageID, option);
  }

  /**
   * @param factory the location of the resources.
   * @param messageID the id of the message in the resources
   * @param cause the exception that caused this exception to be thrown
   */
  public DependencyCycleException (CrystalResourcesFactory factory, String messageID,
      Object messageArg, Throwable cause)
  {
    super (factory, messageID, messageArg, cause);
  }

  /**
   * @param cause the exception that caused this exception to be thrown
   */
  public DependencyCycleException (CrystalException cause) 
  {
    // Wraps another CrystalException as the cause.
    super (cause);
  }



} // end public class DependencyCycleException
