/*
 * Data request that carries an integer hierarchy level; a formula context receives it and returns
 * a number. Levels 0 through 4 map to shared instances built in the static initializer, and any
 * other level gets a fresh object.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.DataRequest;

public class HierarchyLevelRequest implements DataRequest
{
   private final int value;
   // Shared instances for the levels 0 to 4
   public static final HierarchyLevelRequest ZERO;
   public static final HierarchyLevelRequest ONE;
   public static final HierarchyLevelRequest TWO;
   public static final HierarchyLevelRequest THREE;
   public static final HierarchyLevelRequest FOUR;
   
   private HierarchyLevelRequest(final int value) {
      this.value = value;
   }
   
   public static HierarchyLevelRequest fromValue(final CrystalValue crystalValue) {
      // The cast is unchecked, so the value must be numeric; getInt supplies the level.
      final int intValue = ((NumericValue)crystalValue).getInt();
      if (intValue == 0) {
         return HierarchyLevelRequest.ZERO;
      }
      if (intValue == 1) {
         return HierarchyLevelRequest.ONE;
      }
      if (intValue == 2) {
         return HierarchyLevelRequest.TWO;
      }
      if (intValue == 3) {
         return HierarchyLevelRequest.THREE;
      }
      if (intValue == 4) {
         return HierarchyLevelRequest.FOUR;
      }
      // Levels outside 0 to 4 get a new object; for example, 7 yields a request whose formula form
      // is "HierarchyLevel (7)", and -1 yields "HierarchyLevel (-1)".
      return new HierarchyLevelRequest(intValue);
   }
   
   public int getValue() {
      return this.value;
   }
   
   @Override
   public String getFormulaForm() {
      // Used in log messages, such as the warning in HierarchyLevelFunctions.
      return "HierarchyLevel (" + this.value + ")";
   }
   
   @Override
   public FormulaValueType getFormulaValueType() {
      return FormulaValueType.number;
   }
   
   static {
      ZERO = new HierarchyLevelRequest(0);
      ONE = new HierarchyLevelRequest(1);
      TWO = new HierarchyLevelRequest(2);
      THREE = new HierarchyLevelRequest(3);
      FOUR = new HierarchyLevelRequest(4);
   }
}
