/*
 * Turns a list of highlighting items into conditional formatting formulas on a report object's
 * formatting attributes. applyHighlighting walks the items, builds one range condition per item,
 * and builds up to seven function nodes per item: font colour, font style, four border line styles
 * and back colour. Each non-null function becomes an if-clause guarded by that condition. For each
 * property that got clauses, applyConditionalFormula chains them into an if-sequence, merges any
 * existing custom formula (hoisting a leading option loop), renders the result as Crystal syntax
 * text and replaces the map entry. The static builders hold no state; the report definition is the
 * only instance state and is used only to compile an existing formula.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.BinaryOperatorNode;
import com.dranetor.reports.formulas.ConditionalNode;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.ExpressionNodeType;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo.NullTreatment;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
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
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.common.value.ColourValue;
import com.jalrolor.reports.reportdefinition.HighlightingBorderStyle;
import com.jalrolor.reports.reportdefinition.HighlightingFontStyle;
import com.jalrolor.reports.reportdefinition.HighlightingItem;
import com.priterio.reportformulacomponent.formulafunctions.formatting.ColourFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.DefaultAttributeFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.FontStyleFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.formatting.LineStyleFunctionFactory;
import com.priterio.sdk.enums.LineStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds and applies the highlighting conditional formulas.
 */
final class HighlightingFormulaBuilder
{
    /**
     * Captured once from the document at construction; only used by applyConditionalFormula to
     * compile an existing format formula so it can be checked, converted and parsed.
     */
    private final IReportDefinition reportDefinition;

    public HighlightingFormulaBuilder(ReportDocument reportDocument)
    {
        this.reportDefinition = reportDocument.getReportDefinition();
    }


    /**
     * @return the reportDefinition
     */
    private IReportDefinition getReportDefinition()
    {
        return reportDefinition;
    }

