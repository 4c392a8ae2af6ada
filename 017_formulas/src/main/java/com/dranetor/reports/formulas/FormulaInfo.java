/*
 * Keeps one formula's text, syntax, null treatment, result type and compiled code, plus the
 * fields, variables, functions, dependencies and side effects recorded through its package-private
 * add, record and clear methods. It is also the FormulaEnvironment handed to formula functions.
 * Each service entry point sets the context field and delegates to the compiler, its optimizer or
 * expression builder, the tree visitor, or the evaluator, all built in the constructor. A finally
 * block then clears the context, so getFormulaContext returns a context only during such a call.
 * For custom functions it also publishes an entry into the service's function manager and can
 * remove it again.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the compilation and evaluation state of one formula, and serves as the
 * environment passed to formula functions.
 */
public final class FormulaInfo implements FormulaEnvironment
{
    //the service this belongs to
    private final FormulaService service;

    /**
     * The element this info describes. compile and evaluate read its value type, and publishing
     * requires it to be a CustomFunctionFormula.
     */
    private final FormulaElement formula;

    /**
     * Built in the constructor over the client's global variable manager and returned as this
     * environment's variable manager.
     */
    private final ChildVariableManager variableManager;

    /**
     * Variable values for this formula. storeVariableValues fills it from the context's global
     * state, and resetState calls its reset.
     */
    private final ScopedFormulaState state;

    //evaluation engines
    private final FormulaCompiler compiler;
    /**
     * Turns optimized code into a Formula, filtered by a field filter, for getFieldExpression.
     */
    private final FormulaTreeVisitor resultConverter;
    /**
     * evaluate calls it directly, and evaluateCode goes through its interpreter.
     */
    private final FormulaEvaluator evaluator;

    /**
     * The text value of the formula.
     */
    private String text;

    /**
     * The formula syntax; defaults to Crystal syntax.
     */
    private FormulaKind syntax = FormulaKind.CRYSTAL;

    /**
     * Starts as VALUES until setNullTreatment changes it.
     */
    private NullTreatment nullTreatment = NullTreatment.VALUES;

    /**
     * The value type of the formula; defaults to string.
     */
    private FormulaValueType valueType = FormulaValueType.string;

    /**
     * Set when code has been stored by the compiler.
     */
    private boolean validCode;

    /**
     * Null before setCode and after invalidateCode. hasNoCode tests this reference, while
     * validCode is a separate flag that setCode and invalidateCode change together with it.
     */
    private ExpressionNode code;

    /**
     * The published function entry of a custom function, or null if not published.
     */
    private CustomFunctionDefinition customFunctionEntry;

    //information extracted from the formula during compilation
    private Set operandFields;
    /**
     * Global and shared variables the formula uses. addVariable puts shared ones into both sets,
     * so sharedVariables is always a subset of variables.
     */
    private Set variables;
    private Set sharedVariables;
    /**
     * Function definitions filled by addFunction and emptied by clearFunctions.
     */
    private Set functions;

    private boolean dateTimeDependent;

    private boolean stringComparisonDependent;

    /**
     * Reset by clearFunctions along with the function set.
     */
    private boolean toWordsDependent;

    /**
     * Set by recordVariableSideEffect and reset by clearVariables.
     */
    private boolean sideEffectsOnVariables;

    /**
     * Set together with sideEffectsOnVariables for shared variables, but the public setter below
     * can also change it on its own.
     */
    private boolean sideEffectsOnSharedVariables;

    /**
     * The compiler, tree visitor and evaluator each receive this object while it is still being
     * constructed.
     */
    public FormulaInfo(FormulaService service, FormulaElement formula)
    {
        this.service = service;
        this.formula = formula;

        this.operandFields = new HashSet();
        this.variables = new HashSet();
        this.sharedVariables = new HashSet();
        this.functions = new HashSet();

        // Needs a non-null service that already has its client. A null service fails here with
        // NullPointerException.
        this.variableManager = new ChildVariableManager(getFormulaClient()
            .getGlobalVariableManager());
        this.state = new ScopedFormulaState();
        this.compiler = new FormulaCompiler(this);
        this.resultConverter = new FormulaTreeVisitor(this);
        this.evaluator = new FormulaEvaluator(this);
    }

