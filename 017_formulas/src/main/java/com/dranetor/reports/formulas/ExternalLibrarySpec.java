/*
 * Holds a mutable name and an array of names. The array is stored and returned as given, without
 * copying, so later changes to it by either side are shared.
 */
package com.dranetor.reports.formulas;

public class ExternalLibrarySpec {
    
    private String name;
    private String[] names;
    
    public ExternalLibrarySpec(final String name, final String[] names) {
        this.name = name;
        this.names = names;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String[] getNames() {
        return this.names;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public void setNames(final String[] names) {
        this.names = names;
    }
}
