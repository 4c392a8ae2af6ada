package com.dranetor.reports.exporters.format.page.pdf.dom;

/**
 * Decides whether two members of an interval list stand for the same value, so that neighbouring
 * equal members can share one interval.
 */
public interface ObjectEquivalence
{
    boolean isEquivalent(Object first, Object second);
}
