package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.ReportException;

/**
 * Format properties of a date field.
 */
public class DateFieldProperties extends FormatProperties {

   /** Property keys. */
   public static final String WINDOWS_DEFAULT_TYPE = "windowsDefaultType";
   /**
    * Each key names both a value and an optional conditional formula. The getFormula and
    * setFormula accessors below use the same key as the value they override.
    */
   public static final String DATE_ORDER = "dateOrder";
   public static final String YEAR_TYPE = "yearType";
   public static final String MONTH_TYPE = "monthType";
   public static final String DAY_TYPE = "dayType";
   public static final String DAY_OF_WEEK_TYPE = "dayOfWeekType";
   public static final String DAY_OF_WEEK_POSITION = "dayOfWeekPosition";
   public static final String DAY_OF_WEEK_ENCLOSURE = "dayOfWeekEnclosure";
   public static final String ERA_TYPE = "eraType";
   public static final String CALENDAR_TYPE = "calendarType";
   public static final String ZERO_SEPARATOR = "zeroSeparator";
   public static final String FIRST_SEPARATOR = "firstSeparator";
   public static final String SECOND_SEPARATOR = "secondSeparator";
   public static final String THIRD_SEPARATOR = "thirdSeparator";
   public static final String DAY_OF_WEEK_SEPARATOR = "dayOfWeekSeparator";


   /** Default setting for the DateFieldProperties.
    */
   public DateFieldProperties() {
      // The no-argument form always starts from the full default set, as if populate were true.
      this(true);
   }

   /**
    * When populate is false, no property is set at all. createInstance passes the flag through, so
    * a caller can get either a bare set or a defaulted one.
    */
   public DateFieldProperties(boolean populate) {
      if (populate) {
         setWindowsDefaultType(com.dranetor.reports.common.enums.WindowsDefaultType.DEFAULT);
         setDateOrder(com.dranetor.reports.common.enums.DateOrder.DEFAULT);
         setYearType(com.dranetor.reports.common.enums.YearType.DEFAULT);
         setMonthType(com.dranetor.reports.common.enums.MonthType.DEFAULT);
         setDayType(com.dranetor.reports.common.enums.DayType.DEFAULT);
         setDayOfWeekType(com.dranetor.reports.common.enums.DayOfWeekType.DEFAULT);
         setDayOfWeekPosition(com.dranetor.reports.common.enums.DayOfWeekPosition.DEFAULT);
         setDayOfWeekEnclosure(com.dranetor.reports.common.enums.DayOfWeekEnclosure.DEFAULT);
         setEraType(com.dranetor.reports.common.enums.EraType.DEFAULT);
         setCalendarType(com.dranetor.reports.common.enums.CalendarType.DEFAULT);
         // Defaults: the first and second separators are "-", and the zero, third and day-of-week
         // separators are empty strings.
         setZeroSeparator("");
         setFirstSeparator("-");
         setSecondSeparator("-");
         setThirdSeparator("");
         setDayOfWeekSeparator("");
      }
   }

   /** Create a copy of the given set. */
   public DateFieldProperties(DateFieldProperties model) {
      // Only copyFrom fills this instance; no defaults are applied first.
      this.copyFrom(model);
   }

   /** Get the flag which specifies how all the parts of the date should be formatted based on the
    * windows default settings.
    */
   public com.dranetor.reports.common.enums.WindowsDefaultType getWindowsDefaultType() {
      return com.dranetor.reports.common.enums.WindowsDefaultType.fromInt(getIntProperty(WINDOWS_DEFAULT_TYPE));
   }
   /** Set the flag which specifies how all the parts of the date should be formatted based on the
    * windows default settings.
    */
   void setWindowsDefaultType(com.dranetor.reports.common.enums.WindowsDefaultType val) {
      setIntProperty(WINDOWS_DEFAULT_TYPE, val.value());
   }

