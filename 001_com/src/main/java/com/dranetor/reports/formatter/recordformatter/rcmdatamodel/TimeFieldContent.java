/*
 * Presents a formatted time field through the record-content model. It registers the field with
 * the time value type, so getValue yields a TimeValue that each component getter casts and reads.
 * The time formatting comes from the field object's time format.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMTimeField;
import com.dranetor.reports.reportdefinition.ITimeFormat;

class TimeFieldContent extends FormattedFieldContent implements IRCMTimeField {
   TimeFieldContent(RCMContext context, FormattedOtherFieldObject object) {
      super(context, object, ValueType.time);
   }

   public ITimeFormat timeProperties() {
      return this.getFieldObject().getTimeFormat();
   }

   private TimeValue getTimeValue() {
      return (TimeValue)this.getValue();
   }

   public int getHours() {
      return this.getTimeValue().getHours();
   }

   public int getMinutes() {
      return this.getTimeValue().getMinutes();
   }

   /**
    * Returns whole seconds only, so any fractional part is not included here.
    */
   public int getSeconds() {
      return this.getTimeValue().getWholeSeconds();
   }

   public long getNanoseconds() {
      return this.getTimeValue().getNanoseconds();
   }

   public double getOleDate() {
      return this.getTimeValue().getOleDate();
   }
}
