package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Holds the text, settings, compiled code and dependency information of a
 * <code>FormulaDefinitionBase</code>, and compiles and evaluates it.
 * </p>
 */
public class FormulaInfo implements FormulaEnvironment, Cloneable
{
    /**
     * The service this formula belongs to.
     */
    private final FormulaService            formulaService;

    /**
     * This is the <code>FormulaDefinitionBase</code> with which this <code>FormulaInfo</code>
     * instance is associated.
     */
    private final FormulaDefinitionBase     formulaDefinition;

    /**
     * The formula state local to this formula.
     */
    private final LocalFormulaState         formulaState;

    /**
     * Compiles the formula into runtime <code>ExpressionNode</code>s.
     */
    FormulaCompiler                         compiler;

    /**
     * Responsible for creating <code>FieldExpression</code> equivalents of the compiled expressions.
     */
    private FieldExpressionExtractor        fieldBuilder;

    /**
     * Interprets <code>ExpressionNode</code>s into <code>FormulaValue</code>s.
     */
    private FormulaEvaluator                evaluator;

    /**
     * identifies when this instance is actively in a <code>compile</code> call and thus must be protected
     * from reentrancy
     */
    private boolean                         compiling = false;

    /**
     * Indicates whether recursion was detected during the last compile call.
     */
    private boolean                         recursionDetected = false;

    /**
     * The <code>FormulaVariableManager</code> is responsible for managing all information concerning
     * local variables.
     */
    private LocalVariableManager            variableManager;

    /**
     * The <code>FormulaContext</code> in which this instance is currently being accessed,
     * or <code>null</code> outside of such an access.
     */
    private FormulaContext                  formulaContext;


    /**
     * This is the textual expression of the formula.
     */
    private String                          text;

    /**
     * The <code>Syntax</code> in which <code>text</code> is written.
     */
    private Syntax                          syntax = Syntax.crystalSyntax;

    /**
     * This indicates what to do when the post-evaluation value is a null value.
     */
    private NullTreatment                   nullTreatment = NullTreatment.asExceptions;

    /**
     * If non-<code>null</code> then this checks (or modifies) the result of each evaluation
     * of this <code>FormulaInfo</code>'s code.
     */
    private ResultChecker                   resultChecker;

    /**
     * This is the <code>FormulaValueType</code> of the formula's results.
     */
    private FormulaValueType                valueType = FormulaValueType.string;


    /**
     * The <code>OperandField</code>s accessed by this <code>FormulaInfo</code>'s code.
     */
    private final Set<OperandField>       operandFields = new HashSet<OperandField>();

    /**
     * The <code>FormulaVariable</code>s accessed by this <code>FormulaInfo</code>'s code.
     */
    private final Set<FormulaVariable>    variables = new HashSet<FormulaVariable>();

    /**
     * The shared <code>FormulaVariable</code>s accessed by this
     * <code>FormulaInfo</code>'s code.
     */
    private final Set<FormulaVariable>    sharedVariables = new HashSet<FormulaVariable>();

    /**
     * The <code>FormulaFunctionDefinition</code>s accessed by this
     * <code>FormulaInfo</code>'s code.
     */
    private final Set<FormulaFunctionDefinition>       functions = new HashSet<FormulaFunctionDefinition>();

    /**
     * The <code>FormulaVariable</code>s on which this
     * <code>FormulaInfo</code>'s code has side effects.
     */
    private final Set<FormulaVariable>    sideEffectVariables = new HashSet<FormulaVariable>();

    /**
     * Whether this <code>FormulaInfo</code>'s code depends on the print date and time.
     */
    private boolean                       printDateTime;

    /**
     * Whether this <code>FormulaInfo</code>'s code depends on string comparison.
     */
    private boolean                       stringComparison;

    /**
     * Whether this <code>FormulaInfo</code>'s code depends on a to-words function.
     */
    private boolean                       toWords;

    /**
     * Whether this <code>FormulaInfo</code>'s code has side effects on any variable.
     */
    private boolean                       sideEffects;

    /**
     * Same as <code>sideEffects</code> but only for shared variables.
     */
    private boolean                       sharedSideEffects;

    /**
     * The location in <code>text</code> where an annotation begins
     */
    private int                           annotationStart = 0;

    /**
     * The location in <code>text</code> where an annotation ends
     */
    private int                           annotationEnd = 0;

    /**
     * <p>
     * The category of this <code>FormulaInfo</code>, may be null.
     * </p>
     */
    private String                          category;

    /**
     * <p>
     * The author of this <code>FormulaInfo</code>, may be null.
     * </p>
     */
    private String                          author;

    /**
     * <p>
     * The synopsis of this <code>FormulaInfo</code>, may be null.
     * </p>
     */
    private String                          synopsis;

    /**
     * <p>
     * The help text of this <code>FormulaInfo</code>, may be null.
     * </p>
     */
    private String                          helpText;

    /**
     * <p>
     * The argument metadata of this <code>FormulaInfo</code>, may be null.
     * </p>
     */
    private List<ArgumentMetaData>          argumentMetaData;

