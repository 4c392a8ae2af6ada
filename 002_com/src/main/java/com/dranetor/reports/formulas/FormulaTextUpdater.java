package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.StringValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Logic used to update patterns found in formula text using the formula syntax tree.
 */
public abstract class FormulaTextUpdater
{
    /**
     * Two separate registries: the plain entry point uses the first, the alerting entry point the
     * second. Registration appends, so a provider added twice contributes its definitions twice.
     */
    private final static List<FunctionArgumentUpdateInfoProvider> functionProviders = new ArrayList<FunctionArgumentUpdateInfoProvider>();
    private final static List<FunctionArgumentUpdateInfoProvider> alertingFunctionProviders = new ArrayList<FunctionArgumentUpdateInfoProvider>();

    public synchronized static void registerFunctionProvider(
        FunctionArgumentUpdateInfoProvider provider)
    {
        functionProviders.add(provider);
    }

    public synchronized static void registerAlertingFunctionProvider(
        FunctionArgumentUpdateInfoProvider provider)
    {
        alertingFunctionProviders.add(provider);
    }

    /**
     * The name of the custom function has changed. Rename it in all the formulas that use it.
     * 
     * @param formulasInOrder The formulas in the order that they appear in the report.
     */
    public static void updateFormulaTextWithChangedCustomFunctionName(
        List<? extends FormulaDefinitionBase> formulasInOrder,
        CustomFunctionDefinition customFunction, String newName, FormulaContext formulaContext)
    {
        // Since we need to be able to omit custom functions that use themselves, we will put
        // the one we are actually renaming at the end of the list.
        List listToUse = new ArrayList(formulasInOrder);
        listToUse.remove(customFunction);
        listToUse.add(customFunction);

        updateFormulasText(listToUse, new CustomFunctionNameUpdater(customFunction, newName),
            formulaContext);
    }

    public static void updateFormulaTextWithChangedFunctionArguments(List formulas, String oldValue,
        String newValue, FunctionArgumentUpdateContext updateContext,
        FormulaContext formulaContext)
    {
        // Each update works from an array copy of the providers registered at the time of the
        // call.
        updateFormulaTextWithChangedFunctionArgumentsImpl(formulas, oldValue, newValue,
            updateContext,
            (FunctionArgumentUpdateInfoProvider[])functionProviders
                .toArray(new FunctionArgumentUpdateInfoProvider[0]), formulaContext);
    }

    public static void updateFormulaTextWithChangedAlertingFunctionArguments(List formulas,
        String oldValue, String newValue,
        FunctionArgumentUpdateContext updateContext, FormulaContext formulaContext)
    {
        updateFormulaTextWithChangedFunctionArgumentsImpl(formulas, oldValue, newValue,
            updateContext, (FunctionArgumentUpdateInfoProvider[])alertingFunctionProviders
                .toArray(new FunctionArgumentUpdateInfoProvider[0]), formulaContext);
    }

    /**
     * A value used as a function argument has changed. Update all formulas that pass it to one
     * of the functions supplied by the given providers.
     * 
     * @param updateContext Optional parameter which may be used by implementations of
     *            FunctionDefinitionWithUpdatableArguments.getExpressionsToCheckForUpdate(). The
     *            caller specifies the value and the value is passed unchanged to the update
     *            handlers.
     */
    private static void updateFormulaTextWithChangedFunctionArgumentsImpl(List formulas,
        String oldValue, String newValue,
        FunctionArgumentUpdateContext updateContext,
        FunctionArgumentUpdateInfoProvider[] functionProvider, FormulaContext formulaContext)
    {
        List updateInfoList = new ArrayList();
        // Definitions from all providers are combined into one array. Order matters because
        // appliesToExpression uses the first definition that matches a function node.
        for (int i = 0; i < functionProvider.length; i++)
        {
            FunctionDefinitionWithUpdatableArguments[] providerData = functionProvider[i]
                .getFunctionArgumentUpdateInfo();
            for (int j = 0; j < providerData.length; j++)
            {
                updateInfoList.add(providerData[j]);
            }
        }

        FunctionArgumentUpdater updater = new FunctionArgumentUpdater(oldValue, newValue,
            updateContext, (FunctionDefinitionWithUpdatableArguments[])updateInfoList
                .toArray(new FunctionDefinitionWithUpdatableArguments[updateInfoList.size()]));
        // The same updater is reused for every formula. Only the per-formula FormulaTextUpdateInfo
        // is recreated.
        updateFormulasText(formulas, updater, formulaContext);
    }

