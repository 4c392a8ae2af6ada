/*
 * Walks a Fields collection as a ListIterator that returns only its ISummaryField entries and
 * skips all others. Every method shares one cursor, position: next and previous move it, while
 * hasNext, nextIndex, hasPrevious and previousIndex only scan from it. When no summary field
 * remains, next and previous return null and the index methods return -1 instead of throwing.
 */
package com.dranetor.sdk.occa.report.data;

import java.util.ListIterator;

/**
 * This class iterates only the summary fields in a fields object
 */
class SummaryFieldIterator implements ListIterator {
   private int position = 0;
   private int size = 0;
   /**
    * An empty default, so a null argument gives an iterator that finds nothing.
    */
   private Fields fields = new Fields();

   /**
    * Constructor - keeps the fields to be iterated.
    */
   SummaryFieldIterator(int position, Fields fields) {
      this.position = position;
      if (fields != null) {
         this.fields = fields;
      }
      // Size is read once here, so later changes to the collection's length don't move the scan
      // bounds.
      size = this.fields.size();
   }

   public void add(Object o) {
      // not in this implementation
   }

   public boolean hasNext() {
      boolean rc = false;
      for (int index = position; index >= 0 && index < size; index++) {
         if (fields.getField(index) instanceof ISummaryField) {
            rc = true;
            break;
         }
      }
      return rc;
   }

   public boolean hasPrevious() {
      boolean rc = false;
      for (int index = position - 1; index >= 0; index--) {
         if (fields.getField(index) instanceof ISummaryField) {
            rc = true;
            break;
         }
      }
      return rc;
   }

   public Object next() {
      Object obj = null;
      while (position >= 0 && position < size) {
         IField field = fields.getField(position);
         // The cursor passes each field it reads, so with fields [plain, summary, plain] and
         // position 0, next returns index 1 and leaves position at 2.
         position++;
         if (field instanceof ISummaryField) {
            obj = field;
            break;
         }
      }
      return obj;
   }

   public int nextIndex() {
      int nextIndex = -1;
      for (int index = position; index >= 0 && index < size; index++) {
         if (fields.getField(index) instanceof ISummaryField) {
            nextIndex = index;
            break;
         }
      }
      return nextIndex;
   }

   public Object previous() {
      Object obj = null;
      while (position - 1 >= 0) {
         IField field = fields.getField(position - 1);
         // The cursor lands on the returned field's index, so a following next returns that same
         // field again.
         position--;
         if (field instanceof ISummaryField) {
            obj = field;
            break;
         }
      }
      return obj;
   }

   public int previousIndex() {
      int prevIndex = -1;
      for (int index = position - 1; index >= 0; index--) {
         if (fields.getField(index) instanceof ISummaryField) {
            prevIndex = index;
            break;
         }
      }
      return prevIndex;
   }

   public void remove() {
      // not implemented in this implementation
   }

   public void set(Object o) {
      // not implemented in this implementation
   }
}
