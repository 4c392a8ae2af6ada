/*
 * Carries the checked failure that rowset code raises for moves, links and range evaluation; each
 * constructor forwards its arguments unchanged to the matching QueryEngineException constructor.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.QueryEngineException;

public class RowsetException extends QueryEngineException
{
   /**
    * Rowset callers pass an ID such as "JRC00000822", an empty parameter,
    * QueryEngineResources.getFactory() and a resource name such as "ConnectionNotOpen".
    */
   public RowsetException(String strResID, String strResParam, 
                          CrystalResourcesFactory factory, String strResName)
   {
      super(strResID, strResParam, factory, strResName);
   }

   public RowsetException(String strResID, String strResParam, 
                          CrystalResourcesFactory factory, String strResName, Throwable t)
   {
      super(strResID, strResParam, factory, strResName, t);
   }
   
   public RowsetException(String strResID, String strResParam, 
                          CrystalResourcesFactory factory, String strResName, Object strResParam2)
   {
      super(strResID, strResParam, factory, strResName, strResParam2);
   }
      
   public RowsetException(String strResID, String strResParam, 
                          CrystalResourcesFactory factory, String strResName, Object strResParam2, Throwable t)
   {
      super(strResID, strResParam, factory, strResName, strResParam2, t);
   }

   /**
    * Takes an existing CrystalException in place of a resources factory and resource name.
    */
   public RowsetException(String strResID, String strResParam,
                      CrystalException exception)
   {
      super(strResID, strResParam, exception);
   }
}
