/*
 * Checks the types in a formula's expression tree and works out the type of every node.
 * validateFormula resets the two loop-depth counters and walks the tree through the inherited
 * visitNode. Each visit method sets its node's valueType, stores back children that may have been
 * wrapped or coerced, and returns the node, or null when a child came back null; callers stop at
 * that null. The environment's FormulaInfo collects the fields, variables and functions that are
 * used, and whether the formula depends on string comparison. A function call first scores every
 * overload, then binds and validates each candidate, then binds the winner again and writes its
 * coerced arguments back into the call.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * <p> The type checker in the formula compiler.<p>
 *
 * <p> This is looking for type errors and figuring out the types of
 * expressions, variables and fields.</p>
 *
 */
class FormulaTypeChecker extends FormulaAnalyzer
{
	/** <p>The current While loop depth.</p> */
	private int whileDepth;
	
	/** <p>The current For loop depth.</p> */
	private int forDepth;

	private final int noLimit = Integer.MAX_VALUE;

	/** <p>Creates a new FormulaTypeChecker object.</p> */
	public FormulaTypeChecker(FormulaEnvironment env) {
		// The environment given here becomes the inherited environment field, which every check
		// below reads for the formula, its FormulaInfo and the variable manager.
		super(env);
	}

	/**
	 * <p> Type checks the formula and records its value type. </p>
	 *
	 */
	public ExpressionNode validateFormula
	(ExpressionNode   formula) throws FormulaException {
		// The counters are reset on every run because the paired increments and decrements in the
		// loop visitors are skipped when visitNode throws. Without the reset, a failed earlier run
		// could leave a positive depth, and an exit outside any loop would then pass.
		whileDepth = 0;
		forDepth = 0;
		// The FormulaInfo is where this pass records its results: the formula's final value type
		// plus every field, variable and function it uses.
		FormulaInfo info = environment.getFormulaInfo();
		
		// the (declared) return type
		FormulaValueType returnType = environment.getFormula()
												  .getValueType();
		
		// visitNode can return null, for example for an empty sequence. A null child makes every
		// enclosing visitor return null too, so the null reaches this point.
		formula = visitNode(formula);
		// A formula with no typed body falls back to the declared type. If nothing is declared and
		// nothing has been recorded yet, it falls back to string, so the info never stays unknown
		// on this path.
		if (formula == null) {
			if (returnType != FormulaValueType.unknown)
				info.setValueType(returnType);
			else if (info.getFormulaValueType() == FormulaValueType.unknown)
				info.setValueType(FormulaValueType.string);
			return null;
		}
		
		// Check the formula return value type against the declared one
		if (returnType != FormulaValueType.unknown 
			&& (formula.valueType != returnType))
		{
			// The comparison is exact, and no coercion is tried. A formula declared as currency
			// whose body types as number fails here, even though assignments elsewhere convert
			// number to currency.
			throw createException("FormulaReturnsAInsteadOfB", formula);
		}

		// The recorded type is the body's own type, which at this point equals the declared type
		// whenever one was declared.
		info.setValueType(formula.valueType);

		return formula;
	}

	// ---------------------------
	// Constants, fields, variables
	// ---------------------------
	ExpressionNode visitConstant
	(FormulaConstant expr) throws FormulaException {
		// A constant is returned unchanged, and its valueType is taken as already set.
		return expr;
	}

	ExpressionNode visitFieldValue
	(FieldNode expr) throws FormulaException {
		// bindField must run first because it fills in valueType, which the check below reads.
		bindField(expr);
		// Only reading a field's value needs a known base type. visitFieldRef binds the field
		// without this check, so a reference to a field of unknown type is still accepted.
		if (expr.valueType.getBaseFormulaValueType()
			== FormulaValueType.unknown)
		{
			throw createException("CannotUseValueOfFieldInFormula", expr);
		}
		return expr;
	}
	
	ExpressionNode visitFieldRef
	(FieldNode expr) throws FormulaException {
		bindField(expr);
		return expr;
	}

	/** <p>Binds the type of a field.</p> */
	private void bindField
	(FieldNode field) throws FormulaException {
		// A constant formula may not touch fields at all; the message for this case speaks of
		// custom functions.
		if (environment.getFormula().isConstant()) {
			throw createException("CannotUseFieldsInCustomFunction", field);
		}
		
		OperandField opField = field.operand;
		// A field backed by another formula is compiled on demand when it has no valid code yet.
		// This gives its value type a chance to be settled before it is read just below, so it can
		// recurse into other formulas.
		if (opField instanceof FormulaElement) {
			FormulaElement formulaField = (FormulaElement) opField;
			if (!formulaField.getFormulaInfo().hasValidCode()) {
				formulaField.compile(environment.getFormulaContext());
			}
		}
		// The node takes its type straight from the operand, so an unknown type here simply stays
		// unknown for visitFieldValue to reject.
		field.valueType = opField.getFormulaValueType();
		// remember that this field was used.
		environment.getFormulaInfo().addOperandField(opField);
	}

	ExpressionNode visitVariable
	(VariableNode var) throws FormulaException {
		// A plain use binds the variable but does not record it as declared.
		bindVariable(var);
		return var;
	}

	ExpressionNode visitVariableDeclared
	(VariableNode var) throws FormulaException {
		bindVariable(var);
		// Only non-local declarations are recorded as declared variables in the formula's info.
		// Locals stay private to this formula.
		if (var.variable.getScope() != FormulaVariable.VariableScope.LOCAL) {
			environment.getFormulaInfo().addDeclaredVariable(var.variable);
		}
		return var; 
	}

	/** <p>Links a variable to its instance.</p> */
	private void bindVariable(VariableNode var) throws FormulaException {
		// The lookup uses both name and scope, so the same name in two scopes gives two separate
		// variables.
		var.variable = environment.getVariableManager().getVariable(var.name, var.scope);
		FormulaValueType type = var.declaredType;
		// Null means this is the first time the variable has been seen. Creating it is only
		// allowed when the node allows unknown variables, which the assertion enforces.
		if (var.variable == null) {
			Assertions.check(var.allowUnknown);
			// first use of the variable: create it
			var.variable = environment.getVariableManager().createVariable(var.name, var.scope, var.declaredType);
		}
		else {
			// For an existing variable, its stored type overrides the node's declared type from
			// here on.
			type = var.variable.getValueType();
			if (type.getBaseFormulaValueType() == FormulaValueType.unknown) {
				// the variable has no value type yet
				if (var.kind == ExpressionKind.DECLARATION && !var.allowUnknown) {
					// A declaration that cannot accept an unknown type fails while the variable is
					// still untyped. requiresValue only chooses which of the two messages is
					// raised.
					if (var.requiresValue) {
						throw createException("FormulaMustHaveAValue", new String[] { var.name }, var);
					} else {
						throw createException("VariableValueUnknown", new String[] { var.toString() }, var);
					}
				}
			}
			else if (var.declaredType != type) {
				// A type mismatch is an error only when the declaration names a concrete base
				// type. A declaration whose base type is unknown accepts whatever type the
				// variable already has.
				if (var.declaredType.getBaseFormulaValueType() != FormulaValueType.unknown) {
					throw createException("IncompatibleVariableDeclarations",
							new String[] { var.toString(), var.variable.toString()},
							var);
				}
			}
		}
		// Local variables are not recorded in the formula info; scoped ones are, so they show up
		// as dependencies.
		if (var.variable.getScope() != FormulaVariable.VariableScope.LOCAL) {
			environment.getFormulaInfo().addVariable(var.variable);
		}
		// An untyped variable is typed as number on the node only; the shared FormulaVariable
		// keeps its unknown type. For example, a new variable declared with an unknown type reads
		// as number here until an assignment gives the instance a real type.
		var.valueType = type.getBaseFormulaValueType() == FormulaValueType.unknown ? FormulaValueType.number : type;
	}

