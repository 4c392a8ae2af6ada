package com.dranetor.reports.reportdefinition;

/**
 * Which names of a cross tab a change touches: those of its row groups, of its column groups, or
 * of its summaries (the summary labels its rows and columns show).
 */
public enum CrossTabNameField
{
    ROW,
    COLUMN,
    SUMMARY
}