    /**
     * 
     * @param formulas list of FormulaDefinitionBase
     */
    private static void updateFormulasText(List formulas, UpdaterHelper updaterHelper,
        FormulaContext formulaContext)
    {
        for (Iterator formulaIt = formulas.iterator(); formulaIt.hasNext();)
        {
            FormulaDefinitionBase formula = (FormulaDefinitionBase)formulaIt.next();
            updateFormulaText(formula, updaterHelper, formulaContext);
        }
    }

    private static void updateFormulaText(FormulaDefinitionBase formula,
        UpdaterHelper updaterHelper, FormulaContext formulaContext)
    {
        FormulaInfo formulaInfo = formula.getFormulaInfo();
        FormulaService formulaService = formulaInfo.getFormulaService();
        String formulaText = formulaInfo.getText();
        // Empty formulas, formulas that did not compile, and formulas the helper rules out are
        // left untouched. Only compiled formulas are parsed here.
        if (formulaText == null || formulaText.length() == 0)
        {
            return;
        }
        if (!FormulaService.isSuccessfullyCompiled(formula, formulaContext))
        {
            return;
        }
        if (!updaterHelper.appliesToFormula(formula))
        {
            return;
        }
        ExpressionNode parsedFormula = null;
        try
        {
            // A parse failure leaves the text unchanged rather than writing a partial update.
            parsedFormula = formulaService.parse(formula, false);
        }
        catch (FormulaException e)
        {
            // shouldn't happen if the formula compiled successfully earlier
            CrystalAssert.ASSERT(false);
            return;
        }
        String newFormulaText = getUpdatedFormulaText(parsedFormula, formula, updaterHelper);
        // The text is only written back when something changed. It keeps its syntax and is
        // invalidated, so cached compile state is not reused.
        if (!formulaText.equals(newFormulaText))
        {
            formulaInfo.setText(newFormulaText, formulaInfo.getSyntax());
            formulaInfo.invalidate();
        }
    }

    /**
     * Searches the formula text of <code>parsedFormula</code> and replaces any instances of
     * oldName with newName.
     */
    private static String getUpdatedFormulaText(ExpressionNode parsedFormula,
        FormulaDefinitionBase formula, UpdaterHelper helper)
    {
        String oldText = formula.getFormulaInfo().getText();
        FormulaTextUpdateInfo updateInfo = new FormulaTextUpdateInfo(oldText);
        generateFormulaTextUpdateInfo(parsedFormula, formula, helper, updateInfo);
        return updateInfo.getUpdatedText();
    }

    /**
     * Generates information needed to properly update <code>formula</code>. The results will be
     * stored in <code>updateInfo</code>.
     * 
     * @param parsedFormula The parsed formula with which the caller wants info.
     * @param formula The same formula passed to
     *            {@link UpdaterHelper#appliesToExpression(FormulaDefinitionBase, ExpressionNode)}.
     * @param helper This object checks if the update applies to a formula or expression and
     *            stores the old and new names.
     * @param updateInfo The object used to keep track of the information needed to update the
     *            formula.
     */
    private static void generateFormulaTextUpdateInfo(ExpressionNode parsedFormula,
        FormulaDefinitionBase formula, UpdaterHelper helper, FormulaTextUpdateInfo updateInfo)
    {
        if (parsedFormula == null)
        {
            return;
        }
        // Null and an empty list both mean nothing in this node needs changing.
        List updateInfos = helper.appliesToExpression(formula, parsedFormula);
        if (updateInfos != null)
        {
            for (int i = 0; i < updateInfos.size(); i++)
            {
                updateInfo.replace((UpdateExpression)updateInfos.get(i), helper.getOldName(),
                    helper.getNewName());
            }

        }
        // Pre-order walk: a node's own replacements are recorded before its children's. This
        // matches text order only when nodes are visited left to right by position, which
        // replace() relies on.
        if (parsedFormula instanceof ParentNode)
        {
            ParentNode parentNode = (ParentNode)parsedFormula;
            for (int i = 0; i < parentNode.size(); i++)
            {
                generateFormulaTextUpdateInfo(parentNode.get(i), formula, helper, updateInfo);
            }
        }
    }

