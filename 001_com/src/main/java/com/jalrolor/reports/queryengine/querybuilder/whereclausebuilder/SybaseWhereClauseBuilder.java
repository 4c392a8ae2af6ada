/*
 * Sybase variant of the WHERE builder that adjusts comparison operators for date-time values whose
 * seconds are not zero, and otherwise behaves like its base class.
 */
package com.jalrolor.reports.queryengine.querybuilder.whereclausebuilder;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.RangeOperator;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class SybaseWhereClauseBuilder extends WhereClauseBuilder {
   public SybaseWhereClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder) {
      super(nameBuilder, valueBuilder);
      // Runs the initDialect hook after the base constructor's initOperators, so dialect settings
      // land on top of the defaults.
      this.initDialect();
   }

   @Override
   protected RangeOperator checkRangeValue(IField field, RangeOperator op, CrystalValue value) {
      if (value != null && !(value instanceof ArrayValue) && !(value instanceof RangeValue)) {
         ValueType valueType = value.getValueType();
         if (valueType == ValueType.dateTimeType) {
            valueType = field.getValueType();
         }

         // Reached only for a single value when both its own type and the field's type are
         // date-time, because the second check uses the field type substituted above.
         if (valueType == ValueType.dateTimeType) {
            DateTimeValue dtValue = (DateTimeValue)value;
            TimeValue time = dtValue.getTimeValue();
            int hour = time.getHours();
            int minute = time.getMinutes();
            double second = time.getSeconds();
            // Whole-minute values keep their operator. Below 30 seconds, LESS widens to LESS_EQUAL
            // and GREATER_EQUAL narrows to GREATER; from 30 seconds on, LESS_EQUAL becomes LESS
            // and GREATER becomes GREATER_EQUAL. For example, LESS with 10:15:20 is written as <=.
            if (second != (double)0.0F) {
               if (second < (double)30.0F) {
                  if (op == RangeOperator.LESS) {
                     op = RangeOperator.LESS_EQUAL;
                  } else if (op == RangeOperator.GREATER_EQUAL) {
                     op = RangeOperator.GREATER;
                  }
               } else if (op == RangeOperator.LESS_EQUAL) {
                  op = RangeOperator.LESS;
               } else if (op == RangeOperator.GREATER) {
                  op = RangeOperator.GREATER_EQUAL;
               }

            }
         }
      }
      return op;
   }
}
