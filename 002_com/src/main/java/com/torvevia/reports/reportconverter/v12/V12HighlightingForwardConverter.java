/*
 * Turns the highlighting items of a report object into conditional clauses inside the formulas of
 * its formatting attributes. For each item, convertHighlightingItemsToAttributes builds one range
 * condition and a function node per property, such as font colour, font style, each border side
 * and back colour. A helper returns null when the item leaves that property alone. The non-null
 * results become if-clauses, collected per property in item order.
 * updateAttributeHighlightingConditions then adds a catch-all true clause, lifts a leading option
 * loop out of any existing formula, renders the result as crystal-syntax text and replaces that
 * property's attribute in the caller's map. The report definition taken in the constructor is the
 * only state, and it is used only to check existing formula text.
 */
package com.torvevia.reports.reportconverter.v12;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.BinaryOperatorNode;
import com.dranetor.reports.formulas.ConditionalNode;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.ExpressionNodeType;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FunctionNode;
import com.dranetor.reports.formulas.MultiOperatorNode;
import com.dranetor.reports.formulas.OperatorNode;
import com.dranetor.reports.formulas.ParentNode;
import com.dranetor.reports.formulas.TextNode;
import com.dranetor.reports.formulas.UnaryOperatorNode;
import com.dranetor.reports.formulas.ValueNode;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormatFormulaNameIndex;
import com.dranetor.reports.reportdefinition.FormatProperties;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.crosstab.HighlightingBorderStyle;
import com.jalrolor.reports.crosstab.HighlightingFontStyle;
import com.jalrolor.reports.crosstab.HighlightingItem;
import com.priterio.reportformulacomponent.FormulaType;
import com.priterio.reportformulacomponent.formulafunctions.formatting.ColourFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DefaultAttributeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.FontStyleFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.LineStyleFunctionFactory;
import com.priterio.sdk.enums.LineStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Converts HighlightingItems to conditions in the formulas of formatting attributes.
 */
final class V12HighlightingForwardConverter
{
    /**
     * Report definition of the document, used to check and parse existing formatting formulas
     * against a report object.
     */
    private final IReportDefinition reportDefinition;

    /**
     * The document is read once here, so a later change to which definition the document holds is
     * not seen by this converter.
     */
    public V12HighlightingForwardConverter(final ReportDocument reportDocument)
    {
        this.reportDefinition = reportDocument.getReportDefinition();
    }

    private IReportDefinition getReportDefinition ()
    {
        return reportDefinition;
    }

