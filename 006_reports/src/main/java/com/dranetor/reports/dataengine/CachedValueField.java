package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.FormulaValueHolder;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summary2.FieldSummary;
import com.dranetor.reports.totaller.summary2.ItemList;

class CachedValueField extends FieldSummary {
   static int DEFAULT_CAPACITY = 8;
   private FormulaValueHolder value;

   public CachedValueField(ItemList list, int fieldIndex) {
      super(list, fieldIndex);
   }

   protected FormulaValueHolder computeValue(FieldDefinition2 item) throws TotallerException {
      if (this.isEmpty()) {
         return null;
      } else {
         return this.value;
      }
   }

   void setValue(FormulaValueHolder newData) {
      this.value = newData;
   }

   FormulaValueHolder getCachedValue() {
      return this.value;
   }
}
