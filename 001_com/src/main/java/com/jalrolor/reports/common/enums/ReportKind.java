package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class ReportKind
{
    public static final int standardReport = 0;
    public static final int templateReport = 1;
    public static final int subreportReport= 2;

    public final static ReportKind standardReportKind = new ReportKind(standardReport);
    public final static ReportKind templateReportKind = new ReportKind(templateReport);
    public final static ReportKind subreportReportKind = new ReportKind(subreportReport);
    // Summary and cross-tab kinds: asked for by AreaPair and DetailsSection; no stored code maps to them, so fromInt leaves them out.
    public final static ReportKind SUMMARY = new ReportKind(3);
    public final static ReportKind CROSSTAB = new ReportKind(4);
    // Kind that cannot be changed into another (ChangeReportKindCommand; the com.dranetor copy names the mailing-label kind); no stored code maps to it, so fromInt leaves it out.
    public final static ReportKind nonConvertible = new ReportKind(5);

    // The value
    private int value = standardReport;

    // Private constructor forces use of static instances
    private ReportKind(int value)
    {
        this.value=value;
    }

    /**
     * Singelton "factory" for this class
     */
    public static final ReportKind fromInt(int v)
    {
        switch (v)
        {
            case standardReport: return standardReportKind;
            case templateReport: return templateReportKind;
            case subreportReport: return subreportReportKind;
        }
        CrystalAssert.a(false);
        return new ReportKind(v);
    }

    public int value() { return value; }


}
