package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.StringValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Rewrites formula text by splicing replacement strings into the original text at node offsets.
 * Text outside the replaced spans is kept exactly as it was.
 */
public abstract class FormulaTextUpdater
{

    /**
     * @param formulas The formulas to be updated.
     * @param customFunction The custom function being updated.
     * @param updatedFormulaText The replacement name of the custom function.
     * @param formulaContext The formula context.
     */
    public static void updateCustomFunctionText(
                List formulas, 
                CustomFunctionDefinition customFunction,
                String updatedFormulaText,
                FormulaContext formulaContext)
    {
        // Works on a copy, so the caller's list is not changed. The custom function goes last,
        // even if it was not in the list, so formulas that call it are processed while it still
        // has its old text.
        List formulas2 = new ArrayList(formulas);
        
        // Make sure the custom function is at the end of the list.
        formulas2.remove(customFunction);
        formulas2.add(customFunction);

        applyToAll(formulas2, new CustomFunctionUpdater(customFunction, updatedFormulaText), formulaContext);
    }

    public static void updateFunctionArguments(
                List formulas, 
                String oldValue,
                String newValue,
                FunctionArgumentUpdateContext context,
                FunctionArgumentUpdateInfoProvider[] providers,
                FormulaContext formulaContext )
    {
        // Updatable functions from all providers are merged into one array, so a single updater
        // checks them all.
        List allFunctions = new ArrayList();

        for( int i=0 ; i < providers.length ; i++ )
        {
            FunctionDefinitionWithUpdatableArguments[] updatableFunctions = 
                            providers[i].getUpdatableFunctions();
            
            for( int x=0 ; x < updatableFunctions.length ; x++ )
                allFunctions.add( updatableFunctions[x] );
        }

        FunctionArgumentUpdater updater = 
            new FunctionArgumentUpdater( oldValue, newValue, context,
                (FunctionDefinitionWithUpdatableArguments[])
                allFunctions.toArray( 
                    new FunctionDefinitionWithUpdatableArguments[
                                    allFunctions.size()] ));

        applyToAll( formulas, updater, formulaContext );
    }

    /**
     * Runs the rule to each formula
     * @param formulas the formulas for which to run the rule.
     * @param rule the rule to run
     */
    private static void applyToAll(List formulas, UpdateRule rule,
                FormulaContext formulaContext)
    {
        for (Iterator iter = formulas.iterator(); iter.hasNext();)
        {
            FormulaDefinitionBase formula = (FormulaDefinitionBase) iter.next();
            applyToFormula(formula, rule, formulaContext);
        }
    }

    /**
     * Runs the rule to a given formula.
     * @param formula the formula for which to run the rule.
     * @param rule the rule to run
     */
    private static void applyToFormula (FormulaDefinitionBase formula, 
                UpdateRule rule, FormulaContext formulaContext)
    {
        FormulaInfo info = formula.getFormulaInfo();
        FormulaService service = info.getFormulaService();

        String oldText = info.getText();
        // Compiling here can compile the formula as a side effect. Formulas that fail are left
        // alone.
        if (oldText == null || oldText.length() == 0 ||
                FormulaService.isSuccessfullyCompiled(formula, formulaContext) == false)
        {
            // Do not update a formula text which is empty or cannot be compiled.
            return;
        }

        if (rule.matchesFormula(formula) == false)
            return;

        ExpressionNode parse = null;
        try
        {
            //parse the formula
            parse = service.parse(formula, false);
        }
        catch (FormulaException e)
        {
            // The formula compiled, so it is expected to parse.
            CrystalAssert.assertTrue(false);
            return;
        }

        String updatedText = applyRule(parse, formula, rule);

        // Text is written and the formula invalidated only when something changed, so untouched
        // formulas keep their compiled state.
        if (oldText.equals(updatedText) == false)
        {
            //save the generated text to the data store.
            info.setText(updatedText, info.getSyntax());
            //inform the formula that it's been modified.
            info.invalidate();
        }
    }

    /**
     * @param parse root of parse tree
     * @param formula the formula being updated
     * @param rule the rule to apply
     * @return the updated formula text.
     */
    private static String applyRule(ExpressionNode parse, FormulaDefinitionBase formula, UpdateRule rule)
    {
        ReplacementApplier applier = new ReplacementApplier(formula.getFormulaInfo().getText());

        applyRuleToTree(parse, formula, rule, applier);
        return applier.getResult();
    }

    /**
     * Recursive method to apply a rule.
     * @param expr parse tree node to look at
     * @param formula containing formula
     * @param rule the rule to apply
     * @param applier the current applier which records updates
     */
    private static void applyRuleToTree (ExpressionNode expr,
                        FormulaDefinitionBase formula,
                        UpdateRule rule,
                        ReplacementApplier applier)
    {
        if (expr == null)
            return;

        List replacements = rule.findReplacements(formula, expr);

        if (replacements != null)
        {
            for (int i = 0; i < replacements.size(); i++)
            {
                applier.appendReplacement((Replacement)replacements.get(i), rule.getLowerName(), rule.getReplacement());
            }
        }

        if (expr instanceof ParentNode)
        {
            ParentNode pn = (ParentNode)expr;

            for (int i = 0; i < pn.size(); i++)
            {
                applyRuleToTree(pn.get(i), formula, rule, applier);
            }
        }
    }


