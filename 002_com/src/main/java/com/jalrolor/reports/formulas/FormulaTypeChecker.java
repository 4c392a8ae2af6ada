/*
 * Assigns a value type to every node of a parsed formula tree and rejects type errors, throwing
 * FormulaException2 with a resource key and the offending node. The FormulaNodeVisitor base calls
 * a check method here for each node kind: some get their operand nodes as arguments, while list,
 * conditional and loop methods call checkNode on their children themselves. Each method validates
 * types, may replace a child with a conversion or number-cast node, stores resultType and returns
 * the node, or returns null to pass "nothing to compile" up the tree. compileFormula is the entry
 * point; it resets the loop-depth counters, checks the tree and enforces the function's declared
 * return type. Fields, variables, called functions and string comparisons are recorded in the
 * shared compile state, and function calls pick an overload by cost scoring and then bind their
 * arguments.
 */
package com.jalrolor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.print.debug.Assert;

/**
 * Checks a formula tree and assigns the value type of each node.
 */
class FormulaTypeChecker extends FormulaNodeVisitor
{
	/**
	 * Nesting counters for while-style and for loops while their bodies are checked;
	 * checkWhileLoop and checkForLoop reject a node when the matching counter is zero. Each
	 * increment is paired with a decrement after the body, so they return to zero after a full
	 * tree.
	 */
	private int whileDepth;
	private int forDepth;


	public FormulaTypeChecker(EvaluationContext context)
	{
		super(context);
	}


	/**
	 * Type checks a tree.
	 */
	public FormulaNode compileFormula(FormulaNode formula) throws FormulaException2
	{
		// Reset so a counter left over from an earlier call on this checker cannot let a loop-only
		// node pass outside a loop.
		this.whileDepth = 0;
		this.forDepth = 0;

		CustomFormulaFunction currentFunction = formulaContext.getFunction();
		FormulaCompileState state = formulaContext.getCompileState();
		FormulaValueType returnType = currentFunction.getReturnType();

		// A null result means the tree has nothing to compile, for example an empty formula; the
		// result type is still set so callers always get one.
		FormulaNode result = checkTopLevel(formula);

		if (result == null) // nothing to compile
		{
			// A declared return type wins; otherwise string is used, but only when no earlier step
			// has already stored a result type.
			if (returnType != FormulaValueType.unknown)
			{
				state.setResultType(returnType);
			}
			else
			{
				// if the return type is still unknown, set it to string here.
				if (state.getResultType() == FormulaValueType.unknown)
				{
					state.setResultType(FormulaValueType.string);
				}
			}

			return null;
		}

		// At this point, we know that the formula has something in it.


		// check for array or range return types
		if (currentFunction.isCustomFunction() == false)
		{
			// Only custom functions may produce array or range values; an ordinary formula must
			// end in a scalar.
			if (result.resultType.isArray())
			{
				throw error("FormulaReturnsArray", result);
			}
			if (result.resultType.isRange())
			{
				throw error("FormulaReturnsRange", result);
			}
		}

		// check the return type
		if (returnType != FormulaValueType.unknown)
		{
			// The declared type must match exactly, with no conversion: a body typed number in a
			// function declared currency fails here with both type names as message arguments.
			if (result.resultType == returnType)
			{
				// ok
			}
			else
			{
				throw errorWithArguments("FormulaReturnsAInsteadOfB", new String[] {result.resultType.toString(), returnType.toString()}, result);
			}
		}

		// On success the compile state holds the body's type, which equals the declared type
		// whenever one was given.
		state.setResultType(result.resultType);
		return result;
	}

	@Override
	FormulaNode checkConstant(ValueNode2 node) throws FormulaException2
	{
		return node;
	}

	@Override
	FormulaNode checkFieldRef(FieldReferenceNode node) throws FormulaException2
	{
		// Sets resultType from the field; a field whose base type is still unknown cannot be used
		// as a value, unlike in checkFieldRefOperand, which skips this test.
		checkFieldRefUsage(node);

		if (node.resultType.getBaseFormulaValueType() == FormulaValueType.unknown)
		{
			throw error("CannotUseValueOfFieldInFormula", node);
		}

		return node;
	}

	@Override
	FormulaNode checkFieldRefOperand(FieldReferenceNode node) throws FormulaException2
	{
		// Operand positions accept a field even when its type is unknown; only usage rules and
		// recording apply.
		checkFieldRefUsage(node);
		return node;
	}

	private void checkFieldRefUsage(FieldReferenceNode node) throws FormulaException2
	{
		// Custom functions may not refer to fields at all, so this test comes before any lookup or
		// compile.
		if (formulaContext.getFunction().isCustomFunction())
		{
			throw error("CannotUseFieldsInCustomFunction", node);
		}

		SummaryResult summary = node.getField();
		// A field backed by another formula is compiled on demand so its field type is known
		// before it is read below.
		if (summary instanceof CustomFormulaFunction)
		{
			CustomFormulaFunction cff = (CustomFormulaFunction) summary;
			if (!cff.getFormulaState().isCompiled())
			{
				try
				{
					// Compiling here can reach back into a formula that is already being compiled;
					// that case comes back as a RecursiveCompileDetected exception.
					cff.compile(this.formulaContext.getCompilerContext());
				}
				catch (FormulaException2 ex)
				{
					String msgResourceKey = ex.getResourceKey();
					// Only the recursion case is rethrown, pointed at this node so the message
					// names the reference that closed the cycle; other compile failures are not
					// rethrown here and the field type is read as it stands.
					if (msgResourceKey.equals("RecursiveCompileDetected"))
					{
						throw error("RecursiveCompileDetected", node);
					}
				}
			}
		}

		// Every accepted field reference is recorded in the compile state, whatever its type.
		node.resultType = summary.getFieldType();
		formulaContext.getCompileState().recordField(summary);
	}

	@Override
	FormulaNode checkVariableRef(VariableReferenceNode ref) throws FormulaException2
	{
		checkVariableDecl(ref);
		return ref;
	}

	@Override
	FormulaNode checkVariableRefOperand(VariableReferenceNode ref) throws FormulaException2
	{
		// Operand uses of non-global variables are recorded separately from plain uses; these
		// records feed the check for circular variable references.
		checkVariableDecl(ref);

		// add to the list used while checking for circular variable references.
		if (ref.getSymbol().getScope() != VariableSymbol.VariableScope.GLOBAL)
			formulaContext.getCompileState().recordVariableOperand(ref.getSymbol());

		return ref;
	}