    public String getText()
    {
        return text;
    }

    public FormulaKind getSyntax()
    {
        return syntax;
    }

    /**
     * Rejects null text but stores the syntax as given, null included.
     */
    public void setText(String formulaText, FormulaKind syntax)
    {
        if (formulaText == null)
        {
            throw new NullPointerException();
        }

        this.text = formulaText;
        this.syntax = syntax;
    }

    public NullTreatment getNullTreatment()
    {
        return nullTreatment;
    }

    public void setNullTreatment(NullTreatment nullTreatment)
    {
        this.nullTreatment = nullTreatment;
    }

    public FormulaValueType getFormulaValueType()
    {
        return valueType;
    }

    /**
     * Package-private. compile, and evaluate when it recompiles, overwrite valueType from the
     * formula element anyway.
     */
    void setFormulaValueType(FormulaValueType formulaValueType)
    {
        this.valueType = formulaValueType;
    }

    //
    //implement FormulaEnvironment
    //

    public FormulaInfo getFormulaInfo()
    {
        return this;
    }

    public FormulaService getFormulaService()
    {
        return service;
    }

    public FormulaElement getFormula()
    {
        return formula;
    }

    public FormulaClient getFormulaClient()
    {
        return service.getClient();
    }

    public FormulaVariableManager getVariableManager()
    {
        return variableManager;
    }

    public boolean hasValidCode()
    {
        return validCode;
    }

    /**
     * Checks the code reference directly, independently of the validCode flag.
     */
    public boolean hasNoCode()
    {
        return (code == null);
    }

    /**
     * Removes the code and marks it as not valid.
     */
    public void invalidateCode()
    {
        // Clearing both means the next evaluate call finds no valid code and recompiles.
        code = null;
        validCode = false;
    }

    ExpressionNode getCode()
    {
        return code;
    }

    /**
     * Marking the code valid here is what lets evaluate skip compiling on later calls.
     */
    void setCode(ExpressionNode exp)
    {
        code = exp;
        validCode = true;
    }

    /**
     * Returns the live mutable set, unlike getVariables and getFunctions, which return read-only
     * views.
     */
    public Set getOperandFields()
    {
        return operandFields;
    }

    public void addOperandField(OperandField operandField)
    {
        operandFields.add(operandField);
    }

    void clearOperandFields()
    {
        operandFields.clear();
    }

    /**
     * A read-only view of the live set, so variables added later show through it.
     */
    public Set getVariables()
    {
        return Collections.unmodifiableSet(variables);
    }

    public Set getSharedVariables()
    {
        return Collections.unmodifiableSet(sharedVariables);
    }

    /**
     * Local variables fail the assertion. One SHARED variable lands in both sets, making
     * dependsOnGlobalVariables and dependsOnSharedVariables both true.
     */
    void addVariable(FormulaVariable variable)
    {
        //not local
        Assertions.check(variable.getScope() != FormulaVariable.VariableScope.LOCAL);

        variables.add(variable);

        if (variable.getScope() == FormulaVariable.VariableScope.SHARED)
        {
            sharedVariables.add(variable);
        }
    }

    /**
     * Resets both variable sets and both side-effect flags together.
     */
    void clearVariables()
    {
        variables.clear();
        sharedVariables.clear();
        sideEffectsOnVariables = false;
        sideEffectsOnSharedVariables = false;
    }

    public Set getFunctions()
    {
        return Collections.unmodifiableSet(functions);
    }

    void addFunction(FormulaFunctionDefinition function)
    {
        functions.add(function);
    }

    /**
     * Only toWordsDependent is reset with the function list. The date-time and string-comparison
     * flags keep their values.
     */
    void clearFunctions()
    {
        functions.clear();

        toWordsDependent = false;
    }

    public boolean dependsOnDateTime()
    {
        return dateTimeDependent;
    }