    /**
     * Mutates formattingAttributes in place. Items are handled in list order, so within each
     * property's if-sequence an earlier item's clause sits before a later item's. An empty list
     * returns at once and leaves the map untouched.
     */
    public void applyHighlighting(List<HighlightingItem> highlightingItems, Map<Enum, FormattingAttribute> formattingAttributes, ReportObject reportObject)
    {
        if (highlightingItems.isEmpty())
        {
            return ;
        }
        // One clause list per property; a list stays empty when no item sets that property, and
        // then that property's attribute is not rewritten at all.
        List<ConditionalNode> fgColourNodes = new ArrayList<ConditionalNode>();
        List<ConditionalNode> fontStyleNodes = new ArrayList<ConditionalNode>();
        List<ConditionalNode> leftLineStyleNodes = new ArrayList<ConditionalNode>();
        List<ConditionalNode> rightLineStyleNodes = new ArrayList<ConditionalNode>();
        List<ConditionalNode> topLineStyleNodes = new ArrayList<ConditionalNode>();
        List<ConditionalNode> bottomLineStyleNodes = new ArrayList<ConditionalNode>();
        List<ConditionalNode> bgColourNodes = new ArrayList<ConditionalNode>();
        for (final HighlightingItem highlighter : highlightingItems)
        {
            // The same condition node object is shared by every clause this item contributes, up
            // to seven of them across the different properties.
            ParentNode rangeCondition = buildRangeCondition(highlighter);
            FunctionNode fgColourNode = buildColourFunction(highlighter);
            FunctionNode fontStyleNode = buildFontStyleFunction(highlighter);
            // Each side is resolved on its own because combined border styles give different lines
            // per side, e.g. a bottom-only style yields a line on the bottom and noLine on the
            // other three.
            FunctionNode leftLineStyleNode = buildLineStyleFunction(highlighter, BorderSide.left);
            FunctionNode rightLineStyleNode = buildLineStyleFunction(highlighter, BorderSide.right);
            FunctionNode bottomLineStyleNode = buildLineStyleFunction(highlighter, BorderSide.bottom);
            FunctionNode topLineStyleNode = buildLineStyleFunction(highlighter, BorderSide.top);
            FunctionNode bgColourNode = buildBackColourFunction(highlighter);
            // A null function means the item leaves this property alone (auto colour, font style
            // code 0, border code 0), so no clause is added for it.
            if (null != fgColourNode)
            {
                fgColourNodes.add(ConditionalNode.makeIfClause(rangeCondition, fgColourNode));
            }
            if (null != fontStyleNode)
            {
                fontStyleNodes.add(ConditionalNode.makeIfClause(rangeCondition, fontStyleNode));
            }
            if (null != leftLineStyleNode)
            {
                leftLineStyleNodes.add(ConditionalNode.makeIfClause(rangeCondition, leftLineStyleNode));
            }
            if (null != rightLineStyleNode)
            {
                rightLineStyleNodes.add(ConditionalNode.makeIfClause(rangeCondition, rightLineStyleNode));
            }
            if (null != bottomLineStyleNode)
            {
                bottomLineStyleNodes.add(ConditionalNode.makeIfClause(rangeCondition, bottomLineStyleNode));
            }
            if (null != topLineStyleNode)
            {
                topLineStyleNodes.add(ConditionalNode.makeIfClause(rangeCondition, topLineStyleNode));
            }
            if (null != bgColourNode)
            {
                bgColourNodes.add(ConditionalNode.makeIfClause(rangeCondition, bgColourNode));
            }
        }
        // Each list is handed over and gets a final catch-all clause appended by
        // applyConditionalFormula; the lists are not read again here afterwards.
        if (!fgColourNodes.isEmpty())
        {
            applyConditionalFormula(formattingAttributes, FontColourPropertiesEnum.colour, FontColourProperties.class, fgColourNodes, reportObject);
        }
        if (!fontStyleNodes.isEmpty())
        {
            applyConditionalFormula(formattingAttributes, FontColourPropertiesEnum.style, FontColourProperties.class, fontStyleNodes, reportObject);
        }
        if (!leftLineStyleNodes.isEmpty())
        {
            applyConditionalFormula(formattingAttributes, AdornmentPropertiesEnum.leftLineStyle, AdornmentProperties.class, leftLineStyleNodes, reportObject);
        }
        if (!rightLineStyleNodes.isEmpty())
        {
            applyConditionalFormula(formattingAttributes, AdornmentPropertiesEnum.rightLineStyle, AdornmentProperties.class, rightLineStyleNodes, reportObject);
        }
        if (!topLineStyleNodes.isEmpty())
        {
            applyConditionalFormula(formattingAttributes, AdornmentPropertiesEnum.topLineStyle, AdornmentProperties.class, topLineStyleNodes, reportObject);
        }
        if (!bottomLineStyleNodes.isEmpty())
        {
            applyConditionalFormula(formattingAttributes, AdornmentPropertiesEnum.bottomLineStyle, AdornmentProperties.class, bottomLineStyleNodes, reportObject);
        }
        if (!bgColourNodes.isEmpty())
        {
            applyConditionalFormula(formattingAttributes, AdornmentPropertiesEnum.backColour, AdornmentProperties.class, bgColourNodes, reportObject);
        }
    }

