/*
 * Represents field data types as a fixed set of shared instances, each wrapping an integer code.
 * The private constructor means the only instances are the constants below. from_int and
 * from_string return those same constants, so instances can be compared by identity. toString
 * gives the XML-facing name, toVariantTypeString a shorter type name, and isPrimitiveType
 * classifies a type by its code.
 */
package com.jalrolor.sdk.occa.report.data;

public final class FieldValueType
{
  /**
   * The codes are not contiguous: 16–19, 25–249 and 251–254 are unused, and from_int rejects them.
   */
  public static final int _int8sField = 0;
  public static final int _int8uField = 1;
  public static final int _int16sField = 2;
  public static final int _int16uField = 3;
  public static final int _int32sField = 4;
  public static final int _int32uField = 5;
  public static final int _numberField = 6;
  public static final int _currencyField = 7;
  public static final int _booleanField = 8;
  public static final int _dateField = 9;
  public static final int _timeField = 10;
  public static final int _stringField = 11;
  public static final int _transientMemoField = 12;
  public static final int _persistentMemoField = 13;
  public static final int _blobField = 14;
  public static final int _dateTimeField = 15;
  public static final int _bitmapField = 20;
  public static final int _iconField = 21;
  public static final int _pictureField = 22;
  public static final int _oleField = 23;
  public static final int _chartField = 24;
  public static final int _sameAsInputField = 250;
  public static final int _unknownField = 255;
  public static final FieldValueType int8sField = new FieldValueType(0);
  public static final FieldValueType int8uField = new FieldValueType(1);
  public static final FieldValueType int16sField = new FieldValueType(2);
  public static final FieldValueType int16uField = new FieldValueType(3);
  public static final FieldValueType int32sField = new FieldValueType(4);
  public static final FieldValueType int32uField = new FieldValueType(5);
  public static final FieldValueType numberField = new FieldValueType(6);
  public static final FieldValueType currencyField = new FieldValueType(7);
  public static final FieldValueType booleanField = new FieldValueType(8);
  public static final FieldValueType dateField = new FieldValueType(9);
  public static final FieldValueType timeField = new FieldValueType(10);
  public static final FieldValueType stringField = new FieldValueType(11);
  public static final FieldValueType transientMemoField = new FieldValueType(12);
  public static final FieldValueType persistentMemoField = new FieldValueType(13);
  public static final FieldValueType blobField = new FieldValueType(14);
  public static final FieldValueType dateTimeField = new FieldValueType(15);
  public static final FieldValueType bitmapField = new FieldValueType(20);
  public static final FieldValueType iconField = new FieldValueType(21);
  public static final FieldValueType pictureField = new FieldValueType(22);
  public static final FieldValueType oleField = new FieldValueType(23);
  public static final FieldValueType chartField = new FieldValueType(24);
  public static final FieldValueType sameAsInputField = new FieldValueType(250);
  public static final FieldValueType unknownField = new FieldValueType(255);
  /**
   * Set once by the private constructor and never changed afterwards.
   */
  private int code = 0;
  
  private FieldValueType(int codeParam)
  {
    code = codeParam;
  }
  
  public static final FieldValueType from_int(int codeParam)
  {
    // Maps a code back to its shared constant, so from_int(x.value()) returns x itself for every
    // constant.
    switch (codeParam)
    {
    case 0: 
      return int8sField;
    case 1: 
      return int8uField;
    case 2: 
      return int16sField;
    case 3: 
      return int16uField;
    case 4: 
      return int32sField;
    case 5: 
      return int32uField;
    case 6: 
      return numberField;
    case 7: 
      return currencyField;
    case 8: 
      return booleanField;
    case 9: 
      return dateField;
    case 10: 
      return timeField;
    case 11: 
      return stringField;
    case 12: 
      return transientMemoField;
    case 13: 
      return persistentMemoField;
    case 14: 
      return blobField;
    case 15: 
      return dateTimeField;
    case 20: 
      return bitmapField;
    case 21: 
      return iconField;
    case 22: 
      return pictureField;
    case 23: 
      return oleField;
    case 24: 
      return chartField;
    case 250: 
      return sameAsInputField;
    case 255: 
      return unknownField;
    default: 
      // Any code without a constant, for example 16 or 100, fails here rather than producing a new
      // instance.
      throw new IndexOutOfBoundsException();
    }
  }
  
