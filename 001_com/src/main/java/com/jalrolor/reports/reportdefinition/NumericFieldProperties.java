/*
 * Holds the formatting settings of a numeric field as named entries in the inherited
 * FormatProperties store. Each getter or setter reads or writes one key, and enums are kept as
 * their int value(); fourteen of the keys can also carry a formula. Decimal places and rounding
 * are tied together: raising rounding precision raises decimal places, and limiting decimal places
 * lowers rounding, through two lookup tables. Two persistence paths, save/load and
 * writeTslvRecord/readTslvRecord, both write the nineteen base values through writeBaseFields and
 * then the fourteen formulas, and the loaders read them back in that same order. equals, hashCode
 * and toString look only at the nineteen base values.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.CurrencyPosition;
import com.jalrolor.reports.common.enums.CurrencySymbol;
import com.jalrolor.reports.common.enums.NegativeType;
import com.jalrolor.reports.common.enums.RoundingType;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores formatting information of a numeric field.
 */
public class NumericFieldProperties extends FormatProperties {

    /**
     * Whether the field is suppressed when its value is 0.
     */
    public static final String suppressIfZeroKey = "suppressIfZero";

    /**
     * Acceptable representation of negative values.
     */
    public static final String negativeTypeKey = "negativeType";

    /**
     * Whether thousands separators are used in the representation. If true, the
     * thousands separator symbols may still be blank strings.
     */
    public static final String useThousandsSeparatorsKey = "useThousandsSeparators";

    /**
     * Whether prepending a leading zero before the decimal point is used.
     */
    public static final String useLeadingZeroKey = "useLeadingZero";

    /**
     * The number of decimal places.
     */
    public static final String decimalPlacesKey = "nDecimalPlaces";

    /**
     * The kind of rounding.
     */
    public static final String roundingTypeKey = "roundingType";

    /**
     * The type of currency style used.
     */
    public static final String currencySymbolTypeKey = "currencySymbolType";

    /**
     * Whether one currency symbol is used per page.
     */
    public static final String useOneCurrencySymbolPerPageKey = "useOneCurrencySymbolPerPage";

    /**
     * The type of currency symbol position.
     */
    public static final String currencyPositionTypeKey = "currencyPositionType";

    /**
     * The thousand separator symbol.
     */
    public static final String thousandSymbolKey = "thousandSymbol";

    /**
     * The decimal separator symbol.
     */
    public static final String decimalSymbolKey = "decimalSymbol";

    /**
     * The currency symbol.
     */
    public static final String currencySymbolKey = "currencySymbol";

    /**
     * Whether the field is allowed to be clipped if the display of its value
     * exceeds the width of the field.
     */
    public static final String allowFieldClippingKey = "allowFieldClipping";

    /**
     * Whether accounting format is used.
     */
    public static final String useAccountingFormatKey = "useAccountingFormat";

    /**
     * If true, negative numbers are displayed as positive and vice-versa.
     */
    public static final String useReverseSignKey = "useReverseSign";

    /**
     * Value displayed if field has a zero value.
     */
    public static final String zeroValueKey = "zeroValue";


    /**
     * A prefix value that appears to the left of the numeric value.
     */
    public static final String prefixKey = "prefix";

    /**
     * A suffix value that appears to the right of the numeric value.
     */
    public static final String suffixKey = "suffix";

    /**
     * Whether to suppress the field if no pages are printed horizontally.
     */
    public static final String suppressIfNoHorizontalPagesKey = "suppressIfNoHorizontalPages";

    /**
     * Zero value marking that no special zero value text is set.
     */
    public static final String defaultFormatName = "<Default Format>";

    /**
     * Holds all nineteen key names declared above, and getPropertyNames hands out this one static
     * set to every instance. A HashSet keeps no order, so the serialisation order comes from
     * writeBaseFields, not from here.
     */
    public static final Set<String> propertyNames = new HashSet<String>();
    static {
        propertyNames.add(currencySymbolTypeKey);
        propertyNames.add(currencySymbolKey);
        propertyNames.add(currencyPositionTypeKey);
        propertyNames.add(useOneCurrencySymbolPerPageKey);
        propertyNames.add(suppressIfZeroKey);
        propertyNames.add(negativeTypeKey);
        propertyNames.add(useThousandsSeparatorsKey);
        propertyNames.add(useLeadingZeroKey);
        propertyNames.add(decimalPlacesKey);
        propertyNames.add(roundingTypeKey);
        propertyNames.add(thousandSymbolKey);
        propertyNames.add(decimalSymbolKey);
        propertyNames.add(allowFieldClippingKey);
        propertyNames.add(useAccountingFormatKey);
        propertyNames.add(useReverseSignKey);
        propertyNames.add(zeroValueKey);
        propertyNames.add(prefixKey);
        propertyNames.add(suffixKey);
        propertyNames.add(suppressIfNoHorizontalPagesKey);
    }

