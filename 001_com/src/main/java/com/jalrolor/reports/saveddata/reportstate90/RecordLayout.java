/*
 * Describes a saved record's layout: an ordered list of levels, each a (start index, field count)
 * pair. It also keeps counts of constant, recurring, print-time and memo or blob fields, counts of
 * print-time and on-demand formulas, and a print-time data offset. The constructor and reset start
 * every count and the offset at zero with no levels. setLevelFieldRange then adds levels strictly
 * in index order, and the getters read them back by index. The setters store values as given,
 * without range checks.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IntegerPairArray;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

/**
 * Holds a list of integer pairs and seven int values, all reset by reset(definition).
 */
class RecordLayout {
   private IntegerPairArray levelFieldRanges;
   private int constantFieldCount;
   private int recurringFieldCount;
   private int printTimeFieldCount;
   private int printTimeFormulaCount;
   private int printTimeDataOffset;
   private int memoBlobFieldCount;
   private int onDemandFormulaCount;

   RecordLayout(IReportDefinition definition) {
      this.reset(definition);
   }

   void reset(IReportDefinition definition) {
      // The definition is only checked for null here; none of its data is read or stored.
      CrystalAssert.a(definition != null, "Report definition interface argument is null.");
      // A new empty pair list replaces the old one, so every level set before reset is dropped and
      // getLevelCount returns 0.
      this.levelFieldRanges = new IntegerPairArray();
      this.printTimeFormulaCount = 0;
      this.printTimeFieldCount = 0;
      this.constantFieldCount = 0;
      this.recurringFieldCount = 0;
      this.printTimeDataOffset = 0;
      this.memoBlobFieldCount = 0;
      this.onDemandFormulaCount = 0;
   }

   int getLevelStartIndex(int index) {
      return this.levelFieldRanges.getFirst(index);
   }

   int getLevelFieldCount(int index) {
      return this.levelFieldRanges.getSecond(index);
   }

   // replaces the pair at the index, or appends it when the index is one past the end
   void setLevelFieldRange(int index, int first, int second) {
      if(index < this.levelFieldRanges.size()) {
         this.levelFieldRanges.set(index, first, second);
      } else {
         // Only the next free index may append. With two levels, index 2 adds a third and index 3
         // throws, so levels must be set as 0, 1, 2 and so on.
         if(index != this.levelFieldRanges.size()) {
            throw new IndexOutOfBoundsException();
         }

         this.levelFieldRanges.add(first, second);
      }

   }

   int getLevelCount() {
      return this.levelFieldRanges.size();
   }

   int getPrintTimeFieldCount() {
      return this.printTimeFieldCount;
   }

   int getConstantFieldCount() {
      return this.constantFieldCount;
   }

   int getRecurringFieldCount() {
      return this.recurringFieldCount;
   }

   void setPrintTimeFieldCount(int value) {
      this.printTimeFieldCount = value;
   }

   void setConstantFieldCount(int value) {
      this.constantFieldCount = value;
   }

   void setRecurringFieldCount(int value) {
      this.recurringFieldCount = value;
   }

   int getPrintTimeFormulaCount() {
      return this.printTimeFormulaCount;
   }

   void setPrintTimeFormulaCount(int value) {
      this.printTimeFormulaCount = value;
   }

   int getPrintTimeDataOffset() {
      return this.printTimeDataOffset;
   }

   void setPrintTimeDataOffset(int value) {
      this.printTimeDataOffset = value;
   }

   int getOnDemandFormulaCount() {
      return this.onDemandFormulaCount;
   }

   void setOnDemandFormulaCount(int value) {
      this.onDemandFormulaCount = value;
   }

   int getMemoBlobFieldCount() {
      return this.memoBlobFieldCount;
   }

   /**
    * Stores the value and reports whether it is positive: 3 gives true, while 0 or a negative
    * value gives false.
    */
   boolean setMemoBlobFieldCount(int value) {
      this.memoBlobFieldCount = value;
      return this.memoBlobFieldCount > 0;
   }
}
