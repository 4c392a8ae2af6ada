/*
 * Describes how a numeric report field is formatted, as named values (flags, enum codes,
 * separators, decimal count, rounding type, zero text) kept through the inherited FormatProperties
 * accessors under the string keys below, plus a conditional formula for most of them. Public
 * getters read the values and package-private setters change them. The decimal-count and
 * rounding-type setters adjust each other, so a rounding type that keeps more decimals than the
 * field shows pulls one value toward the other. writeProperties and readProperties move the scalar
 * values and then the formulas through an archive in one fixed order. equals, hashCode and
 * toString cover the scalar values only.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.CurrencyPositionType;
import com.dranetor.reports.common.enums.CurrencySymbolType;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;

/**
 * This class implements the NumericFieldProperties used to describe the format of 
 * numeric fields. 
 * 
 */
public class NumericFieldProperties extends FormatProperties
{
    /**
     * Keys under which each value is stored by the inherited getBoolean/getInt/getString and
     * setBoolean/setInt/setString calls; getFormula and setFormula use the same key, which ties a
     * value to its conditional formula.
     */
    public static final String SUPPRESS_IF_ZERO           = "suppressIfZero";
    public static final String NEGATIVE_TYPE              = "negativeType";
    public static final String USE_THOUSANDS_SEPARATORS   = "useThousandsSeparators";
    public static final String USE_LEADING_ZERO           = "useLeadingZero";
    public static final String N_DECIMAL_PLACES           = "nDecimalPlaces";
    public static final String ROUNDING_TYPE              = "roundingType";
    public static final String CURRENCY_SYMBOL_TYPE       = "currencySymbolType";
    public static final String USE_ONE_CURRENCY_SYMBOL_PER_PAGE = "useOneCurrencySymbolPerPage";
    public static final String CURRENCY_POSITION_TYPE     = "currencyPositionType";
    public static final String THOUSAND_SYMBOL            = "thousandSymbol";
    public static final String DECIMAL_SYMBOL             = "decimalSymbol";
    public static final String CURRENCY_SYMBOL            = "currencySymbol";
    public static final String ALLOW_FIELD_CLIPPING       = "allowFieldClipping";
    public static final String USE_ACCOUNTING_FORMAT      = "useAccountingFormat";
    public static final String USE_REVERSE_SIGN           = "useReverseSign";
    /**
     * USE_ACCOUNTING_FORMAT and ZERO_VALUE have no formula accessors in this class, so these two
     * keys hold plain values only.
     */
    public static final String ZERO_VALUE                 = "zeroValue";

    /** Default value for the zeroValue property */
    private static final String DEFAULT_FORMAT_NAME = "<Default Format>";

    /** table used to map the rounding type to the maximum number of decimal places. */
    private static int[] ROUNDING_PRECISION = {
        10, 10,
         9, 8, 7, 6, 5, 4, 3, 2, 1,
         0, 0, 0, 0, 0, 0, 0
    };

    /** rounding type for each number of decimal places, indexed 0 to 10. */
    private static RoundingType[] ROUNDING_MODES = {
        RoundingType.DECIMALS_0,
        RoundingType.DECIMALS_1,
        RoundingType.DECIMALS_2,
        RoundingType.DECIMALS_3,
        RoundingType.DECIMALS_4,
        RoundingType.DECIMALS_5,
        RoundingType.DECIMALS_6,
        RoundingType.DECIMALS_7,
        RoundingType.DECIMALS_8,
        RoundingType.DECIMALS_9,
        RoundingType.DECIMALS_10,
    };

    // Constructor(s)
    public NumericFieldProperties()
    {
        // Applies the defaults, so every scalar getter has a value right after construction.
        this(true);
    }