   /** Get the order the year, month, and day should be displayed in.
    */
   public com.dranetor.reports.common.enums.DateOrder getDateOrder() {
      return com.dranetor.reports.common.enums.DateOrder.fromInt(getIntProperty(DATE_ORDER));
   }
   /** Set the order the year, month, and day should be displayed in.
    */
   void setDateOrder(com.dranetor.reports.common.enums.DateOrder val) {
      setIntProperty(DATE_ORDER, val.value());
   }

   /** Get the way the year should be displayed.
    */
   public com.dranetor.reports.common.enums.YearType getYearType() {
      return com.dranetor.reports.common.enums.YearType.fromInt(getIntProperty(YEAR_TYPE));
   }
   /** Set the way the year should be displayed.
    */
   void setYearType(com.dranetor.reports.common.enums.YearType val) {
      setIntProperty(YEAR_TYPE, val.value());
   }

   /** Get the way the month should be displayed.
    */
   public com.dranetor.reports.common.enums.MonthType getMonthType() {
      return com.dranetor.reports.common.enums.MonthType.fromInt(getIntProperty(MONTH_TYPE));
   }
   /** Set the way the month should be displayed.
    */
   void setMonthType(com.dranetor.reports.common.enums.MonthType val) {
      setIntProperty(MONTH_TYPE, val.value());
   }

   /** Get the way the day should be displayed.
    */
   public com.dranetor.reports.common.enums.DayType getDayType() {
      return com.dranetor.reports.common.enums.DayType.fromInt(getIntProperty(DAY_TYPE));
   }
   /** Set the way the day should be displayed.
    */
   void setDayType(com.dranetor.reports.common.enums.DayType val) {
      setIntProperty(DAY_TYPE, val.value());
   }

   /** Get the way the day of the week should be displayed.
    */
   public com.dranetor.reports.common.enums.DayOfWeekType getDayOfWeekType() {
      return com.dranetor.reports.common.enums.DayOfWeekType.fromInt(getIntProperty(DAY_OF_WEEK_TYPE));
   }
   /** Set the way the day of the week should be displayed.
    */
   void setDayOfWeekType(com.dranetor.reports.common.enums.DayOfWeekType val) {
      setIntProperty(DAY_OF_WEEK_TYPE, val.value());
   }

   /** Get the position the day of the week should be displayed.
    */
   public com.dranetor.reports.common.enums.DayOfWeekPosition getDayOfWeekPosition() {
      return com.dranetor.reports.common.enums.DayOfWeekPosition.fromInt(getIntProperty(DAY_OF_WEEK_POSITION));
   }
   /** Set the position the day of the week should be displayed.
    */
   void setDayOfWeekPosition(com.dranetor.reports.common.enums.DayOfWeekPosition val) {
      setIntProperty(DAY_OF_WEEK_POSITION, val.value());
   }

   /** Get the way the enclosure of the day of the week should be displayed.
    */
   public com.dranetor.reports.common.enums.DayOfWeekEnclosure getDayOfWeekEnclosure() {
      return com.dranetor.reports.common.enums.DayOfWeekEnclosure.fromInt(getIntProperty(DAY_OF_WEEK_ENCLOSURE));
   }
   /** Set the way the enclosure of the day of the week should be displayed.
    */
   void setDayOfWeekEnclosure(com.dranetor.reports.common.enums.DayOfWeekEnclosure val) {
      setIntProperty(DAY_OF_WEEK_ENCLOSURE, val.value());
   }

   /** Get the way the era should be displayed in a date.
    */
   public com.dranetor.reports.common.enums.EraType getEraType() {
      return com.dranetor.reports.common.enums.EraType.fromInt(getIntProperty(ERA_TYPE));
   }
   /** Set the way the era should be displayed in a date.
    */
   void setEraType(com.dranetor.reports.common.enums.EraType val) {
      setIntProperty(ERA_TYPE, val.value());
   }