    /**
     * Default constructor assigning default values to the properties.
     */
    public NumericFieldProperties() {
        // Delegates with init true, so a default-built object holds every value set in the block
        // below.
        this(true);
    }

    /**
     * With init false nothing is stored, which leaves the store for the caller to fill;
     * newInstance passes its flag straight through to this constructor.
     */
    public NumericFieldProperties(boolean init) {
        if (init) {
            // store basic properties
            setSuppressIfZero(false);
            setNegativeType(NegativeType.leadingMinus);
            setUseThousandsSeparators(true);
            setUseLeadingZero(true);
            setDecimalPlaces(2);
            // Rounding is set through setRoundingTypeKeepingFormula rather than setRoundingType,
            // which installs the rounding property without any decimal-place adjustment. Two
            // decimals and hundredth rounding are therefore stored side by side as given, and
            // there is no formula yet to restore.
            setRoundingTypeKeepingFormula(RoundingType.toHundredth);
            setCurrencySymbolType(CurrencySymbol.none);
            setUseOneCurrencySymbolPerPage(false);
            setCurrencyPositionType(CurrencyPosition.leadingCurrencyOutsideNegative);
            setThousandSymbol(",");
            setDecimalSymbol(".");
            setCurrencySymbol("$");
            setAllowFieldClipping(true);
            setUseAccountingFormat(false);
            setUseReverseSign(false);
            // The zero value starts as the defaultFormatName sentinel, so hasZeroValue returns
            // false until other text is stored.
            setZeroValue(defaultFormatName);
            setPrefix("");
            setSuffix("");
            setSuppressIfNoHorizontalPages(false);
        }
    }


    /**
     * Initializes format with attribute properties for specified attributes.
     *
     * @param sourceProperties The source properties to be copied.
     * @param thousandSymbol The thousands separator symbol.
     * @param decimalSymbol The decimal separator symbol.
     * @param decimalPlaces The number of decimal places.
     * @param rounding The rounding type.
     */
    public NumericFieldProperties(NumericFieldProperties sourceProperties, String thousandSymbol,
        String decimalSymbol, int decimalPlaces, RoundingType rounding) {
        // copyFrom runs first, so the four arguments applied below override the copied values.
        copyFrom(sourceProperties);

        // Order matters here: setRoundingType may raise decimal places to fit the new rounding,
        // and setDecimalPlacesLimited then clamps the requested count to 0..10 and lowers rounding
        // if it needs more digits, so the requested count is applied last. Example: decimalPlaces
        // 1 with a rounding whose table entry is 3 gives 3 decimals after this line; the next line
        // sets 1 and, since 3 > 1, picks roundingTypesByDigits[1].
        setRoundingType(rounding);
        setDecimalPlacesLimited(decimalPlaces);
        setThousandSymbol(thousandSymbol);
        setDecimalSymbol(decimalSymbol);
    }

    /**
     * Initializes with basic and formula properties copied from given parameter.
     *
     * @param sourceProperties source
     */
    public NumericFieldProperties(NumericFieldProperties sourceProperties) {
        // Unlike the five-argument constructor, nothing is adjusted after copyFrom, so decimal
        // places and rounding stay as the source holds them.
        copyFrom(sourceProperties);
    }



    // Implementation of FormatProperties abstract method and other common methods
    // -------------------------------------------------------------------------

    @Override
    final Set<String> getPropertyNames() {
        // Returns the shared static set itself rather than a new one, so all instances report the
        // same nineteen names.
        return propertyNames;
    }

    @Override
    public FormatPropertyType getPropertyValueType(String propertyName) {
        // Classifies each of the nineteen keys: the six text keys are STRING, the four enum keys
        // and decimal places are INTEGER because enums are stored by value(), and the remaining
        // eight flags are BOOLEAN. Any other name yields UNKNOWN, and a null name throws a
        // NullPointerException from the first equals call.
        if (propertyName.equals(thousandSymbolKey) || propertyName.equals(decimalSymbolKey) || propertyName.equals(currencySymbolKey) || propertyName.equals(prefixKey)
            || propertyName.equals(suffixKey) || propertyName.equals(zeroValueKey)) {
            return FormatPropertyType.STRING;
        } else if (propertyName.equals(negativeTypeKey) || propertyName.equals(roundingTypeKey) ||
            propertyName.equals(currencySymbolTypeKey) || propertyName.equals(currencyPositionTypeKey) ||
            propertyName.equals(decimalPlacesKey)) {
            return FormatPropertyType.INTEGER;
        } else if (propertyName.equals(suppressIfZeroKey) || propertyName.equals(useThousandsSeparatorsKey) ||
            propertyName.equals(useLeadingZeroKey) || propertyName.equals(useOneCurrencySymbolPerPageKey) ||
            propertyName.equals(allowFieldClippingKey) || propertyName.equals(useAccountingFormatKey) ||
            propertyName.equals(useReverseSignKey) || propertyName.equals(suppressIfNoHorizontalPagesKey)) {
            return FormatPropertyType.BOOLEAN;
        } else {
            return FormatPropertyType.UNKNOWN;
        }

    }