    /**
     * With object_initialize false nothing is stored and the property set stays empty; newInstance
     * passes its flag here so shared code can fill the values itself.
     */
    public NumericFieldProperties(boolean object_initialize) 
    {
        if (object_initialize)  
        {
            //Initialize with defaults   
            setSuppressIfZero(false);
            setNegativeType(NegativeType.DEFAULT);
            setUseThousandsSeparators(true);
            setUseLeadingZero(true);
            // The decimal count and rounding type are stored raw here, bypassing setDecimalPlaces
            // and setRoundingType, so no cross-adjustment runs during initialization.
            setNDecimalPlaces(2);
            setRoundingTypeField(RoundingType.DECIMALS_2);
            setCurrencySymbolType(CurrencySymbolType.DEFAULT);
            setUseOneCurrencySymbolPerPage(false);
            setCurrencyPositionType(CurrencyPositionType.DEFAULT);
            setThousandSymbol(",");
            setDecimalSymbol(".");
            setCurrencySymbol("$");
            setAllowFieldClipping(true);
            setUseAccountingFormat(false);
            setUseReverseSign(false);
            // The zero text starts as the DEFAULT_FORMAT_NAME marker, which hasZeroValue treats as
            // "no custom zero text".
            setZeroValue(DEFAULT_FORMAT_NAME);
        }
    }

    public NumericFieldProperties(NumericFieldProperties base,
                                  String thousandSymbol,
                                  String decimalSymbol,
                                  int nDecimalPlaces,
                                  RoundingType roundingType) 
    {
        // copyFrom runs first so the four arguments below overwrite whatever it copied.
        copyFrom(base);

        // The rounding type is set before the decimal count so the requested count is applied
        // last. setRoundingType may raise the count to the type's maximum; setDecimalPlaces then
        // clamps the request to 0..10 and, if the type still allows more decimals, switches to the
        // type for that count. Example: count 3 with a type whose table entry is 6 first gives 6
        // places, then 3 places and ROUNDING_MODES[3], which may move the count once more.
        setRoundingType(roundingType);
        setDecimalPlaces(nDecimalPlaces);
        setThousandSymbol(thousandSymbol);
        setDecimalSymbol(decimalSymbol);
    }

    public NumericFieldProperties(NumericFieldProperties base) 
    {
        copyFrom(base);
    }

    public boolean isSuppressIfZero() 
    {
        return getBoolean(SUPPRESS_IF_ZERO);
    }

    /**
     * Setters are package-private, so code outside this package can read the formatting but not
     * change it.
     */
    void setSuppressIfZero(boolean value) 
    {
        setBoolean(SUPPRESS_IF_ZERO, value);
    }

    public NegativeType getNegativeType() 
    {
        // Enum properties are stored as their int codes and converted back with fromInt on every
        // read; the other enum getters follow the same pattern.
        return NegativeType.fromInt(getInt(NEGATIVE_TYPE));
    }

    void setNegativeType(NegativeType value)
    {
        // A null value throws NullPointerException at value.toInt().
        setInt(NEGATIVE_TYPE, value.toInt());
    }

    public boolean isUseThousandsSeparators() 
    {
        return getBoolean(USE_THOUSANDS_SEPARATORS);
    }

    void setUseThousandsSeparators(boolean value) 
    {
        setBoolean(USE_THOUSANDS_SEPARATORS, value);
    }

    public boolean isUseLeadingZero() 
    {
        return getBoolean(USE_LEADING_ZERO);
    }

    void setUseLeadingZero(boolean value) 
    {
        setBoolean(USE_LEADING_ZERO, value);
    }

    /**
     * Every write of this key in this class goes through setNDecimalPlaces, so values set here lie
     * in 0..10.
     */
    public int getNDecimalPlaces() 
    {
        return getInt(N_DECIMAL_PLACES);
    }

    /**
     * Clamps to 0..10, the range ROUNDING_MODES can index: 12 becomes 10 and -1 becomes 0. It is
     * private and leaves the rounding type alone, so it is the raw store used by the constructors,
     * readProperties and the two reconciling setters.
     */
    private void setNDecimalPlaces(int value) 
    {
        if (value > 10)
        {
            value = 10;
        }
        else if (value < 0)
        {
            value = 0;
        }
        setInt(N_DECIMAL_PLACES, value);
    }

    /**
     * Changes the decimal count and keeps the rounding type in step. After clamping, a rounding
     * type that keeps more decimals than the new count is replaced by the type for that count.
     * Example: count 4 set to 1 while the type's table entry is 4: since 4 > 1,
     * setRoundingTypeForDecimals(1) selects DECIMALS_1.
     */
    void setDecimalPlaces(int nDecimalPlaces)
    {
        setNDecimalPlaces(nDecimalPlaces);
        if (getMaxDecimalPlaces() > getNDecimalPlaces())
        {
            // rounding type decimal place is greater than decimal place
            setRoundingTypeForDecimals(getNDecimalPlaces());
        }
    }


