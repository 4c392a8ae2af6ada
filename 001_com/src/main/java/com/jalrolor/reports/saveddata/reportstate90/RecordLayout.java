package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IntegerPairArray;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

/**
 * Holds a list of integer pairs and seven int values, all reset by a(definition).
 */
class RecordLayout {
   private IntegerPairArray for_;
   private int do_;
   private int byte_;
   private int new_;
   private int if_;
   private int try_;
   private int memoBlobFieldCount;
   private int int_;

   RecordLayout(IReportDefinition definition) {
      this.reset(definition);
   }

   /**
    * Resets all state. The definition is only asserted non-null and is not kept.
    */
   void reset(IReportDefinition definition) {
      CrystalAssert.a(definition != null, "Report definition interface argument is null.");
      this.for_ = new IntegerPairArray();
      this.if_ = 0;
      this.new_ = 0;
      this.do_ = 0;
      this.byte_ = 0;
      this.try_ = 0;
      this.memoBlobFieldCount = 0;
      this.int_ = 0;
   }

   int try_(int index) {
      return this.for_.getFirst(index);
   }

   int byte_(int index) {
      return this.for_.getSecond(index);
   }

   // replaces the pair at the index, or appends it when the index is one past the end
   void setLevelFieldRange(int index, int first, int second) {
      if(index < this.for_.size()) {
         this.for_.set(index, first, second);
      } else {
         // Pairs stay dense. For example, with 3 pairs, index 3 appends and index 4 throws.
         if(index != this.for_.size()) {
            throw new IndexOutOfBoundsException();
         }

         this.for_.add(first, second);
      }

   }

   int new_() {
      return this.for_.size();
   }

   int for_() {
      return this.new_;
   }

   int do_() {
      return this.do_;
   }

   int getRecurringFieldCount() {
      return this.byte_;
   }

   void new__2(int value) {
      this.new_ = value;
   }

   void do__2(int value) {
      this.do_ = value;
   }

   void setRecurringFieldCount(int value) {
      this.byte_ = value;
   }

   int if_() {
      return this.if_;
   }

   void if__2(int value) {
      this.if_ = value;
   }

   int byte__2() {
      return this.try_;
   }

   void int_(int value) {
      this.try_ = value;
   }

   int try__2() {
      return this.int_;
   }

   void for__2(int value) {
      this.int_ = value;
   }

   int int__2() {
      return this.memoBlobFieldCount;
   }

   /**
    * Stores the value and reports whether it is positive; 0 or a negative value gives false.
    */
   boolean case_(int value) {
      this.memoBlobFieldCount = value;
      return this.memoBlobFieldCount > 0;
   }
}