    public final static boolean ENABLE_FORMULA_PROPERTY_ANNOTATIONS = false;

    /**
     * <p>
     * Create a <code>FormulaInfo</code> instance associated with the specified
     * <code>FormulaDefinitionBase</code>.
     * </p>
     * 
     * @param  service service to which the formula belongs
     */
    public FormulaInfo (FormulaService service, FormulaDefinitionBase  formulaDefinition)
    {
        // Must be assigned first, because getFormulaClient on the next line reads it.
        this.formulaService = service;
        this.formulaDefinition = formulaDefinition;
        // Must be set before invalidate below, which reads it in resetVariables.
        this.variableManager = new LocalVariableManager (getFormulaClient().getGlobalVariableManager ());
        this.formulaState = new LocalFormulaState ();
        // The compiler, field builder and evaluator each keep this instance, so copies need their
        // own (see shallowCopy).
        this.compiler = new FormulaCompiler (this);
        this.fieldBuilder = new FieldExpressionExtractor (this);
        this.evaluator = new FormulaEvaluator (this);

        // Starts with no code, no dependencies and an empty annotation range.
        invalidate ();
    }

    public FormulaInfo shallowCopy()
    {
    try
        {
        // Object.clone is shallow, so the copy shares the dependency sets, formula state, variable
        // manager, definition and expression with this instance. Changes to those sets through
        // either instance show in both.
        FormulaInfo  info = (FormulaInfo) super.clone ();

        // Only these three are rebuilt, because they hold the instance they were made for; without
        // this the copy would compile and evaluate against the original.
        info.compiler = new FormulaCompiler (info);
        info.fieldBuilder = new FieldExpressionExtractor (info);
        info.evaluator = new FormulaEvaluator (info);
        return info;
        }
    catch (CloneNotSupportedException unexpected)
        {
        // Cannot happen: this class implements Cloneable.
        throw  new IllegalStateException();
        }
    }


    /**
     * Returns the formula text.
     */
    public String  getText ()
    {
        return  text;
    }

    /**
     * Returns the formula text with the annotation range removed.
     */
    public String  getTextWithoutAnnotation ()
    {
        // An annotationEnd of 0 means no annotation. The range is only stripped while the code is
        // valid.
        if ((!hasValidCode()) || (annotationEnd == 0))
        {
            return  text;
        }

        // Example: for 10 characters of text and a range of 3 to 7, characters 0-2 and 7-9 remain.
        // This needs 0 <= start <= end <= text length, or substring throws.
        return  text.substring (0, annotationStart) + text.substring (annotationEnd, text.length());
    }

    /**
     * See <code>FormulaInfo.Syntax</code>.
     */
    public Syntax  getSyntax ()
    {
        return  syntax;
    }

    /**
     * Sets the formula text and its syntax; neither may be <code>null</code>.
     */
    public void  setText (String inputText, Syntax inputSyntax)
    {
        // Both are checked before either is assigned, so a rejected call leaves the old text and
        // syntax in place.
        if ((inputText == null) || (inputSyntax == null))
        {
            throw  new NullPointerException();
        }

        // Does not mark the code for recompilation; the compiled expression and digest still
        // reflect the earlier text.
        this.text       = inputText;
        this.syntax     = inputSyntax;
    }

    /**
     * See <code>FormulaInfo.NullTreatment</code>.
     */
    public NullTreatment  getNullTreatment()
    {
        return  nullTreatment;
    }

    /**
     * See <code>FormulaInfo.NullTreatment</code>.
     */
    public void  setNullTreatment (NullTreatment nullTreatment)
    {
        this.nullTreatment = nullTreatment;
    }

    /**
     * See <code>ResultChecker</code>.
     */
    public ResultChecker  getResultChecker()
    {
        return  resultChecker;
    }

    /**
     * See <code>ResultChecker</code>.
     */
    public void  setResultChecker (ResultChecker checker)
    {
        this.resultChecker = checker;
    }

    

    /**
     * <p>
     * Returns the <code>FormulaValueType</code> of this <code>FormulaInfo</code>'s results.
     * </p>
     */
    public FormulaValueType  getFormulaValueType()
    {
        return  this.valueType;
    }

    /**
     * compile overwrites this from the formula definition each time.
     */
    void  setFormulaValueType (FormulaValueType valueType)
    {
        this.valueType = valueType;
    }


    /**
     * <p>
     * Access back to this instance.
     * </p>
     */
    public FormulaInfo  getFormulaInfo ()
    {
        return  this;
    }


    /**
     * <p>
     * Returns the service to which this formula belongs.
     * </p>
     */
    public FormulaService  getFormulaService ()
    {
        return  this.formulaService;
    }


    /**
     * <p>
     * Return access to the <code>FormulaDefinitionBase</code> which owns this <code>FormulaInfo</code>.
     * </p>
     */
    public FormulaDefinitionBase  getFormula ()
    {
        return  formulaDefinition;
    }


