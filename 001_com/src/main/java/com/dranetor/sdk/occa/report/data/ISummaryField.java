package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents summary
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface ISummaryField extends com.dranetor.sdk.occa.report.data.ISummaryFieldBase
{
    // properties

    /**
     * Gets the summary group
     */
    public IGroup getGroup();

    /**
     * Sets the summary group
     */
    public void setGroup(IGroup value);

    /**
     * Gets the secondary group for percent summaries
     */
    public IGroup getSecondGroupForPercentage();

    /**
     * Sets the secondary group for percent summaries
     */
    public void setSecondGroupForPercentage(IGroup value);

    /**
     * Gets whether it is a percentage of the summary already in place
     */
    public boolean isPercentageSummary();

    /**
     * Sets whether it is a percentage of the summary already in place
     */
    public void setPercentageSummary(boolean value);

    /**
     * [This property is not applicable to the majority of interfaces and is present
     * only for compatibility with existing products or standards] Gets whether to summarize
     * across a hierarchically sorted group.
     */
    public boolean isSummarizedAcrossHierarchy();

    /**
     * Sets whether to summarize across a hierarchically sorted group.
     */
    public void setSummarizedAcrossHierarchy(boolean value);
}