    public void dependsOnDateTime(boolean dateTimeDependent)
    {
        this.dateTimeDependent = dateTimeDependent;
    }

    public boolean dependsOnStringComparison()
    {
        return stringComparisonDependent;
    }

    public void dependsOnStringComparison(boolean stringComparisonDependent)
    {
        this.stringComparisonDependent = stringComparisonDependent;
    }

    public boolean dependsOnToWordsFunction()
    {
        return toWordsDependent;
    }

    public void dependsOnToWordsFunction(boolean dependsOnToWords)
    {
        this.toWordsDependent = dependsOnToWords;
    }

    /**
     * True if any global or shared variable was added, since shared ones are also in variables.
     */
    public boolean dependsOnGlobalVariables()
    {
        return (variables.size() > 0);
    }

    public boolean dependsOnSharedVariables()
    {
        return (sharedVariables.size() > 0);
    }

    public boolean hasSideEffectsOnVariables()
    {
        return sideEffectsOnVariables;
    }

    /**
     * Clearing the flag also clears the flag for shared variables.
     */
    public void hasSideEffectsOnVariables(boolean sideEffectsOnVariables)
    {
        this.sideEffectsOnVariables = sideEffectsOnVariables;

        // Setting true leaves the shared flag as it was.
        if (!this.sideEffectsOnVariables)
        {
            this.sideEffectsOnSharedVariables = false;
        }
    }

    /**
     * Like addVariable, rejects local variables. A shared variable sets both flags, and a global
     * one sets only the first.
     */
    void recordVariableSideEffect(FormulaVariable variable)
    {
        Assertions.check(variable.getScope() != FormulaVariable.VariableScope.LOCAL);

        sideEffectsOnVariables = true;

        if (variable.getScope() == FormulaVariable.VariableScope.SHARED)
        {
            sideEffectsOnSharedVariables = true;
        }
    }

    public boolean hasSideEffectsOnSharedVariables()
    {
        return sideEffectsOnSharedVariables;
    }

    public void hasSideEffectsOnSharedVariables(boolean sideEffectsOnSharedVariables)
    {
        this.sideEffectsOnSharedVariables = sideEffectsOnSharedVariables;
    }

    //execution context state
    private FormulaContext context;

    void setContext(FormulaContext context)
    {
        this.context = context;
    }

    /**
     * Returns the current context; null outside of a service call.
     */
    public FormulaContext getFormulaContext()
    {
        return context;
    }

    void clearContext()
    {
        this.context = null;
    }

    /**
     * Reads the global state from the current context, so it may run only while a service call has
     * set one. Outside such a call, context is null and this throws NullPointerException.
     */
    void storeVariableValues(FormulaVariable[] variables, FormulaValueReference[] values)
    {
        state.initialize(context.getGlobalFormulaState(), variables, values);
    }

    public FormulaState getFormulaState()
    {
        return state;
    }

    void resetState()
    {
        this.state.reset();
    }

    //
    //service methods
    //

    void compile(FormulaContext context) throws FormulaException
    {
        // A null context is refused before anything is set or compiled.
        if (context == null)
        {
            throw new NullPointerException("A formula context must be given.");
        }

        try
        {
            // The context is set before compiling so that functions asking getFormulaContext
            // during compilation see it. The finally block clears it even when compilation throws.
            setContext(context);

            //update value type from the formula element
            valueType = formula.getFormulaValueType();
            compiler.compile();
        }
        finally
        {
            clearContext();
        }
    }

    /**
     * Returns null when the code cannot be optimized.
     */
    Formula getFieldExpression(FormulaContext context, boolean envValues,
        Formula.FieldFilter filter)
    {
        try
        {
            setContext(context);

            // Any FormulaException from optimizing or converting becomes a null result, and the
            // context is still cleared. Unlike compile and evaluate, a null context is not
            // checked.
            ExpressionNode exp = compiler.optimizer.optimize(code, envValues);
            return resultConverter.visitWithFilter(exp, filter);
        }
        catch (FormulaException e)
        {
            return null;
        }
        finally
        {
            clearContext();
        }
    }

