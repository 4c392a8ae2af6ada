/*
 * Chooses the formatter for a field object by the value type of its field definition.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.jalrolor.reports.reportdefinition.FieldObject;

public class ObjectFormatterFactory
{
  public static ReportObjectFormatter createFormatter(
    FormatState formatState,
    FormatState parentFormatState,
    FieldObject fieldInsertFactory,
    ChangeContext updateState
  ) throws FormatException
  {
    ValueType valueType = fieldInsertFactory.getFieldDefinition().getValueType();
    // BLOB and picture fields get a BlobFieldFormatter unless they are set to show as text; those,
    // and every other value type, get a FieldObjectFormatter.
    if (valueType == ValueType.BLOB || valueType == ValueType.PICTURE)
    {
      if (fieldInsertFactory.showsAsText())
      {
        return new FieldObjectFormatter(
          formatState,
          parentFormatState,
          fieldInsertFactory,
          updateState);
      }
      else
      {
        return new BlobFieldFormatter(
          formatState,
          parentFormatState,
          fieldInsertFactory,
          updateState);
      }
    }
    else
    {
      return new FieldObjectFormatter(
        formatState,
        parentFormatState,
        fieldInsertFactory,
        updateState);
    }
  }

  /**
   * Private, so the class is used only through its static method.
   */
  private ObjectFormatterFactory()
  {
  }

}
