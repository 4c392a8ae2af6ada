package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.metadata.RowsetColumns;
import com.dranetor.reports.queryengine.metadata.TableModel2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rowset which implements a forward-only cursor over the materialized rows
 * of a table model.  Each model row may hold several physical rows, which
 * the cursor visits in turn.
 */
public class ResultCursor2 extends AbstractRowset
{
   /** Record context */
   protected CachedRecord context = null;
   
   /** Materialized rows */
   protected ICollectionBase rows = null;
   
   /** Table model describing the rows */
   protected TableModel2 queryDefinition = null;
   
   /** Table name for this rowset */
   protected String alias = null;
   
   /** Record schema built from the table model */
   protected ResultCursor recordSet = null;

   /** Result set field bindings */
   protected List fields = new ArrayList();

   /** Active iterator (cursor) */
   protected Iterator rowIterator = null;

   /** Current model row */
   protected Object currentRow = null;
      
   /** 0-based index of the physical row within the current model row */
   protected int rowIndex = 0;

   /** Number of physical rows within the current model row */
   protected int groupSize = 0;

   /**
    * Order matters: createFields reads the columns of recordSet built by buildRecordSet, and
    * bindFieldIndexes needs the fields that createFields adds.
    */
   public ResultCursor2(QuerySession session, CachedRecord context, TableModel2 queryDefinition)
          throws QueryEngineException
   {
      super(session);
      this.context = context;
      // The table model is also used as the row list, so it must implement ICollectionBase or this cast
      // throws ClassCastException.
      this.rows = (ICollectionBase) queryDefinition;
      this.queryDefinition = queryDefinition;
   
      // Build the record schema
      buildRecordSet();
      Assert.assertTrue(this.recordSet != null);
   
      // Create field references against the record schema
      createFields();
   
      // Bind all field references to their column indexes
      bindFieldIndexes();
   }


   /**
    * Load and materialize rowset rows.
    */
   
   protected void loadRows() throws QueryEngineException
   {
      // No-op - the rows are already materialized
   }


   /**
    * Cursor does not support direction changes.
    */
   
   boolean supportsMovePrev()
   {
      return false;
   }


   /**
    * Cursor does not support random seeking.
    */
   
   boolean isScrollable()
   {
      return false;
   }

   
   /**
    * Advance the cursor to the next record.
    */
   
   boolean fetchInDirection(boolean forward) throws QueryEngineException
   {
      // Only forward movement is supported
      if (!forward)
         throw new RowsetException(QueryEngineResources.getFactory(), "MovePrevLastNotSupported");

      // Advance the cursor within the group
      this.rowIndex++;
      
      // After closeRows both rowIndex and groupSize are 0, so the first fetch raises rowIndex to 1
      // and pulls the first model row. With groups of 2 and 1 the cursor visits (row1, 0), (row1,
      // 1), (row2, 0), then returns false.
      if (this.rowIndex >= this.groupSize)
      {
         // Seek the next group
         if (!this.rowIterator.hasNext())
            return false;   // At end-of-cursor
      
         // Advance and index the next row
         this.currentRow = this.rowIterator.next();
         // Restart at the first physical row, so getFormulaValue reads the new group from its
         // start.
         this.rowIndex = 0;
      
         // Fetch the group size for the new row
         this.groupSize = this.queryDefinition.getRowCount(this.currentRow);
      
         // A group of at least one keeps rowIndex below groupSize, which getFormulaValue asserts.
         Assert.assertTrue(this.groupSize >= 1);
      }
      
      return true;
   }
   
   
   /**
    * Reset the cursor to before-start-of-file.
    */
   
   void closeRows() throws QueryEngineException
   {
      // Reset the cursor to before-start-of-file
      this.rowIterator = this.rows.iterator();
      // A groupSize of 0 forces the next fetch to pull a fresh model row instead of reusing the
      // old one.
      this.currentRow = null;
      this.rowIndex = 0;
      this.groupSize = 0;
   }
   

   /**
    * The cursor does not support seeking to the end.
    */
   
