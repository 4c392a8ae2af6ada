/*
 * Keeps the state of one formula: its source text and syntax, its compiled expression tree, and
 * what that tree depends on (operand fields, global and shared variables, functions, date-time and
 * string-comparison flags). The compile, parse, optimize and evaluate methods hand the work to
 * FormulaCompiler, NodeEvaluator and ValueEvaluator, which were built with this object as their
 * environment. Each of these methods sets the formula context first and clears it in a finally
 * block, so the context is non-null only while such a call runs. invalidate drops the compiled
 * tree and the dependency record, and evaluate then recompiles on demand. A custom-function
 * definition can also be published to the service's function manager.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as the FormulaEnvironment for its own compiler and evaluators, which is why getFormulaInfo
 * returns this.
 */
public class FormulaInfo implements FormulaEnvironment
{
    private final FormulaService formulaService;
    private final FormulaDefinitionBase definition;

    // Set while compiling, to detect a formula that compiles itself again.
    private boolean compiling = false;
    /**
     * Set by a re-entrant compile call just before it throws, so the outer call can tell its own
     * recursion apart from one raised by some other formula.
     */
    private boolean recursionDetected = false;

    /**
     * Not final because clearVariables swaps in a fresh manager whenever the current one holds
     * variables.
     */
    private VariableManagerImpl variableManager;
    private final FormulaStateHolder formulaState;
    private final FormulaCompiler compiler;
    private final NodeEvaluator nodeEvaluator;
    private final ValueEvaluator valueEvaluator;
    private FormulaContext context;

    private String text;
    private Syntax syntax = Syntax.crystalSyntax;
    private NullTreatment nullTreatment = NullTreatment.VALUES;
    private ResultChecker resultChecker;

    private FormulaValueType valueType = FormulaValueType.string;
    private boolean dependsOnDateTime;
    private boolean dependsOnStringComparison;
    private boolean dependsOnToWordsFunction;
    private boolean hasSideEffects;
    private boolean hasSideEffectsOnSharedVariables;
    private boolean validCode;
    private ExpressionNode expression;
    private CustomFunctionAdapter publishedFunction;

    /**
     * getOperandFields returns this set itself, so changes made by callers change it; the variable
     * and function sets are only handed out wrapped as unmodifiable.
     */
    private Set operandFields = new HashSet();
    private Set variables = new HashSet();
    private Set sharedVariables = new HashSet();
    private Set functions = new HashSet();
    /**
     * Filled by recordSideEffect and read by doesHaveSideEffectsOn; only clearVariables empties
     * it.
     */
    private Set variablesWithSideEffects = new HashSet();

    public FormulaInfo(FormulaService formulaService,
                       FormulaDefinitionBase definition) {
        this.formulaService = formulaService;
        this.definition = definition;
        // Calls getFormulaClient, which reads formulaService, so formulaService must be assigned
        // before this line.
        this.variableManager = new VariableManagerImpl(this.getFormulaClient().getGlobalVariableManager());
        this.formulaState = new FormulaStateHolder();
        this.compiler = new FormulaCompiler(this);
        this.nodeEvaluator = new NodeEvaluator(this);
        this.valueEvaluator = new ValueEvaluator(this);
    }

    public String getText() {
        return this.text;
    }

    public FormulaInfo.Syntax getSyntax() {
        return this.syntax;
    }

    public void setText(String textp, FormulaInfo.Syntax syntaxp) {
        // Only the syntax is checked; a null text is accepted and stored.
        if (syntaxp == null) {
            throw new NullPointerException();
        } else {
            this.text = textp;
            this.syntax = syntaxp;
        }
    }

    public FormulaInfo.NullTreatment getNullTreatment() {
        return this.nullTreatment;
    }

    public void setNullTreatment(FormulaInfo.NullTreatment nullTreatmentp) {
        this.nullTreatment = nullTreatmentp;
    }

    public FormulaInfo.ResultChecker getResultChecker() {
        return this.resultChecker;
    }

    public void setResultChecker(FormulaInfo.ResultChecker aResultChecker) {
        this.resultChecker = aResultChecker;
    }

    public FormulaValueType getFormulaValueType() {
        return this.valueType;
    }

    void setValueType(FormulaValueType valueTypep) {
        this.valueType = valueTypep;
    }

    public FormulaInfo getFormulaInfo() {
        return this;
    }

