package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;

/**
 * The <code>IPageService</code> interface provides methods for getting a page formatter.
 */
public interface IPageService {

   /**
    * Gets a page formatter.
    * 
    * @param lastFetchedGroup - the group to format
    * @return <code>IFCMPageFormatter</code>
    * @throws CrystalException
    */
   public IFCMPageFormatter getPageFormatter(GroupPath lastFetchedGroup) throws CrystalException;
   
   /**
    * Gets a page formatter for an external group path.
    * 
    * @param lastFetchedGroup - the group to format
    * @return <code>IFCMPageFormatter</code>
    * @throws CrystalException
    */
   public IFCMPageFormatter getPageFormatter(IXGroupPath lastFetchedGroup) throws CrystalException;

   /**
    * Gets a page formatter for a sub-report.
    * 
    * @param pageIndex
    * @param subreport
    * @param xGroupPath
    * @return <code>IFCMPageFormatter</code>
    * @throws CrystalException
    */
   public IFCMPageFormatter getSubreportPageFormatter(IXGroupPath pageIndex, IFCMSubreportObject subreport, IXGroupPath xGroupPath)
         throws CrystalException;
   
   /**
    * A request to discard all fetched data so far.
    * 
    * @param discardPageCaches Whether to discard the page cache of all paginators
    */
   public void discardData(boolean discardPageCaches);

}
