package com.dranetor.reports.totaller.totallerinfo;

import java.util.Comparator;
import java.util.List;

/**
 * The subtotal over the whole report (the "grand total"), below the one-based group levels.
 */
public class ReportSubtotalInfo extends SubtotalInfo {

    private ReportSubtotalInfo() {
    }

    @Override
    public int getGroupLevel() {
        // 0 marks the report-wide subtotal.
        return 0;
    }

    @Override
    public boolean isDescendingOrder() {
        // The report-wide subtotal has a single instance, so it has no order of its own.
        return false;
    }

    /**
     * The only way to build an instance, since the constructor is private.
     */
    public static ReportSubtotalInfo create(Comparator subtotalFieldComparator, List<TotallerInfo.SummaryFieldInfo> summaryFieldInfos,
            TotallerInfo totallerInfo) {
        ReportSubtotalInfo reportSubtotalInfo = new ReportSubtotalInfo();
        reportSubtotalInfo.initialize(subtotalFieldComparator, totallerInfo, summaryFieldInfos);
        return reportSubtotalInfo;
    }

    @Override
    public String toString() {
        return "ReportSubtotalInfo, " + super.toString();
    }
}