    /**
     * Returns the client of the formula service.
     */
    public FormulaClient  getFormulaClient ()
    {
        return  formulaService.getClient();
    }


    /**
     * Return access to the variable manager which maintains state information
     * local to the <code>FormulaInfo</code>.
     */
    public FormulaVariableManager  getVariableManager()
    {
        return  variableManager;
    }


    /**
     * <p>
     * identifies whether this <code>FormulaInfo</code> currently has valid code
     * attached.
     * </p>
     */
    public boolean  hasValidCode()
    {
        // Separate from the expression: setExpression(null) yields valid code while hasNoCode is
        // still true.
        return  compiled;
    }
    private boolean                       compiled;

    /**
     * identifies whether this <code>FormulaInfo</code> has no code attached
     */
    public boolean  hasNoCode()
    {
        return  (expression == null);
    }

    /**
     * Discard the compiled code and all dependency information.
     */
    public void  invalidate()
    {
        // Leaves text, syntax, null treatment, result checker, metadata and any published function
        // unchanged.
        markForRecompilation();
        clearOperandFields();
        resetVariables();
        resetFunctions();
        // The to-words flag is cleared in resetFunctions and the side-effect flags in
        // resetVariables.
        dependsOnPrintDateTime (false);
        dependsOnStringComparison (false);
        setAnnotationRange (0, 0);
    }


    /**
     * <p>
     * Marks this formula's code as needing compile
     * before it can be used.  The dependency
     * set will currently be maintained unless <code>invalidate</code> is
     * also called.
     * </p>
     */
    public void  markForRecompilation()
    {
        this.expression = null;
        // The digest is derived from the expression, so it is dropped along with it.
        this.digest = null;
        this.compiled = false;
    }


    /**
     * Returns a snapshot of the current code, see <code>hasSameCode</code>.
     */
    public Code  duplicateCode()
    {
        // Captures the expression and null treatment only; the value type is not part of the
        // snapshot.
        return  new Code (this);
    }

    /**
     * Returns whether the current code matches the given snapshot.
     */
    public boolean  hasSameCode (Code code)
    {
        if (code == null)
        {
            // A null snapshot matches only when there is no expression.
            return  hasNoCode();
        }

        return  code.matches (this);
    }


    /**
     * See <code>setExpression</code>.
     */
    ExpressionNode  getExpression ()
    {
        return  expression;
    }

    /**
     * Whether the compiled expression holds an if-then-else (an IfSequence node anywhere in the
     * tree). A formula without valid code has none.
     */
    public boolean  hasIfThenElse ()
    {
        return  containsIfSequence (expression);
    }

    private static boolean  containsIfSequence (ExpressionNode node)
    {
        if (node == null)
            return  false;
        if (node.getNodeType () == ExpressionNodeType.IfSequence)
            return  true;
        if (node instanceof ParentNode)
        {
            ParentNode parent = (ParentNode) node;
            for (int i = 0; i < parent.size (); ++i)
            {
                if (containsIfSequence (parent.get (i)))
                    return  true;
            }
        }
        return  false;
    }

    /**
     * <p>
     * Assign the compiled <code>ExpressionNode</code> to this <code>FormulaInfo</code>
     * and mark its code as valid.
     * </p>
     */
    void  setExpression (ExpressionNode expression)
    {
        this.expression = expression;
        // Marks the code valid even when the expression is null.
        this.compiled = true;
    }
    private ExpressionNode  expression;


    /**
     * <p>
     * Return the set of <code>OperandField</code>s which
     * this <code>FormulaInfo</code> accesses.
     * </p>
     */
    public Set<OperandField>  getOperandFields()
    {
        // Unlike getVariables and getFunctions, this returns the live set, which callers can
        // modify.
        return  operandFields;
    }

    /**
     * This should add a new <code>OperandField</code> to the depending set.
     */
    public boolean  addOperandField (OperandField field)
    {
        return  operandFields.add (field);
    }

    public boolean  removeOperandField (OperandField operand)
    {
        return  operandFields.remove (operand);
    }

    protected void  clearOperandFields()
    {
        operandFields.clear();
    }


    /**
     * <p>
     * Return an unmodifiable collection representing the <code>FormulaVariable</code>s
     * which this <code>FormulaInfo</code> accesses.
     * </p>
     */
    public Set<FormulaVariable>  getVariables()
    {
        return  Collections.unmodifiableSet (this.variables);
    }


    /**
     * <p>
     * Return an unmodifiable collection representing the shared
     * <code>FormulaVariable</code>s which this <code>FormulaInfo</code> accesses.
     * </p>
     */
    public Set<FormulaVariable>  getSharedVariables()
    {
        return  Collections.unmodifiableSet (this.sharedVariables);
    }


    /**
     * Record a non-local variable used by this formula's code.
     */
    void  addVariable (FormulaVariable variable)
    {
        CrystalAssert.ASSERT (variable.getScope() != FormulaVariable.Scope.LOCAL);
        // using() is called only the first time a variable is added, so each is paired with
        // exactly one notUsing() in resetVariables.
        if (variables.add (variable))
        {
            variable.using();
        }

        // Shared variables are also tracked separately.
        if (variable.getScope() == FormulaVariable.Scope.SHARED)
        {
            sharedVariables.add (variable);
        }
    }

