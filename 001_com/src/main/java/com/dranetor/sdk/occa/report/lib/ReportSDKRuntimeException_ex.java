/*
 * Runtime exception that stores an integer SDK error code next to a message. The superclass builds
 * that message from a resource factory, a resource key and a locale. Constructors that take no
 * factory use one shared factory over the sdkCommonErrorStrings resources. toString then appends
 * the code, an optional root-cause identifier and the code's name as given by ReportSDKError.
 */
package com.dranetor.sdk.occa.report.lib;

import com.jalrolor.sdk.occa.report.lib.ReportSDKError;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.ThreadLocaleInformation;

import java.util.Locale;

public class ReportSDKRuntimeException_ex extends CrystalRuntimeException
{
  private static final long serialVersionUID = -6078563963112205359L;
  private int m_ErrorCode = 0;
  /**
   * Created once when the class loads and shared by every instance built through the first four
   * constructors, which take no factory argument.
   */
  private static CrystalResourcesFactory sdkResourceFactory = new CrystalResourcesFactory("sdkCommonErrorStrings");

  public ReportSDKRuntimeException_ex(String messageContext, int errCode, String resourcekey)
  {
    // Without an explicit locale, the locale is read from the calling thread's product locale at
    // the moment the exception is constructed.
    super(messageContext, "", sdkResourceFactory, resourcekey, ThreadLocaleInformation.GetProductLocale());

    this.m_ErrorCode = errCode;
  }

  public ReportSDKRuntimeException_ex(String messageContext, int errCode, String resourcekey, Locale productLocale) {
    super(messageContext, "", sdkResourceFactory, resourcekey, productLocale);

    this.m_ErrorCode = errCode;
  }

  public ReportSDKRuntimeException_ex(String messageContext, int errCode, String resourcekey, Throwable rootCause)
  {
    // Unlike the first constructor, this one passes a null locale rather than the thread's product
    // locale.
    super(messageContext, "", sdkResourceFactory, resourcekey, null, rootCause);

    this.m_ErrorCode = errCode;
  }

  public ReportSDKRuntimeException_ex(String messageContext, int errCode, String resourcekey, Locale productLocale, Throwable rootCause) {
    super(messageContext, "", sdkResourceFactory, resourcekey, productLocale, rootCause);

    this.m_ErrorCode = errCode;
  }

  public ReportSDKRuntimeException_ex(String messageContext, int errCode, CrystalResourcesFactory resourcesFactory, String resourcekey, Locale productLocale)
  {
    super(messageContext, "", resourcesFactory, resourcekey, productLocale);

    this.m_ErrorCode = errCode;
  }

  public ReportSDKRuntimeException_ex(String messageContext, int errCode, CrystalResourcesFactory resourcesFactory, String resourcekey, Locale productLocale, Throwable rootCause)
  {
    super(messageContext, "", resourcesFactory, resourcekey, productLocale, rootCause);

    this.m_ErrorCode = errCode;
  }

  protected ReportSDKError getSDKError()
  {
    return ReportSDKError.from_int(this.m_ErrorCode);
  }

  public String toString()
  {
    // Example: code -2147467259 with root-cause identifier X gives "<message>---- Error
    // code:-2147467259 [X] Error code name:" followed by the ReportSDKError name. The bracketed
    // part is left out when the identifier is null.
    StringBuffer msg = new StringBuffer(super.getLocalizedMessage());

    msg.append("---- Error code:");
    msg.append(String.valueOf(this.m_ErrorCode));
    if (getRootCauseIdentifier() != null) {
      msg.append(" [").append(getRootCauseIdentifier()).append(']');
    }

    msg.append(" Error code name:");
    msg.append(getSDKError().toString());

    return msg.toString();
  }
}