    public FormulaService getFormulaService() {
        return this.formulaService;
    }

    public FormulaDefinitionBase getFormula() {
        return this.definition;
    }

    public FormulaClient getFormulaClient() {
        return this.formulaService.getClient();
    }

    public FormulaVariableManager getVariableManager() {
        return this.variableManager;
    }

    public boolean hasValidCode() {
        return this.validCode;
    }

    public boolean hasNoCode() {
        return this.expression == null;
    }

    /**
     * Resets the compiled tree and every dependency record, including the side-effect flags
     * through clearVariables and dependsOnToWordsFunction through clearFunctions. It leaves
     * valueType, nullTreatment, text and any published function as they are.
     */
    public void invalidate() {
        this.expression = null;
        this.validCode = false;
        this.clearOperandFields();
        this.clearVariables();
        this.clearFunctions();
        this.dependsOnDateTime(false);
        this.dependsOnStringComparison(false);
    }

    public FormulaInfo.CodeSnapshot duplicateCode() {
        return new FormulaInfo.CodeSnapshot(this);
    }

    /**
     * A null snapshot matches only a formula with no compiled tree. Otherwise both the tree and
     * the null treatment must match.
     */
    public boolean hasSameCode(FormulaInfo.CodeSnapshot snapshot) {
        return snapshot == null ? this.hasNoCode() : snapshot.isSameAs(this);
    }

    ExpressionNode getExpression() {
        return this.expression;
    }

    /**
     * Marks the code valid, so a later evaluate uses this tree without compiling again.
     */
    void setExpression(ExpressionNode expressionp) {
        this.expression = expressionp;
        this.validCode = true;
    }

    public Set getOperandFields() {
        return this.operandFields;
    }

    public boolean addOperandField(OperandField field) {
        return this.operandFields.add(field);
    }

    public boolean removeOperandField(OperandField field) {
        return this.operandFields.remove(field);
    }

    protected void clearOperandFields() {
        this.operandFields.clear();
    }

    public Set getVariables() {
        return Collections.unmodifiableSet(this.variables);
    }

    public Set getSharedVariables() {
        return Collections.unmodifiableSet(this.sharedVariables);
    }

    void addVariable(FormulaVariable variable) {
        // Only global or shared variables are tracked here; locals are held per evaluation in the
        // formula state.
        Assertions.check(variable.getScope() != FormulaVariable.VariableScope.LOCAL);
        // using() is called only when the variable is new to the set, so each variable is counted
        // once however often the compiler adds it, and clearVariables balances it with one
        // notUsing() call.
        if (this.variables.add(variable)) {
            variable.using();
        }

        if (variable.getScope() == FormulaVariable.VariableScope.SHARED) {
            this.sharedVariables.add(variable);
        }

    }

    void clearVariables() {
        // A new manager is built only when the old one holds variables; the new one still wraps
        // the client's global variable manager.
        if (this.variableManager.getNVariables() > 0) {
            this.variableManager = new VariableManagerImpl(this.getFormulaClient().getGlobalVariableManager());
        }

        Iterator iter = this.variables.iterator();

        while(iter.hasNext()) {
            FormulaVariable colvar = (FormulaVariable)iter.next();
            // Releases the single use taken in addVariable before the set is emptied.
            colvar.notUsing();
        }

        this.variables.clear();
        this.sharedVariables.clear();
        this.variablesWithSideEffects.clear();
        this.hasSideEffects = false;
        this.hasSideEffectsOnSharedVariables = false;
    }

    public Set getFunctions() {
        return Collections.unmodifiableSet(this.functions);
    }

    void addFunction(FormulaFunctionDefinition fdef) {
        this.functions.add(fdef);
    }

    void clearFunctions() {
        this.functions.clear();
        this.dependsOnToWordsFunction = false;
    }

    public boolean dependsOnDateTime() {
        return this.dependsOnDateTime;
    }

    public void dependsOnDateTime(boolean flag) {
        this.dependsOnDateTime = flag;
    }

    public boolean dependsOnStringComparison() {
        return this.dependsOnStringComparison;
    }

    public void dependsOnStringComparison(boolean dependsOnStringComparisonp) {
        this.dependsOnStringComparison = dependsOnStringComparisonp;
    }

    public boolean dependsOnToWordsFunction() {
        return this.dependsOnToWordsFunction;
    }