    /**
     * Clear variable dependencies.
     */
    void  resetVariables()
    {
        // The manager is replaced, not cleared, and only when it holds variables. The new one is
        // bound to the client's current global manager.
        if (variableManager.getNVariables() > 0)
        {
            variableManager = new LocalVariableManager (getFormulaClient().getGlobalVariableManager ());
        }

        // Must run before clear(), which would lose the variables still owed a notUsing() call.
        for (FormulaVariable variable : variables)
        {
            variable.notUsing();
        }

        variables.clear();
        sharedVariables.clear();

        sideEffectVariables.clear();
        sideEffects = false;
        sharedSideEffects = false;
    }


    /**
     * <p>
     * Return an unmodifiable collection representing the <code>FormulaFunctionDefinition</code>s which
     * this <code>FormulaInfo</code> accesses.
     * </p>
     */
    public Set<FormulaFunctionDefinition>  getFunctions()
    {
        return  Collections.unmodifiableSet (functions);
    }
    void  addFunction (FormulaFunctionDefinition function)
    {
        functions.add (function);
    }
    void  resetFunctions()
    {
        functions.clear();

        toWords = false;
    }


    /**
     * <p>
     * Return whether this <code>FormulaInfo</code>'s code depends on the
     * print date and time.
     * </p>
     */
    public boolean  dependsOnPrintDateTime()
    {
        return  printDateTime;
    }
    public void  dependsOnPrintDateTime (boolean implied)
    {
        printDateTime = implied;
    }
    

    /**
     * <p>
     * Return whether this <code>FormulaInfo</code>'s code depends on
     * string comparison.
     * </p>
     */
    public boolean  dependsOnStringComparison()
    {
        return  stringComparison;
    }
    public void  dependsOnStringComparison (boolean implied)
    {
        stringComparison = implied;
    }


    /**
     * <p>
     * Return whether this <code>FormulaInfo</code>'s code depends on a
     * to-words function.
     * </p>
     */
    public boolean  dependsOnToWordsFunction()
    {
        return  toWords;
    }
    public void  dependsOnToWordsFunction (boolean implied)
    {
        toWords = implied;
    }

    /**
     * <p>
     * Return whether this <code>FormulaInfo</code>'s code uses
     * a global variable.
     * </p>
     */
    public boolean  dependsOnGlobalVariables()
    {
        // Shared variables are counted in both sets, so a larger total means at least one
        // non-shared one. Example: 3 variables, 2 shared, gives true.
        return  (variables.size() > sharedVariables.size());
    }

    /**
     * <p>
     * Return whether this <code>FormulaInfo</code>'s code uses shared variables.
     * </p>
     */
    public boolean  dependsOnSharedVariables()
    {
        return  (sharedVariables.size() > 0);
    }


    /**
     * Return whether this <code>FormulaInfo</code>'s code has side effects on
     * any <code>FormulaVariable</code>s.  Use <code>doesHaveSideEffectsOn</code>
     * to determine which.
     */
    public boolean  hasSideEffectsOnVariables()
    {
        return  this.sideEffects;
    }
    public void  hasSideEffectsOnVariables (boolean sXes)
    {
        this.sideEffects = sXes;
        // Clearing the general flag also clears the shared one; setting it leaves the shared flag
        // alone. The per-variable set is not changed.
        if (!sXes)
        {
            sharedSideEffects = false;
        }
    }
    void  markSideEffect (FormulaVariable variable)
    {
        CrystalAssert.ASSERT (variable.getScope() != FormulaVariable.Scope.LOCAL);

        sideEffects = true;
        if (variable.getScope() == FormulaVariable.Scope.SHARED)
        {
            sharedSideEffects = true;
        }
        // doesHaveSideEffectsOn reads this set; the flags above are for quick checks.
        sideEffectVariables.add (variable);
    }
    public boolean  doesHaveSideEffectsOn (FormulaVariable variable)
    {
        return  sideEffectVariables.contains (variable);
    }

    /**
     * Return whether this <code>FormulaInfo</code>'s code has side effects on
     * any shared <code>FormulaVariable</code>s.
     */
    public boolean  hasSideEffectsOnSharedVariables()
    {
        return  this.sharedSideEffects;
    }
    public void  hasSideEffectsOnSharedVariables (boolean implied)
    {
        // Set independently of sideEffects, so the two flags can disagree after this call.
        this.sharedSideEffects = implied;
    }


    /**
     * Set the context for the current access.
     */
    void  setFormulaContext (FormulaContext context)
    {
        this.formulaContext = context;
    }

    /**
     * See <code>FormulaContext</code>.
     */
    public FormulaContext  getFormulaContext()
    {
        return  formulaContext;
    }

