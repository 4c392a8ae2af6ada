package com.jalrolor.reports.queryengine.querybuilder;

import com.jalrolor.reports.queryengine.querybuilder.namebuilder.QualifierLocation;

/**
 * Public, mutable settings handed to every name and join builder. qualifierLocation starts at
 * UNKNOWN (not set), and the string fields start null.
 */
public class ExtendableOptions
{
    public String openQuote;
    public String closeQuote;
    public String catalogSeparator;
    public String schemaSeparator;
    public QualifierLocation qualifierLocation = QualifierLocation.UNKNOWN;
}
