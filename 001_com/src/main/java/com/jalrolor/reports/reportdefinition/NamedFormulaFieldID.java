/*
 * Formula field identifier that holds only a name and resolves it to a definition through the
 * field manager's lookup by formula name.
 */
package com.jalrolor.reports.reportdefinition;

public class NamedFormulaFieldID extends FormulaFieldID
{
    private final String name;
    
    private NamedFormulaFieldID(final String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("NamedFormulaFieldID:");
        sb.append("<name=" + this.name + ">");
        return sb.toString();
    }
    
    public static NamedFormulaFieldID create(final String name) {
        return new NamedFormulaFieldID(name);
    }
    
    /**
     * Looks the name up on each call rather than caching the definition.
     */
    @Override
    public FieldDefinition resolve(final IFieldManager fieldManager) {
        return fieldManager.getFormulaFieldByName(this.name);
    }
}
