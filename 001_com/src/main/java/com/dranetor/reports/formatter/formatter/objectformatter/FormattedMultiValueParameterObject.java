package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextDefinitionBuilder;
import com.dranetor.reports.reportdefinition.TextElement;

import java.util.Locale;

/**
 * FormattedMultiValueParameterObject represents a parameter object with array and/or range values.
 * 
 */
public class FormattedMultiValueParameterObject extends FormattedStringFieldObject 
{
    private final int elementWidth;
    private final ValueType valueType;
    private CrystalValue value;
    
    private Locale locale;
    
    
    /**
     * All three conditions must hold. With single-value display on, the field is not treated as
     * multi-valued even if the parameter is.
     */
    public static boolean isMultiValueParameter(FieldObject field, FormattingContext.FormattingContextStyle fcs)
    {
        return (field.getFieldDefinition() instanceof ParameterFieldDefinition) &&
               (((ParameterFieldDefinition) field.getFieldDefinition()).allowsMultipleValues() || ((ParameterFieldDefinition) field.getFieldDefinition()).allowsRangeValues()) &&
               (!fcs.getFieldProperties().isSingleValueDisplay());
    }
    
    
    /**
     * Creates and formats a FormattedMultiValueParameterObject object.
     */
    public static FormattedMultiValueParameterObject create(FormattedObjectState obr, FormattedObjectState parent, FieldObject fo, IRow row, FormattingContext.FormattingContextStyle fcs)
    {
        return new FormattedMultiValueParameterObject(obr, parent, fo, row, fcs);
    }
    
    
	/**
	 * Reads the parameter's value from the row, or uses the default value of its type
	 * when the field has no value there.
	 */
	protected FormattedMultiValueParameterObject(FormattedObjectState obr, FormattedObjectState parent, FieldObject fo, IRow row, FormattingContext.FormattingContextStyle fcs)
	{
	    // use the base class
        super(obr, parent, fo,  row, fcs);

        this.valueType = fo.getFieldDefinition().getValueType();
        
        // The value may be an array, a range or a plain value. Only arrays and ranges add text in
        // createTextDefinition.
        if (fo.isDefinitionResolved())
        {
            this.value = row.getValue(fo.getFieldDefinition());
        }
        else
        {
            this.value = CrystalValue.GetDefaultValueForType(this.valueType);
        }
		// This width is applied to every element, label and separator added to the text.
		this.elementWidth = fcs.getFieldProperties().getStringProperties().getCharacterSpacing();
        
        // The report definition's locale is used only for the labels of missing range ends. Values
        // are formatted with the field definition's locale in appendValue.
        this.locale = getFieldObject().getReportDefinition().getLocale();
	}
	

    protected boolean allowsMultipleValues()
    {
        return true;
    }

	
    /**
     * @return false; this parameter may wrap multiple lines.
     */
    protected boolean isSingleLine()
    {
        return false;
    }


    protected int adjustIndex(int original)
    {
        return original;
    }


