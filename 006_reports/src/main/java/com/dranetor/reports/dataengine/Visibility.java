/*
 * Three-valued visibility of a report object, either always, never or conditionally shown, with an
 * int code for each. fromCode and isValidCode map codes to the shared constants. forReportObject
 * classifies an object from its format, where the first matching rule wins. A suppress formula
 * gives conditional, and plain suppression gives never. Zero suppression on numeric or currency
 * fields, duplicate suppression, word wrap on a text object, or a sort field in a section format
 * each give conditional. Anything else is always visible.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.FieldInsertFactory;
import com.dranetor.reports.reportdefinition.FormatOptions;
import com.dranetor.reports.reportdefinition.FormatSettings;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.TextObject2;

public class Visibility
{
  // codes
  public static final int ALWAYS_VISIBLE_CODE = 0;
  public static final int NEVER_VISIBLE_CODE = 1;
  public static final int CONDITIONAL_VISIBLE_CODE = 2;

  // visibility
  public static final Visibility ALWAYS = new Visibility(ALWAYS_VISIBLE_CODE);
  public static final Visibility NEVER = new Visibility(NEVER_VISIBLE_CODE);
  public static final Visibility CONDITIONAL = new Visibility(CONDITIONAL_VISIBLE_CODE);

  private final int code;

  /**
   * Private, so instances come only from the three constants and the fallback in fromCode;
   * toString matches on the code, not on identity.
   */
  private Visibility(int code)
  {
    this.code = code;
  }

  public static Visibility fromCode( int visCode )
  {
    switch (visCode)
    {
      case ALWAYS_VISIBLE_CODE:
        return ALWAYS;
      case NEVER_VISIBLE_CODE:
        return NEVER;
      case CONDITIONAL_VISIBLE_CODE:
        return CONDITIONAL;
    }
    // For an unknown code, after the assert, a fresh instance is returned that is none of the
    // three constants by reference; its toString asserts and gives an empty string.
    CrystalAssert.check(false);
    return new Visibility(visCode);
  }

  public static boolean isValidCode( int code )
  {
    switch (code)
    {
      case ALWAYS_VISIBLE_CODE:
        // fall through
      case NEVER_VISIBLE_CODE:
        // fall through
      case CONDITIONAL_VISIBLE_CODE:
        // fall through
        return true;
    }
    return false;
  }
  public int getCode()
  {
    return code;
  }

  public String toString()
  {
    switch (code)
    {
      case ALWAYS_VISIBLE_CODE:
        return "alwaysVisible";
      case NEVER_VISIBLE_CODE:
        return "neverVisible";
      case CONDITIONAL_VISIBLE_CODE:
        return "conditionallyVisible";
    }
    CrystalAssert.check(false);
    return "";
  }

  public static Visibility forReportObject(ConnectionTarget obj)
  {
    final FormatOptions format = obj.getObjectFormat();
    // The formula test comes before the plain suppressed flag, so an object that has both is
    // classed as conditional, not never.
    if (!BoxElement.isNullOrInvalid(format.getSuppressFormula()))
    {
      return CONDITIONAL;
    }
    if (format.isSuppressed())
    {
      return NEVER;
    }

    // check suppress if zero for numeric and currency fields
    if (obj instanceof FieldInsertFactory)
    {
      FormatSettings settings = ((FieldInsertFactory) obj).getFormula();
      NumericFieldProperties numberFormat;
      ValueType valueType = obj.getFieldDefinition().getDefaultFormat();
      // Numeric types read the main number format and currency reads the secondary one; any other
      // type skips the zero check.
      if (valueType.isNumeric())
      {
        numberFormat = settings.getFormatData();
      }
      else if (valueType == ValueType.CURRENCY)
      {
        numberFormat = settings.getSecondaryFormat();
      }
      else
      {
        numberFormat = null;
      }

      if (numberFormat != null)
      {
        if  (numberFormat.isSuppressZero() ||
          !BoxElement.isNullOrInvalid(numberFormat.getSuppressIfZeroFormat()))
        {
            return CONDITIONAL;
        }
      }
    }

    boolean usesLongTextVisibility = false;
    if (obj instanceof FieldInsertFactory)
    {
      FormatSettings settings = ((FieldInsertFactory) obj).getFormula();
      if (settings != null)
      {
        usesLongTextVisibility =
          settings.isSuppressIfDuplicate() ||
          !BoxElement.isNullOrInvalid(settings.getSuppressIfDuplicateValue());
      }
    }
    else if (obj instanceof TextObject2)
    {
      // Word wrap on a text object is treated like duplicate suppression on a field: either one
      // makes the object conditional.
      usesLongTextVisibility = ((TextObject2) obj).isWordWrap();
    }
    if (usesLongTextVisibility)
    {
      return CONDITIONAL;
    }

    if (obj instanceof Section)
    {
      // Only Section objects reach this test, and a format that uses a sort field makes them
      // conditional.
      if (((Section) obj).getFormat().usesSortField())
      {
        return CONDITIONAL;
      }
    }
    return ALWAYS;
  }
}
