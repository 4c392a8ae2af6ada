/*
 * Subclass of ReportDefinitionException whose six constructors each pass their arguments unchanged
 * to the matching superclass constructor. It adds no state or behaviour, only a distinct type that
 * callers can catch apart.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;

public class ParameterException extends ReportDefinitionException
{
  public ParameterException(String aMessageID, String aResFile, CrystalResourcesFactory resourcesFactory, String aKey)
  {
    super(aMessageID, aResFile, resourcesFactory, aKey);
  }

  public ParameterException(String aMessageID, String aResFile, CrystalResourcesFactory resourcesFactory, String aKey, Throwable aInner)
  {
    super(aMessageID, aResFile, resourcesFactory, aKey, aInner);
  }

  public ParameterException(String aMessageID, String aResFile, CrystalResourcesFactory resourcesFactory, String aKey, Object arguments)
  {
    super(aMessageID, aResFile, resourcesFactory, aKey, arguments);
  }

  public ParameterException(String aMessageID, String aResFile, CrystalResourcesFactory resourcesFactory, String aKey, Object arguments, Throwable aInner)
  {
    super(aMessageID, aResFile, resourcesFactory, aKey, arguments, aInner);
  }

  /**
   * These last two wrap an existing library exception with a message ID and resource file, and
   * take no resources factory or key.
   */
  public ParameterException(String aMessageID, String aResFile, CrystalException aInner)
  {
    super(aMessageID, aResFile, aInner);
  }

  public ParameterException(String aMessageID, String aResFile, CrystalRuntimeException aInner)
  {
    super(aMessageID, aResFile, aInner);
  }
}
