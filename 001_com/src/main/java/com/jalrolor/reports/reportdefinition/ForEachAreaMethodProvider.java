package com.jalrolor.reports.reportdefinition;

/**
 * Callback applied to each Area. The returned boolean is interpreted by the caller.
 */
public interface ForEachAreaMethodProvider {
    /**
     * method to execute for an Area
     *
     * @param area  the Area specified to method
     * @param param the parameters for this method
     */
    boolean visit(Area area, Object param);
}
