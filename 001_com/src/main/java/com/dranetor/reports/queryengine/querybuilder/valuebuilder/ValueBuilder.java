/*
 * Turns a report value into the text of an SQL literal for a query string.
 * convertFieldValueToString is the entry point. It checks that the value's own type fits the
 * requested column type and converts dates and date-times into each other where needed. It then
 * hands off to one converter per kind, and each converter clears the shared StringBuffer and
 * writes the literal into it. The converters spell literals with delimiter fields that
 * initializeDelimiters fills once from the date-time escape style, so a subclass can change the
 * output by overriding that method or single converters. dataTypesAreCompatible separately groups
 * type codes into families that may be compared.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderResources;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

public class ValueBuilder
implements IValueBuilder {
  /**
   * Literal spellings used by the converters; they are assigned only in initializeDelimiters, so
   * they stay null until the constructor has run it.
   */
  protected DateTimeEscSeqType dateTimeEscSeqType;
  protected UnicodeConversionOptionType unicodeConversionOption;
  protected boolean detectParameterMarkers;
  protected String quote;
  protected String userWildcardAny;
  protected String userWildcardOne;
  protected String sqlWildcardAny;
  protected String sqlWildcardOne;
  protected String timePrefix;
  protected String hexPrefix;
  protected String datePrefix;
  protected String dateTimePrefix;
  protected String dateTimeSuffix;
  protected String nullLiteral;
  protected String emptyText;
  protected String dateSuffix;
  protected String timeSuffix;

  /**
   * Package-private, so builders are made within this package. The constructor calls
   * initializeDelimiters last, and an override of it runs before any subclass field initializers,
   * so it must not rely on subclass fields.
   */
  ValueBuilder(DateTimeEscSeqType dateTimeEscSeqType, UnicodeConversionOptionType unicodeConversionOptionType, boolean bl) {
    this.dateTimeEscSeqType = dateTimeEscSeqType;
    this.unicodeConversionOption = unicodeConversionOptionType;
    this.detectParameterMarkers = bl;
    this.initializeDelimiters();
  }

  protected void initializeDelimiters() {
    this.quote = "'";
    this.hexPrefix = "0x";
    this.userWildcardAny = "*";
    this.userWildcardOne = "?";
    this.sqlWildcardAny = "%";
    this.sqlWildcardOne = "_";
    this.nullLiteral = " NULL ";
    this.emptyText = "";
    // Escape style 1 wraps literals in ODBC-style escapes such as {d '…'}, style 2 puts '#' on
    // both sides, and any other value, including 0, falls back to plain single quotes.
    switch (this.dateTimeEscSeqType.value()) {
      case 1: {
        this.dateTimePrefix = "{ts '";
        this.dateTimeSuffix = "'}";
        this.datePrefix = "{d '";
        this.dateSuffix = "'}";
        this.timePrefix = "{t '";
        this.timeSuffix = "'}";
        break;
      }
      case 2: {
        this.dateTimePrefix = "#";
        this.dateTimeSuffix = "#";
        this.datePrefix = "#";
        this.dateSuffix = "#";
        this.timePrefix = "#";
        this.timeSuffix = "#";
        break;
      }
      case 0: 
      default: {
        this.dateTimePrefix = "'";
        this.dateTimeSuffix = "'";
        this.datePrefix = "'";
        this.dateSuffix = "'";
        this.timePrefix = "'";
        this.timeSuffix = "'";
      }
    }
  }

  @Override
  public void convertFieldValueToString(ValueType valueType, int n, CrystalValue crystalValue, boolean bl, boolean bl2, boolean bl3, ExtendableOptions extendableOptions, StringBuffer stringBuffer) throws QueryBuilderException, IllegalArgumentException {
    CrystalValue crystalValue2 = crystalValue;
    // The buffer is cleared first so it holds only this literal; a null value yields NULL with a
    // space on each side.
    stringBuffer.delete(0, stringBuffer.length());
    if (crystalValue2 == null) {
      stringBuffer.append(this.nullLiteral);
      return;
    }
    // Each case pairs a requested type code with the CrystalValue types it accepts. A mismatch
    // raises QueryBuilderException, and a code with no case, such as 12, 13 or 14, raises
    // IllegalArgumentException.
    switch (valueType.value()) {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
      case 6: 
      case 7: 
      case 16: 
      case 17: 
      case 18: {
        // Any numeric or currency value is accepted for every numeric code, so an int8u value may
        // fill a decimal column; the message key names currency for all of them.
        if (!crystalValue2.getValueType().equals(ValueType.currency) && !crystalValue2.getValueType().equals(ValueType.int8u) && !crystalValue2.getValueType().equals(ValueType.int8s) && !crystalValue2.getValueType().equals(ValueType.int16u) && !crystalValue2.getValueType().equals(ValueType.int16s) && !crystalValue2.getValueType().equals(ValueType.int32u) && !crystalValue2.getValueType().equals(ValueType.int32s) && !crystalValue2.getValueType().equals(ValueType.int64u) && !crystalValue2.getValueType().equals(ValueType.int64s) && !crystalValue2.getValueType().equals(ValueType.number) && !crystalValue2.getValueType().equals(ValueType.decimal)) {
          throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchCurrency");
        }
        this.convertNumberValue(crystalValue2, extendableOptions, stringBuffer);
        break;
      }
      case 8: {
        if (!crystalValue2.getValueType().equals(ValueType.bool)) {
          throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchBoolean");
        }
        this.convertBooleanValue(crystalValue2, extendableOptions, stringBuffer);
        break;
      }
      case 9: {
        // A date-time is narrowed to its date part; a plain date passes unchanged.
        if (crystalValue2.getValueType().equals(ValueType.dateTime)) {
          crystalValue2 = ((DateTimeValue)crystalValue2).getDateValue();
        } else if (!crystalValue2.getValueType().equals(ValueType.date)) {
          throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchDate");
        }
        this.convertDateValue(crystalValue2, n, extendableOptions, stringBuffer);
        break;
      }
      case 10: {
        if (!crystalValue2.getValueType().equals(ValueType.time)) {
          throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchTime");
        }
        this.convertTimeValue(crystalValue2, extendableOptions, stringBuffer);
        break;
      }
      case 11: {
        if (!crystalValue2.getValueType().equals(ValueType.string)) {
          throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchString");
        }
        // bl3 is the caller's request to quote. checkParamMarker can only turn it off, through the
        // BooleanParam holder, when the text looks like a {?...} marker.
        QueryBuilderUtilities.BooleanParam booleanParam = new QueryBuilderUtilities.BooleanParam();
        booleanParam.value = bl3;
        this.checkParamMarker(crystalValue2, booleanParam);
        boolean bl4 = booleanParam.value;
        this.convertStringValue(crystalValue2, n, bl, bl2, bl4, extendableOptions, stringBuffer);
        break;
      }
      case 15: {
        // A plain date is widened to a date-time before formatting, the reverse of case 9.
        if (crystalValue2.getValueType().equals(ValueType.date)) {
          crystalValue2 = DateTimeValue.fromDateValue((DateValue)crystalValue2);
        } else if (!crystalValue2.getValueType().equals(ValueType.dateTime)) {
          throw new QueryBuilderException("RCICRC99999999", "", QueryBuilderResources.getFactory(), "ValueTypeMismatchDateTime");
        }
        this.convertDateTimeValue(crystalValue2, extendableOptions, stringBuffer);
        break;
      }
      default: {
        throw new IllegalArgumentException();
      }
    }
  }

  @Override
  public boolean dataTypesAreCompatible(ValueType valueType, ValueType valueType2) {
    // Codes compare by family. 255 matches nothing, not even itself, because it is tested before
    // equality; equal codes match; the eleven numeric codes match each other; 9, 10 and 15 match
    // each other; 11 and 13 match only each other. For example, 9 with 15 gives true, and 8 with 0
    // gives false.
    int n = valueType.value();
    int n2 = valueType2.value();
    if (n == 255 || n2 == 255) {
      return false;
    }
    if (n == n2) {
      return true;
    }
    if ((n == 1 || n == 0 || n == 3 || n == 2 || n == 5 || n == 4 || n == 18 || n == 17 || n == 16 || n == 6 || n == 7) && (n2 == 1 || n2 == 0 || n2 == 3 || n2 == 2 || n2 == 5 || n2 == 4 || n2 == 18 || n2 == 17 || n2 == 16 || n2 == 6 || n2 == 7)) {
      return true;
    }
    if ((n == 9 || n == 10 || n == 15) && (n2 == 9 || n2 == 10 || n2 == 15)) {
      return true;
    }
    if (n == 11 || n == 13) {
      return n2 == 11 || n2 == 13;
    }
    return false;
  }

  /**
   * Writes only the opening part and leaves the rest to appendStringBody, so the two must stay in
   * step: the closing quote is added there under the same bit-1 and bl3 tests.
   */
  protected void convertStringValue(CrystalValue crystalValue, int n, boolean bl, boolean bl2, boolean bl3, ExtendableOptions extendableOptions, StringBuffer stringBuffer) {
    stringBuffer.delete(0, stringBuffer.length());
    // Bit 1 of the flags selects hex output instead of a quoted literal
    if ((n & 1) != 0) {
      stringBuffer.append(this.hexPrefix);
    } else {
      if (bl3) {
        stringBuffer.append(this.quote);
      }
    }
    this.appendStringBody(crystalValue, n, bl, bl2, bl3, extendableOptions, stringBuffer);
  }

  protected void appendStringBody(CrystalValue crystalValue, int n, boolean bl, boolean bl2, boolean bl3, ExtendableOptions extendableOptions, StringBuffer stringBuffer) {
    int n2;
    String string = ((StringValue)crystalValue).getString();
    // Walks the text one character at a time. With bl3 each quote is doubled, and with bl2 the
    // user wildcards * and ? become % and _. The quote test runs before the wildcard tests.
    for (n2 = 0; n2 < string.length(); ++n2) {
      if (bl3 && string.substring(n2, n2 + 1).equals(this.quote)) {
        stringBuffer.append(this.quote);
        stringBuffer.append(this.quote);
        continue;
      }
      if (bl2 && string.substring(n2, n2 + 1).equals(this.userWildcardAny)) {
        stringBuffer.append(this.sqlWildcardAny);
        continue;
      }
      if (bl2 && string.substring(n2, n2 + 1).equals(this.userWildcardOne)) {
        stringBuffer.append(this.sqlWildcardOne);
        continue;
      }
      stringBuffer.append(string.substring(n2, n2 + 1));
    }
    // Outside hex mode, bl appends a trailing % before the closing quote. Example: O'Br* with bl,
    // bl2 and bl3 set gives 'O''Br%%'.
    if ((n & 1) == 0) {
      if (bl) {
        stringBuffer.append(this.sqlWildcardAny);
      }
      if (bl3) {
        stringBuffer.append(this.quote);
      }
    }
  }

  protected void convertNumberValue(CrystalValue crystalValue, ExtendableOptions extendableOptions, StringBuffer stringBuffer) {
    String string;
    stringBuffer.delete(0, stringBuffer.length());
    if (crystalValue instanceof NumberValue) {
      string = ((NumberValue)crystalValue).toString();
    } else {
      CrystalAssert.ASSERT(crystalValue instanceof CurrencyValue);
      string = ((CurrencyValue)crystalValue).toString();
    }
    // Drops the first two characters and the last one of the value's text form and keeps the rest
    // as the number text.
    String string2 = string.substring(2, string.length() - 1);
    if (string2.indexOf("E") >= 0 || string2.indexOf("e") >= 0) {
      // Exponent form: use the plain integer text when it is exact
      Double d = Double.valueOf(string2);
      String string3 = Long.toString(d.longValue());
      Double d2 = Double.valueOf(string3);
      if (d2.compareTo(d) == 0) {
        string2 = string3;
      }
    } else if (string2.indexOf(".") > 0) {
      // Drop a fraction made only of zeros
      int n;
      // Scans back over trailing zeros and cuts the fraction only when the scan reaches the point,
      // so 12.000 becomes 12 while 12.500 is written unchanged. The scan stops at the point at the
      // latest, since indexOf found one after index 0.
      for (n = string2.length() - 1; string2.charAt(n) == '0'; --n) {
      }
      if (string2.charAt(n) == '.') {
        string2 = string2.substring(0, n);
      }
    }
    stringBuffer.append(string2);
  }

  protected void convertTimeValue(CrystalValue crystalValue, ExtendableOptions extendableOptions, StringBuffer stringBuffer) {
    String string = ((TimeValue)crystalValue).toString();
    stringBuffer.delete(0, stringBuffer.length());
    stringBuffer.append(this.timePrefix);
    // Keeps the eight characters at positions 2 to 9 of the time's text form, between the time
    // delimiters.
    stringBuffer.append(string.substring(2, 10));
    stringBuffer.append(this.timeSuffix);
  }

  protected void convertDateValue(Object object, int n, ExtendableOptions extendableOptions, StringBuffer stringBuffer) {
    String string = ((DateValue)object).toString();
    stringBuffer.delete(0, stringBuffer.length());
    stringBuffer.append(this.datePrefix);
    // Rebuilds the date from fixed positions of its text form: four characters, then two, then
    // two, joined by hyphens.
    stringBuffer.append(string.substring(2, 6));
    stringBuffer.append("-");
    stringBuffer.append(string.substring(7, 9));
    stringBuffer.append("-");
    stringBuffer.append(string.substring(10, 12));
    stringBuffer.append(this.dateSuffix);
  }

  protected void convertDateTimeValue(Object object, ExtendableOptions extendableOptions, StringBuffer stringBuffer) {
    String string = ((DateTimeValue)object).getDateValue().toString();
    String string2 = ((DateTimeValue)object).getTimeValue().toString();
    stringBuffer.delete(0, stringBuffer.length());
    stringBuffer.append(this.dateTimePrefix);
    stringBuffer.append(string.substring(2, 6));
    stringBuffer.append("-");
    stringBuffer.append(string.substring(7, 9));
    stringBuffer.append("-");
    stringBuffer.append(string.substring(10, 12));
    stringBuffer.append(" ");
    // The date-time literal is the date in convertDateValue's layout, a space, then the time in
    // convertTimeValue's layout, all inside the date-time delimiters.
    stringBuffer.append(string2.substring(2, 10));
    stringBuffer.append(this.dateTimeSuffix);
  }

  protected void convertBooleanValue(CrystalValue crystalValue, ExtendableOptions extendableOptions, StringBuffer stringBuffer) {
    boolean bl = ((BooleanValue)crystalValue).getBoolean();
    stringBuffer.delete(0, stringBuffer.length());
    // Booleans become the digits 1 and 0, never a keyword.
    if (bl) {
      stringBuffer.append("1");
    } else {
      stringBuffer.append("0");
    }
  }

  protected void checkParamMarker(CrystalValue crystalValue, QueryBuilderUtilities.BooleanParam booleanParam) {
    if (!this.detectParameterMarkers) {
      return;
    }
    String string = ((StringValue)crystalValue).getString();
    int n = string.length();
    // Text shorter than four characters cannot hold {?, a name character and }, so {?} stays
    // quoted. This method only ever clears the flag, never sets it, and does nothing when
    // detection is off.
    if (n < 4) {
      return;
    }
    // A "{?...}" value is a parameter marker and is not quoted
    if (string.charAt(0) == '{' && string.charAt(1) == '?' && string.charAt(n - 1) == '}') {
      booleanParam.value = false;
    }
  }
}
