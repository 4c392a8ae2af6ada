/*
 * Holds one Value as a field summary: computeValue returns whatever setValue last stored instead
 * of computing anything.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summary2.FieldSummary;
import com.dranetor.reports.totaller.summary2.ItemList;

class CachedValueField extends FieldSummary {
   static int DEFAULT_CAPACITY = 8;
   private Value value;

   public CachedValueField(ItemList list, int fieldIndex) {
      super(list, fieldIndex);
   }

   /**
    * Returns null while the inherited summary state reports itself empty, so a stored value stays
    * hidden until that state is non-empty.
    */
   protected Value computeValue(FieldDefinition2 item) throws TotallerException {
      if (this.isEmpty()) {
         return null;
      } else {
         return this.value;
      }
   }

   void setValue(Value newData) {
      this.value = newData;
   }

   Value getCachedValue() {
      return this.value;
   }
}
