package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

/**
 * A subclass of CrystalException for the query engine classes. Its messages come from a
 * resource key looked up in the given factory, as with QueryEngineResources.getFactory().
 */
public class QueryEngineException extends CrystalException
{
   public QueryEngineException(CrystalResourcesFactory factory, String basicMessageID)
   {
      super(factory, basicMessageID);
   }

   public QueryEngineException(CrystalResourcesFactory factory, String basicMessageID, Throwable cause)
   {
      super(factory, basicMessageID, cause);
   }

   public QueryEngineException(CrystalResourcesFactory factory, String messageNameOrID, Object messageParameter)
   {
      super(factory, messageNameOrID, messageParameter);
   }

   public QueryEngineException(CrystalResourcesFactory factory, String messageNameOrID,
                               Object parameter, Throwable cause)
   {
      super(factory, messageNameOrID, parameter, cause);
   }

   /**
    * Built from a CrystalException raised by shared code, so that it can pass through methods
    * that declare only QueryEngineException.
    */
   public QueryEngineException(CrystalException baseException)
   {
      super(baseException);
   }
}