    /**
     * <p>
     * Clear the context at the end of the current access.
     * </p>
     */
    void  clearFormulaContext()
    {
        formulaContext = null;
    }


    /**
     * <p>
     * Return the <code>Comparator</code> for the case sensitivity of the
     * <code>StringComparisonMethod</code> of this <code>FormulaInfo</code>'s
     * <code>FormulaContext</code>.
     * </p>
     */
    public Comparator<String>  getStringComparator()
    {
        // Needs a current context, set only between setFormulaContext and clearFormulaContext;
        // otherwise a NullPointerException follows.
        return  getStringComparator (formulaContext.getStringComparisonMethod() == StringComparisonMethod.caseSensitive);
    }


    /**
     * <p>
     * Return the <code>Comparator</code> for the given case sensitivity and the
     * locale of this <code>FormulaInfo</code>'s <code>FormulaContext</code>.
     * </p>
     */
    public Comparator<String>  getStringComparator (boolean caseSensitive)
    {
        return  StringUtil.getStringComparator (formulaContext.getLocale(), caseSensitive);
    }


    /**
     * See <code>FormulaState</code>
     */
    void  initializeState (FormulaVariable [] variables, FormulaValueReference [] arguments)
    {
        // Same requirement: only valid while a context is set.
        formulaState.bindParent (formulaContext.getGlobalFormulaState(),  variables, arguments);
    }


    /**
     * See <code>FormulaState</code>
     */
    public FormulaState  getFormulaState()
    {
        return  formulaState;
    }


    /**
     * See <code>FormulaState</code>
     */
    void  resetFormulaState()
    {
        formulaState.reset();
    }


    /**
     * <p>
     * Compile the formula.  Recursive compilation of the same formula is
     * reported as an error.
     * </p>
     *
     * @param formulaContext scene from which this instance is being visited
     *
     * @see FormulaContext
     */
    void  compile (FormulaContext formulaContext)
        throws FormulaException
    {
        // A compile already in progress means the formula refers to itself.
        if (this.compiling ){
            // Reached when compiler.compile re-enters compile on this instance. The flag tells the
            // outer call's catch that this error came from re-entry. The throw comes before the
            // try, so the outer call's compiling flag and context are left in place.
            recursionDetected = true;
            throw new FormulaException ("JRC00000433", "", FormulaResources.getFactory(),"RecursiveCompileDetected"  , this);
        }
        // Cleared for each top-level compile so an old detection cannot turn a later error into a
        // recursion error.
        recursionDetected = false;

        if (formulaContext == null)
        {
            throw  new NullPointerException ("A formula context must be given.");
        }

        try
        {
            this.compiling = true;
            setFormulaContext (formulaContext);
            // The value type is re-read from the definition on every compile.
            this.valueType = formulaDefinition.getFormulaValueType();

            compiler.compile();
        }
        catch (FormulaException fex)
        {
            // Only the outer call sees both conditions, so the re-entry error becomes
            // "RecursionNotAllowed" with the original as its cause. Other errors pass through
            // unchanged.
            if (fex.getResourceKey().equals("RecursiveCompileDetected") && this.recursionDetected)
            {
                throw new FormulaException ("JRC00000434", "", FormulaResources.getFactory(), "RecursionNotAllowed", null, fex);
            }
            else
            {
                throw fex;
            }
        }
        finally
        {
            // Cleared even after a failure, so a failed compile does not make the next one report
            // recursion.
            this.compiling = false;
            clearFormulaContext();
        }
    }


    /**
     * <p>
     * Convert the compiled expression into a <code>FieldExpression</code>;
     * <code>null</code> if that fails.
     * </p>
     */
    FieldExpression  toFieldExpression (FormulaContext context, boolean optimizeNodesForObjects, FieldExpression.Options options)
    {
        try
        {
            setFormulaContext (context);
            // Resolves the current compiled expression, so valid code must already exist.
            ExpressionNode  bcExpression = compiler.resolver.simplifyWithVoid (expression, optimizeNodesForObjects);

            return  fieldBuilder.extract (bcExpression, options);
        }
        catch (FormulaException esex)
        {
            // Any FormulaException gives null rather than propagating; the context is still
            // cleared.
            return  null;
        }
        finally
        {
            clearFormulaContext();
        }
    }


    /**
     * <p>
     * Evaluate and return the calculated result of this formula, compiling
     * first if there is no valid code.
     * </p>
     *
     * @param formulaContext scene from which this instance is being visited
     *
     * @see FormulaContext
     */
    FormulaValue  evaluate (FormulaContext formulaContext)
        throws FormulaException
    {
        if (formulaContext == null)
        {
            throw  new NullPointerException ("A formula context must be given.");
        }

        try
        {
            setFormulaContext (formulaContext);

            if (!hasValidCode())
            {
                // The value type is refreshed from the definition before compiling, as in compile.
                valueType = formulaDefinition.getFormulaValueType();
                compiler.compile();
            }

            FormulaValue    result = evaluator.evaluate();

            // The checker runs after evaluation. A modifiable checker may replace the result; a
            // plain one can only throw, and the result is returned unchanged.
            if (resultChecker != null)
            {
                if (resultChecker instanceof ModifiableResultChecker)
                {
                    ModifiableResultChecker     mchecker = (ModifiableResultChecker) resultChecker;
                    result = mchecker.modifyResult (result);
                }
                else
                {
                    resultChecker.checkResult (result);
                }
            }

            return  result;
        }
        finally
        {
            // Cleared on both normal return and exception, so no context outlives the call.
            clearFormulaContext();
        }
    }


