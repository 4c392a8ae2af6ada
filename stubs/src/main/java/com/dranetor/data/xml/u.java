// Stand-in for the maker's XML data engine: a rowset, the records read from the document so far and a cursor over them.
package com.dranetor.data.xml;

import java.util.ArrayList;
import java.util.List;

public class u {
   private final List fields;
   private final List fieldPaths;
   private final l parser;
   private final List records = new ArrayList();
   private int cursor = -1;

   public u(List fields, List fieldPaths, l parser) {
      this.fields = fields;
      this.fieldPaths = fieldPaths;
      this.parser = parser;
   }

   /** The rowset's fields. */
   public List do_() {
      return fields;
   }

   /** The fields the parser fills in each record. */
   public List if__2() {
      return fields;
   }

   public l try_() {
      return parser;
   }

   /** Moves the cursor before the first buffered record. */
   public void else_() {
      cursor = -1;
   }

   /** The number of buffered records. */
   public int case_() {
      return records.size();
   }

   /** The index of the record read last. */
   public int byte_() {
      return cursor;
   }

   public List if_(int index) {
      return (List) records.get(index);
   }

   /** Drops a buffered record. */
   public void a(int index) {
      records.remove(index);
      if (cursor >= index) {
         --cursor;
      }
   }

   public void a(List record) {
      records.add(record);
   }

   /** The next buffered record, or null. */
   public List for_() {
      if (cursor + 1 >= records.size()) {
         return null;
      }
      return (List) records.get(++cursor);
   }

   /** Whether no buffered record is left to read. */
   public boolean int_() {
      return cursor + 1 >= records.size();
   }
}
