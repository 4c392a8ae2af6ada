/*
 * Models a closed set of hierarchical summary kinds as shared instances, each pairing an int code
 * with a display label, and fromCode turns a stored code back into one of them.
 */
package com.torvevia.reports.dpom.processingplan;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class HierarchicalSummaryType
{
    public static final int NO_HIERARCHY_CODE = 0;
    public static final int ACROSS_HIERARCHY_CODE = 1;

    public static final HierarchicalSummaryType NO_HIERARCHY = new HierarchicalSummaryType(NO_HIERARCHY_CODE, "No Hierarchy");
    public static final HierarchicalSummaryType ACROSS_HIERARCHY = new HierarchicalSummaryType(ACROSS_HIERARCHY_CODE, "Across Hierarchy");

    private final String label;
    private final int code;

    private HierarchicalSummaryType(int code, String label) { this.code = code; this.label = label; }

    public static final HierarchicalSummaryType fromCode(int code)
    {
        switch (code)
        {
            case NO_HIERARCHY_CODE: return NO_HIERARCHY;
            case ACROSS_HIERARCHY_CODE: return ACROSS_HIERARCHY;
            // An unknown code fires the assertion and, if execution continues, yields a new
            // instance that keeps the code but is never identical to either constant.
            default:
                CrystalAssert.ASSERT(false);
                return new HierarchicalSummaryType(code, "Unknown Hierarchical Type");
        }
    }
    public int getCode() { return code; }
    @Override
    public String toString() { return label; }
    public boolean isAcrossHierarchy() {return code == ACROSS_HIERARCHY_CODE;}
}
