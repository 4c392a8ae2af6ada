/*
 * Holds the time-of-day formatting settings of a field as nine typed properties, kept by the
 * FormatProperties base class under TimeFieldPropertiesEnum keys. Each property may also carry a
 * FormatFormulaFieldDefinition. Enum settings are stored as int codes and rebuilt with fromInt on
 * read, while the four strings are stored as given. There are two serialization paths:
 * saveToArchive and loadFromArchive use a flat stream, while writeArchive and readArchive wrap the
 * same data in nested records. In both paths the basic values come first and the nine formulas
 * follow in one fixed order that the reader must repeat, and getDateFormatSymbols applies the
 * stored AM and PM strings to a locale's ICU symbols.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.locale.FormatterCache;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.SecondType;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;

import java.util.Locale;
import java.util.Objects;

public class TimeFieldProperties extends FormatProperties<TimeFieldPropertiesEnum> implements ITimeFormat {


  public TimeFieldProperties ()
  {
    // Delegates to the flag constructor, so a no-argument instance always starts with the defaults
    // set there.
    this (true);
  }

  /**
   * When populateWithDefaults is false this constructor sets no property. When it is true it sets
   * ClockType.mod12, the AM/PM marker after the time, numeric hour, minute and second, ":" for
   * both separators, and the markers " AM" and " PM", each with a leading space.
   */
  public TimeFieldProperties (boolean populateWithDefaults)
  {
    super (TimeFieldPropertiesEnum.class);

    if (populateWithDefaults)
    {
      this.setClockType   (ClockType.mod12);
      this.setAMPMType    (AMPMType.after);
      this.setHourType    (HourType.numericHour);
      this.setMinuteType  (MinuteType.numericMinute);
      this.setSecondType  (SecondType.numericSecond);
      this.setPmString    (" PM");
      this.setAmString    (" AM");
      this.setMinuteSecondSeparator (":");
      this.setHourMinuteSeparator (":");
    }
  }

  public TimeFieldProperties (TimeFieldProperties toCopy)
  {
    // Calls the base constructor directly instead of this(true), so no defaults are written before
    // copyFrom fills the properties from toCopy.
    super (TimeFieldPropertiesEnum.class);

    copyFrom (toCopy);
  }


  @Override
  public FormatPropertyType getPropertyValueType (TimeFieldPropertiesEnum property)
  {
    // Each enum constant declares whether it is INT or STRING, so the type comes from the key
    // itself and no lookup table is needed here.
    return property.getType();
  }

  @Override
  public ClockType getClockType()
  {
    // Reads the int code stored under timeBase and converts it with ClockType.fromInt. The setter
    // stores intValue(), so a set value reads back as the same constant, and the other four enum
    // getters work the same way with their own keys.
    return ClockType.fromInt (this.getIntValue (TimeFieldPropertiesEnum.timeBase));
  }

  public void setClockType (ClockType value)
  {
    this.setInt (TimeFieldPropertiesEnum.timeBase, value.intValue());
  }

  @Override
  public AMPMType getAmPmType()
  {
    return AMPMType.fromInt (this.getIntValue (TimeFieldPropertiesEnum.amPMType));
  }

  public void setAMPMType (AMPMType value)
  {
    this.setInt (TimeFieldPropertiesEnum.amPMType, value.intValue());
  }

  @Override
  public HourType getHourType()
  {
    return HourType.fromInt (this.getIntValue (TimeFieldPropertiesEnum.hourType));
  }

  public void setHourType (HourType value)
  {
    this.setInt (TimeFieldPropertiesEnum.hourType, value.intValue());
  }

  @Override
  public MinuteType getMinuteType()
  {
    return MinuteType.fromInt (this.getIntValue (TimeFieldPropertiesEnum.minuteType));
  }

  public void setMinuteType (MinuteType value)
  {
    this.setInt (TimeFieldPropertiesEnum.minuteType, value.intValue());
  }

  @Override
  public SecondType getSecondType()
  {
    return SecondType.fromInt (this.getIntValue (TimeFieldPropertiesEnum.secondType));
  }

  public void setSecondType (SecondType value)
  {
    this.setInt (TimeFieldPropertiesEnum.secondType, value.intValue());
  }

  @Override
  public String getHourPattern()
  {
    // Returns the string stored under amString, the same property that setAmString writes and that
    // getDateFormatSymbols places in the AM slot.
    return this.getStringValue (TimeFieldPropertiesEnum.amString);
  }

  public void setAmString (String value)
  {
    this.setString (TimeFieldPropertiesEnum.amString, value);
  }

  @Override
  public String getMinutePattern()
  {
    // Returns the string stored under pmString, which setPmString writes and getDateFormatSymbols
    // places in the PM slot.
    return this.getStringValue (TimeFieldPropertiesEnum.pmString);
  }

  public void setPmString (String value)
  {
    this.setString (TimeFieldPropertiesEnum.pmString, value);
  }

  @Override
  public String getAmPmPattern()
  {
    // Returns the string stored under hourMinuteSeparator, the property that
    // setHourMinuteSeparator writes.
    return this.getStringValue (TimeFieldPropertiesEnum.hourMinuteSeparator);
  }

  public void setHourMinuteSeparator (String value)
  {
    this.setString (TimeFieldPropertiesEnum.hourMinuteSeparator, value);
  }

  @Override
  public String getSecondPattern()
  {
    // Returns the string stored under minuteSecondSeparator, the property that
    // setMinuteSecondSeparator writes.
    return this.getStringValue (TimeFieldPropertiesEnum.minuteSecondSeparator);
  }

  public void setMinuteSecondSeparator (String value)
  {
    this.setString (TimeFieldPropertiesEnum.minuteSecondSeparator, value);
  }


  public FormatFormulaFieldDefinition getClockTypeFormula()
  {
    // Each formula getter and setter uses the same enum key as the matching fixed value, here
    // timeBase, so a formula is always tied to exactly one of the nine properties.
    return this.getFormulaDefinition (TimeFieldPropertiesEnum.timeBase);
  }

  public void setClockTypeFormula (FormatFormulaFieldDefinition value)
  {
    this.setFormulaDefinition (TimeFieldPropertiesEnum.timeBase, value);
  }

  public FormatFormulaFieldDefinition getAMPMTypeFormula()
  {
    return this.getFormulaDefinition (TimeFieldPropertiesEnum.amPMType);
  }

  public void setAMPMTypeFormula (FormatFormulaFieldDefinition value)
  {
    this.setFormulaDefinition (TimeFieldPropertiesEnum.amPMType, value);
  }

  public FormatFormulaFieldDefinition getHourTypeFormula()
  {
    return this.getFormulaDefinition (TimeFieldPropertiesEnum.hourType);
  }

  public void setHourTypeFormula (FormatFormulaFieldDefinition value)
  {
    this.setFormulaDefinition (TimeFieldPropertiesEnum.hourType, value);
  }

  public FormatFormulaFieldDefinition getMinuteTypeFormula()
  {
    return this.getFormulaDefinition (TimeFieldPropertiesEnum.minuteType);
  }

  public void setMinuteTypeFormula (FormatFormulaFieldDefinition value)
  {
    this.setFormulaDefinition (TimeFieldPropertiesEnum.minuteType, value);
  }

  public FormatFormulaFieldDefinition getSecondTypeFormula()
  {
    return this.getFormulaDefinition (TimeFieldPropertiesEnum.secondType);
  }

  public void setSecondTypeFormula (FormatFormulaFieldDefinition value)
  {
    this.setFormulaDefinition (TimeFieldPropertiesEnum.secondType, value);
  }

  public FormatFormulaFieldDefinition getAmStringFormula()
  {
    return this.getFormulaDefinition (TimeFieldPropertiesEnum.amString);
  }

  public void setAmStringFormula (FormatFormulaFieldDefinition value)
  {
    this.setFormulaDefinition (TimeFieldPropertiesEnum.amString, value);
  }

  public FormatFormulaFieldDefinition getPmStringFormula()
  {
    return this.getFormulaDefinition (TimeFieldPropertiesEnum.pmString);
  }

  public void setPmStringFormula (FormatFormulaFieldDefinition value)
  {
    this.setFormulaDefinition (TimeFieldPropertiesEnum.pmString, value);
  }

  public FormatFormulaFieldDefinition getHourMinuteSeparatorFormula()
  {
    return this.getFormulaDefinition (TimeFieldPropertiesEnum.hourMinuteSeparator);
  }

  public void setHourMinuteSeparatorFormula (FormatFormulaFieldDefinition value)
  {
    this.setFormulaDefinition (TimeFieldPropertiesEnum.hourMinuteSeparator, value);
  }

  public FormatFormulaFieldDefinition getMinuteSecondSeparatorFormula()
  {
    return this.getFormulaDefinition (TimeFieldPropertiesEnum.minuteSecondSeparator);
  }

  public void setMinuteSecondSeparatorFormula (FormatFormulaFieldDefinition value)
  {
    this.setFormulaDefinition (TimeFieldPropertiesEnum.minuteSecondSeparator, value);
  }

  public TimeFieldProperties getPropertiesForRow (IRow row) throws FieldFetchException
  {
    // Casts the base-class result, so this works only while getCurrentFormatProperties returns a
    // TimeFieldProperties for this object. Any other type raises ClassCastException.
    return (TimeFieldProperties) this.getCurrentFormatProperties (row);
  }


  @Override