	/**
	 * Returns the text definition listing the values of the parameter.
	 */
	@Override
	protected TextDefinition createTextDefinition(IRow row) throws GeneralException
	{

		TextDefinitionBuilder textDef = new TextDefinitionBuilder();
		
		textDef.appendParagraph(new Paragraph(this.getFieldObject().getDefinition()));
        // An empty element is added first, so the paragraph has an element even when the value is
        // neither an array nor a range. Such a value adds no further text.
        textDef.appendElement(new TextElement(StringUtil.EMPTY_STRING, fontColour, this.elementWidth));
        
        String separator = fieldProperties.getMultiValueSeparatorSymbol();
        
        if (value instanceof ArrayValue)
        {
            ArrayValue array = (ArrayValue) value;
            appendArrayValue(array, textDef, row, separator);
        }
        else if (value instanceof RangeValue)
        {
            RangeValue range = (RangeValue) value;
            appendRangeValue(range, textDef, row, separator);
        }
        
		return textDef.build();
	}

	
	/**
	 * Separators go only between elements, so three elements get two separators and an empty array
	 * adds none. A range inside the array uses the same separator between its ends. With ", " as
	 * separator, the elements range 1..5 inclusive and 7 show as "[1, 5], 7".
	 */
	private void appendArrayValue(ArrayValue array, TextDefinitionBuilder textDef, IRow row, String separator)
    {        
        int length = array.getLength();
        for (int i = 0; i < length; i++)
        {
            FormulaValue element = array.get(i);
            
            if (element instanceof RangeValue)
            {
                RangeValue range = (RangeValue) element;
                appendRangeValue(range, textDef, row, separator);
            }
            else
            {
                appendValue(textDef, element, row);
            }
            
            if ((i + 1) < length)
            {
                appendSeparator(textDef, separator);
            }
            
        }
    }
	
	
	private void appendRangeValue(RangeValue range, TextDefinitionBuilder textDef, IRow row, String separator)
    {
        // "[" and "]" mark an included end, while "(" and ")" mark an excluded one. Start 1
        // excluded and end 5 included shows as "(1, 5]".
        textDef.appendElement(new TextElement((range.getIncludeStart()) ? "[" : "(", this.fontColour, this.elementWidth));
       
        // fontCopy is used only for the missing-end labels. Brackets, values and separators keep
        // fontColour.
        FontColourProperties fontCopy = new FontColourProperties(fontColour);
        
        if (range.getStartValue() == null || range.getEndValue() == null)
        {
            // The labels for missing range ends are shown in italics.
            LogicalFont font = this.fontColour.getFont();
            LogicalFont newFont = new LogicalFont(font.getFontFace(), font.getSize(), true, font.isUnderline(), font.isStruckOut(), font.getWeight());
            fontCopy.setFont(newFont);
        }
        
        if (range.getStartValue() != null)
        {
            appendValue(textDef, range.getStartValue(), row);
        }
        else
        {
            // The label text comes from the resource key for the report locale.
            String rangeNoStartLabel = FormatterResources.getFactory().getLocalizedMessage(locale, rangeNoStartKey, null);
            textDef.appendElement(new TextElement(rangeNoStartLabel, fontCopy, elementWidth));
        }

        // The separator is always written between the two ends, even when one of them is missing.
        // A range with no start and inclusive end 5 shows the no-start label, the separator, 5,
        // then "]".
        appendSeparator(textDef, separator);
        
        if (range.getEndValue() != null)
        {
            appendValue(textDef, range.getEndValue(), row);
        }
        else
        {
            String rangeNoEndLabel = FormatterResources.getFactory().getLocalizedMessage(locale, rangeNoEndKey, null);
            textDef.appendElement(new TextElement(rangeNoEndLabel, fontCopy, elementWidth));
        }

        textDef.appendElement(new TextElement((range.getIncludeEnd()) ? "]" : ")", this.fontColour, this.elementWidth));
    }
	
	private void appendValue(TextDefinitionBuilder textDef, CrystalValue value, IRow row) throws GeneralException
	{
	    // This local locale comes from the field definition and differs from the locale field used
	    // for labels.
	    Locale locale = getFieldObject().getDefinition().getLocale();
	    
        FormattedFieldValue fieldValue = FormattedFieldValue.create(value, this.valueType.getBaseValueType(), this.fieldProperties, this.getReportObjectProperties(), locale, true);
        
        String sValue = StringUtil.EMPTY_STRING;
        // A null formatted value still adds an empty text, so the brackets and separators stay in
        // place.
        if (fieldValue != null)
        {
        	sValue = fieldValue.getFormattedText();
        }
        
        // these fields do not support break on word wrap default
        textDef.appendInterpretedText(sValue, this.fontColour, this.elementWidth, false, this.getFieldObject().getDefinition(), fieldProperties.getStringProperties().getTextInterpretationType());
	}


    private void appendSeparator(TextDefinitionBuilder textDef, String separator)
    {
        textDef.appendElement(new TextElement(separator, this.fontColour, this.elementWidth));
    }
    
    
    /**
     * Key for label denoting a range has no start value.
     */
    private static final String rangeNoStartKey = "RangeNoStart";

    /**
     * Key for label denoting a range has no end value.
     */
    private static final String rangeNoEndKey = "RangeNoEnd";
    
    /**
     * Text used to open an element that has an inclusive start of a range.
     */
    private static final String openBracket = "[";
    
    /**
     * Text used to close an element that has an inclusive end of a range.
     */
    private static final String closeBracket = "]";
    
    /**
     * Text used to open an element that has a non-inclusive start of a range.
     */
    private static final String openParen = "(";

    /**
     * Text used to close an element that has a non-inclusive end of a range.
     */
    private static final String closeParen = ")";
}
