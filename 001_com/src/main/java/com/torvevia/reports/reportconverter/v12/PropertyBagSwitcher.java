/*
 * Exposes a report's saved data as a record provider: a row cursor, field values for the current
 * row, and helpers for filter results, sort indexes and a totaller tree. Field lookups go through
 * the fieldKeyIndexes map, which turns a field's key into a column index of the saved data. Each
 * FieldRow reads the outer currentRow, so the same row objects work for both the provider's own
 * cursor and the filtered RowSetIterator, which moves that same cursor. The provider and each
 * iterator or sort index provider call acquire on the report document when built and release it on
 * disposal, so every one of them must be disposed once.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.dataset.RowSetRuntimeException;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.saveddata90.ISavedData;
import com.jalrolor.reports.totaller.ITotallerNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Holds one row cursor, currentRow, that the provider's own cursor methods and every
 * RowSetIterator move in turn, so only one walk over the rows should be active at a time.
 */
final class PropertyBagSwitcher implements IRecordProvider
{
   /**
    * Walks only the rows the saved data filter accepts, counting them in currentIndex while moving
    * the outer currentRow over every row.
    */
   private final class RowSetIterator implements IRowSet
   {
      private final ISavedData savedData;
      private boolean disposed;
      private final int rowCount;
      private final boolean filtered;
      private int currentIndex;
      
      private RowSetIterator()
      {
         this.savedData = PropertyBagSwitcher.this.savedData;
         this.currentIndex = -1;
         // rowCount here comes from the saved data info, while the outer rowCount comes from
         // do__2(), so the two limits can differ.
         this.rowCount = this.savedData.for_().a;
         this.filtered = this.savedData.for_().if_;
         
         // Creating an iterator rewinds the shared cursor, so any walk that is already in progress
         // on this provider starts over.
         PropertyBagSwitcher.this.currentRow = -1;
         
         PropertyBagSwitcher.this.reportDocument.acquire();
      }
      
      /**
       * Releases the document reference taken in the constructor; the assert rejects a second
       * call.
       */
      public void zv()
      {
         assert !this.disposed;
         this.disposed = true;
         PropertyBagSwitcher.this.reportDocument.release();
         this.currentIndex = -1;
      }
      
      public int zu()
      {
         return this.rowCount;
      }
      
      public IRow zA()
      {
         return new PropertyBagSwitcher.FieldRow();
      }
      
      /**
       * Reuses the destination when it is already a FieldRow, since such a row holds no state of
       * its own and always reads the current row.
       */
      public IRow void_(IRow destination)
      {
         if (destination instanceof PropertyBagSwitcher.FieldRow)
         {
            return destination;
         }
         return zA();
      }
      
      public int zx()
      {
         return this.currentIndex;
      }
      
      /**
       * Ends when either the accepted-row count reaches its limit or the shared cursor has run
       * past the last stored row.
       */
      public boolean zy()
      {
         return (this.currentIndex >= this.rowCount) || (PropertyBagSwitcher.this.currentRow >= PropertyBagSwitcher.this.rowCount);
      }
      
      public boolean zt()
      {
         return this.currentIndex < 0;
      }
      
      public boolean zz()
      {
         return this.currentIndex == 0;
      }
      
      /**
       * True on the last accepted row, or when the shared cursor sits on the last stored row.
       */
      public boolean zB()
      {
         return (this.currentIndex == this.rowCount - 1) || (PropertyBagSwitcher.this.currentRow == PropertyBagSwitcher.this.rowCount - 1);
      }
      