    /**
     * Create an if sequence of formula nodes. keeps the previous formula intact
     * @param formattingAttributes
     * @param property
     * @param clazz
     * @param clauses
     * @param reportObject
     */
    private void applyConditionalFormula(Map<Enum, FormattingAttribute> formattingAttributes, Enum property, Class<? extends FormatProperties<?>> clazz,
      List<ConditionalNode> clauses, ReportObject reportObject)
    {
        // Precondition kept by applyHighlighting, which only calls with a non-empty list. This
        // method appends the trailing TRUE clause to the caller's list.
        assert !clauses.isEmpty();
        // look for an existing formatting attribute for this property
        OperatorNode mainNode = new MultiOperatorNode(ExpressionNodeType.Semicolon);
        FormattingAttribute existingFormat = formattingAttributes.get(property);
        // True means the existing formula becomes the fallback clause inside the if-sequence;
        // false with a non-null existingFormula means the text is appended after the sequence
        // instead.
        boolean existingAdded = false; // indicates if existing custom formula should
                        // be added to main node
        String existingFormula = null;
        // An existing formula only counts when it has non-empty text; otherwise existingFormula
        // stays null and the default-attribute fallback is used with nothing appended.
        if (null != existingFormat && null != existingFormat.formatFormulaInfo && null != existingFormat.formatFormulaInfo.formulaText
          && existingFormat.formatFormulaInfo.formulaText.length() > 0)
        {
            existingAdded = true;

            existingFormula = existingFormat.formatFormulaInfo.formulaText;
            // check if it has option loops
            try
            {

                // Compiles the existing text as a format formula for this property, the name index
                // being looked up from the properties class and the property enum together.
                FormatFormulaFieldDefinition ff = (FormatFormulaFieldDefinition) getReportDefinition()
                  .createFormulaField(null, FormulaType.formatFormula,
                    FormatFormulaNameIndex.lookup(clazz, property), existingFormat.formatFormulaInfo.formulaText,
                    existingFormat.formatFormulaInfo.formulaSyntax, existingFormat.formatFormulaInfo.nullTreatment, reportObject, null);
                // No code to work with, so the text is not used as the fallback clause;
                // existingFormula still holds it, so it ends up appended after the sequence.
                if (ff.getFormulaInfo().hasNoCode())
                {
                    // not much we can do
                    existingAdded = false;
                }
                else
                {
                    FormulaService fs = ff.getFormulaInfo().getFormulaService();
                    // The final formula is rendered in Crystal syntax and the existing text is
                    // pasted into it verbatim, so Basic syntax text must be converted first and
                    // re-read from the field.
                    if (existingFormat.formatFormulaInfo.formulaSyntax == Syntax.basicSyntax)
                    {
                        // make sure we work with crystal
                        fs.convertFormula(ff, Syntax.crystalSyntax);
                        existingFormula = ff.getFormulaText();
                    }
                    // Cheap case-insensitive text check so the formula is only parsed when the
                    // word can appear at all.
                    if (existingFormula.toLowerCase().indexOf("option") != -1)
                    {
                        // potential option loops. Check if we really have them
                        // they need to be top level nodes
                        ExpressionNode fNode = fs.parse(ff);
                        if (fNode.getNodeType() == ExpressionNodeType.Semicolon)
                        {
                            MultiOperatorNode mNode = (MultiOperatorNode) fNode;
                            // A loop is hoisted only when it is the first of more than one
                            // top-level statement; an option loop anywhere else stays inside the
                            // pasted text.
                            if (mNode.size() > 1 && mNode.getOperand(0).getNodeType() == ExpressionNodeType.OptionLoop)
                            {
                                ExpressionNode optionLoopNode = mNode.getOperand(0);
                                mainNode.add(optionLoopNode);
                                // we have an option loop.
                                // remove it from the original formula we are
                                // including in sequence
                                existingFormula = existingFormula.substring(0, optionLoopNode.getStartLocation())
                                  + existingFormula.substring(optionLoopNode.getEndLocation() + 1);
                            }
                        }
                    }
                }

            }
            catch (FormulaException x)
            {
                // formula is not valid, can do nothing
                // ignore it
                existingAdded = false;
            }
        }

        // use the existing formula as the last clause of the sequence
        if (existingAdded)
        {
            // The existing formula becomes the final always-true clause, so when no highlight
            // condition matches, the previous custom formula still decides the value. The
            // parentheses and newlines keep its statements together as one branch.
            clauses.add(ConditionalNode.makeIfClause(new ValueNode(BooleanValue.TRUE),
              new TextNode("(\n" + existingFormula+"\n)")));
            mainNode.add(new ParentNode(ExpressionNodeType.IfSequence, clauses
              .toArray(new ExpressionNode[clauses.size()])));
        }
        else
        {
            // set the last one as the false clause
            clauses.add(ConditionalNode.makeIfClause(new ValueNode(BooleanValue.TRUE),
              new FunctionNode(DefaultAttributeFunctionFactory.defaultAttributeFunction.getIdentifier())));
            mainNode.add(new ParentNode(ExpressionNodeType.IfSequence, clauses
              .toArray(new ExpressionNode[clauses.size()])));
            // append the original custom formula as a text node
            if (existingFormula != null)
            {
                // Text that could not be compiled, or that had no code, is kept as a separate
                // trailing statement so the user's formula text survives in the result.
                mainNode.add(new TextNode("(\n" + existingFormula+"\n)"));
            }
        }
        // Rendered with Crystal syntax at indent 0, matching the syntax recorded in the new
        // FormulaDescription below.
        String finalFormula = mainNode.toFormulaText(Syntax.crystalSyntax, 0);
        // save the full formula as new format attribute
        
        if (existingFormat == null)
        {
            // A brand new attribute carrying only the formula, with exceptions as the null
            // treatment.
            formattingAttributes.put(property, new FormattingAttribute(property, new FormulaDescription(finalFormula,
              Syntax.crystalSyntax, NullTreatment.asExceptions)));
        }
        else
        {
            formattingAttributes.remove(property);
            // Keeps the old attribute's name, value and treatNullValueAsValid flag, and its null
            // treatment when it had formula info; otherwise exceptions is used. Only the formula
            // text and its syntax change.
            formattingAttributes.put(property, new FormattingAttribute(existingFormat.attributeName, existingFormat.value, new FormulaDescription(
              finalFormula, Syntax.crystalSyntax,
              existingFormat.formatFormulaInfo == null ? NullTreatment.asExceptions : existingFormat.formatFormulaInfo.nullTreatment), existingFormat.treatNullValueAsValid));
        }
    }


