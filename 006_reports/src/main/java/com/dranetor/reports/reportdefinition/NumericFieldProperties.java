/*
 * Holds the number-formatting settings of a report field as keyed properties in AttributeBase,
 * where a key can carry both a plain value and a FormulaAttribute. Enum settings are stored as
 * integer codes and turned back into enums with fromCode; the setters are package-private while
 * the getters are public. Decimal places and rounding are kept in step: decimal places are clamped
 * to 0..10, setDecimalPlaces lowers the rounding step when that step needs more places, and
 * setRoundingType raises the decimal count when the step needs more. There are two serialized
 * forms, resolveFrom with populate and writeToStream with readFromStream, and each reader consumes
 * values in its writer's order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.formatting.CurrencyPositionType;
import com.dranetor.reports.common.formatting.CurrencySymbolType;
import com.dranetor.reports.common.formatting.NegativeType;
import com.dranetor.reports.common.formatting.RoundingType;

public class NumericFieldProperties extends AttributeBase
{
    /**
     * Each key names a plain value and, for fourteen of these nineteen keys, also the formula slot
     * reached through the matching get...Format accessor; changing a key string changes which
     * stored properties are found under it.
     */
    public static final String SUPPRESS_IF_ZERO_KEY = "suppressIfZero";
    public static final String NEGATIVE_TYPE_KEY = "negativeType";
    public static final String USE_THOUSANDS_SEPARATORS_KEY = "useThousandsSeparators";
    public static final String USE_LEADING_ZERO_KEY = "useLeadingZero";
    public static final String N_DECIMAL_PLACES_KEY = "nDecimalPlaces";
    public static final String ROUNDING_TYPE_KEY = "roundingType";
    public static final String CURRENCY_SYMBOL_TYPE_KEY = "currencySymbolType";
    public static final String USE_ONE_CURRENCY_SYMBOL_PER_PAGE_KEY = "useOneCurrencySymbolPerPage";
    public static final String CURRENCY_POSITION_TYPE_KEY = "currencyPositionType";
    public static final String THOUSAND_SYMBOL_KEY = "thousandSymbol";
    public static final String DECIMAL_SYMBOL_KEY = "decimalSymbol";
    public static final String CURRENCY_SYMBOL_KEY = "currencySymbol";
    public static final String ALLOW_FIELD_CLIPPING_KEY = "allowFieldClipping";
    public static final String USE_ACCOUNTING_FORMAT_KEY = "useAccountingFormat";
    public static final String USE_REVERSE_SIGN_KEY = "useReverseSign";
    public static final String ZERO_VALUE_KEY = "zeroValue";
    public static final String PREFIX_KEY = "prefix";
    public static final String SUFFIX_KEY = "suffix";
    public static final String SUPPRESS_IF_NO_HORIZONTAL_PAGES_KEY = "suppressIfNoHorizontalPages";

    /**
     * Placeholder zero value set by the default constructor; isNonDefaultFormat reports true once
     * the zero value differs from it.
     */
    private static final String DEFAULT_FORMAT_NAME = "<Default Format>";
    /**
     * Indexed by a RoundingType code in getRoundingDecimalPlaces, so codes must lie in 0..17, the
     * table's length. Codes 0 and 1 give 10, and from code 2 each code gives one less, reaching 1
     * at code 10; codes 11 to 17 all give 0. Code 4, for example, gives 7.
     */
    private static int[] DECIMAL_PLACES_BY_ROUNDING = {
        10, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Eleven steps, where index i holds ROUNDING_i; setRoundingTypeByIndex clamps its argument to
     * 0..10 before indexing so it cannot run past either end.
     */
    private static RoundingType[] ROUNDING_TYPE_STEPS = {
        RoundingType.ROUNDING_0,
        RoundingType.ROUNDING_1,
        RoundingType.ROUNDING_2,
        RoundingType.ROUNDING_3,
        RoundingType.ROUNDING_4,
        RoundingType.ROUNDING_5,
        RoundingType.ROUNDING_6,
        RoundingType.ROUNDING_7,
        RoundingType.ROUNDING_8,
        RoundingType.ROUNDING_9,
        RoundingType.ROUNDING_10
    };

    /**
     * Delegates with true, so a plain new instance starts with every default below filled in.
     */
    public NumericFieldProperties()
    {
         this(true);
    }

    /**
     * When initializeDefaults is false nothing is set here; newInstance passes its flag straight
     * through, so newInstance(false) yields an instance with none of these properties set by this
     * constructor.
     */
    public NumericFieldProperties(boolean initializeDefaults )
    {
        if(initializeDefaults)
        {
            setSuppressIfZero(false);
            setNegativeType(NegativeType.DEFAULT);
            setUseThousandsSeparators(true);
            setUseLeadingZero(true);
            // The private, non-adjusting setters are used for decimal places and rounding, so the
            // cross-check between the two does not alter either default; 2 is inside the clamp
            // range and is stored as given.
            clampAndSetDecimalPlaces(2);
            setRoundingTypeKeepingFormat(RoundingType.ROUNDING_2);
            setCurrencySymbolType(CurrencySymbolType.DEFAULT);
            setUseOneCurrencySymbolPerPage(false);
            setCurrencyPositionType(CurrencyPositionType.DEFAULT);
            setThousandSymbol(",");
            setDecimalSymbol(".");
            setCurrencySymbol("$");
            setAllowFieldClipping(true);
            setUseAccountingFormat( false );
            setUseReverseSign( false );
            setZeroValue( NumericFieldProperties.DEFAULT_FORMAT_NAME );

            setPrefix( "" );
            setSuffix( "" );
            setSuppressIfNoHorizontalPages( false );
        }
    }


    /**
     * Starts from a copy of numericdefaults, then applies rounding before decimal places.
     * setRoundingType may raise the decimal count to what the step needs. setDecimalPlaces then
     * stores the requested count, clamped to 0..10, and lowers the rounding step if that step
     * needs more places than the count.
     */
    public NumericFieldProperties( NumericFieldProperties numericdefaults, String thousandsSeparator, String decimalSeparator,
                                   int nDecimalPlaces, RoundingType roundingType )
    {
        copyFrom(numericdefaults);
        setRoundingType(roundingType);
        setDecimalPlaces(nDecimalPlaces);
        setThousandSymbol(thousandsSeparator);
        setDecimalSymbol(decimalSeparator);
    }


    /**
     * Copy only; no defaults are applied beyond what copyFrom brings over from numericdefaults.
     */
    public NumericFieldProperties( NumericFieldProperties numericdefaults)
    {
        copyFrom( numericdefaults);
    }


    
    /**
     * Boolean, int and String values are read back with getBoolean2, getInt2 and getString2 under
     * the same keys their setters write. The setters are package-private, so code outside this
     * package can only read these values.
     */
    public boolean getSuppressIfZero() {
        return getBoolean2(SUPPRESS_IF_ZERO_KEY);
    }

    void setSuppressIfZero(boolean suppressIfZero) {
        setBooleanProperty(SUPPRESS_IF_ZERO_KEY, suppressIfZero);
    }

    /**
     * The code stored by setNegativeType is mapped back through NegativeType.fromCode; the other
     * enum getters follow the same code round trip.
     */
    public NegativeType getNegativeType() {
        return NegativeType.fromCode(getInt2(NEGATIVE_TYPE_KEY));
    }

    void setNegativeType(NegativeType negativeType) {
        setIntProperty(NEGATIVE_TYPE_KEY, negativeType.getCode());
    }

    public boolean getUseThousandsSeparators() {
        return getBoolean2(USE_THOUSANDS_SEPARATORS_KEY);
    }

    void setUseThousandsSeparators(boolean useThousandsSeparators) {
        setBooleanProperty(USE_THOUSANDS_SEPARATORS_KEY, useThousandsSeparators);
    }

    public boolean getUseLeadingZero() {
        return getBoolean2(USE_LEADING_ZERO_KEY);
    }

    void setUseLeadingZero(boolean useLeadingZero) {
        setBooleanProperty(USE_LEADING_ZERO_KEY, useLeadingZero);
    }

    /**
     * Within this class every write to this key goes through clampAndSetDecimalPlaces, so values
     * set here lie in 0..10.
     */
    public int getNDecimalPlaces() {
        return getInt2(N_DECIMAL_PLACES_KEY);
    }

    /**
     * Clamps to 0..10 and stores without touching rounding: 15 is stored as 10 and -1 as 0.
     * Callers that need rounding kept in step use setDecimalPlaces instead.
     */
    private void clampAndSetDecimalPlaces(int decimalPlaces) 
    {
        if (decimalPlaces > 10) {
            decimalPlaces = 10;
        } else if (decimalPlaces < 0) {
            decimalPlaces = 0;
        }
         setIntProperty(N_DECIMAL_PLACES_KEY, decimalPlaces);
    }

    /**
     * After storing the clamped count n, this drops the rounding step to ROUNDING_n when the
     * current step needs more places than n. setRoundingTypeByIndex then calls setRoundingType,
     * which may raise the count again through clampAndSetDecimalPlaces. That path never calls back
     * into this method, so there is no recursion.
     */
    void setDecimalPlaces(int decimalPlaces) {
        clampAndSetDecimalPlaces(decimalPlaces);
        if (getRoundingDecimalPlaces() > getNDecimalPlaces())
        {
            setRoundingTypeByIndex(getNDecimalPlaces());
        }
    }



    public RoundingType getRoundingType()
    {
        return RoundingType.fromCode(getInt2(ROUNDING_TYPE_KEY));
    }

    /**
     * Replaces the rounding property with a new NumericRoundingFormula entry and then stores the
     * code, without touching decimal places. The current rounding formula is read first and set
     * again afterwards, so a formula already attached under ROUNDING_TYPE_KEY carries over the
     * replacement.
     */
    private void setRoundingTypeKeepingFormat (RoundingType roundingType) 
    {
        FormulaAttribute rf = getRoundingTypeFormat();
        putProperty( new NumericRoundingFormula( ROUNDING_TYPE_KEY, 11 ) );
        setIntProperty(ROUNDING_TYPE_KEY, roundingType.getCode());
        
        if (rf != null) 
        {
            setRoundingTypeFormat(rf);
        }
    }
    
  
    /**
     * Stores the step in the same way as setRoundingTypeKeepingFormat, then raises the decimal
     * count, clamped, when the step needs more places than are currently set.
     */
    void setRoundingType(RoundingType roundingType) 
    {
        setRoundingTypeKeepingFormat( roundingType );
    
        // rz comes from DECIMAL_PLACES_BY_ROUNDING for the new code. With 2 decimal places set and
        // a step whose table entry is 4, the count becomes 4; with an entry of 0 the count stays
        // at 2.
        int rz = getRoundingDecimalPlaces();
        if( rz > getNDecimalPlaces() ) 
        {
            clampAndSetDecimalPlaces( rz );
        }
    }

    public CurrencySymbolType getCurrencySymbolType() {
        return CurrencySymbolType.fromCode(getInt2(CURRENCY_SYMBOL_TYPE_KEY));
    }

    void setCurrencySymbolType(CurrencySymbolType currencySymbolType) {
        setIntProperty(CURRENCY_SYMBOL_TYPE_KEY, currencySymbolType.getCode());
    }

    public boolean getUseOneCurrencySymbolPerPage() {
        return getBoolean2(USE_ONE_CURRENCY_SYMBOL_PER_PAGE_KEY);
    }

    void setUseOneCurrencySymbolPerPage(boolean useOneCurrencySymbolPerPage) {
        setBooleanProperty(USE_ONE_CURRENCY_SYMBOL_PER_PAGE_KEY, useOneCurrencySymbolPerPage);
    }

    public CurrencyPositionType getCurrencyPositionType() {
        return CurrencyPositionType.fromCode(getInt2(CURRENCY_POSITION_TYPE_KEY));
    }

    void setCurrencyPositionType(CurrencyPositionType currencyPositionType) {
        setIntProperty(CURRENCY_POSITION_TYPE_KEY, currencyPositionType.getCode());
    }

    public String getThousandSymbol() {
        return getString2(THOUSAND_SYMBOL_KEY);
    }

    void setThousandSymbol(String thousandSymbol) {
        setStringProperty(THOUSAND_SYMBOL_KEY, thousandSymbol);
    }

    public String getDecimalSymbol() {
        return getString2(DECIMAL_SYMBOL_KEY);
    }

    void setDecimalSymbol(String decimalSymbol) {
        setStringProperty(DECIMAL_SYMBOL_KEY, decimalSymbol);
    }

    public String getCurrencySymbol() {
        return getString2(CURRENCY_SYMBOL_KEY);
    }

    void setCurrencySymbol(String currencySymbol) {
        setStringProperty(CURRENCY_SYMBOL_KEY, currencySymbol);
    }

    public boolean getAllowFieldClipping() {
        return getBoolean2(ALLOW_FIELD_CLIPPING_KEY);
    }

    void setAllowFieldClipping(boolean allowFieldClipping) {
        setBooleanProperty(ALLOW_FIELD_CLIPPING_KEY, allowFieldClipping);
    }

    public boolean getUseAccountingFormat() {
        return getBoolean2(USE_ACCOUNTING_FORMAT_KEY);
    }

    void setUseAccountingFormat(boolean useAccountingFormat) {
        setBooleanProperty(USE_ACCOUNTING_FORMAT_KEY, useAccountingFormat);
    }

    public boolean getUseReverseSign() {
      return getBoolean2(USE_REVERSE_SIGN_KEY);
    }

    void setUseReverseSign(boolean useReverseSign) {
      setBooleanProperty(USE_REVERSE_SIGN_KEY, useReverseSign);
    }

    /**
     * Compares the zero value against the placeholder; the default constructor stores the
     * placeholder, so a freshly defaulted instance reports false.
     */
    public boolean isNonDefaultFormat() {
      return !getZeroValue().equals(  NumericFieldProperties.DEFAULT_FORMAT_NAME  );
    }

    public String getZeroValue() {
      return getString2(ZERO_VALUE_KEY);
    }

    void setZeroValue(String zeroValue) {
      setStringProperty(ZERO_VALUE_KEY, zeroValue);
    }

    public String getPrefix() {
      return getString2(PREFIX_KEY);
    }

    void setPrefix(String prefix) {
      setStringProperty(PREFIX_KEY, prefix);
    }

    public String getSuffix() {
      return getString2(SUFFIX_KEY);
    }

    void setSuffix(String suffix) {
      setStringProperty(SUFFIX_KEY, suffix);
    }

    public boolean getSuppressIfNoHorizontalPages() {
      return getBoolean2(SUPPRESS_IF_NO_HORIZONTAL_PAGES_KEY);
    }

    void setSuppressIfNoHorizontalPages(boolean SuppressIfNoHorizontalPages) {
      setBooleanProperty(SUPPRESS_IF_NO_HORIZONTAL_PAGES_KEY, SuppressIfNoHorizontalPages);
    }

    /**
     * Formula slots share their key with the plain value. useAccountingFormat, zeroValue, prefix,
     * suffix and suppressIfNoHorizontalPages have no formula accessor here, which leaves fourteen
     * slots for the serializers.
     */
    public FormulaAttribute getSuppressIfZeroFormat()
    {
        return getFormula(SUPPRESS_IF_ZERO_KEY);
    }

    void setSuppressIfZeroFormat(FormulaAttribute value)
    {
        setFormula(SUPPRESS_IF_ZERO_KEY, value);
    }

    public FormulaAttribute getNegativeTypeFormat()
    {
        return getFormula(NEGATIVE_TYPE_KEY);
    }

    void setNegativeTypeFormat(FormulaAttribute formula)
    {
        setFormula(NEGATIVE_TYPE_KEY, formula);
    }

    public FormulaAttribute getUseThousandsSeparatorsFormat()
    {
        return getFormula(USE_THOUSANDS_SEPARATORS_KEY);
    }

    void setUseThousandsSeparatorsFormat(FormulaAttribute formula)
    {
        setFormula(USE_THOUSANDS_SEPARATORS_KEY, formula);
    }

    public FormulaAttribute getUseLeadingZeroFormat()
    {
        return getFormula(USE_LEADING_ZERO_KEY);
    }

    void setUseLeadingZeroFormat(FormulaAttribute formula)
    {
        setFormula(USE_LEADING_ZERO_KEY, formula);
    }

    public FormulaAttribute getNDecimalPlacesFormat()
    {
        return getFormula(N_DECIMAL_PLACES_KEY);
    }

    void setNDecimalPlacesFormat(FormulaAttribute formula)
    {
        setFormula(N_DECIMAL_PLACES_KEY, formula);
    }

    public FormulaAttribute getRoundingTypeFormat()
    {
        return getFormula(ROUNDING_TYPE_KEY);
    }

    void setRoundingTypeFormat(FormulaAttribute formula)
    {
        setFormula(ROUNDING_TYPE_KEY, formula);
    }

    public FormulaAttribute getCurrencySymbolTypeFormat()
    {
        return getFormula(CURRENCY_SYMBOL_TYPE_KEY);
    }

    void setCurrencySymbolTypeFormat(FormulaAttribute formula)
    {
        setFormula(CURRENCY_SYMBOL_TYPE_KEY, formula);
    }

    public FormulaAttribute getUseOneCurrencySymbolPerPageFormat()
    {
        return getFormula(USE_ONE_CURRENCY_SYMBOL_PER_PAGE_KEY);
    }

    void setUseOneCurrencySymbolPerPageFormat(FormulaAttribute formula)
    {
        setFormula(USE_ONE_CURRENCY_SYMBOL_PER_PAGE_KEY, formula);
    }

    public FormulaAttribute getCurrencyPositionTypeFormat()
    {
        return getFormula(CURRENCY_POSITION_TYPE_KEY);
    }

    void setCurrencyPositionTypeFormat(FormulaAttribute formula)
    {
        setFormula(CURRENCY_POSITION_TYPE_KEY, formula);
    }

    public FormulaAttribute getThousandSymbolFormat()
    {
        return getFormula(THOUSAND_SYMBOL_KEY);
    }

    void setThousandSymbolFormat(FormulaAttribute formula)
    {
        setFormula(THOUSAND_SYMBOL_KEY, formula);
    }

    public FormulaAttribute getDecimalSymbolFormat()
    {
        return getFormula(DECIMAL_SYMBOL_KEY);
    }

    void setDecimalSymbolFormat(FormulaAttribute formula)
    {
        setFormula(DECIMAL_SYMBOL_KEY, formula);
    }

    public FormulaAttribute getCurrencySymbolFormat()
    {
        return getFormula(CURRENCY_SYMBOL_KEY);
    }

    void setCurrencySymbolFormat(FormulaAttribute formula)
    {
        setFormula(CURRENCY_SYMBOL_KEY, formula);
    }

    public FormulaAttribute getAllowFieldClippingFormat()
    {
        return getFormula(ALLOW_FIELD_CLIPPING_KEY);
    }

    void setAllowFieldClippingFormat(FormulaAttribute formula)
    {
        setFormula(ALLOW_FIELD_CLIPPING_KEY, formula);
    }

    public FormulaAttribute getUseReverseSignFormat()
    {
        return getFormula(USE_REVERSE_SIGN_KEY);
    }

    void setUseReverseSignFormat(FormulaAttribute formula)
    {
        setFormula(USE_REVERSE_SIGN_KEY, formula);
    }


    /**
     * Casts what withOverrides returns, so that call must yield a NumericFieldProperties for the
     * given context or a ClassCastException follows.
     */
    public NumericFieldProperties createFrom(ChangeContext context) throws ChangeException
    {
        return (NumericFieldProperties) withOverrides(context);
    }

    /**
     * Creates a NumericFieldProperties instance 
     */
    AttributeBase newInstance(boolean useDefaults) 
    {
        return new NumericFieldProperties(useDefaults);
    }

    /**
     * Copies the properties of this class from <code>srcAttribute</code> to <code>this</code>.
     * <br> This class adds no properties of its own, so there is nothing to copy.
     * 
    */
    void copyStateFrom(AttributeBase srcAttribute) 
    {
    }

    /**
     * Looks up, by the code of the current rounding step, how many decimal places it needs in
     * DECIMAL_PLACES_BY_ROUNDING; code 9, for example, yields 2.
     */
    public int getRoundingDecimalPlaces() 
    {
        return NumericFieldProperties.DECIMAL_PLACES_BY_ROUNDING[getRoundingType().getCode()];
    }

    /**
     * Clamps to the 0..10 range of ROUNDING_TYPE_STEPS and applies the step through
     * setRoundingType: 12 selects ROUNDING_10, -3 selects ROUNDING_0, and decimal places may rise
     * to what that step needs.
     */
    void setRoundingTypeByIndex(int roundingIndex) {
        if (roundingIndex > 10) {
            roundingIndex = 10;
        } else if (roundingIndex < 0) {
            roundingIndex = 0;
        }
        setRoundingType(NumericFieldProperties.ROUNDING_TYPE_STEPS[roundingIndex]);
    }
        
    /*
     * serialization methods
     */
    private void writeNumericFields(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        writer.storeBoolean(this.getSuppressIfZero());
        writer.storeInt32(this.getNegativeType().getCode());
        writer.storeBoolean(this.getUseThousandsSeparators());
        writer.storeBoolean(this.getUseLeadingZero());
        // Decimal places go through writeDecimalPlaces rather than storeInt32, matched by
        // readDecimalPlaces in both readers.
        writer.writeDecimalPlaces(this.getNDecimalPlaces());
        writer.storeInt32(this.getRoundingType().getCode());
        writer.storeInt32(this.getCurrencySymbolType().getCode());
        writer.storeBoolean(this.getUseOneCurrencySymbolPerPage());
        writer.storeInt32(this.getCurrencyPositionType().getCode());
        writer.storeString(this.getThousandSymbol());
        writer.storeString(this.getDecimalSymbol());
        writer.storeString(this.getCurrencySymbol());
        writer.storeBoolean(this.getAllowFieldClipping());
        writer.storeBoolean(this.getUseAccountingFormat());
        writer.storeBoolean(this.getUseReverseSign());
        writer.storeString(this.getZeroValue());
        writer.storeBoolean(this.getSuppressIfNoHorizontalPages());
        writer.storeString(this.getPrefix());
        writer.storeString(this.getSuffix());
    }   

    /**
     * Writes the plain values, then the fourteen formula slots through BoxElement.writeParent, in
     * the order in which populate reads them back with BoxElement.readParent.
     */
    void resolveFrom(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        writeNumericFields(writer);
        BoxElement.writeParent(writer, this.getSuppressIfZeroFormat());
        BoxElement.writeParent(writer, this.getNegativeTypeFormat());
        BoxElement.writeParent(writer, this.getUseThousandsSeparatorsFormat());
        BoxElement.writeParent(writer, this.getUseLeadingZeroFormat());
        BoxElement.writeParent(writer, this.getNDecimalPlacesFormat());
        BoxElement.writeParent(writer, this.getRoundingTypeFormat());
        BoxElement.writeParent(writer, this.getCurrencySymbolTypeFormat());
        BoxElement.writeParent(writer, this.getUseOneCurrencySymbolPerPageFormat());
        BoxElement.writeParent(writer, this.getCurrencyPositionTypeFormat());
        BoxElement.writeParent(writer, this.getThousandSymbolFormat());
        BoxElement.writeParent(writer, this.getDecimalSymbolFormat());
        BoxElement.writeParent(writer, this.getCurrencySymbolFormat());
        BoxElement.writeParent(writer, this.getAllowFieldClippingFormat());
        BoxElement.writeParent(writer, this.getUseReverseSignFormat());
    }

    /**
     * Frames the plain values in two headers closed by one writeEnd. It then writes the fourteen
     * formula slots through the document's definition root, cast to AttributeCodec, and closes
     * with a second writeEnd; readFromStream reads this layout back.
     */
    void writeToStream(ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException, ArchiveException
    {
        writer.writeHeader(249, 1792, 2);
        writer.writeHeader(248, 1792, 1);
        writeNumericFields(writer);
        writer.writeEnd();

        // The definition root must be an AttributeCodec or this cast throws ClassCastException.
        AttributeCodec ac = (AttributeCodec)document.getDefinitionRoot();
        ac.writeAttribute(this.getSuppressIfZeroFormat(), writer);
        ac.writeAttribute(this.getNegativeTypeFormat(), writer);
        ac.writeAttribute(this.getUseThousandsSeparatorsFormat(), writer);
        ac.writeAttribute(this.getUseLeadingZeroFormat(), writer);
        ac.writeAttribute(this.getNDecimalPlacesFormat(), writer);
        ac.writeAttribute(this.getRoundingTypeFormat(), writer);
        ac.writeAttribute(this.getCurrencySymbolTypeFormat(), writer);
        ac.writeAttribute(this.getUseOneCurrencySymbolPerPageFormat(), writer);
        ac.writeAttribute(this.getCurrencyPositionTypeFormat(), writer);
        ac.writeAttribute(this.getThousandSymbolFormat(), writer);
        ac.writeAttribute(this.getDecimalSymbolFormat(), writer);
        ac.writeAttribute(this.getCurrencySymbolFormat(), writer);
        ac.writeAttribute(this.getAllowFieldClippingFormat(), writer);
        ac.writeAttribute(this.getUseReverseSignFormat(), writer);
        writer.writeEnd();
    }

    /**
     * Reads values in writeNumericFields order. Decimal places and rounding are first stored with
     * the non-adjusting setters, so each lands as read even though the other may not be consistent
     * with it yet. After the remaining values, setRoundingType and then setDecimalPlaces run the
     * cross-check, with the recorded decimal count applied last.
     */
    void populate(ITslvInputRecordArchive reader, FormulaContext2 context) throws ReportException, ArchiveException
    {
        this.setSuppressIfZero(reader.loadBoolean());
        this.setNegativeType(NegativeType.fromCode(reader.readCode()));
        this.setUseThousandsSeparators(reader.loadBoolean());
        this.setUseLeadingZero(reader.loadBoolean());
        int decimal = reader.readDecimalPlaces();
        // A count of 15 read here is stored as 10.
        this.clampAndSetDecimalPlaces(decimal);
        RoundingType type = RoundingType.fromCode(reader.readCode());
        this.setRoundingTypeKeepingFormat(type);
        this.setCurrencySymbolType(CurrencySymbolType.fromCode(reader.readCode()));
        this.setUseOneCurrencySymbolPerPage(reader.loadBoolean());
        this.setCurrencyPositionType(CurrencyPositionType.fromCode(reader.readCode()));
        this.setThousandSymbol(reader.loadString());
        this.setDecimalSymbol(reader.loadString());
        this.setCurrencySymbol(reader.loadString());
        this.setAllowFieldClipping(reader.loadBoolean());
        this.setUseAccountingFormat(reader.loadBoolean());
        this.setUseReverseSign(reader.loadBoolean());
        this.setZeroValue(reader.loadString());
        this.setSuppressIfNoHorizontalPages(reader.loadBoolean());
        this.setPrefix(reader.loadString());
        this.setSuffix(reader.loadString());
        this.setRoundingType(type);
        this.setDecimalPlaces(decimal);

        // Formula slots follow in the order resolveFrom wrote them; each result is cast to
        // FormulaAttribute, and a null result passes the cast and reaches the setter unchanged.
        this.setSuppressIfZeroFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setNegativeTypeFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setUseThousandsSeparatorsFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setUseLeadingZeroFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setNDecimalPlacesFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setRoundingTypeFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setCurrencySymbolTypeFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setUseOneCurrencySymbolPerPageFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setCurrencyPositionTypeFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setThousandSymbolFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setDecimalSymbolFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setCurrencySymbolFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setAllowFieldClippingFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
        this.setUseReverseSignFormat((FormulaAttribute) BoxElement.readParent(reader, context, null));
    }

    /**
     * Expects the two headers that writeToStream wrote, then the plain values in the shared order
     * up to allowFieldClipping. The rest arrive in two optional groups, and each group is read
     * only when its count is above zero.
     */
    void readFromStream(ITslvInputRecordArchive reader, ReportDocument2 document) throws ReportException, ArchiveException
    {
        reader.readHeader(249, 1792, 101);
        reader.readHeader(248, 1792, 101);

        this.setSuppressIfZero(reader.loadBoolean());
        this.setNegativeType(NegativeType.fromCode(reader.readCode()));
        this.setUseThousandsSeparators(reader.loadBoolean());
        this.setUseLeadingZero(reader.loadBoolean());
        int decimal = reader.readDecimalPlaces();
        this.clampAndSetDecimalPlaces(decimal);
        RoundingType type = RoundingType.fromCode(reader.readCode());
        this.setRoundingTypeKeepingFormat(type);
        this.setCurrencySymbolType(CurrencySymbolType.fromCode(reader.readCode()));
        this.setUseOneCurrencySymbolPerPage(reader.loadBoolean());
        this.setCurrencyPositionType(CurrencyPositionType.fromCode(reader.readCode()));
        this.setThousandSymbol(reader.loadString());
        this.setDecimalSymbol(reader.loadString());
        this.setCurrencySymbol(reader.loadString());
        this.setAllowFieldClipping(reader.loadBoolean());
        // Accounting format, reverse sign and zero value; when the count is zero all three keep
        // whatever this instance already held, such as constructor defaults.
        if( reader.readOptionalCount() > 0 )
        {
            this.setUseAccountingFormat(reader.loadBoolean());
            this.setUseReverseSign(reader.loadBoolean());
            this.setZeroValue(reader.loadString());
        }

        // Horizontal-page suppression, prefix and suffix, handled the same way as the group above.
        if( reader.readOptionalCount() > 0 )
        {
            this.setSuppressIfNoHorizontalPages(reader.loadBoolean());
            this.setPrefix(reader.loadString());
            this.setSuffix(reader.loadString());
        }
        
        // The cross-check between rounding and decimal places runs only after all plain values are
        // read, as in populate.
        this.setRoundingType(type);
        this.setDecimalPlaces(decimal);
        reader.skipRestOfRecord();

        AttributeCodec ac = (AttributeCodec)document.getDefinitionRoot();

        // Each of the fourteen formula slots is read through the codec and stored. When a slot is
        // present it also gets the ReportObjectProperty constant for its key through
        // setFormulaText; a null slot is stored without that call.
        FormulaAttribute fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setSuppressIfZeroFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.SuppressIfZero);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setNegativeTypeFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.NegativeType);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setUseThousandsSeparatorsFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.UseThousandsSeparators);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setUseLeadingZeroFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.UseLeadingZero);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setNDecimalPlacesFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.NDecimalPlaces);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setRoundingTypeFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.RoundingType);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setCurrencySymbolTypeFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.CurrencySymbolType);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setUseOneCurrencySymbolPerPageFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.UseOneCurrencySymbolPerPage);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setCurrencyPositionTypeFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.CurrencyPositionType);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setThousandSymbolFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.ThousandSymbol);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setDecimalSymbolFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.DecimalSymbol);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setCurrencySymbolFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.CurrencySymbol);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setAllowFieldClippingFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.AllowFieldClipping);
        }
        fa = (FormulaAttribute)ac.readAttribute(reader);
        this.setUseReverseSignFormat(fa);
        if (fa != null)
        {
            fa.setFormulaText(ReportObjectProperty.UseReverseSign);
        }
        // skipRestOfRecord is called once after the plain values and once here after the last
        // formula slot.
        reader.skipRestOfRecord();
    }

    /**
     * Compares the nineteen plain values only and ignores formula slots, so two instances that
     * differ only in formulas are equal. Enums compare with ==, and strings compare with equals
     * called on this side's value.
     */
    public boolean equals( Object obj ) {
        if( obj == this ) {
            return true;
        }

        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // NumericFieldProperties.
        if( obj == null || this.getClass() != obj.getClass() ) {
            return false;
        }

        NumericFieldProperties nf1 = (NumericFieldProperties)obj;
        
        return  this.getSuppressIfZero() == nf1.getSuppressIfZero() &&
                this.getNegativeType() == nf1.getNegativeType() &&
                this.getUseThousandsSeparators() == nf1.getUseThousandsSeparators() &&
                this.getUseLeadingZero() == nf1.getUseLeadingZero() &&
                this.getNDecimalPlaces() == nf1.getNDecimalPlaces() &&
                this.getRoundingType() == nf1.getRoundingType() &&
                this.getCurrencySymbolType() == nf1.getCurrencySymbolType() &&
                this.getUseOneCurrencySymbolPerPage() == nf1.getUseOneCurrencySymbolPerPage() &&
                this.getCurrencyPositionType() == nf1.getCurrencyPositionType() &&
                this.getThousandSymbol().equals(nf1.getThousandSymbol()) &&
                this.getDecimalSymbol().equals(nf1.getDecimalSymbol()) &&
                this.getCurrencySymbol().equals(nf1.getCurrencySymbol()) &&
                this.getAllowFieldClipping() == nf1.getAllowFieldClipping() &&
                this.getUseAccountingFormat() == nf1.getUseAccountingFormat() &&
                this.getUseReverseSign() == nf1.getUseReverseSign() &&
                this.getZeroValue().equals(nf1.getZeroValue()) &&
                this.getPrefix().equals(nf1.getPrefix()) &&
                this.getSuffix().equals(nf1.getSuffix()) &&
                this.getSuppressIfNoHorizontalPages() == nf1.getSuppressIfNoHorizontalPages();

    }


    // equals() and hashCode() comply with javadoc contract.
    public int hashCode() {
        
        // Folds the same nineteen values that equals compares, so equal instances hash alike.
        // Booleans contribute 0 for true and 1 for false; with suppressIfZero true the first step
        // gives 37 * 17 + 0 = 629. int overflow wraps, which keeps the result deterministic.
        int hash = 17;
         
        hash = 37 * hash + (this.getSuppressIfZero() ? 0 : 1);
        hash = 37 * hash + this.getNegativeType().hashCode();
        hash = 37 * hash + (this.getUseThousandsSeparators() ? 0 : 1);
        hash = 37 * hash + (this.getUseLeadingZero() ? 0 : 1);
        hash = 37 * hash + this.getNDecimalPlaces();
        hash = 37 * hash + this.getRoundingType().hashCode();
        hash = 37 * hash + this.getCurrencySymbolType().hashCode();
        hash = 37 * hash + (this.getUseOneCurrencySymbolPerPage() ? 0 : 1);
        hash = 37 * hash + this.getCurrencyPositionType().hashCode();
        hash = 37 * hash + this.getThousandSymbol().hashCode();
        hash = 37 * hash + this.getDecimalSymbol().hashCode();
        hash = 37 * hash + this.getCurrencySymbol().hashCode();
        hash = 37 * hash + (this.getAllowFieldClipping() ? 0 : 1);
        hash = 37 * hash + (this.getUseAccountingFormat() ? 0 : 1);
        hash = 37 * hash + (this.getUseReverseSign() ? 0 : 1);
        hash = 37 * hash + this.getZeroValue().hashCode();
        hash = 37 * hash + this.getPrefix().hashCode();
        hash = 37 * hash + this.getSuffix().hashCode();
        hash = 37 * hash + (this.getSuppressIfNoHorizontalPages() ? 0 : 1);
         
        return hash;
    }
     
    public String toString() {
        
        // Lists the plain values only; formula slots are not included.
        StringBuffer sb = new StringBuffer();
        sb.append("NumericFieldProperties [");
        sb.append("suppressIfZero=").append(this.getSuppressIfZero()).append(", ");
        sb.append("negativeType=").append(this.getNegativeType()).append(", ");
        sb.append("thousandsSeparators=").append(this.getUseThousandsSeparators()).append(", ");
        sb.append("leadingZero=").append(this.getUseLeadingZero()).append(", ");
        sb.append("nDecimalPlaces=").append(this.getNDecimalPlaces()).append(", ");
        sb.append("roundingType=").append(this.getRoundingType()).append(", ");
        sb.append("currencySymbolType=").append(this.getCurrencySymbolType()).append(", ");
        sb.append("oneCurrencySymbolPerPage=").append(this.getUseOneCurrencySymbolPerPage()).append(", ");
        sb.append("currencyPositionType=").append(this.getCurrencyPositionType()).append(", ");
        sb.append("thousandSymbol=").append(this.getThousandSymbol()).append(", ");
        sb.append("decimalSymbol=").append(this.getDecimalSymbol()).append(", ");
        sb.append("currencySymbol=").append(this.getCurrencySymbol()).append(", ");
        sb.append("allowFieldClipping=").append(this.getAllowFieldClipping()).append(", ");
        sb.append("accountingFormat=").append(this.getUseAccountingFormat()).append(", ");
        sb.append("reverseSign=").append(this.getUseReverseSign()).append(", ");
        sb.append("zeroValue=").append(this.getZeroValue()).append("prefix=").append(this.getPrefix()).append(",").append("suffix=").append(this.getSuffix()).append(",").append("getSuppressIfNoHorizontalPages=").append(this.getSuppressIfNoHorizontalPages()).append("]");
        return sb.toString();
    }
}
