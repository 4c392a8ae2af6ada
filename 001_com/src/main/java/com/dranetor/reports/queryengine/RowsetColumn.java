package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Vector;

/**
 * A single column in a rowset.
 * 
 */
public class RowsetColumn extends QEBase implements IRowsetColumn
{
   /** What rowset are we part of? */
   protected RowsetBase rowset = null;

   /** Field that we're representing. */
   protected IField field = null;

   /** Current value as read from the rowset. */
   protected CrystalValue value = null;

   /** Has the value been set? */
   protected boolean valueRead = false;

   /** Cached version of the value's type. */
   protected ValueType valueType = ValueType.unknown;

   /**
    * Was it attempted to read the value from the rowset? This is different from valueRead, which may be
    * false from calling RowsetColumn.clearValue.
    */
   protected boolean readAttempted = false;

   /** For overriding classes to keep track of a particular object. */
   protected Object tag = null;

   /** The cached cell entries */
   protected Vector<CacheEntry> cacheEntries = new Vector<CacheEntry>();

   /** Indicates that the column is dirty */
   protected boolean dirty = false;

   /** Set while the column has no value on the current row. */
   protected boolean hidden = false;

   public RowsetColumn(Session session, RowsetBase rowset, IField field)
   {
      super(session);
      this.rowset = rowset;
      this.field = field;
      // With a null field the type stays unknown; toString would then throw.
      if (field != null) this.valueType = field.getValueType();
   }

   @Override
   public IRowset getRowset()
   {
      return rowset;
   }

   @Override
   public IField getField()
   {
      return field;
   }

   @Override
   public CrystalValue getValue() throws QueryEngineException
   {
      // The value is read lazily, on first access after construction or clearValue.
      if (!valueRead) readValue();
      CrystalAssert.ASSERT(valueRead);
      return value;
   }

   /**
    * Returns the dirty flag.
    */
   @Override
   public boolean isVisible()
   {
      return dirty;
   }

   /**
    * Set the dirty flag.
    * @param dirty
    */
   @Override
   public void setVisible(boolean dirty)
   {
      this.dirty = dirty;
   }

   @Override
   public void setHidden(boolean hidden)
   {
      this.hidden = hidden;
   }

   boolean isHidden()
   {
      return hidden;
   }

   /**
    * Query the rowset for the field's value.
    */
   void readValue() throws QueryEngineException
   {
      readAttempted = true;

      // Parent-driven rowsets have no stream to read, so the value stays null.
      value = null;

      // Don't attempt to read the value from the rowset if we're parent-driven
      if (!rowset.isParentDriven())
      {
         value = rowset.readColumnValue(this);

         // Truncate any string values we get back from the rowset.
         if ((value != null) && (value instanceof StringValue))
         {
            StringValue strValue = (StringValue)value;
            // String values are truncated before they are cached.
            value = strValue.truncate();
         }
      }

      valueRead = true;
   }

   /**
    * Clear the current value.
    */
   void clearValue()
   {
      value = null;
      valueRead = false;
   }

   boolean isValueRead()
   {
      return valueRead;
   }

   boolean wasReadAttempted()
   {
      return readAttempted;
   }

   Object getTag()
   {
      return tag;
   }

   void setTag(Object tag)
   {
      this.tag = tag;
   }

   @Override
   public boolean isSet(int index) throws QueryEngineException
   {
      // This re-reads the current value on every call, so the cache holds the value current at
      // call time.
      readValue();

      // are we doing a append
      if (index > cacheEntries.size())
      {
         CacheEntry entry = new CacheEntry();
         entry.value = value;
         entry.isNull = (value == null) ? true : false;
         cacheEntries.add(entry);
      }
      else
      {
         // we are doing a update, set the value
         CacheEntry entry = getCellState(index);
         entry.value = value;
         entry.isNull = (value == null) ? true : false;
      }
      return true;
   }

   boolean storeCacheEntry(int index, CrystalValue val)
   {
      // are we doing a append
      if (index > cacheEntries.size())
      {
         CacheEntry entry = new CacheEntry();
         entry.value = val;
         entry.isNull = (val == null) ? true : false;
         cacheEntries.add(entry);
      }
      else
      {
         // we are doing a update, set the value
         CacheEntry entry = getCellState(index);
         entry.value = val;
         entry.isNull = (val == null) ? true : false;
      }
      return true;
   }

   @Override
   public CacheEntry getCellState(int index)
   {
      // indices are 1-based
      if (index > 0)
         return cacheEntries.get(index - 1);
      else
         CrystalAssert.ASSERT(false);
      return null;
   }

   class CacheEntry
   {
      public CrystalValue value = null;
      public boolean isNull = false;
   } // end CacheEntry

   @Override
   public String toString()
   {
      // Throws when field is null.
      return "name: " + field.getName() + " type: " + valueType.toString()
               + " valueRead: " + valueRead;
   }
}
