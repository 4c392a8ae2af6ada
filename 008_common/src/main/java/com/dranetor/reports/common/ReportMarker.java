package com.dranetor.reports.common;

// Empty package-private marker class.
final class ReportMarker {}
