package com.dranetor.reports.formattedcontentmodel;

/**
 * This class defines the information of a group level.
 */
public interface IFCMGroupLevelInfo {

    /**
     * Get visibility of this group level to the end user (excludes parent groups)
     *<br>
     * @return <code>true</code> if this part is intended to be visible directly
     *  to the end user in the report<br>          <code>false</code> otherwise
     */
    public boolean isVisible();

    /**
     * <code>true</code> if the group contains hierachical data
     */
    public boolean isHierarchical();

    /**
     * <code>true</code> if requerying is required
     */
    public boolean newQueryNeededForChildren();
}