    public RoundingType getRoundingType() 
    {
        return RoundingType.fromInt(getInt(ROUNDING_TYPE));
    }

    /**
     * Stores the rounding type without touching the decimal count. On every call it also hands
     * addFormula a PropertyDescriptor for the ROUNDING_TYPE key, so each path that sets the
     * rounding type registers it, including setRoundingType and readProperties.
     */
    private void setRoundingTypeField(RoundingType roundingType)
    {
        addFormula(new PropertyDescriptor(ROUNDING_TYPE, 11));
        setInt(ROUNDING_TYPE,roundingType.toInt());
    }

    /**
     * Sets the rounding type, then raises the decimal count when the type allows more decimals
     * than are shown; it never lowers the count. Example: with count 2, a type whose table entry
     * is 5 leaves count 5, while an entry of 0 leaves count 2.
     */
    void setRoundingType(RoundingType roundingType)
    {
        setRoundingTypeField(roundingType);

        int nDecimalPlaces;
        if ((nDecimalPlaces = getMaxDecimalPlaces()) > getNDecimalPlaces())
        {
            setNDecimalPlaces(nDecimalPlaces);
        }
    }

    public CurrencySymbolType getCurrencySymbolType()
    {
        return CurrencySymbolType.fromInt(getInt(CURRENCY_SYMBOL_TYPE));
    }

    void setCurrencySymbolType(CurrencySymbolType value) 
    {
        setInt(CURRENCY_SYMBOL_TYPE, value.toInt());
    }

    public boolean isUseOneCurrencySymbolPerPage()
    {
        return getBoolean(USE_ONE_CURRENCY_SYMBOL_PER_PAGE);
    }
    
    void setUseOneCurrencySymbolPerPage(boolean value)
    {
    	setBoolean(USE_ONE_CURRENCY_SYMBOL_PER_PAGE, value);
    }
    	
    public CurrencyPositionType getCurrencyPositionType() 
    {
        return CurrencyPositionType.fromInt(getInt(CURRENCY_POSITION_TYPE));
    }

    void setCurrencyPositionType(CurrencyPositionType value) 
    {
        setInt(CURRENCY_POSITION_TYPE,value.toInt());
    }

    public String getThousandSymbol()
    {
        return getString(THOUSAND_SYMBOL);
    }

    void setThousandSymbol(String value) 
    {
        setString(THOUSAND_SYMBOL, value);
    }

    public String getDecimalSymbol()
    {
        return getString(DECIMAL_SYMBOL);
    }

    void setDecimalSymbol(String value)
    {
        setString(DECIMAL_SYMBOL, value);
    }

    public String getCurrencySymbol() 
    {
        return getString(CURRENCY_SYMBOL);
    }

    void setCurrencySymbol(String value)
    {
        setString(CURRENCY_SYMBOL, value);
    }

    public boolean isAllowFieldClipping()
    {
        return getBoolean(ALLOW_FIELD_CLIPPING);
    }

    void setAllowFieldClipping(boolean value)
    {
        setBoolean(ALLOW_FIELD_CLIPPING, value);
    }

    public boolean isUseAccountingFormat()
    {
        return getBoolean(USE_ACCOUNTING_FORMAT);
    }

    void setUseAccountingFormat(boolean value)
    {
        setBoolean(USE_ACCOUNTING_FORMAT, value);
    }

    public boolean isUseReverseSign()
    {
        return getBoolean(USE_REVERSE_SIGN);
    }

    void setUseReverseSign(boolean value)
    {
        setBoolean(USE_REVERSE_SIGN, value);
    }

    public boolean hasZeroValue()
    {
        // True only when a custom zero text is set, meaning the stored value differs from the
        // DEFAULT_FORMAT_NAME marker. equals is called on the stored value, so that value must not
        // be null.
        return !getZeroValue().equals(DEFAULT_FORMAT_NAME);
    }

    /**
     * @return the string to display if the value is zero 
     */
    public String getZeroValue()
    {
        return getString(ZERO_VALUE);
    }

    void setZeroValue(String value)
    {
        setString(ZERO_VALUE, value);
    }

     /**
      * Each formula accessor reads or writes the conditional formula kept under the same key as
      * its value. The result may be null, since readProperties stores null for a slot that held no
      * formula.
      */
     public ConditionalFormula getSuppressIfZeroFormula()
     {
         return getFormula(SUPPRESS_IF_ZERO);
     }