    /**
     * Converts the HighlightingItems to conditions inside the formulas of the
     * formatting attributes.
     * 
     * @param itc
     * @param formattingAttributes
     * @param reportObject
     */
    public void convertHighlightingItemsToAttributes(
        final List<HighlightingItem> itc,
        final Map<Enum, FormattingAttribute> formattingAttributes,
        final ReportObject reportObject)
    {
        // With no items the map is returned unchanged: no attribute gets a catch-all clause or a
        // rewritten formula.
        if (itc.isEmpty())
        {
            return;
        }

        // Raw lists, one per formatted property, each filled with ConditionalNode if-clauses. A
        // list that stays empty leaves its attribute untouched.
        final List fontColourConditions = new ArrayList();
        final List fontStyleConditions = new ArrayList();
        final List leftLineConditions = new ArrayList();
        final List rightLineConditions = new ArrayList();
        final List topLineConditions = new ArrayList();
        final List bottomLineConditions = new ArrayList();
        final List backColourConditions = new ArrayList();

        for (HighlightingItem item: itc)
        {
            // One condition node per item is shared by all of that item's property clauses, so
            // every property it sets switches on the same range test.
            final ParentNode conditionExpression = convertRangeConditionToExpression(item);

            final FunctionNode fontColourExpression = convertHFontColourToExpression(item);
            final FunctionNode fontStyleExpression = convertHFontStyleToExpression(item);
            // All four sides read the same border style; only the position argument differs,
            // because some styles draw a line on one side and none on the others.
            final FunctionNode leftLineExpression = convertHLineStyleToExpression(item, LinePosition.left);
            final FunctionNode rightLineExpression = convertHLineStyleToExpression(item, LinePosition.right);
            final FunctionNode bottomLineExpression = convertHLineStyleToExpression(item, LinePosition.bottom);
            final FunctionNode topLineExpression = convertHLineStyleToExpression(item, LinePosition.top);
            final FunctionNode backColourExpression = convertHBackColourToExpression(item);

            // A null expression means the item does not set this property, so no clause is added
            // and later items or the catch-all decide it.
            if (fontColourExpression != null)
            {
                fontColourConditions.add(ConditionalNode.makeIfClause(conditionExpression, fontColourExpression));
            }
            if (fontStyleExpression != null)
            {
                fontStyleConditions.add(ConditionalNode.makeIfClause(conditionExpression, fontStyleExpression));
            }
            if (leftLineExpression != null)
            {
                leftLineConditions.add(ConditionalNode.makeIfClause(conditionExpression, leftLineExpression));
            }
            if (rightLineExpression != null)
            {
                rightLineConditions.add(ConditionalNode.makeIfClause(conditionExpression, rightLineExpression));
            }
            if (bottomLineExpression != null)
            {
                bottomLineConditions.add(ConditionalNode.makeIfClause(conditionExpression, bottomLineExpression));
            }
            if (topLineExpression != null)
            {
                topLineConditions.add(ConditionalNode.makeIfClause(conditionExpression, topLineExpression));
            }
            if (backColourExpression != null)
            {
                backColourConditions.add(ConditionalNode.makeIfClause(conditionExpression, backColourExpression));
            }
        }

        if (!fontColourConditions.isEmpty())
        {
            // Each update call reads and replaces only its own key, so the order of these calls
            // does not change the result.
            updateAttributeHighlightingConditions(formattingAttributes, FontColourPropertiesEnum.colour, FontColourProperties.class, fontColourConditions, reportObject);
        }
        if (!fontStyleConditions.isEmpty())
        {
            updateAttributeHighlightingConditions(formattingAttributes, FontColourPropertiesEnum.style, FontColourProperties.class, fontStyleConditions, reportObject);
        }
        if (!leftLineConditions.isEmpty())
        {
            updateAttributeHighlightingConditions(formattingAttributes, AdornmentPropertiesEnum.leftLineStyle, AdornmentProperties.class, leftLineConditions, reportObject);
        }
        if (!rightLineConditions.isEmpty())
        {
            updateAttributeHighlightingConditions(formattingAttributes, AdornmentPropertiesEnum.rightLineStyle, AdornmentProperties.class, rightLineConditions, reportObject);
        }
        if (!topLineConditions.isEmpty())
        {
            updateAttributeHighlightingConditions(formattingAttributes, AdornmentPropertiesEnum.topLineStyle, AdornmentProperties.class, topLineConditions, reportObject);
        }
        if (!bottomLineConditions.isEmpty())
        {
            updateAttributeHighlightingConditions(formattingAttributes, AdornmentPropertiesEnum.bottomLineStyle, AdornmentProperties.class, bottomLineConditions, reportObject);
        }
        if (!backColourConditions.isEmpty())
        {
            // Back colour is looked up as an adornment property, not a font property, when the
            // formula name index is built.
            updateAttributeHighlightingConditions(formattingAttributes, AdornmentPropertiesEnum.backColour, AdornmentProperties.class, backColourConditions, reportObject);
        }
    }