    // Properties
    // ----------

    public boolean isSuppressIfZero() {
        return getBooleanValue(suppressIfZeroKey);
    }

  /**
   * The setters are package-private, so code outside this package cannot call them and can only
   * read these values.
   */
  void setSuppressIfZero(boolean value) {
        setBooleanValue(suppressIfZeroKey, value);
    }


    public NegativeType getNegativeType() {
        // The enum is stored as its int value() and rebuilt with fromInt on each read, so the
        // getter returns whatever fromInt maps the stored number to.
        return NegativeType.fromInt(getIntValue(negativeTypeKey));
    }

    void setNegativeType(NegativeType value) {
        // Calls value.value() before storing, so a null argument throws a NullPointerException and
        // nothing is written.
        setIntValue(negativeTypeKey, value.value());
    }

    public boolean isUseThousandsSeparators() {
        return getBooleanValue(useThousandsSeparatorsKey);
    }

    void setUseThousandsSeparators(boolean value) {
        setBooleanValue(useThousandsSeparatorsKey, value);
    }

    public boolean isUseLeadingZero() {
        return getBooleanValue(useLeadingZeroKey);
    }

    void setUseLeadingZero(boolean value) {
        setBooleanValue(useLeadingZeroKey, value);
    }

    public int getDecimalPlaces() {
        return getIntValue(decimalPlacesKey);
    }

    /**
     * Clamps to 0..10 before storing, for example 12 becomes 10 and -3 becomes 0. Unlike
     * setDecimalPlacesLimited it leaves rounding untouched, so load can store both values first
     * and reconcile them afterwards.
     */
    private void setDecimalPlaces(int value) {
        if (value > 10) {
            value = 10;
        } else if (value < 0) {
            value = 0;
        }
        setIntValue(decimalPlacesKey, value);
    }

    /**
     * Clamps like setDecimalPlaces, then picks the rounding for the clamped count if the current
     * rounding needs more digits than are now shown. Example: decimals set to 2 while the rounding
     * maps to 4 in decimalPlacesByRounding; 4 > 2, so setRoundingByDecimals(2) selects
     * roundingTypesByDigits[2], toHundredth.
     */
    void setDecimalPlacesLimited(int value) {
        setDecimalPlaces(value);

        // need to lower the rounding so it is taken into account
        if (getRoundingDecimalPlaces() > getDecimalPlaces()) {
            // setRoundingByDecimals goes through setRoundingType, which raises decimal places
            // again if the chosen rounding's table entry exceeds the count just stored.
            setRoundingByDecimals(getDecimalPlaces());
        }
    }

    public RoundingType getRoundingType() {
        // Uses the same int-backed enum scheme as getNegativeType; getRoundingDecimalPlaces
        // indexes its table with this value.
        return RoundingType.fromInt(getIntValue(roundingTypeKey));
    }

    /**
     * Sets the Rounding Type property and preserves the formula if one exists.
     *
     * @param value New property value.
     */
    private void setRoundingTypeKeepingFormula(RoundingType value) {
        // The formula is read before the property is replaced. putProperty installs a fresh
        // RoundingProperty under the rounding key, and the formula is reattached afterwards only
        // when one existed. This method does not itself adjust decimal places.
        FormatFormulaFieldDefinition formula = getRoundingTypeFormula();
        putProperty(new RoundingProperty(roundingTypeKey, 11));
        setIntValue(roundingTypeKey, value.value());
        //restore formula
        if (formula != null) {
            setRoundingTypeFormula(formula);
        }
    }

    /**
     * Decimal places are only ever raised here, never lowered. Example: 2 decimals with a rounding
     * whose table entry is 4 become 4 decimals; with an entry of 0 they stay at 2.
     */
    void setRoundingType(RoundingType value) {
        setRoundingTypeKeepingFormula(value);

        // need to raise the decimal places so they take effect in display
        int possiblePlaces = getRoundingDecimalPlaces();
        if (possiblePlaces > getDecimalPlaces()) {
            // Uses the clamping setter, but the largest table entry is 10, so the clamp never
            // changes the value here.
            setDecimalPlaces(possiblePlaces);
        }
    }

    public CurrencySymbol getCurrencySymbolType() {
        return CurrencySymbol.fromInt(getIntValue(currencySymbolTypeKey));
    }

