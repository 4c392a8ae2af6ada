/*
 * Report-definition exception whose constructors pass a resource factory, a message key, an
 * optional argument and an optional cause straight to the base exception. One constructor wraps a
 * command exception, and another wraps a COM exception under the "COMException" key.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;
import com.develop.jawin.COMException;

public class ReportDefinitionException2 extends ReportException
{

  
  public ReportDefinitionException2(CrystalResourcesFactory crystalResourcesFactory, String str)
  {
    super(crystalResourcesFactory, str);
  }
  
  
  public ReportDefinitionException2(CrystalResourcesFactory crystalResourcesFactory, String str, Throwable cause)
  {
    super(crystalResourcesFactory, str, cause);
  }

  
  public ReportDefinitionException2(CrystalResourcesFactory crystalResourcesFactory, String str, Object argument)
  {
    super(crystalResourcesFactory, str, argument);
  }
  
  
  public ReportDefinitionException2(CrystalResourcesFactory crystalResourcesFactory, String str, Object argument, Throwable cause)
  {
    super(crystalResourcesFactory, str, argument, cause);
  }
  
  
  public ReportDefinitionException2(ReportCommandException b)
  {
    super(b);
  }

    
  /**
   * Uses the report definition's own resource factory, so callers need only supply the COM error.
   */
  public ReportDefinitionException2(COMException oleEx)
  {
    super(ReportDefinitionResources.getFactory(), "COMException", oleEx);
  }
  
 }
