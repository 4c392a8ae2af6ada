package com.jalrolor.reports.reportdefinition;

/**
 * Callback applied to each Section. The returned boolean is interpreted by the caller.
 */
public interface ForEachSectionMethodProvider {
    /**
     * method to execute for a Section
     *
     * @param section	the Section specified to method
     * @param param the parameters for this method
     */
    boolean visit(Section section, Object param);
}