	private void checkVariableDecl(VariableReferenceNode varRef) throws FormulaException2
	{
		// Looks the name up by scope; a null symbol means this is the first time the name appears.
		varRef.setSymbol(formulaContext.getVariableTable().find(varRef.getName(), varRef.getScope()));
		FormulaValueType declType = varRef.resultType;

		// Only a declaration may introduce a new symbol; the symbol takes whatever type the node
		// carries, which may still be unknown.
		if (varRef.getSymbol() == null)
		{
			// a variable without a symbol must be a declaration
			Assert.check(varRef.isDeclaration());
			varRef.setSymbol(formulaContext.getVariableTable().declare(varRef.getName(), varRef.getScope(), varRef.resultType));
		}
		else
		{
			// For a known symbol its stored type is the reference point, not the type written on
			// this node.
			declType = varRef.getSymbol().getType();

			if (declType.getBaseFormulaValueType() == FormulaValueType.unknown)
			{
				// Reading a plain variable whose type is still unknown means it is used before any
				// value gave it a type; formula references get a separate message.
				if (varRef.kind == NodeKind.VARIABLE_REF && !varRef.isDeclaration()) // use before decl
				{
					if (varRef.refersToFormula())
					{
						throw errorWithArguments("FormulaMustHaveAValue", new String[] {varRef.getName()}, varRef);
					}
					else
					{
						throw errorWithArguments("VariableValueUnknown", new String[] {varRef.toString()}, varRef);
					}
				}
			}
			else if (varRef.resultType != declType && varRef.resultType.getBaseFormulaValueType() != FormulaValueType.unknown)
			{
				// A second declaration with a different known type is an error only for explicitly
				// typed symbols; otherwise the symbol and this node take the new type.
				if (varRef.getSymbol().isExplicitlyTyped())
				{
					throw errorWithArguments("IncompatibleVariableDeclarations", new String[] {varRef.getScope().toString(), varRef.getName(), declType.toString()}, varRef);
				}
				else
				{
					// An implicitly typed symbol is retyped to the newer declaration, so later
					// references see the new type.
					varRef.getSymbol().setType(varRef.resultType);
					declType = varRef.resultType;
				}
			}
		}

		// add to the list used while checking for circular variable references.
		if (varRef.getSymbol().getScope() != VariableSymbol.VariableScope.GLOBAL)
			formulaContext.getCompileState().recordVariable(varRef.getSymbol());

		// A still-unknown type is reported to the tree as number, while the symbol itself stays
		// unknown; checkAssign later gives the symbol its type from the assigned value.
		varRef.resultType = (declType.getBaseFormulaValueType() == FormulaValueType.unknown) ? FormulaValueType.number : declType;
	}

	//
	// unary
	//

