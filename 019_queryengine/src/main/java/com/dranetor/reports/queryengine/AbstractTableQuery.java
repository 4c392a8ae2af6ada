package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.queryengine.driver.DriverRowset;
import com.dranetor.reports.queryengine.metadata.ExplorerNodeModel;

import java.util.ArrayList;
import java.util.List;

/**
* Base table query object.
*/

public class AbstractTableQuery extends QueryBase implements QueryRecordSource
{
   /** The parent query */
   protected RowsetQuery parentQuery = null;

   /** Query type - defaults to no columns */
   protected ColumnSet queryType = ColumnSet.NONE;

   /** Query text */
   protected String sqlText = null;

   /** The driver rowset */
   protected DriverRowset driver = null;

   /** Record context */
   protected CachedRecord context = null;

   /** Pending items */
   protected List pendingItems = new ArrayList();

   /** The backing table */
   protected FieldRef table = null;

   /** The model definition for this query */
   protected ExplorerNodeModel queryDefinition = null;

   /** Prepared state */
   protected boolean initialized = false;
   
   /**
    * Base for table queries. All accessors here return null, and prepare and reset do nothing,
    * until a subclass overrides them.
    */
   protected AbstractTableQuery(QuerySession session)
   {
      super(session);
   }

   
   protected void prepare() 
      throws QueryEngineException
   {
      // Do nothing
   }
   
   /**
    * Callers must accept null from every getter of this base class.
    */
   public String getName() throws QueryEngineException
   {
      return null;
   }
   
   public ColumnSet getColumns() throws QueryEngineException
   {
      return null;
   }
   
   public String getAlias() throws QueryEngineException
   {
      return null;
   }

   public ColumnGroup getRecord()
         throws QueryEngineException
   {
      return null;
   }

   public FieldRef getFieldType() throws QueryEngineException
   {
      return null;
   }

   public ICollectionBase getData()
         throws QueryEngineException
   {
      return null;
   }
   
   /**
    * There is no cursor state to clear at this level.
    */
   public void reset()
         throws QueryEngineException
   {
      // Do nothing
   }
}
