package com.dranetor.reports.common;

/**
 * Marks a report element that is written to and read from the report archives. Each class
 * keeps its own write/read methods (their forms differ by the state they need), so this type
 * declares no members.
 */
public interface ReportSerializable
{
}
