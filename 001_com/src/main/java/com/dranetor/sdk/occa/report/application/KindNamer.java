/*
 * Generates sequential default names per object kind, such as Field1 then Field2, with one counter
 * per KIND_NAMES entry held by each instance.
 */
package com.dranetor.sdk.occa.report.application;

class KindNamer
{
    private int[] counters;
    public static final int MIN_KIND = -2;
    public static final int UNKNOWN_KIND = -1;
    
    public static  String[] KIND_NAMES = new String[]{
        "Area",
        "Section",
        "Invalid",
        "Field",
        "Text",
        "Line",
        "Box",
        "Subreport",
        "Picture",
        "Chart",
        "Crosstab",
        "BlobField",
        "Map",
        "OlapGrid",
        "Drawing"};
    
    
    KindNamer()
    {
        counters = new int[KIND_NAMES.length];
        for (int i = 0; i < KIND_NAMES.length; i++)
            counters[i] = 0;
    }
    
    public String nextName(int kind)
    {
        // Kind values start at MIN_KIND, so kind 1 gives index 3, "Field"; a kind outside -2 to 12
        // throws ArrayIndexOutOfBoundsException.
        int i = kind - MIN_KIND;
        counters[i]++;
        return KIND_NAMES[i] + counters[i];
    }
}
