/*
 * Hands out names made of a kind's name followed by a running number, with one counter for each
 * entry of KIND_NAMES.
 */
package com.jalrolor.sdk.occa.report.application;

class ParameterFieldCollection {
    ParameterFieldCollection() {
        // All counters start at zero, so the first name given for each kind ends in 1.
        this.counts = new int[ParameterFieldCollection.KIND_NAMES.length];
        for (int i = 0; i < ParameterFieldCollection.KIND_NAMES.length; ++i) {
            this.counts[i] = 0;
        }
    }
    
    // Kinds start at -2, so they are shifted by two to index the name table.
    public String nextName(final int kind) {
        final int slot = kind + 2;
        final int[] counts = this.counts;
        final int position = slot;
        ++counts[position];
        // For example, nextName(0) uses slot 2 and returns Invalid1, then Invalid2. A kind outside
        // -2 to 12 falls outside the 15 names and counters.
        return ParameterFieldCollection.KIND_NAMES[slot] + this.counts[slot];
    }
    
    private int[] counts;
    public static final int UNSET = -2;
    public static final int PAGE = -1;
    public static String[] KIND_NAMES = {"Area", "Section", "Invalid", "Field", "Text", "Line", "Box", "Subreport", "Picture",
            "Chart", "Crosstab", "BlobField", "Map", "OlapGrid", "Drawing"};
}
