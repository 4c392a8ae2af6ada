/*
 * Holds text-paragraph formatting for a string field as nine enum-keyed integer properties, each
 * of which can also carry a formula. Getters decode the stored ints into LineSpacingType,
 * TextInterpretationType and ReadingOrderType with fromInt, and setters store intValue. Two
 * persistence paths exist. writeRecords and readRecords nest the values inside numbered records
 * and route formulas through the report's FieldManagerBase. saveToArchive and loadFromArchive
 * write the same value sequence followed directly by six formulas. Both paths depend on the fixed
 * field order of writeFields.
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
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.TextInterpretationType;

public class StringFieldProperties extends FormatProperties<StringFieldPropertiesEnum> implements IStringFormat
{
    /**
     * The scale is 2^16 = 65536, so 1.0 is stored as 65536 and 1.5 as 98304.
     */
    public static final int FIXED_POINT_SCALE = 1 << 16;
    
    /**
     * Multiplies by the scale, and the long cast then truncates toward zero. For example, 1.7
     * gives 111411.2, which becomes 111411, and -1.7 becomes -111411.
     */
    public static long toFixedPoint(double value)
    {
        return (long)(value * FIXED_POINT_SCALE);
    }
    
    /**
     * Divides in double so the fraction survives; 98304 gives 1.5 and 32768 gives 0.5.
     */
    public static double fromFixedPoint(long fixedPointValue)
    {
        return fixedPointValue / (double)FIXED_POINT_SCALE;
    }

    /**
     * Passes true, so a plain new instance starts with every property set to the defaults below.
     */
    public StringFieldProperties()
    {
        this(true);
    }
    
    /**
     * When false, no setter runs and the properties stay as the base constructor left them.
     * createCopy forwards its flag here.
     */
    public StringFieldProperties(boolean initializePropertyValues)
    {
        super(StringFieldPropertiesEnum.class);
        if(initializePropertyValues)
        {
            setFirstLineIndent(0);
            setLeftIndent(0);
            setRightIndent(0);
            // Stores 1 * 65536, which is 1.0 in the FIXED_POINT_SCALE encoding, and pairs it with
            // the multiple spacing type on the next line.
            setLineSpacing(1 * FIXED_POINT_SCALE);
            setLineSpacingType(LineSpacingType.multiple);
            setCharacterSpacing(0);
            setMaxNLines(0);
            setTextInterpretation(TextInterpretationType.uninterpreted);
            setReadingOrder(ReadingOrderType.leftToRightOrder);
        }
    }
    
    /**
     * Calls the base class copyFrom to take over the other instance's values. copyStateFrom adds
     * nothing for this class because it has no extra fields.
     */
    public StringFieldProperties(StringFieldProperties copyFrom) {
    	super(StringFieldPropertiesEnum.class);
    	copyFrom(copyFrom);
    }

    /**
     * Each key carries its own type, and every StringFieldPropertiesEnum constant is declared INT.
     */
    @Override
    public FormatPropertyType getPropertyValueType(StringFieldPropertiesEnum f)
    {
        return f.getType();
    }

    /**
     * @return The first line indent.
     */
    @Override
    public int getFirstLineIndent()
    {
        return getIntValue(StringFieldPropertiesEnum.firstLineIndent);
    }

    public void setFirstLineIndent(int firstLineIndent)
    {
        setInt(StringFieldPropertiesEnum.firstLineIndent, firstLineIndent);
    }

    /**
     * @return The left indent.
     */
    @Override
    public int getLeftIndent()
    {
        return getIntValue(StringFieldPropertiesEnum.leftIndent);
    }

    public void setLeftIndent(int leftIndent)
    {
        setInt(StringFieldPropertiesEnum.leftIndent, leftIndent);
    }

    /**
     * @return The right indent.
     */
    @Override
    public int getRightIndent()
    {
        return getIntValue(StringFieldPropertiesEnum.rightIndent);
    }

    public void setRightIndent(int rightIndent)
    {
        setInt(StringFieldPropertiesEnum.rightIndent, rightIndent);
    }

    /**
     * @return The line spacing; its meaning depends on the lineSpacingType.
     */
    public int getLineSpacing()
    {
        return getIntValue(StringFieldPropertiesEnum.lineSpacing);
    }

    /**
     * @return The line spacing value, the spacing that goes with getLineSpacingType.
     */
    @Override
    public int getTrailingSpacing()
    {
        // Returns the same stored line-spacing value; no separate trailing-spacing property
        // exists.
        return getLineSpacing();
    }

    public void setLineSpacing(int lineSpacing)
    {
        setInt(StringFieldPropertiesEnum.lineSpacing, lineSpacing);
    }

    /**
     * @return The type used to control line spacing.
     * @see LineSpacingType
     */
    @Override
    public LineSpacingType getLineSpacingType()
    {
        // The type is kept as an int and decoded with fromInt on every read, so it reflects the
        // intValue stored by the setter or read from an archive.
        return LineSpacingType.fromInt(getIntValue(StringFieldPropertiesEnum.lineSpacingType));
    }

    public void setLineSpacingType(LineSpacingType lineSpacingType)
    {
        // A null argument throws NullPointerException here, because intValue is called on it.
        setInt(StringFieldPropertiesEnum.lineSpacingType, lineSpacingType.intValue());
    }

    /**
     * @return The character spacing.
     */
    public int getCharacterSpacing()
    {
        return getIntValue(StringFieldPropertiesEnum.characterSpacing);
    }

    public void setCharacterSpacing(int characterSpacing)
    {
        setInt(StringFieldPropertiesEnum.characterSpacing, characterSpacing);
    }

    /**
     * @return The maxNLines.
     */
    @Override
    public int getMaxLines()
    {
        // Reads the maxNLines key that setMaxNLines writes.
        return getIntValue(StringFieldPropertiesEnum.maxNLines);
    }

    /**
     * String fields store no minimum line count.
     */
    @Override
    public int getMinLines()
    {
        return 0;
    }

    public void setMaxNLines(int maxNLines)
    {
        setInt(StringFieldPropertiesEnum.maxNLines, maxNLines);
    }

    /**
     * @return The text interpretation.
     * @see TextInterpretationType
     */
    @Override
    public TextInterpretationType getTextInterpretationType()
    {
        return TextInterpretationType.fromInt(getIntValue(StringFieldPropertiesEnum.textInterpretation));
    }

    public void setTextInterpretation(TextInterpretationType textInterpretation)
    {
        setInt(StringFieldPropertiesEnum.textInterpretation, textInterpretation.intValue());
    }

    /**
     * @return The reading order.
     * @see ReadingOrderType
     */
    @Override
    public ReadingOrderType getReadingOrderType()
    {
        return ReadingOrderType.fromInt(getIntValue(StringFieldPropertiesEnum.readingOrder));
    }

    public void setReadingOrder(ReadingOrderType readingOrderType)
    {
        setInt(StringFieldPropertiesEnum.readingOrder, readingOrderType.intValue());
    }

    /**
     * Each formula accessor uses the same key as its value, so a formula attaches to the property
     * that the matching int setter writes. Line spacing, line spacing type and character spacing
     * have no formula accessors.
     */
    public FormatFormulaFieldDefinition getFirstLineIndentFormula()
    {
        return getFormulaDefinition(StringFieldPropertiesEnum.firstLineIndent);
    }
    
    public void setFirstLineIndentFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(StringFieldPropertiesEnum.firstLineIndent, formula);
    }
    
    public FormatFormulaFieldDefinition getLeftIndentFormula()
    {
        return getFormulaDefinition(StringFieldPropertiesEnum.leftIndent);
    }
    
    public void setLeftIndentFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(StringFieldPropertiesEnum.leftIndent, formula);
    }
    
    public FormatFormulaFieldDefinition getRightIndentFormula()
    {
        return getFormulaDefinition(StringFieldPropertiesEnum.rightIndent);
    }
    
    public void setRightIndentFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(StringFieldPropertiesEnum.rightIndent, formula);
    }
    
    public FormatFormulaFieldDefinition getMaxNLinesFormula()
    {
        return getFormulaDefinition(StringFieldPropertiesEnum.maxNLines);
    }
    
    public void setMaxNLinesFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(StringFieldPropertiesEnum.maxNLines, formula);
    }
    
    public FormatFormulaFieldDefinition getTextInterpretationFormula()
    {
        return getFormulaDefinition(StringFieldPropertiesEnum.textInterpretation);
    }
    
    public void setTextInterpretationFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(StringFieldPropertiesEnum.textInterpretation, formula);
    }
    
    public FormatFormulaFieldDefinition getReadingOrderFormula()
    {
        return getFormulaDefinition(StringFieldPropertiesEnum.readingOrder);
    }
    
    public void setReadingOrderFormula(FormatFormulaFieldDefinition formula)
    {
        setFormulaDefinition(StringFieldPropertiesEnum.readingOrder, formula);
    }
    
    /**
     * Evaluates the per-row values through the base class getCurrentFormatProperties and casts the
     * result back to this class.
     */
    public StringFieldProperties forRow(IRow row) throws FieldFetchException
    {
        return (StringFieldProperties)getCurrentFormatProperties(row);
    }
    
    /**
     * Builds a new instance of this concrete class, and the flag decides whether defaults are
     * applied.
     */
    @Override
	StringFieldProperties createCopy(boolean initializePropertyValues)
	{
    	return new StringFieldProperties(initializePropertyValues);
	}

	@Override
	void copyStateFrom(FormatProperties anotherInstance)
	{
		// This has no state to copy.
	}

    /**
     * Writes an outer record that holds an inner record with the nine values. After the inner
     * record, still inside the outer one, come six formulas: first-line indent, left indent, right
     * indent, max lines, text interpretation, reading order. readRecords expects exactly this
     * layout.
     */
    void writeRecords(ITslvOutputRecordArchive outputArchive, ReportDefinitionModel reportDefinition)
        throws SaveLoadException, ArchiveException
    {
        // The outer record is closed only after all formulas are written, so the formulas sit
        // inside it but after the inner value record.
        outputArchive.startRecord(8851, 3072, 2);
        
        outputArchive.startRecord(8850, 3072, 1);
        writeFields(outputArchive);
        outputArchive.endRecord();
        
        // Formulas are written through the report's definition context, and a context that is not
        // a FieldManagerBase throws ClassCastException.
        FieldManagerBase context = (FieldManagerBase)reportDefinition.getDefinitionContext();
        context.writeFormula(getFirstLineIndentFormula(), outputArchive);
            
        context.writeFormula(getLeftIndentFormula(), outputArchive);
            
        context.writeFormula(getRightIndentFormula(), outputArchive);
            
        context.writeFormula(getMaxNLinesFormula(), outputArchive);
            
        context.writeFormula(getTextInterpretationFormula(), outputArchive);
            
        context.writeFormula(getReadingOrderFormula(), outputArchive);
            
        outputArchive.endRecord();
    }

    /**
     * Layout: three Int32 indents, max lines as unsigned 16-bit, the text interpretation enum, the
     * line spacing type enum, line spacing as Int32, character spacing as Int32, and the reading
     * order enum. The spacing type comes before the spacing value here, unlike the property order.
     * Every reader in this class must follow this order.
     */
    private void writeFields(IOutputArchive outputArchive) throws SaveLoadException, ArchiveException
    {
        outputArchive.storeInt32(getFirstLineIndent());
        outputArchive.storeInt32(getLeftIndent());
        outputArchive.storeInt32(getRightIndent());
        // The unsigned 16-bit field holds counts from 0 to 65535.
        outputArchive.storeInt16u(getMaxLines());
        outputArchive.storeEnum(getTextInterpretationType().intValue());
        outputArchive.storeEnum(getLineSpacingType().intValue());
        outputArchive.storeInt32(getLineSpacing());
        outputArchive.storeInt32(getCharacterSpacing());
        outputArchive.storeEnum(getReadingOrderType().intValue());
    }

    /**
     * Takes the flat path without records: the values from writeFields, then the six formulas
     * through FormulaFieldDefinition.saveFormula in the same order as writeRecords.
     * loadFromArchive reads them back.
     */
    @Override
    void saveToArchive(IOutputArchive outputArchive) throws SaveLoadException, ArchiveException
    {
        writeFields(outputArchive);
        
        FormulaFieldDefinition.saveFormula(outputArchive, getFirstLineIndentFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, getLeftIndentFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, getRightIndentFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, getMaxNLinesFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, getTextInterpretationFormula());
        FormulaFieldDefinition.saveFormula(outputArchive, getReadingOrderFormula());
    }
    
    /**
     * Opens the outer record, then the inner one, and restores the nine values in writeFields
     * order. It then skips whatever remains of the inner record before it reads the formulas.
     */
    void readRecords(ITslvInputRecordArchive inputArchive, ReportDefinitionModel reportDefinition)
        throws SaveLoadException, ArchiveException
    {
        inputArchive.loadNextRecord(8851,
                                3072,
                                8001);
        inputArchive.loadNextRecord(8850,
                                3072,
                                8001);
        // These reads repeat readFields and must stay in step with writeFields.
        setFirstLineIndent(inputArchive.loadInt32());
        setLeftIndent(inputArchive.loadInt32());
        setRightIndent(inputArchive.loadInt32());
        setMaxNLines(inputArchive.loadInt16u());
        setTextInterpretation(TextInterpretationType.fromInt(inputArchive.loadEnum()));
        setLineSpacingType(LineSpacingType.fromInt(inputArchive.loadEnum()));
        setLineSpacing(inputArchive.loadInt32());
        setCharacterSpacing(inputArchive.loadInt32());
        setReadingOrder(ReadingOrderType.fromInt(inputArchive.loadEnum()));
        inputArchive.skipRestOfRecord();
        
        // The same FieldManagerBase cast as in writeRecords; the first five formulas are read
        // unconditionally.
        FieldManagerBase context = (FieldManagerBase)reportDefinition.getDefinitionContext();
        FormatFormulaFieldDefinition formula;
        formula = context.readFormula(inputArchive);
        setFirstLineIndentFormula(formula);
        
        formula = context.readFormula(inputArchive);
        setLeftIndentFormula(formula);
        
        formula = context.readFormula(inputArchive);
        setRightIndentFormula(formula);
        
        formula = context.readFormula(inputArchive);
        setMaxNLinesFormula(formula);
        
        formula = context.readFormula(inputArchive);
        setTextInterpretationFormula(formula);
        
        // Reads the reading-order formula only if bytes remain in the outer record. A record that
        // ends after five formulas therefore still loads, and the reading-order formula is left as
        // it was.
        if(inputArchive.getNBytesLeftInRecord() > 0)
        {
            formula = context.readFormula(inputArchive);
            setReadingOrderFormula(formula);
        }
        
        // Skips any bytes left in the outer record after the formulas.
        inputArchive.skipRestOfRecord();
    }

    /**
     * Same order as writeFields; only loadFromArchive uses this.
     */
    private void readFields(IInputArchive inputArchive) throws SaveLoadException, ArchiveException
    {
        setFirstLineIndent(inputArchive.loadInt32());
        setLeftIndent(inputArchive.loadInt32());
        setRightIndent(inputArchive.loadInt32());
        setMaxNLines(inputArchive.loadInt16u());
        setTextInterpretation(TextInterpretationType.fromInt(inputArchive.loadEnum()));
        setLineSpacingType(LineSpacingType.fromInt(inputArchive.loadEnum()));
        setLineSpacing(inputArchive.loadInt32());
        setCharacterSpacing(inputArchive.loadInt32());
        setReadingOrder(ReadingOrderType.fromInt(inputArchive.loadEnum()));
    }
    
    @Override
    void loadFromArchive(IInputArchive inputArchive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException
    {
        // Restores the values first and then the six formulas, in the order saveToArchive wrote
        // them. Each loaded formula is cast to FormatFormulaFieldDefinition.
        readFields(inputArchive);
        setFirstLineIndentFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null));
        setLeftIndentFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null));
        setRightIndentFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null));
        setMaxNLinesFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null));
        setTextInterpretationFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null));
        setReadingOrderFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, null));
    }
    

    /**
     * Compares only the nine stored values and ignores formulas, so two instances with equal
     * values but different formulas are equal. The getClass check means a subclass instance never
     * equals an instance of this class.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(obj == null || getClass() != obj.getClass())
            return false;
        StringFieldProperties other = (StringFieldProperties)obj;
        return this.getFirstLineIndent() == other.getFirstLineIndent()
                && this.getLeftIndent() == other.getLeftIndent()
                && this.getRightIndent() == other.getRightIndent()
                && this.getLineSpacing() == other.getLineSpacing()
                && this.getLineSpacingType() == other.getLineSpacingType()
                && this.getCharacterSpacing() == other.getCharacterSpacing()
                && this.getMaxLines() == other.getMaxLines()
                && this.getTextInterpretationType() == other.getTextInterpretationType()
                && this.getReadingOrderType() == other.getReadingOrderType();
    }

    @Override
    public int hashCode()
    {
        // Folds the same nine values that equals compares with the 17/37 scheme, so equal objects
        // hash alike. Int overflow simply wraps, and the enum parts contribute their own hashCode.
        int seed = 17;
        seed = 37 * seed + getFirstLineIndent();
        seed = 37 * seed + getLeftIndent();
        seed = 37 * seed + getRightIndent();
        seed = 37 * seed + getLineSpacing();
        seed = 37 * seed + getLineSpacingType().hashCode();
        seed = 37 * seed + getCharacterSpacing();
        seed = 37 * seed + getMaxLines();
        seed = 37 * seed + getTextInterpretationType().hashCode();
        seed = 37 * seed + getReadingOrderType().hashCode();
        return seed;
    }

    /**
     * Lists the nine values only; formulas do not appear.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("StringFieldProperties [");
        sb.append("firstLineIndent=" + getFirstLineIndent());
        sb.append(", leftIndent=" + getLeftIndent());
        sb.append(", rightIndent=" + getRightIndent());
        sb.append(", lineSpacing=" + getLineSpacing());
        sb.append(", lineSpacingType=" + getLineSpacingType());
        sb.append(", characterSpacing=" + getCharacterSpacing());
        sb.append(", maxNLines=" + getMaxLines());
        sb.append(", textInterpretation=" + getTextInterpretationType());
        sb.append(", readingOrder=" + getReadingOrderType());
        sb.append("]");
        return sb.toString();
    }
}
