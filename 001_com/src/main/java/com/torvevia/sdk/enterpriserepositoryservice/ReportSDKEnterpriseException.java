/*
 * Report SDK exception type for enterprise repository operations. It carries a numeric code and a
 * message, and optionally a cause. The static helpers throw a new instance, so callers can raise
 * one in a single statement.
 */
package com.torvevia.sdk.enterpriserepositoryservice;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public class ReportSDKEnterpriseException extends ReportSDKException
{
   public ReportSDKEnterpriseException(int hr, String errorText)
   {
      super(hr, errorText);
   }

   public ReportSDKEnterpriseException(int hr, String errorText, Throwable cause)
   {
      super(hr, errorText, cause);
   }

   public static void throwReportSDKEnterpriseException(int hr, String errorText)
     throws ReportSDKEnterpriseException
   {
      throw new ReportSDKEnterpriseException(hr, errorText);
   }

   public static void throwReportSDKEnterpriseException(int hr, String errorText, Throwable cause)
     throws ReportSDKEnterpriseException
   {
      throw new ReportSDKEnterpriseException(hr, errorText, cause);
   }
}