    /**
     * Abstract base class for updates.  These classes are responsible for deciding if the update needs to be applied,
     * and for finding replacements.
     */
    private static abstract class UpdateRule
    {
        private final String lowerName;
        private final String replacement;


        /**
         * @param lowerName name to match.
         * @param replacement the replacement.
         */
        UpdateRule(String lowerName, String replacement)
        {
            // Lowercased once with the fixed locale. Every comparison against it ignores case.
            this.lowerName = lowerName.toLowerCase(FormulaConstants.LOCALE);
            this.replacement = replacement;
        }

        /**
         * @return name to match.
         */
        final String getLowerName()
        {
            return lowerName;
        }


        /**
         * @return replacement.
         */
        final String getReplacement()
        {
            return replacement;
        }


        /**
         * Called once per formula that might need updating.  Returns whether this rule applies to this formula.
         * @param formula the formula which we might want to update
         * @return true if rule applies
         */
        abstract boolean matchesFormula(FormulaDefinitionBase formula);


        /**
         * Called once per expression within a formula that needs updating.
         * @param expr the expression to test and if necessary provide replacements for.
         * @return list of Replacement.
         */
        abstract List findReplacements(FormulaDefinitionBase formula, ExpressionNode expr);


    }


    /**
     * Class which represents a replacement required for updating a formula.
     */
    private static final class Replacement
    {
        private final ExpressionNode node;
        private final boolean fromArgument;

        /**
         *
         * @param node the expression node to be replaced.
         * @param fromArgument direct replacement of entry in node if true otherwise just a name.
         */
        Replacement(
            ExpressionNode node,
            boolean fromArgument)
        {
            this.node = node;
            this.fromArgument = fromArgument;
        }


        /**
         * @return node containing replacement.
         */
        final ExpressionNode getNode()
        {
            return node;
        }


        final boolean isFromArgument()
        {
            return fromArgument;
        }


    }



    /**
     * Update rule for replacing all references to a custom function with its new name.
     */
    private static class CustomFunctionUpdater extends UpdateRule
    {
        CustomFunctionDefinition customFunction;


        /**
         * Creates a new CustomFunctionUpdater
         *
         * @param definition of function we are trying to replace.
         * @param replacement with the replacement name.
         */
        CustomFunctionUpdater(CustomFunctionDefinition definition, String replacement)
        {
            // The name to match is the function's formula form.
            super(definition.getFormulaForm(), replacement);
            this.customFunction = definition;
        }

        /**
         * @param formula formula being searched
         * @return true if the formula is the Basic Syntax custom function itself
         * or refers to it as an operand field
         */
        @Override
        boolean matchesFormula(FormulaDefinitionBase formula)
        {
            // The function's own text is updated only when it is written in Basic syntax. Any
            // other formula qualifies only if its operand fields contain this function object.
            if (formula == customFunction)
            {
                return customFunction.getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax;
            }
            else
            {
                Set fields = formula.getFormulaInfo().getOperandFields();

                for (Iterator iter = fields.iterator(); iter.hasNext();)
                {
                    if (iter.next() == customFunction)
                        return true;
                }

                return false;
            }
        }

        /**
         * Detects cases where the custom function is the formula itself or is called by the formula by name.
         * @param formula formula being tested
         * @param expr expression being tested
         * @return list of replacement
         */
        @Override
        List findReplacements(FormulaDefinitionBase formula, ExpressionNode expr)
        {
            List replacements = new ArrayList();


            // see if this node belongs to the function being modified
            if (formula == customFunction)
            {
                CrystalAssert.assertTrue(customFunction.getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax);

                if (expr instanceof VariableNode)
                {
                    if (StringUtil.equalsIgnoreCase(((VariableNode)expr).getName(), getLowerName(), FormulaConstants.LOCALE))
                    {
                        replacements.add(new Replacement(expr, false));
                        return replacements;

                    }
                }
                else if (expr instanceof CustomFunctionDefinitionNode)
                {
                    replacements.add(new Replacement(expr, false));
                    return replacements;
                }
            }

            // is it a reference to the custom function
            if (expr instanceof FunctionNode && ((FunctionNode)expr).getName().equalsIgnoreCase(customFunction.getFormulaForm()))
            {
                replacements.add(new Replacement(expr, false));
                return replacements;
            }

            return replacements;
        }
    }


    /**
     * Updater that replaces matching string literal arguments of updatable functions.
     * A formula is updated if any of the updatable functions matches it.
     */
    static class FunctionArgumentUpdater extends UpdateRule
    {

        FunctionDefinitionWithUpdatableArguments[] updatableFunctions;
        FunctionArgumentUpdateContext updateContext;