    /**
     * <p>
     * Parse the formula text contained in this <code>FormulaInfo</code>
     * into an <code>ExpressionNode</code> tree.
     * </p>
     */
    ExpressionNode  parseExpression()
        throws FormulaException
    {
        return  parseExpression (false);
    }

    /**
     * <p>
     * Parse the formula text contained in this <code>FormulaInfo</code>
     * into an <code>ExpressionNode</code> tree.  A single-statement sequence
     * is replaced by its statement.
     * </p>
     */
    ExpressionNode  parseExpression (boolean inVoid)
        throws FormulaException
    {
        try
        {
            // Parsing always uses the null context, so it does not depend on the caller's context.
            setFormulaContext (NullFormulaContext.instance);

            ExpressionNode  bcExpression = FormulaParser.create(this).parse();

            if (inVoid)
            {
                bcExpression = compiler.transformer.typeCheckFormula (bcExpression);
            }

            // A Semicolon sequence of exactly one statement is replaced by that statement;
            // sequences of two or more are kept.
            if ((bcExpression != null) && (bcExpression.getNodeType() == ExpressionNodeType.Semicolon) && (((MultiOperatorNode) bcExpression).size() == 1))
            {
                bcExpression = ((MultiOperatorNode) bcExpression).getOperand (0);
            }

            return  bcExpression;
        }
        finally
        {
            clearFormulaContext();
        }
    }


    /**
     * @param bcExpression <code>ExpressionNode</code> to perform the operation on
     * @return <code>ExpressionNode</code> which results.
     */
    ExpressionNode  applyVoid (ExpressionNode bcExpression)
        throws FormulaException
    {
        try
        {
            setFormulaContext (NullFormulaContext.instance);
            bcExpression = compiler.transformer.typeCheckFormula (bcExpression);

            return  bcExpression;
        }
        finally
        {
            clearFormulaContext();
        }
    }


    /**
     * <p>
     * Resolve the compiled expression in the given context.
     * </p>
     */
    ExpressionNode  resolveExpression (FormulaContext context, boolean optimizeNodesForObjects)
    throws FormulaException
    {
        try
            {
            setFormulaContext (context);
            return this.compiler.resolver.simplifyWithVoid (expression, optimizeNodesForObjects);
            }
        finally
            {
            clearFormulaContext();
            }
    }


    /**
     * <p>Simplify the given <code>ExpressionNode</code> tree in the given context.</p>
     *
     * @param expression root <code>ExpressionNode</code> to simplify.
     * @param context context in which the simplification will be performed.
     * @return the <code>ExpressionNode</code> reduced.
     */
    ExpressionNode  simplifyExpression (ExpressionNode expression, FormulaContext context)
    throws FormulaException
    {
        try
            {
            setFormulaContext (context);
            return  this.compiler.resolver.simplify (expression);
            }
        finally
            {
            clearFormulaContext();
            }
    }

    /**
     * <p>
     * Evaluate the <code>expression</code> cached in this instance without
     * compiling or checking the result.
     * </p>
     *
     * @param context scene from which this instance is being visited
     *
     * @see FormulaContext
     */
    FormulaValue  evaluateExpression (FormulaContext context)
    throws FormulaException
    {
        // Does not compile first; it evaluates whatever expression is currently stored, which may
        // be null.
        return  evaluateWithVariables (expression, context, null, null);
    }

    /**
     * <p>
     * Evaluate the given expression with the given variables bound to the
     * given arguments.
     * </p>
     *
     * @param context scene from which this instance is being visited
     *
     * @see FormulaContext
     */
    FormulaValue  evaluateWithVariables (ExpressionNode evaluatedNode, FormulaContext context, FormulaVariable[] variables, FormulaValueReference[] arguments)
    throws FormulaException
    {
        try
            {
            setFormulaContext (context);
            return evaluator.nodeEvaluator.simplifyToValueWithContext (evaluatedNode, variables, arguments);

            }
        finally
            {
            clearFormulaContext ();
            }
    }


    /**
     * Runs this compiled custom function with no arguments in the given context (as a call of the
     * published function does, CustomFormulaFunction.evaluate).
     */
    public FormulaValue  evaluateFunction (FormulaContext context) throws FormulaException
    {
        CustomFunctionDefinitionNode node = (CustomFunctionDefinitionNode) expression;
        return  evaluateWithVariables (node.getBody (), context, node.argumentVariables (), new FormulaValueReference [0]);
    }