  void setCurrencySymbolType(CurrencySymbol value) {
        setIntValue(currencySymbolTypeKey, value.value());
    }

    public boolean isUseOneCurrencySymbolPerPage() {
        return getBooleanValue(useOneCurrencySymbolPerPageKey);
    }

    void setUseOneCurrencySymbolPerPage(boolean value) {
        setBooleanValue(useOneCurrencySymbolPerPageKey, value);
    }

    public CurrencyPosition getCurrencyPositionType() {
        return CurrencyPosition.fromInt(getIntValue(currencyPositionTypeKey));
    }

    void setCurrencyPositionType(CurrencyPosition value) {
        setIntValue(currencyPositionTypeKey, value.value());
    }

    public String getThousandSymbol() {
        return getStringValue(thousandSymbolKey);
    }

    void setThousandSymbol(String value) {
        setStringValue(thousandSymbolKey, value);
    }

    public String getDecimalSymbol() {
        return getStringValue(decimalSymbolKey);
    }

    void setDecimalSymbol(String value) {
        setStringValue(decimalSymbolKey, value);
    }

    public String getCurrencySymbol() {
        return getStringValue(currencySymbolKey);
    }

    void setCurrencySymbol(String value) {
        setStringValue(currencySymbolKey, value);
    }


    public boolean isAllowFieldClipping() {
        return getBooleanValue(allowFieldClippingKey);
    }

    void setAllowFieldClipping(boolean value) {
        setBooleanValue(allowFieldClippingKey, value);
    }

    public boolean isUseAccountingFormat() {
        return getBooleanValue(useAccountingFormatKey);
    }

    void setUseAccountingFormat(boolean value) {
        setBooleanValue(useAccountingFormatKey, value);
    }

    public boolean isUseReverseSign() {
        return getBooleanValue(useReverseSignKey);
    }

    void setUseReverseSign(boolean value) {
        setBooleanValue(useReverseSignKey, value);
    }

    public boolean hasZeroValue() {
        // Compares against the defaultFormatName sentinel, so any other text, even an empty
        // string, counts as a set zero value.
        return !getZeroValue().equals(defaultFormatName);
    }

    public String getZeroValue() {
        return getStringValue(zeroValueKey);
    }

    void setZeroValue(String value) {
        // Storing defaultFormatName turns the custom zero text off again, since hasZeroValue tests
        // for that exact string.
        setStringValue(zeroValueKey, value);
    }

    public String getPrefix() {
        return getStringValue(prefixKey);
    }

    void setPrefix(String value) {
        setStringValue(prefixKey, value);
    }

    public String getSuffix() {
        return getStringValue(suffixKey);
    }

    void setSuffix(String value) {
        setStringValue(suffixKey, value);
    }

    public boolean isSuppressIfNoHorizontalPages() {
        return getBooleanValue(suppressIfNoHorizontalPagesKey);
    }

    void setSuppressIfNoHorizontalPages(boolean value) {
        setBooleanValue(suppressIfNoHorizontalPagesKey, value);
    }


    // Formula properties
    // ------------------

    public FormatFormulaFieldDefinition getSuppressIfZeroFormula() {
        // Formula accessors exist for fourteen keys; useAccountingFormat, zeroValue, prefix,
        // suffix and suppressIfNoHorizontalPages have none. These fourteen are exactly the slots
        // that save, writeTslvRecord, load and readTslvRecord carry, all in the same order.
        return getFormulaFieldDefinition(suppressIfZeroKey);
    }

