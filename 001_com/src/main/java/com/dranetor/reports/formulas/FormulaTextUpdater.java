/*
 * Rewrites the source text of formulas, either to rename a custom function or to replace a string
 * literal passed as an argument to selected functions. Each public entry point builds a Matcher
 * and hands it to updateFormulas, which visits every formula. updateFormula skips empty,
 * uncompiled or non-matching formulas, parses the rest and walks the expression tree, asking the
 * matcher which nodes to change. A Rewriter copies the original text up to each match and splices
 * in the replacement, so matches must arrive in increasing source position. Argument-update
 * providers live in two static lists shared by all callers and filled through the synchronized
 * register methods.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.StringValue;

import java.util.ArrayList;
import java.util.List;

public abstract class FormulaTextUpdater {

    /**
     * Providers consulted by updateFunctionArguments; duplicates are kept, so a provider
     * registered twice contributes its infos twice.
     */
    private final static List<FunctionArgumentUpdateInfoProvider> defaultProviders = new ArrayList<>();

    private final static List<FunctionArgumentUpdateInfoProvider> alternateProviders = new ArrayList<>();

    public static synchronized void registerProvider(FunctionArgumentUpdateInfoProvider infoProvider) {
        defaultProviders.add(infoProvider);
    }

    public static synchronized void registerAlternateProvider(FunctionArgumentUpdateInfoProvider infoProvider) {
        alternateProviders.add(infoProvider);
    }

    /**
     * Works on a copy, so the caller's list is untouched; remove then add moves the definition to
     * the end, or appends it if absent, so it is rewritten after every other formula.
     */
    public static void renameCustomFunction(List<? extends FormulaDefinitionBase> formulas, CustomFunctionDefinition functionDef, String replacement, FormulaContext context) {
        List formulas2 = new ArrayList(formulas);
        formulas2.remove(functionDef);
        formulas2.add(functionDef);
        FormulaTextUpdater.updateFormulas(formulas2, new CustomFunctionMatcher(functionDef, replacement), context);
    }

    /**
     * The provider list is copied to an array at call time; providers registered later are not
     * used by this call.
     */
    public static void updateFunctionArguments(List formulas, String lowerText, String replacement, FunctionArgumentUpdateContext updateContext, FormulaContext formulaContext) {
        FormulaTextUpdater.updateFunctionArgumentsWith(formulas, lowerText, replacement, updateContext, defaultProviders.toArray(new FunctionArgumentUpdateInfoProvider[0]), formulaContext);
    }

    public static void updateAlternateFunctionArguments(List formulas, String lowerText, String replacement, FunctionArgumentUpdateContext updateContext, FormulaContext formulaContext) {
        FormulaTextUpdater.updateFunctionArgumentsWith(formulas, lowerText, replacement, updateContext, alternateProviders.toArray(new FunctionArgumentUpdateInfoProvider[0]), formulaContext);
    }

    /**
     * Flattens every provider's infos into one array in registration order; a provider returning
     * an empty array adds nothing.
     */
    private static void updateFunctionArgumentsWith(List formulas, String lowerText, String replacement, FunctionArgumentUpdateContext updateContext, FunctionArgumentUpdateInfoProvider[] providers, FormulaContext formulaContext) {
        ArrayList<FunctionDefinitionWithUpdatableArguments> arrayList = new ArrayList<FunctionDefinitionWithUpdatableArguments>();
        for (FunctionArgumentUpdateInfoProvider provider : providers) {
            FunctionDefinitionWithUpdatableArguments[] infos = provider.getFunctionArgumentUpdateInfo();
            for (FunctionDefinitionWithUpdatableArguments info : infos) {
                arrayList.add(info);
            }
        }
        FunctionDefinitionWithUpdatableArguments[] fduArgs = arrayList.toArray(new FunctionDefinitionWithUpdatableArguments[arrayList.size()]);
        FunctionArgumentMatcher matcher = new FunctionArgumentMatcher(lowerText, replacement, updateContext, fduArgs);
        FormulaTextUpdater.updateFormulas(formulas, matcher, formulaContext);
    }

    /**
     * Each element is cast to FormulaDefinitionBase, so any other element type fails with
     * ClassCastException.
     */
    private static void updateFormulas(List formulas, Matcher matcher, FormulaContext formulaContext) {
        for (FormulaDefinitionBase formulaDefBase : (List<FormulaDefinitionBase>) formulas) {
            FormulaTextUpdater.updateFormula(formulaDefBase, matcher, formulaContext);
        }
    }

    /**
     * Checks run cheapest first: empty text, then compile state, then the matcher's per-formula
     * filter, and only then the parse.
     */
    private static void updateFormula(FormulaDefinitionBase formulaDefBase, Matcher matcher, FormulaContext formulaContext) {
        FormulaInfo formulaInfo = formulaDefBase.getFormulaInfo();
        FormulaService formulaService = formulaInfo.getFormulaService();
        String text = formulaInfo.getText();
        if (text == null || text.length() == 0 || !FormulaService.isSuccessfullyCompiled(formulaDefBase, formulaContext)) {
            return;
        }
        if (!matcher.matches(formulaDefBase)) {
            return;
        }
        ExpressionNode expressionNode = null;
        try {
            expressionNode = formulaService.parse(formulaDefBase, false);
        }
        catch (FormulaException e) {
            // A formula that reported a successful compile but fails to parse is flagged and left
            // unchanged.
            CrystalAssert.ASSERT(false);
            return;
        }
        String newText = FormulaTextUpdater.rewriteText(expressionNode, formulaDefBase, matcher);
        // Text is written back only when it changed, keeping the old syntax; invalidate follows so
        // state derived from the old text is dropped.
        if (!text.equals(newText)) {
            formulaInfo.setText(newText, formulaInfo.getSyntax());
            formulaInfo.invalidate();
        }
    }

    private static String rewriteText(ExpressionNode expressionNode, FormulaDefinitionBase formulaDefBase, Matcher matcher) {
        // The Rewriter gets the same text that was just parsed, so node start and end locations
        // index directly into it.
        Rewriter rewriter = new Rewriter(formulaDefBase.getFormulaInfo().getText());
        FormulaTextUpdater.rewriteNodes(expressionNode, formulaDefBase, matcher, rewriter);
        return rewriter.build();
    }

    /**
     * Pre-order walk: a node's own matches are applied before its children, in child index order,
     * which keeps Rewriter positions increasing as long as matches do not overlap.
     */
    private static void rewriteNodes(ExpressionNode expressionNode, FormulaDefinitionBase formulaDefBase, Matcher matcher, Rewriter rewriter) {
        if (expressionNode == null) {
            return;
        }
        // A null result is allowed and means no matches at this node.
        List updateExpressions = matcher.findMatches(formulaDefBase, expressionNode);
        if (updateExpressions != null) {
            for (int i = 0; i < updateExpressions.size(); ++i) {
                rewriter.replaceMatch((UpdateExpression)updateExpressions.get(i), matcher.getLowerText(), matcher.getReplacement());
            }
        }
        if (expressionNode instanceof ParentNode) {
            ParentNode parentNode = (ParentNode)expressionNode;
            for (int i = 0; i < parentNode.size(); ++i) {
                FormulaTextUpdater.rewriteNodes(parentNode.get(i), formulaDefBase, matcher, rewriter);
            }
        }
    }

    /**
     * Holds the search text, lowered once, and the replacement text shared by all nodes of a run.
     */
    private abstract static class Matcher {

        private final String lowerText;

        private final String replacement;

        Matcher(String lowerText, String replacement) {
            // Lowering with an explicit locale keeps the result independent of the default locale.
            this.lowerText = lowerText.toLowerCase(FormulaParser.US_LOCALE);
            this.replacement = replacement;
        }

        final String getLowerText() {
            return this.lowerText;
        }

        final String getReplacement() {
            return this.replacement;
        }

        /**
         * Per-formula filter used to skip the parse; findMatches then works per node.
         */
        abstract boolean matches(FormulaDefinitionBase formulaDefBase);

        abstract List findMatches(FormulaDefinitionBase formulaDefBase, ExpressionNode expressionNode);
    }

    public static interface FunctionArgumentUpdateInfoProvider {
        public FunctionDefinitionWithUpdatableArguments[] getFunctionArgumentUpdateInfo();
    }

    /**
     * Renames calls to a custom function; the old name is the function's formula form and the new
     * name is inserted unquoted.
     */
    private static class CustomFunctionMatcher extends Matcher {
        CustomFunctionDefinition function;

        CustomFunctionMatcher(CustomFunctionDefinition f, String newFunctionName) {
            super(f.getFormulaForm(), newFunctionName);
            this.function = f;
        }

        @Override
        boolean matches(FormulaDefinitionBase formulaDefBase) {
            // The definition's own text is only rewritten when it is in basic syntax.
            if (formulaDefBase == this.function) {
                return this.function.getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax;
            }
            FormulaInfo formulaInfo = formulaDefBase.getFormulaInfo();
            // Any other formula matches only if its operand fields contain this exact definition
            // object (identity, not equality).
            OperandField[] operandFields = formulaInfo.getOperandFields().toArray(new OperandField[0]);
            for (OperandField operandField : operandFields) {
                if (operandField != this.function) continue;
                return true;
            }
            return false;
        }

        @Override
        List findMatches(FormulaDefinitionBase formulaDefBase, ExpressionNode expressionNode) {
            ArrayList<UpdateExpression> classesThatNeedUpdating = new ArrayList<UpdateExpression>();
            // Inside the definition, a variable with the old name and the definition node itself
            // are marked; the Rewriter later finds the old name within each span.
            if (formulaDefBase == this.function) {
                CrystalAssert.ASSERT(this.function.getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax);
                if (expressionNode instanceof VariableNode) {
                    if (StringUtil.equalsIgnoreCase(((VariableNode)expressionNode).getName(), this.getLowerText(), FormulaParser.US_LOCALE)) {
                        classesThatNeedUpdating.add(new UpdateExpression(expressionNode, false));
                        return classesThatNeedUpdating;
                    }
                } else if (expressionNode instanceof CustomFunctionDefinitionNode) {
                    classesThatNeedUpdating.add(new UpdateExpression(expressionNode, false));
                    return classesThatNeedUpdating;
                }
            }
            // Calls are matched by name ignoring case, anywhere, including within the definition.
            if (expressionNode instanceof FunctionNode && ((FunctionNode)expressionNode).getName().equalsIgnoreCase(this.function.getFormulaForm())) {
                classesThatNeedUpdating.add(new UpdateExpression(expressionNode, false));
                return classesThatNeedUpdating;
            }
            return classesThatNeedUpdating;
        }
    }

    static class FunctionArgumentMatcher extends Matcher {
        FunctionDefinitionWithUpdatableArguments[] functions;

        FunctionArgumentUpdateContext context;

        /**
         * The replacement is quoted once here, so every matched literal is replaced by a
         * ready-made string literal.
         */
        FunctionArgumentMatcher(String lowerText, String replacement, FunctionArgumentUpdateContext context, FunctionDefinitionWithUpdatableArguments[] functionsWithUpdatableArguments) {
            super(lowerText, FunctionArgumentMatcher.quote(replacement));
            this.functions = functionsWithUpdatableArguments;
            this.context = context;
        }

        /**
         * Wraps in double quotes and doubles embedded ones: a"b becomes "a""b".
         */
        private static String quote(String s) {
            String r = "\"";
            return '\"' + s.replaceAll(r, "" + '\"' + '\"') + '\"';
        }

        @Override
        boolean matches(FormulaDefinitionBase formulaDefBase) {
            // True as soon as any function definition reports the formula might need updating.
            for (FunctionDefinitionWithUpdatableArguments udfa : this.functions) {
                if (!udfa.formulaMightNeedUpdating(formulaDefBase, this.context)) continue;
                return true;
            }
            return false;
        }

        @Override
        List<UpdateExpression> findMatches(FormulaDefinitionBase formulaDefBase, ExpressionNode expressionNode) {
            ArrayList<UpdateExpression> expressionsThatNeedUpdating = new ArrayList<UpdateExpression>();
            if (expressionNode instanceof FunctionNode) {
                FunctionNode fNode = (FunctionNode)expressionNode;
                for (FunctionDefinitionWithUpdatableArguments udfa : this.functions) {
                    // The first definition with the same identifier (ignoring case) and argument
                    // count claims the node; the method returns after it even with no hits, so
                    // later definitions are not tried.
                    if (!fNode.getName().equalsIgnoreCase(udfa.getIdentifier()) || fNode.size() != udfa.getArguments().length) continue;
                    List<ExpressionNode> pairs = udfa.getExpressionsToCheckForUpdate(fNode, this.context);
                    for (int i = 0; i < pairs.size(); ++i) {
                        // Only string literals equal to the search text ignoring case qualify;
                        // quoted=true replaces the whole literal span, its quotes included.
                        if (!FunctionArgumentMatcher.matchesStringValue(pairs.get(i), this.getLowerText())) continue;
                        expressionsThatNeedUpdating.add(new UpdateExpression(pairs.get(i), true));
                    }
                    return expressionsThatNeedUpdating;
                }
            }
            return expressionsThatNeedUpdating;
        }

        static boolean matchesStringValue(ExpressionNode exprNode, String lowerText) {
            if (exprNode instanceof ValueNode && ((ValueNode)exprNode).getValue() instanceof StringValue && StringUtil.equalsIgnoreCase(((StringValue)((ValueNode)exprNode).getValue()).getString(), lowerText, FormulaParser.US_LOCALE)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Builds the new text piecewise; position is the index of the first original character not yet
     * copied.
     */
    private static class Rewriter {
        final String originalText;

        StringBuilder result;

        int position;

        Rewriter(String originalText) {
            this.originalText = originalText;
            this.result = new StringBuilder();
            this.position = 0;
        }

        void replaceMatch(UpdateExpression updateExpr, String lowerText, String replacement) {
            int start;
            int length;
            ExpressionNode node = updateExpr.getNode();
            // Zero-length spans have no text to replace.
            if (node.startLocation == node.endLocation) {
                return;
            }
            // Matches that overlap or go backward are flagged and skipped rather than corrupting
            // the output.
            if (this.position > node.startLocation) {
                CrystalAssert.ASSERT(false);
                return;
            }
            // Quoted: the whole span is replaced. Unquoted: only lowerText inside the span is
            // replaced, e.g. span "MyFunc (x)" with lowerText "myfunc" gives start = startLocation
            // and length 6.
            if (updateExpr.isQuoted()) {
                start = node.startLocation;
                length = node.endLocation - node.startLocation;
            } else {
                length = lowerText.length();
                // indexOf finds the first occurrence of the old name in the lowered span; -1 when
                // absent makes start fall below startLocation and triggers the assert.
                String name = this.originalText.substring(node.startLocation, node.endLocation).toLowerCase(FormulaParser.US_LOCALE);
                start = node.startLocation + name.indexOf(lowerText);
                if (start < node.startLocation) {
                    CrystalAssert.ASSERT(false);
                    return;
                }
            }
            // Example: text "x + MyFunc(1)", position 0, match at 4 with length 6 and replacement
            // "NewF" gives result "x + NewF" and position 10.
            this.result.append(this.originalText.substring(this.position, start));
            this.result.append(replacement);
            this.position = start + length;
        }

        /**
         * Appends the uncopied tail, e.g. "(1)" in the example above; call once, after all
         * replaceMatch calls.
         */
        public String build() {
            this.result.append(this.originalText.substring(this.position));
            return this.result.toString();
        }
    }

    /**
     * Pairs a node with how to replace it: quoted replaces the whole span, unquoted only the old
     * name inside it.
     */
    private final static class UpdateExpression {
        private final ExpressionNode node;

        private final boolean quoted;

        UpdateExpression(ExpressionNode updNode, boolean updQuoted) {
            this.node = updNode;
            this.quoted = updQuoted;
        }

        final ExpressionNode getNode() {
            return this.node;
        }

        final boolean isQuoted() {
            return this.quoted;
        }
    }

    /**
     * formulaMightNeedUpdating is a coarse per-formula filter; getExpressionsToCheckForUpdate
     * picks the argument nodes of a call that are tested against the search text.
     */
    public static interface FunctionDefinitionWithUpdatableArguments
    extends FormulaFunctionDefinition {
        public boolean formulaMightNeedUpdating(FormulaDefinitionBase formulaDefBase, FunctionArgumentUpdateContext updateContext);

        public List<ExpressionNode> getExpressionsToCheckForUpdate(FunctionNode functionNode, FunctionArgumentUpdateContext updateContext);
    }

    /**
     * Has no members; the matcher passes it unchanged to each function definition's methods.
     */
    public static abstract class FunctionArgumentUpdateContext {
    }

}
