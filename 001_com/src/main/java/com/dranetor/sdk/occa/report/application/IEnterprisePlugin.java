package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * Plugin for looking up Enterprise information of an object.
 */
public interface IEnterprisePlugin
{
    /**
     * Get the Enterprise URI for a given object
     */
    public String getObjectURI(Object infoObj, Locale intlInfo)
        throws ReportSDKException;

    /**
     * Returns the cuid of the business view used by the report contained in
     * given object.
     *
     * @param infoObject info object that contains the business view
     * @param locale     the locale that is passed in
     *
     * @return the CUID of the business view
     * @exception ReportSDKException Thrown when error occurred.
     */
    public String getBusinessViewCuid(Object infoObject, Locale locale)
        throws ReportSDKException;
}
