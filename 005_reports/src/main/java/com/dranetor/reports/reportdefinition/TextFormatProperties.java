package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.format.LineSpacingType;
import com.dranetor.reports.common.format.ReadingOrder;

/**
 * This class represents the group of formatting parameters
 * that apply to formats of type String.
 */
public class TextFormatProperties extends FormatProperties
{
    /**
     * The name of the property "word wrap mode".
     */
    public static final String WORD_WRAP = "wordWrap";
    /**
     * The name of the property "first line indent".
     */
    public static final String FIRST_LINE_INDENT = "firstLineIndent";

    /**
     * The name of the property "left indent".
     */
    public static final String LEFT_INDENT = "leftIndent";

    /**
     * The name of the property "right indent".
     */
    public static final String RIGHT_INDENT = "rightIndent";

    /**
     * The name of the property "line spacing".
     */
    public static final String LINE_SPACING = "lineSpacing";
    public static final String LINE_SPACING_TYPE = "lineSpacingType";

    /**
     * The name of the property "character spacing".
     */
    public static final String CHARACTER_SPACING = "characterSpacing";

    /**
     * The name of the property "maximum number of lines".
     */
    public static final String MAX_N_LINES = "maxNLines";
    
	/** 
	 * The name of the property "text interpretation mode".
	 */
	public static final String TEXT_INTERPRETATION = "textInterpretation";
	
	/** 
	 * The name of the property "reading order".
	 */
	public static final String READING_ORDER = "readingOrder";
	
    /**
     * Creates a new instance of <code>TextFormatProperties</code>, using
     * the default values for properties.
     */
    public TextFormatProperties()
    {
        // Delegates so that both constructors share one set of defaults.
        this(true);
    }

    /**
     * Create a new instance, optionally uninitialised.
     */
    public TextFormatProperties(boolean initializeToDefaults)
    {
        // With false, no property is set, so getters that call fromValue may throw until every
        // property has been assigned.
        if (initializeToDefaults)
        {
            setWordWrap(WordWrapMode.ON);
            setFirstLineIndent(0);
            setLeftIndent(0);
            setRightIndent(0);
            // 65536 is the default line spacing value; equals and hashCode compare this raw
            // integer, not a scaled value.
            setLineSpacing(65536);
            setLineSpacingType(LineSpacingType.DEFAULT);
            setCharacterSpacing(0);
            setMaxNLines(0);
            setTextInterpretation(TextInterpretationMode.UNINTERPRETED);
            setReadingOrder(ReadingOrder.DEFAULT);
        }
    }

    /**
     * Creates a new instance of <code>TextFormatProperties</code>, copying
     * property values and formula formats of another <code>TextFormatProperties</code>
     * object.
     *
     * @param fieldFormat The object to be copied.
     */

    public TextFormatProperties( TextFormatProperties fieldFormat )
    {
        // Copies values and formulas from the source; the source must not be null.
        copyProperties( fieldFormat );
    }

    /**
     * Gets the property "word wrap mode".
     * The default is {@link WordWrapMode#ON ON}.
     *
     * @return The word wrap mode.
     *
     * @see WordWrapMode
     * @see #setWordWrap(WordWrapMode)
     * @see WordWrapMode#OFF
     * @see WordWrapMode#ON
     */
    public WordWrapMode getWordWrap()
    {
        // Throws IndexOutOfBoundsException if the stored int is not 0 or 1.
        return WordWrapMode.fromValue(getIntProperty(WORD_WRAP));
    }

    /**
     * Sets the property "word wrap mode".
     *
     * @param wordWrapMode The word wrap mode.
     * @see #getWordWrap()
     */
    void setWordWrap(WordWrapMode wordWrapMode)
    {
        // Stores the mode as its int value; a null mode throws NullPointerException.
        setIntProperty(WORD_WRAP, wordWrapMode.getValue());
    }

    /**
     * Gets the property "first line indent".
     * The default is <code>0</code>.
     *
     * @return The first line indent.
     * @see #setFirstLineIndent(int)
     */
    public int getFirstLineIndent()
    {
        return getIntProperty(FIRST_LINE_INDENT);
    }

    /**
     * Sets the property "first line indent".
     *
     * @param indentValue The first line indent.
     * @see #getFirstLineIndent()
     */
    void setFirstLineIndent(int indentValue)
    {
        setIntProperty(FIRST_LINE_INDENT, indentValue);
    }