    public void dependsOnToWordsFunction(boolean flag) {
        this.dependsOnToWordsFunction = flag;
    }

    public boolean dependsOnGlobalVariables() {
        // Shared variables are also in this set, so a formula that uses only shared variables
        // returns true here as well.
        return this.variables.size() > 0;
    }

    public boolean dependsOnSharedVariables() {
        return this.sharedVariables.size() > 0;
    }

    public boolean hasSideEffectsOnVariables() {
        return this.hasSideEffects;
    }

    public void hasSideEffectsOnVariables(boolean flag) {
        this.hasSideEffects = flag;
        // Clearing the general flag also clears the shared-variable flag, but setting it to true
        // leaves the shared flag unchanged.
        if (!this.hasSideEffects) {
            this.hasSideEffectsOnSharedVariables = false;
        }

    }

    void recordSideEffect(FormulaVariable variable) {
        Assertions.check(variable.getScope() != FormulaVariable.VariableScope.LOCAL);
        // Any recorded side effect sets the general flag; the shared flag is set only for SHARED
        // variables, so it can be true only together with the general one unless it is set
        // directly.
        this.hasSideEffects = true;
        if (variable.getScope() == FormulaVariable.VariableScope.SHARED) {
            this.hasSideEffectsOnSharedVariables = true;
        }

        this.variablesWithSideEffects.add(variable);
    }

    public boolean doesHaveSideEffectsOn(FormulaVariable variable) {
        return this.variablesWithSideEffects.contains(variable);
    }

    public boolean hasSideEffectsOnSharedVariables() {
        return this.hasSideEffectsOnSharedVariables;
    }

    public void hasSideEffectsOnSharedVariables(boolean flag) {
        this.hasSideEffectsOnSharedVariables = flag;
    }

    void setFormulaContext(FormulaContext contextp) {
        this.context = contextp;
    }

    public FormulaContext getFormulaContext() {
        return this.context;
    }

    void clearFormulaContext() {
        this.context = null;
    }

    /**
     * Reads the current context, so this must run while one is set by an enclosing compile or
     * evaluate call; with no context set, the call fails with a NullPointerException.
     */
    void initializeState(FormulaVariable[] localVars, FormulaValueReference[] argValues) {
        this.formulaState.initialize(this.context.getGlobalFormulaState(), localVars, argValues);
    }

    public FormulaState getFormulaState() {
        return this.formulaState;
    }

    void resetState() {
        this.formulaState.reset();
    }

    void compile(FormulaContext context) throws FormulaException {
        // A nested call made while this formula is still compiling lands here. It throws before
        // entering the try block, so its finally never runs and compiling stays true until the
        // outer call ends.
        if (this.compiling) {
            this.recursionDetected = true;
            throw new FormulaException(FormulaResources.getResources(), "RecursiveCompileDetected", this);
        } else {
            // Cleared on each top-level call so an earlier recursion does not affect this one.
            this.recursionDetected = false;
            if (context == null) {
                throw new NullPointerException("A formula context must be given.");
            } else {
                try {
                    this.compiling = true;
                    this.setFormulaContext(context);
                    // The value type is copied from the definition before compiling, so the
                    // compiler sees the declared type.
                    this.valueType = this.definition.getFormulaValueType();
                    this.compiler.compile();
                } catch (FormulaException exc) {
                    // Example: A compiles, its compiler compiles A again, and the nested call sets
                    // recursionDetected and throws RecursiveCompileDetected. The outer catch sees
                    // the key and the flag and rethrows it as RecursionNotAllowed. If the same key
                    // comes from another formula, this flag is false and the exception passes
                    // through unchanged.
                    if (exc.getResourceKey().equals("RecursiveCompileDetected") && this.recursionDetected) {
                        throw new FormulaException(FormulaResources.getResources(), "RecursionNotAllowed", null, exc);
                    }

                    throw exc;
                } finally {
                    this.compiling = false;
                    this.clearFormulaContext();
                }

            }
        }
    }

    // Returns null when the expression cannot be processed.
    EvaluationResult computeResult(FormulaContext context, boolean isSuppress, EvaluationResult.EvaluationOption option) {
        // Only FormulaException is turned into null; unchecked exceptions from the optimizer or
        // evaluator still reach the caller.
        EvaluationResult result = null;

        try {
            this.setFormulaContext(context);
            ExpressionNode node = this.compiler.validator.optimize(this.expression, isSuppress);

            result = this.nodeEvaluator.optimize(node, option);
            return result;
        } catch (FormulaException exc) {
            return null;
        } finally {
            this.clearFormulaContext();
        }
    }

