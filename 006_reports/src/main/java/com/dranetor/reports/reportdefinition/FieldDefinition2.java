/*
 * Abstract base for report field definitions. It holds a field's name, value type, byte size,
 * custom display text and a maximum byte count, and most of its is-queries default to false for
 * subclasses to override. getFieldKind folds those queries into a single kind, whose code
 * writeType stores. Display names go through getFormulaName, which caches the raw name only while
 * the parent field manager has updates enabled; renaming clears that cache. writeField and
 * readField move a field through record 113, and the static writeValue and readValue convert typed
 * values to and from length-prefixed archive data.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ObservableObject;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.OperandField;
import com.torvevia.reports.dpom.processingplan.ConvertDateTimeType;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class FieldDefinition2 extends ObservableObject implements OperandField, ReportSerializable {

  private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.fielddefinition");
  /**
   * Raw name returned by getRawName and getBaseName, and the default text that setCustomText
   * compares against.
   */
  protected String fieldName = ""; 
  /**
   * Filled lazily by getFormulaName; null means nothing is cached yet, and setFieldName resets it
   * to null so a rename becomes visible.
   */
  protected String cachedFormulaName = null; 
  protected ValueType valueType;
  /**
   * Size in bytes, defaulting to 131070; for STRING fields the record's one-byte size field holds
   * half of it, capped at 255.
   */
  protected int valueSize; 
  protected FieldManagerBase parent;
  /**
   * Kept empty whenever it equals the default text (the field name, or a formula's non-empty
   * empty-text), so a non-empty value marks an override.
   */
  protected String customText; 
  /**
   * Only grows, because setMaxBytes ignores any value that is not larger than the current one.
   */
  protected int maxBytes; 
  
  /**
   * The chained constructor sets the parent first, then every stored property of other overwrites
   * the defaults; the parent reference itself is shared.
   */
  FieldDefinition2(FieldDefinition2 other)
  {
     this(other.parent);
    
    fieldName = other.fieldName;
    cachedFormulaName = other.cachedFormulaName;

    valueType = other.valueType;
    valueSize = other.valueSize; 
    customText = other.customText;
    maxBytes  = other.maxBytes;
  }

  protected FieldDefinition2(FieldManagerBase parent_)
  {
    this.fieldName = "";
    this.cachedFormulaName = null;
    this.valueType = ValueType.STRING;
    // 131070 is also the cap that resolveValueSize clamps sizes to.
    this.valueSize = 131070; 
    this.parent = null;
    this.customText = "";     
    this.maxBytes = 0;
    
    this.parent = parent_;
  }
  
  public String toString()
  {
    return "Field Definition: " + getDisplayName();
  }

  public void handleEvent(Object source, ObjectKey objectKey, Object value){}

  public FieldManagerBase getParent()
  {
    return parent;
  }
       
  public Expression getFormulaSource()
  {
    CrystalAssert.check(false);
    return null;
  }
  
  /**
   * The first matching query in this fixed order wins, so a subclass that answers true to both
   * isFormula and isSummary is reported as FORMULA; if none match the result is OTHER.
   */
  public CommandKind getFieldKind()
  {
    if (isFormula())
      return CommandKind.FORMULA;
    if (isSummary())
      return CommandKind.SUMMARY;
    if (isRunningTotal())
      return CommandKind.RUNNING_TOTAL;
    if (isSpecial())
      return CommandKind.SPECIAL;
    if (isParameter())
      return CommandKind.PARAMETER;
    if (isDatabase())
      return CommandKind.DATABASE;
    if (isSubreport())
      return CommandKind.SUBREPORT;
    if (isGeneric())
      return CommandKind.GENERIC;
    if (isLinked())          
      return CommandKind.LINKED;
    if (isGraphic())
      return CommandKind.GRAPHIC;
    if (isSpecialField())
      return CommandKind.SPECIAL_FIELD;
    if (isTemplate())
      return CommandKind.TEMPLATE;
    return CommandKind.OTHER;
  }

  public String getFieldName()
  {
    return fieldName;
  }

  void setFieldName(String newFieldName)
  {
    boolean changedField = (fieldName != newFieldName);
    fieldName = newFieldName;

    // Dropping the cache makes the next getFormulaName return the new name instead of a stale one.
    clearCachedFormulaName();
  }
  
  void setCachedFormulaName(String newCachedFormulaName)
  {
    cachedFormulaName = newCachedFormulaName;
  }

  void clearCachedFormulaName()
  {
    cachedFormulaName = null;
  }

  public String getDisplayName() 
  {
    return getFormulaName();
  }

  String getRawName() 
  {
    return fieldName;
  }

  public String getBaseName() 
  {
    return fieldName;
  }

  /**
   * Example: a formula name of Total gives {Total}, while a null or empty name gives an empty
   * string rather than {}.
   */
  public String getBracedName() 
  {
    String fName = getFormulaName();
    return (fName == null || fName.length() == 0) ? "" : "{" + fName + "}";
  }

  /**
   * With no cache it returns getRawName and stores that value only when a parent exists with
   * updates enabled; without a parent, or with updates off, the raw name is fetched again on every
   * call. Because the method is final, subclasses change the result only through getRawName.
   */
  public final String getFormulaName() 
  {
    if (cachedFormulaName == null)
    {
      if (parent != null && parent.isUpdatesEnabled())
      {
        setCachedFormulaName(getRawName());
        return cachedFormulaName;
      }
      else
        return getRawName();
    }
    else 
      return cachedFormulaName;
  }

  public String getFormulaText() 
  {
    return getText(false);
  }

  /**
   * The flag is unused at this level, and the result is just the base name.
   */
  public String getText(boolean isLocalizableId) 
  {
    return getBaseName();
  }
  
  public String getTitle()
  {
    return getDisplayName();
  }

  public String getFormulaForm()
  {
    return getBracedName();
  }

  public String getDescription()
  {
    return getDisplayName();
  }

  public ValueType getDefaultValueType()
  {
    return getDefaultFormat();
  }

  public boolean isFormula()
  {
    return false;
  }
  
  boolean isHidden()
  {
    return false;
  }
  
  public boolean isSummary()
  {
    return false;
  }
  
  public boolean isGroupable()
  {
    return false;
  }

   public boolean isRunningTotal()
  {
    return false;
  }

   public boolean isSpecial()
  {
    return false;
  }
    
   public boolean isParameter()
  {
    return false;
  }

   public boolean isDatabase()
  {
    return false;
  }

   public boolean isSubreport()
  {
    return false;
  }
  
   public boolean isSortable()
  {
    return false;
  }

   public boolean isGeneric()
  {
    return false;
  }
  
   public boolean isLinked()
  {
    return false;
  }

   public boolean isGraphic()
  {
    return false;
  }

   public boolean isSpecialField()
  {
    return false;
  }

   public boolean isSelectable()
  {
    return false;
  }

   public boolean isTemplate()
  {
    return false;
  }

  public ValueType getValueType()
  {
    return valueType;
  }

  void setValueType(ValueType newValueType)
  {
    ValueType oldValueType = valueType;
    valueType = newValueType;
  }
  
  /**
   * Reduces the stored type to its base type; both getDefaultValueType and getCurrentValueType
   * return this value.
   */
  public ValueType getDefaultFormat()
  {
    return valueType.getBaseValueType();
  }
  
   /**
    * Codes 0-5 and 16-18 become 6, 13 becomes 11, 14 becomes 255, and every other code passes
    * through unchanged. For example, code 2 yields FormulaValueType.fromInt(6).
    */
   public FormulaValueType getFormulaValueType()
  {
    int iValueType = valueType.value();
    // integer types become numbers; the two other string-like codes collapse
    switch (iValueType)
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 16:
      case 17:
      case 18:
        iValueType = 6; break;
      case 13:
        iValueType = 11; break;
      case 14:
        iValueType = 255; break;
    }
    return FormulaValueType.fromInt(iValueType);
  }
  
                                
  /**
   * Goes through setValueType, so only the value type changes and the size stays as it was.
   */
  void setFormulaValueType(FormulaValueType newFormulaValueType)
  {
    setValueType(newFormulaValueType.toValueType());
  }
  
   public boolean isNumericType()
  {
    return valueType.isNumeric();
  }
    
   public boolean isStringType()
  {
    return valueType.getBaseValueType() == ValueType.string || valueType.isMemo();
  }

   public boolean isDateTimeType()
  {
    return valueType.isDateOrTime();
  }

   public boolean isIntegerType()
  {
    return valueType.isInteger();
  }
  
   public boolean isBooleanType()
  {
    return valueType == ValueType.BOOLEAN;
  }

   public boolean isCurrencyType()
  {
    return valueType == ValueType.CURRENCY;
  } 
      
   public boolean hasCurrencyType()
  {
    return valueType == ValueType.CURRENCY;
  }

   /**
    * Checks left, then right, then centred alignment; when all three are false, as in this base
    * class, the result is CONSTANT.
    */
   public EvaluationType getAlignmentKind()
  {
    return isLeftAligned() ? EvaluationType.CONSTANT :
          (isRightAligned() ? EvaluationType.RECURRING :
          (isCentered() ? EvaluationType.PRINT_TIME : EvaluationType.CONSTANT));
  }
  
     public boolean isLeftAligned()
  {
    return false;
  }

  
     public boolean isRightAligned()
  {
    return false;
  }


  
     public boolean isCentered()
  {
    return false;
  }

   public boolean isRightAlignedInteger()
  {
    return isRightAligned() && isIntegerType();
  }

  
     public boolean isNumericKind()
  {
    return isPlainNumeric();
  }

  
     /**
      * A right-aligned value counts as plain numeric unless it is boolean or currency. Because
      * isRightAligned is false at this level, this result and isRightAlignedInteger can be true
      * only when a subclass overrides it.
      */
     public boolean isPlainNumeric()
  {
    return isRightAligned() && !isBooleanType() && !hasCurrencyType();
  }

  
     public int getValueSize()
  {
    return valueSize;
  }
  
  
   void setValueSize(int newValueSize)
  {
    int oldValueSize = valueSize;
    valueSize = newValueSize;

    if (valueSize != oldValueSize)
      
  ;
  }
    
   public int getMaxBytes()
  {
    return maxBytes;
  }
  
  
   void setMaxBytes(int newMaxBytes)
  {
    
    if (newMaxBytes > maxBytes)
    {
      maxBytes = newMaxBytes;
    }
  }
    
  
  
  /**
   * Stores the code of getFieldKind as an enum, so the stored kind follows the query order in
   * getFieldKind.
   */
  void writeType(ITslvOutputRecordArchive context) throws ReportException, ArchiveException
  {
    int fieldKindInt = getFieldKind().getCode();
    context.storeEnum(fieldKindInt);
  }

  /**
   * The record holds the name, the base type code as int16, a one-byte size, the custom text, then
   * the full valueSize as int32. The one-byte size is halved for STRING and clamped to 255: 600
   * bytes becomes 300 and then 255, so only the trailing int32 keeps the real size.
   */
  void writeField(ITslvOutputRecordArchive data) throws ReportException, ArchiveException
  {
    final int fWrittenFieldRecordLen = 0x0700; 
    data.startRecord(113, fWrittenFieldRecordLen, 2);

    data.storeString(fieldName);
    // The base type is what gets written, so a derived type reads back as its base.
    ValueType tempValueType = valueType.getBaseValueType();
    data.storeInt16s(tempValueType.value());
    
    int tempNBytesInField = getValueSize();
    final int nBytesInWrittenField = 0xFF;
    if (tempValueType == ValueType.STRING)
    {
      // this type is stored with half its byte size
      CrystalAssert.check(tempNBytesInField % 2 == 0, "Failed Assert: tempNBytesInField % 2 == 0");
      tempNBytesInField = tempNBytesInField / 2;
    }
         
    if (tempNBytesInField > nBytesInWrittenField)
    {
      
      tempNBytesInField = nBytesInWrittenField;

    }

    data.storeInt8u(tempNBytesInField);
    
    data.storeString(customText);

    data.storeInt32(valueSize); 

    data.endRecord(); 
  }
  
  /**
   * Mirrors writeField: it reads the name, the type code and the one-byte size (doubled again for
   * STRING), then the custom text. If bytes remain in the record, the trailing int32 replaces the
   * size; otherwise the approximate value stays, for example a stored 255 on a STRING field gives
   * 510.
   */
  void readField(ITslvInputRecordArchive data) throws ReportException, ArchiveException
  {
    final int fTheReportDocumentGetsToDecideFieldsLen = 0x0700; 
    
    data.loadRecord(113, fTheReportDocumentGetsToDecideFieldsLen, 0x65);
  
    fieldName = data.loadString();
    if (logger.isDebugEnabled())
    {
      if (!getFieldName().trim().equals(""))
        {
        logger.debug("Loading field definition: " + getFieldName());
      }
    }
    int databaseValueTypeNum = data.loadInt16s();
    {
      final int databaseValueType = databaseValueTypeNum;
	        
      valueType = ValueType.fromInt(databaseValueType);
      int nBytesInReadField = data.loadInt8u();
      
      
      if (valueType == ValueType.STRING)
      {
        nBytesInReadField = 2 * nBytesInReadField;
      }
      
      
      
      valueSize = nBytesInReadField;
      customText = data.loadString();
      
      // Custom text equal to the field name is treated as no custom text, the same rule
      // setCustomText applies to non-formula fields.
      if ((customText != null) && (fieldName != null) && customText.equals(fieldName))
        
      {
        customText = "";
      }
      
      
      int tempValueSize = 0;
      int recordDataLengthRemaining = data.getNBytesLeftInRecord();
      if (recordDataLengthRemaining > 0)
      {
        tempValueSize = data.loadInt32();
        valueSize = tempValueSize; 
      }
    
      // Leaves the reader past any unread bytes of this record, so longer records still end in the
      // right place.
      data.skipRestOfRecord();
    }      
  }
  
  
  /**
   * Hook called with the allocated fields after loading; it does nothing at this level.
   */
  void onFieldsLoaded(List fieldsAllocated) throws ReportException
  {
  }  
  
  public String getEmptyString()
  {
    return "";
  }
  
  public String getEmptyText(boolean isLocalizableId)
  {
    return "";
  }
  
  /**
   * Moves the observer from the old field to the new one only when the two differ and the observer
   * is non-null, and either field may be null. It always returns newField, so a caller can write f
   * = replaceField(f, g, this).
   */
  public static FieldDefinition2 replaceField(FieldDefinition2 oldField, FieldDefinition2 newField, Object observer)
  {
    if ((newField != oldField) && (observer != null))
    {
      if (oldField != null)
        oldField.removeObserver(observer);
      if (newField != null)
        newField.addObserver(observer);
    }
    return newField;
  }    
  
  public String getCustomOrBaseText()
  {
    if (customText == null || customText.length() == 0)
      return getBaseName();
    else 
      return customText;
  }
  
  String getTextAfterPrefix(char ch)
  {
    String result = "";
    if (customText == null || customText.length() == 0)
    {
      String fieldName = getBaseName();
      if (fieldName.length() > 0 && fieldName.charAt(0) == ch)
      {
        fieldName = fieldName.substring(1);
      }
      
      setCustomText(fieldName);
      
      result = fieldName;
    }
    else
    {
      result = customText;
    }
    
    return result;
  }
  
  /**
   * Null counts as empty. Text equal to the default (getEmptyText for formula fields when that is
   * non-empty, otherwise the field name) is stored as empty, so only real overrides are kept.
   */
  void setCustomText(String newText)
  {
    if (newText == null)
      newText = "";
    String defaultText = "";
    if (isFormula())
    {
      defaultText = getEmptyText(false);
    }
    if (defaultText == null || defaultText.length() == 0)
    {
      defaultText = fieldName;
    }
    if (newText.equals(defaultText))
    {
      customText = "";
    }
    else
    {
      customText = newText;
    }
  }
 
  public boolean isReadOnly()
  {
    return false;
  }

  
  public boolean isEditable()
  {
    return false;
  }

  public ValueType getCurrentValueType()
  {
    return getDefaultFormat();
  }

   public boolean isResolved()
  {
    return false;
  }

  /**
   * Wrapper around collect that tolerates a null field.
   */
  public static void collectField(FieldDefinition2 field, Set set, DependencyCollector collector)
  {
    if (field != null)
      field.collect(set, collector);
  }
  
  /**
   * When summaryFieldsOnly is set, a field is added only if it is both a summary and centred;
   * otherwise every field is added, and the Set drops duplicates.
   */
  public void collect(Set set, DependencyCollector collector)
  {
    boolean skip = (collector.summaryFieldsOnly) && ((!isSummary()) || (!isCentered()));
    if (!skip)
      set.add(this);
  }
  
   public boolean containsIn(Set name)
  {
    return name.contains(this);
  }

  public boolean isVisible()
  {
    return true;
  }

  public boolean isCalculated()
  {
    return false;
  }

  /**
   * Codes 16-18 collapse to NUMBER. With calendarResolution, a DATE_TIME type follows the report's
   * convert option and becomes STRING, DATE, or stays unchanged for any other setting; that branch
   * reads through parent, so it needs one.
   */
  ValueType resolveValueType(ValueType switchType, boolean calendarResolution)
  {
    ValueType type = switchType;
    
    switch (type.value())
    {
      case 16:
      case 17:
      case 18:   type = ValueType.NUMBER; break;
    }
    
    if (calendarResolution)
    {
      if (type == ValueType.DATE_TIME)
      {
        ConvertDateTimeType convertDateTimeType;
        convertDateTimeType = parent.getReportDefinition().getReportOptions().getConvertDateTimeType();
        if (convertDateTimeType == ConvertDateTimeType.toStringType)
          type = ValueType.STRING;
        else if (convertDateTimeType == ConvertDateTimeType.toDateType)
          type = ValueType.DATE;
      }
    }
    return type;
  }
  
  /**
   * Types with a positive FieldMaskFactory size return that size at once, ignoring valueSize_. For
   * the rest, valueSize_ is clamped to 131070 and, with calendarResolution, a date-time size is
   * replaced according to the report option.
   */
  int resolveValueSize(ValueType type, int valueSize_, boolean calendarResolution)
  {
    ValueType resolvedType = resolveValueType(type, false); 
    int fieldSize = FieldMaskFactory.getValueSize(resolvedType);
    if (fieldSize > 0)
      return fieldSize;

    if (valueSize_ > 131070)
    {
      CrystalAssert.check(false, "valueSize > Utils.MaxStringValueByteCount");
      valueSize_ = 131070;
    }

    if (calendarResolution)
    {
      if (resolvedType == ValueType.DATE_TIME)
      {
        ConvertDateTimeType convertDateTimeType;
        convertDateTimeType = parent.getReportDefinition().getReportOptions().getConvertDateTimeType();
        // The report option turns date-times into 46-byte strings or into dates, which take the
        // date's fixed size.
        if (convertDateTimeType == ConvertDateTimeType.toStringType) 
          valueSize_ = 46; 
        else if (convertDateTimeType == ConvertDateTimeType.toDateType) 
           valueSize_ = FieldMaskFactory.getValueSize(ValueType.DATE);
      }
    }
    
    return valueSize_;
  }
  
  
  // each value is preceded by its byte length; a length of 0 means no value
  public static void writeValue(Value value, ITslvOutputRecordArchive writer, ValueType type) throws ReportException
  {
    // A null value writes a zero length, which readValue turns back into null.
    if (value == null)
    {
      writer.storeInt32(0);
    }
    else if (value instanceof RangeValue || value instanceof ArrayValue)
    {
      CrystalAssert.check(false, "value instanceof RangeValue || value instanceof ArrayValue");
      writer.storeInt32(0);
    }
    else
    {
      // The type parameter, not the value's class, picks the encoding, so the value must match it
      // or the cast throws ClassCastException. For example, code 2 writes length 2 followed by a
      // signed 16-bit integer.
      switch (type.value())
      {
      case 0:
      {
        int v = ((NumberValue)value).getInt();
        writer.storeInt32(1);
        writer.storeInt8s(v);
        break;
      }
      case 1:
        {
          long v = (long) ((NumberValue)value).getInt();
          writer.storeInt32(1);
          writer.storeInt8u((int) v);
          break;
        }
      case 2:
      {
        int v = ((NumberValue)value).getInt();
        writer.storeInt32(2);
        writer.storeInt16s(v);
        break;
      }
      case 3:
        {
          long v = (long) ((NumberValue)value).getInt();
          writer.storeInt32(2);
          writer.storeInt16u((int) v);
          break;
        }
      case 4:
      {
        int v = ((NumberValue)value).getInt();
        writer.storeInt32(4);
        writer.storeInt32(v);
        break;
      }
      case 5:
        {
          long v = (long) ((NumberValue)value).getInt();
          writer.storeInt32(4);
          writer.storeInt32((int) v);
          break;
        }
      // Both codes store the scaled double, and readValue tells them apart by code: 6 gives a
      // NumberValue and 7 gives a CurrencyValue.
      case 6:
      case 7:
      {
        final double v = ((NumericValue)value).getScaledDouble();
        writer.storeInt32(8);
        writer.storeDouble(v);
        break;
      }
      case 8:
        {
          boolean v = ((BooleanValue)value).getBoolean();
          writer.storeInt32(2);
          writer.storeBoolean(v);
          break;
        }
        
      case 9:
      {
        final int crDate = DateValue.getCRDate((DateValue)value);
        writer.storeInt32(4);
        writer.storeInt32(crDate);
        break;
      }
      case 10:
      {
        final int crTime = TimeValue.getCRTime((TimeValue)value);
        writer.storeInt32(4);
        writer.storeInt32(crTime);
        break;
      }
      case 11:
      {
        String s = ((StringValue)value).getString();
        if (s == null)
          writer.storeInt32(0);
        else
        {
          // The length counts one more than the characters, so "abc" is written with length 4.
          writer.storeInt32(s.length() + 1); 
          writer.storeString(s);
        }
        break;
      }
      // Takes eight bytes: the date as int32 followed by the time as int32, the same order
      // readValue reads them back.
      case 15:
      {
        final com.dranetor.reports.common.value.DateTimeValue dateTimeValue = (com.dranetor.reports.common.value.DateTimeValue)value;
        final com.dranetor.reports.common.value.DateValue dateValue = dateTimeValue == null ? null : dateTimeValue.getDateValue();
        final com.dranetor.reports.common.value.TimeValue timeValue = dateTimeValue == null ? null : dateTimeValue.getTimeValue();
        final int crDate = DateValue.getCRDate(dateValue);
        final int crTime = TimeValue.getCRTime(timeValue);
        writer.storeInt32(8); 
        writer.storeInt32(crDate);
        writer.storeInt32(crTime);
        break;
      }
      default:
        CrystalAssert.check(false, "Unexpected ValueType");
        writer.storeInt32(0);
      }
    }
  }

  
  /**
   * The leading length is an int32 when fromExpressionValues is set and an unsigned int16
   * otherwise, and zero means null. Any other length does not size the read; the type code alone
   * decides what follows.
   */
  public static Value readValue(ITslvInputRecordArchive reader, ValueType type, boolean fromExpressionValues) throws ReportException
  {
      int valueType = fromExpressionValues ? reader.loadInt32() : reader.loadInt16u();
      if (valueType == 0)
          return null;

      switch (type.value())
      {
          
      case 0:
          return NumberValue.fromLong(reader.loadInt8s());
      case 1:
          return NumberValue.fromLong(reader.loadInt8u());
      case 2:
          return NumberValue.fromLong(reader.loadInt16s());
      case 3:
          return NumberValue.fromLong(reader.loadInt16u());
      case 4:
      case 5:
          return NumberValue.fromLong(reader.loadInt32());
      case 6:
          return NumberValue.fromScaledDouble(reader.loadDouble());
      case 7:
          return CurrencyValue.fromScaledDouble(reader.loadDouble());
      case 8:
          return BooleanValue.fromBoolean(reader.loadBoolean());

      case 9:
          return DateValue.fromCRDate(reader.loadInt32());
      case 10:
          return TimeValue.fromCRTime(reader.loadInt32());
      // Codes 11 and 13 both read a string, just as 4 and 5 both read an int32.
      case 11:
      case 13:
          return StringValue.fromString(reader.loadString());
      case 15:
          {
              final int crDate = reader.loadInt32();
              final int crTime = reader.loadInt32();
              return DateTimeValue.fromDateAndTimeValues(
                  DateValue.fromCRDate(crDate), TimeValue.fromCRTime(crTime));
          }

      default:
          CrystalAssert.check(false, "Unexpected ValueType");
          return null;
      }
  }
  
  
  
  static public String templateOpenTag = "<TemplateField";      
  static public String templateTrailer = "\nWhileReadingRecords;Space(10)"; 
  static public String templateTitle = "Crystal Report Template Field"; 
  
  static public int maxValueBytes = 65535;
    
}
