package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatObject;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.ReportObject2;

/**
 * Keeps the last formatted object of one field and reuses it while the value read through the
 * field definition stays equal.
 */
class FieldValueCache
{
  private final ReportObject2 sourceField;
  private final CellValue fieldKey;

  private Value cachedValue= null;
  private FormatObject cachedObject= null;

  FieldValueCache(ReportObject2 field)
  {
    this.sourceField= field;
    fieldKey= sourceField.getFieldDefinition();
  }

  public FormatObject lookup(FieldKey value)
  {
    if (fieldKey == null)
    {
      //this adds caching even in those cases where there is no
      //field definition to compare with
      return cachedObject;
    }

    try
    {
      Value current= value.readValue(fieldKey);
      // Treated as a miss when the value differs from the stored one; a null stored value only
      // matches a null current value.
      if ((cachedValue != null && ! cachedValue.equals(current)) ||
              (cachedValue == null && cachedValue != current)    )
      {
        return null;
      }
    }
    catch (FormatException fe)
    {
      // A value that cannot be read counts as a miss.
      return null;
    };

    return cachedObject;
  };

  public void store(FieldKey fields,FormatObject text)
  {
    try
    {
      //this adds caching even in those cases where there is no
      //field definition to compare with; the field value is only
      //read when there is a field definition
      if (fieldKey != null)
        cachedValue= fields.readValue(fieldKey);
    }
    catch (FormatException foe)
    {
      // Drop the object when the value cannot be read, so a later lookup returns null instead of a
      // result paired with an older value.
      cachedObject= null;
      return;
    };
    cachedObject= text;
  };
};