  public static final FieldValueType from_string(String codeParam)
  {
    // Accepts either the XSD-prefixed name or a short name for most types. A few types accept only
    // one spelling ("currency", "xsd:string", "blob"). A null argument throws NullPointerException
    // from the first equals call.
    if ((codeParam.equals("xsd:byte")) || (codeParam.equals("int8s"))) {
      return int8sField;
    }
    if ((codeParam.equals("xsd:unsignedByte")) || (codeParam.equals("int8u"))) {
      return int8uField;
    }
    if ((codeParam.equals("xsd:short")) || (codeParam.equals("int16s"))) {
      return int16sField;
    }
    if ((codeParam.equals("xsd:unsignedShort")) || (codeParam.equals("int16u"))) {
      return int16uField;
    }
    if ((codeParam.equals("xsd:long")) || (codeParam.equals("int32s"))) {
      return int32sField;
    }
    if ((codeParam.equals("xsd:unsignedLong")) || (codeParam.equals("int32u"))) {
      return int32uField;
    }
    if ((codeParam.equals("xsd:decimal")) || (codeParam.equals("number"))) {
      return numberField;
    }
    if (codeParam.equals("currency")) {
      return currencyField;
    }
    if ((codeParam.equals("xsd:boolean")) || (codeParam.equals("boolean"))) {
      return booleanField;
    }
    if ((codeParam.equals("xsd:date")) || (codeParam.equals("date"))) {
      return dateField;
    }
    if ((codeParam.equals("xsd:time")) || (codeParam.equals("time"))) {
      return timeField;
    }
    if (codeParam.equals("xsd:string")) {
      return stringField;
    }
    if ((codeParam.equals("transientMemo")) || (codeParam.equals("transientmemo"))) {
      return transientMemoField;
    }
    if ((codeParam.equals("persistentMemo")) || (codeParam.equals("persistentmemo"))) {
      return persistentMemoField;
    }
    if (codeParam.equals("blob")) {
      return blobField;
    }
    if ((codeParam.equals("xsd:dateTime")) || (codeParam.equals("datetime"))) {
      return dateTimeField;
    }
    if (codeParam.equals("bitmap")) {
      return bitmapField;
    }
    if (codeParam.equals("icon")) {
      return iconField;
    }
    if (codeParam.equals("picture")) {
      return pictureField;
    }
    if (codeParam.equals("ole")) {
      return oleField;
    }
    if (codeParam.equals("chart")) {
      return chartField;
    }
    if ((codeParam.equals("sameAsInputField")) || (codeParam.equals("sameasinputfield"))) {
      return sameAsInputField;
    }
    // An unrecognized string never fails; it yields unknownField. That is also how "unknown", the
    // name toString gives code 255, parses back.
    return unknownField;
  }
  
  public static final boolean isPrimitiveType(FieldValueType fieldValueType)
  {
    // Counts codes 0–11 plus 15 (dateTime) as primitive. Memo, blob, the picture-like types,
    // sameAsInputField and unknownField are not.
    return (fieldValueType.value() <= 11) || (fieldValueType.value() == 15);
  }
  
  @Override
  public String toString()
  {
    // Every string returned here is accepted by from_string and maps back to the same constant;
    // for example, code 9 gives "xsd:date", which parses to dateField.
    switch (code)
    {
    case 0: 
      return "xsd:byte";
    case 1: 
      return "xsd:unsignedByte";
    case 2: 
      return "xsd:short";
    case 3: 
      return "xsd:unsignedShort";
    case 4: 
      return "xsd:long";
    case 5: 
      return "xsd:unsignedLong";
    case 6: 
      return "xsd:decimal";
    case 7: 
      return "currency";
    case 8: 
      return "xsd:boolean";
    case 9: 
      return "xsd:date";
    case 10: 
      return "xsd:time";
    case 11: 
      return "xsd:string";
    case 12: 
      return "transientMemo";
    case 13: 
      return "persistentMemo";
    case 14: 
      return "blob";
    case 15: 
      return "xsd:dateTime";
    case 20: 
      return "bitmap";
    case 21: 
      return "icon";
    case 22: 
      return "picture";
    case 23: 
      return "ole";
    case 24: 
      return "chart";
    case 250: 
      return "sameAsInputField";
    default: 
      return "unknown";
    }
  }
  
  /**
   * Several codes share one name: 6 and 7 give "number", and 9, 10 and 15 give "datetime". Code 8
   * (boolean) gives "i1", the same as code 0.
   */
  public String toVariantTypeString()
  {
    switch (value())
    {
    case 0: 
      return "i1";
    case 1: 
      return "ui1";
    case 2: 
      return "i2";
    case 3: 
      return "ui2";
    case 4: 
      return "i4";
    case 5: 
      return "ui4";
    case 6: 
      return "number";
    case 7: 
      return "number";
    case 8: 
      return "i1";
    case 9: 
      return "datetime";
    case 10: 
      return "datetime";
    case 15: 
      return "datetime";
    case 11: 
      return "string";
    }
    // Codes with no short name, such as 12 or 20, fall back to the toString name; code 13, for
    // example, gives "persistentMemo".
    return toString();
  }
  
  public int value()
  {
    return code;
  }
}
