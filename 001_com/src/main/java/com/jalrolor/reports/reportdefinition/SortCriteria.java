package com.jalrolor.reports.reportdefinition;

/**
 * Composite <FIELD, SORT DIRECTION> object used 
 * to represent sort spec
 *
 */
public class SortCriteria 
{
    private final FieldDefinition field;
    private final boolean ascending;
    
    /**
     * Both values are fixed at construction; field is stored as given, including null.
     */
    public SortCriteria(FieldDefinition field, boolean ascending)
    {
        this.field = field;
        this.ascending = ascending;
    }

    public FieldDefinition getField() { return this.field; }
    
    public boolean isAscending() { return ascending; }
}
