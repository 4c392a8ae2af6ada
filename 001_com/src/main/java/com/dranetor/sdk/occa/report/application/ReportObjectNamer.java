/*
 * Produces names such as "Field1" and "Field2" by keeping a separate counter for each object kind,
 * starting at 1.
 */
package com.dranetor.sdk.occa.report.application;

class ReportObjectNamer {
    private int[] counters = new int[KIND_NAMES.length];
    public static final int AREA_KIND = -2;
    public static final int SECTION_KIND = -1;
    public static String[] KIND_NAMES = new String[]{"Area", "Section", "Invalid", "Field", "Text", "Line", "Box", "Subreport", "Picture", "Chart", "Crosstab", "BlobField", "Map", "OlapGrid", "Drawing"};

    ReportObjectNamer() {
        for (int i = 0; i < KIND_NAMES.length; ++i) {
            this.counters[i] = 0;
        }
    }

    /**
     * kind must lie between AREA_KIND (-2) and 12; nextName(1) maps to index 3 and first returns
     * "Field1". Anything outside that range throws ArrayIndexOutOfBoundsException.
     */
    public String nextName(int kind) {
        // kinds start at AREA_KIND (-2), so shift them to array indexes
        kind += 2;
        ++this.counters[kind];
        return KIND_NAMES[kind] + this.counters[kind];
    }
}
