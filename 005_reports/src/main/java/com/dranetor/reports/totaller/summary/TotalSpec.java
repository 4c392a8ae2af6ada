/*
 * Plain value holder whose public fields are set once by the constructor and then read directly.
 * SummaryTotaller.writeTotal fills one per column field with the group level, a zero sort order,
 * empty strings and the group's two values as bounds.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.Value;

/**
 * The TotalSpec holds the values written for a column field.
 */
public class TotalSpec
{
   public int level = 0;

   public int sortOrder = 0;
   public String name = "";
   public String label = "";
   public String description = "";
   /**
    * Either bound may be null, since writeTotal passes the group values exactly as it gets them.
    */
   public Value lowerBound = null;
   public Value upperBound = null;

   public TotalSpec(int level, int sortOrder, String name, String
                    labelText, String description, Value lowerBound,
                    Value upperBound)
   {
      this.level = level;
      this.sortOrder = sortOrder;
      this.name = name;
      this.label = labelText;
      this.description = description;
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
   }
}