    /**
     * <p>
     * Publish this formula as a custom function under the given category path,
     * replacing any earlier publication.
     * </p>
     */
    void  publishFunction (String[] categoryPath)
    {
        // Removes any earlier publication first, so each instance publishes at most one function.
        removeCustomFunction();

        int                             nCategories = (categoryPath == null ? 0 : categoryPath.length);
        // The definition must be a CustomFunctionDefinition, or this cast throws
        // ClassCastException.
        CustomFunctionDefinition        metaDefinition = (CustomFunctionDefinition) formulaDefinition;

        customFunction = new CustomFormulaFunction (metaDefinition);

        FunctionTree          root = new FunctionTree ("PublishRoot");
        FunctionTree          current = root;

        // Builds a single chain under "PublishRoot". For the path {"A", "B"} the function ends up
        // at PublishRoot/A/B. A null or empty path puts it directly under the root.
        for (int i = 0;  i < nCategories; i++)
        {
            FunctionTree      sub = new FunctionTree (categoryPath [i]);

            current.addSubdirectory (sub);
            current = sub;
        }

        current.addFunction (customFunction);

        try
        {
            formulaService.getFunctionManager().addDirectory (root);
        }
        catch (FormulaFunctionSetupException thisShouldntHappen)
        {
            // A setup failure is only asserted. customFunction stays set, so removeCustomFunction
            // will still try to remove it.
            CrystalAssert.ASSERT (false);
        }
    }


    /**
     * <p>
     * Remove the published custom function, if any.
     * </p>
     */
    void  removeCustomFunction()
    {
        if (customFunction != null)
        {
            formulaService.getFunctionManager().removeFunction (customFunction);

            customFunction = null;
        }
    }
    private CustomFormulaFunction     customFunction;

    /**
     * Names of the function calls being processed, innermost last.
     */
    private final List<String>        currentFunctions = new ArrayList<String>();

    /**
     * Marks the start of processing a call to the named function.
     */
    public void pushCurrentFunction(String functionName)
    {
        currentFunctions.add(functionName);
    }

    /**
     * Marks the end of processing the innermost function call.
     */
    public void popCurrentFunction()
    {
        currentFunctions.remove(currentFunctions.size() - 1);
    }

    /**
     * Returns the name of the innermost function call being processed, or null when none is.
     */
    public String getCurrentFunction()
    {
        return currentFunctions.isEmpty() ? null : currentFunctions.get(currentFunctions.size() - 1);
    }


    /**
     * <p>
     * Return an MD5 digest of the value type, null treatment and compiled expression.
     * </p>
     */
    public byte []  getDigest()
    {
        // Cached until markForRecompilation clears it. The same array is returned each time, so
        // writing into it alters later results.
        if (this.digest != null)
        {
            return  this.digest;
        }

        final String    algorithym = "MD5";
        MessageDigest   messageDigest;

        try
        {
             messageDigest = MessageDigest.getInstance (algorithym);
        }
        catch (NoSuchAlgorithmException unexpected)
        {
            // Every Java platform must provide MD5, so this is not reached in practice.
            throw  new UnsupportedOperationException (unexpected);
        }

        // Feed order is value type, null treatment, then expression; changing the order changes
        // every digest.
        messageDigest.update (CommonUtils.intToBytes (valueType.value()));
        messageDigest.update (CommonUtils.intToBytes (nullTreatment.value()));
        ExpressionNode.updateDigest (expression, messageDigest);

        this.digest = messageDigest.digest();

        return  this.digest;
    }
    private byte[]                    digest;


    /**
     * <code>FormulaInfo</code>s may exist in one of these <code>Syntax</code>s:
     * <ul>
     * <li> <code>Syntax.crystalSyntax</code>
     * <li> <code>Syntax.basicSyntax</code>
     * </ul>
     */
    public final static class Syntax
    {
        public  static final int        _crystalSyntax = 0;
        public  static final int        _basicSyntax = 1;

        public  static final Syntax     crystalSyntax = new Syntax (_crystalSyntax);
        public  static final Syntax     basicSyntax = new Syntax (_basicSyntax);

        /**
         * Lists every syntax; getSyntaxes in FormulaLanguageFunctionObjectWrapper returns this
         * shared array.
         */
        public  static final Syntax     allSyntaxesArray[] = {crystalSyntax, basicSyntax};

        private final int               code;

        private Syntax (int code)
        {
            this.code = code;
        }

        public static Syntax  fromInt (int code)
        {
            switch (code)
            {
            case _crystalSyntax:
                return  crystalSyntax;
            case _basicSyntax:
                return  basicSyntax;
            default:
                // An unknown code asserts and then falls back to Crystal syntax.
                CrystalAssert.ASSERT (false);
                return  crystalSyntax;
            }
        }

        public int  value()
        {
            return  code;
        }

        public String  toString()
        {
            switch (code)
            {
            case _crystalSyntax:
                return  "Crystal syntax";
            case _basicSyntax:
                return  "Basic syntax";
            default:
                CrystalAssert.ASSERT (false);
                return  "???";
            }
        }
    }