    /**
     * Unlike compile, this path has no re-entry guard; it compiles only when no valid code is
     * recorded, for example after invalidate.
     */
    FormulaValue evaluate(FormulaContext context) throws FormulaException {
        if (context == null) {
            throw new NullPointerException("A formula context must be given.");
        } else {
            FormulaValue value;
            try {
                this.setFormulaContext(context);
                if (!this.hasValidCode()) {
                    this.valueType = this.definition.getFormulaValueType();
                    this.compiler.compile();
                }

                value = this.valueEvaluator.evaluate();
                // A checker can reject the value by throwing FormulaException, and the context is
                // still cleared by the finally block.
                if (this.resultChecker != null) {
                    this.resultChecker.checkResult(value);
                }

                return value;
            } finally {
                this.clearFormulaContext();
            }
        }
    }

    ExpressionNode parseFormulaExpression() throws FormulaException {
        return this.parseExpression(false);
    }

    /**
     * Parsing runs under NullFormulaContext.instance instead of a caller's context, so the tree
     * built does not depend on any report context. With applyFormulaSemantics true, the
     * transformer's formula checks are applied to the parsed tree.
     */
    ExpressionNode parseExpression(boolean applyFormulaSemantics) throws FormulaException {
        ExpressionNode result;
        try {
            this.setFormulaContext(NullFormulaContext.instance);
            BaseParser parser = BaseParser.create(this);
            result = parser.parse();
            if (applyFormulaSemantics) {
                result = this.compiler.transformer.checkFormula(result);
            }

            // A statement list holding a single statement is reduced to that statement.
            if (result != null && result.getNodeType() == ExpressionNodeType.Semicolon && ((MultiOperatorNode)result).size() == 1) {
                result = ((MultiOperatorNode)result).getOperand(0);
            }
        } finally {
            this.clearFormulaContext();
        }

        return result;
    }

    ExpressionNode transformNode(ExpressionNode node) throws FormulaException {
        try {
            // Uses the same context-free setting as parseExpression, so nodes transformed here
            // match freshly parsed ones.
            this.setFormulaContext(NullFormulaContext.instance);
            return this.compiler.transformer.checkFormula(node);
        } finally {
            this.clearFormulaContext();
        }
    }

    ExpressionNode optimizeExpression(FormulaContext context, boolean suppressed) throws FormulaException {
        try {
            this.setFormulaContext(context);
            return this.compiler.validator.optimize(this.expression, suppressed);
        } finally {
            this.clearFormulaContext();
        }
    }

    ExpressionNode optimizeNode(ExpressionNode node, FormulaContext context) throws FormulaException {
        try {
            this.setFormulaContext(context);
            return this.compiler.validator.simplify(node);
        } finally {
            this.clearFormulaContext();
        }
    }

    FormulaValue evaluateExpression(FormulaContext context) throws FormulaException {
        // Evaluates the compiled tree with no local variables and no argument values.
        return this.evaluateWithState(this.expression, context, null, null);
    }

    FormulaValue evaluateWithState(ExpressionNode node, FormulaContext context, FormulaVariable[] currentLocals, FormulaValueReference[] currentArgValues) throws FormulaException {
        try {
            this.setFormulaContext(context);
            return this.valueEvaluator.evaluator.evaluate(node, currentLocals, currentArgValues);
        } finally {
            this.clearFormulaContext();
        }
    }

    /**
     * Publishes the definition, which must be a CustomFunctionDefinition or the cast fails. Any
     * earlier publication is removed first, so at most one adapter is registered per formula.
     * Example: dirPath {"A","B"} builds PublishRoot > A > B with the function inside B. A null or
     * empty path places it directly under PublishRoot.
     */
    void publishFunction(String[] dirPath) {
        this.unpublishFunction();
        int dirDepth = dirPath == null ? 0 : dirPath.length;
        CustomFunctionDefinition cfdef = (CustomFunctionDefinition)this.definition;
        this.publishedFunction = new CustomFunctionAdapter(cfdef);
        MutableFunctionDirectory dirRoot = new MutableFunctionDirectory("PublishRoot");
        MutableFunctionDirectory dir = dirRoot;

        for(int i = 0; i < dirDepth; ++i) {
            MutableFunctionDirectory lower = new MutableFunctionDirectory(dirPath[i]);
            dir.addDirectory(lower);
            dir = lower;
        }

        dir.addFunction(this.publishedFunction);

        try {
            this.formulaService.getFunctionManager().addDirectory(dirRoot);
        } catch (FormulaFunctionSetupException exc) {
            Assertions.check(false);
        }

    }