   /** Get the way the calendar should be displayed.
    */
   public com.dranetor.reports.common.enums.CalendarType getCalendarType() {
      return com.dranetor.reports.common.enums.CalendarType.fromInt(getIntProperty(CALENDAR_TYPE));
   }
   /** Set the way the calendar should be displayed.
    */
   void setCalendarType(com.dranetor.reports.common.enums.CalendarType val) {
      // Calendar type is converted with intValue(), not value() as the other enums are.
      // writeFields uses intValue() too, so keep the two in step.
      setIntProperty(CALENDAR_TYPE, val.intValue());
   }

   /** Get the zero separator for the date.
    */
   public String getZeroSeparator() {
      return getStringProperty(ZERO_SEPARATOR);
   }
   /** Set the zero separator for the date.
    */
   void setZeroSeparator(String text) {
      setStringProperty(ZERO_SEPARATOR, text);
   }

   /** Get the first separator for the date.
    */
   public String getFirstSeparator() {
      return getStringProperty(FIRST_SEPARATOR);
   }
   /** Set the first separator for the date.
    */
   void setFirstSeparator(String text) {
      setStringProperty(FIRST_SEPARATOR, text);
   }

   /** Get the second separator for the date.
    */
   public String getSecondSeparator() {
      return getStringProperty(SECOND_SEPARATOR);
   }
   /** Set the second separator for the date.
    */
   void setSecondSeparator(String text) {
      setStringProperty(SECOND_SEPARATOR, text);
   }

   /** Get the third separator for the date.
    */
   public String getThirdSeparator() {
      return getStringProperty(THIRD_SEPARATOR);
   }
   /** Set the third separator for the date.
    */
   void setThirdSeparator(String text) {
      setStringProperty(THIRD_SEPARATOR, text);
   }

   /** Get the day of week separator for the date.
    */
   public String getDayOfWeekSeparator() {
      return getStringProperty(DAY_OF_WEEK_SEPARATOR);
   }
   /** Set the day of week separator for the date.
    */
   void setDayOfWeekSeparator(String text) {
      setStringProperty(DAY_OF_WEEK_SEPARATOR, text);
   }

   /** Get the formula (if any) that will determine the windows default type for the date.
    */
   public ConditionalFormula getWindowsDefaultFormat() {
      // The formula is stored under WINDOWS_DEFAULT_TYPE, the same key as the plain value.
      return (getFormula(WINDOWS_DEFAULT_TYPE));
   }
   /** Set the formula (if any) that will determine the windows default type for the date.
    */
   void setWindowsDefaultFormat(ConditionalFormula val) {
      setFormula(WINDOWS_DEFAULT_TYPE, val);
   }

   /** Get the formula (if any) that will determine the date order for the date.
    */
   public ConditionalFormula getDateOrderFormat() {
      return (getFormula(DATE_ORDER));
   }
   /** Set the formula (if any) that will determine the date order for the date.
    */
   void setDateOrderFormat(ConditionalFormula val) {
      setFormula(DATE_ORDER, val);
   }

   /** Get the formula (if any) that will determine the year type for the date.
    */
   public ConditionalFormula getYearFormat() {
      return getFormula(YEAR_TYPE);
   }
   /** Set the formula (if any) that will determine the year type for the date.
    */
   void setYearFormat(ConditionalFormula val) {
      setFormula(YEAR_TYPE, val);
   }

   /** Get the formula (if any) that will determine the month type for the date.
    */
   public ConditionalFormula getMonthFormat() {
      return getFormula(MONTH_TYPE);
   }
   /** Set the formula (if any) that will determine the month type for the date.
    */
   void setMonthFormat(ConditionalFormula val) {
      setFormula(MONTH_TYPE, val);
   }

   /** Get the formula (if any) that will determine the day type for the date.
    */
   public ConditionalFormula getDayFormat() {
      return getFormula(DAY_TYPE);
   }
   /** Set the formula (if any) that will determine the day type for the date.
    */
   void setDayFormat(ConditionalFormula val) {
      setFormula(DAY_TYPE, val);
   }

