package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

/**
 * A subclass of CrystalException for the data engine classes. Its messages come from a resource
 * key looked up in the given factory, as with DataEngineResources.getFactory().
 */
public class DataEngineException extends CrystalException
{
   public DataEngineException(CrystalResourcesFactory factory, String basicMessageID)
   {
      super(factory, basicMessageID);
   }

   public DataEngineException(CrystalResourcesFactory factory, String basicMessageID, Throwable cause)
   {
      super(factory, basicMessageID, cause);
   }

   public DataEngineException(CrystalResourcesFactory factory, String messageNameOrID, Object messageParameter)
   {
      super(factory, messageNameOrID, messageParameter);
   }

   public DataEngineException(CrystalResourcesFactory factory, String messageNameOrID,
                              Object parameter, Throwable cause)
   {
      super(factory, messageNameOrID, parameter, cause);
   }

   /**
    * Built from a CrystalException raised by the totaller, query engine, saved data or report
    * definition, so that it can pass through methods that declare only DataEngineException.
    */
   public DataEngineException(CrystalException baseException)
   {
      super(baseException);
   }
}