    FormulaValue evaluate(FormulaContext context) throws FormulaException
    {
        if (context == null)
        {
            throw new NullPointerException("A formula context must be given.");
        }

        try
        {
            setContext(context);

            // Compiles lazily, only when no valid code is stored, for example on first use or
            // after invalidateCode. It first refreshes the value type, as compile does.
            if (!hasValidCode())
            {
                //update the value type
                valueType = formula.getFormulaValueType();
                compiler.compile();
            }

            return evaluator.evaluate();
        }
        finally
        {
            clearContext();
        }
    }

    /**
     * Runs under NullFormulaContext.INSTANCE instead of a caller's context, as optimizeCode does.
     */
    ExpressionNode generateCode() throws FormulaException
    {

        try
        {
            setContext(NullFormulaContext.INSTANCE);
            return TokenText.create(this).evaluate();
        }
        finally
        {
            clearContext();
        }

    }

    ExpressionNode optimizeCode(ExpressionNode exp) throws FormulaException
    {
        try
        {
            setContext(NullFormulaContext.INSTANCE);
            return compiler.expressionBuilder.validateFormula(exp);
        }
        finally
        {
            clearContext();
        }
    }

    /**
     * Optimizes the stored code under the given context and returns the result without storing it
     * or running the compiler.
     */
    ExpressionNode compileCode(FormulaContext context, boolean envValues)
        throws FormulaException
    {
        try
        {
            setContext(context);
            return compiler.optimizer.optimize(code, envValues);
        }
        finally
        {
            clearContext();
        }
    }

    ExpressionNode applyNullTreatment(ExpressionNode exp, FormulaContext context)
        throws FormulaException
    {
        try
        {
            setContext(context);
            return compiler.optimizer.applyNullTreatment(exp);
        }
        finally
        {
            clearContext();
        }
    }

    /**
     * Passes null variables and values, so the stored code runs with no variable bindings.
     */
    FormulaValue evaluateCurrentCode(FormulaContext context) throws FormulaException
    {
        return evaluateCode(getCode(), context, null, null);
    }

    /**
     * variables0 and values0 go straight to the interpreter, and the context is set only for the
     * evaluation.
     */
    FormulaValue evaluateCode(ExpressionNode exp, FormulaContext context,
        FormulaVariable[] variables0, FormulaValueReference[] values0)
        throws FormulaException
    {
        try
        {
            setContext(context);

            //evaluates the expression
            return evaluator.interpreter.evaluate(exp, variables0, values0);
        }
        finally
        {
            clearContext();
        }
    }

    /**
     * Publishes the custom function under a chain of directories below the publish root.
     * 
     * @param directoryIds
     *         This may be null.
     */
    void publishDirectories(String[] directoryIds)
    {
        // Checked at run time because formula is declared as a FormulaElement.
        if (!(this.formula instanceof CustomFunctionFormula))
        {
            throw new IllegalArgumentException("This method is for CustomFunctionDefinitions only");
        }

        // A null directory list counts as empty, which puts the entry directly under the root.
        int length;
        if (directoryIds == null)
        {
            length = 0;
        }
        else
        {
            length = directoryIds.length;
        }

        CustomFunctionFormula control = (CustomFunctionFormula) formula;
        CustomFunctionDefinition entry;

        // The entry is kept in customFunctionEntry so that unpublishDirectories can later remove
        // it from the function manager.
        entry = new CustomFunctionDefinition(control);
        this.customFunctionEntry = entry;

        //build tree, and add the entry to the last directory created
        FunctionDirectory root = new FunctionDirectory("PublishRoot");
        // Each id becomes a child of the previous one. For example, ids {"A","B"} give PublishRoot
        // > A > B with the function added to B.
        FunctionDirectory current = root;
        for (int n = 0; n < length; n++)
        {
            FunctionDirectory directory = new FunctionDirectory(directoryIds[n]);
            current.addSubdirectory(directory);
            current = directory;
        }
        current.addFunction(entry);

        try
        {
            // A setup failure here is only checked by a failing assertion and is not passed on to
            // the caller.
            service.getFunctionManager().addDirectory(root);
        }
        catch (FormulaFunctionSetupException e)
        {
            Assertions.check(false);
        }
    }