      /**
       * With four rows of which only rows 1 and 3 pass the filter, the first call moves currentRow
       * from -1 over 0 to 1 and sets currentIndex to 0; the next moves over 2 to 3 and sets
       * currentIndex to 1; the third reaches currentRow 4 and returns false.
       */
      public boolean zw()
      {
         if (zy())
         {
            return false;
         }
         // Advance the shared row, skipping rows rejected by the saved data filter
         while (++PropertyBagSwitcher.this.currentRow < PropertyBagSwitcher.this.rowCount) {
            // When the saved data is unfiltered, every row is accepted and currentIndex keeps step
            // with currentRow.
            if ((!this.filtered) || (this.savedData.if_(PropertyBagSwitcher.this.currentRow)))
            {
               this.currentIndex += 1;
               break;
            }
        }
        // Leaving the loop without a match leaves currentRow equal to rowCount, which makes zy
        // true.
        return !zy();
      }
      
      public void dispose()
      {
        zv();
      }
   }
   
   /**
    * Steps through every stored row index and reports, for each one, whether the saved data filter
    * accepts it.
    */
   private final class DataFilterProvider
     implements IRecordProvider.IDataFilterProvider
   {
      private int currentIndex;
      private final int rowCount;
      
      private DataFilterProvider()
      {
         this.currentIndex = -1;
         this.rowCount = PropertyBagSwitcher.this.savedData.do__2();
      }
      
      /**
       * Moves from -1 up to rowCount and then stays there, so extra calls keep returning false
       * without overflowing.
       */
      public boolean if_()
      {
         if (this.currentIndex < this.rowCount)
         {
            this.currentIndex += 1;
         }
         return this.currentIndex < this.rowCount;
      }
      
      /**
       * Only meaningful after if_ has returned true; before that currentIndex is still -1.
       */
      public boolean a()
      {
         return PropertyBagSwitcher.this.savedData.if_(this.currentIndex);
      }
   }
   
   /**
    * Maps sort positions to stored rows, and keeps the document acquired until a() is called.
    */
   private final class SortIndexProvider implements IRecordProvider.ISortIndexProvider
   {
      private final ISavedData savedData;
      private final int sortCount;
      private boolean released;
      
      private SortIndexProvider()
      {
         this.savedData = PropertyBagSwitcher.this.savedData;
         this.sortCount = this.savedData.for_().a;
         PropertyBagSwitcher.this.reportDocument.acquire();
      }
      
      public void a()
      {
         assert (!this.released);
         this.released = true;
         PropertyBagSwitcher.this.reportDocument.release();
      }
      
      /**
       * Sort positions run from 0 to one less than the saved data info count; a saved data failure
       * is rethrown as a FieldFetchException.
       */
      public int a(int sortIndex)
      {
         assert ((0 <= sortIndex) && (sortIndex < this.sortCount));
         try
         {
            return this.savedData.a(sortIndex);
         }
         catch (SavedDataException e)
         {
            throw new FieldFetchException("JRC00003443", null, ReportConverterResources.getFactory(), "cannotFetchSortIndex", e);
         }
      }
      
      public int if_()
      {
         return this.sortCount;
      }
   }
   
   /**
    * Resolves each requested summary field to its summary definition once, so a later fetch over a
    * node only has to convert the results.
    */
   class SummaryFetchInfo implements IRecordProvider.ISummaryFetchInfo
   {
      private final int rowCount;
      private final Collection<IAdvancedSummaryField> fields;
      private final Map<IAdvancedSummaryField, SummaryFieldDefinitionBase> definitions;
      
      /**
       * The cast fails with a ClassCastException if a field's index points at a definition that is
       * not a SummaryFieldDefinition; an unknown field key throws a FieldFetchException from
       * getFieldIndex.
       */
      public SummaryFetchInfo(int rowCount, Collection<IAdvancedSummaryField> fields)
      {
         this.definitions = new HashMap<IAdvancedSummaryField, SummaryFieldDefinitionBase>();
         
         this.rowCount = rowCount;
      
         this.fields = fields;
         for (IAdvancedSummaryField field : fields)
         {
            int fieldIndex = PropertyBagSwitcher.this.getFieldIndex(field);
            SummaryFieldDefinition definition = (SummaryFieldDefinition)PropertyBagSwitcher.this.savedData.a().do_(fieldIndex);
            
            this.definitions.put(field, definition);
         }
      }
      