	@Override
	FormulaNode checkBoolUnary(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, FormulaValueType.bool, operand);
	}

	@Override
	FormulaNode checkCurrencyUnary(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		// The result is the common type of the operand and currency, so the operator keeps any
		// wider type that commonType picks.
		return applyUnary(node, FormulaTypeRules.commonType(operand.getValueType(), FormulaValueType.currency), operand);
	}

	@Override
	FormulaNode checkSameTypeUnary(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, operand.resultType, operand);
	}

	@Override
	FormulaNode checkDateTimeUnary(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, FormulaTypeRules.commonType(operand.getValueType(), FormulaValueType.dateTime), operand);
	}

	@Override
	FormulaNode checkDateTimeResultUnary(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, FormulaValueType.dateTime, operand);
	}

	@Override
	FormulaNode checkDateTimeRangeUnary(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, FormulaValueType.dateTimeRange, operand);
	}

	@Override
	FormulaNode checkDateTimeRangeArrayUnary(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, FormulaValueType.dateTimeRangeArray, operand);
	}

	@Override
	FormulaNode checkRangeUnary(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		// The result is the range form of the operand's type, for example a number operand gives a
		// number range.
		return applyUnary(node, operand.resultType.getRangeFormulaValueType(), operand);
	}

	@Override
	FormulaNode checkArrayUnary(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, operand.resultType.getArrayFormulaValueType(), operand);
	}

	//
	// numeric unary
	//

	@Override
	FormulaNode checkNumberUnary(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, FormulaValueType.number, operand);
	}

	@Override
	FormulaNode checkCurrencyNegate(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, FormulaValueType.currency, operand);
	}

	//
	// type cast
	//

	@Override
	FormulaNode checkNumberCast(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, FormulaValueType.number, operand);
	}

	@Override
	FormulaNode checkCurrencyCast(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, FormulaValueType.currency, operand);
	}

	@Override
	FormulaNode checkSameTypeCast(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, operand.resultType, operand);
	}

	@Override
	FormulaNode checkBoolCast(UnaryNode node, FormulaNode operand) throws FormulaException2
	{
		return applyUnary(node, FormulaValueType.bool, operand);
	}

	//
	// numeric binary
	//

	@Override
	FormulaNode checkMultiply(BinaryNode node, FormulaNode left, FormulaNode right, boolean isCurrency) throws FormulaException2
	{
		return numericBinary(node, left, right, isCurrency);
	}

	//
	// date-ops
	//

	@Override
	FormulaNode checkDateAddNumber(BinaryNode node, FormulaNode left, FormulaNode right, boolean swapped) throws FormulaException2
	{
		// When swapped is false the two operands are exchanged, so the node's left child becomes
		// the right argument; the same mapping is used by the other three add methods below.
		return swapped ? applyBinary(node, FormulaValueType.date, left, right) : applyBinary(node, FormulaValueType.date, right, left);
	}

	@Override
	FormulaNode checkDateAddTime(BinaryNode node, FormulaNode left, FormulaNode right, boolean swapped) throws FormulaException2
	{
		return swapped ? applyBinary(node, FormulaValueType.dateTime, left, right) : applyBinary(node, FormulaValueType.dateTime, right, left);
	}

	@Override
	FormulaNode checkTimeAddNumber(BinaryNode node, FormulaNode left, FormulaNode right, boolean swapped) throws FormulaException2
	{
		return swapped ? applyBinary(node, FormulaValueType.time, left, right) : applyBinary(node, FormulaValueType.time, right, left);
	}

	@Override
	FormulaNode checkDateTimeAddNumber(BinaryNode node, FormulaNode left, FormulaNode right, boolean swapped) throws FormulaException2
	{
		return swapped ? applyBinary(node, FormulaValueType.dateTime, left, right) : applyBinary(node, FormulaValueType.dateTime, right, left);
	}

	//
	// string binary
	//

	@Override
	FormulaNode checkConcat(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.string, left, right);
	}

	//
	// array
	//

	@Override
	FormulaNode checkJoinArrays(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		// Both sides must already share one array type, which becomes the result type unchanged.
		Assert.check(left.resultType == right.resultType);
		return applyBinary(node, left.resultType, left, right);
	}

	//
	// numeric binary
	//

	@Override
	FormulaNode checkSubtract(BinaryNode node, FormulaNode left, FormulaNode right, boolean isCurrency) throws FormulaException2
	{
		return numericBinary(node, left, right, isCurrency);
	}

	//
	// date-ops
	//

	@Override
	FormulaNode checkDate(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.date, left, right);
	}

	@Override
	FormulaNode checkDateDiffDays(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.number, left, right);
	}

	@Override
	FormulaNode checkTimeSubtractNumber(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.time, left, right);
	}

	@Override
	FormulaNode checkTimeDiffSeconds(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.number, left, right);
	}

	@Override
	FormulaNode checkDateTimeSubtractNumber(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.dateTime, left, right);
	}

	@Override
	FormulaNode checkDateTimeDiff(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.number, left, right);
	}

	//
	// numeric binary
	//

	@Override
	FormulaNode checkMultiplyNumber(BinaryNode node, FormulaNode left, FormulaNode right, boolean swapped) throws FormulaException2
	{
		return numericBinary(node, left, right, swapped);
	}

	@Override
	FormulaNode checkDivide(BinaryNode node, FormulaNode left, FormulaNode right, boolean mixedCurrency) throws FormulaException2
	{
		// A division is typed currency only when the operands mix currency and the operator is not
		// STRING_OPERATOR; otherwise it is typed number.
		return numericBinary(node, left, right, mixedCurrency && !node.getOperator().equals(NodeKind.STRING_OPERATOR));
	}

	@Override
	FormulaNode checkModulo(BinaryNode node, FormulaNode left, FormulaNode right, boolean mixedCurrency) throws FormulaException2
	{
		return numericBinary(node, left, right, mixedCurrency);
	}

	@Override
	FormulaNode checkPower(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.number, left, right);
	}

	//
	// comparison
	//

	@Override
	FormulaNode checkEquals(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		// The string-comparison flag is set from the left operand's base type, so a string array
		// or range on the left also sets it.
		if (left.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		// The left operand decides: when it is numeric, both sides are wrapped in number casts,
		// and toNumeric asserts that the right side is numeric too.
		if (left.resultType.isNumeric())
		{
			// number and currency are allowed but both args are converted to number
			left = toNumeric(left);
			right = toNumeric(right);
		}
		return applyBinary(node, FormulaValueType.bool, left, right);
	}

	@Override
	FormulaNode checkCompare(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		if (left.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		if (left.resultType.isNumeric())
		{
			// number and currency are allowed but both args are converted to number
			left = toNumeric(left);
			right = toNumeric(right);
		}
		return applyBinary(node, FormulaValueType.bool, left, right);
	}

	@Override
	FormulaNode checkInRange(BinaryNode node, FormulaNode left, FormulaNode right, boolean isInvertedOperands) throws FormulaException2
	{
		if (left.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		if (left.resultType.isNumeric())
		{
			// number and currency are allowed but both args are converted to number
			left = toNumeric(left);
			right = toNumeric(right);
		}
		// boolBinary keeps the operand order when isInvertedOperands is true and swaps it when
		// false.
		return boolBinary(node, left, right, isInvertedOperands);
	}

	@Override
	FormulaNode checkInArray(BinaryNode node, FormulaNode left, FormulaNode right, boolean isInvertedOperands) throws FormulaException2
	{
		if (left.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		if (left.resultType.isNumeric())
		{
			// number and currency are allowed but both args are converted to number
			left = toNumeric(left);
			right = toNumeric(right);
		}
		return boolBinary(node, left, right, isInvertedOperands);
	}

	@Override
	FormulaNode checkContainsArray(BinaryNode node, FormulaNode arraySide, FormulaNode scalarSide, boolean isInvertedOperands) throws FormulaException2
	{
		if (arraySide.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		// The array side decides both the string flag and the numeric conversion; the scalar side
		// then gets a number cast as well.
		if (arraySide.resultType.isNumeric())
		{
			// number and currency are allowed but both args are converted to number
			arraySide = toNumeric(arraySide);
			scalarSide = toNumeric(scalarSide);
		}
		return boolBinary(node, arraySide, scalarSide, isInvertedOperands);
	}

	@Override
	FormulaNode checkContains(BinaryNode node, FormulaNode array, FormulaNode element) throws FormulaException2
	{
		// The flag is set unconditionally here, whatever the operand types are.
		formulaContext.getCompileState().setUsesStringComparison(true);
		return applyBinary(node, FormulaValueType.bool, array, element);
	}

	//
	// range ops
	//

	@Override
	FormulaNode checkRangeCompare(BinaryNode node, FormulaNode left, FormulaNode right, boolean isInvertedOperands) throws FormulaException2
	{
		if (left.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		if (left.resultType.isNumeric())
		{
			// number and currency are allowed but both args are converted to number
			left = toNumeric(left);
			right = toNumeric(right);
		}
		return boolBinary(node, left, right, isInvertedOperands);
	}

	@Override
	FormulaNode checkRangeBuild(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		if (left.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		// The range type comes from the left bound only; the right bound is attached with its own
		// type.
		return applyBinary(node, left.resultType.getRangeFormulaValueType(), left, right);
	}

	@Override
	FormulaNode checkRangeFromValue(UnaryNode node, FormulaNode value) throws FormulaException2
	{
		if (value.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		return applyUnary(node, value.resultType.getRangeFormulaValueType(), value);
	}

	//
	// array construction
	//

	@Override
	FormulaNode checkCallArgs(ArrayLiteralNode node, FormulaNode[] elements) throws FormulaException2
	{
		// Elements arrive checked; this method only folds their types together and converts them.
		int length = elements.length;

		// Empty arrays are not allowed.
		if (length == 0)
		{
			// An empty literal gives no element type to build an array type from, so it is
			// rejected.
			throw error("NoEmptyArrays", node);
		}

		// Join the kinds of the elements together, and verify that there are
		// no nested arrays.
		FormulaValueType resultType = null;
		for (int i = 0; i < length; i++)
		{
			FormulaNode element = elements[i];
			// A null element means nothing to compile, and the whole literal yields null.
			if (element == null)
			{
				return null;
			}
			// Arrays are one level deep: an element that is itself an array is rejected.
			if (element.resultType.isArray())
			{
				throw error("NoArraysInArrays", element);
			}
			// Each element is stored back before any conversion, so the second loop reads the
			// checked node.
			node.setChild(i, element);

			if (i == 0)
			{
				resultType = element.resultType;
			}
			else
			{
				// The running type is folded with each element in order; a null result means two
				// element types have no common type, and the error points at the first element
				// that broke the fold.
				resultType = FormulaTypeRules.commonType(resultType, element.resultType);
				if (resultType == null)
				{
					throw error("IncompatibleMakeArrayTypes", element);
				}
			}
		}

		// Convert all elements to the array element type.
		for (int i = 0; i < length; i++)
		{
			// A second pass is needed because the common type is known only after every element is
			// seen.
			node.setChild(i, convertTo(node.getChild(i), resultType));
		}

		// The literal is typed as the array form of the common element type.
		node.resultType = resultType.getArrayFormulaValueType();
		return node;
	}

	@Override
	FormulaNode checkRedim(SubscriptNode node, FormulaNode redimmedArray, FormulaNode newSize)
			throws FormulaException2
	{
		// The first operand must already be an array, and the new size must be exactly number;
		// currency is not accepted.
		if (!redimmedArray.resultType.isArray())
		{
			throw error("ArrayVariableRequired", redimmedArray);
		}
		if (newSize.resultType != FormulaValueType.number)
		{
			throw error("NumberRequired", newSize);
		}
		node.resultType = redimmedArray.resultType;
		node.setArray(redimmedArray);
		node.setNewSize(newSize);
		return node;
	}

	//
	// string (start, length)
	//

	@Override
	FormulaNode checkSubstring(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.string, left, right);
	}

	@Override
	FormulaNode checkSubstringRange(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.string, left, right);
	}

	//
	// array (index)
	//

	@Override
	FormulaNode checkIndex(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		// Indexing yields the element type of the array, while a slice keeps the array type.
		return applyBinary(node, left.resultType.getNonArrayFormulaValueType(), left, right);
	}

	@Override
	FormulaNode checkSlice(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, left.resultType, left, right);
	}

	@Override
	FormulaNode checkStub(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, left.resultType.getNonArrayFormulaValueType(), left, right);
	}

	//
	// assignments
	//


	@Override
	FormulaNode checkAssign(BinaryNode node, FormulaNode lefty, FormulaNode righty) throws FormulaException2
	{
		// The left side is always a variable reference here; its symbol, not the node, holds the
		// type that counts.
		VariableSymbol symbol = ((VariableReferenceNode) lefty).getSymbol();
		if (symbol.getType().getBaseFormulaValueType() == FormulaValueType.unknown)
		{
			// A symbol of unknown type takes the type of the value; if the symbol is an array of
			// unknown element type, a scalar value is wrapped as an array first.
			if (symbol.getType().isArray() && !righty.resultType.isArray())
			{
				righty = checkArrayWrap(righty);
			}
			lefty.resultType = righty.resultType;
			symbol.setType(lefty.resultType);
		}
		else
		{
			// For a typed symbol the value is widened step by step: number to currency, scalar to
			// range, date to dateTime, scalar to array. The wraps are applied in this order, so
			// one value can get more than one.
			if (symbol.getType().getBaseFormulaValueType() == FormulaValueType.currency && righty.resultType.getBaseFormulaValueType() == FormulaValueType.number)
			{
				righty = checkCurrencyWrap(righty);
			}

			if (symbol.getType().isRange() && !righty.resultType.isRange())
			{
				righty = checkRangeWrap(righty);
			}
			if (symbol.getType().getBaseFormulaValueType() == FormulaValueType.dateTime && righty.resultType.getBaseFormulaValueType() == FormulaValueType.date)
			{
				righty = checkDateTimeWrap(righty);
			}
			if (symbol.getType().isArray() && !righty.resultType.isArray())
			{
				righty = checkArrayWrap(righty);
			}
			// After the wraps the types must be equal; any mismatch the wraps did not resolve is
			// an error.
			if (symbol.getType() != righty.resultType)
			{
				throw error("IncompatibleAssignment", righty);
			}
		}

		return applyBinary(node, righty.resultType, lefty, righty);
	}

	@Override
	FormulaNode checkIndexAssign(BinaryNode node, FormulaNode lefty, FormulaNode righty) throws FormulaException2
	{
		// right now we're only allowing assignments to variables
		VariableReferenceNode varNode = (VariableReferenceNode) ((BinaryNode) lefty).getLeft();
		// The left side is a subscript node whose left child is the variable being indexed.
		VariableSymbol symbol = varNode.getSymbol();

		// An untyped variable first assigned through a subscript becomes an array of the value's
		// type; assigning a number makes it a number array.
		if (symbol.getType().getBaseFormulaValueType() == FormulaValueType.unknown && !righty.resultType.isArray())
		{
			lefty.resultType = righty.resultType.getArrayFormulaValueType();
			symbol.setType(lefty.resultType);
		}
		else
		{
			if (symbol.getType().getBaseFormulaValueType() == FormulaValueType.currency && righty.resultType.getBaseFormulaValueType() == FormulaValueType.number)
			{
				righty = checkCurrencyWrap(righty);
			}

			if (symbol.getType().isRange() && !righty.resultType.isRange())
			{
				righty = checkRangeWrap(righty);
			}
			if (symbol.getType().getBaseFormulaValueType() == FormulaValueType.dateTime && righty.resultType.getBaseFormulaValueType() == FormulaValueType.date)
			{
				righty = checkDateTimeWrap(righty);
			}


			// The value is compared with the element type, not the array type, after the same
			// widening wraps as in checkAssign apart from the array wrap.
			if (symbol.getType().getNonArrayFormulaValueType() != righty.resultType)
			{
				throw error("IncompatibleSubscriptedAssignment", righty);
			}
		}

		return applyBinary(node, righty.resultType, lefty, righty);
	}


	//
	// lists of constraints
	//


	@Override
	FormulaNode checkBoolList(MultiOperandNode node) throws FormulaException2
	{
		// Every item is checked here and must be exactly bool; a null item makes the whole list
		// null.
		int count = node.getCount();

		for (int i = 0; i < count; i++)
		{
			FormulaNode expr = checkNode(node.getItem(i));
			if (expr == null)
			{
				return null;
			}
			// Number or currency items are not accepted as conditions; only bool passes.
			if (expr.resultType != FormulaValueType.bool)
			{
				throw error("BooleanRequired", expr);
			}
			node.setItem(i, expr);
		}

		node.resultType = FormulaValueType.bool;
		return node;
	}

	@Override
	FormulaNode checkBoolListAlt(MultiOperandNode node) throws FormulaException2
	{
		int count = node.getCount();

		for (int i = 0; i < count; i++)
		{
			FormulaNode expr = checkNode(node.getItem(i));
			if (expr == null)
			{
				return null;
			}
			if (expr.resultType != FormulaValueType.bool)
			{
				throw error("BooleanRequired", expr);
			}
			node.setItem(i, expr);
		}

		node.resultType = FormulaValueType.bool;
		return node;
	}

	@Override
	FormulaNode checkXor(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.bool, left, right);
	}

	@Override
	FormulaNode checkXnor(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.bool, left, right);
	}

	@Override
	FormulaNode checkImplies(BinaryNode node, FormulaNode left, FormulaNode right) throws FormulaException2
	{
		return applyBinary(node, FormulaValueType.bool, left, right);
	}

	@Override
	FormulaNode checkStartsWith(BinaryNode node, FormulaNode base, FormulaNode value) throws FormulaException2
	{
		if (base.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		return applyBinary(node, FormulaValueType.bool, base, value);
	}

	@Override
	FormulaNode checkStartsWithAny(BinaryNode node, FormulaNode base, FormulaNode values) throws FormulaException2
	{
		if (base.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		return applyBinary(node, FormulaValueType.bool, base, values);
	}

	@Override
	FormulaNode checkPatternMatch(BinaryNode node, FormulaNode base, FormulaNode pattern) throws FormulaException2
	{
		if (base.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		return applyBinary(node, FormulaValueType.bool, base, pattern);
	}

	@Override
	FormulaNode checkPatternMatchAny(BinaryNode node, FormulaNode base, FormulaNode patterns) throws FormulaException2
	{
		if (base.resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}
		return applyBinary(node, FormulaValueType.bool, base, patterns);
	}

	@Override
	FormulaNode checkAndList(MultiOperandNode node) throws FormulaException2
	{
		int count = node.getCount();

		// An empty list has nothing to compile and returns null instead of a typed node.
		if (count == 0)
		{
			return null;
		}

		for (int i = 0; i < count; i++)
		{
			FormulaNode expr = checkNode(node.getItem(i));
			if (expr == null)
			{
				return null;
			}
			node.setItem(i, expr);
		}

		// The list takes the type of its last item; earlier items are checked but their types are
		// not compared.
		node.resultType = node.getItem(count - 1).resultType;
		return node;
	}

	@Override
	FormulaNode checkOrList(MultiOperandNode node) throws FormulaException2
	{
		int count = node.getCount();

		if (count == 0)
		{
			return null;
		}

		for (int i = 0; i < count; i++)
		{
			FormulaNode expr = checkNode(node.getItem(i));
			if (expr == null)
			{
				return null;
			}
			node.setItem(i, expr);
		}

		// The or-list keeps an unknown type; its items are checked but not unified.
		node.resultType = FormulaValueType.unknown;
		return node;
	}

	@Override
	FormulaNode checkSequence(ArrayLiteralNode node) throws FormulaException2
	{
		int count = node.getCount();

		// Join the kinds of the last elements of all ifs and final else together.
		FormulaValueType resultType = FormulaValueType.bool;
		// The starting value of bool is replaced by the first child's type, so it only remains
		// when the sequence is empty.
		for (int i = 0; i < count; i++)
		{
			FormulaNode last = checkNode(node.getChild(i));
			if (last == null)
			{
				return null;
			}
			node.setChild(i, last);
			if (i == 0)
			{
				resultType = last.resultType;
			}
			else
			{
				// A null common type means two clauses cannot share a type; for a conditional
				// child the error points at its body rather than its condition.
				resultType = FormulaTypeRules.commonType(resultType, last.resultType);
				if (resultType == null)
				{
					if (last instanceof ConditionalNode)
					{
						last = ((ConditionalNode) last).getBody();
					}
					throw error("IncompatibleIfClauseTypes", last);
				}
			}
		}

		// Convert each if-clause to the result type.
		for (int i = 0; i < count; i++)
		{
			FormulaNode child = node.getChild(i);
			// For a conditional child only the body is converted, so its condition keeps its own
			// type; other children are converted whole.
			if (child instanceof ConditionalNode)
				((ConditionalNode) child).setBody(convertTo(((ConditionalNode) child).getBody(), resultType));
			else
				node.setChild(i, convertTo(child, resultType));
			node.getChild(i).resultType = resultType;
		}

		node.resultType = resultType;
		return node;
	}


	//
	// lists
	//


	@Override
	FormulaNode checkIfExpression(ConditionalNode node) throws FormulaException2
	{
		// The condition is checked before the body and must be exactly bool.
		FormulaNode cond = checkNode(node.getCondition());
		if (cond == null)
		{
			return null;
		}
		node.setCondition(cond);

		if (cond.resultType != FormulaValueType.bool)
		{
			throw error("BooleanRequired", cond);
		}

		FormulaNode statement = checkNode(node.getBody());
		if (statement == null)
		{
			return null;
		}
		node.setBody(statement);

		node.resultType = statement.resultType;
		return node;
	}

	@Override
	FormulaNode checkSelectCase(ConditionalNode node) throws FormulaException2
	{
		// Condition and body are both checked before the null test, so errors in either surface
		// even if the other is empty.
		node.setCondition(checkNode(node.getCondition()));
		node.setBody(checkNode(node.getBody()));
		if (node.getCondition() == null || node.getBody() == null)
		{
			return null;
		}

		// The flag is set from the value being selected on, since every case compares against it.
		if (node.getCondition().resultType.getBaseFormulaValueType() == FormulaValueType.string) {
			formulaContext.getCompileState().setUsesStringComparison(true);
		}

		node.resultType = node.getBody().resultType;
		// The node's type is taken from the body first; checkSelectCaseValues then fixes the types
		// of the value and each case.
		checkSelectCaseValues(node);
		return node;
	}


	private void checkSelectCaseValues(ConditionalNode node) throws FormulaException2
	{
		FormulaNode dataValue = node.getCondition();

		// The selected value must be a scalar; ranges and arrays are rejected.
		if (dataValue.resultType.isRange() || dataValue.resultType.isArray()) {
			throw error("ScalarRequired", dataValue);
		}

		// Check all case values and compute the common type
		FormulaValueType commonType = dataValue.resultType;
		// The body is assumed to be a list of conditional case nodes; each condition holds that
		// case's value or value list.
		ArrayLiteralNode alNode = (ArrayLiteralNode)node.getBody();
		int count = alNode.getCount();
		for (int i = 0; i < count; i++) {
			ConditionalNode caseNode = (ConditionalNode)alNode.getChild(i);
			// An else case has no value to compare, so both passes skip it.
			if (caseNode.kind == NodeKind.CASE_ELSE) continue;

			FormulaNode caseValue = unifyCaseTypes(node, caseNode.getCondition());
			caseNode.setCondition(caseValue);
			// The common type starts from the selected value and is folded with each case's base
			// type, so a range case contributes its element type.
			commonType = FormulaTypeRules.commonType(commonType, caseValue.resultType.getBaseFormulaValueType());
			if (commonType == null) {
				throw error("IncompatibleSelectCaseTypes", dataValue);
			}
		}

		// Now, convert all of the case values to the common type
		FormulaNode coercedDataValue = convertTo(dataValue, commonType);
		// Numeric common types also get a number cast on the selected value, matching the casts
		// added to the case values.
		if (commonType.isNumeric()) {
			coercedDataValue = toNumeric(coercedDataValue);
		}
		node.setCondition(coercedDataValue);
		for (int i = 0; i < count; i++) {
			ConditionalNode caseNode = (ConditionalNode)alNode.getChild(i);
			if (caseNode.kind == NodeKind.CASE_ELSE) continue;

			// The second pass converts each case to the common type, which is only known after the
			// first pass ends.
			FormulaNode caseValue = coerceCaseValue(caseNode.getCondition(), commonType);
			caseNode.setCondition(caseValue);
		}
	}

	private FormulaNode unifyCaseTypes(ConditionalNode caseNode, FormulaNode caseValue) throws FormulaException2
	{
		// A case with several values is first unified within itself; a single value is returned
		// untouched.
		if (caseValue.kind == NodeKind.LIST) {
			MultiOperandNode caseValueList = (MultiOperandNode)caseValue;
			int valueCount = caseValueList.getCount();
			Assert.check(valueCount > 0);
			FormulaValueType commonValueType = null;
			for (int j = 0; j < valueCount; j++) {
				FormulaNode valueNode = caseValueList.getItem(j);
				if (j == 0) {
					commonValueType = valueNode.resultType.getBaseFormulaValueType();
				} else {
					commonValueType = FormulaTypeRules.commonType(commonValueType, valueNode.resultType.getBaseFormulaValueType());
					if (commonValueType == null) {
						throw error("IncompatibleCaseTypes", valueNode);
					}
				}
			}
			for (int j = 0; j < valueCount; j++) {
				FormulaNode valueNode = caseValueList.getItem(j);
				caseValueList.setItem(j, convertTo(valueNode, commonValueType));
			}
			// The list is typed by the base type its items share, which the caller then folds with
			// the other cases.
			caseValueList.resultType = commonValueType;

		}
		return caseValue;
	}

	private FormulaNode coerceCaseValue(FormulaNode caseValue, FormulaValueType valueType) throws FormulaException2
	{
		// Each list item and each single value is converted and, for numeric types, wrapped in a
		// number cast, so comparisons run on plain numbers.
		if (caseValue.kind == NodeKind.LIST) {
			MultiOperandNode caseValueList = (MultiOperandNode)caseValue;
			int valueCount = caseValueList.getCount();
			Assert.check(valueCount > 0);
			for (int j = 0; j < valueCount; j++) {
				FormulaNode valueNode = caseValueList.getItem(j);
				valueNode = convertTo(valueNode, valueType);
				if (valueType.isNumeric()) {
					valueNode = toNumeric(valueNode);
				}
				caseValueList.setItem(j, valueNode);
			}
			caseValueList.resultType = valueType;
		} else {
			caseValue = convertTo(caseValue, valueType);
			if (valueType.isNumeric()) {
				caseValue = toNumeric(caseValue);
			}
		}
		return caseValue;
	}

	@Override
	FormulaNode checkSelectTypes(ArrayLiteralNode node) throws FormulaException2
	{
		int count = node.getCount();

		// An empty select has nothing to unify and is typed bool directly.
		if (count == 0)
		{
			// Fast path
			node.resultType = FormulaValueType.bool;
			return node;
		}

		// Check all of the children, and ask them for their types.
		FormulaValueType commonResultType = null;
		for (int i = 0; i < count; i++)
		{
			// Every child is expected to check as a conditional node; its type is folded into the
			// common type.
			ConditionalNode expr = (ConditionalNode) checkNode(node.getChild(i));
			if (expr == null)
			{
				return null;
			}
			node.setChild(i, expr);
			if (i == 0)
			{
				commonResultType = expr.resultType;
			}
			else
			{
				commonResultType = FormulaTypeRules.commonType(commonResultType, expr.resultType);
				if (commonResultType == null)
				{
					throw error("IncompatibleSelectTypes", expr.getBody());
				}
			}
		}

		// Convert the statement-children of each cond to the result type.
		for (int i = 0; i < count; i++)
		{
			ConditionalNode cond = (ConditionalNode) node.getChild(i);
			// Only bodies are converted; each conditional node then takes the common type.
			cond.setBody(convertTo(cond.getBody(), commonResultType));

			cond.resultType = commonResultType;
		}

		node.resultType = commonResultType;
		return node;
	}


	@Override
	FormulaNode checkDoWhile(ConditionalNode node) throws FormulaException2
	{
		// No bool check is made on this condition, unlike checkConditionalValue and checkWhile.
		node.setCondition(checkNode(node.getCondition()));
		node.setBody(checkNode(node.getBody()));
		if (node.getCondition() == null || node.getBody() == null)
		{
			return null;
		}

		node.resultType = node.getBody().resultType;
		return node;
	}

	@Override
	FormulaNode checkIfNoElse(ConditionalNode node) throws FormulaException2
	{
		// Only the body is checked; the condition is left as it is.
		node.setBody(checkNode(node.getBody()));
		if (node.getBody() == null)
		{
			return null;
		}

		node.resultType = node.getBody().resultType;
		return node;
	}

	@Override
	FormulaNode checkConditionalValue(ConditionalNode node) throws FormulaException2
	{
		node.setCondition(checkNode(node.getCondition()));
		if (node.getCondition() == null)
		{
			return null;
		}
		if (node.getCondition().resultType != FormulaValueType.bool)
		{
			throw error("BooleanRequired", node.getCondition());
		}

		// A DO_WHILE node checks its body without raising whileDepth; other kinds raise it, so
		// loop-only nodes inside them pass checkWhileLoop.
		if (node.kind == NodeKind.DO_WHILE)
		{
			node.setBody(checkNode(node.getBody()));
		}
		else
		{
			this.whileDepth++;
			node.setBody(checkNode(node.getBody()));
			this.whileDepth--;
		}

		if (node.getBody() == null)
		{
			return null;
		}

		node.resultType = FormulaValueType.bool; // "has value".
		return node;
	}

	@Override
	FormulaNode checkWhile(ConditionalNode node) throws FormulaException2
	{
		// The body is checked first with whileDepth raised, then the condition, which is not
		// inside the loop count.
		this.whileDepth++;
		node.setBody(checkNode(node.getBody()));
		this.whileDepth--;
		if (node.getBody() == null)
		{
			return null;
		}

		node.setCondition(checkNode(node.getCondition()));
		if (node.getCondition() == null)
		{
			return null;
		}
		if (node.getCondition().resultType != FormulaValueType.bool)
		{
			throw error("BooleanRequired", node.getCondition());
		}

		node.resultType = FormulaValueType.bool; // "has value".
		return node;
	}

	@Override
	FormulaNode checkFor(ConditionalNode node) throws FormulaException2
	{
		node.setCondition(checkNode(node.getCondition()));
		if (node.getCondition() == null)
		{
			return null;
		}

		// Only the body is inside the for-depth count; the condition is checked before it.
		this.forDepth++;
		node.setBody(checkNode(node.getBody()));
		this.forDepth--;
		if (node.getBody() == null)
		{
			return null;
		}
		node.resultType = FormulaValueType.bool; // "has value".
		return node;
	}

	@Override
	FormulaNode checkRangeLoop(RangeLoopNode node) throws FormulaException2
	{
		// The loop variable is turned into a reference node before checking, so it goes through
		// the reference path that looks up or declares its symbol.
		node.setVariable((VariableReferenceNode) checkNode(toReference(node.getVariable())));
		node.setStart(checkNode(node.getStart()));
		node.setEnd(checkNode(node.getEnd()));
		if (node.getVariable() == null || node.getStart() == null || node.getEnd() == null)
		{
			return null;
		}

		// optional step
		if (node.hasStep())
		{
			node.setStep(checkNode(node.getStep()));
			if (node.getStep() == null)
			{
				return null;
			}
		}

		// Check to be sure that all elements of the range statement are numeric
		if (node.getVariable().kind != NodeKind.LOOP_VARIABLE)
		{
			// The variable must be a loop-variable node; other reference kinds are rejected.
			throw error("NumberVariableRequired", node.getVariable());
		}

		// Check the type of the loop variable; declare or check as appropriate
		VariableSymbol varSymbol = node.getVariable().getSymbol();
		// A loop variable with no type yet becomes number; any other existing type fails the next
		// test.
		if (varSymbol.getType() == FormulaValueType.unknown)
		{
			varSymbol.setType(FormulaValueType.number);
		}
		if (varSymbol.getType() != FormulaValueType.number)
		{
			throw error("NumberVariableRequired", node.getVariable());
		}

		// Ensure the start evaluates to number
		if (node.getStart().resultType != FormulaValueType.number)
		{
			// Start, end and step must each be exactly number; currency bounds are rejected.
			throw error("NumberRequired", node.getStart());
		}

		// Ensure the end evaluates to number
		if (node.getEnd().resultType != FormulaValueType.number)
		{
			throw error("NumberRequired", node.getEnd());
		}

		// Ensure the step evaluates to number
		if (node.hasStep() && node.getStep().resultType != FormulaValueType.number)
		{
			throw error("NumberRequired", node.getStep());
		}

		// Convert start and end to numbers.
		node.setStart(toNumeric(node.getStart()));
		// Start and end get number casts, while the step is left as checked.
		node.setEnd(toNumeric(node.getEnd()));

		// The range loop evaluates to a boolean value.
		node.resultType = FormulaValueType.bool;
		return node;
	}

	@Override
	FormulaNode checkWhileLoop(LoopNode node) throws FormulaException2
	{
		// A loop-only node outside any loop body counted in whileDepth is an error; its type is
		// bool.
		if (this.whileDepth <= 0)
		{
			throw error("NoWhileLoop", node);
		}
		node.resultType = FormulaValueType.bool; // "has value".
		return node;
	}

	@Override
	FormulaNode checkForLoop(LoopNode node) throws FormulaException2
	{
		// The same rule for forDepth.
		if (this.forDepth <= 0)
		{
			throw error("NoForLoop", node);
		}
		node.resultType = FormulaValueType.bool;
		return node;
	}

	@Override
	FormulaNode checkExitLoop(LoopNode node) throws FormulaException2
	{
		// only expected while compiling a custom function
		Assert.check(
				formulaContext.getFunction().getFormulaState().getKind() == FormulaCompileState.Kind.CUSTOM_FUNCTION
						&& formulaContext.getFunction().isCustomFunction());
		// Reaching this node outside a custom function fails the assertion above.
		node.resultType = FormulaValueType.bool;
		return node;
	}

	@Override
	FormulaNode checkArgument(ArgumentNode node) throws FormulaException2
	{
		// A negative argument index is rejected; any other index is typed bool.
		if (node.getIndex() < 0)
		{
			throw error("ArgumentNegative", node);
		}
		node.resultType = FormulaValueType.bool;
		return node;
	}

	//
	// switch
	//


	@Override
	FormulaNode checkSwitch(SwitchNode node) throws FormulaException2
	{
		// The expression result is stored without a null test; the result clause decides whether
		// the switch yields null.
		node.setExpression(checkNode(node.getExpression()));
		FormulaNode switchOptionList = checkNode(node.getCases());
		// A null case list is only expected when there were no cases to check.
		if (switchOptionList == null)
		{
			Assert.check(node.getCases() == null || node.getCases().getCount() == 0);
		}
		node.setCases(switchOptionList);
		// The switch takes the result clause's type.
		node.setResult(checkNode(node.getResult()));
		if (node.getResult() == null)
		{
			return null;
		}
		node.resultType = node.getResult().resultType;
		return node;
	}

	//
	// calls
	//

	@Override
	FormulaNode checkFunctionCall(FunctionCallNode node, FormulaNode[] args) throws FormulaException2
	{
		// A call whose target already failed to compile is rejected; inside a custom function a
		// recursion failure keeps its own message.
		if (node.error != null)
		{
			if (formulaContext.getFunction().isCustomFunction() && node.error.getResourceKey()
					.equals("RecursiveCompileDetected"))
			{
				throw error("RecursiveCompileDetected", node);
			}
			throw error("ReferenceToBadCustomFunction", node);
		}

		int length = args.length;
		// Arguments arrive checked, one per call argument, and are stored back before overload
		// resolution reads them.
		Assert.check(node.getCount() == length);

		// first store the arguments:
		ParameterType2[] inputArgTypes = new ParameterType2[length];
		for (int i = 0; i < length; i++)
		{
			FormulaNode argy = args[i];
			node.setArgument(i, argy);
			inputArgTypes[i] = argy.getParameterType();
		}

		// binding pass: find the overload
		FunctionOverloadSet overloads = node.overloadSet.getOverloads();
		// A null overload means no overload scored a match; the message uses the name of the set's
		// first overload.
		FunctionOverload overload = resolveOverload(node, overloads);
		if (overload == null)
		{
			throw errorWithArguments("FunctionDoesNotMatchOverloads", new String[] {overloads.getOverload(0).getName()}, node);
		}

		// bind the arguments to the overload's parameters and store them in the node:
		BoundArguments boundArgs = bindArguments(overload, node);
		// Binding may replace arguments with converted nodes or references, so they are stored
		// back into the call node.
		for (int i = 0; i < node.getCount(); i++)
		{
			node.setArgument(i, boundArgs.get(i));
		}

		// The chosen overload is recorded in the compile state, along with any dependency flags
		// registered for it.
		formulaContext.getCompileState().recordFunction(overload);

		// if the function has registered information, mark it in the state.
		FunctionInfo fnInfo = FunctionRegistry.getFunctionInfo(overload);
		if (fnInfo != null)
		{
			formulaContext.getCompileState().recordFunctionDependencies(fnInfo.descriptor.dependencyFlags);
		}

		// managed functions compute their return type from the arguments
		if (overload instanceof ManagedFunction)
		{

			// check for disabled function if custom
			if (formulaContext.getFunction().isCustomFunction()) {
				// Some managed functions are barred from custom functions by policy.
				if (!ManagedFunctionPolicy.isAllowedInCustomFunction((ManagedFunction)overload)) {
					throw error("FunctionNotAllowedInCustomFunction", node);
				}
			}


			// Pooled argument arrays are released in the finally block on both the normal and
			// error paths.
			FunctionArgument[] fArgs = ArgumentPool.acquire(length, formulaContext);
			try {
				for (int i = 0; i < length; i++) {
					fArgs[i] = node.getArgument(i);
				}
				// Managed functions compute their return type from the bound arguments rather than
				// from a fixed declaration.
				FormulaValueType returnType = FunctionRegistry.computeReturnType((ManagedFunction) overload,
						fArgs, formulaContext);

				// A null return type fails the assertion, and the throw keeps the compile failing
				// when assertions are off.
				if (returnType == null) {
					Assert.check(false);
					throw error("FunctionReturnTypeIsNull", node);
				}
				node.overload = overload;
				node.resultType = returnType;
				return node;
			} catch (SummaryArgumentException sae) {
				throw argumentError(sae, args[sae.argumentIndex]);
			} catch (ReportException re) {
				throw reportError(re, node);
			} finally {
				ArgumentPool.release(fArgs, formulaContext);
			}
		}

		Assert.check(overload instanceof FieldFunction);

		// Field functions are never allowed inside custom functions.
		if (formulaContext.getFunction().isCustomFunction()) {
			throw error("FunctionNotAllowedInCustomFunction", node);
		}

		// field functions only take values and field references as args
		FormulaNode result;
		FunctionArgument[] ffArgs = ArgumentPool.acquire(length, formulaContext);
		try {
			for (int i = 0; i < length; i++) {
				FormulaNode farg = node.getArgument(i);
				// Field functions accept only literal values and field references, since they
				// resolve to a field at compile time.
				if (farg.kind == NodeKind.VALUE ||
						farg.kind == NodeKind.FIELD_REF) {
					ffArgs[i] = farg;
				} else {
					throw error("FnArgumentNotValueOrFieldRef", farg);
				}
			}

			try {
				// A missing field or one of unknown type is rejected; otherwise a field reference
				// node for it is built and passed through checkFieldRef so it gets the usual usage
				// checks and recording.
				SummaryResult sr = ((FieldFunction) overload).resolveField(ffArgs, this.formulaContext);
				if (sr == null || sr.getFieldType() == FormulaValueType.unknown)
					throw error("WrongReturnFieldType", node);

				// create field ref node for the function's field
				result = checkFieldRef(new FieldFunctionReferenceNode(node, sr));

			} catch (SummaryArgumentException sae) {
				throw argumentError(sae, args[sae.argumentIndex]);
			} catch (ReportException re) {
				throw reportError(re, node);
			}
		} finally {
			// The field-function argument array is released even when resolveField or
			// checkFieldRef throws.
			ArgumentPool.release(ffArgs, formulaContext);
		}
		return result;
	}


	//
	// utilities
	//

	/**
	 * Wraps a numeric node in a number cast unless it already is one.
	 */
	private static FormulaNode toNumeric(FormulaNode node)
	{
		Assert.check(node.resultType.isNumeric());
		// A node that is already a number cast is returned as is, so repeated calls never stack
		// casts.
		if (node.kind == NodeKind.NUMBER_CAST)
		{
			return node;
		}
		// The cast node is built from the original node and then takes it as its operand.
		UnaryNode numberCast = new UnaryNode(node, NodeKind.NUMBER_CAST);
		numberCast.setOperand(node);
		return numberCast;
	}

	private static FormulaNode numericBinary(BinaryNode node, FormulaNode left, FormulaNode right, boolean isCurrency)
	{
		// The flag only chooses between currency and number; the operands are attached unchanged.
		return applyBinary(node, isCurrency ? FormulaValueType.currency : FormulaValueType.number, left, right);
	}

	private static FormulaNode boolBinary(BinaryNode node, FormulaNode left, FormulaNode right, boolean isInvertedOperands)
	{
		// Inverted keeps the given order; not inverted puts the right operand on the left.
		return isInvertedOperands ? applyBinary(node, FormulaValueType.bool, left, right) : applyBinary(node, FormulaValueType.bool, right, left);
	}

	private static FormulaNode applyUnary(UnaryNode node, FormulaValueType resultType, FormulaNode subNode)
	{
		// Setting the operand again stores any replacement child, such as a cast, on the node.
		node.resultType = resultType;
		node.setOperand(subNode);
		return node;
	}

	private static FormulaNode applyBinary(BinaryNode node, FormulaValueType resultType, FormulaNode left, FormulaNode right)
	{
		// Left and right are always stored again, since callers may pass wrapped or swapped
		// children.
		node.resultType = resultType;
		node.setLeft(left);
		node.setRight(right);
		return node;
	}


	//
	// *** Function call resolution
	//
	// Each overload gets a cost computed from its parameters and the call's
	// arguments; the cheapest overload wins, and two overloads with the same
	// lowest cost make the call ambiguous.
	//

	private final int noMatchCost = Integer.MAX_VALUE;


	/**
	 * Each overload is scored in order; the best and the previous best cost are tracked, and equal
	 * lowest costs make the call ambiguous.
	 */
	private FunctionOverload resolveOverload(FunctionCallNode node, FunctionOverloadSet overloadSet)
			throws FormulaException2
	{
		int argCount = node.getCount();

		// The second pair keeps the best overload and cost seen before the current best, used for
		// the ambiguity test.
		FunctionOverload bestDeclOverload  = null;
		int bestDeclCost = Integer.MAX_VALUE;
		FunctionOverload bestDeclOverloady = null;
		int bestDeclCosty = Integer.MAX_VALUE;

		for (int i = 0; i < overloadSet.getOverloadCount(); i++)
		{
			FunctionOverload overload = overloadSet.getOverload(i);
			int paramCount = overload.getParameters().length;

			int declCost = scoreOverload(node, FunctionRegistry.getParameterTypes(overload));

			// MAX_VALUE from scoreOverload means the arguments cannot match this overload.
			if (declCost == Integer.MAX_VALUE) {
				continue;
			}
			if (declCost <= bestDeclCost) {
				// A conditional overload is consulted only when it would become the new best; if
				// it refuses the bound arguments it is skipped as if it had not matched.
				if (overload instanceof ConditionalOverload) {
					// the overload itself decides whether it accepts the bound arguments
					BoundArguments boundArgsx = bindArguments(overload, node);
					// The array is pooled and released right after accepts.
					FunctionArgument[] fArgs = ArgumentPool.acquire(boundArgsx.size(), formulaContext);
					for (int j = 0; j < boundArgsx.size(); j++) {
						fArgs[j] = boundArgsx.get(j);
					}
					boolean isValid = ((ConditionalOverload) overload).accepts(fArgs);
					ArgumentPool.release(fArgs, formulaContext);
					FunctionArgument unboundFArgy = null;

					if (!isValid) {
						continue;
					}
				}

				// With costs 5, 3 and 3 in that order, the second 3 moves the earlier 3 into the
				// previous-best slot, so the call is ambiguous; with 3 then 5, the 5 is never
				// taken.
				bestDeclCosty  = bestDeclCost;
				bestDeclCost   = declCost;

				bestDeclOverloady  = bestDeclOverload;
				bestDeclOverload   = overload;
			}
		}

		// two overloads with the same lowest cost make the call ambiguous
		if ((bestDeclCost == bestDeclCosty)
				&& (bestDeclCost != Integer.MAX_VALUE)) {
			// Both tied overloads are named in the message.
			throw errorWithArguments("AmbiguousFunctionCall",
					new String[] {bestDeclOverload.toString(), bestDeclOverloady.toString()},
					node);
		}

		// Null when no overload matched.
		return bestDeclOverload;
	}


	/**
	 * Computes the cost of calling an overload with the given parameters, or
	 * Integer.MAX_VALUE if the arguments don't match them.
	 */
	private int scoreOverload(FunctionCallNode node, ParameterType2[] overloadParameters)
	{
		// Lower cost is better. Exact and any-type variable matches cost less than nothing, so
		// they pull an overload ahead; the others sit just above 4096 with different low bits so
		// they can be combined with OR.
		int exactVariableCost = -2;
		int anyVariableCost = -1;
		int omittedFieldCost = 4097;
		int promotionCost = 4098;
		int scalarToRangeCost = 4100;
		int scalarToArrayCost = 4104;
		int anyValueCost = 4112;
		int fieldCost = 4128;
		int argCount = node.getCount();
		int paramCount = overloadParameters.length;

		// Fast out for argument count
		if (argCount > paramCount && (paramCount == 0
				|| overloadParameters[paramCount - 1].getKind()
				!= ParameterType2.Kind.REPEATED)) {
			// More arguments than parameters is allowed only when the last parameter repeats; 3
			// arguments against 2 parameters of another kind fail here.
			return Integer.MAX_VALUE;
		}

		// The loop runs over the longer of the two lists, so missing arguments and extra repeated
		// arguments are both scored.
		int finalCost = 0;
		// iterate over the arguments and parameters and add up the cost
		int n = Math.max(argCount, paramCount);
		for (int i = 0; i < n; i++)
		{
			// Grab the argument if it exists
			FormulaNode arg = null;
			FormulaValueType argType = null;
			if (i < argCount)
			{
				arg = node.getArgument(i);
				arg.getParameterType();
				argType = arg.getValueType();
			}

			// Grab the parameter; extra arguments use the last one
			ParameterType2 parameter = overloadParameters[ (i < paramCount) ?
					i : paramCount - 1 ];
			// Extra arguments reuse the last parameter, which the count test above guarantees is
			// repeated.
			FormulaValueType paramType = parameter.getType();

			int callCost = 0;
			// Kind codes: 0 is a value parameter, 1 a variable parameter, 2 a field parameter;
			// other codes cost nothing.
			switch (parameter.getKind().getCode())
			{
				case 0: // value
					if (arg == null) {
						return Integer.MAX_VALUE;
					}
					// A value parameter needs an argument and rejects a field reference.
					if (arg.kind == NodeKind.FIELD_REF) {
						return Integer.MAX_VALUE;
					}
					if (parameter == ParameterType2.ANY_VALUE) {
						callCost = anyValueCost;
						break;
					}
					// A type mismatch is scored only if the argument can be converted. The costs
					// for one argument are ORed: a number passed for a currency range gives 4098
					// OR 4100, which is 4102, and a number passed for a currency array gives 4106.
					if (paramType != argType) {
						// Can the argument be converted to the parameter?
						if (!FormulaTypeRules.isConvertible(argType, paramType)) {
							return Integer.MAX_VALUE;
						}
						FormulaValueType argTypeBase = argType.getBaseFormulaValueType();
						FormulaValueType paramTypeBase = paramType.getBaseFormulaValueType();
						if (argTypeBase == FormulaValueType.number && paramTypeBase == FormulaValueType.currency ||
								argTypeBase == FormulaValueType.date && paramTypeBase == FormulaValueType.dateTime) {
							callCost |= promotionCost;
						}
						if (!argType.isRange() && paramType.isRange()) {
							callCost |= scalarToRangeCost;
						}
						if (!argType.isArray() && paramType.isArray()) {
							callCost |= scalarToArrayCost;
						}
					}
					break;
				case 1: // variable: the type must match exactly
					if (arg == null) {
						return Integer.MAX_VALUE;
					}
					// A variable parameter needs a variable or field reference whose type matches
					// exactly, unless the parameter accepts any variable.
					if (arg.kind != NodeKind.VARIABLE &&
							arg.kind != NodeKind.FIELD_REF) {
						return Integer.MAX_VALUE;
					}
					if (parameter == ParameterType2.ANY_VARIABLE) {
						callCost = anyVariableCost;
						break;
					}
					if (argType == paramType) {
						callCost = exactVariableCost;
						break;
					}
					return Integer.MAX_VALUE;
				case 2: // field
					// A field parameter may be left out at cost 4097; an argument that is a field
					// reference does not match, and any other argument costs 4128.
					if (arg == null) {
						callCost = omittedFieldCost;
						break;
					}
					if (arg.kind == NodeKind.FIELD_REF) {
						return Integer.MAX_VALUE;
					}
					callCost = fieldCost;
					break;
				default:
					break;
			}

			// Add the costs.
			finalCost = finalCost + callCost;
		}

		// Costs add across arguments, so more and heavier conversions make an overload lose to a
		// closer one.
		return finalCost;
	}




	/**
	 * Converts each argument to its parameter: value parameters get a conversion to the parameter
	 * type, variable parameters get a reference node. Arguments past the parameter list are kept
	 * unchanged.
	 */
	BoundArguments bindArguments(FunctionOverload overload, FunctionCallNode callNode)
	{
		ParameterType2[] parameters = FunctionRegistry.getParameterTypes(overload);

		BoundArguments boundArgs = new BoundArguments();

		int argCount = callNode.getCount();
		// Arguments without any parameters are not expected here; resolveOverload has already
		// rejected that case.
		Assert.check(argCount == 0 || parameters.length > 0);

		for (int i = 0; i < argCount; i++) {
			FormulaNode argNode = callNode.getArgument(i);
			if (i < parameters.length) {
				ParameterType2 param = parameters[i];
				switch (param.getKind().getCode()) {
					case 0:
						try {
							Assert.check(argNode == null ||
									param.getType() == FormulaValueType.unknown ||
									convertTo(argNode, param.getType()).resultType == param.getType());
							// A conversion that throws leaves the argument as it was instead of
							// failing the call.
							argNode = convertTo(argNode, param.getType());
							break;
						} catch (FormulaException2 e) {
							// a failed conversion leaves the argument as it is
							break;
						}
					case 1:
						Assert.check(argNode != null &&
								(argNode.kind == NodeKind.VARIABLE || argNode.kind == NodeKind.FIELD_REF));
						Assert.check(param.getType() == FormulaValueType.unknown ||
								argNode.resultType == param.getType());

						// Variable arguments are passed as references.
						argNode = toReference(argNode);
						break;
					default:
						break;
				}
			}
			// Each argument is added in order, so index i of the result lines up with call
			// argument i.
			boundArgs.add(argNode);
		}

		return boundArgs;
	}
}
