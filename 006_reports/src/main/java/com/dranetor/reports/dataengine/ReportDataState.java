/*
 * Mutable per-report state: a page position, page-format and sort snapshots, a list of summaries,
 * and several flags and counters set by callers. The summary list is built either fresh from
 * SummaryInfo descriptions or by copying existing summaries and merging their contents into the
 * copies.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.dataengine.PageFormatter.PageSnapshot;
import com.dranetor.reports.dataengine.SortController.Snapshot;
import com.dranetor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.Summary;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;

import java.util.ArrayList;
import java.util.List;

class ReportDataState {
   /**
    * Starts at the page-one key; setPositionIndex keeps this position's section and replaces only
    * its page number.
    */
   private DataContext position = DataContext.PAGE_ONE_KEY;
   private PageSnapshot format = null;
   private Snapshot sortSpec = null;
   private ArrayList items = null;
   private boolean enabled = true;
   private boolean dirty = false;
   private int depth = 1;
   private boolean flag = false;
   private int level = 1;
   private boolean tracked;

   /**
    * Replaces any earlier list with one new Summary per SummaryInfo, in the same order; an empty
    * input leaves an empty list.
    */
   void buildItems(List origin) throws TotallerException {
      this.items = new ArrayList();
      int size = origin.size();

      for(int index = 0; index < size; ++index) {
         Summary item = Summary.create((SummaryInfo)origin.get(index), true);
         this.items.add(item);
      }

   }

   ArrayList getItems() {
      return this.items;
   }

   /**
    * Unlike buildItems, an empty input leaves the current list, possibly null, untouched. Each
    * reference summary gets a new counterpart that is prepared and then merged with the reference,
    * and whatever merge returns is what gets stored.
    */
   void refreshItems(List origin) throws TotallerException {
      if (origin.size() != 0) {
         this.items = new ArrayList();
         int size = origin.size();

         for(int index = 0; index < size; ++index) {
            Summary referenceItem = (Summary)origin.get(index);
            Summary newItem = Summary.create(referenceItem, false);
            newItem.prepare();
            Summary currentItem = newItem.merge(referenceItem);
            this.items.add(currentItem);
         }

      }
   }

   DataContext getPosition() {
      return this.position;
   }

   void setPosition(DataContext position) {
      this.position = position;
   }

   PageSnapshot getFormat() {
      return this.format;
   }

   void setFormat(PageSnapshot value) {
      this.format = value;
   }

   void setSortSpec(Snapshot value) {
      this.sortSpec = value;
   }

   Snapshot getSortSpec() {
      return this.sortSpec;
   }

   boolean isEnabled() {
      return this.enabled;
   }

   void setEnabled(boolean value) {
      this.enabled = value;
   }

   boolean isDirty() {
      return this.dirty;
   }

   void setDirty(boolean value) {
      this.dirty = value;
   }

   int getDepth() {
      return this.depth;
   }

   void setDepth(int value) {
      this.depth = value;
   }

   /**
    * For example, a position on page 4 given index 7 becomes the same section on page 7.
    */
   void setPositionIndex(int index) {
      this.position = new DataContext(this.position.getPosition(), index);
   }

   boolean isFlag() {
      return this.flag;
   }

   void setFlag(boolean value) {
      this.flag = value;
   }

   int getLevel() {
      return this.level;
   }

   void setLevel(int value) {
      this.level = value;
   }

   public boolean isTracked() {
      return this.tracked;
   }

   public void setTracked(boolean value) {
      this.tracked = value;
   }

   /**
    * True until setFormat is given a non-null snapshot.
    */
   public boolean hasNoFormat() {
      return this.format == null;
   }
}