    void setSuppressIfZeroFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(suppressIfZeroKey, value);
    }

    public FormatFormulaFieldDefinition getNegativeTypeFormula() {
        return getFormulaFieldDefinition(negativeTypeKey);
    }

    void setNegativeTypeFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(negativeTypeKey, value);
    }

    public FormatFormulaFieldDefinition getUseThousandsSeparatorsFormula() {
        return getFormulaFieldDefinition(useThousandsSeparatorsKey);
    }

    void setUseThousandsSeparatorsFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(useThousandsSeparatorsKey, value);
    }

    public FormatFormulaFieldDefinition getUseLeadingZeroFormula() {
        return getFormulaFieldDefinition(useLeadingZeroKey);
    }

    void setUseLeadingZeroFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(useLeadingZeroKey, value);
    }

    public FormatFormulaFieldDefinition getDecimalPlacesFormula() {
        return getFormulaFieldDefinition(decimalPlacesKey);
    }

    void setDecimalPlacesFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(decimalPlacesKey, value);
    }

    public FormatFormulaFieldDefinition getRoundingTypeFormula() {
        return getFormulaFieldDefinition(roundingTypeKey);
    }

    void setRoundingTypeFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(roundingTypeKey, value);
    }

    public FormatFormulaFieldDefinition getCurrencySymbolTypeFormula() {
        return getFormulaFieldDefinition(currencySymbolTypeKey);
    }

    void setCurrencySymbolTypeFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(currencySymbolTypeKey, value);
    }

    public FormatFormulaFieldDefinition getUseOneCurrencySymbolPerPageFormula() {
        return getFormulaFieldDefinition(useOneCurrencySymbolPerPageKey);
    }

    void setUseOneCurrencySymbolPerPageFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(useOneCurrencySymbolPerPageKey, value);
    }

    public FormatFormulaFieldDefinition getCurrencyPositionTypeFormula() {
        return getFormulaFieldDefinition(currencyPositionTypeKey);
    }

    void setCurrencyPositionTypeFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(currencyPositionTypeKey, value);
    }

    public FormatFormulaFieldDefinition getThousandSymbolFormula() {
        return getFormulaFieldDefinition(thousandSymbolKey);
    }

    void setThousandSymbolFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(thousandSymbolKey, value);
    }

    public FormatFormulaFieldDefinition getDecimalSymbolFormula() {
        return getFormulaFieldDefinition(decimalSymbolKey);
    }

    void setDecimalSymbolFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(decimalSymbolKey, value);
    }

    public FormatFormulaFieldDefinition getCurrencySymbolFormula() {
        return getFormulaFieldDefinition(currencySymbolKey);
    }

    void setCurrencySymbolFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(currencySymbolKey, value);
    }

    public FormatFormulaFieldDefinition getAllowFieldClippingFormula() {
        return getFormulaFieldDefinition(allowFieldClippingKey);
    }

    void setAllowFieldClippingFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(allowFieldClippingKey, value);
    }

    public FormatFormulaFieldDefinition getUseReverseSignFormula() {
        return getFormulaFieldDefinition(useReverseSignKey);
    }

    void setUseReverseSignFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(useReverseSignKey, value);
    }

    public NumericFieldProperties resolveCurrent(IFetchFieldValues fieldValues) throws FieldFetchException {
        // Passes the field values to the inherited getCurrentFormatProperties and casts its result
        // to this class; a FieldFetchException propagates unchanged.
        return (NumericFieldProperties) getCurrentFormatProperties(fieldValues);
    }

    // Implementation of abstract methods
    // ----------------------------------

    @Override
    FormatProperties newInstance(boolean initDefaults) {
        // Passes initDefaults to the boolean constructor, so false yields an object with no values
        // stored.
        return new NumericFieldProperties(initDefaults);
    }

    @Override
    void copyStateFrom(FormatProperties sourceProperties) {
        // there are no fields directly in this class
    }

    // Other methods
    // -------------

    /**
     * Map the rounding type to the needed decimals
     */
    private static int[] decimalPlacesByRounding = {
        10,
        10,
        9,
        8,
        7,
        6,
        5,
        4,
        3,
        2,
        1,
        0,
        0,
        0,
        0,
        0,
        0,
        0
    };

    /**
     * Maps number of decimal positions to rounding type.
     */
    private static RoundingType[] roundingTypesByDigits =
        {
            RoundingType.toUnit,
            RoundingType.toTenth,
            RoundingType.toHundredth,
            RoundingType.toThousandth,
            RoundingType.toTenThousandth,
            RoundingType.toHundredThousandth,
            RoundingType.toMillionth,
            RoundingType.toTenMillionth,
            RoundingType.toHundredMillionth,
            RoundingType.toBillionth,
            RoundingType.toTenBillionth};

    /**
     * @return Returns the number of decimals that the current rounding type has
     */
    public int getRoundingDecimalPlaces() {
        // Indexes decimalPlacesByRounding by the rounding's int value. Values 0 and 1 give 10,
        // each later value gives one fewer down to 0 at value 11, and values 12 to 17 also give 0;
        // for example value 9 gives 2. The value must lie in 0..17, the range of the table's
        // eighteen entries.
        return decimalPlacesByRounding[getRoundingType().value()];
    }

    /**
     * Set the rounding for the given number of decimal places, clamped to 0..10.
     * @param decimalPlaces - number of decimal places
     */
    void setRoundingByDecimals(int decimalPlaces) {
        // Clamping keeps the index inside roundingTypesByDigits, whose eleven entries run from
        // toUnit at 0 to toTenBillionth at 10; for example 12 selects toTenBillionth and -1
        // selects toUnit.
        if (decimalPlaces > 10) {
            decimalPlaces = 10;
        } else if (decimalPlaces < 0) {
            decimalPlaces = 0;
        }

        // Goes through setRoundingType, so any rounding formula survives and decimal places are
        // raised if the new rounding needs more.
        setRoundingType(roundingTypesByDigits[decimalPlaces]);
    }

    // Persistent saving methods
    // -------------------------

    private void writeBaseFields(IOutputArchive archive) throws SaveLoadException, ArchiveException {
        // Fixed write order shared by save and writeTslvRecord; load and readTslvRecord read the
        // same sequence, so inserting, removing or reordering a line here breaks every reader.
        // Enums go out as their value() through writeLength, and symbols and texts go out as
        // strings.
        archive.writeBoolean(isSuppressIfZero());
        archive.writeLength(getNegativeType().value());
        archive.writeBoolean(isUseThousandsSeparators());
        archive.writeBoolean(isUseLeadingZero());
        archive.writeInt(getDecimalPlaces());
        archive.writeLength(getRoundingType().value());
        archive.writeLength(getCurrencySymbolType().value());
        archive.writeBoolean(isUseOneCurrencySymbolPerPage());
        archive.writeLength(getCurrencyPositionType().value());
        archive.writeString(getThousandSymbol());
        archive.writeString(getDecimalSymbol());
        archive.writeString(getCurrencySymbol());
        archive.writeBoolean(isAllowFieldClipping());
        archive.writeBoolean(isUseAccountingFormat());
        archive.writeBoolean(isUseReverseSign());
        archive.writeString(getZeroValue());
        archive.writeBoolean(isSuppressIfNoHorizontalPages());
        archive.writeString(getPrefix());
        archive.writeString(getSuffix());
    }

    @Override
    void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {

        // Base values come first, then the fourteen formulas in the fixed order that load reads
        // back one by one. writeDefinition is called for each of the fourteen whether or not a
        // formula is set.
        writeBaseFields(archive);

        FormulaFieldDefinition.writeDefinition(archive, getSuppressIfZeroFormula());
        FormulaFieldDefinition.writeDefinition(archive, getNegativeTypeFormula());
        FormulaFieldDefinition.writeDefinition(archive, getUseThousandsSeparatorsFormula());
        FormulaFieldDefinition.writeDefinition(archive, getUseLeadingZeroFormula());
        FormulaFieldDefinition.writeDefinition(archive, getDecimalPlacesFormula());
        FormulaFieldDefinition.writeDefinition(archive, getRoundingTypeFormula());
        FormulaFieldDefinition.writeDefinition(archive, getCurrencySymbolTypeFormula());
        FormulaFieldDefinition.writeDefinition(archive, getUseOneCurrencySymbolPerPageFormula());
        FormulaFieldDefinition.writeDefinition(archive, getCurrencyPositionTypeFormula());
        FormulaFieldDefinition.writeDefinition(archive, getThousandSymbolFormula());
        FormulaFieldDefinition.writeDefinition(archive, getDecimalSymbolFormula());
        FormulaFieldDefinition.writeDefinition(archive, getCurrencySymbolFormula());
        FormulaFieldDefinition.writeDefinition(archive, getAllowFieldClippingFormula());
        FormulaFieldDefinition.writeDefinition(archive, getUseReverseSignFormula());

    }

    /**
     * Writes two record headers, then the base values, then an endRecord, then the fourteen
     * formulas through the report's field manager, then a second endRecord that balances the
     * headers; readTslvRecord mirrors this layout step for step.
     */
    void writeTslvRecord(ITslvOutputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
        // base fields
        archive.writeRecordInfo(249, 1792, 2);
        // base fields and formulas
        archive.writeRecordInfo(248, 1792, 1);
        // Uses the same writer as save, so both formats share one base-field order.
        writeBaseFields(archive);
        archive.endRecord();
        // The field manager must be a FieldDefinitionArchiver, otherwise this cast throws a
        // ClassCastException before any formula is written.
        FieldDefinitionArchiver formulaPropertyLoader = (FieldDefinitionArchiver)reportDefinition.getFieldManager();
        formulaPropertyLoader.saveFieldDefinition(getSuppressIfZeroFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getNegativeTypeFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getUseThousandsSeparatorsFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getUseLeadingZeroFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getDecimalPlacesFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getRoundingTypeFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getCurrencySymbolTypeFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getUseOneCurrencySymbolPerPageFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getCurrencyPositionTypeFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getThousandSymbolFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getDecimalSymbolFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getCurrencySymbolFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getAllowFieldClippingFormula(), archive);
        formulaPropertyLoader.saveFieldDefinition(getUseReverseSignFormula(), archive);
        archive.endRecord();
    }

    // Persistent loading methods
    // --------------------------

    @Override
    void load(IInputArchive archive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException {
        // Reads in writeBaseFields order. Decimal places and rounding are first stored without
        // influencing each other and are reconciled only after all base values are in.
        setSuppressIfZero(archive.readBoolean());
        setNegativeType(NegativeType.fromInt(archive.readCount()));
        setUseThousandsSeparators(archive.readBoolean());
        setUseLeadingZero(archive.readBoolean());

        // The raw count is kept in a local because setDecimalPlacesLimited is called with it again
        // once rounding is restored.
        int decimalPlaces = archive.readByte();
        setDecimalPlaces(decimalPlaces);
        RoundingType rounding = RoundingType.fromInt(archive.readCount());
        // After the remaining values, setRoundingType may raise decimal places, and
        // setDecimalPlacesLimited then reapplies the loaded count. Example: a loaded 1 with a
        // rounding whose table entry is 2 first becomes 2 decimals, then 1 decimal with rounding
        // roundingTypesByDigits[1].
        setRoundingTypeKeepingFormula(rounding);

        setCurrencySymbolType(CurrencySymbol.fromInt(archive.readCount()));
        setUseOneCurrencySymbolPerPage(archive.readBoolean());
        setCurrencyPositionType(CurrencyPosition.fromInt(archive.readCount()));
        setThousandSymbol(archive.readString());
        setDecimalSymbol(archive.readString());
        setCurrencySymbol(archive.readString());
        setAllowFieldClipping(archive.readBoolean());
        setUseAccountingFormat(archive.readBoolean());
        setUseReverseSign(archive.readBoolean());
        setZeroValue(archive.readString());
        setSuppressIfNoHorizontalPages(archive.readBoolean());
        setPrefix(archive.readString());
        setSuffix(archive.readString());

        // now restore rounding back to the loaded rounding type.
        setRoundingType(rounding);


        // now set the limit for the decimalplaces so that arbitrarily large decimal places are 10
        setDecimalPlacesLimited(decimalPlaces);

        // A null context goes to every readDefinition call; the fourteen formulas are read in the
        // order save wrote them, each cast to FormatFormulaFieldDefinition.
        Object context = null;
        setSuppressIfZeroFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setNegativeTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setUseThousandsSeparatorsFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setUseLeadingZeroFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setDecimalPlacesFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setRoundingTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setCurrencySymbolTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setUseOneCurrencySymbolPerPageFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setCurrencyPositionTypeFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setThousandSymbolFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setDecimalSymbolFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setCurrencySymbolFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setAllowFieldClippingFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
        setUseReverseSignFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, context));
   }

    void readTslvRecord(ITslvInputRecordArchive archive, ReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
        // Reads the two record headers in the order writeTslvRecord wrote them.
        archive.readRecordInfoAt(249, 1792, 101); // base fields
        archive.readRecordInfoAt(248, 1792, 101); // base fields & formulas
        // base fields
        setSuppressIfZero(archive.readBoolean());
        setNegativeType(NegativeType.fromInt(archive.readCount()));
        setUseThousandsSeparators(archive.readBoolean());
        setUseLeadingZero(archive.readBoolean());
        // Kept raw for the limited call after rounding is restored, as in load, which applies the
        // same decimal and rounding reconciliation.
        int decimalPlaces = archive.readByte();
        setDecimalPlaces(decimalPlaces);

        RoundingType roundingType = RoundingType.fromInt(archive.readCount());
        setRoundingTypeKeepingFormula(roundingType);
        setCurrencySymbolType(CurrencySymbol.fromInt(archive.readCount()));
        setUseOneCurrencySymbolPerPage(archive.readBoolean());
        setCurrencyPositionType(CurrencyPosition.fromInt(archive.readCount()));
        setThousandSymbol(archive.readString());
        setDecimalSymbol(archive.readString());
        setCurrencySymbol(archive.readString());
        setAllowFieldClipping(archive.readBoolean());
        // Each optional group of three values is read only when readRecordSize() is above zero;
        // otherwise those values keep whatever this object already held, such as the constructor
        // defaults when it was built with init true.
        if (archive.readRecordSize() > 0) {
            setUseAccountingFormat(archive.readBoolean());
            setUseReverseSign(archive.readBoolean());
            setZeroValue(archive.readString());
        }
        // The second group is checked separately, so a record can carry the first group without
        // the second.
        if (archive.readRecordSize() > 0) {
            setSuppressIfNoHorizontalPages(archive.readBoolean());
            setPrefix(archive.readString());
            setSuffix(archive.readString());
        }
        // now restore rounding back to the loaded rounding type.
        setRoundingType(roundingType);

        // now set the limit for the decimalplaces so that arbitrarily large decimal places are 10
        setDecimalPlacesLimited(decimalPlaces);

        // Matches the first endRecord in writeTslvRecord, which falls between the base values and
        // the formulas.
        archive.endRecord();
        // The same FieldDefinitionArchiver cast as in writeTslvRecord, so a field manager of
        // another type throws a ClassCastException here too.
        FieldDefinitionArchiver formulaPropertyLoader = (FieldDefinitionArchiver)reportDefinition.getFieldManager();
        Object context = null;
        // Formulas are read with readField in the same fourteen-slot order that writeTslvRecord
        // used.
        setSuppressIfZeroFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setNegativeTypeFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setUseThousandsSeparatorsFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setUseLeadingZeroFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setDecimalPlacesFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setRoundingTypeFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setCurrencySymbolTypeFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setUseOneCurrencySymbolPerPageFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setCurrencyPositionTypeFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setThousandSymbolFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setDecimalSymbolFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setCurrencySymbolFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setAllowFieldClippingFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        setUseReverseSignFormula((FormatFormulaFieldDefinition)formulaPropertyLoader.readField(archive));
        // Balances the second endRecord that writeTslvRecord emits after the formulas.
        archive.endRecord();
    }

    @Override
    public boolean equals(Object other) {
        // Compares only the nineteen base values and ignores formulas, so two objects that differ
        // only in a formula are equal.
        if (other == this) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // NumericFieldProperties.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        NumericFieldProperties o = (NumericFieldProperties)other;
        return (isSuppressIfZero() == o.isSuppressIfZero()
            && getNegativeType() == o.getNegativeType()
            && isUseThousandsSeparators() == o.isUseThousandsSeparators()
            && isUseLeadingZero() == o.isUseLeadingZero()
            && getDecimalPlaces() == o.getDecimalPlaces()
            && getRoundingType() == o.getRoundingType()
            && getCurrencySymbolType() == o.getCurrencySymbolType()
            && isUseOneCurrencySymbolPerPage() == o.isUseOneCurrencySymbolPerPage()
            && getCurrencyPositionType() == o.getCurrencyPositionType()
            && getThousandSymbol().equals(o.getThousandSymbol())
            && getDecimalSymbol().equals(o.getDecimalSymbol())
            && getCurrencySymbol().equals(o.getCurrencySymbol())
            && isAllowFieldClipping() == o.isAllowFieldClipping()
            && isUseAccountingFormat() == o.isUseAccountingFormat()
            && isUseReverseSign() == o.isUseReverseSign()
            && getZeroValue().equals(o.getZeroValue())
            && getPrefix().equals(o.getPrefix())
            && getSuffix().equals(o.getSuffix())
            && isSuppressIfNoHorizontalPages() == o.isSuppressIfNoHorizontalPages());
    }

    @Override
    public int hashCode() {
        // Mixes the same nineteen values that equals compares, with 17 as the seed and 37 as the
        // multiplier, so equal objects get equal hashes. Flags add 0 for true and 1 for false.
        // Example: the first step gives 37 * 17 + 0 = 629 when suppressIfZero is true and 630 when
        // it is false.
        int result = 17;
        result = 37 * result + (isSuppressIfZero() ? 0 : 1);
        result = 37 * result + getNegativeType().hashCode();
        result = 37 * result + (isUseThousandsSeparators() ? 0 : 1);
        result = 37 * result + (isUseLeadingZero() ? 0 : 1);
        result = 37 * result + getDecimalPlaces();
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
        // Lists the nineteen base values in the same order as equals; formulas are not shown.
        StringBuffer sb = new StringBuffer();
        sb.append("NumericFieldProperties");
        sb.append(" [");
        sb.append("suppressIfZero=");
        sb.append(isSuppressIfZero());
        sb.append(", negativeType=");
        sb.append(getNegativeType());
        sb.append(", thousandsSeparators=");
        sb.append(isUseThousandsSeparators());
        sb.append(", leadingZero=");
        sb.append(isUseLeadingZero());
        sb.append(", nDecimalPlaces=");
        sb.append(getDecimalPlaces());
        sb.append(", roundingType=");
        sb.append(getRoundingType());
        sb.append(", currencySymbolType=");
        sb.append(getCurrencySymbolType());
        sb.append(", oneCurrencySymbolPerPage=");
        sb.append(isUseOneCurrencySymbolPerPage());
        sb.append(", currencyPositionType=");
        sb.append(getCurrencyPositionType());
        sb.append(", thousandSymbol=");
        sb.append(getThousandSymbol());
        sb.append(", decimalSymbol=");
        sb.append(getDecimalSymbol());
        sb.append(", currencySymbol=");
        sb.append(getCurrencySymbol());
        sb.append(", allowFieldClipping=");
        sb.append(isAllowFieldClipping());
        sb.append(", accountingFormat=");
        sb.append(isUseAccountingFormat());
        sb.append(", reverseSign=");
        sb.append(isUseReverseSign());
        sb.append(", zeroValue=");
        sb.append(getZeroValue());
        sb.append("prefix=");
        sb.append(getPrefix());
        sb.append(",suffix=");
        sb.append(getSuffix());
        sb.append(",getSuppressIfNoHorizontalPages=");
        sb.append(isSuppressIfNoHorizontalPages());
        sb.append("]");
        return sb.toString();
    }
}
