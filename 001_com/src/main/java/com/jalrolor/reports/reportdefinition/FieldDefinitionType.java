/*
 * Defines a closed set of field kinds as shared constants keyed by an integer code, so kinds are
 * compared by reference and stored by their code. fromCode maps a code back to its constant; a
 * definition's getFieldDefinitionType picks a constant and saveType writes its code.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class FieldDefinitionType {
   /**
    * -1 is not one of the file's kinds; it marks a definition that no kind predicate claims.
    */
   public static final int UNKNOWN_CODE = -1;
   public static final int DATABASE_CODE = 0;
   // The codes are the file's field kinds, as FieldDefinitionArchiver.getFieldByType and
   // getFieldIndex read them: 1 formula, 2 summary, 3 special variable, 4 group name, 5 parameter,
   // 6 OLAP dimension, 7 OLAP generation, 8 OLAP grid summary, 9 running total, 10 SQL expression,
   // 11 custom function.
   public static final int FORMULA_CODE = 1;
   public static final int SUMMARY_CODE = 2;
   public static final int SPECIAL_VARIABLE_CODE = 3;
   public static final int GROUP_NAME_CODE = 4;
   public static final int PARAMETER_CODE = 5;
   public static final int CHART_CODE = 6; // the file's OLAP dimension kind
   public static final int CONDITIONAL_CODE = 7; // the file's OLAP generation kind
   public static final int OTHER_CODE = 8; // the file's OLAP grid summary kind
   public static final int RUNNING_TOTAL_CODE = 9;
   public static final int SQL_EXPRESSION_CODE = 10;
   public static final int PLACEHOLDER_CODE = 11; // the file's custom function kind
   /**
    * For codes -1 to 11, fromCode returns these same instances, so == comparisons between kinds
    * hold.
    */
   public static final FieldDefinitionType UNKNOWN_TYPE = new FieldDefinitionType(-1);
   public static final FieldDefinitionType DATABASE_TYPE = new FieldDefinitionType(0);
   public static final FieldDefinitionType FORMULA_TYPE = new FieldDefinitionType(1);
   public static final FieldDefinitionType SUMMARY_TYPE = new FieldDefinitionType(2);
   public static final FieldDefinitionType SPECIAL_VARIABLE_TYPE = new FieldDefinitionType(3);
   public static final FieldDefinitionType GROUP_NAME_TYPE = new FieldDefinitionType(4);
   public static final FieldDefinitionType PARAMETER_TYPE = new FieldDefinitionType(5);
   public static final FieldDefinitionType CHART_TYPE = new FieldDefinitionType(6);
   public static final FieldDefinitionType CONDITIONAL_TYPE = new FieldDefinitionType(7);
   public static final FieldDefinitionType OTHER_TYPE = new FieldDefinitionType(8);
   public static final FieldDefinitionType RUNNING_TOTAL_TYPE = new FieldDefinitionType(9);
   public static final FieldDefinitionType SQL_EXPRESSION_TYPE = new FieldDefinitionType(10);
   public static final FieldDefinitionType PLACEHOLDER_TYPE = new FieldDefinitionType(11);
   private int value = 0;

   /**
    * Private, so apart from fromCode's fallback the constants are the only instances.
    */
   private FieldDefinitionType(int value) {
      this.value = value;
   }

   /**
    * Codes outside -1 to 11 trip the assertion and still return a fresh instance with that code,
    * which is not == to any constant; fromCode(12), for example, is not UNKNOWN_TYPE.
    */
   public static final FieldDefinitionType fromCode(int code) {
      switch (code) {
         case -1:
            return UNKNOWN_TYPE;
         case 0:
            return DATABASE_TYPE;
         case 1:
            return FORMULA_TYPE;
         case 2:
            return SUMMARY_TYPE;
         case 3:
            return SPECIAL_VARIABLE_TYPE;
         case 4:
            return GROUP_NAME_TYPE;
         case 5:
            return PARAMETER_TYPE;
         case 6:
            return CHART_TYPE;
         case 7:
            return CONDITIONAL_TYPE;
         case 8:
            return OTHER_TYPE;
         case 9:
            return RUNNING_TOTAL_TYPE;
         case 10:
            return SQL_EXPRESSION_TYPE;
         case 11:
            return PLACEHOLDER_TYPE;
         default:
            CrystalAssert.assertTrue(false);
            return new FieldDefinitionType(code);
      }
   }

   public int getCode() {
      return this.value;
   }
}
