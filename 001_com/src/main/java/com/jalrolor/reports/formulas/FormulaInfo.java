/*
 * Holds one formula's source text, syntax, null treatment and compiled expression tree, together
 * with the fields, variables, functions and side effects found in it. A compiler, a
 * field-selection extractor and an evaluator are all built around this instance in the
 * constructor. Each public operation, such as compile, getFormulaValue, parse, bind or evaluate,
 * stores the given formula context for the length of the call and clears it in a finally block, so
 * the context exists only while one of those calls runs. getFormulaValue compiles on demand while
 * no valid code is held, then evaluates and passes the result to the optional ResultChecker.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FormulaInfo implements FormulaEnvironment
{
	/**
	 * Fixed set of instances: fromInt returns the shared crystalSyntax or basicSyntax for 0 or 1,
	 * so they can be compared with ==. Any other number trips the assertion and yields a new
	 * instance equal to neither constant, whose toString gives "???".
	 */
	public static final class Syntax
	{
		public static final int _crystalSyntax = 0;
		public static final int _basicSyntax   = 1;
		public static final Syntax crystalSyntax = new Syntax(_crystalSyntax);
		public static final Syntax basicSyntax   = new Syntax(_basicSyntax);
		public static final Syntax[] allSyntaxesArray = { crystalSyntax, basicSyntax };
		private final int value;

		private Syntax(int value)
		{
			this.value = value;
		}

		public int value()
		{
			return value;
		}

		public static Syntax fromInt(int i)
		{
			switch (i)
			{
				case _crystalSyntax:
					return crystalSyntax;
				case _basicSyntax:
					return basicSyntax;
				default:
					CrystalAssert.check(false);
					return new Syntax(i);
			}
		}

		public String toString()
		{
			switch (value)
			{
				case _crystalSyntax:
					return "Crystal syntax";
				case _basicSyntax:
					return "Basic syntax";
				default:
					CrystalAssert.check(false);
					return "???";
			}
		}
	}

	/**
	 * Built like Syntax. fromInt(2) returns the shared asValues, while an unknown value such as 7
	 * asserts and returns a fresh instance that matches no constant by identity.
	 */
	public static final class NullTreatment
	{
		public static final int EXCEPTIONS_VALUE = 0;
		public static final int ZEROES_VALUE     = 1;
		public static final int VALUES_VALUE     = 2;
		public static final NullTreatment asExceptions = new NullTreatment(EXCEPTIONS_VALUE);
		public static final NullTreatment asZeroes     = new NullTreatment(ZEROES_VALUE);
		public static final NullTreatment asValues     = new NullTreatment(VALUES_VALUE);
		private final int value;

		private NullTreatment(int value)
		{
			this.value = value;
		}

		public static NullTreatment fromInt(int value)
		{
			switch (value)
			{
				case EXCEPTIONS_VALUE:
					return asExceptions;
				case ZEROES_VALUE:
					return asZeroes;
				case VALUES_VALUE:
					return asValues;
				default:
					CrystalAssert.check(false);
					return new NullTreatment(value);
			}
		}

		public int getValue()
		{
			return value;
		}

		public String toString()
		{
			switch (value)
			{
				case EXCEPTIONS_VALUE:
					return "asExceptions";
				case ZEROES_VALUE:
					return "asZeroes";
				case VALUES_VALUE:
					return "asValues";
				default:
					CrystalAssert.check(false);
					return "???";
			}
		}
	}

	public interface ResultChecker
	{
		void check(FormulaValue resultValue) throws FormulaException;
	}

	/**
	 * Snapshot of the compiled tree and null treatment taken by duplicateCode. matches compares
	 * null treatment by identity, which holds for the shared constants, and compares the trees
	 * with ExpressionNode.isSameExpression.
	 */
	public static final class Code
	{
		private final ExpressionNode expression;
		private final NullTreatment nullTreatment;

		private Code(FormulaInfo fi)
		{
			expression    = fi.rootNode;
			nullTreatment = fi.nullTreatment;
		}

		private boolean matches(FormulaInfo fi)
		{
			return this.nullTreatment == fi.nullTreatment && ExpressionNode.isSameExpression(expression, fi.rootNode);
		}
	}


	private final FormulaService formulaService;
	private final FormulaDefinitionBase formula;
	private final FormulaStateStore formulaState;

	private final FormulaCompiler compiler;
	private final FieldSelectionExtractor fieldBuilder;
	private final FormulaEvaluator evaluator;

	/**
	 * Set only for the length of compile. A second compile on this instance while it is set counts
	 * as self-reference.
	 */
	private boolean compiling = false;
	private boolean recursionDetected = false;

	private FormulaContext formulaContext;

	private String text;
	private Syntax syntax = Syntax.crystalSyntax;
	/**
	 * The formula value type defaults to string until a compile reads it from the definition.
	 */
	private NullTreatment nullTreatment = NullTreatment.asValues;
	private ResultChecker resultChecker;
	private FormulaValueType formulaValueType = FormulaValueType.string;
	private boolean validCode;
	private ExpressionNode rootNode;
	/**
	 * Returned as the live set by getOperandFields. The other sets are handed out only as
	 * unmodifiable views.
	 */
	private Set operandFields = new HashSet();
	private Set variables = new HashSet();
	private Set sharedVariables = new HashSet();
	private Set functions = new HashSet();
	private Set sideEffectVariables = new HashSet();
	private boolean dateTimeDependent;
	private boolean stringComparisonDependent;
	private boolean toWordsDependent;
	private boolean sideEffectsOnVariables;
	private boolean sideEffectsOnSharedVariables;
	private LocalVariableManager variableManager;

	private CustomFunctionWrapper customFunction;


	public FormulaInfo(FormulaService formulaService, FormulaDefinitionBase formula)
	{
		this.formulaService = formulaService;
		this.formula = formula;

		// Local variables are looked up on top of the client's global variable manager.
		// clearVariables builds a new one the same way.
		variableManager = new LocalVariableManager(getFormulaClient().getGlobalVariableManager());

		formulaState = new FormulaStateStore();

		compiler = new FormulaCompiler(this);
		fieldBuilder = new FieldSelectionExtractor(this);
		evaluator = new FormulaEvaluator(this);
	}


	public String getText()
	{
		return text;
	}

	public Syntax getSyntax()
	{
		return syntax;
	}

	/**
	 * A null syntax is rejected, but null text is stored as given.
	 */
	public void setText(String text, Syntax syntax)
	{
		if (syntax == null)
			throw new NullPointerException();

		this.text = text;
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

	public ResultChecker getResultChecker()
	{
		return resultChecker;
	}

	public void setResultChecker(ResultChecker resultChecker)
	{
		this.resultChecker = resultChecker;
	}

	public FormulaValueType getFormulaValueType()
	{
		return formulaValueType;
	}

	void setFormulaValueType(FormulaValueType formulaValueType)
	{
		this.formulaValueType = formulaValueType;
	}


	public FormulaInfo getFormulaInfo()
	{
		return this;
	}


	public FormulaService getFormulaService()
	{
		return formulaService;
	}

	public FormulaDefinitionBase getFormula()
	{
		return formula;
	}

	public FormulaClient getFormulaClient()
	{
		return formulaService.getClient();
	}

	public FormulaVariableManager getVariableManager()
	{
		return variableManager;
	}

	public boolean hasValidCode()
	{
		return validCode;
	}

	public boolean hasNoCode()
	{
		return rootNode == null;
	}

	public void invalidate()
	{
	}

	public Code duplicateCode()
	{
		return new Code(this);
	}

	/**
	 * A null snapshot matches only when this formula has no tree. For example, a formula that has
	 * never been compiled matches duplicateCode's absence.
	 */
	public boolean hasSameCode(Code code)
	{
		if (code == null)
			return hasNoCode();

		return code.matches(this);
	}

	ExpressionNode getRootNode()
	{
		return rootNode;
	}

	/**
	 * The code counts as valid even when the node is null, so hasValidCode and hasNoCode can both
	 * be true.
	 */
	void setRootNode(ExpressionNode node)
	{
		this.rootNode = node;
		this.validCode = true;
	}

	public Set getOperandFields()
	{
		return operandFields;
	}

	public boolean addOperandField(OperandField operandField)
	{
		return operandFields.add(operandField);
	}

	public boolean removeOperandField(OperandField operandField)
	{
		return operandFields.remove(operandField);
	}

	protected void clearOperandFields()
	{
		operandFields.clear();
	}

	public Set getVariables()
	{
		return Collections.unmodifiableSet(variables);
	}

	public Set getSharedVariables()
	{
		return Collections.unmodifiableSet(sharedVariables);
	}

	/**
	 * using() runs only the first time a variable enters the set, so repeated adds do not count it
	 * twice. Shared-scope variables are also kept in sharedVariables. Local variables trip the
	 * assertion.
	 */
	public void addVariable(FormulaVariable variable)
	{
		CrystalAssert.check(variable.getScope() != FormulaVariable.Scope.local);

		if (variables.add(variable))
			variable.using();

		if (variable.getScope() == FormulaVariable.Scope.shared)
			sharedVariables.add(variable);
	}

	/**
	 * Each notUsing here balances the single using call made in addVariable. The local manager is
	 * rebuilt only when it actually holds variables. All side-effect flags are reset as well.
	 */
	void clearVariables()
	{
		if (variableManager.getNVariables() > 0)
			variableManager = new LocalVariableManager(getFormulaClient().getGlobalVariableManager());

		for (Iterator i = variables.iterator(); i.hasNext();)
		{
			FormulaVariable variable = (FormulaVariable) i.next();
			variable.notUsing();
		}

		variables.clear();
		sharedVariables.clear();
		sideEffectVariables.clear();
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
	 * The to-words flag is reset together with the function set.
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

	public void dependsOnDateTime(boolean value)
	{
		dateTimeDependent = value;
	}

	public boolean dependsOnStringComparison()
	{
		return stringComparisonDependent;
	}

	public void dependsOnStringComparison(boolean value)
	{
		stringComparisonDependent = value;
	}


	public boolean dependsOnToWordsFunction()
	{
		return toWordsDependent;
	}


	public void dependsOnToWordsFunction(boolean value)
	{
		toWordsDependent = value;
	}


	/**
	 * True for any recorded non-local variable, shared ones included, because addVariable puts
	 * both kinds in variables.
	 */
	public boolean dependsOnGlobalVariables()
	{
		return variables.size() > 0;
	}


	public boolean dependsOnSharedVariables()
	{
		return sharedVariables.size() > 0;
	}


	public boolean hasSideEffectsOnVariables()
	{
		return sideEffectsOnVariables;
	}

	/**
	 * Clearing this flag also clears the shared-variable flag. Setting it to true leaves that flag
	 * unchanged.
	 */
	public void hasSideEffectsOnVariables(boolean value)
	{
		sideEffectsOnVariables = value;
		if (!sideEffectsOnVariables)
			sideEffectsOnSharedVariables = false;
	}

	/**
	 * Records a write to a global or shared variable and raises the general side-effect flag. A
	 * shared variable also raises the shared flag.
	 */
	void addSideEffectVariable(FormulaVariable variable)
	{
		CrystalAssert.check(variable.getScope() != FormulaVariable.Scope.local);

		sideEffectsOnVariables = true;
		if (variable.getScope() == FormulaVariable.Scope.shared)
			sideEffectsOnSharedVariables = true;
		sideEffectVariables.add(variable);
	}

	public boolean doesHaveSideEffectsOn(FormulaVariable variable)
	{
		return sideEffectVariables.contains(variable);
	}

	public boolean hasSideEffectsOnSharedVariables()
	{
		return sideEffectsOnSharedVariables;
	}

	public void hasSideEffectsOnSharedVariables(boolean value)
	{
		sideEffectsOnSharedVariables = value;
	}


	void setFormulaContext(FormulaContext formulaContext)
	{
		this.formulaContext = formulaContext;
	}
	public FormulaContext getFormulaContext()
	{
		return formulaContext;
	}
	void clearFormulaContext()
	{
		formulaContext = null;
	}

	/**
	 * Needs a context to be set, since it reads the global formula state from it. Callers must
	 * therefore run it inside one of the context-setting calls.
	 */
	void saveState(FormulaVariable[] variables, FormulaValueReference[] savedReferences)
	{
		formulaState.initialize(formulaContext.getGlobalFormulaState(), variables, savedReferences);
	}

	public FormulaState getFormulaState()
	{
		return formulaState;
	}
	void resetState()
	{
		formulaState.reset();
	}


	/**
	 * If compiler.compile reaches compile on this same instance, the inner call sets
	 * recursionDetected and throws RecursiveCompileDetected before touching the flags. The outer
	 * catch then sees both the key and the flag and rethrows as RecursionNotAllowed. The same key
	 * coming from another formula leaves this flag false and is rethrown unchanged.
	 */
	void compile(FormulaContext formulaContext) throws FormulaException
	{
		// A compile started while another one is running means the formula refers to itself.
		if (compiling)
		{
			recursionDetected = true;
			throw new FormulaException(FormulaResources.getResourcesFactory(), "RecursiveCompileDetected", this);
		}

		// This is cleared before the null check, so the flag reflects only the current call.
		recursionDetected = false;

		if (formulaContext == null)
			throw new NullPointerException("A formula context must be given.");

		try
		{
			compiling = true;
			setFormulaContext(formulaContext);

			// The value type is refreshed from the definition before each compile.
			formulaValueType = formula.getFormulaValueType();
			compiler.compile();
		}
		catch (FormulaException ex)
		{
			if (ex.getResourceKey().equals("RecursiveCompileDetected"))
			{
				if (recursionDetected)
					throw new FormulaException(FormulaResources.getResourcesFactory(), "RecursionNotAllowed", null, ex);
			}

			throw ex;
		}
		finally
		{
			compiling = false;
			clearFormulaContext();
		}
	}

	/**
	 * Any FormulaException from type checking or extraction is turned into a null result.
	 */
	FieldExpression createFieldExpression(FormulaContext formulaContext, boolean addTypeConvert, FieldExpression.Options options)
	{
		try
		{
			setFormulaContext(formulaContext);

			ExpressionNode expression = compiler.binder.typeCheck(rootNode, addTypeConvert);

			return fieldBuilder.extractFieldExpression(expression, options);
		}
		catch (FormulaException ex)
		{
			return null;
		}
		finally
		{
			clearFormulaContext();
		}
	}


	FormulaValue getFormulaValue(FormulaContext formulaContext) throws FormulaException
	{
		if (formulaContext == null)
			throw new NullPointerException("A formula context must be given.");

		try
		{
			setFormulaContext(formulaContext);

			// The compile here is lazy: it happens only when no valid code is held, so later calls
			// go straight to evaluation.
			if (!hasValidCode())
			{
				formulaValueType = formula.getFormulaValueType();
				compiler.compile();

				invalidate();
			}

			FormulaValue result = evaluator.evaluate();

			// The checker may reject the value by throwing FormulaException. The context is
			// cleared either way.
			if (resultChecker != null)
				resultChecker.check(result);

			return result;
		}
		finally
		{
			clearFormulaContext();
		}
	}


	ExpressionNode getParsedExpression() throws FormulaException
	{
		return parseExpression(false);
	}

	/**
	 * Parsing and binding run under NullFormulaContext, since no report context is needed.
	 */
	ExpressionNode parseExpression(boolean bind) throws FormulaException
	{
		try
		{
			setFormulaContext(NullFormulaContext.instance);

			ExpressionNode node = ExpressionParser.create(this).parse();
			if (bind)
				node = compiler.binder.bind(node);

			// A statement list holding a single expression is unwrapped to that expression.
			if (node != null &&
				node.getNodeType() == ExpressionNodeType.Semicolon &&
				((MultiOperatorNode) node).size() == 1)
			{
				node = ((MultiOperatorNode) node).getOperand(0);
			}
			return node;
		}
		finally
		{
			clearFormulaContext();
		}
	}

	ExpressionNode bindExpression(ExpressionNode expression) throws FormulaException
	{
		try
		{
			setFormulaContext(NullFormulaContext.instance);

			return compiler.binder.bind(expression);
		}
		finally
		{
			clearFormulaContext();
		}
	}

	/**
	 * Folds what can be worked out already in the given expression, as a compile does between
	 * parsing and binding.
	 */
	ExpressionNode simplify(ExpressionNode expression, FormulaContext formulaContext) throws FormulaException
	{
		// The optimizer of the compiler does the work under the given context.
		try
		{
			setFormulaContext(formulaContext);

			return compiler.optimizer.optimize(expression);
		}
		finally
		{
			clearFormulaContext();
		}
	}

	ExpressionNode compileExpression(FormulaContext formulaContext, boolean addTypeConvert) throws FormulaException
	{
		try
		{
			setFormulaContext(formulaContext);

			return compiler.binder.typeCheck(rootNode, addTypeConvert);
		}
		finally
		{
			clearFormulaContext();
		}
	}

	ExpressionNode validateExpression(ExpressionNode expression, FormulaContext formulaContext) throws FormulaException
	{
		try
		{
			setFormulaContext(formulaContext);

			return compiler.binder.validate(expression);
		}
		finally
		{
			clearFormulaContext();
		}
	}

	FormulaValue evaluateRootNode(FormulaContext formulaContext) throws FormulaException
	{
		return evaluateNode(rootNode, formulaContext, null, null);
	}

	/**
	 * The variables and their original values are passed straight to the evaluator.
	 * evaluateRootNode passes null for both.
	 */
	FormulaValue evaluateNode(ExpressionNode node, FormulaContext formulaContext,FormulaVariable[] variables,FormulaValueReference[] origValues) throws FormulaException
	{
		try
		{
			setFormulaContext(formulaContext);

			return evaluator.evaluator.evaluate(node, variables, origValues);
		}
		finally
		{
			clearFormulaContext();
		}
	}


	// Publishes this custom function under a chain of directories below "PublishRoot".
	void registerFunctionDirectory(String[] functionDirectory)
	{
		// Removes any earlier registration first, so at most one wrapper is registered through
		// this object.
		unregisterFunction();

		// A null path gives depth 0, which puts the function directly in the root. For {"A","B"},
		// the function ends up at PublishRoot/A/B.
		final int functionDepth = functionDirectory == null ? 0 : functionDirectory.length;

		// The formula must be a CustomFunctionDefinition here, or the cast throws.
		CustomFunctionDefinition customFunctionDef = (CustomFunctionDefinition) formula;
		customFunction = new CustomFunctionWrapper(customFunctionDef);

		FunctionDirectory rootDir = new FunctionDirectory("PublishRoot");
		FunctionDirectory dir = rootDir;
		for (int i = 0; i < functionDepth; i++)
		{
			FunctionDirectory newDir = new FunctionDirectory(functionDirectory[i]);
			dir.addDirectory(newDir);
			dir = newDir;
		}
		dir.addFunction(customFunction);

		try
		{
			formulaService.getFunctionManager().addDirectory(rootDir);
		}
		catch (FormulaFunctionSetupException ex)
		{
			// A setup failure trips the assertion and clears the wrapper, so none stays set for an
			// unregistered function.
			CrystalAssert.check(false);
			customFunction = null;
		}
	}
	void unregisterFunction()
	{
		if (customFunction != null)
		{
			formulaService.getFunctionManager().removeFunction(customFunction);
			customFunction = null;
		}
	}

    /**
     * Returns null until registerFunctionDirectory has succeeded, and after unregisterFunction or
     * a failed registration.
     */
    public FormulaFunctionArgumentDefinition[] getArguments()
    {
        if (customFunction == null)
            return null;
        return customFunction.getArguments();
    }
}
