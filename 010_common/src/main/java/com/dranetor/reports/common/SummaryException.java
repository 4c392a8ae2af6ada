/*
 * Report exception whose no-argument form uses the common resource key FeatureNotImplemented.
 */
package com.dranetor.reports.common;

public class SummaryException extends CrystalException
{
    public SummaryException()
    {
        super(CommonResources.getFactory(), "FeatureNotImplemented");
    }

    public SummaryException(CrystalResourcesFactory bundle, String resourceKey)
    {
        super(bundle, resourceKey);
    }
}