    /**
     * Foreground colour: the auto flag suppresses the clause, and the none flag gives a formula
     * for a null colour.
     */
    private static FunctionNode buildColourFunction(HighlightingItem highlightingItem)
    {
        ColourValue fgColour = highlightingItem.getForegroundColour();
        return makeColourFunction(fgColour, highlightingItem.isForegroundAuto(), highlightingItem
          .isForegroundNone());
    }

    /**
     * Same rules as the foreground builder, applied to the item's background colour and flags.
     */
    private static FunctionNode buildBackColourFunction(HighlightingItem highlightingItem)
    {
        ColourValue bgColour = highlightingItem.getBackgroundColour();
        return makeColourFunction(bgColour, highlightingItem.isBackgroundAuto(), highlightingItem.isBackgroundNone());
    }

    /**
     * When isNeitherNorForegroundDefault is true, null is returned and the property is left
     * unchanged. When isNone is true, the colour text is made for a null colour instead of the
     * item's colour. The conversion runs before both checks, so it happens even when its result is
     * not used.
     */
    private static FunctionNode makeColourFunction(ColourValue colour, boolean isNeitherNorForegroundDefault, boolean isNone)
    {
        com.dranetor.reports.common.value.ColourValue fgColour = (com.dranetor.reports.common.value.ColourValue) V12Primitives
          .convertCrystalValue(colour);
        if (isNeitherNorForegroundDefault)
        {
            return null;
        }
        if (isNone)
        {
            return new FunctionNode(ColourFunctionFactory.makeFormulaTextForColour(null, Syntax.crystalSyntax));
        }
        return new FunctionNode(ColourFunctionFactory.makeFormulaTextForColour(fgColour, Syntax.crystalSyntax));
    }

    /**
     * Compares the item's display name against the endpoint values. Codes 0 to 5 use only the left
     * endpoint. Code 6 builds name In (left RangeTo right), and code 7 wraps that in Not, so with
     * endpoints 10 and 20 it matches values outside that range.
     */
    private static ParentNode buildRangeCondition(HighlightingItem highlightingItem)
    {
        FormulaValue leftValue = (FormulaValue)V12Primitives.convertCrystalValue(highlightingItem.getLeftEndpoint().getValue());
        FormulaValue rightValue = (FormulaValue)V12Primitives.convertCrystalValue(highlightingItem.getRightEndpoint().getValue());
        ValueType leftValueType = V12Primitives.convertValueType(highlightingItem.getLeftEndpoint().getValueType());
        ValueType rightValueType = V12Primitives.convertValueType(highlightingItem.getRightEndpoint().getValueType());
        // The display name is inserted as raw formula text, so it is emitted verbatim rather than
        // as a quoted string value.
        TextNode paramLabel = new TextNode(highlightingItem.getDisplayName());

        // Each endpoint keeps its own declared value type, so the left and right endpoints may
        // carry different formula value types.
        ValueNode leftValueNode = new ValueNode(leftValue, FormulaValueType.fromValueType(leftValueType));
        ValueNode rightValueNode = new ValueNode(rightValue, FormulaValueType.fromValueType(rightValueType));

        switch (highlightingItem.getRangeCondition().getCode())
        {
            case 0:
                return new BinaryOperatorNode(ExpressionNodeType.Equal, paramLabel, leftValueNode);
            case 1:
                return new BinaryOperatorNode(ExpressionNodeType.NotEqual, paramLabel, leftValueNode);
            case 2:
                return new BinaryOperatorNode(ExpressionNodeType.LessThan, paramLabel, leftValueNode);
            case 3:
                return new BinaryOperatorNode(ExpressionNodeType.NotGreaterThan, paramLabel, leftValueNode);
            case 4:
                return new BinaryOperatorNode(ExpressionNodeType.GreaterThan, paramLabel, leftValueNode);
            case 5:
                return new BinaryOperatorNode(ExpressionNodeType.NotLessThan, paramLabel, leftValueNode);
            case 6:
                return new BinaryOperatorNode(ExpressionNodeType.In, paramLabel, new BinaryOperatorNode(
                  ExpressionNodeType.RangeTo, leftValueNode, rightValueNode));
            case 7:
                return new UnaryOperatorNode(ExpressionNodeType.Not, new BinaryOperatorNode(ExpressionNodeType.In,
                  paramLabel, new BinaryOperatorNode(ExpressionNodeType.RangeTo, leftValueNode, rightValueNode)));
            default:
                // An unknown condition code trips the assertion when assertions are enabled;
                // otherwise null is returned.
                assert (false) : ("Unexpected HighlightingRangeCondition");
                break;
        }
        return null;
    }

