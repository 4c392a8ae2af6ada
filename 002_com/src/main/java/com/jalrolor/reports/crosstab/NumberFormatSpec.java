/*
 * Stores number-display settings as named entries of the inherited PropertyBag: decimal places,
 * rounding, separators and their symbols, currency symbol, type and position, negative style, zero
 * text, prefix and suffix, plus flags. Fourteen of these entries can also carry a FormatFormula.
 * Enum settings are stored as their int value() and decoded with fromValue on read. Rounding type
 * and decimal count are kept in step: setRoundingType raises the count to the type's maximum, and
 * setNDecimalPlacesLimited replaces the type when its maximum exceeds the count. Settings persist
 * either through save/load on value streams or through writeRecords/readRecords as nested records.
 * In both, the field order of writeFields must match the read sequence.
 */
package com.jalrolor.reports.crosstab;

import com.jalrolor.reports.print.SerializationException;
import com.jalrolor.reports.print.chartoptions.CurrencyPositionType;
import com.jalrolor.reports.print.chartoptions.CurrencySymbolType;
import com.jalrolor.reports.print.chartoptions.NegativeType;
import com.jalrolor.reports.print.chartoptions.RoundingType;
import com.jalrolor.reports.print.io.DataReader;
import com.jalrolor.reports.print.io.DataWriter;
import com.jalrolor.reports.print.io.SaveLoadException2;
import com.jalrolor.reports.print.io.ValueReader;
import com.jalrolor.reports.print.io.ValueWriter;

import java.util.HashSet;
import java.util.Set;

