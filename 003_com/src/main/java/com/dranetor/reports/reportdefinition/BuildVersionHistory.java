package com.dranetor.reports.reportdefinition;

// Holds the version strings of this build.
public final class BuildVersionHistory
{
    // Version string in the format X.YY.B.Z.
    public static final String a = "12.2.220.2677";

    // Build label.
    public static final String if_ = "JRC-CR13-Saturn";
}
