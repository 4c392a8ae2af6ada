package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;

/**
 * The <code>IFCMPageFormatter</code> interface provides the methods required
 * for a client to control the paginators of Formatted Content Model (FCM).
 */
public interface IFCMPageFormatter extends IFCMPageInformation {

    /**
     * Advances the paginator to the first page.
     *
     * @throws GeneralException
     */
    public void goToFirstPage() throws GeneralException;

    /**
     * Advances the paginator to the last page.
     *
     * @throws GeneralException
     */
    public void goToLastPage() throws GeneralException;

    /**
     * Advances the paginator to the specified page.
     *
     * @param pageNumber the page number to which the paginator should be
     * advanced.
     *
     * @return returns the page number where the paginator has finished.
     *
     * @throws GeneralException
     */
    public int goToPage(int pageNumber) throws GeneralException;

    /**
     * Advances the paginator to the page in the requested group node.
     *
     * @param groupPath the group path indicating the group node to which the
     * paginator should be advanced.
     *
     * @return returns the page number where the paginator has finished.
     *
     * @throws GeneralException
     */
    public int goToPage(GroupPath groupPath) throws GeneralException;

    
    /**
     * Gets the resolved context, i.e. the group path that the paginator
     * actually resolved.
     * 
     * @return the resolved group path
     */
    public GroupPath getResolvedContext();
}