    /**
     * Keeps track of information needed to replace names within a formula's text.
     */
    private static class FormulaTextUpdateInfo
    {
        final String oldText;
        StringBuilder newText;
        int copiedUpToPosition;

        FormulaTextUpdateInfo(String text)
        {
            oldText = text;
            newText = new StringBuilder();
            copiedUpToPosition = 0;
        }

        void replace(UpdateExpression updateExpression, String oldValue, String newValue)
        {
            ExpressionNode expression = updateExpression.getExpression();
            // A zero-width span has no source text to replace, so it is skipped without moving the
            // copy position.
            if (expression.startLocation == expression.endLocation)
            {
                return;
            }
            // Replacements only work in text order: everything before copiedUpToPosition has
            // already been written to newText. A span starting earlier would overlap or reorder
            // the output, so it is dropped.
            if (copiedUpToPosition > expression.startLocation)
            {
                // replacements are expected in text order and must not overlap
                CrystalAssert.ASSERT(false);
                return;
            }
            int startLocation;
            int length;
            if (updateExpression.isUpdateEntireText())
            {
                startLocation = expression.startLocation;
                length = expression.endLocation - expression.startLocation;
            }
            else
            {
                // Only the old name inside the expression is replaced, not the whole span. Both
                // sides are lowercased with the same locale (oldValue was lowercased in
                // UpdaterHelper), so the search ignores case. For example, span 4..13 holding
                // "MyFunc(1)" with oldValue "myfunc" gives index 0, so startLocation is 4 and
                // length is 6.
                length = oldValue.length();
                String expressionText = oldText.substring(expression.startLocation,
                    expression.endLocation).toLowerCase(FormulaParser.formulaLanguageLocale);
                int expressionRelativeStartLocation = expressionText.indexOf(oldValue);

                startLocation = expression.startLocation + expressionRelativeStartLocation;
                // indexOf returns -1 when the name is not in the span. That puts startLocation one
                // before the span, and this check catches it.
                if (startLocation < expression.startLocation)
                {
                    CrystalAssert.ASSERT(false);
                    return;
                }
            }

            // Copy the untouched text since the last replacement, then the new value. Advancing
            // past the replaced characters keeps the next copy from repeating them.
            newText.append(oldText.substring(copiedUpToPosition, startLocation));
            newText.append(newValue);

            copiedUpToPosition = startLocation + length;
        }

        public String getUpdatedText()
        {
            // Appends the tail after the last replacement. Call this once per instance, because a
            // second call would append the tail again.
            newText.append(oldText.substring(copiedUpToPosition));

            return newText.toString();
        }

    }

    /**
     * Defines an interface for classes which determine if a formula or expression needs to be
     * updated based on the content of the expressions and formulas.
     */
    private static abstract class UpdaterHelper
    {
        private final String oldName; // in lowercase; 
        private final String newName;

        UpdaterHelper(String oldName, String newName)
        {
            // oldName is stored lowercase so that replace() can search lowercased text. newName
            // keeps its case because it is written into the formula as given.
            this.oldName = oldName.toLowerCase(FormulaParser.formulaLanguageLocale);
            this.newName = newName;
        }

        final String getOldName()
        {
            return oldName;
        }

        final String getNewName()
        {
            return newName;
        }

        /**
         * At a high level, does this <code>formula</code> contain expressions that reference
         * the thing that we want to update?
         */
        abstract boolean appliesToFormula(FormulaDefinitionBase formula);