public class NumberFormatSpec
  extends PropertyBag
{
  /**
   * These keys are the property names, but the accessors below repeat them as string literals, so
   * renaming a key means changing both places.
   */
  public static final String SUPPRESS_IF_ZERO = "suppressIfZero";
  public static final String NEGATIVE_TYPE = "negativeType";
  public static final String USE_THOUSANDS_SEPARATORS = "useThousandsSeparators";
  public static final String USE_LEADING_ZERO = "useLeadingZero";
  public static final String N_DECIMAL_PLACES = "nDecimalPlaces";
  public static final String ROUNDING_TYPE = "roundingType";
  public static final String CURRENCY_SYMBOL_TYPE = "currencySymbolType";
  public static final String USE_ONE_CURRENCY_SYMBOL_PER_PAGE = "useOneCurrencySymbolPerPage";
  public static final String CURRENCY_POSITION_TYPE = "currencyPositionType";
  public static final String THOUSAND_SYMBOL = "thousandSymbol";
  public static final String DECIMAL_SYMBOL = "decimalSymbol";
  public static final String CURRENCY_SYMBOL = "currencySymbol";
  public static final String ALLOW_FIELD_CLIPPING = "allowFieldClipping";
  public static final String USE_ACCOUNTING_FORMAT = "useAccountingFormat";
  public static final String USE_REVERSE_SIGN = "useReverseSign";
  public static final String ZERO_VALUE = "zeroValue";
  public static final String PREFIX = "prefix";
  public static final String SUFFIX = "suffix";
  public static final String SUPPRESS_IF_NO_HORIZONTAL_PAGES = "suppressIfNoHorizontalPages";
  /**
   * The zero-value text used as a marker meaning "no custom zero value"; see hasCustomZeroValue.
   */
  public static final String DEFAULT_FORMAT_NAME = "<Default Format>";
  /**
   * The nineteen keys this bag manages, handed to the base class through getPropertyNames. Every
   * key used by an accessor must be listed here.
   */
  public static final Set<String> PROPERTY_NAMES = new HashSet<>();
  static {
    PROPERTY_NAMES.add("currencySymbolType");
    PROPERTY_NAMES.add("currencySymbol");
    PROPERTY_NAMES.add("currencyPositionType");
    PROPERTY_NAMES.add("useOneCurrencySymbolPerPage");
    PROPERTY_NAMES.add("suppressIfZero");
    PROPERTY_NAMES.add("negativeType");
    PROPERTY_NAMES.add("useThousandsSeparators");
    PROPERTY_NAMES.add("useLeadingZero");
    PROPERTY_NAMES.add("nDecimalPlaces");
    PROPERTY_NAMES.add("roundingType");
    PROPERTY_NAMES.add("thousandSymbol");
    PROPERTY_NAMES.add("decimalSymbol");
    PROPERTY_NAMES.add("allowFieldClipping");
    PROPERTY_NAMES.add("useAccountingFormat");
    PROPERTY_NAMES.add("useReverseSign");
    PROPERTY_NAMES.add("zeroValue");
    PROPERTY_NAMES.add("prefix");
    PROPERTY_NAMES.add("suffix");
    PROPERTY_NAMES.add("suppressIfNoHorizontalPages");
  }

  // Largest number of decimal places that makes sense for each rounding type, indexed by its value.
  private static int[] ROUNDING_MAX_DECIMALS = new int[] { 10, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0 };

  // Rounding type that matches a given number of decimal places (index 0 to 10).
  private static RoundingType[] DECIMAL_ROUNDING_TYPES = new RoundingType[] { RoundingType.ROUND_TO_0_DECIMALS,
      RoundingType.ROUND_TO_1_DECIMALS, RoundingType.ROUND_TO_2_DECIMALS, RoundingType.ROUND_TO_3_DECIMALS,
      RoundingType.ROUND_TO_4_DECIMALS, RoundingType.ROUND_TO_5_DECIMALS, RoundingType.ROUND_TO_6_DECIMALS,
      RoundingType.ROUND_TO_7_DECIMALS, RoundingType.ROUND_TO_8_DECIMALS, RoundingType.ROUND_TO_9_DECIMALS,
      RoundingType.ROUND_TO_10_DECIMALS };

  public NumberFormatSpec() {
    // Delegates with true, so a plain new instance always starts fully populated with defaults.
    this(true);
  }

  /**
   * With false no entry is set; createInstance passes its flag straight through to this
   * constructor.
   */
  public NumberFormatSpec(boolean useDefaults) {
    if (useDefaults) {
      setSuppressIfZero(false);
      setNegativeType(NegativeType.DEFAULT);
      setUseThousandsSeparators(true);
      setUseLeadingZero(true);
      setNDecimalPlaces(2);
      // applyRoundingType is used instead of setRoundingType, so the two-decimal count just set is
      // not altered by the maximum-decimals rule. applyRoundingType is also what creates the
      // roundingType entry.
      applyRoundingType(RoundingType.ROUND_TO_2_DECIMALS);
      setCurrencySymbolType(CurrencySymbolType.DEFAULT);
      setUseOneCurrencySymbolPerPage(false);
      setCurrencyPositionType(CurrencyPositionType.DEFAULT);
      setThousandSymbol(",");
      setDecimalSymbol(".");
      setCurrencySymbol("$");
      setAllowFieldClipping(true);
      setUseAccountingFormat(false);
      setUseReverseSign(false);
      // Setting the marker value means hasCustomZeroValue returns false for a default instance.
      setZeroValue("<Default Format>");
      setPrefix("");
      setSuffix("");
      setSuppressIfNoHorizontalPages(false);
    }
  }

  /**
   * Order matters: base is copied, then the rounding type is set, which may raise the decimal
   * count to that type's maximum. Finally the requested count is clamped to 0..10 and, if the
   * type's maximum is still larger, the type is replaced. Example: for nDecimalPlaces 3 and a type
   * whose maximum is 9, the count ends at 3 and the type becomes ROUND_TO_3_DECIMALS.
   */
  public NumberFormatSpec(NumberFormatSpec base, String thousandSymbol, String decimalSymbol, int nDecimalPlaces, RoundingType roundingType) {
    copyFrom(base);
    setRoundingType(roundingType);
    setNDecimalPlacesLimited(nDecimalPlaces);
    setThousandSymbol(thousandSymbol);
    setDecimalSymbol(decimalSymbol);
  }

  public NumberFormatSpec(NumberFormatSpec base) {
    // Copying is done by the inherited copyFrom.
    copyFrom(base);
  }

  @Override
  final Set<String> getPropertyNames() {
    return PROPERTY_NAMES;
  }

  /**
   * Maps each key to its storage kind: six strings, five ints (the four enums and the decimal
   * count) and eight booleans. Any other name gives NONE. propertyName must be non-null because
   * equals is called on it.
   */
  @Override
  public PropertyType getPropertyType(String propertyName) {
    if (propertyName.equals("thousandSymbol") || propertyName
      .equals("decimalSymbol") || propertyName
      .equals("currencySymbol") || propertyName
      .equals("prefix") || propertyName
      .equals("suffix") || propertyName
      .equals("zeroValue"))
      return PropertyType.STRING;
    if (propertyName.equals("negativeType") || propertyName
      .equals("roundingType") || propertyName
      .equals("currencySymbolType") || propertyName
      .equals("currencyPositionType") || propertyName
      .equals("nDecimalPlaces"))
      return PropertyType.INT;
    if (propertyName.equals("suppressIfZero") || propertyName
      .equals("useThousandsSeparators") || propertyName
      .equals("useLeadingZero") || propertyName
      .equals("useOneCurrencySymbolPerPage") || propertyName
      .equals("allowFieldClipping") || propertyName
      .equals("useAccountingFormat") || propertyName
      .equals("useReverseSign") || propertyName
      .equals("suppressIfNoHorizontalPages"))
      return PropertyType.BOOLEAN;
    return PropertyType.NONE;
  }

  /**
   * Boolean getters read the stored entry directly; enum getters such as getNegativeType decode
   * the stored int through the enum's fromValue.
   */
  public boolean isSuppressIfZero() {
    return getBoolean("suppressIfZero");
  }

  /**
   * Setters are package-private, so code outside this package can read a spec but cannot change
   * it.
   */
  void setSuppressIfZero(boolean val) {
    setBoolean("suppressIfZero", val);
  }
  public NegativeType getNegativeType() {
    return NegativeType.fromValue(getInt("negativeType"));
  }
  void setNegativeType(NegativeType negativeType) {
    setInt("negativeType", negativeType.value());
  }
  public boolean isUseThousandsSeparators() {
    return getBoolean("useThousandsSeparators");
  }
  void setUseThousandsSeparators(boolean val) {
    setBoolean("useThousandsSeparators", val);
  }
  public boolean isUseLeadingZero() {
    return getBoolean("useLeadingZero");
  }
  void setUseLeadingZero(boolean val) {
    setBoolean("useLeadingZero", val);
  }
  public int getNDecimalPlaces() {
    return getInt("nDecimalPlaces");
  }
  /**
   * Clamps to 0..10 (e.g. 12 becomes 10 and -3 becomes 0) and stores the count without touching
   * the rounding type.
   */
  private void setNDecimalPlaces(int nDecimalPlaces) {
    if (nDecimalPlaces > 10) {
      nDecimalPlaces = 10;
    } else if (nDecimalPlaces < 0) {
      nDecimalPlaces = 0;
    }

    setInt("nDecimalPlaces", nDecimalPlaces);
  }

  /**
   * Stores the clamped count and lowers rounding only when the current type allows more decimals.
   * Example: with a type whose maximum is 9 and a request of 4, the count is 4 and the type
   * becomes ROUND_TO_4_DECIMALS. With a maximum at or below the count, the type is kept.
   */
  void setNDecimalPlacesLimited(int nDecimalPlaces) {
    setNDecimalPlaces(nDecimalPlaces);
    if (getMaxDecimalPlaces() > getNDecimalPlaces()) {
      setRoundingTypeForDecimals(getNDecimalPlaces());
    }
  }

  public RoundingType getRoundingType() {
    return RoundingType.fromValue(getInt("roundingType"));
  }

  // Re-creates the property entry and keeps any formula that was attached to it.
  private void applyRoundingType(RoundingType roundingType) {
    // The formula must be fetched before putProperty replaces the entry, otherwise it would be
    // lost with the old entry.
    FormatFormula formula = getRoundingTypeFormula();
    putProperty(new IntProperty("roundingType", 11));

    // No decimal adjustment happens here, which is why the load paths use this method to restore
    // the raw stored value first.
    setInt("roundingType", roundingType.value());

    if (formula != null) {
      setRoundingTypeFormula(formula);
    }
  }

  /**
   * Only raises the decimal count, never lowers it. Example: if the new type's maximum is 9 and
   * the count is 2, the count becomes 9. If the count is already 9 or more, it is unchanged.
   */
  void setRoundingType(RoundingType roundingType) {
    applyRoundingType(roundingType);

    int maxDecimals = getMaxDecimalPlaces();

    if (maxDecimals > getNDecimalPlaces()) {
      setNDecimalPlaces(maxDecimals);
    }
  }

  public CurrencySymbolType getCurrencySymbolType() {
    return CurrencySymbolType.fromValue(getInt("currencySymbolType"));
  }

  void setCurrencySymbolType(CurrencySymbolType type) {
    setInt("currencySymbolType", type.value());
  }
  public boolean isUseOneCurrencySymbolPerPage() {
    return getBoolean("useOneCurrencySymbolPerPage");
  }
  void setUseOneCurrencySymbolPerPage(boolean val) {
    setBoolean("useOneCurrencySymbolPerPage", val);
  }
  public CurrencyPositionType getCurrencyPositionType() {
    return CurrencyPositionType.fromValue(getInt("currencyPositionType"));
  }
  void setCurrencyPositionType(CurrencyPositionType nFCurrencyPositionType) {
    setInt("currencyPositionType", nFCurrencyPositionType
        .value());
  }
  public String getThousandSymbol() {
    return getString("thousandSymbol");
  }
  void setThousandSymbol(String val) {
    setString("thousandSymbol", val);
  }
  public String getDecimalSymbol() {
    return getString("decimalSymbol");
  }
  void setDecimalSymbol(String val) {
    setString("decimalSymbol", val);
  }
  public String getCurrencySymbol() {
    return getString("currencySymbol");
  }
  void setCurrencySymbol(String val) {
    setString("currencySymbol", val);
  }
  public boolean isAllowFieldClipping() {
    return getBoolean("allowFieldClipping");
  }
  void setAllowFieldClipping(boolean val) {
    setBoolean("allowFieldClipping", val);
  }

  public boolean isUseAccountingFormat() {
    return getBoolean("useAccountingFormat");
  }
  void setUseAccountingFormat(boolean val) {
    setBoolean("useAccountingFormat", val);
  }

  public boolean isUseReverseSign() {
    return getBoolean("useReverseSign");
  }
  void setUseReverseSign(boolean val) {
    setBoolean("useReverseSign", val);
  }
  public boolean hasCustomZeroValue() {
    // Compares against the marker literal, which equals DEFAULT_FORMAT_NAME.
    return !getZeroValue().equals("<Default Format>");
  }

  public String getZeroValue() {
    return getString("zeroValue");
  }
  void setZeroValue(String val) {
    setString("zeroValue", val);
  }
  public String getPrefix() {
    return getString("prefix");
  }
  void setPrefix(String prefix) {
    setString("prefix", prefix);
  }
  public String getSuffix() {
    return getString("suffix");
  }
  void setSuffix(String suffix) {
    setString("suffix", suffix);
  }

  public boolean isSuppressIfNoHorizontalPages() {
    return getBoolean("suppressIfNoHorizontalPages");
  }
  void setSuppressIfNoHorizontalPages(boolean val) {
    setBoolean("suppressIfNoHorizontalPages", val);
  }

  /**
   * Formula accessors exist only for the same fourteen keys that save and writeRecords persist, so
   * formulas for the other five keys have no accessor here.
   */
  public FormatFormula getSuppressIfZeroFormula() {
    return getFormula("suppressIfZero");
  }
  void setSuppressIfZeroFormula(FormatFormula formula) {
    setFormula("suppressIfZero", formula);
  }

  public FormatFormula getNegativeTypeFormula() {
    return getFormula("negativeType");
  }
  void setNegativeTypeFormula(FormatFormula formula) {
    setFormula("negativeType", formula);
  }

  public FormatFormula getUseThousandsSeparatorsFormula() {
    return getFormula("useThousandsSeparators");
  }
  void setUseThousandsSeparatorsFormula(FormatFormula formula) {
    setFormula("useThousandsSeparators", formula);
  }

  public FormatFormula getUseLeadingZeroFormula() {
    return getFormula("useLeadingZero");
  }
  void setUseLeadingZeroFormula(FormatFormula formula) {
    setFormula("useLeadingZero", formula);
  }

  public FormatFormula getNDecimalPlacesFormula() {
    return getFormula("nDecimalPlaces");
  }
  void setNDecimalPlacesFormula(FormatFormula formula) {
    setFormula("nDecimalPlaces", formula);
  }

  public FormatFormula getRoundingTypeFormula() {
    return getFormula("roundingType");
  }
  void setRoundingTypeFormula(FormatFormula formula) {
    setFormula("roundingType", formula);
  }

  public FormatFormula getCurrencySymbolTypeFormula() {
    return getFormula("currencySymbolType");
  }
  void setCurrencySymbolTypeFormula(FormatFormula formula) {
    setFormula("currencySymbolType", formula);
  }

  public FormatFormula getUseOneCurrencySymbolPerPageFormula() {
    return getFormula("useOneCurrencySymbolPerPage");
  }
  void setUseOneCurrencySymbolPerPageFormula(FormatFormula formula) {
    setFormula("useOneCurrencySymbolPerPage", formula);
  }

  public FormatFormula getCurrencyPositionTypeFormula() {
    return getFormula("currencyPositionType");
  }
  void setCurrencyPositionTypeFormula(FormatFormula formula) {
    setFormula("currencyPositionType", formula);
  }

  public FormatFormula getThousandSymbolFormula() {
    return getFormula("thousandSymbol");
  }
  void setThousandSymbolFormula(FormatFormula formula) {
    setFormula("thousandSymbol", formula);
  }

  public FormatFormula getDecimalSymbolFormula() {
    return getFormula("decimalSymbol");
  }
  void setDecimalSymbolFormula(FormatFormula formula) {
    setFormula("decimalSymbol", formula);
  }

  public FormatFormula getCurrencySymbolFormula() {
    return getFormula("currencySymbol");
  }
  void setCurrencySymbolFormula(FormatFormula formula) {
    setFormula("currencySymbol", formula);
  }
  public FormatFormula getAllowFieldClippingFormula() {
    return getFormula("allowFieldClipping");
  }
  void setAllowFieldClippingFormula(FormatFormula formula) {
    setFormula("allowFieldClipping", formula);
  }

  public FormatFormula getUseReverseSignFormula() {
    return getFormula("useReverseSign");
  }
  void setUseReverseSignFormula(FormatFormula formula) {
    setFormula("useReverseSign", formula);
  }

  public NumberFormatSpec fromReader(RecordRow row) throws CrosstabValueException {
    // The cast assumes the inherited evaluate returns an instance of this class.
    return (NumberFormatSpec)evaluate(row);
  }

  /**
   * Lets the base class build a fresh instance of this class; forDefaults decides whether default
   * values are filled in.
   */
  @Override
  PropertyBag createInstance(boolean forDefaults) {
    return new NumberFormatSpec(forDefaults);
  }

  @Override
  void copyAdditionalState(PropertyBag parent) {}

  /**
   * Indexes the table by the rounding type's value(), so the value must lie within the table's 18
   * entries.
   */
  public int getMaxDecimalPlaces() {
    return ROUNDING_MAX_DECIMALS[getRoundingType().value()];
  }

  /**
   * Clamps like setNDecimalPlaces, then picks the matching type, e.g. 15 becomes 10 and then
   * ROUND_TO_10_DECIMALS. The type is applied through setRoundingType, so the decimal count may be
   * raised afterwards.
   */
  void setRoundingTypeForDecimals(int nDecimalPlaces) {
    if (nDecimalPlaces > 10) {
      nDecimalPlaces = 10;
    } else if (nDecimalPlaces < 0) {
      nDecimalPlaces = 0;
    }

    setRoundingType(DECIMAL_ROUNDING_TYPES[nDecimalPlaces]);
  }
  /**
   * This sequence is the stored layout shared by save and writeRecords: enums go out as their
   * value() through writeEnum, and the decimal count through writeInt. load and readRecords read
   * the same order, so any change must be mirrored in all three.
   */
  private void writeFields(ValueWriter writer) throws SerializationException, SaveLoadException2 {
    writer.writeBoolean(isSuppressIfZero());
    writer.writeEnum(getNegativeType().value());
    writer.writeBoolean(isUseThousandsSeparators());
    writer.writeBoolean(isUseLeadingZero());
    writer.writeInt(getNDecimalPlaces());
    writer.writeEnum(getRoundingType().value());
    writer.writeEnum(getCurrencySymbolType().value());
    writer.writeBoolean(isUseOneCurrencySymbolPerPage());
    writer.writeEnum(getCurrencyPositionType().value());
    writer.writeString(getThousandSymbol());
    writer.writeString(getDecimalSymbol());
    writer.writeString(getCurrencySymbol());
    writer.writeBoolean(isAllowFieldClipping());
    writer.writeBoolean(isUseAccountingFormat());
    writer.writeBoolean(isUseReverseSign());
    writer.writeString(getZeroValue());
    writer.writeBoolean(isSuppressIfNoHorizontalPages());
    writer.writeString(getPrefix());
    writer.writeString(getSuffix());
  }

  @Override
  void save(ValueWriter writer) throws SerializationException, SaveLoadException2 {
    // Plain fields come first, then the fourteen formulas in a fixed order that load reads back
    // identically.
    writeFields(writer);
    FormulaSerializer.writeFormula(writer, getSuppressIfZeroFormula());
    FormulaSerializer.writeFormula(writer, getNegativeTypeFormula());
    FormulaSerializer.writeFormula(writer, getUseThousandsSeparatorsFormula());
    FormulaSerializer.writeFormula(writer, getUseLeadingZeroFormula());
    FormulaSerializer.writeFormula(writer, getNDecimalPlacesFormula());
    FormulaSerializer.writeFormula(writer, getRoundingTypeFormula());
    FormulaSerializer.writeFormula(writer, getCurrencySymbolTypeFormula());
    FormulaSerializer.writeFormula(writer, getUseOneCurrencySymbolPerPageFormula());
    FormulaSerializer.writeFormula(writer, getCurrencyPositionTypeFormula());
    FormulaSerializer.writeFormula(writer, getThousandSymbolFormula());
    FormulaSerializer.writeFormula(writer, getDecimalSymbolFormula());
    FormulaSerializer.writeFormula(writer, getCurrencySymbolFormula());
    FormulaSerializer.writeFormula(writer, getAllowFieldClippingFormula());
    FormulaSerializer.writeFormula(writer, getUseReverseSignFormula());
  }

  void writeRecords(DataWriter crwFile, SaveLoadContext context) throws SerializationException, SaveLoadException2 {
    // The outer record wraps both the field record and the formula slots; the record ids must
    // match those readRecords expects.
    crwFile.startRecord(249, 1792, 2);
    crwFile.startRecord(248, 1792, 1);
    // The inner record holds only the plain fields and is closed before the formulas, which go
    // into the outer record.
    writeFields(crwFile);
    crwFile.endRecord();
    // The context's handler is cast to FormulaSlotHandler, which writes each formula in the same
    // order readRecords reads it.
    FormulaSlotHandler formulaSlotWriter = (FormulaSlotHandler)context.getFormulaSlotHandler();
    formulaSlotWriter.writeFormula(getSuppressIfZeroFormula(), crwFile);
    formulaSlotWriter.writeFormula(getNegativeTypeFormula(), crwFile);
    formulaSlotWriter.writeFormula(getUseThousandsSeparatorsFormula(), crwFile);
    formulaSlotWriter.writeFormula(getUseLeadingZeroFormula(), crwFile);
    formulaSlotWriter.writeFormula(getNDecimalPlacesFormula(), crwFile);
    formulaSlotWriter.writeFormula(getRoundingTypeFormula(), crwFile);
    formulaSlotWriter.writeFormula(getCurrencySymbolTypeFormula(), crwFile);
    formulaSlotWriter.writeFormula(getUseOneCurrencySymbolPerPageFormula(), crwFile);
    formulaSlotWriter.writeFormula(getCurrencyPositionTypeFormula(), crwFile);
    formulaSlotWriter.writeFormula(getThousandSymbolFormula(), crwFile);
    formulaSlotWriter.writeFormula(getDecimalSymbolFormula(), crwFile);
    formulaSlotWriter.writeFormula(getCurrencySymbolFormula(), crwFile);
    formulaSlotWriter.writeFormula(getAllowFieldClippingFormula(), crwFile);
    formulaSlotWriter.writeFormula(getUseReverseSignFormula(), crwFile);
    crwFile.endRecord();
  }
  @Override
  void load(ValueReader reader, FieldCollection fieldCollection) throws SerializationException, SaveLoadException2 {
    // Reads fields in writeFields order, applying the count and rounding type raw through
    // setNDecimalPlaces and applyRoundingType. This stops the decimal rules from firing while only
    // half the values are known.
    setSuppressIfZero(reader.readBoolean());
    setNegativeType(NegativeType.fromValue(reader.readEnum()));
    setUseThousandsSeparators(reader.readBoolean());
    setUseLeadingZero(reader.readBoolean());
    int nDecimalPlaces = reader.readInt();
    setNDecimalPlaces(nDecimalPlaces);
    RoundingType roundingType = RoundingType.fromValue(reader.readEnum());
    applyRoundingType(roundingType);
    setCurrencySymbolType(CurrencySymbolType.fromValue(reader.readEnum()));
    setUseOneCurrencySymbolPerPage(reader.readBoolean());
    setCurrencyPositionType(CurrencyPositionType.fromValue(reader.readEnum()));
    setThousandSymbol(reader.readString());
    setDecimalSymbol(reader.readString());
    setCurrencySymbol(reader.readString());
    setAllowFieldClipping(reader.readBoolean());
    setUseAccountingFormat(reader.readBoolean());
    setUseReverseSign(reader.readBoolean());
    setZeroValue(reader.readString());
    setSuppressIfNoHorizontalPages(reader.readBoolean());
    setPrefix(reader.readString());
    setSuffix(reader.readString());
    // Once every field is read, the consistency rules are applied in the same order as the
    // four-argument constructor. Example: stored count 2 with a type whose maximum is 9 first
    // raises the count to 9, then restores 2 and switches the type to ROUND_TO_2_DECIMALS.
    setRoundingType(roundingType);
    setNDecimalPlacesLimited(nDecimalPlaces);

    // The formulas follow the fields in the same order save wrote them; each read result is cast
    // to FormatFormula.
    setSuppressIfZeroFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setNegativeTypeFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setUseThousandsSeparatorsFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setUseLeadingZeroFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setNDecimalPlacesFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setRoundingTypeFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setCurrencySymbolTypeFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setUseOneCurrencySymbolPerPageFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setCurrencyPositionTypeFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setThousandSymbolFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setDecimalSymbolFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setCurrencySymbolFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setAllowFieldClippingFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));

    setUseReverseSignFormula((FormatFormula)FormulaSerializer.readFormula(reader, fieldCollection, null));
  }
  void readRecords(DataReader crwFile, SaveLoadContext context) throws SerializationException, SaveLoadException2 {
    // Mirrors load but reads from the nested records written by writeRecords, with the last two
    // field groups optional.
    crwFile.startRecord(249, 1792, 101);
    crwFile.startRecord(248, 1792, 101);
    setSuppressIfZero(crwFile.readBoolean());
    setNegativeType(NegativeType.fromValue(crwFile.readEnum()));
    setUseThousandsSeparators(crwFile.readBoolean());
    setUseLeadingZero(crwFile.readBoolean());
    int nDecimalPlaces = crwFile.readInt();
    setNDecimalPlaces(nDecimalPlaces);
    RoundingType roundingType = RoundingType.fromValue(crwFile.readEnum());
    applyRoundingType(roundingType);
    setCurrencySymbolType(CurrencySymbolType.fromValue(crwFile.readEnum()));
    setUseOneCurrencySymbolPerPage(crwFile.readBoolean());
    setCurrencyPositionType(CurrencyPositionType.fromValue(crwFile.readEnum()));
    setThousandSymbol(crwFile.readString());
    setDecimalSymbol(crwFile.readString());
    setCurrencySymbol(crwFile.readString());
    setAllowFieldClipping(crwFile.readBoolean());
    // The following groups are only read when the record still has data left.
    if (crwFile.remainingInRecord() > 0) {
      setUseAccountingFormat(crwFile.readBoolean());
      setUseReverseSign(crwFile.readBoolean());
      setZeroValue(crwFile.readString());
    }

    // This second group is checked on its own, so a record may carry the first optional group
    // without this one. A missing group leaves those properties at whatever the instance already
    // held.
    if (crwFile.remainingInRecord() > 0) {
      setSuppressIfNoHorizontalPages(crwFile.readBoolean());
      setPrefix(crwFile.readString());
      setSuffix(crwFile.readString());
    }
    // The same rounding and decimal pass as in load, run only after all optional groups are read.
    setRoundingType(roundingType);
    setNDecimalPlacesLimited(nDecimalPlaces);
    // Closes the inner field record; the formula slots follow in the outer record, which the final
    // endRecord closes.
    crwFile.endRecord();
    FormulaSlotHandler formulaSlotReader = (FormulaSlotHandler)context.getFormulaSlotHandler();

    // Slots are read in the order writeRecords wrote them.
    setSuppressIfZeroFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setNegativeTypeFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setUseThousandsSeparatorsFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setUseLeadingZeroFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setNDecimalPlacesFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setRoundingTypeFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setCurrencySymbolTypeFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setUseOneCurrencySymbolPerPageFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setCurrencyPositionTypeFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setThousandSymbolFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setDecimalSymbolFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setCurrencySymbolFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setAllowFieldClippingFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    setUseReverseSignFormula((FormatFormula)formulaSlotReader.readFormula(crwFile));
    crwFile.endRecord();
  }

  @Override
  public boolean equals(Object o) {
    // Compares all nineteen property values, strings by equals; attached formulas are not
    // compared, so specs differing only in formulas are equal.
    if (o == this) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NumberFormatSpec that = (NumberFormatSpec)o;
    return (isSuppressIfZero() == that.isSuppressIfZero() &&
      getNegativeType() == that.getNegativeType() &&
      isUseThousandsSeparators() == that.isUseThousandsSeparators() &&
      isUseLeadingZero() == that.isUseLeadingZero() &&
      getNDecimalPlaces() == that.getNDecimalPlaces() &&
      getRoundingType() == that.getRoundingType() &&
      getCurrencySymbolType() == that.getCurrencySymbolType() &&
      isUseOneCurrencySymbolPerPage() == that.isUseOneCurrencySymbolPerPage() &&
      getCurrencyPositionType() == that.getCurrencyPositionType() &&
      getThousandSymbol().equals(that.getThousandSymbol()) &&
      getDecimalSymbol().equals(that.getDecimalSymbol()) &&
      getCurrencySymbol().equals(that.getCurrencySymbol()) &&
      isAllowFieldClipping() == that.isAllowFieldClipping() &&
      isUseAccountingFormat() == that.isUseAccountingFormat() &&
      isUseReverseSign() == that.isUseReverseSign() &&
      getZeroValue().equals(that.getZeroValue()) &&
      getPrefix().equals(that.getPrefix()) &&
      getSuffix().equals(that.getSuffix()) &&
      isSuppressIfNoHorizontalPages() == that.isSuppressIfNoHorizontalPages());
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal specs hash equal. Booleans contribute 0 for true
    // and 1 for false. Enums use their identity-based hashCode, so the number stays consistent
    // within a run but can differ between runs.
    int result = 17;
    result = 37 * result + (isSuppressIfZero() ? 0 : 1);
    result = 37 * result + getNegativeType().hashCode();
    result = 37 * result + (isUseThousandsSeparators() ? 0 : 1);
    result = 37 * result + (isUseLeadingZero() ? 0 : 1);
    result = 37 * result + getNDecimalPlaces();
    result = 37 * result + getRoundingType().hashCode();
    result = 37 * result + getCurrencySymbolType().hashCode();
    result = 37 * result + (isUseOneCurrencySymbolPerPage() ? 0 : 1);
    result = 37 * result + getCurrencyPositionType().hashCode();
    result = 37 * result + getThousandSymbol().hashCode();
    result = 37 * result + getDecimalSymbol().hashCode();
    result = 37 * result + getCurrencySymbol().hashCode();
    result = 37 * result + (isAllowFieldClipping() ? 0 : 1);
    result = 37 * result + (isUseAccountingFormat() ? 0 : 1);
    result = 37 * result + (isUseReverseSign() ? 0 : 1);
    result = 37 * result + getZeroValue().hashCode();
    result = 37 * result + getPrefix().hashCode();
    result = 37 * result + getSuffix().hashCode();
    result = 37 * result + (isSuppressIfNoHorizontalPages() ? 0 : 1);

    return result;
  }

  @Override
  public String toString() {
    // Lists every property value; attached formulas are not shown.
    return "NumericFieldProperties [suppressIfZero=" +
      isSuppressIfZero() + ", " + "negativeType=" +
      getNegativeType() + ", " + "thousandsSeparators=" +
      isUseThousandsSeparators() + ", " + "leadingZero=" +
      isUseLeadingZero() + ", " + "nDecimalPlaces=" +
      getNDecimalPlaces() + ", " + "roundingType=" +
      getRoundingType() + ", " + "currencySymbolType=" +
      getCurrencySymbolType() + ", " + "oneCurrencySymbolPerPage=" +
      isUseOneCurrencySymbolPerPage() + ", " + "currencyPositionType=" +
      getCurrencyPositionType() + ", " + "thousandSymbol=" +
      getThousandSymbol() + ", " + "decimalSymbol=" +
      getDecimalSymbol() + ", " + "currencySymbol=" +
      getCurrencySymbol() + ", " + "allowFieldClipping=" +
      isAllowFieldClipping() + ", " + "accountingFormat=" +
      isUseAccountingFormat() + ", " + "reverseSign=" +
      isUseReverseSign() + ", " + "zeroValue=" +
      getZeroValue() + "prefix=" + getPrefix() + "," + "suffix=" + getSuffix()
      + "," + "getSuppressIfNoHorizontalPages=" +
      isSuppressIfNoHorizontalPages() + "]";
  }
}
