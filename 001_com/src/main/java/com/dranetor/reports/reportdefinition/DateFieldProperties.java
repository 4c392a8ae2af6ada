/*
 * Holds the date-format settings for a report field as values kept by the FormatProperties base
 * under DateFieldPropertiesEnum keys. Each key can also carry a formula definition. The typed
 * getters and setters convert between the SDK types and stored int codes, while separators are
 * kept as plain strings. Saving and loading come in two forms, a flat archive and a nested record
 * archive, and each form writes the base values first and then the formulas in one fixed sequence
 * that its reader must consume in the same order. Equality, hashing and the ICU symbol lookup
 * depend only on the stored base values, never on formulas.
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
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DateSystemDefaultType;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.YearType;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;

import java.util.Locale;
import java.util.Objects;

/**
 * Format properties of date fields.
 */
public class DateFieldProperties
  extends FormatProperties<DateFieldPropertiesEnum>
  implements IDateFormat
{

  /**
   *  Create a new instance with default values.
   */
  public DateFieldProperties() {
    // Delegates with defaults on, so a no-argument instance starts out with a value for every one
    // of the fifteen keys.
    this(true);
  }

  /**
   * Create a new instance, with the default date format if defaults is true.
   */
  public DateFieldProperties(boolean defaults) {
    // The base receives the key enum class before any setter runs, since every setter below stores
    // under a DateFieldPropertiesEnum constant.
    super(DateFieldPropertiesEnum.class);
    
    // With defaults false nothing is stored here. createCopy passes its own flag straight through
    // as this argument.
    if (defaults) {
      // Together these settings give a year, month and day order with a short year, zero-padded
      // numeric month and day, no weekday and no era, the Gregorian calendar, the system
      // short-date type, and "-" as the first and second separators.
      setWindowsDefaultType(DateSystemDefaultType.useWindowsShortDate);
      setDateOrder(DateOrder.yearMonthDay);
      setYearType(YearType.shortYear);
      setMonthType(MonthType.leadingZeroNumericMonth);
      setDayType(DayType.leadingZeroNumericDay);
      setDayOfWeekType(DayOfWeekType.noDayOfWeek);
      setDayOfWeekPosition(DayOfWeekPosition.leadingDayOfWeek);
      setDayOfWeekEnclosure(DayOfWeekEnclosure.none);
      setEraType(EraType.noEra);
      setCalendarType(CalendarType.gregorianCalendar);
      // The separators are set even when they are empty strings, so a defaulted instance holds a
      // concrete value for each string key as well as each int key.
      setZeroSeparator("");
      setFirstSeparator("-");
      setSecondSeparator("-");
      setThirdSeparator("");
      setDayOfWeekSeparator("");
    }
  }

  /**
   * Copy constructor
   * @param dateFieldProperties {@link DateFieldProperties} - Used to copy properties from.
   */
  public DateFieldProperties(DateFieldProperties dateFieldProperties) {
    // Unlike the other constructors, this one applies no defaults. Every value comes from
    // copyFrom, which can only run after the base knows the key class.
    super(DateFieldPropertiesEnum.class);
    copyFrom(dateFieldProperties);
  }

  @Override
  public FormatPropertyType getPropertyValueType(DateFieldPropertiesEnum propertyEnum) {
    // Each key fixes its storage kind in the enum: INT for the settings held as codes and STRING
    // for the five separators.
    return propertyEnum.getType();
  }

  @Override
  public DateSystemDefaultType getSystemDefaultType()
  {
    // The stored int is mapped back through fromInt. Every typed getter below follows the same
    // pattern, each with its own type's fromInt. The key is windowsDefaultType even though the
    // getter is named getSystemDefaultType.
    return DateSystemDefaultType.fromInt(getIntValue(DateFieldPropertiesEnum.windowsDefaultType));
  }

  public void setWindowsDefaultType(DateSystemDefaultType windowsDefaultType)
  {
    // Only the int code from intValue() is stored. A null argument fails on that call before
    // anything is stored, and the same holds for every typed setter.
    setInt(DateFieldPropertiesEnum.windowsDefaultType, windowsDefaultType.intValue());
  }

  @Override
  public DateOrder getDateOrder()
  {
    return DateOrder.fromInt(getIntValue(DateFieldPropertiesEnum.dateOrder));
  }

  public void setDateOrder(DateOrder dateOrder)
  {
    setInt(DateFieldPropertiesEnum.dateOrder, dateOrder.intValue());
  }

  @Override
  public YearType getYearType()
  {
    return YearType.fromInt(getIntValue(DateFieldPropertiesEnum.yearType));
  }

  public void setYearType(YearType yearType)
  {
    setInt(DateFieldPropertiesEnum.yearType, yearType.intValue());
  }

  @Override
  public MonthType getMonthType()
  {
    return MonthType.fromInt(getIntValue(DateFieldPropertiesEnum.monthType));
  }

  public void setMonthType(MonthType monthType)
  {
    setInt(DateFieldPropertiesEnum.monthType, monthType.intValue());
  }

  @Override
  public DayType getDayType()
  {
    return DayType.fromInt(getIntValue(DateFieldPropertiesEnum.dayType));
  }

  public void setDayType(DayType dayType)
  {
    setInt(DateFieldPropertiesEnum.dayType, dayType.intValue());
  }

  @Override
  public DayOfWeekType getDayOfWeekType()
  {
    return DayOfWeekType.fromInt(getIntValue(DateFieldPropertiesEnum.dayOfWeekType));
  }

  public void setDayOfWeekType(DayOfWeekType dayOfWeekType)
  {
    setInt(DateFieldPropertiesEnum.dayOfWeekType, dayOfWeekType.intValue());
  }

  /**
   *
   * @return Where to place the day of week.
   */
  @Override
  public DayOfWeekPosition getDayOfWeekPosition()
  {
    return DayOfWeekPosition.fromInt(getIntValue(DateFieldPropertiesEnum.dayOfWeekPosition));
  }

  /**
   *
   * @param dayOfWeekPosition Where to place the day of week.
   */
  public void setDayOfWeekPosition(DayOfWeekPosition dayOfWeekPosition)
  {
    setInt(DateFieldPropertiesEnum.dayOfWeekPosition, dayOfWeekPosition.intValue());
  }

  @Override
  public DayOfWeekEnclosure getDayOfWeekEnclosure()
  {
    return DayOfWeekEnclosure.fromInt(getIntValue(DateFieldPropertiesEnum.dayOfWeekEnclosure));
  }

  public void setDayOfWeekEnclosure(DayOfWeekEnclosure dayOfWeekEnclosure)
  {
    setInt(DateFieldPropertiesEnum.dayOfWeekEnclosure, dayOfWeekEnclosure.intValue());
  }

  @Override
  public EraType getEraType()
  {
    return EraType.fromInt(getIntValue(DateFieldPropertiesEnum.eraType));
  }

  public void setEraType(EraType eraType)
  {
    setInt(DateFieldPropertiesEnum.eraType, eraType.intValue());
  }

  @Override
  public CalendarType getCalendarType()
  {
    return CalendarType.fromInt(getIntValue(DateFieldPropertiesEnum.calendarType));
  }

  public void setCalendarType(CalendarType calendarType)
  {
    setInt(DateFieldPropertiesEnum.calendarType, calendarType.intValue());
  }

  @Override
  public String getZeroSeparator()
  {
    // Separator getters and setters pass the string straight through with no conversion, so
    // whatever string was set, including an empty one, is returned as is.
    return getStringValue(DateFieldPropertiesEnum.zeroSeparator);
  }

  public void setZeroSeparator(String zeroSeparator)
  {
    setString(DateFieldPropertiesEnum.zeroSeparator, zeroSeparator);
  }

  @Override
  public String getFirstSeparator()
  {
    return getStringValue(DateFieldPropertiesEnum.firstSeparator);
  }

  public void setFirstSeparator(String firstSeparator)
  {
    setString(DateFieldPropertiesEnum.firstSeparator, firstSeparator);
  }

  @Override
  public String getSecondSeparator()
  {
    return getStringValue(DateFieldPropertiesEnum.secondSeparator);
  }

  public void setSecondSeparator(String secondSeparator)
  {
    setString(DateFieldPropertiesEnum.secondSeparator, secondSeparator);
  }

  @Override
  public String getThirdSeparator()
  {
    return getStringValue(DateFieldPropertiesEnum.thirdSeparator);
  }

  public void setThirdSeparator(String thirdSeparator)
  {
    setString(DateFieldPropertiesEnum.thirdSeparator, thirdSeparator);
  }

  @Override
  public String getDayOfWeekSeparator()
  {
    return getStringValue(DateFieldPropertiesEnum.dayOfWeekSeparator);
  }

  public void setDayOfWeekSeparator(String dayOfWeekSeparator)
  {
    setString(DateFieldPropertiesEnum.dayOfWeekSeparator, dayOfWeekSeparator);
  }

  public FormatFormulaFieldDefinition getWindowsDefaultFormula()
  {
    // A formula definition is kept under the same key as the value it belongs to. Each formula
    // getter and setter pair below repeats this pattern for one key.
    return getFormulaDefinition(DateFieldPropertiesEnum.windowsDefaultType);
  }

  public void setWindowsDefaultFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.windowsDefaultType, formulaDef);
  }

  public FormatFormulaFieldDefinition getDateOrderFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.dateOrder);
  }

  public void setDateOrderFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.dateOrder, formulaDef);
  }

  public FormatFormulaFieldDefinition getYearTypeFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.yearType);
  }

  public void setYearTypeFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.yearType, formulaDef);
  }

  public FormatFormulaFieldDefinition getMonthTypeFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.monthType);
  }

  public void setMonthTypeFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.monthType, formulaDef);
  }

  public FormatFormulaFieldDefinition getDayTypeFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.dayType);
  }

  public void setDayTypeFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.dayType, formulaDef);
  }

  public FormatFormulaFieldDefinition getDayOfWeekTypeFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.dayOfWeekType);
  }

  public void setDayOfWeekTypeFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.dayOfWeekType, formulaDef);
  }

  public FormatFormulaFieldDefinition getDayOfWeekPositionFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.dayOfWeekPosition);
  }

  public void setDayOfWeekPositionFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.dayOfWeekPosition, formulaDef);
  }

  public FormatFormulaFieldDefinition getDayOfWeekEnclosureFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.dayOfWeekEnclosure);
  }

  public void setDayOfWeekEnclosureFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.dayOfWeekEnclosure, formulaDef);
  }

  public FormatFormulaFieldDefinition getEraTypeFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.eraType);
  }

  public void setEraTypeFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.eraType, formulaDef);
  }

  public FormatFormulaFieldDefinition getCalendarTypeFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.calendarType);
  }

  public void setCalendarTypeFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.calendarType, formulaDef);
  }

  public FormatFormulaFieldDefinition getZeroSeparatorFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.zeroSeparator);
  }

  public void setZeroSeparatorFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.zeroSeparator, formulaDef);
  }

  public FormatFormulaFieldDefinition getFirstSeparatorFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.firstSeparator);
  }

  public void setFirstSeparatorFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.firstSeparator, formulaDef);
  }

  public FormatFormulaFieldDefinition getSecondSeparatorFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.secondSeparator);
  }

  public void setSecondSeparatorFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.secondSeparator, formulaDef);
  }

  public FormatFormulaFieldDefinition getThirdSeparatorFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.thirdSeparator);
  }

  public void setThirdSeparatorFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.thirdSeparator, formulaDef);
  }

  public FormatFormulaFieldDefinition getDayOfWeekSeparatorFormula()
  {
    return getFormulaDefinition(DateFieldPropertiesEnum.dayOfWeekSeparator);
  }

  public void setDayOfWeekSeparatorFormula(FormatFormulaFieldDefinition formulaDef)
  {
    setFormulaDefinition(DateFieldPropertiesEnum.dayOfWeekSeparator, formulaDef);
  }

  /**
   * get the DateFieldProperties that apply to the given row
   * @param row the data row
   * @return the current format properties for the row as DateFieldProperties
   * @throws com.dranetor.reports.common.FieldFetchException
   */
  public DateFieldProperties getCurrentDateProperties(IRow row) throws FieldFetchException {
    // Delegates to the base per-row lookup and narrows the result. The cast throws
    // ClassCastException if the base returns some other FormatProperties subtype.
    return (DateFieldProperties) getCurrentFormatProperties(row);
  }

  @Override
  DateFieldProperties createCopy(boolean empty)
  {
    // The flag becomes the constructor's defaults argument. So createCopy(true) yields a defaulted
    // instance, and createCopy(false) yields one with nothing set.
    return new DateFieldProperties( empty);
  }

  /**
   * Date properties have nothing to apply.
   */
  @Override
  void copyStateFrom(FormatProperties propertiesToApply)
  {
    // no op
  }

  /**
   * Writes fifteen values in a fixed order: eight enum codes (the system default type comes
   * sixth), then the five separator strings, then day-of-week position and enclosure.
   * loadBaseFields and loadRecords read back in exactly this order, so reordering here breaks
   * reading of anything already saved.
   */
  private void storeBaseFields(IOutputArchive o) throws SaveLoadException, ArchiveException
  {
    o.storeEnum(getDateOrder().intValue());
    o.storeEnum(getYearType().intValue());
    o.storeEnum(getMonthType().intValue());
    o.storeEnum(getDayType().intValue());
    o.storeEnum(getDayOfWeekType().intValue());
    o.storeEnum(getSystemDefaultType().intValue());
    o.storeEnum(getEraType().intValue());
    o.storeEnum(getCalendarType().intValue());
    o.storeString(getZeroSeparator());
    o.storeString(getFirstSeparator());
    o.storeString(getSecondSeparator());
    o.storeString(getThirdSeparator());
    o.storeString(getDayOfWeekSeparator());
    o.storeEnum(getDayOfWeekPosition().intValue());
    o.storeEnum(getDayOfWeekEnclosure().intValue());
  }

  /**
   * The formulas follow the base fields, in the same key sequence as storeBaseFields with position
   * and enclosure last. loadFromArchive assigns each formula it reads by its place in this
   * sequence.
   */
  @Override
  void saveToArchive(IOutputArchive o) throws SaveLoadException, ArchiveException
  {
    // store all base fields prior to storing formulas
    storeBaseFields(o);

    // store formulas:
    FormulaFieldDefinition.saveFormula(o, getDateOrderFormula());
    // The flat archive has no per-formula tag, so the reader can place each formula only by its
    // position in this sequence.
    FormulaFieldDefinition.saveFormula(o, getYearTypeFormula());
    FormulaFieldDefinition.saveFormula(o, getMonthTypeFormula());
    FormulaFieldDefinition.saveFormula(o, getDayTypeFormula());
    FormulaFieldDefinition.saveFormula(o, getDayOfWeekTypeFormula());
    FormulaFieldDefinition.saveFormula(o, getWindowsDefaultFormula());
    FormulaFieldDefinition.saveFormula(o, getEraTypeFormula());
    FormulaFieldDefinition.saveFormula(o, getCalendarTypeFormula());
    FormulaFieldDefinition.saveFormula(o, getZeroSeparatorFormula());
    FormulaFieldDefinition.saveFormula(o, getFirstSeparatorFormula());
    FormulaFieldDefinition.saveFormula(o, getSecondSeparatorFormula());
    FormulaFieldDefinition.saveFormula(o, getThirdSeparatorFormula());
    FormulaFieldDefinition.saveFormula(o, getDayOfWeekSeparatorFormula());
    FormulaFieldDefinition.saveFormula(o, getDayOfWeekPositionFormula());
    FormulaFieldDefinition.saveFormula(o, getDayOfWeekEnclosureFormula());
  }

  /**
   * Nests an inner record (8842), holding only the base fields, inside an outer record (8843). The
   * inner record is closed before the formulas are written, so the formula records land directly
   * in the outer record.
   */
  void saveRecords(ITslvOutputRecordArchive tslvArchive, ReportDefinitionModel rdModel) throws SaveLoadException, ArchiveException
  {
    // The outer record is opened first and stays open until the final endRecord, so everything
    // written after the inner record closes belongs to it.
    tslvArchive.startRecord(8843, 3072, 2);
    // The inner record is the one the first endRecord closes. The loaders skip whatever bytes of
    // it remain after the fields they read.
    tslvArchive.startRecord(8842, 3072, 1);

    // set base properties into the archive
    storeBaseFields(tslvArchive);

    // Closing the inner record here, before any formula is written, lets loadRecords skip the rest
    // of it and then find the formula records next.
    tslvArchive.endRecord();

    // write out any formulas with the FieldManagerBase
	FieldManagerBase defContext = (FieldManagerBase)rdModel.getDefinitionContext();
	// The cast needs the model's definition context to be a FieldManagerBase. Formulas are written
	// in the same key order as saveToArchive, and loadRecords reads them back in that order.
	defContext.saveFormulaRecord(getDateOrderFormula(), tslvArchive);
	defContext.saveFormulaRecord(getYearTypeFormula(), tslvArchive);
	defContext.saveFormulaRecord(getMonthTypeFormula(), tslvArchive);
	defContext.saveFormulaRecord(getDayTypeFormula(), tslvArchive);
	defContext.saveFormulaRecord(getDayOfWeekTypeFormula(), tslvArchive);
	defContext.saveFormulaRecord(getWindowsDefaultFormula(), tslvArchive);
	defContext.saveFormulaRecord(getEraTypeFormula(), tslvArchive);
	defContext.saveFormulaRecord(getCalendarTypeFormula(), tslvArchive);
	defContext.saveFormulaRecord(getZeroSeparatorFormula(), tslvArchive);
	defContext.saveFormulaRecord(getFirstSeparatorFormula(), tslvArchive);
	defContext.saveFormulaRecord(getSecondSeparatorFormula(), tslvArchive);
	defContext.saveFormulaRecord(getThirdSeparatorFormula(), tslvArchive);
	defContext.saveFormulaRecord(getDayOfWeekSeparatorFormula(), tslvArchive);
	defContext.saveFormulaRecord(getDayOfWeekPositionFormula(), tslvArchive);
	defContext.saveFormulaRecord(getDayOfWeekEnclosureFormula(), tslvArchive);

    // Closes the outer record opened first, ending the nested structure that loadRecords and
    // loadLegacyRecords open with loadNextRecord.
    tslvArchive.endRecord();
  }


  /**
   * Reads the values in the order storeBaseFields wrote them. Each enum code passes through its
   * type's fromInt before reaching its setter.
   */
  private void loadBaseFields(IInputArchive i) throws SaveLoadException, ArchiveException
  {
    // read in base fields
    setDateOrder(DateOrder.fromInt(i.loadEnum()));
    setYearType(YearType.fromInt(i.loadEnum()));
    setMonthType(MonthType.fromInt(i.loadEnum()));
    setDayType(DayType.fromInt(i.loadEnum()));
    setDayOfWeekType(DayOfWeekType.fromInt(i.loadEnum()));
    setWindowsDefaultType(DateSystemDefaultType.fromInt(i.loadEnum()));
    setEraType(EraType.fromInt(i.loadEnum()));
    setCalendarType(CalendarType.fromInt(i.loadEnum()));

    setZeroSeparator(i.loadString());
    setFirstSeparator(i.loadString());
    setSecondSeparator(i.loadString());
    setThirdSeparator(i.loadString());
    setDayOfWeekSeparator(i.loadString());

    setDayOfWeekPosition(DayOfWeekPosition.fromInt(i.loadEnum()));
    setDayOfWeekEnclosure(DayOfWeekEnclosure.fromInt(i.loadEnum()));
    
  }

  @Override
  void loadFromArchive(IInputArchive i, IFieldManager fieldMgr) throws SaveLoadException, ArchiveException
  {
	// The base fields must come first, because saveToArchive wrote them ahead of the formulas in
	// the same stream.
	loadBaseFields(i);
    // load the formulas
    FormatFormulaFieldDefinition ff = null;
    // Each formula read is cast to FormatFormulaFieldDefinition and stored under the key whose
    // position it holds in saveToArchive's sequence. Both sequences must stay aligned one to one.
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setDateOrderFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setYearTypeFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setMonthTypeFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setDayTypeFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setDayOfWeekTypeFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setWindowsDefaultFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setEraTypeFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setCalendarTypeFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setZeroSeparatorFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setFirstSeparatorFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setSecondSeparatorFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setThirdSeparatorFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setDayOfWeekSeparatorFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setDayOfWeekPositionFormula(ff);
    ff = (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(i, fieldMgr, null);
    setDayOfWeekEnclosureFormula(ff);
  }

  /**
   * Reads the same two record headers as loadRecords but keeps only one value, the system default
   * type. Every other setting keeps whatever value it already had, such as the constructor
   * defaults, and all formula records are skipped.
   */
  void loadLegacyRecords(ITslvInputRecordArchive tslvArchive, ReportDefinitionModel rdModel) throws SaveLoadException, ArchiveException
  {
    // read in the outer record
    tslvArchive.loadNextRecord(8843, 3072, 8001);
    // read in the BaseFormat record
    tslvArchive.loadNextRecord(8842, 3072, 8001);

  	// values not used here
    tslvArchive.loadEnum();
    // These values are read only to advance the stream. Their results are discarded so that the
    // next loadEnum returns the sixth value.
    tslvArchive.loadEnum();
    tslvArchive.loadEnum();
    tslvArchive.loadEnum();
    tslvArchive.loadEnum();

    // This is the only value taken from a legacy record.
    setWindowsDefaultType(DateSystemDefaultType.fromInt(tslvArchive.loadEnum()));

    // The first skip discards the rest of the inner record.
    tslvArchive.skipRestOfRecord();

    // The second skip discards the rest of the outer record, including any formula records it
    // holds.
    tslvArchive.skipRestOfRecord();    
  }

  /**
   * Mirrors saveRecords. It opens the outer and inner records, reads the base fields in
   * storeBaseFields order, leaves the inner record, and then reads the formula records from the
   * outer one.
   */
  void loadRecords(ITslvInputRecordArchive tslvArchive, ReportDefinitionModel rdModel) throws SaveLoadException, ArchiveException
  {
    // read in the outer record
    tslvArchive.loadNextRecord(8843, 3072, 8001);
    // read in the BaseFormat record
    tslvArchive.loadNextRecord(8842, 3072, 8001);

    // set the base fields of the object
    setDateOrder(DateOrder.fromInt(tslvArchive.loadEnum()));
    // Same order as storeBaseFields, with the system default type as the sixth enum code.
    setYearType(YearType.fromInt(tslvArchive.loadEnum()));
    setMonthType(MonthType.fromInt(tslvArchive.loadEnum()));
    setDayType(DayType.fromInt(tslvArchive.loadEnum()));
    setDayOfWeekType(DayOfWeekType.fromInt(tslvArchive.loadEnum()));
    setWindowsDefaultType(DateSystemDefaultType.fromInt(tslvArchive.loadEnum()));
    setEraType(EraType.fromInt(tslvArchive.loadEnum()));
    setCalendarType(CalendarType.fromInt(tslvArchive.loadEnum()));

    // The five separators are read as strings between the eight leading enum codes and the two
    // trailing ones, as storeBaseFields wrote them.
    setZeroSeparator(tslvArchive.loadString());
    setFirstSeparator(tslvArchive.loadString());
    setSecondSeparator(tslvArchive.loadString());
    setThirdSeparator(tslvArchive.loadString());
    setDayOfWeekSeparator(tslvArchive.loadString());

    // Any bytes the inner record holds past these fifteen values are skipped next, so extra
    // trailing data there does not shift the formula reads.
    setDayOfWeekPosition(DayOfWeekPosition.fromInt(tslvArchive.loadEnum()));
    setDayOfWeekEnclosure(DayOfWeekEnclosure.fromInt(tslvArchive.loadEnum()));

    // skip the rest of the BaseFormat record
    tslvArchive.skipRestOfRecord();

    // read all formula fields associated with this object if there are any
    FieldManagerBase defContext = (FieldManagerBase)rdModel.getDefinitionContext();
    // Formula records are read in saveRecords order, and each result goes straight to the setter
    // for the key at that position.
    FormatFormulaFieldDefinition ff = null;
    ff = defContext.loadFormulaRecord(tslvArchive);
    setDateOrderFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setYearTypeFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setMonthTypeFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setDayTypeFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setDayOfWeekTypeFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setWindowsDefaultFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setEraTypeFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setCalendarTypeFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setZeroSeparatorFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setFirstSeparatorFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setSecondSeparatorFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setThirdSeparatorFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setDayOfWeekSeparatorFormula(ff);
    ff = defContext.loadFormulaRecord(tslvArchive);
    setDayOfWeekPositionFormula(ff);

    // the last formula is only read if the record has data left
    if (tslvArchive.getNBytesLeftInRecord() > 0)
    {
      // When no bytes remain in the record, this setter is never called, so the enclosure formula
      // keeps whatever it held before loading.
      ff = defContext.loadFormulaRecord(tslvArchive);
      setDayOfWeekEnclosureFormula(ff);
    }

    // Discards whatever is left of the outer record, so the archive is positioned past this
    // object's data.
    tslvArchive.skipRestOfRecord();
  }

  @Override
  public boolean equals(Object obj) {
    // Identity shortcut that avoids reading all fifteen values.
    if (obj == this) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass never equals an instance
    // of this class.
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    DateFieldProperties objCast = (DateFieldProperties)obj;
    // The ten typed settings are compared with == and the five separators with Objects.equals, so
    // two null separators count as equal. Formula definitions take no part in equality.
    return      
    (this.getSystemDefaultType() == objCast.getSystemDefaultType())    
    && (this.getDateOrder() == objCast.getDateOrder())    
    && (this.getYearType() == objCast.getYearType())    
    && (this.getMonthType() == objCast.getMonthType())    
    && (this.getDayType() == objCast.getDayType())    
    && (this.getDayOfWeekType() == objCast.getDayOfWeekType())    
    && (this.getEraType() == objCast.getEraType())    
    && (this.getCalendarType() == objCast.getCalendarType())    
    && (this.getDayOfWeekPosition() == objCast.getDayOfWeekPosition())    
    && (this.getDayOfWeekEnclosure() == objCast.getDayOfWeekEnclosure())    
    && Objects.equals(this.getZeroSeparator(), objCast.getZeroSeparator())    
    && Objects.equals(this.getFirstSeparator(), objCast.getFirstSeparator())    
    && Objects.equals(this.getSecondSeparator(), objCast.getSecondSeparator())            
    && Objects.equals(this.getThirdSeparator(), objCast.getThirdSeparator())    
    && Objects.equals(this.getDayOfWeekSeparator(), objCast.getDayOfWeekSeparator());    
  }

  @Override
  public int hashCode() {            
    // Combines the same fifteen values that equals compares, so equal instances always hash alike.
    // For example, after the first value with hash h the running value is 37*17 + h = 629 + h, and
    // each later value repeats the same multiply-and-add.
    int hash_val = 17;
    
    // The typed settings call hashCode directly, while the separators go through Objects.hashCode,
    // which gives 0 for null.
    hash_val = 37*hash_val + getSystemDefaultType().hashCode();
    hash_val = 37*hash_val + getDateOrder().hashCode();
    hash_val = 37*hash_val + getYearType().hashCode();
    hash_val = 37*hash_val + getMonthType().hashCode();
    hash_val = 37*hash_val + getDayType().hashCode();
    hash_val = 37*hash_val + getDayOfWeekType().hashCode();
    hash_val = 37*hash_val + getEraType().hashCode();
    hash_val = 37*hash_val + getCalendarType().hashCode();
    hash_val = 37*hash_val + getDayOfWeekPosition().hashCode();
    hash_val = 37*hash_val + getDayOfWeekEnclosure().hashCode();
    hash_val = 37*hash_val + Objects.hashCode(getZeroSeparator());
    hash_val = 37*hash_val + Objects.hashCode(getFirstSeparator());
    hash_val = 37*hash_val + Objects.hashCode(getSecondSeparator());
    hash_val = 37*hash_val + Objects.hashCode(getThirdSeparator());
    hash_val = 37*hash_val + Objects.hashCode(getDayOfWeekSeparator());
    return hash_val;
  }
  
  @Override
  public String toString() {
    // Lists the same fifteen values as equals, with the system default type labelled
    // windowsDefaultType to match its key.
    StringBuilder result = new StringBuilder();
    result.append("DateFieldProperties [windowsDefaultType=");
    result.append(getSystemDefaultType());
    result.append(", dateOrder=");
    result.append(getDateOrder());
    result.append(", yearType=");
    result.append(getYearType());
    result.append(", monthType=");
    result.append(getMonthType());
    result.append(", dayType=");
    result.append(getDayType());
    result.append(", dayOfWeekType=");
    result.append(getDayOfWeekType());
    result.append(", eraType=");
    result.append(getEraType());
    result.append(", calendarType=");
    result.append(getCalendarType());
    result.append(", dayOfWeekPosition=");
    result.append(getDayOfWeekPosition());
    result.append(", dayOfWeekEnclosure=");
    result.append(getDayOfWeekEnclosure());
    result.append(", zeroSeparator=");
    result.append(getZeroSeparator());
    result.append(", firstSeparator=");
    result.append(getFirstSeparator());
    result.append(", secondSeparator=");
    result.append(getSecondSeparator());
    result.append(", thirdSeparator=");
    result.append(getThirdSeparator());
    result.append(", dayOfWeekSeparator=");
    result.append(getDayOfWeekSeparator());
    result.append("]");
    return result.toString(); 
  }

  public DateFormatSymbols getFormatSymbols(Calendar cal, Locale locale) {
      // Starts from the cached short-date formatter for the given calendar and locale. The cast
      // requires the cache to return an ICU SimpleDateFormat.
      SimpleDateFormat formatter = (SimpleDateFormat)FormatterCache.GetShortDateFormatter(cal, locale);
      // Only useWindowsLongDate switches to the long-date formatter. Every other system default
      // type uses the short-date symbols.
      if(this.getSystemDefaultType() == DateSystemDefaultType.useWindowsLongDate) {
        formatter = (SimpleDateFormat)FormatterCache.GetLongDateFormatter(cal, locale);     
      }
      // The symbols come from the ICU formatter chosen above, so they follow that formatter's
      // calendar and locale.
      return formatter.getDateFormatSymbols();
  }
}