      public int a()
      {
        return this.rowCount;
      }
      
      public Collection<IAdvancedSummaryField> if_()
      {
        return this.fields;
      }
      
      /**
       * Keys the output by field identity and holds one entry per requested field, each taken from
       * the node's results by its definition.
       */
      public Map<IAdvancedSummaryField, com.dranetor.reports.common.value.CrystalValue> a(Map<SummaryFieldDefinitionBase, CrystalValue> v12Results)
      {
         Map<IAdvancedSummaryField, com.dranetor.reports.common.value.CrystalValue> map = new IdentityHashMap<IAdvancedSummaryField, com.dranetor.reports.common.value.CrystalValue>();
         for (Map.Entry<IAdvancedSummaryField, SummaryFieldDefinitionBase> e : this.definitions.entrySet()) {
            map.put(e.getKey(), V12Primitives.convertCrystalValue(v12Results.get(e.getValue())));
        }
        return map;
      }
   }
   
   /**
    * Wraps one totaller node; child nodes are wrapped in new providers on request, so the tree is
    * built lazily as callers descend.
    */
   private final class TotallerNodeProvider implements IRecordProvider.ITotallerNodeProvider
   {
      private final ITotallerNode node;
      
      private TotallerNodeProvider(ITotallerNode node)
      {
         this.node = node;
      }
      
      public int a()
      {
         return this.node.j();
      }
      
      public int try_()
      {
         return this.node.void_();
      }
      
      public IRecordProvider.ITotallerNodeProvider if_(int index)
      {
         return new TotallerNodeProvider(this.node.int_(index));
      }
      
      /**
       * Records this node's f() count so that the later fetch can assert that the info was built
       * for a matching node.
       */
      public IRecordProvider.ISummaryFetchInfo a(Collection<IAdvancedSummaryField> fields)
      {
         return new PropertyBagSwitcher.SummaryFetchInfo(do__2(), fields);
      }
      
      /**
       * Fetches every summary of the node in one call and converts them through the definitions
       * cached in the info; an info built by another provider fails the assert.
       */
      public Map<IAdvancedSummaryField, com.dranetor.reports.common.value.CrystalValue> a(IRecordProvider.ISummaryFetchInfo info)
         throws FieldFetchException
      {
         assert (info.a() == do__2());
         assert (info instanceof PropertyBagSwitcher.SummaryFetchInfo);
         PropertyBagSwitcher.SummaryFetchInfo summaryFetchInfo = (PropertyBagSwitcher.SummaryFetchInfo)info;
         try
         {
            return summaryFetchInfo.a(this.node.int__2());
         }
         catch (CrystalException v12Exception)
         {
            throw new FieldFetchException("JRC99999999", null, ReportConverterResources.getFactory(), "cannotFetchFieldValue", v12Exception);
         }
      }
      
      /**
       * Resolves the summary's definition anew on each call, which is simpler but slower than
       * reusing a SummaryFetchInfo for many summaries.
       */
      public com.dranetor.reports.common.value.CrystalValue a(IAdvancedSummaryField summary)
         throws FieldFetchException
      {
         int fieldIndex = PropertyBagSwitcher.this.getFieldIndex(summary);
         
         SummaryFieldDefinition field = (SummaryFieldDefinition)PropertyBagSwitcher.this.savedData
            .a().do_(fieldIndex);
         CrystalValue value;
         try
         {
            value = this.node.a(field);
         }
         catch (CrystalException v12Exception)
         {
            throw new FieldFetchException("JRC00003444", null, ReportConverterResources.getFactory(), "cannotFetchFieldValue", summary.getFormulaForm(), v12Exception);
         }
         
         return V12Primitives.convertCrystalValue(value);
      }
      
      public int char_()
      {
         return this.node.g();
      }
      
      public int int_()
      {
         return this.node.i();
      }
      
      public int for_()
      {
         return this.node.e();
      }
      
      public int byte_()
      {
         return this.node.l();
      }
      