    void setSuppressIfZeroFormula(ConditionalFormula value)
     {
         setFormula(SUPPRESS_IF_ZERO, value);
     }

     public ConditionalFormula getNegativeTypeFormula()
     {
         return getFormula(NEGATIVE_TYPE);
     }

    void setNegativeTypeFormula(ConditionalFormula value)
     {
         setFormula(NEGATIVE_TYPE, value);
     }

     public ConditionalFormula getUseThousandsSeparatorsFormula()
     {
         return getFormula(USE_THOUSANDS_SEPARATORS);
     }

    void setUseThousandsSeparatorsFormula(ConditionalFormula value)
     {
         setFormula(USE_THOUSANDS_SEPARATORS, value);
     }

     public ConditionalFormula getUseLeadingZeroFormula()
     {
         return getFormula(USE_LEADING_ZERO);
     }

    void setUseLeadingZeroFormula(ConditionalFormula value)
     {
         setFormula(USE_LEADING_ZERO, value);
     }

     public ConditionalFormula getNDecimalPlacesFormula()
     {
         return getFormula(N_DECIMAL_PLACES);
     }

    void setNDecimalPlacesFormula(ConditionalFormula value)
     {
         setFormula(N_DECIMAL_PLACES, value);
     }

     public ConditionalFormula getRoundingTypeFormula()
     {
         return getFormula(ROUNDING_TYPE);
     }

    void setRoundingTypeFormula(ConditionalFormula value)
     {
         setFormula(ROUNDING_TYPE, value);
     }

     public ConditionalFormula getCurrencySymbolTypeFormula()
     {
         return getFormula(CURRENCY_SYMBOL_TYPE);
     }

    void setCurrencySymbolTypeFormula(ConditionalFormula value)
     {
         setFormula(CURRENCY_SYMBOL_TYPE, value);
     }

     public ConditionalFormula getUseOneCurrencySymbolPerPageFormula()
     {
         return getFormula(USE_ONE_CURRENCY_SYMBOL_PER_PAGE);
     }

    void setUseOneCurrencySymbolPerPageFormula(ConditionalFormula value)
     {
         setFormula(USE_ONE_CURRENCY_SYMBOL_PER_PAGE, value);
     }	 	
     
     public ConditionalFormula getCurrencyPositionTypeFormula()
     {
         return getFormula(CURRENCY_POSITION_TYPE);
     }

    void setCurrencyPositionTypeFormula(ConditionalFormula value)
     {
         setFormula(CURRENCY_POSITION_TYPE, value);
     }

     public ConditionalFormula getThousandSymbolFormula()
     {
         return getFormula(THOUSAND_SYMBOL);
     }

    void setThousandSymbolFormula(ConditionalFormula value)
     {
         setFormula(THOUSAND_SYMBOL, value);
     }

     public ConditionalFormula getDecimalSymbolFormula()
     {
         return getFormula(DECIMAL_SYMBOL);
     }

    void setDecimalSymbolFormula(ConditionalFormula value)
     {
         setFormula(DECIMAL_SYMBOL, value);
     }

     public ConditionalFormula getCurrencySymbolFormula()
     {
         return getFormula(CURRENCY_SYMBOL);
     }

    void setCurrencySymbolFormula(ConditionalFormula value)
     {
         setFormula(CURRENCY_SYMBOL, value);
     }

     public ConditionalFormula getAllowFieldClippingFormula()
     {
         return getFormula(ALLOW_FIELD_CLIPPING);
     }

    void setAllowFieldClippingFormula(ConditionalFormula value)
     {
         setFormula(ALLOW_FIELD_CLIPPING, value);
     }

    public ConditionalFormula getUseReverseSignFormula()
    {
        return getFormula(USE_REVERSE_SIGN);
    }

    void setUseReverseSignFormula(ConditionalFormula value)
    {
        setFormula(USE_REVERSE_SIGN, value);
    }

    /**
     * Casts the result of deriveFormat, so this relies on deriveFormat returning a
     * NumericFieldProperties; any other type makes the cast throw ClassCastException.
     */
    public NumericFieldProperties deriveFrom(FieldKey masterFieldKey) throws FormatException
    {
        return (NumericFieldProperties) deriveFormat(masterFieldKey);
    }