	// ---------------------------
	// Unary operations
	// ---------------------------

	// --- logical ----
	ExpressionNode visitBoolNot
	(UnaryNode not, ExpressionNode op) throws FormulaException {
		return setUnary(not, FormulaValueType.bool, op);
	}

	// --- currency ---
	ExpressionNode visitCurrencyNot
	(UnaryNode not, ExpressionNode op) throws FormulaException {
		// The result is the common type of the operand's type and currency, as
		// FormulaComparisons.commonType decides it.
		return setUnary(not, FormulaComparisons.commonType(op.getFormulaValueType(), FormulaValueType.currency), op);
	}

	ExpressionNode visitSameTypeNot
	(UnaryNode not, ExpressionNode op) throws FormulaException {
		// The result type is copied from the operand, so this operator keeps whatever type it is
		// given.
		return setUnary(not, op.valueType, op);
	}

	// --- dateTime ---
	ExpressionNode visitDateTimeNot
	(UnaryNode not, ExpressionNode op) throws FormulaException {
		return setUnary(not, FormulaComparisons.commonType(op.getFormulaValueType(),FormulaValueType.dateTime), op);
	}

	ExpressionNode visitDateTimeResultNot
	(UnaryNode not, ExpressionNode op) throws FormulaException {
		return setUnary(not, FormulaValueType.dateTime, op);
	}

	// --- range types ---
	ExpressionNode visitDateTimeRangeNot
	(UnaryNode not, ExpressionNode op) throws FormulaException {
		return setUnary(not, FormulaValueType.dateTimeRange, op);
	}
	
	ExpressionNode visitDateTimeRangeArrayNot
	(UnaryNode not, ExpressionNode op) throws FormulaException {
		return setUnary(not, FormulaValueType.dateTimeRangeArray, op);
	}
	

	ExpressionNode visitRangeNot
	(UnaryNode not, ExpressionNode op) throws FormulaException {
		// The result is the range form of the operand's type, so the element type carries over
		// into the range.
		return setUnary(not, op.valueType.getRangeFormulaValueType(), op);
	}
	
	ExpressionNode visitArrayNot
	(UnaryNode not, ExpressionNode op) throws FormulaException {
		// The result is the array form of the operand's type.
		return setUnary(not, op.valueType.getArrayFormulaValueType(), op);
	}

	// --- numeric ---
	ExpressionNode visitNumberNot
	(UnaryNode not, ExpressionNode op) throws FormulaException {
		return setUnary(not, FormulaValueType.number, op);
	}

	ExpressionNode visitCurrencyNegate
	(UnaryNode neg, ExpressionNode op) throws FormulaException {
		return setUnary(neg, FormulaValueType.currency, op);
	}

	ExpressionNode visitNumberNegate
	(UnaryNode neg, ExpressionNode op) throws FormulaException {
		return setUnary(neg, FormulaValueType.number, op);
	}

	ExpressionNode visitCurrencyAbs
	(UnaryNode abs, ExpressionNode op) throws FormulaException {
		return setUnary(abs, FormulaValueType.currency, op);
	}

	ExpressionNode visitSameTypeAbs
	(UnaryNode abs, ExpressionNode op) throws FormulaException {
		return setUnary(abs, op.valueType, op);
	}

	ExpressionNode visitBoolAbs
	(UnaryNode abs, ExpressionNode op) throws FormulaException {
		return setUnary(abs, FormulaValueType.bool, op);
	}

	// ---------------------------
	// Binary operations
	// ---------------------------

	// --- numeric ---

