/*
 * Finds, caches and saves the value grids of analysis, grid and crosstab report objects. A grid's
 * key is its object, its data source and the first print-time record of its containing group, so
 * every record of one group instance shares one grid. A grid is looked up in this order: saved
 * bytes, external provider, external loader, a first-pass factory, and finally a calculation by
 * the data source. Grids marked for saving are written back to back into one compressed, encrypted
 * document stream, with a separate list of keys and sizes. On load, that block is copied into
 * temporary storage, and each grid is read from it only when first asked for.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.IExternalSavedDataInfo;
import com.torvevia.reports.dpom.processingplan.Context;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.B.D;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingDBDriverException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempRandomAccessStorage;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.AnalysisObjectValueGridBuilder;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.dranetor.reports.valuegrid.IValueGridDataReceiverFactory;
import com.dranetor.reports.valuegrid.IValueGridDataReceiverFactoryConsumer;
import com.dranetor.reports.valuegrid.IValueGridStore;
import com.dranetor.reports.valuegrid.ValueGridStore;
import com.dranetor.reports.valuegrid.VisualizationValueGridStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

class ValueGridManager implements IValueGridDataReceiverFactoryConsumer {
   private static final Logger logger;
   private static final boolean debugValueGrid = false;
   private static final String ValueGridStreamName = "ValueGridStream";
   private static final int ValueGridStreamVersion1 = 1;
   private static final int ValueGridVersion1 = 1;
   private static final int CurrentValueGridStreamVersion = 1;
   private static final int CurrentValueGridVersion = 1;
   /**
    * Set by load from the stream header; store always writes 1 regardless of this value.
    */
   private int valueGridStreamVersion;
   /**
    * Read from the loaded grid block; saved bytes are reused, and re-fetching before a save is
    * skipped, only while this is 1.
    */
   private int valueGridVersion;
   /**
    * Factories registered through notifyFinished, looked up by root data source and report object
    * to pull first-pass grids, and removed per source, object or for-each-record grid.
    */
   private final ValueGridBuilderFactoryCollection valueGridBuilders;
   /**
    * Index of keys that have a grid either fetched or loaded, so hasValueGrids can answer without
    * loading anything; every delete path removes keys from it alongside the maps.
    */
   private final DataSourceReportObjectValueGridKeysCollection keysByReportObjectAndDatasource;
   /**
    * Grids already resolved in this session, for non-transient keys only; transient grids are
    * recalculated on every request.
    */
   private Map<ValueGridKey, IValueGrid> fetchedValueGrids;
   /**
    * Offset and size of each loaded grid inside savedRawValueGrids, filled by loadValueGridKeys.
    */
   private Map<ValueGridKey, ValueGridManager.SavedValueGridInfo> savedValueGridsInfo;
   /**
    * Decoded grid block from the document; loadPreSavedValueGrid and storePreSavedValueGrid seek
    * into it by offset.
    */
   private DataRandomAccessStorage savedRawValueGrids;
   /**
    * Keys marked by processValueGridForSaving; store writes exactly these keys.
    */
   private Set<ValueGridKey> valueGridsToBeSaved;
   private IValueGridProvider externalValueGridProvider;
   /**
    * Shared store used for analysis and crosstab objects; visualization objects get their own
    * store per call.
    */
   private final IValueGridStore valueGridStore;
   private IExternalSavedDataInfo.IValueGridLoader externalValueGridLoader;

   /**
    * The raw grid storage is created here and lives until dispose closes it; cleanup only empties
    * it.
    */
   ValueGridManager() {
      this.valueGridStreamVersion = 1;
      this.valueGridVersion = 1;
      this.valueGridBuilders = new ValueGridBuilderFactoryCollection();
      this.keysByReportObjectAndDatasource = new DataSourceReportObjectValueGridKeysCollection();
      this.fetchedValueGrids = new HashMap();
      this.savedValueGridsInfo = new HashMap();
      this.valueGridsToBeSaved = new HashSet();
      this.externalValueGridProvider = null;
      this.valueGridStore = new ValueGridStore();
      this.externalValueGridLoader = null;
      this.savedRawValueGrids = new DataRandomAccessStorage(TempRandomAccessStorage.createBuffered());
   }

   /**
    * Called when a factory has finished receiving data; fetchFirstPassValueGrid later pulls grids
    * from it by group path.
    */
   public void notifyFinished(IValueGridDataReceiverFactory factory) {
      this.valueGridBuilders.add(factory);
   }

   /**
    * Checks the local index first, then the provider; the loader is asked only when no provider is
    * set. The loader gets a key with record number -1, since the question is per object and
    * source, not per group instance.
    */
   boolean hasValueGrids(ReportDataSource source, ReportObject object) {
      boolean contains = this.keysByReportObjectAndDatasource.contains(source, object);
      if (!contains) {
         if (this.externalValueGridProvider != null) {
            contains = this.externalValueGridProvider.hasValueGrids(source, object);
         } else if (this.externalValueGridLoader != null) {
            ValueGridKey key = new ValueGridKey(object, -1, source);
            contains = this.externalValueGridLoader.hasValueGrids(key);
         }
      }

      return contains;
   }

   /**
    * A null key (end of records) or a transient key marks nothing.
    */
   void processValueGridForSaving(DataContext context, int recordNumber, ReportObject object, IDataProcessor processor) throws DataEngineException, LogonFailureException, MissingDBDriverException {
      ValueGridKey key = this.calculateGridKey(context, object);
      if (key != null) {
         if (!key.isTransientGrid()) {
            this.valueGridsToBeSaved.add(key);
            // A grid is fetched only when storeValueGrids cannot copy saved bytes for it;
            // otherwise that method finds no fetched grid and throws IllegalStateException.
            if (!this.savedValueGridsInfo.containsKey(key) || this.valueGridVersion != 1) {
               this.fetchValueGrid(context, recordNumber, object, processor);
            }
         }
      }
   }

   /**
    * The previous provider is disposed before it is replaced, unless it is passed in again.
    * Passing null only disposes it.
    */
   void setValueGridProvider(IValueGridProvider provider) {
      if (this.externalValueGridProvider != null && this.externalValueGridProvider != provider) {
         this.externalValueGridProvider.dispose();
      }

      this.externalValueGridProvider = provider;
   }

   /**
    * Any object that is neither an analysis nor a grid object throws. For example, with offset 100
    * and record 5, the absolute record is 105; if its group at the containing level starts at 101,
    * the key uses 101.
    */
   static ValueGridKey calculateGridKey(int recordNumber, ReportObject object, ReportDataSource source) throws DataEngineException {
      int containingLevel = -1;
      if (object instanceof AnalysisObject) {
         AnalysisObject analysisObject = (AnalysisObject)object;
         containingLevel = analysisObject.getDefinition().getContainingLevel();
      } else {
         if (!(object instanceof GridObject)) {
            throw new CrystalIllegalArgumentException("JRC00004309", "Can't fetch value grid for report object " + object.getName() + ". Not an analysis or grid object.");
         }

         GridObject gridObject = (GridObject)object;
         containingLevel = gridObject.getContainingGroupLevel();
      }

      // Record numbers in a subreport or child source are relative, so the offset makes them
      // absolute before the root source resolves the group start.
      recordNumber += source.getRecordNumberOffset();
      int firstRecordInGroup = source.getRootDataSource().fetchFirstPrintTimeRecordNInGroup(recordNumber, containingLevel);
      return new ValueGridKey(object, firstRecordInGroup, source);
   }

   /**
    * Returns null past the end of records; every caller treats a null key as no grid.
    */
   private ValueGridKey calculateGridKey(DataContext context, ReportObject object) throws DataEngineException {
      if (context.endOfRecords()) {
         return null;
      } else {
         int recordNumber = context.getCurrentRecordNumber();
         ReportDataSource source = context.getDataSource();
         return calculateGridKey(recordNumber, object, source);
      }
   }

   /**
    * Group-type analysis grids always qualify. Any other object is refused once a group deeper
    * than its containing level uses TopN to discard other groups. For example, an object in group
    * 1 with a TopN-discarding group 3 returns false.
    */
   private static boolean canCalculateFirstPassValueGridInSecondPass(ReportObject object) {
      int groupLevel = -1;

      assert object instanceof AnalysisObject || object instanceof GridObject;

      if (object instanceof AnalysisObject) {
         AnalysisObject analysisObject = (AnalysisObject)object;
         groupLevel = analysisObject.getContainingGroupLevel();
         if (analysisObject.getDefinition().getGridType() == ValueGridType.group) {
            return true;
         }
      } else if (object instanceof GridObject) {
         GridObject gridObject = (GridObject)object;
         groupLevel = gridObject.getContainingGroupLevel();
      }

      assert groupLevel >= 0;

      IReportDefinition reportDefinition = object.getReportDefinition();

      // A deeper group that discards "other" groups via TopN prevents second-pass calculation
      for (SortField sortField : reportDefinition.getGroupSortFields()) {
         AreaPair areaPair = reportDefinition.getAreaPairFromGroupingLevel(((SummaryFieldDefinition)sortField.getField()).getGroupLevel());
         if (areaPair instanceof AreaPair.GroupAreaPair) {
            AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)areaPair;
            if (groupLevel < groupAreaPair.getGroupLevel() && groupAreaPair.getGroupOptions().getTopNInfo().getDiscardOtherGroups()) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Group-type analysis grids return null here, and canCalculateFirstPassValueGridInSecondPass
    * then lets the caller calculate them. Everything is resolved against the root data source. The
    * result is null when no factory was registered for that source and object.
    */
   private IValueGrid fetchFirstPassValueGrid(ValueGridKey key) throws LogonFailureException, DataEngineException, MissingDBDriverException {
      ReportDataSource dataSource = key.getDataSource();
      dataSource = dataSource.getRootDataSource();
      ReportObject reportObject = key.getReportObject();
      if (reportObject instanceof AnalysisObject) {
         AnalysisObject analysisObject = (AnalysisObject)reportObject;
         ValueGridType gridType = analysisObject.getGridDefinition().getGridType();
         if (gridType == ValueGridType.group) {
            return null;
         }
      }

      // The group level comes from the object's section, not from the key, and with the key's
      // absolute record it selects the group context whose path the factory understands.
      int groupLevel = reportObject.getSection().getGroupLevel();
      int absoluteRecordN = key.getAbsoluteRecordN();
      Context context = dataSource.getContext(groupLevel, absoluteRecordN);

      assert context != null : "The context should be valid for the group level (" + groupLevel + ") and print time record number (" + absoluteRecordN + ")";

      GroupPath groupPath = dataSource.fetchGroupPath(context);
      IValueGridDataReceiverFactory factory = this.valueGridBuilders.get(dataSource, reportObject);
      return factory != null ? factory.fetchValueGrid(groupPath) : null;
   }

   /**
    * Derives the key from the context's current record, then delegates; at end of records the null
    * key yields null.
    */
   IValueGrid fetchValueGrid(DataContext context, int recordNumber, ReportObject object, IDataProcessor processor) throws DataEngineException, LogonFailureException, MissingDBDriverException {
      ValueGridKey key = this.calculateGridKey(context, object);
      return this.fetchValueGrid(key, recordNumber, object, processor, context);
   }

   /**
    * Order: a null key gives null, a transient key is calculated fresh each time, a cached key is
    * returned, and anything else is resolved, then cached together with its index entry. A null
    * result is never cached, so it is retried on the next call.
    */
   IValueGrid fetchValueGrid(ValueGridKey key, int recordNumber, ReportObject object, IDataProcessor processor, DataContext context) throws DataEngineException, LogonFailureException, MissingDBDriverException {
      if (key == null) {
         return null;
      } else {
         ReportDataSource dataSource = key.getDataSource();
         if (key.isTransientGrid()) {
            return dataSource.calculateValueGrid(recordNumber, object, processor);
         } else if (this.fetchedValueGrids.containsKey(key)) {
            return (IValueGrid)this.fetchedValueGrids.get(key);
         } else {
            IValueGrid grid = this.fetchValueGrid(key, recordNumber, object, processor);
            if (grid == null && object instanceof AnalysisObject) {
               AnalysisObject analysisObject = (AnalysisObject)object;
               if (analysisObject.getGridType().equals(ValueGridType.crossTab) && analysisObject.getGridDefinition().checkIfValid()) {
                  // A crosstab chart has no grid of its own; take the grid of its crosstab
                  CrossTabObject crossTab = ((CrossTabValueGridDefinition)analysisObject.getGridDefinition()).getCrossTab();

                  assert context != null : "dataContext cannot be null. Crosstab chart does not have a value grid. Trying to get the value grid from the crosstab.";

                  ValueGridKey crossTabKey = this.calculateGridKey(context, crossTab);
                  grid = this.fetchValueGrid(crossTabKey, recordNumber, crossTab, processor, context);
                  // The cast assumes that a crosstab-type analysis object is a visualization
                  // object. Only non-CVOM charts rebuild the crosstab grid into an analysis grid;
                  // CVOM charts use the crosstab grid as it is.
                  if (!((VisualizationObject)analysisObject).getVisualizationDefinition().isCVOMChart()) {
                     grid = AnalysisObjectValueGridBuilder.CreateCrossTabAnalysisValueGrid(analysisObject, grid);
                  }

                  // A grid built from a transient crosstab grid is returned without caching, in
                  // the same way that transient grids are never cached.
                  if (crossTabKey.isTransientGrid()) {
                     return grid;
                  }
               }
            }

            if (grid == null) {
               return null;
            } else {
               this.fetchedValueGrids.put(key, grid);
               this.keysByReportObjectAndDatasource.add(key);
               return grid;
            }
         }
      }
   }

   /**
    * Sources are tried in a fixed order, and the first non-null result wins. Saved bytes return
    * directly, even when loading fails and yields null.
    */
   private IValueGrid fetchValueGrid(ValueGridKey key, int recordNumber, ReportObject object, IDataProcessor processor) throws DataEngineException, LogonFailureException, MissingDBDriverException {
      SavedValueGridInfo info = (SavedValueGridInfo)this.savedValueGridsInfo.get(key);
      if (info != null) {
         return this.loadPreSavedValueGrid(key, info.offset);
      } else {
         if (this.externalValueGridProvider != null) {
            IValueGrid providedGrid = this.externalValueGridProvider.getValueGrid(key);
            if (providedGrid != null) {
               return providedGrid;
            }
         }

         if (this.externalValueGridLoader != null) {
            try {
               IValueGrid loadedGrid = (IValueGrid)this.externalValueGridLoader.getValueGrid(key);
               if (loadedGrid != null) {
                  return loadedGrid;
               }
            } catch (SaveLoadException e) {
               // A loader failure becomes a DataEngineException instead of falling through to
               // calculation.
               throw new DataEngineException("", e);
            }
         }

         if (ValueGridKey.CanCalculateInFirstPass(object)) {
            IValueGrid firstPassGrid = this.fetchFirstPassValueGrid(key);
            if (firstPassGrid != null) {
               return firstPassGrid;
            }

            // When the first-pass grid is missing and second-pass calculation is ruled out, null
            // is returned rather than calculating.
            if (!canCalculateFirstPassValueGridInSecondPass(object)) {
               return null;
            }
         }

         // Calculated by the key's own data source, which may be a child of the root used for
         // first-pass grids.
         return key.getDataSource().calculateValueGrid(recordNumber, object, processor);
      }
   }

   /**
    * Drops grids for objects that cannot be calculated in the first pass, so the next pass
    * rebuilds them.
    */
   void deleteSecondPassValueGrids() {
      this.deleteValueGrids(new ValueGridManager.ValueGridCondition() {
         boolean shouldDeleteGrid(ValueGridKey key, Object target) {
            return !ValueGridKey.CanCalculateInFirstPass(key.getReportObject());
         }
      }, (Object)null);
   }

   /**
    * Matches the data source by identity, then drops that source's factories as well.
    */
   void deleteValueGridsByDataSource(ReportDataSource source) {
      this.deleteValueGrids(new ValueGridManager.ValueGridCondition() {
         boolean shouldDeleteGrid(ValueGridKey key, Object target) {
            return key.getDataSource() == target;
         }
      }, source);
      this.valueGridBuilders.remove(source);
   }

   /**
    * Matches the report object by identity, then drops that object's factories as well.
    */
   void deleteValueGridsByObject(ReportObject object) {
      this.deleteValueGrids(new ValueGridManager.ValueGridCondition() {
         boolean shouldDeleteGrid(ValueGridKey key, Object target) {
            return key.getReportObject() == target;
         }
      }, object);
      this.valueGridBuilders.remove(object);
   }

   /**
    * The factory removal runs inside the condition, so it happens once for every matching key
    * visited across the three collections.
    */
   void deleteForEachRecordValueGrids() {
      this.deleteValueGrids(new ValueGridManager.ValueGridCondition() {
         boolean shouldDeleteGrid(ValueGridKey key, Object target) {
            ReportObject reportObject = key.getReportObject();
            if (!(reportObject instanceof AnalysisObject)) {
               return false;
            } else {
               AnalysisObject analysisObject = (AnalysisObject)reportObject;
               boolean forEachRecord = analysisObject.getGridDefinition().isForEachRecord();
               if (forEachRecord) {
                  ValueGridManager.this.valueGridBuilders.remove(analysisObject);
               }

               return forEachRecord;
            }
         }
      }, (Object)null);
   }

   /**
    * Disposes the provider and loader and clears every map and index, but leaves the raw bytes in
    * savedRawValueGrids to cleanup or dispose.
    */
   void removeAllStreams() {
      this.setValueGridProvider((IValueGridProvider)null);
      this.setValueGridLoader((IExternalSavedDataInfo.IValueGridLoader)null);
      this.savedValueGridsInfo.clear();
      this.fetchedValueGrids.clear();
      this.valueGridsToBeSaved.clear();
      this.keysByReportObjectAndDatasource.clear();
      this.valueGridBuilders.clear();
   }

   /**
    * Empties the raw storage so the manager can load again. IOException is rethrown unchecked.
    */
   void cleanup() {
      this.removeAllStreams();

      try {
         this.savedRawValueGrids.setLength(0L);
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Closes the raw storage instead of emptying it, which cleanup does.
    */
   void dispose() {
      this.removeAllStreams();

      try {
         this.savedRawValueGrids.close();
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * The key set is copied to a list so that writing grids and writing keys use one order, with
    * index i tying each key to sizes[i]. Grids go first because they fill sizes, which the key
    * list then records.
    */
   void store(V writer, ReportDocument document) throws SaveLoadException {
      writer.A(8007, 3072, 4);
      writer.storeInt16u(1);
      ArrayList keys = new ArrayList(this.valueGridsToBeSaved);
      long[] sizes = new long[keys.size()];
      this.storeValueGrids(writer, document, keys, sizes);
      this.storeValueGridKeys(writer, keys, sizes);
      writer.A();
   }

   /**
    * Only copies the grid block and rebuilds offsets; each grid is deserialized later, when it is
    * first requested.
    */
   void load(L reader, ReportDocument document) throws SaveLoadException {
      reader.A(8007, 3072, 8001);
      this.valueGridStreamVersion = reader.loadInt16u();
      this.loadValueGrids(reader, document);
      this.loadValueGridKeys(reader, document);
      reader.A();
   }

   /**
    * An IOException is logged and turned into null, which the caller returns as no grid.
    */
   private IValueGrid loadPreSavedValueGrid(ValueGridKey key, long offset) {
      IValueGridStore store = this.fetchValueGridStore(key);

      try {
         this.savedRawValueGrids.seek(offset);
         IValueGrid grid = store.loadValueGrid(this.savedRawValueGrids);
         return grid;
      } catch (IOException e) {
         logger.error("Unable to load raw ValueGrid data.", e);
         return null;
      }
   }

   /**
    * The same options serve reading and writing, so the block round-trips with the document's own
    * encryption key.
    */
   private StreamBuilder.StreamOptions getStreamOptions(ReportDocument document) {
      StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
      options.isCompressed = true;
      options.encryptionInfo.E = true;
      options.encryptionInfo.F = document.getEncryptionKey();
      options.encryptionInfo.B = D.E;
      return options;
   }

   /**
    * A key that appears twice keeps the later entry. Every key also enters the index, so
    * hasValueGrids reports it before any grid is loaded.
    */
   private void loadValueGridKeys(L reader, ReportDocument document) throws SaveLoadException {
      reader.A(8016, 3072, 8001);
      int count = reader.loadInt32();
      long offset = 0L;
      ValueGridKey key = null;
      ValueGridManager.SavedValueGridInfo info = null;

      // Grids are stored back to back, so each offset is the running sum of the sizes
      for(int i = 0; i < count; ++i) {
         info = new ValueGridManager.SavedValueGridInfo();
         key = ValueGridKey.Load(reader, document);
         info.size = reader.loadInt64();
         info.offset = offset;
         this.savedValueGridsInfo.put(key, info);
         this.keysByReportObjectAndDatasource.add(key);
         // Sizes 120, 80 and 200 give offsets 0, 120 and 200.
         offset += info.size;
      }

      reader.A();
   }

   /**
    * The header holds only the version and the byte count; the bytes themselves come from a
    * separate named stream.
    */
   private void loadValueGrids(L reader, ReportDocument document) throws SaveLoadException {
      reader.A(8015, 3072, 8001);
      this.valueGridVersion = reader.loadInt32();
      long blockSize = reader.loadInt64();
      reader.A();
      this.loadValueGridBlock(document, blockSize);
   }

   /**
    * A zero size reads nothing and leaves the raw storage untouched, which matches storeGridBlock
    * writing no stream when there are no keys.
    */
   private void loadValueGridBlock(ReportDocument document, long blockSize) throws SaveLoadException {
      if (blockSize != 0L) {
         InputStream stream = null;

         try {
            stream = StreamBuilder.getStream(document.getStorage(), "ValueGridStream", 0, this.getStreamOptions(document));
            this.savedRawValueGrids.seek(0L);
            // Exactly blockSize decoded bytes are copied to offset 0; the rewind afterwards leaves
            // the pointer where the stored offsets start.
            DataPump.pump(DataPump.createSource(stream), DataPump.createSink(this.savedRawValueGrids), blockSize);
            this.savedRawValueGrids.seek(0L);
         } catch (IOException e) {
            throw new SaveLoadException("JRC00003205", null, e);
         } finally {
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  throw new SaveLoadException("JRC00003206", null, e);
               }
            }

         }

      }
   }

   /**
    * The block is written before the header because the header needs the block's byte count.
    */
   private void storeValueGrids(V writer, ReportDocument document, List<ValueGridKey> keys, long[] sizes) throws SaveLoadException {
      long blockSize = this.storeGridBlock(document, keys, sizes);
      writer.A(8015, 3072, 4);
      writer.storeInt32(this.valueGridVersion);
      writer.storeInt64(blockSize);
      writer.A();
   }

   /**
    * With no keys, nothing is written and 0 is returned. Otherwise the grids are serialized into
    * one temporary store, compressed and encrypted into a second, then saved under the stream
    * name; both temporaries are closed in every case.
    */
   private long storeGridBlock(ReportDocument document, List<ValueGridKey> keys, long[] sizes) throws SaveLoadException {
      if (keys.size() == 0) {
         return 0L;
      } else {
         DataRandomAccessStorage rawStorage = new DataRandomAccessStorage(TempRandomAccessStorage.createBuffered());
         RandomAccessStorage encodedStorage = TempRandomAccessStorage.createBuffered();
         long blockSize = 0L;

         try {
            blockSize = this.storeValueGrids(rawStorage, keys, sizes);
            StreamBuilder.saveToStream(rawStorage, 0L, blockSize, this.getStreamOptions(document), encodedStorage);
            StreamBuilder.saveToStorage(document.getStorage(), "ValueGridStream", RandomAccessStorages.asInputStream(encodedStorage, 0L));
         } catch (IOException e) {
            throw new SaveLoadException("JRC00003207", null, e);
         } finally {
            try {
               rawStorage.close();
               encodedStorage.close();
            } catch (IOException e) {
               throw new SaveLoadException("JRC00003208", null, e);
            }
         }

         return blockSize;
      }
   }

   /**
    * Grids are appended back to back, and sizes[i] receives the bytes written for key i; the
    * return value is the total.
    */
   private long storeValueGrids(DataRandomAccessStorage storage, List<ValueGridKey> keys, long[] sizes) throws IOException {
      long startPointer = storage.getFilePointer();
      int count = keys.size();

      for(int i = 0; i < count; ++i) {
         ValueGridKey key = (ValueGridKey)keys.get(i);
         // Saved bytes are copied as they are only when the loaded grid version is 1; otherwise
         // the grid must be in the fetched cache.
         boolean canReuseSaved = this.valueGridVersion == 1;
         ValueGridManager.SavedValueGridInfo info = (ValueGridManager.SavedValueGridInfo)this.savedValueGridsInfo.get(key);
         if (canReuseSaved && info != null) {
            sizes[i] = this.storePreSavedValueGrid(storage, key, info);
         } else {
            IValueGrid grid = (IValueGrid)this.fetchedValueGrids.get(key);
            if (grid == null) {
               throw new IllegalStateException("We are trying to save a value grid that hasn't been calculated nor pre exists.");
            }

            IValueGridStore store = this.fetchValueGridStore(key);
            sizes[i] = store.storeValueGrid(storage, grid);
         }
      }

      return storage.getFilePointer() - startPointer;
   }

   /**
    * Visualization objects are checked first, so they never reach the shared store. Keys for other
    * objects, such as plain grid objects, throw.
    */
   private IValueGridStore fetchValueGridStore(ValueGridKey key) {
      if (key.getReportObject() instanceof VisualizationObject) {
         return new VisualizationValueGridStore(((VisualizationObject)key.getReportObject()).getVisualizationDefinition());
      } else if (!(key.getReportObject() instanceof AnalysisObject) && !(key.getReportObject() instanceof CrossTabObject)) {
         throw new IllegalStateException("Unable to find a correct ValueGridStore for the given IValueGridKey");
      } else {
         return this.valueGridStore;
      }
   }

   /**
    * Copies info.size bytes verbatim from the loaded block, with no deserialization, and returns
    * the bytes written.
    */
   private long storePreSavedValueGrid(DataRandomAccessStorage storage, ValueGridKey key, ValueGridManager.SavedValueGridInfo info) throws IOException {
      long startPointer = storage.getFilePointer();
      this.savedRawValueGrids.seek(info.offset);
      DataPump.pump(DataPump.createSource(this.savedRawValueGrids), DataPump.createSink(storage), info.size);
      return storage.getFilePointer() - startPointer;
   }

   /**
    * Only the count and key-size pairs are written; loadValueGridKeys recomputes offsets as
    * running sums.
    */
   private void storeValueGridKeys(V writer, List<ValueGridKey> keys, long[] sizes) throws SaveLoadException {
      writer.A(8016, 3072, 4);
      int count = keys.size();

      assert sizes.length == count;

      writer.storeInt32(count);

      for(int i = 0; i < count; ++i) {
         ValueGridKey key = (ValueGridKey)keys.get(i);
         key.store(writer);
         writer.storeInt64(sizes[i]);
      }

      writer.A();
   }

   /**
    * The provider and loader are disposed first, so deleted grids cannot come back from them.
    * Iterator removal keeps each map consistent while it is scanned, and every removed key also
    * leaves the index.
    */
   private void deleteValueGrids(ValueGridManager.ValueGridCondition condition, Object target) {
      this.setValueGridProvider((IValueGridProvider)null);
      this.setValueGridLoader((IExternalSavedDataInfo.IValueGridLoader)null);
      Iterator fetchedIterator = this.fetchedValueGrids.keySet().iterator();

      while(fetchedIterator.hasNext()) {
         ValueGridKey key = (ValueGridKey)fetchedIterator.next();
         if (condition.shouldDeleteGrid(key, target)) {
            fetchedIterator.remove();
            this.keysByReportObjectAndDatasource.remove(key);
         }
      }

      Iterator savedIterator = this.savedValueGridsInfo.keySet().iterator();

      while(savedIterator.hasNext()) {
         ValueGridKey key = (ValueGridKey)savedIterator.next();
         if (condition.shouldDeleteGrid(key, target)) {
            savedIterator.remove();
            this.keysByReportObjectAndDatasource.remove(key);
         }
      }

      Iterator toBeSavedIterator = this.valueGridsToBeSaved.iterator();

      while(toBeSavedIterator.hasNext()) {
         ValueGridKey key = (ValueGridKey)toBeSavedIterator.next();
         if (condition.shouldDeleteGrid(key, target)) {
            toBeSavedIterator.remove();
            this.keysByReportObjectAndDatasource.remove(key);
         }
      }
   }

   /**
    * With nothing marked, this falls back to the keys of all fetched grids. Both results are live
    * collections of this manager, not copies.
    */
   Set<ValueGridKey> getValueGridsToBeSaved() {
      return this.valueGridsToBeSaved.size() == 0 ? this.fetchedValueGrids.keySet() : this.valueGridsToBeSaved;
   }

   /**
    * The current loader, if any, is disposed before the given one is stored; passing null only
    * disposes it.
    */
   void setValueGridLoader(IExternalSavedDataInfo.IValueGridLoader loader) {
      if (this.externalValueGridLoader != null) {
         this.externalValueGridLoader.dispose();
      }

      this.externalValueGridLoader = loader;
   }

   static {
      logger = Logger.getLogger("com.dranetor.reports.dataengine.ValueGridManager");
   }

   /**
    * Byte range of one saved grid within savedRawValueGrids.
    */
   private class SavedValueGridInfo {
      long offset;
      long size;
   }

   /**
    * The base predicate deletes nothing; each delete path overrides it, and target carries the
    * value to compare against, or null.
    */
   private class ValueGridCondition {
      boolean shouldDeleteGrid(ValueGridKey key, Object target) {
         return false;
      }
   }
}
