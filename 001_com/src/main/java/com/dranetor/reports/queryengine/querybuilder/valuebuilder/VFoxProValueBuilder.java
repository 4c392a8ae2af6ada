/*
 * Writes boolean field values into the result buffer as the dotted logical literals .T. or .F.,
 * with the constructor passing its settings unchanged to the base builder.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class VFoxProValueBuilder extends ValueBuilder
{
   public VFoxProValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOptionType, boolean parametersExist)
   {
     super(dateTimeEscSeqType, unicodeConversionOptionType, parametersExist);
   }
   



   protected void convertBooleanValue(CrystalValue fieldValue, ExtendableOptions extendableOptions, StringBuffer result)
   {
     Object fieldObject = fieldValue;
     // The cast requires a BooleanValue, and any other subtype throws ClassCastException.
     boolean tmpBoolean = ((BooleanValue)fieldObject).getBoolean();
     
     // Empties the buffer first, so it ends up holding only the literal.
     result.delete(0, result.length());
     if (tmpBoolean) {
       result.append(".T.");
     } else {
       result.append(".F.");
     }
   }
}