    /**
     * Builds the new formula text for one attribute and replaces that attribute in the map. The
     * result is a semicolon-separated sequence: an optional hoisted option loop, then one
     * if-sequence of the given clauses plus a final true clause, and in some failure cases the old
     * text as a trailing statement. The conditions list is changed in place.
     */
    private <T extends Enum<T>> void updateAttributeHighlightingConditions(
        final Map<Enum, FormattingAttribute> formattingAttributes,
        final T attributeName, 
        final Class<? extends FormatProperties<?>> propertiesClass,
        final List<ConditionalNode> conditions,
        final ReportObject ro)
    {
        // Callers only invoke this with at least one clause; the catch-all clause alone would add
        // nothing.
        assert !conditions.isEmpty();

        final OperatorNode expressionToAdd = new MultiOperatorNode(ExpressionNodeType.Semicolon);
        FormattingAttribute formattingAttribute =  formattingAttributes.get(attributeName);
        // An existing formula counts only if its text is non-null and non-empty. An empty string
        // is treated the same as no formula.
        boolean hasFormula = ((null != formattingAttribute) && (null != formattingAttribute.formatFormulaInfo)
            && (null != formattingAttribute.formatFormulaInfo.formulaText) && (formattingAttribute.formatFormulaInfo.formulaText.length() > 0));

        // Stays null when there is no formula. That is what stops the trailing-text branch below
        // from firing for attributes that never had text.
        String formulaText = null;
        
         if (hasFormula)
        {
            formulaText = formattingAttribute.formatFormulaInfo.formulaText;
            // The existing formula's name, if any, is passed so the check can refer to the same
            // field. A missing one is passed as null.
            FormatFormulaFieldDefinition existingFormulaFieldDefinition = ro.getFormattingFormula(attributeName);
            try
            {
                // Checks the stored text in the scope of this report object. A FormulaException
                // from here or from the conversion or parse below lands in the catch and clears
                // hasFormula.
                FormulaFieldDefinition fieldDefinition = (FormatFormulaFieldDefinition)
                    getReportDefinition().checkFormula(
                        existingFormulaFieldDefinition == null ? null : existingFormulaFieldDefinition.getName(),
                        FormulaType.formatFormula,
                        FormatFormulaNameIndex.from_propertyName(propertiesClass, attributeName),
                        formattingAttribute.formatFormulaInfo.formulaText,
                        formattingAttribute.formatFormulaInfo.formulaSyntax,
                        formattingAttribute.formatFormulaInfo.nullTreatmentType,
                        ro, // need a scope object
                        null);
                // no code means no text, so we will get no option loop expression and not produce a document with the formula field <empty>
                if (fieldDefinition.getFormulaInfo().hasNoCode())
                {
                    // The formula is dropped from the true clause, but formulaText still holds its
                    // text, so it is appended after the if-sequence further down.
                    hasFormula = false;
                }
                else
                {
                    // The service attached to the checked field is used for both syntax conversion
                    // and parsing, so both work on the same field definition.
                    FormulaService formulaService = fieldDefinition.getFormulaInfo().getFormulaService();
                    // ensure we have crystal syntax
                    if (formattingAttribute.formatFormulaInfo.formulaSyntax == FormulaInfo.Syntax.basicSyntax)
                    {
                        // The text is reread after conversion so that the option loop's start and
                        // end locations found by the parse below index into the crystal text, not
                        // the basic original.
                        formulaService.convertFormula(fieldDefinition, FormulaInfo.Syntax.crystalSyntax);
                        formulaText = fieldDefinition.getText();
                    }
                    // checking by hand for "option", so we only need to call parse() if needed
                    if (formulaText.toLowerCase(Locale.ENGLISH).indexOf("option") != -1)
                    {                        
                        // The test matches "option" anywhere, in any case, including inside other
                        // words or strings. Only the parse decides whether there is a real option
                        // loop.
                        ExpressionNode formula = formulaService.parse(fieldDefinition);
                        // Only a multi-statement formula whose first statement is an option loop
                        // qualifies. A formula that is nothing but an option loop, or has it
                        // later, is left whole in the true clause.
                        if (formula.getNodeType() == ExpressionNodeType.Semicolon)
                        {
                            final MultiOperatorNode multi = (MultiOperatorNode)formula;
                            if ((multi.size() > 1) && (multi.getOperand(0).getNodeType() == ExpressionNodeType.OptionLoop))
                            {
                                // The option loop must stay at the start of the formula, outside the if-then-else.
                                ExpressionNode option = multi.getOperand(0);
                                // The option loop becomes the first statement of the new formula,
                                // ahead of the if-sequence. Its end location is treated as
                                // inclusive when the text is cut: for a loop spanning 0 to 17, the
                                // kept text is everything from index 18 on.
                                expressionToAdd.add(option);   
                                // remove the option from the text
                                formulaText =  formulaText.substring(0, option.getStartLocation()) + formulaText.substring(option.getEndLocation() + 1);
                            }
                        }
                    }
               }
            }
            catch (FormulaException ex)
            {                
                // formulaText keeps the raw stored text, which may still be basic syntax, and it
                // is appended after the if-sequence rather than put inside the true clause.
                hasFormula = false;
            }
        }

        // appending if-true clause which contains old formula or defaultAttributeFunction call
        conditions.add(
            ConditionalNode.makeIfClause(
                new ValueNode(BooleanValue.TRUE),
                hasFormula ? new TextNode("(\n" + formulaText + "\n)") :
                    new FunctionNode(DefaultAttributeFunctionFactory.defaultAttributeFunction.getIdentifier())));
        
        // The true clause added just before this is last in the list. It holds either the old
        // formula wrapped in parentheses on separate lines, or a call to the default attribute
        // function. So an item's colour or style applies when its range test holds, and the old
        // behaviour applies otherwise.
        expressionToAdd.add(new ParentNode(
            ExpressionNodeType.IfSequence,
            conditions.toArray(new ExpressionNode[conditions.size()])));
         
        // Reached when text existed but the check failed or found no code. That text is kept as a
        // separate statement after the if-sequence.
        if (!hasFormula && formulaText != null)
        {
            expressionToAdd.add(new TextNode("(\n" + formulaText + "\n)"));
        }
        
        // Rendered as crystal syntax at indent zero; every new or replaced attribute below is
        // stored with crystal syntax to match.
        String newFormulaText = expressionToAdd.toFormulaText(FormulaInfo.Syntax.crystalSyntax, 0);
        
        // A property with no attribute gets a new one holding just the formula, with null values
        // treated as exceptions.
        if (formattingAttribute == null)
        {
            formattingAttributes.put(attributeName, new FormattingAttribute(
                attributeName,
                new FormulaDescription(
                    newFormulaText,
                    FormulaInfo.Syntax.crystalSyntax,
                    FormulaInfo.NullTreatment.asExceptions)));
        }
        else
        {
            // The existing attribute is replaced, not modified. Its name, value and null-validity
            // flag are copied, and its null treatment is kept unless it had no formula info.
            formattingAttributes.remove(attributeName);
            formattingAttributes.put(attributeName, new FormattingAttribute(
                formattingAttribute.attributeName,
                formattingAttribute.value,
                new FormulaDescription(
                    newFormulaText,
                    FormulaInfo.Syntax.crystalSyntax,
                    formattingAttribute.formatFormulaInfo == null ? FormulaInfo.NullTreatment.asExceptions : formattingAttribute.formatFormulaInfo.nullTreatmentType),
                formattingAttribute.treatNullValueAsValid));
        }   
    }