      public int do_(int index)
      {
         return this.node.do__2(index);
      }
      
      public int a(int index)
      {
         return this.node.a(index);
      }
      
      public int do__2()
      {
         return this.node.f();
      }
      
      public int case_()
      {
         return this.node.a(false);
      }
      
      public boolean new_()
      {
         return this.node.byte_();
      }
      
      public boolean if__2()
      {
         return this.node.d();
      }
   }
   
   /**
    * Holds no state: every read uses the outer currentRow at the moment of the call.
    */
   private final class FieldRow implements IRow
   {
      private FieldRow() {}
      
      public com.dranetor.reports.common.value.CrystalValue getValue(IField f)
         throws FieldFetchException
      {
         CrystalValue v;
         try
         {
            // This special field is not in the field index map; its value comes from savedData.do_
            // for the current row and is returned as a number without type coercion.
            if (f == SpecialDatabaseField.jD)
            {
               return NumberValue.fromLong(PropertyBagSwitcher.this.savedData.do_(PropertyBagSwitcher.this.currentRow));
            }
            int fieldIndex = PropertyBagSwitcher.this
               .getFieldIndex(f);
            
            v = PropertyBagSwitcher.this.savedData.getFieldValue(PropertyBagSwitcher.this.currentRow, fieldIndex);
         }
         catch (CrystalException v12Exception)
         {
            throw new FieldFetchException("JRC00003442", null, ReportConverterResources.getFactory(), "cannotFetchFieldValue", f.getFormulaForm(), v12Exception);
         }
         com.dranetor.reports.common.value.CrystalValue result = V12Primitives.convertCrystalValue(v);
         // A null value is returned unchanged; any other value whose type differs from the field's
         // declared type is coerced to that type.
         if ((result != null) && (result.getValueType() != f.getValueType())) {
            result = V12Primitives.coerceValueToType(result, f.getValueType());
        }
        return result;
      }
   }
   
   private final ReportDocument reportDocument;
   private final ISavedData savedData;
   private final int rowCount;
   /**
    * Maps field keys to column indexes in the saved data; a key that is missing makes every fetch
    * of that field throw.
    */
   private final Map<FieldKey, Integer> fieldKeyIndexes;
   /**
    * Starts before the first row; valid row positions are 0 to rowCount - 1 and rowCount means
    * past the end.
    */
   private int currentRow = -1;
   
   private boolean disposed = false;
   private final RecordProviderInfo providerInfo;
   
   /**
    * Copies descriptive settings into providerInfo and takes a document reference that zv
    * releases.
    */
   public PropertyBagSwitcher(ReportDocument reportDocument, ISavedData propertyBagSwitcher, DateTimeValue dateTime, String filePrefix, int dataSerial, int seedSerial, int saveDataSerial, Map<FieldKey, Integer> fieldKeyIndexes, boolean forceDataReload)
   {
      this.reportDocument = reportDocument;
      this.savedData = propertyBagSwitcher;
      this.fieldKeyIndexes = fieldKeyIndexes;
      this.rowCount = this.savedData.do__2();
      ISavedData.SavedDataInfo savedDataInfo = this.savedData.for_();
      
      this.providerInfo = new RecordProviderInfo();
      
      // Flag a is true when the saved data is not marked as filtered.
      this.providerInfo.a = (!savedDataInfo.if_);
      this.providerInfo.else_ = this.savedData.if__2();
      this.providerInfo.for_ = dateTime;
      this.providerInfo.char_ = filePrefix;
      this.providerInfo.int_ = forceDataReload;
      this.providerInfo.goto_ = dataSerial;
      this.providerInfo.new_ = seedSerial;
      this.providerInfo.if_ = saveDataSerial;
      this.providerInfo.try_ = savedDataInfo.else_;
      // Copies each batch entry into a new BatchInfo object of this package so the info does not
      // share entries with the saved data.
      this.providerInfo.do_ = new ArrayList<BatchInfo>(savedDataInfo.int_.size());
      for (ISavedData.BatchInfo srcBatch : savedDataInfo.int_)
      {
         BatchInfo dstBatch = new BatchInfo();
         dstBatch.a = srcBatch.a;
         dstBatch.do_ = srcBatch.do_;
         dstBatch.if_ = srcBatch.if_;
         
         this.providerInfo.do_.add(dstBatch);
      }
      reportDocument.acquire();
  }
   