   /** Get the formula (if any) that will determine the day of week type for the date.
    */
   public ConditionalFormula getDayOfWeekFormat() {
      return getFormula(DAY_OF_WEEK_TYPE);
   }
   /** Set the formula (if any) that will determine the day of week type for the date.
    */
   void setDayOfWeekFormat(ConditionalFormula val) {
      setFormula(DAY_OF_WEEK_TYPE, val);
   }

   /** Get the formula (if any) that will determine the day of week position for the date.
    */
   public ConditionalFormula getDayOfWeekPositionFormat() {
      return getFormula(DAY_OF_WEEK_POSITION);
   }
   /** Set the formula (if any) that will determine the day of week position for the date.
    */
   void setDayOfWeekPositionFormat(ConditionalFormula val) {
      setFormula(DAY_OF_WEEK_POSITION, val);
   }

   /** Get the formula (if any) that will determine the day of week enclosure for the date.
    */
   public ConditionalFormula getDayOfWeekEnclosureFormat() {
      return getFormula(DAY_OF_WEEK_ENCLOSURE);
   }
   /** Set the formula (if any) that will determine the day of week enclosure for the date.
    */
   void setDayOfWeekEnclosureFormat(ConditionalFormula val) {
      setFormula(DAY_OF_WEEK_ENCLOSURE, val);
   }

   /** Get the formula (if any) that will determine the era type for the date.
    */
   public ConditionalFormula getEraFormat() {
      return getFormula(ERA_TYPE);
   }
   /** Set the formula (if any) that will determine the era type for the date.
    */
   void setEraFormat(ConditionalFormula val) {
      setFormula(ERA_TYPE, val);
   }

   /** Get the formula (if any) that will determine the calendar format for the date.
    */
   public ConditionalFormula getCalendarFormat() {
      return getFormula(CALENDAR_TYPE);
   }
   /** Set the formula (if any) that will determine the calendar format for the date.
    */
   void setCalendarFormat(ConditionalFormula val) {
      setFormula(CALENDAR_TYPE, val);
   }

   /** Get the formula (if any) that will determine the zero separator for the date.
    */
   public ConditionalFormula getZeroSeparatorFormat() {
      return getFormula(ZERO_SEPARATOR);
   }
   /** Set the formula (if any) that will determine the zero separator for the date.
    */
   void setZeroSeparatorFormat(ConditionalFormula val) {
      setFormula(ZERO_SEPARATOR, val);
   }

   /** Get the formula (if any) that will determine the first separator for the date.
    */
   public ConditionalFormula getFirstSeparatorFormat() {
      return getFormula(FIRST_SEPARATOR);
   }
   /** Set the formula (if any) that will determine the first separator for the date.
    */
   void setFirstSeparatorFormat(ConditionalFormula val) {
      setFormula(FIRST_SEPARATOR, val);
   }

   /** Get the formula (if any) that will determine the second separator for the date.
    */
   public ConditionalFormula getSecondSeparatorFormat() {
      return getFormula(SECOND_SEPARATOR);
   }
   /** Set the formula (if any) that will determine the second separator for the date.
    */
   void setSecondSeparatorFormat(ConditionalFormula val) {
      setFormula(SECOND_SEPARATOR, val);
   }

   /** Get the formula (if any) that will determine the third separator for the date.
    */
   public ConditionalFormula getThirdSeparatorFormat() {
      return getFormula(THIRD_SEPARATOR);
   }
   /** Set the formula (if any) that will determine the third separator for the date.
    */
   void setThirdSeparatorFormat(ConditionalFormula val) {
      setFormula(THIRD_SEPARATOR, val);
   }

   /** Get the formula (if any) that will determine the day of week separator for the date.
    */
   public ConditionalFormula getDayOfWeekSeparatorFormat() {
      return getFormula(DAY_OF_WEEK_SEPARATOR);
   }
   /** Set the formula (if any) that will determine the day of week separator for the date.
    */
   void setDayOfWeekSeparatorFormat(ConditionalFormula val) {
      setFormula(DAY_OF_WEEK_SEPARATOR, val);
   }

