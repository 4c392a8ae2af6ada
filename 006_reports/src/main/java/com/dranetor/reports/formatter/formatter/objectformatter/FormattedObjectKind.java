/*
 * Adds no members to IFormattedObject and serves only as a separate type name.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

public interface FormattedObjectKind extends IFormattedObject {}
