package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.VisualizationContext;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;

import java.util.Collection;

/**
 * The <code>IFCMPageInformation</code> interface provides a set of methods
 * for obtaining general page information such as page count, page index,
 * group tree or page offset information, from the Formatted Content Model
 * (FCM) of the paginators.
 */
public interface IFCMPageInformation {

    /**
     * Returns the index of the current page being rendered by the paginator.
     *
     * @see #getLastPageIndex
     * @see #isLastPageKnown
     *
     * @return index of the current page being rendered.
     */
    public int getCurrentPageIndex();

    /**
     * Returns the index of the last page in the page set.
     *
     * @see #getCurrentPageIndex
     * @see #isLastPageKnown
     *
     * @return index of the last page created.
     */
    public int getLastPageIndex();

    /**
     * Indicates if the last page index is known.
     *
     * @see #getCurrentPageIndex
     * @see #getLastPageIndex
     *
     * @return <code>true</code> if the last page index is known, <code>false</code>
     * if the last page index is currently unknown.
     */
    public boolean isLastPageKnown();

    /**
     * Generates a group path from an internal <code>GroupPath</code>. The returned
     * group path has a group name, corresponding to the group value in
     * the internal group path, for each level.
     *
     * @param groupPath the internal group path for the paginator's FCM.
     *
     * @return the external group path containing the expanded group names
     * from the data represented by <code>groupPath</code>.
     */
    public IXGroupPath generateXGroupPath(GroupPath groupPath);

    /**
     * Converts an external group path to an internal group path for the
     * paginator's FCM.
     *
     * @param group the group path containing the group names or group values.
     *
     * @return returns the internal group path.
     */
    public GroupPath resolveGroupPath(IXGroupPath group);

    /**
     * Resolves a data context to a group path for the paginator's FCM.
     *
     * @param group the group path describing the parent group context.
     * @param dataContext the collection of
     * {@link VisualizationContext visualization context} containing
     * the group values to be resolved.
     *
     * @return returns a resolved group path.
     */
    public IXGroupPath resolveDataContext(IXGroupPath group,
                                          Collection<VisualizationContext> dataContext);

    /**
     * Generates a group path from an internal <code>GroupPath</code>. The returned
     * group path has a group name, corresponding to the group value in
     * the internal group path, for each level.
     *
     * @param groupPath the internal group path for the paginator's FCM.
     * @param subreport the subreport object used for navigating to
     * sub-report pages.
     *
     * @return the external group path containing the expanded group names
     * from the data represented by <code>groupPath</code>.
     */
    public IXGroupPath generateXGroupPath(GroupPath groupPath,
                                          IFCMSubreportObject subreport);

    /**
     * Converts an external group path to an internal group path for the
     * paginator's FCM.
     *
     * @param group the group path containing the group names or group values.
     * @param subreport the subreport object used for navigating to
     * sub-report pages.
     *
     * @return returns the internal group path.
     */
    public GroupPath resolveGroupPath(IXGroupPath group,
                                      IFCMSubreportObject subreport);

    /**
     * Resolves a data context to a group path for the paginator's FCM.
     *
     * @param group the group path describing the parent group context.
     * @param dataContext the collection of
     * {@link VisualizationContext visualization context} containing
     * the group values to be resolved.
     * @param subreport the subreport object used for navigating to
     * sub-report pages.
     *
     * @return returns a resolved group path.
     */
    public IXGroupPath resolveDataContext(IXGroupPath group,
                                          Collection<VisualizationContext> dataContext,
                                          IFCMSubreportObject subreport);

    /**
     * Returns the
     * {@link IFCMGroupTree group tree} for use as a data source for
     * group navigation trees.
     *
     * @return the group navigation tree.
     */
    public IFCMGroupTree getGroupTree() ;

    /**
     * Returns the current page.
     *
     * @param forceRender <code>true</code> to have the current page rendered
     * if it not currently rendered.
     *
     * @return returns the current page.
     *
     * @throws CrystalException if the page could not be rendered.
     */
    public IFCMModeller getPage(boolean forceRender) throws CrystalException ;

    /**
     * Returns the size for a specific page.
     *
     * @param pageIndex the page number.
     *
     * @return the size of the page.
     */
    public TwipSize getPageSize(int pageIndex);
}
