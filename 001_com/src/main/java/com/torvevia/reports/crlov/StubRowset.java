/*
 * Builds an LOV rowset filled with fixed sample values for an object's fields, without any data
 * source. getLOVRowset asks valuesFor for each field's sample column according to its value type,
 * then fills the rows one after another, taking one value per field for each row. The rowset has
 * as many rows as the shortest sample column among the fields, and none when the object has no
 * fields.
 */
package com.torvevia.reports.crlov;

import com.torvevia.lov.ILOVField;
import com.torvevia.lov.ILOVObject;
import com.torvevia.lov.ILOVRowset;
import com.torvevia.lov.LOVRowset;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a stub rowset of fixed sample values for an LOV object.
 */
public final class StubRowset {

   //  implementation  ............................................................................................................................

   private StubRowset () {
   }

   public static ILOVRowset getLOVRowset (ILOVObject lovObject) {

       List<ILOVField> fields = lovObject.getFields ();

       List<IPromptValue.IPromptValueList> rows = new ArrayList<IPromptValue.IPromptValueList> ();

       // With no fields the loop never runs and the rowset is empty.
       boolean stop = fields.isEmpty ();
       // For example, a field with five samples and a field with two produce two rows, because the
       // two-value column ends at row 1.
       for (int row = 0; !stop; row++) {

           IPromptValue.IPromptValueList values = new PromptValueList ();

           for (ILOVField field : fields) {

               // The sample array is rebuilt for every field in every row; the same type always
               // gives the same values in the same order.
               CrystalValue[] columnValues = valuesFor (field.getValueType ());
               CrystalValue value =  columnValues[row];
               // A value that is not a FormulaValue becomes a null item, which keeps one item per
               // field in the row.
               values.add (value instanceof FormulaValue ? CRPromptValue.fromFormulaValue ((FormulaValue) value) : null);

               // Only stops after the current row, so every later field still gets its item in
               // this row.
               if (row + 1 == columnValues.length) {
                   stop = true;
               }
           }

           rows.add (values);
       }

       // No sort order is given.
       return new LOVRowset (fields,  rows);
   }

   public static enum DataType {
       STRING, NUMBER, CURRENCY, BOOLEAN, DATE, TIME, DATETIME;
   }

   /**
    * Picks a fixed sample column by the numeric value of the prompt value type. Every case returns
    * five values except one, which returns two.
    */
   static CrystalValue[] valuesFor (PromptValueType ropetoryValueType) {

       switch (ropetoryValueType.value ()) {

           case 0:
               return new CrystalValue[] {
                       NumberValue.fromLong (1),
                       NumberValue.fromLong (2),
                       NumberValue.fromLong (3),
                       NumberValue.fromLong (4),
                       NumberValue.fromLong (5)
               };

           // Only two values here, so any object with a field of this type yields a stub of at
           // most two rows.
           case 2:
               return new CrystalValue[] {
                       BooleanValue.TRUE,
                       BooleanValue.FALSE,
               };

           case 3:
               return new CrystalValue[] {
                       DateValue.fromYMD (2010, 10, 10),
                       DateValue.fromYMD (2006, 9, 26),
                       DateValue.fromYMD (1999, 1, 1),
                       DateValue.fromYMD (2009, 9, 9),
                       DateValue.fromYMD (2012, 12, 12),
               };

           case 6:
               return new CrystalValue[] {
                       TimeValue.fromHMS (1, 0, 0),
                       TimeValue.fromHMS (2, 0, 0),
                       TimeValue.fromHMS (3, 0, 0),
                       TimeValue.fromHMS (4, 0, 0),
                       TimeValue.fromHMS (5, 0, 0),
               };

           // Each value combines the samples of case 3 and case 6 at the same position.
           case 5:
               return new CrystalValue[] {

                       DateTimeValue.fromDateAndTimeValues
                           (DateValue.fromYMD (2010, 10, 10), TimeValue.fromHMS (1, 0, 0)),
                       DateTimeValue.fromDateAndTimeValues
                           (DateValue.fromYMD (2006, 9, 26), TimeValue.fromHMS (2, 0, 0)),
                       DateTimeValue.fromDateAndTimeValues
                           (DateValue.fromYMD (1999, 1, 1), TimeValue.fromHMS (3, 0, 0)),
                       DateTimeValue.fromDateAndTimeValues
                           (DateValue.fromYMD (2009, 9, 9), TimeValue.fromHMS (4, 0, 0)),
                       DateTimeValue.fromDateAndTimeValues
                           (DateValue.fromYMD (2012, 12, 12), TimeValue.fromHMS (5, 0, 0))
               };

           case 4:
               return new CrystalValue[] {
                       StringValue.fromString ("Row1"),
                       StringValue.fromString ("Row2"),
                       StringValue.fromString ("Row3"),
                       StringValue.fromString ("Row4"),
                       StringValue.fromString ("Row5"),
               };

           // Any other type value gets the same five strings as case 4.
           default:
           return new CrystalValue[] {
                       StringValue.fromString ("Row1"),
                       StringValue.fromString ("Row2"),
                       StringValue.fromString ("Row3"),
                       StringValue.fromString ("Row4"),
                       StringValue.fromString ("Row5"),
               };

       }
   }
}