    void unpublishDirectories()
    {
        if (!(formula instanceof CustomFunctionFormula))
        {
            throw new IllegalArgumentException("This method is for CustomFunctionDefinitions only");
        }

        // Does nothing if nothing was published. Clearing the field makes a second call do nothing
        // as well.
        if (customFunctionEntry != null)
        {
            service.getFunctionManager().removeFunction(customFunctionEntry);
            customFunctionEntry = null;
        }
    }

    
    //
    // Constants
    //
    
    public static final class FormulaKind
    {

        /**
         * The numeric codes behind the two syntax instances, used by fromCode and getCode.
         */
        public static final int CRYSTAL_CODE = 0;

        public static final int BASIC_CODE = 1;

        public static final FormulaKind CRYSTAL = new FormulaKind(CRYSTAL_CODE);
        
        public static final FormulaKind BASIC = new FormulaKind(BASIC_CODE);

        private final int code;

        private FormulaKind (int code)
        {
            this.code = code;
        }
        
        /**
         * Maps a code back to one of the two shared instances, so instances can be compared by
         * identity. Any other code throws IndexOutOfBoundsException.
         */
        public static FormulaKind fromCode(int code)
        {
            switch (code)
            {
            case CRYSTAL_CODE:
                return FormulaKind.CRYSTAL;
            case BASIC_CODE:
                return FormulaKind.BASIC;
            default:
                throw new IndexOutOfBoundsException();
            }
        }

        public int getCode()
        {
            return this.code;
        }

        /**
         * Any code other than the two known ones falls through to a failed assertion and a
         * placeholder string.
         */
        public String toString()
        {
        	switch (code)
            {
	            case CRYSTAL_CODE:
	            {
	                return "Crystal syntax";
	            }
	            case BASIC_CODE:
	            {
	                return "Basic syntax";
	            }
	        }
	        Assertions.check(false);
	        return "???";
        }
    }

    public static final class NullTreatment
    {
        public static final int EXCEPTIONS_CODE = 0;
        
        public static final int ZEROES_CODE = 1;
        
        public static final int VALUES_CODE = 2;

        /**
         * Codes are not contiguous: 99 follows 2.
         */
        public static final int EXCEPTIONS_EXCEPT_DATE_TIME_CODE = 99;
        
        public static final NullTreatment EXCEPTIONS = new NullTreatment(EXCEPTIONS_CODE);

        public static final NullTreatment ZEROES = new NullTreatment(ZEROES_CODE);

        public static final NullTreatment VALUES = new NullTreatment(VALUES_CODE);

        public static final NullTreatment EXCEPTIONS_EXCEPT_DATE_TIME = new NullTreatment(99);

        private final int code;

        private NullTreatment(int code)
        {
            this.code = code;
        }

        /**
         * Same shape as FormulaKind.fromCode. For example, fromCode(99) returns
         * EXCEPTIONS_EXCEPT_DATE_TIME and fromCode(3) throws IndexOutOfBoundsException.
         */
        public static NullTreatment fromCode(int code)
        {
            switch (code)
            {
                case EXCEPTIONS_CODE:
                    return NullTreatment.EXCEPTIONS;
                case ZEROES_CODE:
                    return NullTreatment.ZEROES;
                case VALUES_CODE:
                    return NullTreatment.VALUES;
                case 99:
                    return NullTreatment.EXCEPTIONS_EXCEPT_DATE_TIME;
                default :
                    throw new IndexOutOfBoundsException();
            }
        }

        public int getCode()
        {
            return this.code;
        }

        public String toString()
        {
            switch (this.code)
            {
	            case EXCEPTIONS_CODE:
	                return "asExceptions";
	            case ZEROES_CODE:
	                return "asZeroes";
	            case VALUES_CODE:
	                return "asValues";
                case 99 :
                    return "asExceptionsExceptDateTime";
	        }
	        Assertions.check(false);
	        return "???";
        }
    }
}