   /** Extract the changed properties for the given key.
    */
   public DateFieldProperties createFrom(FieldKey key) throws FormatException {
      // The cast relies on extractChanges returning an instance of this class. Any other type
      // fails with ClassCastException.
      return (DateFieldProperties)extractChanges(key);
   }

   /** Gets a new set of properties.
    */
   FormatProperties createInstance(boolean populate) {
      // Lets shared FormatProperties code build a set of the right class.
      return new DateFieldProperties(populate);
   }

   /** Inherit any properties from the given set which are not specified in this set.
    * This set of properties does not support inheritance.
    */
   void inheritFrom(FormatProperties model) {
   }

   /** Write the contents of this set of properties.
    */
   void writeFields(ITslvOutputRecordArchive ream, ObjectSectionFormatter formatMgr) throws ReportException, ArchiveException {
      // Record 243 is the outer record and stays open until the formulas are written. Record 242
      // holds only the plain values. readFields opens the same two tags in the same order.
      ream.loadRecord(243, 1792, 2);
      ream.loadRecord(242, 1792, 1);

      // The value order here is the file layout, and readFields must read it in exactly this
      // sequence. Windows default comes sixth, after day of week, not first as in the key list.
      // Position and enclosure come after the five separators.
      ream.storeEnum(getDateOrder().value());
      ream.storeEnum(getYearType().value());
      ream.storeEnum(getMonthType().value());
      ream.storeEnum(getDayType().value());
      ream.storeEnum(getDayOfWeekType().value());
      ream.storeEnum(getWindowsDefaultType().value());
      ream.storeEnum(getEraType().value());
      ream.storeEnum(getCalendarType().intValue());
      ream.storeString(getZeroSeparator());
      ream.storeString(getFirstSeparator());
      ream.storeString(getSecondSeparator());
      ream.storeString(getThirdSeparator());
      ream.storeString(getDayOfWeekSeparator());
      ream.storeEnum(getDayOfWeekPosition().value());
      ream.storeEnum(getDayOfWeekEnclosure().value());
      // Closes the 242 value record only; record 243 is still open.
      ream.skipRestOfRecord();

      // The field manager must be a FormulaSerializer, or this cast throws.
      FormulaSerializer tw = (FormulaSerializer)formatMgr.getFieldManager();

      // Formulas go after the value record but still inside record 243.
      tw.writeFieldDefinition(getDateOrderFormat(), ream);
      tw.writeFieldDefinition(getYearFormat(), ream);
      tw.writeFieldDefinition(getMonthFormat(), ream);
      tw.writeFieldDefinition(getDayFormat(), ream);
      tw.writeFieldDefinition(getDayOfWeekFormat(), ream);
      tw.writeFieldDefinition(getWindowsDefaultFormat(), ream);
      tw.writeFieldDefinition(getEraFormat(), ream);
      tw.writeFieldDefinition(getCalendarFormat(), ream);
      tw.writeFieldDefinition(getZeroSeparatorFormat(), ream);
      tw.writeFieldDefinition(getFirstSeparatorFormat(), ream);
      tw.writeFieldDefinition(getSecondSeparatorFormat(), ream);
      tw.writeFieldDefinition(getThirdSeparatorFormat(), ream);
      tw.writeFieldDefinition(getDayOfWeekSeparatorFormat(), ream);
      tw.writeFieldDefinition(getDayOfWeekPositionFormat(), ream);
      tw.writeFieldDefinition(getDayOfWeekEnclosureFormat(), ream);

      // Closes outer record 243, opened at the top of this method.
      ream.skipRestOfRecord();
   }

