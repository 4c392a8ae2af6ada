/*
 * Holds grid field values per grid index, keyed by an encoded string, and in keep-spilled mode
 * also per data source. Values go in through storeValues and come out through getResult. writeAll
 * writes each value block and stores its offset relative to where writing began. writeIndex then
 * writes one record per entry (grid index, offset, key bytes) and, in keep-spilled mode, a
 * trailing list of source indexes. load reads that index back after setEntryCount has given the
 * count, rebuilding entries that carry only offsets plus a per-source set of cross-tab keys.
 * writeAll must come before writeIndex, because writeEntries asserts that every offset has been
 * set.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.ISpilledValueGridManager;
import com.jalrolor.reports.totaller.IValueGridMapKey;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.ValueGridKey;
import com.jalrolor.reports.totaller.totallerinfo.SpilledValueGridInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class FileGridMap implements GridMap {
   private static final int MAX_FIELD_INDEX = 255;
   /**
    * Maps a grid index Integer to a map from encoded key to ValueEntry; used only when not
    * keep-spilled.
    */
   private HashMap m_plainMaps;
   /**
    * Maps a data source to a map shaped like m_plainMaps; used only in keep-spilled mode.
    */
   private HashMap m_sourceMaps;

   /**
    * An offset of -1 means the values have not been written yet. Null values with a real offset
    * mark an entry that load read back from the index.
    */
   private class ValueEntry {
      int m_gridIndex = 0;
      String m_key = "";
      IGridFieldValues m_values = null;
      int m_offset = -1;

      ValueEntry(int gridIndex, String key, IGridFieldValues values, int offset) {
         this.m_gridIndex = gridIndex;
         this.m_key = key;
         this.m_values = values;
         this.m_offset = offset;
      }
   }

   /**
    * When built by load, the index holds the file offset read for the entry.
    */
   class MapKey implements IValueGridMapKey {
      ReportObject reportObject = null;
      int index = 0;
      ArrayList values;
      IDataSource source = null;

      public void setReportObject(ReportObject reportObject) {
         this.reportObject = reportObject;
      }

      public ReportObject getReportObject() {
         return this.reportObject;
      }

      public void setValues(ArrayList values) {
         this.values = values;
      }

      public ArrayList getValues() {
         return this.values;
      }

      public ArrayList getAdditionalValues() {
         return null;
      }

      void setSource(IDataSource source) {
         this.source = source;
      }

      public IDataSource getSource() {
         return this.source;
      }

      void setIndex(int index) {
         this.index = index;
      }

      int getIndex() {
         return this.index;
      }
   }

   /**
    * Counts entries; it is raised only when putEntry receives offset -1 and lowered when a grid's
    * map is removed.
    */
   private int entryCount = 0;
   private SpilledValueGridInfo info;
   private final FileGridMap.EncodedKeyIndex keyIndex = new FileGridMap.EncodedKeyIndex();

   FileGridMap(SpilledValueGridInfo info) {
      this.info = info;
   }

   public int getEntryCount() {
      return this.entryCount;
   }

   public Collection<ValueGridKey> getKeys(IDataSource source) throws TotallerException {
      return this.keyIndex.get(source);
   }

   public void setEntryCount(int entryCount) {
      this.entryCount = entryCount;
   }

   public void close() {
   }

   public void load(LEDataInputStream stream) throws TotallerException {
      // In keep-spilled mode, when the manager's reportDefinition() is below 2816, nothing is read
      // and the count is reset to 0.
      if (this.info.isKeepSpilled() && this.info.getGridManager().reportDefinition() < 2816) {
         this.entryCount = 0;
      } else {
         try {
            // The array size comes from entryCount, so setEntryCount must be called with the
            // stored count before load.
            FileGridMap.MapKey[] keys = new FileGridMap.MapKey[this.entryCount];

            int i;
            // Each entry holds a grid index, a value offset and the encoded key.
            for(i = 0; i < this.entryCount; ++i) {
               short gridIndex = stream.readShort();
               int offset = stream.readInt();
               CrystalAssert.assertTrue(offset != -1);
               short length = stream.readShort();
               // The key bytes hold two per character, which matches writeEntries writing
               // key.length() * 2 bytes, so the length must be even.
               CrystalAssert.assertTrue(length % 2 == 0);
               byte[] bytes = new byte[length];
               stream.readFully(bytes);
               LEStringEncoder encoder = stream.getStringEncoder();
               String encoded = encoder.decode(bytes);
               CrystalAssert.assertTrue(gridIndex < 255);
               GridObject grid = this.info.getGrid(gridIndex);
               if (grid == null) {
                  throw new TotallerException(TotallerResources.getFactory(), ": grid object null!");
               }

               // The stored key ends with the ';' that encodeKey appends; dropping it gives the
               // raw value. For example, "7;" becomes "7", and putEntry later re-encodes it to
               // "7;".
               String value = encoded.substring(0, encoded.length() - 1);
               ArrayList values = new ArrayList(1);
               values.add(value);
               this.encodeKey(values, new ArrayList(1));
               FileGridMap.MapKey key = new FileGridMap.MapKey();
               keys[i] = key;
               key.setReportObject(grid);
               key.setValues(values);
               key.setIndex(offset);
            }

            // Source indexes come as a separate block after all entries, which is why the keys are
            // held in an array until each one has its source.
            if (this.info.isKeepSpilled()) {
               // One data source index per entry follows the entries.
               for(i = 0; i < this.entryCount; ++i) {
                  short sourceIndex = stream.readShort();
                  CrystalAssert.assertTrue(sourceIndex >= 0);
                  IDataSource source = this.info.getDataSource((int)sourceIndex);
                  keys[i].setSource(source);
               }
            }

            for(i = 0; i < this.entryCount; ++i) {
               FileGridMap.MapKey key = keys[i];
               this.keyIndex.add(key);
               // Entries are put with null values and their real offset, so putEntry does not
               // raise entryCount again.
               this.putEntry(key, this.encodeKey(key.getValues(), key.getAdditionalValues()), null, key.getIndex());
            }

         } catch (IOException e) {
            throw new TotallerException(TotallerResources.getFactory(), e.getMessage(), e);
         }
      }
   }

   /**
    * Entries with null values are removed from their map and not counted. Each other entry's
    * offset is set to the current pointer minus start just before its values are written.
    */
   private int writeValues(long start, HashMap maps, LEBufferedRandomAccessFile file) throws TotallerException {
      int count = 0;
      ISpilledValueGridManager manager = this.info.getGridManager();

      try {
         Iterator iterator = maps.values().iterator();

         while(iterator.hasNext()) {
            HashMap entries = (HashMap)iterator.next();
            Iterator entryIterator = entries.values().iterator();

            while(entryIterator.hasNext()) {
               FileGridMap.ValueEntry entry = (FileGridMap.ValueEntry)entryIterator.next();
               if (entry.m_values == null) {
                  entryIterator.remove();
               } else {
                  ++count;
                  CrystalAssert.assertTrue(entry.m_values != null);
                  // Offsets are relative to the position where writing started.
                  long position = file.getFilePointer();
                  long relative = position - start;
                  // For example, start 1000 and pointer 1240 give offset 240.
                  entry.m_offset = (int)relative;
                  manager.writeFieldValues(entry.m_values, file);
               }
            }
         }

         return count;
      } catch (IOException e) {
         throw new TotallerException(TotallerResources.getFactory(), ": grid object null!");
      }
   }

   /**
    * start is read once so every value block, across all source maps, is measured from one base.
    */
   public int writeAll(LEBufferedRandomAccessFile file) throws TotallerException {
      int count = 0;
      long start = -1L;

      try {
         start = file.getFilePointer();
      } catch (IOException e) {
         throw new TotallerException(TotallerResources.getFactory(), ": grid object null!");
      }

      if (!this.info.isKeepSpilled()) {
         if (this.m_plainMaps != null) {
            count += this.writeValues(start, this.m_plainMaps, file);
         }
      } else if (this.m_sourceMaps != null) {
         Iterator iterator = this.m_sourceMaps.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            HashMap maps = (HashMap)entry.getValue();
            count += this.writeValues(start, maps, file);
         }
      } else {
         // In keep-spilled mode with no source maps there is nothing to write, so the count is
         // reset to 0.
         this.entryCount = 0;
      }

      return count;
   }

   /**
    * Each record is an unsigned short grid index, an int offset, an unsigned short byte length and
    * then the key bytes. For example, key "12;" has a length of 6.
    */
   private int writeEntries(long start, HashMap maps, LEBufferedRandomAccessFile file) throws TotallerException {
      int count = 0;

      try {
         Iterator iterator = maps.values().iterator();

         while(iterator.hasNext()) {
            HashMap entries = (HashMap)iterator.next();
            Iterator entryIterator = entries.values().iterator();

            while(entryIterator.hasNext()) {
               ++count;
               FileGridMap.ValueEntry entry = (FileGridMap.ValueEntry)entryIterator.next();
               int gridIndex = entry.m_gridIndex;
               int offset = entry.m_offset;
               String key = entry.m_key;
               CrystalAssert.assertTrue(offset != -1);
               file.writeUnsignedShort(gridIndex);
               file.writeInt(offset);
               byte[] bytes = new byte[key.length() * 2];
               LEStringEncoder.encode(key, bytes, 0);
               int length = bytes.length;
               // The length field is an unsigned short, so the key bytes may not exceed 65535.
               CrystalAssert.assertTrue(length <= 65535);
               file.writeUnsignedShort(length);
               file.writeBytes(bytes);
            }
         }

         return count;
      } catch (IOException e) {
         throw new TotallerException(TotallerResources.getFactory(), ": grid object null!");
      }
   }

   /**
    * In keep-spilled mode the records of each source are written one after another, so they fill a
    * contiguous range of the sourceIndexes array.
    */
   public void writeIndex(LEBufferedRandomAccessFile file) throws TotallerException {
      try {
         long start = file.getFilePointer();
         int count = 0;
         if (!this.info.isKeepSpilled()) {
            if (this.m_plainMaps != null) {
               count += this.writeEntries(start, this.m_plainMaps, file);
            }
         } else if (this.m_sourceMaps != null) {
            int[] sourceIndexes = new int[this.entryCount];
            Iterator iterator = this.m_sourceMaps.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               IDataSource source = (IDataSource)entry.getKey();
               HashMap maps = (HashMap)entry.getValue();
               int first = count;
               count += this.writeEntries(start, maps, file);
               int sourceIndex = this.info.getDataSourceIndex(source);
               CrystalAssert.assertTrue(sourceIndex >= 0);

               // The records just written for this source, from first up to count, all take its
               // source index.
               for(int i = first; i < count; ++i) {
                  sourceIndexes[i] = sourceIndex;
               }
            }

            // The number of records written must equal entryCount, because load reads exactly
            // entryCount records and then entryCount source indexes.
            CrystalAssert.assertTrue(count == this.entryCount);

            // One short per entry, in record order, which is the layout load reads back.
            for(int i = 0; i < this.entryCount; ++i) {
               file.writeShort(sourceIndexes[i]);
            }
         }

      } catch (IOException e) {
         throw new TotallerException(TotallerResources.getFactory(), ": grid object null!");
      }
   }

   /**
    * The grid index comes from the grid object's getStyleFlags. An entry with the same encoded key
    * replaces the earlier one in the map without any change to the count.
    */
   private void putEntry(IValueGridMapKey key, String encodedKey, IGridFieldValues values, int offset) throws TotallerException {
      HashMap map = this.getMapFor(key, true);
      CrystalAssert.assertTrue(map != null);
      Object reportObject = key.getReportObject();
      GridObject grid = (GridObject)reportObject;
      short gridIndex = grid.getStyleFlags();
      FileGridMap.ValueEntry entry = new FileGridMap.ValueEntry(gridIndex, encodedKey, values, offset);
      map.put(encodedKey, entry);
      if (offset == -1) {
         ++this.entryCount;
      }

   }

   /**
    * Every value is followed by ';', and null or empty values give ";" alone; additional values
    * are then appended the same way. For example, ["A","B"] with null additional values gives
    * "A;B;".
    */
   private String encodeKey(ArrayList values, ArrayList additionalValues) {
      int size = 0;
      if (values != null) {
         size = values.size();
      }

      StringBuilder builder = new StringBuilder();
      if (size > 0) {
         for(int i = 0; i < size; ++i) {
            Object value = values.get(i);
            builder.append(value);
            builder.append(";");
         }
      } else {
         builder.append(";");
      }

      size = 0;
      if (additionalValues != null) {
         size = additionalValues.size();
      }

      if (size > 0) {
         for(int i = 0; i < size; ++i) {
            Object value = additionalValues.get(i);
            builder.append(value);
            builder.append(";");
         }
      }

      return builder.toString();
   }

   /**
    * Returns null when no map exists for the grid index and create is false.
    */
   private HashMap getOrCreateMap(HashMap maps, int gridIndex, boolean create) {
      HashMap map = (HashMap)maps.get(new Integer(gridIndex));
      if (map != null) {
         return map;
      } else {
         if (create) {
            map = new HashMap();
            if (map != null) {
               maps.put(new Integer(gridIndex), map);
            }
         }

         return map;
      }
   }

   /**
    * The top-level map is created on first use even when create is false. In keep-spilled mode a
    * source with no map gives null unless create is true.
    */
   private HashMap getMapFor(IValueGridMapKey key, boolean create) {
      Object reportObject = key.getReportObject();
      GridObject grid = (GridObject)reportObject;
      short gridIndex = grid.getStyleFlags();
      HashMap maps;
      if (!this.info.isKeepSpilled()) {
         if (this.m_plainMaps == null) {
            this.m_plainMaps = new HashMap();
         }

         maps = this.m_plainMaps;
         return this.getOrCreateMap(maps, gridIndex, create);
      } else {
         if (this.m_sourceMaps == null) {
            this.m_sourceMaps = new HashMap();
         }

         IDataSource source = key.getSource();
         maps = (HashMap)this.m_sourceMaps.get(source);
         if (maps != null) {
            return this.getOrCreateMap(maps, gridIndex, create);
         } else {
            if (create && maps == null) {
               HashMap newMaps = new HashMap(0);
               this.m_sourceMaps.put(source, newMaps);
               return this.getOrCreateMap(newMaps, gridIndex, create);
            } else {
               return null;
            }
         }
      }
   }

   /**
    * Calls getMapFor with create true, so even a lookup leaves empty maps for its source and grid
    * index.
    */
   private FileGridMap.ValueEntry getStoredValue(IValueGridMapKey key) {
      CrystalAssert.assertTrue(key instanceof IValueGridMapKey);
      IValueGridMapKey mapKey = key;
      Object reportObject = key.getReportObject();
      CrystalAssert.assertTrue(reportObject instanceof GridObject);
      GridObject grid = (GridObject)reportObject;
      HashMap map = this.getMapFor(key, true);
      CrystalAssert.assertTrue(map != null);
      String encodedKey = this.encodeKey(mapKey.getValues(), mapKey.getAdditionalValues());
      return (FileGridMap.ValueEntry)map.get(encodedKey);
   }

   /**
    * There are three outcomes: values present give an entry with values and offset; no values but
    * a known offset, as after load, give an entry with null values; otherwise null.
    */
   public GridMapEntry getResult(IValueGridMapKey key) throws TotallerException {
      FileGridMap.ValueEntry entry = this.getStoredValue(key);
      if (entry != null) {
         if (entry.m_values != null) {
            return new GridMapEntry(entry.m_values, entry.m_offset);
         } else {
            return entry.m_offset != -1 ? new GridMapEntry(null, entry.m_offset) : null;
         }
      } else {
         return null;
      }
   }

   /**
    * An existing entry may only receive values when offset is -1 and it holds none yet, so a
    * loaded entry keeps its file offset. Otherwise a new entry is put, and the count rises when
    * offset is -1.
    */
   public void storeValues(IValueGridMapKey key, IGridFieldValues values, int unused, int offset) throws TotallerException {
      CrystalAssert.assertTrue(unused == -1);
      FileGridMap.ValueEntry entry = this.getStoredValue(key);
      if (entry != null) {
         CrystalAssert.assertTrue(offset == -1 && entry.m_values == null);
         entry.m_values = values;
      } else {
         Object reportObject = key.getReportObject();
         GridObject grid = (GridObject)reportObject;
         String encodedKey = this.encodeKey(key.getValues(), key.getAdditionalValues());
         this.putEntry(key, encodedKey, values, offset);
      }

   }

   /**
    * Removes the whole map for the grid and subtracts its size from the count; for example, 10
    * entries minus a grid's 3 leaves 7.
    */
   private void removeFromMap(HashMap maps, GridObject grid) {
      this.keyIndex.clear();
      CrystalAssert.assertTrue(maps != null && grid != null);
      Integer gridIndex = new Integer(grid.getStyleFlags());
      HashMap map = (HashMap)maps.get(gridIndex);
      if (map != null) {
         maps.remove(gridIndex);
         int size = map.size();
         CrystalAssert.assertTrue(size >= 0 && size <= this.entryCount);
         this.entryCount -= size;
      }

   }

   public void removeObject(GridObject grid) {
      this.keyIndex.clear();
      if (!this.info.isKeepSpilled()) {
         if (this.m_plainMaps != null) {
            this.removeFromMap(this.m_plainMaps, grid);
         }
      } else if (this.m_sourceMaps != null) {
         // In keep-spilled mode the grid is removed from the maps of every source.
         Iterator iterator = this.m_sourceMaps.values().iterator();

         while(iterator.hasNext()) {
            HashMap maps = (HashMap)iterator.next();
            this.removeFromMap(maps, grid);
         }
      }

   }

   public void clear() {
      this.keyIndex.clear();
      if (this.m_plainMaps != null) {
         this.m_plainMaps.clear();
      }

      if (this.m_sourceMaps != null) {
         this.m_sourceMaps.clear();
      }

      this.entryCount = 0;
   }

   /**
    * Maps each data source to the set of cross-tab keys read back by load. remove and clear empty
    * it, and get returns null for a source with no keys.
    */
   private static final class EncodedKeyIndex {
      private Map<IDataSource, Set<ValueGridKey>> keysBySource;

      private EncodedKeyIndex() {
         this.keysBySource = new HashMap();
      }

      void clear() {
         this.keysBySource.clear();
      }

      /**
       * Requires exactly one non-empty String value, or an IllegalStateException is thrown. One
       * leading and one trailing ';' are stripped and the rest is parsed as an integer, so "5;"
       * gives 5; text that is not numeric makes Integer.valueOf throw NumberFormatException.
       */
      private int decodeIndex(ArrayList values) {
         if (values != null && !values.isEmpty()) {
            if (values.size() > 1) {
               throw new IllegalStateException("Encoded value grid field values have more than 1 value: " + values.size());
            } else {
               Object value = values.get(0);
               if (!(value instanceof String)) {
                  throw new IllegalStateException("Sole encoded value grid field value is not a string: " + values);
               } else {
                  String text = (String)value;
                  if (text != null && text.length() > 0) {
                     if (text.charAt(0) == ';') {
                        text = text.substring(1);
                     }

                     if (text.charAt(text.length() - 1) == ';') {
                        text = text.substring(0, text.length() - 1);
                     }

                     return Integer.valueOf(text);
                  } else {
                     throw new IllegalStateException("Sole encoded value grid field value is an empty string.");
                  }
               }
            }
         } else {
            throw new IllegalStateException("Encoded value grid field values are empty.");
         }
      }

      /**
       * Keys whose report object is not a CrossTabObject are ignored. Cross-tab keys must carry a
       * source, and a set is created the first time a source is seen.
       */
      void add(FileGridMap.MapKey key) {
         ReportObject reportObject = key.getReportObject();
         if (reportObject instanceof CrossTabObject) {
            if (key.getSource() == null) {
               throw new IllegalStateException();
            } else {
               CrossTabObject crossTab = (CrossTabObject)reportObject;
               int index = this.decodeIndex(key.getValues());
               ValueGridKey gridKey = new ValueGridKey(index, crossTab.getStyleFlags());
               Set keys = (Set)this.keysBySource.get(key.getSource());
               if (keys == null) {
                  keys = new HashSet();
                  this.keysBySource.put(key.getSource(), keys);
               }

               keys.add(gridKey);
            }
         }
      }

      Set<ValueGridKey> get(IDataSource source) {
         return (Set)this.keysBySource.get(source);
      }
   }
}