	ExpressionNode visitNumericBinary
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean currency) throws FormulaException {
		// The flag alone chooses the result type: currency when it is true, number otherwise. The
		// operand types are not looked at here.
		return numericBinary(op, left, right, currency);
	}

	ExpressionNode visitDateBinary
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean leftIsDate) throws FormulaException {
		// When the date operand is on the right, the operands are swapped, so the stored node
		// always has the date on its left. For example, with leftIsDate false, (n, d) is stored as
		// (d, n).
		return (leftIsDate) 
			? setBinary(op, FormulaValueType.date, left, right)
			: setBinary(op, FormulaValueType.date, right, left);
	}

	ExpressionNode visitDateTimeBinary
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean leftIsDateTime) throws FormulaException {
		return (leftIsDateTime)
			? setBinary(op, FormulaValueType.dateTime, left, right)
			: setBinary(op, FormulaValueType.dateTime, right, left);
	}

	ExpressionNode visitTimeBinary
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean leftIsTime) throws FormulaException {
		return (leftIsTime)
			? setBinary(op, FormulaValueType.time, left, right)
			: setBinary(op, FormulaValueType.time, right, left);
	}				

	ExpressionNode visitDateTimeBinaryAlt
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean leftIsDateTime) throws FormulaException {
		return (leftIsDateTime)
			? setBinary(op, FormulaValueType.dateTime, left, right)
			: setBinary(op, FormulaValueType.dateTime, right, left);
	}

	ExpressionNode visitStringBinary
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.string, left, right);
	}

	ExpressionNode visitSameTypeBinary
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		// Both operands must already share one type, and the result takes that type.
		Assertions.check(left.valueType == right.valueType);
		return setBinary(op, left.valueType, left, right);
	}

	ExpressionNode visitNumericBinaryAlt
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean currency) throws FormulaException {
		return numericBinary(op, left, right, currency);
	}

	ExpressionNode visitDateBinaryPlain
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.date, left, right);
	}

	ExpressionNode visitNumberBinary
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.number, left, right);
	}

	ExpressionNode visitTimeBinaryPlain
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.time, left, right);
	}

	ExpressionNode visitNumberBinaryPlain
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.number, left, right);
	}

	ExpressionNode visitDateTimeBinaryPlain
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.dateTime, left, right);
	}

	ExpressionNode visitNumberBinaryThird
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.number, left, right);
	}

	ExpressionNode visitNumericBinaryThird
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean currency) throws FormulaException {
		return numericBinary(op, left, right, currency);
	}

	ExpressionNode visitNumericBinaryFourth
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean currency) throws FormulaException {
		return numericBinary(op, left, right, currency);
	}

	ExpressionNode visitNumericBinaryFifth
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean currency) throws FormulaException {
		return numericBinary(op, left, right, currency);
	}

	ExpressionNode visitNumberBinarySecond
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.number, left, right);
	}

	// --- all scalar types ---
	ExpressionNode visitComparison
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		// Only the left operand is looked at. A string there marks the whole formula as depending
		// on string comparison.
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		// When the left side is numeric, both sides are wrapped. toNumeric asserts that its
		// operand is numeric, so the right side must be numeric too.
		if (left.valueType.isNumeric()) {
			left = toNumeric(left);
			right = toNumeric(right);
		}
		return setBinary(op, FormulaValueType.bool, left, right);
	}

	ExpressionNode visitComparisonAlt
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		if (left.valueType.isNumeric()) {
			left = toNumeric(left);
			right = toNumeric(right);
		}
		return setBinary(op, FormulaValueType.bool, left, right);
	}

	ExpressionNode visitComparisonBool
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean leftBigger) throws FormulaException {
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		if (left.valueType.isNumeric()) {
			left = toNumeric(left);
			right = toNumeric(right);
		}
		// boolBinary keeps the operand order when the flag is true and swaps it when the flag is
		// false.
		return boolBinary(op, left, right, leftBigger);
	}

	ExpressionNode visitComparisonBoolAlt
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean leftSmaller) throws FormulaException {
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		if (left.valueType.isNumeric()) {
			left = toNumeric(left);
			right = toNumeric(right);
		}
		return boolBinary(op, left, right, leftSmaller);
	}

	ExpressionNode visitComparisonBoolThird
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean matchEnds) throws FormulaException {
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		if (left.valueType.isNumeric()) {
			left = toNumeric(left);
			right = toNumeric(right);
		}
		return boolBinary(op, left, right, matchEnds);
	}

	ExpressionNode visitStringEquality
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		// This marks the string-comparison dependency whatever the operand types are, unlike the
		// other comparisons, which look at the left type first.
		environment.getFormulaInfo().dependsOnStringComparison(true);
		return setBinary(op, FormulaValueType.bool, left, right);
	}

	ExpressionNode visitComparisonBoolFourth
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean matchEnds) throws FormulaException {
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		if (left.valueType.isNumeric()) {
			left = toNumeric(left);
			right = toNumeric(right);
		}
		return boolBinary(op, left, right, matchEnds);
	}

	// --- range types ---
	ExpressionNode visitRangeBinary
	(BinaryNode op,
	 ExpressionNode left,
	 ExpressionNode right)
		throws FormulaException {
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		// The result type is the range form of the left operand's type; the right operand's type
		// is not read.
		return setBinary(op, left.valueType.getRangeFormulaValueType(), left, right);
	}

	ExpressionNode visitRangeUnaryArray
	(UnaryNode op,
	 ExpressionNode operand)
		throws FormulaException {
		if (operand.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		// The single operand is turned into its range type, with the same string-comparison
		// marking as the binary range.
		return setUnary(op, operand.valueType.getRangeFormulaValueType(), operand);
	}

	// --- general (string or array) ---
	ExpressionNode visitMakeArray
	(ArrayNode naryExpr, ExpressionNode[] elements)
		throws FormulaException
	{
		// An empty list has no element type to derive, so it is rejected outright.
		if (elements.length == 0) throw createException("NoEmptyArrays", naryExpr);
		FormulaValueType arrayTypes = null;
		for (int i = 0; i < elements.length; i++) {
			ExpressionNode child = elements[i];
			// A null element means the element failed further down, and the whole array is
			// abandoned with null.
			if (child == null)
				return null;
			// Arrays cannot be nested, because the result type is the array form of a scalar type.
			if (child.valueType.isArray())
				throw createException("NoArraysInArrays", child);
			naryExpr.set(i, child);
			// The element type is folded pairwise: the first element seeds it, and each later one
			// is merged with FormulaComparisons.commonType. A null result means two elements have
			// no common type.
			if (i == 0) {
				arrayTypes = child.valueType;
			}
			else {
				arrayTypes = FormulaComparisons.commonType(arrayTypes, child.valueType);
				if (arrayTypes == null)
					throw createException("IncompatibleMakeArrayTypes", child);
			}
		}
		// coerce now that the types are known
		for (int i = 0; i < elements.length; i++) {
			// Coercion needs a second pass because the common type is only known after every
			// element has been seen.
			naryExpr.set(i, coerce(naryExpr.get(i), arrayTypes));
		}
		// The node's type is the array form of the common element type.
		naryExpr.valueType = arrayTypes.getArrayFormulaValueType();
		return naryExpr;
	}

	ExpressionNode visitSubscript
	(ArrayAccessNode expr,
	 ExpressionNode array,
	 ExpressionNode index)
		throws FormulaException
	{
		// The indexed expression must already be typed as an array.
		if (!array.valueType.isArray()) throw createException("ArrayVariableRequired", array);
		// The index must be exactly number, so a currency index is rejected.
		if (index.valueType != FormulaValueType.number) throw createException("NumberRequired", index);
		// The result is the element type, the non-array form of the array's type.
		expr.valueType = array.valueType.getNonArrayFormulaValueType();
		expr.setArray(array);
		expr.setIndex(index);
		return expr;
	}

	// --- string ---
	ExpressionNode visitStringConcat
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.string, left, right);
	}

	ExpressionNode visitStringConcatAlt
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.string, left, right);
	}

	ExpressionNode visitNonArrayBinary
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		// The result is the non-array form of the left type, which gives one element of a
		// left-hand array.
		return setBinary(op, left.valueType.getNonArrayFormulaValueType(), left, right);
	}

	ExpressionNode visitSameTypeBinaryAlt
	(BinaryNode op, 
	 ExpressionNode left,
	 ExpressionNode right) 
		throws FormulaException 
	{
		return setBinary(op, left.valueType, left, right);
	}

	ExpressionNode visitNonArrayBinaryAlt
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, left.valueType.getNonArrayFormulaValueType(), left, right);
	}

	// ---------------------------
	// Assignment
	// ---------------------------

	ExpressionNode visitAssignment
	(BinaryNode assign,
	 ExpressionNode variable,
	 ExpressionNode value)
		throws FormulaException
	{
		// The cast requires the left child to be a VariableNode; any other target fails with a
		// ClassCastException.
		VariableNode var = (VariableNode) variable;
		FormulaVariable instance = var.variable;
		// While the variable has no base type, the assignment decides it. The value's type is
		// given to the node and to the shared FormulaVariable, so later bindVariable calls for the
		// same variable see it.
		if (instance.getValueType().getBaseFormulaValueType() == FormulaValueType.unknown) {
			// we don't know the type yet.  Get it from the assignment expression
			if (instance.getValueType().isArray() && !value.valueType.isArray()) {
				// we're due to put basic value into an array
				value = toArray(value);
			}
			// Any array wrapping must happen before the type is copied, so that the variable
			// records an array type.
			variable.valueType = value.valueType;
			// Writing the type into the instance is what makes the inference last beyond this one
			// assignment node.
			instance.setValueType(variable.valueType);
		}
		else {
			// Once the variable has a type, the value is adjusted in a fixed order before the
			// exact comparison below. First a number becomes currency for a currency variable.
			if (instance.getValueType().getBaseFormulaValueType() == FormulaValueType.currency &&
			value.valueType.getBaseFormulaValueType() == FormulaValueType.number) {
				value = FormulaAnalyzer.toCurrency(value);
			}
			// A scalar value is wrapped into a range when the variable holds a range.
			if (instance.getValueType().isRange() && !value.valueType.isRange()) {
				// we're due to put basic value into a range
				value = toRange(value);
			}
			// A date value assigned to a dateTime variable is wrapped with FormulaAnalyzer.toDate.
			if (instance.getValueType().getBaseFormulaValueType() == FormulaValueType.dateTime &&
			value.valueType.getBaseFormulaValueType() == FormulaValueType.date) {
				value = FormulaAnalyzer.toDate(value);
			}
			// A scalar value assigned to an array variable is wrapped as an array.
			if (instance.getValueType().isArray() && !value.valueType.isArray()) {
				// we're due to put basic value into an array
				value = toArray(value);
			}
			// After the adjustments the types must match exactly. A string assigned to a number
			// variable gets no adjustment and fails here.
			if (instance.getValueType() != value.valueType) {
				throw createException("IncompatibleAssignment", value);
			}
		}

		// The assignment takes the type of the possibly wrapped value, so it can be used as an
		// expression.
		return setBinary(assign, value.valueType, variable, value);
	}

	ExpressionNode visitSubscriptAssignment
	(BinaryNode assign, ExpressionNode target, ExpressionNode value) throws FormulaException {
		// The target must be a BinaryNode whose left child is the VariableNode being indexed.
		VariableNode var = (VariableNode) ((BinaryNode) target).getLeft();
		FormulaVariable instance = var.variable;
		// An untyped variable given a scalar becomes an array of that scalar's type. For example,
		// assigning a string makes the variable a string array.
		if (instance.getValueType().getBaseFormulaValueType() == FormulaValueType.unknown && !value.valueType.isArray()) {
			// we don't know the type yet.  Get it from the assignment expression
			target.valueType = value.valueType.getArrayFormulaValueType();
			// As in visitAssignment, the inferred type goes into the shared instance as well as
			// the node.
			instance.setValueType(target.valueType);
		}
		else {
			if (instance.getValueType().getBaseFormulaValueType() == FormulaValueType.currency &&
			value.valueType.getBaseFormulaValueType() == FormulaValueType.number) {
				value = FormulaAnalyzer.toCurrency(value);
			}
			if (instance.getValueType().isRange() && !value.valueType.isRange()) {
				// we're due to put basic value into a range
				value = toRange(value);
			}
			if (instance.getValueType().getBaseFormulaValueType() == FormulaValueType.dateTime &&
			value.valueType.getBaseFormulaValueType() == FormulaValueType.date) {
				value = FormulaAnalyzer.toDate(value);
			}
			// A subscripted value is compared against the element type, that is, the non-array
			// form of the variable's type.
			if (instance.getValueType().getNonArrayFormulaValueType() != value.valueType) {
				throw createException("IncompatibleSubscriptedAssignment", value);
			}
		}
		// The result type is the value's type, not the array's type.
		return setBinary(assign, value.valueType, target, value);
	}

	// ---------------------------
	// Boolean operations
	// ---------------------------
	ExpressionNode visitAndChain
	(ChainNode chain) throws FormulaException {
		int length = chain.size();
		for (int i = 0; i < length; i++) {
			// This chain visits its own children through visitNode instead of receiving them
			// already typed.
			ExpressionNode part = visitNode(chain.get(i));
			if (part == null)
				return null;
			// Every part must be exactly bool; no coercion is tried.
			if (part.valueType != FormulaValueType.bool) {
				throw createException("BooleanRequired", part);
			}
			chain.set(i, part);
		}
		chain.valueType = FormulaValueType.bool;
		return chain;
	}

	ExpressionNode visitOrChain
	(ChainNode chain) throws FormulaException {
		int length = chain.size();
		for (int i = 0; i < length; i++) {
			ExpressionNode part = visitNode(chain.get(i));
			if (part == null)
				return null;
			if (part.valueType != FormulaValueType.bool) {
				throw createException("BooleanRequired", part);
			}
			chain.set(i, part);
		}
		chain.valueType = FormulaValueType.bool;
		return chain;
	}

	ExpressionNode visitBoolAnd
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.bool, left, right);
	}

	ExpressionNode visitBoolOr
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.bool, left, right);
	}

	ExpressionNode visitBoolXor
	(BinaryNode op, ExpressionNode left, ExpressionNode right) throws FormulaException {
		return setBinary(op, FormulaValueType.bool, left, right);
	}

	ExpressionNode visitStringCompare
	(BinaryNode compare, ExpressionNode left, ExpressionNode right) throws FormulaException {
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		return setBinary(compare, FormulaValueType.bool, left, right);
	}

	ExpressionNode visitStringLike
	(BinaryNode like, ExpressionNode left, ExpressionNode right) throws FormulaException {
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		return setBinary(like, FormulaValueType.bool, left, right);
	}

	ExpressionNode visitStringStartsWith
	(BinaryNode startsWith, ExpressionNode left, ExpressionNode right) throws FormulaException {
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		return setBinary(startsWith, FormulaValueType.bool, left, right);
	}

	ExpressionNode visitStringEndsWith
	(BinaryNode endsWith, ExpressionNode left, ExpressionNode right) throws FormulaException {
		if (left.valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		return setBinary(endsWith, FormulaValueType.bool, left, right);
	}

	// ---------------------------
	// Chains
	// ---------------------------
	ExpressionNode visitSequence
	(ChainNode chain ) throws FormulaException {
		int length = chain.size();
		// An empty sequence yields null. This is the case validateFormula handles with its
		// fallback type.
		if (length == 0) return null;
		for (int i = 0; i < length; i++) {
			ExpressionNode expr = visitNode(chain.get(i));
			if (expr == null) {
				return null;
			}
			chain.set(i, expr);
		}
		// A sequence takes the type of its last element, and the earlier elements only need to
		// type-check.
		chain.valueType = chain.get(length-1).valueType;
		return chain;
	}

	ExpressionNode visitSequenceUnknown
	(ChainNode chain ) throws FormulaException {
		int length = chain.size();
		if (length == 0) return null;
		for (int i = 0; i < length; i++) {
			ExpressionNode expr = visitNode(chain.get(i));
			if (expr == null) {
				return null;
			}
			chain.set(i, expr);
		}
		// Unlike visitSequence, this chain is always left with an unknown type, whatever its
		// elements are.
		chain.valueType = FormulaValueType.unknown;
		return chain;
	}

	ExpressionNode visitIfChain
	(ArrayNode array) throws FormulaException {
		// The bool seed only survives when there are no children; otherwise the first child
		// replaces it.
		FormulaValueType ifType = FormulaValueType.bool;
		int length = array.size();
		for (int i = 0; i < length; i++) {
			ExpressionNode child = visitNode(array.get(i));
			if (child == null)
				return null;
			array.set(i, child);
			// The type is folded across all children, as in visitMakeArray; null means two
			// branches have no common type.
			if (i == 0) {
				ifType = child.valueType;
			}
			else {
				ifType = FormulaComparisons.commonType(ifType, child.valueType);
				if (ifType == null) {
					// The error points at the body of an IfNode rather than at the whole clause,
					// so the message lands on the value that does not fit.
					ExpressionNode expr = child;
					if (child instanceof IfNode)
						expr = ((IfNode) child).getBody();
					throw createException("IncompatibleIfClauseTypes", expr);
				}
			}
		}
		// coerce now that the types are known
		for (int i = 0; i < length; i++) {
			// An IfNode gets its body coerced, while any other child is coerced as a whole. Each
			// child then gets the common type, including IfNodes whose bodies were coerced.
			ExpressionNode child = array.get(i);
			if (child instanceof IfNode)
			{
				((IfNode) child).setBody
				(coerce(((IfNode) child).getBody(), ifType));
			}
			else
			{
				array.set(i, coerce(child, ifType));
			}
			array.get(i).valueType = ifType;
		}
		// The chain's type is the common type of all its branches.
		array.valueType = ifType;
		return array;
	}

	ExpressionNode visitIfThen
	(IfNode expr) throws FormulaException {
		// The condition is visited and checked before the body, so a non-bool condition is
		// reported even if the body also has errors.
		ExpressionNode condition = visitNode(expr.getCondition());
		if (condition == null)
			return null;
		expr.setCondition(condition);
		if (condition.valueType != FormulaValueType.bool) {
			throw createException("BooleanRequired", condition);
		}
		ExpressionNode body = visitNode(expr.getBody());
		if (body == null)
			return null;
		expr.setBody(body);
		// The result type is simply the body's type; there is no else branch to merge with here.
		expr.valueType = body.valueType;
		return expr;
	}

	ExpressionNode visitIfElse
	(IfNode expr) throws FormulaException {
		// Both parts are visited before the null check, so errors in the body are still raised
		// when the condition has failed.
		expr.setCondition(visitNode(expr.getCondition()));
		expr.setBody(visitNode(expr.getBody()));
		if (expr.getCondition() == null || expr.getBody() == null) {
			return null;
		}
		// A string selector marks the formula as depending on string comparison, because its cases
		// are matched against strings.
		if (expr.getCondition().valueType.getBaseFormulaValueType() == FormulaValueType.string) {
			environment.getFormulaInfo().dependsOnStringComparison(true);
		}
		expr.valueType = expr.getBody().valueType;
		// The select-case checks require the body to be an ArrayNode of IfNodes, which
		// checkSelectCase casts without checking.
		checkSelectCase(expr);
		return expr;
	}

	/**
	 * <p> Checks the case values against the selector and coerces the
	 * selector and all case values to their common type.</p>
	 *
	 */
	private void checkSelectCase
	(IfNode expr) throws FormulaException {
		ExpressionNode condition = expr.getCondition();

		// A selector must be a single value; ranges and arrays are rejected.
		if (condition.valueType.isRange() || condition.valueType.isArray())
			throw createException("ScalarRequired", condition);

		// The selector's own type seeds the common type that all case values are folded into.
		FormulaValueType caseType = condition.valueType;
		// The body must be an ArrayNode whose elements are IfNodes; other shapes fail the casts.
		ArrayNode stuff = ((ArrayNode) expr.getBody());
		int length = stuff.size();
		for (int i = 0; i < length; i++) {
			ExpressionNode code = stuff.get(i);
			IfNode stepOne = (IfNode) code;
			if (stepOne.kind == ExpressionKind.CASE_ELSE) continue;
			// visit the actual case values and determine the common type
			ExpressionNode left = visitCaseClause(expr, stepOne.getCondition());
			// Each case condition goes through visitCaseClause, not visitNode, so a value list is
			// merged into one type here. Only its base type takes part in the fold.
			stepOne.setCondition(left);
			// Folding the base types means that, for example, a range case value is compared by
			// its element type.
			caseType = FormulaComparisons.commonType(caseType, left.valueType.getBaseFormulaValueType());
			if (caseType == null) {
				throw createException("IncompatibleSelectCaseTypes", condition);
			}
		}
		// attempt to coerce select value now
		condition = coerce(condition, caseType);
		// The selector is first coerced to the common type and then wrapped in a numeric
		// conversion when that type is numeric, in the same way as the case values.
		if (caseType.isNumeric()) {
			condition = toNumeric(condition);
		}
		expr.setCondition(condition);
		// now coerce the other case clause values

		for (int i = 0; i < length; i++) {
			ExpressionNode code = stuff.get(i);
			IfNode ifNode = (IfNode) code;
			// else clauses have no value to match and are skipped in both passes.
			if (ifNode.kind == ExpressionKind.CASE_ELSE) continue;
			ExpressionNode located = ifNode.getCondition();
			// The second pass can only coerce once the first pass has settled caseType across
			// every clause.
			ifNode.setCondition(coerceCaseValue(located, caseType));
		}
	}
	
	private ExpressionNode visitCaseClause
	(IfNode ifNode, ExpressionNode expr) throws FormulaException {
		// A single case value is returned as it is; only value lists are merged here.
		if (expr.kind != ExpressionKind.CHAIN)
			return expr;
		
		ChainNode array = (ChainNode) expr;
		int length = array.size();
		// A value list is expected to hold at least one value.
		Assertions.check(length > 0);
		FormulaValueType commonValueType = null;
		for (int i = 0; i < length; i++) {
			ExpressionNode right = array.get(i);
			if (i == 0) {
				// The first value seeds the base type, and each further value is merged with it; a
				// null result raises an error on the value that does not fit.
				commonValueType = right.valueType.getBaseFormulaValueType();
			}
			else {
				commonValueType = FormulaComparisons.commonType(commonValueType, right.valueType.getBaseFormulaValueType());
				if (commonValueType == null) {
					throw createException("IncompatibleCaseTypes", right);
				}
			}
		}
		// The values are coerced only after the fold is complete, so every entry ends up with the
		// same type.
		for (int i = 0; i < length; i++) {
			ExpressionNode right = array.get(i);
			array.set(i, coerce(right, commonValueType));
		}
		// The list takes the merged base type, which checkSelectCase then folds into the
		// selector's type.
		array.valueType = commonValueType;
		return expr;
	}
	
	private ExpressionNode coerceCaseValue
	(ExpressionNode expr, FormulaValueType commonValueType) throws FormulaException {
		// A single value is coerced and, when the type is numeric, wrapped in a numeric
		// conversion. A list gets the same treatment for each entry below.
		if (expr.kind != ExpressionKind.CHAIN) {
			expr = coerce(expr, commonValueType);
			if (commonValueType.isNumeric()) {
				expr = toNumeric(expr);
			}
			return expr;
		}
		
		// The chain is changed in place and the same node is returned.
		ChainNode array = (ChainNode) expr;
		int length = array.size();
		Assertions.check(length > 0);
		for (int i = 0; i < length; i++) {
			ExpressionNode right = array.get(i);
			right = coerce(right, commonValueType);
			if (commonValueType.isNumeric()) {
				right = toNumeric(right);
			}
			array.set(i, right);
		}
		// The list's own type is reset to the final common type so that it matches its coerced
		// entries.
		array.valueType = commonValueType;
		return expr;
	}

	ExpressionNode visitSelect
	(ArrayNode array) throws FormulaException {
		int length = array.size();
		// A select with no clauses is typed as bool without visiting anything.
		if (length == 0) {
			array.valueType = FormulaValueType.bool;
			return array;
		}
		FormulaValueType selectType = null;
		for (int i = 0; i < length; i++) {
			// Each visited child is cast to IfNode, so visitNode must return IfNodes for select
			// clauses.
			IfNode child = (IfNode) visitNode(array.get(i));
			if (child == null)
				return null;
			array.set(i, child);
			if (i == 0) {
				selectType = child.valueType;
			}
			else {
				selectType = FormulaComparisons.commonType(selectType, child.valueType);
				if (selectType == null) {
					// The error points at the clause body, the value whose type does not fit.
					throw createException("IncompatibleSelectTypes", child.getBody());
				}
			}
		}
		// coerce now that the types are known
		for (int i = 0; i < length; i++) {
			// The bodies are coerced in a second pass, and each clause is retyped to the common
			// select type.
			IfNode child = (IfNode) array.get(i);
			child.setBody(coerce(child.getBody(), selectType));
			child.valueType = selectType;
		}
		array.valueType = selectType;
		return array;
	}

	ExpressionNode visitCaseRange
	(IfNode ifNode) throws FormulaException {
		ifNode.setCondition(visitNode(ifNode.getCondition()));
		ifNode.setBody(visitNode(ifNode.getBody()));
		if (ifNode.getCondition() == null || ifNode.getBody() == null) {
			return null;
		}
		// A range case takes the type of its body, and visitSelect merges that type with the
		// others.
		ifNode.valueType = ifNode.getBody().valueType;
		return ifNode;
	}

	ExpressionNode visitCaseElse // case-else (body only)
	(IfNode ifNode) throws FormulaException {
		// An else case has no condition, so only the body is visited.
		ifNode.setBody(visitNode(ifNode.getBody()));
		if (ifNode.getBody() == null) {
			return null;
		}
		ifNode.valueType = ifNode.getBody().valueType;
		return ifNode;
	}

	ExpressionNode visitWhileLoop
	(IfNode expr) throws FormulaException {
		ExpressionNode condition = expr.getCondition();
		// The condition is visited before the body, and a null condition ends the check before the
		// body is looked at.
		condition = visitNode(condition);
		expr.setCondition(condition);
		if (condition == null)
			return null;
		if (expr.getCondition().valueType != FormulaValueType.bool)
			throw createException("BooleanRequired", expr.getCondition());
		// The body of a WHILE_LOOP node is visited without raising whileDepth. For other kinds the
		// depth is raised, so visitWhileExit accepts an exit inside the body.
		if (expr.kind == ExpressionKind.WHILE_LOOP) {
			expr.setBody(visitNode(expr.getBody()));
		}
		else {
			// The increment and decrement are paired around the visit. If the visit throws, the
			// decrement is skipped, and validateFormula's reset covers that.
			whileDepth++;
			expr.setBody(visitNode(expr.getBody()));
			whileDepth--;
		}
		if (expr.getBody() == null)
			return null;
		// Loops are typed as bool whatever their body yields.
		expr.valueType = FormulaValueType.bool;
		return expr;
	}

	ExpressionNode visitDoLoop // the body is visited before the condition
	(IfNode expr) throws FormulaException {
		// The body is visited first, with whileDepth raised, so an exit inside this loop is
		// accepted. The condition is visited only if the body succeeded.
		whileDepth++;
		expr.setBody(visitNode(expr.getBody()));
		whileDepth--;
		if (expr.getBody() == null)
			return null;
		// The condition must still be exactly bool, even though it comes after the body.
		expr.setCondition(visitNode(expr.getCondition()));
		if (expr.getCondition() == null)
			return null;
		if (expr.getCondition().valueType != FormulaValueType.bool)
			throw createException("BooleanRequired", expr.getCondition());
		expr.valueType = FormulaValueType.bool;
		return expr;
	}

	ExpressionNode visitDoWhile
	(IfNode expr) throws FormulaException {
		// in contrast to the visitDoLoop, the condition is visited first here.
		expr.setCondition(visitNode(expr.getCondition()));
		if (expr.getCondition() == null)
			return null;
		// Here forDepth is raised around the body, not whileDepth, so visitForExit accepts an exit
		// inside it.
		forDepth++;
		expr.setBody(visitNode(expr.getBody()));
		forDepth--;
		if (expr.getBody() == null)
			return null;
		expr.valueType = FormulaValueType.bool;
		return expr;
	}

	ExpressionNode visitRangeCheck
	(OptionalArgsFormula check) throws FormulaException {
		// The first argument is wrapped with FormulaAnalyzer.asValue before being visited. All
		// three required arguments are visited before any null check.
		check.setFirstArg(visitNode(FormulaAnalyzer.asValue(check.firstArg())));
		check.setSecondArg(visitNode(check.secondArg()));
		check.setThirdArg(visitNode(check.thirdArg()));
		if (check.firstArg() == null || check.secondArg() == null || check.thirdArg() == null) {
			return null;
		}
		// The fourth argument is optional and is visited only when present.
		if (check.hasFourthArg()) {
			check.setFourthArg(visitNode(check.fourthArg()));
			if (check.fourthArg() == null) return null;
		}
		// The first argument must be a plain variable node, because its FormulaVariable is read
		// and may be retyped.
		if (check.firstArg().kind != ExpressionKind.VARIABLE) {
			throw createException("NumberVariableRequired", check.firstArg());
		}
		FormulaVariable variable = ((VariableNode) check.firstArg()).variable;
		// An untyped variable is fixed to number here. This compares the full type rather than the
		// base type, and it changes the shared instance.
		if (variable.getValueType() == FormulaValueType.unknown) {
			variable.setValueType(FormulaValueType.number);
		}
		// After that, the variable must be exactly number.
		if (variable.getValueType() != FormulaValueType.number) {
			throw createException("NumberVariableRequired", check.firstArg());
		}
		// The bounds must be exactly number; currency bounds are rejected.
		if (check.secondArg().valueType != FormulaValueType.number) {
			throw createException("NumberRequired", check.secondArg());
		}
		if (check.thirdArg().valueType != FormulaValueType.number) {
			throw createException("NumberRequired", check.thirdArg());
		}
		if (check.hasFourthArg() && check.fourthArg().valueType != FormulaValueType.number) {
			throw createException("NumberRequired", check.fourthArg());
		}
		// Only the second and third arguments are wrapped in numeric conversions; the fourth keeps
		// its visited form.
		check.setSecondArg(toNumeric(check.secondArg()));
		check.setThirdArg(toNumeric(check.thirdArg()));
		check.valueType = FormulaValueType.bool;
		return check;
	}

	// ---------------------------
	// Exit, ...loop
	// ---------------------------
	ExpressionNode visitWhileExit
	(ExitNode expr) throws FormulaException {
		// An exit is legal only while some enclosing visitor has raised whileDepth.
		if (whileDepth <= 0) {
			throw createException("NoWhileLoop", expr);
		}
		expr.valueType = FormulaValueType.bool;
		return expr;
	}

	ExpressionNode visitForExit
	(ExitNode expr) throws FormulaException {
		// forDepth is raised only by visitDoWhile in this class.
		if (forDepth <= 0) {
			throw createException("NoForLoop", expr);
		}
		expr.valueType = FormulaValueType.bool;
		return expr;
	}

	ExpressionNode visitFormulaExit
	(ExitNode expr) throws FormulaException {
		// This exit is expected only inside a constant formula whose syntax is CUSTOM_FUNCTION,
		// and the assertion enforces it.
		Assertions.check(environment.getFormula().getFormulaInfo().getSyntax() == FormulaInfo.Syntax.CUSTOM_FUNCTION
			&& environment.getFormula().isConstant());
		expr.valueType = FormulaValueType.bool;
		return expr;
	}

	ExpressionNode visitArgumentCheck
	(DelimitedNameFormula expr) throws FormulaException {
		// Zero is accepted and only negative indexes are rejected.
		if (expr.index < 0) {
			throw createException("ArgumentNegative", expr);
		}
		expr.valueType = FormulaValueType.bool;
		return expr;
	}

	ExpressionNode visitIndexed
	(FunctionDefinitionNode expr) throws FormulaException {
		// The target's result is stored without a null check; only a null rest ends this visit.
		expr.setTarget(visitNode(expr.getTarget()));
		ExpressionNode indices = visitNode(expr.getIndices());
		// Null indices are accepted only when there were no indices to begin with.
		if (indices == null) {
			Assertions.check(expr.getIndices() == null || expr.getIndices().size() == 0);
		}
		expr.setIndices(indices);
		expr.setRest(visitNode(expr.getRest()));
		// The node takes its type from the rest.
		if (expr.getRest() == null) return null;
		expr.valueType = expr.getRest().valueType;
		return expr;
	}

	// --------------
	// Function calls
	// --------------
	ExpressionNode visitFunctionCall
	(FunctionCallNode fnCall, ExpressionNode[] elements) throws FormulaException {
		int length = elements.length;
		// The call must have exactly as many children as visited elements were passed.
		Assertions.check(fnCall.size() == length);
		FormulaValueTypeReference[] signature = new FormulaValueTypeReference[length];
		for (int i = 0; i < length; i++) {
			ExpressionNode arg = elements[i];
			// The visited arguments are stored into the call first, because scoreOverload and
			// bindArguments read them from fnCall.
			fnCall.set(i, arg);
			signature[i] = FormulaValueTypeReference.fromExpressionNode(arg);
		}
		// now find the best overload and validate the expression
		FormulaFunctionRegistry candidates = fnCall.functionEntry.getOverloads();
		// resolveOverload returns null when no overload is applicable, and throws when two
		// overloads tie.
		FormulaFunctionDefinition fn = resolveOverload(fnCall, candidates);
		if (fn == null) {
			// The error names the first overload's identifier, so the registry is expected to be
			// non-empty.
			throw createException("FunctionDoesNotMatchOverloads",
					new String[] { candidates.get(0).getIdentifier() },
					fnCall);
		}
		// The chosen overload is bound again because resolveOverload discards its trial bindings.
		// This time the coerced arguments are written back into the call.
		BoundArguments bound = bindArguments(fn, fnCall);
		for (int i = 0; i < fnCall.size(); i++) {
			fnCall.set(i, bound.get(i));
		}
		// Every resolved function is recorded; a custom function also records the field it refers
		// to.
		environment.getFormulaInfo().addFunction(fn);
		if (fn instanceof CustomFunctionDefinition) {
			environment.getFormulaInfo().addOperandField(((CustomFunctionDefinition) fn).fieldReference.operandField);
		}
		if (fn instanceof FormulaFunction) {
			// In a constant formula, only functions that allow compile-time evaluation are
			// accepted.
			if (environment.getFormula().isConstant()
				&& !((FormulaFunction) fn).allowCompileTimeEvaluation())
			{
				throw createException("FunctionNotAllowedInCustomFunction", fnCall);
			}
			// The argument array comes from a pool and is returned in the finally block, both on
			// success and on failure.
			FormulaValueReference[] args = ObjectPool.acquireFormulaValueReferences(length, environment);
			try {
				for (int i = 0; i < length; i++) 
					args[i] = fnCall.get(i);
				// validate both checks the arguments and returns the call's result type.
				FormulaValueType valueType = fn.validate(args, environment);
				fnCall.function = fn;
				fnCall.valueType = valueType;
				return fnCall;
			}
			catch (FormulaFunctionArgumentException e) {
				// An argument error is mapped to the offending element by its index. elements
				// still holds the nodes as they were before binding.
				throw createException(e, elements[e.argumentIndex]);
			}
			catch (FormulaFunctionCallException e) {
				throw createException(e, fnCall);
			}
			finally {
				ObjectPool.releaseFormulaValueReferences(args, environment);
			}
		}
		else { // assume FormulaFunctionDefinition2
			// Every other definition must be a FormulaFunctionDefinition2, and these are rejected
			// entirely in constant formulas.
			Assertions.check(fn instanceof FormulaFunctionDefinition2);
			if (environment.getFormula().isConstant()) {
				throw createException("FunctionNotAllowedInCustomFunction", fnCall);
			}
			FormulaValueReference[] args = ObjectPool.acquireFormulaValueReferences(length, environment);
			try {
				for (int i = 0; i < length; i++) {
					ExpressionNode arg = fnCall.get(i);
					// Only constants and fields can be passed, because the function is evaluated
					// now rather than at run time.
					if (arg.kind == ExpressionKind.CONSTANT || arg.kind == ExpressionKind.FIELD) {
						args[i] = arg;
					} else {
						throw createException("FnArgumentNotValueOrFieldRef", arg);
					}
				}
   				try {
   					// evaluateField resolves the call to a field during type checking; a null
   					// field or one with an unknown type is an error.
   					OperandField field = ((FormulaFunctionDefinition2) fn).evaluateField(args, environment);
   					if (field == null || field.getFormulaValueType() == FormulaValueType.unknown) {
   						throw createException("WrongReturnFieldType", fnCall);
   					}
	   				// The field result is wrapped and passed through visitFieldValue, so it is
	   				// bound, type-checked and recorded like any other field read.
	   				return visitFieldValue(new FunctionResultField(fnCall, field));
				}
				catch (FormulaFunctionArgumentException e) {
					throw createException(e, elements[e.argumentIndex]);
				}
				catch (FormulaFunctionCallException e) {
					throw createException(e, fnCall);
				}
			}
			finally {
				ObjectPool.releaseFormulaValueReferences(args, environment);
			}
		}
	}

	// --------------
	// Support
	// --------------

	/**
	 * <p> Wraps a numeric expression in a numeric conversion node, unless it
	 * already is one. Used for comparisons and numeric bounds.</p>
	 *
	 */
	private static ExpressionNode toNumeric
	(ExpressionNode op) {
		// The operand must already be numeric, so a caller must check its type before wrapping.
		Assertions.check(op.valueType.isNumeric());
		// An existing conversion node is returned as it is, so repeated calls never stack
		// conversions.
		if (op.kind == ExpressionKind.NUMERIC_CONVERSION)
			return op;
		// The new node takes over the operand as its only child.
		UnaryNode retVal = new UnaryNode(op, ExpressionKind.NUMERIC_CONVERSION);
		retVal.setOperand(op);
		return retVal;
	}

	private static ExpressionNode numericBinary
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean currency) {
		// The flag alone picks currency or number; the operands are stored unchanged.
		return setBinary(op, currency ? FormulaValueType.currency : FormulaValueType.number, left, right);
	}

	private static ExpressionNode boolBinary
	(BinaryNode op, ExpressionNode left, ExpressionNode right, boolean strict) {
		// A false flag swaps the operands, so one stored shape covers both directions of a
		// comparison.
		return strict
			? setBinary(op, FormulaValueType.bool, left, right)
			: setBinary(op, FormulaValueType.bool, right, left);
	}

	private static ExpressionNode setUnary
	(UnaryNode op,   FormulaValueType valueType, ExpressionNode operand) {
		// The given node is changed in place and returned; no new node is made.
		op.valueType = valueType;
		op.setOperand(operand);
		return op;
	}

	private static ExpressionNode setBinary
	(BinaryNode op, FormulaValueType valueType, ExpressionNode left, ExpressionNode right) {
		// The node gets its type and both children in place; the same node is returned.
		op.valueType = valueType;
		op.setLeft(left);
		op.setRight(right);
		return op;
	}

	/**
	 * <p> Finds the best overload of the function for the given call. </p>
	 *
	 */
	private FormulaFunctionDefinition resolveOverload
	(FunctionCallNode fnCall, FormulaFunctionRegistry candidates) throws FormulaException {
		int argc = fnCall.size();
		int best = Integer.MAX_VALUE;
		FormulaFunctionDefinition bestMatch = null;
		int next = Integer.MAX_VALUE;
		FormulaFunctionDefinition nextMatch = null;
		// Candidates are scanned in registry order. A candidate is validated only if its score is
		// not worse than the best so far.
		for (int j = 0; j < candidates.size(); j++) {
			FormulaFunctionDefinition fn = candidates.get(j);
			int parameterCount = fn.getArguments().length;
			int score = scoreOverload(fnCall, fn.getArgumentTypes());
			// A candidate whose score equals the best is still examined, so that a tie can be
			// noticed.
			if (score == Integer.MAX_VALUE || score > best) continue;
			// A trial binding lets validate see the coerced arguments the candidate would actually
			// receive.
			BoundArguments forward = bindArguments(fn, fnCall);
			FormulaValueReference[] forwardPar = ObjectPool.acquireFormulaValueReferences(forward.size(), environment);
			try {
				for (int k = 0; k < forward.size(); k++) {
					forwardPar[k] = forward.get(k);
				}
				fn.validate(forwardPar, environment);
			}
			catch (FormulaFunctionCallException e) {
				// A candidate that fails validation with a call exception is skipped; other
				// exceptions propagate.
				continue;
			}
			finally {
				ObjectPool.releaseFormulaValueReferences(forwardPar, environment);
			}
			// The previous best moves to second place. For example, scores of 5 then 5 leave both
			// best and next at 5, which is a tie. Scores of 5, 5 and then 3 leave next at 5 and
			// best at 3, which is not a tie.
			next = best;
			nextMatch = bestMatch;
			best = score;
			bestMatch = fn;
		}
		// A tie is reported only when the last accepted candidate scored the same as the one
		// before it; a later strictly better candidate clears the tie.
		if (best == next && bestMatch != null) {
			throw createException("AmbiguousFunctionCall",
					new String[] { bestMatch.toString(), nextMatch.toString() },
					fnCall);
		}
		return bestMatch;
	}

	/**
	 * <p> Performs a basic matching on a function overload. Return value is a
	 * score for applying the overload. Lower values are thus better. If the
	 * value is {@link Integer#MAX_VALUE} then the overload is not applicable.
	 * </p>
	 *
	 */
	private int scoreOverload
	(FunctionCallNode fnCall, FormulaValueTypeReference[] formals) {
		// The score is the sum of one weight per argument position, so fewer or cheaper
		// conversions win. For example, a number passed to a currency parameter plus a missing
		// optional argument scores 4098 + 4097 = 8195.
		int score = 0;
		// score weights, lower is better
		int BONUS = -2; // field of the expected type
		// The field weights are negative, so an overload that takes fields is preferred over one
		// that needs conversions.
		int ANY_FIELD = -1; // anyField
		int MISSING = 4097; // empty optional values
		int NUMERIC = 4098; // number -> currency, date -> dateTime
		int RANGE = 4100; // single -> range
		int ARRAY = 4104; // single -> array
		int GENERAL = 4112; // anyValue
		int FALLBACK = 4128; // optional value given
		int argc = fnCall.size();
		int argvc = formals.length;
		// Extra arguments are accepted only when the last formal is a REMAINING_REFERENCE. The
		// length test comes first so an empty formal list is never indexed.
		if (argc > argvc) {
			if (formals.length == 0 || formals[argvc-1].getReferenceType()
				!= FormulaValueTypeReference.ReferenceType.REMAINING_REFERENCE)
			{
				return Integer.MAX_VALUE;
			}
		}
		// The loop runs over the longer list, so formals without arguments are scored as missing,
		// and extra arguments are scored against the last formal.
		int bounds = Math.max(argc, argvc);
		for (int i = 0; i < bounds; i++) {
			// Maintain three different things in the following loop:
			// (a) the actual argument passed in the call, (b) its value type and
			// (c) the formal parameter type.
			
			ExpressionNode arg = null;
			FormulaValueType actualType = null;
			if (i < argc) {
				// Positions past the actual arguments leave arg and actualType null, and each
				// formal kind handles that case on its own.
				arg = fnCall.get(i);
				FormulaValueTypeReference.fromExpressionNode(arg);
				actualType = arg.getFormulaValueType();
			}
			FormulaValueTypeReference formal = null;
			// Positions past the formal list reuse the last formal, which is the remaining
			// reference checked above.
			formal = formals[i < argvc ? i : argvc-1];
			FormulaValueType formalValueType = formal.getFormulaValueType();
			
			int lambda = 0;
			// A reference kind other than 0, 1 or 2 adds nothing to the score.
			switch (formal.getReferenceType().getKind()) {
			case 0: // value
				// A required value cannot be missing, and a FIELD node cannot stand in for a
				// value.
				if (arg == null) return Integer.MAX_VALUE;
				if (arg.kind == ExpressionKind.FIELD) {
					return Integer.MAX_VALUE;
				}
				else if (formal == FormulaValueTypeReference.anyValue) {
					// anyValue accepts any type at the GENERAL cost, so an exact match scores
					// better.
					lambda = GENERAL;
				}
				else if (formalValueType != actualType) {
					// check if the argument can be coerced:
					if (!FormulaComparisons.isAssignable(actualType, formalValueType))
						return Integer.MAX_VALUE;
					// Once the types are known to be assignable, the penalties are OR'd together,
					// not added. For example, number to currency range gives 4098 | 4100 = 4102.
					FormulaValueType actualBaseValueType = actualType
														   .getBaseFormulaValueType();
					FormulaValueType formalBaseValueType = formalValueType
															   .getBaseFormulaValueType();
					if ((actualBaseValueType == FormulaValueType.number
						&& formalBaseValueType == FormulaValueType.currency)
						|| (actualBaseValueType == FormulaValueType.date
							&& formalBaseValueType == FormulaValueType.dateTime))
					{
						// number -> currency and date -> dateTime
						lambda |= NUMERIC;
					}
					if (!actualType.isRange() && formalValueType.isRange()) {
						// scalar -> range
						lambda |= RANGE;
					}
					if (!actualType.isArray() && formalValueType.isArray()) {
						// scalar -> array
						lambda |= ARRAY;
					}
				}
				break;
			case 1: // field value
				// A field parameter takes either a field or a field value, but nothing else.
				if (arg == null) return Integer.MAX_VALUE;
				if (arg.kind != ExpressionKind.FIELD_VALUE && arg.kind != ExpressionKind.FIELD) {
					return Integer.MAX_VALUE;
				}
				else if (formal == FormulaValueTypeReference.anyField) {
					// anyField costs -1, while an exact field type earns -2, so a typed field
					// overload beats a generic one.
					lambda = ANY_FIELD;
				}
				else if (actualType == formalValueType) {
					lambda = BONUS;
				}
				else {
					return Integer.MAX_VALUE;
				}
				break;
			case 2: // optional value
				// A missing optional argument costs 4097. A given optional argument costs 4128
				// whatever its type, so overloads that leave an optional parameter unfilled are
				// preferred.
				if (arg == null) {
					lambda = MISSING;
				}
				else if (arg.kind == ExpressionKind.FIELD) {
					return Integer.MAX_VALUE;
				}
				else {
					lambda = FALLBACK;
				}
				break;
			}
			// Adding the weights means several small conversions can together outscore a single
			// general match.
			score += lambda;
		}
		return score;
	}

	/**
	 * Binds the call's arguments to the parameters of the given function,
	 * coercing values to the parameter types.
	 */
	BoundArguments bindArguments
	(FormulaFunctionDefinition fn, FunctionCallNode call) {
		// The arguments are paired with the parameters by position, and the call itself is left
		// untouched.
		FormulaValueTypeReference[] parameters = fn.getArgumentTypes();
		BoundArguments forward = new BoundArguments();
		int argc = call.size();
		// A call with arguments requires the definition to declare at least one parameter.
		Assertions.check(argc == 0 || parameters.length > 0);
		for (int i = 0; i < argc; i++) {
			ExpressionNode arg = call.get(i);
			// Arguments past the parameter list are forwarded unchanged.
			if (i < parameters.length) {
				FormulaValueTypeReference par = parameters[i];
				switch (par.getReferenceType().getKind()) {
				case 0: // value
					try {
						// The assertion and the coercion share one try block. A FormulaException
						// from coerce leaves the argument in its original form.
						Assertions.check
						(
							arg == null ||
							par.getFormulaValueType() == FormulaValueType.unknown ||
							coerce(arg, par.getFormulaValueType()).valueType == par.getFormulaValueType()
						);
						arg = coerce(arg, par.getFormulaValueType());
					}
					catch (FormulaException e) {
						// leave the argument as it is
					}
					break;
				case 1: // field value
					// A field parameter must receive a field or a field value whose type matches,
					// unless the parameter's type is unknown.
					Assertions.check(arg != null
						&& (arg.kind == ExpressionKind.FIELD_VALUE || arg.kind == ExpressionKind.FIELD));
					Assertions.check
					(
						par.getFormulaValueType() == FormulaValueType.unknown ||
						arg.valueType == par.getFormulaValueType()
					);
					// The field is wrapped with FormulaAnalyzer.asValue so the function receives
					// its value.
					arg = FormulaAnalyzer.asValue(arg);
					break;
				default:
					break;
				}
			}
			// Every argument is forwarded in order, so bound positions line up with the call's
			// positions.
			forward.add(arg);
		}
		return forward;
	}

}