    /**
     * An index of -1 means the item sets no font style, so no clause is produced for that
     * property.
     */
    private static FunctionNode buildFontStyleFunction(HighlightingItem highlightingItem)
    {
        int fontStyle = toFontStyleIndex(highlightingItem.getFontStyle());
        if (fontStyle == -1)
        {
            return null;
        }
        else
        {
            return new FunctionNode(FontStyleFunctionFactory.makeFormulaText(fontStyle, Syntax.crystalSyntax));
        }
    }

    /**
     * Maps the item's style code to the index the font style function factory takes; the order
     * differs from the codes, e.g. code 2 gives 2 and code 3 gives 1. Code 0 and unknown codes
     * give -1.
     */
    private static int toFontStyleIndex(HighlightingFontStyle highlightingFontStyle)
    {
        switch (highlightingFontStyle.getCode())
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
                assert (false) : ("Unexpected HighlightingFontStyle");
                break;
        }
        return -1;
    }
    
    /**
     * Selects which border edge a combined border style is resolved for.
     */
    enum BorderSide
    {
        left,right,top,bottom;
        
        /**
         * Returns a fresh copy of the constants on every call, so changing the returned array does
         * not affect later calls.
         */
        public static final BorderSide[] allSides()
        {
            return BorderSide.class.getEnumConstants().clone();
        }
        
        /**
         * Enum.valueOf lookup: the name must match a constant exactly, and an unknown name throws
         * IllegalArgumentException.
         */
        public static BorderSide byName(String name)
        {
            return BorderSide.valueOf(BorderSide.class, name);
        }
    }

    /**
     * A null line style means this side is left unchanged; otherwise the factory gets the style's
     * integer value.
     */
    private static FunctionNode buildLineStyleFunction(HighlightingItem highlightingItem, BorderSide side)
    {
        LineStyle lineStyle = resolveLineStyle(highlightingItem.getBorderStyle(), side);
        if (null == lineStyle)
        {
            return null;
        }
        else
        {
            return new FunctionNode(LineStyleFunctionFactory.makeFormulaText(lineStyle.intValue(),
              Syntax.crystalSyntax));
        }
    }

    /**
     * Codes 0 to 3 apply the same result to every side, with 0 meaning no change. Codes 4 to 8
     * vary by side: e.g. code 8 gives a double line on the bottom and single lines on left, right
     * and top, while code 4 gives a single bottom line and noLine elsewhere.
     */
    private static LineStyle resolveLineStyle(HighlightingBorderStyle borderStyle, BorderSide side)
    {
        // if all sides, pick the correct line based on side else it is uniform border
        switch (borderStyle.getCode())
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
                switch (side)
                {
                    case bottom:
                        return LineStyle.singleLine;
                    default:
                        return LineStyle.noLine;
                }
            case 5:
                switch (side)
                {
                    case bottom:
                        return LineStyle.doubleLine;
                    default:
                        return LineStyle.noLine;
                }
            case 6:
                switch (side)
                {
                    case top:
                        return LineStyle.singleLine;
                    default:
                        return LineStyle.noLine;
                }
            case 7:
                switch (side)
                {
                    case top:
                        return LineStyle.doubleLine;
                    default:
                        return LineStyle.noLine;
                }
            case 8:
                switch (side)
                {
                    case bottom:
                        return LineStyle.doubleLine;
                    default:
                        return LineStyle.singleLine;
                }

            default:
                // An unknown code trips the assertion when assertions are enabled; otherwise it
                // falls through and null is returned, so no clause is made for this side.
                assert (false) : ("Unexpected HighlightingBorderStyle");
        }
        return null;
    }
}
