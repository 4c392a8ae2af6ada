package com.dranetor.reports.exporters.format.page.pdf.dom;

/**
 * Decides whether two items of an interval array match, so that neighbouring matching items can
 * share one interval.
 */
public interface ObjectMatcher
{
    boolean isMatch(Object first, Object second);
}