    /**
     * Gets the property "left indent".
     * The default is <code>0</code>.
     *
     * @return The left indent.
     * @see #setLeftIndent(int)
     * @see #setRightIndent(int)
     */
    public int getLeftIndent()
    {
        return getIntProperty(LEFT_INDENT);
    }

    /**
     * Sets the property "left indent".
     *
     * @param leftIndent The left indent value.
     * @see #getLeftIndent()
     * @see #setRightIndent(int)
     */
    void setLeftIndent( int leftIndent )
    {
        setIntProperty( LEFT_INDENT, leftIndent );
    }

    /**
     * Gets the property "right indent".
     * @return The right indent.
     * @see #setRightIndent(int)
     */
    public int getRightIndent()
    {
        return getIntProperty( RIGHT_INDENT );
    }

    /**
     * Sets the property "right indent".
     *
     * @param rightIndent The right indent.
     *
     * @see #getRightIndent()
     * @see #setLeftIndent(int)
     */

    void setRightIndent( int rightIndent )
    {
        setIntProperty( RIGHT_INDENT, rightIndent );
    }

    /**
     * Gets the property "line spacing".
     *
     * @return The line spacing value.
     * @see #setLineSpacing(int)
     */
    public int getLineSpacing()
    {
        return getIntProperty( LINE_SPACING );
    }

    /**
     * Sets the property "line spacing".
     *
     * @param lineSpacing The line spacing value.
     *
     * @see #getLineSpacing()
     * @see #setLineSpacingType(LineSpacingType)
     */
    void setLineSpacing( int lineSpacing )
    {
        setIntProperty( LINE_SPACING, lineSpacing );
    }

    /**
     * Gets the property lineSpacingType.
     *
     * @return The line spacing type.
     * @see #setLineSpacingType(LineSpacingType)
     */
    public LineSpacingType getLineSpacingType()
    {
        return LineSpacingType.fromValue(getIntProperty( LINE_SPACING_TYPE ));
    }

    /**
     * Sets the property lineSpacingType.
     *
     * @param lineSpacingType The line spacing type.
     * @see #getLineSpacingType()
     */

    void setLineSpacingType( LineSpacingType lineSpacingType )
    {
        setIntProperty( LINE_SPACING_TYPE, lineSpacingType.getValue());
    }

    /**
     * Gets the property "character spacing".
     *
     * @return The character spacing value.
     * @see #setCharacterSpacing(int)
     */
    public int getCharacterSpacing()
    {
        return getIntProperty( CHARACTER_SPACING );
    }

    /**
     * Sets the property "character spacing".
     *
     * @param characterSpacing The character spacing value.
     *
     * @see #getCharacterSpacing()
     */
    void setCharacterSpacing( int characterSpacing )
    {
        setIntProperty( CHARACTER_SPACING, characterSpacing );
    }

    /**
     * Gets the property "maximum number of lines".
     * The default is <code>0</code>.
     *
     * @return The maximum number of lines to display.
     * @see #setMaxNLines(int)
     */
    public int getMaxNLines()
    {
        return getIntProperty( MAX_N_LINES );
    }

    /**
     * Sets the property "maximum number of lines".
     *
     * @param maxNLines Specifies the maximum number of lines to display.
     * @see #getMaxNLines()
     */
    void setMaxNLines( int maxNLines )
    {
        setIntProperty( MAX_N_LINES, maxNLines );
    }

    /** 
     * Get the text interpretation mode.
     * 
     * @return the mode in which the text will be interpreted. The default value is uninterpreted.
     * @see #setTextInterpretation(TextInterpretationMode)
     */
    public TextInterpretationMode getTextInterpretation()
    {
        // Throws IndexOutOfBoundsException if the stored int is not 0, 1 or 2.
        return TextInterpretationMode.fromValue(getIntProperty(TEXT_INTERPRETATION));
    }

    /** 
     * Set the text interpretation mode.
     * 
     * @param textInterpretation the mode in which the text will be interpreted.
     * @see #getTextInterpretation()
     */
    void setTextInterpretation(TextInterpretationMode textInterpretation)
    {
        setIntProperty(TEXT_INTERPRETATION, textInterpretation.getValue());
    }
    
    /**
     * Get the reading order for bidirectional text.
     * 
     * @return The reading order for bidirectional text
     * @see #setReadingOrder(ReadingOrder)
     */
    public ReadingOrder getReadingOrder()
    {
    	return ReadingOrder.fromValue(getIntProperty(READING_ORDER));
    }
    
