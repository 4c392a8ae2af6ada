/*
 * Expression that pairs a field with an index. Both are fixed at creation through create, and
 * createHandle always reports CommandKind.INDEXED_FIELD_REF.
 */
package com.dranetor.reports.reportdefinition;

public class IndexedFieldRef extends Expression {
   private final ValueKind field;
   private final int index;

   private IndexedFieldRef(ValueKind field, int index) {
      this.field = field;
      this.index = index;
   }

   static IndexedFieldRef create(ValueKind field, int index) {
      return new IndexedFieldRef(field, index);
   }

   ValueKind getField() {
      return this.field;
   }

   int getIndex() {
      return this.index;
   }

   CommandKind createHandle() {
      return CommandKind.INDEXED_FIELD_REF;
   }
}
