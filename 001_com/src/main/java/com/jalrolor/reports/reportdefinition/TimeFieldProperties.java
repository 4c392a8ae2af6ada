/*
 * Time-format settings kept in the FormatProperties base under string keys. Enum-valued settings
 * are stored as ints through each enum's value() and fromInt(), and separators and AM/PM markers
 * are stored as strings. Any setting may also carry a formula definition under the same key. Two
 * serialization paths exist: save/load on a plain archive, and writeRecord/readRecord on a record
 * archive. In each path the read side must consume fields in exactly the order the write side
 * emits them.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.AMPMType;
import com.jalrolor.reports.common.enums.HourType;
import com.jalrolor.reports.common.enums.MinuteType;
import com.jalrolor.reports.common.enums.SecondType;
import com.jalrolor.reports.common.enums.TimeBase;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class TimeFieldProperties extends FormatProperties {
   /**
    * Key names for the nine settings. The methods below use string literals with the same text, so
    * changing a constant alone does not change the stored keys.
    */
   public static final String TIME_BASE = "timeBase";
   public static final String AM_PM_TYPE = "amPMType";
   public static final String HOUR_TYPE = "hourType";
   public static final String MINUTE_TYPE = "minuteType";
   public static final String SECOND_TYPE = "secondType";
   public static final String AM_STRING = "amString";
   public static final String PM_STRING = "pmString";
   public static final String HOUR_MINUTE_SEPARATOR = "hourMinuteSeparator";
   public static final String MINUTE_SECOND_SEPARATOR = "minuteSecondSeparator";
   /**
    * Filled by the static initializer and returned by getPropertyNames; one public mutable set is
    * shared by every instance.
    */
   public static final Set<String> PROPERTY_NAMES = new HashSet<>();

   public TimeFieldProperties() {
      this(true);
   }

   /**
    * With false, no setting is stored, and newInstance relies on this to create a blank object.
    * With true, the defaults are a 12-hour base, AM/PM placed after, numeric hour, minute and
    * second, ":" for both separators, and markers " AM" and " PM" with a leading space.
    */
   public TimeFieldProperties(boolean initializeDefaults) {
      if (initializeDefaults) {
         this.setTimeBase(TimeBase.mod12);
         this.setAmPMType(AMPMType.after);
         this.setHourType(HourType.numericHour);
         this.setMinuteType(MinuteType.numericMinute);
         this.setSecondType(SecondType.numericSecond);
         this.setPmString(" PM");
         this.setAmString(" AM");
         this.setMinuteSecondSeparator(":");
         this.setHourMinuteSeparator(":");
      }

   }

   /**
    * The implicit super() call runs instead of this(true), so no defaults are set before copyFrom
    * fills the values from toCopy.
    */
   public TimeFieldProperties(TimeFieldProperties toCopy) {
      this.copyFrom(toCopy);
   }

   @Override
   final Set<String> getPropertyNames() {
      return PROPERTY_NAMES;
   }

   /**
    * The five enum-backed keys map to INTEGER, the four marker and separator keys map to STRING,
    * and any other name maps to UNKNOWN. For example, "hourType" gives INTEGER, "pmString" gives
    * STRING and "font" gives UNKNOWN. A null name throws NullPointerException at the first equals
    * call.
    */
   @Override
   public FormatPropertyType getPropertyValueType(String propertyName) {
      if (!propertyName.equals("timeBase") && !propertyName.equals("amPMType") && !propertyName.equals("hourType") && !propertyName.equals("minuteType") && !propertyName.equals("secondType")) {
         return !propertyName.equals("amString") && !propertyName.equals("pmString") && !propertyName.equals("minuteSecondSeparator") && !propertyName.equals("hourMinuteSeparator") ? FormatPropertyType.UNKNOWN : FormatPropertyType.STRING;
      } else {
         return FormatPropertyType.INTEGER;
      }
   }

   /**
    * Each enum getter reads the stored int and converts it back with fromInt. Each matching setter
    * stores value(), so the pair round-trips through the base class's int storage.
    */
   public TimeBase getTimeBase() {
      return TimeBase.fromInt(this.getIntValue("timeBase"));
   }

   /**
    * The setters are package-private, so outside code can only read these settings.
    */
   void setTimeBase(TimeBase newTimeBase) {
      this.setIntValue("timeBase", newTimeBase.value());
   }

   public AMPMType getAmPMType() {
      return AMPMType.fromInt(this.getIntValue("amPMType"));
   }

   void setAmPMType(AMPMType newAMPMType) {
      this.setIntValue("amPMType", newAMPMType.value());
   }

   public HourType getHourType() {
      return HourType.fromInt(this.getIntValue("hourType"));
   }

   void setHourType(HourType newHourType) {
      this.setIntValue("hourType", newHourType.value());
   }

   public MinuteType getMinuteType() {
      return MinuteType.fromInt(this.getIntValue("minuteType"));
   }

   void setMinuteType(MinuteType newMinuteType) {
      this.setIntValue("minuteType", newMinuteType.value());
   }

   public SecondType getSecondType() {
      return SecondType.fromInt(this.getIntValue("secondType"));
   }

   void setSecondType(SecondType newSecondType) {
      this.setIntValue("secondType", newSecondType.value());
   }

   /**
    * The string settings are read back exactly as stored, including any leading space, as in the
    * default " AM".
    */
   public String getAmString() {
      return this.getStringValue("amString");
   }

   void setAmString(String newSymbol) {
      this.setStringValue("amString", newSymbol);
   }

   public String getPmString() {
      return this.getStringValue("pmString");
   }

   void setPmString(String newSymbol) {
      this.setStringValue("pmString", newSymbol);
   }

   public String getHourMinuteSeparator() {
      return this.getStringValue("hourMinuteSeparator");
   }

   void setHourMinuteSeparator(String newSymbol) {
      this.setStringValue("hourMinuteSeparator", newSymbol);
   }

   public String getMinuteSecondSeparator() {
      return this.getStringValue("minuteSecondSeparator");
   }

   void setMinuteSecondSeparator(String newSymbol) {
      this.setStringValue("minuteSecondSeparator", newSymbol);
   }

   /**
    * Each setting can also carry a formula definition, stored under the same key as its fixed
    * value and read and written through the base class.
    */
   public FormatFormulaFieldDefinition getTimeBaseFormula() {
      return this.getFormulaFieldDefinition("timeBase");
   }

   void setTimeBaseFormula(FormatFormulaFieldDefinition value) {
      this.setFormulaFieldDefinition("timeBase", value);
   }

   public FormatFormulaFieldDefinition getAmPMTypeFormula() {
      return this.getFormulaFieldDefinition("amPMType");
   }

   void setAmPMTypeFormula(FormatFormulaFieldDefinition value) {
      this.setFormulaFieldDefinition("amPMType", value);
   }

   public FormatFormulaFieldDefinition getHourTypeFormula() {
      return this.getFormulaFieldDefinition("hourType");
   }

   void setHourTypeFormula(FormatFormulaFieldDefinition value) {
      this.setFormulaFieldDefinition("hourType", value);
   }

   public FormatFormulaFieldDefinition getMinuteTypeFormula() {
      return this.getFormulaFieldDefinition("minuteType");
   }

   void setMinuteTypeFormula(FormatFormulaFieldDefinition value) {
      this.setFormulaFieldDefinition("minuteType", value);
   }

   public FormatFormulaFieldDefinition getSecondTypeFormula() {
      return this.getFormulaFieldDefinition("secondType");
   }

   void setSecondTypeFormula(FormatFormulaFieldDefinition value) {
      this.setFormulaFieldDefinition("secondType", value);
   }

   public FormatFormulaFieldDefinition getAmStringFormula() {
      return this.getFormulaFieldDefinition("amString");
   }

   void setAmStringFormula(FormatFormulaFieldDefinition value) {
      this.setFormulaFieldDefinition("amString", value);
   }

   public FormatFormulaFieldDefinition getPmStringFormula() {
      return this.getFormulaFieldDefinition("pmString");
   }

   void setPmStringFormula(FormatFormulaFieldDefinition value) {
      this.setFormulaFieldDefinition("pmString", value);
   }

   public FormatFormulaFieldDefinition getHourMinuteSeparatorFormula() {
      return this.getFormulaFieldDefinition("hourMinuteSeparator");
   }

   void setHourMinuteSeparatorFormula(FormatFormulaFieldDefinition value) {
      this.setFormulaFieldDefinition("hourMinuteSeparator", value);
   }

   public FormatFormulaFieldDefinition getMinuteSecondSeparatorFormula() {
      return this.getFormulaFieldDefinition("minuteSecondSeparator");
   }

   void setMinuteSecondSeparatorFormula(FormatFormulaFieldDefinition value) {
      this.setFormulaFieldDefinition("minuteSecondSeparator", value);
   }

   /**
    * Delegates to the base class's getCurrentFormatProperties and narrows the result to this type.
    * FieldFetchException from the base propagates unchanged.
    */
   public TimeFieldProperties getCurrentTimeFieldProperties(IFetchFieldValues fetchValues) throws FieldFetchException {
      return (TimeFieldProperties)this.getCurrentFormatProperties(fetchValues);
   }

   /**
    * Factory the base class can call to get an object of this exact type; the flag is passed
    * straight through to the constructor.
    */
   @Override
   FormatProperties newInstance(boolean initializeDefaults) {
      return new TimeFieldProperties(initializeDefaults);
   }

   /**
    * Left empty because every setting lives in the base class's storage and this class declares no
    * instance fields of its own.
    */
   @Override
   void copyStateFrom(FormatProperties toCopy) {
   }

   /**
    * Emits two record headers, then the nine base values, then closes the first record. It then
    * writes the nine formulas through the field manager and closes the second record. The formula
    * order (time base, AM/PM type, hour, minute, second, hour-minute separator, minute-second
    * separator, AM, PM) differs from the base-value order, and readRecord mirrors both.
    */
   void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
      archive.writeRecordInfo(247, 1792, 2);
      archive.writeRecordInfo(246, 1792, 1);
      this.writeBaseProperties(archive);
      archive.endRecord();
      // The report's field manager must be a FieldDefinitionArchiver; any other type fails with
      // ClassCastException here.
      FieldDefinitionArchiver fdLoader = (FieldDefinitionArchiver)reportDefinition.getFieldManager();
      fdLoader.saveFieldDefinition(this.getTimeBaseFormula(), archive);
      fdLoader.saveFieldDefinition(this.getAmPMTypeFormula(), archive);
      fdLoader.saveFieldDefinition(this.getHourTypeFormula(), archive);
      fdLoader.saveFieldDefinition(this.getMinuteTypeFormula(), archive);
      fdLoader.saveFieldDefinition(this.getSecondTypeFormula(), archive);
      fdLoader.saveFieldDefinition(this.getHourMinuteSeparatorFormula(), archive);
      fdLoader.saveFieldDefinition(this.getMinuteSecondSeparatorFormula(), archive);
      fdLoader.saveFieldDefinition(this.getAmStringFormula(), archive);
      fdLoader.saveFieldDefinition(this.getPmStringFormula(), archive);
      archive.endRecord();
   }

   /**
    * Writes the five enum ints with writeLength and then the four strings. readBaseProperties and
    * readRecord read them back with readCount and readString in this same order.
    */
   private void writeBaseProperties(IOutputArchive archive) throws SaveLoadException, ArchiveException {
      archive.writeLength(this.getTimeBase().value());
      archive.writeLength(this.getAmPMType().value());
      archive.writeLength(this.getHourType().value());
      archive.writeLength(this.getMinuteType().value());
      archive.writeLength(this.getSecondType().value());
      archive.writeString(this.getAmString());
      archive.writeString(this.getPmString());
      archive.writeString(this.getHourMinuteSeparator());
      archive.writeString(this.getMinuteSecondSeparator());
   }

   /**
    * Writes the same layout as writeRecord without record headers: base values first, then the
    * nine formulas in the order load reads them.
    */
   @Override
   void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {
      this.writeBaseProperties(archive);
      FormulaFieldDefinition.writeDefinition(archive, this.getTimeBaseFormula());
      FormulaFieldDefinition.writeDefinition(archive, this.getAmPMTypeFormula());
      FormulaFieldDefinition.writeDefinition(archive, this.getHourTypeFormula());
      FormulaFieldDefinition.writeDefinition(archive, this.getMinuteTypeFormula());
      FormulaFieldDefinition.writeDefinition(archive, this.getSecondTypeFormula());
      FormulaFieldDefinition.writeDefinition(archive, this.getHourMinuteSeparatorFormula());
      FormulaFieldDefinition.writeDefinition(archive, this.getMinuteSecondSeparatorFormula());
      FormulaFieldDefinition.writeDefinition(archive, this.getAmStringFormula());
      FormulaFieldDefinition.writeDefinition(archive, this.getPmStringFormula());
   }

   /**
    * Exact mirror of writeBaseProperties; reordering either method misaligns every field that
    * follows.
    */
   private void readBaseProperties(IInputArchive archive) throws SaveLoadException, ArchiveException {
      this.setTimeBase(TimeBase.fromInt(archive.readCount()));
      this.setAmPMType(AMPMType.fromInt(archive.readCount()));
      this.setHourType(HourType.fromInt(archive.readCount()));
      this.setMinuteType(MinuteType.fromInt(archive.readCount()));
      this.setSecondType(SecondType.fromInt(archive.readCount()));
      this.setAmString(archive.readString());
      this.setPmString(archive.readString());
      this.setHourMinuteSeparator(archive.readString());
      this.setMinuteSecondSeparator(archive.readString());
   }

   @Override
   void load(IInputArchive archive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException {
      this.readBaseProperties(archive);
      Object contextInfo = null;
      this.setTimeBaseFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
      this.setAmPMTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
      this.setHourTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
      this.setMinuteTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
      this.setSecondTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
      this.setHourMinuteSeparatorFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
      this.setMinuteSecondSeparatorFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
      this.setAmStringFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
      this.setPmStringFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
   }

   /**
    * Expects the two headers in the same order writeRecord emits them. It repeats
    * readBaseProperties inline, so a change to writeBaseProperties must be made here as well. The
    * formulas follow in writeRecord's order, each inside its matching record.
    */
   void readRecord(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
      archive.readRecordInfoAt(247, 1792, 101);
      archive.readRecordInfoAt(246, 1792, 101);
      this.setTimeBase(TimeBase.fromInt(archive.readCount()));
      this.setAmPMType(AMPMType.fromInt(archive.readCount()));
      this.setHourType(HourType.fromInt(archive.readCount()));
      this.setMinuteType(MinuteType.fromInt(archive.readCount()));
      this.setSecondType(SecondType.fromInt(archive.readCount()));
      this.setAmString(archive.readString());
      this.setPmString(archive.readString());
      this.setHourMinuteSeparator(archive.readString());
      this.setMinuteSecondSeparator(archive.readString());
      archive.endRecord();
      FieldDefinitionArchiver fdLoader = (FieldDefinitionArchiver)reportDefinition.getFieldManager();
      Object contextInfo = null;
      this.setTimeBaseFormula((FormatFormulaFieldDefinition)fdLoader.readField(archive));
      this.setAmPMTypeFormula((FormatFormulaFieldDefinition)fdLoader.readField(archive));
      this.setHourTypeFormula((FormatFormulaFieldDefinition)fdLoader.readField(archive));
      this.setMinuteTypeFormula((FormatFormulaFieldDefinition)fdLoader.readField(archive));
      this.setSecondTypeFormula((FormatFormulaFieldDefinition)fdLoader.readField(archive));
      this.setHourMinuteSeparatorFormula((FormatFormulaFieldDefinition)fdLoader.readField(archive));
      this.setMinuteSecondSeparatorFormula((FormatFormulaFieldDefinition)fdLoader.readField(archive));
      this.setAmStringFormula((FormatFormulaFieldDefinition)fdLoader.readField(archive));
      this.setPmStringFormula((FormatFormulaFieldDefinition)fdLoader.readField(archive));
      archive.endRecord();
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         TimeFieldProperties o = (TimeFieldProperties)obj;
         return this.getTimeBase() != o.getTimeBase() ? false : this.getAmPMType() == o.getAmPMType() && this.getHourType() == o.getHourType() && this.getMinuteType() == o.getMinuteType() && this.getSecondType() == o.getSecondType() && Objects.equals(this.getAmString(), o.getAmString()) && Objects.equals(this.getPmString(), o.getPmString()) && Objects.equals(this.getHourMinuteSeparator(), o.getHourMinuteSeparator()) && Objects.equals(this.getMinuteSecondSeparator(), o.getMinuteSecondSeparator());
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      int result = 17;
      result = 37 * result + this.getTimeBase().hashCode();
      result = 37 * result + this.getAmPMType().hashCode();
      result = 37 * result + this.getHourType().hashCode();
      result = 37 * result + this.getMinuteType().hashCode();
      result = 37 * result + this.getSecondType().hashCode();
      result = 37 * result + this.getAmString().hashCode();
      result = 37 * result + this.getPmString().hashCode();
      result = 37 * result + this.getHourMinuteSeparator().hashCode();
      result = 37 * result + this.getMinuteSecondSeparator().hashCode();
      return result;
   }

   @Override
   public String toString() {
      StringBuffer result = new StringBuffer();
      result.append("TimeFieldProperties [");
      result.append("timeBase").append("=").append(this.getTimeBase());
      result.append(", ").append("amPMType").append("=").append(this.getAmPMType());
      result.append(", ").append("hourType").append("=").append(this.getHourType());
      result.append(", ").append("minuteType").append("=").append(this.getMinuteType());
      result.append(", ").append("secondType").append("=").append(this.getSecondType());
      result.append(", ").append("amString").append("=").append(this.getAmString());
      result.append(", ").append("pmString").append("=").append(this.getPmString());
      result.append(", ").append("hourMinuteSeparator").append("=").append(this.getHourMinuteSeparator());
      result.append(", ").append("minuteSecondSeparator").append("=").append(this.getMinuteSecondSeparator());
      result.append("]");
      return result.toString();
   }

   static {
      // Registers the nine keys; these are exactly the names getPropertyValueType maps to
      // something other than UNKNOWN.
      PROPERTY_NAMES.add("timeBase");
      PROPERTY_NAMES.add("amPMType");
      PROPERTY_NAMES.add("hourType");
      PROPERTY_NAMES.add("minuteType");
      PROPERTY_NAMES.add("secondType");
      PROPERTY_NAMES.add("amString");
      PROPERTY_NAMES.add("pmString");
      PROPERTY_NAMES.add("hourMinuteSeparator");
      PROPERTY_NAMES.add("minuteSecondSeparator");
   }
}