   public int zu()
   {
      return this.rowCount;
   }
   
   public IRow zA()
   {
      return new FieldRow();
   }
   
   public IRow void_(IRow destination)
   {
      if ((destination instanceof FieldRow)) {
         return destination;
     }
     return zA();
   }
   
   public int zx()
   {
      return this.currentRow;
   }
   
   public boolean zy()
   {
      return this.currentRow >= this.rowCount;
   }
   
   public boolean zt()
   {
      return this.currentRow < 0;
   }
   
   public boolean zz()
   {
      return this.currentRow == 0;
   }
   
   public boolean zB()
   {
      return this.currentRow == this.rowCount - 1;
   }
   
   /**
    * Stays past the end once reached: a call at rowCount returns false without moving further.
    */
   public boolean zw()
   {
      if (zy())
      {
         return false;
      }
      this.currentRow += 1;
      return !zy();
   }
   
   /**
    * Accepts -1 up to rowCount inclusive; with 5 rows, -1 rewinds before the first row, 5 places
    * the cursor past the end, and 6 throws.
    */
   public void bJ(int rowNumber)
   {
      if ((rowNumber > this.rowCount) || (rowNumber < -1))
      {
         throw new RowSetRuntimeException("JRC00003445", null, ReportConverterResources.getFactory(), "InvalidRowN");
      }
      this.currentRow = rowNumber;
   }
   
   public void zv()
   {
      assert (!this.disposed);
      this.disposed = true;
      this.reportDocument.release();
   }
   
   public void dispose()
   {
      zv();
   }
   
   public RecordProviderInfo zJ()
   {
      return this.providerInfo;
   }
   
   /**
    * When a data reload is forced, the stored sort order cannot be reused, so this refuses instead
    * of returning stale indexes.
    */
   public IRecordProvider.ISortIndexProvider zF()
   {
      if (this.providerInfo.int_) {
         throw new IllegalStateException("Can't convert sorting if force regeneration");
     }
     return new SortIndexProvider();
   }
   
   /**
    * Returns null when there are no rows or no totaller root, so callers must check for null
    * before descending.
    */
   public IRecordProvider.ITotallerNodeProvider zG()
      throws SaveLoadException
   {
      if (this.providerInfo.int_) {
         throw new IllegalStateException("Can't convert totaller if force regeneration");
     }
     if ((this.savedData.do__2() == 0) || (this.savedData.int_() == null)) {
        return null;
    }
    return new TotallerNodeProvider(this.savedData.int_());
   }
   
   /**
    * Looks up the field by its o6 key and throws a FieldFetchException naming the field's formula
    * form when the key has no column.
    */
   private int getFieldIndex(IField f)
      throws FieldFetchException
   {
      Integer fieldIndex = this.fieldKeyIndexes
         .get(f.o6());
      if (fieldIndex == null)
       {
         throw new FieldFetchException("JRC00003446", null, ReportConverterResources.getFactory(), "cannotFetchFieldValue", f.getFormulaForm());
      }
      return fieldIndex.intValue();
   }
   
   /**
    * Refused when a reload is forced, as for sort indexes and the totaller.
    */
   public IRecordProvider.IDataFilterProvider zH()
   {
      if (this.providerInfo.int_) {
         throw new IllegalStateException("Can't convert filter if force regeneration");
      }
      return new DataFilterProvider();
   }
   
   /**
    * Each call rewinds the shared cursor and acquires the document, and the caller must dispose
    * the result.
    */
   public IRowSet zI()
   {
      return new RowSetIterator();
   }
}