    /**
     * Font colour uses the same unset/default/explicit rule as back colour.
     */
    private static FunctionNode convertHFontColourToExpression(final HighlightingItem item)
    {
        return convertColourToExpression(item.getFontColour(), item.isFontColourUnset(), item.isFontColourDefault());
    }

    private static FunctionNode convertHBackColourToExpression(final HighlightingItem item)
    {
        return convertColourToExpression(item.getBackColour(), item.isBackColourUnset(), item.isBackColourDefault());
    }

    /**
     * Returns null if unset, the default colour function if default, or the
     * function for the given colour otherwise.
     */
    private static FunctionNode convertColourToExpression(final ColourValue colour, boolean isUnset, boolean isDefault)
    {
        // Unset is checked first, so an item flagged both unset and default sets nothing.
        if (isUnset)
        {
            return null;
        }
        else if (isDefault)
        {
            // A null colour asks the factory for the formula text of the default colour, instead
            // of a fixed colour value.
            return new FunctionNode(ColourFunctionFactory.makeFormulaTextForColour(null, FormulaInfo.Syntax.crystalSyntax));
        }
        else
        {
            return new FunctionNode(ColourFunctionFactory.makeFormulaTextForColour(colour, FormulaInfo.Syntax.crystalSyntax));
        }
    }

    /**
     * Builds the item's test as a comparison of its range text against the low value, or against
     * the low-to-high range for the two range codes. Both values are cast to FormulaValue, so a
     * range holding any other value type throws ClassCastException.
     */
    private static ParentNode convertRangeConditionToExpression(final HighlightingItem item)
    {
        final FormulaValue lowValue = (FormulaValue) item.getLowRange().getValue();
        final FormulaValue highValue = (FormulaValue) item.getHighRange().getValue();
        final ValueType lowType = item.getLowRange().getValueType();
        final ValueType highType = item.getHighRange().getValueType();

        final TextNode text = new TextNode(item.getRangeText());
        // The high node is built for every code but used only by codes 6 and 7.
        final ValueNode low = new ValueNode(lowValue, FormulaValueType.fromValueType(lowType));
        final ValueNode high = new ValueNode(highValue, FormulaValueType.fromValueType(highType));

        // Codes 0 to 5 compare the range text with the low value (equal, not equal, less, not
        // greater, greater, not less). Code 6 tests membership in low-to-high, and code 7 negates
        // that.
        switch (item.getRangeCondition().getValue())
        {
        case 0:
            return new BinaryOperatorNode(ExpressionNodeType.Equal, text, low);

        case 1:
            return new BinaryOperatorNode(ExpressionNodeType.NotEqual, text, low);

        case 2:
            return new BinaryOperatorNode(ExpressionNodeType.LessThan, text, low);

        case 3:
            return new BinaryOperatorNode(ExpressionNodeType.NotGreaterThan, text, low);

        case 4:
            return new BinaryOperatorNode(ExpressionNodeType.GreaterThan, text, low);

        case 5:
            return new BinaryOperatorNode(ExpressionNodeType.NotLessThan, text, low);

        case 6:
            return new BinaryOperatorNode(ExpressionNodeType.In, text,
                new BinaryOperatorNode(ExpressionNodeType.RangeTo, low, high));

        case 7:
                 return new UnaryOperatorNode(ExpressionNodeType.Not,
                     new BinaryOperatorNode(
                         ExpressionNodeType.In,
                         text,
                         new BinaryOperatorNode(ExpressionNodeType.RangeTo, low, high)));

        default:
            // With assertions disabled an unknown code yields null, and that null is used as the
            // condition of every clause for the item.
            assert false : "Unexpected HighlightingRangeCondition";
            return null;
        }
    }