    /**
     * Set the reading order for bidirectional text.
     * 
     * @param readingOrder The reading order for bidirectional text
     * @see #getReadingOrder()
     */
    void setReadingOrder(ReadingOrder readingOrder)
    {
    	setIntProperty(READING_ORDER, readingOrder.getValue());
    }
        
    /**
     * Gets the word wrap formula.
     * @return The formula object with which to evaluate word wrap.
     * @see #setWordWrapFormula(ConditionalFormula)
     */
    public ConditionalFormula getWordWrapFormula()
    {
        return getFormula(WORD_WRAP);
    }

    /**
     * Sets the word wrap formula.
     *
     * @param wordWrapFormula The formula object with which to evaluate
     * word wrap.
     *
     * @see #getWordWrapFormula()
     */
    void setWordWrapFormula( ConditionalFormula wordWrapFormula )
    {
        setFormula(WORD_WRAP, wordWrapFormula);
    }

    /**
     * Gets the first line indent formula.
     *
     * @return The formula object for the first line indent.
     *
     * @see #setFirstLineIndentFormula(ConditionalFormula)
     */

    public ConditionalFormula getFirstLineIndentFormula()
    {
        return getFormula(FIRST_LINE_INDENT);
    }

    /**
     * Sets the first line indent formula.
     *
     * @param firstLineIndentFormula A formula object for the first line indent.
     *
     * @see #getFirstLineIndentFormula()
     */

    void setFirstLineIndentFormula( ConditionalFormula firstLineIndentFormula )
    {
        setFormula(FIRST_LINE_INDENT, firstLineIndentFormula);
    }

    /**
     * Gets the left indent formula.
     *
     * @return The formula object for the left indent.
     *
     * @see #setLeftIndentFormula(ConditionalFormula)
     */

    public ConditionalFormula getLeftIndentFormula()
    {
        return getFormula(LEFT_INDENT);
    }

    /**
     * Sets the left indent formula.
     *
     * @param leftIndentFormula A formula object for the left indent.
     *
     * @see #getLeftIndentFormula()
     */

    void setLeftIndentFormula( ConditionalFormula leftIndentFormula )
    {
        setFormula(LEFT_INDENT, leftIndentFormula );
    }

    /**
     * Gets the right indent formula.
     *
     * @return The formula object for the right indent.
     *
     * @see #setRightIndentFormula(ConditionalFormula)
     */
    public ConditionalFormula getRightIndentFormula()
    {
        return getFormula(RIGHT_INDENT);
    }

    /**
     * Sets the right indent formula.
     *
     * @param rightIndentFormula A formula object for the right indent.
     *
     * @see #getRightIndentFormula()
     */
    void setRightIndentFormula( ConditionalFormula rightIndentFormula )
    {
        setFormula(RIGHT_INDENT, rightIndentFormula );
    }

    /**
     * Gets the maximum number of lines formula.
     *
     * @return The formula object for obtaining the max number of
     * lines
     *
     * @see #setMaxNLinesFormula(ConditionalFormula)
     */

    public ConditionalFormula getMaxNLinesFormula()
    {
        return getFormula(MAX_N_LINES);
    }

    /**
     * Sets the maximum number of lines formula.
     *
     * @param maxNLinesFormula A formula object for the maximum
     * number of lines to display.
     *
     * @see #getMaxNLinesFormula
     */

    void setMaxNLinesFormula( ConditionalFormula maxNLinesFormula )
    {
        setFormula(MAX_N_LINES, maxNLinesFormula );
    }

    /**
     * Gets the text interpretation mode formula.
     *
     * @return The formula object for obtaining the text interpretation mode
     *
     * @see #setTextInterpretationFormula(ConditionalFormula)
     */

    public ConditionalFormula getTextInterpretationFormula()
    {
        return getFormula(TEXT_INTERPRETATION);
    }

    /**
     * Sets the text interpretation mode formula.
     *
     * @param formula A formula object for the text interpretation mode.
     *
     * @see #getTextInterpretationFormula
     */

    void setTextInterpretationFormula( ConditionalFormula formula )
    {
        setFormula(TEXT_INTERPRETATION, formula );
    }


    /**
     * Gets the Reading Order formula.
     *
     * @return The formula object for determining the reading order of bidirectional text
     *
     * @see #setReadingOrderFormula(ConditionalFormula)
     */
    
    public ConditionalFormula getReadingOrderFormula()
    {
        return getFormula(READING_ORDER);
    }

