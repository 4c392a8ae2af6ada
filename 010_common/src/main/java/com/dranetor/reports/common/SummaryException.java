package com.dranetor.reports.common;

public class SummaryException extends LocalizedException
{
    /**
     * Uses the FeatureNotImplemented message from the common resources.
     */
    public SummaryException()
    {
        super(CommonResources.getFactory(), "FeatureNotImplemented");
    }

    public SummaryException(LocalizedBundle bundle, String resourceKey)
    {
        super(bundle, resourceKey);
    }
}