    private static FunctionNode convertHFontStyleToExpression(final HighlightingItem item)
    {
        // Font style codes are remapped to the font style function's numbers before the formula
        // text is made.
        final int style = convertHFontStyleToFontColourStyle(item.getFontStyle());
        // -1 means highlighting does not set the font style
        if (style == -1)
        {
            return null;
        }
        else
        {
            return new FunctionNode(FontStyleFunctionFactory.makeFormulaText(style, FormulaInfo.Syntax.crystalSyntax));
        }
    }

    private static int convertHFontStyleToFontColourStyle(HighlightingFontStyle style)
    {
        // Code 0 means no style change. The other codes shift down by one, except that 2 and 3
        // swap: code 2 gives 2 and code 3 gives 1.
        switch (style.getValue())
        {
        case 0:
            return -1;
        case 1:
            return 0;
        case 2:
            return 2;
        case 3:
            return 1;
        case 4:
            return 3;
        default:
            assert false : "Unexpected HighlightingFontStyle";
            return -1;
        }
    }

    /**
     * Side of the object a border line is drawn on. It lets a single border style give different
     * line styles per side.
     */
    private enum LinePosition
    {
        left,
        right,
        top,
        bottom
    }

    /**
     * Returns the function which will specify the highlighting condition for
     * the line style property, or null if highlighting will not set the style.
     */
    private static FunctionNode convertHLineStyleToExpression(final HighlightingItem item,
        final LinePosition linePosition)
    {
        // Null style means this side is not set by the item, so no clause is made for it.
        final LineStyle style = convertHBorderStyleToLineStyle(item.getBorderStyle(), linePosition);
        if (null == style)
        {
            return null;
        }
        // The line style's integer value is what the line-style function text is built from.
        return new FunctionNode(LineStyleFunctionFactory.makeFormulaText(style.intValue(), FormulaInfo.Syntax.crystalSyntax));
    }

    /**
     * Returns the correct line style (or null if no line style) for the style
     * and position.
     */

    private static LineStyle convertHBorderStyleToLineStyle(final HighlightingBorderStyle style,
        final LinePosition position)
    {
        // Codes 1 to 3 give the same line on every side. Codes 4 to 7 draw one line on the named
        // side and no line elsewhere: code 6 gives a single line at the top and none at left,
        // right or bottom. Code 8 gives a double line at the bottom and single lines on the other
        // three sides.
        switch (style.getValue())
        {
        case 0:
            return null;
        case 1:
            return LineStyle.noLine;
        case 2:
            return LineStyle.singleLine;
        case 3:
            return LineStyle.doubleLine;
        case 4:
            switch (position)
            {
            case bottom:
                return LineStyle.singleLine;
            default:
                return LineStyle.noLine;
            }
        case 5:
            switch (position)
            {
            case bottom:
                return LineStyle.doubleLine;
            default:
                return LineStyle.noLine;
            }
        case 6:
            switch (position)
            {
            case top:
                return LineStyle.singleLine;
            default:
                return LineStyle.noLine;
            }
        case 7:
            switch (position)
            {
            case top:
                return LineStyle.doubleLine;
            default:
                return LineStyle.noLine;
            }
        case 8:
            switch (position)
            {
            case bottom:
                return LineStyle.doubleLine;
            default:
                return LineStyle.singleLine;
            }
        default:
            assert false : "Unexpected HighlightingBorderStyle";
            // With assertions disabled an unknown border code is treated like code 0, so the side
            // is left unset.
            return null;
        }
    }
}