    void unpublishFunction() {
        if (this.publishedFunction != null) {
            // Removes only the adapter added by publishFunction. A second call finds the field
            // null and does nothing.
            this.formulaService.getFunctionManager().removeFunction(this.publishedFunction);
            this.publishedFunction = null;
        }

    }

    /**
     * Called by evaluate with each computed value when a checker is set.
     */
    public interface ResultChecker
    {
        void checkResult(FormulaValue value) throws FormulaException;
    }

    /**
     * Holds references to the tree and null treatment taken at construction, so it compares code
     * without recompiling; sameness of trees is left to ExpressionNode.isSameExpression.
     */
    public static final class CodeSnapshot
    {
        private final ExpressionNode expression;
        private final FormulaInfo.NullTreatment nullTreatment;

        private CodeSnapshot(FormulaInfo info) {
            this.expression = info.expression;
            this.nullTreatment = info.nullTreatment;
        }

        private boolean isSameAs(FormulaInfo info) {
            // Null treatments are compared with ==, which relies on fromCode returning the shared
            // constants for valid codes.
            return this.nullTreatment == info.nullTreatment && ExpressionNode.isSameExpression(this.expression, info.expression);
        }
    }

    /**
     * A fixed set of three instances, one per code constant, compared by identity.
     */
    public static final class NullTreatment
    {
        public static final int EXCEPTIONS_CODE = 0;
        public static final int ZEROES_CODE = 1;
        public static final int VALUES_CODE = 2;
        public static final FormulaInfo.NullTreatment EXCEPTIONS = new FormulaInfo.NullTreatment(0);
        public static final FormulaInfo.NullTreatment ZEROES = new FormulaInfo.NullTreatment(1);
        public static final FormulaInfo.NullTreatment VALUES = new FormulaInfo.NullTreatment(2);
        private final int code;

        private NullTreatment(int codep) {
            this.code = codep;
        }

        public static FormulaInfo.NullTreatment fromCode(int code) {
            switch(code) {
                case 0:
                    return EXCEPTIONS;
                case 1:
                    return ZEROES;
                case 2:
                    return VALUES;
                default:
                    Assertions.check(false);
                    // An unknown code fails the assertion, and the new instance returned is not ==
                    // to any constant.
                    return new FormulaInfo.NullTreatment(code);
            }
        }

        public int getCode() {
            return this.code;
        }

        public String toString() {
            switch(this.code) {
                case 0:
                    return "asExceptions";
                case 1:
                    return "asZeroes";
                case 2:
                    return "asValues";
                default:
                    Assertions.check(false);
                    return "???";
            }
        }
    }

    /**
     * Two instances, compared by identity; allSyntaxesArray lists them in code order, so index i
     * holds the syntax whose value() is i.
     */
    public static final class Syntax
    {
        public static final int _crystalSyntax = 0;
        public static final int _basicSyntax = 1;
        public static final FormulaInfo.Syntax crystalSyntax = new FormulaInfo.Syntax(0);
        public static final FormulaInfo.Syntax basicSyntax = new FormulaInfo.Syntax(1);
        public static final FormulaInfo.Syntax[] allSyntaxesArray = new FormulaInfo.Syntax[]{crystalSyntax, basicSyntax};
        private final int code;

        private Syntax(int codep) {
            this.code = codep;
        }

        public static FormulaInfo.Syntax fromInt(int code) {
            switch(code) {
                case 0:
                    return crystalSyntax;
                case 1:
                    return basicSyntax;
                default:
                    Assertions.check(false);
                    // As with NullTreatment, an unknown code yields a fresh instance that matches
                    // no constant by identity.
                    return new FormulaInfo.Syntax(code);
            }
        }

        public int value() {
            return this.code;
        }

        public String toString() {
            switch(this.code) {
                case 0:
                    return "Crystal syntax";
                case 1:
                    return "Basic syntax";
                default:
                    Assertions.check(false);
                    return "???";
            }
        }
    }
}