   /** Read the contents of this set of properties.
    */
   void readFields(ITslvInputRecordArchive ream, ObjectSectionFormatter formatMgr) throws ReportException, ArchiveException {
      // Opens the same 243/242 nesting that writeFields emits.
      ream.loadRecord(243, 1792, 101);
      ream.loadRecord(242, 1792, 101);

      // Values are read in the same order writeFields writes them. Each int goes through fromInt
      // before it is stored.
      setDateOrder(com.dranetor.reports.common.enums.DateOrder.fromInt(ream.loadEnum()));
      setYearType(com.dranetor.reports.common.enums.YearType.fromInt(ream.loadEnum()));
      setMonthType(com.dranetor.reports.common.enums.MonthType.fromInt(ream.loadEnum()));
      setDayType(com.dranetor.reports.common.enums.DayType.fromInt(ream.loadEnum()));
      setDayOfWeekType(com.dranetor.reports.common.enums.DayOfWeekType.fromInt(ream.loadEnum()));
      setWindowsDefaultType(com.dranetor.reports.common.enums.WindowsDefaultType.fromInt(ream.loadEnum()));
      setEraType(com.dranetor.reports.common.enums.EraType.fromInt(ream.loadEnum()));
      setCalendarType( com.dranetor.reports.common.enums.CalendarType.fromInt(ream.loadEnum()));

      setZeroSeparator(ream.loadString());
      setFirstSeparator(ream.loadString());
      setSecondSeparator(ream.loadString());
      setThirdSeparator(ream.loadString());
      setDayOfWeekSeparator(ream.loadString());

      setDayOfWeekPosition(com.dranetor.reports.common.enums.DayOfWeekPosition.fromInt(ream.loadEnum()));
      setDayOfWeekEnclosure(com.dranetor.reports.common.enums.DayOfWeekEnclosure.fromInt(ream.loadEnum()));
      // Closes the inner 242 record; the formulas below are read from inside record 243.
      ream.skipRestOfRecord();

      // The field manager must be a FormulaSerializer, or this cast throws.
      FormulaSerializer tr = (FormulaSerializer)formatMgr.getFieldManager();

      // One local is reused for every formula. Each read replaces it, so no formula leaks into the
      // next property.
      ConditionalFormula fd = null;

      // A null result is stored as is. Only a non-null formula is renamed with its FormulaTypeId.
      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setDateOrderFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.DATE_ORDER);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setYearFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.YEAR_TYPE);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setMonthFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.MONTH_TYPE);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setDayFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.DAY_TYPE);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setDayOfWeekFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.DAY_OF_WEEK_TYPE);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setWindowsDefaultFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.WINDOWS_DEFAULT_TYPE);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setEraFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.ERA_TYPE);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setCalendarFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.CALENDAR_TYPE);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setZeroSeparatorFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.ZERO_SEPARATOR);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setFirstSeparatorFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.FIRST_SEPARATOR);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setSecondSeparatorFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.SECOND_SEPARATOR);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setThirdSeparatorFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.THIRD_SEPARATOR);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setDayOfWeekSeparatorFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.DAY_OF_WEEK_SEPARATOR);
      }

      fd = (ConditionalFormula)tr.readFieldDefinition(ream);
      setDayOfWeekPositionFormat(fd);
      if (fd != null) {
         fd.setName(FormulaTypeId.DAY_OF_WEEK_POSITION);
      }

      // the enclosure formula is only present when the record has more data
      if (ream.getNBytesLeftInRecord() > 0) {
         fd = (ConditionalFormula)tr.readFieldDefinition(ream);
         setDayOfWeekEnclosureFormat(fd);
         if (fd != null) {
            fd.setName(FormulaTypeId.DAY_OF_WEEK_ENCLOSURE);
         }
      }

      // If the record held no enclosure formula, that formula keeps whatever it was before this
      // call.
      ream.skipRestOfRecord();
   }


   /** Equals returns true iff all of these hold:
    *
    * 1 - the object is not null,
    * 2 - the class of the object is the same as the class of this object,
    * 3 - all of the properties defined in this class are equal.
    *
    */
   public boolean equals(Object o) {
      // Only the plain values are compared, never the conditional formulas. Two sets that differ
      // only in formulas are equal.
      if (o == this)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;
      DateFieldProperties other = (DateFieldProperties)o;

      // Enum-like values are compared with ==, so this relies on fromInt yielding a single
      // instance per value.
      return (
         getWindowsDefaultType() == other.getWindowsDefaultType()
            && getDateOrder() == other.getDateOrder()
            && getYearType() == other.getYearType()
            && getMonthType() == other.getMonthType()
            && getDayType() == other.getDayType()
            && getDayOfWeekType() == other.getDayOfWeekType()
            && getEraType() == other.getEraType()
            && getCalendarType() == other.getCalendarType()
            && getDayOfWeekPosition() == other.getDayOfWeekPosition()
            && getDayOfWeekEnclosure() == other.getDayOfWeekEnclosure()
            && sameText(getZeroSeparator(), other.getZeroSeparator())
            && sameText(getFirstSeparator(), other.getFirstSeparator())
            && sameText(getSecondSeparator(), other.getSecondSeparator())
            && sameText(getThirdSeparator(), other.getThirdSeparator())
            && sameText(getDayOfWeekSeparator(), other.getDayOfWeekSeparator())
      );
   }

   /** Compares two separators by content, allowing null. */
   private static boolean sameText(String first, String second) {
      // Two nulls are equal; a null and a non-null value are not.
      return first == null ? second == null : first.equals(second);
   }

   /**
    * Covers the same fifteen values as equals and no formulas, so equal sets hash alike. The first
    * step gives 37 * 17 + h = 629 + h.
    */
   public int hashCode() {
      int result = 17;
      result = 37 * result + getWindowsDefaultType().hashCode();
      result = 37 * result + getDateOrder().hashCode();
      result = 37 * result + getYearType().hashCode();
      result = 37 * result + getMonthType().hashCode();
      result = 37 * result + getDayType().hashCode();
      result = 37 * result + getDayOfWeekType().hashCode();
      result = 37 * result + getEraType().hashCode();
      result = 37 * result + getCalendarType().hashCode();
      result = 37 * result + getDayOfWeekPosition().hashCode();
      result = 37 * result + getDayOfWeekEnclosure().hashCode();
      result = 37 * result + getZeroSeparator().hashCode();
      result = 37 * result + getFirstSeparator().hashCode();
      result = 37 * result + getSecondSeparator().hashCode();
      result = 37 * result + getThirdSeparator().hashCode();
      result = 37 * result + getDayOfWeekSeparator().hashCode();

      return result;
   }

   /**
    * Lists the values in the same order as equals and hashCode; formulas are not shown.
    */
   public String toString() {
      StringBuffer str = new StringBuffer();
      str.append( "DateFieldProperties [" );
      str.append( WINDOWS_DEFAULT_TYPE ).append("=").append(getWindowsDefaultType()).append(", ");
      str.append( DATE_ORDER ).append("=").append(getDateOrder()).append(", ");
      str.append( YEAR_TYPE ).append("=").append(getYearType()).append(", ");
      str.append( MONTH_TYPE ).append("=").append(getMonthType()).append(", ");
      str.append( DAY_TYPE ).append("=").append(getDayType()).append(", ");
      str.append( DAY_OF_WEEK_TYPE ).append("=").append(getDayOfWeekType()).append(", ");
      str.append( ERA_TYPE ).append("=").append(getEraType()).append(", ");
      str.append( CALENDAR_TYPE ).append("=").append(getCalendarType()).append(", ");
      str.append( DAY_OF_WEEK_POSITION ).append("=").append(getDayOfWeekPosition()).append(", ");
      str.append( DAY_OF_WEEK_ENCLOSURE ).append("=").append(getDayOfWeekEnclosure()).append(", ");
      str.append( ZERO_SEPARATOR ).append("=").append(getZeroSeparator()).append(", ");
      str.append( FIRST_SEPARATOR ).append("=").append(getFirstSeparator()).append(", ");
      str.append( SECOND_SEPARATOR ).append("=").append(getSecondSeparator()).append(", ");
      str.append( THIRD_SEPARATOR ).append("=").append(getThirdSeparator()).append(", ");
      str.append( DAY_OF_WEEK_SEPARATOR ).append("=").append(getDayOfWeekSeparator());
      str.append( "]" );
      return str.toString();
   }

}