    /**
     * Sets the Reading Order formula.
     *
     * @param formula A formula object for the reading order.
     *
     * @see #getReadingOrderFormula
     */
    
    void setReadingOrderFormula( ConditionalFormula formula )
    {
        setFormula(READING_ORDER, formula );
    }
    
    /**
     * Supported options for Word Wrap.
     */
    public static final class WordWrapMode
    {
        /**
         * Indicates that word wrap is disabled; same as {@link #OFF}.
         */
        public static final int OFF_VALUE = 0;
        /**
         * Indicates that word wrap is enabled; same as {@link #ON}.
         */
        public static final int ON_VALUE = 1;
        /**
         * Indicates that word wrap is disabled; same as {@link #OFF_VALUE}.
         */
        public static final WordWrapMode OFF = new WordWrapMode( OFF_VALUE );
        /**
         * Indicates that word wrap is enabled; same as {@link #ON_VALUE}.
         */
        public static final WordWrapMode ON = new WordWrapMode( ON_VALUE );

        private final int value;

        private WordWrapMode( int value )
        {
            this.value = value;
        }

        /**
         * Returns the instance corresponding to the provided value.
         *
         * @param value An integer in the set { 0, 1 }.
         *
         * @return The corresponding instance.
         *
         * @throws IndexOutOfBoundsException When the value is not
         *    in the supported range.
         */
        public static WordWrapMode fromValue( int value )
        {
            // Only the two shared instances exist, so callers may compare modes with ==.
            switch ( value )
            {
                case OFF_VALUE:
                    return OFF;
                case ON_VALUE:
                    return ON;
                default:
                    // Any value other than 0 or 1 is rejected rather than mapped to a default.
                    throw new IndexOutOfBoundsException();
            }
        }

        /**
         * Get the value of this WordWrapMode.
         *
         * @return The value ( one of 0 or 1 ).
         */
        public int getValue()
        {
            return value;
        }

        /**
         * Converts to a <code>String</code>.
         */
        public String toString()
        {
            switch ( value )
            {
                case OFF_VALUE:
                    return "off";
                case ON_VALUE:
                    return "on";
                default:
                    return "?";
            }
        }
    }

    /** Supported modes for text interpretation.  */
    public static final class TextInterpretationMode
    {
        /**
         * Indicates that the text will not be interpreted in any way; same as {@link #UNINTERPRETED}.
         */
        public static final int UNINTERPRETED_VALUE = 0;

        /**
         * Indicates that the text is rich text; same as {@link #RTF}.
         */
        public static final int RTF_VALUE = 1;

        /**
         * Indicates that the text is html; same as {@link #HTML}.
         */
        public static final int HTML_VALUE = 2;

        /**
         * Indicates that the text is uninterpreted; same as {@link #UNINTERPRETED_VALUE}.
         */
        public static final TextInterpretationMode UNINTERPRETED = new TextInterpretationMode( UNINTERPRETED_VALUE );

        /**
         * Indicates that the text is rich text; same as {@link #RTF_VALUE}.
         */
        public static final TextInterpretationMode RTF = new TextInterpretationMode( RTF_VALUE );

        /**
         * Indicates that the text is html; same as {@link #HTML_VALUE}.
         */
        public static final TextInterpretationMode HTML = new TextInterpretationMode( HTML_VALUE );

        private final int value;

        private TextInterpretationMode( int value )
        {
            this.value = value;
        }

