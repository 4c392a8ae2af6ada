package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;

import java.io.IOException;

/**
 * <code>IRCMSubreportObject</code>.
 */
public interface IRCMSubreportObject extends IRCMReportObject
{

   /**
    * Enters the contents of the subreport, if any.
    * @throws CrystalException if there was a problem processing the subreport.
    */
   public void processSubreport() throws CrystalException, IOException;

   /**
    * @return the name of the subreport, or an empty <code>String</code> if no name exists.
    */
   public String getSubreportName();
}
