/*
 * Wraps a page formatter behind the IFCMPageFormatter interface so callers can navigate pages, get
 * each page as a content modeller, and convert between group paths and extended group paths. The
 * static factories refresh the report's subreports and build a page formatter from the root or a
 * given context. They can also step into a subreport and a drilldown before wrapping it. Every
 * navigation, formatting and path-conversion call takes the report document's thread guard and
 * releases it in a finally block, so the guard is freed even when the call throws.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.ThreadGuard;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.VisualizationContext;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;
import com.dranetor.reports.formatter.formatter.GroupPathUtil;
import com.dranetor.reports.formatter.formatter.IFCMPageFormatter;
import com.dranetor.reports.formatter.formatter.IXGroupPath;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.paginator.IPageFormatter;
import com.dranetor.reports.formatter.formatter.paginator.IPageStartInfo;
import com.dranetor.reports.formatter.formatter.paginator.PageFormatter;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportHelper;

import java.util.Collection;

/**
 * This is a facade to present a simple FCM interface on top of the page formatter.
 */
public class FCMPageFormatter implements IFCMPageFormatter
{
    /**
     * The contained page formatter.
     */
    private final IPageFormatter pageFormatter;
    
    /**
     * A convenience access to the group tree to avoid creating a new instance each time it is requested.
     */
    private final IFCMGroupTree groupTree;
    
    /**
     * A guard to ensure only one thread is using the page formatter.
     */
    private final ThreadGuard threadGuard;
    
    /**
     * The root group path of the context that this <code>FCMPageFormatter</code> was created with.
     */
    private final GroupPath rootPath;

    /**
     * Creates an instance of <code>IFCMPageFormatter</code> with the given root context.
     */
    public static IFCMPageFormatter create(IReportDefinition reportDef, GroupPath path, boolean forClient)
    throws CrystalException
    {
        // Unlike createFormatter, this starts the formatter directly in the given path's context
        // rather than at the root, and applies no subreport or prefix drilldown.
        validateDefinition(reportDef);
        IPageFormatter pageFormatter = PageFormatter.createPageFormatter(reportDef, new ViewContext(path), forClient);
        return new FCMPageFormatter(pageFormatter, reportDef.getReportDocument().getThreadGuard());
    }


    /**
     * Creates an instance of <code>IFCMPageFormatter</code> for the specified group path prefix.
     */
    public static IFCMPageFormatter createForGroupPath(IReportDefinition reportDef,
                                                         IXGroupPath prefix,
                                                         boolean forClient)
    throws CrystalException
    {
        // Passes no subreport parent and no subreport, so only the prefix drilldown, if any, is
        // applied to the root formatter.
        return createFormatter(reportDef, null, null, prefix, forClient);
    }


    /**
     * Creates an instance of <code>IFCMPageFormatter</code> for the specified subreport and group path prefix.
     */
    public static IFCMPageFormatter createForSubreport(IReportDefinition reportDef,
                                                       IXGroupPath subreportParent,
                                                       IFCMSubreportObject subreport,
                                                       IXGroupPath groupPathPrefix,
                                                       boolean forClient)
    throws CrystalException
    {
        return createFormatter(reportDef, subreportParent, subreport, groupPathPrefix, forClient);
    }    


    /**
     * Steps run in order, and each resolves its path against the formatter produced so far: start
     * at the root context, drill into subreportParent, switch to the subreport's formatter, then
     * drill into prefix. Moving the prefix step earlier would resolve it against the main report
     * instead of the subreport. A subreportParent without a subreport is ignored, and with all
     * three null the result is the root formatter.
     */
    private static IFCMPageFormatter createFormatter(IReportDefinition reportDef,
                                                       IXGroupPath subreportParent,
                                                       IFCMSubreportObject subreport,
                                                       IXGroupPath prefix,
                                                       boolean forClient)
    throws CrystalException
    {
        validateDefinition(reportDef);
        IPageFormatter formatter = PageFormatter.createPageFormatter(reportDef, ViewContext.ROOT_CONTEXT, forClient);
        
        // if applicable, get the specified subreport page formatter
        if (subreport != null)
        {
            // if there is a specified subreport parent, move into it
            if (subreportParent != null)
            {
                // The extended path is first turned into a concrete group path against the current
                // formatter; a drilldown formatter is then made for that context.
                GroupPath drilldownContext = GroupPathUtil.getGroupPath(subreportParent, formatter);
                formatter = formatter.getDrilldownPageFormatter(new ViewContext(drilldownContext));
            }
            
            IFormattedSubreportObject subreportObj = getFormattedSubreport(subreport);
            assert(subreportObj != null);
            // Passes false here, while getSubreportFormatter passes true for the same argument.
            formatter = formatter.getSubreportPageFormatter(subreportObj, false);
        }
        
        if (null != prefix)
        {
            GroupPath drilldownContext = GroupPathUtil.getGroupPath(prefix, formatter);
            formatter = formatter.getDrilldownPageFormatter(new ViewContext(drilldownContext));
        }
        
        return new FCMPageFormatter(formatter, reportDef.getReportDocument().getThreadGuard());
    }
    