        /**
         * Returns a list of {@link UpdateExpression} objects for those expressions that use the
         * thing that we want to update. If the expression does not need updating, null or an
         * empty list will be returned.
         */
        abstract List appliesToExpression(FormulaDefinitionBase formula, ExpressionNode expression);
    }

    /**
     * Wraps an expression. The sole purpose of this class is to keep track of whether we should
     * consider the entire expression to be a single name (e.g., in case we're dealing with
     * function arguments instead of a custom function name).
     */
    private final static class UpdateExpression
    {
        private final ExpressionNode expression;
        private final boolean updateEntireText;

        UpdateExpression(ExpressionNode expression, boolean updateEntireText)
        {
            this.expression = expression;
            this.updateEntireText = updateEntireText;
        }

        final ExpressionNode getExpression()
        {
            return expression;
        }

        final boolean isUpdateEntireText()
        {
            return updateEntireText;
        }
    }

    /**
     * Handles updating custom functions that are renamed.
     */
    private static class CustomFunctionNameUpdater extends UpdaterHelper
    {
        CustomFunctionDefinition customFunction;

        CustomFunctionNameUpdater(CustomFunctionDefinition customFunction, String newName)
        {
            super(customFunction.getFormulaForm(), newName);
            this.customFunction = customFunction;
        }

        /**
         * The function being renamed is processed last, so any formula that uses it is seen before
         * its own definition changes.
         */
        boolean appliesToFormula(FormulaDefinitionBase formula)
        {
            // note that we've put the custom function that's actually being renamed at the end
            // of the list of custom functions to look through, so we should not see that one until
            // we see a custom function that uses it.
            if (formula == customFunction)
            {
                // the custom function's own text is only updated when it is written in Basic syntax
                return (customFunction.getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax);
            }
            // Other formulas apply only if one of their operand fields is this exact function
            // object.
            for (OperandField field : formula.getFormulaInfo().getOperandFields())
            {
                if (field == customFunction)
                {
                    return true;
                }
            }
            return false;
        }

        List appliesToExpression(FormulaDefinitionBase formula, ExpressionNode expression)
        {
            List returnValues = new ArrayList();
            if (formula == customFunction)
            {
                CrystalAssert.ASSERT(customFunction.getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax);
                // In the function's own Basic-syntax text, uses of its name appear as
                // VariableNode, and only the name part is replaced.
                if (expression instanceof VariableNode)
                {
                    if (StringUtil.equalsIgnoreCase(((VariableNode)expression).getName(),
                        getOldName(), FormulaParser.formulaLanguageLocale))
                    {
                        returnValues.add(new UpdateExpression(expression, false));
                        return returnValues;
                    }
                }
                // the definition node itself contains the custom function's name
                else if (expression instanceof CustomFunctionDefinitionNode)
                {
                    returnValues.add(new UpdateExpression(expression, false));
                    return returnValues;
                }
            }
            // when checking for other custom functions, use a Function node (since other custom
            // functions can't be a VariableNode)
            if (expression instanceof FunctionNode)
            {
                FunctionNode functionNode = (FunctionNode)expression;
                // Calls from other formulas are matched by function node name, ignoring case.
                if (functionNode.getName().equalsIgnoreCase(customFunction.getFormulaForm()))
                {
                    returnValues.add(new UpdateExpression(expression, false));
                    return returnValues;
                }
            }
            return returnValues;
        }
    }

    /**
     * Context object for use by {@link FunctionDefinitionWithUpdatableArguments}.
     */
    public static abstract class FunctionArgumentUpdateContext
    {
        // empty; interface to FunctionDefinitionWithUpdatableArguments.getExpressionsToCheckForUpdate()
    }

    /**
     * Handles updating functions whose arguments contain the name or id of something being
     * updated.
     */
    static class FunctionArgumentUpdater extends UpdaterHelper
    {
        FunctionDefinitionWithUpdatableArguments[] functionUpdateInfo;
        FunctionArgumentUpdateContext context;