        /**
         * Returns the instance corresponding to the provided value.
         *
         * @param value An integer in the set { 0, 1, 2 }.
         *
         * @return The corresponding instance.
         *
         * @throws IndexOutOfBoundsException When the value is not
         *    in the supported range.
         */
        public static TextInterpretationMode fromValue( int value )
        {
            // Returns shared instances only, which lets equals compare modes with ==.
            switch ( value )
            {
                case UNINTERPRETED_VALUE:
                    return UNINTERPRETED;

                case RTF_VALUE:
                    return RTF;

                case HTML_VALUE:
                    return HTML;

                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        /**
         * Get the value of this TextInterpretationMode.
         *
         * @return The value ( one of 0, 1, or 2 ).
         */
        public int getValue()
        {
            return value;
        }

        /**
         * Converts to a <code>String</code>.
         */
        public String toString()
        {
            switch ( value )
            {
                case UNINTERPRETED_VALUE:
                    return "uninterpreted";

                case RTF_VALUE:
                    return "rtf";

                case HTML_VALUE:
                    return "html";

                default:
                    return "?";
            }
        }
    }

    /**
     * Returns a <code>TextFormatProperties</code> instance built from
     * <code>state</code>.
     *
     * @param state The state to build the properties from.
     * @return The properties built from <code>state</code>.
     * @throws FormatException
     */
    public TextFormatProperties fromState(FieldKey state)
            throws FormatException
    {
        // The cast holds as long as createFromState builds through createInstance, which always
        // returns this class.
        return (TextFormatProperties)createFromState(state);
    }

    /**
     * Factory used by the superclass so that copies and rebuilt instances keep this concrete type.
     */
    FormatProperties createInstance(boolean initializeToDefaults)
    {
        return new TextFormatProperties(initializeToDefaults);
    }

    /**
     * Nothing to do here; every formula of this class is kept by the superclass under its property
     * name.
     */
    void copyFrom(FormatProperties other)
    {
        // no formulas beyond those in the superclass
    }

    void writeTo( ITslvOutputRecordArchive cos, ReportDocument rdef)
            throws ReportException, ArchiveException
    {
        cos.startRecord( 251, 1792, 2 );
        cos.startRecord( 250, 1792, 1 );

        // Fields are written in a fixed order and width; readFrom reads them back in exactly this
        // order, so any change here must be matched there.
        cos.storeInt8u( getWordWrap().getValue() );
        cos.storeInt32( getFirstLineIndent() );
        cos.storeInt32( getLeftIndent() );
        cos.storeInt32( getRightIndent() );
        // Only the low 16 bits of the line limit are stored, so a value outside the short range
        // does not survive a save and reload.
        cos.storeInt16s( getMaxNLines() );
        cos.storeInt8u( getTextInterpretation().getValue() );
        cos.storeInt8u( getLineSpacingType().getValue());
        cos.storeInt32( getLineSpacing() );
        cos.storeInt32( getCharacterSpacing() );
        // The reading order byte is the last fixed field of the inner record.
        cos.storeInt8u(getReadingOrder().getValue());

        // format formulas
        cos.endRecord();
        // Formulas follow the closed inner record, inside the outer record, in the same order
        // readFrom expects them.
        FormulaSerializer contentWriter = (FormulaSerializer)rdef.getFieldManager();
        contentWriter.writeFormula( getWordWrapFormula(), cos );
        contentWriter.writeFormula( getFirstLineIndentFormula(), cos );
        contentWriter.writeFormula( getLeftIndentFormula(), cos );
        contentWriter.writeFormula( getRightIndentFormula(), cos );
        contentWriter.writeFormula( getMaxNLinesFormula(), cos );
        contentWriter.writeFormula( getTextInterpretationFormula(), cos );
        // The reading order formula is written last, which is why readFrom can treat it as
        // optional.
        contentWriter.writeFormula( getReadingOrderFormula(), cos );
        cos.endRecord();
    }

    void readFrom( ITslvInputRecordArchive cis, ReportDocument rdef)
            throws ReportException, ArchiveException
    {
        // The version argument differs from the one writeTo passes, so reading and writing are not
        // strictly symmetric calls.
        cis.loadRecord( 251, 1792,101 );
        cis.loadRecord( 250, 1792,101 );
        // fromValue throws IndexOutOfBoundsException for any byte outside the known modes, so a
        // bad stored value aborts the load.
        setWordWrap( WordWrapMode.fromValue( cis.loadInt8u() ));
        setFirstLineIndent( cis.loadInt32() );
        setLeftIndent( cis.loadInt32() );
        setRightIndent( cis.loadInt32() );
        // The short read back here is widened to int; a negative stored short stays negative.
        setMaxNLines( cis.loadInt16s() );
        setTextInterpretation( TextInterpretationMode.fromValue( cis.loadInt8u() ));
        setLineSpacingType( LineSpacingType.fromValue( cis.loadInt8u() ));
        setLineSpacing( cis.loadInt32() );
        setCharacterSpacing( cis.loadInt32() );
        setReadingOrder( ReadingOrder.fromValue( cis.loadInt8u() ));
        // The inner record is closed before the formulas because they were written after it in the
        // outer record.
        cis.skipRestOfRecord();

        // format formulas
        FormulaSerializer contentReader = (FormulaSerializer)rdef.getFieldManager();
        // Each formula read may be null; the setter still stores it, but the formula type is set
        // only on a non-null result.
        ConditionalFormula formula = null;

        formula = (ConditionalFormula)contentReader.readFieldDefinition( cis );
        setWordWrapFormula( formula );
        if (formula != null) formula.setFormulaType( FormulaTypeId.WORD_WRAP );

        formula = (ConditionalFormula)contentReader.readFieldDefinition( cis );
        setFirstLineIndentFormula ( formula );
        if ( formula != null) formula.setFormulaType( FormulaTypeId.FIRST_LINE_INDENT );

        formula = (ConditionalFormula)contentReader.readFieldDefinition( cis );
        setLeftIndentFormula( formula );
        if (formula!= null) formula.setFormulaType( FormulaTypeId.LEFT_INDENT);

        formula = (ConditionalFormula)contentReader.readFieldDefinition( cis );
        setRightIndentFormula ( formula );
        if (formula!= null) formula.setFormulaType( FormulaTypeId.RIGHT_INDENT );

        formula = (ConditionalFormula)contentReader.readFieldDefinition( cis );
        setMaxNLinesFormula ( formula );
        if (formula!= null) formula.setFormulaType( FormulaTypeId.MAX_N_LINES );

        formula = (ConditionalFormula)contentReader.readFieldDefinition( cis );
        setTextInterpretationFormula ( formula );

        if (formula!= null) formula.setFormulaType( FormulaTypeId.TEXT_INTERPRETATION);

        // the reading order formula is only present when the record has data left
        if (cis.getNBytesLeftInRecord() > 0)
        {
            formula = (ConditionalFormula)contentReader.readFieldDefinition( cis );
            setReadingOrderFormula ( formula );
            if (formula != null) formula.setFormulaType( FormulaTypeId.READING_ORDER);
        }

        // Closes the outer record opened first in this method.
        cis.skipRestOfRecord();
    }

    /**
     * Tests whether the supplied object is equal to this one.
     * @param obj
     */
    public boolean equals(Object obj)
    {
        // Class equality, not instanceof, so a subclass instance never equals a plain instance.
        if ( obj == this )
            return true;
        else if ( obj == null || getClass() != obj.getClass() )
            return false;

        final TextFormatProperties other = (TextFormatProperties) obj;
        // Enumerated properties are compared by identity, which is valid because fromValue returns
        // shared instances.
        return getWordWrap() == other.getWordWrap() &&
                getFirstLineIndent() == other.getFirstLineIndent() &&
                getLeftIndent() == other.getLeftIndent() &&
                getRightIndent() == other.getRightIndent() &&
                getLineSpacing() == other.getLineSpacing() &&
                getLineSpacingType() == other.getLineSpacingType() &&
                getCharacterSpacing() == other.getCharacterSpacing() &&
                getMaxNLines() == other.getMaxNLines() &&
                getTextInterpretation() == other.getTextInterpretation() &&
                getReadingOrder() == other.getReadingOrder();
    }

    /**
     * Uses exactly the fields compared in equals, so equal objects give equal hashes; formulas
     * take part in neither.
     */
    public int hashCode()
    {
        // Classic 17/37 combination; int overflow simply wraps and is harmless.
        int result = 17;
        result = 37 * result + getWordWrap().hashCode();
        result = 37 * result + getFirstLineIndent();
        result = 37 * result + getLeftIndent();
        result = 37 * result + getRightIndent();
        result = 37 * result + getLineSpacing();
        result = 37 * result + getLineSpacingType().hashCode();
        result = 37 * result + getCharacterSpacing();
        result = 37 * result + getMaxNLines();
        result = 37 * result + getTextInterpretation().hashCode();
        result = 37 * result + getReadingOrder().hashCode();
        return result;
    }

    public String toString()
    {
        // The label differs from the class name, but the listed properties are the full set used
        // in equals.
        return "StringFieldProperties [" +
                WORD_WRAP + '=' + getWordWrap() + ", " +
                FIRST_LINE_INDENT + '=' + getFirstLineIndent() + ", " +
                LEFT_INDENT + '=' + getLeftIndent() + ", " +
                RIGHT_INDENT + '=' + getRightIndent() + ", " +
                LINE_SPACING + '=' + getLineSpacing() + ", " +
                LINE_SPACING_TYPE + '=' + getLineSpacingType() + ", " +
                CHARACTER_SPACING + '=' + getCharacterSpacing() + ", " +
                MAX_N_LINES + '=' + getMaxNLines() + ", " +
                TEXT_INTERPRETATION + '=' + getTextInterpretation() + ", " +
                READING_ORDER + '=' + getReadingOrder() +
        ']';
    }
}