    /**
     * Ensure the definition is ready to be formatted by refreshing its subreports.
     */
    private static void validateDefinition(IReportDefinition reportDef) throws CrystalException
    {
        ReportHelper.refreshSubreports(reportDef.getReportDocument());
    }


    private FCMPageFormatter(IPageFormatter formatter, ThreadGuard threadGuard)
    {
        this.pageFormatter = formatter;
        // The group tree is built once, with the page formatter acting as the fetch context node,
        // and is cached for getGroupTree. It is an empty tree when the report options disable
        // group trees.
        this.groupTree = FCMGroupTree.create(formatter);
        this.threadGuard = threadGuard;
        // The root path is captured at construction, so getResolvedContext touches neither the
        // formatter nor the thread guard.
        this.rootPath = formatter.getRootPath();
    }


    public GroupPath getResolvedContext()
    {
        return this.rootPath;
    }
    

    /**
     * acquire comes before the try, so release runs only once the guard is held; each guarded
     * method below follows the same pattern.
     */
    public void goToFirstPage()
    {
        this.threadGuard.acquire();
        try
        {
            this.pageFormatter.firstPage();
        }
        finally
        {
            this.threadGuard.release();
        }
    }

    public void goToLastPage()
    {
        this.threadGuard.acquire();
        try
        {
            this.pageFormatter.moveToLastPage();
        }
        finally
        {
            this.threadGuard.release();
        }
    }


    /**
     * Returns whatever moveToPageN reports, read while the guard is held.
     */
    public int goToPage(int newPageN)
    {
        this.threadGuard.acquire();
        try
        {
            return this.pageFormatter.moveToPageN(newPageN);
        }
        finally
        {
            this.threadGuard.release();
        }
    }


    public int goToPage(GroupPath groupPath)
    {
        this.threadGuard.acquire();
        try
        {
            return this.pageFormatter.moveToGroupPath(groupPath);
        }
        finally
        {
            this.threadGuard.release();
        }
    }


    /**
     * Formats the current page while holding the guard and wraps it in a new modeller at offset
     * zero. The page formatter itself is passed as the modeller's fetch context node, so the
     * modeller can build a group tree from it.
     */
    public IFCMModeller getPage(boolean detailsOnly) throws CrystalException
    {
        this.threadGuard.acquire();
        try
        {
            return FCMFormattedContentModeller.create(
                                                      this.pageFormatter.formatPage(detailsOnly),
                                                      TwipPoint.ZERO_POSITION,
                                                      this.pageFormatter.getViewInfo(),
                                                      this.pageFormatter
                                                     );
        }
        finally
        {
            this.threadGuard.release();
        }
    }

    public int getCurrentPageIndex()
    {
        this.threadGuard.acquire();
        try
        {
            return this.pageFormatter.getPageN();
        }
        finally
        {
            this.threadGuard.release();
        }
    }


    public int getLastPageIndex()
    {
        this.threadGuard.acquire();
        try
        {
            return this.pageFormatter.getDisplayPageN();
        }
        finally
        {
            this.threadGuard.release();
        }
    }


    public boolean isLastPageKnown()
    {
        this.threadGuard.acquire();
        try
        {
            return this.pageFormatter.isLastPageKnown();
        }
        finally
        {
            this.threadGuard.release();
        }
    }


    /**
     * A null subreport uses this instance's own formatter, so the call then matches the
     * one-argument overload except in error handling. A CrystalException from looking up the
     * subreport formatter causes an assertion failure carrying the exception when assertions are
     * enabled, and returns null otherwise.
     */
    public IXGroupPath generateXGroupPath(GroupPath groupPath, IFCMSubreportObject subreport)
    {
        this.threadGuard.acquire();
        try
        {
            return GroupPathUtil.getXGroupPath(groupPath, getSubreportFormatter(subreport));
        }
        catch (CrystalException ex)
        {
            assert(false) : ex;
            return null;
        }
        finally
        {
            this.threadGuard.release();
        }
    }
    

