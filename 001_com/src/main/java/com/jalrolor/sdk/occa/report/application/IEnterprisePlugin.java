package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * <p> Implemented by plugins for use within an <i>enterprise</i> platform. </p>
 *
 */
public interface IEnterprisePlugin {

  
  /**
   * Gets the Business View CUID for a table or query object that is passed in.
   * 
   * @param dbObject table or query object
   * @param locale a Locale object, which indicates the user's locale.
   * @return CUID for Business View  
   */
  public String getBusinessViewCuid(Object dbObject, Locale locale) 
    throws ReportSDKException;

  /**
   * Called to get the object URI for the given provider object.
   *
   * @return URI
   *
   * @param providerObject a Object, typically a server-side ObjectProvider.
   * @param locale a Locale object, which indicates the user's locale.
   */
  public String getObjectURI (Object providerObject, Locale locale)
    throws ReportSDKException;

}