    /**
     * Lets shared FormatProperties code create a blank or defaulted instance of this exact class.
     */
    FormatProperties newInstance(boolean initializeProperties)
    {
        return new NumericFieldProperties(initializeProperties);
    }

    /**
     * Numeric properties keep no parent, so the argument is ignored.
     */
    void setParent(FormatProperties parent)
    {
        // do nothing
    }

    /**
     * @return the maximum number of decimal places allowed by the rounding type
     */
    public int getMaxDecimalPlaces()
    {
        // Looks up the rounding type's int code in ROUNDING_PRECISION. Codes 0 and 1 give 10,
        // codes 2 through 10 give 9 down to 1 (code 4 gives 7), and codes 11 through 17 give 0. A
        // code below 0 or above 17 throws ArrayIndexOutOfBoundsException.
        return ROUNDING_PRECISION[getRoundingType().toInt()];
    }

    /**
     * Utility method used to set the rounding type based on the DecimalPlaces.
     */
    void setRoundingTypeForDecimals(int nDecimals)
    {
        // Clamps like setNDecimalPlaces because ROUNDING_MODES only has entries for 0 to 10
        // decimals; for example, 15 maps to DECIMALS_10.
        if (nDecimals > 10)
        {
            nDecimals = 10;
        }
        else if (nDecimals < 0)
        {
            nDecimals = 0;
        }

        // Goes through setRoundingType, so the decimal count may be raised again to the chosen
        // type's table maximum.
        setRoundingType(ROUNDING_MODES[nDecimals]);
    }

    /**
     * Writes an outer record that holds an inner record of the scalar values, followed by 14
     * formula definitions. The order of the store calls is the format itself. readProperties reads
     * the same sequence, so a value that is added, removed or moved must change in both methods.
     */
    void writeProperties(ITslvOutputRecordArchive writer, ReportDocument reportDocument)
        throws SaveLoadException, ArchiveException
    {
        writer.startRecord(249, 1792, 2);
        writer.startRecord(248, 1792, 1);
        writer.storeBoolean(this.isSuppressIfZero());
        writer.storeEnum(this.getNegativeType().toInt());
        writer.storeBoolean(this.isUseThousandsSeparators());
        writer.storeBoolean(this.isUseLeadingZero());
        writer.storeInt32(this.getNDecimalPlaces());
        writer.storeEnum(this.getRoundingType().toInt());
        writer.storeEnum(this.getCurrencySymbolType().toInt());
        //Write out a value for "useOneCurrencySymbolPerPage"
        writer.storeBoolean(this.isUseOneCurrencySymbolPerPage());
        writer.storeEnum(this.getCurrencyPositionType().toInt());
        writer.storeString(this.getThousandSymbol());
        writer.storeString(this.getDecimalSymbol());
        writer.storeString(this.getCurrencySymbol());
        writer.storeBoolean(this.isAllowFieldClipping());
        // These last three values are always written; readProperties still accepts records whose
        // version is 0, which lack them.
        writer.storeBoolean(this.isUseAccountingFormat());
        writer.storeBoolean(this.isUseReverseSign());
        writer.storeString(getZeroValue());
        writer.endRecord();
        // The document's field manager must implement FormulaSerializer, or this cast throws.
        // writeFieldDefinition is called for every slot, null formulas included, so the count and
        // order match what readProperties expects.
        FormulaSerializer serializer = (FormulaSerializer)reportDocument.getFieldManager();
        serializer.writeFieldDefinition(this.getSuppressIfZeroFormula(), writer);
        serializer.writeFieldDefinition(this.getNegativeTypeFormula(), writer);
        serializer.writeFieldDefinition(this.getUseThousandsSeparatorsFormula(), writer);
        serializer.writeFieldDefinition(this.getUseLeadingZeroFormula(), writer);
        serializer.writeFieldDefinition(this.getNDecimalPlacesFormula(), writer);
        serializer.writeFieldDefinition(this.getRoundingTypeFormula(), writer);
        serializer.writeFieldDefinition(this.getCurrencySymbolTypeFormula(), writer);
        serializer.writeFieldDefinition(this.getUseOneCurrencySymbolPerPageFormula(), writer);
        serializer.writeFieldDefinition(this.getCurrencyPositionTypeFormula(), writer);
        serializer.writeFieldDefinition(this.getThousandSymbolFormula(), writer);
        serializer.writeFieldDefinition(this.getDecimalSymbolFormula(), writer);
        serializer.writeFieldDefinition(this.getCurrencySymbolFormula(), writer);
        serializer.writeFieldDefinition(this.getAllowFieldClippingFormula(), writer);
        serializer.writeFieldDefinition(this.getUseReverseSignFormula(), writer);
        // Closes the outer record; the inner one was closed after the scalar values.
        writer.endRecord();
    }

