/*
 * Adapts a formula context for field lookups by casting it to FieldDefinitionArchiver and
 * forwarding index, position and special-field queries to it; the constructor throws
 * ClassCastException for any other context type.
 */
package com.dranetor.reports.reportdefinition;

public class ElementAccessor
{
    private final com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver delegate;

    public ElementAccessor(final FormulaContext2 context) {
        this.delegate = (com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver)context;
    }
    
    public int getIndexOf(final FieldDefinition2 field) {
        return this.delegate.getFieldIndex(field);
    }
    
    public FieldDefinition2 getElementAt(final CommandKind key, final int index) {
        return this.delegate.findField(key, index);
    }
    
    public boolean containsItem(final FieldDefinition2 field) {
        return this.delegate.isSpecialFieldIndex(field);
    }
}
