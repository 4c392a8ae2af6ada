/*
 * Builds the localized error for a formula failure and records which formula failed and where the
 * failing expression sits in its text. Every constructor funnels into one of two constructors that
 * call the base constructor and then setContext. The constructors that take an OperandField, a
 * function definition or a variable first find the matching expression node. They search the
 * environment's parsed tree depth-first and parse the formula again when that search finds
 * nothing. getLocalizedMessage then wraps the base message with the formula form and, when known,
 * the excerpt of the failing node.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;
import com.jalrolor.reports.common.StringUtil;

import java.util.Locale;

public class FormulaException extends CrystalException
{
    /**
     * Taken from the environment's formula. While it is null, getLocalizedMessage returns only the
     * base message without formula context.
     */
    private String formulaForm;
    private String formulaExcerpt;
    /**
     * Both locations stay -1 when no node was found or given, so -1 means that no position in the
     * formula is known.
     */
    private int startLocation = -1;
    private int endLocation = -1;
    private String nodeName;
    
    /**
     * These overloads only fill the missing replacement texts, cause or node with null and
     * delegate, so no node context is recorded for them.
     */
    public FormulaException(CrystalResourcesFactory resFactory, String name, FormulaEnvironment env)
    {
        this(resFactory, name, null, null, env, (ExpressionNode)null);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, String[] replacementText, FormulaEnvironment env)
    {
        this(resFactory, resourceName, replacementText, null, env, (ExpressionNode)null);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, Throwable cause, FormulaEnvironment env)
    {
        this(resFactory, resourceName, null, cause, env, (ExpressionNode)null);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, String[] replacementText, Throwable cause, FormulaEnvironment env)
    {
        this(resFactory, resourceName, replacementText, cause, env, (ExpressionNode)null);
    }
    
    public FormulaException(CrystalException cause, FormulaEnvironment env)
    {
        this(cause, env, (ExpressionNode)null);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, FormulaEnvironment env, ExpressionNode node)
    {
        this(resFactory, resourceName, null, null, env, node);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, String[] replacementText, FormulaEnvironment env, ExpressionNode node)
    {
        this(resFactory, resourceName, replacementText, null, env, node);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, Throwable cause, FormulaEnvironment env, ExpressionNode node)
    {
        this(resFactory, resourceName, null, cause, env, node);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, String[] replacementText, Throwable cause, FormulaEnvironment env, ExpressionNode node)
    {
        // The context must be set after super, because the message resource is resolved by
        // CrystalException and setContext only fills this class's fields.
        super(resFactory, resourceName, replacementText, cause);
        this.setContext(env, node);
    }
    
    /**
     * Wraps an existing CrystalException and keeps its message, then adds the formula and node
     * context.
     */
    public FormulaException(CrystalException cause, FormulaEnvironment env, ExpressionNode node)
    {
        super(cause);
        this.setContext(env, node);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, FormulaEnvironment env, OperandField operandField)
    {
        this(resFactory, resourceName, null, null, env, operandField);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, String[] replacementText, FormulaEnvironment env, OperandField operandField)
    {
        this(resFactory, resourceName, replacementText, null, env, operandField);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, Throwable cause, FormulaEnvironment env, OperandField operandField)
    {
        this(resFactory, resourceName, null, cause, env, operandField);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, String[] replacementText, Throwable cause, FormulaEnvironment env, OperandField operandField)
    {
        // findFieldNode runs before this object exists, as an argument of this(...), which is why
        // the node lookups are static.
        this(resFactory, resourceName, replacementText, cause, env, findFieldNode(operandField, env));
    }
    
    public FormulaException(CrystalException cause, FormulaEnvironment env, OperandField operandField)
    {
        this(cause, env, FormulaException.findFieldNode(operandField, env));
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, FormulaEnvironment env, FormulaFunctionDefinition fnDef)
    {
        this(resFactory, resourceName, null, null, env, fnDef);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, String[] replacementText, FormulaEnvironment env, FormulaFunctionDefinition fnDef)
    {
        this(resFactory, resourceName, replacementText, null, env, fnDef);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, Throwable cause, FormulaEnvironment env, FormulaFunctionDefinition fnDef)
    {
        this(resFactory, resourceName, null, cause, env, fnDef);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, String[] replacementText, Throwable cause, FormulaEnvironment env, FormulaFunctionDefinition fnDef)
    {
        this(resFactory, resourceName, replacementText, cause, env, findFunctionNode(fnDef, env));
    }
    
    public FormulaException(CrystalException cause, FormulaEnvironment env, FormulaFunctionDefinition fnDef)
    {
        this(cause, env, FormulaException.findFunctionNode(fnDef, env));
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, FormulaEnvironment env, FormulaVariable var)
    {
        this(resFactory, resourceName, null, null, env, var);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, String[] replacementText, FormulaEnvironment env, FormulaVariable var)
    {
        this(resFactory, resourceName, replacementText, null, env, var);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, Throwable cause, FormulaEnvironment env, FormulaVariable var)
    {
        this(resFactory, resourceName, null, cause, env, var);
    }
    
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, String[] replacementText, Throwable cause, FormulaEnvironment env, FormulaVariable var)
    {
        this(resFactory, resourceName, replacementText, cause, env, findVariableNode(var, env));
    }
    
    public FormulaException(CrystalException cause, FormulaEnvironment env, FormulaVariable var)
    {
        this(cause, env, findVariableNode(var, env));
    }
    
    /**
     * Rebuilds the message from a new resource and copies the form, excerpt and locations of ex,
     * so ex must not be null.
     */
    public FormulaException(CrystalResourcesFactory resFactory, String resourceName, Object replacementObject, FormulaException ex)
    {
        super(resFactory, resourceName, replacementObject);
        this.formulaForm = ex.formulaForm;
        this.formulaExcerpt = ex.formulaExcerpt;
        this.startLocation = ex.startLocation;
        this.endLocation = ex.endLocation;
    }
    
    /**
     * Each half is independent: a null env or a formula-less env leaves formulaForm null, and a
     * null node leaves the excerpt unset and the locations at -1.
     */
    private void setContext(FormulaEnvironment env, ExpressionNode node)
    {
        if (env != null) {
            FormulaDefinitionBase formula = env.getFormula();
            if (formula != null) {
                this.formulaForm = formula.getFormulaForm();
            }
        }
        if (node != null) {
            this.formulaExcerpt = node.getFormulaExcerpt();
            this.nodeName = node.text;
            this.startLocation = node.startLocation;
            this.endLocation = node.endLocation;
        }
    }
    
    private static ExpressionNode findFieldNode(final OperandField f, final FormulaEnvironment env) {
        return findNode(new OperandFieldMatcher(f), env);
    }
    
    private static ExpressionNode findFunctionNode(final FormulaFunctionDefinition def, final FormulaEnvironment env) {
        return findNode(new FunctionDefinitionMatcher(def), env);
    }
    
    private static ExpressionNode findVariableNode(final FormulaVariable var, final FormulaEnvironment env) {
        return findNode(new VariableMatcher(var), env);
    }
    
    // Looks in the already parsed tree first, then parses the formula again.
    private static ExpressionNode findNode(final NodeMatcher m, final FormulaEnvironment env) {
        // Without an environment there is no tree to search, so the exception is built without a
        // location.
        if (env == null) {
            return null;
        }
        // The tree parsed earlier is searched first, which avoids a second parse in the common
        // case.
        final ExpressionNode n = searchNode(env.getFormulaInfo().getRootNode(), m);
        if (n != null) {
            return n;
        }
        try {
            final ExpressionNode parsedRoot = env.getFormulaService().parse(env.getFormula(), false);
            return searchNode(parsedRoot, m);
        }
        catch (final FormulaException ex) {
            return null;
        }
    }
    
    /**
     * Searches depth-first in pre-order and returns the first match, so a node is tested before
     * its children and left children before right ones. For example, in a sum of two references to
     * the same field, the left reference is returned.
     */
    private static ExpressionNode searchNode(final ExpressionNode n, final NodeMatcher m) {
        if (n == null) {
            return null;
        }
        if (m.matches(n)) {
            return n;
        }
        if (n instanceof LeafNode) {
            return null;
        }
        // Any node that is not a LeafNode is treated as a ParentNode whose children are reached
        // through size() and get(i).
        final ParentNode p = (ParentNode)n;
        for (int i = 0; i < p.size(); ++i) {
            final ExpressionNode r = searchNode(p.get(i), m);
            if (r != null) {
                return r;
            }
        }
        return null;
    }
    
    @Override
    public String getLocalizedMessage(final Locale locale) {
        return this.getLocalizedMessage(locale, false);
    }
    
    /**
     * When skipFormulaForm is true, or no formula form was recorded, the plain base message is
     * returned.
     */
    public String getLocalizedMessage(final Locale locale, final boolean skipFormulaForm) {
        final String msg = super.getLocalizedMessage(locale);
        if (this.formulaForm == null || skipFormulaForm) {
            return msg;
        }
        if (this.formulaExcerpt == null) {
            // With a form but no excerpt, the "FormulaException" resource is filled with the form
            // and then the base message.
            return formatMessage(locale, FormulaResources.getResourcesFactory(), "FormulaException", new String[] { this.formulaForm, msg });
        }
        // With an excerpt, the three replacement texts are the form, the excerpt and the base
        // message, in that order.
        return formatMessage(locale, FormulaResources.getResourcesFactory(), "FormulaExceptionWithExcerpt", new String[] { this.formulaForm, this.formulaExcerpt, msg });
    }
    
    public String getFormulaExcerpt() {
        return this.formulaExcerpt;
    }
    
    public int getStartLocation() {
        return this.startLocation;
    }
    
    public int getEndLocation() {
        return this.endLocation;
    }
    
    private interface NodeMatcher
    {
        boolean matches(ExpressionNode p0);
    }
    
    private static class OperandFieldMatcher implements NodeMatcher
    {
        private OperandField field;
        
        public OperandFieldMatcher(final OperandField f) {
            this.field = f;
        }
        
        @Override
        public boolean matches(final ExpressionNode n) {
            // Uses identity, so only a node holding this exact OperandField instance matches, not
            // one with an equal field.
            return n instanceof FieldNode && ((FieldNode)n).getField() == this.field;
        }
    }
    
    private static class FunctionDefinitionMatcher implements NodeMatcher
    {
        private FormulaFunctionDefinition definition;
        
        public FunctionDefinitionMatcher(final FormulaFunctionDefinition df) {
            this.definition = df;
        }
        
        @Override
        public boolean matches(final ExpressionNode n) {
            // Compares names case-insensitively under the parser's locale, so the first call in
            // tree order to any function with this identifier matches, whatever arguments it has.
            return n instanceof FunctionNode && StringUtil.equalsIgnoreCase(((FunctionNode)n).name, this.definition.getIdentifier(), FormulaParserBase.locale);
        }
    }
    
    private static class VariableMatcher implements NodeMatcher
    {
        private FormulaVariable variable;
        
        public VariableMatcher(final FormulaVariable var) {
            this.variable = var;
        }
        
        @Override
        public boolean matches(final ExpressionNode n) {
            // Uses identity comparison, like the field matcher.
            return n instanceof VariableNode && ((VariableNode)n).getVariable() == this.variable;
        }
    }
}