   void seekEnd() throws QueryEngineException
   {
      throw new RowsetException(QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
   }


   /**
    * Return the value of the specified formula in the context of the current record.
    */
   
   CrystalValue getFormulaValue(Formula field) throws QueryEngineException
   {
      Assert.assertTrue(this.rows != null);
      Assert.assertTrue(this.rowIterator != null);
      // This holds only after a fetch that returned true. Before the first fetch both values are
      // 0.
      Assert.assertTrue(this.rowIndex < this.groupSize);

      Integer offset = (Integer) field.getUserData();
      
      // Offsets from bindFieldIndexes are 1-based, so a missing or zero offset marks an unbound
      // field and yields null.
      if (offset == null || offset.intValue() == 0)
         return null;
      
      return this.queryDefinition.getCellValue(this.currentRow, offset, this.rowIndex);
   }


   /**
    * Release the object.
    */
   
   public void release() throws QueryEngineException
   {
      // Nothing to release
   }


   /**
    * Return the connection state.
    */
   
   public ConnectionState getCursorState() throws QueryEngineException
   {
      // Only closeRows sets rowIterator, so the cursor reports CLOSED until it has been reset at
      // least once.
      return (this.rowIterator == null) ? ConnectionState.CLOSED : ConnectionState.OPEN;
   }

   
   /**
    * Return the result set fields.
    */
   
   public ICollectionBase getFieldList() throws QueryEngineException
   {
      // Each call returns a new locked list, so callers cannot add to this.fields through it.
      RowsetColumns set = new RowsetColumns();
      set.setReadOnly(false);
      set.addAll(this.fields);
      set.setReadOnly(true);
      return set;
   }

   
   /**
    * Return the (SQL) alias for the rowset.
    */
   
   public String getAlias()
   {
      return this.alias;
   }


   /**
    * Set the alias for the rowset and its record schema.
    */
   
   public void setAlias(String alias) throws QueryEngineException
   {
      this.alias = alias;

      // recordSet is null only while the constructor runs. buildRecordSet sets alias directly
      // rather than calling here.
      if (this.recordSet != null)
      {
         this.recordSet.setTableName(alias);
         this.recordSet.setQualifiedName(alias);
         this.recordSet.setName(alias);
      }
   }


   /**
    * Return the rowset record schema.
    */
   
   public FieldRef getRecordSet(Object context) throws QueryEngineException
   {
      return this.recordSet;
   }


   /**
    * Reset the cursor to before-start-of-file.
    */
   
   public synchronized void reset() throws QueryEngineException
   {
      // Let the base class reset the cursor location
      super.reset();
      
      // Then reset the associated field values
      resetFields();
   }
   
   
   /**
    * Reset the current row state.
    */
   
   protected void resetRowState() throws QueryEngineException
   {
      // Let the base class do its stuff and then clear the field values
      super.resetRowState();
      // Field caches are cleared after the base reset so formula values do not carry over from the
      // previous row.
      resetFields();
   }


   /**
    * Reset the field value cache.
    */

   void resetFields()
   {
      for (Iterator iter = this.fields.iterator(); iter.hasNext(); )
      {
         Formula field = (Formula) iter.next();
         field.reset();
      }
   }
   
   
   /**
    * Build the record schema from the table model's name and columns.
    */

   void buildRecordSet() throws QueryEngineException
   {
      // Fetch the table name and columns from the table model
      TableModel2.TableSchema schema = this.queryDefinition.describeColumns();
      // A non-empty table name and equal list lengths let the loop below pair every header with
      // its type.
      Assert.assertTrue(schema.tableName != null && schema.tableName.length() > 0);
      Assert.assertTrue(schema.headers.size() == schema.headerTypes.size());
      this.alias = schema.tableName;

      List recordFields = new ArrayList();
      Iterator iterName = schema.headers.iterator();
      Iterator iterType = schema.headerTypes.iterator();
      
      while (iterName.hasNext() && iterType.hasNext())
      {
         String fieldName = (String) iterName.next();
         ValueType type = (ValueType) iterType.next();

         // Create a column definition
         FieldDefinition2 field = new FieldDefinition2(this.session);
         field.setName(fieldName);
         field.setDataType(type);

         // Give it a size based on the internal type
         field.setFieldSize(QueryValues.sizeOf(type));

         // Add to the virtual row
         recordFields.add(field);
      }

      // Create the record schema
      this.recordSet = new ResultCursor(this.session, this.context, this, null);
      
      // Add the table fields to the record schema
      this.recordSet.replaceFields(recordFields);
   }


   /**
    * Create the field bindings.
    */

   void createFields() throws QueryEngineException
   {
      Assert.assertTrue(this.recordSet != null);
      
      // Create field references from the record schema columns
      for (Iterator iter = this.recordSet.getDefaultValue().iterator(); iter.hasNext(); )
      {
         ColumnDefinition element = (ColumnDefinition) iter.next();
         
         // Create a formula field for the column
         Formula field = new Formula(this.session, this, element);
         this.fields.add(field);
      }
   }
   

   /**
    * Bind fields to their corresponding positional indexes.
    */

   void bindFieldIndexes() throws QueryEngineException
   {
      TableModel2.TableSchema schema = this.queryDefinition.describeColumns();

      // Keyed by header name. On a duplicate name the later put wins: headers A, B, A map A to 3,
      // so every field named A binds to column 3.
      Map sourceArray = new TreeMap();
      // Start at 1 so that 0 can mean "unbound" in getFormulaValue.
      int offset = 1;
      
      // Build an index-by-name table for the incoming fields
      for (Iterator iter = schema.headers.iterator(); iter.hasNext(); )
      {
         String stringElement = (String) iter.next();
         sourceArray.put(stringElement, new Integer(offset));
         offset++;
      }
      
      // Index every field in the rowset to its column in the table model
      for (Iterator iter = this.fields.iterator(); iter.hasNext(); )
      {
         Formula field = (Formula) iter.next();
         
         // Column indexes are 1-based; 0 means the field is unbound
         Integer sourceIndex = (Integer) sourceArray.get(field.getSource().getName());
         
         // The fields were created from the same header names, so each lookup is expected to find
         // an entry.
         Assert.assertTrue(sourceIndex != null);
         field.setUserData(sourceIndex);
      }
   }
}