        FunctionArgumentUpdater(String oldVal, String newVal, FunctionArgumentUpdateContext context,
            FunctionDefinitionWithUpdatableArguments[] functionUpdateInfo)
        {
            // The old value stays unquoted for comparison with literal contents. The new value is
            // quoted so it can be written directly in place of the whole literal.
            super(oldVal, makeFunctionArgumentString(newVal));
            this.functionUpdateInfo = functionUpdateInfo;
            this.context = context;
        }

        private static String makeFunctionArgumentString(String value)
        {
            String quote = "\"";
            // Builds a formula string literal: embedded quotes are doubled and the result is
            // wrapped in quotes. For example, ab"c becomes "ab""c". The matching literal is
            // replaced in full (updateEntireText is true), quotes included.
            return quote + value.replaceAll(quote, quote + quote) + quote;
        }

        boolean appliesToFormula(FormulaDefinitionBase formula)
        {
            for (int i = 0; i < functionUpdateInfo.length; i++)
            {
                // true if any definition reports that this formula might contain the value.
                if (functionUpdateInfo[i].formulaMightNeedUpdating(formula, this.context))
                {
                    return true;
                }
            }
            return false;
        }

        List<UpdateExpression> appliesToExpression(FormulaDefinitionBase formula,
            ExpressionNode expression)
        {
            List<UpdateExpression> returnValues = new ArrayList<UpdateExpression>();
            if (expression instanceof FunctionNode)
            {
                FunctionNode function = (FunctionNode)expression;
                for (int i = 0; i < functionUpdateInfo.length; i++)
                {
                    // A definition matches on name (ignoring case) and argument count. The first
                    // matching definition decides the result, even when it reports nothing to
                    // update.
                    if (function.getName().equalsIgnoreCase(
                        functionUpdateInfo[i].getIdentifier())
                        && function.size() == functionUpdateInfo[i].getArguments().length)
                    {
                        // The definition chooses which argument nodes to test. The context passes
                        // through unchanged from the caller.
                        List expressions = functionUpdateInfo[i].getExpressionsToCheckForUpdate(
                            function, this.context);
                        for (int j = 0; j < expressions.size(); j++)
                        {
                            if (compareNodeToString((ExpressionNode)expressions.get(j),
                                getOldName()))
                            {
                                returnValues.add(new UpdateExpression((ExpressionNode)expressions
                                    .get(j), true));
                            }
                        }
                        return returnValues;
                    }
                }
            }
            return returnValues;
        }

        static boolean compareNodeToString(ExpressionNode node, String oldVal)
        {
            // Only string constants can match. The comparison is against the literal's unquoted
            // contents and ignores case, using the formula locale.
            if (node instanceof ValueNode
                && ((ValueNode)node).getValue() instanceof StringValue
                && StringUtil.equalsIgnoreCase(
                    ((StringValue)((ValueNode)node).getValue()).getString(), oldVal,
                    FormulaParser.formulaLanguageLocale))
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Used by classes which want to provide {@link FormulaTextUpdater} information.
     */
    public interface FunctionArgumentUpdateInfoProvider
    {
        FunctionDefinitionWithUpdatableArguments[] getFunctionArgumentUpdateInfo();
    }

    /**
     * Defines a function definition with the extra information
     * {@link FormulaTextUpdater} needs when updating formulas that contain that function.
     */
    public static interface FunctionDefinitionWithUpdatableArguments extends
        FormulaFunctionDefinition
    {
        /**
         * Return <code>true</code> if <code>formula</code> contains the value that we want to
         * update.
         */
        boolean formulaMightNeedUpdating(FormulaDefinitionBase formula,
            FunctionArgumentUpdateContext context);

        /**
         * Returns the list of {@link ExpressionNode ExpressionNode} objects that
         * {@link FormulaTextUpdater} needs to check for equality with the string name that we
         * want updated.
         */
        List<ExpressionNode> getExpressionsToCheckForUpdate(FunctionNode expression,
            FunctionArgumentUpdateContext context);
    }
}
