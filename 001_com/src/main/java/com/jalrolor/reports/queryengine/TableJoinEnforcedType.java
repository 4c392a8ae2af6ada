/*
 * Four shared flag values with codes 1, 2, 4 and 8, each reachable under two names. fromCode maps
 * a stored code back to its shared instance, and getCode returns it.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class TableJoinEnforcedType {

   public static final int BIT_1 = 1;

   public static final int BIT_2 = 2;

   public static final int BIT_4 = 4;

   public static final int BIT_8 = 8;

   public static final TableJoinEnforcedType ENFORCED_1 = new TableJoinEnforcedType(1);

   public static final TableJoinEnforcedType ENFORCED_2 = new TableJoinEnforcedType(2);

   public static final TableJoinEnforcedType ENFORCED_4 = new TableJoinEnforcedType(4);

   public static final TableJoinEnforcedType ENFORCED_8 = new TableJoinEnforcedType(8);

   /**
    * The callers' names, by the same codes as the report's TableJoinEnforced: 1 not enforced,
    * 2 enforced from the left (from) side, 4 from the right (to) side, 8 both.
    */
   public static final TableJoinEnforcedType notEnforced = ENFORCED_1;
   public static final TableJoinEnforcedType enforcedFromLeft = ENFORCED_2;
   public static final TableJoinEnforcedType enforcedFromRight = ENFORCED_4;
   public static final TableJoinEnforcedType enforcedBoth = ENFORCED_8;

   private int code = 0;

   private TableJoinEnforcedType(final int code) {
      this.code = code;
   }

   /**
    * Only the single codes 1, 2, 4 and 8 are recognised. A combined value such as 6 fails the
    * assertion and, if execution continues, gets a new instance that is identical to no constant.
    */
   public static final TableJoinEnforcedType fromCode(final int code) {
      switch (code) {
         case 1:

            return TableJoinEnforcedType.ENFORCED_1;
         case 2:

            return TableJoinEnforcedType.ENFORCED_2;
         case 4:

            return TableJoinEnforcedType.ENFORCED_4;
         case 8:

            return TableJoinEnforcedType.ENFORCED_8;
         default:

            CrystalAssert.assertTrue(false);

            return new TableJoinEnforcedType(code);
      }
   }

   public int getCode() {
      return this.code;
   }
}