    public IXGroupPath generateXGroupPath(GroupPath groupPath)
    {
        this.threadGuard.acquire();
        try
        {
            return GroupPathUtil.getXGroupPath(groupPath, this.pageFormatter);
        }
        finally
        {
            this.threadGuard.release();
        }
    }


    /**
     * Uses the same subreport selection and error handling as generateXGroupPath with a subreport:
     * a CrystalException gives an AssertionError with assertions on and null with them off.
     */
    public GroupPath resolveGroupPath(IXGroupPath xgp, IFCMSubreportObject subreport)
    {
        this.threadGuard.acquire();
        try
        {
            return GroupPathUtil.getGroupPath(xgp, getSubreportFormatter(subreport));
        }
        catch (CrystalException ex)
        {
            assert(false) : ex;
            return null;
        }
        finally
        {
            this.threadGuard.release();
        }
    }


    public GroupPath resolveGroupPath(IXGroupPath xgp)
    {
        this.threadGuard.acquire();
        try
        {
            return GroupPathUtil.getGroupPath(xgp, this.pageFormatter);
        }
        finally
        {
            this.threadGuard.release();
        }
    }
    
    
    /**
     * Resolves against the subreport's formatter when one is given, with the same CrystalException
     * handling as the other subreport overloads.
     */
    public IXGroupPath resolveDataContext(IXGroupPath currentContext, Collection<VisualizationContext> targetContexts, IFCMSubreportObject subreport)
    {
        this.threadGuard.acquire();
        try
        {
            return GroupPathUtil.resolveDataContext(currentContext, targetContexts, getSubreportFormatter(subreport));
        }
        catch (CrystalException ex)
        {
            assert(false) : ex;
            return null;
        }
        finally
        {
            this.threadGuard.release();
        }
    }

    
    public IXGroupPath resolveDataContext(IXGroupPath currentContext, Collection<VisualizationContext> targetContexts)
    {
        this.threadGuard.acquire();
        try
        {
            return GroupPathUtil.resolveDataContext(currentContext, targetContexts, this.pageFormatter);
        }
        finally
        {
            this.threadGuard.release();
        }
    }


    /**
     * Retrieves the relevant subreport page formatter for the specified subreport object from the
     * page formatter of this instance.
     */
    private IPageFormatter getSubreportFormatter(IFCMSubreportObject subreport) throws CrystalException
    {
        // Starts from this instance's formatter and replaces it only when a subreport is given, so
        // a null subreport returns this.pageFormatter unchanged.
        IPageFormatter formatter = this.pageFormatter;
        
        // if applicable, get the specified subreport page formatter
        if (subreport != null)
        {
            IFormattedSubreportObject subreportObj = getFormattedSubreport(subreport);
            assert(subreportObj != null);
            
            int subreportIndex = 1;
            formatter = this.pageFormatter.getSubreportPageFormatter(subreportObj, true);
        }
        return formatter;
    }


    /**
     * A SubreportObject2 supplies its formatted subreport through getFormattedSubreportObject. Any
     * other argument is taken to be an OnDemandSubreportObject, so with assertions off a different
     * type fails at the cast with ClassCastException. Both callers here pass only non-null
     * subreports.
     */
    private static IFormattedSubreportObject getFormattedSubreport(IFCMSubreportObject subreportObj)
    {
        IFormattedSubreportObject subreport;
        
        if (subreportObj instanceof SubreportObject2)
        {
            subreport = ((SubreportObject2)subreportObj).getFormattedSubreportObject();
        }
        else
        {
            assert(subreportObj instanceof OnDemandSubreportObject);
            subreport = ((OnDemandSubreportObject)subreportObj).getSubreportObject();
        }
        return subreport;
    }


    /**
     * Returns the tree cached at construction rather than building a new one per call.
     */
    public IFCMGroupTree getGroupTree()
    {
        return this.groupTree;
    }

    /**
     * Returns TwipSize.ZERO_SIZE when the formatter has no start info for pageN.
     */
    public TwipSize getPageSize(int pageN)
    {
        IPageStartInfo pageStartInfo = this.pageFormatter.getPageStartInfo(pageN);

        if (pageStartInfo == null)
        {
            return TwipSize.ZERO_SIZE;
        }
        return pageStartInfo.getPageSize();
    }
}
