package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.CommonResources;

/**
 * Thrown when a TSLV file can't find a record.
 */
public class TslvRecordNotFoundException extends ReaderException
{

   /**
    * The message comes from the "TslvRecordNotFound" resource key.
    */
   public TslvRecordNotFoundException()
   {
      super (CommonResources.getFactory(), "TslvRecordNotFound");
   }

}