    /**
     * Mirrors writeProperties: it reads the scalar values from the inner record, then 14 formula
     * definitions in the same order, and tags each non-null formula with the FormulaTypeId for its
     * property.
     */
    void readProperties(ITslvInputRecordArchive reader,
                        ReportDocument reportDocument)
        throws SaveLoadException, ArchiveException
    {
        reader.readRecordStart(249, 1792, 101);
        reader.readRecordStart(248, 1792, 101);
        this.setSuppressIfZero(reader.loadBoolean());
        this.setNegativeType(NegativeType.fromInt(reader.loadEnum()));
        this.setUseThousandsSeparators(reader.loadBoolean());
        this.setUseLeadingZero(reader.loadBoolean());
        // The decimal count and rounding type are first stored raw, with no cross-adjustment, and
        // are reconciled only after all the scalar values are read.
        int nDecimalPlaces = reader.loadInt32();
        setNDecimalPlaces(nDecimalPlaces);
        RoundingType r = null;
        r = RoundingType.fromInt(reader.loadEnum());
        setRoundingTypeField(r);
        this.setCurrencySymbolType(CurrencySymbolType.fromInt(reader.loadEnum()));
        //Read in a value for "useOneCurrencySymbolPerPage"
        this.setUseOneCurrencySymbolPerPage(reader.loadBoolean());
        this.setCurrencyPositionType(CurrencyPositionType.fromInt(reader.loadEnum()));
        this.setThousandSymbol(reader.loadString());
        this.setDecimalSymbol(reader.loadString());
        this.setCurrencySymbol(reader.loadString());
        this.setAllowFieldClipping(reader.loadBoolean());
        // these values are only present in newer records
        if (reader.getRecordVersion() > 0)
        {
            this.setUseAccountingFormat(reader.loadBoolean());
            this.setUseReverseSign(reader.loadBoolean());
            this.setZeroValue(reader.loadString());
        }
        else
        {
            // Version 0 records lack these values, so they get the constructor defaults and older
            // records load with the same settings as a new instance.
            this.setUseAccountingFormat(false);
            this.setUseReverseSign(false);
            this.setZeroValue(DEFAULT_FORMAT_NAME);
        }
        // Reconciles in the same order as the copy constructor, so the stored decimal count is
        // applied last. Example: a stored count of 2 with a type whose table entry is 5:
        // setRoundingType raises the count to 5, then setDecimalPlaces(2) restores 2 and, since 5
        // > 2, selects DECIMALS_2.
        setRoundingType(r);
        setDecimalPlaces(nDecimalPlaces);
        // Skips any values after the ones read, so records carrying extra trailing values still
        // load and the formula reads start after the inner record.
        reader.skipRestOfRecord();
        FormulaSerializer serializer = (FormulaSerializer)reportDocument.getFieldManager();
        ConditionalFormula cfTemp = null;
        Object formulaObject = null;
        // A slot may yield null when no formula was stored. A non-null formula is attached first
        // and then tagged with its property's FormulaTypeId; the same step repeats for each slot
        // below.
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setSuppressIfZeroFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_SUPPRESS_IF_ZERO);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setNegativeTypeFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_NEGATIVE_TYPE);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setUseThousandsSeparatorsFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_USE_THOUSANDS_SEPARATORS);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setUseLeadingZeroFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_USE_LEADING_ZERO);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setNDecimalPlacesFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_DECIMAL_PLACES);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setRoundingTypeFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_ROUNDING_TYPE);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setCurrencySymbolTypeFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_CURRENCY_SYMBOL_TYPE);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        //Read in the formula for "useOneCurrencySymbolPerPage"
        this.setUseOneCurrencySymbolPerPageFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_ONE_CURRENCY_SYMBOL_PER_PAGE);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setCurrencyPositionTypeFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_CURRENCY_POSITION_TYPE);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setThousandSymbolFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_THOUSAND_SYMBOL);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setDecimalSymbolFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_DECIMAL_SYMBOL);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setCurrencySymbolFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_CURRENCY_SYMBOL);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setAllowFieldClippingFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_ALLOW_FIELD_CLIPPING);
        }
        cfTemp = (ConditionalFormula)serializer.readFieldDefinition(reader);
        this.setUseReverseSignFormula(cfTemp);
        if (cfTemp != null)
        {
            cfTemp.setFormulaTypeId(FormulaTypeId.NUMERIC_USE_REVERSE_SIGN);
        }
        // Skips anything left in the outer record after the 14 formulas.
        reader.skipRestOfRecord();
    }

    // Overridden methods
    public boolean equals(Object o)
    {
        // Compares all 16 scalar values but no conditional formulas, so two instances that differ
        // only in formulas are equal. The check uses getClass, so an instance of a subclass never
        // equals an instance of this class.
        if (o == this)
        {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }

        NumericFieldProperties other = (NumericFieldProperties)o;

        return (this.isSuppressIfZero() == other.isSuppressIfZero())
            && (this.getNegativeType() == other.getNegativeType())
            && (this.isUseThousandsSeparators() == other.isUseThousandsSeparators())
            && (this.isUseLeadingZero() == other.isUseLeadingZero())
            && (this.getNDecimalPlaces() == other.getNDecimalPlaces())
            && (this.getRoundingType() == other.getRoundingType())
            && (this.getCurrencySymbolType() == other.getCurrencySymbolType())
            && (this.isUseOneCurrencySymbolPerPage() == other.isUseOneCurrencySymbolPerPage())
            && (this.getCurrencyPositionType() == other.getCurrencyPositionType())
            && (this.getThousandSymbol().equals(other.getThousandSymbol()))
            && (this.getDecimalSymbol().equals(other.getDecimalSymbol()))
            && (this.getCurrencySymbol().equals(other.getCurrencySymbol()))
            && (this.isAllowFieldClipping() == other.isAllowFieldClipping())
            && (this.isUseAccountingFormat() == other.isUseAccountingFormat())
            && (this.isUseReverseSign() == other.isUseReverseSign())
            && (this.getZeroValue().equals(other.getZeroValue()));
    }

    public int hashCode()
    {
        // Combines the same 16 values that equals compares, so equal instances hash alike.
        // Booleans add 0 for true and 1 for false, and each step multiplies the running result by
        // 37. Example: the first step gives 37*17+0 = 629 when suppressIfZero is true.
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

        return result;
    }

    public String toString()
    {
        // Lists every scalar value. Some labels differ from the property keys, for example
        // thousandsSeparators for useThousandsSeparators.
        StringBuffer sb = new StringBuffer();
        sb.append("NumericFieldProperties [");
        sb.append("suppressIfZero=").append(this.isSuppressIfZero()).append(", ");
        sb.append("negativeType=").append(this.getNegativeType()).append(", ");
        sb.append("thousandsSeparators=").append(this.isUseThousandsSeparators()).append(", ");
        sb.append("leadingZero=").append(this.isUseLeadingZero()).append(", ");
        sb.append("nDecimalPlaces=").append(this.getNDecimalPlaces()).append(", ");
        sb.append("roundingType=").append(this.getRoundingType()).append(", ");
        sb.append("currencySymbolType=").append(this.getCurrencySymbolType()).append(", ");
        sb.append("oneCurrencySymbolPerPage=").append(this.isUseOneCurrencySymbolPerPage()).append(", ");
        sb.append("currencyPositionType=").append(this.getCurrencyPositionType()).append(", ");
        sb.append("thousandSymbol=").append(this.getThousandSymbol()).append(", ");
        sb.append("decimalSymbol=").append(this.getDecimalSymbol()).append(", ");
        sb.append("currencySymbol=").append(this.getCurrencySymbol()).append(", ");
        sb.append("allowFieldClipping=").append(this.isAllowFieldClipping()).append(", ");
        sb.append("accountingFormat=").append(this.isUseAccountingFormat()).append(", ");
        sb.append("reverseSign=").append(this.isUseReverseSign()).append(", ");
        sb.append("zeroValue=").append(this.getZeroValue()).append("]");

        return sb.toString();
    }

}
