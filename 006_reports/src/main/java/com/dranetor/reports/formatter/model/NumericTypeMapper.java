/*
 * Translates a ValueType's numeric type code into the matching IRCMNumericValueType constant, for
 * example code 16 to Decimal and code 17 to Int64s.
 */
package com.dranetor.reports.formatter.model;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.recordcontentmodel.IRCMNumericValueType;

class NumericTypeMapper extends IRCMNumericValueType {
  private NumericTypeMapper() {
    super(6);
  }
  
  static IRCMNumericValueType map(ValueType value) {
    switch (value.getTypeCode()) {
      case 6:
        return Number;
        
      case 16:
        return Decimal;
        
      case 0:
        return Int8s;
        
      case 1:
        return Int8u;
        
      case 2:
        return Int16s;
        
      case 3:
        return Int16u;
        
      case 4:
        return Int32s;
        
      case 5:
        return Int32u;
        
      case 17:
        return Int64s;
        
      case 18:
        return Int64u;
        
      // Non-numeric type codes are reported through CrystalAssert, and IndexOutOfBoundsException
      // is thrown so the method never returns without a mapped value.
      default:
        CrystalAssert.check(false, "unexpected ValueType of " + value.toString());
        throw new IndexOutOfBoundsException();
    }
  }
}
