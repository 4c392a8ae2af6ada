/*
 * Defines the data types a report field value can have as a closed set of shared instances, each
 * paired with a public int constant holding the same number. The private constructor means the
 * static fields are the only instances, and from_int and from_string return those same objects, so
 * instances can be compared with ==. toString gives each type's XML name, and from_string maps
 * that name back to the same instance. toVariantTypeString gives a shorter variant type name for
 * each type.
 */
package com.jalrolor.sdk.occa.report.data;

public final class FieldValueType
{
  /**
   * These int constants allow switch statements over value(). Each must equal the number passed to
   * the instance of the same name below.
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
  /**
   * Numbering jumps from 15 to 20 here. The gaps 16–19, 25–249 and 251–254 have no instance, so
   * from_int rejects them.
   */
  public static final int _bitmapField = 20;
  public static final int _iconField = 21;
  public static final int _pictureField = 22;
  public static final int _oleField = 23;
  public static final int _chartField = 24;
  
  /**
   * These two sit well outside the ordinary type range. isPrimitiveType returns false for both.
   */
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
   * Set once by the constructor and never changed afterwards.
   */
  private int _value = 0;
  
  private FieldValueType(int value)
  {
    _value = value;
  }
  
  /**
   * Returns the shared instance for a known number and throws IndexOutOfBoundsException for any
   * other number, for example 16 or 300.
   */
  public static final FieldValueType from_int(int value)
  {
    switch (value)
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
    }
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Accepts the XSD name that toString writes and, for most types, a short alternative. Any
   * unrecognized name, including "unknown", returns unknownField instead of throwing. A null name
   * throws NullPointerException on the first equals call.
   */
  public static final FieldValueType from_string(String name)
  {
    if ((name.equals("xsd:byte")) || (name.equals("int8s"))) {
      return int8sField;
    }
    if ((name.equals("xsd:unsignedByte")) || (name.equals("int8u"))) {
      return int8uField;
    }
    if ((name.equals("xsd:short")) || (name.equals("int16s"))) {
      return int16sField;
    }
    if ((name.equals("xsd:unsignedShort")) || (name.equals("int16u"))) {
      return int16uField;
    }
    if ((name.equals("xsd:long")) || (name.equals("int32s"))) {
      return int32sField;
    }
    if ((name.equals("xsd:unsignedLong")) || (name.equals("int32u"))) {
      return int32uField;
    }
    if ((name.equals("xsd:decimal")) || (name.equals("number"))) {
      return numberField;
    }
    // Only the short form is accepted for currency, because toString writes it without an XSD
    // prefix.
    if (name.equals("currency")) {
      return currencyField;
    }
    if ((name.equals("xsd:boolean")) || (name.equals("boolean"))) {
      return booleanField;
    }
    if ((name.equals("xsd:date")) || (name.equals("date"))) {
      return dateField;
    }
    if ((name.equals("xsd:time")) || (name.equals("time"))) {
      return timeField;
    }
    // Only the XSD form maps to the string type. A plain "string", which toVariantTypeString
    // produces, falls through to unknownField.
    if (name.equals("xsd:string")) {
      return stringField;
    }
    // Both spellings are accepted, but toString writes only the camel-case one.
    if ((name.equals("transientMemo")) || (name.equals("transientmemo"))) {
      return transientMemoField;
    }
    if ((name.equals("persistentMemo")) || (name.equals("persistentmemo"))) {
      return persistentMemoField;
    }
    if (name.equals("blob")) {
      return blobField;
    }
    if ((name.equals("xsd:dateTime")) || (name.equals("datetime"))) {
      return dateTimeField;
    }
    if (name.equals("bitmap")) {
      return bitmapField;
    }
    if (name.equals("icon")) {
      return iconField;
    }
    if (name.equals("picture")) {
      return pictureField;
    }
    if (name.equals("ole")) {
      return oleField;
    }
    if (name.equals("chart")) {
      return chartField;
    }
    
    if ((name.equals("sameAsInputField")) || (name.equals("sameasinputfield"))) {
      return sameAsInputField;
    }
    return unknownField;
  }
  
  /**
   * True for values 0 through 11 and for dateTime (15). For example, memo (12) and blob (14) are
   * false. A null type throws NullPointerException.
   */
  public static final boolean isPrimitiveType(FieldValueType type)
  {
    if ((type.value() <= 11) || (type.value() == 15)) {
      return true;
    }
    return false;
  }
  
  /**
   * The names written here are the inverse of from_string: every instance, including unknownField
   * through its fallback, maps back to itself.
   */
  public String toString()
  {
    switch (_value)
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
    case 255: 
      return "unknown";
    
    case 250: 
      return "sameAsInputField";
    }
    return "unknown";
  }
  
  /**
   * Maps integer sizes to short codes such as "i4", number and currency to "number", and all three
   * date and time types to "datetime". Any other type uses its toString name, so blob gives
   * "blob".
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
    // Boolean shares the code of the signed 8-bit type.
    case 8: 
      return "i1";
    case 9: 
    case 10: 
    case 15: 
      return "datetime";
    case 11: 
      return "string";
    }
    return toString();
  }
  
  public int value()
  {
    return _value;
  }
}