    /**
     * <code>FormulaInfo</code> can be requested to behave in one of these
     * <code>NullTreatment</code>s:
     * <ul>
     * <li> <code>NullTreatment.asExceptions</code>
     * <li> <code>NullTreatment.asZeroes</code>
     * <li> <code>NullTreatment.asValues</code>
     * </ul>
     */
    public static final class NullTreatment
    {
        public  static final int            EXCEPTIONS_CODE = 0;
        public  static final int            ZEROES_CODE = 1;
        public  static final int            VALUES_CODE = 2;

        public  static final NullTreatment  asExceptions = new NullTreatment (EXCEPTIONS_CODE);
        public  static final NullTreatment  asZeroes = new NullTreatment (ZEROES_CODE);
        public  static final NullTreatment  asValues = new NullTreatment (VALUES_CODE);

        private final int                   code;

        private NullTreatment (int code)
        {
            this.code = code;
        }

        public static NullTreatment  fromInt (int code)
        {
            switch (code)
            {
            case EXCEPTIONS_CODE:
                return  asExceptions;
            case ZEROES_CODE:
                return  asZeroes;
            case VALUES_CODE:
                return  asValues;
            default:
                // An unknown code asserts and then falls back to asExceptions.
                CrystalAssert.ASSERT (false);
                return  asExceptions;
            }
        }

        public int  value()
        {
            return  code;
        }

        public String  toString()
        {
            switch (code)
            {
            case EXCEPTIONS_CODE:
                return  "asExceptions";
            case ZEROES_CODE:
                return  "asZeroes";
            case VALUES_CODE:
                return  "asValues";
            default:
                CrystalAssert.ASSERT (false);
                return  "???";
            }
        }
    }


    /**
     * <p>
     * A snapshot of the compiled expression and null treatment of a
     * <code>FormulaInfo</code>, which can later be compared against it.
     * </p>
     */
    public final static class Code
    {
        private final ExpressionNode       expression;
        private final NullTreatment        nullTreatment;

        private Code (FormulaInfo source)
        {
            this.expression = source.expression;
            this.nullTreatment = source.nullTreatment;
        }

        private boolean  matches (FormulaInfo that)
        {
            // The identity comparison works because the constructor is private and the only
            // instances are the three constants.
            return  ((this.nullTreatment == that.nullTreatment) && ExpressionNode.isSameExpression (this.expression, that.expression));
        }
    }


    /**
     * The start of the annotation within the main formula text
     */
    int getAnnotationStart()
    {
        return annotationStart;
    }
    

    /**
     * The end of the annotation within the main formula text
     */
    int getAnnotationEnd()
    {
        return annotationEnd;
    }

    /**
     * Set the annotation start and end points in the main formula text
     */
    void setAnnotationRange(int start, int end)
    {
        // The range is not checked here; getTextWithoutAnnotation needs 0 <= start <= end <= text
        // length.
        annotationStart = start;
        annotationEnd = end;
    }
    
    /**
     * <p>Get the function's arguments</p>
     * 
     *@return the array of arguments for this function, or null if it is not published.
     */
    public FormulaFunctionArgumentDefinition[] getArguments()
    {
        // Null until publishFunction runs, and again after removeCustomFunction.
        return customFunction == null ? null : customFunction.getArguments();
    }

    
    public void setCategory(String s) {
        category = s;
    }

    public String getCategory() {
        return category;
    }

    public void setAuthor(String s) {
        author = s;
    }

    public String getAuthor() {
        return author;
    }

    public void setSynopsis(String s) {
        synopsis = s;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setHelpText(String s) {
        helpText = s;
    }

    public String getHelpText() {
        return helpText;
    }
    
    public void setArgumentMetaDataList(List<ArgumentMetaData> list) {
        argumentMetaData = list;
    }
    
    public List<ArgumentMetaData> getArgumentMetaDataList() {
        return argumentMetaData;
    }

    /**
     * Metadata for one argument: its name and a list of string values.
     */
    public static final class ArgumentMetaData {
        private String name;
        private List<String> values = new ArrayList<String>();

        public ArgumentMetaData(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public void setName (String s) {
            name = s;
        }
        
        public List<String> getValues() {
            // A read-only view of the live list, so later addValue calls show through it.
            return Collections.unmodifiableList(values);
        }
        
        public void addValue(String value) {
            values.add(value);
        }

    }
    
    /**
     * <p>
     * Checks the result of an evaluation and may throw to reject it.
     * </p>
     *
     * @see FormulaInfo#setResultChecker(ResultChecker)
     */
    public static interface ResultChecker
    {
        void  checkResult (FormulaValue result) throws FormulaException;
    }


    /**
     * <p>
     * A <code>ResultChecker</code> which may replace the result of an evaluation.
     * </p>
     *
     * @see FormulaInfo#setResultChecker(ResultChecker)
     */
    public static interface ModifiableResultChecker extends ResultChecker
    {
        FormulaValue  modifyResult (FormulaValue result) throws FormulaException;
    }
}