TimeFieldProperties createCopy (boolean copyFormulaDefinition)
  {
    // Forwards the flag as the constructor's populateWithDefaults argument: true gives an instance
    // holding the defaults, false one with no property set.
    return new TimeFieldProperties (copyFormulaDefinition);
  }

  /**
   * Every value of this class lives in the base-class property store, so there is no extra state
   * to copy.
   */
  @Override
  void copyStateFrom (FormatProperties definition)
  {
    //nothing to do at this level
  }

  /**
   * Writes this class out to an IArchive object.
   *
   * @param archive  The archive to write the class to
   * @param context The context in which the class is being written.
   */
  void writeArchive (ITslvOutputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
  {
    // Opens the outer record that holds the nested basic-value record and the nine formulas.
    // readArchive opens it again with the same first two identifiers, and the endRecord at the end
    // of this method closes it.
    archive.startRecord (8847, 3072, 2);
    {  // basic fields go here

      // The nested record holds only the nine basic values in writeBasicFields order. readArchive
      // reads them inline and then skips to the end of the record.
      archive.startRecord (8846, 3072, 1);
      this.writeBasicFields (archive);
      archive.endRecord(); //  simple_time_field_properties_class_id
    }

    //get the definition context
    FieldManagerBase definitionContext = (FieldManagerBase)context.getDefinitionContext();

    //write out any formulas that we have
    definitionContext.saveFormula (this.getClockTypeFormula(), archive);
    // From the clock-type formula onward the order is clock, AM/PM, hour, minute, second,
    // hour-minute separator, minute-second separator, AM string, PM string. readArchive assigns
    // formulas in this exact order, so reordering either side attaches formulas to the wrong
    // properties.
    definitionContext.saveFormula (this.getAMPMTypeFormula(), archive);
    definitionContext.saveFormula (this.getHourTypeFormula(), archive);
    definitionContext.saveFormula (this.getMinuteTypeFormula(), archive);
    definitionContext.saveFormula (this.getSecondTypeFormula(), archive);
    definitionContext.saveFormula (this.getHourMinuteSeparatorFormula(), archive);
    definitionContext.saveFormula (this.getMinuteSecondSeparatorFormula(), archive);
    definitionContext.saveFormula (this.getAmStringFormula(), archive);
    definitionContext.saveFormula (this.getPmStringFormula(), archive);

    // Closes the outer record, so the formulas written above fall inside it.
    archive.endRecord(); // time_field_properties_..._class_id
  }

  private void writeBasicFields (IOutputArchive archive) throws SaveLoadException, ArchiveException
  {
    // Writes five enum codes and then four strings. Both readers take them back in this order,
    // pairing the first string with setAmString, the second with setPmString, the third with
    // setHourMinuteSeparator and the fourth with setMinuteSecondSeparator.
    archive.storeEnum (this.getClockType().intValue());
    archive.storeEnum (this.getAmPmType().intValue());
    archive.storeEnum (this.getHourType().intValue());
    archive.storeEnum (this.getMinuteType().intValue());
    archive.storeEnum (this.getSecondType().intValue());
    archive.storeString (this.getHourPattern());
    archive.storeString (this.getMinutePattern());
    archive.storeString (this.getAmPmPattern());
    archive.storeString (this.getSecondPattern());
  }

  /**
   * Flat form read by loadFromArchive. It has no record wrapper, and the formulas go through the
   * static FormulaFieldDefinition.saveFormula rather than a definition context, in the same order
   * as writeArchive.
   */
  @Override
  void saveToArchive (IOutputArchive archive) throws SaveLoadException, ArchiveException
  {
    //write out the basic props
    writeBasicFields (archive);

    //write out any formula definitions that are attached to the format props
    FormulaFieldDefinition.saveFormula (archive, this.getClockTypeFormula());
    FormulaFieldDefinition.saveFormula (archive, this.getAMPMTypeFormula());
    FormulaFieldDefinition.saveFormula (archive, this.getHourTypeFormula());
    FormulaFieldDefinition.saveFormula (archive, this.getMinuteTypeFormula());
    FormulaFieldDefinition.saveFormula (archive, this.getSecondTypeFormula());
    FormulaFieldDefinition.saveFormula (archive, this.getHourMinuteSeparatorFormula());
    FormulaFieldDefinition.saveFormula (archive, this.getMinuteSecondSeparatorFormula());
    FormulaFieldDefinition.saveFormula (archive, this.getAmStringFormula());
    FormulaFieldDefinition.saveFormula (archive, this.getPmStringFormula());

  }

  private void readBasicFields (IInputArchive archive) throws SaveLoadException, ArchiveException
  {
    // Each code goes through fromInt before the setter turns it back into an int with intValue, so
    // only codes that fromInt accepts can be stored.
    this.setClockType (ClockType.fromInt (archive.loadEnum()));
    this.setAMPMType (AMPMType.fromInt (archive.loadEnum()));
    this.setHourType (HourType.fromInt (archive.loadEnum()));
    this.setMinuteType (MinuteType.fromInt (archive.loadEnum()));
    this.setSecondType (SecondType.fromInt (archive.loadEnum()));
    this.setAmString (archive.loadString());
    this.setPmString (archive.loadString());
    this.setHourMinuteSeparator (archive.loadString());
    this.setMinuteSecondSeparator (archive.loadString());
  }

  @Override
  void loadFromArchive (IInputArchive archive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException
  {
    //read in the basic props
    readBasicFields (archive);

    //read any formulas out of the archive
    FormatFormulaFieldDefinition formula = null;

    // Each formula is read with a null third argument and cast to FormatFormulaFieldDefinition. A
    // null result passes the cast and is handed to the setter as null, and the nine reads follow
    // saveToArchive's order.
    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula (archive, fieldManager, null);
    this.setClockTypeFormula (formula);

    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula (archive, fieldManager, null);
    this.setAMPMTypeFormula (formula);

    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula (archive, fieldManager, null);
    this.setHourTypeFormula (formula);

    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula (archive, fieldManager, null);
    this.setMinuteTypeFormula (formula);

    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula (archive, fieldManager, null);
    this.setSecondTypeFormula (formula);

    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula (archive, fieldManager, null);
    this.setHourMinuteSeparatorFormula (formula);

    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula (archive, fieldManager, null);
    this.setMinuteSecondSeparatorFormula (formula);

    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula (archive, fieldManager, null);
    this.setAmStringFormula (formula);

    formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula (archive, fieldManager, null);
    this.setPmStringFormula (formula);
  }


  void readArchive (ITslvInputRecordArchive archive, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
  {
    // Takes the same first two identifiers that writeArchive used for the outer record.
    archive.loadNextRecord (8847, 3072, 8001);

    {  // basic fields go here
      // Nested basic-value record, read inline in the same order as writeBasicFields.
      archive.loadNextRecord (8846, 3072, 8001);

      this.setClockType (ClockType.fromInt (archive.loadEnum()));
      this.setAMPMType (AMPMType.fromInt (archive.loadEnum()));
      this.setHourType (HourType.fromInt (archive.loadEnum()));
      this.setMinuteType (MinuteType.fromInt (archive.loadEnum()));
      this.setSecondType (SecondType.fromInt (archive.loadEnum()));
      this.setAmString (archive.loadString());
      this.setPmString (archive.loadString());
      this.setHourMinuteSeparator (archive.loadString());
      this.setMinuteSecondSeparator (archive.loadString());
      // Moves past anything left in the nested record, so the formula reads below start after it.
      archive.skipRestOfRecord();
    }

    //get the definition context
    FieldManagerBase definitionContext = (FieldManagerBase)context.getDefinitionContext();

    //get any of our formulas out of the archive
    this.setClockTypeFormula (definitionContext.loadFormula (archive));
    // These formula reads follow writeArchive's save order, starting with the clock-type formula
    // just above.
    this.setAMPMTypeFormula (definitionContext.loadFormula (archive));
    this.setHourTypeFormula (definitionContext.loadFormula (archive));
    this.setMinuteTypeFormula (definitionContext.loadFormula (archive));
    this.setSecondTypeFormula (definitionContext.loadFormula (archive));
    this.setHourMinuteSeparatorFormula (definitionContext.loadFormula (archive));
    this.setMinuteSecondSeparatorFormula (definitionContext.loadFormula (archive));
    this.setAmStringFormula (definitionContext.loadFormula (archive));
    this.setPmStringFormula (definitionContext.loadFormula (archive));

    // Moves to the end of the outer record opened at the top of this method, leaving the archive
    // positioned after this object's data.
    archive.skipRestOfRecord();
  }

  @Override
  public boolean equals (Object obj) 
  {
    // Identity shortcut: an object always equals itself without comparing the properties.
    if (obj == this) return true;
    
    // Requires the exact same runtime class, so an instance of a subclass never equals an instance
    // of this class.
    if (obj != null && this.getClass() == obj.getClass())
    {
      TimeFieldProperties otherTfp = (TimeFieldProperties)obj;
      
      // Compares the five enum settings by identity and the four strings null-safely. Attached
      // formulas take no part, which matches hashCode.
      return ( this.getClockType() == otherTfp.getClockType() &&
               this.getAmPmType() == otherTfp.getAmPmType() &&
               this.getHourType() == otherTfp.getHourType() &&
               this.getMinuteType() == otherTfp.getMinuteType() &&
               this.getSecondType() == otherTfp.getSecondType() &&
               Objects.equals (this.getHourPattern(), otherTfp.getHourPattern()) &&
               Objects.equals (this.getMinutePattern(), otherTfp.getMinutePattern()) &&
               Objects.equals (this.getAmPmPattern(), otherTfp.getAmPmPattern()) &&
               Objects.equals (this.getSecondPattern(), otherTfp.getSecondPattern()) );
    }
    
    return false;
  }

  
  @Override
  public int hashCode() 
  {
    // Starts at 17 and folds in each of the same nine values with multiplier 37. After the first
    // step the result is 37 * 17 + h = 629 + h, where h is the clock type's hash.
    int result = 17;
    
    result = 37 * result + this.getClockType().hashCode();  
    result = 37 * result + this.getAmPmType().hashCode();    
    result = 37 * result + this.getHourType().hashCode();
    result = 37 * result + this.getMinuteType().hashCode();
    result = 37 * result + this.getSecondType().hashCode();
    result = 37 * result + this.getHourPattern().hashCode();
    result = 37 * result + this.getMinutePattern().hashCode();
    result = 37 * result + this.getAmPmPattern().hashCode();
    result = 37 * result + this.getSecondPattern().hashCode();
    
    return result;
  }
  

  @Override
  public String toString()
  {
    // Each label names the stored property, and each getter used beside it reads that property;
    // for example, getHourPattern supplies amString.
    StringBuilder sb = new StringBuilder();
    sb.append ("TimeFieldProperties ");
    sb.append ("[timeBase=").append (getClockType()).append (", ");
    sb.append ("amPMType=").append (getAmPmType()).append (", ");
    sb.append ("hourType=").append (getHourType()).append (", ");
    sb.append ("minuteType=").append (getMinuteType()).append (", ");
    sb.append ("secondType=").append (getSecondType()).append (", ");
    sb.append ("amString=").append (getHourPattern()).append (", ");
    sb.append ("pmString=").append (getMinutePattern()).append (", ");
    sb.append ("hourMinuteSeparator=").append (getAmPmPattern()).append (", ");
    sb.append ("minuteSecondSeparator=").append (getSecondPattern()).append ("]");
    
    return sb.toString();
  }  

  public DateFormatSymbols getDateFormatSymbols(Calendar iCU4J, Locale locale)
  {
     // Takes the time formatter cached for this calendar and locale and starts from its symbols.
     // The cast requires that formatter to be an ICU SimpleDateFormat.
     DateFormatSymbols symbols = ((SimpleDateFormat) FormatterCache.GetTimeFormatter(iCU4J, locale)).getDateFormatSymbols();
     String[] amPmStrings = symbols.getAmPmStrings();
     // In the ICU AM/PM array index 0 is the AM marker and index 1 the PM marker, so the stored
     // amString and pmString replace the locale's own markers.
     amPmStrings[0] = this.getHourPattern();
     amPmStrings[1] = this.getMinutePattern();

     // Hands the edited array back to the symbols object, which then carries the custom markers to
     // whoever formats with it.
     symbols.setAmPmStrings(amPmStrings);
     return symbols;
  }


}
