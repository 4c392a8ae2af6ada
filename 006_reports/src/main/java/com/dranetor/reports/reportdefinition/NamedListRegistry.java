package com.dranetor.reports.reportdefinition;

import java.util.List;

/**
 * Lists stored under string names. putList and containsKey may throw ReportDefinitionException4.
 */
public interface NamedListRegistry
{
    List getNames();
    
    void putList(final String p0, final List p1) throws ReportDefinitionException4;
    
    boolean isEmpty();
    
    List getAll();
    
    boolean containsKey(final String p0) throws ReportDefinitionException4;
}
