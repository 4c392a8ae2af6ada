/*
 * Signals a missing record as an ArchiveException built from the given argument and the
 * TslvRecordNotFound key.
 */
package com.dranetor.reports.common.archive;

import com.dranetor.reports.common.CommonResources;

public class TslvRecordNotFoundException extends ArchiveException
{
   public TslvRecordNotFoundException( String version )
   {
      super(version, "", CommonResources.getFactory(), "TslvRecordNotFound");
   }
}