        FunctionArgumentUpdater(
            String oldValue,
            String newValue,
            FunctionArgumentUpdateContext context,
            FunctionDefinitionWithUpdatableArguments[] updatableFunctions )
        {
            // The old value becomes the match name. The new value is wrapped in double quotes with
            // inner quotes doubled, e.g. He said "hi" becomes "He said ""hi""". Neither the quote
            // nor its doubled form is special in a regex, so replaceAll acts as a plain replace.
            super( oldValue,  quoteString(newValue));

            this.updatableFunctions = updatableFunctions;
            this.updateContext = context;
        }

        private static String quoteString( String s )
        {
            String quote = "\"";

            return quote + s.replaceAll( quote, quote+quote ) +quote;
        }
    
        @Override
        boolean matchesFormula(FormulaDefinitionBase formula)
        {
            int x;

            for( x=0 ; x < updatableFunctions.length ; x++ )
            {
                if( updatableFunctions[x].matchesUpdate( formula, updateContext ))
                    return true;
            }
            return false;
        }

        @Override
        List findReplacements(FormulaDefinitionBase formula, ExpressionNode expr)
        {
            List replacements = new ArrayList();

            if (expr instanceof FunctionNode)
            {
                FunctionNode func = (FunctionNode)expr;

                int x;
                for( x=0 ; x < updatableFunctions.length ; x++ )
                {
                    // A call matches on identifier, ignoring case, and on exact argument count.
                    // The first matching definition decides and no others are tried.
                    if( func.getName().equalsIgnoreCase( updatableFunctions[x].getIdentifier() )
                        && func.size() == updatableFunctions[x].getArguments().length ) 
                    {
                        ExpressionNodeList updatableArguments = 
                            updatableFunctions[x].getUpdatableArguments( func, updateContext );

                        for( int i=0 ; i < updatableArguments.size() ; i++ )
                        {
                            // Only string-literal arguments equal to the old value, ignoring case,
                            // are replaced, and their whole span, quotes included, is overwritten.
                            if( isStringLiteral( updatableArguments.get(i), 
                                    getLowerName()))
                                replacements.add( 
                                    new Replacement( updatableArguments.get(i), true ));
                        }

                        return replacements;
                    }
                }

            }
            return replacements;
        }
        
        static boolean isStringLiteral( ExpressionNode expr,
                        String lowerName )
        {
            if( expr instanceof ValueNode )
            {
                if( ((ValueNode)expr).getValue() instanceof StringValue && StringUtil.equalsIgnoreCase(
                    ((StringValue)((ValueNode)expr).getValue()).getString(),
                    lowerName, FormulaConstants.LOCALE ))
                    return true;
            }
            return false;
        }
    }


    static public interface FunctionArgumentUpdateInfoProvider
    {
        FunctionDefinitionWithUpdatableArguments[] getUpdatableFunctions();
        
    }


    static public interface FunctionDefinitionWithUpdatableArguments extends
        FormulaFunctionDefinition 
    {
        boolean matchesUpdate( 
            FormulaDefinitionBase formula, 
            FunctionArgumentUpdateContext context );
        
        ExpressionNodeList getUpdatableArguments(
            FunctionNode function, 
            FunctionArgumentUpdateContext context );
    }


    static public abstract class FunctionArgumentUpdateContext
    {
    }

    /**
     * Builds the new text from the original. position is the index in text up to which output has
     * been produced. Replacements must come in ascending, non-overlapping order. Example:
     * "foo(1)+foo(2)" with name "foo" and replacement "bar": spans 0..6 and 7..13 give
     * "bar(1)+bar(2)".
     */
    private static class ReplacementApplier
    {
        final String text;

        StringBuilder result;
        int position;

        ReplacementApplier(String text)
        {
            this.text = text;
            this.result = new StringBuilder();
            this.position = 0;

        }


        /**
         * Performs the appending.
         * @param replacement replacement
         * @param name name to replace
         * @param replacementText the replacement to make
         */
        void appendReplacement(Replacement replacement, String name, String replacementText)
        {
            ExpressionNode node = replacement.getNode();

            // A zero-length span has no text location to edit.
            if (node.startLocation == node.endLocation)
            {
                // the node has no text location.
                return;
            }

            // Overlapping or out-of-order replacement: asserts and is dropped.
            if (position > node.startLocation)
            {
                CrystalAssert.assertTrue(false);
                return;
            }

            int location;
            int len;

            if (replacement.isFromArgument())
            {
                location = node.startLocation;
                len = node.endLocation - node.startLocation;
            }
            else
            {
                len = name.length();

                // name is already lowercase, so the span is lowercased before the search. If the
                // name is not found, indexOf returns -1, which puts location one before the start
                // and trips the check below.
                String nodeText = text.substring(node.startLocation, node.endLocation).toLowerCase(FormulaConstants.LOCALE);

                location = node.startLocation
                    + nodeText.indexOf(name);

                if (location < node.startLocation)
                {
                    CrystalAssert.assertTrue(false);
                    return;
                }
            }

            result.append(text.substring(position, location));
            result.append(replacementText);

            // Moves past the replaced characters: the whole span for an argument, or just the
            // name's length otherwise.
            position = location + len;
        }

        public String getResult()
        {
            // Appends the rest of the text on every call, so it should be called once per applier.
            result.append(text.substring(position));
            return result.toString();
        }

    }

}
